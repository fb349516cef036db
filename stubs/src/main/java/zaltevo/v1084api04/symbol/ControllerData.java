package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * What a controller reports of itself: reference, place, serial number, board id, whether it is up, boot time (seconds).
 */
public class ControllerData implements Serializable {

	private static final long serialVersionUID = 1L;
	private ControllerRef m_ControllerRef;
	private int m_TrayId;
	private int m_Slot;
	private String m_SerialNumber;
	private String m_BoardId;
	private boolean m_Active;

	/**
	 * Makes an empty ControllerData.
	 */
	public ControllerData() {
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

	/**
	 * Returns the serialNumber.
	 * @return the serialNumber
	 */
	public String getSerialNumber() {
		return m_SerialNumber;
	}

	/**
	 * Sets the serialNumber.
	 * @param value the new serialNumber
	 */
	public void setSerialNumber(String value) {
		m_SerialNumber = value;
	}

	/**
	 * Returns the boardId.
	 * @return the boardId
	 */
	public String getBoardId() {
		return m_BoardId;
	}

	/**
	 * Sets the boardId.
	 * @param value the new boardId
	 */
	public void setBoardId(String value) {
		m_BoardId = value;
	}

	/**
	 * Returns the active.
	 * @return the active
	 */
	public boolean getActive() {
		return m_Active;
	}

	/**
	 * Sets the active.
	 * @param value the new active
	 */
	public void setActive(boolean value) {
		m_Active = value;
	}
}
