package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.AbstractObjectsTableModel;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.SimpleSortableJTable;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

/**
 * DialogPanel to list the direct management connections
 * (other storage management software servers) that are communicating 
 * with the selected storage array.  The system administrator can use 
 * this dialog to remove one or more connections if he so chooses. 
 * This dialog allows the administrator to determine the status of any 
 * direct management connections.  A status column displays the status 
 * of each direct management connection.
 */
public class ManagementConnectionsDialogPanel extends DialogPanel {

	/**
	 * Static, yet rebuilt by every instance's initGUI. The table model reads it for the column
	 * count and names, so it has to be filled before the model is created.
	 */
	private static String[] COLUMN_NAMES = null;
	private SimpleSortableJTable m_ConnectionTable = null;
	private JButton m_RemoveButton = null;
	private SADeviceNode m_SADeviceNode;
    private ConnectionTableModel m_ConnectionTableModel = null;
    private DeviceModel m_DeviceModel = null;
    private JButton m_CloseButton = null;
	private JButton m_HelpButton = null;
	private HelpBroker m_help = null;
    private static final String HELP_ID = "management_connections";
	private final static int WIDTH = 500;
	private final static int HEIGHT = 300;
	private final static int CONNECTION_COLUMN = 80;
	private final static int TYPE_COLUMN = 40;
	private final static int STATUS_COLUMN = 40;
	private final static int IPADDRESS_COLUMN = 160;
	/**
	 * Holds the panel itself so that inner and anonymous classes can pass it to the DeviceModel,
	 * since "this" inside them is the inner object.
	 */
	private ManagementConnectionsDialogPanel m_Instance = null;
	
	/**
	 * initGUI registers the table model as a domain change listener on the node provider. The
	 * registration lasts until removeDomainChangeListener is called.
	 */
	public ManagementConnectionsDialogPanel(Window parent, HelpBroker help, SADeviceNode newDeviceNode, DeviceModel newDeviceModel) {
		super(6, false);
		m_SADeviceNode = newDeviceNode;	
		m_DeviceModel = newDeviceModel; 
		m_help = help;
		m_Instance = this;
		initGUI();
	}
	
	
	private void initGUI() {
		// Preferred widths of the columns, in column order
		int[] columnWidths = {
				CONNECTION_COLUMN,
				TYPE_COLUMN,
				STATUS_COLUMN,
				IPADDRESS_COLUMN};
		
		setTitle(Resource.getString("TITLE_MANAGEMENT_CONNECTIONS")); 
		
		// Build the column heading list
		COLUMN_NAMES = new String[]{
				Resource.getString("COLUMN_HEADING_CONNECTION"),
				Resource.getString("COLUMN_HEADING_TYPE"),
				Resource.getString("COLUMN_HEADING_STATUS"),
				Resource.getString("COLUMN_HEADING_IP_ADDRESS"),};
		
		// 1. Initialize the connection table,
		//    to show all the direct management connections
		m_ConnectionTable = new SimpleSortableJTable(COLUMN_NAMES);
		// The model fills its rows at once from the array's direct parents, so m_SADeviceNode must
		// already be set.
		m_ConnectionTableModel  = new ConnectionTableModel();
		m_ConnectionTable.setModel(m_ConnectionTableModel);
		m_ConnectionTable.setShowGrid(false);
		ListSelectionModel model = m_ConnectionTable.getSelectionModel();
        model.addListSelectionListener(new TableListSelectionListener());
        m_ConnectionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Now we set the Column widths
        TableColumnModel columnModel =  m_ConnectionTable.getTableHeader().getColumnModel();
        
        // columnWidths needs one entry per heading. Adding a heading without a width throws
        // ArrayIndexOutOfBoundsException here.
        for (int col = 0; col < COLUMN_NAMES.length; col++) {
			columnModel.getColumn(col).setPreferredWidth(columnWidths[col]);
		}
        m_ConnectionTable.setMinimumSize(new Dimension(320, 400));
        
        // Set up the table so the DomainChanges will affect it
        m_DeviceModel.getNodeProvider().addDomainChangeListener(m_ConnectionTableModel);

        // We wrap up the JTable to a ScrollPane 
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(m_ConnectionTable);
        scrollPane.getViewport().setBackground(UIManager.getColor("content.bkgColor"));

        // Storage array label above the table
    	MessageFormat form = new MessageFormat(Resource.getString("LABEL_STORAGE_ARRAY"));
    	String arrayName = m_SADeviceNode.getName();
    	String saLabel = form.format(new Object[] { arrayName });
    	JLabel saLabelJLabel = new JLabel(saLabel);
    	
    	JPanel nullDummyPanel = new JPanel(new BorderLayout(10,10));
    	nullDummyPanel.add(saLabelJLabel, BorderLayout.NORTH);
   	
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout()); 
        JLabel propertiesTileJLabel = new JLabel(Resource.getString("TITLE_MANAGEMENT_CONNECTIONS"));
        propertiesTileJLabel.setDisplayedMnemonic('M');
        // The mnemonic on this label moves focus to the table through setLabelFor.
        propertiesTileJLabel.setLabelFor(m_ConnectionTable);
        tablePanel.add(propertiesTileJLabel, BorderLayout.NORTH);                      
        tablePanel.add(scrollPane, BorderLayout.CENTER);
      
        nullDummyPanel.add(tablePanel, BorderLayout.CENTER);
        ContentPanel contentPanel = new ContentPanel(nullDummyPanel, false);
        setContentPanel(contentPanel);
        
        // 2. Add the buttons to the bottom of this dialog

        // Create and add a remove button to the bottom of this dialog
        m_RemoveButton = new JButton(Resource.getString("MENU_ITEM_REMOVE"));
        m_RemoveButton.addActionListener(new RemoveConnectionAction());
        m_RemoveButton.setMnemonic(Resource.getChar("BUTTON_REMOVE_MNEMONIC"));
        addButton(m_RemoveButton);

        // The close button
        m_CloseButton = addCloseButton();
	
        // The help button
        m_HelpButton = addHelpButton(m_help);
        
		// Connect the help system to the help button
        contentPanel.setHelpString(HELP_ID);
        m_help.enableHelpOnButton(m_HelpButton, HELP_ID, null);
	    
        // A null event sets the initial enabled state of Remove. This call must come after
        // m_RemoveButton is created, because the handler dereferences it.
        handleTableSelectionEvent(null);
        
        setDefaultFocus(m_CloseButton.getActionCommand());
	    setPreferredSize(new Dimension(WIDTH, HEIGHT));
	}

	class TableListSelectionListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			handleTableSelectionEvent(e);
		}
	}
	
	/**
	 * Ignores intermediate events while a selection is still being dragged. Remove is enabled
	 * exactly when at least one row is selected.
	 */
	private void handleTableSelectionEvent(ListSelectionEvent e) {
        if (e != null && e.getValueIsAdjusting()) return;

        int[]rows = m_ConnectionTable.getSelectedRows();
        if (rows != null && rows.length > 0) {
        	m_RemoveButton.setEnabled(true);
        } else {
        	m_RemoveButton.setEnabled(false);
        }
	}
	
	/**
	 * Selecting fewer than all rows removes only those parent links. Selecting every row removes
	 * the whole array, after checking for open windows and asking the user to confirm.
	 */
	class RemoveConnectionAction extends AbstractAction {

		Vector<ConnectionTableEntry> connections = null;
		Vector<DomainNodeFamilyPair> nodePairsToRemove = null;
		ArrayList openAMWDomainNodes = null;
		ArrayList openScriptEngineDomainNodes = null;

		public void actionPerformed(ActionEvent e) {
			connections = getAllSelectedConnections();

			// getAllSelectedConnections never returns null; it is empty when nothing is selected.
			if (connections == null || connections.size() == 0) {
				return;
			}

			// If not all the connections are selected, remove only those;
			// otherwise remove the whole node
			if (connections.size() < m_ConnectionTableModel.getRowCount()) {
				// Remove only the selected connections
				nodePairsToRemove = new Vector<DomainNodeFamilyPair>();
				for (int i = 0; i < connections.size(); i++) {
					ConnectionTableEntry entry = connections.get(i);
					// Each selected row becomes an (array node, parent) pair.
					DomainNodeFamilyPair nodePair = new DomainNodeFamilyPair(entry
							.theNode, entry.getParentNode());
					nodePairsToRemove.add(nodePair);

					// Check to see if we're severing the last link of a HostNode
					// to the tree (after the removal, it will have no parents).
					// If so, add that link to our list
					DomainNode parentNode = entry.getParentNode();
					if ((parentNode.getNodeType() == 1)
							&& (parentNode.getChildCount() == 1)) {
						DomainNode[] hostParents = parentNode.getDirectParentNodes();
						for (int j = 0; j < hostParents.length; j++) {
							// Only grandparents of node type 6 are unlinked; links to grandparents
							// of other types are kept. The child count of 1 is read before
							// removal, so it counts this array.
							if ((hostParents[j].getNodeType() == 6)) {
								DomainNodeFamilyPair removeResourcePair = new DomainNodeFamilyPair(
										parentNode, hostParents[j]);
								nodePairsToRemove.add(removeResourcePair);
							}
						}
					}
				}
				DomainNodeFamilyPair[] pairsToRemove = new DomainNodeFamilyPair[nodePairsToRemove
						.size()];
				nodePairsToRemove.copyInto(pairsToRemove);
				m_DeviceModel.removeConnection(m_Instance, pairsToRemove);
			} else {
				// Asking to remove all the connections.  We'll remove the
				// whole node instead
				DeviceNode deviceNode = m_DeviceModel.findDeviceNode(m_SADeviceNode, null);

				// Check if any open windows for this node are open
				openAMWDomainNodes = m_DeviceModel.getOpenManagementAppList(deviceNode);

				if ((openAMWDomainNodes != null) && (openAMWDomainNodes.size() > 0)) {
					// At least one managment app window is open -- so we can't
					// remove at the moment
					informUserOfOpenAMWs(openAMWDomainNodes, deviceNode);
					// Nothing is removed and the table is left as it is; the user has to close
					// those windows and try again.
					return;
				}

				// Check if any ScriptEngines for this node are open
				openScriptEngineDomainNodes = m_DeviceModel.getOpenScriptEngineList(deviceNode);

				if ((openScriptEngineDomainNodes != null) && (openScriptEngineDomainNodes.size() > 0)) {
					// At least one script engine window is open -- so we can't
					// remove at the moment
					informUserOfOpenScriptEngines(openScriptEngineDomainNodes, deviceNode);
					return;
				}

				// Single argument for the {0} placeholder of the confirmation text.
				Object deviceNodeName[] = { deviceNode.getDisplayName()};

				String removeMessage;
				// A running performance monitor for this array selects a different confirmation
				// text.
				if(DmvUtilities.isPerformanceMonitorRunningForDevice(m_SADeviceNode,m_DeviceModel.getNodeProvider())) {
					removeMessage = MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_MONITOR"), deviceNodeName);
				}else{
					removeMessage = MessageFormat.format(Resource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY"), deviceNodeName);
				}
				final MessageBox removeDialog = new MessageBox(getParentWindow(), Resource.getString("TITLE_REMOVE_CONFIRM"),
						removeMessage, Resource.getIcon(getClass(), "ICON_REMOVE_CONFIRM"),
						8, 11);
				// Removal happens only when the confirmation box closes with response 14; any
				// other response leaves everything in place.
				removeDialog.addWindowListener(new WindowAdapter() {
					public void windowClosed(WindowEvent e) {
						if (removeDialog.getResponse() == 14) {
							Vector domainsToRemove = new Vector();
							// For other device types the list stays empty and an empty array is
							// passed on.
							if (deviceNode.getType() == 2) {
								domainsToRemove.add(deviceNode.getDomainNode());

								// We also want to remove the controller parent if it has no other children
								DomainNode[] directParents = deviceNode.getDomainNode().getDirectParentNodes();
								for (int i = 0; i < directParents.length; i++) {
									// A child count of 1 is read before removal, so that single
									// child is this array.
									if ((directParents[i] instanceof ServerNode) && (directParents[i].getChildCount() == 1)) {
										domainsToRemove.add(directParents[i]);
									}
								}
							}

							DomainNode[] nodesToRemove = new DomainNode[domainsToRemove.size()];
							domainsToRemove.copyInto(nodesToRemove);
							m_DeviceModel.removeDomainNodes(m_Instance, nodesToRemove);
						}
					}
				});
				removeDialog.setVisible(true);
			}
		}

		/**
		 * Displays a message informing the user that there are certain
		 * ManagementApps that must be closed before management connections can
		 * be removed.
		 *
		 * @param openAMWNodes ArrayList (DomainNode values) of the
		 * device nodes that have open ManagementApps
		 */
		private void informUserOfOpenAMWs(ArrayList openAMWNodes, DeviceNode deviceNode) {
			// Precondition: openAMWNodes is not empty. With an empty list, lastNode is -1 and
			// get(-1) throws.
			StringBuffer errorMessage = new StringBuffer();

			// Shallow copy, so the task started after the box closes works on a snapshot that
			// later changes to the passed list do not affect.
			final ArrayList domainNodes = (ArrayList)openAMWNodes.clone();

			// If we are removing the last connection for a host and the host
			// is currently open in a SAM application, the explanation for this
			// case is different then if in a Host Domain the user is
			// managing multiple devices concurrently. Provide an explanation
			// specific to the case that is occurring.
			if (deviceNode.getType() == 1
					|| deviceNode.getType() == 9) {

				// Device types 1 and 9 get the host-removal explanation; all other types get the
				// multi-device prefix instead.
				errorMessage.append(Resource.getString("MESSAGE_CLOSE_SAM_BEFORE_HOST_REMOVAL"));

			} else {

				// We are in a multi device situation
				errorMessage.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_PREPEND"));
			}

			// Output the list of StorageArrays that have open management
			// applications in a comma separated list with the 'and' conjunction
			// before the final array in the list.
			int lastNode = openAMWNodes.size() - 1;
			// Names A, B and C give "A", separator, "B", conjunction, "C". A and B give "A",
			// conjunction, "B", with no separator. A single name gives just "A".
			for (int curNode = 0; curNode < lastNode; curNode++) {
				if (curNode > 0 && lastNode > 1) { // Don't add separator if
					// only two elements.
					errorMessage.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_SEPARATOR"));
				}
				errorMessage.append(((DomainNode)openAMWNodes.get(curNode)).getName());
			}
			if (lastNode > 0) {
				errorMessage.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_CONJUNCTION"));
			}
			errorMessage.append(((DomainNode)openAMWNodes.get(lastNode)).getName());
			errorMessage.append(Resource.getString("MESSAGE_CLOSE_SAM_FOR_DEVICES_APPEND"));

			MessageBox samOpenError = new MessageBox(getParentWindow(),
					Resource.getString("TITLE_HOST_REMOVAL_SAM_OPEN_ERROR"),
					errorMessage.toString(), 3, 4, 10);

			samOpenError.setVisible(true);

			samOpenError.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent windowEvent) {
					// Do Open Management Application
					AbstractTask openManagementApp = new AbstractTask<Void>() {

						@Override
						protected Void doTask(boolean doProgressBar, boolean canCancel) throws Exception {
							// A NodeProviderException ends the loop at that node, so later nodes
							// are not invoked. It is only logged as a warning.
							try {
								for(int i = 0; i < domainNodes.size(); i++) {
									((DomainNode)domainNodes.get(i)).invokeManagementApp();
								}
							} catch (NodeProviderException e) {
								Trace.getComponent(40).printStackTrace(Level.WARNING, e
										);
							}

							return null;
						}
					};

					TaskFactory.createBackgroundBusyTask(openManagementApp, getParentWindow()).run();

				}});
		} // informUserOfOpenAMWs()

		/**
		 * Displays a message informing the user that there are certain script
		 * engines that must be closed before management connections can be
		 * removed.
		 *
		 * @param openSENodes ArrayList (DomainNode values) of the
		 * device nodes that have open script engines
		 */
		private void informUserOfOpenScriptEngines(ArrayList openSENodes, DeviceNode deviceNode) {
			// Same non-empty precondition as informUserOfOpenAMWs. Unlike there, device type 1
			// gets the host text followed by the default prefix, and type 9 is not treated
			// separately.
			StringBuffer errorMessage = new StringBuffer();

			final ArrayList domainNodes = (ArrayList)openSENodes.clone();

			// If we are removing the last connection for a host and the host
			// is currently open in a SE application, the explanation for this
			// case is different then if in a Host Domain the user is
			// managing multiple devices concurrently. Provide an explanation
			// specific to the case that is occurring.
			if (deviceNode.getType() == 1) {
				errorMessage.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_BEFORE_HOST_REMOVAL"));
			}
			// Default Host Domain message
			errorMessage.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_PREPEND"));

			// Output the list of StorageArrays that have open Script Engines windows in
			// a comma separated list with the 'and' conjunction before the final array in
			// the list.
			int lastNode = openSENodes.size() - 1;
			for (int curNode = 0; curNode < lastNode; curNode++) {
				if (curNode > 0 && lastNode > 1) { // Don't add separator if
					// only two elements.
					errorMessage.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_SEPARATOR"));
				}
				errorMessage.append(((DomainNode)openSENodes.get(curNode)).getName());
			}
			if (lastNode > 0) {
				errorMessage.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_CONJUNCTION"));
			}
			errorMessage.append(((DomainNode)openSENodes.get(lastNode)).getName());
			errorMessage.append(Resource.getString("MESSAGE_CLOSE_SCRIPT_ENGINE_FOR_DEVICES_APPEND"));

			MessageBox seOpenError = new MessageBox(getParentWindow(),
					Resource.getString("TITLE_HOST_REMOVAL_SCRIPT_ENGINE_OPEN_ERROR"),
					errorMessage.toString(), 3, 4, 10);

			seOpenError.setVisible(true);

			seOpenError.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent windowEvent) {

					// Bring the open script engine windows to the front
					for(int i = 0; i < domainNodes.size(); i++) {
						((ScriptEngineJFrame)m_DeviceModel.getOpenScriptEngineMap().get((DomainNode)domainNodes.get(i)))
						.toFront();
					}
				}});
		} // informUserOfOpenScriptEngines()
	}

	/**
	 * Never returns null. Every selected object is cast, so the table must hold only
	 * ConnectionTableEntry rows.
	 */
	private Vector<ConnectionTableEntry> getAllSelectedConnections() {
		Vector<ConnectionTableEntry> nodesToRemove = new Vector<ConnectionTableEntry>();
		Object[] entries = m_ConnectionTable.getSelectedObjects();
		for (Object element : entries) {
			nodesToRemove.add((ConnectionTableEntry)element);
		}
		
		return nodesToRemove;
	}
	
    /**
     * Unregister the ConnectionTable from listening to any NodeProvider changes
     */
    public void removeDomainChangeListener() {
        // Pairs with the registration in initGUI. Until this is called, the model keeps receiving
        // domain changes.
        m_DeviceModel.getNodeProvider().removeDomainChangeListener(m_ConnectionTableModel);
    }
    
	/**
	 * The ConnectiontableEntry provides all the information
	 * for one row in the Connection Table dialog.
	 *
	 */
	class ConnectionTableEntry {

		/**
		 * Column indices must follow the order of COLUMN_NAMES and columnWidths in initGUI.
		 */
		private final static int COLUMN_HOST_NAME = 0;
		private final static int COLUMN_CONNECTION_TYPE = 1;
		private final static int COLUMN_CONNECTION_STATUS = 2;
		private final static int COLUMN_HOST_ADDRESS = 3;

		private SADeviceNode theNode;
		private DomainNode parentNode;
		int status;
		private String m_HostName;
		private String m_ConnectionType;
		
		private String hostAddress;
		
    	/**
    	 * Compared against checkEdgeStatusTo; any other value is shown as unknown.
    	 */
    	private static final int STATUS_CONNECTED = 1;
    	private static final int STATUS_PARTIALLY_DOWN = 2;
    	private static final int STATUS_UNRESPONSIVE = 3;
    	    	
		ConnectionTableEntry(SADeviceNode node, DomainNode parent) {
			theNode = node;
			parentNode = parent;
			initData();			
		}

		public String getHostName() {
			return m_HostName;
		}

		/**
		 * Returns null for a column index outside 0..3.
		 */
		public Object elementAt(int col) {
			switch (col) {
			case COLUMN_HOST_NAME:
				return m_HostName;
			case COLUMN_CONNECTION_TYPE:
				return m_ConnectionType;
			case COLUMN_CONNECTION_STATUS:
				return getConnectionStatus();
			case COLUMN_HOST_ADDRESS:
				return hostAddress;
			}
			return null;
		}

		public String getConnectionType() {
			return m_ConnectionType;
		}
		
		/**
		 * Recomputed on every call, so the status cell follows the current edge state without
		 * rebuilding rows. The status field keeps the last value read.
		 */
		public String getConnectionStatus() {
			status = theNode.checkEdgeStatusTo(parentNode);
			if(STATUS_CONNECTED == status) {
				return Resource.getString("CONECTION_STATUS_CONNECTED");
			}
			else if(STATUS_PARTIALLY_DOWN == status) {
				return Resource.getString("CONECTION_STATUS_PARTIAL_DOWN");
			}
			else if(STATUS_UNRESPONSIVE == status) {
				return Resource.getString("CONECTION_STATUS_UNRESPONSIVE");
			}
			else {
				return Resource.getString("CONECTION_STATUS_UNKNOWN");
			}
		}

		/**
		 * Runs once per entry, so the name, type and address columns do not refresh afterwards.
		 * Only controller slots 1 and 2 are read; a repeated slot keeps its last address. If
		 * neither slot is present, m_HostName and hostAddress stay null.
		 */
		private void initData() {
			boolean hasController1 = false;
			boolean hasController2 = false;
			String addressOfCtlr1 = null;
			String addressOfCtlr2 = null;
			SANicAndLocationInfo[] ctlrInfo = null;
			StringBuffer hostAddressTempString = new StringBuffer();

			// 1. Get the hostname
			if (parentNode.getNodeType() == 5) {
				 // if this is a controller
				ctlrInfo = (SANicAndLocationInfo[])theNode.getNodeInfo();
				for (int i = 0; i < ctlrInfo.length; i++) {
					if (ctlrInfo[i].getSlot() == 1) {
						hasController1 = true;
						addressOfCtlr1 = ctlrInfo[i].getNicIp().getHostAddress();
					} else if (ctlrInfo[i].getSlot() == 2) {
						hasController2 = true;
						addressOfCtlr2 = ctlrInfo[i].getNicIp().getHostAddress();
					}
				}
				if (hasController1) {
					m_HostName = Resource.getString("CONTROLLER_A");
					hostAddress = addressOfCtlr1;
				}

				// Overrides the slot-1 label when both slots exist: addresses x and y give "x /
				// y". Slot 2 alone is used only when slot 1 is absent.
				if(hasController1 && hasController2){
					m_HostName = Resource.getString("CONTROLLER_AB");
					hostAddress = hostAddress + " / " + addressOfCtlr2;
				}
				else if (hasController2) {
					m_HostName = Resource.getString("CONTROLLER_B");
					hostAddress = addressOfCtlr2;
				}
				m_ConnectionType = Resource.getString("NODE_NET_ATTACHED");
			} // if this is a controller
			else { // If this is a Host
				m_HostName = parentNode.getName();
				m_ConnectionType = Resource.getString("NODE_HOST_AGENT_ATTACHED");
				// Host addresses are joined with "/" and no spaces, unlike the controller form: x
				// and y give "x/y", and an empty array gives "".
				InetAddress[] addresses = (InetAddress[])parentNode.getNodeInfo();
				//Generate the ip address list separated by '/'
				for (int i = 0; i < addresses.length; i++) {
					hostAddressTempString.append(addresses[i].getHostAddress());
					if (i != (addresses.length - 1)) {
						hostAddressTempString.append("/");
					}
				}
				hostAddress = hostAddressTempString.toString();
			}
		} 

		public DomainNode getParentNode() {
			return parentNode;
		}
	}
	
	/**
	 * The ConnectionTableModel is an extended AbstractObjectsTableModel
	 * holding one ConnectionTableEntry per row.
	 *
	 */
	class ConnectionTableModel  
	extends AbstractObjectsTableModel<ConnectionTableEntry> implements DomainChangeListener {

		/**
		 * Parents of node type 5 are inserted at the front, each new one at index 0, so their
		 * order is reversed. Type 10 is skipped. Only types 5 and 1 get rows, so this list can
		 * hold parents that have no row.
		 */
		Vector<DomainNode> mi_ParentNodes = new Vector<DomainNode>();

		ConnectionTableModel() {
			super();
			updateTableData();
		}

		/** 
		 * Gets the direct parents of the storage array node
		 * and organizes them into the table for the dialog
		 */
		private void updateTableData() {
			DomainNode[] tempNodes = null;

			tempNodes = m_SADeviceNode.getDirectParentNodes();
			int numParentNodes = tempNodes.length;
			// Both the parent list and the rows are cleared first, so a repeated call does not
			// duplicate entries.
			mi_ParentNodes.clear();
			for (int index = 0; index < numParentNodes; index++) {
				if (tempNodes[index].getNodeType() == 5) {
					// Controller parents go to the front of the list
					mi_ParentNodes.insertElementAt(tempNodes[index], 0);
				} else if (tempNodes[index].getNodeType() != 10) {
					mi_ParentNodes.add(tempNodes[index]);
				}
			}
			this.clear();
			for (int index = 0; index < mi_ParentNodes.size(); index++) {
				DomainNode entry = mi_ParentNodes.get(index); 
				if (entry.getNodeType() == 5 || entry.getNodeType() == 1){
					this.addRow(new ConnectionTableEntry(m_SADeviceNode, entry));
				}
			}
		}

//		 ******************* ******************* *******************
//		 * * * * * * * * * ABSTRACT OBJECTS TABLE MODEL METHODS * * * * * * * * *
//		 ******************* ******************* *******************

		/** 
		 * Gets the Column Count
		 */
		public int getColumnCount() {
			return COLUMN_NAMES.length;
		}

		public String getColumnName(int columnNum) {
			return COLUMN_NAMES[columnNum];
		}

		/**
		 * Removes only the first row whose parent matches; nothing happens if none matches.
		 */
		void removeConnectionToParent(DomainNode parentNode) {
			int numRows = getRowCount();
			ConnectionTableEntry entry = null;

			for (int index = 0; index < numRows; index++) {
				entry = getObjectAtRow(index);
				if (entry.getParentNode().equals(parentNode)) {
					mi_ParentNodes.remove(parentNode);
					removeRow(index);
					break;
				}
			}
		}

		/**
		 * Gets the object of the table model
		 */
		protected Object getColumnAt(ConnectionTableEntry connectionEntry, int columnNum) {
			return connectionEntry.elementAt(columnNum);
		}

		/**
		 * Only event type 5 is acted on. Rows are matched by the removed pair's parent alone.
		 */
		public void domainChanged(DomainChangeEvent e) {
			DomainNodeFamilyPair[] nodePairs = null;

			switch (e.getEventType()) {
			case 5:
				nodePairs = e.getRemovedNodePairs();
				if (nodePairs != null) {
					for (int index = 0; index < nodePairs.length; index++) {
						removeConnectionToParent(nodePairs[index].getParentNode());
					}
				}
			}
		}
	}


}
