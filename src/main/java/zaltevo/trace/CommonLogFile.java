/*
 * Resolves the path of the common firmware upgrade log, the file that CFWLoggerGeneric reads.
 */
package zaltevo.trace;

import java.io.File;

/**
 * The common log of firmware upgrade operations, a text file in the data directory (system
 * property {@code zaltevo.datadir}, or the home folder). Each line is one entry: the array's
 * world-wide name in hexadecimal, a tab, and the entry text.
 */
public class CommonLogFile
{
	/** The file name of the common log. */
	static final String LOG_FILE_NAME = "cfw_upgrade.log";

	private CommonLogFile()
	{
	}

	/**
	 * Returns the path of the common log file.
	 *
	 * @return the absolute file name
	 */
	public static String getLogLocation()
	{
		// The properties are read on every call, so a later change to zaltevo.datadir applies to
		// later lookups; a relative folder is made absolute against the working directory.
		String folder = System.getProperty("zaltevo.datadir", System.getProperty("user.home"));
		return new File(folder, LOG_FILE_NAME).getAbsolutePath();
	}
}
