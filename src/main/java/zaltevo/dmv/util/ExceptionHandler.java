/*
 * Wraps GenericExceptionHandler so that an error dialog can also show a storage array's name,
 * firmware version and management class, all read from an SADeviceNode. Each static showDialog
 * builds a handler for the node, records one exception with its event and description, and then
 * opens the details dialog. The second showDialog also passes a help topic and a help broker. A
 * null node leaves those fields unset, the same as the no-argument constructor.
 */
package zaltevo.dmv.util;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.v1084api04.shared.GenericExceptionHandler;

import java.awt.Window;

import javax.help.HelpBroker;

public class ExceptionHandler extends GenericExceptionHandler {

    private SADeviceNode m_SADeviceNode;
    
    public ExceptionHandler() {
        super();
    }

    public ExceptionHandler(SADeviceNode sadevicenodenode) {
        super();
        m_SADeviceNode = sadevicenodenode;
        // This has to run after the field is assigned, because it reads m_SADeviceNode.
        populateSADeviceNodeFields();
    }

    /**
     * To show an error dialog
     * 
     * @param window
     * @param cause
     * @param event
     * @param description
     */
    public static void showDialog(Window window, Exception cause, String event, String description, SADeviceNode node) {
        ExceptionHandler exHandler = new ExceptionHandler(node);
        exHandler.addException(cause, event, description);
        exHandler.showDetailsDialog(window);
    }
    
    /**
     * To show an error dialog
     * @param window
     * @param cause
     * @param event
     * @param description
     * @param HelpID
     */
    public static void showDialog(Window window, Exception cause, String event, String description, String HelpID, HelpBroker HelpBroker, SADeviceNode node) {
        ExceptionHandler exHandler = new ExceptionHandler(node);
        exHandler.addException(cause, event, description);
        exHandler.showDetailsDialog(window, HelpID, HelpBroker);
    }

    private void populateSADeviceNodeFields() {        
        if(null != m_SADeviceNode) {
            setStorageArrayName(m_SADeviceNode.getName());
            setFirmwareVersion(m_SADeviceNode.getFWVersion());
            setManagementClass(m_SADeviceNode.getManagementClassName());
        }
    }
}
