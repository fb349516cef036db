/*
 * Represents one discovered host agent in the domain graph, keyed by its agent id rather than by
 * an address, so the same agent reached at several addresses maps to one node. When an equal node
 * turns up again, updateStates merges the newer one into this one, taking its host name and adding
 * its addresses. The address list is a Vector guarded by its own lock, so getNodeInfo and
 * updateStates may run on different threads.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.BytesToHexString;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Vector;

/**
 * A host that runs the host agent, through which arrays are managed in-band: type 1, or 9 for a
 * host in front of an array complex. Two server nodes are equal when their agent ids are.
 */
public class ServerNode extends DomainNode
{
	private static final long serialVersionUID = -6793325003745046532L;

	/** The host name (or the address text it was reached by). */
	private String m_HostName;

	/** The addresses the agent was reached at. */
	private final Vector<InetAddress> m_Addresses = new Vector<InetAddress>();

	/** The agent's id. */
	private final byte[] m_AgentId;

	/** True for a host in front of an array complex. */
	private final boolean m_IsComplex;

	/**
	 * Creates the node of a host agent.
	 * 
	 * @param nodeProvider the provider that owns the graph
	 * @param address the address the agent answered at
	 * @param hostName its host name
	 * @param agentId the agent's id
	 * @param isComplex true for a host in front of an array complex
	 */
	public ServerNode(NodeProvider nodeProvider, InetAddress address, String hostName,
			byte[] agentId, boolean isComplex)
	{
		super(nodeProvider);
		m_Addresses.addElement(address);
		m_HostName = hostName;
		// A null id becomes an empty array, so all agents without an id compare equal and hash
		// alike. The clone keeps later changes to the caller's array from shifting equality or the
		// hash.
		m_AgentId = agentId == null ? new byte[0] : agentId.clone();
		m_IsComplex = isComplex;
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
	 * Returns the host name.
	 * 
	 * @return the host name
	 */
	public String getHostName()
	{
		return m_HostName;
	}

	/**
	 * Returns the node type.
	 * 
	 * @return 9 for a host in front of an array complex, else 1
	 */
	public int getNodeType()
	{
		return m_IsComplex ? 9 : 1;
	}

	/**
	 * Returns the agent id as hex text, which identifies the node.
	 * 
	 * @return the agent id
	 */
	public String getWorldWideName()
	{
		return BytesToHexString.getHexString(m_AgentId);
	}

	/**
	 * Returns the addresses the agent was reached at.
	 * 
	 * @return an InetAddress array
	 */
	public Object[] getNodeInfo()
	{
		synchronized (m_Addresses)
		{
			// The copy is taken under the list lock, so size and contents match, and callers never
			// see later additions.
			return m_Addresses.toArray(new InetAddress[m_Addresses.size()]);
		}
	}

	/**
	 * Takes the host name and any new address of an equal server node.
	 * 
	 * @param otherNode a server node with the same agent id
	 */
	public void updateStates(DomainNode otherNode)
	{
		super.updateStates(otherNode);
		if (!(otherNode instanceof ServerNode) || otherNode == this)
			return;
		ServerNode other = (ServerNode) otherNode;
		if (other.m_HostName != null)
			m_HostName = other.m_HostName;
		// The other node's addresses are copied before this node's list is locked, so two nodes
		// merging into each other never hold both locks at once.
		InetAddress[] addresses = (InetAddress[]) other.getNodeInfo();
		synchronized (m_Addresses)
		{
			for (int i = 0; i < addresses.length; i++)
			{
				// contains uses InetAddress equality, so a known address is not added twice; the
				// list only grows.
				if (addresses[i] != null && !m_Addresses.contains(addresses[i]))
					m_Addresses.addElement(addresses[i]);
			}
		}
	}

	/**
	 * Compares agent ids.
	 * 
	 * @param other another node
	 * @return true for a server node with the same agent id
	 */
	public boolean equals(Object other)
	{
		return other instanceof ServerNode && Arrays.equals(m_AgentId, ((ServerNode) other).m_AgentId);
	}

	/**
	 * Hashes the agent id.
	 * 
	 * @return the hash code
	 */
	public int hashCode()
	{
		return Arrays.hashCode(m_AgentId);
	}
}
