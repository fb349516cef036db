/*
 * Couples an AbstractTask to the user interface. BackgroundBusyTask.run moves to the event thread,
 * covers the parent with a BusyWindow, attaches a one-shot state listener and starts the task.
 * When the task reports DONE, the listener removes the busy window and either shows the error or
 * runs the success actions.
 */
package zaltevo.v1084api04.shared.task;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.GenericExceptionHandler;
import zaltevo.v1084api04.shared.SharedResource;

/**
 * Makes runnable wrappers around tasks.
 */
public final class TaskFactory
{
	private TaskFactory()
	{
	}

	/**
	 * Wraps a task so that running the wrapper starts the task off the event thread behind a busy
	 * window over the parent. When the task ends the busy window goes away; a failure is shown in
	 * an error dialog.
	 *
	 * @param task the task
	 * @param parent the window to cover, or null
	 * @param <T> the task's result type
	 * @return the wrapper; call run() (from any thread) to start the task
	 */
	public static <T> BackgroundBusyTask<T> createBackgroundBusyTask(AbstractTask<T> task, Window parent)
	{
		return new BackgroundBusyTask<T>(task, parent);
	}

	/**
	 * A task with a busy window; see {@link TaskFactory#createBackgroundBusyTask}.
	 *
	 * @param <T> the task's result type
	 */
	public static class BackgroundBusyTask<T> implements Runnable
	{
		private final AbstractTask<T> m_Task;
		private final Window m_Parent;
		private final List<Runnable> m_SuccessActions = new ArrayList<Runnable>();

		/**
		 * @param task the task
		 * @param parent the window to cover, or null
		 */
		BackgroundBusyTask(AbstractTask<T> task, Window parent)
		{
			m_Task = task;
			m_Parent = parent;
		}

		/**
		 * @param action run on the event thread after the task ended without an error
		 */
		public void addSuccessAction(Runnable action)
		{
			m_SuccessActions.add(action);
		}

		/**
		 * Starts the task, unless it is running; a finished task runs again.
		 */
		public void run()
		{
			// run reposts itself to the event thread, so the busy window and the listener are
			// always set up there, whatever thread calls it.
			if (!SwingUtilities.isEventDispatchThread())
			{
				SwingUtilities.invokeLater(this);
				return;
			}
			// A call while the task is running is ignored, so no second busy window or listener is
			// added.
			if (m_Task.getState() == Task.State.STARTED)
				return;
			final BusyWindow busy = m_Parent != null ? new BusyWindow(m_Parent) : null;
			m_Task.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					if (!"state".equals(evt.getPropertyName()) || evt.getNewValue() != Task.State.DONE)
						return;
					// The listener removes itself at DONE, so each run adds exactly one listener
					// and reruns do not stack them.
					m_Task.removePropertyChangeListener(this);
					if (busy != null)
					{
						busy.setVisible(false);
						busy.dispose();
					}
					// A cancelled run ends quietly, with no error dialog and no success actions.
					if (m_Task.hasErrorOccurred())
					{
						Exception e = m_Task.getError();
						// The message falls back to toString when the exception has no localized
						// message.
						GenericExceptionHandler.showDialog(m_Parent, e, e.getLocalizedMessage() != null
								? e.getLocalizedMessage() : e.toString(), SharedResource.getString("TITLE_OPERATION_ERROR"));
					}
					else if (!m_Task.isCancelled())
					{
						for (Runnable action : m_SuccessActions)
							action.run();
					}
				}
			});
			// The busy window shows before execute, so it is already up when the STARTED change
			// arrives; the filter above ignores that change.
			if (busy != null)
				busy.setVisible(true);
			m_Task.execute();
		}
	}
}
