/*
 * Base for one health check of an array: a subclass supplies run and reports each finding through
 * fireCondition to every listener added beforehand. Each check carries its CheckType, fixed at
 * construction, so listeners can tell a preflight check from an upgrade check. Listeners are
 * called synchronously, on whatever thread runs the check.
 */
package zaltevo.fwutility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One health check of an array, run on the {@link CFWUpgradeConditionsChecker}. Each finding is
 * reported to the listeners as a PropertyChangeEvent whose name is one of the constants below (the
 * listeners compare the names by identity, so only these constants may be used); a check ends with
 * exactly one of the "AllConditionsOK" events or with at least one problem event.
 */
public abstract class AbstractCheckConditionsThread implements Runnable
{
	/**
	 * The kind of check: PREFLIGHT before a download, UPGRADE before an activation.
	 */
	public enum CheckType
	{
		/** Checks the array's state before a download. */
		PREFLIGHT,
		/** Checks the staged firmware against the array before an activation. */
		UPGRADE
	}

	/** No problem found, the array is optimal. */
	public static final String ALL_CONDITIONS_OK_OPTIMAL = "AllConditionsOK-Optimal";
	/** No blocking problem found, but the array needs attention. */
	public static final String ALL_CONDITIONS_OK_NEEDS_ATTENTION = "AllConditionsOK-NeedsAttention";
	/** The array does not answer. */
	public static final String ARRAY_IS_UNRESPONSIVE = "ArrayIsUnresponsive";
	/** A controller is not optimal. */
	public static final String NONOPTIMAL_CONTROLLER = "NonoptimalController";
	/** The staged firmware needs more configuration data capacity than the array has; value = array name. */
	public static final String INVALID_DACSTORE_REGION = "InvalidDACstoreRegion";
	/** The array's management class is not the one the coupler was loaded for. */
	public static final String MANAGEMENT_CLASS_CHANGE = "ManagementClassChange";
	/** The check itself failed. */
	public static final String ERROR_OCCURRED = "ErrorOccurred";
	/** The array asked for its password and none was given. */
	public static final String PASSWORD_NOT_PROVIDED = "PasswordNotProvided";

	/**
	 * Uses this check as the event source, so listeners can recognise check findings with an
	 * instanceof test on getSource.
	 */
	private final PropertyChangeSupport m_Support = new PropertyChangeSupport(this);
	private final CheckType m_CheckType;

	/**
	 * @param checkType the kind of check
	 */
	protected AbstractCheckConditionsThread(CheckType checkType)
	{
		m_CheckType = checkType;
	}

	/**
	 * @return the kind of check
	 */
	public CheckType getCheckType()
	{
		return m_CheckType;
	}

	/**
	 * Adds a listener for the findings.
	 *
	 * @param listener the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		// Listeners added after a finding was fired do not receive it, so they must be added
		// before the check is queued.
		m_Support.addPropertyChangeListener(listener);
	}

	/**
	 * Reports one finding to every listener.
	 *
	 * @param name one of the event name constants
	 * @param value the finding's detail, or null
	 */
	protected void fireCondition(String name, Object value)
	{
		// Passes null as the old value. PropertyChangeSupport skips an event only when its old and
		// new values are equal and non-null, so every finding is delivered, including a repeated
		// one with the same detail. Listeners run synchronously on the thread that calls this
		// method.
		m_Support.firePropertyChange(new PropertyChangeEvent(this, name, null, value));
	}
}
