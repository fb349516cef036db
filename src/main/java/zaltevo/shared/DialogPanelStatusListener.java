package zaltevo.shared;

import java.util.EventListener;

/**
 * Told when a dialog's status text or shown card changes.
 */
public interface DialogPanelStatusListener extends EventListener
{
	/**
	 * @param event what changed
	 */
	void panelStatusChanged(DialogPanelStatusEvent event);
}
