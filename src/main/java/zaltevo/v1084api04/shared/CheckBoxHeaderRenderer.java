/*
 * Renders one shared JCheckBox as a header cell and makes header clicks act on it. The mouse
 * listener added in the constructor maps a click to a model column, flips the box, and writes the
 * new Boolean into every editable row of that column. It then repaints the header so the renderer
 * draws the new state. The renderer itself only restyles the box and returns the same instance
 * each time.
 */
package zaltevo.v1084api04.shared;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Draws a check box in a column header. A click on that header toggles the box and sets the
 * column of every row to the box's new state (a "select all" box).
 */
public class CheckBoxHeaderRenderer implements TableCellRenderer
{
	private final JCheckBox m_CheckBox;

	/**
	 * @param header the table's header
	 * @param checkBox the box to draw
	 * @param column the model column the box controls
	 */
	public CheckBoxHeaderRenderer(final JTableHeader header, JCheckBox checkBox, final int column)
	{
		m_CheckBox = checkBox;
		m_CheckBox.setHorizontalAlignment(SwingConstants.CENTER);
		m_CheckBox.setBorderPainted(true);
		header.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				JTable table = header.getTable();
				if (table == null)
					return;
				int viewColumn = header.columnAtPoint(e.getPoint());
				// Clicks outside any column (-1) or on another column are ignored; comparing model
				// indexes keeps the box working after the user moves columns.
				if (viewColumn < 0 || table.convertColumnIndexToModel(viewColumn) != column)
					return;
				boolean selected = !m_CheckBox.isSelected();
				m_CheckBox.setSelected(selected);
				TableModel model = table.getModel();
				for (int row = 0; row < model.getRowCount(); row++)
				{
					// Rows whose cell is not editable keep their value, so "select all" leaves
					// them as they are.
					if (model.isCellEditable(row, column))
						model.setValueAt(Boolean.valueOf(selected), row, column);
				}
				header.repaint();
			}
		});
	}

	/**
	 * @return the check box, in the header's colours
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
	{
		if (table != null && table.getTableHeader() != null)
		{
			m_CheckBox.setBackground(table.getTableHeader().getBackground());
			m_CheckBox.setForeground(table.getTableHeader().getForeground());
		}
		m_CheckBox.setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return m_CheckBox;
	}
}
