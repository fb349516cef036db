/*
 * Builds the Tools menu of the device main screen and keeps its items' enabled state, and the
 * Enter/Space shortcuts for managing a device, in step with bits from an EMWEnableDisableLogic.
 * The constructor hands the localized title and mnemonic to BaseMenu, and init then stores the
 * view, model and script-engine map before calling initMenus. The handler and enable logic are
 * built from those stored fields, and every item routes its action name to that one handler. Items
 * behind a resource switch or a feature flag exist only when it is on; otherwise their fields stay
 * null.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;
import zaltevo.v1084api04.shared.GlobalFeatureState;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

public class ToolsMenu
	extends BaseMenu
{
	public JMenuItem m_AutoDiscoveryMenuItem;
	public JMenuItem m_RescanMenuItem;
	public JMenuItem m_ManageMenuItem;
	public JMenuItem m_ExecuteScriptMenuItem;
	public JMenuItem m_LoadConfigMenuItem;
	public JMenuItem m_LocateMenuItem;
	public JMenuItem m_RefreshMenuItem;
	public JMenuItem m_UpgradeFirmwareMenuItem;
        public JMenuItem m_FirmwareInventoryMenuItem;
        private JMenu m_SupportDataSubMenu;
        
	private Window m_Parent;
	private MainView m_MainView;
	private DeviceModel m_DeviceModel;
	private HashMap m_ScriptEngineMap;

	protected ToolsMenuHandler m_MenuHandler;
	protected EMWEnableDisableLogic m_EnableLogic;
	/**
	 * Read once per instance from resources; only a case-insensitive "true" adds and manages the
	 * Load Configuration item.
	 */
	private final boolean
		ENABLE_LOAD_CONFIGURATION =
			Resource.getString (
			"ENABLE_LOAD_CONFIGURATION").equalsIgnoreCase ("true");

	/*
	 * Tells whether we have already added Enter and Space Key listeners 
	 * to the DeviceTable and DeviceTree
	 */
	private boolean	m_EnterKeyListenerRegistered	= false;

	public ToolsMenu (ActionHandlerRedirector actionHandlerRedirector)
	{
		super (actionHandlerRedirector,
		Resource.getString ("MENU_TOOLS"),
		Resource.getChar ("MENU_TOOLS_MNEMONIC"));
	}


	/**
	 * Must run before createMenuItems, enableKeyboardCommands or enableDisableMenuItems, since
	 * each of them reads the fields set here.
	 */
	public void init (
		MainView mainView,
		DeviceModel deviceModel,
		HashMap scriptEngineMap)
	{
		m_Parent = mainView.getContainingWindow ();
		m_MainView = mainView;
		m_DeviceModel = deviceModel;
		m_ScriptEngineMap = scriptEngineMap;

		initMenus();
	}

	/**
	 * Reads m_MenuHandler for every item, so initializeMenuHandlers must already have run, or each
	 * item is wired to a null handler. The order of calls here is the order the items appear in
	 * the menu.
	 */
	public void createMenuItems()
	{
		m_AutoDiscoveryMenuItem = addMenuItem
			("MENU_ITEM_AUTO_DISCOVER","MENU_ITEM_POPUP_AUTO_DISCOVER_MNEMONIC", "autoDiscover", m_MenuHandler);
		m_RescanMenuItem = addMenuItem
			("MENU_ITEM_RESCAN", "MENU_ITEM_POPUP_RESCAN_MNEMONIC","rescanDevice", m_MenuHandler);
		m_RefreshMenuItem = addMenuItem
			("MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC", "refreshArray", m_MenuHandler);

		addSeparator ();

		m_ManageMenuItem = addMenuItem
			("MENU_ITEM_MANAGE", "MENU_ITEM_MANAGE_MNEMONIC", "manageDevice", m_MenuHandler);
		m_LocateMenuItem = addMenuItem
			("MENU_ITEM_LOCATE", "MENU_ITEM_LOCATE_MNEMONIC", "locateDevice", m_MenuHandler);

		addSeparator ();

			m_ExecuteScriptMenuItem = addMenuItem
				("MENU_ITEM_EXECUTE_SCRIPT", "MENU_ITEM_EXECUTE_SCRIPT_MNEMONIC", "startScriptEngine", m_MenuHandler);

		if (ENABLE_LOAD_CONFIGURATION == true)
			m_LoadConfigMenuItem = addMenuItem
				("MENU_ITEM_LOAD_CONFIG", "MENU_ITEM_LOAD_CONFIG_MNEMONIC", "loadConfiguration", m_MenuHandler);


		// Uses the same feature check as enableDisableMenuItems, which is what keeps
		// m_UpgradeFirmwareMenuItem non-null whenever that method touches it.
		if (
			GlobalFeatureState.getFeatureStateBool (
			GlobalFeatureState.FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT))
		{
		    m_UpgradeFirmwareMenuItem = addMenuItem (
			"MENU_ITEM_UPGRADE_FIRMWARE", "MENU_ITEM_UPGRADE_FIRMWARE_MNEMONIC",
			"upgradeControllerFirmware", m_MenuHandler);
		}

                if (GlobalFeatureState.getFeatureStateBool (GlobalFeatureState.FIRMWARE_INVENTORY)) {
                    m_FirmwareInventoryMenuItem = addMenuItem ("MENU_ITEM_FIRMWARE_INVENTORY",
                        "MENU_ITEM_FIRMWARE_INVENTORY_MNEMONIC", "showFirmwareInventory", m_MenuHandler);
                }

                m_SupportDataSubMenu = addBaseSubMenu("MENU_ITEM_SUPPORT_DATA", "MENU_ITEM_SUPPORT_DATA_MNEMONIC", this);
                addSubMenuItem(m_SupportDataSubMenu, "MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC",
                    "autoCollectSupportBundle", m_MenuHandler); 
                addSubMenuItem(m_SupportDataSubMenu, "MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC",
                    "collectSupportDataScheduler", m_MenuHandler); 
                
                // Not kept in a field, so enableDisableMenuItems never changes this item's enabled
                // state.
                addMenuItem("MENU_ITEM_INHERIT_SYSTEM_SETTINGS", "MENU_ITEM_INHERIT_SYSTEM_SETTINGS_MNEMONIC",
                    "inheritSystemSettings", m_MenuHandler); 
	}


	public ToolsMenuHandler getMenuHandler ()
	{
		return m_MenuHandler;
	}


	/**
	 * Casts the view to MainScreen, so it fails with a ClassCastException if init received another
	 * MainView. Bit 11 is the same bit that enables the Manage item.
	 */
	public void enableKeyboardCommands ()
	{
		// retrieve the bit set for this menu
		m_EnableLogic.getBitSet (null);

		MainScreen mainScreen = (MainScreen)m_MainView;

		// bind Enter and Space to "manage device" while managing is allowed
		if (m_EnableLogic.getBit (11) == true)
		{
			if (!m_EnterKeyListenerRegistered)
			{
				mainScreen	.getDeviceView	()
						.getDeviceTable ()
						.registerKeyboardAction (
					m_MenuHandler,
					"manageDevice",
					KeyStroke.getKeyStroke (
						KeyEvent.VK_ENTER, 0, false),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

				// The tree binding uses WHEN_FOCUSED, so it fires only while the tree itself has
				// focus, while the table binding also fires for focused child components.
				mainScreen	.getDeviceView	()
						.getDeviceTree ()
						.registerKeyboardAction (
					m_MenuHandler,
					"manageDevice",
					KeyStroke.getKeyStroke (
						KeyEvent.VK_ENTER, 0, false),
					JComponent.WHEN_FOCUSED);
	
				mainScreen	.getDeviceView	()
						.getDeviceTable ()
						.registerKeyboardAction (
					m_MenuHandler,
					"manageDevice",
					KeyStroke.getKeyStroke (
						KeyEvent.VK_SPACE, 0, false),
					JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
				mainScreen	.getDeviceView	()
						.getDeviceTree ()
						.registerKeyboardAction (
					m_MenuHandler,
					"manageDevice",
					KeyStroke.getKeyStroke (
						KeyEvent.VK_SPACE, 0, false),
					JComponent.WHEN_FOCUSED);

				m_EnterKeyListenerRegistered = true;
			}
		}
		else if (m_EnterKeyListenerRegistered)
		{
				mainScreen	.getDeviceView	()
						.getDeviceTable ()
						.unregisterKeyboardAction (
					KeyStroke.getKeyStroke (
						KeyEvent.VK_ENTER, 0, false));
				mainScreen	.getDeviceView	()
						.getDeviceTree ()
						.unregisterKeyboardAction (
					KeyStroke.getKeyStroke (
						KeyEvent.VK_ENTER, 0, false));
				mainScreen	.getDeviceView	()
						.getDeviceTable ()
						.unregisterKeyboardAction (
					KeyStroke.getKeyStroke (
						KeyEvent.VK_SPACE, 0, false));
				mainScreen	.getDeviceView	()
						.getDeviceTree ()
						.unregisterKeyboardAction (
					KeyStroke.getKeyStroke (
						KeyEvent.VK_SPACE, 0, false));

			m_EnterKeyListenerRegistered = false;
		}
	}


	/**
	 * Maps bits to items: 9 discovery, 10 rescan, 18 refresh, 11 manage, 16 locate, 12 script, 23
	 * support-data submenu, 20 firmware upgrade, 13 load configuration, 21 firmware inventory.
	 */
	protected void enableDisableMenuItems ()
	{
		// retrieve the bit set for this menu
		m_EnableLogic.getBitSet (null);

		// change the global menu state based on the current bits for this menu
		m_AutoDiscoveryMenuItem.setEnabled (m_EnableLogic.getBit (9));
		
		m_RescanMenuItem.setEnabled (m_EnableLogic.getBit (10));
		
		m_RefreshMenuItem.setEnabled (m_EnableLogic.getBit (18));
		
		m_ManageMenuItem.setEnabled (m_EnableLogic.getBit (11));
		
		m_LocateMenuItem.setEnabled (m_EnableLogic.getBit (16));

			m_ExecuteScriptMenuItem.setEnabled (
				m_EnableLogic.getBit (12));
                m_SupportDataSubMenu.setEnabled (
                    m_EnableLogic.getBit(23));

		if (
			GlobalFeatureState.getFeatureStateBool (
			GlobalFeatureState.FIRMWARE_UPGRADE_HEALTHCHECK_SUPPORT))
		{
		    m_UpgradeFirmwareMenuItem.setEnabled (
			m_EnableLogic.getBit (20));
		}

		// Same switch that created the item, so the field is set here.
		if (ENABLE_LOAD_CONFIGURATION == true)
			m_LoadConfigMenuItem.setEnabled (
				m_EnableLogic.getBit (13));
                // the item only exists when the firmware inventory feature is on
                if (m_FirmwareInventoryMenuItem != null)
                    m_FirmwareInventoryMenuItem.setEnabled (
                        m_EnableLogic.getBit (21));
	}


	/**
	 * Builds the handler from the fields set in init, so it must come after init. The enable logic
	 * also needs the view to be a MainScreen.
	 */
	protected void initializeMenuHandlers ()
	{
		// create the menu handler
		m_MenuHandler = new ToolsMenuHandler (
			m_MainView,
			m_DeviceModel,
			m_ScriptEngineMap);

		addMenuHandler (m_MenuHandler);

		// create the logic used to determine how to enable and disable the menu items managed
		// by this menu
		m_EnableLogic = new EMWEnableDisableLogic ((MainScreen)m_MainView);
	}


	/**
	 * Resolves keys through this package's Resource bundle.
	 */
	protected String getString (String key)
	{
		return Resource.getString (key);
	}


	protected char getChar (String key)
	{
		return Resource.getChar (key);
	}
}
