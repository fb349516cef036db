package zaltevo.v1084api04.symbol;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * The reference token by which an array names one of its controllers.
 */
public class ControllerRef implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_RefToken;

	/**
	 * Makes an empty reference.
	 */
	public ControllerRef() {
	}

	/**
	 * Makes a copy of another reference.
	 * @param other the reference to copy
	 */
	public ControllerRef(ControllerRef other) {
		m_RefToken = (other.m_RefToken == null) ? null : other.m_RefToken.clone();
	}

	/**
	 * Returns the token.
	 * @return the token bytes
	 */
	public byte[] getRefToken() {
		return m_RefToken;
	}

	/**
	 * Sets the token.
	 * @param value the token bytes
	 */
	public void setRefToken(byte[] value) {
		m_RefToken = value;
	}

	/**
	 * Two references are equal when their tokens are.
	 * @param other the object to compare with
	 * @return true for a reference with the same token
	 */
	public boolean equals(Object other) {
		return (other instanceof ControllerRef) && Arrays.equals(m_RefToken, ((ControllerRef) other).m_RefToken);
	}

	/**
	 * Returns a hash of the token.
	 * @return the hash code
	 */
	public int hashCode() {
		return Arrays.hashCode(m_RefToken);
	}

	/**
	 * Returns the token in hexadecimal.
	 * @return the token as text
	 */
	public String toString() {
		return Convert.toHexNoSpaces(m_RefToken);
	}
}
