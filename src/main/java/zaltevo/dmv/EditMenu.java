/*
 * Builds the Edit menu of the main window and a reduced popup version of it, and keeps their
 * enabled states and the Insert/Delete shortcuts in line with the bits reported by
 * EMWEnableDisableLogic. init stores the shared collaborators and starts menu setup.
 * initializeMenuHandlers creates the EditMenuHandler that carries out item actions, and the enable
 * logic whose numbered bits decide what is enabled. initializePopupMenu builds the popup as a
 * second EditMenu that reuses this instance's handler and enable logic, drops several items and
 * adds tools actions.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;
import zaltevo.v1084api04.shared.GlobalFeatureState;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class EditMenu extends BaseMenu
{
	public JMenu		m_RemoveSubMenu;

	public JMenuItem	m_AddMenuItem;

	public JMenuItem	m_RemoveSAMenuItem;

	public JMenuItem	m_RemoveManagementConnectionMenuItem;

	public JMenuItem	m_AlertDestinationsMenuItem;

	public JMenuItem	m_RenameMenuItem;

	public JMenuItem	m_CommentMenuItem;

	public JMenuItem	m_ExitMenuItem;

	/**
	 * Auto-discovery, refresh and the support data entries are assigned only on the popup instance
	 * and stay null on the main menu.
	 */
	public JMenuItem	m_AutoDiscoveryMenuItem;

	public JMenuItem	m_RefreshMenuItem;

	public JMenuItem	m_RemoteStatusNotificationMenuItem;

	/**
	 * Holds the JMenu returned by addBaseSubMenu, so it is cast back to JMenu when items are added
	 * under it.
	 */
	public JMenuItem	m_SupportDataSubMenu;

	public JMenuItem	m_SupportDataAutoCollectMenu;

	public JMenuItem	m_SupportDataSchedulerMenu;

	private Window				m_Parent;
	private MainView			m_MainView;
	private DeviceModel				m_DeviceModel;
	private DeviceView				m_DeviceView;
	private AlertManager			m_AlertManager;
	private DeviceTree				m_DeviceTree;
	private MainLogListener			m_LogListener;
	private NodeProvider			m_NodeProvider;
	private HelpBroker				m_HelpBroker;
	private HashMap					m_ScriptEngineMap;
	private DeviceTable				m_DeviceTable;
	private DmvDataStore			m_DataStore;

	/**
	 * These flags track whether the Insert and Delete keystrokes are currently bound on the root
	 * pane, so repeated calls neither bind twice nor unbind something that is not bound.
	 */
	private boolean					m_InsertKeyListenerRegistered = false;
	private boolean					m_DeleteKeyListenerRegistered = false;

	/**
	 * Shared by reference with the popup instance, so menu items and keyboard shortcuts on both
	 * menus go to the same handler.
	 */
	protected EditMenuHandler	m_MenuHandler;
	protected ToolsMenuHandler	m_ToolsMenuHandler;
	protected EMWEnableDisableLogic	m_EnableLogic;

    public EditMenu(ActionHandlerRedirector redirector)
    {
        super(redirector, Resource.getString("MENU_EDIT"), Resource.getChar("MENU_EDIT_MNEMONIC"));
    }

    // used by initializePopupMenu to build the popup instance
    public EditMenu() {}

	/**
	 * Every collaborator is stored before initMenus() runs, because initializeMenuHandlers passes
	 * these fields to the EditMenuHandler constructor and would otherwise pass nulls.
	 */
	public void init(MainView mv,
					 DeviceModel dm,
					 DeviceView tv,
					 AlertManager am,
					 DeviceTree dt,
					 MainLogListener ll,
					 DeviceTable dtable,
					 NodeProvider np,
					 HashMap map,
					 DmvDataStore dataStore)
    {
		m_Parent = mv.getContainingWindow();
		m_MainView = mv;
		m_HelpBroker = m_MainView.getHelpBroker();
		m_DeviceModel = dm;
		m_DeviceView = tv;
		m_AlertManager = am;
		m_DeviceTree = dt;
		m_LogListener = ll;
		m_NodeProvider = np;
		m_ScriptEngineMap = map;
		m_DeviceTable = dtable;
		m_DataStore = dataStore;
		initMenus();
    }

    public EditMenuHandler getMenuHandler()
    {
    	return m_MenuHandler;
    }

	/**
	 * Binds or unbinds Insert and Delete to the handler's "addDevice" and "removeDevice" actions,
	 * using bits 0 and 1, which also enable the Add item and the Remove submenu.
	 */
	public void enableKeyboardCommands() {

		m_EnableLogic.getBitSet(null);

		// The main view must be a MainScreen; any other MainView fails this cast.
		MainScreen dmvscreen = (MainScreen)m_MainView;
		if (m_EnableLogic.getBit(0)) {
			if ( ! m_InsertKeyListenerRegistered ) {
			dmvscreen.getRootPane().registerKeyboardAction(m_MenuHandler,
														  "addDevice",
														  KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,0,false),
														  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			m_InsertKeyListenerRegistered = true;
			}
		} else {
			if ( m_InsertKeyListenerRegistered ) {
			dmvscreen.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT,0,false));
			m_InsertKeyListenerRegistered = false;
			}
		}

		if (m_EnableLogic.getBit(1)) {
			if ( ! m_DeleteKeyListenerRegistered ) {
			dmvscreen.getRootPane().registerKeyboardAction(m_MenuHandler,
														  "removeDevice",
														  KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0,false),
														  JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
			m_DeleteKeyListenerRegistered = true;
			}
		} else {
			if ( m_DeleteKeyListenerRegistered ) {
			dmvscreen.getRootPane().unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,0,false));
			m_DeleteKeyListenerRegistered = false;
			}
		}

	}

    protected String getString(String key)
    {
        return Resource.getString(key);
    }

    protected char getChar(String key)
    {
        return Resource.getChar(key);
    }

    /**
     * m_MenuHandler must already exist, since each item is wired to it by action name. The item
     * order here fixes the component indices that initializePopupMenu removes and inserts at.
     */
    protected void createMenuItems()
    {
		m_AddMenuItem = addMenuItem("MENU_ITEM_ADD", "MENU_ITEM_ADD_MNEMONIC", "addDevice", m_MenuHandler);
		m_RemoveSubMenu = addBaseSubMenu("MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC", this);
		m_RemoveSAMenuItem = addSubMenuItem(m_RemoveSubMenu, "MENU_ITEM_REMOVE_STORAGE_ARRAY", "MENU_ITEM_REMOVE_STORAGE_ARRAY_MNEMONIC", "removeDevice", m_MenuHandler);
		m_RemoveManagementConnectionMenuItem = addSubMenuItem(m_RemoveSubMenu, "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION", "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION_MNEMONIC", "showManagementConnectionDialog", m_MenuHandler);
		addSeparator();
		m_AlertDestinationsMenuItem = addMenuItem("MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC", "editDestAlerts", m_MenuHandler);

		// The remote status item exists only when this feature flag is set, so every later use of
		// it checks the same flag.
		if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT))
		{
			m_RemoteStatusNotificationMenuItem = addMenuItem("MENU_ITEM_REMOTE_STATUS_NOTIFICATION", "MENU_ITEM_REMOTE_STATUS_NOTIFICATION_MNEMONIC", "showRemoteStatusNotificationDialog", m_MenuHandler);
		}
		addSeparator();
		m_RenameMenuItem = addMenuItem("MENU_ITEM_RENAME", "MENU_ITEM_RENAME_MNEMONIC", "editArrayName", m_MenuHandler);
		m_CommentMenuItem = addMenuItem("MENU_ITEM_COMMENT", "MENU_ITEM_COMMENT_MNEMONIC", "editDeviceComment", m_MenuHandler);
		addSeparator();
		m_ExitMenuItem = addMenuItem("MENU_ITEM_EXIT", "MENU_ITEM_EXIT_MNEMONIC", "exitEMW", m_MenuHandler);
    }

    /**
     * Maps enable bits to items: 0 Add, 1 Remove submenu, 2 alert destinations, 22 remote status,
     * 17 rename, 3 comment, 19 remove management connection, and on the popup 9 auto-discovery and
     * 18 refresh.
     */
    protected void enableDisableMenuItems(){
		// refresh the enable bits before reading them
		m_EnableLogic.getBitSet(null);
		m_AddMenuItem.setEnabled(m_EnableLogic.getBit(0));
		m_RemoveSubMenu.setEnabled(m_EnableLogic.getBit(1));
		m_AlertDestinationsMenuItem.setEnabled(m_EnableLogic.getBit(2));

		if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT))
		{
			m_RemoteStatusNotificationMenuItem.setEnabled(m_EnableLogic.getBit(22));
		}

		m_RenameMenuItem.setEnabled(m_EnableLogic.getBit(17));
		m_CommentMenuItem.setEnabled(m_EnableLogic.getBit(3));
		m_RemoveManagementConnectionMenuItem.setEnabled(m_EnableLogic.getBit(19));
		// Only the popup has the auto-discovery and refresh items; on the main menu these fields
		// are null.
		if (isPopupMenu())
		{
			m_AutoDiscoveryMenuItem.setEnabled(m_EnableLogic.getBit(9));
			m_RefreshMenuItem.setEnabled(m_EnableLogic.getBit(18));
		}
    }

    protected void initializeMenuHandlers(){
    	m_MenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel, m_DeviceView, m_AlertManager, m_DeviceTree, m_LogListener, m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore);
		addMenuHandler(m_MenuHandler);
		// The enable logic reads state from the MainScreen, so the same cast precondition applies
		// here.
		m_EnableLogic = new EMWEnableDisableLogic((MainScreen)m_MainView);
    }

	/**
	 * The popup never calls init, so its collaborator fields stay null. It gets the redirector and
	 * handler before createMenuItems so that its items are wired, and then it is trimmed.
	 */
	protected BaseMenu initializePopupMenu()
	{
		EditMenu popup = new EditMenu();
		// The tools handler is created and registered on this menu, but it backs the popup's
		// auto-discovery, support data and refresh items.
		m_ToolsMenuHandler = new ToolsMenuHandler(m_MainView, m_DeviceModel, m_ScriptEngineMap);
		addMenuHandler(m_ToolsMenuHandler);
		popup.setActionHandlerRedirector(getActionHandlerRedirector());
		popup.m_MenuHandler		= m_MenuHandler;
		popup.createMenuItems();
		popup.m_EnableLogic		= m_EnableLogic;

		//get rid of the menu items too.
		this.getActionHandlerRedirector().unregisterMenuItem(popup.m_ExitMenuItem);
		this.getActionHandlerRedirector().unregisterMenuItem(popup.m_RenameMenuItem);
		this.getActionHandlerRedirector().unregisterMenuItem(popup.m_CommentMenuItem);
		this.getActionHandlerRedirector().unregisterMenuItem(popup.m_RemoveSubMenu);

		// Items are unregistered from the redirector before they are removed from the popup.
		popup.remove(popup.m_ExitMenuItem);
		popup.remove(popup.m_RenameMenuItem);
		popup.remove(popup.m_CommentMenuItem);
		popup.remove(popup.m_RemoveSubMenu);

		if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT))
		{
			this.getActionHandlerRedirector().unregisterMenuItem(popup.m_RemoteStatusNotificationMenuItem);
			popup.remove(popup.m_RemoteStatusNotificationMenuItem);
		}

		// After the removals the popup holds Add, separator, alert destinations, separator,
		// separator. Removing index 4 and then index 3 drops the two trailing separators, whether
		// or not the feature flag is set.
		popup.remove(4);
		popup.remove(3);

		// Inserted at index 1, giving Add, auto-discover, separator, alert destinations.
		popup.m_AutoDiscoveryMenuItem = popup.insertMenuItem("MENU_ITEM_AUTO_DISCOVER","MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC",m_ToolsMenuHandler,"autoDiscover",1);

		// Appended as index 4, with its two child items routed to the tools handler.
		popup.m_SupportDataSubMenu = popup.addBaseSubMenu("MENU_ITEM_SUPPORT_DATA", "MENU_ITEM_SUPPORT_DATA_MNEMONIC", this);
		popup.m_SupportDataAutoCollectMenu = popup.addSubMenuItem((JMenu)popup.m_SupportDataSubMenu, "MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC", "autoCollectSupportBundle", m_ToolsMenuHandler);
		popup.m_SupportDataSchedulerMenu = popup.addSubMenuItem((JMenu)popup.m_SupportDataSubMenu, "MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC", "collectSupportDataScheduler", m_ToolsMenuHandler);

		popup.addSeparator();
		// After the separator at index 5, index 6 places Refresh last.
		popup.m_RefreshMenuItem = popup.insertMenuItem("MENU_ITEM_REFRESH","MENU_ITEM_POPUP_REFRESH_MNEMONIC",m_ToolsMenuHandler,"refreshArray",6);
		return popup;
	}
}
