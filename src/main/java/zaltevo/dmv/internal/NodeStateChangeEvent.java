/*
 * Carries a change of an array node to NodeStateChangeListener objects, with the node as the
 * EventObject source plus a type code. The constructor accepts only an SADeviceNode, which is what
 * makes the cast in getSource hold.
 */
package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * The state of an array node changed. Types: 1 label, 2 status, 3 staged firmware.
 */
public class NodeStateChangeEvent extends EventObject
{
	private static final long serialVersionUID = -1452318006871125560L;

	/** The event type. */
	private final int m_EventType;

	/**
	 * Creates the event.
	 * 
	 * @param eventType 1 label, 2 status, 3 staged firmware
	 * @param node the array node that changed
	 */
	public NodeStateChangeEvent(int eventType, SADeviceNode node)
	{
		// A null node makes EventObject throw IllegalArgumentException.
		super(node);
		m_EventType = eventType;
	}

	/**
	 * Returns the event type.
	 * 
	 * @return 1 label, 2 status, 3 staged firmware
	 */
	public int getEventType()
	{
		return m_EventType;
	}

	/**
	 * Returns the array node that changed.
	 * 
	 * @return the node
	 */
	public SADeviceNode getSource()
	{
		return (SADeviceNode) source;
	}
}
