/*
 * Turns each LogRecord into one header line, followed by the throwable's stack trace when there is
 * one. PreferenceFileHandler and the console handler of HandlersCache both write through it.
 */
package zaltevo.trace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a trace record on one line: time, thread, logger, level and text, followed by the stack
 * trace of a throwable that goes with it.
 */
public class TraceFormatter extends Formatter
{
	/**
	 * Formats one record.
	 *
	 * @param record the record
	 * @return the text, ending with a line separator
	 */
	@Override
	public String format(LogRecord record)
	{
		StringBuilder sb = new StringBuilder();
		// A new SimpleDateFormat is made on every call because one instance must not be shared
		// between threads.
		sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
		// This is the name of the thread that runs format; for records buffered by a memory
		// handler, that is the thread that triggers the push.
		sb.append(" [").append(Thread.currentThread().getName()).append("] ");
		sb.append(record.getLoggerName()).append(' ').append(record.getLevel()).append(": ");
		// Records from TraceComponent.log carry no parameters, so formatMessage leaves their
		// finished text unchanged.
		sb.append(formatMessage(record)).append(System.lineSeparator());
		if (record.getThrown() != null)
		{
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
