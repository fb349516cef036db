/*
 * Describes one change to the device graph: its type, who caused it, and the added and removed
 * edges reduced to (from, to) node pairs, that is (child, parent). The edges are turned into pairs
 * in the constructor, so listeners never see the Edge objects themselves.
 */
package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * Nodes and edges were added to or removed from the device graph. Types: 1 auto-discovery done,
 * 2 one discovered device merged, 3 between the discovery and the merge of a manual discovery,
 * 4 nothing identified, 5 removed, 6 added.
 */
public class DomainChangeEvent extends EventObject
{
	private static final long serialVersionUID = 3397584120346871174L;

	/** The event type. */
	private final int m_EventType;

	/** The (node, parent) pairs of the added edges. */
	private final DomainNodeFamilyPair[] m_DiscoveredNodePairs;

	/** The (node, parent) pairs of the removed edges. */
	private final DomainNodeFamilyPair[] m_RemovedNodePairs;

	/** Who caused the change: the node provider, a device factory, the data store, a window. */
	private final Object m_Initiator;

	/**
	 * Creates the event.
	 * 
	 * @param source the node provider
	 * @param eventType the type, see the class comment
	 * @param addedEdges the added edges, or null
	 * @param removedEdges the removed edges, or null
	 * @param initiator who caused the change
	 */
	public DomainChangeEvent(Object source, int eventType, Edge[] addedEdges, Edge[] removedEdges,
			Object initiator)
	{
		super(source);
		m_EventType = eventType;
		// Null edge arrays become empty pair arrays, so the getters and toString never meet null.
		// For example, two added edges and null removed edges give added=2, removed=0.
		m_DiscoveredNodePairs = toPairs(addedEdges);
		m_RemovedNodePairs = toPairs(removedEdges);
		m_Initiator = initiator;
	}

	/**
	 * Returns the event type.
	 * 
	 * @return the type, see the class comment
	 */
	public int getEventType()
	{
		return m_EventType;
	}

	/**
	 * Returns the (node, parent) pair of each added edge.
	 * 
	 * @return the pairs, empty when nothing was added
	 */
	public DomainNodeFamilyPair[] getDiscoveredNodePairs()
	{
		// Returns the event's own array rather than a copy; writing into it changes the array for
		// anyone else holding this event.
		return m_DiscoveredNodePairs;
	}

	/**
	 * Returns the (node, parent) pair of each removed edge.
	 * 
	 * @return the pairs, empty when nothing was removed
	 */
	public DomainNodeFamilyPair[] getRemovedNodePairs()
	{
		return m_RemovedNodePairs;
	}

	/**
	 * Returns who caused the change.
	 * 
	 * @return the initiator
	 */
	public Object getInitiator()
	{
		return m_Initiator;
	}

	/**
	 * Returns the type and the number of pairs.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		// Prints only the pair counts, not the nodes, so the text stays short whatever the size of
		// the change.
		return "DomainChangeEvent[type=" + m_EventType + ", added=" + m_DiscoveredNodePairs.length
				+ ", removed=" + m_RemovedNodePairs.length + ", initiator=" + m_Initiator + "]";
	}

	/**
	 * Turns each edge into its (from, to) pair.
	 */
	private static DomainNodeFamilyPair[] toPairs(Edge[] edges)
	{
		if (edges == null)
			return new DomainNodeFamilyPair[0];
		DomainNodeFamilyPair[] pairs = new DomainNodeFamilyPair[edges.length];
		for (int i = 0; i < edges.length; i++)
			pairs[i] = new DomainNodeFamilyPair(edges[i].getFromNode(), edges[i].getToNode());
		return pairs;
	}
}
