/*
 * Base for one download or activation job for one array: a subclass supplies run and reports each
 * step through fireProgress, which delivers it synchronously to every listener. The operation
 * codes select the kind of job when the coupler creates it. The event names tell listeners where
 * the job stands, and the event's new value carries the detail. The array's world-wide name is
 * fixed at construction, so a listener that follows several jobs can tell them apart.
 */
package zaltevo.fwutility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * One download or activation job for one array, run on the
 * {@link CFWDownloadAndActivateThreadPool}. Its progress reaches the listeners as
 * PropertyChangeEvents named by the constants below (the listeners compare names by identity).
 */
public abstract class AbstractDownloadProgressThread implements Runnable
{
	/** Operation code: download a firmware file. */
	public static final int OPERATION_DOWNLOAD_FIRMWARE = 0;
	/** Operation code: activate the staged firmware (the code the upgrade window passes). */
	public static final int OPERATION_ACTIVATE = 1;
	/** Operation code: download an NVSRAM file. */
	public static final int OPERATION_DOWNLOAD_NVSRAM = 2;

	/** The transfer started. */
	public static final String FW_DOWNLOAD_START = "FW_DOWNLOAD_START";
	/** Transfer progress; value = Integer 0..100. */
	public static final String FW_DOWNLOAD_PERCENT_COMPLETE = "FW_DOWNLOAD_PERCENT_COMPLETE";
	/** The image is staged on the array. */
	public static final String FW_DOWNLOAD_COMPLETE = "FW_DOWNLOAD_COMPLETE";
	/** The transfer failed; value = the reason. */
	public static final String FW_DOWNLOAD_ERROR = "FW_DOWNLOAD_ERROR";
	/** The activation started. */
	public static final String FW_ACTIVATION_START = "FW_ACTIVATION_START";
	/** The array runs the activated firmware. */
	public static final String FW_ACTIVATION_COMPLETE = "FW_ACTIVATION_COMPLETE";
	/** The activation failed; value = the reason. */
	public static final String FW_ACTIVATION_ERROR = "FW_ACTIVATION_ERROR";
	/** The array did not come back with the new firmware in time. */
	public static final String FW_ACTIVATION_TIMEOUT = "FW_ACTIVATION_TIMEOUT";
	/** The array asked for its password and refused the one given. */
	public static final String FW_PASSWORD_FAILED = "FW_PASSWORD_FAILED";

	private final PropertyChangeSupport m_Support = new PropertyChangeSupport(this);
	/**
	 * Kept as given, without a copy, and getArrayWWN returns the same array, so a caller that
	 * changes these bytes changes the job's identity.
	 */
	private final byte[] m_ArrayWWN;

	/**
	 * @param arrayWWN the world-wide name of the array the job is for
	 */
	protected AbstractDownloadProgressThread(byte[] arrayWWN)
	{
		m_ArrayWWN = arrayWWN;
	}

	/**
	 * @return the world-wide name of the array the job is for
	 */
	public byte[] getArrayWWN()
	{
		return m_ArrayWWN;
	}

	/**
	 * Adds a progress listener.
	 *
	 * @param listener the listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener)
	{
		m_Support.addPropertyChangeListener(listener);
	}

	/**
	 * Reports one progress step to every listener.
	 *
	 * @param name one of the event name constants
	 * @param value the step's detail, or null
	 */
	protected void fireProgress(String name, Object value)
	{
		// A null old value means the event is never suppressed as unchanged, so repeated steps
		// such as 50 percent followed by 50 percent are both delivered.
		m_Support.firePropertyChange(new PropertyChangeEvent(this, name, null, value));
	}
}
