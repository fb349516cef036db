package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Starts a raw data restore on one controller.
 */
public class RawDataRestoreStartDesc implements Serializable {

	private static final long serialVersionUID = 1L;
	private ControllerRef m_ControllerRef;
	private RawDataRestoreStartDetails m_Details;

	/**
	 * Makes an empty RawDataRestoreStartDesc.
	 */
	public RawDataRestoreStartDesc() {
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
	public RawDataRestoreStartDetails getDetails() {
		return m_Details;
	}

	/**
	 * Sets the details.
	 * @param value the new details
	 */
	public void setDetails(RawDataRestoreStartDetails value) {
		m_Details = value;
	}
}
