/*
 * Holds the two addresses of one support server as read from the server list. The values are fixed
 * at creation, and the constructor is package-private, so only classes of this package build
 * entries.
 */
package zaltevo.dmv.phonehome;

/**
 * One support server of remote status notification: the address that hands out session keys
 * and the address that takes uploads.
 */
public class EMRSServer
{
	/** The name of the server in the server list. */
	private final String m_Name;

	/** The address that hands out session keys. */
	private final String m_SessionKeyAccessPoint;

	/** The address that takes uploads. */
	private final String m_UploadAccessPoint;

	/**
	 * Creates a server entry.
	 *
	 * @param name the name of the server in the server list
	 * @param sessionKeyAccessPoint the address that hands out session keys
	 * @param uploadAccessPoint the address that takes uploads
	 */
	EMRSServer(String name, String sessionKeyAccessPoint, String uploadAccessPoint)
	{
		m_Name = name;
		m_SessionKeyAccessPoint = sessionKeyAccessPoint;
		m_UploadAccessPoint = uploadAccessPoint;
	}

	/**
	 * Returns the name of the server in the server list.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return m_Name;
	}

	/**
	 * Returns the address that hands out session keys.
	 *
	 * @return the URL text
	 */
	public String getSessionKeyAccessPoint()
	{
		// Entries built by EMRSWebServerConfig hold trimmed text that was checked as an http or
		// https URL.
		return m_SessionKeyAccessPoint;
	}

	/**
	 * Returns the address that takes uploads.
	 *
	 * @return the URL text
	 */
	public String getUploadAccessPoint()
	{
		return m_UploadAccessPoint;
	}

	/**
	 * Describes the server for traces and messages.
	 *
	 * @return the name and the session key address
	 */
	public String toString()
	{
		// EMRSWebServerConfig traces its server list with this text, one entry per server.
		return m_Name + " (" + m_SessionKeyAccessPoint + ")";
	}
}
