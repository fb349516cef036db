package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One chunk of a configuration database image; the last four bytes of the last chunk are the CRC32 of the image, little-endian.
 */
public class DbmRecRetrieveChunkDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_ChunkData;

	/**
	 * Makes an empty DbmRecRetrieveChunkDetails.
	 */
	public DbmRecRetrieveChunkDetails() {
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
