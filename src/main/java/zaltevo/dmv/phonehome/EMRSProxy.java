/*
 * Holds the outcome of deciding how one support server address is reached: the proxy to open
 * connections with and the proxy credentials read from the settings. Instances are built by
 * EMRSRuntimeManager.getProxy and do not change after construction.
 */
package zaltevo.dmv.phonehome;

import java.net.Proxy;

/**
 * The way to reach one support server address: directly or through a proxy, with the proxy
 * credentials when they are set.
 */
public class EMRSProxy
{
	/** The proxy, {@link Proxy#NO_PROXY} for a direct connection. */
	private final Proxy m_Proxy;

	/** The proxy user name, or null. */
	private final String m_UserName;

	/** The proxy password, or null. */
	private final String m_Password;

	/**
	 * Creates the connection choice.
	 *
	 * @param proxy the proxy, {@link Proxy#NO_PROXY} for a direct connection
	 * @param userName the proxy user name, or null
	 * @param password the proxy password, or null
	 */
	EMRSProxy(Proxy proxy, String userName, String password)
	{
		m_Proxy = proxy;
		m_UserName = userName;
		m_Password = password;
	}

	/**
	 * Returns the proxy to open connections with.
	 *
	 * @return the proxy, {@link Proxy#NO_PROXY} for a direct connection
	 */
	Proxy getProxy()
	{
		return m_Proxy;
	}

	/**
	 * Tells whether credentials are to be sent to the proxy.
	 *
	 * @return true for a proxy with a user name and password
	 */
	boolean hasCredentials()
	{
		// When a PAC file answers DIRECT the proxy is NO_PROXY, so stored credentials are not sent
		// even when they are set.
		return m_Proxy.type() != Proxy.Type.DIRECT && m_UserName != null && m_Password != null;
	}

	/**
	 * Returns the proxy user name.
	 *
	 * @return the user name, or null
	 */
	String getUserName()
	{
		return m_UserName;
	}

	/**
	 * Returns the proxy password.
	 *
	 * @return the password, or null
	 */
	String getPassword()
	{
		return m_Password;
	}

	/**
	 * Describes the choice for traces, without the password.
	 *
	 * @return the proxy and user name
	 */
	public String toString()
	{
		// The password is left out of this text so that traces never carry it.
		return "EMRSProxy[" + m_Proxy + (m_UserName != null ? ", user " + m_UserName : "") + "]";
	}
}
