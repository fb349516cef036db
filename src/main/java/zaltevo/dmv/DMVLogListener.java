package zaltevo.dmv;

/**
 * Receives the program's log messages.
 */
public interface DMVLogListener
{
	/**
	 * Called on the reporting thread for each message.
	 * 
	 * @param event the message
	 */
	void doDMVLog(DMVLogEvent event);
}
