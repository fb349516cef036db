/*
 * Builds its busy window from the parent, so subclasses supply only the operation and its
 * callbacks; a null parent means no busy window at all.
 */
package zaltevo.v1084api04.sam.util;

import java.awt.Window;

import zaltevo.v1084api04.shared.AbstractTaskAdapter;
import zaltevo.v1084api04.shared.BusyWindow;

/**
 * An {@link AbstractTaskAdapter} that makes its own busy window over the given parent.
 */
public abstract class BackgroundTaskAdapter extends AbstractTaskAdapter
{
	/**
	 * @param parent the window covered while the operation runs and parent of error dialogs
	 */
	public BackgroundTaskAdapter(Window parent)
	{
		super(parent, parent != null ? new BusyWindow(parent) : null);
	}
}
