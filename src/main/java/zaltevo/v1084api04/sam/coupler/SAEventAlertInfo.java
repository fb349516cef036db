/*
 * Holds one alert as fixed values set once in the constructor; both description getters and
 * toString return the same text, and the priority alone decides whether a support bundle is
 * requested.
 */
package zaltevo.v1084api04.sam.coupler;

import zaltevo.shared.AlertInfoV4;

/**
 * An alert raised from the array: a critical entry of its event log, or the array starting to
 * need attention.
 */
public class SAEventAlertInfo implements AlertInfoV4
{
	private final String m_Description;

	private final long m_TimeStamp;

	private final int m_ErrorCode;

	private final long m_SequenceNumber;

	/**
	 * Decides getCollectSupportBundle; any AlertPriority passed in is kept without a check.
	 */
	private final AlertPriority m_Priority;

	private final String m_Profile;

	/**
	 * @param description the alert text
	 * @param timeStamp when it happened, in seconds since 1970
	 * @param errorCode the event type code
	 * @param sequenceNumber the event log sequence number, or 0 when the alert has no log entry
	 * @param priority the alert's priority
	 * @param profile a short description of the array for mails that include it
	 */
	public SAEventAlertInfo(String description, long timeStamp, int errorCode, long sequenceNumber,
			AlertPriority priority, String profile)
	{
		m_Description = description;
		m_TimeStamp = timeStamp;
		m_ErrorCode = errorCode;
		m_SequenceNumber = sequenceNumber;
		m_Priority = priority;
		m_Profile = profile;
	}

	/**
	 * @return the alert text
	 */
	public String getASCIIDescription()
	{
		return m_Description;
	}

	/**
	 * @return the alert text
	 */
	public String getUnicodeDescription()
	{
		return m_Description;
	}

	/**
	 * @return when it happened, in seconds since 1970
	 */
	public long getTimeStamp()
	{
		return m_TimeStamp;
	}

	/**
	 * @return the event type code
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * @return a short description of the array
	 */
	public String getProfile()
	{
		return m_Profile;
	}

	/**
	 * @return the event log sequence number
	 */
	public long getMELSequenceNumber()
	{
		// 0 for an alert without a log entry; otherwise the number the monitor compared against
		// the last one it handled.
		return m_SequenceNumber;
	}

	/**
	 * Critical alerts ask for a support bundle to be collected.
	 *
	 * @return whether the alert is critical
	 */
	public boolean getCollectSupportBundle()
	{
		// Only CRITICAL gives true; any other priority, null included, gives false.
		return m_Priority == AlertPriority.CRITICAL;
	}

	/**
	 * @return the alert's priority
	 */
	public AlertPriority getPriority()
	{
		return m_Priority;
	}

	/**
	 * @return the alert text
	 */
	public String toString()
	{
		return m_Description;
	}
}
