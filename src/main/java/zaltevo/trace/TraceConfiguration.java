/*
 * Holds the two global trace settings as a plain value: Trace builds it from its state, the caller
 * edits it, and Trace applies it again. Only setTraceFile checks its input, so a name set through
 * it had an existing folder at that moment.
 */
package zaltevo.trace;

import java.io.File;
import java.io.IOException;

/**
 * A set of trace settings: whether tracing is globally on and the file the trace output goes to.
 * Obtained from {@link Trace#getCurrentSettings()} and applied with
 * {@link Trace#setTraceConfiguration(TraceConfiguration)}.
 */
public class TraceConfiguration
{
	private boolean m_GlobalTracing;
	private String m_TraceFile;

	/**
	 * Creates settings.
	 *
	 * @param globalTracing whether tracing is on
	 * @param traceFile the trace file, or null for the console
	 */
	TraceConfiguration(boolean globalTracing, String traceFile)
	{
		m_GlobalTracing = globalTracing;
		m_TraceFile = traceFile;
	}

	/**
	 * Sets whether tracing is globally on.
	 *
	 * @param globalTracing true for on
	 * @throws IOException never from this class; declared for configurations that write settings
	 */
	public void setGlobalTracing(boolean globalTracing) throws IOException
	{
		m_GlobalTracing = globalTracing;
	}

	/**
	 * Tells whether tracing is globally on.
	 *
	 * @return true for on
	 */
	public boolean isGlobalTracing()
	{
		return m_GlobalTracing;
	}

	/**
	 * Sets the file the trace output goes to.
	 *
	 * @param traceFile the file name
	 * @throws IOException if the name is empty, names a directory, or its folder does not exist
	 */
	public void setTraceFile(String traceFile) throws IOException
	{
		// A blank name such as "  " is refused rather than taken to mean the console; a null file
		// for the console can come only from the constructor.
		if (traceFile == null || traceFile.trim().length() == 0)
		{
			throw new IOException("No trace file name given.");
		}
		// The name is made absolute only for the checks; it is stored as it was given.
		File file = new File(traceFile).getAbsoluteFile();
		if (file.isDirectory())
		{
			throw new IOException("The trace file " + traceFile + " is a directory.");
		}
		File folder = file.getParentFile();
		// Example: "logs/x.log" is refused when there is no logs folder under the working
		// directory.
		if (folder != null && !folder.isDirectory())
		{
			throw new IOException("The folder of the trace file " + traceFile + " does not exist.");
		}
		// The file is not opened here; problems opening it appear only when Trace applies the
		// configuration.
		m_TraceFile = traceFile;
	}

	/**
	 * Returns the trace file.
	 *
	 * @return the file name, or null for the console
	 */
	public String getTraceFile()
	{
		return m_TraceFile;
	}
}
