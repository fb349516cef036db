package zaltevo.dmv;

import zaltevo.shared.LinkPath;

import java.io.Serializable;
import java.net.InetAddress;

/** 
 * Network Path represents physical network link paths for
 * SANs and IP SANs.    
 * 
 */
public class NetworkLinkPath implements LinkPath, Serializable {
	
	private InetAddress m_ipAddress = null;
	/**
	 * Status is 2 until the constructor or setLinkPathStatus assigns it.
	 */
	private int m_LinkStatus = 2;
	private int m_Version = 1;

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 8422185802490082724L;
	
	/**
	 * Constructor for NetworkLinkPath.
	 * @param ipAddress
	 * @param linkStatus
	 */
	public NetworkLinkPath(InetAddress ipAddress,  int linkStatus) {
		super();
		m_ipAddress						= ipAddress;
		m_LinkStatus 					= linkStatus;
		
		// The version is always 1; no setter exists.
		m_Version = 1;
	}
	
	/**
	 * Gets the IP address associated with this link path.
	 * @return InetAddress.
	 */
	public InetAddress getIPAddress() {
		return m_ipAddress;
	}

	/**
	 * Returns the status of this link path.
	 * @return int
	 */
	public int getLinkPathStatus() {
		return m_LinkStatus;	
	}
	
	/**
	 * Sets the status of this link path.
	 * @param status
	 */
	public void setLinkPathStatus(int status) {
		m_LinkStatus = status;
	}

	/** 
	 * Checks to see if two NetworkLinkPaths are equal.
	 * It just checks the both addresses are equal
	 * @param o
	 * @return boolean
	 */
	public boolean equals(Object o) {
		// Equality depends on the IP address only; link status and version are ignored.
		boolean ret = false;
		if ( o instanceof NetworkLinkPath )  {
			ret = m_ipAddress.equals( ((NetworkLinkPath)o).getIPAddress() );
		}
		return ret;
	}

	/** 
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		return m_ipAddress == null ? 0 : m_ipAddress.hashCode();
	}

	/** 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer("NetworkLinkPath ");
		buffer.append("-- My IP Address: ");
		buffer.append(m_ipAddress + "\n");

		return buffer.toString();
	}

}
