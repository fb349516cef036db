package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.shared.CollectSupportDataUtils;

import java.util.Map;

/**
 * The table model for the collect support data scheduler dialog.
 * The table lists the arrays supporting the collect support data
 * feature together with their scheduled auto-capture tasks.
 * <P>
 * @see CollectSupportDataSchedulerDialog#createTablePanel
 */
public class CollectSupportDataSchedulerSATableModel extends DeviceTableModel
{
    /**
     * Column indices used by getColumnName, getColumnClass and getColumnAt; COLUMN_COUNT must stay
     * equal to the number of columns.
     */
    public static final int ARRAY_NAME_COLUMN = 0;
    public static final int SCHEDULE_COLUMN = 1;
    private static final int COLUMN_COUNT = 2;

    private Object [] m_TableData;
    /**
     * The model holds the caller's map, not a copy, so schedules added to or removed from it show
     * up in the schedule column.
     */
    private Map<DomainNode, ScheduleData> m_DataMap = null;

    public CollectSupportDataSchedulerSATableModel(DeviceModel parentModel,
                                                   DeviceNode activeNode,
                                                   Map<DomainNode, ScheduleData> csdMap)
    {
        super(parentModel, activeNode, parentModel.getNodeProvider());

        // Row contents are driven by the schedule map here rather than by device state changes.
        super.redrawTableOnStateChanges(false);
        m_DataMap = csdMap;

        // A snapshot of rows taken before filtering, indexed by the original row numbers.
        m_TableData = getObjectList().toArray ();
        //remove all array nodes that are not collect support data nodes
        ScheduleData psd = null;
        // Walks downward because removeRow shifts later rows. Removing row 3 of rows 0–3 leaves
        // rows 0–2, still unvisited, at the same indices, so i keeps matching the snapshot.
        for (int i = getRowCount() - 1; i >= 0; i--)
        {
            if (CollectSupportDataUtils.isCollectSupportDataFeature(((DeviceTableModel.DeviceTableModelEntry)m_TableData[i]).getDomainNode()) == false)
            {
                removeRow(i);
            }
        }
        //reset the m_TableData list.
        m_TableData = getObjectList().toArray ();
    }

    /**
     * Determines the number of collect support data scheduler columns in the list.
     */
    public int getColumnCount()
    {
        return (COLUMN_COUNT);
    }

    /**
     * Returns the column name.
     * @param column to get name for
     * @return name of the column
     */
    public String getColumnName(int column)
    {
        switch (column)
        {
            case ARRAY_NAME_COLUMN:
              return(Resource.getString("AUTO_SUPPORT_COLUMN_NAME"));

            case SCHEDULE_COLUMN:
              return(Resource.getString("CSDS_TABLE_SCHEDULE_COLUMN_NAME"));

            default:
                // With assertions disabled, an unknown column falls back to an empty name.
                assert (false) : column;
                return("");
        }
    }

    /**
     * Returns the class of the column data.
     * @return the class of the column
     */
    public Class getColumnClass(int column)
    {
        switch(column)
        {
            case ARRAY_NAME_COLUMN:
                return(String.class);

            case SCHEDULE_COLUMN:
                return(ScheduleData.class);

            default:
                assert(false) : column;
                return(String.class);
        }
    }

    /**
     * The collect support data scheduler table is
     * NOT editable.
     * @return false
     */
    public boolean isCellEditable(int row, int column)
    {
        return(false);
    }

    /**
     * Retrieves object stored in the <code>column</code>
     * element. This method returns either the name of the
     * storage array (object) or the schedule information (if
     * any is found)
     * @return the array's name, or the schedule (if it exists)
     */
    public Object getColumnAt(Object element, int column)
    {
        switch (column)
        {
            case ARRAY_NAME_COLUMN:
            {
                 return (super.getColumnAt(element, ARRAY_NAME_COLUMN));
            }

            case SCHEDULE_COLUMN:
            {
                // Null when the array has no schedule entry.
                return(getSchedule(element));
            }

            default:
                assert(false) : column;
                return(null);
        }
    }

    /**
     * Gets the schedule associated with a given table element.
     * @return the schedule, or null if no schedule exists
     */
    private ScheduleData getSchedule(Object element)
    {
        return (m_DataMap.get(((DeviceTableModel.DeviceTableModelEntry) element).getDomainNode()));
    }

    /**
     * Maps selected row indices to their nodes, keeping the order of selectedRows. For example,
     * {2, 0} gives the node of row 2 and then that of row 0. An index with no matching row leaves
     * a null entry.
     */
    public DomainNode [] getNodes (int [] selectedRows)
    {
        DomainNode [] nodes = new DomainNode[selectedRows.length];

        Object [] objectList = getObjectList ().toArray ();

        for (int i = 0; i < selectedRows.length; i++)
        {
            for (int j=0; j < objectList.length; j++)
            {
                if (j == selectedRows [i])
                {
                    nodes [i] = ((DeviceTableModel.DeviceTableModelEntry) objectList [j]).getDomainNode();
                }
            }
        }

        return nodes;
    }

}
