/*
 * Holds one discovered controller's reference, its array's identifier and the addresses it is
 * managed through. StorageArrayFacade flattens these addresses, in controller order, into its list
 * of connection paths.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAIdentifier;

import java.net.InetAddress;

/**
 * One controller of an array as the domain manager found it: its reference, the array it belongs
 * to and the addresses it is managed through.
 */
public class DiscoveredController
{
	private final ControllerRef m_ControllerRef;

	private final SAIdentifier m_SAIdentifier;

	private final InetAddress[] m_Addresses;

	/**
	 * @param controllerRef the controller's reference
	 * @param saIdentifier the array's identifier (world-wide name)
	 * @param addresses the addresses the controller is managed through
	 */
	public DiscoveredController(ControllerRef controllerRef, SAIdentifier saIdentifier, InetAddress[] addresses)
	{
		m_ControllerRef = controllerRef;
		m_SAIdentifier = saIdentifier;
		// The array is cloned on the way in, and getAddresses clones it on the way out, so neither
		// the discoverer nor a caller can change the stored paths. A null list becomes an empty
		// array, which gives this controller no paths at all.
		m_Addresses = addresses == null ? new InetAddress[0] : addresses.clone();
	}

	/**
	 * @return the controller's reference
	 */
	public ControllerRef getControllerRef()
	{
		return m_ControllerRef;
	}

	/**
	 * @return the array's identifier
	 */
	public SAIdentifier getSAIdentifier()
	{
		return m_SAIdentifier;
	}

	/**
	 * @return the addresses the controller is managed through
	 */
	public InetAddress[] getAddresses()
	{
		return m_Addresses.clone();
	}
}
