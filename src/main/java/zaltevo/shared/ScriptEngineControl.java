package zaltevo.shared;

import java.io.Reader;

/**
 * The version-independent face of a script engine that runs script commands on one array.
 */
public interface ScriptEngineControl
{
	/**
	 * Runs the script.
	 *
	 * @param stopOnError whether the first failing command ends the run
	 * @return the engine's result code
	 * @throws ScriptExceptionControl when a command or the syntax fails
	 */
	int execute(boolean stopOnError) throws ScriptExceptionControl;

	/**
	 * Cancels a running script.
	 */
	void cancel();

	/**
	 * Starts over with a new script source.
	 *
	 * @param reader the new script source
	 * @throws ScriptExceptionControl when the source cannot be read
	 */
	void initialize(Reader reader) throws ScriptExceptionControl;

	/**
	 * Continues with a new script source, numbering from the given position.
	 *
	 * @param reader the script source
	 * @param currLine line number of its first character
	 * @param currColumn column number of its first character
	 * @throws ScriptExceptionControl when the source cannot be read
	 */
	void reinitialize(Reader reader, int currLine, int currColumn) throws ScriptExceptionControl;

	/**
	 * @param stopOnError whether the first failing command ends the run
	 * @throws ScriptExceptionControl when the setting cannot be changed
	 */
	void setStopOnError(boolean stopOnError) throws ScriptExceptionControl;

	/**
	 * @param password the array password the commands use
	 */
	void usePassword(String password);

}
