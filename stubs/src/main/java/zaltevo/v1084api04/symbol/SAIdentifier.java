package zaltevo.v1084api04.symbol;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Identifies a storage array by its world-wide name.
 */
public class SAIdentifier implements Serializable {

	private static final long serialVersionUID = 1L;
	private byte[] m_WorldWideName;

	/**
	 * Makes an empty identifier.
	 */
	public SAIdentifier() {
	}

	/**
	 * Returns the world-wide name.
	 * @return the name bytes
	 */
	public byte[] getWorldWideName() {
		return m_WorldWideName;
	}

	/**
	 * Sets the world-wide name.
	 * @param value the name bytes
	 */
	public void setWorldWideName(byte[] value) {
		m_WorldWideName = value;
	}

	/**
	 * Two identifiers are equal when their world-wide names are.
	 * @param other the object to compare with
	 * @return true for an identifier with the same name
	 */
	public boolean equals(Object other) {
		return (other instanceof SAIdentifier) && Arrays.equals(m_WorldWideName, ((SAIdentifier) other).m_WorldWideName);
	}

	/**
	 * Returns a hash of the name.
	 * @return the hash code
	 */
	public int hashCode() {
		return Arrays.hashCode(m_WorldWideName);
	}

	/**
	 * Returns the name in hexadecimal.
	 * @return the name as text
	 */
	public String toString() {
		return Convert.toHexNoSpaces(m_WorldWideName);
	}
}
