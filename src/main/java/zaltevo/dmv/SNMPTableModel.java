package zaltevo.dmv;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * This class represents the model for the list of SNMP destination
 * addresses/communities
 */
public class SNMPTableModel extends AbstractTableModel
{
  // constants
  private final static int MAX_COLUMNS = 2;
  /**
   * These indexes tie getValueAt and getColumnName together; they must stay below MAX_COLUMNS.
   */
  private final static int COMMUNITY_COLUMN   = 0;
  private final static int DESTINATION_COLUMN = 1;

  // member data
  private Vector     m_SNMPData = new Vector();

  /**
   * Constructor
   * @param vector The list of snmp alerts.
   */
  public SNMPTableModel(Vector vector)
  {
    // Builds the model's own list from the given vector: null entries are skipped, and each
    // remaining entry is wrapped in a new SNMPDestination built from it.
    m_SNMPData.removeAllElements();

    Enumeration en = vector.elements();

    while (en.hasMoreElements())
    {
      SNMPDestination tempElement = (SNMPDestination)en.nextElement();
      if (tempElement != null)
      {
        // Routed through addSNMPAlert, so entries equal to one already added are dropped.
        addSNMPAlert(new SNMPDestination(tempElement));
      }
    }
  }

  /**
   * Adds an SNMP alert to the list of alerts.
   * @param snmpDest The snmp alert to add.
   */
  void addSNMPAlert(SNMPDestination snmpDest)
  {
    // Duplicates are judged by SNMPDestination.equals, which Vector.contains uses. The change
    // event fires even when nothing was added.
    if (m_SNMPData.contains(snmpDest) == false)
    {
      m_SNMPData.addElement(snmpDest);
    }
    fireTableDataChanged();
  }

  /**
   * Replaces a selected SNMP alert.
   * @param snmpDest The snmp alert to be replaces.
   * @param iRow The index of the destination in the list of alerts.
   */
  void replaceSNMPAlert(SNMPDestination snmpDest, int iRow)
  {
    // No replacement is made if the new destination equals any row, including the row being
    // replaced.
    if (iRow < m_SNMPData.size() && m_SNMPData.contains(snmpDest) == false)
    {
      m_SNMPData.setElementAt(snmpDest, iRow);
    }
    fireTableRowsUpdated(iRow,iRow);    
  }
  
    /**
     * Indicates if an alert destination is already in the list of alert destinations.
     * @param alertDestination The alert destination to check the existence of.
     */
    public boolean contains(SNMPDestination alertDestination)
    {
        boolean contains = false;
        if(m_SNMPData.contains(alertDestination) == true)
            contains = true;
        
        return(contains);
    }
    
  /**
   * Deletes a snmp alert from the list.
   * @param iRow The index of the SNMP Alert in the list.
   */
  public void deleteSNMPAlert(int iRow)
  {
    if (iRow < m_SNMPData.size())
    {
      m_SNMPData.removeElementAt(iRow);
    }
    fireTableRowsDeleted(iRow, iRow);
  }

  /**
   * Returns the number of rows
   * @return int The number of rows.
   */
  public int getRowCount()
  {
    return (m_SNMPData.size());
  }

  /**
   * Returns the number of columns
   * @return int The number of columns.
   */
  public int getColumnCount()
  {
    return (MAX_COLUMNS);
  }

  /**
   * Indicates that the table is not editable.
   * @param row The row of interest
   * @param col The column of interest
   * @return always false
   */
  public boolean isCellEditable (int row, int col)
  {
    return (false);
  }

  /**
   * Does nothing
   */
  public void setValueAt(Object aValue, int row, int col)
  {
  }

  /**
   * Returns the object at a particular row,column
   * @param row The row of interest
   * @param col The column of interest
   * @return Object contained at a given row,column
   */
  public Object getValueAt (int row, int col)
  {
    Object obj = null;

    // Returns null for a row past the end or a column other than the two defined.
    if (row < m_SNMPData.size())
    {
      SNMPDestination tempElement = (SNMPDestination)m_SNMPData.elementAt(row);
      switch (col)
      {
        case COMMUNITY_COLUMN:
          obj = tempElement.getCommunity();
          break;

        case DESTINATION_COLUMN:
          obj = tempElement.getTrapDestination();
          break;
      }
    }
    return obj;
  }

  /**
   * Returns the header names of the columns
   * @param col The column of interest
   * @return The name of the column
   */
  public String getColumnName (int col)
  {
    String name = null;

    switch (col)
    {
      case COMMUNITY_COLUMN:
        name = SalsaResource.getString("ALERT_COLUMN_COMMUNITY");
        break;

      case DESTINATION_COLUMN:
        name = SalsaResource.getString("ALERT_COLUMN_DESTINATION");
        break;

      default:
        name = SalsaResource.getString("COLUMN_HEADING_ERROR");
        break;
    }
    return name;
  }

  /**
   * Every column holds strings.
   * @param aColumn the column of interest
   * @return String.class
   */
  public Class getColumnClass(int aColumn)
  {
    return (String.class);
  }

  public SNMPDestination getAlert(int row)
  {
    // Returns null for a row past the end.
    if (row < m_SNMPData.size())
    {
      return (SNMPDestination)(m_SNMPData.elementAt(row));
    }
    return (null);
  }
}
