/*
 * An immutable event whose kind and optional text are fixed at construction; the dialog it came
 * from is kept as the EventObject source.
 */
package zaltevo.shared;

import java.util.EventObject;

/**
 * Tells a {@link DialogPanelStatusListener} that a dialog's status changed: kind 1 a new status
 * text, kind 2 the status text was cleared, kind 3 a card to show (the text names it).
 */
public class DialogPanelStatusEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int m_Kind;
	private final String m_Text;

	/**
	 * @param source the dialog
	 * @param kind what changed
	 */
	public DialogPanelStatusEvent(Object source, int kind)
	{
		// Delegates with a null text, the form that fits kind 2, where no status text is carried.
		this(source, kind, null);
	}

	/**
	 * @param source the dialog
	 * @param kind what changed
	 * @param text the status text or card name
	 */
	public DialogPanelStatusEvent(Object source, int kind, String text)
	{
		super(source);
		m_Kind = kind;
		m_Text = text;
	}

	/**
	 * @return what changed (1, 2 or 3)
	 */
	public int getKind()
	{
		return m_Kind;
	}

	/**
	 * @return the status text or card name, or null
	 */
	public String getText()
	{
		return m_Text;
	}
}
