/*
 * Represents one of the fixed organizer nodes of the device graph, identified only by its type.
 * equals and hashCode use the type alone, the name is looked up through Resource on each call, and
 * getWorldWideName returns the name key. The local host name is resolved once at construction, so
 * creation fails with UnknownHostException when it cannot be resolved.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * An organizer of the device graph, linked to the local host: aggregated arrays (type 4),
 * directly managed arrays (5), host-managed arrays (6), unidentified devices (8) and all arrays
 * (10). There is one organizer of each type, so two organizers are equal when their types are.
 */
public class LogicalDomainNode extends DomainNode
{
	private static final long serialVersionUID = -3357731928120645581L;

	/** The resource key of the name. */
	private final String m_NameKey;

	/** The organizer type. */
	private final int m_Type;

	/** The name of the host the organizer belongs to. */
	private final String m_HostName;

	/**
	 * Creates an organizer of the local host.
	 * 
	 * @param nameKey the resource key of its name
	 * @param iconKey the resource key of its icon
	 * @param type the organizer type
	 * @throws UnknownHostException if the local host name cannot be resolved
	 */
	public LogicalDomainNode(String nameKey, String iconKey, int type) throws UnknownHostException
	{
		super(null);
		m_NameKey = nameKey;
		m_Type = type;
		// Resolved once, so the organizer keeps the host name as it was at construction even if
		// the host is renamed later.
		m_HostName = InetAddress.getLocalHost().getHostName();
	}

	/**
	 * Returns the organizer's name from the resources.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		// Looked up on every call, so the name follows the current resources.
		return Resource.getString(m_NameKey);
	}

	/**
	 * Returns the organizer type.
	 * 
	 * @return 4, 5, 6, 8 or 10
	 */
	public int getNodeType()
	{
		return m_Type;
	}

	/**
	 * Returns the resource key of the name, which identifies the organizer.
	 * 
	 * @return the name key
	 */
	public String getWorldWideName()
	{
		return m_NameKey;
	}

	/**
	 * Returns the name of the host the organizer belongs to.
	 * 
	 * @return the host name
	 */
	public String getHostName()
	{
		return m_HostName;
	}

	/**
	 * Compares organizer types.
	 * 
	 * @param other another node
	 * @return true for an organizer of the same type
	 */
	public boolean equals(Object other)
	{
		// Name key and host name are ignored, so two type 5 organizers with different keys are
		// equal. hashCode returns the type to stay consistent with this.
		return other instanceof LogicalDomainNode && ((LogicalDomainNode) other).m_Type == m_Type;
	}

	/**
	 * Hashes the organizer type.
	 * 
	 * @return the hash code
	 */
	public int hashCode()
	{
		return m_Type;
	}
}
