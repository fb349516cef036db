/*
 * Carries a numeric code beside the message, so callers can pick a reaction without parsing text.
 * DataStore.read, for instance, rethrows code 1 at once, passes code 7 on when both files fail,
 * and turns other read failures into 6.
 */
package zaltevo.v1084api04.shared;

/**
 * Thrown when a data store file cannot be read, written or locked. The error code tells the
 * callers what went wrong:
 * <ul>
 * <li>1 - a data file exists but cannot be read;</li>
 * <li>4 - a data file cannot be written;</li>
 * <li>6 - neither the primary file nor its backup holds a data store (both were set aside);</li>
 * <li>7 - a data file names a class this program does not have;</li>
 * <li>8 - a data file could not be read to its end;</li>
 * <li>9 - a read from a store that does not exist;</li>
 * <li>10 - the lock file of the data file cannot be created or locked;</li>
 * <li>11 - a write to a store that does not exist;</li>
 * <li>15 - the data directory (system property <code>zaltevo.datadir</code>) is not set or is not
 * a usable directory.</li>
 * </ul>
 */
public class DataStoreException extends Exception
{
	private static final long serialVersionUID = 4178309265510293012L;

	/** The error code, one of the codes listed in the class comment. */
	private int m_ErrorCode;

	/**
	 * Creates the exception.
	 * 
	 * @param errorCode one of the codes listed in the class comment
	 * @param message the description of the failure
	 * @param cause the exception that caused it, or null
	 */
	public DataStoreException(int errorCode, String message, Throwable cause)
	{
		super(message, cause);
		// The code is not checked against the list; any int is stored.
		m_ErrorCode = errorCode;
	}

	/**
	 * Returns the error code.
	 * 
	 * @return one of the codes listed in the class comment
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}

	/**
	 * Returns the message with the error code.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		// Appends the code, e.g. "...: Cannot write store.dat (error code 4)", so traces show it
		// without a getErrorCode call.
		return super.toString() + " (error code " + m_ErrorCode + ")";
	}
}
