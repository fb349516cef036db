package zaltevo.v1084api04.sam.recoveryprofile;

/**
 * Told when the configuration of an array changed, so its recovery data can be captured again.
 */
public interface RecoveryProfileBundleChangeListener
{
	/**
	 * @param event the change
	 */
	void notify(RecoveryProfileChangeEvent event);
}
