package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Kind of a raw data transfer: 3 database records, 6 core dump, 7 I/O statistics.
 */
public class RawDataTransferType implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_Value;

	/**
	 * Makes an empty RawDataTransferType.
	 */
	public RawDataTransferType() {
	}

	/**
	 * Makes a RawDataTransferType holding the given code.
	 * @param value the code
	 */
	public RawDataTransferType(int value) {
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
	 * @return true when other is a RawDataTransferType with the same code
	 */
	public boolean equals(Object other) {
		return (other instanceof RawDataTransferType) && ((RawDataTransferType) other).m_Value == m_Value;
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
