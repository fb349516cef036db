package zaltevo.shared;

/**
 * Alert information that also names the entry of the array's event log the alert came from.
 */
public interface AlertInfoV2 extends AlertInfo
{
	/**
	 * Returns the sequence number of the alert's entry in the array's major event log.
	 *
	 * @return the sequence number
	 */
	long getMELSequenceNumber();
}
