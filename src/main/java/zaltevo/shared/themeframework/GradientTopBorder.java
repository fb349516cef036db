/*
 * A Swing border that reserves and paints only a top band with a vertical two-colour gradient,
 * leaving the rest of the component's area untouched.
 */
package zaltevo.shared.themeframework;

import java.awt.Color;
import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A border that paints a band along the top edge, shading from one colour at its top to another
 * at its bottom. The other edges are empty.
 */
public class GradientTopBorder implements Border
{
	private final Color m_StartColor;
	private final Color m_EndColor;
	private final int m_Height;

	/**
	 * @param startColor the colour at the top edge (null: the component's background)
	 * @param endColor the colour at the band's bottom (null: the component's background)
	 * @param height the band's height in pixels
	 */
	public GradientTopBorder(Color startColor, Color endColor, int height)
	{
		m_StartColor = startColor;
		m_EndColor = endColor;
		// Negative heights are clamped to 0, so the insets never go negative and paintBorder then
		// draws nothing.
		m_Height = Math.max(0, height);
	}

	/**
	 * Paints the band.
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
	{
		if (m_Height == 0)
			return;
		// Null colours fall back to the component's background at each paint, so they follow later
		// background changes.
		Color start = m_StartColor != null ? m_StartColor : c.getBackground();
		Color end = m_EndColor != null ? m_EndColor : c.getBackground();
		// Painting on a copy keeps the gradient paint off the caller's Graphics; the copy is
		// disposed after use.
		Graphics2D g2 = (Graphics2D) g.create();
		// The gradient runs from the top edge down m_Height pixels; with a height of 4, rows y to
		// y+3 are filled.
		g2.setPaint(new GradientPaint(x, y, start, x, y + m_Height, end));
		g2.fillRect(x, y, width, m_Height);
		g2.dispose();
	}

	/**
	 * @return the band's height on top, nothing elsewhere
	 */
	public Insets getBorderInsets(Component c)
	{
		return new Insets(m_Height, 0, 0, 0);
	}

	/**
	 * @return false: the band may let the background show through
	 */
	public boolean isBorderOpaque()
	{
		return false;
	}
}
