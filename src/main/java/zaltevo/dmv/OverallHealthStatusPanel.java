package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeStateChangeEvent;
import zaltevo.dmv.internal.NodeStateChangeListener;
import zaltevo.trace.Trace;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;

/**
* Panel, implemented with a FlowLayout, that will contain an Overall Health
* Status icon.  This icon indicates to the user the general health of the
* devices that are managed on their computer.
*/
public class OverallHealthStatusPanel extends JPanel
{
	private int m_NumberOptimalDevices             = 0;
	private int m_NumberNeedsAttentionDevices      = 0;
	private int m_NumberUnresponsiveDevices        = 0;
	private int m_NumberUnsupportedDevices         = 0;
    private int m_NumberUnmanageableDevices        = 0;
    private boolean m_ShowInitLabel = true;

    private JLabel m_OptimalLabel;
    private JLabel m_NeedsAttentionLabel;
    private JLabel m_UnresponsiveLabel;
    private JLabel m_InitializationLabel;
    private JLabel m_UnsupportedArrayLabel;

    private final static int WIDTH_3_ICONS = 72;

    private final static int HEIGHT_1_ICON = 24;

    /** Listener to watch for Domain changes. */
    private OverallHealthDomainChangeListener m_DomainChangeListener = null;

    /** Listener to watch for node state changes. **/
    private OverallHealthStateChangeListener m_NodeStateChangeListener = null;

    /** Store the last nodeProvider instance.**/
    private NodeProvider m_NodeProvider = null;

    /**
     * Constructor that creates the panel and the label to house the icon image.
     * @param parent - parent frame (not used).
     * @param newNodeProvider - node provider to listen to; may be null.
     */
    public OverallHealthStatusPanel(Frame parent, NodeProvider newNodeProvider)
    {
        // Kept so that refreshOverallHealth can unregister from this same provider before
        // switching.
        m_NodeProvider = newNodeProvider;
        setBorder(new BevelBorder(BevelBorder.LOWERED));
		setLayout(new FlowLayout(FlowLayout.CENTER, 4, 2));
		// The panel asks for 72 by 24 regardless of how many labels are visible.
		setPreferredSize(new Dimension(WIDTH_3_ICONS, HEIGHT_1_ICON));

        //Instantiate each of the JLabels with the proper icon
        m_OptimalLabel = new JLabel(Resource.getIcon(
            "ICON_STORAGE_ARRAY_OPTIMAL"));

        m_NeedsAttentionLabel = new JLabel(Resource.getIcon(
            "ICON_STORAGE_ARRAY_NEEDS_ATTENTION"));

        m_UnresponsiveLabel = new JLabel(Resource.getIcon(
            "ICON_STORAGE_ARRAY_NO_RESPONSE"));

        m_UnsupportedArrayLabel = new JLabel(Resource.getIcon(
            "ICON_UNSUPPORTED_ARRAY"));

        m_InitializationLabel = new JLabel(Resource.getIcon(
            "ICON_INITIALIZATION"));
        m_InitializationLabel.setToolTipText(Resource.getString("TOOL_TIP_INITIALIZATION"));

        //Add each JLabel to the panel
        add(m_OptimalLabel);
        add(m_NeedsAttentionLabel);
        add(m_UnresponsiveLabel);
        add(m_UnsupportedArrayLabel);
        add(m_InitializationLabel);

        // Listeners are created only alongside a provider. A null provider therefore leaves both
        // listener fields null, which lets a later removeOverallHealthListeners(null) do nothing.
        if (m_NodeProvider != null)
        {
            m_DomainChangeListener = new OverallHealthDomainChangeListener();
            m_NodeProvider.addDomainChangeListener(m_DomainChangeListener);
            m_NodeStateChangeListener = new OverallHealthStateChangeListener();
            m_NodeProvider.addNodeStateChangeListener(m_NodeStateChangeListener);
            // Counters are filled only when there is a provider; otherwise they stay at zero. With
            // m_ShowInitLabel still true, the queued update shows only the initialization icon
            // anyway.
            refreshNodeStateCounters();

        }

        //Queue the overall health status update on the event dispatch thread
        SwingUtilities.invokeLater((new OverallHealthStatusUpdate()));
    }

    /**
     * Method used to update the node provider ID also removes and adds new listeners.
     * @param newNodeProvider New node provider to listen to.
     */
    public void refreshOverallHealth(NodeProvider newNodeProvider)
    {
        //Unregister from the previous node provider before switching.
        removeOverallHealthListeners(m_NodeProvider);

        // Unlike the constructor, a null provider here fails at the addDomainChangeListener call
        // below.
        m_NodeProvider = newNodeProvider;

        //Create and register listener for items being changed in the domain.
        m_DomainChangeListener = new OverallHealthDomainChangeListener();
        // Counters are recounted below, so the queued update shows the new provider's counts.
        m_NodeProvider.addDomainChangeListener(m_DomainChangeListener);

        //Create and register listener for any node state changes.
        m_NodeStateChangeListener = new OverallHealthStateChangeListener();
        m_NodeProvider.addNodeStateChangeListener(m_NodeStateChangeListener);
        refreshNodeStateCounters();

        //Queue the overall health status update on the event dispatch thread
        SwingUtilities.invokeLater((new OverallHealthStatusUpdate()));

    }

    /**
     * Remove any overall health listener registered on the given data model.
     * @param dataModel The data model the listeners are registered on.
     */
    public void removeOverallHealthListeners(NodeProvider dataModel)
    {
        // Each listener is removed only if registered and then cleared, so a repeat call is
        // harmless. dataModel must be the provider the listeners were added to.
        if (m_DomainChangeListener != null)
        {
            dataModel.removeDomainChangeListener(m_DomainChangeListener);
            m_DomainChangeListener = null;
        }
        if (m_NodeStateChangeListener != null)
        {
            dataModel.removeNodeStateChangeListener(m_NodeStateChangeListener);
            m_NodeStateChangeListener = null;
        }

    }


	/**
	* Update the label to display the Overall Health Status for the current
    * computer.
	*/
	public void updateOverallHealthStatusDisplay()
	{
        Trace.getComponent(33).println(
            Level.INFO, "Overall health update, #unresponsive = %d\n",
            new Integer(m_NumberUnresponsiveDevices));
        Trace.getComponent(33).println(
            Level.INFO, "Overall health update, #optimal = %d\n",
            new Integer(m_NumberOptimalDevices));
        Trace.getComponent(33).println(
            Level.INFO, "Overall health update, #need attn = %d\n",
            new Integer(m_NumberNeedsAttentionDevices));
        Trace.getComponent(33).println(
            Level.INFO, "Overall health update, #unsupported = %d\n",
            new Integer(m_NumberUnsupportedDevices));
        Trace.getComponent(33).println(
            Level.INFO, "Overall health update, #unmanageable = %d\n",
            new Integer(m_NumberUnmanageableDevices));

        // While initializing, only the initialization icon is shown, whatever the counters hold.
        if (m_ShowInitLabel)
        {
            m_InitializationLabel.setVisible(true);
            m_UnresponsiveLabel.setVisible(false);
            m_NeedsAttentionLabel.setVisible(false);
            m_OptimalLabel.setVisible(false);
            m_UnsupportedArrayLabel.setVisible(false);
            revalidate();
            return;
        }//end if
        else
        {
            // Categories are independent, so several icons can show at once. For example, 3
            // optimal and 1 unresponsive shows both icons.
            m_InitializationLabel.setVisible(false);

    		//Make sure that if we have ANY monitored devices that are NOT responding
    		//we show the unresponsive status.
        	if(m_NumberUnresponsiveDevices > 0)
        	{
                m_UnresponsiveLabel.setVisible(true);
            }//end if
            else
            {
                m_UnresponsiveLabel.setVisible(false);
            }//end else

            // Check if we should display and update the optimal status icon
			if(m_NumberOptimalDevices > 0)
	    	{
                m_OptimalLabel.setVisible(true);
        	}//end if
        	else
        	{
                m_OptimalLabel.setVisible(false);
            }//end else

            // Check if we should display and update the needs attention status icon
            if(m_NumberNeedsAttentionDevices > 0)
	    	{
                m_NeedsAttentionLabel.setVisible(true);
        	}//end if
        	else
        	{
                m_NeedsAttentionLabel.setVisible(false);
            }//end else

            // Check if we should display and update the icon indicating unsupported arrays
            if( (m_NumberUnsupportedDevices > 0) || (m_NumberUnmanageableDevices > 0) )
	    	{
                m_UnsupportedArrayLabel.setVisible(true);
        	}//end if
        	else
        	{
                m_UnsupportedArrayLabel.setVisible(false);
            }//end else

            // Visibility changes alter what FlowLayout must lay out, so the panel is revalidated.
            revalidate();
        } //end else
    }

    /**
     * Method to set the init state of the label to show or not show.
     * @param show - Set to true to show, and false to hide the init label.
     */
    public void showInitializationLabel(boolean show)
    {
        m_ShowInitLabel = show;
    }

    /**
     * Refresh the counters for the number of each  icons to display in the overall health status panel.
     * This methods cycles through all of the arrays, then increments the appropriate counter.
     */
    private void refreshNodeStateCounters()
    {
        // Zeroing first makes this a full recount, so repeated events never add to stale totals.
        m_NumberOptimalDevices = 0;
        m_NumberNeedsAttentionDevices = 0;
        m_NumberUnresponsiveDevices = 0;
        m_NumberUnsupportedDevices = 0;
        m_NumberUnmanageableDevices = 0;

        // An empty array leaves every counter at zero, which hides every status icon.
        DomainNode[] domainNodes = m_NodeProvider.getNodes();

        for(int index = 0; index < domainNodes.length; ++index)
        {
            //Only count the storage array nodes.
            if (domainNodes[index].getNodeType() ==  2)
            {
                // Only nodes of type 2 contribute to the counts.
                incrementNodeStateCounters(domainNodes[index].getStatus());
            }//end if
        }//end for
        // Tooltips are set only for categories with a count above zero. A label whose count drops
        // to zero keeps its old text, but it is hidden.
        updateTooltips();
    }


    /**
     * Increments the appropriate state number to display.
     * @param statusFlag the status of the node
     */
    private void incrementNodeStateCounters(int statusFlag)
    {
        // Status 1 (FIXING) is deliberately not counted. Any status other than 1 to 5 or 7 is
        // logged as severe and ignored.
        switch (statusFlag)
        {
            case 3:
            {
                m_NumberOptimalDevices++;
                Trace.getComponent(33).println(Level.INFO,
                 "Increment optimal count to %d\n",
                 new Integer(m_NumberOptimalDevices));
                break;
            }//OPTIMAL
            case 2:
            {
                m_NumberNeedsAttentionDevices++;
                Trace.getComponent(33).println(Level.INFO,
                "Increment needs attn count to %d\n",
                new Integer(m_NumberNeedsAttentionDevices));
                break;
            }//NEEDS_ATTENTION
            case 1:
            {
                Trace.getComponent(33).println(Level.INFO,
                "Fixing nodes are not displayed.\n");
                break;
            }//FIXING
            case 4:
            {
                m_NumberUnresponsiveDevices++;
                Trace.getComponent(33).println(Level.INFO,
                "Increment unresponsive count to %d\n",
                new Integer(m_NumberUnresponsiveDevices));
                break;
            }//UNRESPONSIVE
            case 5:
            {
                m_NumberUnsupportedDevices++;
                Trace.getComponent(33).println(Level.INFO,
                "Increment unsupported count to %d\n",
                new Integer(m_NumberUnsupportedDevices));
                break;
            }//UNSUPPORTED
            case 7:
            {
                m_NumberUnmanageableDevices++;
                Trace.getComponent(33).println(Level.INFO,
                "Increment ununmanageable count to %d\n",
                new Integer(m_NumberUnmanageableDevices));
                break;
            }//UNMANAGEABLE
            default:
                Trace.getComponent(33).println(Level.SEVERE,
                    "Unexpected DomainNode status of :", statusFlag);
        }//end Switch

    }

    /**
     * Updates the tool tips to match the number of devices found for each state.
     */
    private void updateTooltips()
    {
        // This one slot is reused by every block below; each block sets it before formatting.
        Object[] arguments = new Object[1];


        if (m_NumberNeedsAttentionDevices > 0)
        {
            // A count of 1 uses the fixed singular string. Larger counts format the number into
            // the plural string, e.g. 3 becomes "3".
            if (m_NumberNeedsAttentionDevices > 1)
            {
                arguments[0] = String.valueOf(m_NumberNeedsAttentionDevices);
                m_NeedsAttentionLabel.setToolTipText(MessageFormat.format(
                   Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_NEEDS_ATTENTION"),
                   arguments));
            }//
            else
            {
               m_NeedsAttentionLabel.setToolTipText(Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_ONE_NEEDS_ATTENTION"));
            }//end else
        }//end if

        if (m_NumberOptimalDevices > 0)
        {
            if (m_NumberOptimalDevices > 1)
            {
                arguments[0] = String.valueOf(m_NumberOptimalDevices);
                m_OptimalLabel.setToolTipText(MessageFormat.format(
                   Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_OPTIMAL"),
                   arguments));
            }//
            else
            {
               m_OptimalLabel.setToolTipText(Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_ONE_OPTIMAL"));
            }// end else
        }//end if

        if (m_NumberUnresponsiveDevices > 0)
        {
            if (m_NumberUnresponsiveDevices > 1)
            {
                arguments[0] = String.valueOf(m_NumberUnresponsiveDevices);
                m_UnresponsiveLabel.setToolTipText(MessageFormat.format(
                   Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_UNRESPONSIVE"),
                   arguments));
            }//
            else
            {
               m_UnresponsiveLabel.setToolTipText(Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_ONE_UNRESPONSIVE"));
            }//end else
        }//end if

        if ( (m_NumberUnsupportedDevices > 0) || (m_NumberUnmanageableDevices > 0) )
        {
            // The sum decides singular or plural: 1 unsupported plus 1 unmanageable gives 2 and
            // the plural text.
            if ( (m_NumberUnsupportedDevices + m_NumberUnmanageableDevices) > 1)
            {
                arguments[0] = String.valueOf(m_NumberUnsupportedDevices + m_NumberUnmanageableDevices);
                m_UnsupportedArrayLabel.setToolTipText(MessageFormat.format(
                   Resource.getString("TOOL_TIP_UNSUPPORTED_ARRAY"),
                   arguments));
            }//
            else
            {
               m_UnsupportedArrayLabel.setToolTipText(Resource.getString("TOOL_TIP_ONE_UNSUPPORTED_ARRAY"));
            }//end else
        }//end if


    }

    /**
     * Listener class used to detect changes in the discovered devices in the domain.
     */
    private class OverallHealthDomainChangeListener implements DomainChangeListener
    {

        /**
         * Method invoked when the domain has been changed.
         * Recounts the node states and updates the overall health display.
         * @param event - Domain change event.
         */
        public void domainChanged(DomainChangeEvent event)
        {
            // The recount runs on the listener's calling thread, while the display change is
            // queued for the Swing event thread.
            refreshNodeStateCounters();
            //Queue the overall health status update on the event dispatch thread
            SwingUtilities.invokeLater((new OverallHealthStatusUpdate()));

        }//end domainChanged(ec)

    }//end class OverallHealthDomainChangeListener


    /**
     * Inner class for listening to state changes in a node.  For the purposes of
     * the status panel, only those status changes made to top level nodes
     * (managed storage arrays) will be processed.
     */
    private class OverallHealthStateChangeListener implements NodeStateChangeListener
    {

        /**
         * Method called when a status has change has been made to a node.
         * @param e the event information for the state change.
         */
        public void nodeStateChanged(NodeStateChangeEvent e)
        {
            // Only events of type 2 trigger a recount; all other state changes are ignored.
            if(e.getEventType() == 2)
            {
                //Recount the overall health status for the devices managed on the host.
                refreshNodeStateCounters();
                SwingUtilities.invokeLater((new OverallHealthStatusUpdate()));
            }//end if

        }//end nodeStateChanged(e)
    }//end class OverallHealthStateChangeListener


    /**
     *  Run class that is used to update the overall health status information on the
     *  overall status panel.  This run is added to the Swing event dispatch queue.
     */
    class OverallHealthStatusUpdate implements Runnable
    {
        public OverallHealthStatusUpdate()
        {

        }//end OverallHealthStatusUpdate()

        public void run()
        {
            // Runs on the Swing event thread because every update is queued through invokeLater.
            updateOverallHealthStatusDisplay();
        }//end run()

    }//end class OverallHealthStatusUpdate

}//end class OverallHealthStatusPanel
