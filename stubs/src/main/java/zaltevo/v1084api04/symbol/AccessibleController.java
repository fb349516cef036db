package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One controller that a discovery answer lists, with its array, its place and its peers.
 */
public class AccessibleController implements Serializable {

	private static final long serialVersionUID = 1L;
	private SAIdentifier m_SaId;
	private ControllerRef m_ThisController;
	private ControllerRef[] m_AllControllers;
	private int m_TrayId;
	private int m_Slot;

	/**
	 * Makes an empty AccessibleController.
	 */
	public AccessibleController() {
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
	 * Returns the thisController.
	 * @return the thisController
	 */
	public ControllerRef getThisController() {
		return m_ThisController;
	}

	/**
	 * Sets the thisController.
	 * @param value the new thisController
	 */
	public void setThisController(ControllerRef value) {
		m_ThisController = value;
	}

	/**
	 * Returns the allControllers.
	 * @return the allControllers
	 */
	public ControllerRef[] getAllControllers() {
		return m_AllControllers;
	}

	/**
	 * Sets the allControllers.
	 * @param value the new allControllers
	 */
	public void setAllControllers(ControllerRef[] value) {
		m_AllControllers = value;
	}

	/**
	 * Returns the trayId.
	 * @return the trayId
	 */
	public int getTrayId() {
		return m_TrayId;
	}

	/**
	 * Sets the trayId.
	 * @param value the new trayId
	 */
	public void setTrayId(int value) {
		m_TrayId = value;
	}

	/**
	 * Returns the slot.
	 * @return the slot
	 */
	public int getSlot() {
		return m_Slot;
	}

	/**
	 * Sets the slot.
	 * @param value the new slot
	 */
	public void setSlot(int value) {
		m_Slot = value;
	}
}
