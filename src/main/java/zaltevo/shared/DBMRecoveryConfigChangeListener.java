package zaltevo.shared;

/**
 * Told when the configuration-database recovery settings of an array change.
 */
public interface DBMRecoveryConfigChangeListener
{
	/**
	 * Called for each change.
	 * 
	 * @param event the change
	 */
	void notify(DBMConfigurationChangeEvent event);
}
