package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One retrieved chunk with its sequence number, progress (percent) and whether it is the last.
 */
public class RawDataRetrieveInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private RawDataRetrieveChunkDetails m_Details = new RawDataRetrieveChunkDetails();
	private int m_PercentComplete;
	private boolean m_LastChunk;
	private int m_ThisSequenceNumber;

	/**
	 * Makes an empty RawDataRetrieveInfo.
	 */
	public RawDataRetrieveInfo() {
	}

	/**
	 * Returns the details.
	 * @return the details
	 */
	public RawDataRetrieveChunkDetails getDetails() {
		return m_Details;
	}

	/**
	 * Returns the percentComplete.
	 * @return the percentComplete
	 */
	public int getPercentComplete() {
		return m_PercentComplete;
	}

	/**
	 * Sets the percentComplete.
	 * @param value the new percentComplete
	 */
	public void setPercentComplete(int value) {
		m_PercentComplete = value;
	}

	/**
	 * Returns the lastChunk.
	 * @return the lastChunk
	 */
	public boolean getLastChunk() {
		return m_LastChunk;
	}

	/**
	 * Sets the lastChunk.
	 * @param value the new lastChunk
	 */
	public void setLastChunk(boolean value) {
		m_LastChunk = value;
	}

	/**
	 * Returns the thisSequenceNumber.
	 * @return the thisSequenceNumber
	 */
	public int getThisSequenceNumber() {
		return m_ThisSequenceNumber;
	}

	/**
	 * Sets the thisSequenceNumber.
	 * @param value the new thisSequenceNumber
	 */
	public void setThisSequenceNumber(int value) {
		m_ThisSequenceNumber = value;
	}
}
