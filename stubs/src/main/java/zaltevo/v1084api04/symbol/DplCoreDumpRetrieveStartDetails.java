package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Which core dump a raw data retrieve fetches.
 */
public class DplCoreDumpRetrieveStartDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_DplCoreDumpTag;

	/**
	 * Makes an empty DplCoreDumpRetrieveStartDetails.
	 */
	public DplCoreDumpRetrieveStartDetails() {
	}

	/**
	 * Sets the dplCoreDumpTag.
	 * @param value the new dplCoreDumpTag
	 */
	public void setDplCoreDumpTag(int value) {
		m_DplCoreDumpTag = value;
	}
}
