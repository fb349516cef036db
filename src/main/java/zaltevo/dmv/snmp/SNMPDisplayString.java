package zaltevo.dmv.snmp;

/**
 * Representation of an SNMP Display String.  ASN.1 OCTET STRING with a size
 * restriction of 0..255, based on the ISO Latin Standard (RFC1213-MIB)
 */
public class SNMPDisplayString extends ASN1OctetString 
{
	private static final int MAXIMUM_LENGTH = 0xFF;
	
	public SNMPDisplayString(final String data, final ASN1Size size, final byte pad) throws EncodingException 
	{
		// Trims the caller's size to at most 255 in place; the base class's later trim to 0xFFFF
		// cannot raise it again.
		super(BER.getASCII(data), size.trimMaxRange(MAXIMUM_LENGTH), pad);
	}

}
