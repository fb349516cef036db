package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * Finds the devices of one kind and builds their nodes. The node provider asks each registered
 * factory in turn.
 */
public interface DeviceFactory
{
	/**
	 * Discovers the devices on the network and merges them into the graph.
	 * 
	 * @return the edges that were added, or null
	 */
	Edge[] startAutoDiscovery();

	/**
	 * Asks a host again for the devices behind it.
	 * 
	 * @param node the host (a server node)
	 * @return the nodes found, the host's new node first
	 * @throws NodeProviderException if the host cannot be reached
	 */
	DomainNode[] refreshNode(DomainNode node) throws NodeProviderException;

	/**
	 * Checks every link path of an array again and updates its state.
	 * 
	 * @param array the array node
	 */
	void refreshArray(SADeviceNode array);

	/**
	 * Builds the nodes of the devices that answer at an address, without merging them.
	 * 
	 * @param address the address
	 * @return the nodes found, the first to be merged
	 * @throws NodeProviderException if nothing can be discovered there
	 */
	DomainNode[] discoverDevices(InetAddress address) throws NodeProviderException;

	/**
	 * Starts the factory's monitoring.
	 */
	void start();

	/**
	 * Stops the factory's monitoring and discovery.
	 */
	void stop();
}
