package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Capability code that a feature key names.
 */
public class Capability implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_Value;

	/**
	 * Makes an empty Capability.
	 */
	public Capability() {
	}

	/**
	 * Makes a Capability holding the given code.
	 * @param value the code
	 */
	public Capability(int value) {
		m_Value = value;
	}

	/**
	 * Returns the value.
	 * @return the value
	 */
	public int getValue() {
		return m_Value;
	}

	/**
	 * Sets the value.
	 * @param value the new value
	 */
	public void setValue(int value) {
		m_Value = value;
	}

	/**
	 * Two values are equal when their codes are equal.
	 * @param other the object to compare with
	 * @return true when other is a Capability with the same code
	 */
	public boolean equals(Object other) {
		return (other instanceof Capability) && ((Capability) other).m_Value == m_Value;
	}

	/**
	 * Returns the code as hash code.
	 * @return the code
	 */
	public int hashCode() {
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
