/*
 * Builds the right-click menu for a storage array. It groups management, scripting, firmware,
 * refresh, removal, alert, support data, rename and comment actions, with separators between them.
 * Each item is bound by method name to one of two handlers made in initializeMenuHandlers.
 * enableDisableMenuItems turns items on or off from bits computed by the enable/disable logic for
 * the current selection. Labels and mnemonics are looked up by key in SalsaResource through the
 * getString and getChar overrides.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

//==============================================================================
public class StorageArrayPopupMenu extends BaseMenu
{
	//Member Data----------------------------
	public JMenu 		m_RemoveSubMenu;
	public JMenuItem 	m_ManageDeviceMenuItem;
	public JMenuItem 	m_LocateDeviceMenuItem;
	public JMenuItem	m_ExecuteScriptMenuItem;
	public JMenuItem	m_LoadConfigMenuItem;
	public JMenuItem	m_RemoveMenuItem;
	public JMenuItem	m_RemoveManagementConnectionMenuItem;
	public JMenuItem 	m_AlertDestinationMenuItem;
	public JMenuItem	m_CommentMenuItem;
	public JMenuItem	m_RenameMenuItem;
	public JMenuItem	m_RefreshMenuItem;
	public JMenuItem	m_UpgradeFirmwareMenuItem;
	
	/**
	 * Submenu holding the automatic and scheduled support-bundle items; enableDisableMenuItems
	 * never toggles it.
	 */
	private JMenu		m_SupportDataSubMenu;
	private Window 		m_Parent;
	private MainView	m_MainView;
	private DeviceModel			m_DeviceModel;
	private DeviceView 			m_DeviceView;
	private AlertManager		m_AlertManager;
	private DeviceTree			m_DeviceTree;
	private MainLogListener 	m_LogListener;
	private NodeProvider		m_NodeProvider;
	private HelpBroker 			m_HelpBroker;
	private HashMap				m_ScriptEngineMap;
	private DeviceTable			m_DeviceTable;
	private DmvDataStore		m_DataStore;

	/**
	 * Shared by the items in createMenuItems, so these fields must be set before that method runs.
	 */
	protected ToolsMenuHandler m_ToolsMenuHandler;
	protected EditMenuHandler m_EditMenuHandler;
	
	/**
	 * Created last in initializeMenuHandlers; enableDisableMenuItems reads its bits.
	 */
	protected EMWEnableDisableLogic m_EnableLogic;

	/**
	 * Read once per instance. Only a value equal to "true", ignoring case, creates and manages the
	 * load-configuration item, so m_LoadConfigMenuItem stays null otherwise.
	 */
	private final boolean ENABLE_LOAD_CONFIGURATION = SalsaResource.getString( "ENABLE_LOAD_CONFIGURATION" ).equalsIgnoreCase( "true" );
		
	//Methods---------------------------------------------------------------------------------------
	/** Constructor, Creates the storage array popup menu */
	public StorageArrayPopupMenu( ActionHandlerRedirector actionHandlerRedirector, 
						MainView 		parentView,
						DeviceModel 	deviceModel,
						DeviceView		deviceView,
						AlertManager	alertManager,
						DeviceTree		deviceTree,
						MainLogListener	logListener,
						DeviceTable		deviceTable,
						NodeProvider	nodeProvider,
						HashMap			scriptEngineMap,
						DmvDataStore	dataStore )
	{
		// Passes a blank string and a space character to the base menu for its text and mnemonic.
		super( actionHandlerRedirector, " ", ' ' );
		
        // All collaborators are stored before initMenus runs, so any overridden hook it calls,
        // such as handler creation, sees them set.
        m_Parent = parentView.getContainingWindow();
        m_MainView = parentView;
        m_HelpBroker = m_MainView.getHelpBroker();
        m_DeviceModel = deviceModel;
        m_DeviceView = deviceView;
        
        m_AlertManager = alertManager;
        m_DeviceTree = deviceTree;
        m_LogListener = logListener;
        m_NodeProvider = nodeProvider;
        m_ScriptEngineMap = scriptEngineMap;
        m_DeviceTable = deviceTable;
        m_DataStore = dataStore;
		
		// call the menu creation routine
		initMenus();		
	}
	
	/**
	 * Each addMenuItem call names a handler method as a string. Renaming a method in
	 * ToolsMenuHandler or EditMenuHandler needs the matching literal changed here too.
	 */
	public void createMenuItems()
	{
		m_ManageDeviceMenuItem = addMenuItem( "MENU_ITEM_MANAGE", "MENU_ITEM_MANAGE_MNEMONIC", "manageDevice", m_ToolsMenuHandler );		
		
		m_LocateDeviceMenuItem = addMenuItem( "MENU_ITEM_LOCATE", "MENU_ITEM_LOCATE_MNEMONIC", "locateDevice", m_ToolsMenuHandler );		
		
		addSeparator();
		
		m_ExecuteScriptMenuItem = addMenuItem( "MENU_ITEM_EXECUTE_SCRIPT", "MENU_ITEM_EXECUTE_SCRIPT_MNEMONIC", "startScriptEngine", m_ToolsMenuHandler );
		// Skipping the item here is why every later use of m_LoadConfigMenuItem checks the same
		// flag first.
		if ( ENABLE_LOAD_CONFIGURATION )
		{
			m_LoadConfigMenuItem = addMenuItem( "MENU_ITEM_LOAD_CONFIG", "MENU_ITEM_LOAD_CONFIG_MNEMONIC", "loadConfiguration", m_ToolsMenuHandler );
		}	

		m_UpgradeFirmwareMenuItem = addMenuItem( "MENU_ITEM_UPGRADE_FIRMWARE", "MENU_ITEM_UPGRADE_FIRMWARE_MNEMONIC", "upgradeControllerFirmware", m_ToolsMenuHandler );
		
		addSeparator();

		m_RefreshMenuItem = addMenuItem( "MENU_ITEM_REFRESH", "MENU_ITEM_POPUP_REFRESH_MNEMONIC", "refreshArray", m_ToolsMenuHandler );		
		
		addSeparator();
		
		// Both removal items live in this submenu, so disabling the submenu in
		// enableDisableMenuItems blocks both of them at once.
		m_RemoveSubMenu = addBaseSubMenu( "MENU_ITEM_REMOVE", "MENU_ITEM_REMOVE_MNEMONIC", this );
		
		m_RemoveMenuItem = addSubMenuItem( m_RemoveSubMenu, "MENU_ITEM_REMOVE_STORAGE_ARRAY", "MENU_ITEM_REMOVE_STORAGE_ARRAY_MNEMONIC",
		                		 "removeDevice", m_EditMenuHandler );
		m_RemoveManagementConnectionMenuItem = addSubMenuItem( m_RemoveSubMenu, "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION", "MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION_MNEMONIC",
                			   "showManagementConnectionDialog", m_EditMenuHandler );

		
		addSeparator();

		m_AlertDestinationMenuItem = addMenuItem( "MENU_ITEM_ALERT_DESTINATIONS", "MENU_ITEM_POPUP_ALERT_DESTINATIONS_MNEMONIC", "editDestAlerts", m_EditMenuHandler );
			
		m_SupportDataSubMenu = addBaseSubMenu( "MENU_ITEM_SUPPORT_DATA", "MENU_ITEM_SUPPORT_DATA_MNEMONIC", this );
		
		addSubMenuItem( m_SupportDataSubMenu, "MENU_ITEM_AUTOMATIC_SETTINGS", "MENU_ITEM_AUTOMATIC_SETTINGS_MNEMONIC", "autoCollectSupportBundle", m_ToolsMenuHandler );
		
		addSubMenuItem( m_SupportDataSubMenu, "MENU_ITEM_SCHEDULER_SETTINGS", "MENU_ITEM_SCHEDULER_SETTINGS_MNEMONIC", "collectSupportDataScheduler", m_ToolsMenuHandler );

		// Add separator to contain the name change and comment menu items.
		addSeparator();		
		
		m_RenameMenuItem = addMenuItem( "MENU_ITEM_RENAME", "MENU_ITEM_RENAME_MNEMONIC", "editArrayName", m_EditMenuHandler );

		// Create the comment menu item.
        m_CommentMenuItem= addMenuItem( "MENU_ITEM_COMMENT", "MENU_ITEM_COMMENT_MNEMONIC", "editDeviceComment", m_EditMenuHandler );
	}
	
	/**
	 * Recomputes the bit set, passing null, and then maps each bit index to one item. The refresh
	 * and support-data entries are left as they are.
	 */
	protected void enableDisableMenuItems()
	{
		/************************************************************************
    	 * Enable or disable my menu items based on what kind of object 
    	 * has been selected in the DeviceTree.
    	 ***********************************************************************/
		m_EnableLogic.getBitSet( null );
	    
		m_AlertDestinationMenuItem.setEnabled( m_EnableLogic.getBit( 2 ) );
		
		m_CommentMenuItem.setEnabled( m_EnableLogic.getBit( 3 ) );
		
		m_ManageDeviceMenuItem.setEnabled( m_EnableLogic.getBit( 11 ) );
		
		m_ExecuteScriptMenuItem.setEnabled( m_EnableLogic.getBit( 12 ) );
		
		if ( ENABLE_LOAD_CONFIGURATION )
		{
			// Guarded because the item does not exist when the load-configuration flag is off;
			// calling it without the guard would throw NullPointerException.
			m_LoadConfigMenuItem.setEnabled( m_EnableLogic.getBit( 13 ) );
		}
		
		m_UpgradeFirmwareMenuItem.setEnabled( m_EnableLogic.getBit( 20 ) );
		
		m_RemoveSubMenu.setEnabled( m_EnableLogic.getBit( 1 ) );
		
		m_LocateDeviceMenuItem.setEnabled( m_EnableLogic.getBit( 16 ) );
		
		m_RenameMenuItem.setEnabled( m_EnableLogic.getBit( 17 ) );
	}

	protected void initializeMenuHandlers()
	{
		m_ToolsMenuHandler = new ToolsMenuHandler( m_MainView, m_DeviceModel, m_ScriptEngineMap );
		addMenuHandler( m_ToolsMenuHandler );

		m_EditMenuHandler = new EditMenuHandler(m_MainView, m_DeviceModel, m_DeviceView, m_AlertManager, 
							m_DeviceTree, m_LogListener, m_DeviceTable, m_NodeProvider, m_ScriptEngineMap, m_DataStore );
		addMenuHandler( m_EditMenuHandler );
		
		// The cast requires the MainView passed to the constructor to be a MainScreen; any other
		// implementation throws ClassCastException here.
		m_EnableLogic = new EMWEnableDisableLogic( (MainScreen)m_MainView );
	}
	
	/** Looks up a string in SalsaResource */
	protected String getString( String theKey )
	{
		// Key lookups for this menu's labels come from SalsaResource.
		return SalsaResource.getString( theKey );
	}
	
	/** Looks up a character in SalsaResource */
	protected char getChar( String theKey )
	{
		return SalsaResource.getChar( theKey );
	}
}
