package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * A user-assigned label as the array stores it: UTF-8 bytes (see UnicodeTranslator).
 */
public class UserLabel implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_Value;

	/**
	 * Makes a label holding the given bytes.
	 * @param value the label bytes
	 */
	public UserLabel(byte[] value) {
		m_Value = value;
	}

	/**
	 * Returns the value.
	 * @return the value
	 */
	public byte[] getValue() {
		return m_Value;
	}
}
