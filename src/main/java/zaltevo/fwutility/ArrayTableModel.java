/*
 * Adapts a list of array rows to a Swing table: each row object supplies the six column values,
 * headings come from the bundle by key, and lookups find an array's row by its world-wide name.
 * Only the status column reports its own class, so JTable can pick a dedicated renderer for the
 * status object.
 */
package zaltevo.fwutility;

import zaltevo.v1084api04.shared.AbstractObjectsTableModel;

import java.util.List;

/**
 * The upgrade utility's array table: one {@link ArrayTableRow} per array. Column 1 holds the
 * {@link CFWUpgradeStatus}, the others text.
 */
public class ArrayTableModel extends AbstractObjectsTableModel<ArrayTableRow>
{
	private static final long serialVersionUID = 1L;

	/** Column of the upgrade status. */
	static final int STATUS_COLUMN = 1;

	/**
	 * The order of these keys fixes the column indices used in getColumnAt. An index outside 0 to
	 * 5 makes getColumnName throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] COLUMN_KEYS = {"ARRAY_TABLE_COLUMN_NAME", "ARRAY_TABLE_COLUMN_STATUS",
		"ARRAY_TABLE_COLUMN_CURRENT_FW", "ARRAY_TABLE_COLUMN_STAGED_FW", "ARRAY_TABLE_COLUMN_CURRENT_NVSRAM",
		"ARRAY_TABLE_COLUMN_STAGED_NVSRAM"};

	/**
	 * An empty table.
	 */
	public ArrayTableModel()
	{
	}

	/**
	 * @return the number of columns
	 */
	public int getColumnCount()
	{
		return COLUMN_KEYS.length;
	}

	/**
	 * @param column a column
	 * @return its heading
	 */
	public String getColumnName(int column)
	{
		return Resource.getString(COLUMN_KEYS[column]);
	}

	/**
	 * @param column a column
	 * @return CFWUpgradeStatus for the status column, String otherwise
	 */
	public Class<?> getColumnClass(int column)
	{
		return (column == STATUS_COLUMN) ? CFWUpgradeStatus.class : String.class;
	}

	/**
	 * @return what a column shows of a row
	 */
	protected Object getColumnAt(ArrayTableRow row, int column)
	{
		switch (column)
		{
			case 0:
				return row.getArrayName();
			case STATUS_COLUMN:
				return row.getCFWUpgradeStatus();
			case 2:
				return row.getCurrentFirmwareVersion();
			case 3:
				return row.getStagedFirmwareVersion();
			case 4:
				return row.getCurrentNVSRAMVersion();
			// Column 5, and any other index not matched above, ends up here.
			default:
				return row.getStagedNVSRAMVersion();
		}
	}

	/**
	 * @return the rows in model order (a copy)
	 */
	public List<ArrayTableRow> getObjectList()
	{
		return getRows();
	}

	/**
	 * @param wwn an array's world-wide name
	 * @return the array's row, or null
	 */
	public ArrayTableRow getRowForStorageArrayFacade(byte[] wwn)
	{
		// Scans linearly and returns the first matching row. A null name never matches, so the
		// result is then null.
		for (ArrayTableRow row : getRows())
		{
			if (row.isFor(wwn))
			{
				return row;
			}
		}
		return null;
	}

	/**
	 * @param wwn an array's world-wide name
	 * @return whether the table has a row for the array
	 */
	public boolean containsRowFor(byte[] wwn)
	{
		return getRowForStorageArrayFacade(wwn) != null;
	}
}
