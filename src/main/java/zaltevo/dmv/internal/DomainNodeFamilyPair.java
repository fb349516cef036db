/*
 * Holds an immutable child-and-parent pair of graph nodes, set once in the constructor and read
 * through two getters. Either end may be null, and toString handles that case instead of failing.
 */
package zaltevo.dmv.internal;

/**
 * A node of the device graph together with one of its direct parents: the two ends of an edge.
 */
public class DomainNodeFamilyPair
{
	/** The node (the from end of the edge). */
	private final DomainNode m_TheNode;

	/** Its parent (the to end of the edge). */
	private final DomainNode m_ParentNode;

	/**
	 * Creates a pair.
	 * 
	 * @param theNode the node
	 * @param parentNode its direct parent
	 */
	public DomainNodeFamilyPair(DomainNode theNode, DomainNode parentNode)
	{
		m_TheNode = theNode;
		m_ParentNode = parentNode;
	}

	/**
	 * Returns the node.
	 * 
	 * @return the node
	 */
	public DomainNode getTheNode()
	{
		return m_TheNode;
	}

	/**
	 * Returns the parent.
	 * 
	 * @return the parent
	 */
	public DomainNode getParentNode()
	{
		return m_ParentNode;
	}

	/**
	 * Returns the names of both nodes.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		// Each end is checked for null before getName is called, so a half-filled pair still gives
		// a trace text such as DomainNodeFamilyPair[x -> null].
		return "DomainNodeFamilyPair[" + (m_TheNode == null ? null : m_TheNode.getName()) + " -> "
				+ (m_ParentNode == null ? null : m_ParentNode.getName()) + "]";
	}
}
