package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Result of a flash cache analytics run.
 */
public class FlashCacheAnalyticsData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes an empty FlashCacheAnalyticsData.
	 */
	public FlashCacheAnalyticsData() {
	}
}
