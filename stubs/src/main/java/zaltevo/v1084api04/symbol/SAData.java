package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * The summary an array gives of itself: identity, label, management class, state, versions, attributes, boot time (seconds).
 */
public class SAData implements Serializable {

	private static final long serialVersionUID = 1L;
	private SAIdentifier m_SaId;
	private UserLabel m_StorageArrayLabel;
	private String m_ManagementClassName;
	private boolean m_NeedsAttention;
	private boolean m_Fixing;
	private byte[] m_FwVersion;
	private byte[] m_AppVersion;
	private int[] m_ArrayAttributes;
	private long m_BootTime;

	/**
	 * Makes an empty SAData.
	 */
	public SAData() {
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
	 * Returns the storageArrayLabel.
	 * @return the storageArrayLabel
	 */
	public UserLabel getStorageArrayLabel() {
		return m_StorageArrayLabel;
	}

	/**
	 * Sets the storageArrayLabel.
	 * @param value the new storageArrayLabel
	 */
	public void setStorageArrayLabel(UserLabel value) {
		m_StorageArrayLabel = value;
	}

	/**
	 * Returns the managementClassName.
	 * @return the managementClassName
	 */
	public String getManagementClassName() {
		return m_ManagementClassName;
	}

	/**
	 * Sets the managementClassName.
	 * @param value the new managementClassName
	 */
	public void setManagementClassName(String value) {
		m_ManagementClassName = value;
	}

	/**
	 * Returns the needsAttention.
	 * @return the needsAttention
	 */
	public boolean getNeedsAttention() {
		return m_NeedsAttention;
	}

	/**
	 * Sets the needsAttention.
	 * @param value the new needsAttention
	 */
	public void setNeedsAttention(boolean value) {
		m_NeedsAttention = value;
	}

	/**
	 * Returns the fixing.
	 * @return the fixing
	 */
	public boolean getFixing() {
		return m_Fixing;
	}

	/**
	 * Sets the fixing.
	 * @param value the new fixing
	 */
	public void setFixing(boolean value) {
		m_Fixing = value;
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
	 * Returns the appVersion.
	 * @return the appVersion
	 */
	public byte[] getAppVersion() {
		return m_AppVersion;
	}

	/**
	 * Sets the appVersion.
	 * @param value the new appVersion
	 */
	public void setAppVersion(byte[] value) {
		m_AppVersion = value;
	}

	/**
	 * Returns the arrayAttributes.
	 * @return the arrayAttributes
	 */
	public int[] getArrayAttributes() {
		return m_ArrayAttributes;
	}

	/**
	 * Sets the arrayAttributes.
	 * @param value the new arrayAttributes
	 */
	public void setArrayAttributes(int[] value) {
		m_ArrayAttributes = value;
	}

	/**
	 * Returns the bootTime.
	 * @return the bootTime
	 */
	public long getBootTime() {
		return m_BootTime;
	}

	/**
	 * Sets the bootTime.
	 * @param value the new bootTime
	 */
	public void setBootTime(long value) {
		m_BootTime = value;
	}
}
