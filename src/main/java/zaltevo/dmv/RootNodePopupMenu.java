/*
 * Builds the popup menu shown for the device tree's root node. Its items dispatch named actions to
 * the Edit and Tools menu handlers given at construction, and the Support Data item is a submenu
 * of two Tools actions. Each time the items are enabled, an EMWEnableDisableLogic over the main
 * window recomputes its bit set, and single bits switch each item.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The popup of the tree's root node: Add, Automatic Discovery, Alert Destinations (for all
 * arrays) and Support Data. The items call the Edit and Tools menus' handlers and are enabled by
 * the same rules as the menu bar.
 */
public class RootNodePopupMenu extends BaseMenu
{
	private JMenuItem				m_AddMenuItem;
	private JMenuItem				m_AutoDiscoveryMenuItem;
	private JMenuItem				m_AlertDestinationsMenuItem;
	private JMenu					m_SupportDataSubMenu;
	private MainView				m_MainView;
	private EditMenuHandler			m_EditMenuHandler;
	private ToolsMenuHandler		m_ToolsMenuHandler;
	private EMWEnableDisableLogic	m_EnableLogic;

	/**
	 * Creates the popup.
	 * @param redirector the redirector shared by the menus
	 * @param mainView the main window
	 * @param editHandler the Edit menu's handler
	 * @param toolsHandler the Tools menu's handler
	 */
	public RootNodePopupMenu(ActionHandlerRedirector redirector, MainView mainView, EditMenuHandler editHandler,
		ToolsMenuHandler toolsHandler)
	{
		super(redirector, " ", ' ');
		// The view and handlers are stored before initMenus, because the overrides below read
		// these fields.
		m_MainView = mainView;
		m_EditMenuHandler = editHandler;
		m_ToolsMenuHandler = toolsHandler;
		initMenus();
	}

	/** {@inheritDoc} */
	protected void initializeMenuHandlers()
	{
		addMenuHandler(m_EditMenuHandler);
		addMenuHandler(m_ToolsMenuHandler);
		// The cast requires the MainView passed in to be a MainScreen. Any other implementation
		// fails here with ClassCastException.
		m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
	}

	/** {@inheritDoc} */
	protected void createMenuItems()
	{
		m_AddMenuItem = addMenuItem("MENU_ITEM_ADD", "MENU_ITEM_ADD_MNEMONIC", "addDevice", m_EditMenuHandler);
		m_AutoDiscoveryMenuItem = addMenuItem("MENU_ITEM_AUTO_DISCOVER", "MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC",
			"autoDiscover", m_ToolsMenuHandler);
		addSeparator();
		m_AlertDestinationsMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC",
			"editDestAlerts", m_EditMenuHandler);
		m_SupportDataSubMenu = addBaseSubMenu("MENU_ITEM_SUPPORT_DATA", "MENU_ITEM_SUPPORT_DATA_MNEMONIC", this);
		addSubMenuItem(m_SupportDataSubMenu, "MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC",
			"autoCollectSupportBundle", m_ToolsMenuHandler);
		addSubMenuItem(m_SupportDataSubMenu, "MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC",
			"collectSupportDataScheduler", m_ToolsMenuHandler);
	}

	/** {@inheritDoc} */
	protected void enableDisableMenuItems()
	{
		// getBitSet is called first so the bits read next reflect the current state rather than a
		// previous evaluation.
		m_EnableLogic.getBitSet(null);
		m_AddMenuItem.setEnabled(m_EnableLogic.getBit(0));
		m_AutoDiscoveryMenuItem.setEnabled(m_EnableLogic.getBit(9));
		m_AlertDestinationsMenuItem.setEnabled(m_EnableLogic.getBit(2));
		// One bit covers the whole Support Data submenu, so both of its items are enabled or
		// disabled together.
		m_SupportDataSubMenu.setEnabled(m_EnableLogic.getBit(23));
	}

	/** {@inheritDoc} */
	protected String getString(String key)
	{
		return Resource.getString(key);
	}

	/** {@inheritDoc} */
	protected char getChar(String key)
	{
		return Resource.getChar(key);
	}
}
