/*
 * Shows the DeviceTreeModel with single selection and keeps the last non-empty selection in
 * m_StoredTreePath, so clearing the selection leaves it unchanged. The renderer sets each cell's
 * text to the node's display name and, where DeviceTableModel gives a status icon, replaces the
 * default icon. Tool tips come from the domain node's description. dispose removes the listener
 * and the model.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The tree of the device view, over a DeviceTreeModel. Each node shows its display name; storage
 * arrays also show their status icon. The tree remembers the path selected last (the stored tree
 * path), which is the node whose devices the table lists; it starts at the root.
 */
public class DeviceTree extends JTree
{
	private TreePath					m_StoredTreePath;
	private TreeSelectionListener		m_StoreListener;

	/**
	 * Creates the tree over the model, with single selection and the root shown.
	 * @param model the tree model
	 */
	public DeviceTree(DeviceTreeModel model)
	{
		super(model);
		setRootVisible(true);
		setShowsRootHandles(true);
		getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		setCellRenderer(new DeviceTreeCellRenderer());
		// The root path stands in until the user selects something.
		m_StoredTreePath = new TreePath(model.getRoot());
		m_StoreListener = new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath path = getSelectionPath();
				// A cleared selection gives a null path, which is ignored so the last node stays
				// stored.
				if (path != null)
					m_StoredTreePath = path;
			}
		};
		addTreeSelectionListener(m_StoreListener);
		// A non-null tool tip text registers the tree with Swing's ToolTipManager, which then
		// calls getToolTipText(MouseEvent) for each position.
		setToolTipText("");
	}

	/**
	 * @return the path selected last in the tree, or the root path when nothing was selected yet
	 */
	public TreePath getStoredTreePath()
	{
		return m_StoredTreePath;
	}

	/**
	 * Detaches the tree from its listeners and model, when the window closes.
	 */
	public void dispose()
	{
		removeTreeSelectionListener(m_StoreListener);
		setModel(null);
	}

	/** {@inheritDoc} Shows the node's comment, when it has one, as the tool tip. */
	public String getToolTipText(java.awt.event.MouseEvent event)
	{
		TreePath path = getPathForLocation(event.getX(), event.getY());
		if (path == null)
			return null;
		// Every path component is taken to be a DeviceNode.
		DomainNode node = ((DeviceNode)path.getLastPathComponent()).getDomainNode();
		String comment = node.getDescription();
		// A null or empty description gives null, and no tip is shown.
		return (comment == null || comment.length() == 0) ? null : comment;
	}

	/**
	 * Renders a node by its display name, with the status icon for storage arrays.
	 */
	private static class DeviceTreeCellRenderer extends DefaultTreeCellRenderer
	{
		DeviceTreeCellRenderer()
		{
			// unselected nodes show the tree's own (theme) background
			setBackgroundNonSelectionColor(new java.awt.Color(0, 0, 0, 0));
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus)
		{
			// The default renderer sets the colors and the leaf or folder icon first; the text and
			// array icon are set over them.
			super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
			if (value instanceof DeviceNode)
			{
				DeviceNode node = (DeviceNode)value;
				setText(node.getDisplayName());
				Icon icon = DeviceTableModel.getStatusIcon(node.getDomainNode());
				// Without a status icon the default leaf or folder icon stays.
				if (icon != null)
					setIcon(icon);
			}
			return this;
		}
	}
}
