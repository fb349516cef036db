/*
 * Hands out shared output handlers: one console handler made on first use and one
 * PreferenceFileHandler per absolute file path, so Trace and the trace preferences reuse an open
 * file instead of opening it twice. Every method synchronizes on the single instance, which guards
 * the console field and the handler list.
 */
package zaltevo.trace.prefs;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Level;

import zaltevo.trace.PreferenceFileHandler;
import zaltevo.trace.TraceFormatter;

/**
 * The trace output handlers of this process: one console handler and one file handler a file,
 * shared by every trace component that writes there, so that a file is opened only once.
 */
public class HandlersCache
{
	/** The file name of the default trace file, in the data directory or the home folder. */
	private static final String DEFAULT_TRACE_FILE = "trace.log";

	private static final HandlersCache s_Cache = new HandlersCache();

	private ConsoleHandler m_ConsoleHandler;
	/**
	 * Handlers are kept in the order they were added. getFileHandler matches only
	 * PreferenceFileHandlers by absolute name; other FileHandler types are listed here but never
	 * matched.
	 */
	private final List<FileHandler> m_FileHandlers = new ArrayList<FileHandler>();

	private HandlersCache()
	{
	}

	/**
	 * Returns the handlers of this process.
	 *
	 * @return the cache
	 */
	public static HandlersCache getHandlersCache()
	{
		return s_Cache;
	}

	/**
	 * Returns the console handler, writing every level to standard error unless its level is
	 * changed.
	 *
	 * @return the console handler
	 */
	public synchronized ConsoleHandler getConsoleHandler()
	{
		if (m_ConsoleHandler == null)
		{
			m_ConsoleHandler = new ConsoleHandler();
			// A new ConsoleHandler writes to standard error and takes its level from the logging
			// configuration, INFO by default, which would drop FINE trace messages; raising it to
			// ALL lets the loggers' levels decide.
			m_ConsoleHandler.setLevel(Level.ALL);
			m_ConsoleHandler.setFormatter(new TraceFormatter());
		}
		return m_ConsoleHandler;
	}

	/**
	 * Returns the known file handlers, in the order they were added.
	 *
	 * @return a copy of the list of file handlers
	 */
	public synchronized List<FileHandler> getFileHandlers()
	{
		// Callers get a copy, so they can loop over it while handlers are being added.
		return new ArrayList<FileHandler>(m_FileHandlers);
	}

	/**
	 * Adds a file handler to the known ones; one already known is not added again.
	 *
	 * @param handler the handler
	 */
	public synchronized void addFileHandler(FileHandler handler)
	{
		// contains compares with equals, which for handlers is identity, so the same object is
		// listed only once.
		if (handler != null && !m_FileHandlers.contains(handler))
		{
			m_FileHandlers.add(handler);
		}
	}

	/**
	 * Returns the handler of a trace file, opening the file when it has none yet.
	 *
	 * @param fileName the file name
	 * @return the handler of that file
	 * @throws IOException if the file cannot be opened
	 * @throws SecurityException if the file may not be written
	 */
	public synchronized PreferenceFileHandler getFileHandler(String fileName) throws IOException, SecurityException
	{
		// Relative names are made absolute first, so "trace.log" and its full path map to one
		// handler.
		String path = new File(fileName).getAbsolutePath();
		for (FileHandler h : m_FileHandlers)
		{
			if (h instanceof PreferenceFileHandler && ((PreferenceFileHandler) h).getFileName().equals(path))
			{
				return (PreferenceFileHandler) h;
			}
		}
		// A file is opened only when no listed handler has its path; if opening fails, the
		// exception is thrown before anything is added to the list.
		PreferenceFileHandler handler = new PreferenceFileHandler(path);
		m_FileHandlers.add(handler);
		return handler;
	}

	/**
	 * Returns the handler of the default trace file, {@code trace.log} in the data directory
	 * (system property {@code zaltevo.datadir}) or else in the home folder.
	 *
	 * @return the handler, or null when the file cannot be opened
	 */
	public synchronized FileHandler getDefaultFileHandler()
	{
		String folder = System.getProperty("zaltevo.datadir", System.getProperty("user.home"));
		try
		{
			// Failures to open the file become null instead of exceptions, so callers must check
			// the result.
			return getFileHandler(new File(folder, DEFAULT_TRACE_FILE).getPath());
		}
		catch (IOException e)
		{
			return null;
		}
		catch (SecurityException e)
		{
			return null;
		}
	}
}
