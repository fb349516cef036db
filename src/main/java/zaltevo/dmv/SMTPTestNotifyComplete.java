/*
 * Handles the end of a background SMTP test-notification task. On failure, it maps the exception
 * to a localized message, closes the validation message box that was shown while the task ran, and
 * then shows an error dialog over the parent window. Successful completion needs no action.
 */
package zaltevo.dmv;

import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;

/**
 * Completion handler for the SMTP test notification task.
 */

class SMTPTestNotifyComplete implements BackgroundTaskComplete {

    private Window m_Parent = null;
    private AlertUIEmailPanel m_EmailPanel;
    private MessageBox m_ValidationMessageBox;
    
    public SMTPTestNotifyComplete(Window parent, AlertUIEmailPanel emailPanel, MessageBox validationMessageBox) {
        m_Parent = parent;
        m_EmailPanel = emailPanel;
        m_ValidationMessageBox = validationMessageBox;
    }

    /**
     * This method is called if an background operation has thrown an exception.
     *
     * @param e the exception
     */
    @Override
    public void handleException(Exception e) {
        String errorMsg= "";
        String errorTitle;
        errorTitle = SalsaResource.getString("OPERATION_ALERT_VALIDATION");
        
        // Error codes 13, 14 and 17 map to specific resource messages; any other code shows the
        // exception's own toString text.
        if (e instanceof TestNotifyException) {
                TestNotifyException exc = (TestNotifyException)e;
                switch (exc.getErrorCode()) {
                case 13:
                	errorMsg = SalsaResource.getString("SMTP_MAILSERVER_UNKNOWNHOST_VALIDATION");
                	break;
                case 14:
                	errorMsg = SalsaResource.getString("SMTP_MAILSERVER_LOCALHOST_ERROR");
                	break;
                case 17:
                	errorMsg = SalsaResource.getString("SMTP_MAILSERVER_NOSENDER_ERROR");
                	break;
                default:
                	errorMsg = exc.toString();
                	break;
                }
        }else if (e instanceof UnknownHostException){
        	errorMsg =SalsaResource.getString("SMTP_MAILSERVER_UNKNOWNHOST_VALIDATION");
        }else {
        	errorMsg =SalsaResource.getString("ALERT_VALIDATION_UNKNOWN_ERROR");        	
        }
        
        // Sending WINDOW_CLOSING closes the validation box as if the user had closed it, so it
        // does not stay open behind the error dialog.
        m_ValidationMessageBox.dispatchEvent(new WindowEvent(m_ValidationMessageBox, WindowEvent.WINDOW_CLOSING));
        
        ExceptionHandler.showDialog(m_Parent, e, errorMsg, errorTitle);
    }

    /**
     * This method is called if an background operation has completed w/o error.
     */
    @Override
    public void done() {
    }
}
