package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Details of a raw data retrieve start; every part is present from the start.
 */
public class RawDataRetrieveStartDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private RawDataTransferType m_RawDataTransferType = new RawDataTransferType();
	private DplCoreDumpRetrieveStartDetails m_DplCoreDump = new DplCoreDumpRetrieveStartDetails();
	private IoStatisticsRetrieveStartDetails m_IoStatistics = new IoStatisticsRetrieveStartDetails();
	private DbmRecRetrieveStartDetails m_DbmRec = new DbmRecRetrieveStartDetails();

	/**
	 * Makes an empty RawDataRetrieveStartDetails.
	 */
	public RawDataRetrieveStartDetails() {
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
	public DplCoreDumpRetrieveStartDetails getDplCoreDump() {
		return m_DplCoreDump;
	}

	/**
	 * Returns the ioStatistics.
	 * @return the ioStatistics
	 */
	public IoStatisticsRetrieveStartDetails getIoStatistics() {
		return m_IoStatistics;
	}

	/**
	 * Sets the dbmRec.
	 * @param value the new dbmRec
	 */
	public void setDbmRec(DbmRecRetrieveStartDetails value) {
		m_DbmRec = value;
	}
}
