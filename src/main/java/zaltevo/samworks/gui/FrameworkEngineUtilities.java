package zaltevo.samworks.gui;

import zaltevo.dmv.SalsaResource;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v1084api04.shared.AbstractTaskAdapter;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.SharedResource;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.SwingUtilities;

/**
 *  Methods used by the framework engines, but aren't defined in the FrameworkEngine interface
 */
public class FrameworkEngineUtilities
{

    /**
     * Only static methods; this class is never instantiated.
     */
    private FrameworkEngineUtilities()
    {
    }

    /**
     *  Prompts the user for confirmation to perform a remove action.  If confirmed the
     *  node is removed asynchronously.
     */
    public static void performRemove(Window parent, DomainNode node, NodeProvider nodeProvider)
    {
        // The close listener reads these static fields only after the dialog closes, so it acts on
        // whatever node and provider the most recent call stored.
        s_Node = node;
        s_NodeProvider = nodeProvider;

        // Get user confirmation to perform a remove.  But first build the message. 
        Object[] data = new Object[1];
                
        data[0] = s_Node.getName();
        
        String message = SalsaResource.getString("MESSAGE_REMOVE_CONFIRM_ARRAY_DIRECT");

        // MessageFormat puts the node name into placeholder {0} of the resource string.
        message = MessageFormat.format(message, data);
        
        MessageBox mbox = new MessageBox(parent, 
                                          SalsaResource.getString("TITLE_REMOVE_CONFIRM"), 
                                          message,
                                          SalsaResource.getIcon("ICON_REMOVE_CONFIRM"),
                                          7, 
                                          10);
                    
        
				mbox.addWindowListener(new WindowAdapter() 
				{ 
					public void windowClosed(WindowEvent e)
					{
						// Only response 13 leads to removal; any other way of closing the dialog
						// leaves the node in place.
						if(((MessageBox)e.getSource()).getResponse() == 13)
                        {
                            // Make sure this gets called asynchronously
                            SwingUtilities.invokeLater(new Runnable()
                            { 
                                public void run() 
                                {
                                    // This runs on a later event-queue turn, after the dialog's
                                    // close handling has returned.
                                    s_NodeProvider.removeNode(s_Node, this);
                                }        
                            });
						}
							
					}
				});
      	
        mbox.setVisible(true);
    }
    
    private static Window s_Parent;
    private static DomainNode s_Node;
    private static NodeProvider s_NodeProvider;

    /**
     *  Initiates a resync of the specified array controller
     */
    public static void refreshArray(Window parent, DomainNode node, NodeProvider nodeProvider, boolean cacheDataAvailable, 
                                       HelpBroker helpBroker)
    {
        // Get user confirmation to perform a resync. 
        if (node instanceof SADeviceNode)
        {
            
            // These fields carry the arguments into the close listener and into success() of the
            // refresh task. success() reads s_Parent, s_CacheDataAvailable and s_HelpBroker, and
            // only this method sets them. Nodes that are not an SADeviceNode get no dialog and no
            // refresh.
            s_Parent = parent;
            s_Node = node;
            s_NodeProvider = nodeProvider;
            s_CacheDataAvailable = cacheDataAvailable;
            s_HelpBroker = helpBroker;
            MessageBox mbox = new MessageBox(parent, 
                                              Resource.getString("TITLE_REFRESH_UNRESPONSIVE"),
                                              Resource.getString("TEXT_REFRESH_UNRESPONSIVE"),
                                              3, 
                                              23,
                                              10);  
										
            mbox.setHelpID(helpBroker,"sa_unresponsive");  
            
		    mbox.addWindowListener(new WindowAdapter() 
		    { 
			    public void windowClosed(WindowEvent e)
			    {
                    // If the user hit OK, then they really mean it
				    if(((MessageBox)e.getSource()).getResponse() == 14)
                    {
                        // The cast holds because s_Node was set to an SADeviceNode before the
                        // dialog was shown.
                        FrameworkEngineUtilities.initiateRefresh(FrameworkEngineUtilities.s_Parent, 
                                                                   (SADeviceNode)FrameworkEngineUtilities.s_Node, 
                                                                   FrameworkEngineUtilities.s_NodeProvider);
                    }
				        
			    }
		    });
		  	
            mbox.setVisible(true);
        }
    }
    
    private static boolean s_CacheDataAvailable;
    private static HelpBroker s_HelpBroker;

    private static void initiateRefresh(final Window parent, final SADeviceNode node, final NodeProvider nodeProvider)
    {
        s_Node = node;
        s_NodeProvider = nodeProvider;
        final boolean cacheDataAvailable = s_CacheDataAvailable;
        final HelpBroker helpBroker = s_HelpBroker;
        final Window errorParent = s_Parent;
        // performOp() does the refresh with a BusyWindow over parent. success() then checks the
        // node's status, and passwordCancel() does nothing.
        AbstractTaskAdapter taskAdapter = new AbstractTaskAdapter(parent, new BusyWindow(parent))
        {
            public void performOp()
            {
                nodeProvider.refreshArray(node);
            }

            public void success()
            {
                // After the array refresh, check to see whether the refresh failed to complete.  If
                // so, then present an error message to the user.
                if (node.getStatus() == 4)
                {
                    // The message to display depends on whether cached data is available.
                    String message;
                    if (cacheDataAvailable)
                    {
                        message = SharedResource.getString("TEXT_REFRESH_ERROR_CACHED");
                    }
                    else
                    {
                        message = Resource.getString("TEXT_REFRESH_ERROR_NOT_CACHED");
                    }
                    // The error box uses the s_Parent stored when the refresh began, not the parent
                    // argument; both hold the same window when called from refreshArray.
                    MessageBox mbox = new MessageBox(errorParent,
                                                      SharedResource.getString("TITLE_REFRESH_ERROR"),
                                                      message,
                                                      3,
                                                      5,
                                                      10);

                    mbox.setHelpID(helpBroker, "sa_unresponsive");
                    mbox.setVisible(true);
                }
            }

            public void passwordCancel()
            {
            }
        };

        taskAdapter.start();
    }

}
