package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Asks for one chunk of a raw data retrieve.
 */
public class RawDataRetrieveContinueDesc implements Serializable {

	private static final long serialVersionUID = 1L;
	private ControllerRef m_ControllerRef;
	private RawDataTransferType m_Type = new RawDataTransferType();
	private int m_SequenceNumber;

	/**
	 * Makes an empty RawDataRetrieveContinueDesc.
	 */
	public RawDataRetrieveContinueDesc() {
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
	 * Returns the type.
	 * @return the type
	 */
	public RawDataTransferType getType() {
		return m_Type;
	}

	/**
	 * Sets the type.
	 * @param value the new type
	 */
	public void setType(RawDataTransferType value) {
		m_Type = value;
	}

	/**
	 * Returns the sequenceNumber.
	 * @return the sequenceNumber
	 */
	public int getSequenceNumber() {
		return m_SequenceNumber;
	}

	/**
	 * Sets the sequenceNumber.
	 * @param value the new sequenceNumber
	 */
	public void setSequenceNumber(int value) {
		m_SequenceNumber = value;
	}
}
