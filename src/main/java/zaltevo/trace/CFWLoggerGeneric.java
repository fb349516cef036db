/*
 * Scans the common firmware upgrade log line by line and collects the texts of the entries whose
 * leading hexadecimal name matches one array, using Trace both to render that name and to report
 * read errors.
 */
package zaltevo.trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

/**
 * Reads the entries of one array from the common firmware upgrade log ({@link CommonLogFile}).
 */
public class CFWLoggerGeneric
{
	private CFWLoggerGeneric()
	{
	}

	/**
	 * Returns the log entries of one array, one a line, oldest first.
	 *
	 * @param worldWideName the array's world-wide name
	 * @return the entry texts, each followed by a line break; "" when the array has none or the
	 *         log does not exist
	 */
	public static String getSpecificLogs(byte[] worldWideName)
	{
		StringBuilder entries = new StringBuilder();
		File log = new File(CommonLogFile.getLogLocation());
		if (worldWideName == null || !log.isFile())
		{
			return "";
		}
		// Example: the bytes {0x12, 0xAB} give the prefix "12AB" followed by a tab.
		String prefix = Trace.bytesToString(worldWideName) + "\t";
		BufferedReader reader = null;
		try
		{
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(log), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null)
			{
				// Case is ignored, so lower-case hexadecimal in the log still matches: the line
				// "12ab\tdone" yields "done" plus a line break.
				if (line.regionMatches(true, 0, prefix, 0, prefix.length()))
				{
					entries.append(line.substring(prefix.length())).append('\n');
				}
			}
		}
		catch (IOException e)
		{
			// Errors go to component 79, the number Trace uses for its all-errors component;
			// entries read before the failure are still returned.
			Trace.printStackTrace(79, Level.WARNING, e);
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					Trace.printStackTrace(79, Level.WARNING, e);
				}
			}
		}
		return entries.toString();
	}
}
