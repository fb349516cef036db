/*
 * Carries a failure of remote status notification together with a numeric code, so callers can
 * branch on the kind of failure while showing the message text as it is.
 */
package zaltevo.dmv.phonehome;

/**
 * A failure of remote status notification: the support server list can't be read, a support
 * server or proxy can't be reached, or a server refuses a request. The error code tells which;
 * the message is the text shown to the user.
 */
public class EMRSException extends Exception
{
	private static final long serialVersionUID = 3954116024879381652L;

	/** The support server list is missing or holds a bad entry. */
	public static final int SERVER_LIST_ERROR = 1;

	/** A support server (or the proxy in front of it) could not be reached. */
	public static final int SERVER_UNREACHABLE = 2;

	/** A support server answered with an error or an answer that can't be used. */
	public static final int SERVER_REFUSED = 3;

	/** The proxy auto-configuration file could not be read or evaluated. */
	public static final int PAC_ERROR = 4;

	/** The proxy or the support server asks for credentials that were not given or not accepted. */
	public static final int AUTHENTICATION_REQUIRED = 8;

	/** Which failure this is. */
	private final int m_ErrorCode;

	/**
	 * Creates an exception.
	 *
	 * @param errorCode one of the codes of this class
	 * @param message the text shown to the user
	 * @param cause the underlying failure, or null
	 */
	public EMRSException(int errorCode, String message, Throwable cause)
	{
		// The cause is passed on, so getCause keeps the underlying I/O, URL or script error for
		// traces.
		super(message, cause);
		// The code is not checked, so any int is kept as given; callers compare it against the
		// constants above.
		m_ErrorCode = errorCode;
	}

	/**
	 * Returns the code telling which failure this is.
	 *
	 * @return one of the codes of this class
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}
}
