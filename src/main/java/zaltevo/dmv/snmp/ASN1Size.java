package zaltevo.dmv.snmp;

/**
 * Utility class for defining ranges of lengths for objects such as
 * strings or lists.
 */
public class ASN1Size
{
	/** The minimum (inclusive) allowed value for the associated string or list */
	private int m_Minimum;
	
	/** The maximum (inclusive) allowed value for the associated string or list */
	private int m_Maximum;

	/**
	 * Parameter constructor.
	 * @param minimum - the minimum (inclusive) allowed value for the associated string or list
	 * @param maximum - the maximum (inclusive) allowed value for the associated string or list
	 */
	public ASN1Size(final int minimum, final int maximum) 
	{
		m_Minimum = minimum;
		m_Maximum = maximum;
	}
	
	/**
	 * Given a maximum threshold, reduce the current maximum, if applicable, to the maximum threshold
	 * @param maximumThreshold - the maximum threshold to restrict elements of the range if applicable
	 */
	ASN1Size trimMaxRange(final int maximumThreshold)
	{
		// Only ever lowers the maximum, and changes this instance in place; returning this lets
		// callers chain the call inside an argument list.
		m_Maximum = maximumThreshold < m_Maximum ? maximumThreshold : m_Maximum;
		return this;
	}

	int getMinimum() 
	{
		return m_Minimum;
	}

	int getMaximum() 
	{
		return m_Maximum;
	}
	
	/**
	 * Test to determine if the given length falls into this range of valid sizes
	 * @param length - the length to be tested
	 * @return true when the length is a valid size; otherwise false 
	 */
	boolean isValidSize(final int length) 
	{
		// Both bounds are inclusive: with 0..255, lengths 0 and 255 pass and 256 fails.
		return length >= m_Minimum && length <= m_Maximum;
	}
}
