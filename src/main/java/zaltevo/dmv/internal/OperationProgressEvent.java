/*
 * Reports the progress of a long operation to OperationProgressListener objects as a percentage
 * plus a phase code. The source is whatever object the operation works on.
 */
package zaltevo.dmv.internal;

import java.util.EventObject;

/**
 * How far a long operation has come. Types: 0 started, 1 in progress, 2 done.
 */
public class OperationProgressEvent extends EventObject
{
	private static final long serialVersionUID = 2290451236716645117L;

	/** The percentage done. */
	private final int m_Percent;

	/** The event type. */
	private final int m_EventType;

	/**
	 * Creates the event.
	 * 
	 * @param source the node provider or the node the operation works on
	 * @param percent the percentage done, 0 to 100
	 * @param eventType 0 started, 1 in progress, 2 done
	 */
	public OperationProgressEvent(Object source, int percent, int eventType)
	{
		super(source);
		// Neither value is checked. Keeping the percentage within 0 to 100 and the type to a known
		// code is up to the code that fires the event.
		m_Percent = percent;
		m_EventType = eventType;
	}

	/**
	 * Returns the percentage done.
	 * 
	 * @return 0 to 100
	 */
	public int getPercent()
	{
		return m_Percent;
	}

	/**
	 * Returns the event type.
	 * 
	 * @return 0 started, 1 in progress, 2 done
	 */
	public int getEventType()
	{
		return m_EventType;
	}
}
