package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One chunk of a core dump.
 */
public class DplCoreDumpRetrieveChunkDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_DplCoreDumpData;

	/**
	 * Makes an empty DplCoreDumpRetrieveChunkDetails.
	 */
	public DplCoreDumpRetrieveChunkDetails() {
	}

	/**
	 * Returns the dplCoreDumpData.
	 * @return the dplCoreDumpData
	 */
	public byte[] getDplCoreDumpData() {
		return m_DplCoreDumpData;
	}

	/**
	 * Sets the dplCoreDumpData.
	 * @param value the new dplCoreDumpData
	 */
	public void setDplCoreDumpData(byte[] value) {
		m_DplCoreDumpData = value;
	}
}
