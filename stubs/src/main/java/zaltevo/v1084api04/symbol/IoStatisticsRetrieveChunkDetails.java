package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One chunk of I/O statistics.
 */
public class IoStatisticsRetrieveChunkDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_IoStatisticsData;

	/**
	 * Makes an empty IoStatisticsRetrieveChunkDetails.
	 */
	public IoStatisticsRetrieveChunkDetails() {
	}

	/**
	 * Returns the ioStatisticsData.
	 * @return the ioStatisticsData
	 */
	public byte[] getIoStatisticsData() {
		return m_IoStatisticsData;
	}

	/**
	 * Sets the ioStatisticsData.
	 * @param value the new ioStatisticsData
	 */
	public void setIoStatisticsData(byte[] value) {
		m_IoStatisticsData = value;
	}
}
