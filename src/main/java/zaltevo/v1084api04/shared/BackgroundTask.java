/*
 * Runs one operation on a daemon thread and hands its outcome back to the event thread. run()
 * calls performOp and catches any Exception, then queues one of done() or handleException(e)
 * through SwingUtilities.invokeLater when a completion object is set. Completion objects such as
 * ConfirmationBox may therefore touch Swing components directly. Only Exception is caught, so an
 * Error ends the thread with no report.
 */
package zaltevo.v1084api04.shared;

import javax.swing.SwingUtilities;

import zaltevo.trace.Trace;

/**
 * A thread that runs {@link #performOp()} away from the event thread and then reports to its
 * {@link BackgroundTaskComplete} (if any) on the event thread: done() on success,
 * handleException(e) on failure.
 */
public abstract class BackgroundTask extends Thread
{
	/** Told of the result; may be null. */
	protected BackgroundTaskComplete m_Complete;

	/**
	 * @param complete told of the result on the event thread, or null
	 */
	public BackgroundTask(BackgroundTaskComplete complete)
	{
		super("BackgroundTask");
		m_Complete = complete;
		// A daemon thread, so a task still running does not keep the JVM alive at exit.
		setDaemon(true);
	}

	/**
	 * The operation to run off the event thread.
	 *
	 * @throws Exception passed to the completion object's handleException
	 */
	public abstract void performOp() throws Exception;

	/**
	 * Runs performOp and reports its result.
	 */
	public void run()
	{
		Exception failure = null;
		try
		{
			performOp();
		}
		catch (Exception e)
		{
			Trace.println(79, "BackgroundTask " + getName() + " failed: " + e);
			failure = e;
		}
		final Exception result = failure;
		final BackgroundTaskComplete complete = m_Complete;
		if (complete == null)
			return;
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				if (result == null)
					complete.done();
				else
					complete.handleException(result);
			}
		});
	}
}
