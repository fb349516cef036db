package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static zaltevo.cli.CLIJobRunner.arg;

import java.io.File;
import java.text.MessageFormat;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zaltevo.dmv.ScheduleData;
import zaltevo.dmv.ScheduleDataInfo;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.standin.ArrayStandIn;

/**
 * The command-line tool's support-data collection settings (CollectSupportDataCLI), each run as a
 * user types it; what a run stores is read back here through CollectSupportDataUtils from
 * pref_01.bin, as the window and the event monitor read it. The arrays Finance and Backup of the
 * stand-in (127.0.18.2-4) are added to a fresh data directory with the tool.
 */
public class SupportDataCLITest
{
	/**
	 * Upper-case hex world-wide names, turned into bytes with BytesToHexString.getByteArray to
	 * look up each array's stored settings.
	 */
	private static final String FINANCE = "600A0B80002A1C3E000000004F3B2C01";
	private static final String BACKUP = "600A0B80002A1C3E000000004F3B2C02";
	/**
	 * Passed along with the world-wide name when reading an array's automatic-collection flag.
	 */
	private static final String MANAGEMENT_CLASS = "zaltevo.v1084api04.Manager";

	/**
	 * Static, because one runner and one data directory serve every test in the class.
	 */
	private static CLIJobRunner s_Tool;

	/**
	 * Starts the stand-in, adds both arrays with the tool and points this process at the same
	 * data directory.
	 *
	 * @throws Exception on failure
	 */
	@BeforeClass
	public static void addArrays() throws Exception
	{
		CLIJobRunner.startArrays();
		s_Tool = new CLIJobRunner();
		// Set before any test reads settings, so CollectSupportDataUtils in this process reads the
		// files the tool writes.
		System.setProperty("zaltevo.datadir", s_Tool.getDataDirectory().getPath());
		assertEquals(s_Tool.getOutput(), 0, s_Tool.run(arg("ADD_DEVICE_ARG"), "127.0.18.2", "127.0.18.3"));
		// Backup has a single controller address of its own.
		assertEquals(s_Tool.getOutput(), 0, s_Tool.run(arg("ADD_DEVICE_ARG"), "127.0.18.4"));
	}

	/**
	 * Stops the array stand-in.
	 */
	@AfterClass
	public static void stopArrays()
	{
		ArrayStandIn.stop();
	}

	/**
	 * Runs the tool with the support-data switch and the given words.
	 *
	 * @param words what follows the switch
	 * @return the exit code
	 * @throws Exception on failure
	 */
	private static int supportData(String... words) throws Exception
	{
		// The support-data switch goes first and the words follow it, for example ("auto", "show")
		// becomes [switch, "auto", "show"].
		String[] args = new String[words.length + 1];
		args[0] = arg("SUPPORT_BUNDLE_COLLECTION_ARG");
		System.arraycopy(words, 0, args, 1, words.length);
		return s_Tool.run(args);
	}

	/**
	 * Automatic collection: disable for all, enable for Finance with a data folder; the show
	 * lists each array's state, and the stored per-array flags and folder are what the monitor
	 * reads.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void automaticCollection() throws Exception
	{
		File folder = new File(s_Tool.getDataDirectory(), "collected");
		folder.mkdir();
		// Disabling for all arrays first gives a known starting state whatever earlier tests
		// stored.
		assertEquals(s_Tool.getOutput(), 0, supportData("auto", "disable", "all"));
		// Upper-case keywords must work too, so the tool must accept keywords in any case.
		assertEquals(s_Tool.getOutput(), 0, supportData("AUTO", "ENABLE", "Finance", "data=" + folder.getPath()));
		// another switch before the support-data switch: its words are still the ones after it
		assertEquals(s_Tool.getOutput(), 0, s_Tool.run(arg("TRACE_ARG"), "22", arg("SUPPORT_BUNDLE_COLLECTION_ARG"), "auto", "show"));
		String out = s_Tool.getOutput();
		// "(?s)" lets ".*" run across lines, and " +" asks for at least one space between the name
		// and its state.
		assertTrue(out, out.matches("(?s).*Finance +" + arg("SUPPORT_BUNDLE_COLLECTION_ENABLED") + ".*"));
		assertTrue(out, out.matches("(?s).*Backup +" + arg("SUPPORT_BUNDLE_COLLECTION_DISABLED") + ".*"));

		// The flags are read from the stored preferences, not from the printed text.
		assertTrue(CollectSupportDataUtils.getAutoSupportDataCollectionSAEnabledValue(BytesToHexString.getByteArray(FINANCE), MANAGEMENT_CLASS));
		assertFalse(CollectSupportDataUtils.getAutoSupportDataCollectionSAEnabledValue(BytesToHexString.getByteArray(BACKUP), MANAGEMENT_CLASS));
		assertEquals(folder.getPath(), CollectSupportDataUtils.getAutoSupportDataCollectionFilePath());
	}

	/**
	 * A weekly schedule for Finance on Monday and Thursday at 02:30 is stored as the scheduler
	 * reads it and shown; disabling it removes it.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void weeklySchedule() throws Exception
	{
		// A bracketed list split across two words, as a shell passes it, must be read as one list
		// of days.
		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "enable", "Finance", "daysOfWeek=[Monday", "Thursday]", "startTime=02:30"));
		ScheduleData schedule = CollectSupportDataUtils.getCollectSupportDataSchedule(BytesToHexString.getByteArray(FINANCE));
		assertNotNull(schedule);
		assertTrue(schedule.isWeekly());
		boolean[] days = schedule.getDailySchedule();
		// The array is indexed by Calendar day constants, SUNDAY being 1 and SATURDAY 7, so index
		// 0 is never checked.
		for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++)
			assertEquals("day " + day, day == Calendar.MONDAY || day == Calendar.THURSDAY, days[day]);
		Calendar start = Calendar.getInstance();
		// Only the hour and minute of the stored start are compared, read in the default time
		// zone.
		start.setTimeInMillis(schedule.getStartDate());
		assertEquals(2, start.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, start.get(Calendar.MINUTE));

		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "show"));
		assertTrue(s_Tool.getOutput(), s_Tool.getOutput().contains("Finance"));
		assertTrue(s_Tool.getOutput(), s_Tool.getOutput().matches("(?s).*Finance .*02:30.*"));

		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "disable", "Finance"));
		// Disabling removes the schedule, so the read gives null.
		assertNull(CollectSupportDataUtils.getCollectSupportDataSchedule(BytesToHexString.getByteArray(FINANCE)));
	}

	/**
	 * A monthly schedule for Backup in January and July on the second Friday stores the week of
	 * the month (not null) and the day, as the scheduler needs them. With a start date next July,
	 * the next run is not January's, before the start.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void monthlySchedule() throws Exception
	{
		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "enable", "Backup", "months=[January July]", "weekNumber=second", "dayOfWeek=Friday"));
		ScheduleData schedule = CollectSupportDataUtils.getCollectSupportDataSchedule(BytesToHexString.getByteArray(BACKUP));
		assertNotNull(schedule);
		assertTrue(schedule.isMonthly());
		assertEquals(ScheduleData.WeekOfMonth.SECOND, schedule.getWeekOfMonth());
		assertEquals(Calendar.FRIDAY, schedule.getDayOfWeek());
		boolean[] months = schedule.getMonthlySchedule();
		// Months are indexed by Calendar constants, JANUARY being 0 and DECEMBER 11.
		for (int month = 0; month < 12; month++)
			assertEquals("month " + month, month == Calendar.JANUARY || month == Calendar.JULY, months[month]);

		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "show"));
		// "\\S" asks for some printed value after Backup's name and spaces.
		assertTrue(s_Tool.getOutput(), s_Tool.getOutput().matches("(?s).*Backup +\\S.*"));

		// A start date of July 1 of the next year lies in the future, so the January of that year
		// comes before the start.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "enable", "Backup", "months=[January July]", "onDays=[1]", "startDate=07:01:" + nextYear));
		schedule = CollectSupportDataUtils.getCollectSupportDataSchedule(BytesToHexString.getByteArray(BACKUP));
		// The next run worked out from the stored schedule must not fall before the start date, so
		// the January before it is skipped.
		assertTrue(new ScheduleDataInfo(schedule).calculateNextSchedule() >= schedule.getStartDate());
		// Disabled so Backup's schedule does not carry into other tests.
		assertEquals(s_Tool.getOutput(), 0, supportData("schedule", "disable", "Backup"));
	}

	/**
	 * The mistakes the support-data settings check for: an unknown array, a value that is not a
	 * day, a parameter given with disable and an end date too close to the start end in 13 with
	 * the message; a keyword the tool does not know prints the usage and ends in 0, as the tool
	 * maps it. Nothing is stored by any of them.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void mistakesEndIn13() throws Exception
	{
		assertEquals(s_Tool.getOutput(), 13, supportData("auto", "enable", "NoSuchArray"));
		assertTrue(s_Tool.getOutput().contains(MessageFormat.format(arg("SUPPORT_BUNDLE_COLLECTION_SA_NAME_ERROR"), "NoSuchArray")));
		assertEquals(s_Tool.getOutput(), 13, supportData("schedule", "enable", "Finance", "daysOfWeek=[Funday]"));
		assertTrue(s_Tool.getOutput().contains(MessageFormat.format(arg("SUPPORT_BUNDLE_COLLECTION_INVALID_INPUT"), "daysOfWeek=[Funday]")));
		assertEquals(s_Tool.getOutput(), 13, supportData("schedule", "disable", "Finance", "startTime=01:00"));
		assertTrue(s_Tool.getOutput().contains(MessageFormat.format(arg("SCHEDULE_SBC_NA_PARAMETER"), "startTime=01:00")));
		// A March-only schedule with the start on January 1 and the end on June 1 of the same year
		// is the case that ends in 13.
		assertEquals(s_Tool.getOutput(), 13, supportData("schedule", "enable", "all", "months=[March]", "onDays=[1 15]",
				"startDate=01:01:2030", "endDate=06:01:2030"));
		assertTrue(s_Tool.getOutput().contains(arg("SCHEDULE_SBC_INVALID_END_DATE")));
		// Finance still has no schedule, so none of the refused runs stored one.
		assertNull(CollectSupportDataUtils.getCollectSupportDataSchedule(BytesToHexString.getByteArray(FINANCE)));

		// "collect" is not a keyword the tool knows, so it prints the usage, which contains the
		// switch followed by a space, and ends in 0.
		assertEquals(s_Tool.getOutput(), 0, supportData("collect"));
		assertTrue(s_Tool.getOutput(), s_Tool.getOutput().contains(arg("SUPPORT_BUNDLE_COLLECTION_ARG") + " "));
	}
}
