package zaltevo.v1084api04.shared;

/**
 * Told by a {@link BackgroundTask}, on the event thread, how its operation ended.
 */
public interface BackgroundTaskComplete
{
	/**
	 * Called after performOp returned normally.
	 */
	void done();

	/**
	 * Called when performOp threw.
	 *
	 * @param e what it threw
	 */
	void handleException(Exception e);
}
