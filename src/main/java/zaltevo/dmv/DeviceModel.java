package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import java.util.logging.Level;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The logical representation of the discovered domain data.  The UI presentation of
 * this data can be viewed in a tree or table view.
 *
 */
public class DeviceModel
{
    /**
     * Builds the tree and table models from the node provider and keeps them in step with
     * discovery events. Those updates are posted to the Swing event thread.
     */
    private NodeProvider m_NodeProvider;
    private HashMap m_OpenScriptEngineMapping;
    private DeviceTreeModel m_DeviceTreeModel;
    private DeviceTableModel m_DeviceTableModel;
    private DeviceNode m_DeviceTableParentNode;
    private ArrayList m_ChangeListeners = new ArrayList();
    private boolean m_IsUpdating = false;

    /**
     * DeviceModel constructor
     *
     * @param nodeProvider the interface to the discovered domain data.
     */
    public DeviceModel(NodeProvider nodeProvider)
    {
        DomainNode rootNode = nodeProvider.getRootNode();
        DeviceNode deviceRootNode = new DeviceNode(rootNode);

        m_OpenScriptEngineMapping = new HashMap();

        m_NodeProvider = nodeProvider;
        // The listener is registered before the tree is populated. Its updates are queued with
        // invokeLater, so they run after this constructor's work on the event thread.
        nodeProvider.addDomainChangeListener(new DeviceModelDomainChangeListener());

        m_DeviceTreeModel = new DeviceTreeModel(this, deviceRootNode, m_NodeProvider);
        m_DeviceTreeModel.populateDeviceTreeModel();

        // The table starts out listing the children of the tree root.
        m_DeviceTableParentNode = (DeviceNode)m_DeviceTreeModel.getRoot();
        m_DeviceTableModel = new DeviceTableModel(this, m_DeviceTableParentNode, m_NodeProvider);
    }

    public NodeProvider getNodeProvider()
    {
        return m_NodeProvider;
    }

    /**
     * use this, NOT m_DeviceTreeModel.findNodeInTree, if an access of m_DeviceTreeModel
     * is to be used.
     */
    public DeviceNode findDeviceNode(DomainNode inDomainNode, DomainNode inParent)
    {
        return m_DeviceTreeModel.findNodeInTree(inDomainNode, inParent);
    }

    /**
     * Gets the active management applications for a given node.  The "from" nodes
     * of the node are checked for a running application as well as the node itself.
     *
     * @return array lists of management application domain nodes.  Null if no
     * applications are running for this node and it has no "from" nodes.
     */
    public ArrayList getOpenManagementAppList(DeviceNode objNode)
    {
        // Returns null only when the node's own application is not running and it has no "from"
        // nodes. If "from" nodes exist, a list is returned even when it is empty. Running "from"
        // nodes come first, and the node itself is added last.
        ArrayList nodeArray = null;
        DomainNode fromTheNodesArray[] = objNode.getDomainNode().getFromNodes();

        // quick check for existence of an active management appliction for this
        // node.
        if(objNode.getDomainNode().isManagementAppRunning() || fromTheNodesArray != null)
        {
            nodeArray = new ArrayList();
        }
        else
        {
            return nodeArray;
        }

        if (fromTheNodesArray != null)
        {
            for (int j = 0; j < fromTheNodesArray.length; j++)
            {
                if( fromTheNodesArray[j].isManagementAppRunning() )
                {
                    nodeArray.add( fromTheNodesArray[j] );
                }
            }
        }

        if (objNode.getDomainNode().isManagementAppRunning())
        {
            nodeArray.add ( objNode.getDomainNode() );
        }

        return nodeArray;
    }

    /**
     * Used to get a map of an open script engines *
     * Key: choosen domain node
     * Value: the script engine associated to that domain node
     *
     * @return HashMap
     */
    public HashMap getOpenScriptEngineMap()
    {
        return m_OpenScriptEngineMapping;
    }

    /**
     * Used to get the list of possible openScriptEngines exists for the passed DeviceNode.
     *
     * @return ArrayList
     */
    public ArrayList getOpenScriptEngineList(DeviceNode forNode)
    {
        // As a side effect, map entries whose frame is null or no longer visible are removed. That
        // applies to the "from" nodes and to forNode itself. The result lists "from" nodes first,
        // then forNode.
        ArrayList list = new ArrayList();
        DomainNode fromNodes[] = forNode.getDomainNode().getFromNodes();
        DomainNode choosenNode = null;

        //Check for the validity of the ones stored in the array,
        //If not remove them.
        if (fromNodes != null && fromNodes.length > 0)
        {
            for (int j = 0; j < fromNodes.length; j++)
            {
                if (m_OpenScriptEngineMapping.containsKey( fromNodes[j] ))
                {
                    ScriptEngineJFrame seJFrame = (ScriptEngineJFrame)m_OpenScriptEngineMapping.get( fromNodes[j] );

                    if ( ( seJFrame != null ) && ( seJFrame.isVisible() ) )  // the engine is running and up
                    {
                        list.add( fromNodes[j] );
                    }
                    else
                    {
                        m_OpenScriptEngineMapping.remove( fromNodes[j] ); // the script engine was unloaded
                    }
                }
            }
        }

        choosenNode = forNode.getDomainNode();

        // now check the given node
        if (m_OpenScriptEngineMapping.containsKey( choosenNode ))
        {
            ScriptEngineJFrame seJFrame = (ScriptEngineJFrame)m_OpenScriptEngineMapping.get( choosenNode );

            if ( ( seJFrame != null ) && ( seJFrame.isVisible() ) )  // the engine is running and up
            {
                list.add( choosenNode );
            }
            else
            {
                m_OpenScriptEngineMapping.remove( choosenNode ); // the script engine was unloaded
            }
        }

        return list;
    }

    /**
     * Remove the DeviceNodes from the DeviceModel
     *
     * @param requestor An object which requested the nodes be removed
     * @param nodes The nodes to remove
     */
    public void removeNodes(Object requestor, DeviceNode[] nodes)
    {
        DomainNode[] domainNodes = new DomainNode[nodes.length];

        for (int i = 0; i < nodes.length; i++)
        {
            domainNodes[i] = nodes[i].getDomainNode();
        }

        removeDomainNodes(requestor, domainNodes);
    }

    /**
     * Remove the DomainNodes from the DeviceModel
     *
     * @param requestor An object which requested the nodes be removed
     * @param nodes The nodes to remove
     */
    public void removeDomainNodes(Object requestor, DomainNode[] nodes)
    {
        DomainNodeFamilyPair[] nodeFamilyPairs = new DomainNodeFamilyPair[nodes.length];
        Vector nodeFamilyPairList = new Vector();
        Vector orphanList = new Vector();

        // A node with several direct parents gives one pair per parent, so 2 parents give 2 pairs.
        // A node with no parent is treated as an orphan and is not removed through the background
        // task.
        for (int i = 0; i < nodes.length; i++)
        {
            DomainNode[] parentNodes = nodes[i].getDirectParentNodes();

            if (parentNodes.length == 0)
            {
                orphanList.add(nodes[i]);
            }
            else
            {
                for (int j = 0; j < parentNodes.length; j++)
                {
                    nodeFamilyPairList.addElement(new DomainNodeFamilyPair(nodes[i], parentNodes[j]));
                }
            }
        }

        nodeFamilyPairs = new DomainNodeFamilyPair[nodeFamilyPairList.size()];
        nodeFamilyPairList.copyInto(nodeFamilyPairs);

        // The updating flag is raised before the task starts. RemoveNodeTaskComplete lowers it
        // both on completion and on exception.
        setUpdating(true);
        new RemoveNodeTask(new RemoveNodeTaskComplete(), nodeFamilyPairs, requestor).start();

        // Orphans are removed directly on the calling thread, independent of the background task
        // and the updating flag.
        if (orphanList.size() > 0)
        {
            for (int i = 0; i < orphanList.size(); i++)
            {
                m_NodeProvider.removeOrphanNode((DomainNode)orphanList.get(i), requestor);
            }
        }
    }

    /**
     * Remove the DomainNode as a child of the parent domain node
     *
     * @param requestor An object which requested the node be removed
     * @param nodeFamilyPairs family pairs with both the parent and child node
     */
    public void removeConnection(Object requestor, DomainNodeFamilyPair[] nodeFamilyPairs)
    {
        setUpdating(true);
        new RemoveNodeTask(new RemoveNodeTaskComplete(), nodeFamilyPairs, requestor).start();
    }

    public void addChangeListener(ChangeListener listener)
    {
        m_ChangeListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        m_ChangeListeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread, in the order they were added.
     */
    public void fireChangeEvent()
    {
        ChangeEvent event = new ChangeEvent(this);

        for (ChangeListener listener : (ArrayList<ChangeListener>)m_ChangeListeners)
        {
            listener.stateChanged(event);
        }
    }

    public boolean isUpdating()
    {
        // m_ChangeListeners doubles as the lock guarding m_IsUpdating.
        synchronized (m_ChangeListeners)
        {
            return m_IsUpdating;
        }
    }

    private void setUpdating(boolean isUpdating)
    {
        synchronized (m_ChangeListeners)
        {
            m_IsUpdating = isUpdating;
        }

        fireChangeEvent();
    }

    /**
     * Returns <code>true</code> of any paths in the cache have only partial information.
     */
    boolean hasIncompletePaths()
    {
        return m_NodeProvider.hasIncompletePaths();
    }

    synchronized void setDeviceTableParentNode(DeviceNode tableParent)
    {
        m_DeviceTableParentNode = tableParent;
        m_DeviceTableModel.rebuildDeviceTableModel(m_DeviceTableParentNode);
    }

    DeviceNode getDeviceTableParentNode()
    {
        return m_DeviceTableParentNode;
    }

    DeviceTreeModel getDeviceTreeModel()
    {
        return m_DeviceTreeModel;
    }

    DeviceTableModel getDeviceTableModel()
    {
        return m_DeviceTableModel;
    }

    /**
     * A Runnable that is passed to the Swing EDT via SwingUtilities.invokeLater to
     * update the DeviceTreeModel when nodes have been added to the tree.
     */
    private class AddNodeUpdater implements Runnable
    {
        DomainNodeFamilyPair[] m_NodePairs;

        public AddNodeUpdater(DomainNodeFamilyPair[] pairs)
        {
            m_NodePairs = pairs;
        }

        public void run()
        {
            // Tree changes are made while holding the tree model's lock. The table is updated only
            // after the lock is released.
            synchronized (m_DeviceTreeModel)
            {
                for (int i = 0; i < m_NodePairs.length; i++)
                {
                    DomainNode parentNode = m_NodePairs[i].getParentNode();
                    DeviceNode parentDeviceNode = m_DeviceTreeModel.findNodeInTree(parentNode, null);

                    if (parentDeviceNode == null)
                    {
                        int type = parentNode.getNodeType();

                        // only logical organizer parents are created when missing
                        if (type == 8 || type == 10)
                        {
                            parentDeviceNode = new DeviceNode(parentNode);
                            m_DeviceTreeModel.addLogicalDeviceNode(parentDeviceNode);
                        }
                        else
                        {
                            continue;
                        }
                    }

                    // A parent that appears in several pairs has its subtree repopulated once per
                    // pair.
                    m_DeviceTreeModel.populateSubTree(parentDeviceNode);
                }
            }

            m_DeviceTableModel.addNodes(m_NodePairs);
        }
    }

    /**
     * A Runnable that is passed to the Swing EDT via SwingUtilities.invokeLater to
     * update the DeviceTreeModel when nodes have been removed from the tree.
     */
    private class RemoveNodeUpdater implements Runnable
    {
        DomainNodeFamilyPair[] m_RemovedNodePairs;
        Object m_Initiator;

        public RemoveNodeUpdater(DomainNodeFamilyPair[] removedNodePairs, Object initiator)
        {
            m_RemovedNodePairs = removedNodePairs;
            m_Initiator = initiator;
        }

        public void run()
        {
            // The table removes only the nodes the tree reports as removed.
            DomainNode[] removedNodes = m_DeviceTreeModel.removeTreeNodes(m_RemovedNodePairs, m_Initiator);
            m_DeviceTableModel.removeTableNodes(removedNodes);
        }
    }

    /**
     * A background task that removes the given node pairs through the node provider.
     */
    private class RemoveNodeTask extends BackgroundTask
    {
        private DomainNodeFamilyPair[] m_NodePairs;
        private Object m_Initiator;

        public RemoveNodeTask(RemoveNodeTaskComplete complete, DomainNodeFamilyPair[] nodePairs,
            Object initiator)
        {
            super(complete);
            m_NodePairs = nodePairs;
            m_Initiator = initiator;
        }

        public void performOp()
        {
            m_NodeProvider.removeNodes(m_NodePairs, m_Initiator);
        }
    }

    /**
     * A sub-class of BackgroundTaskComplete to handle when the RemoveNodeTask is complete.
     */
    private class RemoveNodeTaskComplete implements BackgroundTaskComplete
    {
        public void handleException(Exception ex)
        {
            // The flag is cleared on failure as well, so isUpdating does not stay true after an
            // error.
            setUpdating(false);
        }

        public void done()
        {
            setUpdating(false);
        }
    }

    /**
     * An inner class that implements the DomainChangeListener interface so that the
     * DeviceModel can listen to discovery events from the node provider.
     */
    private class DeviceModelDomainChangeListener implements DomainChangeListener
    {
        public DeviceModelDomainChangeListener()
        {
        }

        public void domainChanged(DomainChangeEvent event)
        {
            if (Trace.isTracing(27))
                Trace.printf(27, "MainWindowDomainChangeListener got event: %s\n", event.toString());

            // Types 2 and 6 carry discovered pairs and type 5 carries removed pairs. Any other
            // type is ignored.
            switch (event.getEventType())
            {
                case 2:
                case 6:
                    DomainNodeFamilyPair[] addedNodePairs = event.getDiscoveredNodePairs();

                    if (addedNodePairs != null && addedNodePairs.length != 0)
                    {
                        SwingUtilities.invokeLater(new AddNodeUpdater(addedNodePairs));
                    }

                    break;

                case 5:
                    DomainNodeFamilyPair[] removedNodePairs = event.getRemovedNodePairs();

                    if (removedNodePairs != null && removedNodePairs.length != 0)
                    {
                        SwingUtilities.invokeLater(new RemoveNodeUpdater(removedNodePairs, event.getInitiator()));
                    }

                    Trace.println(19, Level.INFO, "Class Instance " + (event.getInitiator() == null ? null : event.getInitiator().getClass()));
                    if (event.getInitiator() instanceof DmvDataStore)
                    {
                        break; // the data store cleans up after itself
                    }

                    // collect the parent nodes left without children by this removal
                    ArrayList unSupported = new ArrayList();

                    // A parent of type 1 that has lost its last type-2 child is removed as well.
                    // The contains check keeps a parent listed once when several of its removed
                    // children share it.
                    for (int i = 0; i < removedNodePairs.length; i++)
                    {
                        DomainNode kidNode = removedNodePairs [ i ].getTheNode();
                        DomainNode parentNode = removedNodePairs [ i ].getParentNode();
                        if (kidNode.getNodeType() == 2 &&
                                parentNode.getNodeType() == 1 &&
                                parentNode.getChildCount() == 0 &&
                                !unSupported.contains(parentNode))
                        {
                            unSupported.add(parentNode);
                        }
                    }

                    // and remove them as well
                    if (unSupported.size() > 0)
                    {
                        DomainNode[] removedAgain = new DomainNode[unSupported.size()];

                        for (int i = 0; i < unSupported.size(); i++)
                        {
                            removedAgain[i] = (DomainNode)unSupported.get(i);
                        }

                        // The follow-up removal names this listener as requestor, so its own
                        // removal event is not skipped by the DmvDataStore check above.
                        DeviceModel.this.removeDomainNodes(this, removedAgain);
                    }
            }
        }
    }
}
