package zaltevo.dmv.internal;

/**
 * Told how far a long operation of the node provider (discovery, rescan) has come.
 */
public interface OperationProgressListener
{
	/**
	 * Called synchronously on the thread that fires the event; a window must move its work to
	 * the event thread itself.
	 * 
	 * @param event the event
	 */
	void operationProgressed(OperationProgressEvent event);
}
