/*
 * Keeps a list of device couplers and answers service lookups against it. Couplers join through
 * connectCouplerServices and leave through disconnectCouplerServices, and only a coupler in the
 * list is asked for a service. The list compares by identity and is guarded by its own monitor,
 * while couplers are queried outside that lock. Separately, getDeviceCouplerForArrayWwn searches
 * the provider's nodes for an array by world-wide name and loads its coupler without adding it to
 * the list.
 */
package zaltevo.dmv.internal;

import zaltevo.services.sa.ServiceException;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Hands out the services that the device couplers offer (support bundle collection, staged
 * firmware status, alarm status, firmware inventory, database capture...), by service name, through
 * {@link DeviceCoupler#getService(String)}, which gives null for a service the coupler does not
 * offer. A coupler is known to the broker from {@link #connectCouplerServices(DeviceCoupler)} until
 * {@link #disconnectCouplerServices(DeviceCoupler)}.
 */
public class EMWServiceBroker
{
	/** Trace component. */
	private static final int TRACE = 21;

	/** The provider whose array nodes hold the couplers. */
	private final NodeProvider m_NodeProvider;

	/** The connected couplers. */
	private final List<DeviceCoupler> m_Couplers = new ArrayList<DeviceCoupler>();

	/**
	 * Creates the broker of a node provider.
	 * 
	 * @param nodeProvider the provider
	 */
	public EMWServiceBroker(NodeProvider nodeProvider)
	{
		m_NodeProvider = nodeProvider;
	}

	/**
	 * Makes the services of a coupler available.
	 * 
	 * @param coupler the coupler
	 */
	public void connectCouplerServices(DeviceCoupler coupler)
	{
		// A null coupler is ignored, so the list never holds null.
		if (coupler == null)
			return;
		synchronized (m_Couplers)
		{
			// Membership is by identity (==), not equals. Connecting the same coupler twice leaves
			// one entry, while two distinct couplers that are equal both get entries.
			for (int i = 0; i < m_Couplers.size(); i++)
			{
				if (m_Couplers.get(i) == coupler)
					return;
			}
			m_Couplers.add(coupler);
		}
	}

	/**
	 * Withdraws the services of a coupler, before it is shut down.
	 * 
	 * @param coupler the coupler
	 */
	public void disconnectCouplerServices(DeviceCoupler coupler)
	{
		synchronized (m_Couplers)
		{
			// Removes at most the first identical entry, which is the only one since connect never
			// adds duplicates. Disconnecting an unknown or null coupler does nothing.
			for (int i = 0; i < m_Couplers.size(); i++)
			{
				if (m_Couplers.get(i) == coupler)
				{
					m_Couplers.remove(i);
					return;
				}
			}
		}
	}

	/**
	 * Returns a service of a connected coupler.
	 * 
	 * @param serviceName the name of the service
	 * @param coupler the coupler
	 * @return the service, or null if the coupler is not connected or does not offer it
	 */
	public Object getServiceForDevice(String serviceName, DeviceCoupler coupler)
	{
		// Refuses couplers that were never connected or have been disconnected, so a coupler is
		// queried only between connect and disconnect.
		if (coupler == null || !isConnected(coupler))
			return null;
		try
		{
			return coupler.getService(serviceName);
		}
		catch (RuntimeException re)
		{
			// A runtime failure inside the coupler is traced and turned into null. Callers such as
			// devicesSupportingService therefore treat a failing coupler like one that lacks the
			// service.
			Trace.println(TRACE, Level.WARNING, "EMWServiceBroker: asking " + coupler.getClass().getName()
					+ " for " + serviceName + " failed: " + re);
			Trace.printStackTrace(TRACE, Level.WARNING, re);
			return null;
		}
	}

	/**
	 * Returns the connected couplers that offer a service.
	 * 
	 * @param serviceName the name of the service
	 * @return the couplers, empty if there are none
	 */
	public DeviceCoupler[] devicesSupportingService(String serviceName)
	{
		DeviceCoupler[] couplers;
		synchronized (m_Couplers)
		{
			// Copies the list under the lock and queries each coupler outside it. A slow
			// getService then does not block connect or disconnect, and changes to the list do not
			// disturb the loop.
			couplers = m_Couplers.toArray(new DeviceCoupler[m_Couplers.size()]);
		}
		List<DeviceCoupler> result = new ArrayList<DeviceCoupler>();
		for (int i = 0; i < couplers.length; i++)
		{
			// getServiceForDevice checks the connection again, so a coupler disconnected after the
			// copy was taken is left out.
			if (getServiceForDevice(serviceName, couplers[i]) != null)
				result.add(couplers[i]);
		}
		return result.toArray(new DeviceCoupler[result.size()]);
	}

	/**
	 * Returns the coupler of the array with a world-wide name, loading it if the array node has
	 * none yet.
	 * 
	 * @param worldWideName the array's world-wide name as hex text
	 * @return the coupler
	 * @throws ServiceException NO_DEVICE_COUPLER if no array has that name,
	 *             DEVICE_COUPLER_NOT_LOADED if its coupler cannot be loaded
	 */
	public DeviceCoupler getDeviceCouplerForArrayWwn(String worldWideName) throws ServiceException
	{
		DomainNode[] nodes = m_NodeProvider.getNodes();
		for (int i = 0; i < nodes.length; i++)
		{
			// Only SADeviceNode nodes with a world-wide name are compared, ignoring case, so
			// "00a0b8" matches "00A0B8". The first match wins.
			if (nodes[i] instanceof SADeviceNode && nodes[i].getWorldWideName() != null
					&& nodes[i].getWorldWideName().equalsIgnoreCase(worldWideName))
			{
				DeviceCoupler coupler;
				try
				{
					coupler = ((SADeviceNode) nodes[i]).loadDeviceCoupler(false, true, false);
				}
				catch (NodeProviderException npe)
				{
					// The provider's error code goes into the message. A null coupler below counts
					// as a load failure too, so callers see one exception code for both cases.
					throw new ServiceException(ServiceException.DEVICE_COUPLER_NOT_LOADED,
							"The coupler of array " + worldWideName + " cannot be loaded: error " + npe.getErrorCode());
				}
				if (coupler == null)
					throw new ServiceException(ServiceException.DEVICE_COUPLER_NOT_LOADED,
							"The coupler of array " + worldWideName + " cannot be loaded");
				return coupler;
			}
		}
		// Reached when no node matched. This includes a null name, since equalsIgnoreCase(null) is
		// false.
		throw new ServiceException(ServiceException.NO_DEVICE_COUPLER, "No array " + worldWideName);
	}

	/**
	 * Tells whether the coupler is connected.
	 */
	private boolean isConnected(DeviceCoupler coupler)
	{
		// Same identity test as connect, under the same lock.
		synchronized (m_Couplers)
		{
			for (int i = 0; i < m_Couplers.size(); i++)
			{
				if (m_Couplers.get(i) == coupler)
					return true;
			}
			return false;
		}
	}
}
