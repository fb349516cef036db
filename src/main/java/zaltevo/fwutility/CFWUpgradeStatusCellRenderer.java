package zaltevo.fwutility;

import zaltevo.v1084api04.shared.AbstractObjectsTableModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A table cell renderer for the cfw upgrade status column in window objects.  Use of this renderer allows
 * displaying progress status for the controller firmware upgrade process.
 */
public class CFWUpgradeStatusCellRenderer extends DefaultTableCellRenderer
{
    // JProgressBar intstance
    private JProgressBar m_ProgressBar;

    // BevelBorder instance
    private final static Border m_BevelBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

    /**
     * Overrides the DefaultTableCellRenderer method.  Returns the renderer component for the corresponding cell value.
     * @param table The JTable object.
     * @param value The value of the table cell.
     * @param isSelected A boolean indicating whether the cell is selected or not.
     * @param hasFocus A boolean indicating whether the cell has focus or not.
     * @param row The table cell row.
     * @param column The table cell column.
     * @return The progress bar during download or activation, otherwise this renderer.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        // The value must be a non-null CFWUpgradeStatus. Its status picks either a progress bar or
        // the plain text cell.
        CFWUpgradeStatus cfwStatus = (CFWUpgradeStatus)value;

        // use the status to decide between the progress bar and the regular text cell

        int status = cfwStatus.getStatus();

        if (status == CFWUpgradeStatus.STATUS_DOWNLOAD_IN_PROGRESS || status == CFWUpgradeStatus.STATUS_FIRMWARE_ACTIVATING)
        {
            // initialize the progress bar so that it can be used for this action
            if (null == m_ProgressBar)
            {
                // One progress bar is shared by every progress cell. Each property below is set
                // again on every call to replace the previous cell's state.
                m_ProgressBar = new JProgressBar();
            }
            // The view row is converted to the model row, so the percentage comes from the right
            // object when the table is sorted or filtered.
            ArrayTableRow arrayRow = (ArrayTableRow) ((AbstractObjectsTableModel)table.getModel()).getObjectAtRow(table.convertRowIndexToModel(row));

            // set the progress value based on whether the controller firmware action is download or activation
            if (status == CFWUpgradeStatus.STATUS_DOWNLOAD_IN_PROGRESS)
            {
                // A new JProgressBar ranges from 0 to 100, so the percentage is used directly.
                m_ProgressBar.setValue (arrayRow.getCFWUpgradeStatus().getDownloadPercentComplete());
            }
            else if (status == CFWUpgradeStatus.STATUS_FIRMWARE_ACTIVATING)
            {
                m_ProgressBar.setValue (arrayRow.getCFWUpgradeStatus().getActivationPercentComplete());
            }
            m_ProgressBar.setForeground(Color.BLUE);
            m_ProgressBar.setStringPainted(true);
            // match the look of the regular text cells of the table
            m_ProgressBar.setFont(table.getFont());
            m_ProgressBar.setOpaque(false);
            if (isSelected)
            {
                m_ProgressBar.setBackground(table.getSelectionBackground());
            }
            else
            {
                m_ProgressBar.setBackground(table.getBackground());
            }
            // do special border handling when the cell has focus
            if (hasFocus)
            {
                // The focus highlight is drawn outside the bevel.
                m_ProgressBar.setBorder(BorderFactory.createCompoundBorder(UIManager.getBorder("Table.focusCellHighlightBorder"), m_BevelBorder));
                if (table.isCellEditable(row, column))
                {
                    m_ProgressBar.setForeground(UIManager.getColor("Table.focusCellForeground"));
                    m_ProgressBar.setBackground(UIManager.getColor("Table.focusCellBackground"));
                }
            }
            else
            {
                m_ProgressBar.setBorder(m_BevelBorder);
            }
            return m_ProgressBar;
        }
        else
        {
            // get the default rendering
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            // set the text and icon corresponding to the status and return the component.
            this.setHorizontalAlignment(LEFT);
            // Replaces the text and icon that the default rendering set from the value.
            this.setText(cfwStatus.getStatusDescription());
            this.setIcon(cfwStatus.getStatusIcon());

            return this;
        }
    }
}
