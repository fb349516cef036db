/*
 * Carries a change on an Edge to listeners, with the edge's From node as the event source and its
 * To node exposed as the parent. It also translates edge statuses into the event's own status
 * codes. getNodeLinkStatus computes its answer when called, not when the event is built, so it
 * reflects edge state at the time a listener asks.
 */
package zaltevo.dmv.internal;

import java.util.EventObject;

public class NodeLinkStateChangeEvent extends EventObject
{
	public final static int EDGE_STATE_CHANGED_EVENT = 0;
	public final static int LINKPATH_CHANGED_EVENT = 1;
	
	/**
	 * These codes are offset from the Edge codes: Edge OPTIMAL 1, PARTIAL_DOWN 2 and DOWN 3 map to
	 * 2, 3 and 4, and anything else maps to 0.
	 */
	public final static int NODE_LINK_STATUS_UNKNOWN = 0;
	public final static int NODE_LINK_STATUS_OPTIMAL = 2;
	public final static int NODE_LINK_STATUS_PARTIAL_DOWN = 3;
	public final static int NODE_LINK_STATUS_DOWN = 4;
	
	private int m_EventType;
	private Edge m_TheEdge;
	private DomainNode m_TheParent;
	private DomainNode m_TheNode;
	
    public NodeLinkStateChangeEvent(int eventType, Edge theEdge)
    {
        super(theEdge.getFromNode());
        m_TheEdge = theEdge;
        m_TheNode = theEdge.getFromNode();
        m_TheParent = theEdge.getToNode();
        m_EventType = eventType;
    }
    public int getEventType()
    {
    	return m_EventType;
    }
    public DomainNode getParent()
    {
    	return m_TheParent;
    }
    public DomainNode getTheNode()
    {
        return m_TheNode;
    }
	public int getNodeLinkStatus()
	{
		int status = NODE_LINK_STATUS_UNKNOWN;
		int roughStatus = Edge.EDGE_STATUS_UNKNOWN;
		Edge[] theEdges = m_TheNode.getConnectivity().getOutEdges();
		// For an SADeviceNode, the out edges are folded with updateFinalEdgeStatus starting from
		// UNKNOWN, skipping edges whose To node has type 10; with no counted edge, the result
		// stays UNKNOWN and maps to 0.
		if(m_TheNode instanceof SADeviceNode)
		{
			/* In case of SA Device we will get the status by combining the status
			 * of all out edges, except those leading to node type 10.
			 * */
			for(int i=0; i<theEdges.length; i++)
			{
			    if(theEdges[i].getToNode().getNodeType() != 10)
			    {
			        roughStatus = 
			            updateFinalEdgeStatus(theEdges[i].getEdgeStatus(), roughStatus);
			    }
			}
		}
		else
		{
			/* In case of an Edge change the event contains the new state
			 * to determine the status.
			 */
			roughStatus = m_TheEdge.getEdgeStatus();
		}
		switch(roughStatus)
		{
			case Edge.EDGE_STATUS_OPTIMAL:
				status = NODE_LINK_STATUS_OPTIMAL;
				break;
			case Edge.EDGE_STATUS_PARTIAL_DOWN:
				status = NODE_LINK_STATUS_PARTIAL_DOWN;
				break;
			case Edge.EDGE_STATUS_DOWN:
				status = NODE_LINK_STATUS_DOWN;
				break;
			default:
				status = NODE_LINK_STATUS_UNKNOWN;
				break;
		}
		return status;
	}
	public String toString()
	{
	    StringBuffer temp = new StringBuffer(source.toString());
	    temp.append("Object -- NodeLinkStateChangeEvent:\n");
		switch(m_EventType)
		{
			case EDGE_STATE_CHANGED_EVENT:
				temp.append("   EDGE_STATE_CHANGED_EVENT");
				break;
			case LINKPATH_CHANGED_EVENT:
				temp.append("   LINKPATH_CHANGED_EVENT");
				break;
			default:
				temp.append("   UNKNOWN TYPE");
		}
		temp.append("the Source is: ");
		temp.append(source.toString());
		return temp.toString();
	}
	/**
	 * Keeps the best status seen, ranking OPTIMAL over PARTIAL_DOWN over DOWN, with UNKNOWN
	 * replaced by the first edge status; an UNKNOWN edge changes nothing. Example: edges DOWN,
	 * PARTIAL_DOWN, OPTIMAL move the result from UNKNOWN to 3, then 2, then 1.
	 */
	private int updateFinalEdgeStatus(int edgeStatus, int currentFinalStatus)
	{
		int status = currentFinalStatus;
		if(status == edgeStatus  ||  status == Edge.EDGE_STATUS_OPTIMAL )
		{
			// Status doesnt change
		}
		else if(status == Edge.EDGE_STATUS_UNKNOWN)
		{
			status = edgeStatus;
		}
		else if(edgeStatus == Edge.EDGE_STATUS_DOWN  && 
				status == Edge.EDGE_STATUS_PARTIAL_DOWN )
		{
			status = Edge.EDGE_STATUS_PARTIAL_DOWN;
		}
		else if(edgeStatus == Edge.EDGE_STATUS_OPTIMAL  &&
				status == Edge.EDGE_STATUS_DOWN)
		{
			status = Edge.EDGE_STATUS_OPTIMAL;
		}
		else if(edgeStatus == Edge.EDGE_STATUS_OPTIMAL  &&
				status == Edge.EDGE_STATUS_PARTIAL_DOWN)
		{
			status = Edge.EDGE_STATUS_OPTIMAL;
		}
		else if(edgeStatus == Edge.EDGE_STATUS_PARTIAL_DOWN  &&
				status == Edge.EDGE_STATUS_DOWN)
		{
			status = Edge.EDGE_STATUS_PARTIAL_DOWN;
		}
		return status;
	}
}
