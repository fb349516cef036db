package zaltevo.shared;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * This class is the parent class for all dialogs in the framework.  It
 * provides some methods that all dialogs are expected to have.  This class
 * is abstract so that it can't really be instantiated.
 */
@SuppressWarnings("serial")
public abstract class FrameworkDialog extends JDialog implements UserInterfaceConstants {

    /**
     * A Vector keeps duplicates. A listener added twice is notified twice, and
     * removeNewContainerListener removes only its first occurrence.
     */
    private Vector m_NewContainerListeners = new Vector();
    private String m_HelpString = "";
    private DialogPanelStatusListener m_StatusListener = null;

    /**
     * The constructor.  It is declared protected so that this class
     * cannot be instantiated directly but only from a child class
     */
    protected FrameworkDialog() {
    }

    protected FrameworkDialog(final Window parent, final boolean modal) {
        // true maps to DOCUMENT_MODAL. That blocks only windows sharing this dialog's top-level
        // ancestor, not every window in the application.
        super(parent, modal ? Dialog.ModalityType.DOCUMENT_MODAL : 
                              Dialog.ModalityType.MODELESS);
    }

    protected FrameworkDialog(final Window parent, Dialog.ModalityType modality) {
        super(parent, modality);
    }

    public void addNewContainerListener(final NewContainerListener new_container_listener) {
        m_NewContainerListeners.addElement(new_container_listener);
    }

    /**
     * Vector.addAll throws NullPointerException for a null collection.
     */
    public void addNewContainerListeners(final Collection new_container_listeners) {
    	m_NewContainerListeners.addAll(new_container_listeners);
    }

    public boolean removeNewContainerListener(final NewContainerListener new_container_listener) {
        return m_NewContainerListeners.removeElement(new_container_listener);
    }

    public void removeNewContainerListeners(final Collection new_container_listeners) {
    	m_NewContainerListeners.removeAll(new_container_listeners);
    }

    public Collection getNewContainerListeners() {
        // This returns the live Vector, not a copy. Changes the caller makes to it change who
        // receives events.
        return m_NewContainerListeners;
    }

    public void fireNewContainerEvent(final NewContainerEvent event) {
        NewContainerListener ncl = null;
        Enumeration enu = null;
        // A Vector's Enumeration is not fail-fast. A listener added or removed during firing
        // raises no exception, but it may be skipped or reached.
        enu = m_NewContainerListeners.elements();

        while (true == enu.hasMoreElements()) {
            ncl = (NewContainerListener)(enu.nextElement());
            ncl.displayNewContainer(event);
        }
    }

    /**
     * Sets the help string displayed on the status bar.  This is a convenience
     * method which looks like the same method in JPanels.
     */
    public void setHelpString(final String help_string) {
        // The text is stored even with no listener, so getHelpString reflects it either way.
        m_HelpString = help_string;
        if (m_StatusListener != null) {
            //
            // Notify the listener of the new status bar text
            //
            DialogPanelStatusEvent event = null;
            // Non-empty text sends event kind 1 carrying the text. Null or empty text sends kind 2
            // with no text.
            if ((help_string != null) && (help_string.length() > 0)) {
                event = new DialogPanelStatusEvent(this, 1, help_string);
            }
            else {
                event = new DialogPanelStatusEvent(this, 2);
            }
            m_StatusListener.panelStatusChanged(event);
        }
    }

    /**
     * Returns the most recently set help string for this dialog.  This is a
     * convenience method which looks like the same method in JPanels.
     */
    public String getHelpString() {
        return m_HelpString;
    }

    /**
     * Registers a listener for status changes.
     */
    public void setDialogPanelStatusListener(final DialogPanelStatusListener listener) {
        // Only one listener is held, and a new one replaces the previous one.
        m_StatusListener = listener;
    }

    /**
     * Removes the registered listener for status changes.  It returns the
     * previously regestered listener.
     */
    public DialogPanelStatusListener removeDialogPanelStatusListener() {
        final DialogPanelStatusListener removed_listener = m_StatusListener;
        m_StatusListener = null;
        return removed_listener;
    }

    /**
     * Notifies the status listener that the card with the given name should
     * be shown.
     */

    public void setCardName(String sCardName) {
        DialogPanelStatusEvent event = null;
        event = new DialogPanelStatusEvent(this, 3, sCardName);
        // Without a listener the card name is dropped and nothing is stored.
        if (m_StatusListener != null) {
            m_StatusListener.panelStatusChanged(event);
        }
    }
}
