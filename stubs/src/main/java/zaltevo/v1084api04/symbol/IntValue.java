package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Base of the value classes that hold one int code: equal when class and code are equal.
 */
public abstract class IntValue implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_Value;

	/**
	 * Makes a value holding the given code.
	 * @param value the code
	 */
	protected IntValue(int value) {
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
	 * Two values are equal when their classes and codes are equal.
	 * @param other the object to compare with
	 * @return true when other is of the same class with the same code
	 */
	public boolean equals(Object other) {
		return other != null && other.getClass() == getClass() && ((IntValue) other).m_Value == m_Value;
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
