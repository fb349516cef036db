/*
 * Carries, from an array node to its DeviceCouplerShutdownListener, the coupler the node dropped,
 * the indication that caused the drop, and whether a new management class is loaded. The node is
 * the event source. The flag is the only field that can change after construction, and it reads
 * false until setManagementClassAvailable is called.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.IndicationEvent;

import java.util.EventObject;

/**
 * An array node dropped its device coupler. The listener shuts the old coupler down and tells
 * the user why: a lockdown, a new management class, or a class that could not be loaded.
 */
public class DeviceCouplerShutdownEvent extends EventObject
{
	private static final long serialVersionUID = -4473187046311930624L;

	/** The coupler that was dropped. */
	private final transient DeviceCoupler m_DeviceCoupler;

	/** The indication that caused the drop, or null. */
	private final IndicationEvent m_ShutdownCause;

	/** True when a new management class is loaded in place of the old one. */
	private boolean m_IsNewManagementClassAvailable;

	/**
	 * Creates the event.
	 * 
	 * @param node the array node
	 * @param deviceCoupler the coupler it dropped
	 * @param shutdownCause the indication that caused it, or null
	 */
	public DeviceCouplerShutdownEvent(SADeviceNode node, DeviceCoupler deviceCoupler,
			IndicationEvent shutdownCause)
	{
		super(node);
		m_DeviceCoupler = deviceCoupler;
		m_ShutdownCause = shutdownCause;
	}

	/**
	 * Returns the coupler that was dropped.
	 * 
	 * @return the coupler
	 */
	public DeviceCoupler getDeviceCoupler()
	{
		return m_DeviceCoupler;
	}

	/**
	 * Returns the indication that caused the drop.
	 * 
	 * @return the indication, or null
	 */
	public IndicationEvent getShutdownCause()
	{
		return m_ShutdownCause;
	}

	/**
	 * Tells whether a new management class is loaded in place of the old one.
	 * 
	 * @return true if a new class is available
	 */
	public boolean isNewManagementClassAvailable()
	{
		return m_IsNewManagementClassAvailable;
	}

	/**
	 * Records whether a new management class is loaded in place of the old one.
	 * 
	 * @param available true if a new class is available
	 */
	public void setManagementClassAvailable(boolean available)
	{
		m_IsNewManagementClassAvailable = available;
	}
}
