/*
 * Supplies the payload of an SNMPv2 trap by overriding two hooks of SNMPV2MsgPackager.
 * generateVariableBindings reads the alert state held by the base packager: the failing host
 * address, node name, error code, time, message, component type and component location. It turns
 * each into a two-item sequence of OID then value, nine in fixed order. getTrapOid names the trap
 * itself. Every OID pairs BASE_OID with a suffix, so the column constants decide where each field
 * lands, and the inherited setters must be called before the message is built.
 */
package zaltevo.dmv;

import zaltevo.dmv.snmp.ASN1Data;
import zaltevo.dmv.snmp.ASN1ObjectIdentifier;
import zaltevo.dmv.snmp.ASN1Sequence;
import zaltevo.dmv.snmp.ASN1Size;
import zaltevo.dmv.snmp.EncodingException;
import zaltevo.dmv.snmp.SNMPDisplayString;
import zaltevo.dmv.snmp.SNMPInetAddress;
import zaltevo.dmv.snmp.SNMPInetAddressType;
import zaltevo.dmv.snmp.SNMPV2MsgPackager;

import java.util.ArrayList;
import java.util.List;

/**
 * Build an SNMPv2 message
 */
public class SNMPMsgPackagerGeneric extends SNMPV2MsgPackager
{ 
  /**
   * Byte 0x20, the ASCII space, handed to every SNMPDisplayString below together with that field's
   * size range.
   */
  private static final byte PAD = (byte)0x20;
  //** Constants that provide field restrictions for the payload
  private static final int DEVICE_HOST_NAME_MIN_SIZE   = 0;
  /**
   * Each MIN/MAX pair becomes one ASN1Size for one display-string field. Every minimum is 0, so an
   * empty string is within range, while the maximums vary per field, from 17 for the host name to
   * 255 for the description.
   */
  private static final int DEVICE_HOST_NAME_MAX_SIZE   = 17;
  private static final int DEVICE_USER_LABEL_MIN_SIZE   = 0;
  private static final int DEVICE_USER_LABEL_MAX_SIZE   = 30;
  private static final int DEVICE_ERROR_CODE_MIN_SIZE   = 0;
  private static final int DEVICE_ERROR_CODE_MAX_SIZE   = 19;
  private static final int EVENT_TIME_MIN_SIZE   = 0;
  private static final int EVENT_TIME_MAX_SIZE   = 39;
  private static final int TRAP_DESCRIPTION_MIN_SIZE   = 0;
  private static final int TRAP_DESCRIPTION_MAX_SIZE   = 255;
  private static final int COMPONENT_TYPE_MIN_SIZE   = 0;
  private static final int COMPONENT_TYPE_MAX_SIZE   = 59;
  private static final int COMPONENT_LOCATION_MIN_SIZE   = 0;
  private static final int COMPONENT_LOCATION_MAX_SIZE   = 39;
  
  //** Constants that provide indexes to the various OIDS to be included in the
  //   trap.
   private static final int INFO_TABLE_OID_NUM = 1;
   /**
    * Table and entry are both 1 and always precede the column number, so each field suffix reads
    * {1, 1, column}. Columns 1 to 9 follow the order in which generateVariableBindings appends the
    * fields.
    */
   private static final int INFO_ENTRY_OID_NUM = 1;
   private static final int DEVICE_HOST_IP_TYPE_OID_NUM = 1;
   private static final int DEVICE_HOST_IP_ADDR_OID_NUM = 2;
   private static final int DEVICE_HOST_NAME_OID_NUM = 3;
   private static final int DEVICE_USER_LABEL_OID_NUM = 4;
   private static final int DEVICE_ERROR_CODE_OID_NUM = 5;
   private static final int EVENT_TIME_OID_NUM = 6;
   private static final int TRAP_DESCRIPTION_OID_NUM = 7;
   private static final int COMPONENT_TYPE_OID_NUM = 8;
   private static final int COMPONENT_LOCATION_OID_NUM = 9;

  /**
   * Shared prefix of every OID built here, both the nine field bindings and the trap OID.
   */
  private static final int[] BASE_OID = {1,3,6,1,4,1,789,1123,1,500};
  /**
   * The trap OID suffix {0, 2} stays apart from the {1, 1, column} suffixes used by the fields.
   */
  private static final int ENTERPRISE_SNMP_TRAP_OBJECT_OID_NUM = 0;
  private static final int TRAP_OID_NUM = 2;
  
  /**
   * Holds no state of its own; every field value comes from the base packager's getters.
   */
  public SNMPMsgPackagerGeneric()
  {
  }


  /**
   * Create the variable bindings for an SNMPv2 trap
   * @return The list of variable bindings forthe trap
   * @exception EncodingException thrown if an encoding error occurs
   */
  protected List<ASN1Data> generateVariableBindings() throws EncodingException
  {
    // Each binding is an ASN1Sequence of exactly two items, the OID first and then the value.
    // Fields are appended in column order 1 to 9, and the returned list keeps that order.
    List<ASN1Data> varBindList = new ArrayList<ASN1Data>();

    // Host IP Type
    ASN1Sequence DeviceHostIPTypeBinding = new ASN1Sequence();
    ASN1ObjectIdentifier DeviceHostIPTypeOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         DEVICE_HOST_IP_TYPE_OID_NUM});
    DeviceHostIPTypeBinding.add(DeviceHostIPTypeOid);
    // The address type is derived from the same failing host address as the next binding, so type
    // and address describe one address.
    DeviceHostIPTypeBinding.add(new SNMPInetAddressType(SNMPInetAddressType.getAddressType(getFailingHostIP())));
    varBindList.add(DeviceHostIPTypeBinding);

    // Host IP Address
    ASN1Sequence DeviceHostIPBinding = new ASN1Sequence();
    ASN1ObjectIdentifier DeviceHostIPOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         DEVICE_HOST_IP_ADDR_OID_NUM});
    DeviceHostIPBinding.add(DeviceHostIPOid);
    DeviceHostIPBinding.add(new SNMPInetAddress(getFailingHostIP()));
    varBindList.add(DeviceHostIPBinding);

    // Host Name
    ASN1Sequence DeviceHostNameBinding = new ASN1Sequence();
    ASN1ObjectIdentifier deviceHostNameOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         DEVICE_HOST_NAME_OID_NUM});
    // The value comes from the getFailingHostName override below. When no failing host address is
    // set, this field carries the NETWORKED_ATTACHED resource text rather than a resolved name.
    SNMPDisplayString snmpHostName = new SNMPDisplayString(getFailingHostName(),
      new ASN1Size(DEVICE_HOST_NAME_MIN_SIZE, DEVICE_HOST_NAME_MAX_SIZE), PAD);
    DeviceHostNameBinding.add(deviceHostNameOid);
    DeviceHostNameBinding.add(snmpHostName);
    varBindList.add(DeviceHostNameBinding);

    // User Label
    ASN1Sequence snmpNodeNameBinding = new ASN1Sequence();
    ASN1ObjectIdentifier NodeNameOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         DEVICE_USER_LABEL_OID_NUM});
    SNMPDisplayString snmpNodeName = new SNMPDisplayString(getNodeName(),
      new ASN1Size(DEVICE_USER_LABEL_MIN_SIZE, DEVICE_USER_LABEL_MAX_SIZE), PAD);
    snmpNodeNameBinding.add(NodeNameOid);
    snmpNodeNameBinding.add(snmpNodeName);
    varBindList.add(snmpNodeNameBinding);

    // Problem error code
    ASN1Sequence snmpDeviceErrorCodeBinding = new ASN1Sequence();
    ASN1ObjectIdentifier DeviceErrorCodeOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         DEVICE_ERROR_CODE_OID_NUM});
    SNMPDisplayString snmpDeviceErrorCode = new SNMPDisplayString(getAlertErrCode(),
      new ASN1Size(DEVICE_ERROR_CODE_MIN_SIZE, DEVICE_ERROR_CODE_MAX_SIZE), PAD);
    snmpDeviceErrorCodeBinding.add(DeviceErrorCodeOid);
    snmpDeviceErrorCodeBinding.add(snmpDeviceErrorCode);
    varBindList.add(snmpDeviceErrorCodeBinding);

    // Event time of failure
    ASN1Sequence snmpEventTimeBinding = new ASN1Sequence();
    ASN1ObjectIdentifier EventTimeOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         EVENT_TIME_OID_NUM});
    SNMPDisplayString snmpEventTime = new SNMPDisplayString(getAlertTime(),
      new ASN1Size(EVENT_TIME_MIN_SIZE, EVENT_TIME_MAX_SIZE), PAD);
    snmpEventTimeBinding.add(EventTimeOid);
    snmpEventTimeBinding.add(snmpEventTime);
    varBindList.add(snmpEventTimeBinding);

    // Event description
    ASN1Sequence snmpTrapDescriptionBinding = new ASN1Sequence();
    ASN1ObjectIdentifier TrapDescriptionOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         TRAP_DESCRIPTION_OID_NUM});
    // The description has the widest range of the nine fields, 0 to 255, against 17 for the host
    // name.
    SNMPDisplayString snmpTrapDescription = new SNMPDisplayString(getAlertMsg(),
      new ASN1Size(TRAP_DESCRIPTION_MIN_SIZE, TRAP_DESCRIPTION_MAX_SIZE), PAD);
    snmpTrapDescriptionBinding.add(TrapDescriptionOid);
    snmpTrapDescriptionBinding.add(snmpTrapDescription);
    varBindList.add(snmpTrapDescriptionBinding);

    // Failing Component type
    ASN1Sequence snmpComponentTypeBinding = new ASN1Sequence();
    ASN1ObjectIdentifier ComponentTypeOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         COMPONENT_TYPE_OID_NUM});
    SNMPDisplayString snmpComponentType = new SNMPDisplayString(getFailingComponentType(),
      new ASN1Size(COMPONENT_TYPE_MIN_SIZE, COMPONENT_TYPE_MAX_SIZE), PAD);
    snmpComponentTypeBinding.add(ComponentTypeOid);
    snmpComponentTypeBinding.add(snmpComponentType);
    varBindList.add(snmpComponentTypeBinding);

    // Failing Component Location
    ASN1Sequence snmpComponentLocationBinding = new ASN1Sequence();
    ASN1ObjectIdentifier ComponentLocationOid = new ASN1ObjectIdentifier(
      BASE_OID,new int[]{INFO_TABLE_OID_NUM, INFO_ENTRY_OID_NUM, 
                         COMPONENT_LOCATION_OID_NUM});
    SNMPDisplayString snmpComponentLocation = new SNMPDisplayString(getFailingComponentLocation(),
      new ASN1Size(COMPONENT_LOCATION_MIN_SIZE, COMPONENT_LOCATION_MAX_SIZE), PAD);
    snmpComponentLocationBinding.add(ComponentLocationOid);
    snmpComponentLocationBinding.add(snmpComponentLocation);
    varBindList.add(snmpComponentLocationBinding);

    // An EncodingException from any value constructor propagates unchanged, so the caller never
    // receives a partial list.
    return (varBindList);
  }

  /**
   * Create the ASN1ObjectIdentifier for the SNMPv2 trap
   * @return The ASN1ObjectIdentifier of the trap
   */
  protected ASN1ObjectIdentifier getTrapOid()
  {
    // The suffix {0, 2} is added to BASE_OID here, whereas the Mercury packager uses its BASE_OID
    // alone as the trap OID.
    ASN1ObjectIdentifier trapOid = new ASN1ObjectIdentifier(BASE_OID, 
      new int[]{ENTERPRISE_SNMP_TRAP_OBJECT_OID_NUM, TRAP_OID_NUM});
    return (trapOid);
  }

  /**
   * Uses the NETWORKED_ATTACHED resource string when no failing host address is set. Otherwise
   * InetAddress.getHostName may perform a reverse lookup, and if that lookup fails it returns the
   * address in text form.
   */
  protected String getFailingHostName()
  {
    String hostname;
    if (getFailingHostIP() == null)
      hostname = Resource.getString("NETWORKED_ATTACHED");
    else
      hostname = getFailingHostIP().getHostName();
    return (hostname);
  }

}
