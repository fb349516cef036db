/*
 * Represents the local host as the root of the graph, named and identified by the host name found
 * at construction. The address is looked up once in the constructor. When a stored node is merged
 * with one built at this start, updateStates copies the new address into the stored node, while
 * the host name, and so the identity, stays the same. equals and hashCode both ignore case, which
 * keeps them consistent with each other.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The host this program runs on: the root of the device graph (type 0). Two host nodes are equal
 * when their host names are, so a graph stored on this host is found again at the next start,
 * while one stored on another host is not reused.
 */
public class DMVHostNode extends DomainNode
{
	private static final long serialVersionUID = 1395640180924467361L;

	/** The host name. */
	private String m_HostName;

	/** The host's address. */
	private InetAddress m_Address;

	/**
	 * Creates the node of the local host.
	 * 
	 * @throws UnknownHostException if the local host name cannot be resolved
	 */
	public DMVHostNode() throws UnknownHostException
	{
		// No provider is given here; one is attached later through setNodeProvider.
		super(null);
		m_Address = InetAddress.getLocalHost();
		m_HostName = m_Address.getHostName();
	}

	/**
	 * Returns the host name.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return m_HostName;
	}

	/**
	 * Returns the node type.
	 * 
	 * @return 0
	 */
	public int getNodeType()
	{
		return 0;
	}

	/**
	 * Returns the host name, which identifies the node.
	 * 
	 * @return the host name
	 */
	public String getWorldWideName()
	{
		return m_HostName;
	}

	/**
	 * Returns the host name.
	 * 
	 * @return the host name
	 */
	public String getHostName()
	{
		return m_HostName;
	}

	/**
	 * Returns the host's address.
	 * 
	 * @return an InetAddress array with one element
	 */
	public Object[] getNodeInfo()
	{
		// Returns a new one-element array on each call.
		return new InetAddress[] { m_Address };
	}

	/**
	 * Takes the current address of the host from a host node built at this start.
	 * 
	 * @param otherNode the current host node
	 */
	public void updateStates(DomainNode otherNode)
	{
		// The superclass copies the description first; the identity check skips copying a node's
		// address onto itself.
		super.updateStates(otherNode);
		if (otherNode instanceof DMVHostNode && otherNode != this)
			m_Address = ((DMVHostNode) otherNode).m_Address;
	}

	/**
	 * Compares host names, ignoring case.
	 * 
	 * @param other another node
	 * @return true for a host node with the same host name
	 */
	public boolean equals(Object other)
	{
		return other instanceof DMVHostNode
				&& m_HostName.equalsIgnoreCase(((DMVHostNode) other).m_HostName);
	}

	/**
	 * Hashes the host name.
	 * 
	 * @return the hash code
	 */
	public int hashCode()
	{
		// Lower-casing matches equals: "Host" and "HOST" are equal and hash alike.
		return m_HostName.toLowerCase().hashCode();
	}
}
