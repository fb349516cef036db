/*
 * Runs the edit-menu actions of the device view: adding and removing devices, management
 * connections, alert destinations, comments, array renaming, remote status notification and exit.
 * Each action records a task code and a description through setCurrentTask before it opens its
 * dialog or starts work. The shared windowClosed, done and handleException callbacks later branch
 * on that code, so a later action overwrites what an earlier, still-open one will see. Removal
 * starts from the device view's selection and expands shared devices to the tree node under each
 * parent. It then refuses or filters nodes that still have management apps or script engines open,
 * asks for confirmation, and removes the nodes, plus parents left empty, through the device model.
 * Exit stops the background services on a BackgroundTask whose completion callbacks end the
 * application.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.SharedResource;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpBroker;

public class EditMenuHandler
	extends AbstractActionMenuHandler
	implements ActionListener, BackgroundTaskComplete
{

/**
 * Each value equals the name of the method that performs the action, but actionPerformed
 * dispatches only ADD_DEVICE and REMOVE_DEVICE. Several of these strings are also passed as the
 * task description.
 */
public final static String ADD_DEVICE = "addDevice";
public final static String REMOVE_DEVICE = "removeDevice"; 
public final static String REMOVE_MANAGEMENT_CONNECTION = "showManagementConnectionDialog";
public final static String REMOTE_STATUS_NOTIFICATION = "showRemoteStatusNotificationDialog";
public final static String CONFIG_ALERT_DESTINATIONS = "editDestAlerts";
public final static String COMMENT = "editDeviceComment";
public final static String EXIT = "exitEMW";
public final static String RENAME = "editArrayName";

/**
 * Distinct codes stored by setCurrentTask; windowClosed, done and handleException switch on them
 * to choose the follow-up work once a dialog or background task finishes.
 */
public final static int TASK_ADD_DEVICE = 1;
public final static int TASK_REMOVE_DEVICE = 2;
public final static int TASK_CONFIGURE_MAIL_SERVER = 3;
public final static int TASK_CONFIG_ALERT_DESTINATIONS = 4;
public final static int TASK_COMMENT = 5;
public final static int TASK_EXIT = 6;
public final static int TASK_RENAME = 7;

/**
 * Created on the first showBusyWindow call and reused afterwards; hideBusyWindow only hides it.
 */
private BusyWindow m_BusyWindow;
/**
 * The node whose alert destinations are being edited; set by editDestAlerts and read again by
 * handleDestAlerts after the dialog closes.
 */
private DomainNode m_SelectedDomainNode = null;
/**
 * Whether that node had any alert settings when the dialog opened; handleDestAlerts compares it
 * with the settings present after close.
 */
private boolean m_HadAlertSettings;
/**
 * Format arguments shared by the removal confirmations and progress messages; its length, one or
 * two, matches the placeholders of the resource string chosen with it.
 */
private Object [] m_MessageArgs;
/**
 * Requester handed to removeDomainNodes: the tree model or the table model, depending on which
 * component of the device view was selected, or null if neither was.
 */
private Object m_ModelRequester;
/**
 * Type and name of the node removed in the single-node path, captured before removal so the
 * progress message can still name it.
 */
private int m_NodeType;
private String m_NodeName;
/**
 * In the multi-node path, the expanded selection minus nodes with a running management app or a
 * visible script engine; only these are removed.
 */
private Vector m_RemovableNodes;
/**
 * The array handed to removeNodes: removable nodes first, then any parents that lose all their
 * children.
 */
private DeviceNode[] m_NodesToRemove;
private Object[] m_NodeObjects;
Window m_Parent;
MainView m_MainView;
DeviceModel m_DeviceModel;
DeviceView m_DeviceView;
AlertManager m_AlertManager;
DeviceTree m_DeviceTree;
MainLogListener m_LogListener;
NodeProvider m_NodeProvider; //Need for exit
HelpBroker m_HelpBroker;
HashMap m_ScriptEngineMap;
DeviceTable m_DeviceTable;
DmvDataStore m_DataStore;


/**
 * Takes the parent window and help broker from mainView and keeps every other collaborator as
 * given, for use by the dialogs and tasks this handler starts.
 */
public EditMenuHandler(MainView mainView, DeviceModel model, DeviceView view, 
					   AlertManager alertmanager, DeviceTree devicetree, 
					   MainLogListener mainLogListener, DeviceTable table,
					   NodeProvider provider,	HashMap scriptEngineMap,
					   DmvDataStore dataStore)
{
	m_Parent = mainView.getContainingWindow();
	m_MainView = mainView;
	m_HelpBroker = m_MainView.getHelpBroker();
	m_DeviceModel = model;
	m_DeviceView = view;
	m_AlertManager = alertmanager;
	m_DeviceTree = devicetree;
	m_LogListener = mainLogListener;
	m_NodeProvider = provider;
	m_ScriptEngineMap = scriptEngineMap;
	m_DeviceTable = table;
	m_DataStore = dataStore;
}

/**
 * Records TASK_ADD_DEVICE and registers this handler as the window listener, so closing the add
 * window reaches windowClosed, which resets the device view's selection if it is null.
 */
public void addDevice() {

	setCurrentTask(TASK_ADD_DEVICE);
	setCurrentTaskDescription(ADD_DEVICE);
	AddDeviceUI theAddUI = new AddDeviceUI(m_MainView.getContainingWindow(),
					       m_MainView.getHelpBroker(),
					       m_DeviceModel.getNodeProvider());
	theAddUI.addWindowListener(this);
	theAddUI.setVisible(true);
	theAddUI.toFront();
}

/**
 * Any action command other than the two compared here is ignored.
 */
public void actionPerformed(ActionEvent e)
{
	if (e.getActionCommand().equals(ADD_DEVICE))
	{
		addDevice();
	}
	else if(e.getActionCommand().equals(REMOVE_DEVICE))
	{
		removeDevice();
	}
}

/**
 * Reads the first selected node before any check, so it needs a non-empty selection. The expanded
 * selection then goes down one of two paths: a single entry gets a type-specific confirmation and
 * domain-node removal; several entries get a filtered, tree-node removal that also takes empty
 * parents.
 */
public void removeDevice()
{
	Object [] nodes = null;
	DeviceNode[] selectedDevices = m_MainView.getDeviceView().getSelectedNodes();
	DeviceNode node = selectedDevices[0];
	boolean monitorRunning = false;
	Vector v = new Vector();
	DeviceView deviceView = m_MainView.getDeviceView();

	setCurrentTask(TASK_REMOVE_DEVICE);
	setCurrentTaskDescription(REMOVE_DEVICE);

	// a device shared by several hosts is removed under each of its parents
	for(int i=0; i<selectedDevices.length; i++)
	{
		// The test reads the last component of the tree's stored path, not the device itself. When
		// that node's domain type is 0, a device with several direct parents is replaced by its
		// tree node under each parent. Example: an array under hosts H1 and H2 adds two entries,
		// so even one selected array takes the multi-node path.
		if(((DeviceNode)m_DeviceView.getDeviceTree().getStoredTreePath().
			getLastPathComponent()).getDomainNode().getNodeType() == 0)
		{
			DomainNode[] parentNodes = selectedDevices[i].getDomainNode().getDirectParentNodes();
			if(parentNodes.length > 1)
			{
				for(int j=0; j<parentNodes.length; j++)
				{
					Object obj = m_DeviceModel.findDeviceNode(selectedDevices[i].getDomainNode(), parentNodes[j]);
					v.addElement(obj);
				}
			}
			else
			{
				v.addElement(selectedDevices[i]);
			}
		}
		else
		{
			v.addElement(selectedDevices[i]);
		}
	}
	DeviceNode[] dNode = new DeviceNode[v.size()];
	v.copyInto(dNode);
			

	String message = null;


	// An empty expansion ends the call without showing any dialog.
	if(dNode == null || dNode.length == 0)
	{
		return;
	}
	else if(dNode.length == 1)
	{
		node = dNode[0];
		// folders and drives cannot be removed
		if(node == null || node.getType() == 0
				|| node.getType() == 5
				|| node.getType() == 6
				|| node.getType() == 8
				|| node.getType() == 4
				|| node.getType() == 10)
		{
			return;
		}

		// The same variable serves both checks; removal stops at the first kind of open window
		// found, and the user is told which windows to close.
		ArrayList openAMWList = null;
		
		openAMWList = m_DeviceModel.getOpenManagementAppList(node);

		//if any Application Manager windows are open then return
		if(openAMWList != null && openAMWList.size() > 0)
		{
			informUserOfOpenAMWs(openAMWList, node); 
		
			return;
		}
	
		//check to make sure a script engine isn't open
		openAMWList = m_DeviceModel.getOpenScriptEngineList(node);
	
		//if any script engine windows are open then return
		if(openAMWList != null && openAMWList.size() > 0)
		{
			informUserOfOpenScriptEngines(openAMWList, node); 
		
			return;
		}
		
		// For type 2 the wording also depends on whether a performance monitor runs for the
		// device. When the parent is neither type 0 nor type 5, the parent's name goes in as a
		// second format argument; otherwise only the device name is passed.
		if(node.getType() == 2)
		{
			monitorRunning = DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)node.getDomainNode(),m_NodeProvider);
				DeviceNode parentNode = (DeviceNode)node.getParent();
				if(parentNode.getType() != 0 && parentNode.getType() != 5)
				{
					m_MessageArgs = new Object[2];
					m_MessageArgs[0] = node.getDisplayName();
					m_MessageArgs[1] = parentNode.getDomainNode().getName();

					if(monitorRunning)
					{
						message = java.text.MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_MONITOR"), m_MessageArgs);

					}
					else
					{
						message = java.text.MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), m_MessageArgs);
					}
				}
				else
				{
					m_MessageArgs = new Object[1];
					m_MessageArgs[0] = node.getDisplayName();
					if(monitorRunning)
					{
						message = java.text.MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_MONITOR"), m_MessageArgs);

					}
					else
					{
						message = java.text.MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), m_MessageArgs);
					}
				}
		}
		else if(node.getType() == 7)
		{
			m_MessageArgs = new Object[2];
			m_MessageArgs[0] = node.getDisplayName();
			m_MessageArgs[1] = ((DeviceNode)node.getParent()).getDomainNode().getName();
			message = java.text.MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), m_MessageArgs);
		}
		else if(node.getType() == 3)
		{
			m_MessageArgs = new Object[1];
			m_MessageArgs[0] = node.getDisplayName();
			message = java.text.MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_UNIDENTIFIED"), m_MessageArgs);
		}
		else
		{
			m_MessageArgs = new Object[1];
			m_MessageArgs[0] = node.getDisplayName();
			message = java.text.MessageFormat.format(SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_SERVER"), m_MessageArgs);
		}
		// Nothing is removed until this box closes, and then only when its response equals the
		// value tested in its windowClosed handler.
		final MessageBox box = new MessageBox(m_MainView.getContainingWindow(),
					SalsaResource.getString("TITLE_REMOVE_CONFIRM"),
					message,
					SalsaResource.getIcon(getClass(),"ICON_REMOVE_CONFIRM"),
					8,
					11);
		final DeviceNode selectedNode = node;
		box.addWindowListener(new WindowAdapter() 
		{
			public void windowClosed(WindowEvent e)
			{
				if(box.getResponse() == 14)
				{
					// Captured before any removal, because the progress message below still needs
					// the name.
					m_NodeType = selectedNode.getType();
					m_NodeName = selectedNode.getDomainNode().getName();
					m_ModelRequester = null;
					
					// The requester is picked from whichever view component is selected at the
					// moment the box closes, not when removal began.
					if((deviceView.getSelectedComponent()).equals(deviceView.getDeviceTree()))
					{
						m_ModelRequester = m_DeviceModel.getDeviceTreeModel();
					}
					else if((deviceView.getSelectedComponent()).equals(deviceView.getDeviceTable()))
					{
						m_ModelRequester = m_DeviceModel.getDeviceTableModel();
					}
					else
					{
						if (Trace.isTracing(36))
						{
							Trace.println(36, 
								"Attempted to remove a node without having the tree or table selected.");
						}
					}
					
					// The type branches below test distinct node types, so this vector collects
					// domain nodes for one branch at most.
					Vector v = new Vector();

					// Removes the device together with each direct ServerNode parent whose only
					// child it is, so no empty server stays behind. Example: server S holding only
					// array A yields [A, S]; if S holds two arrays, only A goes.
					if(selectedNode.getType() == 2)
					{
						v.add(selectedNode.getDomainNode());

						DomainNode[] dn = selectedNode.getDomainNode().getDirectParentNodes();
						
						// a server left without devices goes too
						for(int i=0; i<dn.length; i++)
						{
							if(dn[i] instanceof ServerNode)
							{
								if(dn[i].getChildCount() == 1)
								{
									v.add(dn[i]);
								}
							}
						}
						
						DomainNode[] dNode = new DomainNode[v.size()];
						v.copyInto(dNode);
						m_DeviceModel.removeDomainNodes(m_ModelRequester, dNode);
					}
					
					// Type 3 follows the same rule as type 2: the node plus any server parent it
					// leaves empty.
					if(selectedNode.getType() == 3)
					{
						v.add(selectedNode.getDomainNode());

						DomainNode[] dn = selectedNode.getDomainNode().getDirectParentNodes();
						
						for(int i=0; i<dn.length; i++)
						{
							if(dn[i] instanceof ServerNode)
							{
								if(dn[i].getChildCount() == 1)
								{
									v.add(dn[i]);
								}
							}
						}
						
						DomainNode[] dNode = new DomainNode[v.size()];
						v.copyInto(dNode);
						m_DeviceModel.removeDomainNodes(m_ModelRequester, dNode);
					}
					
					// A type 7 node that is the only child of a type 9 parent is removed together
					// with that parent, as tree nodes and against the tree model, whatever
					// m_ModelRequester holds.
					if(selectedNode.getType() == 7 && ((DeviceNode)selectedNode.getParent()).getChildCount() == 1
								&& ((DeviceNode)selectedNode.getParent()).getType() == 9)
					{
						m_NodesToRemove = new DeviceNode[2];
						m_NodesToRemove[0] = selectedNode;
						m_NodesToRemove[1] = (DeviceNode)selectedNode.getParent();
						m_DeviceModel.removeNodes(m_DeviceModel.getDeviceTreeModel(), m_NodesToRemove);
					}

					// A host goes with every array that only it fronts: such an array's one other
					// parent is the all-arrays organizer (type 10).
					if(selectedNode.getType() == 1 || selectedNode.getType() == 9)
					{
						DomainNode host = selectedNode.getDomainNode();
						v.add(host);

						DomainNode[] arrays = host.getDirectChildNodes();
						for(int i=0; i<arrays.length; i++)
						{
							boolean frontedByHostOnly = true;
							DomainNode[] parents = arrays[i].getDirectParentNodes();
							for(int j=0; j<parents.length; j++)
							{
								// Example: an array whose parents are [host, organizer of type 10]
								// is removed with the host; one whose parents are [host, another
								// host] stays because the other host still fronts it.
								if(!parents[j].equals(host) && parents[j].getNodeType() != 10)
								{
									frontedByHostOnly = false;
								}
							}
							if(frontedByHostOnly)
							{
								v.add(arrays[i]);
							}
						}

						DomainNode[] dNode = new DomainNode[v.size()];
						v.copyInto(dNode);
						m_DeviceModel.removeDomainNodes(m_ModelRequester, dNode);
					}
						
					m_MessageArgs = new Object[1];

					m_MessageArgs[0] = m_NodeName;

					// Devices (types 2 and 7) and hosts (types 1 and 9) get different progress
					// texts; other types leave the progress label unchanged.
					if(m_NodeType == 2 || m_NodeType == 7)
					{
						m_MainView.getProgressLabel().setMessage(java.text.MessageFormat.format(
						SalsaResource.getString("GUI_DISCOVERY_REMOVED_DEVICE_FMT"), m_MessageArgs));
					}
					else if(m_NodeType == 1 || m_NodeType == 9)
					{
						m_MainView.getProgressLabel().setMessage(java.text.MessageFormat.format(
						SalsaResource.getString("GUI_DISCOVERY_REMOVED_SERVER_AND_ARRAYS"), m_MessageArgs));
					}

				}
			}
		});
		box.setVisible(true);
	   }
	   else
	   {
			// Every entry starts as removable and is dropped if its domain node runs a management
			// app or has a visible frame in m_ScriptEngineMap. A monitor on a dropped node still
			// sets monitorRunning, so the warning covers it.
			m_RemovableNodes = new Vector();
		
			// nodes with an open management app or script engine are kept
			for(int i=0; i<dNode.length; i++)
			{
				DomainNode host = null;
				m_RemovableNodes.add(dNode[i]);
				host = dNode[i].getDomainNode();
				
				if (host.isManagementAppRunning()) {
					if (DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)host,m_NodeProvider))
					{
						monitorRunning = true;
					}
					m_RemovableNodes.remove(dNode[i]);
				}
				
				
				ScriptEngineJFrame scriptEngineToBeClosed = null;
			
				Object obj = m_ScriptEngineMap.get(host);
			
				if(obj instanceof ScriptEngineJFrame)
				{
					scriptEngineToBeClosed = (ScriptEngineJFrame)obj;
				}

	
				if(scriptEngineToBeClosed != null && scriptEngineToBeClosed.isVisible())
				{
					if (DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)host,m_NodeProvider))
					{
						monitorRunning = true;
					}
					
					m_RemovableNodes.remove(dNode[i]);
				}
			}
		
			// Then scans the removable nodes that are SADeviceNodes; a single running monitor is
			// enough, so the loop stops at the first.
			for (Iterator j = m_RemovableNodes.iterator(); j.hasNext();) 
			{
				DomainNode host = null;
			
				DeviceNode n = (DeviceNode)j.next();
				host = n.getDomainNode();
			
				if(host instanceof SADeviceNode
						&& DmvUtilities.isPerformanceMonitorRunningForDevice((SADeviceNode)host,m_NodeProvider))
				{
					monitorRunning = true;
					break;
				}
			}
		
			// A smaller removable set means some nodes were held back, which selects the open-app
			// wording; monitorRunning separately selects the monitor variant, giving four possible
			// messages.
			if(m_RemovableNodes.size() != dNode.length)
			{
				if(monitorRunning)
				{
					message = Resource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES_OPEN_APP_WITH_MONITOR");
				}
				else
				{
					message = SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES_OPEN_APP");
				}
			}
			else
			{
				if(monitorRunning)
				{
					message = Resource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES_WITH_MONITOR");
				}
				else
				{
					message = SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_MULTI_NODES");
				}
			}
		final MessageBox removeDialog = new MessageBox(m_MainView.getContainingWindow(),
					SalsaResource.getString("TITLE_REMOVE_CONFIRM"),
					message,
					SalsaResource.getIcon(getClass(),"ICON_REMOVE_CONFIRM"),
					8,
					11);

		removeDialog.addWindowListener(new WindowAdapter() 
		{
			public void windowClosed(WindowEvent e)
			{
				// nodes and nodeCounts are parallel lists: a host-type parent (type 1 or 9) and
				// how many of its children are being removed.
				ArrayList nodes =  new ArrayList();
				ArrayList nodeCounts = new ArrayList();
				Object entry = null;
				Object key = null;
				int j = 0;
				int k = 0;
				
				if(removeDialog.getResponse() == 14)
				{	
					m_ModelRequester = m_DeviceModel.getDeviceTreeModel();
					
					m_NodeObjects = m_RemovableNodes.toArray();

					// count the removed children of each parent
					for (int i = 0; i < m_NodeObjects.length; i++) 
					{
						// Each node either adds one to the first recorded parent that reports it
						// as a child, or records its own parent with count 1 when that parent is
						// of type 1 or 9; children of other parent types are never counted.
						DeviceNode n = (DeviceNode)m_NodeObjects[i];
						boolean alreadyPresent = false;
						
						if(nodes.size() != 0)
						{
							for(j = 0; j < nodes.size(); j++)
							{
								if(((DeviceNode)nodes.get(j)).isNodeChild(n))
								{
									alreadyPresent = true;
									nodeCounts.set(j, new Integer(((Integer)nodeCounts.get(j)).intValue()+1));
									break;
								}
							}
							
							if(!alreadyPresent)
							{
								if(((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType() == 1 ||
											((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType() == 9)
								{
									nodes.add(((DeviceNode)m_NodeObjects[i]).getParent());
									nodeCounts.add(new Integer(1));
								}
							}
						}
						else
						{
							if(((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType() == 1 ||
											((DeviceNode)((DeviceNode)m_NodeObjects[i]).getParent()).getType() == 9)
							{
								nodes.add(((DeviceNode)m_NodeObjects[i]).getParent());
								nodeCounts.add(new Integer(1));
							}
						}
					}
						
					// countNum starts at the removable count and grows by one for each parent
					// whose child count equals its removed count. Other parents are dropped; the
					// i-- makes the entry that shifts into slot i get tested too.
					int countNum = m_RemovableNodes.size();
						
					// a parent losing all its children is removed as well
					for(int i=0; i < nodes.size(); i++)
					{
						if(((DeviceNode)nodes.get(i)).getChildCount() == ((Integer)nodeCounts.get(i)).intValue())
						{
							countNum++;
						}
						else
						{
							nodes.remove(i);
							nodeCounts.remove(i);
							i--;
						}
					}
				
					// Example: host H with children A and B, both removable, gives nodes=[H] and
					// counts=[2]; H.getChildCount() is 2, so countNum=3 and the array is [A, B,
					// H].
					m_NodesToRemove = new DeviceNode[countNum];
					m_NodeObjects = m_RemovableNodes.toArray();
						
					for(int i=0; i<m_RemovableNodes.size(); i++)
					{
						m_NodesToRemove[i] = (DeviceNode)m_NodeObjects[i];
					}
						
					int count=0;
					for(int i=m_RemovableNodes.size(); i<countNum; i++)
					{
						m_NodesToRemove[i] = (DeviceNode)nodes.get(count);
						count++;
					}
						
					// This path always passes the tree model as requester.
					m_DeviceModel.removeNodes(m_ModelRequester, m_NodesToRemove);
				}
				
				m_MainView.getProgressLabel().setMessage(SalsaResource.getString("GUI_DISCOVERY_REMOVED_DEVICES"));
			}
		});
		removeDialog.setVisible(true);
	}
}


/**
 * Uses the same selection expansion as removeDevice, then opens the management connections panel
 * only when the first expanded entry has type 2. Any other type, or an empty expansion, returns
 * without a dialog. Records the remove-device task and description.
 */
public void showManagementConnectionDialog()
{
	Object [] nodes = null;
	DeviceNode[] selectedDevices = m_MainView.getDeviceView().getSelectedNodes();
	DeviceNode node = selectedDevices[0];
	Vector v = new Vector();
	DeviceView deviceView = m_MainView.getDeviceView();

	setCurrentTask(TASK_REMOVE_DEVICE);
	setCurrentTaskDescription(REMOVE_DEVICE);

	
	for(int i=0; i<selectedDevices.length; i++)
	{
		if(((DeviceNode)m_DeviceView.getDeviceTree().getStoredTreePath().
			getLastPathComponent()).getDomainNode().getNodeType() == 0)
		{
			DomainNode[] parentNodes = selectedDevices[i].getDomainNode().getDirectParentNodes();
			if(parentNodes.length > 1)
			{
				for(int j=0; j<parentNodes.length; j++)
				{
					Object obj = m_DeviceModel.findDeviceNode(selectedDevices[i].getDomainNode(), parentNodes[j]);
					v.addElement(obj);
				}
			}
			else
			{
				v.addElement(selectedDevices[i]);
			}
		}
		else
		{
			v.addElement(selectedDevices[i]);
		}
	}
	DeviceNode[] dNode = new DeviceNode[v.size()];
	v.copyInto(dNode);
			

	String message = null;


	if(dNode == null || dNode.length == 0)
	{
		return;
	}
	
		node = null;
		
		if(dNode[0].getType() == 2)
		{
			node = dNode[0];
		}
		else
		{
			return;
		}
		
		
		SADeviceNode sadn = (SADeviceNode)node.getDomainNode();
			
		final ManagementConnectionsDialogPanel managementConnectionDialog = new ManagementConnectionsDialogPanel(m_MainView.getContainingWindow(),m_MainView.getHelpBroker(),sadn, m_DeviceModel );
			
		// The listener goes on the window that showDialog returns, and it detaches the panel's
		// domain change listener once that window closes.
		managementConnectionDialog.showDialog(m_MainView.getContainingWindow(), true).addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					managementConnectionDialog.removeDomainChangeListener();
				}
			});
	
	
}

public AlertManager getAlertManager()
{
	return m_AlertManager;
}

/**
 * Tells the user which management windows must be closed first, then brings them up.
 */
private void informUserOfOpenAMWs(ArrayList openAMAs, DeviceNode nodeToOperateOn)
{
	// Cloned so the background task later iterates a snapshot that later changes to the caller's
	// list cannot affect.
	final ArrayList openAMAsFinal = (ArrayList)openAMAs.clone();
	
	StringBuffer messageBuffer = new StringBuffer();
	
	// Host-type nodes (1 or 9) get the host-removal lead-in; every other type gets the device
	// lead-in.
	if(nodeToOperateOn.getType() == 1 || nodeToOperateOn.getType() == 9)
	{
		messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_BEFORE_HOST_REMOVAL"));
	}
	else
	{
		messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_PREPEND"));
	}
	
	// Index of the last name, so the list must not be empty; removeDevice calls this only after
	// finding at least one entry. Example with [A, B, C]: size is 2, giving A, separator, B,
	// conjunction, C. With [A, B]: A, conjunction, B. With [A]: just A.
	int size = openAMAs.size() - 1;
	
	for(int i=0; i < size; i++)
	{
		if(i > 0 && size > 1)
		{
			messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_SEPARATOR"));
		}
		
		messageBuffer.append(((DomainNode)openAMAs.get(i)).getName());
	}
	
	if(size > 0)
	{
		messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_CONJUNCTION"));
	}
	
	messageBuffer.append(((DomainNode)openAMAs.get(size)).getName());
	messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_APPEND"));
	
	final MessagePanel amOpenErrorDialog = new MessagePanel
	(
		Resource.getString("TITLE_HOST_REMOVAL_SAM_OPEN_ERROR"),
		messageBuffer.toString(),
		3,
		DialogPanel.ButtonOption.OK
	);
	
	amOpenErrorDialog.showDialog(m_MainView.getContainingWindow(),true);
	// After the OK panel closes, a background busy task calls invokeManagementApp on each listed
	// node; the first NodeProviderException ends the loop and is only traced at WARNING level.
	amOpenErrorDialog.addDialogPanelListener(new DialogPanelListener()
	{
		public void panelClosed(DialogPanelEvent e) 
		{
			TaskFactory.createBackgroundBusyTask(new AbstractTask<Void>()
			{
				@Override
				protected Void doTask(boolean isCancelable, boolean isInterruptable) throws Exception
				{
					try
					{
						for(int i=0; i < openAMAsFinal.size(); i++)
						{
							((DomainNode)openAMAsFinal.get(i)).invokeManagementApp();
						}
					}
					catch(NodeProviderException npe)
					{
						Trace.getComponent(40).printStackTrace(Level.WARNING, npe);
					}
					
					return null;
				}
			}, m_Parent).run();
		} 
	});
}

/**
 * Tells the user which script engines must be closed first, then brings them to the front.
 */
private void informUserOfOpenScriptEngines(ArrayList openScriptEngines, DeviceNode nodeToOperateOn)
{
	
	StringBuffer messageBuffer = new StringBuffer();
	final ArrayList openScriptEnginesFinal = (ArrayList)openScriptEngines.clone();
	
	// Only type 1 gets the extra host lead-in; the device lead-in is appended in every case. Names
	// are then joined as in informUserOfOpenAMWs.
	if(nodeToOperateOn.getType() == 1 )
	{
		messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_BEFORE_HOST_REMOVAL"));
	}
	
	messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_PREPEND"));
	
	int size = openScriptEngines.size() - 1;
	
	for(int i=0; i < size; i++)
	{
		if(i > 0 && size > 1)
		{
			messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_SEPARATOR"));
		}
		
		messageBuffer.append(((DomainNode)openScriptEngines.get(i)).getName());
	}
	
	if(size > 0)
	{
		messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_CONJUNCTION"));
	}
	
	messageBuffer.append(((DomainNode)openScriptEngines.get(size)).getName());
	messageBuffer.append(SalsaResource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_APPEND"));
		
	
	final MessageBox scriptEnginesOpenErrorDialog = new MessageBox
	(
		m_MainView.getContainingWindow(),
		SalsaResource.getString("TITLE_HOST_REMOVAL_SCRIPT_ENGINE_OPEN_ERROR"),
		messageBuffer.toString(),
		3,
		4,
		10	
	);
	
	scriptEnginesOpenErrorDialog.setVisible(true);
	
	// Closing the box brings each listed node's frame to the front; the frames are looked up in
	// m_ScriptEngineMap, keyed by domain node.
	scriptEnginesOpenErrorDialog.addWindowListener(new WindowAdapter() 
	{
		public void windowClosed(WindowEvent e)
		{
			for(int i=0; i < openScriptEnginesFinal.size(); i++)
			{
				((ScriptEngineJFrame)m_ScriptEngineMap.get((DomainNode)openScriptEnginesFinal.get(i))).toFront();
			}
		}
	});
}


/**
 * Edits the alert destinations of the first selected node in the device view.
 */
public void editDestAlerts()
{
	DeviceView deviceView = m_MainView.getDeviceView();
	DeviceNode[] deviceNode = deviceView.getSelectedNodes();
	DeviceNode singleNode;
	
	singleNode = deviceNode[0];
	m_SelectedDomainNode = singleNode.getDomainNode();
	
	editDestAlerts(m_SelectedDomainNode, m_MainView.getContainingWindow());
}

/**
 * Saves whether the node already had alert settings, then opens the dialog with this handler as
 * window listener, so closing it reaches handleDestAlerts through windowClosed. For an unsupported
 * array a warning box, owned by the alert dialog, comes first, and the alert dialog opens only on
 * the response tested in its listener.
 */
public void editDestAlerts(DomainNode node, Window parent)
{
	Object [] messageArgs = new Object[1];
	
	setCurrentTask(TASK_CONFIG_ALERT_DESTINATIONS);
	setCurrentTaskDescription(CONFIG_ALERT_DESTINATIONS);

	m_SelectedDomainNode = node;
	AlertSetting[] before = node.getAlertSettings();
	m_HadAlertSettings = before != null && before.length != 0;
	
	final AlertUIDialog theAlertUIDialog = new AlertUIDialog(m_MainView.getHelpBroker(), parent, m_SelectedDomainNode, m_AlertManager);
	
	theAlertUIDialog.addWindowListener(this);
	
	if (m_SelectedDomainNode.isUnsupportedArray())
	{
		messageArgs[0] = m_SelectedDomainNode.getName();
		final MessageBox messageBox = new MessageBox
		(
			theAlertUIDialog,
			m_SelectedDomainNode.getName() + SharedResource.getString("TITLE_SEPARATOR") + 
				SalsaResource.getString("TITLE_ALERT_DESTINATIONS_WARNING"),
			MessageFormat.format(SalsaResource.getString("ALERT_UNSUPPORTED_WARNING_TEXT"), messageArgs),
			2,
			7,
			10
		);
		
		messageBox.addWindowListener(new WindowAdapter() 
		{
			public void windowClosed(WindowEvent e)
			{
				if(messageBox.getResponse() == 13)
				{
				// go ahead show the dialog 
					theAlertUIDialog.setVisible(true);
				}
			}
		});
		
		messageBox.setVisible(true);
	}
	else
	{
		theAlertUIDialog.setVisible(true);
	}
}

/**
 * Refreshes the tree only when the presence of settings flips. Example: 0 settings before and 2
 * after refreshes; 2 before and 3 after does not, since the node's shown state depends only on
 * presence.
 */
private void handleDestAlerts()
{
	AlertSetting[] alertSettings = m_SelectedDomainNode.getAlertSettings();
	boolean originalAlertSettings = m_HadAlertSettings;
	

	if (originalAlertSettings)
	{
		if (alertSettings == null || alertSettings.length == 0) 
		{
			updateTreeModel();
		}
	}
	else
	{
		if (alertSettings != null && alertSettings.length != 0)
		{
			updateTreeModel();
		}
	}
}

/**
 * Renames the first selected node's domain node, which the cast requires to be an SADeviceNode.
 */
public void editArrayName() 
{
	setCurrentTask(TASK_RENAME);
	setCurrentTaskDescription(RENAME);
	
	
	RenameArrayDialog nameChangeDialog = 
		new RenameArrayDialog((SADeviceNode)m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode(),
						       m_MainView.getHelpBroker());
	nameChangeDialog.showDialog(m_MainView.getContainingWindow(), true);
}

/**
 * This handler listens to the comment dialog, so closing it runs fireTableDataChanged and the
 * table picks up the changed comment.
 */
public void editDeviceComment() 
{
	setCurrentTask(TASK_COMMENT);
	setCurrentTaskDescription(COMMENT);

	EditCommentDialog mCommentDialog = new EditCommentDialog(m_MainView.getHelpBroker(), m_MainView.getContainingWindow(),
				m_MainView.getDeviceView().getSelectedNodes()[0].getDomainNode(), m_DeviceModel.getNodeProvider());
	mCommentDialog.addWindowListener(this);
	
	mCommentDialog.setVisible(true);

}

/**
 * Records no task code, so the pending task stays whatever the last action set.
 */
public void showRemoteStatusNotificationDialog()
	{
		RemoteStatusNotificationDialogPanel f = 
			new RemoteStatusNotificationDialogPanel(m_MainView.getHelpBroker(),m_MainView.getContainingWindow());
		
		
		f.showDialog(m_MainView.getContainingWindow(),true);

	}


/**
 * With a performance monitor running anywhere, asks a yes/no question with No as the default and
 * closes the application only on Yes; otherwise closes straight away.
 */
public void exitEMW()
{
		if (DmvUtilities.isPerformanceMonitorRunning(m_NodeProvider))
		{
			final MessagePanel	messagePanel = new MessagePanel(
			Resource.getString("PERF_MONITOR_PROGRESS_TITLE"),
			Resource.getString("EMW_PERF_MONITOR_PROGRESS_MESSAGE"), 
			2, DialogPanel.ButtonOption.YES_NO);
		
			messagePanel.addDialogPanelListener( new DialogPanelListener()
			{
				public void panelClosed( DialogPanelEvent event )
				{
					if( ( (MessagePanel)event.getSource() ).getResponse().equals( DialogPanel.YES_LABEL ) )
					{
						EditMenuHandler.this.closeApplication();
					}
				}
			});
			
			messagePanel.setDefaultButton( MessagePanel.NO_LABEL );
			messagePanel.showDialog(m_MainView.getContainingWindow(), true);
		}
		else
		{
			closeApplication();
		}
}

/**
 * Records TASK_EXIT before starting the task, because done and handleException exit the
 * application only for that code.
 */
public void closeApplication() {

	setCurrentTask(TASK_EXIT);
	setCurrentTaskDescription(EXIT);

	showBusyWindow();
	
	BackgroundTask taskStopAll = new BackgroundTask(this)
	{
		// Stops the log listener, alert manager and node provider in that order, nulling each one
		// so a second run skips it; the data store's change detection is stopped but its field is
		// kept.
		public void performOp() throws Exception
		{
			((MainScreen)m_MainView).setGarbageCollectorStop();
			
			if(m_LogListener != null)
			{
				m_LogListener.shutdown();
				m_LogListener = null;
			}
			if(m_AlertManager != null)
			{
				m_AlertManager.stop();
				m_AlertManager = null;
			}
			if(m_NodeProvider != null)
			{
				m_NodeProvider.stop();
				m_NodeProvider = null;
			}
			if (m_DataStore != null) {
				m_DataStore.stopChangeDetection();
			}
		}
	};
	
	taskStopAll.start();
}

/**
 * Marks the first currently selected tree node as changed, so this assumes the selection still
 * points at the node whose alerts were edited.
 */
private void updateTreeModel()
{
	DeviceNode[] selectedDevices = m_MainView.getDeviceView().getSelectedNodes();
	DeviceNode singleNode;
	
	singleNode = selectedDevices[0];
	
	m_DeviceModel.getDeviceTreeModel().nodeChanged(singleNode);
}

/**
 * Hides any busy window, then runs the follow-up for the last recorded task; the current task is
 * not cleared afterwards.
 */
public void windowClosed(WindowEvent e)
{
	hideBusyWindow();
	switch (getCurrentTask())
	{
		case TASK_ADD_DEVICE:
			m_MainView.getDeviceView().resetSelectionIfNull();
			break;
		case TASK_CONFIG_ALERT_DESTINATIONS:
			handleDestAlerts();
			break;
		case TASK_COMMENT:
			m_DeviceModel.getDeviceTableModel().fireTableDataChanged();
			break;
		default:
			// Tasks without a follow-up on window close only produce a trace line.
			Trace.println(8, "Unknown task for EditMenuHandler.windowClosed() " + e);
			break;
	}
}

/**
 * After a successful shutdown task for TASK_EXIT, terminates through finalExitDMV with status 0.
 */
public void done()
{
	hideBusyWindow();
	switch (getCurrentTask())
	{
		case TASK_EXIT:
			//kill the DMV
			((MainScreen)m_MainView).finalExitDMV(0);
			break;
	}
}

/**
 * A failing shutdown task for TASK_EXIT also terminates with status 0, so an exception during
 * shutdown does not keep the application open.
 */
public void handleException(Exception exception)
{
	hideBusyWindow();
	switch (getCurrentTask())
	{
		case TASK_EXIT:
			//kill the DMV
			((MainScreen)m_MainView).finalExitDMV(0);
			break;
	}
}

private void showBusyWindow()
{
	if (m_BusyWindow == null)
	{
		m_BusyWindow = new BusyWindow(m_Parent);
	}
	
	m_BusyWindow.setVisible(true);
	m_BusyWindow.toFront();
}

/**
 * Does nothing while no busy window has been created, for example when a dialog closes before any
 * exit.
 */
private void hideBusyWindow()
{
	if (m_BusyWindow != null)
	{
		m_BusyWindow.setVisible(false);
	}
}


}
