/*
 * Base of every node in the device graph. It holds the node's edges, user comment, alert
 * destinations, status and store state, and it answers graph walks for subclasses that supply
 * name, type and identifier. Walks up use out edges (getDirectParentNodes, getAllParentNodes) and
 * walks down use in edges (getFromNodes, getArraysBelow); both compare nodes by identity while
 * collecting, so cycles end. getAllAlertSettings adds every ancestor's destinations to the node's
 * own. Each setter of stored data sets the store state to 1, and the provider link is transient
 * and must be set again with setNodeProvider after a read.
 */
package zaltevo.dmv.internal;

import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.SNMPAlertSetting;
import zaltevo.shared.LinkPath;
import zaltevo.trace.Trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A node of the device graph: the local host, an organizer, a host agent, a storage array or an
 * unidentified device. A node points up to its parents with its out edges; its children point to
 * it with its in edges (both kept in its {@link Connectivity}). The graph, with each node's
 * description and alert destinations, is stored in the data store; link and device states are not.
 */
public abstract class DomainNode implements Serializable, Comparable
{
	private static final long serialVersionUID = 6240385559927310224L;

	/** Trace component of the device graph. */
	private static final int TRACE = 19;

	/** The in and out edges. */
	protected Connectivity m_Connectivity;

	/** The provider that owns the graph; set again after the node is read from the store. */
	protected transient NodeProvider m_TheNodeProvider;

	/** The user's comment on the node. */
	protected String m_Description;

	/** The e-mail alert destinations set on this node. */
	private SMTPAlertSetting[] m_SMTPAlertSettings;

	/** The SNMP trap alert destinations set on this node. */
	private SNMPAlertSetting[] m_SNMPAlertSettings;

	/** The status of a node that is not an array: 3 (optimal) unless set. */
	private int m_NodeStatus = 3;

	/**
	 * 1 changed since the last write of the store, 0 written (also after being read), 2 consumed
	 * by a merge from the file.
	 */
	private transient int m_PersistentState = 1;

	/**
	 * Creates a node with no edges.
	 * 
	 * @param nodeProvider the provider that owns the graph, or null
	 */
	protected DomainNode(NodeProvider nodeProvider)
	{
		m_TheNodeProvider = nodeProvider;
		// A new node starts with empty edge lists; edges are added later through its Connectivity.
		m_Connectivity = new Connectivity(null, null);
	}

	// -------------------------------------------------------------------------------------------
	// identity

	/**
	 * Returns the name shown for the node.
	 * 
	 * @return the name
	 */
	public abstract String getName();

	/**
	 * Returns the node type: 0 local host, 1 host agent, 2 array, 3 unidentified device, 4 to 6,
	 * 8 and 10 organizers, 7 array complex, 9 host agent of a complex.
	 * 
	 * @return the type
	 */
	public abstract int getNodeType();

	/**
	 * Returns the text that identifies the node; never null.
	 * 
	 * @return the identifier
	 */
	public abstract String getWorldWideName();

	/**
	 * Returns the host name of the node, for nodes that stand for a host.
	 * 
	 * @return the host name, or null
	 */
	public String getHostName()
	{
		return null;
	}

	/**
	 * Returns details of the node: the addresses (InetAddress) of a host, the controller
	 * addresses (SANicAndLocationInfo) of an array.
	 * 
	 * @return the details, or null if there are none
	 */
	public Object[] getNodeInfo()
	{
		return null;
	}

	/**
	 * Returns the link paths of all out edges.
	 * 
	 * @return the paths, empty if there are none
	 */
	public LinkPath[] getLinkPaths()
	{
		// A LinkedHashSet drops paths that are equal under LinkPath.equals and keeps first-seen
		// order, so a path shared by two out edges appears once, in the position of the first
		// edge.
		Set<LinkPath> paths = new LinkedHashSet<LinkPath>();
		Edge[] outEdges = m_Connectivity.getOutEdges();
		for (int i = 0; i < outEdges.length; i++)
		{
			LinkPath[] edgePaths = outEdges[i].getLinkPath();
			for (int j = 0; j < edgePaths.length; j++)
				paths.add(edgePaths[j]);
		}
		return paths.toArray(new LinkPath[paths.size()]);
	}

	// -------------------------------------------------------------------------------------------
	// graph

	/**
	 * Returns the edges of the node.
	 * 
	 * @return the connectivity
	 */
	public Connectivity getConnectivity()
	{
		return m_Connectivity;
	}

	/**
	 * Replaces the edges of the node.
	 * 
	 * @param connectivity the new edges
	 */
	public void setConnectivity(Connectivity connectivity)
	{
		// Only this node's reference changes; the Connectivity of the nodes at the other ends is
		// left as it is, so the caller must keep both ends matching.
		m_Connectivity = connectivity;
	}

	/**
	 * Returns the direct children: the from nodes of the in edges.
	 * 
	 * @return the children, each once
	 */
	public DomainNode[] getFromNodes()
	{
		// In edges whose from node is null are skipped. The set compares by equals and hashCode,
		// so two distinct node objects that are equal, such as two host nodes with the same name,
		// appear once.
		Set<DomainNode> nodes = new LinkedHashSet<DomainNode>();
		Edge[] inEdges = m_Connectivity.getInEdges();
		for (int i = 0; i < inEdges.length; i++)
		{
			if (inEdges[i].getFromNode() != null)
				nodes.add(inEdges[i].getFromNode());
		}
		return nodes.toArray(new DomainNode[nodes.size()]);
	}

	/**
	 * Returns the direct children: the from nodes of the in edges.
	 * 
	 * @return the children, each once
	 */
	public DomainNode[] getDirectChildNodes()
	{
		return getFromNodes();
	}

	/**
	 * Returns the number of direct children.
	 * 
	 * @return the number of children
	 */
	public int getChildCount()
	{
		return getFromNodes().length;
	}

	/**
	 * Returns the direct parents: the to nodes of the out edges, in the order of the edges.
	 * 
	 * @return the parents, each once
	 */
	public DomainNode[] getDirectParentNodes()
	{
		Set<DomainNode> nodes = new LinkedHashSet<DomainNode>();
		Edge[] outEdges = m_Connectivity.getOutEdges();
		for (int i = 0; i < outEdges.length; i++)
		{
			if (outEdges[i].getToNode() != null)
				nodes.add(outEdges[i].getToNode());
		}
		return nodes.toArray(new DomainNode[nodes.size()]);
	}

	/**
	 * Returns every node above this one: its parents, their parents, up to the local host.
	 * 
	 * @return the ancestors, each once, nearest first
	 */
	public DomainNode[] getAllParentNodes()
	{
		// Walks breadth-first: toVisit grows while the index runs over it, so each newly found
		// parent is visited in turn. The identity checks against this and against result stop
		// cycles. For example, with A under B and C, and both B and C under H, A gets [B, C, H].
		// Nodes that are equal but are distinct objects are both kept.
		List<DomainNode> result = new ArrayList<DomainNode>();
		List<DomainNode> toVisit = new ArrayList<DomainNode>();
		toVisit.add(this);
		for (int i = 0; i < toVisit.size(); i++)
		{
			DomainNode[] parents = toVisit.get(i).getDirectParentNodes();
			for (int j = 0; j < parents.length; j++)
			{
				if (parents[j] != this && !containsSame(result, parents[j]))
				{
					result.add(parents[j]);
					toVisit.add(parents[j]);
				}
			}
		}
		return result.toArray(new DomainNode[result.size()]);
	}

	// -------------------------------------------------------------------------------------------
	// management

	/**
	 * Tells whether the node has a management window of its own.
	 * 
	 * @return false; arrays override this
	 */
	public boolean isManageable()
	{
		return false;
	}

	/**
	 * Tells whether the node's management window is open.
	 * 
	 * @return false; arrays override this
	 */
	public boolean isManagementAppRunning()
	{
		return false;
	}

	/**
	 * Opens the node's management window. A node that is not manageable has none, and nothing
	 * happens.
	 * 
	 * @throws NodeProviderException if the window cannot be opened
	 */
	public void invokeManagementApp() throws NodeProviderException
	{
		// Only traces the call; subclasses that have a window override this.
		Trace.println(TRACE, "DomainNode.invokeManagementApp: " + getName() + " has no management window");
	}

	/**
	 * Tells whether the node is an array below the supported management class.
	 * 
	 * @return false; arrays override this
	 */
	public boolean isUnsupportedArray()
	{
		return false;
	}

	/**
	 * Tells whether any array below this node allows support bundle collection.
	 * 
	 * @return true if at least one array below allows it
	 */
	public boolean doesAnyArrayAllowSupportBundleCollection()
	{
		// Each array found below answers through its own doesAnyArrayAllowSupportBundleCollection.
		// On a class that does not override it, this same search runs again below that array.
		DomainNode[] arrays = getArraysBelow();
		for (int i = 0; i < arrays.length; i++)
		{
			if (arrays[i].doesAnyArrayAllowSupportBundleCollection())
				return true;
		}
		return false;
	}

	/**
	 * Tells whether every array below this node allows support bundle collection.
	 * 
	 * @return true if there is at least one array below and all of them allow it
	 */
	public boolean doAllArraysAllowSupportBundleCollection()
	{
		DomainNode[] arrays = getArraysBelow();
		// No arrays below means false here, not a vacuous true: an organizer with no arrays
		// answers false to both questions.
		if (arrays.length == 0)
			return false;
		for (int i = 0; i < arrays.length; i++)
		{
			if (!arrays[i].doAllArraysAllowSupportBundleCollection())
				return false;
		}
		return true;
	}

	// -------------------------------------------------------------------------------------------
	// status and life cycle

	/**
	 * Returns the status of the node.
	 * 
	 * @return the status (3 optimal for nodes that are not arrays, unless set)
	 */
	public int getStatus()
	{
		return m_NodeStatus;
	}

	/**
	 * Sets the status of the node.
	 * 
	 * @param status the status
	 */
	void setStatus(int status)
	{
		// Unlike the description and alert setters, this leaves m_PersistentState unchanged.
		m_NodeStatus = status;
	}

	/**
	 * Returns the store state of the node.
	 * 
	 * @return 1 changed since the last write, 0 written, 2 consumed by a merge
	 */
	public int getPersistentState()
	{
		return m_PersistentState;
	}

	/**
	 * Sets the store state of the node.
	 * 
	 * @param persistentState 1 changed, 0 written, 2 consumed by a merge
	 */
	public void setPersistentState(int persistentState)
	{
		m_PersistentState = persistentState;
	}

	/**
	 * Attaches the node to the provider that owns the graph.
	 * 
	 * @param nodeProvider the provider
	 */
	public void setNodeProvider(NodeProvider nodeProvider)
	{
		m_TheNodeProvider = nodeProvider;
	}

	/**
	 * Starts the node's own work, if it has any.
	 * 
	 * @param startColdly true to query the device again rather than trust the stored state
	 */
	public void start(boolean startColdly)
	{
		Trace.println(TRACE, "DomainNode.start: " + getName());
	}

	/**
	 * Stops the node's own work, if it has any.
	 */
	public void stop()
	{
		Trace.println(TRACE, "DomainNode.stop: " + getName());
	}

	/**
	 * Takes the settings of an equal node: its description if it has one.
	 * 
	 * @param otherNode a node equal to this one, with newer settings
	 */
	public void updateStates(DomainNode otherNode)
	{
		// A null description on the other node never erases this one, and alert destinations are
		// not copied. For example, this "rack 2" merged with other null keeps "rack 2", while
		// other "lab" replaces it.
		if (otherNode != null && otherNode != this && otherNode.m_Description != null)
			m_Description = otherNode.m_Description;
	}

	// -------------------------------------------------------------------------------------------
	// description and alert destinations

	/**
	 * Returns the user's comment on the node.
	 * 
	 * @return the comment, or null
	 */
	public String getDescription()
	{
		return m_Description;
	}

	/**
	 * Sets the user's comment on the node.
	 * 
	 * @param description the comment
	 */
	public void setDescription(String description)
	{
		m_Description = description;
		// Marks the node changed since the last write of the store; every setter of stored data
		// below does the same.
		m_PersistentState = 1;
	}

	/**
	 * Returns the e-mail alert destinations set on this node.
	 * 
	 * @return the destinations, or null
	 */
	public SMTPAlertSetting[] getSMTPAlertSettings()
	{
		// Returns the field itself, not a copy.
		return m_SMTPAlertSettings;
	}

	/**
	 * Replaces the e-mail alert destinations of this node.
	 * 
	 * @param settings the destinations, or null for none
	 */
	public void setSMTPAlertSettings(SMTPAlertSetting[] settings)
	{
		m_SMTPAlertSettings = settings;
		m_PersistentState = 1;
	}

	/**
	 * Returns the SNMP trap alert destinations set on this node.
	 * 
	 * @return the destinations, or null
	 */
	public SNMPAlertSetting[] getSNMPAlertSettings()
	{
		return m_SNMPAlertSettings;
	}

	/**
	 * Replaces the SNMP trap alert destinations of this node.
	 * 
	 * @param settings the destinations, or null for none
	 */
	public void setSNMPAlertSettings(SNMPAlertSetting[] settings)
	{
		m_SNMPAlertSettings = settings;
		m_PersistentState = 1;
	}

	/**
	 * Returns the alert destinations set on this node: e-mail first, then SNMP.
	 * 
	 * @return the destinations, empty if there are none
	 */
	public AlertSetting[] getAlertSettings()
	{
		// Never null: two null arrays give an empty result. E-mail destinations come before SNMP
		// ones.
		List<AlertSetting> settings = new ArrayList<AlertSetting>();
		if (m_SMTPAlertSettings != null)
		{
			for (int i = 0; i < m_SMTPAlertSettings.length; i++)
				settings.add(m_SMTPAlertSettings[i]);
		}
		if (m_SNMPAlertSettings != null)
		{
			for (int i = 0; i < m_SNMPAlertSettings.length; i++)
				settings.add(m_SNMPAlertSettings[i]);
		}
		return settings.toArray(new AlertSetting[settings.size()]);
	}

	/**
	 * Returns the alert destinations that apply to this node: its own and those of every node
	 * above it.
	 * 
	 * @return the destinations, or null if there are none
	 */
	public AlertSetting[] getAllAlertSettings()
	{
		// Collects the node's own destinations first, then those of each ancestor, nearest first.
		// Duplicates are not removed, and an empty result becomes null, unlike getAlertSettings.
		List<AlertSetting> settings = new ArrayList<AlertSetting>();
		addAll(settings, getAlertSettings());
		DomainNode[] parents = getAllParentNodes();
		for (int i = 0; i < parents.length; i++)
			addAll(settings, parents[i].getAlertSettings());
		if (settings.isEmpty())
			return null;
		return settings.toArray(new AlertSetting[settings.size()]);
	}

	/**
	 * Returns the destination of this node with the same type and destination as the given one.
	 * 
	 * @param setting the destination to look for
	 * @return the equivalent destination, or null
	 */
	public AlertSetting findEquivalentAlert(AlertSetting setting)
	{
		AlertSetting[] settings = getAlertSettings();
		for (int i = 0; i < settings.length; i++)
		{
			if (isEquivalent(settings[i], setting))
				return settings[i];
		}
		return null;
	}

	/**
	 * Adds a destination to this node, replacing an equivalent one.
	 * 
	 * @param setting an e-mail or SNMP destination
	 */
	public void addOrUpdateAlert(AlertSetting setting)
	{
		// Routes the setting by its class to the matching array. Any other AlertSetting is ignored
		// and does not mark the node changed. For example, SMTP [a, b] with a2 equivalent to a
		// gives [b, a2], so the replacement moves to the end.
		if (setting instanceof SMTPAlertSetting)
			m_SMTPAlertSettings = (SMTPAlertSetting[]) replace(m_SMTPAlertSettings, setting,
					new SMTPAlertSetting[0], true);
		else if (setting instanceof SNMPAlertSetting)
			m_SNMPAlertSettings = (SNMPAlertSetting[]) replace(m_SNMPAlertSettings, setting,
					new SNMPAlertSetting[0], true);
		else
			return;
		m_PersistentState = 1;
	}

	/**
	 * Removes the destination equivalent to the given one from this node.
	 * 
	 * @param setting the destination to remove
	 */
	public void removeAlert(AlertSetting setting)
	{
		// The array is rebuilt without equivalent entries. Removing the last one, or removing from
		// a null array, leaves an empty array rather than null.
		if (setting instanceof SMTPAlertSetting)
			m_SMTPAlertSettings = (SMTPAlertSetting[]) replace(m_SMTPAlertSettings, setting,
					new SMTPAlertSetting[0], false);
		else if (setting instanceof SNMPAlertSetting)
			m_SNMPAlertSettings = (SNMPAlertSetting[]) replace(m_SNMPAlertSettings, setting,
					new SNMPAlertSetting[0], false);
		else
			return;
		m_PersistentState = 1;
	}

	// -------------------------------------------------------------------------------------------
	// Object

	/**
	 * Orders nodes by type, then by name.
	 * 
	 * @param other another node
	 * @return a negative number, zero or a positive number
	 */
	public int compareTo(Object other)
	{
		// A non-node argument sorts after this node. Nodes are ordered by type first, so a type 0
		// host sorts before a type 2 array. Names are then compared ignoring case, with null
		// treated as "", and the result is clamped to -1, 0 or 1. For example, "abc" against "ABD"
		// gives -1. Equal names of one type give 0 even when equals would not.
		if (!(other instanceof DomainNode))
			return -1;
		DomainNode node = (DomainNode) other;
		if (getNodeType() != node.getNodeType())
			return getNodeType() < node.getNodeType() ? -1 : 1;
		String name = getName() == null ? "" : getName();
		String otherName = node.getName() == null ? "" : node.getName();
		int result = name.compareToIgnoreCase(otherName);
		return result < 0 ? -1 : (result > 0 ? 1 : 0);
	}

	/**
	 * Returns the type, name and edges of the node.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		// Built from getNodeType, getName and getWorldWideName only, so it does not walk the
		// edges.
		return getClass().getName() + "[type=" + getNodeType() + ", name=" + getName() + ", id="
				+ getWorldWideName() + "]";
	}

	// -------------------------------------------------------------------------------------------
	// private

	/**
	 * Returns the arrays below this node, each once.
	 */
	private DomainNode[] getArraysBelow()
	{
		// Walks breadth-first over in edges. A child already in toVisit is skipped, which stops
		// cycles and repeats, and this node itself is never returned. Arrays found below other
		// arrays are collected too.
		List<DomainNode> arrays = new ArrayList<DomainNode>();
		List<DomainNode> toVisit = new ArrayList<DomainNode>();
		toVisit.add(this);
		for (int i = 0; i < toVisit.size(); i++)
		{
			DomainNode[] children = toVisit.get(i).getFromNodes();
			for (int j = 0; j < children.length; j++)
			{
				if (containsSame(toVisit, children[j]))
					continue;
				toVisit.add(children[j]);
				if (children[j] instanceof SADeviceNode)
					arrays.add(children[j]);
			}
		}
		return arrays.toArray(new DomainNode[arrays.size()]);
	}

	/**
	 * Tells whether the list holds this very node.
	 */
	private static boolean containsSame(List<DomainNode> nodes, DomainNode node)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			// Compares by reference, not equals, so two equal but distinct nodes count as
			// different.
			if (nodes.get(i) == node)
				return true;
		}
		return false;
	}

	/**
	 * Adds the destinations, if any, to the list.
	 */
	private static void addAll(List<AlertSetting> list, AlertSetting[] settings)
	{
		if (settings == null)
			return;
		for (int i = 0; i < settings.length; i++)
			list.add(settings[i]);
	}

	/**
	 * Tells whether two destinations are of the same type and go to the same place.
	 */
	private static boolean isEquivalent(AlertSetting one, AlertSetting other)
	{
		// Equivalence means the same type and the same display text. A null display text never
		// matches, not even another null.
		if (one == null || other == null)
			return false;
		if (one.getType() != other.getType())
			return false;
		String destination = one.getDestinationDisplay();
		return destination != null && destination.equals(other.getDestinationDisplay());
	}

	/**
	 * Returns the array without the destinations equivalent to the given one, with the given one
	 * appended when adding.
	 */
	private static AlertSetting[] replace(AlertSetting[] settings, AlertSetting setting,
			AlertSetting[] type, boolean add)
	{
		// Keeps every entry that is not equivalent to the setting, in order, and appends the
		// setting only when adding.
		List<AlertSetting> result = new ArrayList<AlertSetting>();
		if (settings != null)
		{
			for (int i = 0; i < settings.length; i++)
			{
				if (!isEquivalent(settings[i], setting))
					result.add(settings[i]);
			}
		}
		if (add)
			result.add(setting);
		// The typed empty array makes toArray return an array of that component type, so the
		// SMTPAlertSetting[] or SNMPAlertSetting[] cast at the caller succeeds.
		return result.toArray(type);
	}
}
