/*
 * Collects log events from both the node provider and the alert manager and shows them one at a
 * time as confirmation boxes. Listener callbacks only append to a shared queue. A dedicated thread
 * takes the oldest event, marks itself busy and hands it to the Swing event thread. The busy flag
 * stays set until the box's action listener clears it and wakes the thread, so the thread waits
 * for each box to be answered before dispatching the next. Shutdown unregisters the listener and
 * sets a flag that lets the thread exit once the queue is empty.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.ConfirmationBox;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.SwingUtilities;

/**
 * Listens for messages from the DMV classes. Creates a Thread to serialize/synchronize
 * DMV events.
 */
public class MainLogListener implements DMVLogListener 
{
  // The display is modal to the main window
  Window m_Parent;
  /**
   * Dispatching thread, started in the constructor; it is the only consumer of the queue.
   */
  LogMessageThread m_MsgThread;

  NodeProvider m_NodeProvider;

  AlertManager m_AlertManager;

  HelpBroker   m_HelpBroker;

  /**
   * FIFO of pending events; it is also the monitor that guards the busy and shutdown flags and
   * carries the wait and notify signals.
   */
  Vector m_EventQueue;

  /**
   * Set by shutdown and read by the dispatching thread after each wake-up.
   */
  boolean m_IsShutdownRequested = false;

  // Start the message thread and then add this as listener to DMV
  // since DMV events can occur asynchronously
  public MainLogListener(Window parent,
                         NodeProvider nodeProvider,
                         AlertManager alertManager,
                         HelpBroker helpBroker) {
    m_Parent = parent;
    m_NodeProvider = nodeProvider;
    m_AlertManager = alertManager;
    m_HelpBroker = helpBroker;

    m_EventQueue = new Vector(0);
    m_MsgThread = new LogMessageThread();
    m_MsgThread.start();
    m_NodeProvider.addDMVLogListener(this);
    m_AlertManager.addDMVLogListener(this);
  }


  // Queues the event for the message thread; events with error code 0 are ignored

  public void doDMVLog(DMVLogEvent evt) {
    
    synchronized (m_EventQueue ) {
        if (evt.getErrorCode() != 0) {
          m_EventQueue.addElement(evt);
          // A single notify is enough because only the dispatching thread waits on this queue.
          m_EventQueue.notify();
        }
    }
  }
  public void shutdown() {
    // Unregistering first stops new events from being queued while the thread is being told to
    // stop.
    m_NodeProvider.removeDMVLogListener(this);
    m_AlertManager.removeDMVLogListener(this);

    synchronized (m_EventQueue) {
      m_IsShutdownRequested = true;
      m_EventQueue.notify();
    }

  }
  
  /**
   * A cheesy class to dispatch log messages
   */
  private class LogMessageThread extends Thread {
    private final int EVENT_CHECK_DELAY = 500;
  
    protected int m_MsgResponse;
    protected boolean m_LogListenerBusy;
  
    public LogMessageThread() {
      super("LogMsgThread");
    }
  
    public void run() {
      DMVLogEvent nextEvent = null;

      while (true) {

        synchronized (m_EventQueue) {
          // Waits while there is nothing to show or a box is still open; the shutdown flag is
          // checked only after a wake-up, not before the first wait.
          while ( m_EventQueue.isEmpty() || m_LogListenerBusy) {
            try {
              m_EventQueue.wait();
            } catch (InterruptedException e) {}
            if (m_IsShutdownRequested) {
              break;
            }
          }
          // Reached after a shutdown wake-up with nothing queued: the outer loop ends and the
          // thread terminates, while events still queued at that point are taken as usual.
          if (m_EventQueue.isEmpty()) {
            break;
          }
          nextEvent = (DMVLogEvent)m_EventQueue.firstElement();
          m_EventQueue.removeElementAt(0);
          // Shrinks the vector's capacity to its new size after each removal.
          m_EventQueue.trimToSize();

          // Set inside the lock before the display task is posted, so the next pass waits until
          // the box's action listener clears it.
          m_LogListenerBusy = true;
        }
        // The event reference is passed to the task's constructor, so the task keeps its own event
        // when the loop later reassigns the local.
        SwingUtilities.invokeLater(new LogDisplayTask(nextEvent));
          
      }
    }

    private class LogDisplayTask implements Runnable
    {
      DMVLogEvent m_Event;
      boolean m_HelpButtonRequired;
      String m_HelpID;
      ConfirmationBox m_ConfBox;
      public LogDisplayTask(DMVLogEvent Evt) {
        m_Event = Evt;
      }

      public void run() {
        m_HelpButtonRequired = false;
        String errorTitle = null;

          // Maps the error code to a title; for example 9 shares the alert error title with 2, and
          // any code not listed gets the unexpected-event title.
          switch(m_Event.getErrorCode()) {
            case 2:
            case 9:
              errorTitle = Resource.getString("TITLE_LOG_ALERT_ERROR");
              break;
            case 16:
              errorTitle = Resource.getString("TITLE_LOG_AUTO_DISCOV_ERROR");
              break;
            case 15:
              errorTitle = Resource.getString("TITLE_LOG_STATUS_MON_ERROR");
              break;
            // Only code 1 adds a help button, which opens the recovery help topic.
            case 1:
              errorTitle = Resource.getString("TITLE_LOG_MGMT_CLASS");
              m_HelpID = "recover_unresp_sa";
              m_HelpButtonRequired = true;
              break;
            case 4:
            case 5:
            case 8:
              errorTitle = Resource.getString("TITLE_LOG_SNMP_ERROR");
              break;
            case 3:
            case 6:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
              errorTitle = Resource.getString("TITLE_LOG_EMAIL_ERROR");
              break;
            case 7:
            case 20:
              errorTitle = Resource.getString("TITLE_DATASTORE_WRITE_ERROR");
              break;
            // Unknown error code
            default: 
    errorTitle = Resource.getString("TITLE_UNEXPECTED_DMV_LOG_EVENT_ERROR");
              break;
          }

	  // Closes the box and lets the thread dispatch the next event
	  ActionListener retryActionDispatch = 
	      new ActionListener() {
	          public void actionPerformed(ActionEvent evt) { 
	                  // m_ConfBox is assigned before setVisible, so the field already holds this
	                  // box when the listener fires.
	                  m_ConfBox.done();
	                  // Clearing the busy flag lets the thread dispatch the next queued event.
	                  LogMessageThread.this.notifyThread(false);
	          }
	      };

          if (m_HelpButtonRequired) {
            
            m_ConfBox = new ConfirmationBox(MainLogListener.this.m_Parent, errorTitle,
	                                    m_Event.getDescription(),
					    18,
					    5,
					    10);

            m_ConfBox.setHelpID(MainLogListener.this.m_HelpBroker, m_HelpID);
            m_ConfBox.setActionListener(retryActionDispatch);
            m_ConfBox.setVisible(true);
         }
         else {
           m_ConfBox = new ConfirmationBox(MainLogListener.this.m_Parent, errorTitle,
	                                    m_Event.getDescription(),
					    18,
					    4,
					    10);
           m_ConfBox.setActionListener(retryActionDispatch);
           m_ConfBox.setVisible(true);
         }
      }
    }

    // Sets the busy flag and wakes the dispatching thread
    void notifyThread(boolean isBusy) {
    
      // notifyAll wakes the dispatching thread; passing false lets its wait loop move on as soon
      // as an event is queued.
      synchronized(m_EventQueue) {
        m_LogListenerBusy = isBusy;
        m_EventQueue.notifyAll();
      }
    }
  }

  /**
   * Action listener that flushes the node provider in a background task tied to the given box.
   */
  class RetryActionDispatch implements ActionListener
  {
    ConfirmationBox m_ConfBox;
    DMVLogEvent m_Event;
    public RetryActionDispatch(ConfirmationBox confBox, DMVLogEvent evt) {     
      m_ConfBox = confBox;
      m_Event = evt;
    }
    public void actionPerformed(ActionEvent evt) {

            BackgroundTask flushTask = new BackgroundTask(m_ConfBox) {

              public void performOp() {
                try {
                  // If the flush fails, the event is queued again through doDMVLog and shown
                  // later; its nonzero code gets it past that method's filter.
                  m_NodeProvider.flush();
                } catch(Exception dmvEx) {
                  // Put the event back in the queue for processing.
                  doDMVLog(m_Event);
                }
              }
            };
            flushTask.start();
    } 
  }
}
