package zaltevo.dmv.snmp;

/**
 * Base class for ASN.1 data types
 */
public abstract class ASN1Data 
{
	/**
	 * The ASN.1 type of the object
	 */
	private final int m_Type;
	
	/**
	 * Initialize base class using the specified ASN.1 type
	 * 
	 * @param type - the ASN.1 type of the object
	 */
	protected ASN1Data(final int type)
	{
		// The encoder writes this as the single identifier byte ahead of each value.
		m_Type = type;
	}
	
	/**
	 * Get the ASN.1 type of the object
	 * 
	 * @return the ASN.1 type of the object
	 */
	public int getType()
	{
		return m_Type;
	}
}
