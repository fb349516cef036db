/*
 * Subclasses supply performOp and the two error-text methods; start creates one daemon thread that
 * calls performOp for each argument in order. Progress reaches the listeners through
 * SwingUtilities.invokeLater, so every callback runs on the event thread in the order it was
 * posted: sequenceStarted once, operationCompleted after each argument, and sequenceFinished once.
 * Failures are collected in a GenericExceptionHandler that callers can show after the end.
 */
package zaltevo.v1084api04.shared;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import zaltevo.trace.Trace;

/**
 * Runs one operation ({@link #performOp(Object)}) for each of a list of arguments, one after the
 * other, on a background thread, and tells its listeners on the event thread when it starts,
 * after each operation, and when it ends. A failed operation is recorded with the texts from
 * {@link #getOperationStringForError} and {@link #getDescriptionForError}; the sequence stops
 * there if stop-on-error is set (the default), or goes on otherwise.
 */
public abstract class GuiTaskSequencer
{
	/**
	 * Told of a sequence's progress, on the event thread.
	 */
	public interface Listener
	{
		/**
		 * @param sequencer the sequence that started
		 */
		void sequenceStarted(GuiTaskSequencer sequencer);

		/**
		 * @param sequencer the sequence
		 * @param completed the operations done so far
		 * @param total all operations
		 */
		void operationCompleted(GuiTaskSequencer sequencer, int completed, int total);

		/**
		 * @param sequencer the sequence that ended
		 * @param completed the operations done
		 * @param total all operations
		 * @param failed whether any operation failed
		 */
		void sequenceFinished(GuiTaskSequencer sequencer, int completed, int total, boolean failed);
	}

	/**
	 * A clone of the caller's array, so later changes to that array do not alter the sequence; a
	 * null argument array means no operations.
	 */
	private final Object[] m_Arguments;
	private final List<Listener> m_Listeners = new ArrayList<Listener>();
	/**
	 * Volatile because setStopOnError may be called from another thread while the worker reads the
	 * flag after each operation.
	 */
	private volatile boolean m_StopOnError = true;
	private final GenericExceptionHandler m_Errors = new GenericExceptionHandler();
	/**
	 * Only the worker thread increments it, and the worker reads it to decide whether to stop and
	 * whether the run failed.
	 */
	private volatile int m_ErrorCount = 0;
	private boolean m_Started = false;

	/**
	 * @param arguments the arguments, one operation each
	 */
	public GuiTaskSequencer(Object[] arguments)
	{
		m_Arguments = arguments == null ? new Object[0] : arguments.clone();
	}

	/**
	 * The operation for one argument, run off the event thread.
	 *
	 * @param operationArg the argument
	 * @return a result (not used by the sequencer)
	 * @throws Exception recorded as this operation's failure
	 */
	public abstract Object performOp(Object operationArg) throws Exception;

	/**
	 * @param exception a failure
	 * @param operationArg the argument it happened for
	 * @return the text shown for the failure
	 */
	public abstract String getOperationStringForError(Exception exception, Object operationArg);

	/**
	 * @param exception a failure
	 * @param operationArg the argument it happened for
	 * @return what was being done, shown with the failure
	 */
	public abstract String getDescriptionForError(Exception exception, Object operationArg);

	/**
	 * @param stop true to stop at the first failure
	 */
	public void setStopOnError(boolean stop)
	{
		m_StopOnError = stop;
	}

	/**
	 * @return the number of arguments
	 */
	public int getArgumentCount()
	{
		return m_Arguments.length;
	}

	/**
	 * @param listener told of the progress
	 */
	public void addListener(Listener listener)
	{
		m_Listeners.add(listener);
	}

	/**
	 * @return the failures recorded so far, ready to be shown
	 */
	public GenericExceptionHandler getErrors()
	{
		return m_Errors;
	}

	/**
	 * Starts the sequence on a background thread. A sequence runs once.
	 */
	public synchronized void start()
	{
		// The method is synchronized, so a second call from any thread returns without starting
		// another run.
		if (m_Started)
			return;
		m_Started = true;
		Thread t = new Thread("GuiTaskSequencer")
		{
			public void run()
			{
				runSequence();
			}
		};
		// A daemon thread does not keep the JVM alive if the program exits in the middle of a
		// sequence.
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Runs the operations and reports.
	 */
	private void runSequence()
	{
		final int total = m_Arguments.length;
		SwingUtilities.invokeLater(() -> {
			for (Listener l : new ArrayList<Listener>(m_Listeners))
				l.sequenceStarted(this);
		});
		int completed = 0;
		for (Object arg : m_Arguments)
		{
			try
			{
				performOp(arg);
			}
			catch (Exception e)
			{
				Trace.println(79, "GuiTaskSequencer: operation failed: " + e);
				// Adds under the handler's lock; a caller reading getErrors during the run has to
				// lock the same object to get a consistent view.
				synchronized (m_Errors)
				{
					m_Errors.addException(e, getOperationStringForError(e, arg), getDescriptionForError(e, arg));
				}
				m_ErrorCount++;
			}
			completed++;
			// Copied into a final local because the lambda posted to the event thread needs the
			// count as it is now, not as it is when the lambda runs.
			final int done = completed;
			SwingUtilities.invokeLater(() -> {
				for (Listener l : new ArrayList<Listener>(m_Listeners))
					l.operationCompleted(this, done, total);
			});
			// A failed operation still counts as completed before the loop stops: with 5 arguments
			// and stop-on-error, a failure on the second ends with completed 2, total 5 and failed
			// true.
			if (m_ErrorCount > 0 && m_StopOnError)
				break;
		}
		final int done = completed;
		final boolean failed = m_ErrorCount > 0;
		SwingUtilities.invokeLater(() -> {
			for (Listener l : new ArrayList<Listener>(m_Listeners))
				l.sequenceFinished(this, done, total, failed);
		});
	}
}
