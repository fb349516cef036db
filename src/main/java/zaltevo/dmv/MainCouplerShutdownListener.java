/*
 * Reacts to device coupler shutdowns reported by the node provider it registers with in its
 * constructor. When the management application is still running, the event goes to the Swing event
 * thread. There the main window is disabled, a shutdown message chosen from the event's cause is
 * shown, and the window is re-enabled once the box's setVisible call returns. Closing that box
 * starts a background task that shuts the old coupler down. Otherwise the coupler is shut down at
 * once on the thread that delivered the event.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DeviceCouplerShutdownEvent;
import zaltevo.dmv.internal.DeviceCouplerShutdownListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.SwingUtilities;

/**
    A class to listen for DeviceCoupler shutdowns 
    and open a msg box when it happens

    The main screen is disabled while the message box 
    is opened, which prevents the user from attempting operations 
    on the Storage Array in the meantime.

    When user clicks OK in the message box, the old deviceCoupler is 
    shutdown
 */
public class MainCouplerShutdownListener implements DeviceCouplerShutdownListener
{
  /**
   * Main window that is disabled while a shutdown box is up; every runnable this listener posts
   * uses it as the box's parent.
   */
  Window m_MainScreen;

  public MainCouplerShutdownListener(Window mainScreen,NodeProvider provider) {
    m_MainScreen = mainScreen;
    // The main screen field is assigned before registering, so a shutdown event delivered right
    // after registration never finds it unset.
    provider.addDeviceCouplerShutdownListener(this);
  }


  public void deviceCouplerShutdown(DeviceCouplerShutdownEvent e) {
    // The event source is taken to be a storage array node; any other source type throws a
    // ClassCastException here.
    SADeviceNode sourceNode = (SADeviceNode) e.getSource();
    DeviceCoupler deviceCoupler = e.getDeviceCoupler();
    Trace.printf(21, "DeviceCouplerShutdownEvent received for %s\n", sourceNode.getName());
    
    // On this path the message box takes over the later shutdown of the coupler, so it is not shut
    // down here.
    if (deviceCoupler.isManagementAppRunning()) {
      // The box is created and shown on the event thread via invokeLater, whatever thread
      // delivered this event.
      SwingUtilities.invokeLater(new ShutdownMsgBoxRunnable(sourceNode, deviceCoupler, e.isNewManagementClassAvailable(), e));
    } else {
      // Just clean up old deviceCoupler. No UI required
      deviceCoupler.shutdown();
    }
    
  }

  /**
   * Carries the node, old coupler and event captured at notification time over to the event
   * thread, where the message is picked and shown.
   */
  private class ShutdownMsgBoxRunnable implements Runnable
  {
    SADeviceNode m_StorageArray;
    DeviceCoupler m_OldCoupler;
    boolean m_HasManagementClass;
    DeviceCouplerShutdownEvent m_DeviceCouplerShutdownEvent;

    public ShutdownMsgBoxRunnable(SADeviceNode SANode, DeviceCoupler oldCoupler, boolean hasManagementClas, DeviceCouplerShutdownEvent e) {
      m_StorageArray = SANode;
      m_OldCoupler = oldCoupler;
      m_HasManagementClass = hasManagementClas;
      m_DeviceCouplerShutdownEvent = e;
    }

    public void run() {
      Trace.printf(21, "MainCouplerShutdownListener opening msg box for %s\n", m_StorageArray.getName());

      // Keeps the user from working on the storage array until the box is dismissed.
      m_MainScreen.setEnabled(false);

      Object[] arguments = {m_StorageArray.getName()};
      ShutdownMsgBox shutdownMsgBox;
      // The null check guards the cause lookup; only an indication event type of 8 leads to the
      // lockdown messages, picked by whether the controller is still locked down.
      if (m_DeviceCouplerShutdownEvent.getShutdownCause() != null && m_DeviceCouplerShutdownEvent.getShutdownCause().getIndicationEventType() == 8) {
        if (m_DeviceCouplerShutdownEvent.getShutdownCause().isLockedDown()) {
          shutdownMsgBox = new ShutdownMsgBox(m_MainScreen, 
                                              MessageFormat.format(SalsaResource.getString("MESSAGE_CONTROLLER_IN_LOCKDOWN"), arguments),
                                              m_OldCoupler);
        } else {
          shutdownMsgBox = new ShutdownMsgBox(m_MainScreen, 
                                              MessageFormat.format(SalsaResource.getString("MESSAGE_CONTROLLER_LOCKDOWN_RESOLVED"), arguments),
                                              m_OldCoupler);
        }

      } else if (m_HasManagementClass) {
        // Display "SAM shutdown, will try to reconnect" msg box
        shutdownMsgBox = 
          new ShutdownMsgBox(m_MainScreen,
                             MessageFormat.format(SalsaResource.getString("MESSAGE_SHUTDOWN_SAM"), arguments),
                             m_OldCoupler);
      } else {
        // No new management class is available
        shutdownMsgBox = new ShutdownMsgBox(m_MainScreen,
                                            MessageFormat.format(SalsaResource.getString("MESSAGE_SHUTDOWN_SAM_NOT_AVAILABLE"), arguments),
                                            m_OldCoupler);
      } 
      // The window is re-enabled when setVisible returns, so for a modal box it stays disabled
      // until the user closes it.
      shutdownMsgBox.setVisible(true);
      m_MainScreen.setEnabled(true);
    }
  }

  /**
   * Message box that puts off shutting the old coupler down until the user closes it.
   */
  private class ShutdownMsgBox extends MessageBox {
    private DeviceCoupler m_OldCoupler;

    public ShutdownMsgBox(java.awt.Window parent, String msgString, DeviceCoupler oldCoupler) {
      super(parent, SalsaResource.getString("TITLE_SHUTDOWN_SAM"), msgString, 2, 4, 10);
      m_OldCoupler = oldCoupler;
    }

    /**
     * The coupler shutdown is started through a BackgroundTask only after the box has closed,
     * rather than inside the close handling itself.
     */
    protected void closeWindow() {
      super.closeWindow();
      Trace.println(21, "MainCouplerShutdownListener creating task to shut down old coupler");
      new ShutdownCouplerTask(m_OldCoupler).start();
    }
  }

  private class ShutdownCouplerTask extends BackgroundTask {
    DeviceCoupler m_OldCoupler;

    public ShutdownCouplerTask(DeviceCoupler oldCoupler) {
      // No parent component is passed to the task.
      super(null);
      m_OldCoupler = oldCoupler;
    }

    public void performOp() throws Exception {
      Trace.println(21, "MainCouplerShutdownListener shutting down old coupler");
      m_OldCoupler.shutdown();
    }
  }
}
