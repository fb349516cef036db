/*
 * Wraps an optional inner border in a one-pixel ring that is painted only while the component owns
 * the focus. The insets always reserve that pixel, so the layout does not shift when the focus
 * moves.
 */
package zaltevo.v1084api04.shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A one-pixel frame in a highlight colour drawn only while the component has the keyboard
 * focus, around an optional inner border.
 */
public class FocusHighlightBorder implements Border
{
	private final Color m_Color;
	private final Border m_Inner;

	/**
	 * @param color the highlight colour (null: the component's foreground)
	 * @param inner a border painted inside the frame, or null
	 */
	public FocusHighlightBorder(Color color, Border inner)
	{
		m_Color = color;
		m_Inner = inner;
	}

	/**
	 * Paints the frame when the component has the focus, and the inner border.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if (c.isFocusOwner())
		{
			g.setColor(m_Color != null ? m_Color : c.getForeground());
			// Width and height are reduced by one because drawRect covers width+1 by height+1
			// pixels.
			g.drawRect(x, y, width - 1, height - 1);
		}
		if (m_Inner != null)
			m_Inner.paintBorder(c, g, x + 1, y + 1, width - 2, height - 2);
	}

	/**
	 * @return one pixel on each side plus the inner border's insets
	 */
	public Insets getBorderInsets(Component c)
	{
		Insets in = m_Inner != null ? m_Inner.getBorderInsets(c) : new Insets(0, 0, 0, 0);
		return new Insets(in.top + 1, in.left + 1, in.bottom + 1, in.right + 1);
	}

	/**
	 * @return false: nothing is painted while the component has no focus
	 */
	public boolean isBorderOpaque()
	{
		return false;
	}
}
