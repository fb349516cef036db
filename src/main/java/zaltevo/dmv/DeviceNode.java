package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;

import java.text.MessageFormat;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A sub-class of MutableTreeNode used to represent the discovered data to the JTree.
 */
class DeviceNode extends DefaultMutableTreeNode
{
    /** The data associated with this node */
    private DomainNode m_DomainNode;

    /** The link status a connection between this node and its parent */
    private int m_NodeLinkStatus;

    /**
     * Constructs a DeviceNode for the given DomainNode node.
     */
    DeviceNode(DomainNode domainNode)
    {
        // The domain node becomes the user object, and the node may have children.
        super(domainNode, true);
        m_NodeLinkStatus = 0;
        m_DomainNode = domainNode;
        userObject = domainNode;
    }

    /**
     * Gets the DomainNode associated with this DeviceNode.
     *
     * @return The DomainNode associated with this DeviceNode.
     */
    DomainNode getDomainNode()
    {
        return m_DomainNode;
    }

//
// check if this node should be displayed or not
//
    boolean isDisplayable()
    {
        boolean flag = true;
        int NodeType = getDomainNode().getNodeType();

        // These organizer-like types are hidden when this tree node has no children. The check
        // counts tree children, not the domain node's children.
        if ((NodeType == 5 ||
                NodeType == 6 ||
                NodeType == 8 ||
                NodeType == 10 ||
                NodeType == 4) &&
                getChildCount() == 0)
            flag = false;
        return flag;
    }

    /**
     * Gets the type of this DeviceNode.
     *
     * @return The type of this DeviceNode.
     */
    int getType()
    {
        return m_DomainNode.getNodeType();
    }

    /**
     * Gets the name of this DeviceNode.
     *
     * @return The name of this DeviceNode.
     */
    String getName()
    {
        return m_DomainNode.getName();
    }

    /**
     * Gets the status of the link to the parent node.
     *
     * @return The status of the link to the parent node.
     */
    int getParentLinkStatus()
    {
        return m_NodeLinkStatus;
    }

    /**
     * Sets the status of the link to the parent node.
     *
     * @param linkStatus The status of the link to the parent node.
     */
    void setParentLinkStatus(int linkStatus)
    {
        m_NodeLinkStatus = linkStatus;
    }

    /** Gets the string representing this node in the device tree. */
    String getDisplayName()
    {
        String baseName = null;
        String label = m_DomainNode.getName();

        // A null name is replaced before any prefix is applied, so baseName is never built from
        // null.
        if (label == null)
            label = SalsaResource.getString("NODE_NULL_NAME");

        // Types 2 and 7 share the storage array prefix, and types 1 and 9 share the server prefix.
        if (m_DomainNode.getNodeType() == 2 ||
                m_DomainNode.getNodeType() == 7)
        {
            baseName = SalsaResource.getString("TREE_PREFIX_STORAGE_ARRAY") + label;
        }
        else
        if (m_DomainNode.getNodeType() == 1 ||
                m_DomainNode.getNodeType() == 9)
        {
            baseName = SalsaResource.getString("TREE_PREFIX_SERVER") + label;
        }
        else
        if (m_DomainNode.getNodeType() == 3)
        {
            baseName = SalsaResource.getString("TREE_PREFIX_UNIDENTIFIED") + label;
        }
        else
        if (m_DomainNode.getNodeType() == 10)
        {
            Object[] args;
            // The summary pattern receives the label as argument 0 and the domain node's child
            // count as argument 1. For example, a label of "All" with 3 children formats with
            // ("All", 3).
            args = new Object[] {
                                label, Integer.valueOf(m_DomainNode.getChildCount())
                            };
            baseName = MessageFormat.format(Resource.getString("NODE_ALL_ARRAYS_ORGANIZER_SUMMARY"), args);
        }
        else
        {
            //
            // the default is to show name only ...
            //
            baseName = label;
        }
        return baseName;
    }
}
