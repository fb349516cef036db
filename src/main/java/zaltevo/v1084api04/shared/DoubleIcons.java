/*
 * Combines two Swing icons into one for places that take a single icon. The width is the sum of
 * both plus the gap, the height is the taller of the two, and painting centres each icon
 * vertically within that height. A null side is skipped, and the gap is counted only when both
 * sides are present, so nested DoubleIcons can chain several icons.
 */
package zaltevo.v1084api04.shared;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Two icons painted side by side as one, with a gap between them, both centred vertically.
 */
public class DoubleIcons implements Icon
{
	private final Icon m_Left;
	private final Icon m_Right;
	private final int m_Gap;

	/**
	 * @param left the left icon
	 * @param right the right icon (may itself be a DoubleIcons)
	 * @param gap the pixels between them
	 */
	public DoubleIcons(Icon left, Icon right, int gap)
	{
		m_Left = left;
		m_Right = right;
		m_Gap = gap;
	}

	/**
	 * Paints both icons.
	 */
	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		int h = getIconHeight();
		if (m_Left != null)
			m_Left.paintIcon(c, g, x, y + (h - m_Left.getIconHeight()) / 2);
		if (m_Right != null)
		{
			int rx = x + (m_Left != null ? m_Left.getIconWidth() + m_Gap : 0);
			m_Right.paintIcon(c, g, rx, y + (h - m_Right.getIconHeight()) / 2);
		}
	}

	/**
	 * @return both widths and the gap
	 */
	public int getIconWidth()
	{
		int w = 0;
		if (m_Left != null)
			w += m_Left.getIconWidth();
		if (m_Right != null)
			w += m_Right.getIconWidth() + (m_Left != null ? m_Gap : 0);
		return w;
	}

	/**
	 * @return the taller height
	 */
	public int getIconHeight()
	{
		return Math.max(m_Left != null ? m_Left.getIconHeight() : 0, m_Right != null ? m_Right.getIconHeight() : 0);
	}
}
