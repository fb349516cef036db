package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.NetworkLinkPath;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.LinkPath;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.jrpc.RPCBroadcastReplyHandler;
import zaltevo.v1084api04.jrpc.RPCClientBroadcast;
import zaltevo.v1084api04.jrpc.RPCError;
import zaltevo.v1084api04.jrpc.XDRType;
import zaltevo.v1084api04.jrpc.XDRvoid;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.symbol.AccessibleController;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.DiscoveryResponse;
import zaltevo.v1084api04.symbol.ReturnCode;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.SAIdentifier;
import zaltevo.v1084api04.symbol.SYMbolAPIClientV1;

import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Represents the SYMbol API Device Factory. It provides all the auto-discovery functionalities to discover the entry
 * device such as a Server (agent) or a storage array. In addition, a secondary discovery provides discovering of device
 * that are connected to the entry device. All of the connectivity information is tracked in the node model, which
 * represents the domain.
 */
public class SYMbolDeviceFactory implements DeviceFactory {

    /**
     * Auto discovery time out constant.
     */
    public static final long AUTO_DISCOVERY_TIMEOUT = 45 * 1000L;

    /**
     * Time out of the first broadcast (3 sec).
     */
    public static final long AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST = 3 * 1000L;

    /**
     * Consumer delay during the processing of inet addresses.
     */
    public static final long AUTO_DISCOVERY_CONSUMER_DELAY = 5 * 1000L;

    /**
     * Wait time 10 sec if a broadcaster connection exception occurred.
     */
    public static final long AUTO_DISCOVERY_BROADCAST_SLEEP = 10 * 1000L;

    /**
     * Amount of time to wait between times we check the links to see if they are working. Currently set to 5 min.
     */
    public static final long TIME_BETWEEN_LINK_CHECKS = 5 * 60 * 1000L;

    /**
     * A virtual tray id for the tray id of the virtual controller on a SA Complex
     */
    public static final long VIRTUAL_CONTROLLER_TRAY_ID = -200L;

    /**
     * Percent values reported by refreshNode after connecting, querying and building the nodes.
     */
    private final static int PROGRESS_CONNECTION_DONE = 60;

    private final static int PROGRESS_QUERY_DONE = 70;

    private final static int PROGRESS_RESULTS_DONE = 80;

    /**
     * Only maximum of 30 threads can run the discovery requests at a time.
     */
    private final static int DISCOVERY_THREADPOOL_SIZE = 30;

    /**
     * Name of broadcaster thread for auto discovery.
     */
    private final static String BROADCASTER_THREAD_NAME = "Np_auto_broadcaster";

    /**
     * Name of broadcaster consumer thread for auto discovery.
     */
    private final static String BROADCASTERCONSUMER_THREAD_NAME = "Np_auto_Consumer";

    /**
     * Name of Link monitor thread.
     */
    private final static String LINK_MONITOR_THREAD_NAME = "Np_Link_Monitor";

    /**
     * Name of Discovery thread for auto discovery.
     */
    private final static String DISCOVERY_THREAD_NAME = "Np_Auto_Discovery";

    /**
     * Time out for establishing connection to a device.
     */
    private static final long CONNECTION_TIMEOUT = 30 * 1000L;

    /**
     * These counters only make each new thread's name unique across runs.
     */
    private static int m_BroadcasterThreadCounter = 0;

    private static int m_BroadcasterConsumerThreadCounter = 0;

    private static int m_LinkMonitorThreadCounter = 0;

    private static int m_DiscoveryThreadCounter = 0;

    /* It stores the discovered edges */
    private Vector m_AutoDiscoveredEdges = null;

    /* Stores all the edges which are of interest to us */
    private Vector m_LinkEdgeV = null;

    /* Lock used for accessing from auto-discovery thread */
    private Object m_AutoDiscoveryLock = new Object();

    /* Lock Used for Accessing the Link Monitor */
    private Object m_LinkMonitorLock = new Object();

    /* Thread to broadcast for the Known Managable Devices */
    private BroadCaster m_BroadCasterThread = null;

    /* indicates the broadcaster thread is stopped */
    private boolean m_BroadCasterThreadStopped = false;

    /* Thread to receive the broadcast replies from device */
    private BroadCasterConsumer m_BroadCasterConsumerThread = null;

    /* indicates the broadcaster consumer thread is stopped */
    private boolean m_BroadCasterConsumerThreadStopped = false;

    private LinkMonitor m_LinkMonitorThread = null;

    /* indicates the link monitor thread is stopped */
    private boolean m_LinkMonitorThreadStopped = false;

    /* keeps the node provider in memory */
    private NodeProvider m_TheNodeProvider = null;

    /** Stores the Inet addressed as the key.. Used as a cache */
    private Hashtable m_SYmbolServerIPHashtable = null;

    /* Stores the Inet Addresses that have replied to our broadcast */
    private Vector m_RepliedInetAddressQ = null;

    /* Thread pool to limit the consumer discovery threads */
    private Vector m_DiscoveryThreadPool = null;

    /* indicates NodeProvider has called the method stop */
    private boolean m_IsStopped = false;

    /**
     * Result of one link check: whether the link is up, and the SAData read during the check,
     * which is null when the link is not up.
     */
    class LinkAndControllerState {

        LinkAndControllerState(boolean linkIsUp, SAData saData) {
            mI_IsLinkUp = linkIsUp;
            mI_SAData = saData;
        }

        boolean mI_IsLinkUp = false;

        SAData mI_SAData = null;
    }

    /**
     * Construct the SYMbolDeviceFactory object and keeps a reference to the managing NodeProvider.
     */
    public SYMbolDeviceFactory(NodeProvider nodeProvider) {
        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.SYMbolDeviceFactory()");
        /* Instantiates the linkEdge List */
        m_LinkEdgeV = new Vector();
        /* Instantiates the RepliedInetAddresses List */
        m_RepliedInetAddressQ = new Vector();

        /* Instantiates the Auto-Discovery List */
        m_AutoDiscoveredEdges = new Vector();

        m_DiscoveryThreadPool = new Vector();

        /* Instantiates the broadcast server hash table */
        m_SYmbolServerIPHashtable = new Hashtable();

        /* keeps the reference to the node provider for event handling */
        m_TheNodeProvider = nodeProvider;

        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.SYMbolDeviceFactory()");
    }

    /**
     * Initiates an auto discovery operation for SYMbol Managable Device (Storage Array and Server), by sending a
     * broadcast and discovering every device that replies. The loopback addresses of the system are discovered as well.
     * 
     * @return Edge[] containing the edges discovered by this auto discovery, null if none were found or an auto
     *         discovery is already running.
     */
    public Edge[] startAutoDiscovery() {
        Edge[] edgeArray = null;

        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.startAutoDiscovery()");

        /* Don't start auto discovery if it is already running. */
        if ((null != m_BroadCasterThread) && (m_BroadCasterThread.isAlive())) {
            // Only the broadcaster's liveness is checked. While it runs, a second call returns
            // null at once instead of an edge array.
            return null;
        }

        /* Kill off old references to threads */
        m_BroadCasterThread = null;
        // Both thread references are replaced on every run, because a finished Thread cannot be
        // started again.
        m_BroadCasterConsumerThread = null;

        /* Clean up all the vector/lists/HashTables */
        if (false == m_AutoDiscoveredEdges.isEmpty()) {
            m_AutoDiscoveredEdges.removeAllElements();
        }

        if (false == m_RepliedInetAddressQ.isEmpty()) {
            m_RepliedInetAddressQ.removeAllElements();
        }

        m_SYmbolServerIPHashtable.clear();
        // The pool is also changed by the consumer and the discovery threads, so it is cleared
        // under its own monitor.
        synchronized (m_DiscoveryThreadPool) {
            if (false == m_DiscoveryThreadPool.isEmpty()) {
                m_DiscoveryThreadPool.removeAllElements();
            }
        }

        /* New Objects of threads */
        m_BroadCasterThread = new BroadCaster((BROADCASTER_THREAD_NAME + m_BroadcasterThreadCounter++));
        m_BroadCasterConsumerThread = new BroadCasterConsumer((BROADCASTERCONSUMER_THREAD_NAME + m_BroadcasterConsumerThreadCounter++));

        try {
            m_BroadCasterThread.setPriority(Thread.MAX_PRIORITY);
        } catch (Exception e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }

        /* Start both the threads to discover the SYMbol managable devices */
        m_BroadCasterThread.start();
        m_BroadCasterConsumerThread.start();

        /*
         * Wait the threads to complete. This is based on the time out defined for broadcaster thread and consumer thread
         */
        try {
            // The caller blocks here for the whole broadcast, up to about 45 seconds plus the 10
            // second pause, and then for the queue to drain. Discovery threads started by the
            // consumer are not joined. Edges they add after this point are not in the returned
            // array.
            m_BroadCasterThread.join();
            m_BroadCasterConsumerThread.join();
        } catch (InterruptedException e) {
            Trace.println(79, Level.SEVERE, " Thread join caught interruption exception.");
            Trace.printStackTrace(79, Level.SEVERE, e);
        }

        // Use the discovered edges to create an Edge array for return.
        if (m_AutoDiscoveredEdges.size() > 0) {
            // A null result, not an empty array, means no edges were discovered.
            edgeArray = new Edge[m_AutoDiscoveredEdges.size()];
            m_AutoDiscoveredEdges.copyInto(edgeArray);
        }
        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.startAutoDiscovery()");
        return edgeArray;
    }

    /**
     * Returns the sub-graph of the domain rediscovered from the addresses of the given server node. The addresses are
     * tried in turn until one of them answers.
     * 
     * @param oldNode a DomainNode that is the existing node of the domain. This node is used to refresh the sub-graph.
     * @return DomainNode[] contained the updated information of the sub-graph.
     * @exception NodeProviderException is thrown if the node cannot be refreshed because of a communication failure with
     *                the device.
     */
    public DomainNode[] refreshNode(DomainNode oldNode) throws NodeProviderException {
        DomainNode[] nodes = null;
        SYMbolAPIClientV1 client = null;
        DiscoveryResponse discoveryResponse = null;
        InetAddress[] inetAddressArray = null;
        ServerNode serverNode = null;

        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.refreshNode()");

        // This expects a ServerNode whose node info is an InetAddress[]. An empty array returns
        // null without contacting anything.
        serverNode = (ServerNode) oldNode;

        inetAddressArray = (InetAddress[]) serverNode.getNodeInfo();

        for (int i = 0; i < inetAddressArray.length; i++) {
            InetAddress ip = inetAddressArray[i];
            try {
                client = createSYMbolclient(ip);
            } catch (NodeProviderException e) {
                // A failure on any address except the last moves on to the next one. Only the last
                // failure is thrown.
                if ((i + 1) < inetAddressArray.length)
                    continue;
                OperationProgressEvent opProgressEvent;
                // Progress 100 with kind 2 is sent only on these final-failure paths. Success
                // steps use kind 1.
                opProgressEvent = new OperationProgressEvent(oldNode, 100, 2);
                m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent);
                throw e;
            }
            OperationProgressEvent opProgressEvent;
            // Successful steps report 60 (connected), 70 (queried) and 80 (processed).
            opProgressEvent = new OperationProgressEvent(oldNode, PROGRESS_CONNECTION_DONE, 1);
            m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent);

            try {
                discoveryResponse = queryResponse(client);
            } catch (NodeProviderException e) {
                closeSYMbolConnection(client);
                if ((i + 1) < inetAddressArray.length)
                    continue;
                OperationProgressEvent opProgressEvent1;
                opProgressEvent1 = new OperationProgressEvent(oldNode, 100, 2);
                m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent1);
                throw e;
            }

            if (null != discoveryResponse) {
                OperationProgressEvent opProgressEvent1;
                opProgressEvent1 = new OperationProgressEvent(oldNode, PROGRESS_QUERY_DONE, 1);
                m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent1);

                try {
                    nodes = processResponse(client, discoveryResponse, ip);
                } finally {
                    closeSYMbolConnection(client);
                }

                opProgressEvent1 = new OperationProgressEvent(oldNode, PROGRESS_RESULTS_DONE, 1);
                m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent1);

                Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.refreshNode()");
                return nodes;
            } else {
                Trace.println(79, Level.SEVERE, "Query Response from " + ip.getHostAddress() + " was null");
                closeSYMbolConnection(client);
            }
        }
        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.refreshNode()");
        // This is reached only when every address answered with a null response. It returns null.
        return nodes;
    }

    /**
     * Checks each link path of the array. A link found up that was not up is set to 0 on every
     * out-edge holding it, and an event fires each time. Links found down are not marked down
     * here. When several paths return SAData, the last one sets the node status.
     */
    public void refreshArray(SADeviceNode saDeviceNode) {

        SALinkPathImpl[] symbolLinkPathArray = saDeviceNode.getLinkPathList();

        // check every link path; each one that returns SAData
        // updates the SADeviceNode data
        for (int i = 0; i < symbolLinkPathArray.length; i++) {

            SALinkPathImpl linkPath = symbolLinkPathArray[i];
            // status 0 is "up"
            boolean prevLinkStatusIsUP = linkPath.getLinkPathStatus() == 0;
            // start checking the links
            LinkAndControllerState linkUpAndSAData = checkLinkPath(linkPath);

            if (linkUpAndSAData.mI_IsLinkUp) {
                // if it was down, we need it's edge and update status
                if (prevLinkStatusIsUP == false) {
                    Edge[] linksAtNode = (saDeviceNode.getConnectivity()).getOutEdges();
                    for (int kdx = 0; kdx < linksAtNode.length; kdx++) {
                        Edge edge = linksAtNode[kdx];
                        if (edge.hasLinkPath(linkPath)) {
                            // The link status is set inside the edge loop. Only the first edge
                            // holding this path sees a change from non-up, though the update and
                            // event run for each match.
                            linkPath.setLinkPathStatus(0);
                            edge.updateEdgeStatus();
                            // build and send event
                            NodeLinkStateChangeEvent event;
                            event = new NodeLinkStateChangeEvent(0, edge);
                            m_TheNodeProvider.fireNodeLinkStateChangeEvent(event);
                        }
                    }
                }
            }

            if (linkUpAndSAData.mI_SAData != null) {
                saDeviceNode.updateNodeStatus(linkUpAndSAData.mI_SAData);
            }
        }

    }

    /**
     * The list holds no duplicates, as judged by Edge.equals.
     */
    void addLinkEdge(Edge newEdge) {
        if (m_LinkEdgeV.contains(newEdge) == false) {
            m_LinkEdgeV.addElement(newEdge);
        }
    }

    boolean removeLinkEdge(Edge edgeToBeRemoved) {
        return m_LinkEdgeV.removeElement(edgeToBeRemoved);
    }

    SYMbolAPIClientV1 createSYMbolclient(InetAddress device) throws NodeProviderException {
        SYMbolAPIClientV1 client = null;
        SYMbolConnectThread connectThread = null;
        NodeProviderException npException = null;


        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.createSYMbolclient()");

        // The connect runs on its own thread so that waiting is bounded by CONNECTION_TIMEOUT, 30
        // seconds, whatever the RPC layer does.
        connectThread = new SYMbolConnectThread(device, Thread.currentThread());
        String currentThreadName = Thread.currentThread().getName();
        String connectionThreadName = currentThreadName + "-SYMbolConnectionThread";
        try {
            connectThread.setName(connectionThreadName);
        } catch (java.lang.SecurityException e) {
            Trace.println(79, Level.SEVERE, " thread set name threw exception");
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
        Trace.println(19, Level.INFO, " created new SYMbolConnectThread: " + connectionThreadName);

        connectThread.start();
        Trace.println(19, Level.INFO, currentThreadName + " started running the ConnectThread");

        try {
            // An RPCError becomes error code 2 and any other failure becomes code 1. A null client
            // is also reported as code 1.
            client = connectThread.waitForConnection(CONNECTION_TIMEOUT);
        } catch (RPCError e) {
            /* failed to connect to the entry device */
            Trace.printStackTrace(79, Level.SEVERE, e);
            npException = new NodeProviderException(2);
            throw npException;
        } catch (Exception e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
            npException = new NodeProviderException(1);
            throw npException;
        }

        // waitForConnection should never return null here, but if it does throw
        // an exception so that we can recover...
        if (null == client) {
            Trace.println(79, Level.SEVERE, currentThreadName + " waitForConnection() returned null");
            // set exception type to connection not made
            npException = new NodeProviderException(1);
            throw npException;
        }

        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.createSYMbolclient()");
        return client;
    }

    // Query the connected device for its discovery response list of managed storage arrays
    DiscoveryResponse queryResponse(SYMbolAPIClientV1 client) throws NodeProviderException {
        // An RPCError becomes code 3 and an IOException code 4. A null response is passed back to
        // the caller without an exception.
        DiscoveryResponse discoveryResponse = null;
        NodeProviderException npException = null;

        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.queryResponse()");
        try {
            Trace.println(19, Level.INFO, "Attempting to get the discoveryResponse from " + client);
            discoveryResponse = client.discoverControllers();
        } catch (RPCError e) {
            /* error occured while trying to discover arrays at agent level */
            Trace.printStackTrace(79, Level.SEVERE, e);
            npException = new NodeProviderException(3);
            throw npException;
        } catch (IOException e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
            npException = new NodeProviderException(4);
            throw npException;
        }
        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.queryResponse()");
        return discoveryResponse;
    }

    // Iterate through the response list of managed storage arrays and create the
    // node add to the array of DomainNode objects each discovered managed node is
    // added to the domain node array
    DomainNode[] processResponse(SYMbolAPIClientV1 client, DiscoveryResponse discoveryResponse,
            InetAddress inetAddress) throws NodeProviderException {
        boolean responseFromServer = false;
        ServerNode serverNode = null;
        byte[] agentId = null;
        Vector domainNodeVector = new Vector();
        DomainNode[] domainNodeArray = null;
        ControllerDescriptor controllerDescriptor = null;
        SAData saData = null;
        SADeviceNode saDeviceNodeCleanUp = null;
        SALinkPathImpl saLinkPath = null;
        int numControllers = 0;
        NodeProviderException npException = null;
        NetworkLinkPath networkLinkPath = null;
        Edge newEdge = null;
        Edge[] edges = null;
        Vector saIdList = new Vector(); // SAIds of the complex nodes added during discovery
        String methodName = "SYMbolDeviceFactory.processResponse()";

        String ipAddressStr = inetAddress.getHostName();

        Trace.println(19, Level.INFO, "Entering " + methodName);
        String clientConfigString = Resource.getString("CUSTOMIZED_APOLLO_CLIENT");

        responseFromServer = discoveryResponse.getResponseFromAgent();
        // A response counts as a complex if any controller carries the virtual tray id. Only those
        // virtual-controller entries are then processed.
        boolean isComplex = isResponseFromComplex(discoveryResponse);

        // create server node if response is from an agent
        if (responseFromServer) {
            Trace.println(19, Level.INFO, "Query Response was from an a Server.");
            // get the server node info
            agentId = discoveryResponse.getAgentId();

            // create edge which will be attached to the server node
            // this edge represents the link path from discovery IP to the server
            networkLinkPath = new NetworkLinkPath(inetAddress, 0);

            // create server node instance
            serverNode = new ServerNode(m_TheNodeProvider, inetAddress, ipAddressStr, agentId, isComplex);

            // attach the edge to server node
            // set the to node to null because it is not discovered at this point
            newEdge = new Edge(m_TheNodeProvider, serverNode, null);
            // Out-edge 0 of the server node points to null until DiscoveryThread sets the
            // preferred to-node.
            newEdge.addLinkPath(networkLinkPath);

            edges = new Edge[1];
            edges[0] = newEdge;
            Connectivity conn = new Connectivity(null, edges);
            serverNode.setConnectivity(conn);

            // The server node is added first. Callers that take element 0 rely on this order.
            domainNodeVector.addElement(serverNode);
        }

        // get the number of controllers
        numControllers = discoveryResponse.getControllers().length;

        // foreach controller
        for (int i = 0; i < numControllers; i++) {
            // get the ith controller
            AccessibleController accessibleController = null;
            accessibleController = discoveryResponse.getControllers()[i];

            // for a complex only the virtual controller is processed
            if (isComplex && (accessibleController.getTrayId() != VIRTUAL_CONTROLLER_TRAY_ID)) {
                // A complex is represented only by its virtual controller. The physical
                // controllers in the same response are skipped.
                continue;
            }

            controllerDescriptor = new ControllerDescriptor();
            controllerDescriptor.setSaId(accessibleController.getSaId());
            controllerDescriptor.setControllerRef(accessibleController.getThisController());

            Trace.println(19, Level.INFO, "Processing the AccessibleController structure for "
                    + inetAddress.getHostAddress() + "\n" + "\tSaId: "
                    + BytesToHexString.getHexString(accessibleController.getSaId().getWorldWideName()) + "\n"
                    + "\tControllerRef: "
                    + BytesToHexString.getHexString(accessibleController.getThisController().getRefToken()));

            // get the ith controllers data
            try {
                saData = null;
                // Each controller gets its own bind on the shared client. A null result (bind not
                // OK) skips only that controller.
                saData = getSADataFor(client, discoveryResponse.getControllers()[i]);
                if (saData == null)
                    continue;
            } catch (RPCError error) {
                // Only CONNECTION_LOST stops the loop. Nodes built so far are still returned. Any
                // other RPCError leaves saData null, so that controller is skipped and no
                // exception is recorded.
                if (error.getMessage().equals("CONNECTION_LOST")) {
                    Trace.println(19, Level.INFO, "Connection lost to the array " + inetAddress.getHostAddress());
                    break;
                }
            } catch (Exception e) {
                // save the exception; it is thrown at the end if no node was found
                Trace.printStackTrace(79, Level.SEVERE, e);
                // The exception is kept rather than thrown. It is thrown at the end only if no
                // node at all was built.
                npException = new NodeProviderException(3);
                continue;
            }

            if (saData != null) {
                Trace.println(19, Level.INFO, "saData.getArrayAttributes length is "
                        + saData.getArrayAttributes().length);
                if (saData.getArrayAttributes().length != 0) {
                    for (int x = 0; x < saData.getArrayAttributes().length; x++) {
                        Trace.println(19, Level.INFO, "saData.getArrayAttributes()[" + x + "] is "
                                + saData.getArrayAttributes()[x]);
                    }
                }
                if (!DmvUtilities.isArrayDiscoveryManageable(saData, clientConfigString)) {
                    // An array that is not manageable under the client configuration is left out
                    // of the result. Code 3 is kept in case nothing else is found.
                    npException = new NodeProviderException(3);
                } else {
                    // Create the node from the saData and discovery response
                    SAandControllerInfo deviceInfo = null;

                    deviceInfo = new SAandControllerInfo(saData, accessibleController);

                    // if the response data is NOT from a server, we
                    // won't merge this node.
                    if (!responseFromServer) {
                        // For a direct array response every accepted controller becomes a separate
                        // node with its own edge. Nothing is merged here, even for two controllers
                        // of the same array.
                        saDeviceNodeCleanUp = new SADeviceNode(m_TheNodeProvider, deviceInfo);

                        // create the linkpath for this node
                        saLinkPath = new SALinkPathImpl(inetAddress, ipAddressStr, controllerDescriptor, 0, false);
                        Trace.println(19, Level.INFO, "Not from agent -- Create linkPath: " + saLinkPath.toString());
                        // create edge which will be attached to the node
                        // this edge represents the link path from discovery IP to the array
                        // set the to node to null as we have not discovered that node yet
                        newEdge = new Edge(m_TheNodeProvider, saDeviceNodeCleanUp, null);
                        // add the link path to the edges
                        newEdge.addLinkPath(saLinkPath);

                        // attach the edge to the node
                        edges = new Edge[1];
                        edges[0] = newEdge;
                        Connectivity conn = new Connectivity(null, edges);
                        saDeviceNodeCleanUp.setConnectivity(conn);

                        domainNodeVector.addElement(saDeviceNodeCleanUp);
                        continue;
                    }

                    // This branch and the complex branch run only for agent responses, so
                    // serverNode is set.
                    if (!isComplex) {
                        /* discovering arrays from a server */
                        SADeviceNode saDeviceNode = null;
                        boolean createNewNode = true;

                        // create the node from the saData and discovery
                        // response
                        saDeviceNode = new SADeviceNode(m_TheNodeProvider, deviceInfo);

                        // create the linkpath for this node
                        saLinkPath = new SALinkPathImpl(inetAddress, ipAddressStr, controllerDescriptor, 0,
                                true);
                        Trace.println(19, Level.INFO, "From an agent.. Created link path:" + saLinkPath.toString());

                        Enumeration domainNodeEnum = domainNodeVector.elements();
                        while (domainNodeEnum.hasMoreElements()) {
                            DomainNode aNode = (DomainNode) domainNodeEnum.nextElement();
                            // An equal node already in the list takes the new states and is not
                            // added again.
                            if (true == aNode.equals(saDeviceNode)) {
                                aNode.updateStates(saDeviceNode);
                                createNewNode = false;
                                Trace.println(19, Level.INFO, "An existing node...");
                                break;
                            }
                        }

                        // create edge which will be attached to the node
                        // this edge represents the link path from the
                        // server to the array
                        newEdge = new Edge(m_TheNodeProvider, saDeviceNode, serverNode);

                        // add the link path to the edges
                        newEdge.addLinkPath(saLinkPath);

                        // Add the newly created edge into the server's list of inEdges
                        serverNode.getConnectivity().addInEdge(newEdge);

                        // attach the edge to the node if this is a new node
                        if (true == createNewNode) {
                            // Only a new node gets the edge as its out-edge. The server still
                            // records the edge as an in-edge in either case.
                            saDeviceNode.setConnectivity(new Connectivity(null, new Edge[] { newEdge }));
                            // Add the array node to the discovered array list
                            domainNodeVector.addElement(saDeviceNode);
                            Trace.println(19, Level.INFO, "A new SADeviceNode: " + saDeviceNode);

                        }
                    } else {

                        /* discovering a storage array complex */
                        if (!saIdList.contains(accessibleController.getSaId())) {
                            // A complex produces one node per SAId, even if several
                            // virtual-controller entries share it.
                            saIdList.add(accessibleController.getSaId());
                            ComplexDeviceNode saComplexNode = null;

                            // create the node from the saData and discovery response
                            // Complex device node is always a new node as it map to SAID
                            saComplexNode = new ComplexDeviceNode(m_TheNodeProvider, deviceInfo);

                            // create the linkpath for this node
                            saLinkPath = new SALinkPathImpl(inetAddress, ipAddressStr, controllerDescriptor, 0,
                                    false);
                            Trace.println(19, Level.INFO, "Storage Array Complex -- Create linkPath: "
                                    + saLinkPath.toString());
                            // create edge which will be attached to the node
                            // this edge represents the link path from the
                            // server to the array
                            newEdge = new Edge(m_TheNodeProvider, saComplexNode, serverNode);

                            // add the link path to the edges
                            newEdge.addLinkPath(saLinkPath);

                            // Add the newly created edge into the server's list of inEdges
                            serverNode.getConnectivity().addInEdge(newEdge);

                            // attach the edge to the node
                            saComplexNode.setConnectivity(new Connectivity(null, new Edge[] { newEdge }));
                            // Add the complex node to the discovered array list
                            domainNodeVector.addElement(saComplexNode);
                            Trace.println(19, Level.INFO, "A new ComplexDeviceNode: " + saComplexNode);
                        }
                    }
                }
            } // saData != null
        }// numController loop

        // trim the size of the nodes we have added
        domainNodeVector.trimToSize();

        if (domainNodeVector.size() > 0) {
            domainNodeArray = new DomainNode[domainNodeVector.size()];
            domainNodeVector.copyInto(domainNodeArray);
        } else if (npException != null) {
            // If nothing was built and nothing failed, for example with zero controllers, the
            // method returns null.
            throw npException;
        }

        Trace.println(19, Level.INFO, "Exiting " + methodName);
        return domainNodeArray;
    }

    /**
     * discoverDevices method discovers the connected device to the associated agent (server) or storage array.
     * 
     * @return DomainNode[] contains the discovered nodes.
     * @exception NodeProviderException is thrown if the agent (server) or storage array (entry device) if not
     * manageable or it is having connectivity issues. The errorCode indicates why the entry device
     * is not available for discovery.
     */

    public DomainNode[] discoverDevices(InetAddress address) throws NodeProviderException {
        SYMbolAPIClientV1 client = null;
        DiscoveryResponse discoveryResponse = null;
        DomainNode[] nodes = null;

        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.discoverDevices()");

        /* connect to the IP address specified */
        try {
            client = createSYMbolclient(address);
        } catch (NodeProviderException e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
            throw e;
        }

        /* get at the discovery response array for the entity (server) */
        try {
            discoveryResponse = queryResponse(client);
        } catch (NodeProviderException e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
            closeSYMbolConnection(client);
            throw e;
        }

        try {
            /* process the discovery response and construct the device nodes */
            if (null != discoveryResponse) {
                nodes = processResponse(client, discoveryResponse, address);
            }
        } finally {
            /* close the connection to the server */
            try {
                client.close();
            } catch (Exception e) {
                // ignore any exceptions with closing
            }
        }

        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.discoverDevices()");
        return nodes;
    }

    /**
     * Checks the passed in SALinkPath by binding to and pinging its controller and reading the array's SAData. This
     * method is invoked by the thread running the LinkMonitor method.
     * 
     * @param linkPath the SALinkPath object that will be checked by attempting to connect to the Controller.
     * @return LinkAndControllerState telling whether the link was up, with the SAData read when it was.
     */
    LinkAndControllerState checkLinkPath(SALinkPathImpl linkPath) {
        // The link counts as up only if bind, ping (or PROC_UNAVAILABLE), getSAData and the SAId
        // match all succeed.
        SYMbolAPIClientV1 SYMbolClient = null;
        LinkAndControllerState linkAndControllerState = null;
        ReturnCode rt = null;
        SAData curSAData = null;

        InetAddress symbolDeviceIP = linkPath.getIPAddress();
        ControllerDescriptor ctlDes = linkPath.getCtlDes();

        boolean isLinkUp = true;

        Trace.println(20, Level.INFO, "Entering SYMbolDeviceFactory.checkLinkPath(SALinkPath) " + linkPath);

        try {
            Trace.println(20, Level.INFO, "Checking the status for the given SALinkPath object" + linkPath);

            // This connects directly rather than through createSYMbolclient. It has no 30 second
            // connect thread and does not fire progress events.
            SYMbolClient = new SYMbolAPIClientV1(symbolDeviceIP, 2463, true);
            rt = SYMbolClient.bindToController(ctlDes);
        } catch (Exception e) {
            Trace.println(79, Level.SEVERE, "SYMbolDeviceFactory.checkLinkPath threw Exception: " + e.getMessage());
            isLinkUp = false;
            if (SYMbolClient != null) {
                closeSYMbolConnection(SYMbolClient);
            }
            // SAData is null whenever the link is reported down. Callers update the node status
            // only from non-null SAData.
            linkAndControllerState = new LinkAndControllerState(isLinkUp, null);
            return linkAndControllerState;
        }

        // A return code of 1 is treated as OK here and in every other bind and ping check in this
        // class.
        if (rt.getValue() != 1) {
            Trace.println(20, Level.SEVERE, "Could not bind to the controller");
            isLinkUp = false;
            closeSYMbolConnection(SYMbolClient);
            return new LinkAndControllerState(isLinkUp, null);
        }

        // pingController
        try {
            rt = SYMbolClient.pingController();
        } catch (Exception e) {
            // PROC_UNAVAILABLE does not mark the link down. rt still holds the bind result of 1,
            // so the check goes on to read SAData.
            if ((e.getMessage() != null) && e.getMessage().equals("PROC_UNAVAILABLE")) {
                Trace.println(20, Level.INFO, "Return code is PROC_UNAVAILABLE for Controller "
                        + symbolDeviceIP + " Controller might be in Locked-down State");
            } else {
                Trace.printStackTrace(79, Level.SEVERE, e);
                isLinkUp = false;
                closeSYMbolConnection(SYMbolClient);
                return new LinkAndControllerState(isLinkUp, null);
            }
        }

        if (rt.getValue() != 1) {
            Trace.println(20, Level.SEVERE, "Could not ping to the controller");
            isLinkUp = false;
            closeSYMbolConnection(SYMbolClient);
            return new LinkAndControllerState(isLinkUp, null);
        } else {
            try {
                curSAData = SYMbolClient.getSAData();
            } catch (Exception e) {
                Trace.printStackTrace(79, Level.SEVERE, e);
                isLinkUp = false;
                closeSYMbolConnection(SYMbolClient);
                return new LinkAndControllerState(isLinkUp, null);
            }
            // Verify the SA ID
            if (!InternalUtilities.areByteArraysEqual(curSAData.getSaId().getWorldWideName(), linkPath
                    .getSAId())) {
                // A different array answering at the same address counts as a down link. Its
                // SAData is not returned.
                Trace.println(79, Level.SEVERE, "SAid has changed for the array!!\n" + linkPath);
                isLinkUp = false;
                closeSYMbolConnection(SYMbolClient);
                return new LinkAndControllerState(isLinkUp, null);
            }
        }
        // Every return path closes the client it opened. Each check uses a fresh connection.
        closeSYMbolConnection(SYMbolClient);
        linkAndControllerState = new LinkAndControllerState(isLinkUp, curSAData);
        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.checkLinkPath(SALinkPath) ");
        return linkAndControllerState;
    }

    /**
     * Opens a new connection through createSYMbolclient. It throws code 9 if the array's SAId is
     * not in the discovery response, and code 3 for a failed bind, a failed read or a changed
     * SAId.
     */
    SAData getSAData(InetAddress deviceIp, ControllerDescriptor controllerDescriptor) throws NodeProviderException {
        SAData saData = null;
        NodeProviderException npException = null;
        SYMbolAPIClientV1 client = null;
        DiscoveryResponse discoveryResponse = null;
        boolean found = false;

        SAIdentifier SAId = null;

        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.getSAData()");

        try {
            client = createSYMbolclient(deviceIp);
            discoveryResponse = queryResponse(client);
        } catch (NodeProviderException e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
            if (null != client) {
                closeSYMbolConnection(client);
            }
            throw e;
        }

        if (null == discoveryResponse) {
            Trace.println(79, Level.SEVERE, "Query Response from " + deviceIp.getHostAddress() + " was null");
            InternalError ie = new InternalError(
                    "SYMbol call discoverControllers() returns null discoveryResponse" + deviceIp.getHostAddress());

            Trace.printStackTrace(79, Level.SEVERE, ie);
            closeSYMbolConnection(client);
            throw ie;
        }

        /*
         * Check the saID exists in discoveryResponse. If the SAId doesn't exist, then throw a NodeProviderException of
         * type NODE_UNRESPONSIVE.
         */
        AccessibleController[] accessControllerArray = discoveryResponse.getControllers();
        for (int i = 0; i < accessControllerArray.length; i++) {
            SAId = accessControllerArray[i].getSaId();
            if (InternalUtilities.areByteArraysEqual(SAId.getWorldWideName(), controllerDescriptor.getSaId()
                    .getWorldWideName())) {
                found = true;
                break;
            }
        }
        if (!found) {
            Trace
                    .println(79, Level.SEVERE, "The SaId on the controller has changed. " + "The Said on the controller is: "
                            + (null == SAId ? "null" : BytesToHexString.getHexString(SAId.getWorldWideName())) + " The existing SaId" + " is: "
                            + BytesToHexString.getHexString(controllerDescriptor.getSaId().getWorldWideName())
                            + " Throwing back a NodeProviderException of type " + "NODE_UNRESPONSIVE");
            // An empty controller list also lands here, with SAId still null.
            closeSYMbolConnection(client);
            throw new NodeProviderException(9);
        }

        ReturnCode rt = null;
        try {
            rt = client.bindToController(controllerDescriptor);
        } catch (Exception e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
            closeSYMbolConnection(client);
            npException = new NodeProviderException(3);
            throw npException;
        }
        if (rt.getValue() != 1) {
            Trace.println(79, Level.SEVERE, "bind to controller return code not OK.");
            closeSYMbolConnection(client);
            npException = new NodeProviderException(3);
            throw npException;
        } else {
            try {
                saData = client.getSAData();
            } catch (Exception e) {
                Trace.printStackTrace(79, Level.SEVERE, e);
                closeSYMbolConnection(client);
                npException = new NodeProviderException(3);
                throw npException;
            }
            if (!InternalUtilities.areByteArraysEqual(saData.getSaId().getWorldWideName(), controllerDescriptor
                    .getSaId().getWorldWideName())) {
                Trace.println(79, Level.SEVERE, "SAid has changed when getting SAData(). "
                        + "IP:" + deviceIp.getHostAddress() + "\nController: " + controllerDescriptor);
                closeSYMbolConnection(client);
                npException = new NodeProviderException(3);
                throw npException;
            }
        }
        closeSYMbolConnection(client);
        Trace.println(19, Level.INFO, "Exiting getSAData(InetAddress deviceIp, ControllerRef theRef)");

        return saData;

    }

    /**
     * Loads the provider's current edges that start at an SADeviceNode into the monitored list.
     */
    private void setUpEdgeList() {
        Edge[] edges = null;
        Edge aEdge = null;
        int i = 0;

        edges = m_TheNodeProvider.getEdges();

        Trace.println(20, Level.INFO, "Entering SYMbolDeviceFactory.setUpEdgeList()");

        // all we care about are the edges with a
        // from node that is an SADeviceNode
        if (null != edges) {
            for (i = 0; i < edges.length; i++) {
                aEdge = edges[i];
                if (aEdge.getFromNode() instanceof SADeviceNode) {
                    addLinkEdge(aEdge); // push's the edge of
                    // interest onto our list
                    // of things to check
                }
            }
        }

        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.setUpEdgeList()");

    }

    /**
     * Starts the LinkMonitor thread if it is not running.
     */
    public void start() {
        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.start()");

        if (null == m_LinkMonitorThread) {
            setUpEdgeList();
            m_LinkMonitorThread = new LinkMonitor((LINK_MONITOR_THREAD_NAME + m_LinkMonitorThreadCounter++));
            m_LinkMonitorThread.setDaemon(true);
            m_LinkMonitorThread.start();
        } else if (false == m_LinkMonitorThread.isAlive()) {
            // A restarted monitor keeps the existing edge list. Only the first start loads it from
            // the provider.
            m_LinkMonitorThread = new LinkMonitor((LINK_MONITOR_THREAD_NAME + m_LinkMonitorThreadCounter++));
            m_LinkMonitorThread.setDaemon(true);
            m_LinkMonitorThread.start();
        }
        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.start()");
    }

    /**
     * Marks the link monitor, broadcaster and consumer threads as stopped and releases the discovery thread pool.
     */
    public void stop() {
        int numThreadToRead = 0;
        // This is set first so a LinkMonitor failing during stop does not start a replacement.
        m_IsStopped = true;

        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.stop()");

        /* stop the link monitor thread */
        safeStop(m_LinkMonitorThread);

        /* mark it as stopped */
        m_LinkMonitorThreadStopped = true;

        // safeStop only traces. The threads end when they next test the stop flags set beside
        // these calls.
        safeStop(m_BroadCasterThread);

        m_BroadCasterThreadStopped = true;

        safeStop(m_BroadCasterConsumerThread);

        m_BroadCasterConsumerThreadStopped = true;

        synchronized (m_DiscoveryThreadPool) {

            numThreadToRead = m_DiscoveryThreadPool.size();
            if (numThreadToRead > 0) {
                for (int index = 0; index < numThreadToRead; index++) {
                    safeStop((Thread) m_DiscoveryThreadPool.elementAt(index));
                }// for loop
            }
        }

        // After stop the pool is null.
        m_DiscoveryThreadPool = null;

        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.stop()");
    }

    private void closeSYMbolConnection(SYMbolAPIClientV1 client) {
        try {
            client.close();
        } catch (Exception e) {
            Trace.printStackTrace(79, Level.SEVERE, e);
        }
    }

    // Only traces the thread; the threads end by themselves once their stop flags are set.
    private void safeStop(Thread aThread) {
        Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory.safeStop() ");

        if (null != aThread) {
            if (true == aThread.isAlive()) {
                if (true == aThread.equals(Thread.currentThread())) {
                    Trace.println(19, Level.INFO,
                            "SYMbolDeviceFactory.stop(). " + "Running thread tries to stop itself: " + aThread);
                } else {
                    Trace.println(19, Level.INFO, "Stop the Thread " + aThread);
                }
            }
        }

        Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory.safeStop()");
    }

    /*
     * Binds the given client to the given controller and reads the array's SAData. Returns null if the bind return
     * code is not OK.
     */
    private SAData getSADataFor(SYMbolAPIClientV1 client, AccessibleController controller) throws IOException, RPCError {
        SAData saData = null;
        ControllerDescriptor cDescriptor = new ControllerDescriptor();

        cDescriptor.setSaId(controller.getSaId());
        cDescriptor.setControllerRef(controller.getThisController());

        ReturnCode rt = client.bindToController(cDescriptor);
        if (rt.getValue() != 1) {
            Trace.println(79, Level.SEVERE,
                    "bindToController return code not OK. Code " + rt.getValue());
            return null;
        } else {
            saData = client.getSAData();
        }

        return saData;
    }

    /**
     * Returns true if any controller reports the virtual controller tray id.
     */
    private boolean isResponseFromComplex(DiscoveryResponse discoveryResponse) {
        boolean isComplex = false;

        AccessibleController[] controllerList = discoveryResponse.getControllers();

        for (int idx = 0; idx < controllerList.length; idx++) {
            if (controllerList[idx].getTrayId() == VIRTUAL_CONTROLLER_TRAY_ID) {
                isComplex = true;
                break;
            }
        }

        return isComplex;
    }

    /* Consumer Thread part of the Auto-Discovery functionality */
    class BroadCasterConsumer extends Thread {

        /**
         * Set by the broadcaster through cleanUp, under the auto-discovery lock.
         */
        boolean mI_IsDone = false;

        BroadCasterConsumer(String threadName) {
            super(threadName);
        }

        void shutDown() {
            mI_IsDone = true;
        }

        public void run() {
            long lastTime = System.currentTimeMillis();
            long startTime = System.currentTimeMillis();
            long progressTime = 450; // wait time between progress event fire
            long currentTime;
            InetAddress nextInetAddress = null;

            DiscoveryThread discoveryThread = null;
            Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory$BroadCasterConsumer.run() ");

            // Progress 0 with kind 0 is sent once, before any address is processed. Later updates
            // from this thread use kind 1.
            OperationProgressEvent opProgressEvent = new OperationProgressEvent(m_TheNodeProvider, 0,
                    0);
            m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent);


            /* sleep for a while for the broadcasters to find server */
            try {
                // This gives the broadcaster 5 seconds to collect replies before the first check
                // of the queue.
                sleep(AUTO_DISCOVERY_CONSUMER_DELAY);
            } catch (Exception e) {
                Trace.println(79, Level.SEVERE, "thread sleep threw unchecked exception");
                Trace.printStackTrace(79, Level.SEVERE, e);
            }

            // The first progress event is due 450 ms after start. The 5 second sleep has already
            // passed by then, so the first loop pass fires one.
            lastTime += progressTime;

            // The consumer runs until the broadcaster has called shutDown and the queue is
            // drained, or until stop() sets the stop flag. An address queued late in the broadcast
            // is therefore still handed to a discovery thread after the broadcast has ended.
            while ((!mI_IsDone || !m_RepliedInetAddressQ.isEmpty()) && (!m_BroadCasterConsumerThreadStopped)) {
                boolean needsToSleep = false;

                /* CRITICAL SECTION ENTER */

                synchronized (m_AutoDiscoveryLock) {
                    // get the next element off the queue of interest Inet Addresses that have replied
                    if (false == m_RepliedInetAddressQ.isEmpty()) {
                        nextInetAddress = (InetAddress) m_RepliedInetAddressQ.firstElement();
                        Trace.println(19, Level.INFO,
                                "SYMbolDeviceFactory$BroadCasterConsumer.run() "
                                        + "Discovers Device from the IP:" + nextInetAddress.getHostAddress());
                        // limit the number of discovery threads running at a time
                        if (m_DiscoveryThreadPool.size() < DISCOVERY_THREADPOOL_SIZE) {
                            // The address is removed only when the pool has room. With 30
                            // discovery threads already running it stays at the head of the queue,
                            // and the next pass retries it after the sleep.
                            m_RepliedInetAddressQ.removeElement(nextInetAddress);

                            // doesn't require broadcaster to have finished.
                            discoveryThread = new DiscoveryThread(
                                    nextInetAddress,
                                    DISCOVERY_THREAD_NAME
                                            + (m_DiscoveryThreadCounter++));
                            m_DiscoveryThreadPool.addElement(discoveryThread);
                            discoveryThread.start();
                            if (mI_IsDone) {
                                Trace.println(19, Level.INFO,
                                        "Auto-discovery time out."
                                                + "the device "
                                                + nextInetAddress
                                                        .getHostAddress()
                                                + " is being processing");
                            }
                        } else {
                            needsToSleep = true;
                        }
                    } else {
                        // An empty queue does not end the loop while the broadcaster is still
                        // running. The thread sleeps and checks again.
                        needsToSleep = true;
                        Trace.println(19, Level.WARNING,
                                "BroadCasterConsumer.run() " + "m_RepliedInetAddressQ is empty:"
                                        + m_RepliedInetAddressQ.size());
                    }
                }

                // Update the progress
                currentTime = System.currentTimeMillis();
                if (currentTime > lastTime) {
                    // Progress events are spaced at least 450 ms apart, however often the loop
                    // runs.
                    lastTime = currentTime + progressTime;
                    // This is the percentage of the 45 second budget used so far. For example,
                    // 9000 ms elapsed gives 9000 * 100 / 45000 = 20. The first pass after the 5
                    // second delay reports 11.
                    int elapsedTime = (int) ((currentTime - startTime) * 100 / AUTO_DISCOVERY_TIMEOUT);
                    // Once 44550 ms have passed this loop sends no more progress events, so it
                    // never reports 99 or 100.
                    if (elapsedTime < 99) { // Avoid the 100%
                        opProgressEvent = new OperationProgressEvent(m_TheNodeProvider, elapsedTime,
                                1);
                        m_TheNodeProvider.fireOperationProgressEvent(opProgressEvent);
                    }
                }

                if (needsToSleep == true) {
                    /* sleep to allow a thread to run */
                    try {
                        sleep(progressTime);
                    } catch (Exception e) {
                        Trace.println(79, Level.SEVERE, "thread sleep(sticks) threw unchecked exception");
                        Trace.printStackTrace(79, Level.SEVERE, e);
                    }
                }
            }

            Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory$BroadCasterConsumer.run() ");
        }
    }

    /* Thread to run the Auto-Discovery BroadCaster for SYMbol */
    class BroadCaster extends Thread implements RPCBroadcastReplyHandler {

        private RPCClientBroadcast mI_TheClient = null;

        BroadCaster(String threadName) {
            super(threadName);
        }

        public void processReply(InetAddress from, XDRType reply) {
            int length = 0;

            /*
             * Replies may come from several listener threads while the BroadCasterConsumer reads the queue, so the
             * queue is guarded by the auto-discovery lock.
             */
            synchronized (m_AutoDiscoveryLock) {
                Trace.println(19, Level.INFO, "Auto-Discovery Reply: FROM " + from.getHostAddress());

                // add the server to the broadcast list
                // this will prevent us from attempting to connect to the same server more than once
                // during this auto discovery process
                if (m_SYmbolServerIPHashtable.containsKey(from) == false) {
                    // The hashtable holds every address queued in this run. It is cleared only by
                    // startAutoDiscovery, so a host that replies to both broadcasts is queued
                    // once.
                    Trace.println(19, Level.INFO, "SYMbolDeviceFactory$BroadCaster.processReply()-- "
                            + "Add the server: " + from.getHostAddress() + " to the RepliedInetAddressQ");
                    m_SYmbolServerIPHashtable.put(from, from);
                    length = m_RepliedInetAddressQ.size();
                    // Inserting at the current size appends to the end. Replies are therefore
                    // consumed in arrival order.
                    m_RepliedInetAddressQ.insertElementAt(from, length);
                }
            }
        }

        public void run() {
            Enumeration interfcEnumeration = null;
            XDRvoid data = new XDRvoid();

            Trace.println(19, Level.INFO, "Entering SYMbolDeviceFactory$BroadCaster.run() ");

            boolean retry = false;
            XDRvoid ack = new XDRvoid();

            // the loopback addresses of this system are discovered as if they had replied
            try {
                // Failure here is traced only. The broadcast below still runs.
                interfcEnumeration = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e1) {
                Trace.printStackTrace(79, Level.SEVERE, e1);
            }

            try {
                // If getNetworkInterfaces failed, the enumeration is null and the exception raised
                // here is caught below. The loopback step is skipped, and broadcasting still takes
                // place.
                while (interfcEnumeration.hasMoreElements()) {
                    NetworkInterface interfc = (NetworkInterface) interfcEnumeration.nextElement();
                    Enumeration addresses = interfc.getInetAddresses();
                    while (addresses.hasMoreElements()) {
                        InetAddress address = (InetAddress) addresses.nextElement();

                        if (address.isLoopbackAddress()) {
                            Trace.println(38, Level.INFO, "loopback address: " + address.getHostAddress());
                            // Loopback addresses go through processReply, just as broadcast
                            // replies do. They share the same de-duplication and the same queue,
                            // so the local host is discovered at most once per run.
                            processReply(address, ack);
                        }
                    }
                }
            } catch (Exception e) {
                Trace.println(79, Level.SEVERE, "Exception trying to process loopback address.");
                Trace.printStackTrace(79, Level.SEVERE, e);
            }

            try {
                // If the broadcast client cannot be created, auto-discovery ends after a log event
                // with kind 16.
                mI_TheClient = new RPCClientBroadcast(1398361410,
                        1,
                        2463);
            } catch (Exception e3) {
                Trace.println(79, Level.SEVERE,
                        "SYMbolDeviceFactory$BroadCaster.run() terminated because of exeception");

                Trace.printStackTrace(79, Level.SEVERE, e3);
                // Every early return from run() calls cleanUp first. Otherwise the consumer, and
                // the caller joined on it, would wait forever.
                cleanUp();
                
                String message = Resource.getString("AUTO_DISCOVERY_SOCKET_ERROR");
                DMVLogEvent logEvent = new DMVLogEvent(this, message, 16);
                m_TheNodeProvider.fireDMVLogEvent(logEvent);
                return;
            }

            /*
             * Set a timeout on the socket used for the first broadcast.
             */
            try {
                Trace.println(19, Level.INFO, "Set RPCClientBroadcast time out "
                        + AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST / 1000 + "seconds");
                // The client takes its timeout in whole seconds, for example 3000 / 1000 = 3
                // seconds for the first broadcast.
                mI_TheClient.setTimeout((int) (AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST / 1000));
            } catch (IOException e) {
                /* error occurred while setting time out. */
                // send error message out, cannot continue
                cleanUp();
                Trace.printStackTrace(79, Level.SEVERE, e);
                String message = Resource.getString("AUTO_DISCOVERY_SOCKET_ERROR");
                DMVLogEvent logEvent = new DMVLogEvent(this, message, 16);
                m_TheNodeProvider.fireDMVLogEvent(logEvent);
                return;
            }

            /*
             * Broadcast twice: first with a short time out, then with the rest of the auto discovery time out.
             */
            try {
                Trace.println(19, Level.INFO, "Start the first Broadcasting " + new Date());
                // The same handler gets both broadcasts' replies, so de-duplication in
                // processReply applies across them.
                mI_TheClient.broadcast(0, data, data, this);
                Trace.println(19, Level.INFO, "Finish the first Broadcasting " + new Date());
            } catch (RPCError rpcEr) {
                Trace.printStackTrace(79, Level.SEVERE, rpcEr);
            } catch (IOException e) {
                // Only an IOException on the first broadcast asks for the 10 second pause. An
                // RPCError is traced and the second broadcast goes ahead without it.
                retry = true;
                Trace.printStackTrace(79, Level.SEVERE, e);
            }

            // do the time out setting bewteen the two different broadcastcalls
            try {
                Trace.println(19, Level.INFO, "Set RPCClientBroadcast time out "
                        + (AUTO_DISCOVERY_TIMEOUT - AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST) / 1000 + "seconds");
                // The second broadcast gets the rest of the overall budget, (45000 - 3000) / 1000
                // = 42 seconds. Together the two broadcasts cover about 45 seconds.
                mI_TheClient.setTimeout((int) ((AUTO_DISCOVERY_TIMEOUT - AUTO_DISCOVERY_TIMEOUT_FIRST_BROADCAST) / 1000));
            } catch (IOException e) {
                /* error occurred while setting time out. */
                // send error message out, cannot continue
                cleanUp();
                Trace.printStackTrace(79, Level.SEVERE, e);
                String message = Resource.getString("AUTO_DISCOVERY_SOCKET_ERROR");
                DMVLogEvent logEvent = new DMVLogEvent(this, message, 16);
                m_TheNodeProvider.fireDMVLogEvent(logEvent);
                return;
            }

            try {
                Trace.println(19, Level.INFO, "Start the second Broadcasting " + new Date());
                mI_TheClient.broadcast(0, data, data, this);
                Trace.println(19, Level.INFO, "Finish the second Broadcasting " + new Date());
            } catch (Exception e) {
                retry = true;
                Trace.printStackTrace(79, Level.SEVERE, e);
            }

            // maybe there was some network problems where we couldn't
            // continue; sleep for 10 sec to allow the devices to complete
            if (retry == true) {
                try {
                    // This pause comes before cleanUp. The consumer is therefore not told to
                    // finish until about 10 seconds after a failed broadcast.
                    sleep(AUTO_DISCOVERY_BROADCAST_SLEEP);
                } catch (Exception e) {
                    Trace.printStackTrace(79, Level.SEVERE, e);
                }
            }

            // This sets the consumer's done flag. Without it the consumer loop never ends, and the
            // join on the consumer in startAutoDiscovery blocks until stop() is called.
            cleanUp();// Consumer is no longer needed

            // do the unbinding
            try {
                mI_TheClient.close();
            } catch (Exception e2) {
                Trace.println(79, Level.SEVERE, " Client.close() threw unchecked exception");
                Trace.printStackTrace(79, Level.SEVERE, e2);
            }

            Trace.println(19, Level.INFO, "Exiting SYMbolDeviceFactory$BroadCaster.run() ");
        }

        void cleanUp() {

            // need to signal the BroadCasterConsumer for shutdown
            synchronized (m_AutoDiscoveryLock) {
                // This dereferences the consumer field. startAutoDiscovery assigns that field
                // before it starts the broadcaster, so the field is set by the time any path here
                // runs.
                m_BroadCasterConsumerThread.shutDown();
            }
        }
    }

    /**
     * Performs the actual discovery of the controllers in complete parallel.
     */
    class DiscoveryThread extends Thread {

        InetAddress mI_ServerIp = null;

        boolean mI_NeedProcessing = true;

        /**
         * This is cleared when the thread begins merging results. setNeedProcessing only traces
         * it.
         */
        boolean mI_CanCancel = true; // set to false when this thread starts processing the results

        Object mI_Lock = new Object();

        DiscoveryThread(InetAddress mI_ServerIp, String threadName) {
            super(threadName);
            this.mI_ServerIp = mI_ServerIp;
        }

        public void run() {
            DomainNode[] discoveredNodes = null;
            Edge[] addedEdges = null;

            boolean localNeedsProcessing;

            Trace.println(19, Level.INFO,
                    "Entering SYMbolDeviceFactory$DiscoveryThread.run() IP =" + mI_ServerIp.getHostAddress());

            /* discover the device */

            try {
                discoveredNodes = discoverDevices(mI_ServerIp);
            } catch (NodeProviderException e) {
                Trace.println(79, Level.SEVERE, "SYMbolDeviceFactory$DiscoveryThread.run() -error in discovery");
                Trace.printStackTrace(79, Level.SEVERE, e);

                // A failed discovery frees its pool slot, so the consumer can start another
                // thread.
                m_DiscoveryThreadPool.removeElement(this);
                return;
            }

            // are we allowed to process the discovery results

            synchronized (mI_Lock) {
                // Cancellation is honoured only if setNeedProcessing(false) happens before this
                // read. After this point the results are merged no matter what.
                localNeedsProcessing = mI_NeedProcessing;
            }

            /* add the discovered device nodes to the system */
            if (true == localNeedsProcessing) {
                // update the marker flag ( discovery has finished)
                mI_CanCancel = false;
                // An empty or null result at this point raises InternalError, which ends this
                // thread.
                if ((null == discoveredNodes) || (discoveredNodes.length == 0)) {
                    InternalError ie = new InternalError("SYMbol Server/Agent returns a null discoveredNodes object");
                    Trace.printStackTrace(19, Level.SEVERE, ie);
                    synchronized (m_AutoDiscoveryLock) {
                        m_DiscoveryThreadPool.removeElement(this);
                    }
                    throw ie;
                }
                /*
                 * Discovery doesn't know the parent (toNode) of the discovered node, so set the toNode of its first
                 * out edge to the preferred toNode for its type before merging.
                 */
                Edge wip = discoveredNodes[0].getConnectivity().getOutEdges()[0];
                // Discovery does not know the parent of the node, so out-edge 0 of element 0 gets
                // the provider's preferred to-node for that node type. This must happen before
                // mergeGraph. Element 0 is the server node when the reply came from an agent,
                // since processResponse adds it first.
                wip.setToNode(m_TheNodeProvider.getPreferredToNode(wip.getFromNode().getNodeType()));

                /* merge the sub-graph into the domain */
                addedEdges = m_TheNodeProvider.mergeGraph(discoveredNodes[0], false);

                // Only edges that mergeGraph reports as added are recorded and announced. A result
                // that was already in the domain produces no DomainChangeEvent.
                if ((addedEdges != null) && (addedEdges.length > 0)) {
                    /* CRITICAL SECTION ENTER */
                    synchronized (m_AutoDiscoveryLock) {
                        /* add the array node to the list to track state changes */
                        for (int i = 0; i < addedEdges.length; i++) {
                            m_AutoDiscoveredEdges.addElement(addedEdges[i]);
                            // Only edges that start at an SADeviceNode are handed to the link
                            // monitor. The same filter is used in setUpEdgeList.
                            if (addedEdges[i].getFromNode() instanceof SADeviceNode) {
                                addLinkEdge(addedEdges[i]);
                            }
                        }
                    }

                    /* fire off the discovery domain change event */
                    DomainChangeEvent domainChangeEvent = new DomainChangeEvent(m_TheNodeProvider,
                            2, addedEdges, null, SYMbolDeviceFactory.this);

                    m_TheNodeProvider.fireDomainChangeEvent(domainChangeEvent);
                }
            }// if on need processing

            /* CRITICAL SECTION ENTER */
            synchronized (m_AutoDiscoveryLock) {
                // remove this element from the pool
                m_DiscoveryThreadPool.removeElement(this);
            }
            Trace.println(19, Level.INFO,
                    "Exiting SYMbolDeviceFactory$DiscoveryThread.run() IP =" + mI_ServerIp.getHostAddress());
        }

        void setNeedProcessing(boolean newNeedProcessingValue) {
            synchronized (mI_Lock) {
                if (true == mI_CanCancel) {
                    Trace.println(19, Level.INFO, "DiscoveryThread " + currentThread()
                            + "is cancelable");
                } else {
                    Trace.println(19, Level.INFO, "DiscoveryThread " + currentThread()
                            + "is not cancelable");
                }

                // The flag is set whether or not the thread is still cancelable. Only the read in
                // run() decides whether the flag has any effect.
                mI_NeedProcessing = newNeedProcessingValue;
            }
        }
    }

    class LinkMonitor extends Thread {

        int mI_CurrentPosition = 0;

        int mI_VectorSize = 0;

        Edge mI_CurrentEdge = null;

        LinkPath[] mI_CurrentLinkPaths = null;

        LinkMonitor(String threadName) {
            super(threadName);
        }

        public void run() {

            try {
                linkMonitorLoop();
            } catch (Throwable e) {
                // Any Throwable that escapes the loop starts a replacement monitor, unless stop()
                // has been called. The replacement begins again at position 0 and keeps the shared
                // edge list.
                if (false == m_IsStopped) {
                    m_LinkMonitorThread = null;
                    m_LinkMonitorThread = new LinkMonitor((LINK_MONITOR_THREAD_NAME + m_LinkMonitorThreadCounter++));
                    m_LinkMonitorThread.setDaemon(true);
                    m_LinkMonitorThread.start();
                }
            }
        }

        void linkMonitorLoop() {

            SALinkPathImpl currentLinkPath = null;
            int edgeStatus;
            int x = 0;


            Object[] params = new Object[2];
            NodeLinkStateChangeEvent event = null;

            Trace.println(20, Level.INFO, "Entering SYMbolDeviceFactory$LinkMonitor.run()");

            while (m_LinkMonitorThreadStopped == false) {
                boolean empty = false;
                /*
                 * Pick the next edge to check, wrapping around to the first edge after the last one.
                 */
                // CRITICAL SECTION ENTER

                synchronized (m_LinkMonitorLock) {
                    if (true == m_LinkEdgeV.isEmpty()) {
                        empty = true;
                    } else {
                        mI_VectorSize = m_LinkEdgeV.size();
                        if (mI_CurrentPosition > mI_VectorSize - 1) {
                            // The edge list can shrink between passes. The position is clamped to
                            // the last index so elementAt stays in range.
                            mI_CurrentPosition = mI_VectorSize - 1;
                        }

                        mI_CurrentEdge = (Edge) m_LinkEdgeV.elementAt(mI_CurrentPosition);
                        if (mI_CurrentPosition < (mI_VectorSize - 1)) {
                            // The index advances round-robin. For 3 edges the picks go 0, 1, 2,
                            // and after picking index 2 the position wraps to 0.
                            mI_CurrentPosition++;
                        } else {
                            mI_CurrentPosition = 0;
                        }
                    }
                }
                // CRITICAL SECTION EXIT

                // if we are currently empty wait and skip this iteration
                if (empty == true) {
                    // With no edges to watch the monitor idles for 5 minutes. An interrupt only
                    // shortens the wait, and the stop flag is checked at the top of the loop.
                    try {
                        sleep(TIME_BETWEEN_LINK_CHECKS);
                        continue;
                    } catch (InterruptedException e) {
                        continue;
                    }
                }



                // Position 0 here means the last edge was just picked. The 5 second pause
                // therefore comes before that edge is checked, once per full round.
                if (mI_CurrentPosition == 0) {
                    // once we have done an iteration through all the known link
                    // devices we wait a few seconds before checking them again
                    try {
                        sleep(AUTO_DISCOVERY_CONSUMER_DELAY);
                    } catch (Exception threadException) {
                        // we don't care. wait is ok, or we might be stopping
                    }
                }

                // Host names are re-resolved only for links that are down (status 1) and run to a
                // ServerNode. Links to other nodes keep their stored address.
                boolean toServer = false;
                if (mI_CurrentEdge.getToNode() instanceof ServerNode) {
                    toServer = true;
                }

                mI_CurrentLinkPaths = mI_CurrentEdge.getLinkPath();

                /* now for ALL link paths, which are sa linkpaths */
                for (x = 0; x < mI_CurrentLinkPaths.length; x++) {
                    currentLinkPath = (SALinkPathImpl) mI_CurrentLinkPaths[x];
                    if (false == (currentLinkPath instanceof SALinkPathImpl)) {
                        // this path does not apply to this monitor
                        continue;
                    }

                    // check the link only if it hasn't been checked recently
                    if (doLinkCheck(currentLinkPath)) {

                        Trace.println(20, Level.INFO, "Check linkpath +at time"
                                + new Date() + currentLinkPath);

                        // re-resolve the host name of a down link to a server in case its IP changed
                        if (toServer == true)
                        {
                            if (currentLinkPath.getLinkPathStatus() == 1) {
                                try {
                                    InetAddress oldIPAddress = currentLinkPath.getIPAddress();
                                    // A lookup failure is caught below and the old address is
                                    // kept. The link is then checked at the old address.
                                    InetAddress newIPAddress = InetAddress.getByName(oldIPAddress.getHostName());

                                    // If the IP address resolved is different from the stored one
                                    // Save the new one
                                    if (!oldIPAddress.equals(newIPAddress)) {

                                        // Set the IP address back in to the linkPath object
                                        currentLinkPath.setIPAddress(newIPAddress);

                                        Trace.println(20, Level.WARNING, "IP address changed for the link: "
                                                + currentLinkPath + " the Old IP " + oldIPAddress.getHostAddress() + " the New IP "
                                                + newIPAddress.getHostAddress());

                                        // Flush the datastore
                                        try {
                                            // The changed address is written out at once. A failed
                                            // flush only logs an event, and the in-memory link
                                            // path keeps the new address.
                                            m_TheNodeProvider.flush();
                                        } catch (DataStoreException datastoreException) {
                                            // Trace the stack trace
                                            Trace.printStackTrace(79, Level.SEVERE, datastoreException);

                                            // Create the event
                                            params[0] = DmvDataStore.getFileName();
                                            params[1] = DmvDataStore.getBackupFileName();
                                            String friendlyMessage = MessageFormat.format(
                                                    Resource.getString("DATA_STORE_ERROR"), params);

                                            // The message names the data store file and its
                                            // backup, taken from the params array.
                                            DMVLogEvent logEvent = new DMVLogEvent(SYMbolDeviceFactory.this, friendlyMessage,
                                                    7);

                                            // fire the event
                                            m_TheNodeProvider.fireDMVLogEvent(logEvent);
                                        }
                                    }
                                } catch (Exception e1) {
                                    Trace.println(79, Level.SEVERE, "getByName ()caught exception");
                                    Trace.printStackTrace(79, Level.SEVERE, e1);
                                }
                            }
                        }

                        LinkAndControllerState linkStateAndControllerState = checkLinkPath(currentLinkPath);
                        if (linkStateAndControllerState.mI_IsLinkUp == true) {
                            // A successful check resets the failure count to 0. This returns the
                            // link to the 60 second interval in doLinkCheck.
                            currentLinkPath.setLastConnectAttempt();
                            currentLinkPath.setUnsuccesfulConnectAttempts(0);

                            if (currentLinkPath.getLinkPathStatus() == 1) {
                                // The previous status is DOWN
                                // we need to fire the link up
                                // get the state before chaning things
                                edgeStatus = mI_CurrentEdge.getEdgeStatus();
                                // The edge status is read before the link status changes. An event
                                // fires only if the edge's overall status actually changes.
                                currentLinkPath.setLinkPathStatus(0);
                                Trace.println(20, Level.INFO, "After Modified  linkpath " + currentLinkPath);
                                mI_CurrentEdge.updateEdgeStatus();
                                // The node status is refreshed from the new SAData only when the
                                // edge status changed. A link coming back up alongside other links
                                // that are still up does not refresh it here.
                                if (edgeStatus != mI_CurrentEdge.getEdgeStatus()) {
                                    event = new NodeLinkStateChangeEvent(
                                            0,
                                            mI_CurrentEdge);
                                    m_TheNodeProvider.fireNodeLinkStateChangeEvent(event);

                                    // NOTE: update the current state of the
                                    // array node.
                                    ((SADeviceNode) mI_CurrentEdge
                                            .getFromNode())
                                            .updateNodeStatus(linkStateAndControllerState.mI_SAData);
                                }
                            } else {
                                // If the link was already up and the array now reports
                                // needsAttention, the node is synced unless its status is already
                                // 2. mI_SAData is never null when the link is up.
                                if ((linkStateAndControllerState.mI_SAData).getNeedsAttention() == true) {
                                    // The the newly got SAData has needsAttention=true
                                    // So, do an sync of controller status and device node status here
                                    if (((SADeviceNode) mI_CurrentEdge.getFromNode()).getStatus() != 2) {
                                        Trace
                                                .println(20, Level.INFO, "Controller SAData contains needsAttention=true."
                                                        + "But SADevice current node status is "
                                                        + ((SADeviceNode) mI_CurrentEdge.getFromNode())
                                                                .getStatus()
                                                        + "for the path "
                                                        + currentLinkPath);
                                        ((SADeviceNode) mI_CurrentEdge
                                                .getFromNode())
                                                .updateNodeStatus(linkStateAndControllerState.mI_SAData);
                                    }
                                }
                            }
                        } else {
                            // the link check failed
                            currentLinkPath.setLastConnectAttempt();
                            // Each failed check adds one to the count. After more than 4 failures
                            // a down link moves to the 180 second interval.
                            currentLinkPath.setUnsuccesfulConnectAttempts(currentLinkPath.getUnsuccessfulConnectAttempts() + 1);
                            if (currentLinkPath.getLinkPathStatus() == 0) {
                                // Only a change from up (0) to down (1) is handled. Repeated
                                // failures on a link that is already down change nothing but the
                                // counters.
                                edgeStatus = mI_CurrentEdge.getEdgeStatus();
                                currentLinkPath.setLinkPathStatus(1);
                                Trace.println(20, Level.INFO, "After Modified  linkpath " + currentLinkPath);
                                mI_CurrentEdge.updateEdgeStatus();
                                // The node status is cleared with null SAData before the event
                                // fires, so listeners see the updated node.
                                if (edgeStatus != mI_CurrentEdge.getEdgeStatus()) {
                                    event = new NodeLinkStateChangeEvent(
                                            0,
                                            mI_CurrentEdge);
                                    // update the node state
                                    ((SADeviceNode) mI_CurrentEdge
                                            .getFromNode()).updateNodeStatus(null);
                                    m_TheNodeProvider.fireNodeLinkStateChangeEvent(event);
                                }
                            }
                        } // linkStateAndControllerState.mI_IsLinkUp
                    }// doLinkCheck(...)
                }// for
            }// while
        }// linkMonitorLoop()

        boolean doLinkCheck(SALinkPathImpl theLinkPathImpl) {
            boolean doCheck = false;
            long lastAttemptTime;
            int failedConnectAttempts;
            int linkPathStatus;
            long timeNow;

            // determine if this link path has been checked for its status
            lastAttemptTime = theLinkPathImpl.getLastConnectAttempt();
            failedConnectAttempts = theLinkPathImpl.getUnsuccessfulConnectAttempts();
            linkPathStatus = theLinkPathImpl.getLinkPathStatus();
            timeNow = System.currentTimeMillis();

            // times for how often to attempt connections to failed link
            int failedLinkWaitLimit1 = 60000;
            // A down link with more than 4 failures is checked at most every 180 seconds, and
            // every other link every 60 seconds. For example, a down link with 5 failures, last
            // tried at time t, is next checked only after t + 180000 ms. This is on top of the
            // round-robin and the pause once per round.
            int failedLinkWaitLimit2 = 180000;
            // if the link is down and we've tried several times before
            if ((linkPathStatus == 1) && (failedConnectAttempts > 4)) {
                // only retry if time exceeds wait time limit 2
                if (timeNow > (lastAttemptTime) + failedLinkWaitLimit2) {
                    // The comparison is strictly greater than, so a check exactly at the limit
                    // waits for a later pass.
                    doCheck = true;
                }
            } else // normal link status
            {
                // only retry if time exceeds wait time limit 1
                if (timeNow > (lastAttemptTime) + failedLinkWaitLimit1) {
                    doCheck = true;
                }
            }
            Trace.println(20, Level.INFO, "doLinkCheck: status = " + linkPathStatus + ", time=" + timeNow
                    + ", lastAttempt=" + lastAttemptTime + ", failedAttemps=" + failedConnectAttempts
                    + ", return=" + doCheck);
            return doCheck;
        }

    }// inner class

}// class
