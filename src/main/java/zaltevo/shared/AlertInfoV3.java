package zaltevo.shared;

/**
 * Alert information that also says whether the alert calls for collecting support data.
 */
public interface AlertInfoV3 extends AlertInfoV2
{
	/**
	 * Tells whether a support bundle is to be collected for this alert.
	 *
	 * @return true to collect support data
	 */
	boolean getCollectSupportBundle();
}
