/*
 * Holds one trap target as a community name and a host. equals compares the community exactly and
 * the host ignoring case, and hashCode lower-cases the host so that it stays consistent with
 * equals. toString gives the "community,host" form.
 */
package zaltevo.dmv;

import java.io.Serializable;

/**
 * One SNMP trap destination: the community name the trap carries and the host (name or
 * address) it is sent to. Stored in the data store inside an SNMPAlertSetting.
 */
public class SNMPDestination implements Serializable
{
  private static final long serialVersionUID = 4021907731952612338L;

  private String m_Community;
  private String m_TrapDestination;

  /**
   * Constructs a destination.
   * @param community the community name put into the trap
   * @param destination the host name or address the trap is sent to
   */
  public SNMPDestination(String community, String destination)
  {
    m_Community = community;
    m_TrapDestination = destination;
  }

  /**
   * Constructs a copy of another destination.
   * @param other the destination to copy
   */
  public SNMPDestination(SNMPDestination other)
  {
    this(other.m_Community, other.m_TrapDestination);
  }

  /**
   * Returns the community name.
   * @return the community name
   */
  public String getCommunity()
  {
    return m_Community;
  }

  /**
   * Returns the host name or address the trap is sent to.
   * @return the trap destination
   */
  public String getTrapDestination()
  {
    return m_TrapDestination;
  }

  /**
   * Two destinations are equal when their communities are equal and their hosts are equal
   * ignoring case (host names are not case sensitive).
   * @param obj the object to compare with
   * @return true when both name the same community and host
   */
  public boolean equals(Object obj)
  {
    if (!(obj instanceof SNMPDestination))
    {
      return false;
    }
    SNMPDestination other = (SNMPDestination)obj;
    return same(m_Community, other.m_Community, false)
      && same(m_TrapDestination, other.m_TrapDestination, true);
  }

  /**
   * Returns a hash code consistent with equals.
   * @return the hash code
   */
  public int hashCode()
  {
    int hash = (m_Community == null) ? 0 : m_Community.hashCode();
    if (m_TrapDestination != null)
    {
      // The host is lower-cased before hashing so that hosts differing only in case, which equals
      // treats as the same, also get the same hash; a destination whose community and host are
      // both null hashes to 0.
      hash = hash * 31 + m_TrapDestination.toLowerCase().hashCode();
    }
    return hash;
  }

  /**
   * Returns the destination as "community,host", the form the command-line tool takes.
   * @return the text form
   */
  public String toString()
  {
    // A null field prints as the text null, so a null community gives "null,host".
    return m_Community + "," + m_TrapDestination;
  }

  /**
   * Two nulls are equal and one null against a value is not; case is ignored only when the caller
   * asks, which equals does for the host alone.
   */
  private static boolean same(String a, String b, boolean ignoreCase)
  {
    if (a == null || b == null)
    {
      return a == b;
    }
    return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
  }
}
