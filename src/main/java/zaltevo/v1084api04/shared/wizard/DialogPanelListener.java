package zaltevo.v1084api04.shared.wizard;

import java.util.EventListener;

/**
 * Told when a {@link DialogPanel}'s dialog closed; the panel's getResponse() gives the button that
 * closed it.
 */
public interface DialogPanelListener extends EventListener
{
	/**
	 * @param e the event; its source is the panel
	 */
	void panelClosed(DialogPanelEvent e);
}
