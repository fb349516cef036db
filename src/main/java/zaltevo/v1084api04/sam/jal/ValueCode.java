/*
 * Wraps one integer code the array reports, so callers can compare it through getValue or print it
 * as decimal text; the value never changes once built.
 */
package zaltevo.v1084api04.sam.jal;

/**
 * The value of an enumerated attribute the array reports (a controller's status, a tray's
 * drive technology...).
 */
public class ValueCode
{
	private final int m_Value;

	/**
	 * @param value the value
	 */
	public ValueCode(int value)
	{
		m_Value = value;
	}

	/**
	 * @return the value
	 */
	public int getValue()
	{
		return m_Value;
	}

	/**
	 * @return the value as text
	 */
	public String toString()
	{
		return String.valueOf(m_Value);
	}
}
