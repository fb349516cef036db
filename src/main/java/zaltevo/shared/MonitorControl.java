package zaltevo.shared;

/**
 * The status monitor of one array: it watches the array and reports changes to its listeners as
 * {@link IndicationEvent}s.
 */
public interface MonitorControl
{
	/**
	 * Adds a listener; the monitor starts watching when the first one is added.
	 *
	 * @param listener receives the indication events
	 */
	void addIndicationListener(IndicationListener listener);

	/**
	 * @param listener the listener to remove
	 */
	void removeIndicationListener(IndicationListener listener);

	/**
	 * Stops watching the array.
	 */
	void stop();
}
