package zaltevo.dmv.snmp;

public class ASN1Integer extends ASN1Data
{
	/**
	 * Universal INTEGER tag; subclasses pass their own tag through the constructors that take a
	 * type.
	 */
	private static final int TYPE_INTEGER = 2;

	/** 
	 * The integer value of the object
	 * Note: This is a long value for the purpose
	 * of handling signed 64-bit integer values.
	 */	
	private long m_LongValue;
	
	public ASN1Integer(final long intValue)
	{
		this(TYPE_INTEGER, intValue);
	}
	
	public ASN1Integer(final int type, final long intValue)
	{
		super(type);
		m_LongValue = intValue;
	}
	
	/**
	 * Given an integer value and a valid range, clamp the value into
	 * the bounds of the valid range if the value already doesn't reside
	 * within the valid range.
	 * @param integerValue - the integer value to be clamped into a
	 * valid range, if necessary
	 * @param minimumValue - the lower bound of the valid range
	 * @param maximumValue - the upper bound of the valid range
	 */
	public ASN1Integer(final long integerValue, final long minimumValue, final long maximumValue)
	{
		this(TYPE_INTEGER, integerValue, minimumValue, maximumValue);
	}
	
	public ASN1Integer(final int type, final long integerValue, final long minimumValue, final long maximumValue)
	{
		super(type);

		// Example: with range 0..255, -5 becomes 0, 300 becomes 255, and 42 stays 42.
		if (integerValue < minimumValue)
		{
			m_LongValue = minimumValue;
		}
		else if (integerValue > maximumValue)
		{
			m_LongValue = maximumValue;
		}
		else
		{
			m_LongValue = integerValue;
		}
	}

	public long getValue()
	{
		return m_LongValue;
	}
}
