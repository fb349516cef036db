/*
 * Models a directed connection between two DomainNode objects as a list of LinkPath objects, and
 * derives an aggregate edge status from the statuses of those paths. Paths are added singly,
 * removed, or merged in from an equal edge through updateStates. That merge copies statuses onto
 * paths already held, optionally flushes the NodeProvider's store, and fires a
 * NodeLinkStateChangeEvent when the derived status changes. The status is recomputed on demand by
 * updateEdgeStatus rather than on every path change. The provider, status and flags are transient,
 * so after deserialization they hold Java defaults until set again.
 */
package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.shared.LinkPath;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

class Edge implements Serializable
{
    /**
     * Aggregate values written by updateEdgeStatus, whose branches cover every case and never
     * yield UNKNOWN; UNKNOWN (0) is what m_EdgeStatus holds after deserialization until the first
     * recompute.
     */
    public final static int EDGE_STATUS_UNKNOWN =       0;
    public final static int EDGE_STATUS_OPTIMAL =       1;
    public final static int EDGE_STATUS_PARTIAL_DOWN =  2;
    public final static int EDGE_STATUS_DOWN =          3;
    
    /**
     * Used by updateStates to flush and fire events; being transient, it is null after
     * deserialization until setNodeProvider restores it.
     */
    protected transient NodeProvider m_TheNodeProvider = null;
    private DomainNode m_From = null;
    private DomainNode m_To = null;
    private Vector m_LinkPaths = null;
    
    private transient int m_EdgeStatus = EDGE_STATUS_OPTIMAL;
    private transient boolean m_IsPermanent = false;
    /**
     * Edge only stores and returns this value, giving it no meaning; it starts at 1 when
     * constructed but is 0 after deserialization.
     */
    private transient int m_PersistentState = 1;
    
    private static final long serialVersionUID = -7244091774087878697L;

    public Edge(NodeProvider np, DomainNode inNode, DomainNode outNode)
    {
        m_LinkPaths = new Vector();
        m_From = inNode;
        m_To = outNode;
        m_TheNodeProvider = np;
    }
    /**
     * Copies each array element into the list without the node-type notification that addLinkPath
     * performs; a null array throws NullPointerException.
     */
    public Edge(NodeProvider np, DomainNode inNode, DomainNode outNode, LinkPath linkPath[])
    {
        this(np, inNode, outNode);
        for(int i=0; i<linkPath.length; i++)
        {
            m_LinkPaths.addElement(linkPath[i]);
        }
        return;
    }
    public int getPersistentState()
    {
    	return m_PersistentState;
    }
    public void setPersistentState(int persistentState)
    {
    	m_PersistentState = persistentState;
    }
    public void setToNode(DomainNode toNode)
    {
    	m_To = toNode;
    }
    /**
     * Appends without a duplicate check and without recomputing m_EdgeStatus, so the new path only
     * counts at the next getEdgeStatus or updateEdgeStatus call.
     */
    public void addLinkPath(LinkPath linkPath)
    {
    	m_LinkPaths.addElement(linkPath);
        
        /* If we're modifing the "OutEdges" of a SADeviceNode, we may have changed
         * the number of direct downstream SAs.  Check to see if this is the case, and
         * update the status if need be. */
        if(m_From.getNodeType() == 2  ||  
				m_From.getNodeType() == 7)
        {
            // The cast relies on node types 2 and 7 being SADeviceNode instances and throws
            // ClassCastException otherwise; edgeChanged(true) lets that node react to the added
            // path.
            SADeviceNode temp = (SADeviceNode)m_From;
            temp.edgeChanged(true);
        }
        
    }
    /**
     * Removes the first path equal to the argument, recomputes the status, and returns the number
     * of paths left, so a caller can spot an edge left with 0 paths.
     */
    public int removeLinkPath(LinkPath linkPath)
    {
        m_LinkPaths.remove(linkPath);
        updateEdgeStatus();
        return m_LinkPaths.size();
    }
    public DomainNode getFromNode()
    {
        return m_From;
    }
    public DomainNode getToNode()
    {
        return m_To;
    }
    public int getEdgeStatus()
    {
        updateEdgeStatus();
        return m_EdgeStatus;
    }
    /** Set the status to the most accurate based on the status of the contained links.
     */
    public synchronized void updateEdgeStatus()
    {
        boolean isDown = false;
        boolean isParDown = false;
        LinkPath lp;
        Enumeration enumeration = m_LinkPaths.elements();
        
        // A path with status 0 sets the first flag and one with status 1 the second; any other
        // status, such as 3, counts toward neither.
        while(enumeration.hasMoreElements() )
        {
        	lp = (LinkPath)enumeration.nextElement();
            if(lp.getLinkPathStatus() == 0 ) 
                isParDown = true;
            else
            if(lp.getLinkPathStatus() == 1)
                isDown = true;
        }
        // Both flags give PARTIAL_DOWN, and only the status-0 flag gives OPTIMAL; with no status-0
        // path, including an empty list, the result is DOWN. Example: statuses 0, 1, 3 give
        // PARTIAL_DOWN, while 1, 3 give DOWN.
        if(isParDown == true  &&  isDown == true)
        {
            m_EdgeStatus = Edge.EDGE_STATUS_PARTIAL_DOWN;
        }
        else if(isParDown == true  &&  isDown == false)
        {
            m_EdgeStatus = Edge.EDGE_STATUS_OPTIMAL;
        }
        else if(isParDown == false )
        {
            m_EdgeStatus = Edge.EDGE_STATUS_DOWN;
        }
        return;
    }

    /**
     * Returns a snapshot array, zero-length rather than null when empty; holding the vector's own
     * lock keeps the size read and copyInto consistent with each other.
     */
    public zaltevo.shared.LinkPath[] getLinkPath()
    {
        zaltevo.shared.LinkPath[] path = new zaltevo.shared.LinkPath[0];
        synchronized(m_LinkPaths)
        {
		    if(m_LinkPaths.size() > 0)
		    {
		        path = new zaltevo.shared.LinkPath[ m_LinkPaths.size() ];
		        m_LinkPaths.copyInto(path);
		    }
		}
		return path;
    }
    public void updateStates(Edge otherEdge, boolean share)
    {
        // Captured before merging, so the comparison after updateEdgeStatus tells whether the
        // merge changed the stored status.
        int oldEdgeStatus = m_EdgeStatus;
        Object args[] = new Object [2];
        
    	/* We are adding the LinkPaths of another Edge to the LinkPaths in me.  These Edges represent
    	 * the same physical communication connection and should be equal.  If this assumption becomes
    	 * invalid, the following code will not function correctly.
    	 */
        if(this.equals(otherEdge) == false)
        {
            // Edges are equal only when both endpoints match, so merging paths between different
            // node pairs is refused with a traced InternalError.
            InternalError error;
            error = new InternalError("Attempt to update Edge objects that are not equal.");
            Trace.printStackTrace(79, error);
            throw error;
        }
        LinkPath temp[] = otherEdge.getLinkPath();
        for(int i = 0; i < temp.length; i++)
        {
            LinkPath path = temp[i];
            if(path != null)
            {
                if(false == hasLinkPath(path) )
                {
                    // hasLinkPath matches by LinkPath.equals, which for SALinkPathImpl ignores
                    // status, so only a path not already held by equality is appended here.
                    this.addLinkPath(path);
                    
                    /* If we added a new link path to the Edge and the Edge is in a 
                     * store, flush the store. */
                    if(m_IsPermanent == true  &&  share == true)
                    {
                        // A failed flush is traced and reported as a DMVLogEvent naming the
                        // store's file and backup file, and the loop goes on to the remaining
                        // paths, so this can repeat once per added path.
                        try
                        {
                    	    m_TheNodeProvider.flush();
                        }
                        catch(DataStoreException dse)
                        {
                            //WARNING!!!  This may get called for EACH edge needing to be shared!
                            Trace.println(26, "NodeProvider.removeEdge()=Exception " +
                                "During saving flush DataStore");
                            Trace.printStackTrace(79, dse);
                            
                            args [0] = DmvDataStore.getFileName();
                            args [1] = DmvDataStore.getBackupFileName();
                            String message = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"), args);
                            DMVLogEvent m_DMVLogEvent = new DMVLogEvent(this, message, 7);
                            m_TheNodeProvider.fireDMVLogEvent(m_DMVLogEvent);
                        }
                    }
                }
                else
                {
                    // The path is already held, so the stored equal copy takes the incoming
                    // status; this is how a status change on the other edge reaches this one.
                    for(int j = 0; j < m_LinkPaths.size(); j++)
                    {
                        if(path.equals(m_LinkPaths.elementAt(j)) == true)
                        {
                            ((LinkPath)m_LinkPaths.elementAt(j)).setLinkPathStatus(path.getLinkPathStatus());
                            break;
                        }
                    }
                }
            }
        }  /* End for(int i = 0; i < temp.length, i++) */
        // Fires only when the recomputed status differs and a provider is set, so no event is
        // raised after deserialization until setNodeProvider is called.
        updateEdgeStatus();
        if(oldEdgeStatus != m_EdgeStatus)
        {
        	if(m_TheNodeProvider != null)
        	{
        		NodeLinkStateChangeEvent event = new NodeLinkStateChangeEvent(NodeLinkStateChangeEvent.EDGE_STATE_CHANGED_EVENT, this);
	            m_TheNodeProvider.fireNodeLinkStateChangeEvent(event);
        	}
        }

    }
    /**
     * Equal when To and From nodes match in the same roles, so A to B does not equal B to A; the
     * argument edge must have both nodes set, or an InternalError is thrown.
     */
    public boolean equals(Object obj)
    {
        boolean equal = false;
        if( null != obj)
        {
            if( obj instanceof Edge)
            {
                if( ((Edge)obj).getToNode()==null)
                {
                    throw new InternalError("An Edge object with null ToNode");
                }
                if( ((Edge)obj).getFromNode() == null)
                {
                    throw new InternalError("An Edge object with null FromNode");
                }
                if( ((Edge)obj).getToNode().equals(m_To) && ((Edge)obj).getFromNode().equals(m_From))
                    equal = true;
            }
        }
        return equal;
    }
    
    /**
     * XOR of the endpoints' world-wide-name hashes; it is symmetric, so A to B and B to A share a
     * hash while equals still tells them apart. If both names hash the same, the result is 0.
     */
    public int hashCode()
    {
        String temp = getToNode().getWorldWideName();
        String more = getFromNode().getWorldWideName();
        return temp.hashCode()^more.hashCode();
    }
    public boolean hasLinkPath(LinkPath linkPath)
    {
        Enumeration theLinkPaths = m_LinkPaths.elements();
        boolean has = false;
        LinkPath temp;
        while( theLinkPaths.hasMoreElements() )
        {
            temp = (LinkPath)theLinkPaths.nextElement();
            if(true == temp.equals(linkPath))
            {
                has = true;
                break;
            }
        }
        return has;
    }
    /**
     * Calls getEdgeStatus first so the switch reads a freshly computed status, not a stale field.
     */
    public String toString()
    {
        Enumeration theLinkPaths = m_LinkPaths.elements();
        StringBuffer toTheString = new StringBuffer("\nFrom Node: ");
        LinkPath temp = null;
        toTheString.append(m_From.getName());
        toTheString.append(" To Node: ");
        toTheString.append(m_To.getName() +"\n");
        toTheString.append("\t My Status : ");
        getEdgeStatus();
        switch(m_EdgeStatus){
            case Edge.EDGE_STATUS_OPTIMAL:
                toTheString.append("  EDGE_STATUS_OPTIMAL");
                break;
            case Edge.EDGE_STATUS_PARTIAL_DOWN:
                toTheString.append("  EDGE_STATUS_PARTIAL_DOWN");
                break;
            case Edge.EDGE_STATUS_DOWN:
                toTheString.append("  EDGE_STATUS_DOWN");
                break;
            case Edge.EDGE_STATUS_UNKNOWN:
            default:
                toTheString.append("  EDGE_STATUS_UNKNOWN");
        }
        toTheString.append("\n\t My Links :");
        while(theLinkPaths.hasMoreElements() )
        {
            temp = (LinkPath)theLinkPaths.nextElement();
            toTheString.append( temp.toString() + "\n\t\t   ");
        }
        return toTheString.toString();
    }
    void setNodeProvider(NodeProvider np)
    {
        m_TheNodeProvider = np;
    }
    void setFromNode(DomainNode from)
    {
        m_From = from;
    }
    /**
     * Marks the edge as held in the provider's store; updateStates flushes only when this is true
     * and sharing is requested.
     */
    void setToPermanent(boolean bool)
    {
         m_IsPermanent = bool;
    }
}
