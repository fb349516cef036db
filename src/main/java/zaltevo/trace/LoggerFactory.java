/*
 * Gives trace code one way to look up java.util.logging loggers, either creating them or only
 * finding ones that already exist.
 */
package zaltevo.trace;

import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Looks up the java.util.logging loggers that trace components write through.
 */
public class LoggerFactory
{
	private LoggerFactory()
	{
	}

	/**
	 * Returns the logger of a name.
	 *
	 * @param name the logger name; "" is the logging root
	 * @param create true to create the logger when it does not exist
	 * @return the logger, or null when it does not exist and create is false
	 */
	public static Logger getLogger(String name, boolean create)
	{
		if (create)
		{
			return Logger.getLogger(name);
		}
		// The LogManager lookup never creates a logger, so it returns null for a name nothing has
		// registered yet.
		return LogManager.getLogManager().getLogger(name);
	}
}
