package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.DMVLogListener;
import zaltevo.dmv.NetworkLinkPath;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Owns the device graph: the nodes and edges kept in SavedData, the organizer nodes keyed by node
 * type, the listener lists and the registered device factories. Graph changes synchronize on this
 * instance.
 */
public class NodeProvider implements NodeManager {
    static final String DATASTORE_NODES_KEY = "SYMSM7_DATASTORE_NODES_KEY";

    static final String DATASTORE_EDGES_KEY = "SYMSM7_DATASTORE_EDGES_KEY";

    static final String ORGANIZER_NODE_MAPPING_KEY = "SYMSM7_ORGANIZER_NODE_MAPPING_KEY";

    /**
     * The whole SavedData is stored and read back under this key.
     */
    static final String INTERNAL_PERSISTENT_STATE = "PERSISTENT STATE KEY";

    /**
     * Static, so every NodeProvider shares one host node. Each constructor replaces it, and on a
     * restored run the stored copy takes its place.
     */
    private static DMVHostNode m_DMVClientHost;

    private SavedData m_PersistentState = new SavedData();


    private Vector m_DomainChangeListeners;

    private Vector m_NodeLinkStateChangeListeners;

    private Vector m_NodeStateChangeListeners;

    private Vector m_NodeAlertListeners;

    private Vector m_DMVLogListeners;

    private Vector m_OperationProgressListeners;

    private Vector m_DeviceCouplerShutdownListeners;

    /**
     * Filled by the auto discovery threads and cleared at the start of each run.
     */
    private Vector m_AutoDiscoveredEdgesV;

    private Vector m_DeviceFactories; // A Vector of registered device factories.

    private DmvDataStore m_CachedDataStore;

    private final EMWServiceBroker m_ServiceBroker;

    /**
     * True only while startAutoDiscovery runs.
     */
    private boolean m_IsAutoDiscoveryInProgress = false;

    private Object m_AutoDiscoveryLock;

    private static final String AUTO_DISCOVERY_THREAD_NAME = "Auto_Discovery_Thread";

    /**
     * Stores the string representation of the node types as a String array, where the array index
     * stands for the node type. This is useful because the node type has to be converted into a
     * String consistent with the kind of key used in the hashtable used for storing the currently
     * defined LDNs.
     */
    private String[] m_NodeTypeKey = new String[11];

    /**
     * Set by stopDiscovery().
     */
    private boolean m_StopDiscovery;

    /**
     * Loads the graph stored by an earlier run or builds a fresh one. There are three cases:
     * nothing is stored, the stored graph lacks this host, or the stored graph holds the host and
     * is relinked to this provider. Throws DataStoreException when a fresh state cannot be stored.
     */
    public NodeProvider(final DmvDataStore cache) throws NodeProviderException, DataStoreException {
        int i;

        m_CachedDataStore = cache;
        m_CachedDataStore.setNodeManager(this);

        try {
            // The host is built before the stored state is read, because the stored copy is found
            // by equals against it.
            m_DMVClientHost = new DMVHostNode();
            m_DMVClientHost.setNodeProvider(this);
        } catch (UnknownHostException excep) {
            throw new NodeProviderException(7);
        }


        // Starts without edges; each organizer node later adds its in edge here.
        final Connectivity newCon = new Connectivity(null, null);
        m_DMVClientHost.setConnectivity(newCon);

        m_DomainChangeListeners = new Vector();
        m_NodeLinkStateChangeListeners = new Vector();
        m_NodeAlertListeners = new Vector();
        m_DomainChangeListeners = new Vector();
        m_OperationProgressListeners = new Vector();
        m_DMVLogListeners = new Vector();
        m_DeviceFactories = new Vector();
        m_NodeStateChangeListeners = new Vector();
        m_DeviceCouplerShutdownListeners = new Vector();

        m_AutoDiscoveredEdgesV = new java.util.Vector();
        m_AutoDiscoveryLock = new Object();

        m_ServiceBroker = new EMWServiceBroker(this);

        // Get data from the last run, if any.
        try {
            // A failure to read the store is logged and handled like a first run.
            m_PersistentState = (SavedData) m_CachedDataStore.get(NodeProvider.INTERNAL_PERSISTENT_STATE);
        } catch (DataStoreException de) {
            m_PersistentState = null;
            Trace.printStackTrace(79, de);
        }

        // Fills the keys "0" to "10". This must run before createOrganizerNodes and every other
        // map lookup, since they index this array. The array has 11 slots, so a node type above 10
        // throws ArrayIndexOutOfBoundsException.
        for (i = 0; i < 11; i++) {
            m_NodeTypeKey[i] = Integer.toString(i);
        }

        if (m_PersistentState == null) {
            // first time run.
            m_PersistentState = new SavedData();
            // nodes and edges must exist before createOrganizerNodes, which appends to both. The
            // host goes in first so the organizer edges point into the graph.
            m_PersistentState.nodes = new Vector();
            m_PersistentState.edges = new Vector();
            m_PersistentState.nodes.addElement(m_DMVClientHost);
            // Must precede createAllArraysOrganizerNode, which calls get on
            // preferredLogicalNodeMap and needs the map created here.
            createOrganizerNodes();

            //Creating the all Arrays Organizer Node for the first run
            createAllArraysOrganizerNode();

            try {
                m_CachedDataStore.put(NodeProvider.INTERNAL_PERSISTENT_STATE, m_PersistentState, true);
            } catch (DataStoreException de) {
                //Re-throw the exception to the caller
                Trace.printStackTrace(79, de);
                throw(de);
            }
        } else {
            // check to make sure we have something from a previous run
            final DMVHostNode nd = (DMVHostNode) getNodeFromGraph(m_DMVClientHost);
            // The stored nodes are searched by equals against the host just built; null means the
            // stored graph holds no such host.
            if (nd == null) {

                // Start over with a fresh data store and an empty graph.
                m_CachedDataStore = new DmvDataStore(m_CachedDataStore.isFlushable());
                m_CachedDataStore.setNodeManager(this);
                m_PersistentState.preferredLogicalNodeMap = null;
                m_PersistentState.nodes = new Vector();
                m_PersistentState.edges = new Vector();
                m_PersistentState.nodes.addElement(m_DMVClientHost);
                createOrganizerNodes();

                //Creating the all Arrays Organizer Node for the first run
                createAllArraysOrganizerNode();

                try {
                    m_CachedDataStore.put(NodeProvider.INTERNAL_PERSISTENT_STATE, m_PersistentState, true);
                } catch (DataStoreException de) {
                    //Re-throw the exception to the caller
                    Trace.printStackTrace(79, de);
                    throw(de);
                }
            } else {
                // The stored host takes the current settings and then replaces the fresh one, so
                // m_DMVClientHost becomes the instance held in the stored node list.
                nd.updateStates(m_DMVClientHost); // Update stored version with current
                // settings.
                m_DMVClientHost = nd;

                // A state stored without the map gets all organizer nodes; one stored without the
                // key "10" gets only the all arrays organizer.
                if (m_PersistentState.preferredLogicalNodeMap == null) {
                    createOrganizerNodes();
                    //Creating the all Arrays Organizer Node for the first run
                    createAllArraysOrganizerNode();
                } else {
                    if (m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[10]) == null) {
                        //Creating the all Arrays Organizer Node for the first run
                        createAllArraysOrganizerNode();
                    }

                    // point the out edge of every LogicalDomainNode at the client host
                    DomainNode nd2;
                    int numnodes = m_PersistentState.nodes.size();
                    for (i = 0; i < numnodes; i++) {
                        nd2 = (DomainNode) m_PersistentState.nodes.elementAt(i);
                        if (nd2 instanceof LogicalDomainNode) {
                            // Each LogicalDomainNode must have an out edge, and its first one is
                            // rewired to the stored host. An LDN with no out edges throws
                            // ArrayIndexOutOfBoundsException.
                            nd2.getConnectivity().getOutEdges()[0].setToNode(m_DMVClientHost);
                        }
                    }
                }

                // Set the node provider
                final int size = m_PersistentState.nodes.size();
                DomainNode nd2;
                for (i = 0; i < size; i++) {
                    nd2 = (DomainNode) m_PersistentState.nodes.elementAt(i);
                    nd2.setNodeProvider(this);
                }

                // Drop the host in edges that do not point at the host
                final Edge[] inEdges = m_DMVClientHost.getConnectivity().getInEdges();
                for (i = 0; i < inEdges.length; i++) {
                    if (!inEdges[i].getToNode().equals(m_DMVClientHost)) {
                        m_DMVClientHost.getConnectivity().removeInEdge(inEdges[i]);
                    }
                }
            }
        }
        // Only a restored state whose edges vector is null reaches this branch, because every
        // other path set it above. The empty vector is stored under DATASTORE_EDGES_KEY, not under
        // the persistent state key.
        if (m_PersistentState.edges == null) {
            m_PersistentState.edges = new Vector();
            try {
                m_CachedDataStore.put(NodeProvider.DATASTORE_EDGES_KEY, m_PersistentState.edges, true);
            } catch (DataStoreException de) {
                //Re-throw the exception to the caller
                Trace.printStackTrace(79, de);
                throw(de);
            }
        } else {
            // set up correspondence between edges and nodes
            Edge ed;
            DomainNode nd1;
            DomainNode nd2;
            final int size = m_PersistentState.edges.size();
            for (i = 0; i < size; i++) {

                // Own each edge and redirect edges to node type 0 to the organizer node
                // for the type of their from node
                ed = (Edge) m_PersistentState.edges.elementAt(i);
                ed.setNodeProvider(this);
                nd1 = ed.getToNode();
                nd2 = ed.getFromNode();
                // An edge whose to node has type 0 is pointed at the organizer stored under its
                // from node's type. Example: a from node of type 2 gets the organizer stored under
                // "2", the one created with type 5. For a type with no entry the lookup yields
                // null.
                if (((nd1.getNodeType() == 0) && 
                    (!(nd2 instanceof LogicalDomainNode)))) {
                    ed.setToNode((DomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[nd2
                            .getNodeType()
                    ]));
                }
            }
        }
    }

    /*
        This method clears the stale nodes which don't have valid connectivity with other elements.
        It covers 3 different scenarios.
     1. Validation of the Edges from the SADeviceNode to the All Arrays Organizer node.
     2. Validation of the SADeviceNode. If it has only a one way connection to the All Arrays
        Organizer node, then remove the stale SADeviceNode
     3. Removal of the ServerNode which doesn't have any connection with SADeviceNode.
    */
    public synchronized void clearStaleNodes() {
        // Builds "10", the same key as m_NodeTypeKey[10], under which the all arrays organizer is
        // stored.
        final String key = new String(new Integer(10).toString());
        final LogicalDomainNode allArrayOrganizerNode = (LogicalDomainNode) m_PersistentState.preferredLogicalNodeMap.get(key);
        Edge currEdge;
        SADeviceNode saNode;
        DomainNode currDevNode;
        Edge [] inEdges;
        Edge [] outEdges;

        // This is a snapshot taken before any removal. Nodes removed during this method stay in
        // it, but removeNode looks them up with getNodeFromGraph, finds nothing and does nothing.
        final Object staleNodes[] = m_PersistentState.nodes.toArray();
        final Vector compEdges   = m_PersistentState.edges;
        final int nodesCount = staleNodes.length;
        boolean hasTwoWayConnectivity = false;
        Trace.println(79,Level.INFO,"clearStaleNodes()- Start");

        //Validating the allArrayOrganizerNode edges first.
        if(null != allArrayOrganizerNode) {
          inEdges = allArrayOrganizerNode.getConnectivity().getInEdges();
          for(int j = 0; j < inEdges.length; j++) {
            currEdge = inEdges[j];
            // Every in edge of the all arrays organizer must come from an SADeviceNode; any other
            // from node throws ClassCastException.
            saNode = (SADeviceNode) currEdge.getFromNode();
            if(!m_PersistentState.edges.contains(currEdge) || 
               (!( m_PersistentState.nodes.contains(saNode)) )) {
               Trace.println(79,Level.INFO,"clearStaleNodes()- Remove In Edge :" + currEdge.toString());
               allArrayOrganizerNode.getConnectivity().removeInEdge(currEdge);
            }
            //Use the connectivity of the from node to identify if it hosts any Edges.
            
            if (0 == currEdge.getFromNode().getConnectivity().getInEdges().length &&
               0 == currEdge.getFromNode().getConnectivity().getOutEdges().length) {
               Trace.println(79,Level.INFO,"clearStaleNodes()- Remove In Edge :" + currEdge.toString() +
                      "As the SADeviceNode" + saNode.getName() + "connectivity object has no In and Out Edges");
               allArrayOrganizerNode.getConnectivity().removeInEdge(currEdge);
            } 
          }
        }
        
        // We only look at SADeviceNodes for OutEdge validation.
          for(int i = 0; i < nodesCount; i++){
            hasTwoWayConnectivity = false;
            currDevNode = (DomainNode) staleNodes[i];
            if(currDevNode instanceof SADeviceNode) {
              outEdges = currDevNode.getConnectivity().getOutEdges();               
              for(int k = 0; k < outEdges.length; k++) {
                
                 // Compared by identity with the current organizer. An out edge to another node of
                 // type 10 is taken off the node and replaced by the stored edges that run from
                 // this node to the current organizer.
                 if(outEdges[k].getToNode() == allArrayOrganizerNode) {
                    inEdges = (outEdges[k].getToNode()).getConnectivity().getInEdges();
                    //If the allArrayOrganizerNode in edges also host this out edge, the
                    //connection is two way and is kept; otherwise the SADeviceNode is removed.
                    
                    for(int l = 0; l < inEdges.length; l++) {
                        // equals, not identity, decides whether the organizer holds this out edge.
                        // If none matches, the whole SADeviceNode is removed.
                        if((inEdges[l].equals(outEdges[k]))) {
                        Trace.println(79,Level.INFO,"clearStaleNodes()- The SADeviceNode" + currDevNode.getName() + 
                                      "has 2 way connectivity with the All Array Organizer node");
                        hasTwoWayConnectivity = true;
                        break;
                      }
                    }
                    if(false == hasTwoWayConnectivity) {
                    	Trace.println(79, Level.INFO,
                                  "clearStaleNodes()- The SADeviceNode" + currDevNode.getName() + 
                                  "has 1 way connectivity with the All Array Organizer node, " +
                                  "hence the SADevice Node is removed from the internal graph");
                        //Cover the cases where the edge is not 2-way valid edge.
                        removeNode(currDevNode,this);
                    }
                    
                          
                }else if(outEdges[k].getToNode().getNodeType() ==  10) {
                  //Other All Array organizer Node, but not the correct one.
                  Trace.println(79,Level.INFO,"clearStaleNodes()- The SADeviceNode" + currDevNode.getName() + 
                      "is connected to a different All Array Organizer node, " +
                      "which is not a valid LDN, hence removing the outedge:" + outEdges[k].toString());
                  //remove the Edge and re-attach any stored edge from currDevNode
                  //to the allArrayOrganizerNode.
                  currDevNode.getConnectivity().removeOutEdge(outEdges[k]);
                  for(int m = 0; m < compEdges.size(); m++) {
                    currEdge = (Edge)compEdges.get(m);
                    if( (currEdge.getFromNode() == currDevNode) && (currEdge.getToNode() == allArrayOrganizerNode)) { 
                         (currDevNode.getConnectivity()).addOutEdge(currEdge);
                    }
                  }
                }
              }
            }
          }
          // Runs last because removing an SADeviceNode above also removes its out edges, which can
          // empty the in edges of a ServerNode they pointed to.
          clearStaleServerNodes(staleNodes);
          Trace.println(79,Level.INFO,"clearStaleNodes()- End");
    }

    /*
     * Removes the ServerNodes that have no in edges.
     */
    private void clearStaleServerNodes(final Object [] staleNodes) {
        Edge edgesMatrix[];
        for(int i =0; i < staleNodes.length; i++) {
            final DomainNode serverNode = (DomainNode) staleNodes[i];
            if(serverNode instanceof ServerNode) {
                edgesMatrix = serverNode.getConnectivity().getInEdges();
                if(edgesMatrix != null && (edgesMatrix.length == 0)) {
                    Trace.println(79, Level.INFO,
                                  "clearStaleServerNodes() - The ServerNode " + serverNode.getName() +
                                  " doesn't have any connection to SADeviceNode. The stale node is removed.");
                    removeNode(serverNode,this);
                }
            }
        }        
    }

    /**
     * Sets this node provider on the node and on every node feeding into it.
     */
    private synchronized void setNodeProviderForSubtree(DomainNode node) {
        // The recursion keeps no visited set, so the from-node links must form no cycle.
        node.setNodeProvider(this);
        final DomainNode [] fromNodes = node.getFromNodes();
        for (int i = 0; i < fromNodes.length; i++) {
            setNodeProviderForSubtree(fromNodes[i]);
        }
    }

    /**
     * Repoints each out edge at the equal node already in the graph, so a node arriving with its
     * own copies of known nodes attaches to the graph's instances. Edges whose to node is unknown
     * keep their target.
     */
    private synchronized void reconnectNode(DomainNode node) {
        DomainNode toNode = null;
        DomainNode newNode = null;
        final Edge[] outEdges = node.getConnectivity().getOutEdges();
        for (Edge outEdge : outEdges) {
            toNode = outEdge.getToNode();
            newNode = this.getNodeFromGraph(toNode);
            if (newNode != null) {
                outEdge.setToNode(newNode);
            }
        }
    }

    /**
     * This method is used when
     * (1) A new node was uncovered by the discovery
     * process.
     * (2) A new node was created by the user in the client
     */
    public void addNode(final DomainNode node, final Object source) {
        // Out edges are repointed at graph instances before the merge, because mergeGraph adds the
        // in edge to whatever node the first out edge names. The event fires after the lock is
        // released.
        Edge[] edges;
        synchronized (this) {
            reconnectNode(node);
            setNodeProviderForSubtree(node);
            edges = mergeGraph(node, true);
        }
        fireDomainChangeEvent(new DomainChangeEvent(this, 6, edges, (Edge[]) null,
                this));
    }

    public synchronized void updateNode(final DomainNode node, final Object source) {
        final DomainNode nd = getNodeFromGraph(node);
        // Only update a node that is already in the graph
        if (nd != null) {
            // If getting in from the serialized cache leave the state as is,
            // otherwise
            // use the new one.
            if (source == m_CachedDataStore) {
                // When the call comes from the data store, the graph node's status is first copied
                // onto the incoming node, so the incoming node carries the graph's current status
                // into updateStates.
                node.setStatus(nd.getStatus());
            }
            nd.updateStates(node);
            nd.setSMTPAlertSettings(node.getSMTPAlertSettings());
            nd.setSNMPAlertSettings(node.getSNMPAlertSettings());
            if (source == m_CachedDataStore) {
                nd.setPersistentState(0);
            }
        }
    }

    /**
     * The to node is added before the from node, so reconnectNode in the second addNode finds it
     * in the graph and the from node's edge joins the graph's instance. Each addNode fires its own
     * event.
     */
    public synchronized void addEdge(final Edge edge, final Object source) {
        DomainNode node = edge.getToNode();
        if (node != null) {
            addNode(node, source);
        }
        node = edge.getFromNode();
        if (node != null) {
            addNode(node, source);
        }
    }

    /**
     * Removes the edges from each given node to its given parent node.
     */
    public synchronized void removeNodes(final DomainNodeFamilyPair [] children, final Object source) {
        DomainNode chNode;
        DomainNode fNode;
        Edge [] fEdges;
        final Vector edgesToRemove = new Vector();
        for (int i = 0; i < children.length; i++) {
            chNode = children[i].getTheNode();
            fNode = children[i].getParentNode();
            chNode = getNodeFromGraph(chNode);
            fNode = getNodeFromGraph(fNode);
            if (chNode != null) {
                fEdges = chNode.getConnectivity().getOutEdges();
                for (int j = 0; j < fEdges.length; j++) {
                    if (fEdges[j].getToNode().equals(fNode)) {
                        edgesToRemove.addElement(fEdges[j]);
                    }
                }
            }
        }
        final Edge [] delEdges = new Edge[edgesToRemove.size()];
        for (int i = 0; i < edgesToRemove.size(); i++) {
            delEdges[i] = (Edge) edgesToRemove.elementAt(i);
        }
        // One call for the whole batch, so listeners get a single event. If nothing matched, that
        // event carries an empty array. Pairs whose child is not in the graph are skipped.
        removeEdge(delEdges, source);
    }

    /**
     * Removes only the node's out edges. removeEdgeP drops the node itself once the last one is
     * gone, together with its in edges. Each edge fires its own event, and a node not in the graph
     * is ignored.
     */
    public synchronized void removeNode(final DomainNode node, final Object source) {
        final DomainNode nd = getNodeFromGraph(node);
        // Remove edges if it's in the graph
        if (nd != null) {
            final Edge[] edges = nd.getConnectivity().getOutEdges();
            if (Trace.isTracing(36)) {
                Trace.println(36, "Removing edge(s), edges length: " + edges.length);
            }
            for (int i = 0; i < edges.length; i++) {
                if (Trace.isTracing(36)) {
                    Trace.println(36, "Removing edges [" + i + "]: " + edges[i]);
                }
                removeEdge(edges[i], source);
            }
        }
    }

    /**
     * Removes the given node when it has no out edges, together with its in edges to the
     * organizer nodes of type 10.
     */
    public void removeOrphanNode(final DomainNode node, final Object source) {
        final int len = m_PersistentState.nodes.size();
        java.util.ArrayList removedEdges = new ArrayList();
        try {
            Edge[] deletedEdges;
            synchronized (this) {
                for (int i = 0; i < len; i++) {
                    DomainNode node1 = (DomainNode) m_PersistentState.nodes.elementAt(i);
                    if ((node1 instanceof LogicalDomainNode) && (node1.getNodeType() == 10)) {
                        Edge[] inEdges = node1.getConnectivity().getInEdges();
                        for (int j = 0; j < inEdges.length; j++) {
                            DomainNode fromNode = inEdges[j].getFromNode();
                            if (fromNode.equals(node)) {
                                // Lets make sure its an orphn node
                                Edge[] fromOutEdges = fromNode.getConnectivity().getOutEdges();
                                if (fromOutEdges.length == 0) {
                                    // remove this node
                                    Trace.println(19, "Orphn node to be removed..." + fromNode);
                                    m_PersistentState.edges.remove(inEdges[j]);
                                    node1.getConnectivity().removeInEdge(inEdges[j]);
                                    removedEdges.add(inEdges[j]);
                                }
                            }
                        }
                    }
                }
                // The node leaves the node list whatever its out edges are. The out edge check
                // above only decides which organizer in edges are dropped.
                m_PersistentState.nodes.remove(node);
                deletedEdges = (Edge[]) removedEdges.toArray(new Edge[0]);
            }
            // Fired outside the lock, and no flush happens here. An exception anywhere, including
            // in a listener, is only traced.
            fireDomainChangeEvent(new DomainChangeEvent(this, 5, null,
                    deletedEdges, source));
        } catch (final Exception ex) {
            Trace.printStackTrace(79, ex);
        }
    }

    /**
     * Only the first equal edge is updated. The flag is false when the change comes from the data
     * store.
     */
    public synchronized void updateEdge(final Edge edge, final Object source) {
        final Enumeration e = m_PersistentState.edges.elements();

        while (e.hasMoreElements()) {
            Edge ed = (Edge) e.nextElement();
            if (ed.equals(edge)) {
                // Update both the method and fields
                ed.updateStates(edge, source != m_CachedDataStore);
                break;
            }
        }
    }

    /**
     * An edge with no equal in the graph is ignored and fires no event.
     */
    public synchronized void removeEdge(final Edge edge, final Object source) {
        Edge nd = getEdgeFromGraph(edge);
        // Remove edges if it's in the graph
        if (nd != null) {
            removeEdge(edge, source, true);
        }
    }

    /**
     * Returns a new array filled under the lock; changing the array does not change the graph.
     */
    public Edge[] getEdges() {
        Edge[] elems = null;

        Trace.println(19, "Entering NodeProvider.getEdges() --  Number of Edge objects ="
                + m_PersistentState.edges.size());

        synchronized (this) {
            m_PersistentState.edges.trimToSize();
            elems = new Edge[m_PersistentState.edges.size()];
            m_PersistentState.edges.copyInto(elems);
        }

        Trace.println(19, "Exiting NodeProvider.getEdges()");
        return elems;
    }

    public DomainNode[] getNodes() {
        DomainNode[] elems = null;
        Trace.println(19, "Entering NodeProvider.getNodes() Number of DomainNodes="
                + m_PersistentState.nodes.size());
        synchronized (this) {
            m_PersistentState.nodes.trimToSize();
            elems = new DomainNode[m_PersistentState.nodes.size()];
            m_PersistentState.nodes.copyInto(elems);
        }

        Trace.println(19, "Exiting NodeProvider.getNodes()");

        return elems;
    }

    /**
     * Collects the incomplete paths of all SADeviceNodes.
     * 
     * @return an array of SAPathInfo objects, or null if there are none.
     */
    public synchronized SAPathInfo [] getIncompletePath() {
        final Vector incompletePaths = new Vector();
        SAPathInfo [] retPaths = null;
        SAPathInfo [] tempPaths;

        DomainNode tempNode = null;
        Enumeration e = m_PersistentState.nodes.elements();

        while (e.hasMoreElements()) {
            tempNode = (DomainNode) e.nextElement();
            if (tempNode instanceof SADeviceNode) {
                tempPaths = ((SADeviceNode) tempNode).getIncompletePath();
                if (tempPaths != null) {
                    for (int i = 0; i < tempPaths.length; i++) {
                        incompletePaths.addElement(tempPaths[i]);
                    }
                }
            }
        }
        incompletePaths.trimToSize();
        if (incompletePaths.size() > 0) {
            retPaths = new SAPathInfo[incompletePaths.size()];
            incompletePaths.copyInto(retPaths);
        }
        return retPaths;
    }

    /*
     * return true when at least one SADeviceNode in the graph has incomplete paths, return false
     * otherwise.
     */
    public synchronized boolean hasIncompletePaths() {

        DomainNode tempNode = null;
        SAPathInfo [] tempPaths;
        Enumeration e = m_PersistentState.nodes.elements();

        while (e.hasMoreElements()) {
            tempNode = (DomainNode) e.nextElement();
            if (tempNode instanceof SADeviceNode) {
                tempPaths = ((SADeviceNode) tempNode).getIncompletePath();
                if (tempPaths != null) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean hasAtLeastOneArray() {
        Edge edges[] = this.getEdges();
        // Each organizer node adds one edge to the host, so the edge count equals the map size
        // while only organizer nodes exist. Example: with five organizers, five edges give false
        // and a sixth edge gives true.
        if ((edges != null) && (edges.length != m_PersistentState.preferredLogicalNodeMap.size())) {
            Trace.println(19, "NodeProvider.hasAtLeastOneArray(), return true ");
            return true;
        } else {
            Trace.println(19, "NodeProvider.hasAtLeastOneArray(), return false ");
            return false;
        }
    }

    /**
     * This method is used to remove Edges and all the nodes that are left without out edges.
     */
    public synchronized Edge[] removeEdge(final Edge[] delEdges, final Object source) {
        // Removes each edge without its own event, then fires one event with every removed edge,
        // cascaded ones included. That event is fired while the lock is held.
        final Vector retRemovedEdges = new Vector();
        Edge [] remEdges;
        Edge [] retRemEdges;
        for (int i = 0; i < delEdges.length; i++) {
            remEdges = removeEdge(delEdges[i], source, false);
            for (int j = 0; j < remEdges.length; j++) {
                retRemovedEdges.add(remEdges[j]);
            }
        }
        retRemEdges = new Edge[retRemovedEdges.size()];
        retRemovedEdges.copyInto(retRemEdges);
        fireDomainChangeEvent(new DomainChangeEvent(this, 5, null, retRemEdges, source));
        return retRemEdges;
    }

    /**
     * Not synchronized itself; removeEdgeP takes the lock for the graph change. The store is
     * flushed before the factories are told, and only when something was removed by a caller other
     * than the data store, so loading the store does not write it back.
     */
    public Edge[] removeEdge(final Edge edge, final Object source, final boolean fireEvent) {
        Trace.println(19, "Entering NodeProvider.removeEdge()" + edge);

        final Edge[] removedEdges = removeEdgeP(edge);
        Trace.println(19, "NodeProvider.removeEdge() -- removed the following Edges " + removedEdges);

        if ((removedEdges != null) && (removedEdges.length != 0) && (source != m_CachedDataStore)) {
            // only flush the store if it's coming from a different source
            // than the data store itself
            flushStoreAndLogError();
        }

        synchronized (this) {
            Edge thisEdge;
            for (int i = 0; i < removedEdges.length; i++) {
                thisEdge = removedEdges[i];
                final DomainNode node = thisEdge.getFromNode();
                // Only the first SYMbolDeviceFactory in registration order is told, and only about
                // edges whose from node is an SADeviceNode.
                final Enumeration e = m_DeviceFactories.elements();
                while (e.hasMoreElements()) {
                    final DeviceFactory fac = (DeviceFactory) e.nextElement();
                    if ((node instanceof SADeviceNode) && (fac instanceof SYMbolDeviceFactory)) {
                        ((SYMbolDeviceFactory) fac).removeLinkEdge(thisEdge);
                        break;
                    }
                }
            }

        }

        if (fireEvent) {
            fireDomainChangeEvent(new DomainChangeEvent(this, 5, null, removedEdges,
                    source));
        }
        Trace.println(19, "Exiting NodeProvider.removeEdge()-- The returned values" + removedEdges);
        return removedEdges;
    }

    /**
     * Flags that discovery should stop.
     */
    public synchronized void stopDiscovery() {
        m_StopDiscovery = true;
    }

    /**
     * Every factory must return a non-empty array whose first node has an out edge. Each factory's
     * result is merged and announced in turn, but only the last factory's edges decide the return
     * value; null means it added nothing.
     */
    public Edge[] refreshNode(ServerNode node) throws NodeProviderException {
        DeviceFactory fac;
        DomainNode [] devNodes = null;
        Edge [] refreshedEdges = null;
        Edge discoveredEdge = null;
        DomainNode indepNode = null;

        Trace.println(19, "Entering NodeProvider.refreshNode(ServerNode)");
        fireOperationProgressEvent(new OperationProgressEvent(node, 0, 0));
        Enumeration e = m_DeviceFactories.elements();
        while (e.hasMoreElements()) {
            fac = (DeviceFactory) e.nextElement();
            devNodes = fac.refreshNode(node);
            discoveredEdge = (devNodes[0].getConnectivity().getOutEdges())[0];
            // Point the discovered edge at the organizer node for the type of its from node.
            discoveredEdge.setToNode((DomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[discoveredEdge
                    .getFromNode().getNodeType()
            ]));

            refreshedEdges = mergeGraph(devNodes[0], false);
            fireOperationProgressEvent(new OperationProgressEvent(node, 90, 1));
            if ((refreshedEdges == null) || (refreshedEdges.length == 0)) {
                fireDomainChangeEvent(new DomainChangeEvent(this, 4, null, null,
                        this));
            } else {
                // Success
                flushStoreAndLogError();
                fireDomainChangeEvent(new DomainChangeEvent(this, 6, refreshedEdges,
                        null, this));
                Edge edge;
                for (int i = 0; i < refreshedEdges.length; i++) {
                    edge = refreshedEdges[i];
                    indepNode = edge.getFromNode();
                    // fac is cast to SYMbolDeviceFactory here, so edges from an SADeviceNode must
                    // come from that factory.
                    if (indepNode instanceof SADeviceNode) {
                        ((SYMbolDeviceFactory) fac).addLinkEdge(edge);
                    }
                }
            }
        }

        // Post a final progress event...
        fireOperationProgressEvent(new OperationProgressEvent(node, 100, 2));

        if ((refreshedEdges == null) || (refreshedEdges.length == 0)) {
            return (Edge[]) null;
        } else {
            Trace.println(19, "Exiting NodeProvider.refreshNode(ServerNode)");
            return refreshedEdges;
        }
    }

    public void refreshArray(SADeviceNode array) {
        Enumeration e = m_DeviceFactories.elements();
        while (e.hasMoreElements()) {
            DeviceFactory fac = (DeviceFactory) e.nextElement();
            fac.refreshArray(array);
        }
    }

    /**
     * This method is the first part of discovery. It finds out the nodes, but does not merge
     * them into the graph. That task is done by mergeDiscoveredNodes().
     */
    public DomainNode[] discoverDeviceNodes(InetAddress server) throws NodeProviderException {

        // Returns the nodes of the last factory that succeeded and throws only when every factory
        // failed. Example: with three factories where two throw, the nodes of the one that
        // succeeded come back; if all three throw, the third exception is rethrown. With no
        // factories registered it returns null.
        DomainNode [] devNodes = null;
        int numOfDeviceFactories = m_DeviceFactories.size();
        int numOfDiscoveryErrors = 0;
        DeviceFactory fac = null;
        final Enumeration e = m_DeviceFactories.elements();
        Trace.println(19, "Entering NodeProvider.discoverDeviceNodes(InetAddress)");
        while (e.hasMoreElements()) {
            fac = (DeviceFactory) e.nextElement();
            try {
                devNodes = fac.discoverDevices(server);
            } catch (final NodeProviderException ne) {
                Trace.println(79, "NodeProvider.discoverDeviceNodes() NodeProviderException: " + ne);
                numOfDiscoveryErrors++;
                // Check if all sub-factories have failed, then notify the DMV.
                if (numOfDiscoveryErrors == numOfDeviceFactories) {
                    throw ne;
                } else {
                    continue;
                }
            }

            // Reset connectivity for new nodes.
            final Edge ed = (devNodes[0].getConnectivity().getOutEdges())[0];
            // The to node is set only when the factory left it null; an existing target is kept.
            if (ed.getToNode() == null) {
                ed.setToNode((DomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[ed.getFromNode()
                        .getNodeType()
                ]));
            }
        }
        return devNodes;
    }


    /**
     * This method is the second part of the discovery. The task of this method is to merge the
     * DomainNodes into the system graph and pass the added Edges to the listeners.
     */

    public void mergeDiscoveredNodes(DomainNode [] devNodes) {
        Edge [] discoveredElements = null;
        Edge discoveredEdge = null;
        DomainNode indepNode = null;
        // Called before anything else, so a missing SYMbolDeviceFactory throws InternalError even
        // when nothing gets merged.
        SYMbolDeviceFactory fac = getSYMbolDeviceFactory();

        // devNodes must hold at least one node; only the first is merged.
        discoveredElements = mergeGraph(devNodes[0], false);

        if ((discoveredElements == null) || (discoveredElements.length == 0)) {
            // No Edges? So nothing was identified.
            fireDomainChangeEvent(new DomainChangeEvent(this, 4, (Edge[]) null,
                    (Edge[]) null, this));
        } else {
            // Success
            flushStoreAndLogError();
            fireDomainChangeEvent(new DomainChangeEvent(this, 6, discoveredElements,
                    (Edge[]) null, this));

            for (int i = 0; i < discoveredElements.length; i++) {
                discoveredEdge = discoveredElements[i];
                indepNode = discoveredEdge.getFromNode();
                if (indepNode instanceof SADeviceNode) {
                    fac.addLinkEdge(discoveredEdge);
                }
            }
        }
        Trace.println(19, "Exiting NodeProvider.mergeDiscoveredNodes(DomainNode[])");
    }


    /**
     * Discovers the devices behind the given address and merges them into the graph.
     */


    public void discoverDevices(final InetAddress server) throws NodeProviderException {
        DomainNode previousTopology[] = null;

        previousTopology = discoverDeviceNodes(server);
        // Fired between the two phases, and only once discovery returned without an exception.
        fireDomainChangeEvent(new DomainChangeEvent(this, 3, null, null, this));
        mergeDiscoveredNodes(previousTopology);
    }


    /**
     * Creates an unidentified device node for the given address.
     */
    public Edge createUnidentifiedNode(String address) throws NodeProviderException, DataStoreException {

        // Returns null when an equal node is already known, after updating it. Otherwise the node
        // gets one permanent edge to the organizer stored under its node type, which must exist.
        // The event, start and flush run after the lock is released.
        InetAddress addr[];
        UnidentifiedDeviceNode np;
        Edge edges[];

        Trace.println(19, "Entering NodeProvider.createNode(String)");


        synchronized (this) {
            try {
                np = new UnidentifiedDeviceNode(this, address);
                addr = (InetAddress[]) np.getNodeInfo();
            } catch (final UnknownHostException excep) {
                throw new NodeProviderException(7);
            }

            // Ensure that the unidentified node is not already in the
            // graph
            final UnidentifiedDeviceNode alreadyNode = (UnidentifiedDeviceNode) getNodeFromGraph(np);

            if (null != alreadyNode) {
                // The node is already known, just update its attributes.
                alreadyNode.updateStates(np); // Update stored version with current
                // settings.
                return null;
            }

            final NetworkLinkPath[] path = new NetworkLinkPath[1];
            path[0] = new NetworkLinkPath(addr[0], 1);

            // Set the default to node.
            DomainNode toNode = (DomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[np
                    .getNodeType()
            ]);

            // Create a new edge from here.
            final Edge ed = new Edge(this, np, toNode);

            // Add the paths to the edge
            ed.addLinkPath(path[0]);

            // Add edge to the connectivity
            final Edge conEdges[] = new Edge[1];
            conEdges[0] = ed;
            np.setConnectivity(new Connectivity(null, conEdges));

            // add the connectivity to the toNode...
            final Connectivity nexusCon = toNode.getConnectivity();
            nexusCon.addInEdge(ed);
            m_PersistentState.nodes.addElement(np);
            ed.setToPermanent(true);
            m_PersistentState.edges.addElement(ed);
            edges = new Edge[1];
            edges[0] = ed;
        }

        // Fire the edge added off
        fireDomainChangeEvent(new DomainChangeEvent(this, 6, edges, (Edge[]) null,
                this));

        // and start the node
        np.start(false);

        flushStoreAndLogError();

        Trace.println(19, "Exiting NodeProvider.createNode(String)");

        return edges[0];
    }

    /**
     * Merge this graph. Return the edges that were added. Note that myParent here is the nested
     * node.
     */
    synchronized Edge[] mergeGraph(DomainNode myParent, boolean isLiveConnection) {

        // Merges myParent and, recursively, every node feeding into it, and returns the edges that
        // entered the graph. A node not yet in the graph enters with only its first out edge, and
        // that edge's to node gets the matching in edge. A node already in the graph is updated in
        // place and adopts the incoming first out edge only when no equal edge exists. The
        // recursion keeps no visited set, so the from-node links must form no cycle.
        Vector retEdges = new Vector();
        Edge[] edges = null;
        DomainNode nd = null;
        DomainNode noIndirectNd = null;
        DomainNode tempNd = null;

        Trace.println(19, "Entering NodeProvider.mergeGraph(DomainNode)");

        noIndirectNd = getNodeFromGraph(myParent);

        // if this is the top level node, add it in
        if (noIndirectNd == null) {
            // No parent found.
            nd = myParent;
            // Only outedges[0] is taken into the graph, so a new node must arrive with at least
            // one out edge.
            final Edge[] outedges = myParent.getConnectivity().getOutEdges();
            m_PersistentState.nodes.addElement(myParent);

            // add in the edge that's linked to myParent
            final Edge en = outedges[0];
            en.getToNode().getConnectivity().addInEdge(en);
            en.setToPermanent(true);
            m_PersistentState.edges.addElement(en);
            retEdges.addElement(en);

            // For node type 2, replace any existing link to the all arrays organizer node
            // with a new one.
            if (myParent.getNodeType() == 2) {
                // For a type 2 node, a link to the all arrays organizer (key "10") is replaced by
                // a new Edge owned by this provider. theHost.getConnectivity() throws
                // NullPointerException when that key is absent.
                LogicalDomainNode theHost = (LogicalDomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[10]);
                final Edge[] outEdg = myParent.getConnectivity().getOutEdges();
                boolean removeit = false;
                int i;
                for (i = 0; i < outEdg.length; i++) {
                    if (outEdg[i].getToNode().equals(theHost)) {
                        removeit = true;
                        break;
                    }
                }

                if (removeit) {
                    myParent.getConnectivity().removeOutEdge(outEdg[i]);
                    outEdg[i].getToNode().getConnectivity().removeInEdge(outEdg[i]);
                }

                final Edge newEd = new Edge(this, myParent, theHost);
                myParent.getConnectivity().addOutEdge(newEd);
                theHost.getConnectivity().addInEdge(newEd);
                retEdges.addElement(newEd);
                m_PersistentState.edges.addElement(newEd);

            }

            // Only a node that was new to the graph is started here, with isLiveConnection passed
            // on.
            myParent.start(isLiveConnection);
        } else {
            // Found the same node
            noIndirectNd.updateStates(myParent); // Update stored version
            // with
            // current settings.
            nd = noIndirectNd;

            // Fix the edge to point to the node in the graph and add the node.
            // myParent is the node being added. So, it should have 1 or more
            // outgoing edge(s) from itself.
            final Edge[] outEdges = myParent.getConnectivity().getOutEdges();
            // So check if a similar edge already exists in the graph.
            final Edge existingEdge = getEdgeFromGraph(outEdges[0]);
            if (null == existingEdge) {
                outEdges[0].setFromNode(noIndirectNd);
                noIndirectNd.getConnectivity().addOutEdge(outEdges[0]);
                outEdges[0].getToNode().getConnectivity().addInEdge(outEdges[0]);

                retEdges.addElement(outEdges[0]);

                // Put the edge into the master list
                outEdges[0].setToPermanent(true);
                m_PersistentState.edges.addElement(outEdges[0]);
            } else {
                // An equal edge already in the graph keeps its identity and only takes the
                // incoming state. The second argument is true when the merge is not from a live
                // connection.
                existingEdge.updateStates(outEdges[0], !isLiveConnection);
            }
        }

        // iterate over the array of edges
        Edge [] inedges = myParent.getConnectivity().getInEdges();

        // Each in edge is pointed at the graph's instance before its from node is merged, so
        // children attach to nd and not to the incoming copy.
        for (int i = 0; i < inedges.length; i++) {
            tempNd = inedges[i].getFromNode();

            // Assign this edge a new node so that it points to the correct
            // version of myParent
            inedges[i].setToNode(nd);


            // Getting the edges matrix for the indirect nodes connected through from Node
            Edge[] tempEdgesMatrix = mergeGraph(tempNd, isLiveConnection);

            for (int j = 0; j < tempEdgesMatrix.length; j++) {
                retEdges.addElement(tempEdgesMatrix[j]);
            }

        }

        // form new edge array for return.
        edges = new Edge[retEdges.size()];
        retEdges.copyInto(edges);
        Trace.println(19, "Exiting NodeProvider.mergeGraph(DomainNode)");

        return edges;
    }


    /** 
    * Puts the subtree into the graph, replacing the old out edges of nodes that already exist,
    * and returns the edges that were added.
    **/
    public synchronized Edge[] repositionGraph(DomainNode myParent) {
        // Works like mergeGraph, but an existing node's out edges are replaced by the incoming
        // first out edge instead of kept, and no equal-edge check is made. New nodes are started
        // with false.
        final Vector retEdges = new Vector(1); // Assume 1 edge to start
        DomainNode noDnd = getNodeFromGraph(myParent);
        Edge[] top_ones = null;
        Edge[] inedges = null;
        // If this is new go ahead and add it and start it
        if (noDnd == null) {
           top_ones = myParent.getConnectivity().getOutEdges();
           m_PersistentState.nodes.addElement(myParent);

            // add in the edge that's linked to myParent
            final Edge en = top_ones[0];
            en.getToNode().getConnectivity().addInEdge(en);
            en.setToPermanent(true);
            m_PersistentState.edges.addElement(en);
            retEdges.addElement(en);

            // Start the new node!
            myParent.start(false);
            noDnd = myParent;
        }

        // If already exists Replace it so it inherits the connectivity
        else {
            final Edge[] newEds = myParent.getConnectivity().getOutEdges();
            final Edge[] oldEds = noDnd.getConnectivity().getOutEdges();

            // update the edges
            newEds[0].setFromNode(noDnd); // Fix the edge to point to the node in the graph
            noDnd.getConnectivity().addOutEdge(newEds[0]); // and add the node in
            newEds[0].getToNode().getConnectivity().addInEdge(newEds[0]);
            retEdges.add(newEds[0]);
            m_PersistentState.edges.addElement(newEds[0]);

            // remove the old edges
            for (int i = 0; i < oldEds.length; i++) {
                // Old out edges are removed only after the new edge is attached, so removeEdgeP
                // still finds an out edge on the node and does not drop it from the graph. oldEds
                // was read before the new edge was added, so the new edge is not among them. Each
                // removal fires its own event and flushes the store, because the source passed is
                // this provider.
                removeEdge(oldEds[i], this, true);
            }
            noDnd.updateStates(myParent);
        }

        // iterate over the array of edges of existing node, for recursive
        // calls
        inedges = myParent.getConnectivity().getInEdges();
        for (int i = 0; i < inedges.length; i++) {
            // Assign this edge a new node so that it points to the correct
            // version of myParent
            inedges[i].setToNode(noDnd);
            // Getting the edges matrix for the indirect nodes connected through from Node
            top_ones = repositionGraph(inedges[i].getFromNode());
            for (int j = 0; j < top_ones.length; j++) {
                retEdges.add(top_ones[j]);
            }
        }

        // form new edge array for return.
        final Edge[] edges = new Edge[retEdges.size()];
        retEdges.toArray(edges);
        return edges;
    }


    public synchronized void addDomainChangeListener(final DomainChangeListener dcl) {
        Trace.println(19, "Entering NodeProvider.addDomainChangeListener()");
        m_DomainChangeListeners.addElement(dcl);
        Trace.println(19, "Exiting NodeProvider.addDomainChangeListener()");
    }

    /**
     * Method to remove a DomainChangeListener.
     * <P>
     * If a DomainChangeListener is added twice then it must be removed twice.
     * 
     * @param <code>dcl</code> DomainChangeListener to remove.
     * @return <code>true</code> if listener removed else removal failed.
     */
    public synchronized boolean removeDomainChangeListener(final DomainChangeListener dcl) {
        return m_DomainChangeListeners.removeElement(dcl);
    }

    public synchronized void addNodeStateChangeListener(final NodeStateChangeListener nscl) {
        m_NodeStateChangeListeners.addElement(nscl);
    }

    public synchronized boolean removeNodeStateChangeListener(final NodeStateChangeListener nscl) {
        return m_NodeStateChangeListeners.removeElement(nscl);
    }

    public synchronized void addNodeLinkStateChangeListener(final NodeLinkStateChangeListener nlcl) {
        m_NodeLinkStateChangeListeners.addElement(nlcl);
    }

    public synchronized boolean removeNodeLinkStateChangeListener(NodeLinkStateChangeListener nlcl) {
        return m_NodeLinkStateChangeListeners.removeElement(nlcl);
    }

    public synchronized void addNodeAlertListener(final NodeAlertListener nalcl) {
        m_NodeAlertListeners.addElement(nalcl);
    }

    public synchronized boolean removeNodeAlertListener(final NodeAlertListener nalcl) {
        return m_NodeAlertListeners.removeElement(nalcl);
    }

    public synchronized void addDMVLogListener(final DMVLogListener logcl) {
        m_DMVLogListeners.addElement(logcl);
    }

    public synchronized void addOperationProgressListener(final OperationProgressListener opl) {
        Trace.println(19, "Entering NodeProvider.addOperationProgressLisener()");
        m_OperationProgressListeners.addElement(opl);
        Trace.println(19, "Exiting NodeProvider.addOperationProgressLisener()");
    }

    public synchronized void addDeviceCouplerShutdownListener(final DeviceCouplerShutdownListener dcsl) {
        Trace.println(19, "Entering NodeProvider.addDeviceCouplerShutdownLisener()");
        m_DeviceCouplerShutdownListeners.addElement(dcsl);
        Trace.println(19, "Exiting NodeProvider.addDeviceCouplerShutdownLisener()");
    }

    public synchronized boolean removeDMVLogListener(final DMVLogListener logcl) {
        return m_DMVLogListeners.removeElement(logcl);
    }

    public synchronized void addDeviceFactory(final DeviceFactory fac) {
        m_DeviceFactories.addElement(fac);
    }

    public synchronized boolean removeDeviceFactory(final DeviceFactory fac) {
        return m_DeviceFactories.removeElement(fac);
    }

    public synchronized boolean removeOperationProgressListener(final OperationProgressListener opl) {
        return m_OperationProgressListeners.removeElement(opl);
    }

    public synchronized boolean removeDeviceCouplerShutdownListener(final DeviceCouplerShutdownListener dcsl) {
        return m_DeviceCouplerShutdownListeners.removeElement(dcsl);
    }

    /**
     * This is the starting point for the auto discovery of systems. The NodeProvider creates one
     * thread per device factory, runs them and waits for them to complete.
     */

    public void startAutoDiscovery() {
        // Runs one thread per factory and waits for each in registration order. The collected
        // edges only reach listeners through the event; this method does not merge them into the
        // graph. edges stays null when nothing was found, and the event then carries null.
        DeviceFactory fac = null;
        AutoDiscoveryThread autoDiscThread = null;
        int autoDiscoveryThreadNumber = 0;
        Vector autoDiscoveryThreads = new Vector();
        Edge[] edges = null;

        // Clear the edges of any previous run
        m_AutoDiscoveredEdgesV.removeAllElements();


        m_IsAutoDiscoveryInProgress = true;
        final Enumeration e = m_DeviceFactories.elements();
        Trace.println(19, "Entering NodeProvider.startAutoDiscovery()");

        // Create the auto discovery thread and start them
        while (e.hasMoreElements()) {
            autoDiscoveryThreadNumber++;
            fac = (DeviceFactory) e.nextElement();
            autoDiscThread = new AutoDiscoveryThread(fac, AUTO_DISCOVERY_THREAD_NAME + autoDiscoveryThreadNumber);
            autoDiscThread.start();
            autoDiscoveryThreads.addElement(autoDiscThread);
        }

        // Wait for the threads to complete
        final Enumeration en = autoDiscoveryThreads.elements();
        while (en.hasMoreElements()) {
            autoDiscThread = (AutoDiscoveryThread) en.nextElement();
            try {
                // An interrupted join is traced and the next thread is joined, so the edges of the
                // interrupted thread can be missing.
                autoDiscThread.join();
            } catch (final java.lang.InterruptedException ex) {
                Trace.println(79, "NodeProvider.startAutoDiscovery() " + ex);
            }

        }
        m_AutoDiscoveredEdgesV.trimToSize();
        if (m_AutoDiscoveredEdgesV.size() != 0) {
            edges = new Edge[m_AutoDiscoveredEdgesV.size()];
            m_AutoDiscoveredEdgesV.copyInto(edges);
        }

        fireDomainChangeEvent(new DomainChangeEvent(this, 1, edges,
                (Edge[]) null, this));

        Trace.println(19, "Exiting NodeProvider.startAutoDiscovery()");

        // Store the nodes
        if ((edges != null) && (edges.length > 1)) {
            // Try to store if there is more than just ourselves
            flushStoreAndLogError();
        }

        // Post the done event
        fireOperationProgressEvent(new OperationProgressEvent(this, 100, 2));

        m_IsAutoDiscoveryInProgress = false;
        Trace.println(19,
                "NodeProvider.startAutoDiscovery()--after auto-discovery size of Edges"
                        + m_PersistentState.edges.size() + " size of DomainNodes " + m_PersistentState.nodes.size());
        Trace.println(19, "Exiting NodeProvider.startAutoDiscovery()-- New Edges: " + edges);
    }


    /**
     * Factories start before nodes. The SADeviceNode start threads are joined on a copy of the
     * node list taken under the lock, so start returns only after they finish.
     */
    public void start() {
        int i;
        int len;
        DeviceFactory fac;
        DomainNode nx;
        DomainNode [] nodeArr;

        Trace.println(19, "Entering NodeProvider.start()");

        // start the device factories
        len = m_DeviceFactories.size();
        for (i = 0; i < len; i++) {
            fac = (DeviceFactory) m_DeviceFactories.elementAt(i);
            fac.start();
        }

        // start all connected nodes.
        len = m_PersistentState.nodes.size();
        for (i = 0; i < len; i++) {
            ((DomainNode) m_PersistentState.nodes.elementAt(i)).start(true);
        }

        // Join the start threads of all SADeviceNodes.
        synchronized (this) {
            len = m_PersistentState.nodes.size();
            nodeArr = new DomainNode [len];
            m_PersistentState.nodes.copyInto(nodeArr);
        }


        for (i = 0; i < len; i++) {
            nx = nodeArr[i];
            if (nx instanceof SADeviceNode) {
                ((SADeviceNode) nx).startThreadJoin();
            }
        }

        Trace.println(19, "Exiting NodeProvider.start()");

    }

    /**
     * Same as start, but returns without waiting for the SADeviceNode start threads.
     */
    public void fastStart() {
        int i;
        int len;
        DeviceFactory fac;

        Trace.println(19, "Entering NodeProvider.start()");

        // start the device factories
        len = m_DeviceFactories.size();
        for (i = 0; i < len; i++) {
            fac = (DeviceFactory) m_DeviceFactories.elementAt(i);
            fac.start();
        }

        // start all connected nodes.
        len = m_PersistentState.nodes.size();
        for (i = 0; i < len; i++) {
            ((DomainNode) m_PersistentState.nodes.elementAt(i)).start(true);
        }
        Trace.println(19, "Exiting NodeProvider.fastStart()");
    }

    /**
     * stop
     */
    public void stop() {
        // Factories stop before nodes. The store is flushed last, and an error there is only
        // traced.
        int i;
        int len;
        DeviceFactory fac;
        Trace.println(19, "Entering NodeProvider.stop()");
        len = m_DeviceFactories.size();
        for (i = 0; i < len; i++) {
            fac = (DeviceFactory) m_DeviceFactories.elementAt(i);
            fac.stop();
        }

        len = m_PersistentState.nodes.size();
        for (i = 0; i < len; i++) {
            ((DomainNode) m_PersistentState.nodes.elementAt(i)).stop();
        }

        Trace.println(19, "Exiting NodeProvider.stop()");

        try {
            flush();
        } catch (DataStoreException dse) {
            // log store error
            Trace.printStackTrace(79, dse);
        }

    }

    /**
     * Flush all properties of all nodes.
     */

    public final void flush() throws DataStoreException {
        // Holds the provider lock, so no synchronized graph change runs while the store writes.
        synchronized (this) {
            m_CachedDataStore.flush(this);
        }
    }

    /**
     * Removes the edge from the graph; a from node left without out edges is removed too, along
     * with its in edges, recursively.
     */
    private synchronized Edge[] removeEdgeP(final Edge edge) {

        // Detaches the edge from both ends and from the edge list before checking the from node.
        // Example: with edges A to B and B to X, removing B to X leaves B without out edges, so A
        // to B is removed through this same method. If A then has no out edges, A goes too. The
        // result lists B to X first, then A to B.
        final Vector retEdges = new Vector(2);
        DomainNode nd = null;
        Edge inedges[] = null;

        nd = edge.getToNode();
        nd.getConnectivity().removeInEdge(edge);
        // Orphan the edge.
        nd = edge.getFromNode();
        nd.getConnectivity().removeOutEdge(edge);
        m_PersistentState.edges.removeElement(edge);
        // Adding removed edge.
        retEdges.addElement(edge);
        m_CachedDataStore.addRemovedEdge(edge);

        // Check if the from node has any out edges left
        Edge outedges[] = nd.getConnectivity().getOutEdges();
        // A null or empty out edge list marks the node for removal. Its in edges are removed
        // first, so no edge left in the list points at a dropped node.
        if ((outedges == null) || (outedges.length == 0)) {
            // remove the node recursively and the nodes linked to it...
            inedges = nd.getConnectivity().getInEdges();
            Trace.println(19, "NodeProvider.removeEdgeP() -- remove the Node " + nd);
            Edge removedEd[] = null;
            if ((null == inedges) || (inedges.length < 1)) {
                // The node has no in edges to follow.
                Trace.printf(19, "NodeProvider.removeEdgeP() -- The node has", " a null InEdge list");
            } else {
                Trace.println(19, "NodeProvider.removeEdgeP()--remove inEdgesLength" + inedges.length);
                int numOfInodes = inedges.length;
                for (int i = 0; i < numOfInodes; i++) {
                    removedEd = removeEdgeP(inedges[i]);
                    for (int j = 0; j < removedEd.length; j++) {
                        retEdges.addElement(removedEd[j]);
                    }
                }
            }
            // stop threads, remove from nodes structure
            nd.stop();
            m_PersistentState.nodes.removeElement(nd);
            m_CachedDataStore.addRemovedNode(nd);
        }

        // form new edge array for return.
        final Edge[] edges = new Edge[retEdges.size()];
        retEdges.copyInto(edges);
        Trace.println(19, "Existing NodeProvider.removeEdgeP()");
        return edges;
    }


    /**
     * Creates a LogicalDomainNode with a single permanent edge to theHost, fires the added edge
     * and flushes the store. theHost must already have a connectivity, and the node and edge lists
     * must exist.
     */
    private LogicalDomainNode createLogicalNode(final String name, final String knownNodeFile, final int nodeType,
            DomainNode theHost) throws NodeProviderException, DataStoreException {

        LogicalDomainNode np;
        NetworkLinkPath[] path = new NetworkLinkPath[1];
        Edge edges[];

        Trace.println(19, "Entering NodeProvider.createLogicalNode(String, int, DomainNode)");


        synchronized (this) {

            try {
                np = new LogicalDomainNode(name, knownNodeFile, nodeType);
            } catch (final UnknownHostException excep) {
                throw new NodeProviderException(7);
            }

            // Make a link directly to the host. This is a "link" that is always there.
            try {
                path[0] = new NetworkLinkPath(InetAddress.getLocalHost(), 0);
            } catch (UnknownHostException excep) {
                throw new NodeProviderException(7);
            }

            // Own the new node and create a new edge from it to the host.
            np.setNodeProvider(this);
            final Edge ed = new Edge(this, np, theHost);

            // Add the paths to the edge
            ed.addLinkPath(path[0]);

            // Add edge to the connectivity
            final Edge conEdges[] = new Edge[1];
            conEdges[0] = ed;
            np.setConnectivity(new Connectivity(null, conEdges));

            // add the connectivity to the toNode...
            final Connectivity nexusCon = theHost.getConnectivity();
            nexusCon.addInEdge(ed);
            m_PersistentState.nodes.addElement(np);

            // and add in the edge to the edge list
            ed.setToPermanent(true);
            m_PersistentState.edges.addElement(ed);

            // edges[] is needed to fire the event
            edges = new Edge[1];
            edges[0] = ed;

        }

        // Fire the edge added off
        fireDomainChangeEvent(new DomainChangeEvent(this, 6, edges, null, this));
        flushStoreAndLogError();

        Trace.println(19, "Exiting NodeProvider.createLogicalDomainNode(String)");

        return np;
    }

    /**
     * Flush the data store and report any error as a DMV log event.
     */
    private void flushStoreAndLogError() {
        // Store errors never reach the caller. They are reported to the DMV log listeners with
        // both file names, and traced.
        try {
            flush();
        } catch (DataStoreException dse) {
            Object [] msgArgs = { DmvDataStore.getFileName(), DmvDataStore.getBackupFileName() };
            String msg = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"), msgArgs);
            DMVLogEvent lEvent = new DMVLogEvent(this, msg, 7);
            // log an error message to the DMV log listeners
            fireDMVLogEvent(lEvent);
            Trace.printStackTrace(79, dse);
        }
    }

    public void fireNodeStateChangeEvent(final NodeStateChangeEvent nste) {
        NodeStateChangeListener dcl = null;
        final Enumeration en = m_NodeStateChangeListeners.elements();

        while (true == en.hasMoreElements()) {
            dcl = (NodeStateChangeListener) en.nextElement();
            dcl.nodeStateChanged(nste);
        }
    }

    /**
     * Not synchronized, like the other fire methods. Listeners are called in registration order,
     * and an exception from one skips the rest and reaches the caller.
     */
    public void fireDomainChangeEvent(final DomainChangeEvent dme) {
        DomainChangeListener dcl = null;
        final Enumeration en = m_DomainChangeListeners.elements();
        while (true == en.hasMoreElements()) {
            dcl = (DomainChangeListener) en.nextElement();
            dcl.domainChanged(dme);
        }
    }

    public void fireNodeLinkStateChangeEvent(final NodeLinkStateChangeEvent nlse) {
        NodeLinkStateChangeListener nlscl = null;
        final Enumeration en = m_NodeLinkStateChangeListeners.elements();
        while (true == en.hasMoreElements()) {
            nlscl = (NodeLinkStateChangeListener) en.nextElement();
            nlscl.linkStateChanged(nlse);
        }
    }

    public void fireNodeAlertEvent(final NodeAlertEvent nae) {
        NodeAlertListener nac = null;
        final Enumeration en = m_NodeAlertListeners.elements();
        while (true == en.hasMoreElements()) {
            nac = (NodeAlertListener) en.nextElement();
            nac.nodeAlerted(nae);
        }
    }

    public void fireDMVLogEvent(final DMVLogEvent le) {
        DMVLogListener logcl = null;
        final Enumeration en = m_DMVLogListeners.elements();
        while (true == en.hasMoreElements()) {
            logcl = (DMVLogListener) en.nextElement();
            logcl.doDMVLog(le);
        }
    }

    public void fireOperationProgressEvent(final OperationProgressEvent ope) {
        final Enumeration en = m_OperationProgressListeners.elements();
        OperationProgressListener opl = null;
        while (true == en.hasMoreElements()) {
            opl = (OperationProgressListener) en.nextElement();
            opl.operationProgressed(ope);
        }
    }

    public void fireDeviceCouplerShutdownEvent(final DeviceCouplerShutdownEvent dcse) {
        final Enumeration en = m_DeviceCouplerShutdownListeners.elements();
        DeviceCouplerShutdownListener dcsl = null;
        while (true == en.hasMoreElements()) {
            dcsl = (DeviceCouplerShutdownListener) en.nextElement();
            dcsl.deviceCouplerShutdown(dcse);
        }
    }

    /**
     * Get a reference to the DomainNode in the graph interested in. Uses equals method to determine
     * if same node is found.
     */
    private DomainNode getNodeFromGraph(final DomainNode nd) {
        // A linear search by equals that returns the graph's own instance, so callers work on it
        // rather than on an equal copy. Returns null when absent.
        DomainNode retNode = null;
        DomainNode dn = null;

        Trace.println(19, "Entering NodeProvider.getNodeFromGraph()");


        synchronized (this) {
            // look through list to see if it already exists
            final Enumeration e = m_PersistentState.nodes.elements();
            while (e.hasMoreElements()) {
                dn = (DomainNode) e.nextElement();
                if (dn.equals(nd)) {
                    retNode = dn;
                    break;
                }
            }
        }

        Trace.println(19, "Exiting NodeProvider.getNodeFromGraph()");

        return retNode;
    }



    private synchronized void createOrganizerNodes() throws NodeProviderException, DataStoreException {

        LogicalDomainNode dnh = null;
        DomainNode nd = null;
        LogicalDomainNode dn1 = null;
        LogicalDomainNode dn2 = null;

        // Only logs; the method carries on.
        if ((m_DMVClientHost == null) || (m_PersistentState.edges == null)) {
            Trace.printStackTrace(79, new InternalError("NodeProvider cannot create LogicalDomainNodes."));
        }

        // An existing map means the organizers were already created, so only the state is stored
        // again.
        if (m_PersistentState.preferredLogicalNodeMap == null) {
            m_PersistentState.preferredLogicalNodeMap = new Hashtable();

            // create the organizer node
            dn1 = createLogicalNode("NODE_AGGREGATED_STORAGE_ARRAY_ORGANIZER", "ICON_AGGREGATED_STORAGE_ARRAY_ORGANIZER",
                    4, m_DMVClientHost);
            // Keys are the type of the nodes an organizer gathers, not the organizer's own type.
            // The type 4 organizer is stored under "9", type 5 under "2", type 6 under "1" and
            // type 8 under "3". Only the all arrays organizer, type 10, sits under its own number.
            m_PersistentState.preferredLogicalNodeMap.put(m_NodeTypeKey[9],
                    dn1);

            // create the organizer node
            dn2 = createLogicalNode("NODE_DIRECT_MANAGED_STORAGE_ARRAY_ORGANIZER",
                    "ICON_DIRECT_MANAGED_STORAGE_ARRAY_ORGANIZER", 5,
                    m_DMVClientHost);
            m_PersistentState.preferredLogicalNodeMap.put(m_NodeTypeKey[2],
                    dn2);

            // create the organizer node
            dnh = createLogicalNode("NODE_HOST_MANAGED_STORAGE_ARRAY_ORGANIZER",
                    "ICON_HOST_MANAGED_STORAGE_ARRAY_ORGANIZER", 6,
                    m_DMVClientHost);
            m_PersistentState.preferredLogicalNodeMap.put(m_NodeTypeKey[1],
                    dnh);

            // create the organizer node
            dn1 = createLogicalNode("NODE_UNIDENTIFIED_ORGANIZER", "ICON_UNIDENTIFIED_DEVICE",
                    8, m_DMVClientHost);
            m_PersistentState.preferredLogicalNodeMap.put(m_NodeTypeKey[3], dn1);

            // remove the edges that connect the host to something other than an LDN
            final Connectivity myCon = m_DMVClientHost.getConnectivity();
            // Host in edges from anything other than an LDN are dropped, so afterwards the host is
            // fed only by organizer nodes.
            if (myCon != null) {
                final Edge[] tmpIn = myCon.getInEdges();
                if (tmpIn != null) {
                    for (int i = 0; i < tmpIn.length; i++) {
                        Edge ed = tmpIn[i];
                        if (!(ed.getFromNode() instanceof LogicalDomainNode)) {
                            myCon.removeInEdge(ed);
                        }
                    }
                }
            }

            // point any of the edges that have to of type 0 to the new LDNs
            final int len = m_PersistentState.nodes.size();
            for (int i = 0; i < len; i++) {
                nd = (DomainNode) m_PersistentState.nodes.elementAt(i);

                // skip the LDNs themselves
                if (nd instanceof LogicalDomainNode) {
                    continue;
                }

                final Edge[] tmpOut = nd.getConnectivity().getOutEdges();
                final int l = tmpOut.length;
                Edge ed = null;
                for (int k = 0; k < l; k++) {

                    // update edges with correct owner
                    tmpOut[k].setNodeProvider(this);

                    ed = tmpOut[k];
                    // Only keys "1", "2", "3" and "9" exist at this point, because the all arrays
                    // organizer is created later.
                    if (ed.getToNode().getNodeType() == 0) {
                        // update the edge and add it to the LDN
                        ed
                                .setToNode((DomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[ed
                                        .getFromNode()
                                        .getNodeType()]));
                        // The organizer's in edge is a new Edge with the same endpoints, not the
                        // redirected edge itself.
                        ed = new Edge(this, nd, ed.getToNode());

                        ed.getToNode().getConnectivity().addInEdge(ed);
                    }
                }
            }

            // flush the data store
            try {
                m_CachedDataStore.put(NodeProvider.INTERNAL_PERSISTENT_STATE, m_PersistentState, true);
            } catch (DataStoreException de) {
                //Re-throw the exception to the caller
                Trace.printStackTrace(79, de);
                throw(de);
            }

        } else {

            try {
                m_CachedDataStore.put(NodeProvider.INTERNAL_PERSISTENT_STATE, m_PersistentState, true);
            } catch (DataStoreException de) {
                Trace.printStackTrace(79, de);
                throw(de);
            }
        }

        Trace.println(19, "Exiting NodeProvider.createOrganizerNodes(), number of organizer nodes ="
                + m_PersistentState.preferredLogicalNodeMap.size());
    }

    private synchronized void createAllArraysOrganizerNode() throws NodeProviderException, DataStoreException {
        LogicalDomainNode dn1 = null;
        if ((m_DMVClientHost == null) || (m_PersistentState.edges == null)) {
            Trace.printStackTrace(79, new InternalError("NodeProvider cannot create allArraysOrganizerNode."));
        }
        // The organizer is created only when "10" is absent. Every SADeviceNode already in the
        // graph then gets an out edge to it, added to both ends and to the edge list.
        if (m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[10]) == null) {
            // create the organizer node
            dn1 = createLogicalNode("NODE_ALL_ARRAYS_ORGANIZER", "ICON_DIRECT_MANAGED_STORAGE_ARRAY_ORGANIZER",
                    10, m_DMVClientHost);

            m_PersistentState.preferredLogicalNodeMap.put(m_NodeTypeKey[10], dn1);

            final int len = m_PersistentState.nodes.size();
            DomainNode node;
            for (int i = 0; i < len; i++) {
                node = (DomainNode) m_PersistentState.nodes.elementAt(i);
                if (node instanceof SADeviceNode) {
                    final Edge newEd = new Edge(this, node, dn1);
                    dn1.getConnectivity().addInEdge(newEd);
                    node.getConnectivity().addOutEdge(newEd);
                    m_PersistentState.edges.addElement(newEd);
                }
            }
            try {
                m_CachedDataStore.put(NodeProvider.INTERNAL_PERSISTENT_STATE, m_PersistentState, true);
            } catch (DataStoreException de) {
                Trace.printStackTrace(79, de);
                throw(de);
            }
        }
    }

    /**
     * type must be 0 to 10. Only the keys "1", "2", "3", "9" and "10" are filled, so other types
     * give null.
     */
    public DomainNode getPreferredToNode(int type) {
        synchronized (this) {
            return (DomainNode) m_PersistentState.preferredLogicalNodeMap.get(m_NodeTypeKey[type]);
        }
    }

    /**
     * Get a reference to the Edge in the graph interested in. Uses equals method to determine if
     * same edge is found.
     */
    Edge getEdgeFromGraph(final Edge e) {
        // The same lookup for edges; returns null when no equal edge is in the list.
        Edge retEdge = null;
        Edge ed = null;

        synchronized (this) {
            // look through list to see if it already exists
            final Enumeration en = m_PersistentState.edges.elements();
            while (en.hasMoreElements()) {
                ed = (Edge) en.nextElement();
                if (ed.equals(e)) {
                    retEdge = ed;
                    break;
                }
            }
            return retEdge;
        }
    }

    /*
     * @return a reference to the symbol Device factory
     */
    SYMbolDeviceFactory getSYMbolDeviceFactory() {
        // Of the registered device factories, only the SYMbolDeviceFactory
        // is usable here, since the SADeviceNode
        // calls the Array Factory interface.
        DeviceFactory fac = null;
        Trace.println(19, "Entering NodeProvider.getSYMbolDeviceFactory()");
        for (int i = 0; i < m_DeviceFactories.size(); i++) {
            fac = (DeviceFactory) m_DeviceFactories.elementAt(i);
            if (fac instanceof SYMbolDeviceFactory) {
                break;
            } else {
                fac = null;
            }
        }
        // The first SYMbolDeviceFactory in registration order wins. With none registered an
        // InternalError is thrown, which callers that catch Exception do not see.
        if (fac == null) {
            InternalError e1 = new InternalError("The NodeProvider has no SYMbolDeviceFactory");
            Trace.printStackTrace(79, e1);
            throw e1;
        }

        Trace.println(19, "Exiting NodeProvider.getSYMbolDeviceFactory()");
        return (SYMbolDeviceFactory) fac;
    }

    public EMWServiceBroker getServiceBroker() {
        return m_ServiceBroker;
    }

    /**
     * This inner class is used to run the auto-discovery of one device factory in its own thread.
     * The discovered edges are collected in m_AutoDiscoveredEdgesV.
     */
    class AutoDiscoveryThread extends Thread {
        String mI_ThreadName;

        Edge[] mI_DiscoveredEdges;

        DeviceFactory mI_DeviceFactory;

        AutoDiscoveryThread(final DeviceFactory fac, final String name) {
            super(name);
            mI_ThreadName = name;
            mI_DeviceFactory = fac;
        }

        /**
         * Appends its factory's edges to m_AutoDiscoveredEdgesV, which startAutoDiscovery reads
         * only after joining every thread.
         */
        public void run() {
            Trace.println(19, "Enteringing NodeProvider$AutoDiscoveryThread.run()");

            mI_DiscoveredEdges = mI_DeviceFactory.startAutoDiscovery();
            if (mI_DiscoveredEdges != null && mI_DiscoveredEdges.length > 0) {
                // Add the discovered Edges to NodeProvider
                synchronized (this) {
                    for (int i = 0; i < mI_DiscoveredEdges.length; i++) {
                        m_AutoDiscoveredEdgesV.addElement(mI_DiscoveredEdges[i]);
                    }
                }
            }

            Trace.println(19, "Exiting NodeProvider$AutoDiscoveryThread.run()");

        }



    }


    /**
     * Stored whole under INTERNAL_PERSISTENT_STATE. It declares no serialVersionUID, so Java
     * derives one from the class shape; changing its members changes that value, and state stored
     * earlier no longer deserializes.
     */
    static class SavedData implements Serializable {
        Vector nodes;

        Vector edges;

        Hashtable preferredLogicalNodeMap;
    }

    /**
     * Get the root node reference
     */
    public synchronized DomainNode getRootNode() {
        return m_DMVClientHost;
    }

}
