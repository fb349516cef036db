/*
 * Drives the monitor's database capture end to end. It writes the capture interval and debounce
 * settings, starts the monitor and polls monitor/dbcapture for array A's zip. It then checks the
 * zip's single entry name, the trailing CRC32 over the image, and the record text after the image
 * header. Shutting the monitor down must then leave none of its named threads alive:
 * monitorThreads finds them by name, and read drains the zip entry into memory.
 */
package zaltevo.dmv.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * The monitor's configuration-database capture with the interval and debounce of
 * PMServer.properties: through the coupler's database capture service it reads the array's
 * database copies and retrieves the records in chunks, checks their CRC32 and leaves
 * monitor/dbcapture/RetrievedRecords_&lt;wwn&gt;_&lt;time&gt;.dbm.zip. Stopping the monitor then
 * ends its threads.
 */
public class PMDBMDatabaseCollectorTest extends EventMonitorTestSupport
{
	/**
	 * With no debounce the first capture comes at start; the zip holds array A's records.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void captureHoldsTheArraysRecords() throws Exception
	{
		writeMonitorSettings("DBM_recovery_interval_key", "1", "DBM_recovery_debounce_key", "0");
		startMonitor();

		File folder = new File(new File(s_Dir, "monitor"), "dbcapture");
		File zip = null;
		// Polls every 200 ms for up to 60 s; a name must match the whole pattern, that is
		// RetrievedRecords_, the WWN, then four digits and five underscore-joined two-digit groups
		// before .dbm.zip.
		long end = System.currentTimeMillis() + 60000;
		while (zip == null && System.currentTimeMillis() < end)
		{
			File[] files = folder.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].getName().matches("RetrievedRecords_" + WWN_A + "_\\d{4}(_\\d\\d){5}\\.dbm\\.zip"))
					zip = files[i];
			Thread.sleep(200);
		}
		assertTrue("no capture of array A in " + folder, zip != null);

		ZipFile zipFile = new ZipFile(zip);
		byte[] records;
		try
		{
			ZipEntry entry = zipFile.entries().nextElement();
			// The entry is named after the zip without its .zip suffix, so a capture named
			// X.dbm.zip holds X.dbm.
			assertEquals(zip.getName().replace(".zip", ""), entry.getName());
			records = read(zipFile.getInputStream(entry));
		}
		finally
		{
			zipFile.close();
		}
		// the array's image, then the little-endian CRC32 of it
		byte[] image = Arrays.copyOf(records, records.length - 4);
		CRC32 crc = new CRC32();
		crc.update(image);
		// getValue gives the checksum as an unsigned 32-bit value in a long; the int cast keeps
		// its low 32 bits so it compares with the signed int read little-endian from the last four
		// bytes.
		assertEquals((int) crc.getValue(),
				ByteBuffer.wrap(records, records.length - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
		// after the 44-byte image header
		String text = new String(image, 44, image.length - 44, StandardCharsets.UTF_8);
		assertTrue(text, text.startsWith("wwn=" + WWN_A.toLowerCase() + "\nlabel=Finance\n"));
		assertTrue(text, text.contains("\nvolumes=Ledger,Payroll,Archive\n"));

		// stopping leaves no capture thread, status monitor, collector or scheduler running
		m_Monitor.shutDownMonitor();
		m_Monitor = null;
		// Threads may take a while to end after shutdown, so their names are polled for up to 20
		// s; an empty string means none is left.
		end = System.currentTimeMillis() + 20000;
		String running;
		while ((running = monitorThreads()).length() > 0 && System.currentTimeMillis() < end)
			Thread.sleep(200);
		assertEquals("", running);
	}

	/**
	 * Joins the names of live threads that match the monitor's thread-name patterns with "; ",
	 * giving an empty string when none runs.
	 */
	private static String monitorThreads()
	{
		StringBuilder names = new StringBuilder();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().matches("DBM monitor for Array.*|SADeviceMonitor.*|PMSupportBundleScheduler.*|DATA_COLLECTOR_THREAD"))
				names.append(t.getName()).append("; ");
		return names.toString();
	}

	private static byte[] read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) > 0)
			out.write(buffer, 0, count);
		return out.toByteArray();
	}
}
