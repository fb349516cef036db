/*
 * Adds two helpers to JTable. One measures header and cell renderers to set column widths and one
 * shared row height. The other maps the selected view rows back to model rows and returns their
 * row objects.
 */
package zaltevo.v1084api04.shared;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A table over a model of row objects that can size its rows and columns to what they show and
 * give the objects of the selected rows.
 */
public class ObjectJTable extends JTable
{
	private static final long serialVersionUID = 1L;

	/** Pixels added around a cell's content when sizing columns. */
	private static final int COLUMN_MARGIN = 12;

	/**
	 * @param model the table model
	 */
	public ObjectJTable(TableModel model)
	{
		super(model);
	}

	/**
	 * Makes the rows as high as the tallest cell and each column as wide as its header and widest
	 * cell.
	 */
	public void setTableRowAndColumnSizes()
	{
		// Rows are at least the font height plus 4 pixels. Any taller cell raises the height for
		// all rows, because the table gets a single row height.
		int rowHeight = getFontMetrics(getFont()).getHeight() + 4;
		for (int c = 0; c < getColumnCount(); c++)
		{
			TableColumn column = getColumnModel().getColumn(c);
			int width = 0;
			TableCellRenderer headerRenderer = column.getHeaderRenderer();
			// A column without its own header renderer is measured with the header's default
			// renderer; with no header at all, only the cells count.
			if (headerRenderer == null && getTableHeader() != null)
				headerRenderer = getTableHeader().getDefaultRenderer();
			if (headerRenderer != null)
			{
				Component h = headerRenderer.getTableCellRendererComponent(this, column.getHeaderValue(), false, false, -1, c);
				width = h.getPreferredSize().width;
			}
			for (int r = 0; r < getRowCount(); r++)
			{
				Component cell = prepareRenderer(getCellRenderer(r, c), r, c);
				width = Math.max(width, cell.getPreferredSize().width);
				rowHeight = Math.max(rowHeight, cell.getPreferredSize().height);
			}
			// Example: a 40-pixel header and a widest cell of 70 give a preferred width of 82.
			column.setPreferredWidth(width + COLUMN_MARGIN);
		}
		setRowHeight(rowHeight);
	}

	/**
	 * @return the objects of the selected rows (model objects when the model holds objects,
	 *         otherwise the first column's values), in view order
	 */
	public Object[] getSelectedObjects()
	{
		int[] rows = getSelectedRows();
		Object[] objects = new Object[rows.length];
		for (int i = 0; i < rows.length; i++)
		{
			// Selected rows are view indices; converting them keeps the answer right when a row
			// sorter has reordered the view.
			int modelRow = convertRowIndexToModel(rows[i]);
			if (getModel() instanceof AbstractObjectsTableModel)
				objects[i] = ((AbstractObjectsTableModel<?>) getModel()).getObjectAtRow(modelRow);
			else
				objects[i] = getModel().getValueAt(modelRow, 0);
		}
		return objects;
	}
}
