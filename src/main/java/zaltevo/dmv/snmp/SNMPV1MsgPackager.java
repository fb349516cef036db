package zaltevo.dmv.snmp;

import zaltevo.dmv.SNMPMsgPackager;

import java.util.List;

/**
 * Class for packaging SNMPv1 trap messages into an ASN.1 BER encoded byte
 * array.  Additional parameters must be defined by extending this base class.
 */
public abstract class SNMPV1MsgPackager extends SNMPMsgPackager 
{
	private static final int SNMP_VERSION = 0;	// Version 0 indicates SNMPv1

	// RFC 1157 Section 4.1.6 GenericTrap
	protected static enum GENERIC_TRAP
	{
		COLD_START(0),
		WARM_START(1),
		LINK_DOWN(2),
		LINK_UP(3),
		AUTHENTICATION_FAILURE(4),
		EGP_NEIGHBOR_LOSS(5),
		ENTERPRISE_SPECIFIC(6);
		
		private int mi_Value;
		private GENERIC_TRAP(int value)
		{
			mi_Value = value;
		}
		
		public int getValue()
		{
			return mi_Value;
		}
	}
		
	private static final ASN1Size COMMUNITY_STRING_SIZE = new ASN1Size(0, 255); // RFC 1157 Section 4.1 (Message)
	private static final int SNMP_V1_TRAP_TYPE = 0xA4; // RFC 1157 Section 4.1.6 (Trap-PDU)
	
	/**
	 * Builds Message {version, community, Trap-PDU}; the PDU holds the enterprise OID, agent
	 * address, generic trap, specific trap and timestamp, plus the variable bindings.
	 */
	@Override
	protected ASN1Data generateTrapMessage(byte trapNum) throws EncodingException 
	{
		ASN1Sequence message = new ASN1Sequence();
		ASN1Sequence pdu = new ASN1Sequence(SNMP_V1_TRAP_TYPE);
		
		// Populate packet with defined attributes
		message.add(new ASN1Integer(SNMP_VERSION));		// RFC 1157 Section 4.1 (Message)
		// Community names longer than 255 bytes are truncated; because the minimum is 0, shorter
		// ones are never padded.
		message.add(new ASN1OctetString(BER.getASCII(getCommunityName()), COMMUNITY_STRING_SIZE, (byte)' '));	// RFC 1157 Section 4.1 (Message)
		// PDU fields must stay in this order, since receivers read them by position.
		pdu.add(getTrapOid());			// RFC 1157 Section 4.1.6 (Trap-PDU)
		pdu.add(getAgentIPAddress());							// RFC 1157 Section 4.1.6 (Trap-PDU)
		pdu.add(new ASN1Integer(getGenericTrap().getValue()));	// RFC 1157 Section 4.1.6 (Trap-PDU)
		// trapNum is a signed byte widened as is, so (byte)200 is sent as -56.
		pdu.add(new ASN1Integer(trapNum));		// RFC 1157 Section 4.1.6 (Trap-PDU)
		pdu.add(new SNMPTimeTicks(getSysupTime()));			// RFC 1157 Section 4.1.6 (Trap-PDU)

		List<ASN1Data> varBindsList = generateVariableBindings();
		
		// With null or no bindings, the bindings sequence is left out of the PDU entirely, not
		// sent empty.
		if(null != varBindsList && varBindsList.size() > 0)
		{
			ASN1Sequence variableBindings = new ASN1Sequence();
			for(final ASN1Data var : varBindsList)
			{
				variableBindings.add(var);
			}
			pdu.add(variableBindings);		// RFC 1157 Section 4.1.6 (Trap-PDU)
		}
		
		message.add(pdu);
		
		return message;
	}
	
	@Override
	protected ASN1Data generateTestTrapMessage()throws EncodingException 
	{
		return generateTrapMessage(getTestTrapID());
	}
	
	/**
	 * Subclasses may override this to send a generic trap; the specific trap number is still
	 * written either way.
	 */
	protected GENERIC_TRAP getGenericTrap()
	{
		return GENERIC_TRAP.ENTERPRISE_SPECIFIC;
	}
	
	/**
	 * Generate variable binding information 
	 * @return List of ASN1Data object
	 * @throws EncodingException
	 */
	protected abstract List<ASN1Data> generateVariableBindings() throws EncodingException;
	
	/**
	 * The OID of the trap message
	 * @return ASN1ObjectIdentifier object
	 */
	protected abstract ASN1ObjectIdentifier getTrapOid();
	
	/**
	 * The IP address of the agent that the trap concerns or
	 * if the IP address of the agent cannot be determined (e.g. SAS1),
	 * it is best to use a value of zero (0)
	 * @return SNMPIPAddress
	 */
	protected abstract SNMPIPAddress getAgentIPAddress();
	
	/**
	 * The trap number to send for a test trap
	 * @return a byte representing the trap number
	 */
	protected abstract byte getTestTrapID();
}
