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
	 * Returns the dplCoreDump.
	 * @return the dplCoreDump
	 */
	public DplCoreDumpRetrieveChunkDetails getDplCoreDump() {
		return m_DplCoreDump;
	}

	/**
	 * Returns the ioStatistics.
	 * @return the ioStatistics
	 */
	public IoStatisticsRetrieveChunkDetails getIoStatistics() {
		return m_IoStatistics;
	}

	/**
	 * Returns the dbmRec.
	 * @return the dbmRec
	 */
	public DbmRecRetrieveChunkDetails getDbmRec() {
		return m_DbmRec;
	}
}
