/*
 * Holds one node's edges in two Vectors: in edges from its children and out edges to its parents.
 * It hands out array copies, so callers can walk them while the lists change. Adding differs by
 * side: addInEdge merges a new edge that is equal to a stored one into the stored one, keeping one
 * in edge per child, while addOutEdge only refuses the very same instance. Removal goes by equals
 * on both sides.
 */
package zaltevo.dmv.internal;

import java.io.Serializable;
import java.util.Vector;

/**
 * The edges of one node: the in edges from its children and the out edges to its parents.
 */
public class Connectivity implements Serializable
{
	private static final long serialVersionUID = -5170936028147263307L;

	/** The edges from the children. */
	private final Vector<Edge> m_InEdges = new Vector<Edge>();

	/** The edges to the parents. */
	private final Vector<Edge> m_OutEdges = new Vector<Edge>();

	/**
	 * Creates the edges of a node.
	 * 
	 * @param inEdges the in edges, or null
	 * @param outEdges the out edges, or null
	 */
	public Connectivity(Edge[] inEdges, Edge[] outEdges)
	{
		if (inEdges != null)
		{
			for (int i = 0; i < inEdges.length; i++)
				m_InEdges.addElement(inEdges[i]);
		}
		if (outEdges != null)
		{
			for (int i = 0; i < outEdges.length; i++)
				m_OutEdges.addElement(outEdges[i]);
		}
	}

	/**
	 * Returns the in edges.
	 * 
	 * @return a copy, never null
	 */
	public Edge[] getInEdges()
	{
		synchronized (m_InEdges)
		{
			// Locking the Vector itself keeps size and toArray on one snapshot; a later add or
			// remove does not touch the returned array.
			return m_InEdges.toArray(new Edge[m_InEdges.size()]);
		}
	}

	/**
	 * Returns the out edges, in the order they were added.
	 * 
	 * @return a copy, never null
	 */
	public Edge[] getOutEdges()
	{
		synchronized (m_OutEdges)
		{
			return m_OutEdges.toArray(new Edge[m_OutEdges.size()]);
		}
	}

	/**
	 * Adds an in edge. An equal edge already there (same from and to nodes, such as the edge of a
	 * second controller of one array behind a host agent) takes the new edge's link paths
	 * instead, so each child has one in edge here.
	 * 
	 * @param edge the edge
	 */
	public void addInEdge(Edge edge)
	{
		Edge[] edges = getInEdges();
		for (int i = 0; i < edges.length; i++)
		{
			// The stored edge is kept, and the new one is dropped after lending its link paths.
			// With e1 stored and an equal e2 added, only e1 remains, and removeInEdge(e2) still
			// finds e1 by equals. The identity test lets a second add of e1 itself fall through to
			// addOnce, which ignores it.
			if (edges[i] != edge && edges[i].equals(edge))
			{
				edges[i].updateStates(edge, false);
				return;
			}
		}
		addOnce(m_InEdges, edge);
	}

	/**
	 * Adds an out edge, unless this very edge is already there.
	 * 
	 * @param edge the edge
	 */
	public void addOutEdge(Edge edge)
	{
		// Identity only: two distinct but equal out edges are both kept.
		addOnce(m_OutEdges, edge);
	}

	/**
	 * Removes the first in edge equal to the given one.
	 * 
	 * @param edge the edge
	 */
	public void removeInEdge(Edge edge)
	{
		m_InEdges.removeElement(edge);
	}

	/**
	 * Removes the first out edge equal to the given one.
	 * 
	 * @param edge the edge
	 */
	public void removeOutEdge(Edge edge)
	{
		m_OutEdges.removeElement(edge);
	}

	/**
	 * Lists the edges.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		StringBuffer text = new StringBuffer("Connectivity: in edges:");
		Edge[] edges = getInEdges();
		for (int i = 0; i < edges.length; i++)
			text.append(edges[i]);
		text.append("\n out edges:");
		edges = getOutEdges();
		for (int i = 0; i < edges.length; i++)
			text.append(edges[i]);
		return text.toString();
	}

	/**
	 * Adds the edge unless this very instance is already in the list.
	 */
	private static void addOnce(Vector<Edge> edges, Edge edge)
	{
		synchronized (edges)
		{
			// The scan and the add happen under one lock on the list, so two threads adding the
			// same instance cannot both append it.
			for (int i = 0; i < edges.size(); i++)
			{
				if (edges.elementAt(i) == edge)
					return;
			}
			edges.addElement(edge);
		}
	}
}
