/*
 * Runs a subclass's doTask on a new daemon thread for each execute and records its result, failure
 * or cancellation in volatile fields. It then queues done() and the change of the state property
 * to DONE on the event thread. Each run gets a new latch that get() waits on, so get returns once
 * doTask has ended, which can be before done() has run. State, result, error and the cancel flag
 * describe only the latest run, because execute clears them. Listeners are always notified on the
 * event thread.
 */
package zaltevo.v1084api04.shared.task;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;

import zaltevo.trace.Trace;

/**
 * A unit of work run off the event thread. Subclasses put the work in
 * {@link #doTask(boolean, boolean)} and may override {@link #done()}, which runs on the event
 * thread afterwards; then listeners see the bound property "state" change to
 * {@link Task.State#DONE}. {@link #get()} gives the result. Unlike a SwingWorker a task may be
 * run again once it is done (a dialog's commit task runs at each OK).
 *
 * @param <T> the type of the result
 */
public abstract class AbstractTask<T>
{
	/** Name of the bound property that carries the {@link Task.State}. */
	public static final String STATE_PROPERTY = "state";

	/** First flag handed to doTask: whether the task may be cancelled. */
	private final boolean m_Cancelable;

	/** Second flag handed to doTask: whether a cancel may interrupt the running task. */
	private final boolean m_Interruptible;

	/** The listeners of the bound properties. */
	private final PropertyChangeSupport m_Support = new PropertyChangeSupport(this);

	/** Where the current run is. */
	private volatile Task.State m_State = Task.State.PENDING;

	/** Opens when the current run has ended. */
	private volatile CountDownLatch m_Finished = new CountDownLatch(1);

	/** The current run's result. */
	private volatile T m_Result = null;

	/** What the current run's doTask threw, or null. */
	private volatile Exception m_Error = null;

	/** Whether the current run was cancelled. */
	private volatile boolean m_Cancelled = false;

	/** The thread of the current run, or null. */
	private volatile Thread m_Thread = null;

	/**
	 * A task that can be neither cancelled nor interrupted.
	 */
	public AbstractTask()
	{
		this(false, false);
	}

	/**
	 * @param cancelable whether the task may be cancelled
	 * @param interruptible whether a cancel may interrupt the running task
	 */
	public AbstractTask(boolean cancelable, boolean interruptible)
	{
		m_Cancelable = cancelable;
		m_Interruptible = interruptible;
	}

	/**
	 * The work, run off the event thread.
	 *
	 * @param cancelable the first constructor flag
	 * @param interruptible the second constructor flag
	 * @return the result
	 * @throws Exception recorded; see {@link #hasErrorOccurred()}
	 */
	protected abstract T doTask(boolean cancelable, boolean interruptible) throws Exception;

	/**
	 * Runs on the event thread after doTask ended (also after a failure or a cancel). Does
	 * nothing here.
	 */
	protected void done()
	{
	}

	/**
	 * Starts a run on a new thread, unless one is running.
	 */
	public synchronized void execute()
	{
		// A second execute while a run is in progress is ignored. The state becomes DONE only on
		// the event thread after done(), so a rerun is possible only from then on.
		if (m_State == Task.State.STARTED)
			return;
		m_Result = null;
		m_Error = null;
		m_Cancelled = false;
		// A new latch per run lets the task run again. The thread keeps a local reference, so it
		// always opens the latch of the run that started it.
		m_Finished = new CountDownLatch(1);
		// The state is set before the thread starts, so getState already reports STARTED when
		// execute returns.
		setState(Task.State.STARTED);
		final CountDownLatch finished = m_Finished;
		Thread t = new Thread(getClass().getName())
		{
			public void run()
			{
				try
				{
					m_Result = doTask(m_Cancelable, m_Interruptible);
				}
				catch (Exception e)
				{
					// An exception thrown after a cancel, such as one caused by the interrupt, is
					// not recorded as an error.
					if (!m_Cancelled)
					{
						m_Error = e;
						Trace.println(79, "AbstractTask " + AbstractTask.this.getClass().getName() + " failed: " + e);
					}
				}
				finally
				{
					// The thread reference is cleared before the latch opens, so a cancel after
					// doTask ended finds no thread to interrupt.
					m_Thread = null;
					finished.countDown();
				}
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							// done() runs before the state turns DONE. The finally sends DONE even
							// if done() throws, so state listeners always see the run end.
							done();
						}
						finally
						{
							setState(Task.State.DONE);
						}
					}
				});
			}
		};
		// A daemon thread does not keep the program alive if doTask is still running at exit.
		t.setDaemon(true);
		m_Thread = t;
		t.start();
	}

	/**
	 * @param state the new state, announced to the listeners
	 */
	private void setState(Task.State state)
	{
		Task.State old = m_State;
		m_State = state;
		firePropertyChange(STATE_PROPERTY, old, state);
	}

	/**
	 * @return where the current run is
	 */
	public Task.State getState()
	{
		return m_State;
	}

	/**
	 * Waits for the current run to end.
	 *
	 * @return its result
	 * @throws InterruptedException if the wait was interrupted
	 * @throws ExecutionException wrapping what doTask threw
	 * @throws CancellationException if the run was cancelled
	 */
	public T get() throws InterruptedException, ExecutionException
	{
		// Before the first execute, this waits for the first run to end, since the initial latch
		// opens only then.
		m_Finished.await();
		// A cancel takes precedence: get throws CancellationException even if doTask returned a
		// result.
		if (m_Cancelled)
			throw new CancellationException();
		if (m_Error != null)
			throw new ExecutionException(m_Error);
		return m_Result;
	}

	/**
	 * Cancels the current run if the task may be cancelled; subclasses may refine this.
	 *
	 * @param mayInterruptIfRunning whether the running thread may be interrupted
	 * @return false when the task could not be cancelled
	 */
	protected boolean doCancel(boolean mayInterruptIfRunning)
	{
		// The cancel is refused for a task built as not cancelable and once the state is DONE. An
		// interrupt needs both the argument and the constructor's interruptible flag.
		if (!m_Cancelable || m_State == Task.State.DONE)
			return false;
		m_Cancelled = true;
		Thread t = m_Thread;
		if (mayInterruptIfRunning && m_Interruptible && t != null)
			t.interrupt();
		return true;
	}

	/**
	 * Asks the task to stop; the request goes through {@link #doCancel(boolean)}.
	 *
	 * @return whether the task was cancelled
	 */
	public boolean cancel()
	{
		// This passes true, so whether the thread is interrupted depends only on the interruptible
		// flag.
		return doCancel(true);
	}

	/**
	 * @return whether the current run was cancelled
	 */
	public boolean isCancelled()
	{
		return m_Cancelled;
	}

	/**
	 * @return true if the current run's doTask ended by an exception (not by a cancel)
	 */
	public boolean hasErrorOccurred()
	{
		return m_Error != null;
	}

	/**
	 * @return what the current run's doTask threw, or null
	 */
	public Exception getError()
	{
		return m_Error;
	}

	/**
	 * @param listener told of changes of the bound properties, on the event thread
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_Support.addPropertyChangeListener(listener);
	}

	/**
	 * @param listener a listener to remove
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener)
	{
		m_Support.removePropertyChangeListener(listener);
	}

	/**
	 * Tells the listeners, on the event thread, that a bound property changed.
	 *
	 * @param name the property
	 * @param oldValue its old value
	 * @param newValue its new value
	 */
	public void firePropertyChange(final String name, final Object oldValue, final Object newValue)
	{
		// On the event thread the listeners are called at once; from other threads the call is
		// posted. Either way the listeners run on the event thread, with the old and new values
		// captured at the time of the call.
		if (SwingUtilities.isEventDispatchThread())
		{
			m_Support.firePropertyChange(name, oldValue, newValue);
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					m_Support.firePropertyChange(name, oldValue, newValue);
				}
			});
		}
	}
}
