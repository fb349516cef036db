package zaltevo.dmv.internal;

/**
 * Told when a node raises an alert: a device alert or a change in reachability.
 */
public interface NodeAlertListener
{
	/**
	 * Called synchronously on the thread that fires the event; a window must move its work to
	 * the event thread itself.
	 * 
	 * @param event the event
	 */
	void nodeAlerted(NodeAlertEvent event);
}
