/*
 * Paints a dotted Swing border of 2-by-2-pixel squares on whichever of the four sides the
 * constructor enables, and reserves a 2-pixel inset on exactly those sides. paintBorder asks
 * getBorderInsets for the offsets of the bottom and right rows so they land inside the given
 * bounds, and it reads the dot color from the look-and-feel defaults on every paint.
 */
package zaltevo.shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

/**
 * A border made of small square dots, painted only on the selected sides.
 */

public class DottedBorder extends AbstractBorder {

    /**
     * Inset in pixels for each painted side; it equals the dot size, so one row of dots fills the
     * inset exactly.
     */
    private static final int THICKNESS = 2;
    private static final int DASH_WIDTH = 2;
    private static final int DASH_HEIGHT = 2;

    /**
     * Set once in the constructor; they decide both which rows paintBorder draws and which insets
     * are non-zero.
     */
    private boolean m_IsTopPainted;
    private boolean m_IsLeftPainted;
    private boolean m_IsBottomPainted;
    private boolean m_IsRightPainted;

    public DottedBorder(final boolean is_top_painted, final boolean is_left_painted,
            final boolean is_bottom_painted, final boolean is_right_painted) {
        m_IsTopPainted = is_top_painted;
        m_IsLeftPainted = is_left_painted;
        m_IsBottomPainted = is_bottom_painted;
        m_IsRightPainted = is_right_painted;
    }

    /**
     * Paints the border by filling a small square for each dot. The top and
     * bottom edges share one loop, the left and right edges another.
     */
    public void paintBorder(final Component c, final Graphics g,
            final int x, final int y, final int width, final int height) {
        final Insets insets = getBorderInsets(c);
        final Color oldColor = g.getColor();
        final Color border_color = UIManager.getColor("dotted.border.color");
        g.setColor(border_color);

        int top_x = 0;
        // The loop counts dot-sized cells and steps by two, so every other cell is filled; for
        // width 10, num_top is 5 and dots start at x, x+4 and x+8.
        int num_top = Math.round((width / DASH_WIDTH));
        for (int top_index = 0; top_index <= num_top; top_index += 2) {
            top_x = x + (DASH_WIDTH * top_index);

            if (m_IsTopPainted) {
                g.fillRect(top_x, y, DASH_WIDTH, DASH_HEIGHT);
            }

            if (m_IsBottomPainted) {
                // This branch runs only when the bottom is painted, so insets.bottom is 2 and the
                // row covers the last two pixels of the height.
                g.fillRect(top_x, y + height - insets.bottom, DASH_WIDTH, DASH_HEIGHT);
            }
        }

        int left_y = 0;
        int num_left = Math.round((height / DASH_HEIGHT));
        for (int left_index = 0; left_index <= num_left; left_index += 2) {
            left_y = y + (DASH_HEIGHT * left_index);

            if (m_IsLeftPainted) {
                g.fillRect(x, left_y, DASH_WIDTH, DASH_HEIGHT);
            }

            if (m_IsRightPainted) {
                g.fillRect(x + width - insets.right, left_y, DASH_WIDTH, DASH_HEIGHT);
            }
        }

        // Puts back the caller's color so later painting on the same Graphics is not drawn in the
        // border color.
        g.setColor(oldColor);
    }

    public Insets getBorderInsets(final Component c)   {
        final int top = m_IsTopPainted ? THICKNESS : 0;
        final int left = m_IsLeftPainted ? THICKNESS : 0;
        final int bottom = m_IsBottomPainted ? THICKNESS : 0;
        final int right = m_IsRightPainted ? THICKNESS : 0;
        return  new Insets(top, left, bottom, right);
    }

    public Insets getBorderInsets(final Component c, final Insets insets) {
        final Insets sides = getBorderInsets(c);
        // Fills the caller's Insets in place and returns that same object rather than a new one.
        insets.set(sides.top, sides.left, sides.bottom, sides.right);
        return insets;
    }
}
