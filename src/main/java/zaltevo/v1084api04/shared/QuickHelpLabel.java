/*
 * Styles a non-focusable text area as a framed help note in the look and feel's tool-tip colours.
 */
package zaltevo.v1084api04.shared;

import javax.swing.BorderFactory;
import javax.swing.UIManager;

/**
 * A short help text shown at the top of a dialog: a wrapping read-only text in the tool-tip
 * colours with a thin frame.
 */
public class QuickHelpLabel extends TextAreaNoFocus
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param text the help text
	 */
	public QuickHelpLabel(String text)
	{
		super(text, 0, 50);
		setOpaque(true);
		// Each colour is set only when the look and feel defines it, so the inherited colour stays
		// otherwise. Making the area opaque lets the background colour show.
		if (UIManager.getColor("ToolTip.background") != null)
			setBackground(UIManager.getColor("ToolTip.background"));
		if (UIManager.getColor("ToolTip.foreground") != null)
			setForeground(UIManager.getColor("ToolTip.foreground"));
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
				BorderFactory.createEmptyBorder(4, 6, 4, 6)));
	}
}
