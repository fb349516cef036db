/*
 * Holds one controller path of an array as an immutable record of address, host name, tray and
 * slot, all set once in the constructor.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * A controller path of an array: the controller's network address and host name, its tray and
 * its slot (1 = A, 2 = B).
 */
public class SANicAndLocationInfo
{
	/** The controller's address. */
	private final InetAddress m_NicIp;

	/** The controller's host name. */
	private final String m_HostName;

	/** The tray, kept with the path. */
	private final int m_TrayId;

	/** The slot. */
	private final int m_Slot;

	/**
	 * Creates the path record.
	 * 
	 * @param nicIp the controller's address
	 * @param hostName the controller's host name
	 * @param trayId the tray
	 * @param slot the slot, 1 for A and 2 for B
	 */
	public SANicAndLocationInfo(InetAddress nicIp, String hostName, int trayId, int slot)
	{
		m_NicIp = nicIp;
		m_HostName = hostName;
		m_TrayId = trayId;
		// The slot is stored as given. Nothing here maps it to a letter or checks that it is 1 or
		// 2.
		m_Slot = slot;
	}

	/**
	 * Returns the controller's address.
	 * 
	 * @return the address
	 */
	public InetAddress getNicIp()
	{
		// InetAddress is immutable, so returning the stored instance cannot change the record.
		return m_NicIp;
	}

	/**
	 * Returns the controller's host name.
	 * 
	 * @return the host name
	 */
	public String getHostName()
	{
		return m_HostName;
	}

	/**
	 * Returns the slot.
	 * 
	 * @return 1 for A, 2 for B
	 */
	public int getSlot()
	{
		return m_Slot;
	}
}
