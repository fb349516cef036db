package zaltevo.shared;

import java.util.EventObject;

/**
 * Tells a {@link DialogPanelStatusListener} that a dialog's status changed: kind 1 a new status
 * text, kind 2 the status text was cleared, kind 3 a card to show (the text names it).
 */
public class DialogPanelStatusEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	/** Kind: a new status text. */
	public static final int STATUS_TEXT = 1;
	/** Kind: the status text was cleared. */
	public static final int STATUS_CLEARED = 2;
	/** Kind: show the named card. */
	public static final int SHOW_CARD = 3;

	private final int m_Kind;
	private final String m_Text;

	/**
	 * @param source the dialog
	 * @param kind what changed
	 */
	public DialogPanelStatusEvent(Object source, int kind)
	{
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
