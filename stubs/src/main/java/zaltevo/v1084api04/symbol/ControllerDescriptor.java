package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Names one controller of one array: the array's identifier and the controller's reference.
 */
public class ControllerDescriptor implements Serializable {

	private static final long serialVersionUID = 1L;
	private SAIdentifier m_SaId;
	private ControllerRef m_ControllerRef;

	/**
	 * Makes an empty ControllerDescriptor.
	 */
	public ControllerDescriptor() {
	}

	/**
	 * Returns the saId.
	 * @return the saId
	 */
	public SAIdentifier getSaId() {
		return m_SaId;
	}

	/**
	 * Sets the saId.
	 * @param value the new saId
	 */
	public void setSaId(SAIdentifier value) {
		m_SaId = value;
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
}
