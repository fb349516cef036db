package zaltevo.dmv;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.trace.Trace;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * This background thread is responsible for starting a AutoDiscovery operation.  When the
 * AutoDiscovery operation completes (or fails), the main view is notified that the
 * AutoDiscovery operation is complete.
 */
public class AutoDiscoveryThread extends Thread
{
  private DMVProgressLabel m_ProgressLabel;
  private DMVProgressBar m_ProgressBar;
  private MainViewProgress m_MainView ;
  private Window m_Parent;
  private NodeProvider m_NodeProvider;

  /**
   * World wide names of manageable nodes found in this run, without duplicates; its size is the
   * count shown on completion.
   */
  private Vector m_NodeList = new Vector();
  
	/**
   * Constructs this object and gets the internals started.
   * @param mainView      the mainView that owns the progess bar and progress label.
   * @param nodeProvider  the node provider to perfrom the disovery.
   */
  public AutoDiscoveryThread(MainViewProgress mainView, NodeProvider nodeProvider)
  {
    m_MainView      = mainView ;
    m_Parent        = m_MainView.getContainingWindow();
    m_ProgressLabel = mainView.getProgressLabel();
    m_ProgressBar   = mainView.getProgressBar();
    m_NodeProvider  = nodeProvider;
    // Names the thread after its class for traces and thread dumps.
    setName(this.getClass().getName());
  }
  
  /**
   * The work method for the thread.
   * It is called by calling start().
   */
  public void run()
  {
    // Listeners are created per run, added just before discovery and removed in finally, so none
    // stay registered after an exception.
    AutoDisDomainChangeListener myDomainListener = new AutoDisDomainChangeListener();
    GUIOperationProgressListener myProgressListener = new GUIOperationProgressListener(m_ProgressBar);

    m_ProgressLabel.setProgressing(true);
    m_ProgressLabel.setMessage(SalsaResource.getString("GUI_DISCOVERY_PERFORMING_AUTO_DISCOVERY"));
    // Starting value so the bar shows movement before the first progress event.
    m_ProgressBar.setProgressValue(10);
    
    m_NodeProvider.addDomainChangeListener(myDomainListener);
    m_NodeProvider.addOperationProgressListener(myProgressListener);  
    
    try 
    {
        // The listeners are removed once this call returns or throws, so only events raised before
        // then are shown.
        m_NodeProvider.startAutoDiscovery();
    }
    catch (final Exception e)
    {
    	// Used to create the error dialog
    	final Exception finalException = e;
      
    	if (Trace.isTracing(38))
    	{
    		Trace.println(38, "Auto-dis-thread: startAutoDiscovery produced exception: " + finalException.toString());
    		Trace.printStackTrace(38, e);
    	}

    	// The error dialog is shown on the event dispatch thread.
    	SwingUtilities.invokeLater(
	    	new Runnable() 
	    	{
		      public void run()
		      {
		        ExceptionHandler.showDialog(m_Parent, finalException, 
		            SalsaResource.getString("GUI_MESSAGE_EXCEPTION_START_AUTO_DISCOVER"),
		            SalsaResource.getString("OPERATION_START_AUTO_DISCOVER"));
		      }
		    }
	    );
    	// This message stays visible because the finally block clears only the bar and the
    	// progressing state.
    	m_ProgressLabel.setMessage(SalsaResource.getString("GUI_MESSAGE_EXCEPTION_START_AUTO_DISCOVER_LABEL"));
      
    }
    finally 
    {
      m_ProgressBar.clearBar();
      m_ProgressLabel.setProgressing(false);
      m_NodeProvider.removeDomainChangeListener(myDomainListener);
      m_NodeProvider.removeOperationProgressListener(myProgressListener);
      // Runs on success and failure alike, so the main view always learns the operation ended.
      m_MainView.operationComplete();
    }
  
  }

  /**
   * A domain change listener for AutoDiscovery operations.  This class handles
   * notifications to the user about the events that occur as the auto discover
   * operation proceeds. 
   */
  private class AutoDisDomainChangeListener implements DomainChangeListener
  {
    /**
     * The domainChanged method of the DomainChangeListener.
     */
    public void domainChanged(DomainChangeEvent evt)
    {
      Object[] msgArgs = null;
      int count = 0;
      
      // Reused for every one-argument message below.
      msgArgs = new Object[1];

      switch (evt.getEventType())
      {
      case 2: // nodes added
    	  
    	// Pairs contain a node being added and the parent thereof.
        DomainNodeFamilyPair[] array = evt.getDiscoveredNodePairs();

        // A null or empty array shows nothing.
        if (array != null && array.length > 0)
        {
          int counter = array.length;
                    
          if (Trace.isTracing(38))
          {
        	  Trace.println(38, "***(1)The counter is :" + counter);
          }
          
          for (int i = 0; i < array.length; i++)
          {        	  
            DomainNode newNode = array[i].getTheNode();
            DomainNode parentNode = array[i].getParentNode();
            int nodeType = newNode.getNodeType();
            
            // Record the world wide name of every manageable discovered node
	        if (newNode.isManageable() && !m_NodeList.contains(newNode.getWorldWideName()))
	        {
	          // Duplicates are skipped, so a node reported twice is counted once.
	          m_NodeList.add(newNode.getWorldWideName());
	        }
	        
            // Do a UI update - did we discover a server or a
            // stand-alone storage subsystem?
            if (nodeType == 1 || 
                nodeType == 9)
            {
              msgArgs[0] = newNode.getName();
              String l_Message = MessageFormat.format(
            		  SalsaResource.getString("GUI_DISCOVERY_DISCOVERED_SERVER"), msgArgs); 
              m_ProgressLabel.setMessage(l_Message);
        }
                                        
            // Do a UI update - did we discover a storage subsystem directly under the domain?
            else if (nodeType == 2)
            {
              // A subsystem under any other parent shows no message.
              if (parentNode.getNodeType() == 0)
              {
                msgArgs[0] = newNode.getName();
                String l_Message = MessageFormat.format(
                		 SalsaResource.getString("GUI_DISCOVERY_DISCOVERED_DEVICE"), msgArgs); 
                m_ProgressLabel.setMessage(l_Message);
              }
            }
          }
        }
        break;

      case 1: // auto discovery completed
          {
          // Counts only the manageable nodes recorded above.
          msgArgs[0] = new Integer(m_NodeList.size());
          String l_Message = MessageFormat.format(
        		  SalsaResource.getString("GUI_DISCOVERY_AUTO_DISCOVERY_COMPLETED"), msgArgs);
          m_ProgressLabel.setMessage(l_Message);
          break;
          }

      default:
    	  // Other event types are only traced.
    	  Trace.print(38, 
    	  "AutoDiscoveryThread received DomainChangeEvent that it should not handle");
        break;
      }    
    }
    
  }
    
}
