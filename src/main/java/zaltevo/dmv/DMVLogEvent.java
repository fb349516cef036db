/*
 * Carries one log message, its text and numeric code, from the object that reports it to each
 * DMVLogListener. Both fields are set once in the constructor and never change.
 */
package zaltevo.dmv;

import java.util.EventObject;

/**
 * A message for the log of the program: a management class that was not found (code 0), a data
 * store error (7), an auto-discovery socket error (16). The window and the event monitor log it
 * through their {@link DMVLogListener}.
 */
public class DMVLogEvent extends EventObject
{
	private static final long serialVersionUID = 5926103427835118840L;

	/** The text to log. */
	private final String m_Description;

	/** The code of the message. */
	private final int m_ErrorCode;

	/**
	 * Creates a log message.
	 * 
	 * @param source the object that reports it
	 * @param description the text to log
	 * @param errorCode the code of the message
	 */
	public DMVLogEvent(Object source, String description, int errorCode)
	{
		// EventObject throws IllegalArgumentException for a null source.
		super(source);
		m_Description = description;
		m_ErrorCode = errorCode;
	}

	/**
	 * Returns the text to log.
	 * 
	 * @return the text
	 */
	public String getDescription()
	{
		return m_Description;
	}

	/**
	 * Returns the code of the message.
	 * 
	 * @return the code
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * Returns the code and text.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		// Code 7 with text "x" gives "DMVLogEvent[7: x]".
		return "DMVLogEvent[" + m_ErrorCode + ": " + m_Description + "]";
	}
}
