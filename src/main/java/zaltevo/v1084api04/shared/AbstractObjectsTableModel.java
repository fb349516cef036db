/*
 * Keeps the table's rows as a private list of objects and fires the matching AbstractTableModel
 * event on each change, so attached tables update the affected rows. Cell values are delegated to
 * getColumnAt; the column count stays for subclasses.
 */
package zaltevo.v1084api04.shared;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A table model whose rows are objects: subclasses say what each column shows of a row's object
 * ({@link #getColumnAt(Object, int)}) and give the column count and names.
 *
 * @param <T> the type of the row objects
 */
public abstract class AbstractObjectsTableModel<T> extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** The row objects in model order. */
	private final List<T> m_Rows = new ArrayList<T>();

	/**
	 * An empty model.
	 */
	public AbstractObjectsTableModel()
	{
	}

	/**
	 * @param rowObject a row's object
	 * @param column a column index
	 * @return what the column shows for the object
	 */
	protected abstract Object getColumnAt(T rowObject, int column);

	/**
	 * @return the number of rows
	 */
	public int getRowCount()
	{
		return m_Rows.size();
	}

	/**
	 * @return getColumnAt of the row's object
	 */
	public Object getValueAt(int row, int column)
	{
		// row is a model index; out-of-range values throw from List.get.
		return getColumnAt(m_Rows.get(row), column);
	}

	/**
	 * @param row a model row index
	 * @return its object
	 */
	public T getObjectAtRow(int row)
	{
		return m_Rows.get(row);
	}

	/**
	 * @param rowObject an object
	 * @return its model row index, or -1
	 */
	public int getRowForObject(Object rowObject)
	{
		// Uses equals, so the first row equal to the object is found, not necessarily the same
		// instance.
		return m_Rows.indexOf(rowObject);
	}

	/**
	 * Appends a row.
	 *
	 * @param rowObject its object
	 */
	public void addRow(T rowObject)
	{
		m_Rows.add(rowObject);
		// The new row is always last, so with 3 rows after adding, the event names row 2.
		fireTableRowsInserted(m_Rows.size() - 1, m_Rows.size() - 1);
	}

	/**
	 * Removes a row.
	 *
	 * @param row its model index
	 */
	public void removeRow(int row)
	{
		m_Rows.remove(row);
		// The event is fired after removal and uses the old index.
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Removes every row.
	 */
	public void clear()
	{
		int n = m_Rows.size();
		m_Rows.clear();
		// No event for a model that was already empty, since the range would end at -1.
		if (n > 0)
			fireTableRowsDeleted(0, n - 1);
	}

	/**
	 * @return a copy of the row objects in model order
	 */
	public List<T> getRows()
	{
		// A copy, so callers can change the returned list without altering the model or bypassing
		// its events.
		return new ArrayList<T>(m_Rows);
	}
}
