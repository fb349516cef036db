/*
 * Builds a flat, duplicate-free list of device rows from the tree below one DeviceNode and serves
 * it to a JTable as five string columns. collectRows walks the subtree depth first, skipping
 * grouping node types but descending through every node, and keeps the first tree node it finds
 * for each domain node. Every change rebuilds the whole list and fires a full data change. When
 * redrawing is on, a listener on the NodeProvider repaints all rows on the event thread.
 * getStatusIcon is shared with DeviceTable and DeviceTree.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The table of the device view. Its rows are the devices (hosts, storage arrays, unidentified
 * devices) found below the table-parent node of the tree, each once; organizer and grouping nodes
 * are looked through, and a device with no children lists itself. The model columns are 0 name,
 * 1 type, 2 status, 3 management type and 4 comment. While redrawing is on (the default) the rows
 * are repainted whenever a node's state changes.
 */
public class DeviceTableModel extends AbstractTableModel
{
	/** Model column of the device name. */
	public static final int	COLUMN_NAME				= 0;
	/** Model column of the device type. */
	public static final int	COLUMN_TYPE				= 1;
	/** Model column of the device status. */
	public static final int	COLUMN_STATUS			= 2;
	/** Model column of the management type (out-of-band / in-band). */
	public static final int	COLUMN_MANAGEMENT_TYPE	= 3;
	/** Model column of the comment. */
	public static final int	COLUMN_COMMENT			= 4;

	/**
	 * The order matches the COLUMN_ constants, and getColumnCount returns its length, 5.
	 */
	private static final String[]	COLUMN_KEYS	= {
		"COLUMN_HEADING_NAME", "COLUMN_HEADING_TYPE", "COLUMN_HEADING_STATUS",
		"COLUMN_HEADING_MANAGEMENT_TYPE", "COLUMN_HEADING_COMMENT" };

	private DeviceModel				m_DeviceModel;
	private NodeProvider			m_NodeProvider;
	private DeviceNode				m_ParentNode;
	/**
	 * collectRows replaces this list rather than clearing it, so a list taken earlier from
	 * getObjectList no longer reflects the table after a rebuild.
	 */
	private ArrayList				m_Entries		= new ArrayList();
	/**
	 * Null while redrawing is off; this lets redrawTableOnStateChanges avoid registering twice or
	 * removing a listener that was never added.
	 */
	private NodeStateChangeListener	m_StateListener	= null;

	/**
	 * One row of the table: a device's tree node.
	 */
	public static class DeviceTableModelEntry
	{
		private DeviceNode	m_DeviceNode;

		DeviceTableModelEntry(DeviceNode node)
		{
			m_DeviceNode = node;
		}

		/**
		 * @return the domain node of the row
		 */
		public DomainNode getDomainNode()
		{
			return m_DeviceNode.getDomainNode();
		}

		/**
		 * @return the tree node of the row
		 */
		DeviceNode getDeviceNode()
		{
			return m_DeviceNode;
		}

		/** {@inheritDoc} */
		public String toString()
		{
			return m_DeviceNode.getDisplayName();
		}
	}

	/**
	 * Creates the model listing the devices below a node, and starts repainting on state changes.
	 * @param deviceModel the device model
	 * @param parentNode the node whose devices are listed
	 * @param nodeProvider the node provider
	 */
	public DeviceTableModel(DeviceModel deviceModel, DeviceNode parentNode, NodeProvider nodeProvider)
	{
		m_DeviceModel = deviceModel;
		m_NodeProvider = nodeProvider;
		m_ParentNode = parentNode;
		collectRows();
		redrawTableOnStateChanges(true);
	}

	/**
	 * Turns repainting on node state changes on or off.
	 * @param redraw true to repaint the rows whenever a node's state changes
	 */
	public void redrawTableOnStateChanges(boolean redraw)
	{
		if (redraw && m_StateListener == null)
		{
			m_StateListener = new NodeStateChangeListener()
			{
				public void nodeStateChanged(NodeStateChangeEvent event)
				{
					// Repaint requests are queued with invokeLater so table events always fire on
					// the event thread. Every row is repainted because the changed node is not
					// mapped to a row. The row count is read when the task runs, so an empty table
					// fires nothing.
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							if (getRowCount() > 0)
								fireTableRowsUpdated(0, getRowCount() - 1);
						}
					});
				}
			};
			m_NodeProvider.addNodeStateChangeListener(m_StateListener);
		}
		else if (!redraw && m_StateListener != null)
		{
			m_NodeProvider.removeNodeStateChangeListener(m_StateListener);
			m_StateListener = null;
		}
	}

	/**
	 * Lists the devices below another node.
	 * @param parentNode the new table-parent node
	 */
	public void rebuildDeviceTableModel(DeviceNode parentNode)
	{
		m_ParentNode = parentNode;
		collectRows();
		fireTableDataChanged();
	}

	/**
	 * Takes in devices the provider added: the rows are collected again from the tree.
	 * @param pairs the added node/parent pairs
	 */
	public void addNodes(DomainNodeFamilyPair[] pairs)
	{
		// The whole list is collected again, so each added device appears once and in tree order.
		collectRows();
		fireTableDataChanged();
	}

	/**
	 * Drops the rows of removed devices: the tree has already dropped their nodes, so the rows are
	 * collected again from it. When the table-parent node itself was removed, the table lists the
	 * devices below the tree root instead.
	 * @param nodes the removed domain nodes
	 */
	public void removeTableNodes(DomainNode[] nodes)
	{
		DeviceNode root = (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot();
		// A table-parent node that is null or no longer hangs under the current tree root falls
		// back to the root.
		if (m_ParentNode == null || m_ParentNode.getRoot() != root)
			m_ParentNode = root;
		collectRows();
		fireTableDataChanged();
	}

	/**
	 * @return the rows, as DeviceTableModelEntry objects in model order
	 */
	public List getObjectList()
	{
		return m_Entries;
	}

	/**
	 * Removes one row.
	 * @param row the model row
	 */
	public void removeRow(int row)
	{
		// Only the list changes; the next rebuild brings the row back if its node is still in the
		// tree.
		m_Entries.remove(row);
		fireTableRowsDeleted(row, row);
	}

	/**
	 * @param row a model row
	 * @return the row's entry
	 */
	public DeviceTableModelEntry getEntryAt(int row)
	{
		return (DeviceTableModelEntry)m_Entries.get(row);
	}

	/** {@inheritDoc} */
	public int getRowCount()
	{
		return m_Entries.size();
	}

	/** {@inheritDoc} */
	public int getColumnCount()
	{
		return COLUMN_KEYS.length;
	}

	/** {@inheritDoc} */
	public String getColumnName(int column)
	{
		return Resource.getString(COLUMN_KEYS[column]);
	}

	/** {@inheritDoc} */
	public Class getColumnClass(int column)
	{
		return String.class;
	}

	/** {@inheritDoc} */
	public Object getValueAt(int row, int column)
	{
		// Out-of-range rows return null instead of throwing.
		if (row < 0 || row >= m_Entries.size())
			return null;
		return getColumnAt(m_Entries.get(row), column);
	}

	/**
	 * The value of one column for a row entry.
	 * @param entry a DeviceTableModelEntry
	 * @param column the model column
	 * @return the text shown
	 */
	public Object getColumnAt(Object entry, int column)
	{
		// Any entry that is not a DeviceTableModelEntry throws ClassCastException here.
		DeviceTableModelEntry e = (DeviceTableModelEntry)entry;
		DomainNode node = e.getDomainNode();
		switch (column)
		{
			case COLUMN_NAME:
				return e.getDeviceNode().getDisplayName();
			case COLUMN_TYPE:
				// The resource key is built from the type, e.g. type 7 gives
				// "DEVICE_TYPE_STORAGE_ARRAY".
				return Resource.getString("DEVICE_TYPE_" + typeKey(node.getNodeType()));
			case COLUMN_STATUS:
				// Statuses outside 0 to 7 fall back to key 0, e.g. status 9 gives
				// "DEVICE_STATUS_0".
				return Resource.getString("DEVICE_STATUS_" + statusKey(node.getStatus()));
			case COLUMN_MANAGEMENT_TYPE:
				return getManagementType(node);
			case COLUMN_COMMENT:
				String comment = node.getDescription();
				return comment == null ? "" : comment;
			default:
				return "";
		}
	}

	/**
	 * The icon that shows a storage array's status, or null for other devices.
	 * @param node the domain node
	 * @return the icon or null
	 */
	static Icon getStatusIcon(DomainNode node)
	{
		// Only type 2 gets an icon; type 7 gets none here, although typeKey also names it a
		// storage array.
		if (node == null || node.getNodeType() != 2)
			return null;
		// Status 3 gives the optimal icon, 1 and 2 needs-attention, 4 no-response, and 5 and 7
		// unsupported; any other status gives no icon.
		switch (node.getStatus())
		{
			case 3:
				return Resource.getIcon("ICON_STORAGE_ARRAY_OPTIMAL");
			case 1:
			case 2:
				return Resource.getIcon("ICON_STORAGE_ARRAY_NEEDS_ATTENTION");
			case 4:
				return Resource.getIcon("ICON_STORAGE_ARRAY_NO_RESPONSE");
			case 5:
			case 7:
				return Resource.getIcon("ICON_UNSUPPORTED_ARRAY");
			default:
				return null;
		}
	}

	/**
	 * Out-of-band when the array is reached through its controllers (parent of type 5), in-band
	 * when through a host agent (type 1 or 9), both when both. Empty for other devices.
	 */
	private static String getManagementType(DomainNode node)
	{
		int type = node.getNodeType();
		// Only types 2 and 7 have a management type.
		if (type != 2 && type != 7)
			return "";
		boolean direct = false;
		boolean host = false;
		DomainNode[] parents = node.getDirectParentNodes();
		// A null parent array skips the loop and gives "".
		for (int i = 0; parents != null && i < parents.length; i++)
		{
			int pt = parents[i].getNodeType();
			if (pt == 5)
				direct = true;
			else if (pt == 1 || pt == 9)
				host = true;
		}
		// Example: parents of type 5 and type 1 set both flags, which gives the "both" text.
		if (direct && host)
			return Resource.getString("MANAGEMENT_TYPE_BOTH");
		if (host)
			return Resource.getString("MANAGEMENT_TYPE_HOST_AGENT");
		if (direct)
			return Resource.getString("MANAGEMENT_TYPE_DIRECT");
		return "";
	}

	private static String typeKey(int type)
	{
		switch (type)
		{
			case 1:
			case 9:
				return "HOST";
			case 2:
			case 7:
				return "STORAGE_ARRAY";
			case 3:
				return "UNIDENTIFIED";
			default:
				return "OTHER";
		}
	}

	private static String statusKey(int status)
	{
		return (status >= 0 && status <= 7) ? String.valueOf(status) : "0";
	}

	/** True for nodes that only group devices: root, organizers, groupings. */
	private static boolean isGrouping(int type)
	{
		// Types 0, 4, 5, 6, 8 and 10 never become rows, but their children are still searched.
		return type == 0 || type == 4 || type == 5 || type == 6 || type == 8 || type == 10;
	}

	/**
	 * Collects the devices below the table-parent node, each domain node once.
	 */
	private void collectRows()
	{
		m_Entries = new ArrayList();
		if (m_ParentNode == null)
			return;
		// A device selected in the tree with no children, e.g. a lone host, gives one row of its
		// own; a grouping node without children gives an empty table.
		if (m_ParentNode.getChildCount() == 0 && !isGrouping(m_ParentNode.getType()))
		{
			m_Entries.add(new DeviceTableModelEntry(m_ParentNode));
			return;
		}
		// seen holds domain nodes, so one device reached through several tree nodes, such as an
		// array under two hosts, is listed once; contains compares them with equals.
		ArrayList seen = new ArrayList();
		collect(m_ParentNode, seen);
	}

	private void collect(DeviceNode parent, ArrayList seen)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			DeviceNode child = (DeviceNode)parent.getChildAt(i);
			if (!isGrouping(child.getType()) && !seen.contains(child.getDomainNode()))
			{
				seen.add(child.getDomainNode());
				m_Entries.add(new DeviceTableModelEntry(child));
			}
			// The walk goes on below device nodes as well, so devices nested under other devices
			// are listed too.
			collect(child, seen);
		}
	}
}
