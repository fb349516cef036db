/*
 * Mirrors the node provider's graph of DomainNodes as a tree of DeviceNodes and filters out the
 * hidden ones for the JTree. populateDeviceTreeModel builds the whole tree through addChildren and
 * getGraphChildren. populateSubTree and removeTreeNodes later patch parts of it and announce each
 * change through structureChanged, which also restores the expanded paths and the selection on
 * m_Tree. Every DeviceNode stays in the underlying child lists, but getChild, getChildCount and
 * getIndexOfChild count only displayable children, so all indexes the JTree sees are indexes among
 * the shown children. The mutating methods synchronize on the model.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The tree of the device view. It mirrors the node provider's graph as DeviceNodes: the children
 * of a node are the nodes whose edges lead to it (the "from" nodes of its in-edges). A node that
 * is reached through several parents appears once under each. The model holds every node, and
 * presents only those whose DeviceNode.isDisplayable() is true (empty organizers and groupings are
 * hidden); the root is always shown.
 */
public class DeviceTreeModel extends DefaultTreeModel
{
	private DeviceModel		m_DeviceModel;
	private NodeProvider	m_NodeProvider;
	/**
	 * Null until setTree is called; while it is null, structureChanged only fires the model event
	 * and nothing is expanded or reselected.
	 */
	private DeviceTree		m_Tree;

	/**
	 * Creates the model over a root node. The tree is filled by populateDeviceTreeModel.
	 * @param deviceModel the device model that owns this tree model
	 * @param root the node for the provider's root node
	 * @param nodeProvider the node provider whose graph is shown
	 */
	public DeviceTreeModel(DeviceModel deviceModel, DeviceNode root, NodeProvider nodeProvider)
	{
		// The second argument only affects DefaultTreeModel's own isLeaf, and isLeaf is overridden
		// below, so leaf status comes from the count of displayable children.
		super(root, true);
		m_DeviceModel = deviceModel;
		m_NodeProvider = nodeProvider;
	}

	/**
	 * Builds the whole tree from the node provider's graph.
	 */
	public synchronized void populateDeviceTreeModel()
	{
		DeviceNode root = (DeviceNode)getRoot();
		// The old children are discarded first, so calling this again rebuilds the tree instead of
		// adding a second copy of every node.
		root.removeAllChildren();
		addChildren(root);
		// reload announces the whole tree from the root as changed, so views rebuild every level.
		reload();
	}

	/**
	 * Gives the tree the model's nodes are shown in, and opens the first level below the root.
	 * @param tree the tree
	 */
	public void setTree(DeviceTree tree)
	{
		m_Tree = tree;
		// expandFirstLevel goes through getChild, so only the displayable children of the root are
		// opened.
		if (m_Tree != null)
			expandFirstLevel();
	}

	/**
	 * Finds the DeviceNode of a domain node.
	 * @param node the domain node
	 * @param parent the domain node of the wanted DeviceNode's parent, or null for the first match
	 * @return the DeviceNode, or null when the node is not in the tree
	 */
	public synchronized DeviceNode findNodeInTree(DomainNode node, DomainNode parent)
	{
		if (node == null)
			return null;
		// The walk visits hidden nodes as well and goes level by level, so with a null parent the
		// shallowest copy of a node that appears several times is returned.
		Enumeration e = ((DeviceNode)getRoot()).breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DeviceNode dn = (DeviceNode)e.nextElement();
			// The identity test catches the usual case cheaply; equals is called on the argument,
			// so a DeviceNode without a domain node can't cause a null dereference here.
			if (dn.getDomainNode() == node || node.equals(dn.getDomainNode()))
			{
				if (parent == null)
					return dn;
				// The root has no parent, so it can only be found when parent is null.
				DeviceNode p = (DeviceNode)dn.getParent();
				if (p != null && (p.getDomainNode() == parent || parent.equals(p.getDomainNode())))
					return dn;
			}
		}
		return null;
	}

	/**
	 * Adds a logical (organizer) node below the root.
	 * @param node the node to add
	 */
	public synchronized void addLogicalDeviceNode(DeviceNode node)
	{
		DeviceNode root = (DeviceNode)getRoot();
		root.add(node);
		// The event is fired on the root directly, without the expansion and selection restoring
		// that structureChanged does.
		nodeStructureChanged(root);
	}

	/**
	 * Brings the children below a node in step with the node provider's graph: children that are
	 * new in the graph are added with their own subtrees, children no longer in the graph are
	 * dropped.
	 * @param parent the node whose subtree is refreshed
	 */
	public synchronized void populateSubTree(DeviceNode parent)
	{
		// getGraphChildren has already removed nulls, duplicates and self-edges.
		DomainNode[] graphChildren = getGraphChildren(parent.getDomainNode());
		// drop the children that left the graph
		for (int i = parent.getChildCount() - 1; i >= 0; i--)
		{
			DeviceNode child = (DeviceNode)parent.getChildAt(i);
			// Membership is tested by identity through indexOf, not by equals as findNodeInTree
			// does.
			if (indexOf(graphChildren, child.getDomainNode()) < 0)
				parent.remove(i);
		}
		// add the new ones, refresh the existing ones
		for (int i = 0; i < graphChildren.length; i++)
		{
			DeviceNode child = findChild(parent, graphChildren[i]);
			if (child == null)
			{
				// A graph child that already lies on the path up to parent is skipped; for a cycle
				// A -> B -> A, B's copy of A is never created, so the recursion ends.
				if (isAncestor(parent, graphChildren[i]))
					continue;
				child = new DeviceNode(graphChildren[i]);
				parent.add(child);
				// A new child gets its whole subtree at once, while existing children are
				// refreshed recursively; each recursive call fires its own structureChanged for
				// its level.
				addChildren(child);
			}
			else
			{
				populateSubTree(child);
			}
		}
		structureChanged(parent);
	}

	/**
	 * Removes the tree nodes of the given child/parent pairs.
	 * @param pairs the removed graph edges, each a node and the parent it was removed from
	 * @param initiator the object that asked for the removal (not used for the tree itself)
	 * @return the domain nodes whose tree nodes were removed
	 */
	public synchronized DomainNode[] removeTreeNodes(DomainNodeFamilyPair[] pairs, Object initiator)
	{
		// removed keeps each domain node once however many copies were taken out; changedParents
		// gathers the parents so that each one is announced only once, after all removals.
		ArrayList removed = new ArrayList();
		ArrayList changedParents = new ArrayList();
		for (int i = 0; pairs != null && i < pairs.length; i++)
		{
			DomainNode node = pairs[i].getTheNode();
			DomainNode parent = pairs[i].getParentNode();
			// findNodeInTree returns one copy per call, so the loop searches again after every
			// removal until no copy under that parent remains; with a null parent, a node shown
			// under two organizers is removed in two passes.
			DeviceNode dn = findNodeInTree(node, parent);
			while (dn != null)
			{
				DeviceNode dp = (DeviceNode)dn.getParent();
				dp.remove(dn);
				if (!changedParents.contains(dp))
					changedParents.add(dp);
				if (!removed.contains(node))
					removed.add(node);
				dn = findNodeInTree(node, parent);
			}
		}
		for (int i = 0; i < changedParents.size(); i++)
		{
			DeviceNode dp = (DeviceNode)changedParents.get(i);
			// a parent that was itself removed above is no longer in the tree
			if (dp.getRoot() == getRoot())
				structureChanged(dp);
		}
		Trace.println(36, "DeviceTreeModel.removeTreeNodes: removed " + removed.size() + " node(s) for " + initiator);
		return (DomainNode[])removed.toArray(new DomainNode[removed.size()]);
	}

	/**
	 * @return the device model that owns this tree model
	 */
	DeviceModel getDeviceModel()
	{
		return m_DeviceModel;
	}

	/** {@inheritDoc} Hidden (not displayable) children are skipped. */
	public Object getChild(Object parent, int index)
	{
		// index counts shown children only; for children [A shown, B hidden, C shown], index 1
		// returns C, and an index past the shown ones returns null.
		DeviceNode p = (DeviceNode)parent;
		int shown = -1;
		for (int i = 0; i < p.getChildCount(); i++)
		{
			DeviceNode c = (DeviceNode)p.getChildAt(i);
			if (c.isDisplayable() && ++shown == index)
				return c;
		}
		return null;
	}

	/** {@inheritDoc} Hidden (not displayable) children are not counted. */
	public int getChildCount(Object parent)
	{
		DeviceNode p = (DeviceNode)parent;
		int shown = 0;
		for (int i = 0; i < p.getChildCount(); i++)
		{
			if (((DeviceNode)p.getChildAt(i)).isDisplayable())
				shown++;
		}
		return shown;
	}

	/** {@inheritDoc} */
	public int getIndexOfChild(Object parent, Object child)
	{
		// A hidden child, or an object that isn't a child of parent, gives -1.
		if (parent == null || child == null)
			return -1;
		DeviceNode p = (DeviceNode)parent;
		int shown = -1;
		for (int i = 0; i < p.getChildCount(); i++)
		{
			DeviceNode c = (DeviceNode)p.getChildAt(i);
			if (c.isDisplayable())
			{
				shown++;
				if (c == child)
					return shown;
			}
		}
		return -1;
	}

	/** {@inheritDoc} */
	public boolean isLeaf(Object node)
	{
		// A node whose children are all hidden is presented as a leaf.
		return getChildCount(node) == 0;
	}

	/**
	 * Tells the tree that the subtree below a node changed, keeping the expanded paths open. A
	 * hidden organizer that becomes visible (or the other way round) is announced on its parent.
	 */
	private void structureChanged(DeviceNode node)
	{
		// The walk climbs past hidden ancestors to the first displayable one and then goes one
		// level higher, because a change in a node's own visibility changes its parent's child
		// count; for example, a hidden organizer under the root that gains its first child is
		// announced on the root.
		DeviceNode top = node;
		while (top.getParent() != null && !top.isDisplayable())
			top = (DeviceNode)top.getParent();
		if (top.getParent() != null)
			top = (DeviceNode)top.getParent();
		Enumeration expanded = null;
		TreePath selected = null;
		if (m_Tree != null)
		{
			// Expanded descendants and the selection are read before the event, because JTree
			// drops the expanded state below a node whose structure changed.
			expanded = m_Tree.getExpandedDescendants(new TreePath(getPathToRoot(top)));
			selected = m_Tree.getSelectionPath();
		}
		nodeStructureChanged(top);
		if (m_Tree != null)
		{
			while (expanded != null && expanded.hasMoreElements())
				m_Tree.expandPath((TreePath)expanded.nextElement());
			// top itself is reopened, so the changed children are visible even if top was
			// collapsed before.
			m_Tree.expandPath(new TreePath(getPathToRoot(top)));
			// The old selection is restored only when its node is still attached under this
			// model's root; a node removed above is detached and has another root.
			if (selected != null && ((DeviceNode)selected.getLastPathComponent()).getRoot() == getRoot())
				m_Tree.setSelectionPath(selected);
		}
	}

	/**
	 * Adds the graph children of a node, recursively.
	 */
	private void addChildren(DeviceNode parent)
	{
		DomainNode[] children = getGraphChildren(parent.getDomainNode());
		for (int i = 0; i < children.length; i++)
		{
			// A child that is on the path to the root (a graph cycle) or already under this parent
			// is skipped, so a graph with loops still builds a finite tree.
			if (isAncestor(parent, children[i]) || findChild(parent, children[i]) != null)
				continue;
			DeviceNode child = new DeviceNode(children[i]);
			parent.add(child);
			addChildren(child);
		}
	}

	/**
	 * The children of a domain node in the graph: the "from" nodes of its in-edges.
	 */
	private DomainNode[] getGraphChildren(DomainNode node)
	{
		ArrayList list = new ArrayList();
		// A null node yields an empty array; null entries, a node listing itself and repeated
		// entries (compared by equals) are dropped.
		DomainNode[] children = node == null ? null : node.getDirectChildNodes();
		for (int i = 0; children != null && i < children.length; i++)
		{
			if (children[i] != null && children[i] != node && !list.contains(children[i]))
				list.add(children[i]);
		}
		return (DomainNode[])list.toArray(new DomainNode[list.size()]);
	}

	/** True when the node is already on the path from the root to parent (guards against loops). */
	private boolean isAncestor(DeviceNode parent, DomainNode node)
	{
		// The walk starts at parent itself and compares by identity, so parent's own domain node
		// also counts as an ancestor.
		for (TreeNode t = parent; t != null; t = t.getParent())
		{
			if (((DeviceNode)t).getDomainNode() == node)
				return true;
		}
		return false;
	}

	/**
	 * Returns the first child, shown or hidden, whose domain node is the given one by identity, or
	 * null.
	 */
	private DeviceNode findChild(DeviceNode parent, DomainNode node)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			DeviceNode c = (DeviceNode)parent.getChildAt(i);
			if (c.getDomainNode() == node)
				return c;
		}
		return null;
	}

	/**
	 * Returns the position of node by identity, or -1 when it is absent or the array is empty.
	 */
	private static int indexOf(DomainNode[] nodes, DomainNode node)
	{
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] == node)
				return i;
		}
		return -1;
	}

	private void expandFirstLevel()
	{
		DeviceNode root = (DeviceNode)getRoot();
		m_Tree.expandPath(new TreePath(root));
		// The bound is recomputed on each pass and counts only displayable children, matching the
		// indexes getChild accepts.
		for (int i = 0; i < getChildCount(root); i++)
			m_Tree.expandPath(new TreePath(new Object[] { root, getChild(root, i) }));
	}
}
