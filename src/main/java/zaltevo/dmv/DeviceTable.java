/*
 * Shows a DeviceTableModel through a TableRowSorter, so view rows and columns can differ from
 * model ones and every lookup into the model converts first. setSortOnColumn replaces the sort
 * with a single key, getSelectedEntries maps the selection back to model entries, and NameRenderer
 * adds the status icon the model gives for each row's domain node.
 */
package zaltevo.dmv;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * The table of the device view, over the DeviceTableModel. Rows can be sorted by any column
 * (View > By Name, By Status...), and several rows can be selected. The name column shows the
 * status icon of storage arrays.
 */
public class DeviceTable extends JTable
{
	private DeviceTableModel			m_Model;
	private TableRowSorter				m_Sorter;

	/**
	 * Creates the table over the model.
	 * @param model the device table model
	 */
	public DeviceTable(DeviceTableModel model)
	{
		super(model);
		m_Model = model;
		m_Sorter = new TableRowSorter(model);
		setRowSorter(m_Sorter);
		setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		setShowGrid(false);
		setFillsViewportHeight(true);
		// The renderer and the widths are attached by model column index, at construction time
		// when view and model columns are still in the same order.
		getColumnModel().getColumn(DeviceTableModel.COLUMN_NAME).setCellRenderer(new NameRenderer());
		getColumnModel().getColumn(DeviceTableModel.COLUMN_NAME).setPreferredWidth(200);
		getColumnModel().getColumn(DeviceTableModel.COLUMN_COMMENT).setPreferredWidth(200);
	}

	/**
	 * Sorts the rows on one column.
	 * @param viewColumn the column, as a view index
	 * @param ascending true for ascending order
	 */
	public void setSortOnColumn(int viewColumn, boolean ascending)
	{
		// A negative index, such as -1 for no column, leaves the sort unchanged.
		if (viewColumn < 0)
			return;
		int modelColumn = convertColumnIndexToModel(viewColumn);
		List keys = new ArrayList();
		// The single key replaces any earlier sort keys, so sorting by Status drops a previous
		// sort by Name.
		keys.add(new RowSorter.SortKey(modelColumn, ascending ? SortOrder.ASCENDING : SortOrder.DESCENDING));
		m_Sorter.setSortKeys(keys);
	}

	/**
	 * @return the entries of the selected rows, in view order
	 */
	DeviceTableModel.DeviceTableModelEntry[] getSelectedEntries()
	{
		int[] rows = getSelectedRows();
		ArrayList list = new ArrayList();
		for (int i = 0; i < rows.length; i++)
		{
			int modelRow = convertRowIndexToModel(rows[i]);
			// Rows the model no longer holds, for example after a rebuild, are left out.
			if (modelRow >= 0 && modelRow < m_Model.getRowCount())
				list.add(m_Model.getEntryAt(modelRow));
		}
		return (DeviceTableModel.DeviceTableModelEntry[])list.toArray(new DeviceTableModel.DeviceTableModelEntry[list.size()]);
	}

	/**
	 * Shows the device name with the array status icon.
	 */
	private class NameRenderer extends DefaultTableCellRenderer
	{
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column)
		{
			JLabel label = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// row is a view index and must be converted before the model is asked; a row outside
			// the model gets no icon.
			int modelRow = convertRowIndexToModel(row);
			label.setIcon(modelRow >= 0 && modelRow < m_Model.getRowCount()
				? DeviceTableModel.getStatusIcon(m_Model.getEntryAt(modelRow).getDomainNode()) : null);
			return label;
		}
	}
}
