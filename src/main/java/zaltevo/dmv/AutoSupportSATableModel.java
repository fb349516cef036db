/*
 * Table model behind the auto support array table, with a checkbox column and a name column. The
 * constructor keeps only rows whose array supports support data collection. It loads each row's
 * saved enabled flag into m_EnabledSchedule, which is indexed like the model's rows. Edits and the
 * space-bar toggle go through setValueAt, which updates the flag and fires a cell update. The
 * dialog later reads getAutoSupportTableData and getAllEnabledSchedule together to save the flags.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.CollectSupportDataUtils;

class AutoSupportSATableModel extends DeviceTableModel
{
  //-- Static Fields --------------------------------------------------
  public static final int AUTO_SUPPORT_COLUMN_ENABLED               = 0;
  public static final int AUTO_SUPPORT_COLUMN_NAME                  = 1;

  private static final int AUTO_SUPPORT_COLUMN_COUNT
    = AUTO_SUPPORT_COLUMN_NAME + 1;

  //-- Instance Fields ------------------------------------------------
  private Object []m_TableData;
  /**
   * One flag per model row, in the same order as m_TableData; it is sized once in the constructor,
   * after the filtering.
   */
  private boolean []m_EnabledSchedule;
  //--------------------------
  // Constructor
  //-------------------------
  public AutoSupportSATableModel( DeviceModel deviceModel, DeviceNode node )
  {
    super( deviceModel, node, deviceModel.getNodeProvider() );
    super.redrawTableOnStateChanges( false );
    // Snapshot taken before filtering so each row's domain node can be checked by index.
    m_TableData = this.getObjectList().toArray();

    // loop through the table and remove the storage arrays that don't support
    // collect support data
    Object  parent = null;
    // Walking from the last row down means removing row ii only shifts rows already checked, so
    // snapshot indexes still match the rows not yet visited; for example, with four rows, removing
    // row 2 leaves rows 0 and 1 where they were.
    for (int ii = getRowCount() - 1; ii >= 0; ii--)
    {
       if( !CollectSupportDataUtils.isCollectSupportDataFeature(((DeviceTableModelEntry)m_TableData[ii]).getDomainNode()) )
       {
         removeRow( ii );
       }
    }

    // Retaken after removal so flag index i refers to the same entry as model row i.
    m_TableData = this.getObjectList().toArray();
    m_EnabledSchedule = new boolean[this.getRowCount()];
    for(int i=0;i< this.getRowCount();i++)
    {
       SADeviceNode sadeviceNode =
          (SADeviceNode)((DeviceTableModelEntry)m_TableData[i]).getDomainNode();

       m_EnabledSchedule[i] = CollectSupportDataUtils.getAutoSupportDataCollectionSAEnabledValue(sadeviceNode);
    }
  }

  // Implementations of methods in the parent class
  //-----------------------------------------------------------------
  @Override
  public int getColumnCount()
  {
    return AUTO_SUPPORT_COLUMN_COUNT;
  }
  
  @Override
  public String getColumnName( int column )
  {
      switch(column)
      {
      case AUTO_SUPPORT_COLUMN_ENABLED:
        // The checkbox column has no text heading; the panel draws a checkbox in its header
        // instead.
        return "";
      case AUTO_SUPPORT_COLUMN_NAME:
        return Resource.getString("AUTO_SUPPORT_COLUMN_NAME");
      default:

        assert( false ): column;
        return "";
    }
  }
  
  @Override
  public Class getColumnClass( int column )
  {
    switch( column )
    {
      case AUTO_SUPPORT_COLUMN_ENABLED:
        // Boolean makes the table render and edit this column as a checkbox.
        return Boolean.class;
      case AUTO_SUPPORT_COLUMN_NAME:
        return String.class;
      default:
        assert( false ): column;
        return String.class;
    }
  }

  @Override
  public boolean isCellEditable( int row, int column )
  {
    if( column == AUTO_SUPPORT_COLUMN_ENABLED )
    {
      return true;
    }

    return false;
  }
  
  @Override
  public Object getColumnAt( Object entry, int col )
  {
    switch( col )
    {
      case AUTO_SUPPORT_COLUMN_ENABLED:
        // The flag is found by matching the entry's world wide name, not by its position.
        return getEnabledSchedule(entry);
      case AUTO_SUPPORT_COLUMN_NAME:
        // The name is the parent model's column 0.
        return super.getColumnAt( entry, 0 );
      default:
        assert false : col;
        return null;
    }
  }

  @Override
  public void setValueAt( Object val, int rowIndex, int colIndex  )
  {
    if( colIndex == AUTO_SUPPORT_COLUMN_ENABLED )
    {
      // A null value, sent by the panel's space-bar handler, flips the current flag; for example,
      // a row at false becomes true.
      if( val == null )
      { // turn the value on or off
        setEnabledSchedule(rowIndex, !m_EnabledSchedule[rowIndex]);
      }
      else
      {
        setEnabledSchedule(rowIndex, ((Boolean)val).booleanValue());
      }
    }
  }

  /**
   * Re-reads the model's rows on every call, so the returned array follows the current row order.
   */
  protected Object[] getAutoSupportTableData()
  {
     m_TableData = this.getObjectList().toArray();
     return m_TableData;
  }

  protected boolean[] getAllEnabledSchedule()
  {
     // Returns the field itself, not a copy, so changes made through it change the model's flags.
     return m_EnabledSchedule;
  }

  /**
   * With no rows the loop never runs and this returns true.
   */
  protected boolean isAllSchedulesSelected()
  {
    for(int i=0;i< this.getRowCount();i++)
    {
       if (m_EnabledSchedule[i] == false)
       {
          return false;
       }
    }
    return true;
  }

  //-----------------------------------------------------------------
  // private method to get the enabled schedule from the table
  //-----------------------------------------------------------------
  private boolean getEnabledSchedule(Object entry)
  {
    // iterate through the table rows.
    int i =0;
    String wwnName =  ((DeviceTableModelEntry)entry).getDomainNode().getWorldWideName();

    // Matching ignores case; for example, an entry whose name equals row 2's in any letter case
    // returns m_EnabledSchedule[2].
    for(i=0; i<this.getRowCount(); i++)
    {
      if((wwnName.equalsIgnoreCase(((DeviceTableModelEntry)m_TableData[i]).getDomainNode().getWorldWideName())))
      {
        break;
      }
    }
    return m_EnabledSchedule[i];
  }
  //--------------------------------------------------------------------
  // Private method to set the enable schedule
  //-------------------------------------------------------------------
  private void setEnabledSchedule(int index, boolean enable)
  {
    m_EnabledSchedule[index] = enable;
    m_TableData = this.getAutoSupportTableData();
    // Firing the update for column 0 notifies the table and the panel's listener, which resyncs
    // the header checkbox.
    super.fireTableCellUpdated(index, 0);
  }
 }
/* ----------------------------- <END> ----------------------------- */
