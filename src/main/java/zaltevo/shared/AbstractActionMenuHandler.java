/*
 * Holds a menu handler's state: the current task number, the selection event last received, and a
 * copy of that event taken when an action starts, so the action is not affected by later selection
 * changes. The task description is only traced, never stored. All seven WindowListener methods are
 * empty, so a subclass overrides just the ones it needs.
 */
package zaltevo.shared;

import zaltevo.trace.Trace;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

/**
 * Base of every menu handler. A handler keeps the task it is working on (a number and a
 * description), the selection event that its menu last received and the one saved when one of
 * its actions started. It is a WindowListener so that a handler can watch the dialogs it opens;
 * the window methods do nothing here and are overridden where a handler reacts to a dialog.
 */
public class AbstractActionMenuHandler implements WindowListener
{
	/**
	 * 0 until setCurrentTask is called; the meaning of each number is up to the subclass.
	 */
	private int		m_CurrentTask				= 0;
	private Object	m_CurrentSelectionEvent		= null;
	private Object	m_SavedSelectionEvent		= null;

	/**
	 * Creates a handler with no task and no selection.
	 */
	public AbstractActionMenuHandler()
	{
	}

	/**
	 * Records the task the handler is about to perform.
	 * @param task the task number, defined by the subclass
	 */
	public void setCurrentTask(int task)
	{
		m_CurrentTask = task;
	}

	/**
	 * @return the task recorded last by setCurrentTask
	 */
	public int getCurrentTask()
	{
		return m_CurrentTask;
	}

	/**
	 * Records a description of the current task, used for tracing.
	 * @param description the description
	 */
	public void setCurrentTaskDescription(String description)
	{
		// The description is only written to the trace, together with the current task, so call
		// setCurrentTask first for the trace to show the right number.
		Trace.println(81, getClass().getName() + ": task " + m_CurrentTask + " " + description);
	}

	/**
	 * Stores the selection event the menu received last.
	 * @param event the selection event (an EventObject or a SelectionEvent)
	 */
	public void setCurrentSelectionEvent(Object event)
	{
		m_CurrentSelectionEvent = event;
	}

	/**
	 * @return the selection event stored by setCurrentSelectionEvent
	 */
	public Object getCurrentSelectionEvent()
	{
		return m_CurrentSelectionEvent;
	}

	/**
	 * Keeps the current selection event as the one the starting action works on, so that a later
	 * selection change does not alter it.
	 */
	public void saveSelectionEvent()
	{
		// Copies the reference, so the saved event stays the same when setCurrentSelectionEvent is
		// called later.
		m_SavedSelectionEvent = m_CurrentSelectionEvent;
	}

	/**
	 * @return the selection event saved when the current action started
	 */
	public Object getSavedSelectionEvent()
	{
		return m_SavedSelectionEvent;
	}

	/**
	 * Releases the selection events the handler holds.
	 */
	public void dispose()
	{
		// Clears both references; the task number is kept.
		m_CurrentSelectionEvent = null;
		m_SavedSelectionEvent = null;
	}

	/** {@inheritDoc} */
	public void windowOpened(WindowEvent e)
	{
	}

	/** {@inheritDoc} */
	public void windowClosing(WindowEvent e)
	{
	}

	/** {@inheritDoc} */
	public void windowClosed(WindowEvent e)
	{
	}

	/** {@inheritDoc} */
	public void windowIconified(WindowEvent e)
	{
	}

	/** {@inheritDoc} */
	public void windowDeiconified(WindowEvent e)
	{
	}

	/** {@inheritDoc} */
	public void windowActivated(WindowEvent e)
	{
	}

	/** {@inheritDoc} */
	public void windowDeactivated(WindowEvent e)
	{
	}
}
