/*
 * Carries only an integer code. The user text is looked up from the bundle when toString is
 * called, under TEST_NOTIFY_ERROR_ followed by the code.
 */
package zaltevo.dmv;

/**
 * Reports why a test alert (mail or SNMP trap) could not be sent. The error code names the step
 * that failed; the text shown to the user is the string {@code TEST_NOTIFY_ERROR_<code>} of this
 * package's bundle.
 */
public class TestNotifyException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int m_ErrorCode;

	/**
	 * Creates the exception.
	 *
	 * @param errorCode the code of the failed step: 4 the message could not be built, 10 no
	 *        connection or socket, 11 the message could not be sent, 13 unknown mail server, 14 the
	 *        local host is unknown, 15 unknown destination host, 17 no sender address
	 */
	public TestNotifyException(int errorCode)
	{
		super("Test alert failed with error " + errorCode);
		m_ErrorCode = errorCode;
	}

	/**
	 * Returns the error code.
	 *
	 * @return the code of the failed step
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * Returns the user text of the error code.
	 *
	 * @return the text; the generic test failure text for a code without one
	 */
	@Override
	public String toString()
	{
		// The lookup is made with tracing off, and an empty result is taken to mean that there is
		// no text for this code.
		String text = Resource.getStringAllowTrace("TEST_NOTIFY_ERROR_" + m_ErrorCode, false);
		if (text.length() == 0)
		{
			// The fallback puts the number into the generic text, so a code with no entry of its
			// own still shows which step failed.
			text = java.text.MessageFormat.format(Resource.getString("TEST_NOTIFY_ERROR_UNKNOWN"),
				Integer.valueOf(m_ErrorCode));
		}
		return text;
	}
}
