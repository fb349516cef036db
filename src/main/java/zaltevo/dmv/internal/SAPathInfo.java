/*
 * Holds, as an immutable record, one controller path of an array that is missing from the
 * configuration. The constructor stores the values without checks. The code that builds these
 * records is what gives an unknown controller a null address and -1 for tray and slot, so readers
 * must test for null and -1 before using the location.
 */
package zaltevo.dmv.internal;

import java.net.InetAddress;

/**
 * A controller path of an array that is missing from the configuration (an incompletely managed
 * array): the array's name and the controller's address, host name, tray and slot. An unknown
 * controller has no address and tray and slot -1.
 */
public class SAPathInfo
{
	/** The array's name. */
	private final String m_ArrayName;

	/** The controller's address, or null. */
	private final InetAddress m_IPAddress;

	/** The controller's host name, or null. */
	private final String m_HostName;

	/** The tray, or -1. */
	private final int m_TrayId;

	/** The slot, or -1. */
	private final int m_Slot;

	/**
	 * Creates the path record.
	 * 
	 * @param arrayName the array's name
	 * @param ipAddress the controller's address, or null
	 * @param hostName the controller's host name, or null
	 * @param trayId the tray, or -1
	 * @param slot the slot, or -1
	 */
	public SAPathInfo(String arrayName, InetAddress ipAddress, String hostName, int trayId, int slot)
	{
		m_ArrayName = arrayName;
		m_IPAddress = ipAddress;
		m_HostName = hostName;
		m_TrayId = trayId;
		m_Slot = slot;
	}

	/**
	 * Returns the array's name.
	 * 
	 * @return the name
	 */
	public String getArrayName()
	{
		return m_ArrayName;
	}

	/**
	 * Returns the controller's address.
	 * 
	 * @return the address, or null
	 */
	public InetAddress getIPAddress()
	{
		// Null for an unknown controller, so check it before using the address, for example to
		// open a connection.
		return m_IPAddress;
	}

	/**
	 * Returns the controller's host name.
	 * 
	 * @return the host name, or null
	 */
	public String getHostName()
	{
		return m_HostName;
	}

	/**
	 * Returns the tray.
	 * 
	 * @return the tray, or -1
	 */
	public int getTrayId()
	{
		// Only -1 marks an unknown tray.
		return m_TrayId;
	}

	/**
	 * Returns the slot.
	 * 
	 * @return the slot, or -1
	 */
	public int getSlot()
	{
		// Only -1 marks an unknown slot.
		return m_Slot;
	}
}
