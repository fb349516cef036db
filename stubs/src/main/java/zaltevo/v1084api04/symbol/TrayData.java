package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * What the array reports about one of its drive trays: the technology of its drive channels
 * (2 = SAS).
 */
public class TrayData implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Technology type of a tray with SAS drive channels. */
	public static final int TECHNOLOGY_SAS = 2;

	private int m_TrayTechnologyType;

	/**
	 * Returns the technology of the tray's drive channels.
	 * @return the technology type (2 = SAS)
	 */
	public int getTrayTechnologyType() {
		return m_TrayTechnologyType;
	}

	/**
	 * Sets the technology of the tray's drive channels.
	 * @param trayTechnologyType the technology type (2 = SAS)
	 */
	public void setTrayTechnologyType(int trayTechnologyType) {
		m_TrayTechnologyType = trayTechnologyType;
	}
}
