/*
 * Reports node type 7 for an array complex reached through its virtual controllers; construction
 * and all other behaviour come unchanged from SADeviceNode.
 */
package zaltevo.dmv.internal;

/**
 * An array complex seen through its virtual controllers (type 7); otherwise an array node.
 */
public class ComplexDeviceNode extends SADeviceNode
{
	private static final long serialVersionUID = -913742205627785416L;

	/**
	 * Creates the node from the virtual controller that answered discovery.
	 * 
	 * @param nodeProvider the provider that owns the graph
	 * @param info the controller and the array data
	 */
	ComplexDeviceNode(NodeProvider nodeProvider, SAandControllerInfo info)
	{
		super(nodeProvider, info);
	}

	/**
	 * Returns the node type.
	 * 
	 * @return 7
	 */
	public int getNodeType()
	{
		return 7;
	}
}
