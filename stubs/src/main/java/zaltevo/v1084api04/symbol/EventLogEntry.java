package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One entry of an array's event log: sequence number, time (seconds), event type, whether critical, text.
 */
public class EventLogEntry implements Serializable {

	private static final long serialVersionUID = 1L;
	private long m_SequenceNumber;
	private long m_TimeStamp;
	private int m_EventType;
	private boolean m_Critical;
	private String m_Description;

	/**
	 * Makes an empty EventLogEntry.
	 */
	public EventLogEntry() {
	}

	/**
	 * Returns the sequenceNumber.
	 * @return the sequenceNumber
	 */
	public long getSequenceNumber() {
		return m_SequenceNumber;
	}

	/**
	 * Sets the sequenceNumber.
	 * @param value the new sequenceNumber
	 */
	public void setSequenceNumber(long value) {
		m_SequenceNumber = value;
	}

	/**
	 * Returns the timeStamp.
	 * @return the timeStamp
	 */
	public long getTimeStamp() {
		return m_TimeStamp;
	}

	/**
	 * Sets the timeStamp.
	 * @param value the new timeStamp
	 */
	public void setTimeStamp(long value) {
		m_TimeStamp = value;
	}

	/**
	 * Returns the eventType.
	 * @return the eventType
	 */
	public int getEventType() {
		return m_EventType;
	}

	/**
	 * Sets the eventType.
	 * @param value the new eventType
	 */
	public void setEventType(int value) {
		m_EventType = value;
	}

	/**
	 * Returns the critical.
	 * @return the critical
	 */
	public boolean getCritical() {
		return m_Critical;
	}

	/**
	 * Sets the critical.
	 * @param value the new critical
	 */
	public void setCritical(boolean value) {
		m_Critical = value;
	}

	/**
	 * Returns the description.
	 * @return the description
	 */
	public String getDescription() {
		return m_Description;
	}

	/**
	 * Sets the description.
	 * @param value the new description
	 */
	public void setDescription(String value) {
		m_Description = value;
	}
}
