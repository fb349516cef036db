package zaltevo.dmv.internal;

/**
 * Told when nodes and edges are added to or removed from the device graph.
 */
public interface DomainChangeListener
{
	/**
	 * Called synchronously on the thread that fires the event; a window must move its work to
	 * the event thread itself.
	 * 
	 * @param event the event
	 */
	void domainChanged(DomainChangeEvent event);
}
