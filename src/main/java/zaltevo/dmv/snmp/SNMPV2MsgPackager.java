package zaltevo.dmv.snmp;

import zaltevo.dmv.SNMPMsgPackager;

import java.util.List;

/**
 * Base class for packaging SNMPv2 trap messages into an ASN.1 BER encoded byte
 * array.  Additional parameters must be defined by extending this base class.
 */
public abstract class SNMPV2MsgPackager extends SNMPMsgPackager
{
	private static final int SNMP_VERSION = 1;	// Version 1 indicates SNMPv2c
	private static final int PDU_TRAP_REQUEST_ID = 0;
	private static final int PDU_TRAP_ERROR_STATUS = 0;
	private static final int PDU_TRAP_ERROR_INDEX = 0;
	private static final int SNMP_V2_TRAP_TYPE = 0xA7; // RFC 3416 Section 3 - Trap Type
	private static final ASN1Size COMMUNITY_STRING_SIZE = new ASN1Size(0, 255);
	private static final byte TEST_TRAP_ID = 0;
	
	// RFC3418 standard defined OID mappings
	private static final int[] SYS_UPTIME_OID = { 1, 3, 6, 1, 2, 1, 1, 3, 0 };
	/**
	 * These are sysUpTime.0 and snmpTrapOID.0, which must be the first two bindings of every
	 * SNMPv2 trap.
	 */
	private static final int[] SNMP_TRAP_OBJECT_OID = { 1, 3, 6, 1, 6, 3, 1, 1, 4, 1, 0 };
	
	/**
	 * The trapNum argument is not used here; the trap is identified only by getTrapOid().
	 */
	@Override
	protected ASN1Data generateTrapMessage(byte trapNum) throws EncodingException 
	{		
		ASN1Sequence message = new ASN1Sequence();
		ASN1Sequence varBindList = null;
		ASN1Sequence pdu = null;
		
		final ASN1Integer messageVersion = new ASN1Integer(SNMP_VERSION);
		final ASN1OctetString messageCommunityString = new ASN1OctetString(BER.getASCII(getCommunityName()), COMMUNITY_STRING_SIZE, (byte)' ');		
		final ASN1Integer pduRequestId = new ASN1Integer(PDU_TRAP_REQUEST_ID);
		final ASN1Integer pduErrorStatus = new ASN1Integer(PDU_TRAP_ERROR_STATUS);
		final ASN1Integer pduErrorIndex = new ASN1Integer(PDU_TRAP_ERROR_INDEX);
				
		// Required information
		pdu = new ASN1Sequence(SNMP_V2_TRAP_TYPE);
		// Unlike the SNMPv1 message, this list is always present and holds at least the two
		// standard bindings.
		varBindList = new ASN1Sequence();
		
		// Add version and community string
		message.add(messageVersion);
		message.add(messageCommunityString);
		
		// Add request id, error status, and error index to PDU
		pdu.add(pduRequestId);
		pdu.add(pduErrorStatus);
		pdu.add(pduErrorIndex);
		
		ASN1Sequence sysUpTimeOIDSequence = new ASN1Sequence();
		sysUpTimeOIDSequence.add(new ASN1ObjectIdentifier(SYS_UPTIME_OID));
		sysUpTimeOIDSequence.add(new SNMPTimeTicks(getSysupTime()));
		varBindList.add(sysUpTimeOIDSequence);
		
		ASN1Sequence snmpTrapOIDSequence = new ASN1Sequence();
		snmpTrapOIDSequence.add(new ASN1ObjectIdentifier(SNMP_TRAP_OBJECT_OID));
		snmpTrapOIDSequence.add(getTrapOid());
		varBindList.add(snmpTrapOIDSequence);
		
		List<ASN1Data> varBindsList = generateVariableBindings();
		
		if(null != varBindsList && varBindsList.size() > 0)
		{
			for(final ASN1Data var : varBindsList)
			{
				// Entries are appended directly, so each one should itself be a name/value
				// sequence like the two built above.
				varBindList.add(var);
			}
		}
		
		pdu.add(varBindList);
		message.add(pdu);
		
		return message;
	}

	@Override
	protected ASN1Data generateTestTrapMessage() throws EncodingException 
	{
		return generateTrapMessage(TEST_TRAP_ID);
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
}
