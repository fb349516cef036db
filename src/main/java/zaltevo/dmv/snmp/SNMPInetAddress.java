package zaltevo.dmv.snmp;

import java.net.InetAddress;

/**
 * Representation of an SNMP InetAddress.  ASN.1 OCTET STRING with a size
 * restriction of 0..255, based on the ISO Latin Standard (RFC4001-MIB)
 */
public class SNMPInetAddress extends ASN1OctetString 
{
	private static final int MAXIMUM_LENGTH = 0xFF;
 
	public SNMPInetAddress(final InetAddress address) throws EncodingException 
	{
		// Carries the textual address, not raw bytes; null gives an empty string, which stays
		// empty because the minimum is 0.
		super(BER.getASCII(address == null ? "" : address.getHostAddress()), new ASN1Size(0, MAXIMUM_LENGTH), (byte)' ');
	}
}
