package zaltevo.dmv.internal;

/**
 * Keeps the device graph. The data store calls it to merge into the graph what another process
 * wrote to the shared file, passing itself as the source.
 */
public interface NodeManager
{
	/**
	 * Adds a node, with its out edges, to the graph.
	 * 
	 * @param node the node
	 * @param source who asks for the change
	 */
	void addNode(DomainNode node, Object source);

	/**
	 * Updates the graph's node that equals the given one with its settings.
	 * 
	 * @param node the node with the new settings
	 * @param source who asks for the change
	 */
	void updateNode(DomainNode node, Object source);

	/**
	 * Removes the graph's node that equals the given one.
	 * 
	 * @param node the node
	 * @param source who asks for the change
	 */
	void removeNode(DomainNode node, Object source);

	/**
	 * Adds the ends of an edge to the graph.
	 * 
	 * @param edge the edge
	 * @param source who asks for the change
	 */
	void addEdge(Edge edge, Object source);

	/**
	 * Updates the graph's edge that equals the given one with its link paths.
	 * 
	 * @param edge the edge with the new paths
	 * @param source who asks for the change
	 */
	void updateEdge(Edge edge, Object source);

	/**
	 * Removes the graph's edge that equals the given one.
	 * 
	 * @param edge the edge
	 * @param source who asks for the change
	 */
	void removeEdge(Edge edge, Object source);
}
