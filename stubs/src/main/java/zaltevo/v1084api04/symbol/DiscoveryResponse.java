package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Answer to discoverControllers: whether a host agent answered, its id, and the controllers it reaches.
 */
public class DiscoveryResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean m_ResponseFromAgent;
	private byte[] m_AgentId;
	private AccessibleController[] m_Controllers;

	/**
	 * Makes an empty DiscoveryResponse.
	 */
	public DiscoveryResponse() {
	}

	/**
	 * Returns the responseFromAgent.
	 * @return the responseFromAgent
	 */
	public boolean getResponseFromAgent() {
		return m_ResponseFromAgent;
	}

	/**
	 * Sets the responseFromAgent.
	 * @param value the new responseFromAgent
	 */
	public void setResponseFromAgent(boolean value) {
		m_ResponseFromAgent = value;
	}

	/**
	 * Returns the agentId.
	 * @return the agentId
	 */
	public byte[] getAgentId() {
		return m_AgentId;
	}

	/**
	 * Sets the agentId.
	 * @param value the new agentId
	 */
	public void setAgentId(byte[] value) {
		m_AgentId = value;
	}

	/**
	 * Returns the controllers.
	 * @return the controllers
	 */
	public AccessibleController[] getControllers() {
		return m_Controllers;
	}

	/**
	 * Sets the controllers.
	 * @param value the new controllers
	 */
	public void setControllers(AccessibleController[] value) {
		m_Controllers = value;
	}
}
