package zaltevo.dmv.internal;

/**
 * Told when the state of a link path or edge of the device graph changes.
 */
public interface NodeLinkStateChangeListener
{
	/**
	 * Called synchronously on the thread that fires the event; a window must move its work to
	 * the event thread itself.
	 * 
	 * @param event the event
	 */
	void linkStateChanged(NodeLinkStateChangeEvent event);
}
