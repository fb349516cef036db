package zaltevo.shared;

import zaltevo.dmv.ScheduleData;
import zaltevo.dmv.SchedulerTableCellRenderer;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.DmvUtilities;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

//***************************************************************************
/**
 * This class provides the general functionality for Collect All Support
 * Data related to automatic collection and scheduling.
 */
public class CollectSupportDataUtils
{

	private static final String SEPARATOR = System.getProperty("file.separator");

	private static final String CLIENT_DATA_DIR = "zaltevo.datadir"; //$NON-NLS-1$
	private static final String DASH = "-"; //$NON-NLS-1$
	private static final String DELIMITERS = ",;"; //$NON-NLS-1$
	private static final String ON_DAY_LAST = "LAST"; //$NON-NLS-1$

	private static final String NOT_AVAILABLE = "N/A"; //$NON-NLS-1$

	/**
	 * Holds only static helpers, so no instances are made.
	 */
	private CollectSupportDataUtils()
	{
	}

	/**
	 * Returns an empty string rather than null when no path has been stored.
	 */
	public static String getAutoSupportDataCollectionFilePath()
	{
		if (PreferenceStore.getInstance().get("zaltevo.dmv.pm.Support_Bundle_File_Path") == null) //$NON-NLS-1$
		{
			return ""; //$NON-NLS-1$
		}
		else
		{
			return (String)PreferenceStore.getInstance().get("zaltevo.dmv.pm.Support_Bundle_File_Path"); //$NON-NLS-1$
		}
	}

	/**
	 * An unset preference reads as false; a stored value must be a Boolean or the cast throws
	 * ClassCastException.
	 */
	public static boolean getAutoSupportDataCollectionGlobalEnabledValue()
	{
		if (PreferenceStore.getInstance().get("zaltevo.dmv.pm.Global_Critical_Event_Collection_Enabled") == null) //$NON-NLS-1$
		{
			return false;
		}
		else
		{
			return ((Boolean)PreferenceStore.getInstance().get("zaltevo.dmv.pm.Global_Critical_Event_Collection_Enabled")).booleanValue(); //$NON-NLS-1$
		}
	}

	public static boolean getAutoSupportDataCollectionSAEnabledValue(SADeviceNode saNode)
	{
		return getAutoSupportDataCollectionSAEnabledValue(BytesToHexString.getByteArray(saNode.getWorldWideName()), saNode.getManagementClassName());
	}

	/**
	 * The key is built from the management class through replaceWithDeviceVersion, and the value
	 * is kept per array WWN.
	 */
	public static boolean getAutoSupportDataCollectionSAEnabledValue(byte[] objectWWN, String mgmtClass)
	{
		String tmpKey = DmvUtilities.replaceWithDeviceVersion(mgmtClass, "zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_ENABLED"); //$NON-NLS-1$
		Boolean enabled = (Boolean)PreferenceStore.getArrayPreference(objectWWN, tmpKey);
		// A missing value is written back as false, so this getter also creates the preference on
		// its first read.
		if (enabled == null)
		{
			// default is Disabled
			enabled = new Boolean(false);
			PreferenceStore.putArrayPreference(objectWWN, tmpKey, enabled);
		}
		return enabled.booleanValue();
	}

	public static void setAutoSupportDataCollectionSAEnabledValue(SADeviceNode sa, boolean selected)
	{
		PreferenceStore.putArrayPreference(BytesToHexString.getByteArray(sa.getWorldWideName()),
			DmvUtilities.replaceWithDeviceVersion(sa, "zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_ENABLED"), //$NON-NLS-1$
			Boolean.valueOf(selected));
	}

	/**
	 * The data directory property joined to "monitor" with the platform file separator.
	 */
	public static String getAutoSupportDataCollectionDefaultPath()
	{

		return System.getProperty(CLIENT_DATA_DIR) + SEPARATOR + "monitor"; //$NON-NLS-1$

	}

	/**
	 * Stores the global path first, then copies it into the per-array directory key of every SA
	 * device node the provider returns. Other node types are skipped, and arrays not listed keep
	 * their old value.
	 */
	public static void setAutoSupportDataCollectionFilePath(String filePath, NodeProvider provider)
	{
		PreferenceStore.getInstance().put("zaltevo.dmv.pm.Support_Bundle_File_Path", filePath); //$NON-NLS-1$
		for (DomainNode node : provider.getNodes())
		{
			if (node instanceof SADeviceNode)
			{
				SADeviceNode sa = (SADeviceNode)node;
				PreferenceStore.putArrayPreference(BytesToHexString.getByteArray(sa.getWorldWideName()),
					DmvUtilities.replaceWithDeviceVersion(sa, "zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"), //$NON-NLS-1$
					filePath);
			}
		}
	}

	public static void setAutoSupportDataCollectionGlobalEnabledValue(boolean enabled)
	{
		PreferenceStore.getInstance().put("zaltevo.dmv.pm.Global_Critical_Event_Collection_Enabled", Boolean.valueOf(enabled)); //$NON-NLS-1$
	}

	/**
	 * Returns the time/day range of <code>daysMonths</code> array in the passed in dateFormat.
	 * 
	 * @param dateFormat the DateFormatter for the range of days
	 * @param field the field in the calendar for the range of days
	 * @param daysMonths array with true notifying day inclusion in the range,
	 * @param minIndex the minimum index to fill
	 * @param commaDelimiter the characters separating each range/day
	 * @param dash the string delimiting the range of days
	 */
	public static String groupDateFormat(SimpleDateFormat dateFormat, int field, boolean[] daysMonths, int minIndex, String commaDelimiter, String dash)
	{
		// Each run of consecutive true indices from minIndex up becomes one int[2]: the start
		// index, and the end index or -1 for a one-day run. For example, true at 1, 2, 3 and 5
		// gives [1,3] and [5,-1], printed as "first-last,single".
		StringBuffer ranges = new StringBuffer();
		ArrayList rangeList = new ArrayList();
		int[] range = null;
		for (int i = minIndex; i < daysMonths.length; i++)
		{
			if (daysMonths[i])
			{
				if (range == null)
				{
					range = new int[2];
					rangeList.add(range);
					range[0] = i;
					range[1] = -1;
				}
				else
				{
					range[1] = i;
				}
			}
			else
			{
				range = null;
			}
		}

		boolean first = true;
		// The calendar starts at the current time and only the given field is changed, so every
		// other field comes from now.
		Calendar calendar = Calendar.getInstance();
		// Did this so it won't have invalid date for february
		if (field == Calendar.MONTH)
		{
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		for (int i = 0; i < rangeList.size(); i++)
		{
			if (!first)
			{
				ranges.append(commaDelimiter);
			}
			first = false;
			range = (int[])rangeList.get(i);
			// The index goes straight into the calendar field, so for MONTH index 0 is January, as
			// Calendar numbers months.
			calendar.set(field, range[0]);
			ranges.append(dateFormat.format(calendar.getTime()));
			if (range[1] > -1)
			{
				ranges.append(dash);
				calendar.set(field, range[1]);
				ranges.append(dateFormat.format(calendar.getTime()));
			}
		}
		return ranges.toString();
	}

	public static String groupNumberFormat(NumberFormat numberFormat, boolean[] daysMonths, int minIndex, String commaDelimiter, String dash)
	{
		// Uses the same run grouping as groupDateFormat, but prints plain numbers. True at 1, 2, 3
		// and 5 with "," and "-" gives "1-3,5". No true index at or after minIndex gives an empty
		// string.
		StringBuffer ranges = new StringBuffer();
		ArrayList rangeList = new ArrayList();
		int[] range = null;
		for (int i = minIndex; i < daysMonths.length; i++)
		{
			if (daysMonths[i])
			{
				if (range == null)
				{
					range = new int[2];
					rangeList.add(range);
					range[0] = i;
					range[1] = -1;
				}
				else
				{
					range[1] = i;
				}
			}
			else
			{
				range = null;
			}
		}

		boolean first = true;
		for (int i = 0; i < rangeList.size(); i++)
		{
			if (!first)
			{
				ranges.append(commaDelimiter);
			}
			first = false;
			range = (int[])rangeList.get(i);
			ranges.append(numberFormat.format(range[0]));
			if (range[1] > -1)
			{
				ranges.append(dash);
				ranges.append(numberFormat.format(range[1]));
			}
		}
		return ranges.toString();
	}

	/**
	 * Returns a boolean array with each index true for each day of the month that is entered.
	 * <br>
	 * <ul>
	 * <li> Entries are separated by "," or ";".
	 * <li> A day is a number from 1 to 31; a range of days is specified inclusively by a dash (ie. 3-7)
	 * <li> "LAST" (any case) marks the last day of the month and sets index 0
	 * </ul>
	 * 
	 * @param days the days to convert to a boolean array
	 * @return the boolean array for the entered string.
	 * @throws IllegalArgumentException if the string is an invalid format or empty
	 */
	public static boolean[] validateOnDayEntries(String days) throws IllegalArgumentException
	{
		return validateOnDayEntries(days, DELIMITERS);
	}

	/**
	 * Returns a boolean array with each index true for each day of the month that is entered.
	 * <br>
	 * <ul>
	 * <li> A day is a number from 1 to 31; a range of days is specified inclusively by a dash (ie. 3-7)
	 * <li> "LAST" (any case) marks the last day of the month and sets index 0
	 * </ul>
	 * 
	 * @param days the days to convert to a boolean array
	 * @param delimiters the set of characters to use as separators for verifying dates
	 * @return the boolean array for the entered string.
	 * @throws IllegalArgumentException if the string is an invalid format or empty
	 */
	public static boolean[] validateOnDayEntries(String days, String delimiters) throws IllegalArgumentException
	{
		// Index 0 holds LAST and indices 1 to 31 hold the day of the same number, hence 32 slots.
		boolean[] retVal = new boolean[32];
		int dash;
		int begin;
		int end;
		StringTokenizer tokens = new StringTokenizer(days, delimiters, false);
		// Only a zero-length string is rejected. A string of delimiters alone yields no tokens and
		// returns an all-false array.
		if (days.length() == 0)
			throw new IllegalArgumentException();
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken().trim();
			dash = token.indexOf(DASH);

			// Check for a range in the form of (#<start> - #<end>)
			// This is the only situation that may have a dash
			if (dash > -1)
			{
				// A parse failure, a missing end or a third number all become
				// IllegalArgumentException.
				try
				{
					StringTokenizer rangeTokens = new StringTokenizer(token, DASH, false);
					begin = Integer.parseInt(rangeTokens.nextToken().trim());
					end = Integer.parseInt(rangeTokens.nextToken().trim());
					if (rangeTokens.hasMoreTokens())
					{
						throw new IllegalArgumentException();
					}
				}
				catch (Exception e)
				{
					throw new IllegalArgumentException();
				}
				// Both ends must lie in 1..31 and begin must not exceed end. So "7-3" is rejected
				// and "5-5" marks day 5 alone.
				if (begin <= 0 || begin > 31 || end <= 0 || end > 31 || begin > end)
				{
					throw new IllegalArgumentException();
				}

				for (int i = begin; i <= end; i++)
					retVal[i] = true;
			}
			// Check for the number (1 to 31), ON_DAY_LAST (last day of month), or
			// input does not conform to specifications
			else
			{
				int num = -1;
				// LAST is matched before parsing, so it never reaches Integer.parseInt.
				if (token.equalsIgnoreCase(ON_DAY_LAST))
					retVal[0] = true;
				else
				{
					try
					{
						num = Integer.parseInt(token);
					}
					catch (Exception e)
					{
						throw new IllegalArgumentException();
					}
					if (num < 1 || num > 31)
						throw new IllegalArgumentException();
					retVal[num] = true;
				}
			}
		}
		return retVal;
	}

	/**
	 * Returns null when this array has no stored schedule.
	 */
	public static ScheduleData getCollectSupportDataSchedule(byte[] objectWWN)
	{
		return (ScheduleData)PreferenceStore.getArrayPreference(objectWWN, "zaltevo.dmv.Collect_Support_Data_Schedule"); //$NON-NLS-1$
	}

	public static ScheduleData getCollectSupportDataSchedule(SADeviceNode saNode)
	{
		return getCollectSupportDataSchedule(BytesToHexString.getByteArray(saNode.getWorldWideName()));
	}

	public static void setCollectSupportDataSchedule(ScheduleData schedule, SADeviceNode saNode)
	{
		PreferenceStore.putArrayPreference(BytesToHexString.getByteArray(saNode.getWorldWideName()),
			"zaltevo.dmv.Collect_Support_Data_Schedule", schedule); //$NON-NLS-1$
	}

	public static void removeCollectSupportDataSchedule(SADeviceNode saNode)
	{
		PreferenceStore.removeArrayPreference(BytesToHexString.getByteArray(saNode.getWorldWideName()),
			"zaltevo.dmv.Collect_Support_Data_Schedule"); //$NON-NLS-1$
	}

	/**
	 * Returns an empty string rather than null when unset.
	 */
	public static String getCollectSupportDataSchedulePath()
	{
		if (PreferenceStore.getInstance().get("zaltevo.dmv.Collect_Support_Data_Schedule_Path") == null) //$NON-NLS-1$
		{
			return ""; //$NON-NLS-1$
		}
		else
		{
			return (String)PreferenceStore.getInstance().get("zaltevo.dmv.Collect_Support_Data_Schedule_Path"); //$NON-NLS-1$
		}
	}

	public static void setCollectSupportDataSchedulePath(String filePath)
	{
		PreferenceStore.getInstance().put("zaltevo.dmv.Collect_Support_Data_Schedule_Path", filePath); //$NON-NLS-1$
	}

	/**
	 * Formats in the default time zone and locale: month abbreviation, two-digit day, four-digit
	 * year.
	 */
	public static String getScheduleDate(long date)
	{
		Calendar tCal = Calendar.getInstance();
		tCal.setTimeInMillis(date);
		String dateString = new SimpleDateFormat("MMM dd, yyyy").format(tCal.getTime()); //$NON-NLS-1$
		return dateString;
	}

	/**
	 * Uses a 12-hour clock with an AM/PM marker, hours 01 to 12.
	 */
	public static String getScheduleTime(long date)
	{
		Calendar tCal = Calendar.getInstance();
		tCal.setTimeInMillis(date);
		String dateString = new SimpleDateFormat("hh:mm a").format(tCal.getTime()); //$NON-NLS-1$
		return dateString;
	}

	/**
	 * Sits one level below the automatic collection default path, in "scheduled".
	 */
	public static String getSchedulerDefaultPath()
	{
		return System.getProperty(CLIENT_DATA_DIR) + SEPARATOR + "monitor" + SEPARATOR + "scheduled";
	}

	// Determines whether this is a device that supports collecting support data
	public static boolean isCollectSupportDataFeature(DomainNode domainNode)
	{
		// status codes 5, 7, 6 and 0 exclude the device; status 4 always allows it
		if ((domainNode != null) && (domainNode instanceof SADeviceNode) && (domainNode.getStatus() != 5)
			&& (domainNode.getStatus() != 7) && (domainNode.getStatus() != 6)
			&& (domainNode.getStatus() != 0))
		{
			// Past the status filter, status 4 is accepted outright. Any other status needs at
			// least one array that allows support bundle collection. Null and non-SA nodes always
			// give false.
			if ((domainNode.getStatus() == 4) || (domainNode.doesAnyArrayAllowSupportBundleCollection()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to provide the utility for checking whether
	 * days of a month selected for schedule are valid
	 */
	public static boolean isOndaySelectionValid(ScheduleData schedule)
	{
		// The checks run 31-day months, then 30-day months, then February, so the shortest
		// selected month sets the limit.
		int maxlength = 0;
		if (schedule.getMonthlySchedule()[Calendar.JANUARY] || schedule.getMonthlySchedule()[Calendar.MARCH] || schedule.getMonthlySchedule()[Calendar.MAY] || schedule.getMonthlySchedule()[Calendar.JULY]
			|| schedule.getMonthlySchedule()[Calendar.AUGUST] || schedule.getMonthlySchedule()[Calendar.OCTOBER] || schedule.getMonthlySchedule()[Calendar.DECEMBER])
		{
			maxlength = 31;
		}
		if (schedule.getMonthlySchedule()[Calendar.APRIL] || schedule.getMonthlySchedule()[Calendar.JUNE] || schedule.getMonthlySchedule()[Calendar.SEPTEMBER] || schedule.getMonthlySchedule()[Calendar.NOVEMBER])
		{
			maxlength = 30;
		}

		if (schedule.getMonthlySchedule()[Calendar.FEBRUARY]) // special case for February
		{
			maxlength = 28;
			// Steps from the start date toward the end date by the length of the first month. A
			// leap February allows 29, but any other February caps the limit at 28 and ends the
			// scan.
			Calendar datetime = Calendar.getInstance();
			datetime.setTimeInMillis(schedule.getStartDate());
			datetime.add(Calendar.MONTH, 1);
			long interval = datetime.getTimeInMillis() - schedule.getStartDate();
			long testdate = schedule.getStartDate();
			while (testdate < schedule.getEndDate())
			{
				datetime.setTimeInMillis(testdate);
				if (datetime.getTime().getMonth() == Calendar.FEBRUARY)
				{
					if ((datetime.getTime().getYear() % 400 == 0) || ((datetime.getTime().getYear() % 100 != 0) && (datetime.getTime().getYear() % 4 == 0)))
					{
						maxlength = 29;
					}
					else
					{
						maxlength = 28;
						break;
					}
				}
				testdate = testdate + interval;
			}
		}

		boolean isDateSelected = false;
		// Index 0 is the LAST slot and is handled below. One selected day above the limit fails
		// the whole selection. With no month selected the limit stays 0, so only LAST can make it
		// valid.
		for (int i = 1; i < schedule.getDates().length; i++)
		{
			if (schedule.getDates()[i])
			{
				if (i <= maxlength)
				{
					isDateSelected = true;
				}
				else
				{
					return false;
				}
			}
		}
		// LAST fits every month, so it alone makes the selection valid.
		if (schedule.getLastDayOfMonth())
		{
			isDateSelected = true;
		}
		return isDateSelected;
	}

	public static boolean isScheduleExisting(byte[] objectWWN)
	{
		if (getCollectSupportDataSchedule(objectWWN) != null)
			return true;
		else
			return false;
	}

	/**
	 * Each of these helpers reads the schedule twice: once to test that it exists and once to
	 * fetch it.
	 */
	public static boolean isScheduleSuspended(byte[] objectWWN)
	{
		ScheduleData data = null;
		if (isScheduleExisting(objectWWN))
			data = getCollectSupportDataSchedule(objectWWN);

		if (data != null && data.isSuspend())
			return true;
		else
			return false;
	}

	/**
	 * Returns 0 when no schedule is stored.
	 */
	public static long getScheduleStartDate(byte[] objectWWN)
	{
		ScheduleData data = null;
		if (isScheduleExisting(objectWWN))
			data = getCollectSupportDataSchedule(objectWWN);
		else
			return 0;

		return data.getStartDate();
	}

	public static long getScheduleEndDate(byte[] objectWWN)
	{
		ScheduleData data = null;
		if (isScheduleExisting(objectWWN))
			data = getCollectSupportDataSchedule(objectWWN);
		else
			return 0;

		return data.getEndDate();
	}

	/**
	 * Returns "N/A" when no schedule is stored.
	 */
	public static String getScheduleFrequencyString(byte[] objectWWN)
	{
		ScheduleData data = null;
		if (isScheduleExisting(objectWWN))
			data = getCollectSupportDataSchedule(objectWWN);
		else
			return NOT_AVAILABLE;

		return SchedulerTableCellRenderer.getScheduleFrequencyString(data, false);
	}

	public static String getScheduleString(byte[] objectWWN)
	{
		ScheduleData data = null;
		if (isScheduleExisting(objectWWN))
			data = getCollectSupportDataSchedule(objectWWN);
		else
			return NOT_AVAILABLE;

		return SchedulerTableCellRenderer.getScheduleString(data, false);
	}
}
