package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Details of one raw data restore chunk.
 */
public class RawDataRestoreChunkDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private RawDataTransferType m_RawDataTransferType;
	private DbmRecRestoreChunkDetails m_DbmRec;

	/**
	 * Makes an empty RawDataRestoreChunkDetails.
	 */
	public RawDataRestoreChunkDetails() {
	}

	/**
	 * Sets the rawDataTransferType.
	 * @param value the new rawDataTransferType
	 */
	public void setRawDataTransferType(RawDataTransferType value) {
		m_RawDataTransferType = value;
	}

	/**
	 * Returns the dbmRec.
	 * @return the dbmRec
	 */
	public DbmRecRestoreChunkDetails getDbmRec() {
		return m_DbmRec;
	}

	/**
	 * Sets the dbmRec.
	 * @param value the new dbmRec
	 */
	public void setDbmRec(DbmRecRestoreChunkDetails value) {
		m_DbmRec = value;
	}
}
