package zaltevo.dmv.snmp;

import java.net.InetAddress;

/**
 * Representation of an SNMP IP address.  ASN.1 IMPLICIT type,
 * represented by an ASN.1 OCTET STRING with a structure defined
 * by RFC 1155 SMI 
 */
public class SNMPIPAddress extends ASN1OctetString
{
	private static final byte PAD = 0;
	private static final int MAXIMUM_LENGTH = 4;
	private static final int TYPE_IP_ADDRESS = 0x40;
	
	public SNMPIPAddress(final InetAddress address)
	{
		// Size 4..4 forces exactly four bytes: a null address gives four zero bytes, and a 16-byte
		// IPv6 address is cut to its first four.
		super(TYPE_IP_ADDRESS, (address == null ? new byte[0] : address.getAddress()), new ASN1Size(MAXIMUM_LENGTH, MAXIMUM_LENGTH), PAD);
	}
}
