/*
 * Swing panel that shows the auto support array table under a labelled heading and keeps a header
 * checkbox in step with the rows' enabled flags. The constructor builds the table and its model,
 * adds the listeners, then lays out the label above a scroll pane. Any model change reruns
 * isAllSchedulesSelected to set the header checkbox. Ctrl+A checks every row through
 * setAllCheckBoxes, and the space bar toggles the selected row's flag by passing a null value. The
 * dialog calls setSelectedNode to preselect an array and addEscapeListener to hide itself on
 * Escape.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.v1084api04.shared.CheckBoxHeaderRenderer;
import zaltevo.v1084api04.shared.HighlightTable;
import zaltevo.v1084api04.shared.wizard.ContentPanel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 ** A convenience class that operates like a Wizard Content Panel.  It adds
 ** a weighted scroll pane containing a Storage Array table.
 **/
@SuppressWarnings("serial")
public class AutoSupportSATablePanel extends ContentPanel
{
  //-- Static Fields --------------------------------------------------
  private static final int CHECKBOX_COLUMN_WIDTH  = 40;
  /**
   * Lower bound for the name column's preferred width; the header text width is used when it is
   * larger.
   */
  private static final int STORAGE_ARRAY_NAME_WIDTH    = 400;

  /**
   * Number of rows the scroll pane's viewport is sized to show.
   */
  private static final int TABLE_ROWS_TO_DISPLAY = 5;


  //-- Instance Fields
  private DeviceModel                     m_DeviceModel;
  private DeviceNode                            m_BaseNode;
  private HighlightTable                        m_AutoSupportSATable;
  private AutoSupportSATableModel               m_AutoSupportSATableModel;
  /**
   * Shared with the header renderer of column 0, so setting it changes what that header shows.
   */
  private JCheckBox m_CheckBoxHeader;

  //-- Constructors ------------------------------------------------------
  //-----------------------------------------
  // Constructor
  //-----------------------------------------
  public AutoSupportSATablePanel(String label,
                                 char   mnemonic,
                                 DeviceModel deviceModel,
                                 DeviceNode node)
  {
    // The header checkbox must exist before createAutoSupportSATable hands it to the header
    // renderer and reads it in setInitialCheckBoxHeader.
    m_CheckBoxHeader = new JCheckBox();
    m_DeviceModel = deviceModel;
    m_BaseNode = node;
    createAutoSupportSATable();
    // The listeners need the model and table created by the previous call.
    createAutoSupportSATableListeners();
    JLabel                    ruleLabel                   = null;
    JScrollPane               table                       = null;

    ruleLabel = new JLabel( label );
    ruleLabel.setDisplayedMnemonic( mnemonic );
    // Links the label to the table, so the mnemonic moves focus to the table.
    ruleLabel.setLabelFor( m_AutoSupportSATable );
    table = new JScrollPane( m_AutoSupportSATable );
    table.setOpaque( true );

    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    // A very large maximum lets the enclosing layout stretch this panel.
    this.setMaximumSize(new Dimension(32767, 32767));
    layout.setHorizontalGroup(layout.createParallelGroup()
                              .addComponent(ruleLabel)
                              .addComponent(table));
    // Places the label above the table with a 6-pixel gap.
    layout.setVerticalGroup(layout.createSequentialGroup()
                            .addComponent(ruleLabel)
                            .addGap(6)
                            .addComponent(table));
  }

  /**
   * Selects the row whose domain node equals node and scrolls it into view.
   */
  public void setSelectedNode( DomainNode node )
  {
    int index = 0;
    // index counts model rows, because the loop walks the model's list rather than the sorted
    // view.
    for (DeviceTableModel.DeviceTableModelEntry entry : (List<DeviceTableModel.DeviceTableModelEntry>) m_AutoSupportSATableModel.getObjectList())
    {
      if ( entry.getDomainNode().equals(node) )
      {
        // The sorter may reorder rows, so the model index is converted to a view index before
        // selecting.
        int row = m_AutoSupportSATable.convertRowIndexToView(index);
        m_AutoSupportSATable.setRowSelectionInterval( row, row );
        // Scrolling is deferred until pending events have run, and it reads the current selection
        // again rather than reusing the row found here.
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    Rectangle cellBounds = m_AutoSupportSATable.getCellRect(
                        m_AutoSupportSATable.getSelectedRows()[0], 0, true );
                    m_AutoSupportSATable.scrollRectToVisible( cellBounds );
                }
            }
        );
        // Only the first matching node is selected; with no match nothing changes.
        break;
      }
      ++index;
    }
  }

  protected AutoSupportSATableModel getAutoSupportSATableModel()
  {
    return m_AutoSupportSATableModel;
  }

  protected void setCheckBoxHeaderValue( boolean value )
  {
    m_CheckBoxHeader.setSelected(value);
    m_AutoSupportSATable.repaint();
  }

  protected boolean getCheckBoxHeaderValue()
  {
    return m_CheckBoxHeader.isSelected();
  }

  protected void addEscapeListener(final Window windowToCloseOnEscape)
  {
    final String escapeActionKey = "escapeActionKey";
    //
    // Add an action for the escape key.
    //
    m_AutoSupportSATable.getInputMap().put(
      KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), escapeActionKey);
    // The action only hides the window; it does not dispose it.
    m_AutoSupportSATable.getActionMap().put(escapeActionKey,
                                            new AbstractAction()
                                            { // Anonymous class invoked from EDT
                                              public void actionPerformed(ActionEvent e)
                                              {
                                                windowToCloseOnEscape.setVisible(false);
                                              }
                                            });
  }

  /**
   * Selects or clears all checkboxes of the first column.
   * @param select {@code true} to select the checkboxes, {@code false}
   *        to clear them.
   */
  protected void setAllCheckBoxes( boolean select )
  {
    TableModel tableModel = m_AutoSupportSATable.getModel();
    for (int row=0; row<tableModel.getRowCount(); row++)
    {
      // The autoboxed Boolean goes to the model's setValueAt, which fires a cell update for each
      // row, so the header listener runs once per row.
      tableModel.setValueAt(select, row, 0);
    }
    m_AutoSupportSATable.repaint();
  }


  private void createAutoSupportSATable()
  {
    // Default column widths in pixels for these columns
    int[] requestedWidths = new int[]
    {
      CHECKBOX_COLUMN_WIDTH,
        STORAGE_ARRAY_NAME_WIDTH,
        };


    m_AutoSupportSATable = new HighlightTable();
    m_AutoSupportSATable.setOpaque( true );
    m_AutoSupportSATable.setShowGrid( false );
    m_AutoSupportSATable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );
    m_AutoSupportSATable.setRowSelectionAllowed( true );
    m_AutoSupportSATable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    m_AutoSupportSATableModel = new AutoSupportSATableModel( m_DeviceModel, m_BaseNode );
    m_AutoSupportSATable.setModel( m_AutoSupportSATableModel );
    m_AutoSupportSATableModel.redrawTableOnStateChanges( false );
    // The sorter lets the name column be sorted, while setSortable excludes column 0.
    TableRowSorter sorter = new TableRowSorter( m_AutoSupportSATableModel );
    sorter.setSortable( 0, false );
    m_AutoSupportSATable.setRowSorter(sorter);

    int               storageArrayCol            = AutoSupportSATableModel.AUTO_SUPPORT_COLUMN_NAME;
    int               columnPreferredWidth;
    TableColumnModel  model                 =
      m_AutoSupportSATable.getTableHeader().getColumnModel();
    TableCellRenderer renderer              =
      m_AutoSupportSATable.getDefaultRenderer( Object.class );
    TableColumn       column;

    // The name column's preferred width is the wider of its header text and 400 pixels; for
    // example, a 120-pixel header gives 400.
    column = model.getColumn( storageArrayCol );
    columnPreferredWidth  =
      renderer.getTableCellRendererComponent( m_AutoSupportSATable,
                                            column.getHeaderValue(),
                                            false,
                                            false,
                                            0,
                                            0).getPreferredSize().width;

    if (columnPreferredWidth < requestedWidths[1])
    {
      columnPreferredWidth = requestedWidths[1];
    }
    column.setPreferredWidth( columnPreferredWidth );

    // The checkbox column is fixed: its preferred, minimum and maximum widths all take the wider
    // of its header width and 40 pixels.
    TableColumn enabledCol = model.getColumn(AutoSupportSATableModel.AUTO_SUPPORT_COLUMN_ENABLED);
    columnPreferredWidth =
      renderer.getTableCellRendererComponent( m_AutoSupportSATable,
                                            enabledCol.getHeaderValue(),
                                            false,
                                            false,
                                            0,
                                            0 ).getPreferredSize().width;
    if(columnPreferredWidth < requestedWidths[0])
    {
      columnPreferredWidth = requestedWidths[0];
    }
    enabledCol.setPreferredWidth( columnPreferredWidth );
    enabledCol.setMaxWidth(columnPreferredWidth);
    enabledCol.setMinWidth(columnPreferredWidth);
    // Column 0's header draws m_CheckBoxHeader, so clicks and state there are tied to the shared
    // checkbox.
    m_AutoSupportSATable.getColumnModel()
    .getColumn( 0 )
    .setHeaderRenderer(new CheckBoxHeaderRenderer( m_AutoSupportSATable.getTableHeader(),
                                                   m_CheckBoxHeader,
                                                   0));

    // The viewport height is five row heights, and its width follows the table's preferred width;
    // for example, 16-pixel rows give an 80-pixel viewport.
    m_AutoSupportSATable.setPreferredScrollableViewportSize(new Dimension(m_AutoSupportSATable.getPreferredSize().width,
                                                                          m_AutoSupportSATable.getRowHeight() * TABLE_ROWS_TO_DISPLAY));
    // Runs after the model is set, so the header starts checked when every row is already enabled.
    setInitialCheckBoxHeader();
  }

  private void createAutoSupportSATableListeners()
  {
    m_AutoSupportSATableModel.addTableModelListener(new TableModelListener()
    {
      public void tableChanged(TableModelEvent e)
      {
        // Runs on every model event, including each cell update from setEnabledSchedule, so the
        // header mirrors whether all rows are enabled.
        if (m_AutoSupportSATableModel.isAllSchedulesSelected())
        {
          setCheckBoxHeaderValue(true);
        }
        else
        {
          setCheckBoxHeaderValue(false);
        }
        m_AutoSupportSATable.getTableHeader().repaint();
      }
    });
    m_AutoSupportSATable.addKeyListener(new KeyListener()
    {

      public void keyTyped(KeyEvent e) { /* No code */ }

      public void keyPressed(KeyEvent e) { /* No code */ }

      public void keyReleased(KeyEvent e)
      {
        JTable table = m_AutoSupportSATable; // convenience
        //
        // Ctrl + A selects all checkboxes
        //
        if ((e.getKeyCode() == KeyEvent.VK_A) &&
            ((e.getModifiers() & KeyEvent.CTRL_MASK) != 0))
        {
          setCheckBoxHeaderValue(true);
          setAllCheckBoxes(true);
          m_AutoSupportSATable.getTableHeader().repaint();
        }
        //
        // Space bar toggles the current row checkbox
        //
        else if ((e.getKeyCode() == KeyEvent.VK_SPACE) &&
                 (m_AutoSupportSATable.getSelectedColumn() == 0))
        {
          m_AutoSupportSATableModel.setValueAt(null,
                                               table.convertRowIndexToModel(table.getSelectedRow()),
                                               0);
        }
      }
    });

  }
  private void setInitialCheckBoxHeader()
  {
    // Only ever sets the header to checked; otherwise it keeps the JCheckBox default, unchecked.
    if (m_AutoSupportSATableModel.isAllSchedulesSelected())
    {
      m_CheckBoxHeader.setSelected(true);
    }
  }


}

/* ----------------------------- <END> ----------------------------- */
