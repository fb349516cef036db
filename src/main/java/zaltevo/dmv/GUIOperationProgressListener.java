/*
 * Sets the progress bar to the percent carried by type 1 events, and to 100 on a type 2 event.
 * Both are traced at trace level 28, and other event types are ignored. m_Percent keeps the last
 * reported percent between events.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.OperationProgressEvent;
import zaltevo.dmv.internal.OperationProgressListener;
import zaltevo.trace.Trace;

/**
 * Updates a progress bar from operation progress events.
 */
public class GUIOperationProgressListener implements OperationProgressListener
{
	private int 		m_Percent	= 0;
	private DMVProgressBar	m_PBar;

	public GUIOperationProgressListener(DMVProgressBar pbar)
	{
		m_PBar 	= pbar;
	}

	public void operationProgressed(OperationProgressEvent evnt)
	{
		switch (evnt.getEventType())
		{
			case 2:
				m_PBar.setProgressValue(100);
				Trace.println(28, "***Progress listener got the finished event.");
				break;
			case 1:
				m_Percent = evnt.getPercent();
				Trace.printf(28, "***Progress listener got event for %d percent progress\n", new Integer(m_Percent));
				m_PBar.setProgressValue(m_Percent);
				break;
		}
	}
}
