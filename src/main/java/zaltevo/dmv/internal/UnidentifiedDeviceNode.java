/*
 * Represents a device the user entered by name or address, identified by its resolved IP address.
 * The address is resolved once, at creation. Equality, hashing and getWorldWideName all use the
 * numeric address, so a device entered once by name and once by its IP maps to the same node.
 * updateStates then keeps the text entered last as the display name.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A device the user added by address that did not answer as an array or host agent (type 3).
 * Two such nodes are equal when their addresses are.
 */
public class UnidentifiedDeviceNode extends DomainNode
{
	private static final long serialVersionUID = 3021866718453104928L;

	/** The address as the user entered it. */
	private String m_AddressText;

	/** The resolved address. */
	private InetAddress m_Address;

	/**
	 * Creates the node of an unidentified device.
	 * 
	 * @param nodeProvider the provider that owns the graph
	 * @param address the host name or address
	 * @throws UnknownHostException if the address cannot be resolved
	 */
	public UnidentifiedDeviceNode(NodeProvider nodeProvider, String address) throws UnknownHostException
	{
		super(nodeProvider);
		m_AddressText = address;
		// Resolving here makes an unresolvable name fail construction with UnknownHostException,
		// so no node exists without an address; the lookup may block on DNS.
		m_Address = InetAddress.getByName(address);
	}

	/**
	 * Returns the address as the user entered it.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return m_AddressText;
	}

	/**
	 * Returns the node type.
	 * 
	 * @return 3
	 */
	public int getNodeType()
	{
		return 3;
	}

	/**
	 * Returns the address, which identifies the node.
	 * 
	 * @return the address text
	 */
	public String getWorldWideName()
	{
		return m_Address.getHostAddress();
	}

	/**
	 * Returns the host name of the address.
	 * 
	 * @return the host name
	 */
	public String getHostName()
	{
		// For an address resolved from a name this returns that name; for one entered as numeric
		// text, InetAddress does a reverse lookup, which may block.
		return m_Address.getHostName();
	}

	/**
	 * Returns the address.
	 * 
	 * @return an InetAddress array with one element
	 */
	public Object[] getNodeInfo()
	{
		return new InetAddress[] { m_Address };
	}

	/**
	 * Takes the name the user entered for an equal node.
	 * 
	 * @param otherNode a node with the same address
	 */
	public void updateStates(DomainNode otherNode)
	{
		super.updateStates(otherNode);
		if (otherNode instanceof UnidentifiedDeviceNode && otherNode != this)
			m_AddressText = ((UnidentifiedDeviceNode) otherNode).m_AddressText;
	}

	/**
	 * Compares addresses.
	 * 
	 * @param other another node
	 * @return true for an unidentified node with the same address
	 */
	public boolean equals(Object other)
	{
		return other instanceof UnidentifiedDeviceNode
				&& m_Address.equals(((UnidentifiedDeviceNode) other).m_Address);
	}

	/**
	 * Hashes the address.
	 * 
	 * @return the hash code
	 */
	public int hashCode()
	{
		return m_Address.hashCode();
	}
}
