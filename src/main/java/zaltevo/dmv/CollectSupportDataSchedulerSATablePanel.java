package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.v1084api04.shared.ObjectJTable;
import zaltevo.v1084api04.shared.wizard.ContentPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * The table panel contained in the middle content pane.
 * Has the title Storage Array Name and displays a list of storage arrays.
 *
 */
public class CollectSupportDataSchedulerSATablePanel extends ContentPanel
{

    /**
     * Five visible rows set the viewport height. With the 42-pixel fallback row height that is 5 *
     * 42 = 210 pixels.
     */
    private static final int TABLE_ROWS_TO_DISPLAY = 5;
    private static final int DEFAULT_ROW_HEIGHT = 42;

    /** The model from which this node derives. */
    private DeviceModel m_DeviceModel;

    /** The Node that is selected on the left JTree */
    private DeviceNode m_BaseNode;

    /** The JTable */
    private ObjectJTable m_SATable;

    private JScrollPane m_TableScrollPane;

    /**
     * The Storage Array Table Model.
     */
    private CollectSupportDataSchedulerSATableModel m_SATableModel;

    /**
     * The model is built from enabledDataForScheduler before the scroll pane and label exist,
     * because both of them refer to m_SATable.
     */
    public CollectSupportDataSchedulerSATablePanel( DeviceModel model, DeviceNode baseNode, Map<DomainNode,  ScheduleData> enabledDataForScheduler)
    {
        m_DeviceModel = model;
        m_BaseNode = baseNode;
        createSATable( enabledDataForScheduler );
        m_TableScrollPane = new JScrollPane( m_SATable );
        JLabel tableTitle = new JLabel();
        tableTitle.setText( Resource.getString( "CSDS_TABLE_TITLE_NAME" ) );
        tableTitle.setDisplayedMnemonic( Resource.getChar( "CSDS_TABLE_TITLE_NAME_MNEMONIC" ) );
        tableTitle.setLabelFor( m_SATable );
        BorderLayout bl = new BorderLayout();
        bl.setVgap(6);
        setLayout( bl );
        add(m_TableScrollPane, BorderLayout.CENTER);
        add(tableTitle, BorderLayout.NORTH);
        m_TableScrollPane.addComponentListener(
            new ComponentAdapter()
            {
                public void componentResized(ComponentEvent e)
                {
                    // Column widths stay fixed only while the table is wider than the viewport, so
                    // a horizontal scroll bar appears. Once the table fits, the last column takes
                    // up the spare width.
                    if (m_SATable.getPreferredSize().width > m_TableScrollPane.getSize().width)
                    {
                        //since we have to scroll to view entire width, now dont allow the table to resize.
                        m_SATable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
                        m_SATable.setTableRowAndColumnSizes();
                    }
                    else
                    {
                        m_SATable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                    }
                }
            });
    }

    /**
     * method to ensure visibility of the currently selected node .
     *
     */
    public void setSelectedNode( DomainNode  node)
    {
        //figure out the row number of the selected one and invoke
        //the table.
        int i=0;
        // Index i counts rows in model order, because it walks the model's object list. The table
        // sorts its rows, so the index must be converted to a view row before selecting. If no
        // entry matches node, the selection is left unchanged.
        for( DeviceTableModel.DeviceTableModelEntry item : (List<DeviceTableModel.DeviceTableModelEntry> ) m_SATableModel.getObjectList() )
        {
            DomainNode itemDomainNode = item.getDomainNode();
            if( itemDomainNode.equals(node) )
            {

                int rowInView = m_SATable.convertRowIndexToView(i);
                m_SATable.setRowSelectionInterval(rowInView, rowInView);
                // The scroll is deferred so it runs after the selection change has been processed.
                // It scrolls to the first selected row as it stands at that moment, in column 0.
                SwingUtilities.invokeLater(
                    new Runnable()
                    {
                        public void run()
                        {
                            Rectangle srect = m_SATable.getCellRect(m_SATable.getSelectedRows()[0] ,0, true);
                            m_SATable.scrollRectToVisible(srect);
                        }
                    }
                );
                break;
            }
            i++;
        }

    }

    /**
     * Selected rows are view indices. Sorting can reorder them, so they are mapped to model
     * indices before the nodes are looked up.
     */
    public DomainNode[] getSelectedNodes()
    {
        int rowsSelected[] = m_SATable.getSelectedRows();
        int[] rowModels = convertRowsIndexToModel( rowsSelected );
        return m_SATableModel.getNodes( rowModels );
    }

    /**
     * Sizes are recomputed with auto-resize off. Whether the last column may stretch again is
     * decided later on the event thread, by comparing the table's preferred width with the scroll
     * pane's width.
     */
    public void reLoadData()
    {
        m_SATable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);// Now dont allow the table to resize.
        m_SATable.setTableRowAndColumnSizes();
        SwingUtilities.invokeLater(
            new Runnable()
            {
                public void run()
                {
                    if (m_SATable.getPreferredSize().width <= m_TableScrollPane.getSize().width)
                    {
                        m_SATable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
                    }
                    m_SATable.invalidate();
                }
            });
    }

    public void addListSelectionListener( ListSelectionListener listener )
    {
     m_SATable.getSelectionModel().addListSelectionListener( listener );
    }

    public void removeListSelectionListener( ListSelectionListener listener )
    {
     m_SATable.getSelectionModel().removeListSelectionListener( listener );
    }

    private void createSATable(  Map<DomainNode,  ScheduleData> enabledDataForScheduler   )
    {
        m_SATableModel = new CollectSupportDataSchedulerSATableModel(m_DeviceModel, m_BaseNode, enabledDataForScheduler);
        m_SATable = new ObjectJTable( m_SATableModel );
        m_SATable.setOpaque( true );
        m_SATable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        m_SATable.setRowSelectionAllowed( true );
        m_SATable.setSelectionMode( ListSelectionModel.MULTIPLE_INTERVAL_SELECTION );
        // With a row sorter, view and model row indices differ, so every row lookup in this class
        // converts between the two.
        m_SATable.setAutoCreateRowSorter(true); // allow sorting on column headers.
        // The model must supply at least two columns, since columns 0 and 1 are configured here.
        TableColumnModel columnModel = m_SATable.getTableHeader().getColumnModel();
        //Will display the current schedule for the device
        columnModel.getColumn(1).setCellRenderer( new SchedulerTableCellRenderer() );
        // override the default table cell renderer so we will position items
        // at the top of the cell.
        DefaultTableCellRenderer numberRenderer = new DefaultTableCellRenderer();
        numberRenderer.setVerticalAlignment(SwingConstants.TOP);
        columnModel.getColumn(0).setCellRenderer( numberRenderer );
        // now that we have set the renderer, go back
        // and size the column to fit.
        columnModel.getColumn(0).sizeWidthToFit();
        // Sizing happens after the renderers are installed so the sizes reflect them.
        m_SATable.setTableRowAndColumnSizes();
        //everything is fine. Now set the rowsToDispay.  Obtain the rowheight.
        int rowHeight = m_SATable.getRowHeight();
        // A row height of 0 would give the viewport no height, so the default is used instead.
        if( rowHeight == 0)
        {
            //row height is zero. Use the defult.
            rowHeight = DEFAULT_ROW_HEIGHT;
        }
        m_SATable.setPreferredScrollableViewportSize( new Dimension(m_SATable.getPreferredSize().width,
                                                                   (rowHeight * TABLE_ROWS_TO_DISPLAY)) );
    }

    /**
     * Converts view row indices to model row indices.
     *
     * @param rowsIndexInView the row indices in the view
     * @return the row indices in the model, or null if none were given
     */
    private int[] convertRowsIndexToModel(int[] rowsIndexInView)
    {
        // A null input gives null, and an empty array gives an empty array.
        int[] rowsModels = null;
        if( rowsIndexInView != null )
        {
                //Create an array of rows.
                rowsModels = new int[rowsIndexInView.length];
                for( int m = 0; m< rowsIndexInView.length; m++)
                {
                    //store the rows.
                    rowsModels[m] = m_SATable.convertRowIndexToModel( rowsIndexInView[m]);
                }
        }
        return rowsModels;
    }
}
