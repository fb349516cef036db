/*
 * Builds the View menu and routes all its items to one ViewMenuHandler. The four sort items and
 * the partially managed list are plain items, each registered with its own command code; the Tool
 * Bar and Status Bar items are check boxes registered through the shared redirector. init stores
 * the collaborators and then calls initMenus. The handler and the enable logic are built from
 * those stored fields, and the items need the handler, so the fields must be set first. Only the
 * five plain items are enabled or disabled from the enable logic; the two check boxes are never
 * disabled here.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;

/**
 * The View menu: sorting the device table by name, status, management type or comment, the list of
 * partially managed devices, and the Status Bar and Tool Bar switches. The two switches start
 * unselected; the main window selects them (doClick) when its saved state says they are shown.
 */
public class ViewMenu extends BaseMenu
{
	/** View > Status Bar. */
	public JCheckBoxMenuItem		m_StatusBarMenuItem;
	/** View > Tool Bar. */
	public JCheckBoxMenuItem		m_ToolBarMenuItem;

	private JMenuItem				m_ByNameMenuItem;
	private JMenuItem				m_ByStatusMenuItem;
	private JMenuItem				m_ByManagementTypeMenuItem;
	private JMenuItem				m_ByCommentMenuItem;
	private JMenuItem				m_PartiallyManagedMenuItem;

	private MainView				m_MainView;
	private DeviceTable				m_DeviceTable;
	private NodeProvider			m_NodeProvider;
	private EditMenuHandler			m_EditMenuHandler;
	private ViewMenuHandler			m_MenuHandler;
	private EMWEnableDisableLogic	m_EnableLogic;

	/**
	 * Creates the (still empty) menu; init fills it.
	 * @param redirector the redirector shared by the menus
	 */
	public ViewMenu(ActionHandlerRedirector redirector)
	{
		// Resource is called directly because an argument to super cannot use this object's
		// overridden getString and getChar.
		super(redirector, Resource.getString("MENU_VIEW"), Resource.getChar("MENU_VIEW_MNEMONIC"));
	}

	/**
	 * Creates the handler and the items.
	 * @param mainView the main window
	 * @param deviceTable the device table that is sorted
	 * @param nodeProvider the node provider (partially managed devices)
	 * @param dataStore the data store (not used by the view items)
	 * @param editMenuHandler the Edit handler, which adds a device chosen in the partially managed list
	 */
	public void init(MainView mainView, DeviceTable deviceTable, NodeProvider nodeProvider, DmvDataStore dataStore,
		EditMenuHandler editMenuHandler)
	{
		// initializeMenuHandlers reads these four fields, so they are assigned before initMenus is
		// called; the dataStore argument is not kept.
		m_MainView = mainView;
		m_DeviceTable = deviceTable;
		m_NodeProvider = nodeProvider;
		m_EditMenuHandler = editMenuHandler;
		initMenus();
	}

	/** {@inheritDoc} */
	protected void initializeMenuHandlers()
	{
		m_MenuHandler = new ViewMenuHandler(m_MainView, m_DeviceTable, m_NodeProvider, m_EditMenuHandler);
		addMenuHandler(m_MenuHandler);
		// The cast requires the main view to be a MainScreen; any other MainView fails here with a
		// ClassCastException.
		m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
	}

	/** {@inheritDoc} */
	protected void createMenuItems()
	{
		// Each addMenuItem call ties its item to m_MenuHandler under its own command code, so
		// initializeMenuHandlers must have run before this method or null is passed on as the
		// handler.
		m_ByNameMenuItem = addMenuItem("MENU_ITEM_BY_NAME", "MENU_ITEM_BY_NAME_MNEMONIC", ViewMenuHandler.VIEW_NAME, m_MenuHandler);
		m_ByStatusMenuItem = addMenuItem("MENU_ITEM_BY_STATUS", "MENU_ITEM_BY_STATUS_MNEMONIC", ViewMenuHandler.VIEW_STATUS, m_MenuHandler);
		m_ByManagementTypeMenuItem = addMenuItem("MENU_ITEM_BY_MANAGEMENT_TYPE", "MENU_ITEM_BY_MANAGEMENT_TYPE_MNEMONIC",
			ViewMenuHandler.VIEW_MANAGE_TYPE, m_MenuHandler);
		m_ByCommentMenuItem = addMenuItem("MENU_ITEM_BY_COMMENT", "MENU_ITEM_BY_COMMENT_MNEMONIC", ViewMenuHandler.VIEW_COMMENT, m_MenuHandler);
		addSeparator();
		m_PartiallyManagedMenuItem = addMenuItem("MENU_ITEM_PARTIALLY_MANAGED", "MENU_ITEM_PARTIALLY_MANAGED_MNEMONIC",
			ViewMenuHandler.PARTIALLY_MANAGED, m_MenuHandler);
		addSeparator();
		// The check boxes are built by hand rather than with addMenuItem and are created
		// unselected. They are registered as checkbox handlers, so the handler receives
		// VIEW_TOOLBAR or VIEW_STATUSBAR. Tool Bar is added before Status Bar, which sets their
		// order in the menu.
		m_ToolBarMenuItem = new JCheckBoxMenuItem(getString("MENU_ITEM_TOOLBAR"), false);
		m_ToolBarMenuItem.setMnemonic(getChar("MENU_ITEM_TOOLBAR_MNEMONIC"));
		add(m_ToolBarMenuItem);
		getActionHandlerRedirector().registerCheckboxMenuItemHandler(m_ToolBarMenuItem, m_MenuHandler, ViewMenuHandler.VIEW_TOOLBAR);
		m_StatusBarMenuItem = new JCheckBoxMenuItem(getString("MENU_ITEM_STATUSBAR"), false);
		m_StatusBarMenuItem.setMnemonic(getChar("MENU_ITEM_STATUSBAR_MNEMONIC"));
		add(m_StatusBarMenuItem);
		getActionHandlerRedirector().registerCheckboxMenuItemHandler(m_StatusBarMenuItem, m_MenuHandler, ViewMenuHandler.VIEW_STATUSBAR);
	}

	/** {@inheritDoc} */
	protected void enableDisableMenuItems()
	{
		// getBitSet(null) is called first and its result is discarded. The getBit reads below
		// follow it and use the logic's own bit numbering, one bit per item.
		m_EnableLogic.getBitSet(null);
		m_ByNameMenuItem.setEnabled(m_EnableLogic.getBit(4));
		m_ByStatusMenuItem.setEnabled(m_EnableLogic.getBit(5));
		m_ByManagementTypeMenuItem.setEnabled(m_EnableLogic.getBit(6));
		m_ByCommentMenuItem.setEnabled(m_EnableLogic.getBit(7));
		m_PartiallyManagedMenuItem.setEnabled(m_EnableLogic.getBit(8));
	}

	/** {@inheritDoc} */
	protected String getString(String key)
	{
		// Both lookups go to this package's Resource, the same source the constructor uses for the
		// menu title and mnemonic.
		return Resource.getString(key);
	}

	/** {@inheritDoc} */
	protected char getChar(String key)
	{
		return Resource.getChar(key);
	}
}
