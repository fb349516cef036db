/*
 * Checks the daily read-link-status and SAS collection. Both start times are set to the current
 * hour, link errors are injected on array A through ArrayStandIn, and the monitor is started. Each
 * array's CSV file is then polled until the expected row appears. waitForLine does the polling and
 * returns the file text for the header checks.
 */
package zaltevo.dmv.pm;

import static org.junit.Assert.assertTrue;

import zaltevo.standin.ArrayStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

/**
 * The monitor's daily diagnostics collection, made to run at the current hour through
 * RLS_capture_start_time and SAS_capture_start_time in PMServer.properties: each array's script
 * engine saves its read-link-status and SAS counters, and the monitor appends them to
 * monitor/RLS.&lt;wwn&gt;.csv and monitor/SAS.&lt;wwn&gt;.csv.
 */
public class PMDataCollectorTest extends EventMonitorTestSupport
{
	/**
	 * Link errors counted on one drive of array A show in both of A's files.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void countersOfEachArrayAreAppendedAtTheChosenHour() throws Exception
	{
		// HOUR_OF_DAY runs from 0 to 23, so a test started at 14:40 writes 14 for both start times
		// and the daily run falls within the current hour.
		String hour = Integer.toString(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		writeMonitorSettings("RLS_capture_start_time", hour, "SAS_capture_start_time", hour);
		ArrayStandIn.command("linkerrors A 1 5 10");
		startMonitor();

		File monitor = new File(s_Dir, "monitor");
		String rls = waitForLine(new File(monitor, "RLS." + WWN_A + ".csv"), "1,5,0,1,10,5");
		assertTrue(rls, rls.startsWith("Data collected from: "));
		assertTrue(rls, rls.contains("Finance"));
		assertTrue(rls, rls.contains("Tray,Slot,Link failures,Loss of sync,Invalid transmission words,Invalid CRCs"));
		waitForLine(new File(monitor, "SAS." + WWN_A + ".csv"), "1,5,4,10,5,1,0");
		// Array B gets a row too, with all four counters zero, showing that every array is
		// collected and not only the one with errors.
		waitForLine(new File(monitor, "RLS." + WWN_B + ".csv"), "85,16,0,0,0,0");
	}

	/**
	 * @return the file's text once it holds the line (at most a minute)
	 */
	private static String waitForLine(File file, String line) throws Exception
	{
		long end = System.currentTimeMillis() + 60000;
		String text = "";
		while (System.currentTimeMillis() < end)
		{
			if (file.exists())
			{
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				// Prefixing a newline means the line must begin a line after the first one, and
				// contains lets a longer line with the same start match as well.
				if (text.contains("\n" + line))
					return text;
			}
			Thread.sleep(200);
		}
		throw new AssertionError(file + " does not hold " + line + ": " + text);
	}
}
