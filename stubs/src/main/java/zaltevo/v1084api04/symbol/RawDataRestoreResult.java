package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Answer to a raw data restore step.
 */
public class RawDataRestoreResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private ReturnCode m_ReturnCode;

	/**
	 * Makes an empty RawDataRestoreResult.
	 */
	public RawDataRestoreResult() {
	}

	/**
	 * Returns the returnCode.
	 * @return the returnCode
	 */
	public ReturnCode getReturnCode() {
		return m_ReturnCode;
	}

	/**
	 * Sets the returnCode.
	 * @param value the new returnCode
	 */
	public void setReturnCode(ReturnCode value) {
		m_ReturnCode = value;
	}
}
