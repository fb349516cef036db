package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * The code an array answers a request with; 1 means the request was carried out.
 */
public class ReturnCode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The request was carried out. */
	public static final int RETCODE_OK = 1;
	/** The request failed on the array. */
	public static final int RETCODE_ERROR = 2;
	/** The request named something the array does not have or is not in a state to do. */
	public static final int RETCODE_INVALID_REQUEST = 3;
	/** The array refused a feature key. It refuses every one. */
	public static final int RETCODE_FEATURE_KEY_REFUSED = 4;

	private int m_Value;

	/**
	 * Makes a return code holding the given value.
	 * @param value the code
	 */
	public ReturnCode(int value) {
		m_Value = value;
	}

	/**
	 * Returns the code.
	 * @return the code
	 */
	public int getValue() {
		return m_Value;
	}

	/**
	 * Returns the code as text.
	 * @return the code
	 */
	public String toString() {
		return Integer.toString(m_Value);
	}
}
