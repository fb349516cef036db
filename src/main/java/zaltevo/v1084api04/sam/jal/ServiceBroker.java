/*
 * Keeps one program-wide table that maps an array's world-wide name to the coupler managing it.
 * Names are stored as upper-case hex text, so the same bytes always reach the same entry. register
 * replaces any earlier coupler, and unregister removes an entry only for the coupler that holds
 * it. Lookups return null for unknown or null names.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;

import java.util.Hashtable;

/**
 * Finds the device coupler that manages an array in this program. Couplers register themselves
 * when they connect and leave when they shut down.
 */
public class ServiceBroker
{
	private static final ServiceBroker INSTANCE = new ServiceBroker();

	private final Hashtable<String, DeviceCoupler> m_Couplers = new Hashtable<String, DeviceCoupler>();

	private ServiceBroker()
	{
	}

	/**
	 * @return the one broker of the program
	 */
	public static ServiceBroker getInstance()
	{
		return INSTANCE;
	}

	/**
	 * @param worldWideName the array's world-wide name
	 * @param coupler the coupler that manages it
	 */
	public void register(byte[] worldWideName, DeviceCoupler coupler)
	{
		if (worldWideName != null && coupler != null)
		{
			// A null name or coupler is ignored. A second registration for the same name replaces
			// the first one.
			m_Couplers.put(BytesToHexString.getHexString(worldWideName).toUpperCase(), coupler);
		}
	}

	/**
	 * Removes the coupler if it is the one registered for the array.
	 *
	 * @param worldWideName the array's world-wide name
	 * @param coupler the coupler that shuts down
	 */
	public void unregister(byte[] worldWideName, DeviceCoupler coupler)
	{
		if (worldWideName != null)
		{
			String key = BytesToHexString.getHexString(worldWideName).toUpperCase();
			// Hashtable's own methods lock the table, so holding that lock here makes the identity
			// check and the removal one step. A coupler that re-registered the name in between is
			// therefore not removed when an older coupler shuts down.
			synchronized (m_Couplers)
			{
				if (m_Couplers.get(key) == coupler)
				{
					m_Couplers.remove(key);
				}
			}
		}
	}

	/**
	 * @param worldWideName an array's world-wide name
	 * @return the coupler that manages the array, or null
	 */
	public DeviceCoupler getDeviceWithWWN(byte[] worldWideName)
	{
		if (worldWideName == null)
		{
			return null;
		}
		return m_Couplers.get(BytesToHexString.getHexString(worldWideName).toUpperCase());
	}
}
