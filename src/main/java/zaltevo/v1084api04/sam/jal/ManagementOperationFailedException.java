/*
 * An exception that carries a result code and, when the array answered, the array's own return
 * code. Its message is fixed at construction from JALUtil's text for the result code, while
 * getErrorString looks the text up again on each call. A failure reported by the array uses its
 * code for both values. Failures found on this side pass array code 0.
 */
package zaltevo.v1084api04.sam.jal;

/**
 * Thrown when a management operation on the array fails. It carries the result code and the
 * array's own return code when there is one.
 */
public class ManagementOperationFailedException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final JALReturnCode m_JALReturnCode;

	private final int m_SymbolReturnCodeValue;

	/**
	 * A failure the array reported with its return code.
	 *
	 * @param symbolReturnCodeValue the array's return code
	 */
	public ManagementOperationFailedException(int symbolReturnCodeValue)
	{
		// The array's code also becomes the result code, so the user text is looked up under that
		// same number.
		this(new JALReturnCode(symbolReturnCodeValue), symbolReturnCodeValue, null);
	}

	/**
	 * A failure with a result code and its cause.
	 *
	 * @param returnCode the result code
	 * @param symbolReturnCodeValue the array's return code, or 0 when the array gave none
	 * @param cause the underlying failure, or null
	 */
	public ManagementOperationFailedException(JALReturnCode returnCode, int symbolReturnCodeValue, Throwable cause)
	{
		// A null result code gives the unknown-error text, but getJALReturnCode still returns
		// null.
		super(JALUtil.getErrorString(returnCode), cause);
		m_JALReturnCode = returnCode;
		m_SymbolReturnCodeValue = symbolReturnCodeValue;
	}

	/**
	 * @return the result code
	 */
	public JALReturnCode getJALReturnCode()
	{
		return m_JALReturnCode;
	}

	/**
	 * @return the array's return code, or 0 when the array gave none
	 */
	public int getSymbolReturnCodeValue()
	{
		return m_SymbolReturnCodeValue;
	}

	/**
	 * @return the text for the user that describes the failure
	 */
	public String getErrorString()
	{
		return JALUtil.getErrorString(m_JALReturnCode);
	}
}
