/*
 * Exercises the support bundle collector against array A. setUp starts the array and a node
 * provider on a temporary data directory. Each test stores the bundle settings through
 * CollectSupportDataUtils and PreferenceStore, builds a PMSupportBundleCollector, then polls the
 * target folder for a zip named BUNDLE.<kind>.<wwn>. assertBundle opens the found zip and requires
 * entries with a nonzero total size. Settings must be stored before the collector is built, since
 * the bundle is then awaited with no further call, or, for Auto, with a single alert.
 */
package zaltevo.dmv.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.shared.PreferenceStore;
import zaltevo.dmv.WindowTestSupport;
import zaltevo.v1084api04.sam.coupler.SAEventAlertInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The monitor's support bundle collection against array A of the array stand-in, with the
 * settings stored as the window's dialogs store them: the baseline bundle at start in the chosen
 * folder, the Auto bundle for a critical alert, and the Sched bundle in the schedule folder. Each
 * bundle is a zip holding the array's data.
 */
public class PMSupportBundleCollectorTest
{
	private static final String WWN_A = "600a0b80002a1c3e000000004f3b2c01";

	private NodeProvider m_NodeProvider;
	private File m_Dir;

	/**
	 * Starts the stand-in and a node provider on a fresh data directory and adds array A.
	 */
	@Before
	public void setUp() throws Exception
	{
		m_Dir = Files.createTempDirectory("bundles").toFile();
		// The data directory is set only when unset, so a directory chosen earlier in the same JVM
		// stays in force; m_Dir still holds this test's bundle folders.
		if (System.getProperty("zaltevo.datadir") == null)
		{
			System.setProperty("zaltevo.datadir", m_Dir.getAbsolutePath());
		}
		m_NodeProvider = WindowTestSupport.startArrayA();
	}

	/**
	 * Stops the stand-in.
	 */
	@After
	public void tearDown()
	{
		WindowTestSupport.stopArrays(m_NodeProvider);
	}

	/** An enabled array gets its baseline bundle in the chosen folder, then an Auto bundle for a critical alert. */
	@Test
	public void baselineAtStartAndAutoOnCriticalAlert() throws Exception
	{
		SADeviceNode node = waitForNode();
		File folder = new File(m_Dir, "chosen");
		folder.mkdirs();
		CollectSupportDataUtils.setAutoSupportDataCollectionFilePath(folder.getAbsolutePath(), m_NodeProvider);
		CollectSupportDataUtils.setAutoSupportDataCollectionSAEnabledValue(node, true);
		// The Updated_All preference is removed here and set to TRUE in the schedule tests, each
		// time before the collector is constructed.
		PreferenceStore.getInstance().remove("zaltevo.dmv.pm.Support_Bundle_Updated_All");

		PMSupportBundleCollector collector = new PMSupportBundleCollector(m_NodeProvider);
		assertBundle(waitForBundle(folder, "BUNDLE.Baseline." + node.getWorldWideName()));

		SAEventAlertInfo alert = new SAEventAlertInfo("controller failed", System.currentTimeMillis() / 1000, 1,
				Long.MAX_VALUE, AlertInfoV4.AlertPriority.CRITICAL, "");
		// The alert is handed straight to nodeAlerted, and its CRITICAL priority is what the Auto
		// bundle is awaited for.
		collector.nodeAlerted(new NodeAlertEvent(alert, 1, node));
		assertBundle(waitForBundle(folder, "BUNDLE.Auto." + node.getWorldWideName()));
	}

	/** A scheduled collection writes its Sched bundle into the schedule folder, creating it. */
	@Test
	public void scheduledCollectionWritesSchedBundle() throws Exception
	{
		SADeviceNode node = waitForNode();
		File folder = new File(m_Dir, "sched" + System.nanoTime());
		CollectSupportDataUtils.setCollectSupportDataSchedulePath(folder.getAbsolutePath());
		PreferenceStore.getInstance().put("zaltevo.dmv.pm.Support_Bundle_Updated_All", Boolean.TRUE);

		PMSupportBundleCollector collector = new PMSupportBundleCollector(m_NodeProvider);
		collector.startScheduledSupportBundleCollection(node);
		assertBundle(waitForBundle(folder, "BUNDLE.Sched." + node.getWorldWideName()));
	}

	/**
	 * A weekly schedule for today, due at a coming minute, set with the command-line tool while
	 * the monitor's scheduler runs, is picked up even though another thread took in the changed
	 * preferences first; it collects the Sched bundle into the schedule folder.
	 */
	@Test
	public void scheduleSetWhileRunningProducesSchedBundle() throws Exception
	{
		SADeviceNode node = waitForNode();
		File folder = new File(m_Dir, "due" + System.nanoTime());
		CollectSupportDataUtils.setCollectSupportDataSchedulePath(folder.getAbsolutePath());
		PreferenceStore.getInstance().put("zaltevo.dmv.pm.Support_Bundle_Updated_All", Boolean.TRUE);
		new PMSupportBundleCollector(m_NodeProvider);
		// the scheduler's first wake, on the next minute, loads the schedules it starts with
		long minute = 60000L;
		// start is the beginning of the minute after next: at 10:00:30 it is 10:02:00, and the
		// sleep ends at 10:01:02, two seconds after the scheduler's first wake at 10:01:00.
		long start = (System.currentTimeMillis() / minute + 2) * minute;
		Thread.sleep(start - minute + 2000L - System.currentTimeMillis());

		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(start);
		// The schedule names start's weekday in English and its hour and minute zero-padded, so
		// the tool sets a weekly run due at start, after the scheduler has already loaded its
		// initial schedules.
		WindowTestSupport.ProgramRun tool = WindowTestSupport.runProgram(new File(System.getProperty("zaltevo.datadir")), 60,
				Collections.<String>emptyList(), "zaltevo.cli.CommandLineInterface", "-supportdata", "schedule", "enable", "all",
				"daysOfWeek=[" + at.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.ENGLISH) + "]",
				String.format("startTime=%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE)));
		assertEquals(tool.output, 0, tool.exitCode);
		// as the monitor's other threads do, read the preferences before the scheduler wakes
		PreferenceStore.getInstance().get("zaltevo.dmv.pm.Support_Bundle_Updated_All");

		// The deadline is two minutes past start, 10:04:00 in the example above, leaving a minute
		// for the due run to write its bundle.
		assertBundle(waitForBundle(folder, "BUNDLE.Sched." + node.getWorldWideName(), start + minute + 60000L));
		// Removes the schedule so that later tests sharing the data directory don't run it.
		CollectSupportDataUtils.removeCollectSupportDataSchedule(node);
	}

	/**
	 * Fails unless the zip has entries whose uncompressed sizes sum above zero; the finally block
	 * closes the file even when an assertion fails.
	 */
	private static void assertBundle(File zip) throws Exception
	{
		ZipFile file = new ZipFile(zip);
		try
		{
			assertTrue(zip.getName(), file.size() > 0);
			long bytes = 0;
			for (java.util.Enumeration<? extends ZipEntry> e = file.entries(); e.hasMoreElements();)
			{
				bytes += e.nextElement().getSize();
			}
			assertTrue(zip.getName(), bytes > 0);
		}
		finally
		{
			file.close();
		}
	}

	private static File waitForBundle(File folder, String prefix) throws InterruptedException
	{
		return waitForBundle(folder, prefix, System.currentTimeMillis() + 60000L);
	}

	/**
	 * Returns the first non-empty .zip in the folder that starts with the prefix, polling every
	 * 200 ms until end; a folder not yet created lists as null and counts as no file yet.
	 */
	private static File waitForBundle(File folder, String prefix, long end) throws InterruptedException
	{
		while (System.currentTimeMillis() < end)
		{
			File[] files = folder.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
			{
				if (files[i].getName().startsWith(prefix) && files[i].getName().endsWith(".zip") && files[i].length() > 0)
				{
					// The half-second pause gives the writer time to finish the zip before
					// assertBundle opens it, since a nonzero length alone does not show the zip is
					// complete.
					Thread.sleep(500L);
					return files[i];
				}
			}
			Thread.sleep(200L);
		}
		fail("no " + prefix + " bundle in " + folder);
		// Never reached, as fail throws an AssertionError.
		return null;
	}

	/**
	 * Waits for array A; a node loaded from an earlier test's data store may keep status 0
	 * (not yet checked) a while, as in the other stand-in tests.
	 */
	private SADeviceNode waitForNode() throws Exception
	{
		SADeviceNode found = WindowTestSupport.waitForNode(m_NodeProvider, WWN_A);
		assertNotNull(found.loadDeviceCoupler(false, false, true));
		return found;
	}
}
