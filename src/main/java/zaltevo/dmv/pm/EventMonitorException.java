/*
 * An exception that carries an integer error code, with a message built from that code and an
 * optional detail.
 */
package zaltevo.dmv.pm;

/**
 * Thrown when the event monitor cannot start or cannot read its settings. The error code tells
 * what failed (27: the monitor's properties file is missing).
 */
public class EventMonitorException extends Exception
{
	private static final long serialVersionUID = -6012733412960853121L;

	/** The error code. */
	private final int m_ErrorCode;

	/**
	 * Creates the exception.
	 * 
	 * @param errorCode the error code
	 * @param detail details of the failure, or null; a Throwable becomes the cause
	 */
	public EventMonitorException(int errorCode, Object detail)
	{
		// For code 27 and detail x the message is Event monitor error 27: x, and with a null
		// detail it is only Event monitor error 27; a Throwable detail also becomes the cause, and
		// its toString appears in the message.
		super("Event monitor error " + errorCode + (detail == null ? "" : ": " + detail),
				detail instanceof Throwable ? (Throwable) detail : null);
		m_ErrorCode = errorCode;
	}

	/**
	 * Returns the error code.
	 * 
	 * @return the code
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}
}
