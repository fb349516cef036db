package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Cancels a raw data transfer on one controller.
 */
public class RawDataTransferCancelDesc implements Serializable {

	private static final long serialVersionUID = 1L;
	private ControllerRef m_ControllerRef;
	private RawDataTransferType m_TransferType = new RawDataTransferType();

	/**
	 * Makes an empty RawDataTransferCancelDesc.
	 */
	public RawDataTransferCancelDesc() {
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
	 * Returns the transferType.
	 * @return the transferType
	 */
	public RawDataTransferType getTransferType() {
		return m_TransferType;
	}
}
