/*
 * Tracks the view row under the mouse through mouse listeners, repaints when that row changes, and
 * lets prepareRenderer colour the row whenever one of its cells is rendered.
 */
package zaltevo.v1084api04.shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * A table that highlights the row under the mouse pointer.
 */
public class HighlightTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/** The view row under the pointer, or -1. */
	private int m_RolloverRow = -1;

	/**
	 * An empty table; the caller sets the model.
	 */
	public HighlightTable()
	{
		super();
		MouseAdapter tracker = new MouseAdapter()
		{
			public void mouseMoved(MouseEvent e)
			{
				// rowAtPoint gives -1 below the last row, which clears the highlight the same way
				// leaving the table does.
				setRolloverRow(rowAtPoint(e.getPoint()));
			}

			public void mouseExited(MouseEvent e)
			{
				setRolloverRow(-1);
			}
		};
		addMouseListener(tracker);
		addMouseMotionListener(tracker);
	}

	/**
	 * @param row the view row under the pointer, or -1
	 */
	private void setRolloverRow(int row)
	{
		if (row != m_RolloverRow)
		{
			m_RolloverRow = row;
			repaint();
		}
	}

	/**
	 * Gives the row under the pointer the highlight background.
	 */
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c = super.prepareRenderer(renderer, row, column);
		// Selected rows keep the renderer's selection colour; other rows are reset to the table
		// background, because renderers are shared across cells and would otherwise keep an
		// earlier highlight.
		if (row == m_RolloverRow && !isRowSelected(row))
		{
			Color highlight = UIManager.getColor("Table.dropLineColor");
			Color selection = getSelectionBackground();
			c.setBackground(highlight != null ? highlight.brighter() : selection.brighter());
		}
		else if (!isRowSelected(row))
		{
			c.setBackground(getBackground());
		}
		return c;
	}
}
