package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * The data of one retrieved chunk, under the part that matches its transfer type.
 */
public class RawDataRetrieveChunkDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private RawDataTransferType m_RawDataTransferType = new RawDataTransferType();
	private DplCoreDumpRetrieveChunkDetails m_DplCoreDump = new DplCoreDumpRetrieveChunkDetails();
	private IoStatisticsRetrieveChunkDetails m_IoStatistics = new IoStatisticsRetrieveChunkDetails();
	private DbmRecRetrieveChunkDetails m_DbmRec = new DbmRecRetrieveChunkDetails();

	/**
	 * Makes an empty RawDataRetrieveChunkDetails.
	 */
	public RawDataRetrieveChunkDetails() {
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
	 * Returns the dplCoreDump.
	 * @return the dplCoreDump
	 */
	public DplCoreDumpRetrieveChunkDetails getDplCoreDump() {
		return m_DplCoreDump;
	}

	/**
	 * Sets the dplCoreDump.
	 * @param value the new dplCoreDump
	 */
	public void setDplCoreDump(DplCoreDumpRetrieveChunkDetails value) {
		m_DplCoreDump = value;
	}

	/**
	 * Returns the ioStatistics.
	 * @return the ioStatistics
	 */
	public IoStatisticsRetrieveChunkDetails getIoStatistics() {
		return m_IoStatistics;
	}

	/**
	 * Sets the ioStatistics.
	 * @param value the new ioStatistics
	 */
	public void setIoStatistics(IoStatisticsRetrieveChunkDetails value) {
		m_IoStatistics = value;
	}

	/**
	 * Returns the dbmRec.
	 * @return the dbmRec
	 */
	public DbmRecRetrieveChunkDetails getDbmRec() {
		return m_DbmRec;
	}

	/**
	 * Sets the dbmRec.
	 * @param value the new dbmRec
	 */
	public void setDbmRec(DbmRecRetrieveChunkDetails value) {
		m_DbmRec = value;
	}
}
