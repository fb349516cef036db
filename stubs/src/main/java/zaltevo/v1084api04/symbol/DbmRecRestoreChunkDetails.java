package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One chunk of a configuration database image sent for restore.
 */
public class DbmRecRestoreChunkDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_ChunkData;

	/**
	 * Makes an empty DbmRecRestoreChunkDetails.
	 */
	public DbmRecRestoreChunkDetails() {
	}

	/**
	 * Returns the chunkData.
	 * @return the chunkData
	 */
	public byte[] getChunkData() {
		return m_ChunkData;
	}

	/**
	 * Sets the chunkData.
	 * @param value the new chunkData
	 */
	public void setChunkData(byte[] value) {
		m_ChunkData = value;
	}
}
