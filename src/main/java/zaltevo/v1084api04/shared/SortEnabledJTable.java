/*
 * Wraps a table model in an ObjectJTable whose rows are sorted by clicking a column header, using
 * the row sorter that Swing creates automatically.
 */
package zaltevo.v1084api04.shared;

import javax.swing.table.TableModel;

/**
 * A table over a model of row objects that sorts by a click on a column header.
 */
public class SortEnabledJTable extends ObjectJTable
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param model the table model
	 */
	public SortEnabledJTable(TableModel model)
	{
		super(model);
		setAutoCreateRowSorter(true);
	}
}
