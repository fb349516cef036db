package zaltevo.dmv.internal;

/**
 * Told when the label, status or staged firmware of an array node changes.
 */
public interface NodeStateChangeListener
{
	/**
	 * Called synchronously on the thread that fires the event; a window must move its work to
	 * the event thread itself.
	 * 
	 * @param event the event
	 */
	void nodeStateChanged(NodeStateChangeEvent event);
}
