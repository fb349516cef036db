/*
 * Overrides a JLabel's preferred size so that its height is never less than one line of the
 * label's current font.
 */
package zaltevo.v1084api04.shared;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A label whose preferred size never collapses to nothing: an empty label keeps the height of a
 * line of text so layouts do not jump when text is set later.
 */
public class WorkaroundJLabel extends JLabel
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty label.
	 */
	public WorkaroundJLabel()
	{
		super();
	}

	/**
	 * @param icon the icon shown
	 */
	public WorkaroundJLabel(Icon icon)
	{
		super(icon);
	}

	/**
	 * @return the label's preferred size, at least one text line high
	 */
	public Dimension getPreferredSize()
	{
		Dimension d = super.getPreferredSize();
		int lineHeight = getFontMetrics(getFont()).getHeight();
		// If the font's line height is 16 and the label reports a height of 0, the result keeps
		// the label's width with a height of 16; a taller label is returned unchanged.
		if (d.height < lineHeight)
			d = new Dimension(d.width, lineHeight);
		return d;
	}
}
