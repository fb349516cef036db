/*
 * Joins a DeviceTree and a DeviceTable over the DeviceModel's two models and keeps
 * m_SelectedComponent pointing at whichever of them the menus should act on. Tree selection sets
 * the table's parent node. Selection and focus listeners on both components update
 * m_SelectedComponent and forward the event through selectionChanged to every menu and the tool
 * bar. getSelectedNodes reads from the current component, and PopupListener uses it to choose a
 * popup. Until initMenus has run, selection events are not passed on and no popup opens, because
 * the popups don't exist yet.
 */
package zaltevo.dmv;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.JPopupMenu;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import zaltevo.shared.BaseMenu;

/**
 * The devices part of the main window: the tree of the domain and the table of the devices below
 * the tree node selected last. It tracks which of the two holds the selection the menus act on,
 * keeps that selection non-empty (the tree always has a selected node), passes each selection
 * change to the menus and the tool bar, and shows the popups on a right-click: the storage array
 * popup for arrays, the host popup for host agents, the root popup for the root and the Edit
 * popup for anything else.
 */
public class DeviceView
{
	private MainScreen		m_MainScreen;
	private DeviceModel		m_DeviceModel;
	private ToolsMenu		m_ToolsMenu;
	private DeviceTree		m_DeviceTree;
	private DeviceTable		m_DeviceTable;
	/**
	 * Always either the tree or the table; it starts as the tree.
	 */
	private Component		m_SelectedComponent;
	/**
	 * Set once by initMenus; gates selectionChanged and PopupListener so that neither reaches
	 * popups that have not been created.
	 */
	private boolean			m_MenusReady	= false;

	/**
	 * Builds the tree and the table over the device model and selects the root.
	 * @param mainScreen the main window
	 * @param deviceModel the device model
	 * @param toolsMenu the Tools menu
	 */
	public DeviceView(MainScreen mainScreen, DeviceModel deviceModel, ToolsMenu toolsMenu)
	{
		m_MainScreen = mainScreen;
		m_DeviceModel = deviceModel;
		m_ToolsMenu = toolsMenu;
		m_DeviceTree = new DeviceTree(deviceModel.getDeviceTreeModel());
		m_DeviceTable = new DeviceTable(deviceModel.getDeviceTableModel());
		m_SelectedComponent = m_DeviceTree;

		m_DeviceTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				TreePath path = m_DeviceTree.getSelectionPath();
				// A cleared tree selection leaves the table's parent node and m_SelectedComponent
				// unchanged, but the menus are still told.
				if (path != null)
				{
					m_DeviceModel.setDeviceTableParentNode((DeviceNode)path.getLastPathComponent());
					m_SelectedComponent = m_DeviceTree;
				}
				selectionChanged(e);
			}
		});
		m_DeviceTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events while the user drags a selection are ignored; only the final
				// one is acted on.
				if (e.getValueIsAdjusting())
					return;
				// Clearing the table selection does not switch back to the tree, but
				// getSelectedNodes then falls back to the tree anyway.
				if (m_DeviceTable.getSelectedRowCount() > 0)
					m_SelectedComponent = m_DeviceTable;
				selectionChanged(e);
			}
		});
		m_DeviceTree.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				m_SelectedComponent = m_DeviceTree;
				selectionChanged(e);
			}
		});
		m_DeviceTable.addFocusListener(new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				// Focusing an empty table leaves the menus acting on the tree.
				if (m_DeviceTable.getSelectedRowCount() > 0)
				{
					m_SelectedComponent = m_DeviceTable;
					selectionChanged(e);
				}
			}
		});
		// the table model repaints on node state changes; the tree's status icons follow it
		deviceModel.getDeviceTableModel().addTableModelListener(new TableModelListener()
		{
			public void tableChanged(TableModelEvent e)
			{
				// Any change in the table model repaints the whole tree, whatever rows the event
				// names.
				m_DeviceTree.repaint();
			}
		});
		m_DeviceTree.addMouseListener(new PopupListener());
		m_DeviceTable.addMouseListener(new PopupListener());
		// This fires the tree listener, which points the table at the root; selectionChanged
		// returns early because the menus are not ready yet.
		m_DeviceTree.setSelectionPath(new TreePath(deviceModel.getDeviceTreeModel().getRoot()));
	}

	/**
	 * @return the tree
	 */
	public DeviceTree getDeviceTree()
	{
		return m_DeviceTree;
	}

	/**
	 * @return the table
	 */
	public DeviceTable getDeviceTable()
	{
		return m_DeviceTable;
	}

	/**
	 * Creates the popups, once the menus and their handlers exist, and starts passing selection
	 * changes on to the menus and the tool bar.
	 * @param editHandler the Edit menu's handler
	 * @param toolsHandler the Tools menu's handler
	 */
	public void initMenus(EditMenuHandler editHandler, ToolsMenuHandler toolsHandler)
	{
		// The popups take their collaborators straight from the Edit handler's fields, so the
		// handlers must be fully built before this call.
		m_MainScreen.m_StorageArrayPopup = new StorageArrayPopupMenu(m_MainScreen.m_ActionHandlerRedirector,
			m_MainScreen, m_DeviceModel, this, editHandler.m_AlertManager, m_DeviceTree, editHandler.m_LogListener,
			m_DeviceTable, editHandler.m_NodeProvider, editHandler.m_ScriptEngineMap, editHandler.m_DataStore);
		m_MainScreen.m_RootNodePoup = new RootNodePopupMenu(m_MainScreen.m_ActionHandlerRedirector, m_MainScreen,
			editHandler, toolsHandler);
		m_MainScreen.m_HostManagedPopup = new HostManagedPopupMenu(m_MainScreen.m_ActionHandlerRedirector, m_MainScreen,
			editHandler, toolsHandler);
		// Set only after the three popups exist, so that a selection event or right-click after
		// this point finds them.
		m_MenusReady = true;
	}

	/**
	 * @return the selected devices: the selected table rows when the table holds the selection,
	 *         otherwise the tree node selected last; never empty
	 */
	public DeviceNode[] getSelectedNodes()
	{
		if (m_SelectedComponent == m_DeviceTable)
		{
			DeviceTableModel.DeviceTableModelEntry[] entries = m_DeviceTable.getSelectedEntries();
			// An empty table selection falls through to the tree's node.
			if (entries.length > 0)
			{
				DeviceNode[] nodes = new DeviceNode[entries.length];
				for (int i = 0; i < entries.length; i++)
					nodes[i] = entries[i].getDeviceNode();
				return nodes;
			}
		}
		// This runs first so that the tree holds a selection that is still in the model before it
		// is read.
		resetSelectionIfNull();
		// the tree's own listener stores the path after this view's listeners have run
		TreePath path = m_DeviceTree.getSelectionPath();
		// When the tree selection is still null, the stored path is used instead.
		return new DeviceNode[] { (DeviceNode)(path != null ? path : m_DeviceTree.getStoredTreePath()).getLastPathComponent() };
	}

	/**
	 * @return the component (tree or table) that holds the selection the menus act on
	 */
	public Component getSelectedComponent()
	{
		return m_SelectedComponent;
	}

	/**
	 * Selects a tree node again when the tree's selection is empty or its node left the tree: the
	 * node selected last if it is still there, else the root.
	 */
	public void resetSelectionIfNull()
	{
		DeviceTreeModel model = m_DeviceModel.getDeviceTreeModel();
		TreePath path = m_DeviceTree.getSelectionPath();
		// A selection whose node is still attached to the model is kept as it is.
		if (path != null && isInTree(path))
			return;
		TreePath stored = m_DeviceTree.getStoredTreePath();
		if (stored != null && isInTree(stored))
			m_DeviceTree.setSelectionPath(stored);
		else
			m_DeviceTree.setSelectionPath(new TreePath(model.getRoot()));
	}

	/**
	 * A node removed from the model no longer reaches this model's root through its parents, so
	 * its getRoot differs.
	 */
	private boolean isInTree(TreePath path)
	{
		DeviceNode node = (DeviceNode)path.getLastPathComponent();
		return node.getRoot() == m_DeviceModel.getDeviceTreeModel().getRoot();
	}

	/**
	 * Passes a selection change to the menus' handlers and updates the tool bar.
	 */
	private void selectionChanged(EventObject event)
	{
		if (!m_MenusReady)
			return;
		// The order fixes the order in which the menus hear the event; entries not yet created are
		// skipped.
		BaseMenu[] menus = { m_MainScreen.m_EditMenu, m_ToolsMenu, m_MainScreen.m_ViewMenu, m_MainScreen.m_HelpMenu,
			m_MainScreen.m_StorageArrayPopup, m_MainScreen.m_RootNodePoup, m_MainScreen.m_HostManagedPopup };
		for (int i = 0; i < menus.length; i++)
		{
			if (menus[i] != null)
				menus[i].selectionEventOccured(event);
		}
		// The tool bar is updated after all menus have seen the event.
		m_MainScreen.enableDisableButtons();
	}

	/**
	 * The popup for the selected devices.
	 */
	private JPopupMenu getPopupFor(DeviceNode[] nodes)
	{
		// An empty selection never counts as all arrays. For example, two nodes of type 2 get the
		// storage array popup, while one of type 2 with one of type 1 gets the Edit popup.
		boolean allArrays = nodes.length > 0;
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i].getType() != 2)
				allArrays = false;
		}
		if (allArrays)
			return m_MainScreen.m_StorageArrayPopup.getPopupMenu();
		// Only a single selected node of type 0 gets the root popup, and only a single node of
		// type 1 or 9 gets the host popup.
		if (nodes.length == 1 && nodes[0].getType() == 0)
			return m_MainScreen.m_RootNodePoup.getPopupMenu();
		if (nodes.length == 1 && (nodes[0].getType() == 1 || nodes[0].getType() == 9))
			return m_MainScreen.m_HostManagedPopup.getPopupMenu();
		return m_MainScreen.m_EditMenu.getMyPopupMenu();
	}

	/**
	 * Selects the node or row under the mouse and shows its popup on the platform's popup trigger.
	 */
	private class PopupListener extends MouseAdapter
	{
		/**
		 * Both press and release are checked, because on some platforms isPopupTrigger is true on
		 * the press and on others on the release.
		 */
		public void mousePressed(MouseEvent e)
		{
			maybeShow(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			maybeShow(e);
		}

		private void maybeShow(MouseEvent e)
		{
			if (!e.isPopupTrigger() || !m_MenusReady)
				return;
			Component source = (Component)e.getSource();
			if (source == m_DeviceTree)
			{
				TreePath path = m_DeviceTree.getPathForLocation(e.getX(), e.getY());
				// A right-click away from any node shows nothing and leaves the selection alone.
				if (path == null)
					return;
				m_DeviceTree.setSelectionPath(path);
				m_SelectedComponent = m_DeviceTree;
			}
			else
			{
				int row = m_DeviceTable.rowAtPoint(e.getPoint());
				if (row < 0)
					return;
				// A right-click inside an existing multi-row selection keeps it, so the popup acts
				// on all the selected rows; a click outside it selects just that row.
				if (!m_DeviceTable.isRowSelected(row))
					m_DeviceTable.setRowSelectionInterval(row, row);
				m_SelectedComponent = m_DeviceTable;
			}
			// Gaining focus runs the focus listeners, which notify the menus again before the
			// popup is chosen.
			source.requestFocusInWindow();
			JPopupMenu popup = getPopupFor(getSelectedNodes());
			if (popup != null)
				popup.show(source, e.getX(), e.getY());
		}
	}
}
