/*
 * Supplies the payload of an SNMPv1 trap by overriding hooks of SNMPV1MsgPackager: the nine
 * variable bindings, the trap OID, the agent address and the test trap number. The bindings carry
 * the same fields in the same {1, 1, column} layout as the generic SNMPv2 packager, but under a
 * different BASE_OID and with different size limits. Three helpers share one precedence for the
 * host IP type, device host IP and failing host name: the controller address if set, then the
 * failing host address. The agent address instead falls back to the local host. All values are
 * read from state set on the base packager before the message is built.
 */
package zaltevo.dmv;

import zaltevo.dmv.snmp.ASN1Data;
import zaltevo.dmv.snmp.ASN1ObjectIdentifier;
import zaltevo.dmv.snmp.ASN1Sequence;
import zaltevo.dmv.snmp.ASN1Size;
import zaltevo.dmv.snmp.EncodingException;
import zaltevo.dmv.snmp.SNMPDisplayString;
import zaltevo.dmv.snmp.SNMPIPAddress;
import zaltevo.dmv.snmp.SNMPInetAddressType;
import zaltevo.dmv.snmp.SNMPV1MsgPackager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * Responsible for creating SNMP message packets.
 */
public class SNMPMsgPackagerMercury extends SNMPV1MsgPackager
{

    /**
     * Byte 0x20, the ASCII space, passed with each display string's size range.
     */
    private static final byte PAD = (byte)0x20;

    /**
     * Public severity levels 1 to 4; nothing in this class reads them.
     */
    public static final byte STORAGE_ARRAY_CRITICAL_MERCURY = 1;
    public static final byte STORAGE_ARRAY_WARNING_MERCURY = 2;
    public static final byte STORAGE_ARRAY_INFO_MERCURY = 3;
    public static final byte STORAGE_ARRAY_DEBUG_MERCURY = 4;

    /**
     * Every minimum is 0, so empty values pass. The maximums differ from the generic packager
     * (error code 30 vs 19, time 40 vs 39, description 70 vs 255), so the same alert text is
     * bounded differently depending on which packager the caller picks.
     */
    private static final int DEVICE_HOST_NAME_MIN_SIZE   = 0;
    private static final int DEVICE_HOST_NAME_MAX_SIZE   = 17;
    private static final int DEVICE_USER_LABEL_MIN_SIZE   = 0;
    private static final int DEVICE_USER_LABEL_MAX_SIZE   = 30;
    private static final int DEVICE_ERROR_CODE_MIN_SIZE   = 0;
    private static final int DEVICE_ERROR_CODE_MAX_SIZE   = 30;
    private static final int EVENT_TIME_MIN_SIZE   = 0;
    private static final int EVENT_TIME_MAX_SIZE   = 40;
    private static final int TRAP_DESCRIPTION_MIN_SIZE   = 0;
    private static final int TRAP_DESCRIPTION_MAX_SIZE   = 70;
    private static final int COMPONENT_TYPE_MIN_SIZE   = 0;
    private static final int COMPONENT_TYPE_MAX_SIZE   = 60;
    private static final int COMPONENT_LOCATION_MIN_SIZE   = 0;
    private static final int COMPONENT_LOCATION_MAX_SIZE   = 40;

    //** Constants that provide indexes to the various OIDS to be included in the
    //   trap.
    private static final int INFO_TABLE_OID_NUM = 1;
    private static final int INFO_ENTRY_OID_NUM = 1;
    /**
     * Column 1 of the {1, 1, column} suffix. Columns 1 to 9 match the order in which fields are
     * appended to the binding list.
     */
    private static final int DEVICE_HOST_IP_ADDR_TYPE_OID_NUM = 1;
    private static final int DEVICE_HOST_IP_ADDR_OID_NUM = 2;
    private static final int DEVICE_HOST_NAME_OID_NUM = 3;
    private static final int DEVICE_USER_LABEL_OID_NUM = 4;
    private static final int DEVICE_ERROR_CODE_OID_NUM = 5;
    private static final int EVENT_TIME_OID_NUM = 6;
    private static final int TRAP_DESCRIPTION_OID_NUM = 7;
    private static final int COMPONENT_TYPE_OID_NUM = 8;
    private static final int COMPONENT_LOCATION_OID_NUM = 9;

    /**
     * Prefix of every field OID, and on its own the trap OID returned by getTrapOid.
     */
    private static final int[] BASE_OID = {1,3,6,1,4,1,674,10893,2,30};
    /**
     * Specific trap number that getTestTrapID returns.
     */
    private static final int TEST_TRAP_ID = 1;

    /**
     * Builds the variable bindings for a test trap.
     * @return List The list of variable bindings for a trap.
     */
    protected List<ASN1Data> generateVariableBindings() throws EncodingException
    {
        // Each binding is a two-item ASN1Sequence of OID then value, appended in column order 1 to
        // 9.
        List<ASN1Data> varBindList = new ArrayList<ASN1Data>();

        // Host IP Type
        ASN1Sequence snmpIpAddrTypeBinding = new ASN1Sequence();
        ASN1ObjectIdentifier hostIpAddrTypeOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               DEVICE_HOST_IP_ADDR_TYPE_OID_NUM});
        snmpIpAddrTypeBinding.add(hostIpAddrTypeOid);
        // Unlike the generic packager, the type and address values come from helpers that prefer
        // the controller address, so both bindings describe the same machine.
        snmpIpAddrTypeBinding.add(getHostIPType());
        varBindList.add(snmpIpAddrTypeBinding);

        // Host IP Address
        ASN1Sequence snmpDeviceHostIPBinding = new ASN1Sequence();
        ASN1ObjectIdentifier deviceHostIPOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               DEVICE_HOST_IP_ADDR_OID_NUM});
        snmpDeviceHostIPBinding.add(deviceHostIPOid);
        snmpDeviceHostIPBinding.add(getDeviceHostIP());
        varBindList.add(snmpDeviceHostIPBinding);

        // Host Name Label
        ASN1Sequence snmpDeviceHostNameBinding = new ASN1Sequence();
        ASN1ObjectIdentifier deviceHostNameOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               DEVICE_HOST_NAME_OID_NUM});
        // The host name follows the same precedence as the two address bindings, through the
        // getFailingHostName override at the end of the class.
        SNMPDisplayString snmpHostName = new SNMPDisplayString(getFailingHostName(),
            new ASN1Size(DEVICE_HOST_NAME_MIN_SIZE, DEVICE_HOST_NAME_MAX_SIZE), PAD);
        snmpDeviceHostNameBinding.add(deviceHostNameOid);
        snmpDeviceHostNameBinding.add(snmpHostName);
        varBindList.add(snmpDeviceHostNameBinding);

        // Device User Label
        ASN1Sequence snmpDeviceUserLabelBinding = new ASN1Sequence();
        ASN1ObjectIdentifier deviceUserLabelOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               DEVICE_USER_LABEL_OID_NUM});
        SNMPDisplayString snmpUserLabel = new SNMPDisplayString(getNodeName(),
            new ASN1Size(DEVICE_USER_LABEL_MIN_SIZE, DEVICE_USER_LABEL_MAX_SIZE), PAD);
        snmpDeviceUserLabelBinding.add(deviceUserLabelOid);
        snmpDeviceUserLabelBinding.add(snmpUserLabel);
        varBindList.add(snmpDeviceUserLabelBinding);

        // Device Error Code
        ASN1Sequence snmpDeviceCodeBinding = new ASN1Sequence();
        ASN1ObjectIdentifier deviceErrorCodeOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                              DEVICE_ERROR_CODE_OID_NUM});
        SNMPDisplayString snmpDeviceErrorCode = new SNMPDisplayString(getAlertErrCode(),
            new ASN1Size(DEVICE_ERROR_CODE_MIN_SIZE, DEVICE_ERROR_CODE_MAX_SIZE), PAD);
        snmpDeviceCodeBinding.add(deviceErrorCodeOid);
        snmpDeviceCodeBinding.add(snmpDeviceErrorCode);
        varBindList.add(snmpDeviceCodeBinding);

        // Event Time
        ASN1Sequence snmpEventTimeBinding = new ASN1Sequence();
        ASN1ObjectIdentifier eventTimeOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               EVENT_TIME_OID_NUM});
        SNMPDisplayString snmpEventTime = new SNMPDisplayString(getAlertTime(),
            new ASN1Size(EVENT_TIME_MIN_SIZE, EVENT_TIME_MAX_SIZE), PAD);
        snmpEventTimeBinding.add(eventTimeOid);
        snmpEventTimeBinding.add(snmpEventTime);
        varBindList.add(snmpEventTimeBinding);

        // Event Description
        ASN1Sequence snmpDescriptionBinding = new ASN1Sequence();
        ASN1ObjectIdentifier descriptionOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               TRAP_DESCRIPTION_OID_NUM});
        // Descriptions here are limited to 0 to 70, much tighter than the 255 allowed by the
        // generic packager.
        SNMPDisplayString snmpDescription = new SNMPDisplayString(getAlertMsg(),
            new ASN1Size(TRAP_DESCRIPTION_MIN_SIZE, TRAP_DESCRIPTION_MAX_SIZE), PAD);
        snmpDescriptionBinding.add(descriptionOid);
        snmpDescriptionBinding.add(snmpDescription);
        varBindList.add(snmpDescriptionBinding);

        // Failing Component type
        ASN1Sequence snmpComponentTypeBinding = new ASN1Sequence();
        ASN1ObjectIdentifier componentTypeOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               COMPONENT_TYPE_OID_NUM});
        SNMPDisplayString snmpComponentType = new SNMPDisplayString(getFailingComponentType(),
            new ASN1Size(COMPONENT_TYPE_MIN_SIZE, COMPONENT_TYPE_MAX_SIZE), PAD);
        snmpComponentTypeBinding.add(componentTypeOid);
        snmpComponentTypeBinding.add(snmpComponentType);
        varBindList.add(snmpComponentTypeBinding);

        // Failing Component Location
        ASN1Sequence snmpComponentLocationBinding = new ASN1Sequence();
        ASN1ObjectIdentifier componentLocationOid = new ASN1ObjectIdentifier(
            BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                               COMPONENT_LOCATION_OID_NUM});
        SNMPDisplayString snmpComponentLocation = new SNMPDisplayString(getFailingComponentLocation(),
            new ASN1Size(COMPONENT_LOCATION_MIN_SIZE, COMPONENT_LOCATION_MAX_SIZE), PAD);
        snmpComponentLocationBinding.add(componentLocationOid);
        snmpComponentLocationBinding.add(snmpComponentLocation);
        varBindList.add(snmpComponentLocationBinding);

        // An EncodingException from any value constructor propagates, and no list is returned.
        return (varBindList);
    }

    protected ASN1ObjectIdentifier getTrapOid()
    {
        // No suffix is added: the trap OID is exactly BASE_OID, while the field OIDs add {1, 1,
        // column}.
        ASN1ObjectIdentifier oid = new ASN1ObjectIdentifier(BASE_OID);
        return (oid);
    }


    /**
     * The controller address wins when both addresses are set. Only without a controller is the
     * failing host used, and with neither set, null is handed to getAddressType.
     */
    protected SNMPInetAddressType getHostIPType()
    {
        InetAddress inetAddr;
        if (getControllerIP() != null)
            inetAddr = getControllerIP();
        else if (getFailingHostIP() != null)
            inetAddr = getFailingHostIP();
        else
            inetAddr = null;

        return (new SNMPInetAddressType(SNMPInetAddressType.getAddressType(inetAddr)));
    }

    /**
     * Gets the IP address of the agent: the controller if known, otherwise the local host.
     * @return SNMPIPAddress The IP address of the agent.
     */
    protected SNMPIPAddress getAgentIPAddress()
    {
        // Unlike getDeviceHostIP, this falls back to the local host rather than the failing host.
        // Without a controller, the agent address and the device host binding can therefore name
        // different machines.
        InetAddress inetAddr;
        if (getControllerIP() != null)
            inetAddr = getControllerIP();
        else if (getLocalHostIP() != null)
            inetAddr = getLocalHostIP();
        else
            inetAddr = null;
       
        return (new SNMPIPAddress(inetAddr));
    }

    /**
     * Gets the trap ID for the test trap.
     * @return byte The trap ID for the test trap.
     */
    protected byte getTestTrapID()
    {
        // Always 1 for the test trap, whatever alert state has been set.
        return(TEST_TRAP_ID);
    }

    /**
     * Gets the IP address of the Host.
     * @return SNMPIPAddress The IP address of the Host.
     */
    protected SNMPIPAddress getDeviceHostIP()
    {
        // Uses the same precedence as getHostIPType and getFailingHostName. Keep the three in
        // step, or the type, address and name bindings may describe different machines.
        InetAddress inetAddr;
        if (getControllerIP() != null)
            inetAddr = getControllerIP();
        else if (getFailingHostIP() != null)
            inetAddr = getFailingHostIP();
        else
            inetAddr = null;

        return (new SNMPIPAddress(inetAddr));
    }

    /**
     * The controller's name wins, then the failing host's name, then the NETWORKED_ATTACHED
     * resource text. getHostName may trigger a reverse lookup and returns the address text if that
     * lookup fails.
     */
    protected String getFailingHostName() 
    {
        String hostName;
        if (getControllerIP() != null)
        {
            hostName = getControllerIP().getHostName();
        }
        else
        {
            if (getFailingHostIP() == null)
            {
                hostName = Resource.getString("NETWORKED_ATTACHED");

            }
            else
            {
                hostName = getFailingHostIP().getHostName();
            }
        }
        return (hostName);
    }

}
