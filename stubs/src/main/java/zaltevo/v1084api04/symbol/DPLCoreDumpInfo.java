package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * What the array holds of a controller core dump, for each of the two controllers (sizes in megabytes).
 */
public class DPLCoreDumpInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private ControllerRef m_FullCtlr;
	private int m_FullCaptureSize;
	private String m_FullCtlrSerialNumber;
	private ControllerRef m_AltCtlr;
	private int m_AltCaptureSize;
	private String m_AltCtlrSerialNumber;
	private int m_DplCoreDumpTag;

	/**
	 * Makes an empty DPLCoreDumpInfo.
	 */
	public DPLCoreDumpInfo() {
	}

	/**
	 * Returns the fullCtlr.
	 * @return the fullCtlr
	 */
	public ControllerRef getFullCtlr() {
		return m_FullCtlr;
	}

	/**
	 * Sets the fullCtlr.
	 * @param value the new fullCtlr
	 */
	public void setFullCtlr(ControllerRef value) {
		m_FullCtlr = value;
	}

	/**
	 * Returns the fullCaptureSize.
	 * @return the fullCaptureSize
	 */
	public int getFullCaptureSize() {
		return m_FullCaptureSize;
	}

	/**
	 * Sets the fullCaptureSize.
	 * @param value the new fullCaptureSize
	 */
	public void setFullCaptureSize(int value) {
		m_FullCaptureSize = value;
	}

	/**
	 * Returns the fullCtlrSerialNumber.
	 * @return the fullCtlrSerialNumber
	 */
	public String getFullCtlrSerialNumber() {
		return m_FullCtlrSerialNumber;
	}

	/**
	 * Sets the fullCtlrSerialNumber.
	 * @param value the new fullCtlrSerialNumber
	 */
	public void setFullCtlrSerialNumber(String value) {
		m_FullCtlrSerialNumber = value;
	}

	/**
	 * Returns the altCtlr.
	 * @return the altCtlr
	 */
	public ControllerRef getAltCtlr() {
		return m_AltCtlr;
	}

	/**
	 * Sets the altCtlr.
	 * @param value the new altCtlr
	 */
	public void setAltCtlr(ControllerRef value) {
		m_AltCtlr = value;
	}

	/**
	 * Returns the altCaptureSize.
	 * @return the altCaptureSize
	 */
	public int getAltCaptureSize() {
		return m_AltCaptureSize;
	}

	/**
	 * Sets the altCaptureSize.
	 * @param value the new altCaptureSize
	 */
	public void setAltCaptureSize(int value) {
		m_AltCaptureSize = value;
	}

	/**
	 * Returns the altCtlrSerialNumber.
	 * @return the altCtlrSerialNumber
	 */
	public String getAltCtlrSerialNumber() {
		return m_AltCtlrSerialNumber;
	}

	/**
	 * Sets the altCtlrSerialNumber.
	 * @param value the new altCtlrSerialNumber
	 */
	public void setAltCtlrSerialNumber(String value) {
		m_AltCtlrSerialNumber = value;
	}

	/**
	 * Returns the dplCoreDumpTag.
	 * @return the dplCoreDumpTag
	 */
	public int getDplCoreDumpTag() {
		return m_DplCoreDumpTag;
	}

	/**
	 * Sets the dplCoreDumpTag.
	 * @param value the new dplCoreDumpTag
	 */
	public void setDplCoreDumpTag(int value) {
		m_DplCoreDumpTag = value;
	}
}
