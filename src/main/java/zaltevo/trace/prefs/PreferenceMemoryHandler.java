/*
 * Adds a typed reference to the target file on top of MemoryHandler's ring buffer, so
 * TraceComponent.getFileHandler can reach the trace file behind a cached handler.
 */
package zaltevo.trace.prefs;

import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.MemoryHandler;

import zaltevo.trace.PreferenceFileHandler;

/**
 * Keeps the latest trace records in memory and writes them to a trace file only when a record of
 * the push level or higher arrives (the "Cache" choice of the trace preferences).
 */
public class PreferenceMemoryHandler extends MemoryHandler
{
	private final PreferenceFileHandler m_Target;

	/**
	 * Creates the handler.
	 *
	 * @param target the trace file the records go to
	 * @param size the number of records kept
	 * @param pushLevel the level at which the kept records are written
	 */
	public PreferenceMemoryHandler(PreferenceFileHandler target, int size, Level pushLevel)
	{
		// MemoryHandler keeps the last size records, dropping the oldest, and rejects a size of
		// zero or less. A record at pushLevel or above sends the whole buffer to the target.
		super(target, size, pushLevel);
		m_Target = target;
	}

	/**
	 * Returns the trace file the records go to.
	 *
	 * @return the file handler
	 */
	public FileHandler getTarget()
	{
		return m_Target;
	}
}
