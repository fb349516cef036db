/*
 * Keeps the values of one trap in plain fields, filled in through the setters, and hands the
 * layout to subclasses. buildSNMPMsg and buildSNMPTestMsg each ask the subclass for an ASN1Data
 * tree and pass it to BER.encode, returning the bytes. Because the fields are private, subclasses
 * read them through the getters while they build. The setters must therefore be called before a
 * build call for their values to reach the trap. The setters store what they are given without
 * checks, so unset fields stay null (or 0 for the up time).
 */
package zaltevo.dmv;

import java.net.InetAddress;
import java.net.UnknownHostException;

import zaltevo.dmv.snmp.ASN1Data;
import zaltevo.dmv.snmp.BER;
import zaltevo.dmv.snmp.EncodingException;

/**
 * Holds the contents of one SNMP trap (community, up time, node, alert text, failing component
 * and addresses) and encodes it into the BER bytes of a trap datagram. Subclasses decide the
 * message layout (SNMPv1 or SNMPv2c) and the variable bindings.
 */
public abstract class SNMPMsgPackager
{
	private String m_CommunityName;
	/**
	 * Starts at 0 until setSysupTime is called.
	 */
	private long m_SysupTime;
	private String m_NodeName;
	private String m_AlertErrCode;
	private String m_AlertTime;
	private String m_AlertMsg;
	private String m_FailingComponentType;
	private String m_FailingComponentLocation;
	/**
	 * Both addresses may stay null when they are never set.
	 */
	private InetAddress m_ControllerIP;
	private InetAddress m_FailingHostIP;

	/**
	 * Creates an empty packager.
	 */
	protected SNMPMsgPackager()
	{
	}

	/**
	 * Builds the trap message as an ASN.1 structure.
	 *
	 * @param trapNum the specific trap number
	 * @return the message
	 * @throws EncodingException if a value cannot be encoded
	 */
	protected abstract ASN1Data generateTrapMessage(byte trapNum) throws EncodingException;

	/**
	 * Builds the test trap message as an ASN.1 structure.
	 *
	 * @return the message
	 * @throws EncodingException if a value cannot be encoded
	 */
	protected abstract ASN1Data generateTestTrapMessage() throws EncodingException;

	/**
	 * Encodes the trap message.
	 *
	 * @param trapNum the specific trap number
	 * @return the BER bytes of the datagram
	 * @throws EncodingException if a value cannot be encoded
	 */
	public byte[] buildSNMPMsg(byte trapNum) throws EncodingException
	{
		// An EncodingException from either the subclass or the encoder reaches the caller
		// unchanged; no partial bytes are returned.
		return BER.encode(generateTrapMessage(trapNum));
	}

	/**
	 * Encodes the test trap message.
	 *
	 * @return the BER bytes of the datagram
	 * @throws EncodingException if a value cannot be encoded
	 */
	public byte[] buildSNMPTestMsg() throws EncodingException
	{
		// Same path as buildSNMPMsg, but the tree comes from the test layout and no trap number is
		// needed.
		return BER.encode(generateTestTrapMessage());
	}

	/** @return the community name */
	public String getCommunityName()
	{
		return m_CommunityName;
	}

	/** @param communityName the community name */
	public void setCommunityName(String communityName)
	{
		m_CommunityName = communityName;
	}

	/** @return the up time of the sender in hundredths of a second */
	public long getSysupTime()
	{
		return m_SysupTime;
	}

	/** @param sysupTime the up time of the sender in hundredths of a second */
	public void setSysupTime(long sysupTime)
	{
		m_SysupTime = sysupTime;
	}

	/** @return the name (user label) of the node the alert is about */
	public String getNodeName()
	{
		return m_NodeName;
	}

	/** @param nodeName the name (user label) of the node the alert is about */
	public void setNodeName(String nodeName)
	{
		m_NodeName = nodeName;
	}

	/** @return the error code of the alert */
	public String getAlertErrCode()
	{
		return m_AlertErrCode;
	}

	/** @param alertErrCode the error code of the alert */
	public void setAlertErrCode(String alertErrCode)
	{
		m_AlertErrCode = alertErrCode;
	}

	/** @return the time of the alert as text */
	public String getAlertTime()
	{
		return m_AlertTime;
	}

	/** @param alertTime the time of the alert as text */
	public void setAlertTime(String alertTime)
	{
		m_AlertTime = alertTime;
	}

	/** @return the description of the alert */
	public String getAlertMsg()
	{
		return m_AlertMsg;
	}

	/** @param alertMsg the description of the alert */
	public void setAlertMsg(String alertMsg)
	{
		m_AlertMsg = alertMsg;
	}

	/** @return the type of the failing component */
	public String getFailingComponentType()
	{
		return m_FailingComponentType;
	}

	/** @param failingComponentType the type of the failing component */
	public void setFailingComponentType(String failingComponentType)
	{
		m_FailingComponentType = failingComponentType;
	}

	/** @return the location of the failing component */
	public String getFailingComponentLocation()
	{
		return m_FailingComponentLocation;
	}

	/** @param failingComponentLocation the location of the failing component */
	public void setFailingComponentLocation(String failingComponentLocation)
	{
		m_FailingComponentLocation = failingComponentLocation;
	}

	/** @return the address of the controller that reported the alert, or null */
	public InetAddress getControllerIP()
	{
		return m_ControllerIP;
	}

	/** @param controllerIP the address of the controller that reported the alert */
	public void setControllerIP(InetAddress controllerIP)
	{
		m_ControllerIP = controllerIP;
	}

	/** @return the address of the failing host, or null */
	public InetAddress getFailingHostIP()
	{
		return m_FailingHostIP;
	}

	/** @param failingHostIP the address of the failing host */
	public void setFailingHostIP(InetAddress failingHostIP)
	{
		m_FailingHostIP = failingHostIP;
	}

	/**
	 * Returns the address of the machine this program runs on.
	 *
	 * @return the local host address, or the loopback address when the host name does not resolve
	 */
	public InetAddress getLocalHostIP()
	{
		// The local address is looked up on every call rather than kept in a field.
		try
		{
			return InetAddress.getLocalHost();
		}
		catch (UnknownHostException e)
		{
			// The fallback means this method always returns an address and never throws for an
			// unresolvable local name.
			return InetAddress.getLoopbackAddress();
		}
	}
}
