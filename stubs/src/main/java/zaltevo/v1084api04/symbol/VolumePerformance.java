package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Performance counters of one volume at one time (seconds).
 */
public class VolumePerformance implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_Time;
	private long m_TotalRequestsServiced;
	private long m_TotalBlocksRequested;
	private long m_TotalReadRequests;
	private long m_TotalWriteRequests;
	private long m_TotalCacheReadChecks;
	private long m_TotalCacheReadCheckHits;
	private long m_TotalCacheWriteRequests;
	private long m_TotalCacheWriteHits;
	private long m_TotalFlashCacheReadHits;
	private long m_TotalReadBlocksRequested;
	private long m_TotalWriteBlocksRequested;
	private long m_PercentReadRequests;
	private long m_AverageBlocksRequested;
	private long m_TotalLargeReads;
	private long m_TotalLargeReadBlocksRequested;
	private long m_TotalLargeWrites;
	private long m_TotalLargeWriteBlocksRequested;

	/**
	 * Makes an empty VolumePerformance.
	 */
	public VolumePerformance() {
	}

	/**
	 * Returns the time.
	 * @return the time
	 */
	public int getTime() {
		return m_Time;
	}

	/**
	 * Sets the time.
	 * @param value the new time
	 */
	public void setTime(int value) {
		m_Time = value;
	}

	/**
	 * Returns the totalRequestsServiced.
	 * @return the totalRequestsServiced
	 */
	public long getTotalRequestsServiced() {
		return m_TotalRequestsServiced;
	}

	/**
	 * Sets the totalRequestsServiced.
	 * @param value the new totalRequestsServiced
	 */
	public void setTotalRequestsServiced(long value) {
		m_TotalRequestsServiced = value;
	}

	/**
	 * Returns the totalBlocksRequested.
	 * @return the totalBlocksRequested
	 */
	public long getTotalBlocksRequested() {
		return m_TotalBlocksRequested;
	}

	/**
	 * Sets the totalBlocksRequested.
	 * @param value the new totalBlocksRequested
	 */
	public void setTotalBlocksRequested(long value) {
		m_TotalBlocksRequested = value;
	}

	/**
	 * Returns the totalReadRequests.
	 * @return the totalReadRequests
	 */
	public long getTotalReadRequests() {
		return m_TotalReadRequests;
	}

	/**
	 * Sets the totalReadRequests.
	 * @param value the new totalReadRequests
	 */
	public void setTotalReadRequests(long value) {
		m_TotalReadRequests = value;
	}

	/**
	 * Returns the totalWriteRequests.
	 * @return the totalWriteRequests
	 */
	public long getTotalWriteRequests() {
		return m_TotalWriteRequests;
	}

	/**
	 * Sets the totalWriteRequests.
	 * @param value the new totalWriteRequests
	 */
	public void setTotalWriteRequests(long value) {
		m_TotalWriteRequests = value;
	}

	/**
	 * Returns the totalCacheReadChecks.
	 * @return the totalCacheReadChecks
	 */
	public long getTotalCacheReadChecks() {
		return m_TotalCacheReadChecks;
	}

	/**
	 * Sets the totalCacheReadChecks.
	 * @param value the new totalCacheReadChecks
	 */
	public void setTotalCacheReadChecks(long value) {
		m_TotalCacheReadChecks = value;
	}

	/**
	 * Returns the totalCacheReadCheckHits.
	 * @return the totalCacheReadCheckHits
	 */
	public long getTotalCacheReadCheckHits() {
		return m_TotalCacheReadCheckHits;
	}

	/**
	 * Sets the totalCacheReadCheckHits.
	 * @param value the new totalCacheReadCheckHits
	 */
	public void setTotalCacheReadCheckHits(long value) {
		m_TotalCacheReadCheckHits = value;
	}

	/**
	 * Returns the totalCacheWriteRequests.
	 * @return the totalCacheWriteRequests
	 */
	public long getTotalCacheWriteRequests() {
		return m_TotalCacheWriteRequests;
	}

	/**
	 * Sets the totalCacheWriteRequests.
	 * @param value the new totalCacheWriteRequests
	 */
	public void setTotalCacheWriteRequests(long value) {
		m_TotalCacheWriteRequests = value;
	}

	/**
	 * Returns the totalCacheWriteHits.
	 * @return the totalCacheWriteHits
	 */
	public long getTotalCacheWriteHits() {
		return m_TotalCacheWriteHits;
	}

	/**
	 * Sets the totalCacheWriteHits.
	 * @param value the new totalCacheWriteHits
	 */
	public void setTotalCacheWriteHits(long value) {
		m_TotalCacheWriteHits = value;
	}

	/**
	 * Returns the totalFlashCacheReadHits.
	 * @return the totalFlashCacheReadHits
	 */
	public long getTotalFlashCacheReadHits() {
		return m_TotalFlashCacheReadHits;
	}

	/**
	 * Sets the totalFlashCacheReadHits.
	 * @param value the new totalFlashCacheReadHits
	 */
	public void setTotalFlashCacheReadHits(long value) {
		m_TotalFlashCacheReadHits = value;
	}

	/**
	 * Returns the totalReadBlocksRequested.
	 * @return the totalReadBlocksRequested
	 */
	public long getTotalReadBlocksRequested() {
		return m_TotalReadBlocksRequested;
	}

	/**
	 * Sets the totalReadBlocksRequested.
	 * @param value the new totalReadBlocksRequested
	 */
	public void setTotalReadBlocksRequested(long value) {
		m_TotalReadBlocksRequested = value;
	}

	/**
	 * Returns the totalWriteBlocksRequested.
	 * @return the totalWriteBlocksRequested
	 */
	public long getTotalWriteBlocksRequested() {
		return m_TotalWriteBlocksRequested;
	}

	/**
	 * Sets the totalWriteBlocksRequested.
	 * @param value the new totalWriteBlocksRequested
	 */
	public void setTotalWriteBlocksRequested(long value) {
		m_TotalWriteBlocksRequested = value;
	}

	/**
	 * Returns the percentReadRequests.
	 * @return the percentReadRequests
	 */
	public long getPercentReadRequests() {
		return m_PercentReadRequests;
	}

	/**
	 * Sets the percentReadRequests.
	 * @param value the new percentReadRequests
	 */
	public void setPercentReadRequests(long value) {
		m_PercentReadRequests = value;
	}

	/**
	 * Returns the averageBlocksRequested.
	 * @return the averageBlocksRequested
	 */
	public long getAverageBlocksRequested() {
		return m_AverageBlocksRequested;
	}

	/**
	 * Sets the averageBlocksRequested.
	 * @param value the new averageBlocksRequested
	 */
	public void setAverageBlocksRequested(long value) {
		m_AverageBlocksRequested = value;
	}

	/**
	 * Returns the totalLargeReads.
	 * @return the totalLargeReads
	 */
	public long getTotalLargeReads() {
		return m_TotalLargeReads;
	}

	/**
	 * Sets the totalLargeReads.
	 * @param value the new totalLargeReads
	 */
	public void setTotalLargeReads(long value) {
		m_TotalLargeReads = value;
	}

	/**
	 * Returns the totalLargeReadBlocksRequested.
	 * @return the totalLargeReadBlocksRequested
	 */
	public long getTotalLargeReadBlocksRequested() {
		return m_TotalLargeReadBlocksRequested;
	}

	/**
	 * Sets the totalLargeReadBlocksRequested.
	 * @param value the new totalLargeReadBlocksRequested
	 */
	public void setTotalLargeReadBlocksRequested(long value) {
		m_TotalLargeReadBlocksRequested = value;
	}

	/**
	 * Returns the totalLargeWrites.
	 * @return the totalLargeWrites
	 */
	public long getTotalLargeWrites() {
		return m_TotalLargeWrites;
	}

	/**
	 * Sets the totalLargeWrites.
	 * @param value the new totalLargeWrites
	 */
	public void setTotalLargeWrites(long value) {
		m_TotalLargeWrites = value;
	}

	/**
	 * Returns the totalLargeWriteBlocksRequested.
	 * @return the totalLargeWriteBlocksRequested
	 */
	public long getTotalLargeWriteBlocksRequested() {
		return m_TotalLargeWriteBlocksRequested;
	}

	/**
	 * Sets the totalLargeWriteBlocksRequested.
	 * @param value the new totalLargeWriteBlocksRequested
	 */
	public void setTotalLargeWriteBlocksRequested(long value) {
		m_TotalLargeWriteBlocksRequested = value;
	}
}
