package zaltevo.v1084api04.sam.jal;

/**
 * Asks the user for the array password when the array refuses an operation for want of one.
 */
public interface PasswordEntry
{
	/**
	 * @param invalidPassword whether a password given before was refused
	 * @return the password typed, or null when the user cancelled
	 */
	String enterPassword(boolean invalidPassword);

	/**
	 * @param firstAttempt whether this is the first request for the password
	 * @param name the name of the array that asks
	 * @return the password typed, or null when the user cancelled
	 */
	String enterPassword(boolean firstAttempt, String name);
}
