/*
 * Runs a subclass's performOp on a BackgroundTask thread and routes the outcome back through
 * callbacks. On success, done hides the busy window and calls success. On failure, the busy window
 * is hidden and passwordCancel runs for a CancellationException, displayError for anything else.
 * displayError shows a dialog with getErrorText's text and then calls handleException, so
 * subclasses can override any single step.
 */
package zaltevo.v1084api04.shared;

import java.awt.Window;
import java.util.concurrent.CancellationException;

import javax.swing.SwingUtilities;

/**
 * Runs {@link #performOp()} off the event thread behind a busy window, then on the event thread
 * calls {@link #success()}, or {@link #displayError(Exception)} when it failed
 * ({@link #passwordCancel()} when it was cancelled).
 */
public abstract class AbstractTaskAdapter
{
	/** Parent of the error dialogs. */
	protected Window m_Parent;

	/** Shown while the operation runs; may be null. */
	protected BusyWindow m_BusyWindow;

	/**
	 * @param parent parent of the error dialogs
	 * @param busyWindow shown while the operation runs, or null
	 */
	public AbstractTaskAdapter(Window parent, BusyWindow busyWindow)
	{
		m_Parent = parent;
		m_BusyWindow = busyWindow;
	}

	/**
	 * The operation, run off the event thread.
	 *
	 * @throws Exception handed to displayError
	 */
	public abstract void performOp() throws Exception;

	/**
	 * Called when the operation was cancelled by the user (it threw a CancellationException),
	 * for example at a password prompt.
	 */
	public abstract void passwordCancel();

	/**
	 * Called on the event thread after performOp returned normally. Does nothing here.
	 */
	public void success()
	{
	}

	/**
	 * Shows a failure to the user in an error dialog with the text of {@link #getErrorText(Exception)},
	 * then hands it to handleException.
	 *
	 * @param e the failure
	 */
	public void displayError(Exception e)
	{
		// The dialog comes first, then handleException; overriding handleException keeps the
		// dialog, while overriding displayError replaces both.
		GenericExceptionHandler.showDialog(m_Parent, e, getErrorText(e), SharedResource.getString("TITLE_OPERATION_ERROR"));
		handleException(e);
	}

	/**
	 * Called for every failure after it was shown. Traces it here.
	 *
	 * @param e the failure
	 */
	public void handleException(Exception e)
	{
		zaltevo.trace.Trace.println(79, "AbstractTaskAdapter: operation failed: " + e);
	}

	/**
	 * @param e a failure
	 * @return the text shown for it
	 */
	public String getErrorText(Exception e)
	{
		String text = e.getLocalizedMessage();
		// Falls back to toString, which includes the class name, when the message is null or
		// empty; a bare NullPointerException, for example, shows as
		// java.lang.NullPointerException.
		return (text == null || text.length() == 0) ? e.toString() : text;
	}

	/**
	 * Shows the busy window and starts the operation.
	 */
	public void start()
	{
		// A disposed busy window is not shown, though hideBusyWindow later still calls
		// setVisible(false) on it.
		if (m_BusyWindow != null && !m_BusyWindow.isDisposed())
			m_BusyWindow.setVisible(true);
		BackgroundTask task = new BackgroundTask(new BackgroundTaskComplete()
		{
			public void done()
			{
				hideBusyWindow();
				success();
			}

			public void handleException(Exception e)
			{
				hideBusyWindow();
				// Cancellation is recognised only by exception type, and no error dialog appears
				// for it.
				if (e instanceof CancellationException)
					passwordCancel();
				else
					displayError(e);
			}
		})
		{
			public void performOp() throws Exception
			{
				// Forwards to the adapter's own performOp, so the subclass code runs on the task's
				// thread.
				AbstractTaskAdapter.this.performOp();
			}
		};
		task.setName("AbstractTaskAdapter");
		task.start();
	}

	/**
	 * Hides the busy window.
	 */
	private void hideBusyWindow()
	{
		if (m_BusyWindow != null)
			m_BusyWindow.setVisible(false);
	}
}
