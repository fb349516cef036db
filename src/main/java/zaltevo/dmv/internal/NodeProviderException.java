/*
 * Reports a failed node provider operation as a checked exception carrying a numeric code. The
 * message is built from the code alone, so callers such as the service broker read getErrorCode to
 * tell failures apart.
 */
package zaltevo.dmv.internal;

/**
 * A node provider operation failed. Codes: 1 no connection to the device, 2 the connection was
 * refused by the RPC layer, 3 querying, binding or reading the array failed or the array cannot be
 * managed, 4 an I/O error while discovering controllers, 5 the device coupler could not be created
 * or the management communication failed, 6 the script engine could not be reloaded, 7 the host
 * name is unknown, 9 the array's identifier changed or the coupler gave no script engine, 10 the
 * management class was not found.
 */
public class NodeProviderException extends Exception
{
	private static final long serialVersionUID = -8270112693871605511L;

	/** The error code. */
	private final int m_ErrorCode;

	/**
	 * Creates the exception.
	 * 
	 * @param errorCode the code, see the class comment
	 */
	public NodeProviderException(int errorCode)
	{
		// The message holds only the number: code 5 gives "Node provider error 5". No cause is
		// attached.
		super("Node provider error " + errorCode);
		m_ErrorCode = errorCode;
	}

	/**
	 * Returns the error code.
	 * 
	 * @return the code, see the class comment
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}
}
