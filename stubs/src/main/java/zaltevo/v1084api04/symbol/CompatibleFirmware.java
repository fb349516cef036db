package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One firmware version and whether an upgrade from or to it is compatible.
 */
public class CompatibleFirmware implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_FwVersion;
	private boolean m_Compatible;

	/**
	 * Makes an empty CompatibleFirmware.
	 */
	public CompatibleFirmware() {
	}

	/**
	 * Returns the fwVersion.
	 * @return the fwVersion
	 */
	public byte[] getFwVersion() {
		return m_FwVersion;
	}

	/**
	 * Sets the fwVersion.
	 * @param value the new fwVersion
	 */
	public void setFwVersion(byte[] value) {
		m_FwVersion = value;
	}

	/**
	 * Returns the compatible.
	 * @return the compatible
	 */
	public boolean getCompatible() {
		return m_Compatible;
	}

	/**
	 * Sets the compatible.
	 * @param value the new compatible
	 */
	public void setCompatible(boolean value) {
		m_Compatible = value;
	}
}
