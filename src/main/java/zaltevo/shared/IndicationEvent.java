/*
 * An immutable event that carries one of several kinds of device indication in a single type. The
 * constructor takes a slot for every kind, and the type code tells the listener which slot has
 * meaning. Nothing checks that the filled slots match the type, so a getter for another kind
 * returns whatever the sender passed, by convention null, 0 or false. Listeners switch on the type
 * code and then read only the matching getter.
 */
package zaltevo.shared;

import java.util.EventObject;

/**
 * An indication that a device's monitor sends to its listeners: a new alert, a state change, a
 * new name, a firmware change, a staged firmware change, an alarm change or a lockdown change.
 * Only the members that belong to the event's type are set.
 */
public class IndicationEvent extends EventObject
{
	/**
	 * A fixed serial version keeps serialized events readable across builds as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = -2389051772901364418L;

	/** A new alert on the device; {@link #getAlertInfo()} describes it. */
	public static final int ALERT_EVENT = 1;

	/** The device's state changed; {@link #getStatus()} holds it. */
	public static final int NODESTATE_EVENT = 2;

	/** The device's name changed; {@link #getName()} holds it. */
	public static final int NODE_NAME_CHANGED_EVENT = 3;

	/** The firmware changed; {@link #getNewManagementClassName()} holds the new management class. */
	public static final int FIRMWARE_VERSION_CHANGED_EVENT = 4;

	/** Staged firmware appeared or went away. */
	public static final int STAGED_FW_CHANGED_EVENT = 6;

	/** The device entered or left lockdown; {@link #isLockedDown()} tells which. */
	public static final int LOCKDOWN_CHANGE_EVENT = 8;

	/** The event type, one of the constants of this class. */
	private final int m_Type;

	/** The alert of an alert event. */
	private final AlertInfo m_AlertInfo;

	/** The state of a state event (1 fixing, 2 needs attention, 3 optimal, 4 unresponsive). */
	private final int m_Status;

	/** The name of a name event. */
	private final String m_Name;

	/** The management class of a firmware event. */
	private final String m_NewManagementClassName;

	/** The lockdown state of a lockdown event. */
	private final boolean m_LockedDown;

	/**
	 * Creates an indication.
	 * 
	 * @param source the monitor or device that sends it
	 * @param type one of the event constants
	 * @param alertInfo the alert of an alert event, else null
	 * @param status the state of a state event, else 0
	 * @param name the new name of a name event, else null
	 * @param newManagementClassName the new management class of a firmware event, else null
	 * @param lockedDown the lockdown state of a lockdown event, else false
	 */
	public IndicationEvent(Object source, int type, AlertInfo alertInfo, int status, String name,
			String newManagementClassName, boolean lockedDown)
	{
		super(source);
		// All fields are stored as given, without validation; an unknown type code is kept as
		// well.
		m_Type = type;
		m_AlertInfo = alertInfo;
		m_Status = status;
		m_Name = name;
		m_NewManagementClassName = newManagementClassName;
		m_LockedDown = lockedDown;
	}

	/**
	 * Returns the event type.
	 * 
	 * @return one of the event constants
	 */
	public int getIndicationEventType()
	{
		return m_Type;
	}

	/**
	 * Returns the alert of an alert event.
	 * 
	 * @return the alert, or null
	 */
	public AlertInfo getAlertInfo()
	{
		return m_AlertInfo;
	}

	/**
	 * Returns the state of a state event.
	 * 
	 * @return the state
	 */
	public int getStatus()
	{
		// Meaningful only for a state event; for other types it is what the sender passed, 0 by
		// the constructor's convention.
		return m_Status;
	}

	/**
	 * Returns the new name of a name event.
	 * 
	 * @return the name, or null
	 */
	public String getName()
	{
		return m_Name;
	}

	/**
	 * Returns the new management class of a firmware event.
	 * 
	 * @return the class name, or null
	 */
	public String getNewManagementClassName()
	{
		return m_NewManagementClassName;
	}

	/**
	 * Tells whether a lockdown event reports the device locked down.
	 * 
	 * @return true if locked down
	 */
	public boolean isLockedDown()
	{
		// For types other than the lockdown event this is false by convention, so test the type
		// before reading it.
		return m_LockedDown;
	}

	/**
	 * Returns the type and values of the event.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		// Lists every slot whatever the type, so unused ones show as null, 0 or false; the alert
		// comes last through its own toString, or as null.
		return "IndicationEvent[type=" + m_Type + ", status=" + m_Status + ", name=" + m_Name
				+ ", class=" + m_NewManagementClassName + ", lockedDown=" + m_LockedDown
				+ ", alert=" + m_AlertInfo + "]";
	}
}
