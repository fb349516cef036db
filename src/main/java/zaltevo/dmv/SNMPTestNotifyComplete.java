package zaltevo.dmv;

import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.Window;
import java.awt.event.WindowEvent;

/**
 * Class responsible for capturing information when testing the notification 
 * of alerts for the selected critical events.  This class is responsible 
 * for displaying the messages related to the testing of the SNMP Notify event.
 */
class SNMPTestNotifyComplete implements BackgroundTaskComplete 
{
  private Window m_Parent;
  private AlertUISNMPPanel m_SNMPPanel;
  private MessageBox m_ValidationMessageBox;

  /**
   * Constructor
   * @param parent The window that will own the message boxes
   * @param snmpPanel The SNMP panel where the server addresses were updated.
   * @param validationMB The message box indicating that the test is running.
   */
  public SNMPTestNotifyComplete(Window parent, 
                                AlertUISNMPPanel snmpPanel, 
                                MessageBox validationMB)
  {
    m_Parent = parent;
    m_SNMPPanel = snmpPanel;
    m_ValidationMessageBox = validationMB;
  }

  /**
   * Displays the exception.
   * @param exception The exception to be displayed.
   */
  public void handleException(Exception exception) 
  {
    String errString = null;
    String initialMsg;

    // A TestNotifyException supplies its own text; any other exception gets the generic validation
    // error text.
    if(exception instanceof TestNotifyException)
    {
      errString = (exception).toString();
    }
    else
    {
      initialMsg = SalsaResource.getString("ALERT_VALIDATION_ERROR");
      errString = initialMsg + SalsaResource.getString("ALERT_VALIDATION_UNKNOWN_ERROR");
    }
    // Acts only while the "test running" box is still shown; if it is already gone, the exception
    // is not displayed.
    if (m_ValidationMessageBox.isVisible())
    {
      // The cancelled flag is cleared before the box is closed. Closing goes through the same
      // WINDOW_CLOSING event a user close would send.
      m_SNMPPanel.setCancelledByUser(false);
      m_ValidationMessageBox.dispatchEvent(new WindowEvent(m_ValidationMessageBox, WindowEvent.WINDOW_CLOSING));
      ExceptionHandler.showDialog(m_Parent, 
                                  exception, 
                                  errString, 
                                  SalsaResource.getString("OPERATION_ALERT_VALIDATION"));
    }
  }

  /**
   * Indicates that the test is finished running successfully.
   */
  public void done() 
  {
    String msg = SalsaResource.getString("ALERT_VALIDATION_OK_SNMP");
    // The success message is shown only while the "test running" box is still open; otherwise
    // completion is silent.
    if (m_ValidationMessageBox.isVisible())
    {
      // Cleared before the simulated WINDOW_CLOSING so this close is not recorded as a user
      // cancel.
      m_SNMPPanel.setCancelledByUser(false);
      m_ValidationMessageBox.dispatchEvent(new WindowEvent(m_ValidationMessageBox, WindowEvent.WINDOW_CLOSING));
      MessageBox testRunningMB = new MessageBox(m_Parent,
         SalsaResource.getString("ALERT_VALIDATION_STARTED_TITLE"),
         msg,
         3,
         4,
         10);

      testRunningMB.setVisible(true);
    }
  }
}
