/*
 * Swing window that lists each storage-array node from a NodeProvider as a table row and drives
 * firmware and NVSRAM download, activation, clearing of staged firmware, log viewing and data
 * capture for the selected rows. A busy-window task fills the table: reachable manageable arrays
 * get a coupler created by reflection, and the queued rows go to the shared conditions checker for
 * pre-flight checks that report back to each row. Button states are recomputed from the status
 * codes of the selected rows whenever the selection or the model changes. Download and activation
 * re-run the checks, wait for the results, show issue or confirmation dialogs, then submit
 * progress threads to a shared pool.
 */
package zaltevo.fwutility;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.UserInterfaceConstants;
import zaltevo.trace.CFWLoggerGeneric;
import zaltevo.trace.CommonLogFile;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.fwutility.CFWDeviceCoupler;
import zaltevo.v1084api04.sam.util.YesConfirmationPanel;
import zaltevo.v1084api04.shared.AbstractTaskAdapter;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.EditorPaneForHTMLWithButtons;
import zaltevo.v1084api04.shared.HTMLDocumentWrapper;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.SimpleSortableJTable;
import zaltevo.v1084api04.shared.SortEnabledJTable;
import zaltevo.v1084api04.shared.ThemeFrame;
import zaltevo.dmv.VersionStamp;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.shared.wizard.MessagePanelWithMixedContents;
import zaltevo.v1084api04.symbol.Convert;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * One listener instance serves every button through actionPerformed and the array table's
 * selection model through valueChanged. The frame is shown only by the success step of the
 * population task started in the constructor, never by the caller.
 */
public class CFWUpgradeUtilFrame extends ThemeFrame 
                                 implements ActionListener,
                                            ListSelectionListener, 
                                            UserInterfaceConstants {
    //Constants 
    private static final String METAL_LAF_CLASS_NAME          = "javax.swing.plaf.metal.MetalLookAndFeel";
    private static final String MOTIF_LAF_CLASS_NAME          = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

    //used to access help
    private static final String HELPTOPIC                     = "emw_upgrade_controller_firmware";
    /**
     * Used by the Help button and help key inside the activation confirmation dialog, so help
     * there opens a different topic from the main window.
     */
    private static final String ACTIVATE_DIALOG_HELPTOPIC     = "activate_fw_NVSRAM";
    
    //Dimensions of the Upgrade utility frame                                                                 
    private static final Dimension FRAME_SIZE                 = new Dimension(790, 395);
    
    //Determines the padding between each row of the storage array table
    private static final int TABLE_ROW_PADDING                = 4;
    
    // Polling interval in milliseconds
    private static final int SLEEP_TIME                       = 250;
    
    /**
     * Compared in showFirmwareDownloadDialog with the second byte of each selected coupler's
     * current firmware array to choose which coupler builds the download dialog.
     */
    private static final byte CHESSIE_FW_VERSION        = 75;
    
    private String            m_DevelopmentModeProperty       = "symsm.force.zaltevo";
    private String            m_ForcedDeviceManager           = "zaltevo.v1084api04.fwutility.CFWDeviceCoupler";

    //Buttons on the right side of the table
    private JButton               m_CloseButton                   = new JButton();
    private JButton               m_HelpButton                    = new JButton();
    private JButton               m_ViewLogButton;
    private JButton               m_RefreshButton;
    private JButton               m_FirmwareDownloadButton        = new JButton();
    private JButton               m_NVSRAMDownloadButton          = new JButton();
    private JButton               m_ActivateButton                = new JButton();
    private JButton               m_ClearButton                   = new JButton();
    private JButton               m_GatherDataButton              = new JButton();
    
    /**
     * Sortable table, so a view row index can differ from the model row index. Code that maps a
     * visible row to its ArrayTableRow must go through convertRowIndexToModel.
     */
    private SortEnabledJTable  m_ArrayTable;
    /**
     * Initial view of the details scroll pane. The first updateDetailsText call replaces it with
     * an HTML editor pane, and it is not shown again.
     */
    private JTextArea             m_DetailsTextArea               = new JTextArea();
    /**
     * Holds one ArrayTableRow per table row. Rows are found by object, by WWN bytes, or by index
     * through getObjectList.
     */
    private ArrayTableModel         m_ArrayTableModel               = new ArrayTableModel();
    private JScrollPane           m_DetailsAreaScrollPane;
    
    /**
     * Computed once in buildGUI from the default height plus the padding, then applied to the
     * table.
     */
    private int                   m_TableRowHeight; 
    /**
     * Source of all domain nodes. populateTable and refreshTable both call getNodes again each
     * time, so a refresh sees the provider's current node list.
     */
    private NodeProvider          m_NodeProvider;
    //Rows waiting for data collection and the pre-flight conditions check
    private Vector                m_ArrayTableRowList             = new Vector();
    /**
     * The constructor parents this busy window to theParent because the frame is not shown yet.
     * refresh, initiateFirmwareDownload and initiateActivation each replace it with a new window
     * parented to this frame.
     */
    private BusyWindow            m_BusyWindow;
    
    //Private boolean variable to store checkController type value
    private boolean               m_CheckControllerType           = false;
    
    //These two variables are used to select a particular row
    private DomainNode                m_SelectedNode; 
    private String                m_SelectedNodeWWN;
    
    //Store the Coupler for the upgrade utility
    CFWDeviceCouplerInterfaceV2 m_CFWDeviceCoupler;
    
    //Used to store the HelpBroker sent to this class
    HelpBroker                    m_HelpBroker;
    
    //Dialog box used to show post CCC problems
    private CFWUpgradeProblemDialog m_UpgradeProblem;
    
    //Vectors to store Invalid DACstore and firmware downgrade coupler objects
    Vector <CFWDeviceCouplerInterfaceV2> m_DACStoreIncompatibleCouplers = new Vector <CFWDeviceCouplerInterfaceV2>();
    Vector <CFWDeviceCouplerInterfaceV2> m_DowngradeCouplers = new Vector <CFWDeviceCouplerInterfaceV2>();
    
    //Editor pane currently shown in the details area
    EditorPaneForHTMLWithButtons  m_HTMLPane                    = new EditorPaneForHTMLWithButtons();
    
    /**
     * Problem counts shown by CFWUpgradeProblemDialog: 1 when a coupler is in only one of the two
     * problem vectors, 2 when it is in both.
     */
    private static int ONE_ERROR_COUNT               = 1;  //Either a DACstore or a firmware downgrade problem
    private static int TWO_ERROR_COUNT               = 2;  //Both a DACstore and a firmware downgrade problem
      
    //******************************* METHODS ************************************************    
    public CFWUpgradeUtilFrame(NodeProvider nodeProvider,
                               HelpBroker helpBroker, 
                               Window theParent, 
                               DomainNode currentNode) {
        // The window title is the APPLICATION_TITLE resource with the build version substituted by
        // MessageFormat.
        super(MessageFormat.format(Resource.getString("APPLICATION_TITLE"), VersionStamp.getVersion()));
        
        Trace.println(79, Level.INFO, "Entered the CFWUpgradeUtilFrame constructor" );
        
        m_NodeProvider     = nodeProvider;
        m_HelpBroker       = helpBroker;
        m_SelectedNode     = currentNode;
        // An empty WWN stands for no remembered array. setSelectedRow then selects nothing.
        m_SelectedNodeWWN  = (m_SelectedNode == null) ? "" : m_SelectedNode.getWorldWideName();
        
        m_BusyWindow       = new BusyWindow(theParent);
        
        // buildGUI must run before the task starts, because performOp uses m_ArrayTable and the
        // table model listener that buildGUI installs.
        buildGUI();
        
        ImageIcon themeIcon = Resource.getIcon("APPLICATION_ICON");
        
        if(null != themeIcon) {
            setIconImage(themeIcon.getImage());
        }

        // Filling the table can block on device access, so it runs inside a task monitored by the
        // busy window. success runs once the work has finished, and only then is the frame sized
        // and made visible.
        AbstractTaskAdapter task = new AbstractTaskAdapter(this, m_BusyWindow) {
            public void performOp() throws Exception {
                populateTable();
                // Selection is restored only when the table has at least one row. With an empty
                // node list the frame opens with no selection and only Refresh and Save Data
                // enabled.
                if(m_ArrayTable.getSelectionModel()!= null && (m_ArrayTable.getModel().getRowCount() > 0)) {
                    // Mode 2 is ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, which lets the
                    // user pick several arrays for one download or activation.
                    m_ArrayTable.setSelectionMode(2);
                    setSelectedRow();
                }
            }
            
            // Password cancellation needs no cleanup here, because nothing has been started on any
            // array yet.
            public void passwordCancel() {
                
            }
            
            public void success() {
                // The adapter's default completion handling runs first, then the frame is sized
                // and shown.
                super.success();
                setSize(FRAME_SIZE);
                setVisible(true);
                
                Trace.println(79, Level.INFO, "Exiting Success method of CFWUpgradeUtilFrame constructor" );
            }
        };
        
        task.start();
    } // CFWUpgradeUtilFrame
    
    
    /**
     * Walks all nodes once, creating rows and couplers through initializeDeviceNode, then starts
     * pre-flight checks for the rows that were queued. Calling it twice adds duplicate rows;
     * refreshTable is the path that reconciles rows against the current node list.
     */
    public void populateTable() {
        DomainNode[] nodeList = m_NodeProvider.getNodes();

        // Get all the storage array data
        for (int i = 0; i < nodeList.length; i++) {
            // Only nodes reporting type 2 are cast to SADeviceNode and tabled; every other node
            // type is ignored.
            if(nodeList[i].getNodeType() == 2) {
                SADeviceNode node = (SADeviceNode) nodeList[i];
                initializeDeviceNode( node);
            }
        }
        processNewStorageArrays();
    }
    
    /**
     * Adds at most one row for the node, in one of three ways. Unmanageable or unsupported arrays
     * get a data-only row with no coupler and are never queued for checks. Arrays whose link paths
     * all report status 1 get no row. Every other array gets a new coupler and a row set to status
     * 4 that is also queued for processNewStorageArrays. A NodeProviderException still produces a
     * data-only row; any other exception is logged and no row is added.
     */
    public void initializeDeviceNode(SADeviceNode node) {
		// Starts false, so an array with an empty link path list is not treated as down and still
		// gets a coupler.
		boolean allLinksDown = false;
        String managementClassName = node.getManagementClassName();
        // Resolved outside the try block, so a management class name with fewer than two dots
        // throws out of this method. A null result surfaces as the NullPointerException caught
        // below when newInstance is called.
        Class couplerClass = getMappedCouplerVersion( managementClassName );
        Trace.println(79, Level.INFO, "Initialize Device Node method, Processing the Device Node:" + node.getName()
                    + "Management Class Name:" + managementClassName + "Coupler Class:" + couplerClass);
        
        try {
            // May throw NodeProviderException, which leads to the data-only row in the first catch
            // block.
            DeviceCoupler dc = node.loadDeviceCoupler(false, false, false);
            
            // table the data for the unmanageable arrays
            if (node.isArrayUnmanageable() || node.isUnsupportedArray() )
            {
                // This row has no coupler, so enableDisableButtons disables Clear for it and
                // processNewStorageArrays skips it.
                ArrayTableRow row = ArrayTableRow.createArrayTableRow(
                                                    node, node.getSAData(), m_ArrayTableModel );
                m_ArrayTableModel.addRow( row );
            }
            else // table the data for the manageable arrays
            {
				// populate the array of link paths
				SALinkPathImpl linkPathList[] = node.getLinkPathList();
                SALinkPathImpl[] sList = linkPathList;
				
				// the array is skipped only when every link path is down
				for( SALinkPathImpl pathXimpl: sList ) {
					// Any path whose status is not 1 stops the scan with allLinksDown false. For
					// statuses 1,1,3 the third path breaks the loop and a coupler is made; for 1,1
					// every path sets true and the array is skipped.
					if( pathXimpl.getLinkPathStatus() != 1 ) {
						allLinksDown = false;
						break;
					}
					allLinksDown = true;
				}
				
				if(allLinksDown){
				    Trace.println(79, Level.INFO, "Link is down for the array:" + node.getName() );
				} else {
                    
                    // newInstance needs an accessible no-argument constructor on the mapped
                    // coupler class. Failures land in the InstantiationException or
                    // IllegalAccessException handlers, and no row is added.
                    m_CFWDeviceCoupler = (CFWDeviceCouplerInterfaceV2) couplerClass.newInstance();
                    
                    // The coupler receives the link paths and the node's device coupler before
                    // setPasswordEntry is called and before the row wraps it, so the row always
                    // sees an initialized coupler.
                    m_CFWDeviceCoupler.initialization(linkPathList, dc);
                    m_CFWDeviceCoupler.setPasswordEntry();
                    
                    ArrayTableRow row = ArrayTableRow.createArrayTableRow(m_CFWDeviceCoupler, m_ArrayTableModel );

                    // Status 4 marks a check as pending. It disables every button for the row and
                    // makes checkStatus wait until a check result replaces it.
                    row.getCFWUpgradeStatus().setStatus( 4 );
                    
                    m_ArrayTableModel.addRow( row );
                    // Queues the row so processNewStorageArrays starts its pre-flight check.
                    // Unqueued rows never get a check result.
                    m_ArrayTableRowList.add(row);
                } // end if-else
            } // end if-else
        }
        catch (NodeProviderException pe) {
            Trace.println( 
                    79,  
                    Level.SEVERE, "CFWUpgradeUtilFrame - populateTable() - for array: " + node.getName() + " NodeProviderException");
            ArrayTableRow row = ArrayTableRow.createArrayTableRow( node, node.getSAData(), m_ArrayTableModel );
            
            m_ArrayTableModel.addRow( row );
        } catch (final InstantiationException ie) {
            Trace.println(79, Level.SEVERE, "CFWUpgradeUtilFrame - populateTable() - for array: " 
                    + node.getName() + " Instantiation Exception");
            Trace.printStackTrace( 79, Level.SEVERE, ie );
        } catch (final IllegalAccessException iae) {
            Trace.println(79, Level.SEVERE, "Unexpected access exception when creating coupler for array " + node.getName());
            Trace.printStackTrace( 79, Level.SEVERE, iae );
        } catch (final NullPointerException npe) {
            Trace.println( 
                    79, 
                    Level.SEVERE, "CFWUpgradeUtilFrame - populateTable() - for array: "
                                    + node.getName() + " NullPointerException");
            Trace.printStackTrace( 79, Level.SEVERE, npe );
        } catch (final Exception e ) {
            Trace.println(
                    79, 
                    Level.SEVERE, "Unexpected exception when initializing FWU coupler for array " + node.getName());
            Trace.printStackTrace(
                    79, 
                    Level.SEVERE, e );
        } // end try-catch
    } // initializeDeviceNode
    
    /**
     * Clears the selection and then selects the first view row whose WWN equals m_SelectedNodeWWN,
     * scrolling it into view. With no remembered node, no rows, or no matching WWN, the table ends
     * with nothing selected.
     */
    private void setSelectedRow() {
                
        int rowCount = m_ArrayTableModel.getRowCount();
        String currentRowWWN = null;
        List lowerList = m_ArrayTableModel.getObjectList();
        
        // clear any previous selection
        m_ArrayTable.clearSelection();
                
        for(int rowSelector = 0; rowSelector < rowCount; rowSelector++) {
            // The loop counts view rows, but getObjectList is in model order, so each view index
            // is converted first. When sorted, view row 0 might be model row 3.
            currentRowWWN = ((ArrayTableRow) lowerList.get(m_ArrayTable.convertRowIndexToModel(rowSelector))).getWorldWideName();
                    
            // nothing to select without a remembered node
            if(m_SelectedNode == null || m_SelectedNodeWWN == "") {
                return;
            } // end if
                    
            if(m_SelectedNodeWWN.equals(currentRowWWN)) {
                // Selects by view index, the same index the loop counts in, so the highlighted row
                // is the one whose WWN matched.
                m_ArrayTable.setRowSelectionInterval(rowSelector, rowSelector);
                
                // scroll the selected row into view
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        Rectangle visibleRect = 
                                m_ArrayTable.getCellRect(
                                m_ArrayTable.getSelectedRows()[0], 0, true);
                        m_ArrayTable.scrollRectToVisible(visibleRect);
                    }
                });
                break;
            }
        } // for
    } //setSelectedRow
    
    /**
     * Synchronized because both the constructor's task and the refresh task call it. For each
     * queued row that has a coupler it may save array data, then builds a pre-flight check thread,
     * registers the row for the check's property changes and for storage-array events, and submits
     * the thread to the shared checker. Rows without a coupler are skipped.
     */
    private synchronized void  processNewStorageArrays() {
        CFWUpgradeConditionsChecker cfwUpgradeConditionsChecker = CFWUpgradeConditionsChecker.getCFWUpgradeConditionsChecker();
        ArrayTableRow row;
        CFWDeviceCouplerInterfaceV2 coupler;
        AbstractCheckConditionsThread checkConditionThread;
        // Works on a snapshot, so iteration does not use the shared Vector while checks are being
        // started.
        Object[] newArrayList = m_ArrayTableRowList.toArray();
        Configuration config = Configuration.getGlobalConfiguration();
        // Iterate through the array and process the array fwu 'data collection' and conditions check
        for(int rowSelector = 0; rowSelector < newArrayList.length; rowSelector++) {
            row = (ArrayTableRow)newArrayList[rowSelector];
            coupler = row.getCoupler();
            if (coupler != null) {
                // check if automatic array data save is enabled, if so, save
                if (config.isPropertyEnabled("AUTOMATIC_ARRAY_DATA_SAVING") ) {
                    try {
                        // A null parent is passed here, whereas the Save Data button passes this
                        // frame.
                        coupler.getArrayDataCapture().captureArrayData(null, config);
                    }
                    catch (Exception exc) {
                        Trace.println(79, Level.SEVERE, "An exception occured during the collection of the Array Data:");
                        Trace.printStackTrace(79, Level.SEVERE, exc);
                    }
                }

                // run the conditions check threads for the new discoveries
                checkConditionThread = coupler.getCheckConditionThread(AbstractCheckConditionsThread.CheckType.PREFLIGHT, null, null);
                // The row is the listener, so each row updates its own status when its check
                // reports. This is why row statuses change without this frame polling them.
                checkConditionThread.addPropertyChangeListener(row);
                coupler.addStorageArrayListener(row);
                cfwUpgradeConditionsChecker.execute(checkConditionThread);                
            }
        } // end for 

        Trace.println(79, Level.INFO, "Exiting processNewStorageArrays() method");
        // Emptied after all submissions so the next call only starts checks for rows queued after
        // this point.
        m_ArrayTableRowList.clear();
    }                   

    /**
     * Finds the coupler class for a management class name. The API segment is everything between
     * the first and the last dot. For example "zaltevo.abc.sam.Foo" gives "abc.sam" and the
     * candidate "zaltevo.abc.sam.fwutility.CFWDeviceCoupler". The name needs at least two dots;
     * with fewer, substring throws StringIndexOutOfBoundsException. Returns null when no candidate
     * class loads.
     */
    private Class<?> getMappedCouplerVersion(String managementClassName) {
        int begin = managementClassName.indexOf( '.' );
        int end = managementClassName.lastIndexOf( '.' );
        String apiVersion = managementClassName.substring( begin + 1, end );
        Class<?> coupler = null;
        String couplerNames[] = null;
        
        String defaultCouplerClass = CFWDeviceCoupler.class.getName();
        // The management class segment named by the MANAGEMENT_CLASS_AURORA resource maps straight
        // to the default coupler, with no version-specific lookup.
        if (apiVersion.equals(Resource.getString("MANAGEMENT_CLASS_AURORA"))) {// Aurora
            couplerNames = new String[] { defaultCouplerClass };
        } else {
            // The version-specific class is tried first and the default coupler second. For
            // segment "abc.sam" the first candidate is
            // "zaltevo.abc.sam.fwutility.CFWDeviceCoupler".
            couplerNames = new String[] { "zaltevo." + apiVersion + ".fwutility.CFWDeviceCoupler", defaultCouplerClass };
        }
        
        for (int i = 0; i < couplerNames.length; i++) {
            try {
                // The first class that loads wins; a ClassNotFoundException moves on to the next
                // candidate.
                coupler = Class.forName( couplerNames[i] );
                break;
            } catch (ClassNotFoundException cnfe) {
                // ignore and check next class
            }
        }
        
        // A null result makes initializeDeviceNode hit a NullPointerException on newInstance,
        // which it catches and traces.
        if (coupler == null) {
            Trace.println(79, Level.SEVERE, "getMappedCouplerVersion(): Unable to locate a valid CFWDeviceCoupler instance for API version " + apiVersion );
        }
        
        return coupler;
    } // getMappedCouplerVersion
    
    public void valueChanged(ListSelectionEvent e) {
        // Adjusting events come while a drag-selection is still changing, so the buttons are
        // recomputed once, when the selection settles.
        if (e.getValueIsAdjusting()) return;
        
        enableDisableButtons();
    }
    
    /**
     * Dispatches on which button fired. The Help button matches no branch; its action comes only
     * from the help broker wired in buildGUI.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == m_FirmwareDownloadButton) {
            // A download proceeds only when all selected arrays report the same first controller
            // model; otherwise the check shows a message box and stops here.
            if(checkControllerTypeForFirmware()) {
                initiateFirmwareDownload();
            }
        } else if (source == m_NVSRAMDownloadButton) {
            if(checkControllerTypeForNVSRAM()) {
                initiateNVSRAMDownload();
            }
        } else if (source == m_ActivateButton) {
            initiateActivation();
        } else if (source == m_ClearButton) {
            ClearConfirmationDialog confirmationDialog;
            // The confirmation lists the rows selected now, but its commit action reads the table
            // selection again when Yes is pressed.
            confirmationDialog = new ClearConfirmationDialog(
                                        Resource.getString("DIALOG_TITLE_CLEAR_STAGED_FW"), 
                                        Resource.getString("DIALOG_TEXT_CLEAR_STAGED_FW"),
                                        Resource.getString("DIALOG_TEXT_1_CLEAR_STAGED_FW"),
                                        2, 
                                        6, 
                                        m_ArrayTable.getSelectedObjects() );
            confirmationDialog.addYesButton();
            confirmationDialog.addNoButton();
            // The dialog takes the frame's preferred size so the array list has room.
            confirmationDialog.setSize(getPreferredSize());
            confirmationDialog.showDialog(this, true);
        } else if (source == m_ViewLogButton) {
            Object[] rows = m_ArrayTable.getSelectedObjects();
            // The View Log button is disabled without a selection, so this guard matters only if
            // the action is fired another way.
            if (rows.length >= 1) {
                showLog(rows);                
            }
        } else if (source == m_RefreshButton) {
            // Disabled immediately so it cannot be pressed again before the refresh task's success
            // step re-enables it through enableDisableButtons.
            m_RefreshButton.setEnabled(false);
            try {
                // The first selected row's WWN becomes the remembered WWN, so the same array is
                // reselected after the table is rebuilt.
                refresh(((ArrayTableRow)m_ArrayTable.getSelectedObjects()[0]).getWorldWideName());
            }
            catch (ArrayIndexOutOfBoundsException aioobe) {
                // Without a selection, index 0 does not exist, and refresh runs with an empty WWN,
                // so no row is reselected afterwards.
                refresh("");
            }
        } else if (source == m_CloseButton) {
            // WINDOW_CLOSING is dispatched first so window listeners see a normal close before the
            // frame is hidden and disposed.
            this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
            this.setVisible(false);
            this.dispose();
        } else if (source == m_GatherDataButton) {
            // Read on the event thread and captured by the task below.
            Configuration config = Configuration.getGlobalConfiguration();

            // create background task to access controller and capture data
            // task is monitored by a busy window
            AbstractTaskAdapter task = new AbstractTaskAdapter(this, m_BusyWindow) {
                File mi_Directory;

                public void performOp() throws Exception {
                    // Only the first selected row is captured. The Save Data button is disabled
                    // when more than one row is selected.
                    if (m_ArrayTable.getSelectedObjects().length > 0) {
                        CFWDeviceCouplerInterfaceV2 coupler=((ArrayTableRow)m_ArrayTable.getSelectedObjects()[0]).getCoupler();
                        // The returned directory is kept for success, which reports its absolute
                        // path.
                        mi_Directory = coupler.getArrayDataCapture().captureArrayData(CFWUpgradeUtilFrame.this, config);
                    }
                }

                // Error text comes from the first selected row's coupler, so any failure is
                // described in that coupler's terms.
                public String getErrorText(Exception exc) {
                    return ((ArrayTableRow)m_ArrayTable.getSelectedObjects()[0]).getCoupler().getExceptionOperationText(exc);
                }

                public void success()
                {
                    MessagePanel dialog = new MessagePanel(Resource.getString("SAVE_DATA_SUCCESSFUL_TITLE"), MessageFormat.format(Resource.getString("SAVE_DATA_SUCCESSFUL_TEXT"), mi_Directory.getAbsolutePath()), 3, 3, false);
                    dialog.showDialog(CFWUpgradeUtilFrame.this, true);
                }        

                public void passwordCancel() {}
            };
            
            task.start();
        }
    }    
    
    // Used to refresh the array table
    public void refresh( String worldWideName ) {
               
        // launches the busy window, for periodic use
        m_BusyWindow = new BusyWindow(this);        
        // Stored before the task starts, because both refreshTable and success call
        // setSelectedRow, which matches against this field.
        m_SelectedNodeWWN = worldWideName;
        
        AbstractTaskAdapter task = new AbstractTaskAdapter(this, m_BusyWindow) {
            public void performOp() throws Exception {
                refreshTable();
            }
            
            public void passwordCancel() {
                
            }
            
            // Runs after refreshTable has rebuilt the rows, so the buttons reflect the new
            // statuses before the remembered row is selected again.
            public void success() {
                enableDisableButtons();
                setSelectedRow();
            }
        };
        
        task.start();
    }  
    
    // checks that all selected arrays have the same controller model
    public boolean checkControllerTypeForFirmware() {
        Object[] arrayTableRows=m_ArrayTable.getSelectedObjects();
        ArrayTableRow[] arrayTableRow= null;
        // The field is reset to true on every call, so an earlier false does not block a later
        // download.
        m_CheckControllerType = true;
        if(arrayTableRows!=null) {
            arrayTableRow= new ArrayTableRow[arrayTableRows.length];
        }
        for(int i=0; i <arrayTableRows.length; i++) {
            arrayTableRow[i]=((ArrayTableRow)arrayTableRows[i]);                        
        }
        for(int i=0; i <arrayTableRows.length; i++) {
            for (int j=1;j <arrayTableRows.length; j++) {
                if(!(arrayTableRow[i].getCoupler().getControllerModels()[0].equals(arrayTableRow[j].getCoupler().getControllerModels()[0]))) {
                    MessageBox m_ControllerTypeMessageBox = new MessageBox(this,
                            Resource.getString("DOWNLOAD_MESSAGE_BOX_TITLE"), 
                            Resource.getString("FIRMWARE_DOWNLOAD_MESSAGE_BOX_TEXT"), 
                            2, 
                            4, 
                            10);
                    m_ControllerTypeMessageBox.setVisible(true);
                    m_CheckControllerType = false;
                    return m_CheckControllerType;
                }
            }                         
        }
        return m_CheckControllerType;
    } 
    
     /**
      * Same pairwise first-model comparison as the firmware check, but the message box uses the
      * NVSRAM download text.
      */
     public boolean checkControllerTypeForNVSRAM() {
        Object[] arrayTableRows=m_ArrayTable.getSelectedObjects();
        ArrayTableRow[] arrayTableRow= null;
        m_CheckControllerType = true;
        if(arrayTableRows!=null) {
            arrayTableRow= new ArrayTableRow[arrayTableRows.length];
        }
        for(int i=0; i <arrayTableRows.length; i++) {
            arrayTableRow[i]=((ArrayTableRow)arrayTableRows[i]);                        
        }
        for(int i=0; i <arrayTableRows.length; i++) {
            for (int j=1;j <arrayTableRows.length; j++) {
                if(!(arrayTableRow[i].getCoupler().getControllerModels()[0].equals(arrayTableRow[j].getCoupler().getControllerModels()[0]))) {
                    MessageBox m_ControllerTypeMessageBox = new MessageBox(this,
                            Resource.getString("DOWNLOAD_MESSAGE_BOX_TITLE"), 
                            Resource.getString("NVSRAM_DOWNLOAD_MESSAGE_BOX_TEXT"), 
                            2, 
                            4, 
                            10);
                    m_ControllerTypeMessageBox.setVisible(true);
                    m_CheckControllerType = false;
                    return m_CheckControllerType;
                }
            }                         
        }
        return m_CheckControllerType;
    }                        
    

    
    /**
     * Every flag starts true, and each selected row can only switch flags off ("&= true" leaves a
     * flag unchanged), so a button stays enabled only if every selected row allows it. For rows
     * with statuses 1 and 8, both downloads stay enabled and Activate is turned off by the
     * status-8 row. The details area is filled from the only selected row, or asks the user to
     * pick one.
     */
    private void enableDisableButtons() {
        Object[] rows = m_ArrayTable.getSelectedObjects();
        boolean firmwareButtonEnabled = true;
        boolean nvsramButtonEnabled = true;
        boolean activateButtonEnabled = true;
        boolean clearButtonEnabled = true;
        boolean viewLogButtonEnabled = true;
        boolean refreshButtonEnabled = true;
        boolean gatherDataButtonEnabled = true;
        CFWDeviceCouplerInterfaceV2 coupler;

        // make sure we have rows selected
        if (rows != null && rows.length != 0) {
            // combine the button states over all the selected rows
            for (int i=0; i < rows.length; i++) {
                
                coupler=((ArrayTableRow)rows[i]).getCoupler();
                // clearing needs valid staged firmware on every selected array
                if(coupler!=null){
                    // Clear needs valid staged firmware on every selected row. A row without a
                    // coupler, such as a data-only row, always disables it.
                    clearButtonEnabled &= coupler.isStagedFirmwareValid();
                } else {
                    clearButtonEnabled = false;   
                }

                switch (((ArrayTableRow)rows[i]).getCFWUpgradeStatus().getStatus()) {
                    // Status 1 leaves downloads and activation as set by the other rows; Clear,
                    // Refresh, View Log and Save Data depend on the other rules.
                    case 1:
                        // downloads and activation allowed
                        firmwareButtonEnabled &= true;
                        nvsramButtonEnabled   &= true;
                        activateButtonEnabled &= true;
                        break;
                    // Statuses 2 and 7 are the values set when activation or download is
                    // submitted. Only View Log stays possible; Refresh is off because refreshTable
                    // skips such rows anyway.
                    case 2:
                    case 7:
                        // activation or download in progress
                        firmwareButtonEnabled = false;
                        nvsramButtonEnabled   = false;
                        activateButtonEnabled = false;
                        viewLogButtonEnabled  &= true;
                        refreshButtonEnabled = false;
                        clearButtonEnabled = false;
                        gatherDataButtonEnabled = false;
                        break;
                    // Status 4 is set while a check is pending. With it or status 10 every button
                    // is off, including View Log and Refresh, until the check reports.
                    case 4:
                    case 10:
                        firmwareButtonEnabled = false;
                        nvsramButtonEnabled   = false;
                        activateButtonEnabled = false;
                        refreshButtonEnabled = false;
                        viewLogButtonEnabled = false;
                        clearButtonEnabled = false;
                        gatherDataButtonEnabled = false;
                        break;
                    // Downloads are allowed but Activate is not, so one status-8 or status-9 row
                    // disables Activate for the whole selection.
                    case 8:
                    case 9:
                        // we can download to both files in this state
                        firmwareButtonEnabled &= true;
                        nvsramButtonEnabled   &= true;
                        activateButtonEnabled = false;

                        break;
                    // Any other status blocks downloads, activation and Clear. Save Data is
                    // blocked only for unmanageable rows, and Refresh and View Log are left as the
                    // other rows set them.
                    default:
                        // disable downloads, activation and clearing
                        firmwareButtonEnabled = false;
                        nvsramButtonEnabled   = false;
                        activateButtonEnabled = false;
                        
                        // disable save data if the array is unmanageable
                        if (!((ArrayTableRow)rows[i]).isManageable()) {
                            gatherDataButtonEnabled = false;
                        }
                        
                        clearButtonEnabled = false;
                } // switch
            } // for
            
          // check if more than one array is selected
            if (rows.length > 1) {
                gatherDataButtonEnabled = false;
                
                // if there are multiple arrays selected, don't know which one to show in details, 
                // so must tell user to select one
                updateDetailsText( Resource.getString("DETAILS_AREA_SELECT_ONE_ARRAY"));
            } else {
                // Exactly one row is selected here, so its status details fill the details pane.
                updateDetailsText( ((ArrayTableRow)rows[0]).getCFWUpgradeStatus() );
            }
            
            m_ViewLogButton.setEnabled(viewLogButtonEnabled);
            m_FirmwareDownloadButton.setEnabled(firmwareButtonEnabled);
            m_NVSRAMDownloadButton.setEnabled(nvsramButtonEnabled);
            m_RefreshButton.setEnabled(refreshButtonEnabled);
            m_ActivateButton.setEnabled(activateButtonEnabled);
            m_ClearButton.setEnabled(clearButtonEnabled);
            m_GatherDataButton.setEnabled(gatherDataButtonEnabled);
        } else {
            // disable the buttons that need a selection
            m_ClearButton.setEnabled(false);
            m_FirmwareDownloadButton.setEnabled(false);
            m_NVSRAMDownloadButton.setEnabled(false);
            m_ActivateButton.setEnabled(false);
            m_ViewLogButton.setEnabled(false);
            m_GatherDataButton.setEnabled(false);
            // Refresh needs no selection
            m_RefreshButton.setEnabled(true);
            updateDetailsText( "");
        } // end if-else
    } // enableDisableButtons
    
    //LAYOUT/DESIGN METHODS
    private void buildGUI() {
        // Lays out the content pane on a grid: column 0 holds the table title, the table, the
        // details title, the details pane and the bottom Close/Help row from top to bottom; column
        // 2, from row 1 down, holds the button panel. The button panel stacks section labels and
        // buttons in rows 0 to 9. It creates all the buttons used by actionPerformed, so it must
        // run before any event is handled.
        Container contents = getContentPane();
        
        JLabel arrayTableTitleLabel;
        JLabel leftPanelLabel1;
        JLabel leftPanelLabel3;
        JLabel leftPanelLabel4;
        JLabel leftPanelLabel5;
        
        JPanel leftButtonPanel = new JPanel();
        JPanel bottomButtonPanel = new JPanel();
        
        // Zero spacing, used for most insets of the main grid.
        int LINESPACING = 0;
        
        // JFrame forwards setLayout to its content pane; contents.setLayout below installs a fresh
        // GridBagLayout again before anything is added.
        setLayout(new GridBagLayout());
        
        //Labels or Titles of the Buttons in each section of the button panel
        leftPanelLabel1 = new JLabel(Resource.getString("BUTTON_SECTION_1_LABEL"));
        // A bold copy of the first label's font, applied to the three section labels in the button
        // panel.
        Font leftpanelLabelFont = new Font(leftPanelLabel1.getFont().getFontName(),
                                           Font.BOLD,
                                           leftPanelLabel1.getFont().getSize());

        // The mnemonic takes effect through setLabelFor further down, which links this label to
        // the array table.
        leftPanelLabel1.setDisplayedMnemonic( Resource.getChar("BUTTON_SECTION_1_LABEL_MNEMONIC") );
        
        // Panel which contains all the buttons on the right hand side of the main window
        leftButtonPanel.setLayout(new GridBagLayout());

        // Add the label, Firmware Upgrade
        leftPanelLabel3 = new JLabel(Resource.getString("BUTTON_SECTION_3_LABEL"));
        leftPanelLabel3.setFont(leftpanelLabelFont);
        GridBagConstraints btnSection3Constraints = new GridBagConstraints();
        btnSection3Constraints.gridx = 0;
        btnSection3Constraints.gridy = 0;
        // REMAINDER lets the section heading span the whole row of the button panel above its
        // buttons.
        btnSection3Constraints.gridwidth = GridBagConstraints.REMAINDER;
        btnSection3Constraints.anchor = GridBagConstraints.NORTHEAST;
        btnSection3Constraints.insets = new Insets( 0, 6, 6, 0 );
        btnSection3Constraints.fill = GridBagConstraints.HORIZONTAL;
        leftButtonPanel.add(leftPanelLabel3, btnSection3Constraints);
        
        // Instantiate the Firmware Download button
        m_FirmwareDownloadButton = new JButton(Resource.getString("BUTTON_FIRMWARE_DOWNLOAD_LABEL"));
        m_FirmwareDownloadButton.setToolTipText(Resource.getString("BUTTON_FIRMWARE_DOWNLOAD_TOOLTIP"));
        m_FirmwareDownloadButton.addActionListener(this);
        m_FirmwareDownloadButton.setMnemonic(Resource.getChar("BUTTON_FIRMWARE_DOWNLOAD_MNEMONIC"));
        
        //m_FirmwareDownloadButton  
        GridBagConstraints btnFwDownConstraints = new GridBagConstraints();
        btnFwDownConstraints.gridx = 0;
        btnFwDownConstraints.gridy = 1;
        btnFwDownConstraints.anchor = GridBagConstraints.NORTHEAST;
        btnFwDownConstraints.fill = GridBagConstraints.HORIZONTAL;
        btnFwDownConstraints.insets = new Insets( 0, 6, 6, 6 );
        leftButtonPanel.add(m_FirmwareDownloadButton, btnFwDownConstraints);

        //NVSRAM Download Button
        m_NVSRAMDownloadButton = new JButton(Resource.getString("BUTTON_NVSRAM_DOWNLOAD_LABEL"));
        m_NVSRAMDownloadButton.setToolTipText(Resource.getString("BUTTON_NVSRAM_DOWNLOAD_TOOLTIP"));
        m_NVSRAMDownloadButton.addActionListener(this);
        m_NVSRAMDownloadButton.setMnemonic(Resource.getChar("BUTTON_NVSRAM_DOWNLOAD_MNEMONIC"));
        
        // m_NVSRAMDownloadButton  
        GridBagConstraints btnNVSRAMDownConstraints = new GridBagConstraints();
        btnNVSRAMDownConstraints.gridx = 0;
        btnNVSRAMDownConstraints.gridy = 2;
        btnNVSRAMDownConstraints.anchor = GridBagConstraints.NORTHEAST;
        btnNVSRAMDownConstraints.fill = GridBagConstraints.HORIZONTAL;
        btnNVSRAMDownConstraints.insets = new Insets( 0, 6, 6, 6 );
        leftButtonPanel.add(m_NVSRAMDownloadButton, btnNVSRAMDownConstraints);
        
        leftPanelLabel4 = new JLabel(Resource.getString("BUTTON_SECTION_4_LABEL"));
        leftPanelLabel4.setFont(leftpanelLabelFont);
        GridBagConstraints btnSection4Constraints = new GridBagConstraints();
        btnSection4Constraints.gridx = 0;
        btnSection4Constraints.gridy = 3;
        btnSection4Constraints.gridwidth = GridBagConstraints.REMAINDER;
        btnSection4Constraints.anchor = GridBagConstraints.NORTHEAST;
        btnSection4Constraints.insets = new Insets( 6, 6, 6, 0 );
        btnSection4Constraints.fill = GridBagConstraints.HORIZONTAL;
        leftButtonPanel.add(leftPanelLabel4, btnSection4Constraints);
        
        // m_ActivateButton
        m_ActivateButton = new JButton(Resource.getString("BUTTON_ACTIVATE_LABEL"));
        m_ActivateButton.setToolTipText(Resource.getString("BUTTON_ACTIVATE_TOOLTIP"));
        m_ActivateButton.addActionListener(this);
        m_ActivateButton.setMnemonic(Resource.getChar("BUTTON_ACTIVATE_MNEMONIC"));

        GridBagConstraints btnActivateConstraints = new GridBagConstraints();
        btnActivateConstraints.gridx = 0;
        btnActivateConstraints.gridy = 4;
        btnActivateConstraints.anchor = GridBagConstraints.NORTHEAST;
        btnActivateConstraints.fill = GridBagConstraints.HORIZONTAL;
        btnActivateConstraints.insets = new Insets( 0, 6, 6, 6 );
        leftButtonPanel.add(m_ActivateButton, btnActivateConstraints);
        
        // m_ClearButton
        m_ClearButton = new JButton(Resource.getString("BUTTON_CLEAR_LABEL"));
        m_ClearButton.setToolTipText(Resource.getString("BUTTON_CLEAR_TOOLTIP"));
        m_ClearButton.addActionListener(this);
        m_ClearButton.setMnemonic(Resource.getChar("BUTTON_CLEAR_MNEMONIC"));
        GridBagConstraints btnClearConstraints = new GridBagConstraints();
        btnClearConstraints.gridx = 0;
        btnClearConstraints.gridy = 5;
        btnClearConstraints.anchor = GridBagConstraints.NORTHEAST;
        btnClearConstraints.fill = GridBagConstraints.HORIZONTAL;
        btnClearConstraints.insets = new Insets( 0, 6, 6, 6 );
        leftButtonPanel.add(m_ClearButton, btnClearConstraints);
        
        leftPanelLabel5 = new JLabel(Resource.getString("BUTTON_SECTION_5_LABEL"));
        leftPanelLabel5.setFont(leftpanelLabelFont);
        GridBagConstraints btnSection5Constraints = new GridBagConstraints();
        btnSection5Constraints.gridx = 0;
        btnSection5Constraints.gridy = 6;  
        btnSection5Constraints.gridwidth = GridBagConstraints.REMAINDER;
        btnSection5Constraints.anchor = GridBagConstraints.NORTHEAST;
        btnSection5Constraints.insets = new Insets( 6, 6, 6, 0 );
        btnSection5Constraints.fill = GridBagConstraints.HORIZONTAL;
        leftButtonPanel.add( leftPanelLabel5, btnSection5Constraints);
        
        // m_RefreshButton
        m_RefreshButton = new JButton(Resource.getString("BUTTON_REFRESH_LABEL"));
        m_RefreshButton.setToolTipText(Resource.getString("BUTTON_REFRESH_TOOLTIP"));
        m_RefreshButton.addActionListener(this);
        m_RefreshButton.setMnemonic(Resource.getChar("BUTTON_REFRESH_MNEMONIC"));
        GridBagConstraints btnRefreshConstraints = new GridBagConstraints();
        btnRefreshConstraints.gridx = 0;
        btnRefreshConstraints.gridy = 7;
        btnRefreshConstraints.anchor = GridBagConstraints.NORTHEAST;
        btnRefreshConstraints.fill = GridBagConstraints.HORIZONTAL;
        btnRefreshConstraints.insets = new Insets( 0, 6, 6, 6 );
        leftButtonPanel.add(m_RefreshButton, btnRefreshConstraints);
        
        // m_ViewLogButton
        m_ViewLogButton = new JButton(Resource.getString("BUTTON_VIEW_LOG_LABEL"));
        m_ViewLogButton.setToolTipText(Resource.getString("BUTTON_VIEW_LOG_TOOLTIP"));
        m_ViewLogButton.addActionListener(this);
        m_ViewLogButton.setMnemonic(Resource.getChar("BUTTON_VIEW_LOG_MNEMONIC"));
        GridBagConstraints btnViewLogConstraints = new GridBagConstraints();
        btnViewLogConstraints.gridx = 0;
        btnViewLogConstraints.gridy = 8;
        btnViewLogConstraints.anchor = GridBagConstraints.NORTHEAST;
        btnViewLogConstraints.fill = GridBagConstraints.HORIZONTAL;
        btnViewLogConstraints.insets = new Insets( 0, 6, 6, 6 );
        leftButtonPanel.add(m_ViewLogButton, btnViewLogConstraints);
        m_GatherDataButton = new JButton(Resource.getString("BUTTON_SAVE_DATA_LABEL"));
        m_GatherDataButton.addActionListener(this);
        m_GatherDataButton.setMnemonic(Resource.getChar("BUTTON_SAVE_DATA_MNEMONIC"));
        // The View Log constraints are reused with only gridy changed. GridBagLayout keeps its own
        // copy of the constraints for each added component, so this does not move the View Log
        // button.
        btnViewLogConstraints.gridy = 9;
        leftButtonPanel.add(m_GatherDataButton, btnViewLogConstraints);
        
        //Region where we layout the labels and gui objects
        contents.setLayout(new GridBagLayout());
        
        // button panel
        GridBagConstraints cConstraints = new GridBagConstraints();
        // Column 2 leaves column 1 empty. The REMAINDER height lets the button panel run alongside
        // the table, details and bottom rows.
        cConstraints.gridx = 2; 
        cConstraints.gridy = 1; 
        cConstraints.gridheight = GridBagConstraints.REMAINDER;
        cConstraints.anchor = GridBagConstraints.NORTHEAST;
        cConstraints.insets = new Insets(LINESPACING,12,LINESPACING,0);
        contents.add(leftButtonPanel, cConstraints);
        
        //Layout the Subtitle for the StorageArray Table)
        arrayTableTitleLabel = leftPanelLabel1;
        GridBagConstraints subTitleConstraints = new GridBagConstraints();
        subTitleConstraints.gridx = 0;
        subTitleConstraints.gridy = 0;
        subTitleConstraints.anchor = GridBagConstraints.NORTHWEST;
        subTitleConstraints.insets = new Insets(LINESPACING,LINESPACING,6,LINESPACING);
        subTitleConstraints.fill = GridBagConstraints.HORIZONTAL;
        contents.add(arrayTableTitleLabel, subTitleConstraints);

        // Array Table where the information is displayed
        m_ArrayTable = new SortEnabledJTable(m_ArrayTableModel);
        // Replaces the header renderer so headings are left-aligned and keep the header's own
        // colors, font and border.
        m_ArrayTable.getTableHeader().setDefaultRenderer(new TableHeaderRenderer());

        // Status changes from check and progress threads reach the table as model events. This
        // listener recomputes the buttons for the current selection; events from an empty model
        // are ignored.
        m_ArrayTableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                                               
                if (((e.getSource()) instanceof ArrayTableModel)&&
                    (((ArrayTableModel)e.getSource()).getRowCount() == 0))
                    return;
                
                // refresh the button states for the current selection
                if (m_ArrayTable.getSelectedObjects().length > 0) {
                    // Deferred with invokeLater so the button states are computed on the event
                    // thread after the event has been handled, using the updated row statuses.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            enableDisableButtons();
                        }
                    });
                }
            }    
        });
        
        m_ArrayTable.setRowSelectionAllowed(true);
        // Status cells, whose column class is CFWUpgradeStatus, get the status renderer; all other
        // cells use the text renderer.
        m_ArrayTable.setDefaultRenderer(Object.class, new CFWUpgradeTextCellRenderer());
        m_ArrayTable.setDefaultRenderer(CFWUpgradeStatus.class, new CFWUpgradeStatusCellRenderer());
        m_ArrayTable.setShowGrid(false);
                
        m_TableRowHeight = m_ArrayTable.getRowHeight() + TABLE_ROW_PADDING;
        m_ArrayTable.setRowHeight(m_TableRowHeight);
        // Selection changes reach valueChanged, which recomputes the buttons.
        m_ArrayTable.getSelectionModel().addListSelectionListener(this);
        
        //If the storage array table gets focus via the mnemonic, reselect the remembered array
        arrayTableTitleLabel.setLabelFor(m_ArrayTable);
        JScrollPane arrayTableScrollPane = new JScrollPane(m_ArrayTable);
        arrayTableScrollPane.setBackground(m_ArrayTable.getBackground());
        arrayTableScrollPane.getViewport().setBackground(m_ArrayTable.getBackground());
        // When the title label gains focus while no row or only the first row is selected, focus
        // moves to the table and the remembered array is selected again.
        arrayTableTitleLabel.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                if ((m_ArrayTable.getSelectedRow() == -1) ||
                    (m_ArrayTable.getSelectedRow() == 0)) {
                    m_ArrayTable.requestFocusInWindow();
                    setSelectedRow();
                }
            }
        });        
        
        GridBagConstraints arrayTableScrollPaneContraints = new GridBagConstraints();
        arrayTableScrollPaneContraints.gridx = 0;
        arrayTableScrollPaneContraints.gridy = 1;
        arrayTableScrollPaneContraints.anchor = GridBagConstraints.NORTHWEST;
        arrayTableScrollPaneContraints.insets = new Insets(LINESPACING,LINESPACING,6,LINESPACING);
        arrayTableScrollPaneContraints.fill = GridBagConstraints.BOTH;
        // Equal weights give the table and the details pane equal shares of any extra height and
        // all extra width.
        arrayTableScrollPaneContraints.weightx = 1.0;
        arrayTableScrollPaneContraints.weighty = 1.0;
        contents.add(arrayTableScrollPane, arrayTableScrollPaneContraints);
        
        // Label/Title for the Details Area
        JLabel detailsLabel2;
        detailsLabel2 = new JLabel(Resource.getString("BUTTON_SECTION_2_LABEL"));
        detailsLabel2.setDisplayedMnemonic( Resource.getChar("BUTTON_SECTION_2_LABEL_MNEMONIC") );
        
        GridBagConstraints detailsTitleConstraints = new GridBagConstraints();
        detailsTitleConstraints.gridx = 0;
        detailsTitleConstraints.gridy = 2;
        detailsTitleConstraints.anchor = GridBagConstraints.NORTHWEST;
        detailsTitleConstraints.insets = new Insets(LINESPACING,LINESPACING,6,LINESPACING);
        detailsTitleConstraints.fill = GridBagConstraints.HORIZONTAL;
        contents.add(detailsLabel2, detailsTitleConstraints);

        // initialize the scroll pane
        m_DetailsAreaScrollPane = new JScrollPane(m_DetailsTextArea);
        
        // Details Area which provides the description of the array selected
        GridBagConstraints detailsAreaScrollPaneContrainsts = new GridBagConstraints();
        detailsAreaScrollPaneContrainsts.gridx = 0;
        detailsAreaScrollPaneContrainsts.gridy = 3;
        detailsAreaScrollPaneContrainsts.anchor = GridBagConstraints.NORTHWEST;
        detailsAreaScrollPaneContrainsts.insets = new Insets(LINESPACING,LINESPACING,6,LINESPACING);
        detailsAreaScrollPaneContrainsts.fill = GridBagConstraints.BOTH;
        detailsAreaScrollPaneContrainsts.weightx = 1.0;
        detailsAreaScrollPaneContrainsts.weighty = 1.0;
        contents.add(m_DetailsAreaScrollPane, detailsAreaScrollPaneContrainsts);
        // Made focusable so the details label's mnemonic has a target that can take focus.
        m_DetailsAreaScrollPane.setFocusable(true);
        
        //Add a mnemonic key to change focus to the Detail Panel
        detailsLabel2.setLabelFor(m_DetailsAreaScrollPane);
           
        //Focus listener to move focus to the details pane and select its text
        detailsLabel2.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Focus moves to the current HTML pane and all its text is selected, with the
                // selection shown only while it has focus.
                m_HTMLPane.setFocusable(true);
                m_HTMLPane.requestFocusInWindow();
                m_HTMLPane.getCaret().setSelectionVisible(true);
                m_HTMLPane.selectAll();
            }
            public void focusLost(FocusEvent e) {
                m_HTMLPane.getCaret().setSelectionVisible(false);
            }
        });

        // Bottom panel which contains the close and help button
        bottomButtonPanel.setLayout(new FlowLayout());

        // m_HelpButton
        m_HelpButton = new JButton(Resource.getString("BUTTON_HELP_LABEL"));
        m_HelpButton.addActionListener(this);
        m_HelpButton.setMnemonic(Resource.getChar("BUTTON_HELP_MNEMONIC"));
        
        // Help is wired only when a broker was passed in. The help key is bound on the root pane,
        // so it works anywhere in the frame.
        if(this.m_HelpBroker != null) {
            this.m_HelpBroker.enableHelpOnButton(m_HelpButton, HELPTOPIC, null);
            this.m_HelpBroker.enableHelpKey(getRootPane(), HELPTOPIC, null);
        } // end if
        
        // Both bottom buttons are inserted at index 0, so Close, added second, ends up to the left
        // of Help.
        bottomButtonPanel.add(m_HelpButton, 0);
        
        // m_CloseButton
        m_CloseButton = new JButton(Resource.getString("BUTTON_CLOSE_LABEL"));
        m_CloseButton.addActionListener(this);
        m_CloseButton.setMnemonic(Resource.getChar("BUTTON_CLOSE_MNEMONIC"));
        
        bottomButtonPanel.add(m_CloseButton, 0);
        
        GridBagConstraints bpConstraints = new GridBagConstraints();
        bpConstraints.gridx = 0;
        bpConstraints.gridy = 4;
        bpConstraints.anchor = GridBagConstraints.SOUTH;
        bpConstraints.insets = new Insets(6, 0, 6, 0);
        bpConstraints.fill = GridBagConstraints.HORIZONTAL;
        contents.add(bottomButtonPanel, bpConstraints);
        // These start disabled until a selection exists. Refresh and Save Data keep their defaults
        // here; the first enableDisableButtons call settles them.
        m_ClearButton.setEnabled(false);
        m_FirmwareDownloadButton.setEnabled(false);
        m_NVSRAMDownloadButton.setEnabled(false);
        m_ActivateButton.setEnabled(false);
        m_ViewLogButton.setEnabled(false);
    } // END: buildGUI
        
    /**
     * With no status details, the plain "no problems" text is shown. Otherwise the status builds a
     * formatted document whose editor pane replaces the viewport content and becomes m_HTMLPane,
     * the pane the details label's focus listener acts on.
     */
    private void updateDetailsText( CFWUpgradeStatus cfwUpgradeStatus ) 
    {               
        // check if there is a details text to display in the Details space for 
        // the particular upgrade status
        if ( cfwUpgradeStatus.getStatusDetailsList().isEmpty() ) {
            updateDetailsText( Resource.getString("DETAILS_AREA_NO_PROBLEMS") );
        } else { // end if
            // The old view is removed first so the viewport shows only the new pane.
            m_DetailsAreaScrollPane.getViewport().removeAll();
            
            m_HTMLPane = cfwUpgradeStatus.createFormattedStatusDetailsDocument().getEditorPane();
            
            m_DetailsAreaScrollPane.getViewport().add(m_HTMLPane);
        } // end if-else
    } // updateDetailsText
    
    /**
     * Updates the details text box with the message supplied. No formatting is used.
     * @param message The message to display in the details box.
     * @see #updateDetailsText(CFWUpgradeStatus)
     */
    private void updateDetailsText(String message) {
        HTMLDocumentWrapper htmlDoc = new HTMLDocumentWrapper();
        htmlDoc.addTextLine(message);
        // Clearing the viewport before adding keeps a single view, and updating m_HTMLPane keeps
        // the focus listener pointed at the visible pane.
        m_DetailsAreaScrollPane.getViewport().removeAll();
        
        m_HTMLPane = htmlDoc.getEditorPane();      
        m_DetailsAreaScrollPane.getViewport().add(m_HTMLPane);
    }
    
    // synchronises the table rows with the current domain nodes
    private void refreshTable() {
        DomainNode[] nodeList = null;
        ArrayTableRow tableRow = null;
        byte[] worldWideNameBytes = null;
        
        // Get all the domain nodes
        nodeList = m_NodeProvider.getNodes();
        
        int rowCount = m_ArrayTableModel.getRowCount();
        // Indexes are collected first because removing rows while the model is still being scanned
        // would shift the positions still to be checked.
        ArrayList rowsToRemove = new ArrayList(); // can't modify table as we iterate over it
        
        // remove any entries that are not in the node
        for (int i = 0; i < rowCount; i++) {
            boolean found = false;
            ArrayTableRow row = m_ArrayTableModel.getObjectList().get( i );
            String rowWWN = row.getWorldWideName();

            // The inner loop stops at the first node with the same WWN, so a row is kept as soon
            // as any matching array is found.
            for (int j = 0; (j < nodeList.length) && !found; j++) {
                if (nodeList[j].getNodeType() == 2) {
                    SADeviceNode node = (SADeviceNode) nodeList[j];
                    
                    // if wwns match, found a match
                    if (node.getWorldWideName().equals(rowWWN)) {
                        found = true;
                    }
                }
            }
            
            // if the entry was not found, then add to a list of rows to remove
            if (!found) {
                rowsToRemove.add( Integer.valueOf( i ) );
            }
        }

        // remove stale rows from this table
        for (int i = rowsToRemove.size(); i > 0; i--) {
            int removeRow = ((Integer) rowsToRemove.get( i-1 )).intValue();
            m_ArrayTableModel.removeRow( removeRow );
        }

        // iterate over all the devices
        for (int i = 0; i < nodeList.length; i++) {
            
            // check to see if a row for this WWN exists
            tableRow = null;
            
            if (nodeList[i].getNodeType() == 2) {
                SADeviceNode node = (SADeviceNode) nodeList[i];
                
                try {
                    worldWideNameBytes = node.getWorldWideNameBytes();

                    // A lookup happens only when the node has data and a WWN. Otherwise tableRow
                    // stays null and the node takes the new-array path below.
                    if (null != node.getSAData() && null != worldWideNameBytes) {
                        tableRow  = m_ArrayTableModel.getRowForStorageArrayFacade(worldWideNameBytes);
                    }
                } catch (final NullPointerException npe) {
                    Trace.println(
                            79, 
                            Level.SEVERE, 
                            "CFWUpgradeUtilFrame - refreshTable() - for array: " 
                            + node.getName() + " NullPointerException");
                    Trace.printStackTrace(
                            79, 
                            Level.SEVERE, 
                            npe );
                } catch( final Exception e ) {
                    Trace.println(
                            79, 
                            Level.SEVERE, "CFWUpgradeUtilFrame - refreshTable() - for array: "
                            + node.getName() + " Exception");

                    Trace.printStackTrace(
                            79, 
                            Level.SEVERE, e);
                } // end try-catch
                
                // if we didn't find a row in the table, this is a new storage array
                // that has been discovered
                if (tableRow == null) {
                    // add a row for a supported array that isn't in the table yet
                    if (!node.isUnsupportedArray() && 
                        !m_ArrayTableModel.containsRowFor(worldWideNameBytes)) {
                        initializeDeviceNode( node);
                        Trace.println( 79, Level.INFO, 
                                       "Refresh method - row == null - creating new entry of the device node:"
                                       + node.getName() + "in the table" );
                    }
                } else { // Updating linkpath list and initiating the pre-flight condition check on the array

                	//If the status of the array is downloading or activating, just ignore it
                	if(tableRow.getCFWUpgradeStatus().getStatus() == 7 || 
                			tableRow.getCFWUpgradeStatus().getStatus() == 2) {
                    	Trace.println(79, Level.INFO, "Refresh method - the device node:"
                    			        + node.getName() + "is already present in the table and the status is:"+
                    			        tableRow.getCFWUpgradeStatus().getStatus());
                		
                	} else {
                		//Extract the linkpath list of the array and associate it with the row
                		SALinkPathImpl[] linkPathList = node.getLinkPathList();
                    
                		// The coupler receives the node's current link paths before its new check
                		// runs.
                		tableRow.getCoupler().addLinkPathList(linkPathList);
                		//Update the existing row by running the pre-flight check and 
                		//firing the event to update the text
                		tableRow.getCFWUpgradeStatus().setStatus( 4 );
                		// Status 4 is set on the line above and the row is queued, so
                		// processNewStorageArrays starts a new pre-flight check for it.
                		m_ArrayTableRowList.add(tableRow);
                		int rowForObject = m_ArrayTableModel.getRowForObject(tableRow);
                		// Fires an update for the whole row so its status cell shows the pending
                		// state.
                		m_ArrayTableModel.fireTableRowsUpdated(rowForObject, rowForObject);
                            Trace.println(79, Level.INFO, "Refresh method - Updating the link path list of the device node:"
                                    + node.getName() + "in the table");
                	}
                }
            }  
   
        } // for  
        // Starts checks for both new and re-queued rows. setSelectedRow runs here inside the task
        // and again in refresh's success step.
        processNewStorageArrays();
        setSelectedRow();
    } // refreshTable

    /**
     * Re-runs the pre-flight conditions check for the arrays passed in and waits
     * until the conditions checker is no longer busy.
     */
    private void refreshArrays(Object[] rows) {
        ArrayTableRow row;
        CFWUpgradeConditionsChecker cfwUpgradeConditionsChecker = CFWUpgradeConditionsChecker.getCFWUpgradeConditionsChecker();
        AbstractCheckConditionsThread checkConditionThread;

        Trace.println(79, Level.INFO, "refreshArrays() method - Start");
        for (int rowSelector = 0; rowSelector < rows.length; rowSelector++) {
            row = (ArrayTableRow)rows[rowSelector];
            // Each row is reset to status 4 with its old details cleared, and column 1 is redrawn
            // so the table shows the pending check at once.
            row.getCFWUpgradeStatus().setStatus( 4 );
            row.getCFWUpgradeStatus().getStatusDetailsList().clear(); 
            m_ArrayTableModel.fireTableCellUpdated(m_ArrayTableModel.getRowForObject(row), 1);

            // Each row listens to its own new pre-flight check, as in processNewStorageArrays.
            checkConditionThread = row.getCoupler().getCheckConditionThread(AbstractCheckConditionsThread.CheckType.PREFLIGHT, null, null);
            checkConditionThread.addPropertyChangeListener(row);
            cfwUpgradeConditionsChecker.execute(checkConditionThread);

        } 

        // Waits, sleeping 500 ms per poll, until the shared checker is no longer busy. The busy
        // state covers every submitted check, not only these rows. An interrupt restarts the wait
        // instead of ending it.
        while(true) {
            try {
                //If CCC is still busy, go back to sleep
                while (cfwUpgradeConditionsChecker.isBusy()) {
                    Thread.sleep( SLEEP_TIME * 2 );    
                }
                break;
            }
            catch (InterruptedException ie) {
            }
        }
        Trace.println(79, Level.INFO, "refreshArrays() method - End");
    }
    
    /**
     * Builds one text from the log entries of each selected array, in selection order, and shows
     * it in a file viewer dialog under a note giving the common log file's location.
     */
    private void showLog(Object[] rows) {
        JPanel labelPanel = new JPanel(new BorderLayout() );
        JLabel fileNoteLabel = new JLabel();
        String title;
        StringBuffer buf = new StringBuffer();
        String content;
        
        fileNoteLabel.setText(MessageFormat.format(Resource.getString("LOG_VIEWER_NOTE"), CommonLogFile.getLogLocation()));
        labelPanel.add(fileNoteLabel, BorderLayout.WEST );
                
        // collect the log entries of each selected array
        for (int i=0; i<rows.length; i++) {
            // Log entries are looked up by the array WWN, converted to bytes, so each array
            // contributes only its own entries.
            buf.append(CFWLoggerGeneric.getSpecificLogs(UnicodeTranslator.getBytes(((ArrayTableRow)rows[i]).getArrayWWN())));
        }
   
        // The title pattern is formatted with an empty argument, so no array name appears in it.
        title = MessageFormat.format(Resource.getString("LOG_VIEWER_TITLE"), "");
        
        content = buf.toString();
             
        FileViewerDialog consoleLog = new FileViewerDialog(this,
                                                           title, 
                                                           labelPanel,
                                                           Resource.getString("LOG_VIEWER_TEXT_AREA_LABEL"), 
                                                           Resource.getChar("LOG_VIEWER_TEXT_AREA_LABEL_MNEMONIC"), 
                                                           content);
        consoleLog.setVisible(true);

    }    
    
   /**
    * Starts fresh pre-flight checks for the selection, then a busy-window task waits in
    * checkStatus until every row has left the pending status. If no row blocks and none needs
    * attention, the download dialog opens; otherwise the issues dialog is shown, and its Yes
    * response opens the download dialog.
    */
   private void initiateFirmwareDownload() {
            
        final Object[] selectedTableRows= m_ArrayTable.getSelectedObjects();
        // Runs on the event thread before the task and sets each selected row to status 4, which
        // is what checkStatus waits on.
        checkUpgradeability(selectedTableRows);
       
        m_BusyWindow = new BusyWindow(this);
        
        AbstractTaskAdapter task = new AbstractTaskAdapter(this, m_BusyWindow) {
            private ConditionsCheckIssuesDialog mi_ConditionsCheckIssuesDialog;
            
            public void performOp() throws Exception {
                // true selects the download rules, under which statuses 8, 9 and 1 are acceptable.
                mi_ConditionsCheckIssuesDialog = checkStatus(selectedTableRows, true);
            }
            
            public void passwordCancel() {
                
            }
            
            public void success()
            {
                //No problems to report, so show download dialog
                if (mi_ConditionsCheckIssuesDialog == null) {
                    showFirmwareDownloadDialog();
                }
                else {
                    mi_ConditionsCheckIssuesDialog.showDialog(CFWUpgradeUtilFrame.this, true);    
                }
            }
            
            // Failures are described by the first selected row's coupler.
            public String getErrorText(Exception exc)
            {
                return ((ArrayTableRow)m_ArrayTable.getSelectedObjects()[0]).getCoupler().getExceptionOperationText(exc);
            }
        };
        
        task.start();

    }
    
    /**
     * Starts pre-flight checks for the selection but opens the NVSRAM dialog straight away,
     * without waiting for results or calling checkStatus.
     */
    private void initiateNVSRAMDownload() {
        
        final Object[] selectedTableRows= m_ArrayTable.getSelectedObjects();
        checkUpgradeability(selectedTableRows);
        
        showNVSRAMDownloadDialog();
    }
    
    /**
     * Attached to UPGRADE check threads by verifyActivationAllowed. An "InvalidDACstoreRegion"
     * property event records the row as incompatible and its coupler as DACstore-incompatible;
     * every other property name is ignored. The set is a TreeSet there, so rows added to it must
     * be comparable with each other.
     */
    class DACStoreChangeListener implements PropertyChangeListener {
        Set incompatibleArrays;
        ArrayTableRow tableRow;
        
        DACStoreChangeListener(Set incompatibleArrays, ArrayTableRow tableRow) {
            this.incompatibleArrays = incompatibleArrays;
            this.tableRow = tableRow;
        }
        
        public void propertyChange(PropertyChangeEvent evt) {
            if (evt.getPropertyName().equals("InvalidDACstoreRegion")) 
            {
                incompatibleArrays.add(tableRow);
                //Adding the coupler object corresponding to the tableRow where DACStore has changed to the couplers Vector
                m_DACStoreIncompatibleCouplers.add(tableRow.getCoupler() );
                Trace.println( 79, Level.INFO, "DACStoreChangeListener - Event Invalid DACstore:"
                               + tableRow.getArrayName() + " has an invalid DACstore");  
            }
        }
    }
       
    /**
     * Same flow as the firmware download, with activation rules. When no issues are reported,
     * verifyActivationAllowed must also return false before the activation confirmation opens;
     * when it returns true it has already shown its own problem dialog.
     */
    private void initiateActivation() {
    	
        final Object[] selectedTableRows= m_ArrayTable.getSelectedObjects();
        checkUpgradeability(selectedTableRows);
        
        m_BusyWindow = new BusyWindow(this);        
        AbstractTaskAdapter task = new AbstractTaskAdapter(this, m_BusyWindow) {
            private ConditionsCheckIssuesDialog mi_ConditionsCheckIssuesDialog;
            
            public void performOp() throws Exception {
                // false selects the activation rules, under which only status 1 is acceptable.
                mi_ConditionsCheckIssuesDialog = checkStatus(selectedTableRows, false);
            }
            
            public void passwordCancel() {
                
            }
            
            public void success() {

                if (mi_ConditionsCheckIssuesDialog == null) {
                    // verifyActivationAllowed runs upgrade checks and waits for them before it
                    // returns.
                    if(!verifyActivationAllowed(selectedTableRows)){
                        //No problems to report, so show activate confirmation dialog
                        showActivateConfirmationDialog();
                    }
                }
                else {
                    mi_ConditionsCheckIssuesDialog.showDialog(CFWUpgradeUtilFrame.this, true);    
                }
            }
            
            public String getErrorText(Exception exc) {
                return ((ArrayTableRow)m_ArrayTable.getSelectedObjects()[0]).getCoupler().getExceptionOperationText(exc);
            }
        };
        
        task.start();
    }
    
    /**
     * Sets each row to status 4 and runs an UPGRADE check with the staged firmware version, with a
     * DACstore listener. It waits for the checker to go idle, re-runs pre-flight checks through
     * refreshArrays, then adds rows whose staged firmware is a downgrade. It returns false when no
     * row is incompatible; otherwise it shows the problem dialog and returns true, so the caller
     * must not open its own confirmation.
     */
    public boolean verifyActivationAllowed(final Object[] selectedTableRows) {
        final Set incompatibleArrays = new TreeSet();
        final ThreadGroup conditionsCheckThreadGroup = new ThreadGroup("UpgradeCheckThreads"); 
        CFWUpgradeConditionsChecker cfwUpgradeConditionsChecker = CFWUpgradeConditionsChecker.getCFWUpgradeConditionsChecker();
        
        // Iterate through the selected rows and mark their status as unchecked, so that 
        // activate button doesn't get turned on until the check is done in the background
        for (int rowSelector = 0; rowSelector < selectedTableRows.length; rowSelector++) {
            ArrayTableRow row = (ArrayTableRow)selectedTableRows[rowSelector];
            row.getCFWUpgradeStatus().setStatus( 4 );
            m_ArrayTableModel.fireTableCellUpdated(
                    m_ArrayTableModel.getRowForObject(row), 1);
            AbstractCheckConditionsThread checkConditionThread = row.getCoupler().getCheckConditionThread(AbstractCheckConditionsThread.CheckType.UPGRADE, row.getStagedFirmwareVersion(), null);    
            checkConditionThread.addPropertyChangeListener(new DACStoreChangeListener(incompatibleArrays, row));
            cfwUpgradeConditionsChecker.execute(checkConditionThread);
        }
        
        // Polls every 250 ms until the shared checker is idle. An interrupt continues the loop, so
        // it keeps waiting.
        while(true) {
            try {
                //If CCC is still busy, go back to sleep
                while (cfwUpgradeConditionsChecker.isBusy()) {
                    Thread.sleep( SLEEP_TIME );    
                }
            }
            catch (InterruptedException ie) {
                continue;
            }
            break;
        }
        
        // Pre-flight checks run again for the same rows and are waited for, so the row statuses
        // show pre-flight results again before the downgrade test.
        refreshArrays(selectedTableRows);
        
        for (int i = 0;  i < selectedTableRows.length; i++) {
            ArrayTableRow row = (ArrayTableRow) selectedTableRows [i];
            // Compares the current and staged firmware byte arrays; see isDowngrade for the rules
            // and examples.
            if (isDowngrade(row.getCoupler().getCurrentFirmwareByteArray(), row.getCoupler().getStagedFirmwareByteArray())) {
                m_DowngradeCouplers.add(row.getCoupler());
                incompatibleArrays.add(row);
                Trace.println(79, Level.INFO, "verifyActivationAllowed - Event Downgrade Of Firmware:" + row.getArrayName());
            }
        }
        
        if (incompatibleArrays.size() > 0) {
            JDialog dialog;
            // When every selected row is incompatible the dialog is built with 3; when only some
            // are, with 5, which also adds the final message. With three rows and one downgrade
            // the size is 1, not 3, so 5 is used.
            if  (incompatibleArrays.size() == selectedTableRows.length) {
                m_UpgradeProblem = new CFWUpgradeProblemDialog(Resource.getString("TITLE_UPGRADE_FAILED"), 
                        Resource.getString("UPGRADE_PROBLEM_DIALOG_INITIAL_MESSAGE"), 
                        2, 
                        3,
                        false,
                        selectedTableRows);
            // The preferred size is set after showDialog has returned the window.
            dialog = m_UpgradeProblem.showDialog(this, false);
            dialog.setPreferredSize(new Dimension(350,500));
            } else {
                m_UpgradeProblem = new CFWUpgradeProblemDialog(Resource.getString("TITLE_UPGRADE_FAILED"), 
                        Resource.getString("UPGRADE_PROBLEM_DIALOG_INITIAL_MESSAGE"), 
                        2, 
                        5,
                        false,
                        selectedTableRows);
            dialog = m_UpgradeProblem.showDialog(this, false);
            dialog.setPreferredSize(new Dimension(350,500));
            }
            // The close handler reads m_UpgradeProblem, the dialog most recently assigned to the
            // field.
            dialog.addWindowListener(new WindowAdapter() {
                public void windowClosed(WindowEvent evt) {
                    String response = m_UpgradeProblem.getResponse();

                    // On YES, the confirmation lists only the compatible rows: from rows A, B and
                    // C with B incompatible, A and C are offered for activation.
                    if (response.equals(CFWUpgradeProblemDialog.YES_LABEL)) {
                        Vector activateRowsVector = new Vector();
                        for (int k = 0; k < selectedTableRows.length; k++) {
                            if(!incompatibleArrays.contains(selectedTableRows[k])) {  
                                activateRowsVector.add(selectedTableRows[k]);
                            }
                        }
                        showActivateConfirmationDialog(activateRowsVector);
                    } 
                        
                    // When nothing was committed, pre-flight checks run again so the rows show
                    // current statuses instead of the pending one.
                    if (!m_UpgradeProblem.didCommit()) {
                        // Refresh the selected rows because no activation is in progress and so
                        // we need to check to see if any of the arrays' status should be changed
                       refreshArrays(selectedTableRows);
                    }
                }
           });  		
           return true;
        }
        return false;
    }

    
    /*
     * This methods compares the current firmware version and staged firmware version.
     * It returns true if the staged firmware version is less than the current firmware version.      
    */
    public static boolean isDowngrade(byte[] currentVersion, byte[] stagedVersion ) {
        byte maj_rel;
        byte min_rel;
        
        // Any missing array, any length mismatch, or a length other than 4 counts as not a
        // downgrade.
        if (stagedVersion == null || currentVersion == null ) {
            return false;
        }
        
        if (!(stagedVersion.length == currentVersion.length)){
            return false;
        }
        
        if (stagedVersion.length !=4 ) {
            return false;
        }
        
        // A first byte outside 0 to 99 in either array also counts as not a downgrade.
        if ((stagedVersion[0] < 0 || stagedVersion[0] > 99)){
            return false;
        }
        
        if ((currentVersion[0] < 0 || currentVersion[0] > 99)){
            return false;
            
        }

        // Only the last decimal digit of each first byte is compared. Staged 8 against current 17
        // gives 8 against 7, so that pair is not a downgrade.
        maj_rel = (byte)(stagedVersion[0] % 10);
        min_rel = (byte)(currentVersion[0] % 10);
        // Comparison is lexicographic on the first byte's last digit, then byte 1, then byte 2;
        // byte 3 is ignored. Current 7,15,3,0 against staged 7,15,2,0 gives true. Bytes are
        // signed, so values of 128 or more compare as negative.
        if(maj_rel < min_rel){
            return true;
        }else if((maj_rel == min_rel) && (stagedVersion[1] < currentVersion[1])){ 
            return true;
        }else if ((maj_rel == min_rel) && (stagedVersion[1] == currentVersion[1])
            && (stagedVersion[2] < currentVersion[2])){
            return true;
        }else{
        return false;
        }   
    }
    
    /**
     * Marks each row selected in the arrayTable as being checked and starts a pre-flight
     * conditions check for it. The row status is updated when the check completes.
     * @param rows The object array containing Array TableRow objects to query for status.
     */
    private void checkUpgradeability(Object[] rows) {
        ArrayTableRow row;
        ThreadGroup conditionsCheckThreadGroup = new ThreadGroup("UpgradePreCheckThreads");        
        CFWUpgradeConditionsChecker cfwUpgradeConditionsChecker = CFWUpgradeConditionsChecker.getCFWUpgradeConditionsChecker();
        
        for (int rowSelector = 0; rowSelector < rows.length; rowSelector++) {
            row = (ArrayTableRow)rows[rowSelector];
            // Each row is marked pending and its status cell redrawn before its check is
            // submitted, so checkStatus waits for this new result instead of using an older one.
            row.getCFWUpgradeStatus().setStatus(4);
            m_ArrayTableModel.fireTableCellUpdated(m_ArrayTableModel.getRowForObject(row), 1);
            
            AbstractCheckConditionsThread checkConditionThread = row.getCoupler().getCheckConditionThread(AbstractCheckConditionsThread.CheckType.PREFLIGHT, null, null);
            // The row listens to its own check and updates its status when the result arrives.
            checkConditionThread.addPropertyChangeListener(row);
            cfwUpgradeConditionsChecker.execute(checkConditionThread);
        } 
        
        while(conditionsCheckThreadGroup.activeCount() > 0) {
            try {
                Thread.sleep(SLEEP_TIME);
            }
            catch(InterruptedException ie) {
            }
        }
    }     
    
    /**
     * Waits for each row to leave status 4, then sorts rows into blocking and warning lists by
     * array name. Acceptable statuses are 8, 9 and 1 for a download and only 1 for activation;
     * acceptable rows whose coupler needs attention become warnings, and all other rows block.
     * Returns null when both lists are empty; blocking rows take precedence, so with any blocker
     * the warnings are not shown.
     */
    private ConditionsCheckIssuesDialog checkStatus(Object[] rows, boolean isDownload) {
        ArrayList blockingArrays = new ArrayList();
        ArrayList warningArrays = new ArrayList();
        ConditionsCheckIssuesDialog dialog;
        int status;
        String title;
        
        // Divide the rows into those blocking the operation and those that have warnings
        for (int i = 0; i < rows.length; i++) {
            
            ArrayTableRow row = (ArrayTableRow)rows[i];
            
            // if the row is still being checked, wait for the check to finish before
            // using it to evaluate and make decisions
            while (row.getCFWUpgradeStatus().getStatus() == 4) {
                try {
                    Thread.sleep( SLEEP_TIME );
                } catch (InterruptedException e) {
                    // we were interrupted while waiting, ignore
                }
            }
            
            status = row.getCFWUpgradeStatus().getStatus();
            
            // Example for activation: statuses 1 (needs attention), 8 and 3 give two blocking
            // names and one warning; the error dialog with a list of two names is returned.
            if ((isDownload && ((status == 8) || 
                (status == 9) || (status == 1))) || 
                (!isDownload && (status == 1))) { 
                if (row.getCoupler().getNeedsAttention()) {
                    warningArrays.add(row.getArrayName());
                }
            }
            else {
                blockingArrays.add(row.getArrayName());
            } 
                
        }
          
        String errorTitle = ((isDownload) ? Resource.getString("DOWNLOAD_ERROR_DIALOG_TITLE") : Resource.getString("ACTIVATE_ERROR_DIALOG_TITLE"));
        String warningTitle = ((isDownload) ? Resource.getString("DOWNLOAD_WARNING_DIALOG_TITLE") : Resource.getString("ACTIVATE_WARNING_DIALOG_TITLE"));
     
        // See if any rows have blocking errors
        if (blockingArrays.size() == 0 && warningArrays.size() == 0) {
            // We want to actually return null and make it easier to process in the calling code
            dialog = null; 
        } else {
        
            // A list of names is shown only when several arrays block. For a single array the list
            // is null, so no list panel is built.
            if (blockingArrays.size() > 1) {
                blockingArrays = (ArrayList)blockingArrays.clone();
                //Compile the error messagebox title
                title = errorTitle;
                dialog = new ConditionsCheckIssuesDialog(title, 
                        Resource.getString("DOWNLOAD_ACTIVATE_ERROR_MULTIPLE_ARRAYS_DIALOG_TEXT"), 4, 3, 
                        blockingArrays, 
                        ((isDownload) ? ConditionsCheckIssuesDialog.DOWNLOAD_TYPE :  ConditionsCheckIssuesDialog.ACTIVATE_TYPE));
            } else if (blockingArrays.size() == 1) {
                //Compile the error messagebox title
                title = errorTitle;
                dialog = new ConditionsCheckIssuesDialog(title, 
                        Resource.getString("DOWNLOAD_ACTIVATE_ERROR_SINGLE_ARRAY_DIALOG_TEXT"), 
                        4, 
                        3, 
                        null, 
                        ((isDownload) ? ConditionsCheckIssuesDialog.DOWNLOAD_TYPE :  ConditionsCheckIssuesDialog.ACTIVATE_TYPE));
            } else {
                // Warning dialogs are built with 5, which makes the dialog ask whether to
                // continue.
                title = warningTitle;
                if (warningArrays.size() > 1) {
                    warningArrays = (ArrayList)warningArrays.clone();
                    dialog = new ConditionsCheckIssuesDialog(title, 
                            Resource.getString("DOWNLOAD_ACTIVATE_WARNING_MULTIPLE_ARRAYS_DIALOG_TEXT"), 2, 5, 
                            warningArrays, 
                            ((isDownload) ? ConditionsCheckIssuesDialog.DOWNLOAD_TYPE : ConditionsCheckIssuesDialog.ACTIVATE_TYPE));
                }
                else {        
                    dialog = new ConditionsCheckIssuesDialog(title, 
                            Resource.getString("DOWNLOAD_ACTIVATE_WARNING_SINGLE_ARRAY_DIALOG_TEXT"), 
                            2, 
                            5, 
                            null, 
                            ((isDownload) ? ConditionsCheckIssuesDialog.DOWNLOAD_TYPE : ConditionsCheckIssuesDialog.ACTIVATE_TYPE));
                }
            }
        }
        
        return dialog;
    }
    

 
    /**
     * Activates the whole current selection; only verifyActivationAllowed's YES path passes a
     * reduced row list.
     */
    private void showActivateConfirmationDialog() {
        
        Object[] selectedTableRows = m_ArrayTable.getSelectedObjects();
        Vector arrayRowsSelected = new Vector();
        for(int i = 0; i < selectedTableRows.length; i++){
               arrayRowsSelected.add(selectedTableRows[i]);     
        }
        showActivateConfirmationDialog(arrayRowsSelected);
    }
    

     /**
      * Shows a confirmation listing these rows. If the dialog closes without a commit, the rows
      * get fresh pre-flight checks and the typed confirmation text is cleared, so it must be
      * entered again next time.
      */
     private void showActivateConfirmationDialog(Vector fwConfirmationVect) {
        Object[] tableRowsToActiavte = fwConfirmationVect.toArray();
        ActivateConfirmationDialog confirmationDialog;
        confirmationDialog = new ActivateConfirmationDialog(
                Resource.getString("ACTIVATE_DIALOG_TITLE"), 
                Resource.getString("ACTIVATE_CONFIRMATION_TEXT1"),
                2,
                6, 
                tableRowsToActiavte);
        // The close listener goes on the window returned by showDialog, so it runs however the
        // dialog is dismissed.
        confirmationDialog.showDialog(this, true).addWindowListener(new WindowAdapter() {
           public void windowClosed(WindowEvent evt) {
               if (!confirmationDialog.didCommit()) {
                   refreshArrays(tableRowsToActiavte);
                   confirmationDialog.clearConfirmationText();
               }
           }
       }); 
    
}

      
    /**
     * Collects the couplers of the selected rows, lets one of them build a download dialog for all
     * of them, and handles the dialog's DOWNLOAD_CONFIRMED event. For each progress thread in the
     * event it finds the row by WWN, attaches a progress listener, submits the thread to the
     * shared pool, sets status 7 and redraws the status cell.
     */
    private void showFirmwareDownloadDialog() {
        Object[] selectedRows = m_ArrayTable.getSelectedObjects();
        CFWDeviceCouplerInterfaceV2[] couplers = new CFWDeviceCouplerInterfaceV2[selectedRows.length];
        CFWFirmwareDownloadInterface firmwareDownloadDialog = null;
        CFWDeviceCouplerInterfaceV2 coupler =null;
        for (int i = 0; i < couplers.length; i++) {
            couplers[i] = ((ArrayTableRow)selectedRows[i]).getCoupler();            
        }
        // Set the Coupler as the first row
        // If a Chessie Controller is found in the list of selected rows, set the coupler to that first one found
         coupler = couplers[0];
        for (CFWDeviceCouplerInterfaceV2 element : couplers) {
            // The first coupler whose current firmware has the matching second byte is chosen. For
            // second bytes 70, 75, 75 the second coupler builds the dialog.
            if (element.getCurrentFirmwareByteArray()[1] == CHESSIE_FW_VERSION){
               // Set the coupler element to that found Chessie array
                coupler = element;
                break;                
            }             
        }
          
        firmwareDownloadDialog = coupler.getFirmwareDownloadDialog( couplers, this);
            
        firmwareDownloadDialog.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                CFWDownloadAndActivateThreadPool cfwDownloadAndActivateThreadPool = CFWDownloadAndActivateThreadPool.getCFWDownloadAndActivateThreadPool();
                
                if (evt.getPropertyName().equals("DOWNLOAD_CONFIRMED")) {
                    CFWDownloadAndActivateProgressListener cfwDownloadAndActivateProgressListener;
                    AbstractDownloadProgressThread downloadProgressThread;
                    
                    // The event's new value must be an ArrayList of
                    // AbstractDownloadProgressThread, one per array to download.
                    ArrayList downloadProgressThreadList = (ArrayList)evt.getNewValue(); 
                    for( int i = 0; i < downloadProgressThreadList.size(); i++ ) {
                        downloadProgressThread = (AbstractDownloadProgressThread)downloadProgressThreadList.get(i);
                        ArrayTableRow tableRow = m_ArrayTableModel.getRowForStorageArrayFacade(downloadProgressThread.getArrayWWN());
                        
                        cfwDownloadAndActivateProgressListener = new CFWDownloadAndActivateProgressListener(m_ArrayTableModel, tableRow);
                                
                        // The listener is attached before the thread is submitted, so no progress
                        // event is missed.
                        downloadProgressThread.addPropertyChangeListener(cfwDownloadAndActivateProgressListener);
                        cfwDownloadAndActivateThreadPool.execute(downloadProgressThread);
                        
                        // mark the array status as downloading
                        tableRow.getCFWUpgradeStatus().setStatus( 7 );
                        // fire event to cause update to GUI
                        m_ArrayTableModel.fireTableCellUpdated(m_ArrayTableModel.getRowForObject(tableRow), 1 ); 
                    }
                }
            } 
            
        } );
        
        firmwareDownloadDialog.setVisible( true );
    } // showFirmwareDownloadDialog  
     
     
     /**
      * Same as the firmware download flow, except that the first selected row's coupler always
      * builds the NVSRAM dialog.
      */
     private void showNVSRAMDownloadDialog() {
        Object[] selectedRows = m_ArrayTable.getSelectedObjects();
        CFWDeviceCouplerInterfaceV2[] couplers = new CFWDeviceCouplerInterfaceV2[selectedRows.length];
        CFWFirmwareDownloadInterface nvsramDownloadDialog = null;

        for (int i = 0; i < couplers.length; i++) {
            couplers[i] = ((ArrayTableRow)selectedRows[i]).getCoupler();
            
        }

        nvsramDownloadDialog = couplers[0].getNVSRAMDownloadDialog( couplers, this);
            
        nvsramDownloadDialog.addPropertyChangeListener( new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                CFWDownloadAndActivateThreadPool cfwDownloadAndActivateThreadPool = CFWDownloadAndActivateThreadPool.getCFWDownloadAndActivateThreadPool();
                
                if (evt.getPropertyName() == "DOWNLOAD_CONFIRMED") {
                    CFWDownloadAndActivateProgressListener cfwDownloadAndActivateProgressListener;
                    AbstractDownloadProgressThread downloadProgressThread;
                    ArrayTableRow tableRow;
                    
                    ArrayList downloadProgressThreadList = (ArrayList)evt.getNewValue(); 
                    for( int i = 0; i < downloadProgressThreadList.size(); i++ ) {
                        downloadProgressThread = (AbstractDownloadProgressThread)downloadProgressThreadList.get(i);
                        
                        tableRow = m_ArrayTableModel.getRowForStorageArrayFacade(downloadProgressThread.getArrayWWN());
                        cfwDownloadAndActivateProgressListener = new CFWDownloadAndActivateProgressListener(m_ArrayTableModel,
                                                                 tableRow);
                        // The progress listener is attached before submission so it receives every
                        // event from the download thread.
                        downloadProgressThread.addPropertyChangeListener(cfwDownloadAndActivateProgressListener);
                        cfwDownloadAndActivateThreadPool.execute(downloadProgressThread);
                        // mark array as downloading
                        tableRow.getCFWUpgradeStatus().setStatus( 7 );
                        // send mode change to update GUI
                        m_ArrayTableModel.fireTableCellUpdated(m_ArrayTableModel.getRowForObject(tableRow), 1 ); 
                    }
                }
            } 
            
        } );
        
        nvsramDownloadDialog.setVisible( true );
    } // showNVSRAMDownloadDialog

    /**
     * Installs the system look and feel unless it is Metal, in which case Motif is installed. With
     * Motif, Tree.changeSelectionWithFocus is set to TRUE. Every failure is only traced, and only
     * when trace level 79 is active, leaving the current look and feel in place.
     */
    private static void setLookAndFeel() {
        try {
            String systemLookAndFeelClassName = UIManager.getSystemLookAndFeelClassName();
            // use the system L&F unless it is Metal, which is replaced by Motif
            if (systemLookAndFeelClassName.compareTo(METAL_LAF_CLASS_NAME) != 0) {
                UIManager.setLookAndFeel(systemLookAndFeelClassName);
                if (systemLookAndFeelClassName.compareTo(MOTIF_LAF_CLASS_NAME) == 0) {
                    UIManager.put("Tree.changeSelectionWithFocus", Boolean.TRUE);
                }
            } else {
                UIManager.setLookAndFeel(MOTIF_LAF_CLASS_NAME);
                UIManager.put("Tree.changeSelectionWithFocus", Boolean.TRUE);
            }
        } catch (UnsupportedLookAndFeelException e) {
            if (Trace.isTracing(79)) {
                Trace.printf(79, "L&F not allowed on this platform: %s\n", e.toString());
            }
        } catch (ClassNotFoundException e) {
            if (Trace.isTracing(79)) {
                Trace.printf(79, "L&F class not found: %s\n", e.toString());
            }
        } catch (InstantiationException e) {
            if (Trace.isTracing(79)) {
                Trace.printf(79, "Unable to instantiate L&F class: %s\n", e.toString());
            }
        } catch (IllegalAccessException e) {
            if (Trace.isTracing(79)) {
                Trace.printf(79, "L&F class not accessible: %s\n", e.toString());
            }
        } catch (Exception e) {
            if (Trace.isTracing(79)) {
                Trace.printf(79, "Unidentified error loading L&F: %s\n", e.toString());
            }
        }
    } // setLookAndFeel

    ////////////////////////////////////////////////////////////////////
    // private class definitions
    ////////////////////////////////////////////////////////////////////
    private class TableHeaderRenderer extends DefaultTableCellRenderer {
        /**
         * Copies the header's colors and font onto this label, shows an empty string for a null
         * value, left-aligns the text and adds the standard header cell border. The same instance
         * is returned for every column.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column)
            {
              JTableHeader tableHeader = table.getTableHeader();
              if (tableHeader != null) {
                  setForeground(tableHeader.getForeground());
                  setBackground(tableHeader.getBackground());
                  setFont(tableHeader.getFont());
              }
              setText((value == null) ? "" : value.toString());
              setBorder(UIManager.getBorder("TableHeader.cellBorder"));
              setHorizontalAlignment(LEFT);       
              return this;
          }
    }
    
        
    /**
     * Dialog shown when checks report blocking arrays or warnings. It optionally lists array
     * names, and on Yes continues with a download or an activation, depending on the type ID it
     * was given.
     */
    private class ConditionsCheckIssuesDialog extends MessagePanelWithMixedContents {
        private static final int DOWNLOAD_TYPE = 0;
        private static final int ACTIVATE_TYPE = 1;
        
        private int m_Type;
        
        public ConditionsCheckIssuesDialog( String title, String explanation, int type, int button, ArrayList arrayNameList, int typeID ) {
            super(title, explanation, type, button, false);
            
             JPanel listPanel = new JPanel(new GridBagLayout()); 
             GridBagConstraints listPanelConstraints = new GridBagConstraints();
             
             m_Type = typeID;
            
             // The list panel is built only when names are passed, which happens when more than
             // one array is affected.
             if ( arrayNameList != null ) {
                 listPanelConstraints.gridx = 0;
                 listPanelConstraints.gridy = 0;
                 listPanelConstraints.insets = new Insets(12,0,6,0);
                 listPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
                 
                 JLabel listLabel = new JLabel(Resource.getString("DOWNLOAD_ACTIVATE_ERROR_DIALOG_LIST_LABEL"));
                 listLabel.setDisplayedMnemonic( Resource.getChar("DOWNLOAD_ACTIVATE_ERROR_DIALOG_LIST_LABEL_MNEMONIC") );
                 listPanel.add(listLabel, listPanelConstraints);
                 
                 listPanelConstraints = new GridBagConstraints();
                 listPanelConstraints.gridx = 0;
                 listPanelConstraints.gridy = 1;
                 listPanelConstraints.anchor = GridBagConstraints.NORTHWEST;
                 listPanelConstraints.fill = GridBagConstraints.BOTH;
                 listPanelConstraints.weightx = 1.0;
                 listPanelConstraints.weighty = 1.0;
                 
                 JList list = new JList(arrayNameList.toArray());
                 
                 listLabel.setLabelFor( list );
                 listPanel.add(new JScrollPane(list), listPanelConstraints);
                 addMessageComponent(listPanel);
             }
         
             // warnings ask whether to continue
             if ( button == 5 ) {
                 addMessageComponent(Box.createVerticalStrut(12));
                 addMessage(Resource.getString("WARNING_DIALOG_CONTINUE_QUESTION"));
             }
         } // ConditionsCheckIssuesDialog constructor
        
        /**
         * On Yes, a download-type dialog opens the firmware download dialog without re-checking.
         * An activation-type dialog runs verifyActivationAllowed on the current selection and
         * opens the confirmation only if that returns false.
         */
        public void performCommitAction() throws Exception {

            if (getResponse() == DialogPanel.YES_LABEL) {
                if (m_Type == DOWNLOAD_TYPE) {
                    showFirmwareDownloadDialog();
                }
                else if (m_Type == ACTIVATE_TYPE) {
                    if(!verifyActivationAllowed(m_ArrayTable.getSelectedObjects())){
                        showActivateConfirmationDialog();
                    }
                }
            }
        }
      
    } // ConditionsCheckIssuesDialog class
    
    /**
     * Confirmation dialog listing the name and staged firmware version of each row passed in. On
     * Yes it clears staged firmware on the arrays selected in the table at that moment, one after
     * another under a progress dialog, then re-runs pre-flight checks for those rows when the
     * progress dialog closes.
     */
    private class ClearConfirmationDialog extends MessagePanelWithMixedContents {
        public ClearConfirmationDialog(String title, 
                                       String text, 
                                       String text2,
                                       int type,
                                       int button,
                                       final Object[] rows )
        {
            super(title, text, type, button, false);
            
            SimpleSortableJTable arrayList = new SimpleSortableJTable(new String[] { Resource.getString("CLEAR_TABLE_COLUMN_1_NAME"),
                                                                                     Resource.getString("CLEAR_TABLE_COLUMN_2_NAME") });
            ArrayList rowList = new ArrayList();
            JScrollPane scrollPane = new JScrollPane();
            
            JPanel topPanel = new JPanel();
            
            JLabel topLabel = new JLabel(Resource.getString("DOWNLOAD_ACTIVATE_ERROR_DIALOG_LIST_LABEL"));
            topLabel.setDisplayedMnemonic( Resource.getChar("DOWNLOAD_ACTIVATE_ERROR_DIALOG_LIST_LABEL_MNEMONIC") );
            topPanel.setLayout( new BorderLayout() );
            JPanel labelPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
            labelPanel.add( topLabel );
            topPanel.add( labelPanel, BorderLayout.NORTH );
           
            
            // add the array names for each array selected
            for (int i = 0; i < rows.length; i++) {
                ArrayTableRow arrayRow = (ArrayTableRow)rows[i];
                ArrayList rowData = new ArrayList();
                
                rowData.add(arrayRow.getArrayName());
                rowData.add(arrayRow.getStagedFirmwareVersion());
                
                rowList.add(rowData);
            } // for i
            
            // Each entry of rowList is a two-element list matching the two column names: array
            // name, then staged firmware version.
            arrayList.setData( rowList );
            
            arrayList.setRowSelectionAllowed(false);
            arrayList.setShowVerticalLines(false);
            arrayList.setShowHorizontalLines(false);
            arrayList.setBackground( getContentPanel().getBackground() );
            topLabel.setLabelFor( arrayList );
            
            scrollPane.setViewportView(arrayList);
            scrollPane.setPreferredSize( new Dimension( 450, 100 ) );
            topPanel.add( scrollPane, BorderLayout.CENTER );
            
            addMessageComponent(topPanel);
            addMessage(text2);
        } // ClearConfirmationDialog
        
        public void performCommitAction() throws Exception {
            Object[]                           rows;
            CFWDeviceCouplerInterfaceV2[]  couplers;
            ClearStagedFirmwareProgressDialog progressDialog;
            ClearStagedFirmwareTaskSequencer   clearStagedFirmwareTaskSequencer;
            
            if (getResponse() == DialogPanel.YES_LABEL) {
                // get references to all the selected items, so we can define
                // new couplers to perform the sequence clearing operation
                rows = m_ArrayTable.getSelectedObjects();
                
                // build a list of all the couplers for the clear operation
                couplers = new CFWDeviceCouplerInterfaceV2[rows.length];
                for (int i = 0; i < rows.length; i++) {
                    couplers[i] = ((ArrayTableRow)rows[i]).getCoupler();
                } // for i
                
                // create a task sequencer to perform the clear on each row
                clearStagedFirmwareTaskSequencer = new ClearStagedFirmwareTaskSequencer(couplers);
                clearStagedFirmwareTaskSequencer.setStopOnError(false);
                progressDialog = new ClearStagedFirmwareProgressDialog(
                                                CFWUpgradeUtilFrame.this, 
                                                clearStagedFirmwareTaskSequencer);

                // once the dialog closes (regardless of success or failure), 
                // be sure to just refresh all the selected arrays
                progressDialog.addWindowListener(new WindowAdapter()
                {
                    public void windowClosed(WindowEvent e)
                    {
                        CFWUpgradeUtilFrame.this.refreshArrays(rows);
                    }
                });
                
                // do the work
                clearStagedFirmwareTaskSequencer.start();
            } // if

            // No hides the dialog without touching any array.
            if (getResponse() == DialogPanel.NO_LABEL) {
                setVisible(false);
            } // if
        } // performCommitAction
    } // inner class ClearConfirmationDialog
    
    /**
     * Confirmation dialog for activation. It shows the current and staged firmware and NVSRAM
     * versions per row, adds messages depending on whether any array needs a quiesced upgrade, and
     * on OK sets each row to status 2 and submits an activation progress thread per row to the
     * shared pool.
     */
    private class ActivateConfirmationDialog extends MessagePanelWithMixedContents {
        
        Object[] mi_SelectedRows;
        CFWDeviceCouplerInterfaceV2[] mi_SelectedRowsCouplers;
        YesConfirmationPanel mi_ConfirmationPanel = null;
        JButton mi_DefaultButton = null;
         
        public ActivateConfirmationDialog(String title, 
                                          String text, 
                                          int type, 
                                          int button,
                                          final Object[] tableRowsToActiavte)
        {
            super(title, text, type, button, false);
            Trace.println(79, Level.INFO, "Entered the ActivateConfirmationDialog constructor");
            Vector arrayTableRowVector = new Vector();   
            mi_SelectedRows = tableRowsToActiavte; 
            // Parallel to mi_SelectedRows: index i holds the coupler of row i.
            mi_SelectedRowsCouplers = new CFWDeviceCouplerInterfaceV2[tableRowsToActiavte.length];
            JTable additionalInfoTable = null;
            String[][] infoRows = null;
            String[] columnNames = { Resource.getString("ACTIVATE_CONFIRMATION_COLUMN_1_NAME"),
                                     Resource.getString("ACTIVATE_CONFIRMATION_COLUMN_2_NAME"),
                                     Resource.getString("ACTIVATE_CONFIRMATION_COLUMN_3_NAME"),
                                     Resource.getString("ACTIVATE_CONFIRMATION_COLUMN_4_NAME"),
                                     Resource.getString("ACTIVATE_CONFIRMATION_COLUMN_5_NAME") };
            
            // Build 2D array of rows and columns
            infoRows = new String[tableRowsToActiavte.length][columnNames.length];
            
            for (int i = 0; i < tableRowsToActiavte.length; i++) {
                ArrayTableRow row = (ArrayTableRow)tableRowsToActiavte[i];
                infoRows[i][0] = row.getArrayName();
                infoRows[i][1] = row.getCurrentFirmwareVersion();
                infoRows[i][2] = row.getCurrentNVSRAMVersion();
                infoRows[i][3] = row.getStagedFirmwareVersion();
                infoRows[i][4] = row.getStagedNVSRAMVersion();
                mi_SelectedRowsCouplers[i] = row.getCoupler();

            }
            
            JPanel tablePanel = new JPanel(new BorderLayout() );
            JLabel tableLabel; 
            tableLabel = new JLabel(Resource.getString("ACTIVATE_DIALOG_STORAGE_ARRAY_TABLE_LABEL"));
            tableLabel.setDisplayedMnemonic(Resource.getChar("ACTIVATE_DIALOG_STORAGE_ARRAY_TABLE_LABEL_MNEMONIC"));
            JPanel labelPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
            labelPanel.add( tableLabel );
            tablePanel.add( labelPanel, BorderLayout.NORTH );
            
            additionalInfoTable = new JTable(infoRows, columnNames);
            additionalInfoTable.setRowSelectionAllowed( false );
            // Disabled so the version table is display-only.
            additionalInfoTable.setEnabled( false );
            additionalInfoTable.setBackground( this.getContentPanel().getBackground() );
            additionalInfoTable.setShowGrid( false );
            tableLabel.setLabelFor(additionalInfoTable);
            
            JScrollPane scrollArea = new JScrollPane(additionalInfoTable);
            // need to set the width and height of the table in the same manner as the multi-select dialog
            scrollArea.setPreferredSize(new Dimension(500, 100));
            tablePanel.add(scrollArea, BorderLayout.CENTER);
            
            addMessageComponent(tablePanel);
            
            // If any selected coupler's version pair requires quiescing, the RC1-to-RC2 and
            // offline messages are shown; otherwise the online upgrade message is shown.
            Vector upgradeableArrays = getRC1ToRC2UpgradeableArrays(mi_SelectedRowsCouplers);
            
            if (upgradeableArrays.size() > 0) {
                addMessage(Resource.getString("RC1_RC2_ACTIVATION_MSG"));
                addMessage(Resource.getString("WITHOUT_ONLINE_UPGRADE_MESSAGE"));
            }
            else {
                addMessage(Resource.getString("WITH_ONLINE_UPGRADE_MESSAGE"));
            }
            
            final JButton okButton = addOKButton();
            // The disable is queued on the event thread, so it takes effect after the constructor
            // and any work already queued. The same button becomes the default button of the
            // confirmation panel.
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    okButton.setEnabled(false);
                }
            });
            mi_DefaultButton = okButton;
            mi_ConfirmationPanel = new YesConfirmationPanel(mi_DefaultButton); 
            addMessageComponent(mi_ConfirmationPanel);
            addCancelButton();
            final JButton helpButton =addHelpButton(m_HelpBroker);
            // The content panel's help string uses the main topic, while the Help button and help
            // key below open the activation topic.
            getContentPanel().setHelpString( HELPTOPIC );
            if (m_HelpBroker != null) {
                m_HelpBroker.enableHelpOnButton(helpButton, ACTIVATE_DIALOG_HELPTOPIC, null);
                m_HelpBroker.enableHelpKey(helpButton, ACTIVATE_DIALOG_HELPTOPIC, null);
            } // end if
           
            Trace.println(79, Level.INFO, "Exiting the ActivateConfirmationDialog constructor");
        }
        
        /**
         * Works on the rows given to the constructor, not the live table selection. Each row gets
         * status 2, which blocks its buttons and refresh, before its activation progress thread is
         * created and submitted.
         */
        public void performCommitAction() throws Exception {

            if ((getResponse()).equals(DialogPanel.OK_LABEL)) {
                
                
                CFWDownloadAndActivateProgressListener cfwDownloadAndActivateProgressListener;
                AbstractDownloadProgressThread downloadProgressThread = null;
                CFWDownloadAndActivateThreadPool cfwDownloadAndActivateThreadPool = CFWDownloadAndActivateThreadPool.getCFWDownloadAndActivateThreadPool();
                
                Object[] selectedRows;
                int numSelectedRows;
                ArrayTableRow row;

                selectedRows = mi_SelectedRows;
                numSelectedRows = selectedRows.length;
                              

                for (int i=0; i<numSelectedRows; i++) {
                    row = (ArrayTableRow)mi_SelectedRows[i];
                    
                    // mark the array as activating
                    row.getCFWUpgradeStatus().setStatus( 2 );
                    
                    // update the GUI
                    m_ArrayTableModel.fireTableCellUpdated(m_ArrayTableModel.getRowForObject(row), 1 ); 

                    // The progress thread comes from the row's own coupler, with argument 1 and no
                    // further parameters.
                    downloadProgressThread = row.getCoupler().getDownloadProgressThread(1, null, null);
                    cfwDownloadAndActivateProgressListener = new CFWDownloadAndActivateProgressListener(m_ArrayTableModel, row);
                    // The listener is attached before execution so the row receives every progress
                    // event.
                    downloadProgressThread.addPropertyChangeListener(cfwDownloadAndActivateProgressListener);
                    
                    cfwDownloadAndActivateThreadPool.execute(downloadProgressThread);
                }
            } 
            // Cancel only hides the dialog. The close listener in showActivateConfirmationDialog
            // then re-checks the rows.
            if (getResponse().equals(DialogPanel.CANCEL_LABEL)) {
                setVisible(false);
            }
        }
        /**
         * Called after a close without commit, so the next time the dialog is shown the
         * confirmation has to be typed again.
         */
        public void clearConfirmationText() {
            
            mi_ConfirmationPanel.clearConfirmationText();            
        }
        /**
         * Enter clicks the default OK button only when it is enabled.
         */
        private class EnterKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
             if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                 if (mi_DefaultButton.isEnabled()) {
                     mi_DefaultButton.doClick();
                 }
             }
         }
    }
        
    }
    /**
     * Converts each coupler's current and staged firmware bytes to version strings and keeps the
     * couplers whose version pair needs a quiesced upgrade. The caller only checks whether the
     * result is empty.
     */
    private Vector<CFWDeviceCouplerInterfaceV2> getRC1ToRC2UpgradeableArrays(
            CFWDeviceCouplerInterfaceV2[] arrays) {
        int i, numArrays;
        Vector upgradeableArrays = new Vector();

        numArrays = arrays.length;

        for (i = 0; i < numArrays; i++) {
            CFWDeviceCouplerInterfaceV2 coupler = arrays[i];
            String currentVersion = Convert.toVersionString(coupler.getCurrentFirmwareByteArray());
            String stagedVersion = Convert.toVersionString(coupler.getStagedFirmwareByteArray());

            if (isRC1ToRC2Upgrade(currentVersion, stagedVersion)) {
                upgradeableArrays.add(coupler);
            } // end if
        } // for i

        return upgradeableArrays;
    }
    public boolean isRC1ToRC2Upgrade(String fromFWVersion, String toFWVersion) 
    {
        boolean upgradeable = false;  
        // The upgrade-check configuration is looked up separately for each version pair on every
        // call.
        Configuration config = Configuration.getUpgradeCheckConfiguration(fromFWVersion, toFWVersion);
        
        // the upgrade counts as RC1 to RC2 when the upgrade check configuration
        // requires the array to be quiesced before the upgrade
        if (config.isPropertyEnabled ("QUIESCE_ARRAY_BEFORE_UPGRADE" ))
        {
            upgradeable = true;
        }
        
        return upgradeable;
    } // isRC1ToRC2Upgrade

    /**
     * Problem dialog listing the status icon, name and current firmware of each row passed in.
     * Selecting a row shows how many problems its coupler has and describes them, using the
     * frame's DACstore and downgrade coupler vectors.
     */
    class CFWUpgradeProblemDialog extends MessagePanelWithMixedContents implements ListSelectionListener {
        Object[] mi_SelectedTableRows;
        JTable mi_StorageArrayTable;
        JTextArea mi_ProblemsTextArea = new JTextArea();
        JScrollPane mi_ProblemsScrollPane = new JScrollPane(mi_ProblemsTextArea);
         
        public CFWUpgradeProblemDialog(String title, 
                                       String text, 
                                       int type, 
                                       int button,
                                       boolean allowCancel,
                                       Object[] selectedTableRows)
        {
            super(title, text, type, button, allowCancel);
            mi_SelectedTableRows = selectedTableRows;
            
            JTable additionalInfoTable = null;
            Object[][] infoRows = null;
            String[] columnNames = { Resource.getString("UPGRADE_PROBLEM_COLUMN_1_NAME"),
                                     Resource.getString("UPGRADE_PROBLEM_COLUMN_2_NAME"),
                                     Resource.getString("UPGRADE_PROBLEM_COLUMN_3_NAME") };
            
            // Build 2D array of rows and columns
            infoRows = new Object[selectedTableRows.length][columnNames.length];
            
            for (int i = 0; i < selectedTableRows.length; i++) {
                ArrayTableRow row = (ArrayTableRow)selectedTableRows[i];
                infoRows[i][0] = row.getCFWUpgradeStatus();
                infoRows[i][1] = row.getArrayName();
                infoRows[i][2] = row.getCurrentFirmwareVersion();
            }
            
            JPanel tablePanel = new JPanel(new BorderLayout() );
            JLabel tableLabel; 
            tableLabel = new JLabel(Resource.getString("UPGRADE_PROBLEM_ARRAY_TABLE_NAME"));
            tableLabel.setDisplayedMnemonic(Resource.getChar("UPGRADE_PROBLEM_ARRAY_TABLE_NAME_MNEMONIC"));
            tableLabel.setLabelFor(mi_StorageArrayTable);
            JPanel labelPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
            labelPanel.add( tableLabel );
            tablePanel.add( labelPanel, BorderLayout.NORTH );
            
            additionalInfoTable = new JTable(infoRows, columnNames) {
                // The first column shows the upgrade status
                public Class<?> getColumnClass(int column) {
                    if (column == 0)
                        return CFWUpgradeStatus.class;
                    else
                        return super.getColumnClass(column);
                }
            };
            
            mi_StorageArrayTable = additionalInfoTable;
            mi_StorageArrayTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            ListSelectionModel selectionModel = mi_StorageArrayTable.getSelectionModel();
            selectionModel.addListSelectionListener(this);
            mi_StorageArrayTable.setDefaultRenderer(CFWUpgradeStatus.class, new CFWUpgradeProblemStatusCellRenderer() );
            mi_StorageArrayTable.setOpaque(false);
            mi_StorageArrayTable.setShowGrid( false );
            // The first row is selected after the listener is attached, so valueChanged fills the
            // problem details as soon as the dialog is built.
            if (mi_StorageArrayTable.getSelectionModel()!= null && (mi_StorageArrayTable.getModel().getRowCount() > 0)) {
                mi_StorageArrayTable.getSelectionModel().setSelectionInterval(0,0);
            }
            tableLabel.setLabelFor(mi_StorageArrayTable);
            JScrollPane scrollArea = new JScrollPane(mi_StorageArrayTable);
            // need to set the width and height of the table in the same manner as the multi-select dialog
            scrollArea.setPreferredSize(new Dimension(350, 100));
            scrollArea.getViewport().setBackground(Color.WHITE);
            tablePanel.add(scrollArea, BorderLayout.CENTER);
            
            addMessageComponent(tablePanel);
            
            JPanel problemDetailsPanel = new JPanel(new BorderLayout());
            JLabel problemDetailsLabel = new JLabel(Resource.getString("PROBLEM_DETAILS_LIST_LABEL"));
            problemDetailsLabel.setDisplayedMnemonic( Resource.getChar("PROBLEM_DETAILS_LIST_LABEL_MNEMONIC") );
            problemDetailsLabel.setLabelFor(mi_ProblemsTextArea);
            JPanel problemLabelPanel = new JPanel( new FlowLayout(FlowLayout.LEFT) );
            problemLabelPanel.add( problemDetailsLabel );
            problemDetailsPanel.add( problemLabelPanel, BorderLayout.NORTH );
            problemDetailsPanel.add(mi_ProblemsScrollPane, BorderLayout.CENTER);
            problemDetailsPanel.setPreferredSize(new Dimension(350, 200));
            addMessageComponent(problemDetailsPanel);
            
            if (button == 5) {
                addMessage(Resource.getString("UPGRADE_PROBLEM_DIALOG_FINAL_MESSAGE"));
            }
        }
        
        /**
         * Finds the coupler of the selected row by matching the array name in column 1, then
         * writes a problem count and one section per problem into a new document. Membership in
         * both vectors gives 2, in one gives 1, and in neither gives 0 with the no-problems line.
         * With nothing selected, an empty document is shown.
         */
        public void valueChanged(ListSelectionEvent e) 
        {        
            HTMLDocumentWrapper problemsDocument = new HTMLDocumentWrapper();
            Integer errorCount = 0;
            CFWDeviceCouplerInterfaceV2 selectedCoupler=null;
            if (e.getValueIsAdjusting()) return;
            if ( mi_StorageArrayTable.getSelectedRow() != - 1) {
            
                String celValue;
                
                // Column 1 holds the array name as a String, so the cast depends on the table
                // layout built in the constructor.
                celValue = (String )(mi_StorageArrayTable.getModel().getValueAt(mi_StorageArrayTable.getSelectedRow(), 1));
                    
                for (int i = 0; i < mi_SelectedTableRows.length; i++) {
                    ArrayTableRow row = (ArrayTableRow)mi_SelectedTableRows[i];
                    // Names are compared rather than row objects, so when two rows share a name
                    // the last one wins.
                    if (row.getArrayName().equals(celValue)) {
                        selectedCoupler= row.getCoupler();
                    }      
                }
               
                if((m_DACStoreIncompatibleCouplers.contains(selectedCoupler))&&(m_DowngradeCouplers.contains(selectedCoupler))){
                    errorCount = TWO_ERROR_COUNT;
                }
                
                else if(m_DACStoreIncompatibleCouplers.contains(selectedCoupler) || m_DowngradeCouplers.contains(selectedCoupler) ){
                    errorCount = ONE_ERROR_COUNT;
                }
                
                problemsDocument.setFontSizeToDefault();
                problemsDocument.addText(MessageFormat.format(Resource.getString("NUMBER_OF_PROBLEMS"), errorCount), 1);
                problemsDocument.addNewLine();
                problemsDocument.addNewLine();
               
                if(m_DACStoreIncompatibleCouplers.contains(selectedCoupler)){
                    problemsDocument.addText(Resource.getString("DAC_STORE_PROBLEM_HEAD"), 1);
                    problemsDocument.addNewLine();
                    problemsDocument.addText(Resource.getString("DAC_STORE_PROBLEM_MESSAGE"));
                    problemsDocument.addNewLine();
                }
     
                if(m_DowngradeCouplers.contains(selectedCoupler)){
                    problemsDocument.addText(Resource.getString("FIRMWARE_DOWNGRADE_PROBLEM_HEAD"), 1);
                    problemsDocument.addNewLine();
                    problemsDocument.addText(Resource.getString("FIRMWARE_DOWNGRADE_PROBLEM_MESSAGE"));
                    problemsDocument.addNewLine();
                }

                if((!m_DACStoreIncompatibleCouplers.contains(selectedCoupler)) && (!m_DowngradeCouplers.contains(selectedCoupler))){
                    problemsDocument.addText(Resource.getString("NO_PROBLEMS_DETECTED"));
                    problemsDocument.addNewLine();
                }
            }
            
            // JViewport holds a single view, so adding the new editor pane replaces the previous
            // document.
            mi_ProblemsScrollPane.getViewport().add(problemsDocument.getEditorPane());
            
            
        }
    }
    /**
     * Draws a CFWUpgradeStatus cell as its status icon alone, centered.
     */
    public class CFWUpgradeProblemStatusCellRenderer extends DefaultTableCellRenderer {
        public CFWUpgradeProblemStatusCellRenderer() {
        }
        
        public Component getTableCellRendererComponent(
         JTable table,Object value,
            boolean isSelected,boolean hasFocus,
             int row, int column) {
            // the value object should be an object of CFWUpgradeStatus which contains a status object
             CFWUpgradeStatus status = (CFWUpgradeStatus)value;
            
             // Configure the component with the specified value
             super.getTableCellRendererComponent(
                table,value,isSelected,hasFocus,
                    row,column);
             
             // The superclass call sets the text from the value's string form, so alignment and
             // icon are set after it and the text is removed below.
             setHorizontalAlignment(CENTER);
             setIcon(status.getStatusIcon());
            
             // clear out any leftover text - this is necessary, as the renderer is reused 
             // and text from previous renders is common
             setText( null );
                        
             return this;
        }
    }
  
    
}  // END: CFWUpgradeUtilFrame
