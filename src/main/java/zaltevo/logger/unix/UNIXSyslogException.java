/*
 * Checked exception for a syslog client that cannot be set up, carrying the socket failure as its
 * cause.
 */
package zaltevo.logger.unix;

import java.net.SocketException;

/**
 * Thrown when a syslog client cannot be set up, for example when no UDP socket can be opened.
 */
public class UNIXSyslogException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param message the user text
	 * @param cause the socket failure
	 */
	public UNIXSyslogException(String message, SocketException cause)
	{
		// The SocketException is kept as the cause and is available through getCause().
		super(message, cause);
	}
}
