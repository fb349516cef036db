/*
 * Pins each line-wrapping text area in a component tree to the height its wrapped text needs. The
 * public method walks containers depth first, and the helper measures each area at a fixed width.
 */
package zaltevo.v1084api04.shared.wizard;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JTextArea;
import javax.swing.text.JTextComponent;

/**
 * Layout helpers for panels holding wrapping text.
 */
public final class LayoutUtilities
{
	private LayoutUtilities()
	{
	}

	/**
	 * Gives every wrapping text area in the container (at any depth) the preferred height its
	 * text needs at its current width, or at its column width when it has no width yet, so that
	 * layouts leave room for every wrapped line.
	 *
	 * @param container the container to walk
	 */
	public static void adjustAllPreferredSizesForLineWrap(Container container)
	{
		for (Component c : container.getComponents())
		{
			// Wrapping areas are measured and not descended into; other text components are
			// skipped, and only plain containers are walked further.
			if (c instanceof JTextArea && ((JTextArea) c).getLineWrap())
				adjustPreferredSizeForLineWrap((JTextArea) c);
			else if (c instanceof Container && !(c instanceof JTextComponent))
				adjustAllPreferredSizesForLineWrap((Container) c);
		}
	}

	/**
	 * @param area a wrapping text area whose preferred height is set from its wrapped text
	 */
	private static void adjustPreferredSizeForLineWrap(JTextArea area)
	{
		int width = area.getWidth();
		if (width <= 0)
		{
			// For example, no width and 0 columns gives 40 columns; with an 'm' 7 pixels wide that
			// is 280 pixels.
			int columns = area.getColumns() > 0 ? area.getColumns() : 40;
			width = columns * area.getFontMetrics(area.getFont()).charWidth('m');
		}
		// Clearing the pinned size, then setting the width with a huge height, makes
		// getPreferredSize measure the text wrapped at that width.
		area.setPreferredSize(null);
		area.setSize(width, Short.MAX_VALUE);
		Dimension d = area.getPreferredSize();
		area.setPreferredSize(new Dimension(width, d.height));
	}
}
