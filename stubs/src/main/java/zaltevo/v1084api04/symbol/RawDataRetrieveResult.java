package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Answer to a raw data retrieve step: a return code and, for a continue, the chunk.
 */
public class RawDataRetrieveResult implements Serializable {

	private static final long serialVersionUID = 1L;
	private ReturnCode m_ReturnCode;
	private RawDataRetrieveInfo m_Info;

	/**
	 * Makes an empty RawDataRetrieveResult.
	 */
	public RawDataRetrieveResult() {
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

	/**
	 * Returns the info.
	 * @return the info
	 */
	public RawDataRetrieveInfo getInfo() {
		return m_Info;
	}

	/**
	 * Sets the info.
	 * @param value the new info
	 */
	public void setInfo(RawDataRetrieveInfo value) {
		m_Info = value;
	}
}
