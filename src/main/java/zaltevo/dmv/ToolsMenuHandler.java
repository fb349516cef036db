/*
 * Turns menu, tool-bar and key actions into work on the device view's current selection. Each
 * action records its task number and name, then takes the first selected node through
 * getSelectedDomainNode and returns without a word when there is none or it is of the wrong kind.
 * Slow work (rescan, starting and stopping locate, launching management) runs off the event
 * thread, and label changes and error dialogs are posted back with SwingUtilities.invokeLater.
 * Discovery and rescan set the main window's busy mark, and rescan clears it with
 * operationComplete. The script-frame map is shared with every ExecuteScript it creates.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.fwutility.CFWUpgradeUtilFrame;
import zaltevo.samworks.gui.FrameworkEngineUtilities;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * Handler of the Tools menu, of the tool-bar buttons Automatic Discovery, Rescan and Manage, of
 * Enter/Space on the tree and table (manageDevice) and of the Tools items of the popups. Each public
 * no-argument method is one menu action and works on the device view's current selection.
 * Automatic discovery and rescan mark the main window busy (long-running operation 1 and 2) while
 * they run.
 */
public class ToolsMenuHandler extends AbstractActionMenuHandler implements ActionListener
{
	/** Action name of Manage, also the command of the Enter/Space key binding. */
	public static final String	MANAGE_DEVICE		= "manageDevice";

	/** Long-running operation code while automatic discovery runs. */
	static final int			OPERATION_AUTO_DISCOVERY	= 1;
	/** Long-running operation code while a host is rescanned. */
	static final int			OPERATION_RESCAN			= 2;

	/**
	 * Numbers recorded through setCurrentTask when an action starts; both support-data actions
	 * record 10.
	 */
	static final int	TASK_AUTO_DISCOVER			= 1;
	static final int	TASK_RESCAN					= 2;
	static final int	TASK_REFRESH				= 3;
	static final int	TASK_MANAGE					= 4;
	static final int	TASK_LOCATE					= 5;
	static final int	TASK_EXECUTE_SCRIPT			= 6;
	static final int	TASK_LOAD_CONFIGURATION		= 7;
	static final int	TASK_UPGRADE_FIRMWARE		= 8;
	static final int	TASK_FIRMWARE_INVENTORY		= 9;
	static final int	TASK_SUPPORT_DATA			= 10;
	static final int	TASK_INHERIT_SETTINGS		= 11;

	private MainView		m_MainView;
	private DeviceModel		m_DeviceModel;
	private NodeProvider	m_NodeProvider;
	private HashMap			m_ScriptEngineMap;

	/**
	 * Creates the handler.
	 * @param mainView the main window
	 * @param deviceModel the device model
	 * @param scriptEngineMap the open script frames, by domain node
	 */
	public ToolsMenuHandler(MainView mainView, DeviceModel deviceModel, HashMap scriptEngineMap)
	{
		m_MainView = mainView;
		m_DeviceModel = deviceModel;
		// The provider is read once here, so every action uses the one the model had at
		// construction.
		m_NodeProvider = deviceModel.getNodeProvider();
		m_ScriptEngineMap = scriptEngineMap;
	}

	/**
	 * Key bindings: the command "manageDevice" opens the management window of the selection.
	 * @param e the action event
	 */
	public void actionPerformed(ActionEvent e)
	{
		// Any other command is ignored.
		if (MANAGE_DEVICE.equals(e.getActionCommand()))
			manageDevice();
	}

	/**
	 * Tools > Automatic Discovery: asks for confirmation, then scans the network for hosts and
	 * storage arrays.
	 */
	public void autoDiscover()
	{
		setCurrentTask(TASK_AUTO_DISCOVER);
		setCurrentTaskDescription("autoDiscover");
		// The box only asks; discovery starts from the window listener once the box has closed.
		final MessageBox box = new MessageBox(getWindow(), Resource.getString("TITLE_AUTO_DISCOVER_CONFIRM"),
			Resource.getString("MESSAGE_AUTO_DISCOVER_CONFIRM"), Resource.getIcon("ICON_AUTO_DISCOVER_CONFIRM"), 8, 11);
		box.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// Only response 14 starts discovery; closing the box with any other response does
				// nothing.
				if (box.getResponse() == 14)
					initiateAutoDiscovery();
			}
		});
		box.setVisible(true);
	}

	/**
	 * Starts automatic discovery at once (no confirmation); the main window is busy until it ends.
	 */
	public void initiateAutoDiscovery()
	{
		// The busy mark is set before the thread starts, so the window is already busy while
		// discovery begins.
		setLongRunningOperation(OPERATION_AUTO_DISCOVERY);
		new AutoDiscoveryThread(m_MainView, m_NodeProvider).start();
	}

	/**
	 * Tools > Rescan: asks the selected host agent again for the arrays it fronts.
	 */
	public void rescanDevice()
	{
		setCurrentTask(TASK_RESCAN);
		setCurrentTaskDescription("rescanDevice");
		final DomainNode node = getSelectedDomainNode();
		// A null selection also fails this instanceof test, so only a selected ServerNode is
		// rescanned.
		if (!(node instanceof ServerNode))
			return;
		final DMVProgressLabel label = m_MainView.getProgressLabel();
		setLongRunningOperation(OPERATION_RESCAN);
		// The label and the busy mark are set on the calling thread before the worker starts;
		// refreshNode then runs off the event thread so the window stays responsive.
		label.setProgressing(true);
		label.setMessage(MessageFormat.format(Resource.getString("GUI_RESCAN_IN_PROGRESS"), new Object[] { node.getName() }));
		Thread rescan = new Thread("ToolsMenuHandler.rescan")
		{
			public void run()
			{
				Exception failure = null;
				try
				{
					m_NodeProvider.refreshNode((ServerNode)node);
				}
				catch (Exception e)
				{
					failure = e;
					Trace.printStackTrace(38, Level.WARNING, e);
				}
				// The result is copied into a final local so that the Runnable below can capture
				// it.
				final Exception error = failure;
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						// Label changes, operationComplete and the error dialog all run on the
						// event thread through invokeLater, after refreshNode has returned or
						// thrown.
						label.setProgressing(false);
						label.setMessage(MessageFormat.format(Resource.getString(error == null
							? "GUI_RESCAN_DONE" : "GUI_RESCAN_FAILED"), new Object[] { node.getName() }));
						// The busy mark is cleared on both success and failure, before any error
						// dialog is shown.
						m_MainView.operationComplete();
						if (error != null)
							ExceptionHandler.showDialog(getWindow(), error, Resource.getString("TITLE_RESCAN_ERROR"),
								Resource.getString("OPERATION_RESCAN"));
					}
				});
			}
		};
		rescan.start();
	}

	/**
	 * Tools > Refresh: confirms and refreshes the selected (unresponsive) storage array.
	 */
	public void refreshArray()
	{
		setCurrentTask(TASK_REFRESH);
		setCurrentTaskDescription("refreshArray");
		DomainNode node = getSelectedDomainNode();
		if (node == null)
			return;
		FrameworkEngineUtilities.refreshArray(getWindow(), node, m_NodeProvider, node.getStatus() != 0,
			m_MainView.getHelpBroker());
	}

	/**
	 * Tools > Manage: opens the management window of the selected storage array.
	 */
	public void manageDevice()
	{
		setCurrentTask(TASK_MANAGE);
		setCurrentTaskDescription(MANAGE_DEVICE);
		final DomainNode node = getSelectedDomainNode();
		// Only nodes of type 2 are managed; other types are ignored.
		if (node == null || node.getNodeType() != 2)
			return;
		TaskFactory.createBackgroundBusyTask(new AbstractTask<Void>()
		{
			@Override
			protected Void doTask(boolean isCancelable, boolean isInterruptable) throws Exception
			{
				try
				{
					// The exception is caught inside the task, so doTask always returns null and
					// the error is shown only through the dialog posted to the event thread.
					node.invokeManagementApp();
				}
				catch (final Exception e)
				{
					Trace.printStackTrace(40, Level.WARNING, e);
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							ExceptionHandler.showDialog(getWindow(), e, SalsaResource.getString("TITLE_ARRAY_MANAGEMENT_ERROR"),
								Resource.getString("OPERATION_MANAGE_DEVICE"));
						}
					});
				}
				return null;
			}
		}, getWindow()).run();
	}

	/**
	 * Tools > Locate: makes the selected array show its identification lights until the user
	 * closes the message box.
	 */
	public void locateDevice()
	{
		setCurrentTask(TASK_LOCATE);
		setCurrentTaskDescription("locateDevice");
		DomainNode node = getSelectedDomainNode();
		if (!(node instanceof SADeviceNode))
			return;
		// A new manager is made for each locate. Its facade is released exactly once: here when
		// starting fails, or in showLocateBox after the stop.
		final TALPArrayManager manager = new TALPArrayManager((SADeviceNode)node);
		final String name = node.getName();
		Thread start = new Thread("ToolsMenuHandler.locate")
		{
			public void run()
			{
				try
				{
					// The locate box is shown only after start has returned without error.
					manager.startLocateStorageArray();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							showLocateBox(manager, name);
						}
					});
				}
				catch (final Exception e)
				{
					Trace.printStackTrace(53, Level.WARNING, e);
					// The facade is released before the error is shown, because no box will be
					// opened to release it later.
					manager.releaseStorageArrayFacade();
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							manager.displayException(e, getWindow(), Resource.getString("TITLE_LOCATE_ERROR"));
						}
					});
				}
			}
		};
		start.start();
	}

	/**
	 * Tools > Execute Script: opens the script window of the selected array.
	 */
	public void startScriptEngine()
	{
		setCurrentTask(TASK_EXECUTE_SCRIPT);
		setCurrentTaskDescription("startScriptEngine");
		new ExecuteScript(m_MainView, m_DeviceModel, m_ScriptEngineMap).startFrame();
	}

	/**
	 * Tools > Load Configuration (shown only when ENABLE_LOAD_CONFIGURATION is true): the user
	 * picks a configuration file, which comes up in the script window of the selected array in
	 * script-view mode, ready to verify and execute.
	 */
	public void loadConfiguration()
	{
		setCurrentTask(TASK_LOAD_CONFIGURATION);
		setCurrentTaskDescription("loadConfiguration");
		// The anonymous subclass replaces launchEngine so the same startFrame path opens the frame
		// and then loads a configuration into it.
		new ExecuteScript(m_MainView, m_DeviceModel, m_ScriptEngineMap)
		{
			protected void launchEngine(ScriptEngineJFrame frame)
			{
				frame.loadConfiguration();
			}
		}.startFrame();
	}

	/**
	 * Tools > Upgrade Controller Firmware: opens the firmware upgrade window.
	 */
	public void upgradeControllerFirmware()
	{
		setCurrentTask(TASK_UPGRADE_FIRMWARE);
		setCurrentTaskDescription("upgradeControllerFirmware");
		DomainNode node = getSelectedDomainNode();
		if (node == null)
			return;
		new CFWUpgradeUtilFrame(m_NodeProvider, m_MainView.getHelpBroker(), getWindow(), node);
	}

	/**
	 * Tools > Firmware Inventory: opens the firmware inventory of all arrays.
	 */
	public void showFirmwareInventory()
	{
		setCurrentTask(TASK_FIRMWARE_INVENTORY);
		setCurrentTaskDescription("showFirmwareInventory");
		// The selected node may be null here; it is passed on as it is.
		new AllArraysFirmwareInventoryDialog(getWindow(), m_NodeProvider, getSelectedDomainNode(), m_MainView.getHelpBroker());
	}

	/**
	 * Tools > Support Data > Automatic Settings.
	 */
	public void autoCollectSupportBundle()
	{
		setCurrentTask(TASK_SUPPORT_DATA);
		setCurrentTaskDescription("autoCollectSupportBundle");
		// The root of the device tree is used as a DeviceNode, together with the whole current
		// selection.
		DeviceNode root = (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot();
		new AutoSupportDataCollectionDialog(getWindow(), m_DeviceModel, root, getSelectedNodes(),
			m_MainView.getHelpBroker()).setVisible(true);
	}

	/**
	 * Tools > Support Data > Scheduler Settings.
	 */
	public void collectSupportDataScheduler()
	{
		setCurrentTask(TASK_SUPPORT_DATA);
		setCurrentTaskDescription("collectSupportDataScheduler");
		DeviceNode root = (DeviceNode)m_DeviceModel.getDeviceTreeModel().getRoot();
		new CollectSupportDataSchedulerDialog(getWindow(), m_DeviceModel, root, getSelectedNodes(),
			m_MainView.getHelpBroker()).setVisible(true);
	}

	/**
	 * Tools > Inherit System Settings: the dialog that chooses between the program's theme and the
	 * system's colors and fonts.
	 */
	public void inheritSystemSettings()
	{
		setCurrentTask(TASK_INHERIT_SETTINGS);
		setCurrentTaskDescription("inheritSystemSettings");
		InheritSystemThemeDialogPanel.showDialog(getWindow(), m_MainView.getHelpBroker());
	}

	/**
	 * The box shown while an array is being located; closing it stops the identification.
	 */
	private void showLocateBox(final TALPArrayManager manager, String name)
	{
		MessageBox box = new MessageBox(getWindow(), Resource.getString("TITLE_LOCATE_ARRAY"),
			MessageFormat.format(Resource.getString("MESSAGE_LOCATE_ARRAY"), new Object[] { name }), 3, 4, 10);
		box.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// Stopping runs on a new thread so that closing the box does not block the event
				// thread.
				new Thread("ToolsMenuHandler.stopLocate")
				{
					public void run()
					{
						try
						{
							manager.stopLocateStorageArray();
						}
						catch (Exception ex)
						{
							Trace.printStackTrace(53, Level.WARNING, ex);
						}
						finally
						{
							// The facade is released even when the stop fails.
							manager.releaseStorageArrayFacade();
						}
					}
				}.start();
			}
		});
		box.setVisible(true);
	}

	private Window getWindow()
	{
		return m_MainView.getContainingWindow();
	}

	private DeviceNode[] getSelectedNodes()
	{
		DeviceView view = m_MainView.getDeviceView();
		// Without a device view an empty array is returned, which every action treats as no
		// selection.
		return view == null ? new DeviceNode[0] : view.getSelectedNodes();
	}

	private DomainNode getSelectedDomainNode()
	{
		DeviceNode[] nodes = getSelectedNodes();
		// Only the first selected node counts; an empty selection or a null first element gives
		// null.
		return nodes.length == 0 || nodes[0] == null ? null : nodes[0].getDomainNode();
	}

	private void setLongRunningOperation(int operation)
	{
		// Only a MainScreen keeps the busy mark; with any other MainView this call does nothing.
		if (m_MainView instanceof MainScreen)
			((MainScreen)m_MainView).setLongRunningOperation(operation);
	}
}
