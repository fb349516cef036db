package zaltevo.shared;

/**
 * Receives the indications of a device's monitor ({@link MonitorControl}).
 */
public interface IndicationListener
{
	/**
	 * Called on the monitor's thread for each indication.
	 * 
	 * @param event the indication
	 */
	void informed(IndicationEvent event);
}
