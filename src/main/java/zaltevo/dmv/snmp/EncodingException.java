package zaltevo.dmv.snmp;

/**
 * Thrown when an exception related to BER encoding of SNMP messages occurs.
 */
public class EncodingException extends Exception 
{
	/**
	 * Checked, so every path that converts strings or encodes must declare or handle it.
	 */
	public EncodingException(final String errorMsg)
	{
		super(errorMsg);
	}
	
	public EncodingException(final String errorMsg, final Throwable cause)
	{
		super(errorMsg, cause);
	}
}
