/*
 * Wraps one integer result code, holds any value unchanged, and names the codes that other classes
 * test or raise. JALUtil turns a code into user text by resource key.
 * ManagementOperationFailedException carries one code. The array's codes and the locally found
 * codes share the one int range.
 */
package zaltevo.v1084api04.sam.jal;

import java.io.Serializable;

/**
 * The result code of a management operation. Values below 1000 are the array's own return codes
 * as the RPC client reports them (1 = OK); values from 1000 up are failures found on this side
 * of the connection.
 */
public class JALReturnCode implements Serializable
{
	/**
	 * A fixed value, so serialized codes stay readable by builds of this class that keep the same
	 * fields.
	 */
	private static final long serialVersionUID = 1L;

	/** The array refused the operation: a password is needed or the given one is wrong. */
	public static final int RETURNCODE_PASSWORD_INVALID = 30;

	/** The operation failed for a reason that could not be recognised. */
	public static final int RETURNCODE_UNKNOWN_ERROR = 1000;

	/** No connection could be opened to the controller. */
	public static final int RETURNCODE_CONNECTION_FAILED = 1007;

	/** The connection to the controller was lost during the operation. */
	public static final int RETURNCODE_CONNECTION_LOST = 1008;

	/** The controller is not reachable over any path. */
	public static final int RETURNCODE_CONTROLLER_UNREACHABLE = 1010;

	/** The controller did not answer the call as expected. */
	public static final int RETURNCODE_RPC_ERROR = 1011;

	/** The array does not belong to the controller the connection reached. */
	public static final int RETURNCODE_WRONG_ARRAY = 1012;

	/** The controller is in lock-down and refuses management calls. */
	public static final int RETURNCODE_LOCKDOWN = 1013;

	/** The operation is not available through the array's RPC interface. */
	public static final int RETURNCODE_NOT_SUPPORTED = 1014;

	/**
	 * Any int is accepted without a check, including array codes that have no constant here.
	 * JALUtil then falls back to its numbered text for them.
	 */
	private final int m_Value;

	/**
	 * @param value the code
	 */
	public JALReturnCode(int value)
	{
		m_Value = value;
	}

	/**
	 * @return the code
	 */
	public int getValue()
	{
		return m_Value;
	}

	/**
	 * @return the code as text
	 */
	public String toString()
	{
		return String.valueOf(m_Value);
	}
}
