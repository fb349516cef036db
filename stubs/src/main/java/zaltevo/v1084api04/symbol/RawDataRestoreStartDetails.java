package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Details of a raw data restore start.
 */
public class RawDataRestoreStartDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private RawDataTransferType m_RawDataTransferType;
	private DbmRecRestoreStartDetails m_DbmRec;

	/**
	 * Makes an empty RawDataRestoreStartDetails.
	 */
	public RawDataRestoreStartDetails() {
	}

	/**
	 * Returns the rawDataTransferType.
	 * @return the rawDataTransferType
	 */
	public RawDataTransferType getRawDataTransferType() {
		return m_RawDataTransferType;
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
	public DbmRecRestoreStartDetails getDbmRec() {
		return m_DbmRec;
	}

	/**
	 * Sets the dbmRec.
	 * @param value the new dbmRec
	 */
	public void setDbmRec(DbmRecRestoreStartDetails value) {
		m_DbmRec = value;
	}
}
