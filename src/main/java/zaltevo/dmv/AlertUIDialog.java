package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.AbstractTaskAdapter;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.TextAreaNoFocus;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.UnknownHostException;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Class to handle the alert manager UI.
 * It creates a top level JDialog
 *
 */
public class AlertUIDialog extends ParentModalDialog implements BackgroundTaskComplete, ChangeListener, TableModelListener
{

    /**
     * Used for the borders, the tab insets, the message box and the width calculation in the
     * constructor.
     */
    private static final int MARGIN = 10;

    // Dialog variables
    private static final int TABPANE_INDEX_MAIL_SERVER = 0;
    private static final int TABPANE_INDEX_FILTER = 1;
    private static final int TABPANE_INDEX_EMAIL = 2;
    private static final int TABPANE_INDEX_SNMP = 3;

    private AlertUIEmailPanel m_EmailPanel;
    private AlertUISNMPPanel m_SNMPPanel;
    private AlertUIMailServerPanel m_MailServerPanel = null;
    private AlertUIFilterPanel m_FilterPanel;
    private JTabbedPane m_TabbedPane;

    private JButton m_DialogOKButton;
    private JButton m_DialogCancelButton;
    private JButton m_DialogHelpButton = new JButton();

    private HelpBroker m_Broker;

    private SetAlertEntryThread m_SetAlertEntryThread = null;
    private AlertManager m_AlertManager = null;
    private DomainNode m_ThisNode = null;

    public AlertUIDialog(HelpBroker broker,
                         Window parent,
                         DomainNode thisNode,
                         AlertManager alertManager)
    {
        super(parent, false, true, false);

        m_ThisNode = thisNode;
        m_Broker = broker;
        m_AlertManager = alertManager;

        this.setTitle(Resource.getString("TITLE_ADD_EDIT_ALERTS_DIALOG"));

        // Create the Dialog items and place them on it
        this.getContentPane().setLayout(new BorderLayout());
        this.setSize(570, 590);

        JPanel northPanel = new JPanel();
        northPanel.setLayout(new BoxLayout(northPanel,BoxLayout.Y_AXIS));
        northPanel.setBorder(BorderFactory.
                          createEmptyBorder(MARGIN+5, MARGIN+5, 0, MARGIN+5));

        TextAreaNoFocus northLabel = new TextAreaNoFocus();
        northLabel.setText(Resource.getString("ALERT_INFO_TEXT"));
        northLabel.setBackground(northPanel.getBackground ());
        northLabel.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        northPanel.add(northLabel);
        this.getContentPane().add("North", northPanel);

        // Create the panel for everything that will be in the middle
        JPanel centerPanel = new JPanel(new GridBagLayout());
        this.getContentPane().add("Center", centerPanel);

        // Add the tabbed pane
        m_TabbedPane = new JTabbedPane();
        // Inserting the first tab selects it and fires stateChanged while the later panels are
        // still null. That path reads only m_Broker, which is already assigned.
        m_TabbedPane.addChangeListener(this);
        GridBagConstraints c1 = new GridBagConstraints();
        c1.gridx = GridBagConstraints.RELATIVE;
        c1.weightx = 1.0;
        c1.weighty = 1.0;
        c1.fill = GridBagConstraints.BOTH;
        c1.gridwidth = GridBagConstraints.REMAINDER;
        c1.insets = new Insets(MARGIN+5,MARGIN+5,MARGIN,MARGIN+5);
        centerPanel.add(m_TabbedPane, c1);

        // create the tabs
        m_MailServerPanel =
            new AlertUIMailServerPanel(this, m_AlertManager);
        // Tabs must be inserted in index order 0 to 3. insertTab throws when the index exceeds the
        // current tab count, and stateChanged relies on these TABPANE_INDEX values.
        m_TabbedPane.insertTab(Resource.getString("TAB_MAIL_SERVER"),
            null, m_MailServerPanel, null, TABPANE_INDEX_MAIL_SERVER);

        m_FilterPanel =
            new AlertUIFilterPanel(m_AlertManager);
        m_TabbedPane.insertTab(Resource.getString("TAB_FILTER"),
                null, m_FilterPanel, null, TABPANE_INDEX_FILTER);

        // This is created after m_MailServerPanel because it receives that panel.
        m_EmailPanel =
            new AlertUIEmailPanel(this, m_ThisNode, m_AlertManager, m_MailServerPanel);
        m_TabbedPane.insertTab(Resource.getString("TAB_EMAIL"),
            null, m_EmailPanel, null, TABPANE_INDEX_EMAIL);

        m_SNMPPanel = new AlertUISNMPPanel(this, m_ThisNode, m_AlertManager);
        m_TabbedPane.insertTab(Resource.getString("TAB_SNMP"),
                null, m_SNMPPanel, null, TABPANE_INDEX_SNMP);

        // Create the OK/Cancel buttons
        JPanel p = new JPanel();
        p.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 12));
        getContentPane().add(p, "South");

        m_DialogOKButton = new JButton ();
        p.add(m_DialogOKButton);
        m_DialogCancelButton = new JButton ();
        p.add(m_DialogCancelButton);
        m_DialogHelpButton = new JButton();
        m_DialogHelpButton.setMnemonic(Resource.getChar("ALERT_GUI_HELP_MNEMONIC"));
        p.add(m_DialogHelpButton);

        m_DialogOKButton.setText(Resource.getString("BUTTON_OK"));
        m_DialogCancelButton.setText(Resource.getString("BUTTON_CANCEL"));
        m_DialogHelpButton.setText(Resource.getString("BUTTON_HELP"));


        // This must come after the buttons are created, because it attaches listeners to them.
        setAlertDialogListeners();

        // Enable the helpbroker
        m_Broker.enableHelpKey(getRootPane(), "alert_global", null);
        m_Broker.enableHelpOnButton(m_DialogHelpButton, "alert_global", null);

        // Add a tablemodel listener to the EmailPanel
        m_EmailPanel.getSMTPTableModel().addTableModelListener(this);

        // Compute how much space we will need and how much space we have available
        int space = getSize().width - (MARGIN*3);
        int extraSpace = 0;

        // The email and SNMP panels may need more width than is available
        int widthNeeded = m_EmailPanel.getPreferredSize().width;
        if(space < widthNeeded)
        {
            if(extraSpace < (widthNeeded - space))
                extraSpace = widthNeeded - space;
        }

        widthNeeded = m_SNMPPanel.getPreferredSize().width;
        if(space < widthNeeded)
        {
            if(extraSpace < (widthNeeded - space))
                extraSpace = widthNeeded - space;
        }
        // Only the width can grow. The height stays as set above, and the width never shrinks.
        setSize(getSize().width +extraSpace, getSize().height);
    }

    /**
     * <code>done</code> is what the BackgroundTask
     * class calls when it has completed normally.
     */
    public void done()
    {

    }

    /**
     * <code>handleException</code> is what the BackgroundTask
     * class calls when it has completed execution due to an exception.
     */
    public void handleException(Exception e)
    {
        String dialogTitle = "";
        String message = "";
        Object[] messageArgs = new Object[2];

        if (e instanceof DataStoreException)
        {
            // The message format expects the data store file name as {0} and the backup file name
            // as {1}.
            messageArgs[0] = DmvDataStore.getFileName();
            messageArgs[1] = DmvDataStore.getBackupFileName();
            message = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"), messageArgs);
            // launchSetAlertEntryThread closes the dialog as soon as the save starts, so a failure
            // usually arrives after it is gone. No parent is used.
            MessageBox mb = new MessageBox(null, Resource.
                    getString("TITLE_DATASTORE_WRITE_ERROR"), message,
                    18, 4, MARGIN);
            mb.setVisible(true);
        }
        else
        {
            // Any other exception goes to the generic handler under the dialog's title.
            ExceptionHandler.showDialog(null, e,
                e.toString(), Resource.getString("TITLE_ADD_EDIT_ALERTS_DIALOG"));
        }
    }

    /**
     * Handle the Tab changes for the dialog
     */
    public void stateChanged(ChangeEvent event)
    {
        // This also fires during construction, as each tab is inserted.
        JTabbedPane pTab = (JTabbedPane)event.getSource();

        // The email and SNMP tabs keep this default key.
        String helpKey = "alert_edit";

        if (pTab.getSelectedIndex() == TABPANE_INDEX_MAIL_SERVER)
        {
            // Set the appropriate help id
            helpKey = "alert_global";
        }
        else if (pTab.getSelectedIndex() == TABPANE_INDEX_FILTER)
        {
            helpKey = "select_event_levels";
        }
        else if (pTab.getSelectedIndex() == TABPANE_INDEX_SNMP)
        {
            // The panel is refreshed each time its tab is selected, not only the first time.
            m_SNMPPanel.refresh();
        }
        else if (pTab.getSelectedIndex() == TABPANE_INDEX_EMAIL)
        {
            m_EmailPanel.refresh();
        }

        if (m_Broker != null)
        {
            m_Broker.enableHelpKey(getRootPane(), helpKey, null);
            m_Broker.enableHelpOnButton(m_DialogHelpButton, helpKey, null);
        }
    }

    /**
     * Internal method to assign listeners for dialog buttons
     */
    private void setAlertDialogListeners()
    {
        AlertDialogButtonListener l = new AlertDialogButtonListener();

        m_DialogOKButton.addActionListener(l);
        m_DialogCancelButton.addActionListener(l);

        addWindowListener(new AlertUIWindowListener());
    }

    /**
     * Internal method care of OK button
     */
    private void handleOkButton()
    {
        // Check validity of Mail Server settings.
        String mailServer = null;

        // Invalid mail server data does not block saving. The user chooses in the box below.
        if (!m_MailServerPanel.validateData())
        {
            // Bring up an MessageBox asking the user whether we should
            // Attempt to disable email and SNMP alerting for the specific nodes
            // or she would like to input the information corrected
            MessageBox messageBox = new MessageBox(this,
                                        Resource.getString("ALERT_NO_GLOBAL_INPUT_TITLE"),
                                        Resource.getString("ALERT_NO_GLOBAL_INPUT_OPTIONS"),
                                        2,
                                        8,
                                        MARGIN);

            messageBox.addWindowListener(new WindowAdapter()
            {
                public void windowClosed(WindowEvent event)
                {
                    MessageBox messageBox = (MessageBox)event.getSource();
                    // A response of 14 saves anyway. Any other response returns the user to the
                    // mail server tab.
                    if (messageBox.getResponse() == 14)
                    {
                        setMailServerSettings();
                    }
                    else
                    {
                        // Focus the empty field on the mail server tab
                        m_TabbedPane.setSelectedComponent(m_MailServerPanel);
                        m_MailServerPanel.setFocusOnEmptyField();
                    }
                }
            });
            // The close listener is attached before the box is shown, so the close is always seen.
            messageBox.setVisible(true);
        }
        else
        {
            setMailServerSettings();
        }
    }

    private void setMailServerSettings()
    {
        // Put a Busy window up
        AbstractTaskAdapter setMailServerSettingsTask
            = new AbstractTaskAdapter(this, new BusyWindow(this))
        {
            /**
             * The method will allow the password cancel to occur when called.
             * This should never happen since we don't use passwords at all
             * when setting global values in the AlertManager.
             */
            public void passwordCancel()
            {
                if (Trace.isTracing(79))
                    Trace.println(79, "Received a Password Cancel call in the BackgroundTask for "
                        + "setting Alerts Settings into the AlertManager. This method should never be reached.");
            }


            /**
             * This method provides the code necessary to handle any Exceptions
             * that occur within the BackgroundTask method performOp().
             * @param exception The exception object that holds information about why the
             * Exception was thrown.
             */
            public void handleException(Exception exception)
            {
                // This only traces. No dialog is shown for these failures.
                Trace.println(79, "Error occurred while trying to set Mail settings into the AlertManager.");
            }

            /**
             * This method displays standard errors that occur within the
             * BackgroundTask method performOp(). Any errors that are not
             * standard ones are passed on to the handleException(Exception) method
             * to handle.
             * @param exception The exception object that holds information about why the
             * Exception was thrown.
             */
            public void displayError(Exception exception)
            {
                // An unresolvable mail server gets its own message and moves focus back to the
                // server field. Other errors use the default handling.
                if (exception instanceof UnknownHostException)
                {
                    MessageBox messageBox = new MessageBox(m_MailServerPanel.m_Parent,
                                                        Resource.getString("ALERT_GLOBAL_SETTINGS_TITLE"),
                                                        Resource.getString("SMTP_MAILSERVER_UNKNOWNHOST"),
                                                        2,
                                                        4, 10);
                    messageBox.setVisible(true);
                    messageBox.addWindowListener(new WindowAdapter()
                    {
                        public void windowClosed(WindowEvent event)
                        {
                            m_MailServerPanel.m_MailServerTextField.requestFocus();
                        }
                    });
                }
                else
                {
                    super.displayError(exception);
                }

            }

            /**
             * This method represents the BackgroundTask that will be executed in a
             * thread other than the AWT event thread. It can be of any length and
             * the GUI will be unresponsive until this method finishes.
             * @throws  Exception if something goes wrong while this is being executed
             **/
            public void performOp() throws Exception
            {
                // Set the mail server settings
                if (m_MailServerPanel.setMailServerGlobalValues())
                    launchSetAlertEntryThread();
                else
                {
                    // performOp runs off the event thread, so the focus change is queued onto it.
                    // The dialog stays open in this case.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            m_MailServerPanel.setInitialFocus();
                        }
                    });
                }
            }
        };
        setMailServerSettingsTask.start();
    }

    private void launchSetAlertEntryThread()
    {
        // The save runs in the background and the dialog closes without waiting for it. The result
        // comes back through done() or handleException().
        m_SetAlertEntryThread = new SetAlertEntryThread(this);
        m_SetAlertEntryThread.setName("SetAlertEntryThread");
        m_SetAlertEntryThread.start();
        callClose();
    }

    /**
     * Internal method care of Cancel button
     */
    private void handleCancelButton()
    {
        // Inform the MailServer panel that we are discarding the data
        m_MailServerPanel.handleCancelButton();
        // The mail server panel discards its edits before the window closes.
        callClose();
    }

    /**
     * Internal method to execute all close procedure.
     */
    private void callClose()
    {
        // Close the window
        closeWindow();
    }

    private class AlertUIWindowListener extends WindowAdapter
    {
        public void windowOpened(WindowEvent e)
        {
            // Set focus to the first tab
            m_MailServerPanel.setInitialFocus();
        }
    }

    private class AlertDialogButtonListener implements ActionListener
    {
        public void actionPerformed(ActionEvent event)
        {
            Object source = event.getSource();

            if (source == m_DialogOKButton)
            {
                handleOkButton();
            }
            else if (source == m_DialogCancelButton)
            {
                handleCancelButton();
            }
        }
    }

    private class SetAlertEntryThread extends BackgroundTask
    {

        public SetAlertEntryThread(BackgroundTaskComplete complete)
        {
            super(complete);
        }

        public void performOp() throws Exception
        {
            // All three panels save first, whatever the outcome of the checks that follow.
            m_EmailPanel.saveData(false);
            m_SNMPPanel.saveData(false);
            m_FilterPanel.saveData(false);

            // A mail server change is written through setAlertGlobals. Otherwise the node provider
            // is flushed only when another panel changed, and nothing is written when nothing
            // changed.
            if (m_MailServerPanel.isDataChanged())
            {
                m_AlertManager.setAlertGlobals();
            }
            else
            {
                if (m_EmailPanel.isDataChanged()
                        || m_SNMPPanel.isDataChanged()
                        || m_FilterPanel.isDataChanged())
                {
                    // don't forget to save the NodeProvider
                    AlertManager.m_NodeProvider.flush();
                }
            }
        }
    }

    /**
     * We are listening to the email panel's SMTP table model so that we can
     * update the button
     */
    public void tableChanged(TableModelEvent event)
    {
        int type = event.getColumn();
        int row = event.getFirstRow();

        // Only changes in column 1 update the selection, but every change re-validates the email
        // panel.
        if (type == 1)
            m_EmailPanel.updateSelection(row);

        boolean enableOK = m_EmailPanel.validatePanel();

        // OK stays disabled while the email panel does not validate.
        m_DialogOKButton.setEnabled(enableOK);
    }
}
