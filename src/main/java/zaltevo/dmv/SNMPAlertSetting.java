/*
 * Wraps one SNMPDestination as an alert setting whose type is always 1. Equality, hash code and
 * display text all come from the destination. Two settings are therefore equal when they name the
 * same community and the same host, with case ignored for the host.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;

import java.io.Serializable;

/**
 * An SNMP trap alert setting of a domain node: the trap destination (community and host) that
 * the node's alerts are sent to. The setting's type is 1 (SMTP settings are type 0).
 */
public class SNMPAlertSetting
  implements Serializable, AlertSetting
{
  private static final long serialVersionUID = -2283641709865410154L;

  /**
   * The type value of every SNMP setting.
   */
  private static final int SNMP_TYPE = 1;

  private SNMPDestination m_Destination;

  /**
   * Constructs a setting for a community and a trap host, in the order of
   * SNMPDestination(community, destination).
   * @param community the community name
   * @param destination the host name or address of the trap receiver
   */
  public SNMPAlertSetting(String community, String destination)
  {
    // The arguments go to SNMPDestination in the same order, community first and host second.
    m_Destination = new SNMPDestination(community, destination);
  }

  /**
   * Constructs a setting for a destination.
   * @param destination the destination; a copy is kept
   */
  public SNMPAlertSetting(SNMPDestination destination)
  {
    // The copy means later use of the caller's destination object has no effect on this setting.
    m_Destination = new SNMPDestination(destination);
  }

  /**
   * Returns the type of the setting: 1, SNMP.
   * @return 1
   */
  public int getType()
  {
    return SNMP_TYPE;
  }

  /**
   * Returns the destination.
   * @return the SNMPDestination of this setting
   */
  public Object getDestination()
  {
    return m_Destination;
  }

  /**
   * Returns the destination as shown to users: "community,host".
   * @return the display text
   */
  public String getDestinationDisplay()
  {
    return m_Destination.toString();
  }

  /**
   * Two settings are equal when their destinations are equal.
   * @param obj the object to compare with
   * @return true for the same community and host
   */
  public boolean equals(Object obj)
  {
    // Only the destinations are compared; a null argument fails the instanceof test and gives
    // false.
    return (obj instanceof SNMPAlertSetting)
      && m_Destination.equals(((SNMPAlertSetting)obj).m_Destination);
  }

  /**
   * Returns a hash code consistent with equals.
   * @return the hash code
   */
  public int hashCode()
  {
    return m_Destination.hashCode();
  }

  /**
   * Returns a text form of this setting.
   * @return the text form
   */
  public String toString()
  {
    return getClass().getName() + ": SNMP Destination = " + m_Destination;
  }
}
