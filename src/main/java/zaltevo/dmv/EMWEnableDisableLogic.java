/*
 * Works out which menu actions are enabled for the current device view and returns them as the
 * inherited m_BitSet, indexed by the int constants below. getBitSet runs setEnables on the
 * selected nodes and then clearFirmwareInventory over every node the node provider holds.
 * setEnables starts with the superclass setAll() and from then on only clears bits, so each rule
 * can only disable an action and the order of the clears among themselves does not matter. The bit
 * set is rebuilt on every call, and the data argument is ignored.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.shared.AbstractEnableDisableLogic;
import zaltevo.trace.Trace;

import java.util.BitSet;
import java.util.logging.Level;

class EMWEnableDisableLogic extends AbstractEnableDisableLogic {

    /**
     * Each constant is a bit index into m_BitSet, so the values must stay distinct and match the
     * menu items the superclass maps them to.
     */
    public static final int ADD_DEVICE = 0;
    public static final int REMOVE_DEVICE =  1;
    public static final int CONFIGURE_DESTINATIONS = 2;
    public static final int COMMENT = 3;
    public static final int BY_NAME = 4;
    public static final int BY_STATUS = 5;
    public static final int BY_MANAGEMENT_TYPE = 6;
    public static final int BY_COMMENT = 7;
    public static final int PARTIALLY_MANAGED = 8;
    public static final int AUTO_DISCOVER = 9;
    public static final int RESCAN = 10;
    public static final int MANAGE_DEVICE = 11;
    public static final int EXECUTE_SCRIPT = 12;
    public static final int LOAD_STORAGE_ARRAY_CONFIG = 13;
    public static final int HELP_CONTENTS = 14;
    public static final int HELP_ABOUT = 15;
    public static final int LOCATE_DEVICE = 16;
    public static final int RENAME = 17;
    public static final int REFRESH = 18;
    public static final int REMOVE_ARRAY_CONNECTION = 19;
    public static final int UPGRADE_CONTROLLER_FIRMWARE = 20;
    public static final int FIRMWARE_INVETORY = 21;
    public static final int REMOTE_STATUS_NOTIFICATION = 22;
    public static final int COLLECT_SUPPORT_DATA = 23;
        
    Object m_EnableLock = new Object(); //Serves as a Lock on the EnableLogic
    /**
     * Read once per instance; any value other than a case-insensitive "true" clears
     * LOAD_STORAGE_ARRAY_CONFIG whenever exactly one non-null node is selected.
     */
    private final boolean ENABLE_LOAD_CONFIGURATION = Resource.getString("ENABLE_LOAD_CONFIGURATION").equalsIgnoreCase("true");
    private MainScreen m_MainScreen;
	
    public EMWEnableDisableLogic(MainScreen mainScreen) {
        m_MainScreen = mainScreen;
    }

    /**
     * clearFirmwareInventory must run after setEnables, because setEnables begins with setAll(),
     * which would otherwise undo the FIRMWARE_INVETORY clear.
     */
    public BitSet getBitSet(Object data) {
        setEnables(m_MainScreen.getDeviceView().getSelectedNodes());
        clearFirmwareInventory(m_MainScreen.getDeviceModel().getNodeProvider().getNodes());
        return m_BitSet;
    }

    private void setEnables(DeviceNode[] nodes) {
        
        setAll();
        
        // With no selection only the sort items can be cleared here, and only when the table shows
        // zero rows; the other actions keep their setAll() state unless the tab and array checks
        // at the end clear them.
        if(nodes == null || nodes.length <= 0) { //If the nodes vector is null or no nodes in it
            if( m_MainScreen.getDeviceModel().getDeviceTableModel().getRowCount() == 0) { //Devices display is Empty
                //// Disable sort menus when there are no devices in view
                m_BitSet.clear(BY_NAME);
                m_BitSet.clear(BY_STATUS);
                m_BitSet.clear(BY_MANAGEMENT_TYPE);
                m_BitSet.clear(BY_COMMENT);
            }
        } else {
            // PARTIALLY_MANAGED is cleared only when something is selected and the device model
            // reports no incomplete paths.
            if(!m_MainScreen.getDeviceModel().hasIncompletePaths()) {
                m_BitSet.clear(PARTIALLY_MANAGED);
            }

            //// Disable ADD, REMOVE, AUTO_DISCOVER and REFRESH if Long Running Operation is active
    		switch(m_MainScreen.getLongRunningOperation()) {
                // Long-running operation codes 1, 2 and 7 share this rule; any other code leaves
                // these four actions alone.
                case 1:
                case 2:
                case 7:
                    m_BitSet.clear(ADD_DEVICE);
                    m_BitSet.clear(REMOVE_DEVICE);
                    m_BitSet.clear(AUTO_DISCOVER);
                    m_BitSet.clear(REFRESH);
                    break;
                default:
                    break;
            }

            //// If any more than one device is selected...
            if(nodes.length != 1) {
                m_BitSet.clear(CONFIGURE_DESTINATIONS);
                m_BitSet.clear(COMMENT);
                m_BitSet.clear(MANAGE_DEVICE);
                m_BitSet.clear(EXECUTE_SCRIPT);
                m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                m_BitSet.clear(LOCATE_DEVICE);
                m_BitSet.clear(RENAME);
                m_BitSet.clear(REMOVE_ARRAY_CONNECTION);
                m_BitSet.clear(COLLECT_SUPPORT_DATA);
            } else if(nodes[0] != null) {
                DomainNode node = nodes[0].getDomainNode();
                int nodeType = node.getNodeType();

                //// If anything other than a storage array is selected, disable...
                if(nodeType != 2) {
                    m_BitSet.clear(EXECUTE_SCRIPT);
                    m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                    m_BitSet.clear(MANAGE_DEVICE);
                    m_BitSet.clear(COMMENT);
                    m_BitSet.clear(LOCATE_DEVICE);
                    m_BitSet.clear(RENAME);
                }

                //// Destinations can only be configured for node types 0, 1 and 2
                if(nodeType != 2 && nodeType != 0 &&
                        nodeType!= 1) {
                	m_BitSet.clear(CONFIGURE_DESTINATIONS);    			
                }

                //// Some node types cannot be removed
                if(	nodeType == 0 || 
                    nodeType == 5 ||
                    nodeType == 6 || 
                    nodeType == 10 ||
                    nodeType == 8) {

                    m_BitSet.clear(REMOVE_DEVICE);
                }
                if(nodeType == 10)
                    m_BitSet.clear(CONFIGURE_DESTINATIONS);    			
                if(nodeType != 1) {

                    // The map of open script frames is keyed by the domain node, and its values
                    // are cast to ScriptEngineJFrame. An open script view blocks EXECUTE_SCRIPT
                    // and an open script engine blocks LOAD_STORAGE_ARRAY_CONFIG, so at most one
                    // of the two frames can be opened for a node.
                    ScriptEngineJFrame sef = (ScriptEngineJFrame)m_MainScreen.getDeviceModel().getOpenScriptEngineMap().get(node);
                    if(sef != null) { //Ensure that only one Script Engine or Script View is open at a given time for any given storage array
                        if(!sef.isScriptEngineFrame()) //If Script View is open, disable execute script
                            m_BitSet.clear(EXECUTE_SCRIPT);
                        else //If Script Engine is open, disable load storage array configuration
                            m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                    }
                }

                if(!ENABLE_LOAD_CONFIGURATION)
                    m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);

                if(nodeType == 2) {
                    // The cast relies on type-2 nodes being SADeviceNode instances; any other
                    // class would throw ClassCastException here.
                    SADeviceNode deviceNode = (SADeviceNode)node;

                    if(deviceNode.isUnsupportedArray()) { //Unsupported arrays cannot be configured, scripted, located or renamed
                        m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
                        m_BitSet.clear(EXECUTE_SCRIPT);
                        m_BitSet.clear(LOCATE_DEVICE);
                        m_BitSet.clear(RENAME);
                    }
                }
            }
        } 

        // On tab index 1 these clears apply whatever the selection, on top of everything decided
        // above.
        if(m_MainScreen.getSelectedTabIndex() == 1) {
            m_BitSet.clear(BY_NAME);
            m_BitSet.clear(BY_STATUS);
            m_BitSet.clear(BY_MANAGEMENT_TYPE);
            m_BitSet.clear(BY_COMMENT);
            m_BitSet.clear(RENAME);
            m_BitSet.clear(REMOVE_DEVICE);
            m_BitSet.clear(COMMENT);
            m_BitSet.clear(CONFIGURE_DESTINATIONS);
            m_BitSet.clear(REMOTE_STATUS_NOTIFICATION);
            m_BitSet.clear(REFRESH);
            m_BitSet.clear(MANAGE_DEVICE);
            m_BitSet.clear(LOCATE_DEVICE);
            m_BitSet.clear(EXECUTE_SCRIPT);
            m_BitSet.clear(LOAD_STORAGE_ARRAY_CONFIG);
        }

        //disable Upgrade Controller Firmware if there aren't any arrays
        if(!m_MainScreen.getDeviceModel().getNodeProvider().hasAtLeastOneArray())
            m_BitSet.clear(UPGRADE_CONTROLLER_FIRMWARE);
    }

    /**
     * Scans for the first type-2 node that is neither unmanageable nor unsupported and has status
     * 2 or 3, then stops. An exception on one node is logged and the scan moves on. An empty array
     * finds nothing, so FIRMWARE_INVETORY is cleared.
     */
    private void clearFirmwareInventory(DomainNode[] nodes) {
        SADeviceNode saDeviceNode = null;
        boolean hasSupportedArrays = false;

        for(DomainNode node:nodes) {
            if(node.getNodeType() == 2) {
                saDeviceNode = (SADeviceNode)node;
                try {
                    if(!(saDeviceNode.isArrayUnmanageable() || saDeviceNode.isUnsupportedArray()) &&
                            (saDeviceNode.getStatus() == 2 ||
                            saDeviceNode.getStatus() == 3)){
                        hasSupportedArrays = true;
                        break;
                    }
                }catch(Exception e){
                    Trace.println(79, Level.SEVERE, 
                                    "Unexpected exception while clearing Firmware Inventory menu");
                    Trace.printStackTrace(79, Level.SEVERE, e);
                }
            }
        }
        if(!hasSupportedArrays)
            m_BitSet.clear(FIRMWARE_INVETORY);
    }
}
