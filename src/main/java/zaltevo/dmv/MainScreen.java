package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.DefaultHelpBrokerExtension;
import zaltevo.shared.GlobalProperties;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.ToolBarButton;
import zaltevo.shared.VersionUtil;
import zaltevo.shared.themeframework.GradientTopBorder;
import zaltevo.shared.themeframework.ThemeFramework;
import zaltevo.shared.themeframework.ThemeTabbedPane;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.FocusHighlightBorder;
import zaltevo.v1084api04.shared.GlobalFeatureState;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Properties;
import java.util.logging.Level;

import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DMV's Main Window.<br>
 * Class responsible for the following:
 * <ul>
 * <li>Implements Runnable, MainView</li>
 * <li>Displays a tree of all discovered devices as well as a status bar of the
 * entire collection of devices.</li>
 * </ul>
 */
public class MainScreen extends ThemeFramework implements Runnable, MainView
{
	protected JFrame				m_MainFrame				= null;
	/**
	 * When false, finalExitDMV releases the window but does not call System.exit.
	 */
	protected static boolean		EXIT_VM_ON_CLOSE		= true;
	protected SplashScreen			m_SplashScreen;
	private static final String		TRACE_ENABLE_OPTION		= "-trace";
	private static final String		TRACEALL				= "All";
	private static final String		FORCE_ENABLE_OPTION		= "-Force";
	// Define constants for the L&F we use
	private static final String		METAL_LAF_CLASS_NAME	= "javax.swing.plaf.metal.MetalLookAndFeel";
	private static final String		MOTIF_LAF_CLASS_NAME	= "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
	private static boolean			m_IsLookAndFeelSet		= false;

	/**
	 * Held as a String because system properties store strings.
	 */
	private static final String ALLOWED_PERFORMANCE_MONITORS_COUNT = "4";
	private static final String SAN_ALLOWED_PERFORMANCE_MONITORS = "SAN_ALLOWED_PERFORMANCE_MONITORS";

	//
	// All the garbage collection delays are expressed in milliseconds
	//
	static final int				GARBAGE_COLLECTOR_DELAY				= 10000;
	/**
	 * With the 10000 ms delay, a multiplier of 6 gives one memory trace about every 60 seconds.
	 */
	static final int				TRACE_MEMORY_USAGE_DELAY_MULTIPLIER	= 6;

	private static final int		MAX_STATUS_PANEL_WIDTH				= 1600;
	private static final int		MAX_STATUS_PANEL_HEIGHT				= 20;
	private static final int		DIVIDER_INITIAL_POSITION			= 290;
	/**
	 * With the 10000 ms delay, a multiplier of 5 gives one service check about every 50 seconds.
	 */
	private static final int		PM_SERVICE_CHECK_DELAY_MULTIPLIER	= 5;

	private DefaultHelpBrokerExtension	m_MainHelpBroker			= null;
	private NodeProvider			m_NodeProvider						= null;
	private int						m_ChildDialogCount					= 0;
	private Border					m_FocusBorder;
	private JToolBar				m_MainToolBar;
	private JMenuBar				m_MainMenuBar;
	private JPanel					m_StatusPanel;
	private JSplitPane				m_MainSplitPane;
	private JScrollPane				m_NodeTreePane;
	private JScrollPane				m_DeviceTablePane;

	/**
	 * ContentPane for all components except the ToolBar, StatusPanel, and the
	 * Tabs
	 */
	JPanel							m_ActionContentPane;

	// Reference to the Device view object
	private DeviceView				m_DeviceView;
	private DeviceModel				m_DeviceModel;
	private DeviceTree				m_DeviceTree;
	private DeviceTable				m_DeviceTable;

	// Reference to the OverallHealthStatus panel
	private OverallHealthStatusPanel	m_OverallHealthStatusPanel;
	// Reference to the Progress bar
	private DMVProgressLabel		m_ProgressLabel			= new DMVProgressLabel();
	private DMVProgressBar			m_ProgressBar;
	// Reference to the LogListener Panel
	private MainLogListener			m_LogListener			= null;
	// Reference to the BusyWindow Panel
	private BusyWindow				m_BusyWindow;
	private DmvDataStore			m_DataStore;
	// Reference to the AlertManager
	private AlertManager			m_AlertManager			= null;
	// Reference to the PreferenceStore
	private PreferenceStore			m_Preferences			= null;
	// Reference to the value that tells us if we're busy
	private int						m_LongRunningOperation;
	private volatile boolean		m_Stop					= false;	// used
																			// by
																			// the
																			// GarbageCollectorThread
	// Reference to the Image width
	private int						m_LogoWidth;

	/**
	 * Reference to the tabbed pane
	 */
	private ThemeTabbedPane			m_ThemeTabbedPane;
	
	private JPanel					m_MonitorCapablePanel;

	// Trace component
	private TraceComponent			m_TraceDmvPm						= Trace.getComponent(46);

	// Menu related objects
	ActionHandlerRedirector			m_ActionHandlerRedirector			= new ActionHandlerRedirector();
	EditMenu						m_EditMenu;
	ToolsMenu						m_ToolsMenu;
	ViewMenu						m_ViewMenu;
	HelpMenu						m_HelpMenu;
	StorageArrayPopupMenu			m_StorageArrayPopup;
	RootNodePopupMenu				m_RootNodePoup;
	HostManagedPopupMenu			m_HostManagedPopup;
	ToolBarButton					m_AutoDiscoverButton;
	ToolBarButton					m_RescanButton;
	ToolBarButton					m_AddButton;
	ToolBarButton					m_RemoveButton;
	ToolBarButton					m_ManageButton;
	boolean							m_UseDefaultDataStore		= false;
	public static final int			DEVICES_TAB_INDEX			= 0;
	public static final int			SETUP_TAB_INDEX				= 1;
	/**
	 * Starts at Devices because the first tab added is selected before EMWTabChangeListener is
	 * attached. After that the listener keeps this in step with the tabbed pane.
	 */
	private int						m_SelectedTabIndex			= DEVICES_TAB_INDEX;

	/** The default value of the toolbar option from resource bundle */
	private final boolean			TOOLBAR_DEFAULT_STATUS		= Resource.getString(
																		"EMW_TOOLBAR_VISIBILITY_DEFAULT_STATUS")
																		.equalsIgnoreCase("true");

	/** The default value of the statusbar option from resource bundle */
	private final boolean			STATUSBAR_DEFAULT_STATUS	= Resource.getString(
																		"EMW_STATUSBAR_VISIBILITY_DEFAULT_STATUS")
																		.equalsIgnoreCase("true");

	/** Default Constructor for class MainScreen */
	public MainScreen()
	{
		super(10, 10, VersionUtil.generateTitle(Resource.getString("DMV_MAIN_SCREEN_TITLE")));

		m_MainFrame = this;
		this.getRootPane().putClientProperty("defeatSystemEventQueueCheck", Boolean.TRUE);

		// Add the splash screen before anything else so the user knows we are
		// starting up and doing something
		showSplashScreen();

		// Set the icon to Minimized icon
		ImageIcon icon = Resource.getIcon("ICON_MINIMIZED_DMV_IMAGE");
		if (null != icon)
		{
			this.setIconImage(icon.getImage());
		}
		// Add the close window handler
		this.addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// Closing the window always goes through the menu handler's exit path, and the
				// DO_NOTHING_ON_CLOSE below stops Swing from closing the frame by itself.
				m_EditMenu.getMenuHandler().exitEMW();
			}
		});
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// Load and set the L&F for DMV. Make sure we only do this once!
		setLookAndFeel();
		// Instantiate the menu bar
		m_MainMenuBar = new JMenuBar();

		// Set the application version
		setGloabalPorperties();

		// Set the default number of allowed performance monitors
		String san_allowed_performance_monitors = System.getProperty(SAN_ALLOWED_PERFORMANCE_MONITORS);
		// A value already given on the command line is kept; the default of 4 is used only when
		// the property is absent.
		if (san_allowed_performance_monitors == null)
			System.setProperty(SAN_ALLOWED_PERFORMANCE_MONITORS, ALLOWED_PERFORMANCE_MONITORS_COUNT);
	}

	/**
	 * DMV's entry point. Called on application startup.
	 * 
	 * @param args
	 *            input arguments to the application
	 */
	public static void main(String[] args)
	{
		// Instantiate the Trace object
		Trace.getTrace();
		// The constructor runs on the main thread and shows the splash screen. The rest of the
		// window is built later in run() on the event thread, after the arguments are parsed.
		MainScreen screen = new MainScreen();
		// If an argument list is passed then process it.
		if (args.length > 0)
			screen.parseArgs(args);
		// Now that we're done processing args, run the display on the swing
		// event-dispatching thread.
		SwingUtilities.invokeLater(screen);
	}

	/**
	 * Pares the command line arguments.
	 * 
	 * @param args
	 *            arguments from the command line
	 */
	private void parseArgs(String[] args)
	{
		String message = null;
		Object errorMsgArgs[] = new Object[2];
		int temp = 0;
		int[] resultTokens = new int[temp];
		// Options match without regard to case. An unknown option, or -trace not followed by All,
		// prints the usage text and exits with -1.
		for (int i = 0, length = args.length; i < length; i++)
		{
			if (args[i].equalsIgnoreCase(FORCE_ENABLE_OPTION))
			{
				Properties props = System.getProperties();

				// what is forced is not important, high java prop is to
				// determine
				// iff the force option was used
				props.put(Resource.getString("FORCE_PROPERTY"), "We don't care about this value.");
				System.setProperties(props);
			}
			else if (args[i].equalsIgnoreCase(TRACE_ENABLE_OPTION))
			{
				// If there is a another arg then use it to parse for the
				// component to trace on
				try
				{

					// enable tracing on all components if "All" is specified.
					if (args[++i].equalsIgnoreCase(TRACEALL))
					{
						try
						{
							// When -trace All is not used properly we need to
							// recover gracefully
							// instead of crashing out.
							Trace.getTrace().enableComponents(resultTokens, null);
						}
						catch (IOException e)
						{
							errorMsgArgs[0] = args[i];
							message = MessageFormat
									.format(Resource.getString("ERROR_TRACE_ON_COMPONENT"), errorMsgArgs);
							System.out.println(message);
							// Print the usage message so the user understands
							// what needs to be done differently
							System.out.println(Resource.getString("USAGE_MESSAGE"));
							finalExitDMV(-1);
						}
					}
					else
					{
						errorMsgArgs[0] = args[i];
						message = MessageFormat.format(Resource.getString("UNRECOGNIZED_TRACE_COMPONENT"),
								errorMsgArgs);
						System.out.println(message);
						// Print the usage message so the user understands what
						// needs to be done differently
						System.out.println(Resource.getString("USAGE_MESSAGE"));
						finalExitDMV(-1);
					}
				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					System.out.println(Resource.getString("USAGE_MESSAGE"));
					finalExitDMV(-1);
				}
			}
			// Else we don't recognize this argument.
			else
			{
				System.out.println(Resource.getString("USAGE_MESSAGE"));
				finalExitDMV(-1);
			}
		}
	}

	/**
	 * This is the runnable code that runs on the AWT-EventQueue thread. This
	 * code must be run on the AWT-EventQueue thread to avoid conflicts with
	 * AWT. All manipulations to the UI such as creating the components,
	 * changing the L&F, etc. should be done on this thread.
	 */
	public void run()
	{
		// Variables for loading preferences
		Integer dividerLocation = null;
		Object statusBarState = null;
		Object toolbarState = null;
		Integer lastViewedTab = null;

		InternalUtilities.determineEsmSyncMode();

		// Configure the look and feel configurations
		InheritSystemThemeDialogPanel.configureApplicationColorsAndFonts();

		try
		{
			// Load the help set. Look up the helpset in
			// jar file using the class loader.
			ClassLoader appClassLoader = MainScreen.class.getClassLoader();
			URL mainHelpSetURL = HelpSet.findHelpSet(appClassLoader, "zaltevo/dmv/help/helpset");
			Trace.println(42, "Mainscreen - URL for help set = " + mainHelpSetURL);
			if (mainHelpSetURL != null)
			{
				HelpSet mainHS = new HelpSet(appClassLoader, mainHelpSetURL);
				mainHS.setKeyData(HelpSet.implRegistry, "helpBroker/class", "zaltevo.shared.DefaultHelpBrokerExtension");
				mainHS.setKeyData(HelpSet.implRegistry, "helpBroker/loader", appClassLoader);
				// If we sucessfully created the helpset then create the
				// helpbroker.
				m_MainHelpBroker = (DefaultHelpBrokerExtension) mainHS.createHelpBroker();
				// Set the icon displayed on the top level windows.
				m_MainHelpBroker.setApplicationIcon(Resource.getIcon("ICON_MINIMIZED_DMV_HELP_IMAGE"));
				// After "main" help broker is created, set up the popup viewer.
				m_MainHelpBroker.initPresentation();
			}
			else
			{
				throw new HelpSetException("Help files corrupt or missing.");
			}
		}
		catch (HelpSetException exception)
		{
			Trace.println(79, "MainScreen - caught HelpSetException getting help set");
			Trace.printStackTrace(79, exception);
			hideSplashScreen();
			new MessageBox(JOptionPane.getFrameForComponent(this), Resource.getString("TITLE_HELPSET_EXCEPTION"),
					Resource.getString("MESSAGE_HELPSET_EXCEPTION"), 2, 4, 10).setVisible(true);
		}

		// The data store must exist before the node provider, and both must exist before
		// PreferenceStore.getInstance, which takes both. If either fails, run() returns with the
		// main frame never shown, and the error dialogs handle shutdown.
		if (m_DataStore == null)
			initializeDataStore();

		if (m_DataStore == null)
			return;

		// Load the node provider
		loadNodeProvider(m_DataStore);
		if (m_NodeProvider == null)
			return;
		m_DataStore.startChangeDetection();

		m_Preferences = PreferenceStore.getInstance(m_DataStore.getDataStore(), m_NodeProvider);
		if (m_Preferences != null)
		{
			try
			{
				// Retrieve the divider location from the Node provider's data
				// store
				dividerLocation = (Integer) m_Preferences.get("zaltevo.dmv.MainScreen_DIVIDER_LOCATION");
				// get the bounds and set it
				Rectangle bounds;
				if ((bounds = (Rectangle) m_Preferences.get("zaltevo.dmv.MainScreen_Bounds")) != null)
				{
					m_MainFrame.setBounds(bounds);
				}
				else
				{
					// Integer.decode also accepts hex and octal forms, so a default such as "0x20"
					// gives 32 and "010" gives 8 rather than 10.
					m_MainFrame.setBounds(Integer.decode(Resource.getString("DEFAULT_MAIN_X")).intValue(), Integer
							.decode(Resource.getString("DEFAULT_MAIN_Y")).intValue(), Integer.decode(
							Resource.getString("DEFAULT_MAIN_WIDTH")).intValue(), Integer.decode(
							Resource.getString("DEFAULT_MAIN_HEIGHT")).intValue());
				}
			}
			catch (ClassCastException exception)
			{
				Trace.println(79, "MainScreen - caught ClassCastException reading the main frame's preferences");
				Trace.printStackTrace(79, exception);
				m_MainFrame.setBounds(Integer.decode(Resource.getString("DEFAULT_MAIN_X")).intValue(), Integer.decode(
						Resource.getString("DEFAULT_MAIN_Y")).intValue(), Integer.decode(
						Resource.getString("DEFAULT_MAIN_WIDTH")).intValue(), Integer.decode(
						Resource.getString("DEFAULT_MAIN_HEIGHT")).intValue());
			}
		}

		//create content pane for Devices Tab
		m_ActionContentPane = new JPanel();
		m_ActionContentPane.setLayout(new BorderLayout());	
		//create themed tabbed pane
		m_ThemeTabbedPane = new ThemeTabbedPane();
		//set the tabbed pane font based on the active pluggable UI theme
		m_ThemeTabbedPane.setFont(UIManager.getFont("tabpane.font"));

		// Get the main frame's content pane
		Container contentPane = this.getContentPane();
		// Use a BorderLayout for the content pane
		contentPane.setLayout(new BorderLayout());
		//add the action components contentPathe to center
		contentPane.add(m_ActionContentPane, BorderLayout.CENTER);

		// Clear the progress label when the glass pane or the content pane is
		// clicked on.
		this.getGlassPane().addMouseListener(new ClearProgressLabelHandler());
		contentPane.addMouseListener(new ClearProgressLabelHandler());
		//
		// Create the device model with object created from creating the data
		// store.
		//
		m_DeviceModel = new DeviceModel(m_NodeProvider);
		m_AlertManager = new AlertManager(m_DataStore, m_NodeProvider);

		// create and add the EditMenu to the menubar
		m_EditMenu = new EditMenu(m_ActionHandlerRedirector);
		m_MainMenuBar.add(m_EditMenu);
		// create and add the ViewMenu to the menubar
		m_ViewMenu = new ViewMenu(m_ActionHandlerRedirector);
		m_MainMenuBar.add(m_ViewMenu);
		// create and add the ToolMenu to the menubar
		m_ToolsMenu = new ToolsMenu(m_ActionHandlerRedirector);
		m_MainMenuBar.add(m_ToolsMenu);
		// enable the help key
		if (m_MainHelpBroker != null)
			m_MainHelpBroker.enableHelpKey(this.getRootPane(), "dmv_main_screen", null);
		// create and add the HelpMenu to the menubar
		m_HelpMenu = new HelpMenu(m_ActionHandlerRedirector, this);
		m_MainMenuBar.add(m_HelpMenu);
		// create the main tool bar
		m_MainToolBar = new JToolBar();
		// ensure the borders are all the same size
		m_MainToolBar.setBorder(new EmptyBorder(4, 1, 4, 1));
		m_MainToolBar.setFloatable(false);

		if (m_MainHelpBroker != null)
			m_MainHelpBroker.enableHelpOnButton(m_HelpMenu.m_HelpContents, "use_help_DMV", null);

		// Add some space to the menu for the logo
		m_MainMenuBar.add(Box.createHorizontalStrut(m_LogoWidth));

		// Create a maximum size for compents which should get large when the
		// main screen is resized
		Dimension maxSize = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);		

		// A null tree model ends the application with exit code 0, before any device view is
		// built.
		if (m_DeviceModel.getDeviceTreeModel() == null)
		{
			// If there was problem handling the device tree model then shutdown
			// DMV
			finalExitDMV(0);
		}
		else
		{
			// Create the DeviceView
			m_DeviceView = new DeviceView(this, m_DeviceModel, m_ToolsMenu);
			m_DeviceTree = m_DeviceView.getDeviceTree();

			m_DeviceTree.setBorder(null);
			m_DeviceTree.setOpaque(false);

			m_NodeTreePane = new JScrollPane(m_DeviceTree);
			m_NodeTreePane.setMaximumSize(maxSize);
			m_NodeTreePane.setBackground(UIManager.getColor("window"));             //$NON-NLS-1$
			m_NodeTreePane.setBorder(BorderFactory.createEmptyBorder());
			m_NodeTreePane.setOpaque(false);
			m_NodeTreePane.getViewport().setOpaque(false);

			m_DeviceTable = m_DeviceView.getDeviceTable();

			m_DeviceTablePane = new JScrollPane(m_DeviceTable);
			m_DeviceTablePane.getViewport().setBackground(UIManager.getColor("window"));  //$NON-NLS-1$
			m_DeviceTablePane.setMaximumSize(maxSize);
			m_DeviceTablePane.setBorder(null);
			m_DeviceTablePane.setOpaque(false);
			m_DeviceTablePane.getViewport().setOpaque(false);

			// Create the LogListener in case we have any "LogEvents" sent to us
			m_LogListener = new MainLogListener(m_MainFrame, m_NodeProvider, m_AlertManager, m_MainHelpBroker);

			// We need to initialize the menus
			m_EditMenu.init(this, m_DeviceModel, m_DeviceView, m_AlertManager, m_DeviceTree, m_LogListener,
					m_DeviceTable, m_NodeProvider, m_DeviceModel.getOpenScriptEngineMap(), m_DataStore);
			m_ViewMenu.init(this, m_DeviceTable, m_NodeProvider, m_DataStore, m_EditMenu.m_MenuHandler);
			m_ToolsMenu.init(this, m_DeviceModel, m_DeviceModel.getOpenScriptEngineMap());
			m_DeviceView.initMenus(m_EditMenu.getMenuHandler(), m_ToolsMenu.getMenuHandler());

			// Put the buttons together
			m_AutoDiscoverButton = new ToolBarButton(m_ActionHandlerRedirector, m_ToolsMenu.getMenuHandler(),
					"autoDiscover", Resource.getIcon("ICON_TOOLBAR_AUTO_DISCOVER"), //$NON-NLS-1$
					Resource.getString("MENU_ITEM_AUTO_DISCOVER")); //$NON-NLS-1$
			m_RescanButton = new ToolBarButton(m_ActionHandlerRedirector, m_ToolsMenu.getMenuHandler(),
					"rescanDevice", Resource.getIcon("ICON_TOOLBAR_RESCAN"), //$NON-NLS-1$
					Resource.getString("MENU_ITEM_RESCAN")); //$NON-NLS-1$
			m_AddButton = new ToolBarButton(m_ActionHandlerRedirector, m_EditMenu.getMenuHandler(),
					"addDevice", Resource.getIcon("ICON_TOOLBAR_ADD"), //$NON-NLS-1$
					Resource.getString("MENU_ITEM_ADD")); //$NON-NLS-1$
			m_RemoveButton = new ToolBarButton(m_ActionHandlerRedirector, m_EditMenu.getMenuHandler(),
					"removeDevice", Resource.getIcon("ICON_TOOLBAR_REMOVE"), //$NON-NLS-1$
					Resource.getString("MENU_ITEM_REMOVE")); //$NON-NLS-1$
			m_ManageButton = new ToolBarButton(m_ActionHandlerRedirector, m_ToolsMenu.getMenuHandler(),
					"manageDevice", Resource.getIcon("ICON_TOOLBAR_MANAGE"), //$NON-NLS-1$
					Resource.getString("MENU_ITEM_MANAGE")); //$NON-NLS-1$
			// add them to the toolbar
			m_MainToolBar.add(m_AutoDiscoverButton);
			m_MainToolBar.add(m_RescanButton);
			m_MainToolBar.addSeparator();
			m_MainToolBar.add(m_AddButton);
			m_MainToolBar.add(m_RemoveButton);
			m_MainToolBar.addSeparator();
			m_MainToolBar.add(m_ManageButton);
			// initialize the buttons
			initializeButton(m_AutoDiscoverButton, Resource.getString("TOOL_TIP_AUTO_DISCOVER")); //$NON-NLS-1$
			initializeButton(m_RescanButton, Resource.getString("TOOL_TIP_RESCAN")); //$NON-NLS-1$
			initializeButton(m_AddButton, Resource.getString("TOOL_TIP_ADD")); //$NON-NLS-1$
			initializeButton(m_RemoveButton, Resource.getString("TOOL_TIP_REMOVE")); //$NON-NLS-1$
			initializeButton(m_ManageButton, Resource.getString("TOOL_TIP_MANAGE")); //$NON-NLS-1$

			m_MainToolBar.add(Box.createHorizontalGlue());
			// Add the menubar
			setJMenuBar(m_MainMenuBar);
			// Now add the components to the "contentPane"
			contentPane.add(m_MainToolBar, BorderLayout.NORTH);

			// Create the Splitpane that'll have the tree on the left and the
			// device table on the right.
			m_MainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
			m_MainSplitPane.setContinuousLayout(true);
			m_MainSplitPane.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_MainSplitPane.add(m_NodeTreePane);
			m_MainSplitPane.add(m_DeviceTablePane);
			m_MainSplitPane.setMaximumSize(maxSize);
			m_MainSplitPane.setMinimumSize(new Dimension(Short.MIN_VALUE, Short.MIN_VALUE));
			// Set the initial divider location to where the user left it
			if (dividerLocation != null)
				m_MainSplitPane.setDividerLocation(dividerLocation.intValue());
			else
				// Use the default divider location
				m_MainSplitPane.setDividerLocation(DIVIDER_INITIAL_POSITION);
			m_MainSplitPane.setBackground(UIManager.getColor("window"));   //$NON-NLS-1$
			// Give any extra space to the right pane when the main window is
			// resized
			m_MainSplitPane.setResizeWeight(0);
			// get rid of the border for a better look.
			m_MainSplitPane.setBorder(BorderFactory.createEmptyBorder());
			m_MainSplitPane.setOpaque(false);
					
			JPanel devicesTabContent = new JPanel(new BorderLayout());
			devicesTabContent.add(m_MainSplitPane,BorderLayout.CENTER);
			devicesTabContent.setBorder(null);
			devicesTabContent.setOpaque(false);
			//add devices tab content to themed tabbed pane
			m_ThemeTabbedPane.addTab(Resource.getString("TAB_DEVICES"), Resource.getIcon("ICON_TAB_DEVICES"), devicesTabContent, Resource.getString("TOOLTIP_TAB_DEVICES"));
		     
			//create Setup tab content
			TALPEMWPanel setupPanel = new TALPEMWPanel(m_MainFrame, m_DeviceModel, m_ToolsMenu.getMenuHandler(), m_EditMenu.getMenuHandler(), m_MainHelpBroker);
			//add Setup Tab
			m_ThemeTabbedPane.addTab(Resource.getString("TAB_SETUP"), Resource.getIcon("ICON_TAB_SETUP"), setupPanel, Resource.getString("TOOLTIP_TAB_SETUP"));
			//add change listener to monitor tab changes
			m_ThemeTabbedPane.getModel().addChangeListener(new EMWTabChangeListener());
			//add themed tabbed pane to content pane
			m_ActionContentPane.add(m_ThemeTabbedPane, BorderLayout.CENTER);
			
			// Create a new status bar and add it to the bottom of the screen.
			m_StatusPanel = new JPanel();
			m_StatusPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
			m_StatusPanel.setLayout(new BorderLayout(4, 8));
			m_StatusPanel.setMaximumSize(new Dimension(MAX_STATUS_PANEL_WIDTH, MAX_STATUS_PANEL_WIDTH));

			// Add the div related to the OverallHealthStausPanel
			m_OverallHealthStatusPanel = new OverallHealthStatusPanel(m_MainFrame, null);
			m_StatusPanel.add(m_OverallHealthStatusPanel, BorderLayout.WEST);

			// Add MonitorCapable Panel
			JPanel panel = new JPanel();
			panel.setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.setLayout(new BorderLayout(4, 8));
			m_MonitorCapablePanel = new JPanel();
			m_MonitorCapablePanel.setLayout(new BorderLayout(2, 8));
			// Add a 2 space padding
			m_MonitorCapablePanel.add(Box.createRigidArea(new Dimension(2, 0)), BorderLayout.WEST);
			m_MonitorCapablePanel.setBorder(new BevelBorder(BevelBorder.LOWERED));
			JLabel monitorCapableIconLabel = new JLabel(Resource.getIcon(this.getClass(), "ICON_MONITOR_CAPABLE"));
			monitorCapableIconLabel.setToolTipText(Resource.getString("TOOL_TIP_MONITOR_CAPABLE"));
			m_MonitorCapablePanel.add(monitorCapableIconLabel, BorderLayout.CENTER);
			// Add a 2 space padding
			m_MonitorCapablePanel.add(Box.createRigidArea(new Dimension(2, 0)), BorderLayout.EAST);
			panel.add(m_MonitorCapablePanel, BorderLayout.WEST);
			// Stays hidden until GarbageCollectorThread finds the performance monitor service
			// running.
			m_MonitorCapablePanel.setVisible(false);	// By default PMService is not visible

			// Add the progress label
			m_ProgressLabel.setBorder(new BevelBorder(BevelBorder.LOWERED));
			panel.add(m_ProgressLabel, BorderLayout.CENTER);

			m_StatusPanel.add(panel, BorderLayout.CENTER);

			// Add the progress bar
			m_ProgressBar = new DMVProgressBar(new Dimension(120, 15));
			m_ProgressBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
			m_StatusPanel.add(m_ProgressBar, BorderLayout.EAST);
			contentPane.add(m_StatusPanel, BorderLayout.SOUTH);

			// Enable the keyboard commands of the menus
			m_EditMenu.enableKeyboardCommands();
			m_ToolsMenu.enableKeyboardCommands();
			// show the initialization label while the node provider starts
			m_OverallHealthStatusPanel.showInitializationLabel(true);
			if (m_DataStore != null)
			{
				if (m_MainHelpBroker != null)
				{
					//
					// Let the help broker save/restore its preferences
					//
					m_MainHelpBroker.setPreferenceStore(m_Preferences);
					m_MainHelpBroker.restorePreferences();
				}

				// enable the main frame
				m_MainFrame.setVisible(true);
				// once the mainframe has been set visible remove the splash
				// screen
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// hide the splash screen
						hideSplashScreen();
						// EMRS related dialog panel is displayed based on the config and feature
						try
						{
							if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT)
									&& (!EMRSRuntimeManager.getInstance().isEMRSFeatureConfigured()))
							{
								EnableRemoteStatusNotificationDialogPanel emrsPanel = new EnableRemoteStatusNotificationDialogPanel(MainScreen.this.m_MainFrame);
								emrsPanel.addDialogPanelListener(new EMRSDialogPanelListener());
								emrsPanel.showDialog(MainScreen.this.m_MainFrame, true);
							}
						}
						catch(Exception e)
						{
							Trace.println(79,Level.SEVERE, e.getMessage());
						}
					}
				});

				//
				// Connect a local node factory to the node provider
				//
				SYMbolDeviceFactory ndf = new SYMbolDeviceFactory(m_NodeProvider);
				m_NodeProvider.addDeviceFactory(ndf);
				
				// Remove the stale nodes from the node provider
				m_NodeProvider.clearStaleNodes();

				// Listen for coupler shutdown
				new MainCouplerShutdownListener(m_MainFrame, m_NodeProvider);

				// Set the device tree on the device tree model
				m_DeviceModel.getDeviceTreeModel().setTree(m_DeviceTree);
				// update the overall health status
				m_OverallHealthStatusPanel.refreshOverallHealth(m_NodeProvider);

				// Make sure the DeviceTree has focus when EMW is launched
				m_DeviceTree.requestFocus();

				// Start the NodeProvider worker thread
				new StartNodeProviderTask(new StartNodeProviderTaskComplete()).start();

			}
		}
		// Retrieve the last viewed tabbed pane index from the data store
		lastViewedTab = (Integer)m_Preferences.get("zaltevo.dmv.MainScreen_Last_Viewed_TAB");
		if (lastViewedTab != null)
			m_ThemeTabbedPane.setSelectedIndex(lastViewedTab.intValue());
		else {
			// Default last view = SETUP TAB
			m_ThemeTabbedPane.setSelectedIndex(SETUP_TAB_INDEX);
		}	
		
		// check for auto discovery if not on
		// initial "Setup" tab
		if(m_ThemeTabbedPane.getSelectedIndex() != SETUP_TAB_INDEX) 
		{
			try 
			{
				if (!GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT)
						|| (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT)
						&& EMRSRuntimeManager.getInstance().isEMRSFeatureConfigured()))
				{
					checkForAutoDiscovery(m_NodeProvider);
				}
			} 
			catch (Exception e) 
			{
				Trace.println(79, Level.SEVERE, e.getMessage());
			}
		}		

		// Retrieve the statusbar state from the data store
		statusBarState = m_Preferences.get("zaltevo.dmv.MainScreen_StatusBar_State");

		// The stored state must be a Boolean. A true value is applied by clicking the View menu
		// item, and a false value hides the bar directly.
		if (statusBarState != null)
		{
			if (((Boolean) statusBarState).booleanValue())
				m_ViewMenu.m_StatusBarMenuItem.doClick();
			else
				setStatusBarVisible(false);
		}
		else
		{
			if (STATUSBAR_DEFAULT_STATUS)
				m_ViewMenu.m_StatusBarMenuItem.doClick();
			else
				setStatusBarVisible(STATUSBAR_DEFAULT_STATUS);
		}
		// Retrieve the toolbar state from the data store
		toolbarState = m_Preferences.get("zaltevo.dmv.MainScreen_Toolbar_State");
		// The same rule as the status bar applies: the value must be a Boolean, true goes through
		// the View menu item, and false hides the toolbar directly.
		if (toolbarState != null)
		{
			if (((Boolean) toolbarState).booleanValue())
				m_ViewMenu.m_ToolBarMenuItem.doClick();
			else
				setToolBarVisible(false);
		}
		else
		{
			if (TOOLBAR_DEFAULT_STATUS)
				m_ViewMenu.m_ToolBarMenuItem.doClick();
			else
				setToolBarVisible(TOOLBAR_DEFAULT_STATUS);
		}
		applyTheme();
		// Create and run an individual thread that checks free and total
		// memory so we can print this as trace information.
		new GarbageCollectorThread().start();
	}
	
	/**
	 * Applies current pluggable user interface settings
	 */
	private void applyTheme()
	{
		m_ActionContentPane.setBackground(UIManager.getColor("tabpane.bkgColor"));
		m_ActionContentPane.setBorder(new GradientTopBorder(UIManager.getColor("tabpane.borderStartColor"), UIManager.getColor("tabpane.bkgColor"), UIManager.getInt("tabpane.borderHeight")));
	}	
	
	// GUI-visible accessor so that the menus and buttons can be aware of
	// whether we are busy or not
	public void setLongRunningOperation(int op)
	{
		m_LongRunningOperation = op;
		// enable or disable buttons based on whether or not we're busy
		enableDisableButtons();
	}

	public int getLongRunningOperation()
	{
		return m_LongRunningOperation;
	}

	/**
	 * Handles the initialization of the DMV Data Store
	 */
	private void initializeDataStore()
	{
		// preparing for the error dialog
		WindowAdapter wa = new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				finalExitDMV(0);
			}
		};

		try
		{
			// Create the DMV Data Store
			loadDataStore();
		}
		catch (DataStoreException exception)
		{
			handleDataStoreException(exception);
		}
		catch (SecurityException se)
		{
			Trace.println(79, "Security Exception occurred while initialize the DataStore");
			Trace.printStackTrace(79, se);
			hideSplashScreen();
			ExceptionHandler.showDialog(m_MainFrame, se, Resource.getString("MESSAGE_EMW_INIT_SECURITY_ERROR"),
					Resource.getString("OPERATION_INITIALIZE_DATA_STORE"), wa);
		}
	}

	/**
	 * initialize the button with proper tool tip, proper text, and proper
	 * border.
	 * 
	 * @param button
	 *            The Toolbar button to be initialized
	 * @param toolTipText
	 *            the tool tip display for the button
	 */
	private void initializeButton(JButton button, String toolTipText)
	{
		// Created once on first use and shared by every toolbar button.
		if (m_FocusBorder == null)
			m_FocusBorder = new FocusHighlightBorder(UIManager.getColor("CheckBox.focus"), //$NON-NLS-1$
					null); 
		button.setToolTipText(toolTipText);
		// The text is cleared so the toolbar buttons show only their icons; the text stays as the
		// menu label.
		button.setText(null);
		button.setBorder(BorderFactory.createCompoundBorder(m_FocusBorder, BorderFactory.createCompoundBorder(
				BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createBevelBorder(BevelBorder.RAISED))));
	}

	/**
	 * Shows the splash screen.
	 */
	public void showSplashScreen()
	{
		m_SplashScreen = new SplashScreen(m_MainFrame);
		m_SplashScreen.display();
	}

	/**
	 * Hides the splash screen.
	 */
	public void hideSplashScreen()
	{
		// hide the splash screen
		if (m_SplashScreen != null && m_SplashScreen.isVisible())
		{
			m_SplashScreen.setVisible(false);
			m_SplashScreen.dispose();
		}
		// kill the reference to the splash screen
		m_SplashScreen = null;
	}

	/**
	 * Checks to see if we have ever been run before. If not, prompt the user
	 * for Auto Discovery.
	 * 
	 * @param provider
	 *            NodeProvider instance.
	 */
	private void checkForAutoDiscovery(NodeProvider provider)
	{
		// make sure nodes isn't null
		DomainNode[] nodes = provider.getNodes();
		if (nodes != null)
		{
			// Scan the DomainNode array looking for a SADeviceNode. If we find
			// one
			// then at least one scan has already been performed.
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i] instanceof SADeviceNode)
				{
					return;
				}
			}
		}

		showInitAutoDiscoveryDialog();
	}

	/**
	 * This dialog is displayed when DMV is first run on a system. This dialog
	 * lets the user know that we are going to attempt to discover devices on
	 * the system.
	 */
	private void showInitAutoDiscoveryDialog()
	{
		// Disabling here goes through the counted setEnabled, so the setEnabled(true) below
		// balances it.
		if(!ParentModalDialog.isModalRequired())
			setEnabled(false);
		MessageBox dialog = new MessageBox(m_MainFrame, Resource.getString("TITLE_INIT_AUTO_DISCOV"),
				Resource.getString("MESSAGE_INIT_AUTO_DISCOV"), Resource.getIcon(this.getClass(),
						"ICON_AUTO_DISCOVER_CONFIRM"), 23, 10);
		dialog.setHelpID(m_MainHelpBroker, "initial_auto_discovery");
		dialog.setVisible(true);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// Only response 14 starts auto discovery.
				if (((MessageBox) e.getSource()).getResponse() == 14)
				{
					startAutoDiscoveryThread();
				}
			}
		});
		if(!ParentModalDialog.isModalRequired())
			setEnabled(true);
	}

	/**
	 * starts the auto discovery thread by requesting the auto discovery method
	 * in ToolsMenuhandler
	 */
	private void startAutoDiscoveryThread()
	{
		m_ToolsMenu.getMenuHandler().initiateAutoDiscovery();
	}

	/**
	 * Creates the DMV DataStore. If this fails, either rethrows the exception
	 * or shows an error message.
	 */
	private void loadDataStore() throws DataStoreException
	{
		String errorMsg = "";
		String title = "";
		WindowAdapter wl = null;
		MessageBox mb = null;
		boolean helpLinkActive = true;

		try
		{
			m_DataStore = new DmvDataStore(true);
		}
		catch (DataStoreException exception)
		{
			if (Trace.isTracing(79))
				Trace.println(79, "loadDataStore got DSE attempting to initialize "
						+ "DataStoreResynchProxy, err=" + exception);
			Trace.printStackTrace(79, exception);
			Object[] args = new Object[] { DmvDataStore.getFileName(), DmvDataStore.getBackupFileName() };
			// Codes 1, 4, 10, 14 and 15 are rethrown to initializeDataStore, which shows a fatal
			// dialog that exits when closed. Codes 6 to 9 report corruption and allow a retry. Any
			// other code shows a general error.
			switch (exception.getErrorCode())
			{
			case 1:
			case 4:
			case 10:
			case 14:
			case 15:
				throw exception;
			case 6:
			case 7:
			case 8:
			case 9:
				title = Resource.getString("TITLE_DATASTORE_CORRUPTION_ERROR");
				errorMsg = MessageFormat.format(Resource.getString("MESSAGE_DATASTORE_CORRUPTED"), args);
				helpLinkActive = true;
				// Only the corruption codes set this flag, so a response of 13 on the dialog
				// retries creating the data store only in that case.
				m_UseDefaultDataStore = true;
				break;
			default:
				title = Resource.getString("TITLE_DATASTORE_ERROR");
				errorMsg = Resource.getString("MESSAGE_DATASTORE_MISC_ERROR");
				helpLinkActive = true;
				break;
			}

			if (helpLinkActive)
			{
				mb = new MessageBox(m_MainFrame, title, errorMsg, 18, 5, 10);
				mb.setHelpID(m_MainHelpBroker, "config_file_corrupted");
			}
			else
			{
				mb = new MessageBox(m_MainFrame, title, errorMsg, 18, 4, 10);
			}

			mb.setVisible(true);
			wl = new WindowAdapter()
			{
				public void windowClosed(WindowEvent e)
				{
					// Response 13 retries the data store. Any other response leaves m_DataStore
					// null, and run() then returns without building the window.
					if (((MessageBox) e.getSource()).getResponse() == 13)
						loadDefaultDataStore(m_UseDefaultDataStore);
					if (m_DataStore != null)
						SwingUtilities.invokeLater(MainScreen.this);
					else if (((MessageBox) e.getSource()).getResponse() != 13 || !m_UseDefaultDataStore)
						finalExitDMV(0);
				}
			};
			mb.addWindowListener(wl);
		}
	}

	/**
	 * This is called in response to the DataStore loading message for either
	 * translated data store or a bad data store
	 * 
	 * @param loadDefaultDS
	 *            flag which will say we want to load default data store
	 */
	private void loadDefaultDataStore(boolean loadDefaultDS)
	{
		if (loadDefaultDS)
		{
			try
			{
				m_DataStore = new DmvDataStore(true);
			}
			catch (DataStoreException exception)
			{
				Trace.printStackTrace(79, exception);
				// preparing for the error dialog
				final DataStoreException dse = exception;
				// put up the next dialog
				MessageBox mb = new MessageBox(m_MainFrame, Resource.getString("TITLE_DATASTORE_ERROR"), Resource
						.getString("MESSAGE_DATASTORE_MISC_ERROR"), 18, 4, 10);
				mb.setVisible(true);
				WindowAdapter wl = new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						handleDataStoreException(dse);
					}
				};
				mb.addWindowListener(wl);
			}
		}
	}

	/**
	 * shows the error messages corrsponding to the error code received in the
	 * DataStoreException
	 * 
	 * @param dse
	 *            the DataStoreException which was logged because of an error at
	 *            DataStore creation
	 */
	private void handleDataStoreException(DataStoreException dse)
	{
		// preparing for the error dialog
		WindowAdapter wa = new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				finalExitDMV(0);
			}
		};
		Trace.println(79, "Exception occurred while starting DMV");
		Trace.printStackTrace(79, dse);
		String msg;
		// Code 15 is reported as a data directory problem. A missing or empty zaltevo.datadir gets
		// its own message, and otherwise the message names the directory.
		if (dse.getErrorCode() == 15)
		{
			Object[] args = new Object[1];
			//
			// We have to make sure that the datadir root directory is really
			// defined.
			//
			String userhome = System.getProperty("zaltevo.datadir");
			if (Trace.isTracing(79))
				Trace.println(79, "setUserHome -- userConfigDir: " + userhome);
			if (userhome == null || userhome.length() == 0)
				msg = Resource.getString("MESSAGE_NO_DATASTORE_DIR");
			else
			{
				args[0] = userhome;
				msg = MessageFormat.format(Resource.getString("MESSAGE_BAD_DATASTORE_DIR"), args);
			}
		}
		else
		{
			// Every other code that reaches here is reported as a permission problem naming both
			// the data store file and its backup.
			Object[] args = new Object[] { DmvDataStore.getFileName(), DmvDataStore.getBackupFileName() };
			msg = MessageFormat.format(Resource.getString("MESSAGE_DATASTORE_PERMISSION_ERROR"), args);
		}
		// hide the splash screen
		hideSplashScreen();
		// Exit reason
		String shortDesc = Resource.getString("OPERATION_INITIALIZE_DATA_STORE");
		ExceptionHandler.showDialog(m_MainFrame, dse, msg, shortDesc, wa);
	}

	/*
	 * Checks if performance monitor service is running.
	 * @return true if the performance monitor service is running; false otherwise.
	 */
	private boolean isMonitorReachable()
	{
		boolean connected = true;
		File serverLockFile = null;
		FileChannel channel = null;
		FileLock lock = null;
		String datadir = null;

		// Without a zaltevo.datadir property there is no lock file to check, so the service is
		// reported as not running.
		if ((datadir = System.getProperty("zaltevo.datadir")) == null)
		{
			connected = false;
		}
		else
		{
			try
			{
				serverLockFile = new File(datadir + System.getProperty("file.separator") + "PMServer.lock");
				// FileOutputStream creates the lock file if it does not exist yet, so the check
				// needs write access to the data directory.
				channel = new FileOutputStream(serverLockFile).getChannel();

				// tryLock returns null while another process holds the lock on PMServer.lock, so a
				// null lock means the service is up and connected stays true; getting the lock
				// means nobody holds it, so the service is reported as down.
				lock = channel.tryLock();

				//  If we were able to lock it PMServer is down.
				if (lock != null)
				{
					connected = false;

					//  Release the lock and close the channel.
					lock.release();
				}
				channel.close();
			}
			catch (Exception e)
			{
				m_TraceDmvPm.printStackTrace(Level.INFO, e);
			}
		}

		return connected;
	}

	/**
	 * Sets the enabled status of the window and all popups for this window.
	 * 
	 * @param enabled
	 *            the new enabled status
	 */
	public void setEnabled(boolean enabled)
	{
		// Save the visibility of this window
		boolean isVisible = isVisible();

		// Done if this window is not visible.
		if (!isVisible)
		{
			return;
		}

		// Adjust the count
		if (!enabled)
		{
			// Increment number of disabling calls
			m_ChildDialogCount++;
			// Only disable the window for the first disabling call
			if (1 == m_ChildDialogCount)
			{
				super.setEnabled(enabled);
			}
		}
		else
		{
			// Decrement number of disabling calls
			m_ChildDialogCount--;
			// Check for balanced calls
			if (m_ChildDialogCount < 0)
			{
				// Reset the number to zero since enabled was called before any
				// disabling calls
				m_ChildDialogCount = 0;
				Trace.println(79, "setEnabled(true) is being called before setEnabled(false)!");
			}
			// Only enable for balancing calls
			if (0 == m_ChildDialogCount)
			{
				super.setEnabled(enabled);
			}
		}
	}

	/**
	 * Instantiates the node provider and handles any errors that may occur
	 * 
	 * @param dataStore
	 */
	void loadNodeProvider(DmvDataStore dataStore)
	{
		Exception exception = null;
		// preparing for the error dialog
		String errorMsg = ExceptionHandler.EMPTY_STRING;
		String shortDesc = Resource.getString("OPERATION_LOAD_NODE_PROVIDER");
		boolean showedMessageDialog = false;
		try
		{
			m_NodeProvider = new NodeProvider(dataStore);
		}
		catch (NodeProviderException npe)
		{
			exception = npe;
			int errCode = npe.getErrorCode();
			// Codes 1 to 4 are reported as network errors and code 7 as an unknown host. Only the
			// remaining codes are written to the trace in detail.
			if (errCode == 1
					|| errCode == 2
					|| errCode == 3
					|| errCode == 4)
			{
				errorMsg = Resource.getString("MESSAGE_NODE_PROVIDER_NET_ERROR");
			}
			// Unknown host
			else if (errCode == 7)
			{
				errorMsg = Resource.getString("UNKNOWN_HOST");
			}
			else
			{
				errorMsg = Resource.getString("MESSAGE_NODE_PROVIDER_INIT_ERROR");
				if (Trace.isTracing(79))
				{
					Trace.println(79, "MainScreen: Can't get a NodeProvider instance.");
					Trace.printf(79, "MainScreen: Error message is %s\n", npe.getMessage());
				}
				Trace.printStackTrace(79, npe);
			}
		}
		catch (DataStoreException dse)
		{
			exception = dse;
			Trace.printStackTrace(79, dse);
			// See if it was a "Unable to read" error
			int errorCode = dse.getErrorCode();
			// Unable to read
			if (errorCode == 1)
			{
				// preparing for the error dialog
				errorMsg = Resource.getString("MESSAGE_NO_DATASTORE_READ_PERMISSION");
			}
			// The DS backup file was used.
			else if (errorCode == 2)
			{
				showedMessageDialog = true;
				// put up the next dialog
				MessageBox mb = new MessageBox(m_MainFrame, Resource.getString("TITLE_DATASTORE_ERROR"), Resource
						.getString("MESSAGE_DATASTORE_BACKUP_USED"), 2, 4, 10);
				mb.setVisible(true);
				WindowAdapter wl = new WindowAdapter()
				{
					public void windowClosed(WindowEvent e)
					{
						handleFatalNodeProviderException();
					}
				};
				mb.addWindowListener(wl);
			}
			// Serious problem with the Graph
			else if (errorCode == 3)
			{
				errorMsg = Resource.getString("MESSAGE_DATASTORE_GRAPH_ERROR");
			}
			else
			{
				errorMsg = Resource.getString("MESSAGE_UNKNOWN_DATASTORE_ERROR");
			}
		}
		catch (Exception e)
		{
			exception = e;
			// put the exception information into the message
			errorMsg = e.toString();
		}

		// On any failure m_NodeProvider stays null, which makes run() return early, and the fatal
		// handler exits the application.
		if (showedMessageDialog == false && exception != null)
		{
			ExceptionHandler.showDialog(m_MainFrame, exception, errorMsg, shortDesc);
			handleFatalNodeProviderException();
		}
	}

	/**
	 * Shut down DMV as the fatal error occurred loading the NodeProvider
	 * 
	 */
	private void handleFatalNodeProviderException()
	{
		// Make sure to remove the splash screen as we don't want it blocking
		// the message box
		hideSplashScreen();

		// tell the user we're giving up
		MessageBox mb = new MessageBox(m_MainFrame, Resource.getString("TITLE_EMW_FATAL_ERROR"), Resource
				.getString("MESSAGE_NO_NODE_PROVIDER"), 18, 4, 10);
		mb.setVisible(true);
		WindowAdapter wl = new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// shut down
				finalExitDMV(0);
			}
		};
		mb.addWindowListener(wl);
	}

	/**
	 * Sets the look and feel, unless the user has chosen one with the
	 * "swing.defaultlaf" property. The system L&F is used, except that the
	 * Motif L&F replaces Metal and is always used on Solaris.
	 */
	public static void setLookAndFeel()
	{
		if (m_IsLookAndFeelSet)
			return;
		// Set the L&F to whatever the is default for the platform we are
		// running on
		try
		{
			// A look and feel chosen with swing.defaultlaf is left as it is, but still counts as
			// set.
			if (System.getProperty("swing.defaultlaf") == null)
			{
				String userOS = UIManager.getSystemLookAndFeelClassName();
				// Use Motif instead of Metal, and always on Solaris
				if (userOS.compareTo(METAL_LAF_CLASS_NAME) == 0 || isSolaris() == true)
				{
					UIManager.setLookAndFeel(MOTIF_LAF_CLASS_NAME);
					UIManager.put("Tree.changeSelectionWithFocus", Boolean.TRUE);
				}
				else
				{
					UIManager.setLookAndFeel(userOS);
					if (userOS.compareTo(MOTIF_LAF_CLASS_NAME) == 0)
					{
						UIManager.put("Tree.changeSelectionWithFocus", Boolean.TRUE);
					}
				}
			}
			m_IsLookAndFeelSet = true;
		}
		catch (UnsupportedLookAndFeelException e)
		{
			if (Trace.isTracing(79))
			{
				Trace.printf(79, "L&F not allowed on this platform: %s\n", e.toString());
			}
		}
		catch (ClassNotFoundException e)
		{
			if (Trace.isTracing(79))
			{
				Trace.printf(79, "L&F class not found: %s\n", e.toString());
			}
		}
		catch (InstantiationException e)
		{
			if (Trace.isTracing(79))
			{
				Trace.printf(79, "Unable to instantiate L&F class: %s\n", e.toString());
			}
		}
		catch (IllegalAccessException e)
		{
			if (Trace.isTracing(79))
			{
				Trace.printf(79, "L&F class not accessible: %s\n", e.toString());
			}
		}
		catch (Exception e)
		{
			if (Trace.isTracing(79))
			{
				Trace.printf(79, "Unidentified error loading L&F: %s\n", e.toString());
			}
		}
	}

	/*
	 * Method to determine whether "os.name" is Solaris or not
	 * 
	 * @return true if the operating system is Solaris; false otherwise.
	 */
	private static boolean isSolaris()
	{
		boolean solaris = true;
		String osName = System.getProperty("os.name");
		// The match is case-sensitive and checks both the "Solaris" and "SunOS" names.
		if (osName.indexOf("Solaris") == -1 && osName.indexOf("SunOS") == -1)
		{
			solaris = false;
		}
		return solaris;
	}

	/**
	 * Teminates the application. This method should have an exit value passed
	 * in is when called by sucessful shutdown we can return success and when
	 * called for system error we can return failure.
	 * 
	 * @param exitValue
	 *            int return value of the exit operation, 0=OK, anything else
	 *            failure.
	 */
	public void finalExitDMV(int exitValue)
	{
		// dispose of the Splash screen if it is available
		if (m_SplashScreen != null && m_SplashScreen.isVisible())
		{
			// remove from view
			m_SplashScreen.setVisible(false);
			// dispose of all resources
			m_SplashScreen.dispose();
			m_SplashScreen = null;
		}
		// shut down script engines
		if (m_DeviceModel != null && m_DeviceModel.getOpenScriptEngineMap() != null)
		{
			Object[] scriptEngineArray = m_DeviceModel.getOpenScriptEngineMap().values().toArray();
			for (int i = 0; i < scriptEngineArray.length; i++)
			{
				((ScriptEngineJFrame) scriptEngineArray[i]).dispatchEvent(new WindowEvent(
						(ScriptEngineJFrame) scriptEngineArray[i], WindowEvent.WINDOW_CLOSING));
			}
		}
		// shutdown the help broker
		if (m_MainHelpBroker != null)
		{
			m_MainHelpBroker.setDisplayed(false);
			m_MainHelpBroker.dispose();
			m_MainHelpBroker = null;
		}
		// Save the last bounds
		Rectangle bounds = m_MainFrame.getBounds();
		try
		{
			if (m_Preferences != null)
			{
				m_Preferences.put("zaltevo.dmv.MainScreen_Bounds", bounds);

				// Only save the divider location if the split pane was
				// created
				if (m_MainSplitPane != null)
				{
					// Saved only when the split pane exists, because it is not built if startup
					// stops early.
					Integer dividerLocation = (new Integer(m_MainSplitPane.getDividerLocation()));
					m_Preferences.put("zaltevo.dmv.MainScreen_DIVIDER_LOCATION", dividerLocation);
				}
				
				m_Preferences.put("zaltevo.dmv.MainScreen_Last_Viewed_TAB",
						new Integer(m_ThemeTabbedPane.getSelectedIndex()));

				// Save the statusBar visibility
				m_Preferences.put("zaltevo.dmv.MainScreen_StatusBar_State", new Boolean(m_StatusPanel
						.isVisible()));

				// Save the toolbar visibility
				m_Preferences.put("zaltevo.dmv.MainScreen_Toolbar_State", new Boolean(m_MainToolBar
						.isVisible()));
			}
			// Flush the contents of the datastore to the disk
			if (m_DataStore != null)
				m_DataStore.flush(m_NodeProvider);
		}
		catch (DataStoreException exception)
		{
			Trace.println(79, "DataStore exception while shutting down GUI");
			Trace.printStackTrace(79, exception);
		}
		// Allow the device tree to clean itself up.
		if (m_DeviceTree != null)
			m_DeviceTree.dispose();
		// if the mainFrame is not null, dispose of it.
		if (m_MainFrame != null)
		{
			m_MainFrame.setVisible(false);
			m_MainFrame.dispose();
			m_MainFrame = null;
		}
		// if exitOnClose is true exit the jvm.
		if (EXIT_VM_ON_CLOSE == true)
		{
			System.exit(exitValue);
		}
	}

	/**
	 * Returns the identifier of the selected tab in the main window.
	 * 
	 * @return the identifier of the selected tab
	 */
	public int getSelectedTabIndex()
	{
		return m_SelectedTabIndex;
	}

	/**
	 * This method is used to stop the GarbageCollectorThread.
	 */
	public void setGarbageCollectorStop()
	{
		m_Stop = true;
	}

	/**
	 * Returns the reference to the DeviceModel.
	 * 
	 * @return the DeviceModel
	 */
	public DeviceModel getDeviceModel()
	{
		return m_DeviceModel;
	}

	/**
	 * Returns the containing window.
	 * 
	 * @return a reference to the window containing the main window
	 */
	public Window getContainingWindow()
	{
		return MainScreen.this;
	}

	/**
	 * Returns the common progress bar used throughout the application for
	 * updating progress.
	 * 
	 * @return a reference to the common progress bar
	 */
	public DMVProgressBar getProgressBar()
	{
		return m_ProgressBar;
	}

	/**
	 * Returns the common progress label used throughout the application
	 * 
	 * @return the common progress label
	 */
	public DMVProgressLabel getProgressLabel()
	{
		return m_ProgressLabel;
	}

	/**
	 * Enable or disable buttons based on what is currently selected.
	 */
	public void enableDisableButtons()
	{
		// Grab a reference to the EMWEnableDisableLogic so we don't have to
		// access through the EditMenu every time
		EMWEnableDisableLogic enableLogic = m_EditMenu.m_EnableLogic;
		// we want a totaly fresh bitset
		enableLogic.getBitSet(null);
		m_AddButton.setEnabled(enableLogic.getBit(0));
		m_AutoDiscoverButton.setEnabled(enableLogic.getBit(9));
		m_RescanButton.setEnabled(enableLogic.getBit(10));
		m_RemoveButton.setEnabled(enableLogic.getBit(1));
		m_ManageButton.setEnabled(enableLogic.getBit(11));
		m_EditMenu.enableKeyboardCommands();
		m_ToolsMenu.enableKeyboardCommands();
	}

	/**
	 * Called when there is an exception or user action that will cause a long
	 * running operation to end.
	 */
	public void operationComplete()
	{
		// Turn off the flag saying we are busy and then we are no longer busy
		setLongRunningOperation(-1);
	}

	/**
	 * Returns the MainWindow's help broker.
	 * 
	 * @return the help broker for this window.
	 */
	public DefaultHelpBrokerExtension getHelpBroker()
	{
		return m_MainHelpBroker;
	}

	/**
	 * Returns the main device view
	 * 
	 * @return DeviceView
	 */
	public DeviceView getDeviceView()
	{
		return m_DeviceView;
	}

	/**
	 * Shows the busy window dialog or hides it.
	 * 
	 * @param visible
	 *            true to display the busy window; false to hide it
	 */
	public void displayBusyWindow(boolean visible)
	{
		if (visible)
		{
			// A new busy window is made when none exists or the previous one was disposed, for
			// example after being closed below.
			if (m_BusyWindow == null || m_BusyWindow.isDisposed())
				m_BusyWindow = new BusyWindow(this);
			m_BusyWindow.setVisible(true);
		}
		else
		{
			if (m_BusyWindow != null && m_BusyWindow.isVisible())
			{
				m_BusyWindow.setVisible(false);
				// Hiding also sends WINDOW_CLOSING so the busy window runs its own close handling.
				m_BusyWindow.dispatchEvent(new WindowEvent(m_BusyWindow, WindowEvent.WINDOW_CLOSING));
			}
		}
	}

	/**
	 * It sets the visible of the toolbar
	 * 
	 * @param visibleStatus
	 *            status of the toolbar
	 */
	public void setToolBarVisible(boolean visibleStatus)
	{
		m_MainToolBar.setVisible(visibleStatus);
	}

	/**
	 * It sets the visible status of the statusbar
	 * 
	 * @param visibleStatus
	 *            status of the statusbar
	 */
	public void setStatusBarVisible(boolean visibleStatus)
	{
		m_StatusPanel.setVisible(visibleStatus);
	}

	/**
	 * Sets the top level application version in the global properties.
	 */
	private void setGloabalPorperties()
	{
		// Retrieve product version
		String version = VersionStamp.getVersion();
		// The GlobalProperties object populated with the following
		// TOP_LEVEL_APP_VERSION key and applications version.
		GlobalProperties.setGlobalPropertyString(GlobalProperties.TOP_LEVEL_APP_VERSION, version);
	}

	/**
	 * This class will clear the Progress label when the mouse is clicked on the
	 * enclosing component.
	 */
	private class ClearProgressLabelHandler extends MouseAdapter implements ActionListener
	{
		public void mouseClicked(final MouseEvent me)
		{
			clear();
		}

		public void actionPerformed(final ActionEvent ae)
		{
			clear();
		}

		private void clear()
		{
			if (m_ProgressLabel != null)
				m_ProgressLabel.clearLabel();
		}
	}

	/**
	 * Keeps track of the selected tab.
	 */
	private class EMWTabChangeListener implements ChangeListener {
		
		/**
		 * Handles Tab changes
		 * @param event ChangeEvent
		 */
		public void stateChanged(ChangeEvent event)
		{
			//determine what tab is currently selected
			if(m_ThemeTabbedPane.getTitleAt(m_ThemeTabbedPane.getSelectedIndex()).equals(Resource.getString("TAB_SETUP"))) {
				//set the selected index to SETUP tab
				m_SelectedTabIndex = SETUP_TAB_INDEX;
			}
			else { //DEVICES tab is selected
				m_SelectedTabIndex = DEVICES_TAB_INDEX;
			}
			// Update the ENABLE state of upper menu items
			enableDisableButtons();
		}
	} // End EMWTabChangeListener

	/**
	 * This thread periodically runs the garbage collector, traces the memory
	 * usage and checks whether the PMService is running.
	 */

	class GarbageCollectorThread extends Thread
	{

		/**
		 * This methods provides the work.
		 */
		public void run()
		{
			Runtime rt = Runtime.getRuntime();
			NumberFormat format = NumberFormat.getInstance();
			int cycleCount = TRACE_MEMORY_USAGE_DELAY_MULTIPLIER;
			int pmCount = PM_SERVICE_CHECK_DELAY_MULTIPLIER;
			setName("DMVGarbageCollectorThread");
			// The loop runs until setGarbageCollectorStop sets m_Stop; nothing in this class calls
			// it.
			while (!m_Stop)
			{
				// If we're tracing calculate the memory used
				if (Trace.isTracing(80) == true)
				{
					// Only perform the memory computation every
					// TRACE_MEMORY_USAGE_DELAY_MULTIPLIER loops of this thread.
					// Use a cycleCount to accomplish this and also make sure
					// to reset cycleCount when we're done.
					if (++cycleCount >= TRACE_MEMORY_USAGE_DELAY_MULTIPLIER)
					{
						cycleCount = 0;
						Trace.println(80, format.format(rt.freeMemory()) + " out of " + //$NON-NLS-1$
								format.format(rt.totalMemory()) + " bytes free"); //$NON-NLS-1$
					}
				}

				// Only perform the PMService check every
				// PM_SERVICE_CHECK_DELAY_MULTIPLIER loops of this thread.
				if (++pmCount >= PM_SERVICE_CHECK_DELAY_MULTIPLIER)
				{
					pmCount = 0;
					setPMServiceRunning(isMonitorReachable());
				}

				try
				{
					// Always do garbage collection whether or not we are
					// tracing
					System.gc();
					System.runFinalization();
					// To be gentle sleep.
					Thread.sleep(GARBAGE_COLLECTOR_DELAY);
				}
				catch (Exception e)
				{
					Trace.println(79, "Exception occurred in GarbageCollectorThread");
					Trace.printStackTrace(79, e);
				}
			}
		}
	} // End GarbageCollectorThread class

	/**
	 * This task starts the NodeProvider in a separate thread
	 */
	private class StartNodeProviderTask extends BackgroundTask
	{
		public StartNodeProviderTask(StartNodeProviderTaskComplete inTaskComplete)
		{
			super(inTaskComplete);
		}

		public void performOp()
		{
			// Start the NodeProvider
			m_NodeProvider.start();
		}
	}

	/**
	 * Provides a specific BackgroundTaskComplete for this worker thread.
	 */
	private class StartNodeProviderTaskComplete implements BackgroundTaskComplete
	{
		public void handleException(Exception ex)
		{
			m_OverallHealthStatusPanel.showInitializationLabel(false);
			m_OverallHealthStatusPanel.updateOverallHealthStatusDisplay();
			m_OverallHealthStatusPanel.invalidate();
			m_OverallHealthStatusPanel.validate();
		}

		public void done()
		{
			m_OverallHealthStatusPanel.showInitializationLabel(false);
			m_OverallHealthStatusPanel.updateOverallHealthStatusDisplay();
			m_OverallHealthStatusPanel.invalidate();
			m_OverallHealthStatusPanel.validate();
		}
	}

	/*
	 * EMRSDialogPanelListener class
	 */
	private class EMRSDialogPanelListener implements DialogPanelListener {

		/*
		 * Method to handle the panel closed event.
		 * @param  e the event.
		 */
		public void panelClosed(DialogPanelEvent e)
		{
			// Only the final close is acted on. On the Setup tab it opens the add-array dialog,
			// and on the Devices tab it runs the first-run discovery check skipped in run().
			if (((EnableRemoteStatusNotificationDialogPanel)e.getSource()).isFinalClose())
			{
				Component c = m_ThemeTabbedPane.getSelectedComponent();
				if(c instanceof TALPEMWPanel)
				{					
					TALPEMWPanel p = (TALPEMWPanel) c;
					p.showAddArrayDialog();
				}
				else {
					if(m_SelectedTabIndex == DEVICES_TAB_INDEX) {
						// Check for auto-discovery
						checkForAutoDiscovery(m_NodeProvider);
					}
				}					
			}
		}

	} // End EMRSDialogPanelListener class

	/*
	 * Here is where we do whatever actions that correspond to the state of the PMService
	 * @param status the status of the PMService.
	 */
	private void setPMServiceRunning(final boolean status)
	{
		// This is called from GarbageCollectorThread, so the panel change is queued onto the Swing
		// event thread instead of touching the component directly.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				// Show MonitorCapable Panel if PMService is running.
				// Hide MonitorCapable Panel if PMService is not running.
				m_MonitorCapablePanel.setVisible(status);
			}
		});
	}

}
