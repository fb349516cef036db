/*
 * Keeps a read-only DefaultTableModel built from the column names and refills it from a list of
 * rows. The auto-created row sorter gives header-click sorting, and setModel turns it on again for
 * any model.
 */
package zaltevo.v1084api04.shared;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * A table that sorts by a click on a column header. It starts with a plain model holding the
 * given column names, which {@link #setData(ArrayList)} fills; another model may be set.
 */
public class SimpleSortableJTable extends ObjectJTable
{
	private static final long serialVersionUID = 1L;

	private final String[] m_ColumnNames;

	/**
	 * @param columnNames the column names of the starting model
	 */
	public SimpleSortableJTable(String[] columnNames)
	{
		super(new DefaultTableModel(columnNames, 0)
		{
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		});
		// The names are cloned, so later changes to the caller's array do not alter the columns of
		// a model that setData rebuilds.
		m_ColumnNames = columnNames.clone();
		setAutoCreateRowSorter(true);
	}

	/**
	 * Replaces the rows of the starting model.
	 *
	 * @param rows one list of cell values per row
	 */
	@SuppressWarnings("rawtypes")
	public void setData(ArrayList rows)
	{
		// When another kind of model is set, setData builds a fresh one with the starting columns
		// and installs it after filling.
		DefaultTableModel model = getModel() instanceof DefaultTableModel ? (DefaultTableModel) getModel()
				: new DefaultTableModel(m_ColumnNames, 0);
		model.setRowCount(0);
		for (Object row : rows)
		{
			// A List or an array gives one cell per element; any other object becomes a one-cell
			// row.
			if (row instanceof List)
				model.addRow(((List) row).toArray());
			else if (row instanceof Object[])
				model.addRow((Object[]) row);
			else
				model.addRow(new Object[] { row });
		}
		if (getModel() != model)
			setModel(model);
	}

	/**
	 * Sets the model and keeps sorting on.
	 *
	 * @param model the model
	 */
	public void setModel(TableModel model)
	{
		super.setModel(model);
		setAutoCreateRowSorter(true);
	}
}
