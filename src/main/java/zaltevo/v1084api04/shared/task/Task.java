/*
 * Holds the State enum that AbstractTask reports through its bound property "state"; the class
 * itself cannot be instantiated.
 */
package zaltevo.v1084api04.shared.task;

/**
 * Names shared by the tasks of this package.
 */
public final class Task
{
	private Task()
	{
	}

	/**
	 * The values of a task's bound property "state".
	 */
	public enum State
	{
		/** Not started (or not started again) yet. */
		PENDING,
		/** Running. */
		STARTED,
		/** Finished, failed or cancelled; done() has run. */
		DONE
	}
}
