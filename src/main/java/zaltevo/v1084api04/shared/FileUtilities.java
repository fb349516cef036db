/*
 * Closes file streams while turning an IOException into a trace line instead of throwing it. A
 * caller can therefore call these from a finally block with a stream that may still be null.
 */
package zaltevo.v1084api04.shared;

import zaltevo.trace.Trace;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for file streams.
 */
public final class FileUtilities
{
	/** Trace component for file handling. */
	private static final int TRACE = 79;

	/**
	 * Not instantiated.
	 */
	private FileUtilities()
	{
	}

	/**
	 * Closes an output stream, if there is one, tracing a failure instead of throwing it.
	 * 
	 * @param out the stream, or null
	 */
	public static void closeOutputStream(FileOutputStream out)
	{
		// A null stream means nothing was opened, so there is nothing to close.
		if (out == null)
			return;
		try
		{
			out.close();
		}
		catch (IOException ioe)
		{
			// Only the trace records the failure; the method always returns normally.
			Trace.println(TRACE, "FileUtilities: closing an output stream failed: " + ioe);
		}
	}

	/**
	 * Closes an input stream, if there is one, tracing a failure instead of throwing it.
	 * 
	 * @param in the stream, or null
	 */
	public static void closeInputStream(FileInputStream in)
	{
		if (in == null)
			return;
		try
		{
			in.close();
		}
		catch (IOException ioe)
		{
			Trace.println(TRACE, "FileUtilities: closing an input stream failed: " + ioe);
		}
	}
}
