package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Sends one chunk of a raw data restore; sequence numbers count from 0 to the final one.
 */
public class RawDataRestoreContinueDesc implements Serializable {

	private static final long serialVersionUID = 1L;
	private ControllerRef m_ControllerRef;
	private RawDataRestoreChunkDetails m_Details;
	private int m_ThisSequenceNumber;
	private int m_FinalSequenceNumber;
	private RawDataTransferType m_Type;

	/**
	 * Makes an empty RawDataRestoreContinueDesc.
	 */
	public RawDataRestoreContinueDesc() {
	}

	/**
	 * Returns the controllerRef.
	 * @return the controllerRef
	 */
	public ControllerRef getControllerRef() {
		return m_ControllerRef;
	}

	/**
	 * Sets the controllerRef.
	 * @param value the new controllerRef
	 */
	public void setControllerRef(ControllerRef value) {
		m_ControllerRef = value;
	}

	/**
	 * Returns the details.
	 * @return the details
	 */
	public RawDataRestoreChunkDetails getDetails() {
		return m_Details;
	}

	/**
	 * Sets the details.
	 * @param value the new details
	 */
	public void setDetails(RawDataRestoreChunkDetails value) {
		m_Details = value;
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

	/**
	 * Returns the finalSequenceNumber.
	 * @return the finalSequenceNumber
	 */
	public int getFinalSequenceNumber() {
		return m_FinalSequenceNumber;
	}

	/**
	 * Sets the finalSequenceNumber.
	 * @param value the new finalSequenceNumber
	 */
	public void setFinalSequenceNumber(int value) {
		m_FinalSequenceNumber = value;
	}

	/**
	 * Sets the type.
	 * @param value the new type
	 */
	public void setType(RawDataTransferType value) {
		m_Type = value;
	}
}
