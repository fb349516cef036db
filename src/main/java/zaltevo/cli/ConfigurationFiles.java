package zaltevo.cli;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPAlertSetting;
import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DMVHostNode;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.EMWServiceBroker;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.OperationProgressEvent;
import zaltevo.dmv.internal.OperationProgressListener;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SANicAndLocationInfo;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.internal.ServerNode;
import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.LinkPath;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.SALinkPath;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.SAIdentifier;
import zaltevo.v1084api04.symbol.SYMbolAPIClientV1;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * Implements the cli configuration file layer.  Allows adding and removing arrays from a configuration and also setting the configuration settings.
 */
public class ConfigurationFiles {

    /**
     * Set only by getDeviceCoupler and kept between calls, so a later call that passes a null
     * saName still matches on the name stored here.
     */
    private String m_SAName;
    /**
     * Set only when saName is null. getDeviceCoupler consults it only while m_SAName is still
     * null.
     */
    private String m_WWName;
    private DmvDataStore m_DataStore;
    private NodeProvider m_NodeProvider;
    /**
     * Replaced only when loadSAData succeeds. After a failed load it keeps the data of the
     * previous device.
     */
    private SAData m_SAData;
    private EMWServiceBroker m_EMWServiceBroker = null;
    private final String BLANK_STRING = "";
    /** Property representing line separator string. */
    private final String NEW_LINE = System.getProperty("line.separator");
    /** System property that forces the use of m_ForcedDeviceManager. */
    private String m_DevelopmentModeProperty = Resource.getString("FORCE_PROPERTY");
    /** The device manager class used when the force property is set. */
    private String m_ForcedDeviceManager = "zaltevo.v1084api04.Manager";
    
    /**
     * Created on first use by getCollectSupportDataCLI and reused after that.
     */
    private CollectSupportDataCLI m_CollectSupportDataCLI;

    /** 
     * Instantiates the ConfigurationFiles with a DmvDataStore and a NodeProvider so that an interface can be provided that allows the accessing of the configuration information provided by EMW.
     * @throws NodeProviderException .
     * @throws DataStoreException .
     */
    public ConfigurationFiles () throws NodeProviderException, DataStoreException {
        // The data store must exist before the node provider, because the provider is built on it
        // and the preference store reads from both.
        m_DataStore = new DmvDataStore (true); // Instantiate dataStore
        m_NodeProvider = new NodeProvider (m_DataStore); // Instantiate nodeProvider with dataStore as param
        PreferenceStore.getInstance(m_DataStore.getDataStore(), m_NodeProvider); // Initialize preference store with nodes
        SYMbolDeviceFactory sdf = new SYMbolDeviceFactory (m_NodeProvider);
        // The SYMbol factory is registered here so that nodes read from the store, and later
        // discoveries, can be resolved into SYMbol devices.
        m_NodeProvider.addDeviceFactory (sdf);
        // The broker is taken once from the provider. getDeviceCoupler uses it to connect every
        // coupler it builds.
        m_EMWServiceBroker = m_NodeProvider.getServiceBroker();
    }

    /**
     * Queries the existing store for a list of SA devices.
     * Builds and displays list of SA Devices.
     * @param useIpAddress - if true use IP address to identify device.
     * @param showWwn - if true use WW Name to identify device.
     * @param showStatus - if true show status.
     * @throws CLIException .
     */
    public void displayDevices (boolean useIpAddress, boolean showWwn, boolean showStatus) throws CLIException {
        // Builds one output row for each pair of SA device and parent node whose type is not 10.
        // The rows are kept in a map of parallel lists keyed by column name ("name", "WWN",
        // "hostAddr", "status"), and index j in every list belongs to the same row.
        boolean     found = false;
        int         i;
        int         j;
        HashMap     nodeAddressHash = new HashMap();
        DomainNode  domainNodes[];
        DomainNode  host[] = null;
        String      statusString = null;

        domainNodes = m_NodeProvider.getNodes(); //enumerate through all devices in store

        // An empty store and a store with no SA devices both fail with the same error code 2.
        if (domainNodes == null || domainNodes.length < 1) {
            throw new CLIException(2);
        }
        
        for (i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof SADeviceNode) {
                // The status is queried once per device and then repeated on each of that device's
                // rows.
                if (showStatus) {
                    statusString = queryNodeStatus(domainNodes[i]);
                } // if
                host = domainNodes[i].getDirectParentNodes();
                
                for (j = 0; j < host.length; j++) {
                    if (host[j].getNodeType() != 10) {
                        found = true;
                        nodeAddressHash = computeNodeAddress(nodeAddressHash, host[j], domainNodes[i], useIpAddress, showWwn);    
                        // The status list is filled only when showStatus is set, so it stays as
                        // long as the name list.
                        if (showStatus){
                            ArrayList statusList = null;
                            if (nodeAddressHash.containsKey("status")) {
                                statusList = (ArrayList) nodeAddressHash.get("status");   
                            } else {
                                statusList = new ArrayList();
                            }
                            statusList.add(statusString);
                            nodeAddressHash.put("status", statusList);
                        } // if
                    } // if
                } // for
            } // if
        } // for

        if (found) {
            //format string!!!
            String format = formatString(nodeAddressHash);
            for (j = 0; j < ((ArrayList)nodeAddressHash.get("name")).size(); j++) {
                if (showWwn) {
                    // The argument order must follow the column order in formatString (name, WWN,
                    // hostAddr, status). A trailing null status is passed when there is no status
                    // column; the format has no specifier for it, so it is never printed.
                    System.out.format(format, ((ArrayList)nodeAddressHash.get("name")).get(j), ((ArrayList)nodeAddressHash.get("WWN")).get(j), ((ArrayList)nodeAddressHash.get("hostAddr")).get(j), (nodeAddressHash.containsKey("status"))? (String)((ArrayList)nodeAddressHash.get("status")).get(j): null);
                } else {
                    System.out.format(format, ((ArrayList)nodeAddressHash.get("name")).get(j), ((ArrayList)nodeAddressHash.get("hostAddr")).get(j), (nodeAddressHash.containsKey("status"))? (String)((ArrayList)nodeAddressHash.get("status")).get(j): null);
                } // if
                // The format string ends without a line separator, so each row is ended here.
                System.out.println(BLANK_STRING);
            } // for
        } else {
            throw new CLIException(2);
        } // if
    }

    /**
     * Returns the length of the longest string in the named column. A column with no entries gives
     * 0.
     */
    private int getColumnWidth (HashMap nodeAddressText, String column) {
        int maxColumnWidth = 0;
        ArrayList list = (ArrayList)nodeAddressText.get(column);
        for (int i = 0; i < list.size(); i++) {
            if (((String)list.get(i)).length() > maxColumnWidth) {
                maxColumnWidth = ((String)list.get(i)).length();
            } // if
        } // for
        return maxColumnWidth;
    }

    /**
     * Prepares format string based on what is in the hashtable.
     * @param nodeAddressText table that contains nodes contents.
     * @return format string.
     */
    public String formatString (HashMap<String, ArrayList<String>> nodeAddressText) {
        // Builds one positional, left-justified specifier for each column present, padded two
        // characters past its widest entry. For example, a name column 8 wide and a hostAddr
        // column 14 wide give "%1$-10s%2$-16s". Positions count only the columns present, so the
        // argument order in displayDevices must match propertyName.
        StringBuffer s = new StringBuffer();
        int numColumns = 0;
        int temp = 0;
        String[] propertyName = {"name", "WWN", "hostAddr", "status", "alerts"};

        for (int i = 0; i < propertyName.length; i++) {
            if (nodeAddressText.containsKey(propertyName[i])) {
                temp = getColumnWidth(nodeAddressText, propertyName[i]);
                numColumns++;
                s.append("%" + Integer.toString(numColumns) + "$-" + Integer.toString(temp + 2) + "s");
            } // if
        } // for

        return s.toString();
    }

    /**
     * Looks through store and removes the named device.
     * @param saName Symbol array name.
     * @param serverName server name.
     * @param saWWName World wide name (SAID).
     * @throws CLIException .
     */
    public void removeDevice (String saName, String serverName, String saWWName) throws CLIException {
        DomainNode deviceDomainNode = getNodeToRemove(saName, serverName, saWWName);
        DomainNode isolatedParentNode = null;

        if (deviceDomainNode == null) {
            throw new CLIException(9);
        }

        // if this is the last virtual domain in a host
        if ((deviceDomainNode.getNodeType() == 2) && (deviceDomainNode.getDirectParentNodes()[0].getDirectChildNodes().length == 1)) {
            // Only a parent of type 1 is removed together with its last child.
            if (deviceDomainNode.getDirectParentNodes()[0].getNodeType() == 1) {
                // remove parent host domain also
                isolatedParentNode = deviceDomainNode.getDirectParentNodes()[0];
            } // if
        } // if
        
        // remove specified node
        m_NodeProvider.removeNode(deviceDomainNode, this); // And remove from node Provider

        if (isolatedParentNode != null) {
            m_NodeProvider.removeNode(isolatedParentNode, this); // And remove from node Provider
        } // if
    }

    /**
     * Looks through store and lists devices alerts.
     * @param useIpAddress - if true use IP address to identify device.
     * @param showWwn - if true use WW Name to identify device.
     * @param showStatus - if true show status.
     * @throws CLIException .
     */
    public void displayAlerts (boolean useIpAddress, boolean showWwn, boolean showStatus) throws CLIException {
        boolean     found = false;
        int         i;
        int         j;
        // Collects the per-device section while the nodes are walked. It is printed only after the
        // mail server and group sections.
        StringBuffer alert = new StringBuffer();
        DomainNode  domainNodes[];
        DomainNode  host[];
        StringBuffer alertSettings = null;
        String      statusString = null;

        domainNodes = m_NodeProvider.getNodes(); //enumerate through all devices in store

        if (domainNodes == null || domainNodes.length < 1) {
            throw new CLIException(2);
        }

        for (i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof SADeviceNode) {
                found = true;
                if (showStatus){
                    statusString = queryNodeStatus(domainNodes[i]);
                }
                host = domainNodes[i].getDirectParentNodes();

                for (j = 0; j < host.length; j++) {
                    if (host[j].getNodeType() == 10) continue; // as in displayDevices
                    // Writes one entry for each pair of device and parent, in the form address
                    // line, optional status, then alert settings.
                    alert.append(NEW_LINE);
                    alert.append(getNodeAddress(host[j], domainNodes[i], useIpAddress, showWwn));
                
                    if (showStatus){
                        alert.append(Resource.getString("TAB_SPACE"));
                        alert.append(statusString);
                    }
                    alertSettings = new StringBuffer();
                    // A device under the direct-managed organizer (type 5) shows only its own
                    // alerts. A device under a host agent also shows the alerts set on that
                    // server.
                    if (host[j].getNodeType() == 5) {
                        alertSettings.append(getAlertSettings(domainNodes[i]));
                    } else if (host[j] instanceof ServerNode) {
                        alertSettings.append(getAlertSettings(domainNodes[i]));
                        alertSettings.append(getAlertSettings(host[j]));
                    } // if

                    // An entry with no alert destinations shows "NONE" instead of an empty block.
                    if (alertSettings.length() == 0) {
                        alertSettings.append(NEW_LINE);
                        alertSettings.append(Resource.getString("TAB_SPACE"));
                        alertSettings.append(Resource.getString("NONE"));
                    }
                    alertSettings.append(NEW_LINE);
                    alert.append(alertSettings);
                } // for
            } // if
        } // for

        if (found) {
            // Global settings come first: mail server, then all devices (type 0), then each
            // organizer that exists in the store.
            System.out.println(getMailServer());
            System.out.print(NEW_LINE + Resource.getString("ALERT_GLOBAL_HEADER") + 
                             NEW_LINE + NEW_LINE + Resource.getString("ALL_DEVICES"));
            System.out.println(getGroupAlertSettings(0) + NEW_LINE);
            // The organizer is looked up without throwing, so a store without that organizer just
            // leaves out its section.
            if (getOrganizerNode (Resource.getString("DIRECT_MANAGED_SA"), domainNodes, false) != null) {
                System.out.print(Resource.getString("DIRECT_MANAGED_SA"));
                System.out.println(getGroupAlertSettings(5) + NEW_LINE);
            } // if
            if (getOrganizerNode (Resource.getString("HOST_AGENT_MANAGED_SA"), domainNodes, false) != null) {
                // The lookup uses HOST_AGENT_MANAGED_SA, but the label printed is HOST_AGENT_SA.
                System.out.print(Resource.getString("HOST_AGENT_SA"));
                System.out.println(getGroupAlertSettings(6) + NEW_LINE);
            } // if
            System.out.println(Resource.getString("ALERT_LOCAL_HEADER") + NEW_LINE);
            // The header is inserted at the front because the entries were appended before it was
            // known that any device exists.
            alert.insert(0, Resource.getString("STORAGE_ARRAY_HEADER") + NEW_LINE);
            System.out.println(alert);
        } else {
            throw new CLIException(2);
        }
    }

    /**
     * Calls on the NodeProvider to find the device and returns a DeviceCoupler.
     * @param saName SA name.
     * @param saWWName World wide name (SAID).
     * @return a device coupler.
     * @throws CLIException .
     * @throws java.lang.ClassNotFoundException .
     * @throws java.lang.InstantiationException .
     * @throws java.lang.IllegalAccessException .
     * @throws zaltevo.shared.DeviceCouplerCreationException .
     */
    public DeviceCoupler getDeviceCoupler (String saName, String saWWName) throws CLIException, ClassNotFoundException, InstantiationException, IllegalAccessException, DeviceCouplerCreationException {
        boolean     nameFound = false;
        int         saCount = 0;
        int         i = 0;
        String      coupler = null;
        LinkPath    paths[] = null;
        SALinkPath  saPaths[] = null;

        // A blank name is matched against the display name used for unnamed arrays. Names win over
        // WWNs, and a WWN is recorded only when no name is given.
        if (saName != null) {
            if (saName.equals(BLANK_STRING)) {
                m_SAName = Resource.getString ("NODE_UNNAMED_NAME");
            } else {
                m_SAName = saName;
            } // if
        } else if (saWWName != null) {
            m_WWName = saWWName;
        }

        DomainNode[] nodes = m_NodeProvider.getNodes(); //enumerate through all devices in store

        //check to see if controller exists that matches this name/WWN

        for (i = 0; i < nodes.length; i++) {
            if (nodes[i] instanceof SADeviceNode) {
                saCount++;
                // With a stored name, match the name ignoring case. Otherwise match the WWN
                // ignoring case, or, when no WWN is stored either, match every SA device.
                if (m_SAName != null ? m_SAName.equalsIgnoreCase(nodes[i].getName())
                        : (m_WWName == null || m_WWName.equalsIgnoreCase(nodes[i].getWorldWideName()))) {
                    // A second match makes the selection ambiguous, and the call fails with code
                    // 1.
                    if (nameFound) {
                        throw new CLIException(1);
                    } else {
                        nameFound = true;
                        paths = nodes[i].getLinkPaths();
                        // The management class name comes from the controller itself, so at least
                        // one link path must answer here or the call fails with code 4.
                        loadSAData(paths);
                        String tm = null;
                        // Compares the package part of the management class (the text before its
                        // last '.') with the cutoff by string order. For "a.b.Manager" the
                        // compared text is "a.b". A package that sorts at or before the cutoff is
                        // handled by the unsupported-array coupler.
                        if (Resource.getString("UNSUPPORTED_ARRAY_CUTOFF_MANAGEMENT_CLASS_NAME").compareTo(m_SAData.getManagementClassName().substring(0,m_SAData.getManagementClassName().lastIndexOf('.'))) >=0) {
                                coupler = Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME");
                        } else {
                                coupler = m_SAData.getManagementClassName();
                        }

                        try {
                          // Any value in the force property, even an empty one, overrides the
                          // chosen coupler class. An exception while reading the property leaves
                          // the choice unchanged.
                          tm = System.getProperty(m_DevelopmentModeProperty);
                          if (tm != null) {
                              coupler = m_ForcedDeviceManager;
                          }
                        } catch (Exception e) {}
                    }
                }
            }
        }
        // A store with no SA devices fails before any name or WWN error is reported.
        if (saCount == 0) {
            throw new CLIException(2);
        }
        
        if (!nameFound) {
            // getNode is called only to raise the more specific error (3 for an unknown name, 5
            // for an unknown WWN).
            if (m_SAName != null) {
                if (getNode(null, nodes, saName, saWWName) == null) {
                    throw new CLIException(3);
                }
            } else if (m_WWName != null) {
                if (getNode(null, nodes, saName, saWWName) == null) {
                    throw new CLIException(5);
                }
            }
        }

        // The coupler takes SALinkPath values, so every link path of the device must be an
        // SALinkPath.
        saPaths = new SALinkPath[paths.length];

        for (i = 0; i < paths.length; i++) {
            saPaths[i] = (SALinkPath)paths[i];
        }

        // The coupler class is loaded by name and built through its no-argument constructor.
        DeviceCoupler couplerFinal = (DeviceCoupler)Class.forName(coupler).newInstance();
        // The unsupported coupler needs the real management class name, and it must be set before
        // initialization.
        if (Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME").equalsIgnoreCase(coupler)) {
           ((UnsupportedSADeviceCoupler)couplerFinal).setManagementClassName( m_SAData.getManagementClassName() );
        }

        // The coupler is initialized with its paths first and only then connected to the broker's
        // services.
        couplerFinal.initialization (saPaths);
        m_EMWServiceBroker.connectCouplerServices (couplerFinal);
        return couplerFinal;
    }

    /** 
     * Return the SA data that is being stored.
     * In order to get this data call loadSAData prior to calling this method.
     * @return Symbol controller cached data.
     */
    public SAData getSAData () {
        return m_SAData;
    }

    /**
     * Calls on EMW to find the device for either SYMbol or other systems.
     * @param address host name or IP address.
     * @throws CLIException .
     */    
    public void discoverDevices (String address) throws CLIException {
        // A null address leaves the vector empty, which makes the overload below run a full auto
        // discovery.
        Vector addrs = new Vector (1, 1);
        try {
            if (address != null)
                addrs.addElement (InetAddress.getByName (address));
            
            discoverDevices (addrs, true);
        } catch (UnknownHostException e) {
            // A name that cannot be resolved is reported with the same code as a failed discovery.
            throw new CLIException (4);
        }
    }
    
    /**
     * Calls on EMW to find the device for either SYMbol or other systems.
     * @param addresses array of addresses to override normal discovery process.
     * @param isVerboseMode if this is in verbose mode?
     * @throws CLIException .
     */    
    public void discoverDevices (Vector addresses, boolean isVerboseMode) throws CLIException {
        boolean discoverError = false;
        Object[] arguments = new Object[1];
        StringBuffer errorBuf = new StringBuffer();

        if (addresses.size() > 0) {
            for (Enumeration enumeration = addresses.elements(); enumeration.hasMoreElements();) {
                // The error flag is reset for each address, but errorBuf is not. The first failing
                // address therefore ends the loop with code 4, and later addresses are not tried.
                discoverError = false;
                InetAddress inetAddress = (InetAddress)enumeration.nextElement();
                arguments[0] = inetAddress.getHostAddress();
                try {
                    m_NodeProvider.discoverDevices (inetAddress);
                } catch (NodeProviderException e) {
                    discoverError = true;
                    errorBuf.append (MessageFormat.format (Resource.getString("NO_DEVICE_DISCOVERED"), arguments));
                    errorBuf.append (NEW_LINE);
                }
                
                // The flush runs even when discovery failed, and a failed flush counts as a failed
                // discovery for this address.
                try {
                    m_NodeProvider.flush();
                } catch (DataStoreException dse){
                    discoverError = true;
                    errorBuf.append (MessageFormat.format (Resource.getString("NO_DEVICE_DISCOVERED"), arguments));
                    errorBuf.append (NEW_LINE);
                }
                
                if (isVerboseMode) {
                    if (discoverError) {
                        if (arguments[0] == null) {
                            arguments[0] = Resource.getString("NO_ERROR_MESSAGE_RETURNED");
                        }
                        System.out.println (MessageFormat.format (Resource.getString("AUTO_DISCOVERY_UNSUCCESSFUL"), arguments));
                    } else
                        System.out.println (MessageFormat.format (Resource.getString("DEVICE_DISCOVERED"), arguments));
                }
                // The exception carries the accumulated messages, so the caller sees which address
                // failed.
                if (errorBuf.length() > 0) {
                    throw new CLIException (4, errorBuf.toString());
                }
            }
        } else {
            OperationProgressListener listener = new OperationProgressListener() {
                @Override
                public void operationProgressed (OperationProgressEvent e) {
                    // Progress events other than type 2 print a progress mark on the same line.
                    // Type 2 ends the line and reports success.
                    if (e.getEventType() != 2)
                        System.out.print (Resource.getString("PROGRESS_INDICATOR"));
                    else {
                        System.out.println ();
                        System.out.println (Resource.getString("AUTO_DISCOVERY_SUCCESSFUL"));
                    }
                }
            };
            m_NodeProvider.addOperationProgressListener (listener);
            System.out.println (Resource.getString("AUTO_DISCOVERY_STARTING"));
            try {
                m_NodeProvider.startAutoDiscovery();
            } catch (Exception e) {
                throw new CLIException (4);
            } finally {
                // The listener is removed on every exit, so it never receives events from a later
                // operation.
                m_NodeProvider.removeOperationProgressListener (listener);
            }
        }
    }


    /** 
     * Return the current EMW Service Broker instance.
     * @return EMW Service Broker instance.
     */
    EMWServiceBroker getEMWServiceBroker () {
        return m_EMWServiceBroker;
    }

    /**
     * Sets mail server information to configuration.
     * @param serverName is the name or IP address of mail server.
     * @param serverAddr is the mail sender address.
     * @throws java.net.UnknownHostException .
     * @throws DataStoreException .
     */
    public void setMailServerData (String serverName, String serverAddr) throws UnknownHostException, DataStoreException {
        // Both values are set before setAlertGlobals is called, so they are applied together.
        AlertManager alertManager = new AlertManager (m_DataStore, m_NodeProvider);
        alertManager.setMailServerName (serverName, true);
        alertManager.setMailSenderAddr (serverAddr, true);
        alertManager.setAlertGlobals();
    }

    /**
     * Sets mail server information to configuration.
     * @param serverName is the name or IP address of mail server.
     * @param serverAddr is the mail sender address.
     * @param senderAddr is the contact info about sender.
     * @throws java.net.UnknownHostException .
     * @throws DataStoreException .
     */
    public void setMailServerData (String serverName, String serverAddr, String senderAddr) throws UnknownHostException, DataStoreException {
        // Same as the two-argument form, with the sender contact also set before the globals are
        // applied.
        AlertManager alertManager = new AlertManager (m_DataStore, m_NodeProvider);
        alertManager.setMailServerName (serverName, true);
        alertManager.setMailSenderAddr (serverAddr, true);
        alertManager.setMailSenderContact(senderAddr, true);
        alertManager.setAlertGlobals();
    }

    /**
     * Adds or removes SNMP traps that will be sent to the RemoteHost.
     * @param add true to add, false to remove.
     * @param remoteHost is name or IP of host.
     * @param communityName string value.
     * @param addresses list of address to lookup.
     * @param saName Symbol array name.
     * @param serverName server name.
     * @param saWWName World wide name (SAID).
     * @throws DataStoreException .
     * @throws CLIException .
     */
    public void modifySnmpTraps (boolean add, String remoteHost, String communityName, Vector addresses, String saName, String serverName, String saWWName) throws DataStoreException, CLIException{
        // The target node is resolved before the setting is applied, so a lookup failure leaves
        // the store unchanged.
        modifyAlertSettings(add, getNodeToModify(addresses, saName, serverName, saWWName), new SNMPAlertSetting (remoteHost, communityName));
    }

    /**
     * Adds or removes SNMP traps that will be sent to the RemoteHost for a group of devices.
     * @param add true to add, false to remove.
     * @param remoteHost is name or IP of host.
     * @param communityName string value.
     * @param organizerName string of storage organizerName folder holding devices to set alert.
     * @throws DataStoreException .
     * @throws CLIException .
     */
    public void modifyGroupSnmpTraps (boolean add, String remoteHost, String communityName, String organizerName) throws DataStoreException, CLIException {
        DomainNode parent = null;
        
        // Passing true makes an unknown organizer name fail with code 15 instead of returning
        // null.
        parent = getOrganizerNode (organizerName, m_NodeProvider.getNodes(), true);
        modifyAlertSettings(add, parent, new SNMPAlertSetting (remoteHost, communityName));
        
    }

    /**
     * Adds or removes email alerts to my address.
     * @param add true to add, false to remove.
     * @param emailAddr string value.
     * @param addresses list of address to lookup.
     * @param saName Symbol array name.
     * @param serverName server name.
     * @param saWWName World wide name (SAID).
     * @param minDelay int.
     * @param minVerbosity severity level.
     * @throws DataStoreException .
     * @throws CLIException .
     */
    public void modifyEmailAlerts (boolean add, String emailAddr, Vector addresses, String saName, String serverName, String saWWName, int minDelay, int minVerbosity) throws DataStoreException, CLIException {
        modifyAlertSettings(add, getNodeToModify(addresses, saName, serverName, saWWName), new SMTPAlertSetting(emailAddr, minDelay, minVerbosity));
    }

    /**
     * Adds or removes email alerts for a group of devices.
     * @param add true to add, false to remove.
     * @param emailAddr string value.
     * @param organizerName string of storage organizerName folder holding devices to set alert.
     * @param minDelay int.
     * @param minVerbosity severity level.
     * @throws DataStoreException .
     * @throws CLIException .
     */
    public void modifyGroupEmailAlerts (boolean add, String emailAddr, String organizerName, int minDelay, int minVerbosity) throws DataStoreException, CLIException {
        DomainNode parent = null;
        
        parent = getOrganizerNode (organizerName, m_NodeProvider.getNodes(), true );
        modifyAlertSettings(add, parent, new SMTPAlertSetting(emailAddr, minDelay, minVerbosity));
    }

    /**
     * Updates the specified device.
     * @param addresses list of address to lookup.
     * @param saName Symbol array name.
     * @param serverName server name.
     * @param saWWName World wide name (SAID).
     * @throws CLIException .
     */
    public void updateDevice (Vector addresses, String saName, String serverName, String saWWName) throws CLIException {
        DomainNode node = null;
        try {
            node = getNodeToModify(addresses, saName, serverName, saWWName);
        } catch (CLIException cli) {
            // When addresses are given, a failed lookup is ignored and nothing is queried. Without
            // addresses, the lookup error is passed on.
            if (addresses==null || addresses.size() <= 0) // attempted to find by name but failed
                throw cli;
        }

        // The status result is dropped. The call is made only for its query of the device.
        if (node != null)
            queryNodeStatus(node);
    }

    /**
     * Sets default filtered alerts.
     * @param filteredAlerts set of AlertPriority.
     * @throws DataStoreException .
     */
     public void setFilteredAlertPriorities (Set <AlertInfoV4.AlertPriority> filteredAlerts) throws DataStoreException {
         AlertManager alertManager = new AlertManager (m_DataStore, m_NodeProvider);
         alertManager.setFilteredAlertPriorities (filteredAlerts, true);
     }

    /**
     * Gets default filtered alerts.
     * @return filtered alerts.
     */
     public Set <AlertInfoV4.AlertPriority> getFilteredAlertPriorities () {
         AlertManager alertManager = new AlertManager (m_DataStore, m_NodeProvider);
         return alertManager.getFilteredAlertPriorities ();
     }
     
     /**
      * Gets the CollectSupportDataCLI object or instantiate one if undefined.
      * @return CollectSupportDataCLI object.
      */
     public CollectSupportDataCLI getCollectSupportDataCLI () {
         // Created lazily and then shared by all later callers of this instance.
         if (m_CollectSupportDataCLI == null)
             m_CollectSupportDataCLI = new CollectSupportDataCLI (this.m_NodeProvider);
         
         return m_CollectSupportDataCLI;
     }

    /**
     * Finds the node whose settings are to be modified.
     * @param addresses list of address to lookup.
     * @param name Symbol array name.
     * @param serverName server name.
     * @param wwn World wide name (SAID).
     * @return the node to modify.
     * @throws CLIException .
     */
    private DomainNode getNodeToModify (Vector addresses, String name, String serverName, String wwn) throws CLIException {
        DomainNode domainNodes[];
        DomainNode domainNode;

        domainNodes = m_NodeProvider.getNodes(); //enumerate through all devices in store

        if (domainNodes == null || domainNodes.length < 1) {
            throw new CLIException(2);
        }

        // A null or empty argument counts as not given. With no criteria at all, the default host
        // node is used.
        if ((addresses != null && addresses.size() >= 1) ||
            (name != null && name.length() >= 1) ||
            (serverName != null && serverName.length() >= 1) ||
            (wwn != null && wwn.length() >= 1)) {
            // A non-null serverName, even an empty one, selects the server lookup, and name and
            // wwn are then ignored.
            if (serverName != null) {
                domainNode = getServerNode(addresses, domainNodes, serverName);
            } else {
                domainNode = getNode(addresses, domainNodes, name, wwn);
            }
        } else { //if no params specified try to return default host
            domainNode = getDefaultHostNode(domainNodes);
        }
        return domainNode;
    }

    /**
     * Finds the specified node of the array.
     * @param name Symbol array name.
     * @param serverName server name.
     * @param wwn World wide name (SAID).
     * @return the node to remove.
     * @throws CLIException .
     */
    private DomainNode getNodeToRemove (String name, String serverName, String wwn) throws CLIException {
        DomainNode domainNode = null;
        DomainNode domainNodes[];

        domainNodes = m_NodeProvider.getNodes(); //enumerate through all devices in store

        if (domainNodes == null || domainNodes.length < 1) {
            throw new CLIException(2);
        }

        // No criteria returns null, and so does a server name that matches no ServerNode.
        if ((name != null && name.length() >= 1) ||
            (serverName != null && serverName.length() >= 1) ||
            (wwn != null && wwn.length() >= 1)) {
            if (serverName != null) {
                // The first ServerNode whose name matches, ignoring case, is used.
                for (int i = 0; i < domainNodes.length; i++) {
                    if (domainNodes[i] instanceof ServerNode) {
                        if (domainNodes[i].getName().equalsIgnoreCase(serverName)) {
                            domainNode = domainNodes[i];
                            break;
                        }
                    }
                }
            } else {
                domainNode = getNode(null, domainNodes, name, wwn);
            }
        } else {
            domainNode = null;
        }
        return domainNode;
    }

    /**
     * Gets only default host node.
     * @param domainArray list of nodes.
     * @return default host node.
     * @throws CLIException .
     */
    private DomainNode getDefaultHostNode (DomainNode domainArray[]) throws CLIException {
        DomainNode domainNode = null;
        int i = 0;
        boolean ncmHostNodeFound = false;

        // Returns the first DMVHostNode in store order, or fails with code 4 when there is none.
        for (i = 0; i < domainArray.length; i++) {
            domainNode = domainArray[i];
            if (domainNode instanceof DMVHostNode) {
                ncmHostNodeFound = true;
                break;
            }
        }

        if (!ncmHostNodeFound) {
            throw new CLIException(4);
        }
        return domainNode;
    }

    /**
     * Gets the Direct Managed and Host Agent organizer node.
     * @param organizerName storage folder name.
     * @param domainNodes array of Domain Nodes.
     * @param throwException exception decider.
     * @return organizer node.
     * @throws CLIException .
     */
    private DomainNode getOrganizerNode (String organizerName, DomainNode domainNodes[], boolean throwException) throws CLIException  {
        // The first node of type 5 is returned for the direct-managed organizer name, and the
        // first of type 6 for the host-agent organizer name. The names are compared ignoring case.
        for (int i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i].getNodeType() == 5 &&
                organizerName.equalsIgnoreCase(Resource.getString("DIRECT_MANAGED_SA"))) {
                return domainNodes[i];
            }
            if (domainNodes[i].getNodeType() == 6 &&
                organizerName.equalsIgnoreCase(Resource.getString("HOST_AGENT_MANAGED_SA"))) {
                return domainNodes[i];
            }
        }

        if (throwException)
            throw new CLIException (15);
        
        return null;
    }

    /**
     * Gets the specified Server Node.
     * @param addresses list of address to lookup.
     * @param domainNodes array of Domain Nodes.
     * @param serverName server name.
     * @return the server node.
     * @throws CLIException .
     */
    private DomainNode getServerNode (Vector addresses, DomainNode domainNodes[], String serverName) throws CLIException {
        boolean nodeFound = false;
        DomainNode domainNode = null;

        // The first ServerNode whose name matches, ignoring case, is chosen. addresses must not be
        // null here.
        for (int i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof ServerNode) {
                if (domainNodes[i].getName().equalsIgnoreCase(serverName)) {
                    nodeFound = true;
                    domainNode = domainNodes[i];
                    break;
                }
            }
        }
        // When exactly one address is given, it must belong to the named server. Otherwise the
        // call fails with the same code 9 as an unknown name.
        if (nodeFound && addresses.size() == 1 && !isMatchingIP (domainNode, addresses)) {
            throw new CLIException(9);
        }

        if (!nodeFound) {
            throw new CLIException(9);
        }

        return domainNode;
    }

    /**
     * Finds the specific node by name and/or WWN, Name or IP.
     * Searches for a single node that is specified by name, WWN, or IP address.
     * IP address first searches direct attached, then agent managed nodes.
     * @param addresses list of address to lookup.  If both NCM1 and NCM2 ip address will expect array with length of 2.
     * @param domainNodes array to search for matching nodes.
     * @param name Symbol array name.
     * @param wwn World wide name (SAID).
     * @return a node the specified name/ip.
     * @throws CLIException if no node found matching name or ip specified or multiple nodes are found matching name or ip.
     */
    private DomainNode getNode (Vector addresses, DomainNode domainNodes[], String name, String wwn) throws CLIException {
        DomainNode subset[];

        // Each criterion narrows the candidate set in turn: name, then WWN, then addresses. An
        // empty result raises the error for that criterion.
        subset = domainNodes;
        DomainNode node = null;


        if (name != null) {
            subset = getSubsetWithName(subset, name);
            if (subset == null) {
                throw new CLIException(3);
            }
        }
        
        if (wwn != null) {
            subset = getSubsetWithWWN(subset, wwn);
            if (subset == null) {
                throw new CLIException(5);
            }
        }
        
        // Arrays whose own controller addresses match are preferred. Arrays reached through a host
        // agent are checked only when no direct match exists.
        if (addresses != null && addresses.size() > 0) {
            DomainNode directSubset[] = getDirectAttachSubsetWithIPs(subset, addresses);
            if (directSubset != null) {
                subset = directSubset;
            } else { // no good, check agent managed
                DomainNode agentSubset[] = getAgentAttachSubsetWithIPs(subset, addresses);
                if (agentSubset == null) { // if still null then problem!
                    // The error code says which other criterion was combined with the addresses: 6
                    // for a WWN, 7 for a name, and 11 for addresses alone.
                    if (wwn != null)
                        throw new CLIException(6);
                    if (name != null)
                        throw new CLIException(7);
                    throw new CLIException(11);
                }
                subset = agentSubset;
            }
        }

        // When neither name nor WWN nor addresses were given, the set still holds every node in
        // the store, so this succeeds only for a store with a single node.
        if (subset.length > 1) {
            throw new CLIException(1);
        }

        node = subset[0];
        return node;
    }

    /**
     * makes a subset from the domain nodes created that specified by name.
     * @param domainNodes array to search for matching node.
     * @param name Symbol array name.
     * @return an array of nodes that represent the nodes in the domainNodes param that match the name specified.
     */
    private DomainNode[] getSubsetWithName (DomainNode domainNodes[], String name) {
        // Only SA device nodes are kept, and names are compared ignoring case. Returns null
        // instead of an empty array when nothing matches.
        ArrayList subset = new ArrayList(1);
        for (int i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof SADeviceNode) {
                if (domainNodes[i].getName().equalsIgnoreCase(name))
                    subset.add(domainNodes[i]);
            }
        }
        
        if (subset.size() > 0) {
            return (DomainNode[])subset.toArray(new DomainNode[subset.size()]);
        } else {
            return null;
        }
    }

    /**
     * makes a subset from the domain nodes that match the WW Name.
     * @param domainNodes array to search for matching nodes.
     * @param wwn World wide name.
     * @return an array of nodes that represent the nodes in the domainNodes param that match the WW Name specified.  Should only return one node!!
     */
    private DomainNode[] getSubsetWithWWN (DomainNode domainNodes[], String wwn) {
        // Only SA device nodes are kept, and WWNs are compared ignoring case. Returns null when
        // nothing matches.
        ArrayList subset = new ArrayList(1);
        for (int i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof SADeviceNode) {
                if (domainNodes[i].getWorldWideName().equalsIgnoreCase(wwn))
                    subset.add(domainNodes[i]);
            }
        }
        
        if (subset.size() > 0) {
            return (DomainNode[])subset.toArray(new DomainNode[subset.size()]);
        } else {
            return null;
        }
    }

    /**
     * makes a subset from the domain nodes that match the ip address specified.
     * Note: does not use agent.
     * @param domainNodes array to search for matching nodes.
     * @param addresses list of address to lookup.  If both NCM1 and NCM2 ip address will expect array with length of 2.
     * @return an array of nodes that represent the nodes in the domainNodes param that match the ip address specified.  Should only return one node!!
     */
    private DomainNode[] getDirectAttachSubsetWithIPs (DomainNode domainNodes[], Vector addresses) {
        // Keeps SA devices whose own controller addresses match, as isMatchingIP decides. Returns
        // null when none match.
        ArrayList result = new ArrayList ();
        for (int i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof SADeviceNode) {                
                if (isMatchingIP (domainNodes[i], addresses))
                    result.add(domainNodes[i]);
            }
        }
        
        if (result.size() > 0) {
            return (DomainNode[])result.toArray(new DomainNode[result.size()]);
        } else {
            return null;
        }
    }

    /**
     * makes a subset from the domain nodes that match the ip address specified.
     * Note: does ONLY use agent managed.
     * @param domainNodes array to search for matching nodes.
     * @param addresses list of address to lookup.  If both NCM1 and NCM2 ip address will expect array with length of 2.
     * @return an array of nodes that represent the nodes in the domainNodes param that match the ip address specified.  Should only return one node!!
     */
    private DomainNode[] getAgentAttachSubsetWithIPs (DomainNode domainNodes[], Vector addresses) {
        // Keeps SA devices for which any server address appears in addresses. Returns null when
        // none match.
        ArrayList result = new ArrayList ();
        for (int i = 0; i < domainNodes.length; i++) {
            if (domainNodes[i] instanceof SADeviceNode) {                
                if (isAgentManaged (domainNodes[i], addresses))
                    result.add(domainNodes[i]);
            }
        }
        
        if (result.size() > 0) {
            return (DomainNode[])result.toArray(new DomainNode[result.size()]);
        } else {
            return null;
        }
    }

    /**
     * Checks to see if the host node has an IP attached to Host.
     * @param dn - the host node to check.
     * @param addresses list of address to lookup.
     * @return true if the host node has an IP attached to it otherwise false.
     */
    private boolean isMatchingIP (DomainNode dn, Vector addresses) {
        boolean result;
        int count;
        InetAddress inetAddress;

        result = false;

        // A ServerNode's info holds InetAddress values, while other nodes hold
        // SANicAndLocationInfo, so each kind is read differently.
        Object nodeInfos[] = dn.getNodeInfo();
        count = 0;
        for (int i=0; nodeInfos != null && i < nodeInfos.length; i++) {
            if (dn instanceof ServerNode) {
                inetAddress = (InetAddress)nodeInfos[i];
            } else {
                inetAddress = (((SANicAndLocationInfo)nodeInfos[i]).getNicIp());
            }
            
            // Only the first two addresses are compared. Each of the node's addresses that equals
            // either one adds to the count.
            if (inetAddress.equals(addresses.elementAt(0)) || (addresses.size()==2 && inetAddress.equals(addresses.elementAt(1)))) {
                count++;
            }            
        }
        // With two addresses, exactly two of the node's addresses must match. With any other
        // number, exactly one must match. For example, a node with controller addresses A and B
        // matches {A, B} and {A}, but not {A, C}.
        if (addresses.size() == 2)
            result = (count == 2);
        else
            result = (count == 1);
        
        return result;
    }

    /**
     * Checks to see if the agent managed is managed by the specified ip address.
     * @param dn domain that represents array.
     * @param addresses list of address to lookup.  If both NCM1 and NCM2 ip address will expect array with length of 2.
     * @return true if specified by host agent.
     */
    private boolean isAgentManaged (DomainNode dn, Vector addresses) {
        // Addresses are compared with InetAddress equality, so any single server address in the
        // list is enough.
        if (dn instanceof SADeviceNode) {
            InetAddress ips[] = ((SADeviceNode)dn).getServerIPs ();
            
            if (ips == null)
                return false;
            
            for (int i = 0; i < ips.length; i++) {
                if (addresses.contains (ips [i]))
                    return true;
            }            
        }
        
        return false;
    }

    /**
     * Adds/updates or removes the specified settings to the specified domain node in the data store.
     * @param add true to add or update, false to remove.
     * @param domainNode to add or remove setting
     * @param alertSetting to add or remove
     * @throws CLIException if the setting to remove does not exist.
     * @throws DataStoreException if the changes cannot be flushed.
     */
    private void modifyAlertSettings (boolean add, DomainNode domainNode, AlertSetting alertSetting) throws DataStoreException, CLIException {
        // An add replaces an equivalent existing setting. Either way, the change is written by the
        // flush.
        if (add) {
            domainNode.addOrUpdateAlert (alertSetting);
            m_NodeProvider.flush();
        } else {
            // Removing a setting that does not exist fails with code 14 before anything is changed
            // or flushed.
            if (domainNode.findEquivalentAlert (alertSetting) == null)
                throw new CLIException (14);
            domainNode.removeAlert(alertSetting);
            m_NodeProvider.flush();
        }
    }

    /**
     * Finds at least one path that is available to talk to this controller.
     * @param paths Array of paths to use to connect to the controller.
     * @throws CLIException Java Exception thrown if SA data cannot be loaded by any of the paths.
     */
    private void loadSAData (LinkPath paths[]) throws CLIException {
        SYMbolAPIClientV1 saClient;
        SAData saData = null;

        // Paths are tried in order, and a path that throws is skipped. The first path whose bind
        // returns 1 ends the search.
        for (int i = 0; i < paths.length; i++) {
            SALinkPath path = (SALinkPath)paths[i];
            try {
                // Opens a client to the controller at the path's address on port 2463.
                saClient = new SYMbolAPIClientV1 (path.getIPAddress(), 2463, true);
                
                ControllerRef controllerRef = new ControllerRef ();
                controllerRef.setRefToken (path.getControllerRef());

                SAIdentifier saIdentifier = new SAIdentifier ();
                saIdentifier.setWorldWideName (path.getSAId());
                
                ControllerDescriptor controllerDescriptor = new ControllerDescriptor ();
                controllerDescriptor.setControllerRef(controllerRef);
                controllerDescriptor.setSaId(saIdentifier);
                if (saClient.bindToController(controllerDescriptor).getValue() == 1) {// success!
                    saData = saClient.getSAData();
                    // The array that answers must report the SA id recorded on the path. If it
                    // does not, the data is discarded, the search still stops, and the call fails
                    // with code 4.
                    if (!InternalUtilities.areByteArraysEqual (saData.getSaId().getWorldWideName(), path.getSAId())) {
                        if (Trace.isTracing(79)) {
                            Trace.println(79, "SAid does not match what we got.");
                        }
                        saData = null;
                    }
                    break;
                }
            } catch (Exception e) {
            }
        }
        
        // m_SAData is changed only on success, so a failed load leaves the previous data in place.
        if (saData == null)
            throw new CLIException (4);
        else 
            m_SAData = saData;
    }

    /**
     * Returns a String displaying alert assignments.
     * Return existing alert settings
     * @param  domainNode Alert associated with given domain node.
     * @return string result.
     */
    private String getAlertSettings (DomainNode domainNode) {
        StringBuffer alertSettings = new StringBuffer();
        // Each destination goes on its own tabbed line. No settings give an empty string, which
        // callers replace with "NONE".
        AlertSetting settings[] = domainNode.getAlertSettings ();

        if (settings != null) {
            for (int i = 0; i < settings.length; i++) {
                alertSettings.append(NEW_LINE);
                alertSettings.append(Resource.getString("TAB_SPACE"));
                alertSettings.append(settings[i].getDestinationDisplay());
            } // for
        } // if

        return alertSettings.toString();
    }

    /**
     * Returns a String displaying group alert assignments.
     * @param  type Alert if type equals 0, settings for all devices will be returned.
     * @return string display of group settings depending on type.
     */
    private String getGroupAlertSettings (int type) {
        DomainNode parent[];
        StringBuffer alertSettings = new StringBuffer();

        // Only the first node of the requested type is used. Type 0 holds the settings for all
        // devices.
        parent = m_NodeProvider.getNodes();

        if (parent == null) {
            alertSettings.append(NEW_LINE);
            alertSettings.append(Resource.getString("TAB_SPACE"));
            alertSettings.append(Resource.getString("NONE"));
            return alertSettings.toString();
        } // if

        StringBuffer groupSettings = new StringBuffer();
        for (int j = 0; j < parent.length; j++) {
            if (parent[j].getNodeType() == type) {
                groupSettings.append(getAlertSettings (parent[j]));
                // A node of the requested type that has no settings shows "NONE".
                if (groupSettings.length() == 0) {
                    groupSettings.append(NEW_LINE);
                    groupSettings.append(Resource.getString("TAB_SPACE"));
                    groupSettings.append(Resource.getString("NONE"));
                } // if
                alertSettings.append(groupSettings);
                break;
            } // if
        } // for

        // Also shows "NONE" when no node of the requested type exists.
        if (alertSettings.length() == 0) {
            alertSettings.append(NEW_LINE);
            alertSettings.append(Resource.getString("TAB_SPACE"));
            alertSettings.append(Resource.getString("NONE"));
        } // if

        return alertSettings.toString();
    }

    /**
     * Returns a String displaying general mail server settings.
     * @return string display of general mail server settings.
     */
    private String getMailServer() {
        StringBuffer mailServer = new StringBuffer(Resource.getString("MAIL_SERVER_HEADER"));
        AlertManager alertManager = new AlertManager (m_DataStore, m_NodeProvider);
        // Both values are printed when either one is set. A missing one is appended as the text
        // "null".
        if (alertManager != null && (alertManager.getMailServerName() != null ||
            alertManager.getMailSenderAddr() != null)) {

            mailServer.append(NEW_LINE);
            mailServer.append(alertManager.getMailServerName());
            mailServer.append(Resource.getString("EMPTY_SPACE"));
            mailServer.append(alertManager.getMailSenderAddr());
        } else {
            mailServer.append(NEW_LINE);
            mailServer.append(Resource.getString("TAB_SPACE"));
            mailServer.append(Resource.getString("NONE"));
        }
        return mailServer.toString();
    }


    /**
     * Returns string representing device information.
     * @param hostNode either local host or server managed host.
     * @param saNode Symbol controller data.
     * @param useIpAddress if true use IP address to identify device.
     * @param showWwn if true use WW Name to identify device.
     * @return string representing device information.
     */
    private String getNodeAddress (DomainNode hostNode, DomainNode saNode, boolean useIpAddress, boolean showWwn) {
        StringBuffer node = new StringBuffer(saNode.getName());
        SANicAndLocationInfo nodeInfo[] = null;
        InetAddress ipAddress[] = null;
        
        if (showWwn) {
            node.append(Resource.getString("TAB_SPACE"));
            node.append(saNode.getWorldWideName());
        }
        
        // A direct-managed array (parent type 5) is listed by each of its own controller NICs,
        // while a host-agent array is listed by the server's addresses. Other parents add nothing
        // after the name and WWN.
        if (hostNode.getNodeType() == 5) { // direct managed
            nodeInfo = (SANicAndLocationInfo[]) saNode.getNodeInfo();
            for (int i = 0; i < nodeInfo.length; i++) {
                if (useIpAddress) {
                    node.append(Resource.getString("TAB_SPACE"));
                    node.append(nodeInfo[i].getNicIp().getHostAddress());
                } else {
                    node.append(Resource.getString("TAB_SPACE"));
                    node.append(nodeInfo[i].getHostName());
                }
            }
        } else if (hostNode instanceof ServerNode) { // Host-Agent managed
            ipAddress = (InetAddress[]) hostNode.getNodeInfo();
            for (int i = 0; i < ipAddress.length; i++) {
                if (useIpAddress) {
                    node.append(Resource.getString("TAB_SPACE"));
                    node.append(ipAddress[i].getHostAddress());
                } else {
                    node.append(Resource.getString("TAB_SPACE"));
                    node.append(ipAddress[i].getHostName());
                }
            }
        }
        
        return node.toString();
    }

    /**
     * Returns string list representing device information.
     * @param nodeAddressText HashTable array to display NCM names.
     * @param hostNode either local host or server managed host.
     * @param saNode Symbol controller data.
     * @param useIpAddress if true use IP address to identify device.
     * @param showWwn if true use WW Name to identify device.
     * @return string list representing device information.
     */
    private HashMap computeNodeAddress(HashMap nodeAddressText, DomainNode hostNode, DomainNode saNode, boolean useIpAddress, boolean showWwn) {
        // Appends one row to the parallel lists and returns the same map. The "WWN" list grows
        // only when showWwn is set, so it must be set the same way for every row of one listing.
        ArrayList nodeAddress = null;
        SANicAndLocationInfo nodeInfo[] = null;
        InetAddress ipAddress[] = null;
        ArrayList node = null;
        StringBuffer hostAgentStr = new StringBuffer();

        if (nodeAddressText.containsKey("name")) {
            node = (ArrayList)nodeAddressText.get("name");   
        } else {
            node = new ArrayList();
        }
        node.add(saNode.getName());
        nodeAddressText.put("name", node);

        if (showWwn) {
            ArrayList saWwn = null;
            if (nodeAddressText.containsKey("WWN")) {
                saWwn = (ArrayList)nodeAddressText.get("WWN");
            } else {
                saWwn = new ArrayList();
            }   
            saWwn.add(saNode.getWorldWideName());
            nodeAddressText.put("WWN", saWwn);           
        } // if

        if (nodeAddressText.containsKey("hostAddr")) {
            nodeAddress = (ArrayList)nodeAddressText.get("hostAddr");
        } else {
            nodeAddress = new ArrayList();
        }

        if (hostNode.getNodeType() == 5) { // direct managed
            nodeInfo = (SANicAndLocationInfo[]) saNode.getNodeInfo();
            for (int i = 0; i < nodeInfo.length; i++) {
                if (useIpAddress) {
                    hostAgentStr.append(nodeInfo[i].getNicIp().getHostAddress());
                    hostAgentStr.append("  ");
                } else {
                    hostAgentStr.append(nodeInfo[i].getHostName());
                    hostAgentStr.append("  ");
                }
            }
        } else if (hostNode instanceof ServerNode) { // Host-Agent managed
            ipAddress = (InetAddress[]) hostNode.getNodeInfo();
            for (int i = 0; i < ipAddress.length; i++) {
                if (useIpAddress) {
                    hostAgentStr.append(ipAddress[i].getHostAddress());
                    hostAgentStr.append("  ");
                } else {
                    hostAgentStr.append(ipAddress[i].getHostName());
                    hostAgentStr.append("  ");
                }
            }
        }

        nodeAddress.add(hostAgentStr.toString());
        nodeAddressText.put("hostAddr", nodeAddress);
        return nodeAddressText;
    }

    private String queryNodeStatus (DomainNode domainNode) {
        String status = null;
        int intStatus = 0;
        
        // Nodes that are not SA devices keep status 0 and show as unknown.
        if (domainNode instanceof SADeviceNode)
             intStatus = ((SADeviceNode)domainNode).queryCurrentStatus ();
        
        // Status codes: 1 fixing, 2 needs attention, 3 optimal, 4 unresponsive. Any other value
        // shows as unknown.
        switch (intStatus) {           
            case 2:
                    status = Resource.getString("ARRAY_NEEDSATTENTION");
                break;
            case 1:
                    status = Resource.getString("ARRAY_FIXING");
                break;
            case 3:
                    status = Resource.getString("ARRAY_OPTIMAL");
                break;
            case 4:
                    status = Resource.getString("ARRAY_UNRESPONSIVE");
                break;
            default:
                    status = Resource.getString("STATUS_UNKNOWN");
                break;
        }
        
        return status;
    }
}
