package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Whether the array clears its I/O statistics once they are retrieved.
 */
public class IoStatisticsRetrieveStartDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean m_Clear;

	/**
	 * Makes an empty IoStatisticsRetrieveStartDetails.
	 */
	public IoStatisticsRetrieveStartDetails() {
	}

	/**
	 * Returns the clear.
	 * @return the clear
	 */
	public boolean getClear() {
		return m_Clear;
	}

	/**
	 * Sets the clear.
	 * @param value the new clear
	 */
	public void setClear(boolean value) {
		m_Clear = value;
	}
}
