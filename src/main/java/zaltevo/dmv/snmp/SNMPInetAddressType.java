package zaltevo.dmv.snmp;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Representation of the InetAddressType ASN.1 TEXTUAL-CONVENTION (RFC4001-MIB).
 */
public class SNMPInetAddressType extends ASN1Integer 
{
	/* Address types defined by RFC4001-MIB */
	public enum ADDRESS_TYPE 
	{
    	UNKNOWN(0), 	// An unknown address type. This value MUST be used if the value of the corresponding InetAddress object is a zero-length string. 
    	IPV4(1), 		// An IPv4 address as defined by the InetAddressIPv4 textual convention. 
    	IPV6(2), 		// An IPv6 address as defined by the InetAddressIPv6 textual convention. 
    	IPV4Z(3), 		// A non-global IPv4 address including a zone index as defined by the InetAddressIPv4z textual convention. 
    	IPV6Z(4), 		// A non-global IPv6 address including a zone index as defined by the InetAddressIPv6z textual convention. 
    	DNS(16);   		// A DNS domain name as defined by the InetAddressDNS textual convention.
    	
    	private final int mi_Value;
    	private ADDRESS_TYPE(int value)
    	{
    		mi_Value = value;
    	}
    	
    	public int getValue()
    	{
    		return mi_Value;
    	}
	}
	
	/**
	 * Based on type of InetAddress, get associated RFC4001-MIB AddressType
	 * @param inetAddress - the address to classify
	 * @return the address type, or UNKNOWN if it is neither IPv4 nor IPv6
	 */
	public static ADDRESS_TYPE getAddressType(InetAddress inetAddress)
	{
		// A null address matches neither type and yields UNKNOWN; IPV4Z, IPV6Z and DNS are never
		// returned here.
		if(inetAddress instanceof Inet4Address)
		{
			return ADDRESS_TYPE.IPV4;
		}
		else if(inetAddress instanceof Inet6Address)
		{
			return ADDRESS_TYPE.IPV6;
		}
		else
		{
			return ADDRESS_TYPE.UNKNOWN;
		}
	}
	
	/**
	 * Declare an SNMP InetAddressType of the specified type
	 * @param addressType - the address type to encode
	 */
	public SNMPInetAddressType(final ADDRESS_TYPE addressType)
	{
		// The enum's number is sent as a plain INTEGER under the universal tag; a null addressType
		// throws NullPointerException.
		super(addressType.getValue());
	}
}
