/*
 * An abstract checked exception. Subclasses supply the failure type, position and script state
 * through the getters, so callers can report where the script failed and carry the password and
 * stop-on-error setting into a later run.
 */
package zaltevo.shared;

/**
 * The version-independent face of a script engine's failure: its type, where in the script it
 * happened and the state the caller needs to continue.
 */
public abstract class ScriptExceptionControl extends Exception
{
	/**
	 * Creates the exception; the subclass keeps the details.
	 */
	public ScriptExceptionControl()
	{
		// No message is passed; the details are reachable only through the abstract getters.
		super();
	}

	/**
	 * @return the failure type code
	 */
	public abstract int getType();

	/**
	 * @return the script line of the failure
	 */
	public abstract int getLine();

	/**
	 * @return the script column of the failure
	 */
	public abstract int getColumn();

	/**
	 * @return the password the script had set when it failed
	 */
	public abstract String getPassword();

	/**
	 * @return whether the script asked to stop at the first error
	 */
	public abstract boolean isStopOnErrorSet();
}
