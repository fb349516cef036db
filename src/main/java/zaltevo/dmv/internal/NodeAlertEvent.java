/*
 * Carries an alert from a node to NodeAlertListener objects. The node is the EventObject source,
 * the alert and a type code travel alongside, and getSource narrows the source back to DomainNode.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.AlertInfo;

import java.util.EventObject;

/**
 * A node raised an alert. Types: 0 a reachability alert of the program itself, 1 an alert of
 * the device.
 */
public class NodeAlertEvent extends EventObject
{
	private static final long serialVersionUID = 7719240325896553017L;

	/** The alert. */
	private final AlertInfo m_AlertInfo;

	/** The event type. */
	private final int m_EventType;

	/**
	 * Creates the event.
	 * 
	 * @param alertInfo the alert
	 * @param eventType 0 reachability, 1 device alert
	 * @param node the node that raised it
	 */
	public NodeAlertEvent(AlertInfo alertInfo, int eventType, DomainNode node)
	{
		// EventObject rejects a null source with IllegalArgumentException, so every event has a
		// node.
		super(node);
		m_AlertInfo = alertInfo;
		m_EventType = eventType;
	}

	/**
	 * Returns the alert.
	 * 
	 * @return the alert
	 */
	public AlertInfo getAlertInfo()
	{
		return m_AlertInfo;
	}

	/**
	 * Returns the event type.
	 * 
	 * @return 0 reachability, 1 device alert
	 */
	public int getEventType()
	{
		return m_EventType;
	}

	/**
	 * Returns the node that raised the alert.
	 * 
	 * @return the node
	 */
	public DomainNode getSource()
	{
		// The cast holds because the constructor accepts only a DomainNode as the source.
		return (DomainNode) source;
	}
}
