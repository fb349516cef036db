/*
 * Left-aligned table cell renderer that shows a value's text and offers the same text as a tool
 * tip, so truncated cells can be read in full.
 */
package zaltevo.fwutility;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the text columns of the upgrade utility's array table: left-aligned, with the full text
 * as tool tip for cut-off names and versions.
 */
public class CFWUpgradeTextCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * A renderer for text cells.
	 */
	public CFWUpgradeTextCellRenderer()
	{
		setHorizontalAlignment(LEFT);
	}

	/**
	 * @return this renderer, showing the value's text
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
		int row, int column)
	{
		// The super call sets colours, border and font for selection and focus; the text it sets
		// is replaced on the next lines.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		String text = (value == null) ? "" : value.toString();
		setText(text);
		// A null value shows as empty text, and empty text gets no tool tip instead of an empty
		// one.
		setToolTipText(text.length() == 0 ? null : text);
		return this;
	}
}
