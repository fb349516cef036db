/*
 * Wraps FileHandler so that a trace file is opened for appending under its literal name, writes
 * every level in TraceFormatter's layout, and remembers the absolute name that HandlersCache
 * matches on.
 */
package zaltevo.trace;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;

/**
 * A trace file: a file handler that appends to one named file, writes every level and shows its
 * file name (in the trace preferences' lists).
 */
public class PreferenceFileHandler extends FileHandler
{
	private final String m_FileName;

	/**
	 * Opens the file for appending.
	 *
	 * @param fileName the file name
	 * @throws IOException if the file cannot be opened
	 */
	public PreferenceFileHandler(String fileName) throws IOException
	{
		// FileHandler reads its name as a pattern in which % starts a placeholder, so each % is
		// doubled: "a%tb.log" becomes "a%%tb.log" and writes to the file named literally.
		super(new File(fileName).getAbsolutePath().replace("%", "%%"), true);
		// The name is kept unescaped, so it can be compared with plain absolute paths.
		m_FileName = new File(fileName).getAbsolutePath();
		setLevel(Level.ALL);
		setFormatter(new TraceFormatter());
	}

	/**
	 * Returns the absolute name of the file.
	 *
	 * @return the file name
	 */
	public String getFileName()
	{
		return m_FileName;
	}

	/**
	 * Returns the absolute name of the file.
	 *
	 * @return the file name
	 */
	@Override
	public String toString()
	{
		return m_FileName;
	}
}
