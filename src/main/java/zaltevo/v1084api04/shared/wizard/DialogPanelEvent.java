/*
 * Carries only the closing DialogPanel as its event source, which listeners cast back to read the
 * panel's response.
 */
package zaltevo.v1084api04.shared.wizard;

import java.util.EventObject;

/**
 * Sent to {@link DialogPanelListener}s when a {@link DialogPanel}'s dialog closed. The source is
 * the panel.
 */
public class DialogPanelEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param panel the panel whose dialog closed
	 */
	public DialogPanelEvent(DialogPanel panel)
	{
		super(panel);
	}
}
