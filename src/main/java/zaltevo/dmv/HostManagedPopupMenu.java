/*
 * Builds the popup for a single host node on BaseMenu, with no menu handler of its own. Rescan
 * goes to the Tools handler, Remove and Alert Destinations to the Edit handler, each by action
 * command. Enabling is decided by an EMWEnableDisableLogic built over the main window and read bit
 * by bit.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import javax.swing.JMenuItem;

/**
 * The popup of a host agent node: Rescan, Remove and Alert Destinations. The items call the Edit
 * and Tools menus' handlers and are enabled by the same rules as the menu bar.
 */
public class HostManagedPopupMenu extends BaseMenu
{
	private JMenuItem				m_RescanMenuItem;
	private JMenuItem				m_RemoveMenuItem;
	private JMenuItem				m_AlertDestinationsMenuItem;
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
	public HostManagedPopupMenu(ActionHandlerRedirector redirector, MainView mainView, EditMenuHandler editHandler,
		ToolsMenuHandler toolsHandler)
	{
		// A popup shows no title, so the title is blank and the mnemonic is a space.
		super(redirector, " ", ' ');
		// The fields are set before initMenus because initializeMenuHandlers and createMenuItems
		// read them.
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
		// mainView must be a MainScreen, or this cast throws ClassCastException.
		m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
	}

	/** {@inheritDoc} */
	protected void createMenuItems()
	{
		m_RescanMenuItem = addMenuItem("MENU_ITEM_RESCAN", "MENU_ITEM_POPUP_RESCAN_MNEMONIC", "rescanDevice", m_ToolsMenuHandler);
		addSeparator();
		m_RemoveMenuItem = addMenuItem("MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC", "removeDevice", m_EditMenuHandler);
		addSeparator();
		m_AlertDestinationsMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC",
			"editDestAlerts", m_EditMenuHandler);
	}

	/** {@inheritDoc} */
	protected void enableDisableMenuItems()
	{
		// Called before the getBit reads; its return value is not used.
		m_EnableLogic.getBitSet(null);
		// Each item follows one fixed bit of the logic: 10 for Rescan, 1 for Remove and 2 for
		// Alert Destinations.
		m_RescanMenuItem.setEnabled(m_EnableLogic.getBit(10));
		m_RemoveMenuItem.setEnabled(m_EnableLogic.getBit(1));
		m_AlertDestinationsMenuItem.setEnabled(m_EnableLogic.getBit(2));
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
