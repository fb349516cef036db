/*
 * Builds and runs the E-mail part of an alert configuration dialog: a sortable table of
 * destination addresses, each with an information-to-include choice and a frequency choice, plus
 * an address field and Add, Replace, Delete and Validate buttons. The constructor fills
 * SMTPSettingsTableModel from the node's stored settings through buildEmailTable. The inner
 * listeners then keep the text field, the selected view row in m_SelectedEmailRow and the button
 * states in step as the user types, clicks or moves focus. The edit paths set m_AlertsUpdated,
 * which isDataChanged reports and saveData checks before writing the rows back to the DomainNode.
 * Validate sends one test message on an SMTPTestNotifyThread, using the sender and server fields
 * borrowed from the mail server panel, and validatePanel rejects any row whose frequency is -1.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.AbstractObjectsTableModel;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.FixedLengthDocument;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.ObjectJTable;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;
import zaltevo.v1084api04.shared.wizard.LayoutUtilities;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//*************************************************************************
/**
 * A panel for the alert event E mailing portion of the Configure Alerts
 * dialog.
 */
public class AlertUIEmailPanel
extends JPanel
implements ActionListener
{

    //*************************************************************************
    // Class data
    //*************************************************************************

    /**
     * Maximum length of the E-mail address text field.
     */
    protected static final int EMAIL_ADDRESS_TEXT_LENGTH = 50;

    /**
     * Preferred width of the E-mail addresses scroll pane.
     */
    protected static final int EMAIL_SCROLL_PANE_WIDTH = 400;

    /**
     * Preferred height of the E-mail addresses scroll pane.
     */
    protected static final int EMAIL_SCROLL_PANE_HEIGHT = 100;

    /**
     * Border placed around a selected JComboBox.  Fetched from the environment
     * defaults for consistency with the basic Look And Feel component it is
     * mocking up.
     */
    private static final Border SELECTED_CELL_BORDER =
        UIManager.getBorder("Table.focusCellHighlightBorder");

    /**
     * Border placed around an unselected JComboBox.
     */
    private static final Border UNSELECTED_CELL_BORDER =
        new EmptyBorder(1, 1, 1, 1);

    private static final String VALID_EMAIL_PATTERN = ".+@.+\\.[a-z]+";

    /**
     * Add button instance variable declarations.
     */
    protected JButton m_EmailAddButton;
    /**
     * Replace button instance variable declarations.
     */
    protected JButton m_EmailReplaceButton;
    /**
     * Delete button instance variable declarations.
     */
    protected JButton m_EmailDeleteButton;
    /**
     * Validate button instance variable declarations.
     */
    protected JButton m_EmailValidateButton;

    /**
     * E-mail address text field.
     */
    protected JTextField m_EmailAddressTextField;

    /**
     * The sender and server fields are not created here; the constructor takes them from the mail
     * server panel, so this panel reads the values typed there and only adds its focus listener to
     * them.
     */
    private JTextField m_MailSenderAddressJTextField;
    private JTextField m_MailServerNameJTextField;

    /**
     * Table model for the table displaying the E-mail addresses.
     */
    private SMTPSettingsTableModel m_EmailTableModel =
        new SMTPSettingsTableModel();

    /**
     * Table displaying the E-mail addresses and their configuration.
     */
    private ObjectJTable m_EmailTable =
        new ObjectJTable(m_EmailTableModel);

    /**
     * The message box shown while the test E-mail is sent
     */
    private MessageBox m_SMTPMessageBox = null;

    /**
    * The parent window.  For the panel to use to parent dialogs that it
    * launches.
    */
    private Window m_Parent;

    /**
     * Flag indicating whether the support bundle warning had been displayed to
     * the user.
     */

    private boolean m_SupportBundleWarningDisplayed = false;
    
    /**
     * Reference to the node that we are setting the configuration for
     */
    private DomainNode m_DomainNode;
    
    /**
     * Reference to the manager of the Alert configuration
     */
    private AlertManager m_AlertManager;
    
    /**
     * String to hold the node display string
     */
    private String m_NodeNameStr = null;

    /**
     * String to hold the current Email address value.
     */
    private String m_EmailAddr = "";
    
    /**
     * int to hold the row index of the current Email table selection
     */
    private int		m_SelectedEmailRow = -1;

    /**
     * Flag indicating that the alert settings have been changed
     */
    private boolean m_AlertsUpdated = false;
    
    /**
     * The user data text file
     */
    private File m_UserDataTextFile = InternalUtilities.getUserDataTextFile();

    /**
     * Thread that sends the test email notification
     */
	private SMTPTestNotifyThread m_SMTPTestNotifyThread = null;
    
    /**
     * Selected index of the combo box being edited in the Email table
     */
    private int		m_EmailTableSelectedIndexcount = 0;
    
    /**
     * Set by the first refresh call so the initial focus is placed only once per panel.
     */
    private boolean m_PanelModified;
    /**
     * Captured once in the constructor, so a user data text file created later does not change the
     * default given to rows that addEmailAlert adds.
     */
    private boolean m_UserDataTextFileExists;
    

    //*************************************************************************
    // Constructors
    //*************************************************************************
    
    /**
     * Constructor
     * @param parent The dialog in which this panel is contained.
     */
    public AlertUIEmailPanel (Window parent, 
            DomainNode domainNode, AlertManager alertManager, AlertUIMailServerPanel smtpPanel)
    {
        // One instance of each listener is shared by all the components it is attached to; each
        // listener tells those components apart by the event source.
        AlertUIKeyListener keyListener = new AlertUIKeyListener();
        AlertDialogButtonListener buttonListener = new AlertDialogButtonListener();
        AlertUITextFocusListener focusListener = new AlertUITextFocusListener();
        Object[] args = new Object[1];
    	m_UserDataTextFileExists = m_UserDataTextFile.exists();
        m_Parent = parent;
        m_DomainNode = domainNode;
        m_AlertManager = alertManager;
        
        // Both fields must exist before the focus listeners are attached below, so smtpPanel has
        // to be built before this panel.
        m_MailSenderAddressJTextField = smtpPanel.getMailSenderAddressJTextField();
        m_MailServerNameJTextField = smtpPanel.getMailServerNameJTextField();
        
        //
        // Reformat the node name
        //
        switch (m_DomainNode.getNodeType())
        {
            // The node type picks the heading text: type 0 uses the fixed ALL_DEVICES string, type
            // 1 inserts the node name into the ALERTS_HOST pattern, and every other type shows the
            // raw name. The result feeds both the heading label and each test message.
            case 0 :
                m_NodeNameStr = SalsaResource.getString( "ALL_DEVICES");
                break;
            case 1 :
                args[0] = m_DomainNode.getName();
                m_NodeNameStr = MessageFormat.format( SalsaResource.getString( "ALERTS_HOST"), args);
                break;
            case 2 :
                m_NodeNameStr = m_DomainNode.getName();
                break;
            default:
                m_NodeNameStr = m_DomainNode.getName();
        }  
        
        // Creates the buttons and the address field and fills the table, so it has to run before
        // the listener calls below, which dereference those buttons and that field.
        initComponents();
        
        // Add listeners
        m_EmailAddButton.addActionListener(buttonListener);
        m_EmailReplaceButton.addActionListener(buttonListener);
        m_EmailDeleteButton.addActionListener(buttonListener);
        m_EmailValidateButton.addActionListener(buttonListener);
        m_EmailTable.addKeyListener(keyListener);
        m_EmailTable.addFocusListener(focusListener);
        // With the row sorter on, view row indexes can differ from model indexes once the user
        // sorts by a column, which is why the action methods pass m_SelectedEmailRow through
        // convertRowIndexToModel before touching the model.
        m_EmailTable.setAutoCreateRowSorter(true);
        m_EmailAddressTextField.addKeyListener(keyListener);
        m_EmailAddressTextField.addFocusListener(focusListener);
        m_MailSenderAddressJTextField.addFocusListener(focusListener);
        m_MailServerNameJTextField.addFocusListener(focusListener);
    }
    
    //*************************************************************************
    // Listener Class
    //*************************************************************************
    public void actionPerformed(ActionEvent ae)
    {
    	// The information-to-include combo is the one component buildEmailTable registers with
    	// this listener, so the source is cast to JComboBox. Firing a row update, by model index,
    	// lets the frequency cell repaint, because its renderer enables or disables itself from
    	// isCellEditable, which depends on the information value just chosen; choosing 100, for
    	// example, greys out that row's frequency combo.
    	Integer origValue = null;
    	int		selectedRow;

    	origValue = (Integer)(((JComboBox )(ae.getSource() )).getSelectedItem());
    	selectedRow = m_EmailTable.getSelectedRow();
    	
    	if(origValue != null && selectedRow >=0)
    	{
    		selectedRow = m_EmailTable.convertRowIndexToModel(selectedRow);
    		
    		m_EmailTableModel.fireTableRowsUpdated(selectedRow, selectedRow);
    	}
   	
    }

    
    /**
     * Takes a model row index. Forces the frequency to follow the information choice: information
     * 100 gives frequency 0, anything else gives -1, which validatePanel then rejects until a
     * frequency is picked. Each setValueAt call also marks the alerts as updated and fires a cell
     * change.
     */
    protected void updateSelection(int row)
    {
    	if(((Integer)(m_EmailTableModel.getValueAt(row, SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN))).intValue() == 100)
    	{
    		m_EmailTableModel.setValueAt(new Integer(0), row, SMTPSettingsTableModel.FREQUENCY_COLUMN);
    	}
    	else
    	{
    		m_EmailTableModel.setValueAt(new Integer(-1), row, SMTPSettingsTableModel.FREQUENCY_COLUMN);
    	}
    	
    }
    /**
     * Method to validate the current panel
     * @return true if everything ok, false otherwise
     */
    public boolean validatePanel()
    {
    	int i;
    	Integer i1;
    	boolean result = true;
    	
        // The frequency check runs over every row, whether or not a table row is selected.
        if(m_EmailTableModel.getRowCount() > 0)
        {
        	// Stops at the first row whose frequency is -1, and an empty table passes. For
        	// example, rows with frequencies 0, -1 and 4 return false after the second row is
        	// checked.
        	for(i=0;i<m_EmailTableModel.getRowCount();i++)
        	{
        		i1 = (Integer)(m_EmailTableModel.getValueAt(i, SMTPSettingsTableModel.FREQUENCY_COLUMN) );
        		
        		if(i1.intValue() == -1)
        		{
        	        result = false;
        	        break;
        		}
 	
        	}
        }
        return(result);
    }
    
	
    /**
     * Reports the flag that the add, replace, delete and cell edit paths set; nothing in this
     * class clears it, so it stays true after saveData.
     */
    public boolean isDataChanged ()
    {
        return m_AlertsUpdated;
    }

    /**
     * Saves the E-mail alert settings to the domain node if they were changed.
     * @param flush true to flush the node provider afterwards
     */
    public void saveData (boolean flush) throws DataStoreException
    {
        // Nothing is written unless an edit path set m_AlertsUpdated, so saving an unchanged panel
        // makes no datastore call.
        if (m_AlertsUpdated)
        {
            if (Trace.isTracing(43))
            {
                Trace.println(43, "Setting SMTP alert values in the datastore.");
            }

            // Sized from the table's view row count, which equals the model count because the
            // auto-created sorter applies no filter. The loop reads rows by model index, so the
            // stored order is the model's insertion order, not the on-screen sort order.
            SMTPAlertSetting[] alertSettings = new
                SMTPAlertSetting[m_EmailTable.getRowCount()];
            SMTPAlertSetting data = null;

            for (int i=0; i < m_EmailTable.getRowCount(); i++)
            {
                data = m_EmailTableModel.getSMTPAlertSettingAt(i);
                // Each setting's setOriginalInfoFreqValues runs before it is stored;
                // callGetAlertSettings reads the getOriginal values back into the live fields when
                // the table is next filled.
                data.setOriginalInfoFreqValues();
                alertSettings[i] = data;
            }
            m_DomainNode.setSMTPAlertSettings(alertSettings);
            // The flush goes through the static AlertManager.m_NodeProvider, not the alertManager
            // passed to the constructor. The method catches nothing, so a DataStoreException
            // reaches the caller.
            if(flush)AlertManager.m_NodeProvider.flush();
        }
    }

    // Constructs the email table (control to allow user to select addresses
    // for E-mail alert notifications)
    protected JScrollPane buildEmailTable()
    {
    	// listeners
        EmailListSelectionListener emailListener = new EmailListSelectionListener();
    	
    	// Components for editing
        Vector vInfoVector = new Vector();
        // Columns are fetched by the model's fixed indexes; this works because header reordering
        // is disabled below, so view and model column positions stay equal.
        TableColumn infoColumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN);
        TableColumn freColumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.FREQUENCY_COLUMN);
        Vector vFreVector = new Vector();
        AlertUIKeyListener keyListener = new AlertUIKeyListener();
        AlertUITextFocusListener focusListener = new AlertUITextFocusListener();
        
        
        // Email table setup
        callGetAlertSettings();
        // The model is filled first so the stored rows are already present when the editors and
        // renderers are attached. Cell selection with column selection turned off, plus single
        // selection, means one whole row is selected at a time while one cell keeps focus for the
        // combo editors.
        m_EmailTable.setCellSelectionEnabled(true);
        m_EmailTable.setColumnSelectionAllowed(false);
        m_EmailTable.setShowGrid(false);
        m_EmailTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // Just one item
        m_EmailTable.setRowHeight(20); // room for drop-down button
        // This listener copies the selected row's address into the text field and enables Replace,
        // Delete and Validate.
        m_EmailTable.getSelectionModel().addListSelectionListener(emailListener);
        m_EmailTable.getTableHeader().setReorderingAllowed(false);
        
        ////////////////////////////////////////////////////////////////////////////
 
        // 
        // assign a list to show as default in the table.
	    //
        vInfoVector.add(new Integer(100));
        vInfoVector.add(new Integer(101));
        
        // The editor offers 100 and 101 always and 102 only when at least one array allows support
        // bundle collection; setValueAt still warns once when not all arrays allow it.
        if(m_DomainNode.doesAnyArrayAllowSupportBundleCollection())
        {
        	vInfoVector.add(new Integer(102));
        }

        // The editor combo and the renderer combo are separate components built from the same
        // vector, so both list the same choices. Only the editor feeds this panel's
        // actionPerformed and the shared key and focus listeners.
        JComboBox infoCombo = new JComboBox(vInfoVector);
        infoCombo.setRenderer(new IncludeRenderer());
        infoCombo.addActionListener(this);
        infoCombo.addKeyListener(keyListener);
        infoCombo.addFocusListener(focusListener);
        
        infoColumn.setCellEditor(new DefaultCellEditor(infoCombo));
        infoColumn.setCellRenderer(new IncludeCellRenderer(vInfoVector));
       
        // 
        // assign a list to show as default in the table.
	    //
        vFreVector.add(new Integer(-1));
        // The frequency choices, in order, are -1, 0, 2, 4, 8, 12 and 24. -1 is the value
        // validatePanel refuses, and positions in this order are what
        // m_EmailTableSelectedIndexcount tracks while a popup is open.
        vFreVector.add(new Integer(0));
        vFreVector.add(new Integer(2));
        vFreVector.add(new Integer(4));
        vFreVector.add(new Integer(8));
        vFreVector.add(new Integer(12));
        vFreVector.add(new Integer(24));

        JComboBox freCombo = new JComboBox(vFreVector);
        freCombo.setRenderer(new FrequencyRenderer());
        freCombo.addKeyListener(keyListener);
        freCombo.addFocusListener(focusListener);
        
        // Unlike the information combo, the frequency editor has no action listener, because
        // changing the frequency does not change which cells are editable.
        freColumn.setCellEditor(new DefaultCellEditor(freCombo));
        freColumn.setCellRenderer(new FrequencyCellRenderer(vFreVector));
        
        ////////////////////////////////////////////////////////////////////////////        

        // 
        // Scroller
        //
        JScrollPane scroller = new JScrollPane(m_EmailTable);
        scroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setAlignmentX(0);

        return scroller;
        
    } // End of buildEmailTable

    
    //*************************************************************************
    // Methods
    //*************************************************************************

    /**
     * Initializes the components that make up this panel.
     */
    protected void initComponents ()
    {
    	// Holds the node heading string for the ALERTS_FOR message pattern.
    	Object[] objectArray = new Object[1];
    	
        // Panel
        setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints;

        // Node name
        JLabel tableLabel = null;
        objectArray[0] = m_NodeNameStr;
        
        tableLabel = new JLabel(MessageFormat.format(SalsaResource.getString("ALERTS_FOR"), objectArray));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        // Each component above the buttons uses gridwidth REMAINDER, so GridBagLayout puts it on a
        // row of its own and the panel reads as one column: heading, note, table label, table,
        // address label, address field, then the buttons.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=1.0;
        gridBagConstraints.insets = new Insets(10, 20, 0, 20);
        add(tableLabel, gridBagConstraints);
        
        // E Mail alert Note
        JLabel tableLabel2 = null;
        // The note text comes from Resource, not from SalsaResource like the other strings on this
        // panel.
        tableLabel2 = new JLabel(Resource.getString("CONFIGURE_ALERTS_NOTE"));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=1.0;
        gridBagConstraints.insets = new Insets(10, 20, 0, 20);
        add(tableLabel2, gridBagConstraints);

        // Email address  table
        tableLabel = new JLabel(SalsaResource.getString("CONFIGURED_EMAIL_ADDRESS"));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=1.0;
        gridBagConstraints.insets = new Insets(10, 20, 0, 20);
        add(tableLabel, gridBagConstraints);

        // Build the email address table and add it to the panel
        JScrollPane scroller = buildEmailTable();
        // The minimum size is set equal to the preferred size, so when space is short
        // GridBagLayout does not squeeze the table below 400 by 100 pixels.
        scroller.setPreferredSize(new Dimension(EMAIL_SCROLL_PANE_WIDTH, EMAIL_SCROLL_PANE_HEIGHT));
        scroller.setMinimumSize(scroller.getPreferredSize());
        scroller.setMaximumSize(scroller.getPreferredSize());

        tableLabel.setDisplayedMnemonic(SalsaResource.getChar("EMAIL_CONFIGURED_ALERTS_MNEMONIC"));
        // The label's mnemonic moves focus to the component named in setLabelFor, here the scroll
        // pane around the table.
        tableLabel.setLabelFor(scroller);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=1.0;
        gridBagConstraints.insets = new Insets(3, 20, 10, 20);
        add(scroller, gridBagConstraints);

        // E-mail address
        JLabel emailLabel = new JLabel(SalsaResource.getString("EMAIL_ADDRESS"));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=1.0;
        gridBagConstraints.insets = new Insets(5, 20, 0, 20);
        add(emailLabel, gridBagConstraints);

        // The document is built with EMAIL_ADDRESS_TEXT_LENGTH, and a column count of 0 leaves the
        // field's width to the HORIZONTAL fill below.
        m_EmailAddressTextField = new JTextField(new FixedLengthDocument(EMAIL_ADDRESS_TEXT_LENGTH), "", 0);

        m_EmailAddressTextField.setMargin(new Insets(0, 3, 0, 0));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=1.0;
        gridBagConstraints.insets = new Insets(3, 20, 0, 20);
        add(m_EmailAddressTextField, gridBagConstraints);

        emailLabel.setDisplayedMnemonic(SalsaResource.getChar("EMAIL_ADDRESS_LABEL_MNEMONIC"));
        emailLabel.setLabelFor(m_EmailAddressTextField);

        // Button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 12));

        m_EmailAddButton = new JButton();
        m_EmailAddButton.setMnemonic(SalsaResource.getChar("ALERT_ADD_BUTTON_MNEMONIC"));
        // All four buttons start disabled. The key listener on the address field, the table
        // selection listener and the focus listener enable them as text is typed or a row is
        // chosen.
        m_EmailAddButton.setEnabled(false);

     // Replace button
        m_EmailReplaceButton = new JButton();
        m_EmailReplaceButton.setMnemonic(SalsaResource.getChar("ALERT_REPLACE_BUTTON_MNEMONIC"));
        m_EmailReplaceButton.setEnabled(false);
        
        // Delete button
        m_EmailDeleteButton = new JButton();
        m_EmailDeleteButton.setMnemonic(SalsaResource.getChar("ALERT_DELETE_BUTTON_MNEMONIC"));
        m_EmailDeleteButton.setEnabled(false);

        // Validate button
        m_EmailValidateButton = new JButton();
        m_EmailValidateButton.setMnemonic(SalsaResource.getChar("ALERT_VALIDATE_BUTTON_MNEMONIC"));
        m_EmailValidateButton.setEnabled(false);

        // These constraints place only the button panel; the buttons inside it are laid out by its
        // FlowLayout with 20 pixel gaps.
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty=0.0;
        gridBagConstraints.insets = new Insets(10, 20, 10, 20);

        buttonPanel.add(m_EmailAddButton);
        buttonPanel.add(m_EmailReplaceButton);
        buttonPanel.add(m_EmailDeleteButton);
        buttonPanel.add(m_EmailValidateButton);
        m_EmailAddButton.setText(SalsaResource.getString("BUTTON_ADD"));
        m_EmailDeleteButton.setText(SalsaResource.getString("BUTTON_DELETE"));
        m_EmailReplaceButton.setText(SalsaResource.getString("BUTTON_REPLACE"));
        m_EmailValidateButton.setText(SalsaResource.getString("BUTTON_VALIDATE"));

        // Adjust preferred sizes for the buttons such that text will wrap as
        // needed per the length of localized text. Note: the parent of
        // these buttons is buttonPanel, not "this". This statement needs
        // to be after the all buttons have been added this and to buttonPanel.
        LayoutUtilities.adjustAllPreferredSizesForLineWrap(this);

        add(buttonPanel, gridBagConstraints);
 
    } // End of initComponents

    
    
    //*************************************************************************
    // Private methods
    //*************************************************************************


    // Put the existing alert settings into the model
    private void callGetAlertSettings()
    {
    	int	idx = 0;
    	int k = 0;
   	
        // get existed alert settings init the inclusion and setting fields
		SMTPAlertSetting [] smtpSet = m_DomainNode.getSMTPAlertSettings();

   		// A null or empty array leaves the model empty, and setInitialFocus then puts focus in the
   		// address field instead of the table.
   		if( smtpSet != null && smtpSet.length != 0)
		{
			for (k = 0; idx < smtpSet.length; idx++)
			{
				// Copies the stored original information and frequency values into the live fields
				// before each setting is shown, so the table starts from the saved values. The
				// objects from the returned array are added directly, so later cell edits change
				// those same objects.
				smtpSet [idx].setInformationToInclude(smtpSet [idx].getOriginalInformationToInclude()); 
				smtpSet [idx].setNotificationFrequency(smtpSet [idx].getOriginalNotificationFrequency());
				m_EmailTableModel.addRow(smtpSet [idx]);
			}
			
		}

	} // End of callGetAlertSettings

    /**
     * Checks the string as given and returns true only when it holds exactly one at sign and
     * matches VALID_EMAIL_PATTERN. On failure it shows its own dialog, so callers simply stop. The
     * textField argument gets focus back when that dialog closes, which lets the same check serve
     * both the address field and the sender field.
     */
    private boolean isEmailValid(String inputAddress, final JTextField textField)
    {
    	boolean flag = false;
    	
    	if(inputAddress.length() == 0)
    	{
            displayMailServerError();
            return flag;
    	}
    	
		if(inputAddress.indexOf("@") != -1)
		{
			if(inputAddress.indexOf("@") == inputAddress.lastIndexOf("@"))
			{
		        Pattern p = Pattern.compile(VALID_EMAIL_PATTERN);
		        Matcher m = p.matcher(inputAddress);
		        flag = m.matches();				
			}
		}

		if(!flag)
		{
		    MessageBox mb = new MessageBox (m_Parent,
	                SalsaResource.getString( "ALERT_EMAIL_VALID_TITLE"),
	                SalsaResource.getString( "ALERT_EMAIL_VALID_TEXT"),
	                3,
	                4, 10);
		    // Runs after the box closes and puts the caret back in the field being checked, so the
		    // user can correct it.
		    mb.addWindowListener(new WindowAdapter() 
		    {
		        public void windowClosed (WindowEvent e)
	            {
		        	textField.requestFocus();
	            }
		    });
		    mb.setVisible(true);			
		}
    	return(flag);
    }
    
    /**
     * Compares against every row, case-insensitively, through containsAddress. On a match it shows
     * a MessagePanel whose close returns focus to textField, and returns true so the caller skips
     * the add or replace.
     */
    private boolean isEmailAlreadyExist(String inputAddress, final JTextField textField)
    {
    	boolean flag = false;
    	
    	flag = m_EmailTableModel.containsAddress(inputAddress);
		if(flag)
		{
			// Get the title above.
			MessagePanel mp  = new MessagePanel (SalsaResource.getString( "ALERT_EMAIL_ALEADY_EXIST_TITLE"),
					SalsaResource.getString( "ALERT_EMAIL_ALEADY_EXIST_TEXT"),
	                3,
	                3, false);

			mp.addDialogPanelListener( new DialogPanelListener ()
            {
                public void panelClosed (DialogPanelEvent e)
                {
                	textField.requestFocus();
                }

            });
			mp.showDialog(m_Parent,true);
		}
		return(flag);
    }

    private void addEmailAlert()
    {
    	// Trimmed first, so leading and trailing spaces never reach the stored address or the
    	// duplicate check.
    	String addressStr = m_EmailAddressTextField.getText().trim();
    	
    	if(isEmailValid(addressStr,m_EmailAddressTextField))
    	{
        	m_AlertsUpdated = true;
    		// A duplicate skips only the addRow; the field is still cleared and the selection
    		// dropped below.
    		if(!isEmailAlreadyExist(addressStr, m_EmailAddressTextField) && addressStr.length() > 0)
    		{
        		SMTPAlertSetting as = new SMTPAlertSetting(addressStr);
        		
        		// When the user data text file existed at construction, new rows start with
        		// information value 101; otherwise the SMTPAlertSetting constructor's value stays.
        		if(m_UserDataTextFileExists)
        		{
        			as.setInformationToInclude(101);
        		}
    			m_EmailTableModel.addRow(as);
    		}
    		// Clearing the selection and the remembered address readies the panel for the next
    		// entry; when validation fails none of this runs and the typed text stays for
    		// correction.
    		m_EmailTable.clearSelection();
    		m_EmailAddressTextField.setText("");
    		m_EmailAddressTextField.requestFocus();
    		m_EmailAddr = "";
    	}
    }
    
    private void replaceEmailAlert()
    {
    	m_AlertsUpdated = true;

    	String addressStr = m_EmailAddressTextField.getText().trim();

		boolean flag = isEmailValid(addressStr,m_EmailAddressTextField);    

		// m_SelectedEmailRow is a view index, so it is converted before the model is changed. Only
		// the address cell is replaced; the row keeps its information and frequency values.
		if(m_SelectedEmailRow != -1)
    	{
			if(flag)
			{
				// The duplicate check includes the selected row itself, so replacing an address
				// with the same text in any letter case shows the duplicate dialog and changes
				// nothing.
				if(!isEmailAlreadyExist(addressStr, m_EmailAddressTextField))
				{
					m_EmailTableModel.setValueAt(addressStr, m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow), SMTPSettingsTableModel.ADDRESS_COLUMN);
				}
			}   		
			// The selection and the text are cleared whether or not the replace took place.
			m_EmailTable.clearSelection();
    		m_EmailAddressTextField.requestFocus();
    		m_EmailAddressTextField.setText("");
    		m_EmailAddr = "";
    	}
    }
    
    private void deleteEmailAlert()
    {
    	// With no selected row, only focus moves back to the address field and nothing is marked
    	// as changed.
    	if(m_SelectedEmailRow != -1)
    	{
        	m_AlertsUpdated = true;
        	
        	// Delete the item
        	m_EmailTableModel.removeRow(m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow));
        	
        	// Clear the text field
        	m_EmailAddressTextField.setText("");
        	m_EmailAddr = "";

        	// Move to first row of table, ensuring that the value is not left
        	// under the cell editor.
        	if(m_EmailTable.getRowCount() > 0)
        	{
            	// After a delete the first view row is selected, so the selection listener refills
            	// the address field and Replace, Delete and Validate stay usable; deleting row 3
            	// of 5, for example, leaves row 0 selected, not row 3.
            	m_SelectedEmailRow = 0;
            	m_EmailTable.requestFocus();
            	try
            	{
            	    // An IllegalArgumentException here is written to trace level 43 when that
            	    // tracing is on and otherwise dropped, leaving the table without a selection.
            	    m_EmailTable.setRowSelectionInterval(0, 0);
            	}
            	catch(IllegalArgumentException iae)
            	{        	
            	    // Log the error
            	    if (Trace.isTracing( 43))
            	    {
            	        Trace.println(43, "Error while trying to"+ " select row: 0" + " in the Email table.\n" + iae);
            	    }
            	}
        	}
        	else
        	{
        		// last item deleted...bring the user back to the email text field
        		m_EmailAddressTextField.requestFocus();
        	}
    	}
    	else
    	{
    		m_EmailAddressTextField.requestFocus();
    	} 
    }

    private void validateEmailAlert()
    {
    	SMTPMsgPackager msg = null;
    	SMTPAlertSetting tempSet;
    	Vector	vAlertSetting = new Vector();
    	Object[] arguments = new Object[1];
        // The address to test comes from the selected table row, converted from view to model
        // index, not from the address text field.
        String addressStr = m_EmailTableModel.getValueAt(m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow), SMTPSettingsTableModel.ADDRESS_COLUMN).toString();		

        // The sender address is checked as typed, without trimming, by the same isEmailValid
        // rules, and a failure returns focus to the sender field.
        String ms = m_MailSenderAddressJTextField.getText();

        boolean flag = isEmailValid(ms,m_MailSenderAddressJTextField);
        
        if(flag)
        {
        	msg = new SMTPMsgPackager();
        	msg.setFromAddressString(ms);
			
			ms = m_MailServerNameJTextField.getText();
			
			// An empty server name and a name that InetAddress.getByName cannot resolve both show
			// displayMailServerError and stop the send.
			if(ms!=null && (ms.length() != 0))
			{
		    	try
				{
		    		// The resolved address is stored in the message, while the thread below is
		    		// also handed the server name text itself.
		    		msg.setMailServerIP(InetAddress.getByName(ms));
				}
				catch (UnknownHostException unknownHostException)
				{		    	
					flag = false;
					displayMailServerError();
				}
			}
			else
			{
				flag = false;
				displayMailServerError();
			}
        }

        // msg is non-null here because flag can only still be true after the sender check passed
        // and msg was created.
        if(flag)
        {
    	    // The test message carries a fresh SMTPAlertSetting for the address alone, so the
    	    // row's own information and frequency choices are not part of it.
    	    tempSet = new SMTPAlertSetting(addressStr);
    	    vAlertSetting.addElement(tempSet);

    	    msg.setAlertSettings(vAlertSetting);

    	    msg.setNodeName(m_NodeNameStr);
    	    msg.setAlertTimeStampString(m_AlertManager.getAlertSentTime(false));
    	    msg.setEmailTimeStamp(m_AlertManager.getAlertSentTime(true));
    	    msg.setAlertMessage(SalsaResource.getString( "ALERT_TEST_MESSAGE"));

    	    arguments[0] = addressStr;
    	    m_SMTPMessageBox = new MessageBox(m_Parent,
                    SalsaResource.getString( "ALERT_TEST_MESSAGE_SENT_TITLE"),
                    MessageFormat.format(SalsaResource.getString( "ALERT_TEST_MESSAGE_SENT"), arguments),
                     3,
                     4,
                     10); 
    	    
    	    // The completion object is given the parent window, this panel and the message box
    	    // that the send reports back to.
    	    SMTPTestNotifyComplete completeOp = new SMTPTestNotifyComplete(m_Parent, AlertUIEmailPanel.this, m_SMTPMessageBox);
	    	    
    	    m_SMTPTestNotifyThread = new SMTPTestNotifyThread(msg, completeOp, m_AlertManager, m_MailServerNameJTextField.getText());
	    	
    	    // Starting the thread from windowOpened rather than right after construction makes
    	    // sure the message box is on screen before any result can reach it.
    	    m_SMTPMessageBox.addWindowListener(new WindowAdapter() 
    	    {
    		    // Start sending the test message once the dialog is shown
    		    public void windowOpened (WindowEvent windowEvent) 
    		                                                          { m_SMTPTestNotifyThread.start();}
    		}); 
    	    
    	    m_SMTPMessageBox.setVisible(true) ;

    	    try
        	{
        	    // The tested row is selected again afterwards; a failure to do so is only traced.
        	    m_EmailTable.setRowSelectionInterval(m_SelectedEmailRow, m_SelectedEmailRow);
        	}
        	catch(IllegalArgumentException iae)
        	{        	
        	    // Log the error
        	    if (Trace.isTracing( 43))
                {
        	        Trace.println(43, "Error while trying to"+ " select row: "+ m_SelectedEmailRow + " in the Email table.\n" + iae);
                }
        	}
        }
    }
    
	/**
	 * Closing the box returns focus to the mail server name field borrowed from the mail server
	 * panel.
	 */
	private void displayMailServerError()
	{
		// Get the title above.
	   	MessageBox mb = new MessageBox (m_Parent,
                SalsaResource.getString( "ALERT_GLOBAL_SETTINGS_TITLE"),
                SalsaResource.getString( "SMTP_MAILSERVER_UNKNOWNHOST"),
                2,
                4, 10);
	   	mb.addWindowListener(new WindowAdapter() 
	   	{
	        public void windowClosed (WindowEvent e)
            {
	        	m_MailServerNameJTextField.requestFocus();
            }
	   	});
	   	mb.setVisible(true);		
	}
   
    
    //*************************************************************************
    // Supporting classes - Table Model, etc.
    //*************************************************************************

    /**
     * This class is the table model for the table displaying
     * the E-mail addresses and their alert settings
     */
    protected class SMTPSettingsTableModel
    extends AbstractObjectsTableModel<SMTPAlertSetting>
    {
        /**
         * Index of the column in the E-Mail table that contains the
         * address string.
         */
        public static final int ADDRESS_COLUMN = 0;

        /**
         * Index of the column in the table that contains the
         * information to include in the E-mail table.
         */
        public static final int INFORMATION_TO_INCLUDE_COLUMN = 1;

        
        /**
         * Index of the column in the table that contains the
         * E-mail message frequency setting in the E-mail table.
         */
        public static final int FREQUENCY_COLUMN = 2;

        /**
         * The number of columns in the E-mail table.
         */
        public static final int NUMBER_OF_COLUMNS = 3;

        
        /**
         * Constructor
         */
        public SMTPSettingsTableModel()
        {
        }

        /**
         * Gets the column name of the specified column of the table
         * model for display.  The column names for the E-Mail table are:
         * <br><EmailAddress><br><Information to Include><br><Frequency>
         * @param column The column whose name is requested
         * @return The column name for display in the table header
         */
        public String getColumnName (int column)
        {
            // An unknown column index gets an empty header rather than an exception.
            switch (column)
            {
                case ADDRESS_COLUMN:
                	return SalsaResource.getString("EMAIL_ALERTS_ADDRESS_COLUMN_HEADER");

                case INFORMATION_TO_INCLUDE_COLUMN:
                    return SalsaResource.getString("EMAIL_ALERTS_INFORMATION_COLUMN_HEADER");
                    
                case FREQUENCY_COLUMN:
                    return SalsaResource.getString("EMAIL_ALERTS_FREQUENCY_COLUMN_HEADER");
            }
            return new String();
        }

        
        /**
         * @param email The address string to check.
         * @return boolean True if the table has address already, false otherwise.
         */
        public boolean containsAddress (String email)
        {
            for (int i = 0; i < getRowCount (); i++)
            {
                String rowEmail = (String) getValueAt(i, ADDRESS_COLUMN);
                if (rowEmail.compareToIgnoreCase (email) == 0) {return true;}
            }
            return false;
        }

        /**
         * Gets the SmtpAlertSetting data at the specified row
         * @param row The row specifying the SMTPAlertSetting data object whose
         * data is requested.
         * @return The object from the specified specified row
         */
        public SMTPAlertSetting getSMTPAlertSettingAt (int row)
        {
            SMTPAlertSetting data = null;

            // Rows at or past the end return null, and setValueAt then skips the change.
            if (row < getRowCount())
            {
                data = getObjectAtRow(row);
            }
            return data;
        }

        /**
         * Gets the editable state of the specified cell
         * @param row The row for which the editable state is requested.
         * @param column The column for which the editable state is requested.
         * @return True if the cell is editable, false otherwise.
         */
        public boolean isCellEditable (int row, int column)
        {
            // The address column is never edited in place; it changes only through the Replace
            // button. The frequency cell is locked while the row's information value is 100, the
            // same case updateSelection pairs with frequency 0. Any other column index reports
            // editable.
            if (column == ADDRESS_COLUMN)
            {
                return false;
            }
            else if (column == INFORMATION_TO_INCLUDE_COLUMN)
            {
            	return true;
            }
        	else if (column == FREQUENCY_COLUMN)
            {
        		if(((Integer)getValueAt(row, INFORMATION_TO_INCLUDE_COLUMN)).intValue() == 100)
        		{
        			return false;
        		}
        		else
        		{
        			return true;
        		}
            }
            else
            {
                return true;
            }
        }

        /**
         * Maps one setting to the value of one column. The int fields are boxed as Integer so they
         * equal the Integer items in the combo editors and renderers; an unknown column yields
         * null.
         */
        protected Object getColumnAt (SMTPAlertSetting config, int column)
        {
            switch (column)
            {
            case ADDRESS_COLUMN:
                return config.getDestination ();
            case INFORMATION_TO_INCLUDE_COLUMN:
                return new Integer(config.getInformationToInclude ());
            case FREQUENCY_COLUMN:
                return new Integer (config.getNotificationFrequency ());
            }
            return null;
        }

        public int getColumnCount()
        {
            return NUMBER_OF_COLUMNS;
        }

        /**
         * Sets the value at the specified cell position.
         * @param value The value to be set at the specified position.
         * @param row The data model row of the cell whose value is to be set.
         * @param column The data model column of the cell whose value is to
         * be set.
         */
        public void setValueAt (Object value, int row, int column)
        {
            // Get the specified alert setting
            SMTPAlertSetting setting = getSMTPAlertSettingAt(row);
        	int		k;

        	m_AlertsUpdated = true;
        	
            // Set the new value.
            if (value != null)
            {
                if (setting != null)
                {
                    switch (column)
                    {
                        case ADDRESS_COLUMN:
                        	// setEmailAddress receives the value as an Object; replaceEmailAlert
                        	// passes it a trimmed String.
                        	setting.setEmailAddress (value);
                            break;
                            
                        case INFORMATION_TO_INCLUDE_COLUMN:
                        	k = ((Integer)value).intValue();
                            // The support bundle warning appears at most once per panel: only the
                            // first choice of 102 on a node where not every array allows support
                            // bundle collection shows it. Since the editor offers 102 only when
                            // some array allows it, this covers the mixed case, and the value is
                            // applied either way.
                            if (!m_SupportBundleWarningDisplayed &&
                            	(k == 102) &&
                            	!m_DomainNode.doAllArraysAllowSupportBundleCollection() )
                            {
                                m_SupportBundleWarningDisplayed = true;
                                MessageBox messageBox = new MessageBox( m_Parent,
                                                                        SalsaResource.getString( "EMAIL_ALERT_SETTING_WARNING_TITLE"),
                                                                        SalsaResource.getString( "EMAIL_ALERT_SETTING_WARNING_TEXT"),
                                                                        2,
                                                                        4,
                                                                        10);
                                messageBox.setVisible(true);
                            }        
                        	setting.setInformationToInclude (k);
                            break;
                            
                        case FREQUENCY_COLUMN:
                        	k = ((Integer)value).intValue();
              
                        	setting.setNotificationFrequency(k);
                      	
                            break;
                    }
                    
                    // The event covers just the edited cell; actionPerformed separately repaints
                    // the whole row when the information value changes, so the frequency cell's
                    // enabled look follows.
                    this.fireTableChanged(new TableModelEvent(this, row, row, column));
                }
            }
            
          
        }
    } // End of SMTPSettingsTableModel class

    
    /**
     * Refresh the panel
     */
    public void refresh()
    {
        // Only the first call sets the initial focus; later calls leave the user's focus alone.
        if (!m_PanelModified)
        {
            setInitialFocus();
            m_PanelModified = true;
        }
    }

    /**
     * Method to set the initial focus on the panel
     */
    private void setInitialFocus()
    {
        if (m_EmailTableModel.getRowCount() > 0)
        {
        	// Selecting cell 0,0 fires the selection listener, which fills the address field with
        	// the first row's address and enables Replace, Delete and Validate.
        	m_EmailTable.changeSelection(0,0,false,false);
        }
		else
		{
    		m_EmailAddressTextField.requestFocus();
		}
    }    
    
    /**
     * Listens to selection changes in the Email table and updates the
     * address text field and the buttons.
     */
    private class EmailListSelectionListener
    implements ListSelectionListener
    {
        public void valueChanged(ListSelectionEvent lse)
        {
            // Adjusting events are skipped so the field updates once per selection change. A
            // cleared selection (row -1) changes nothing here; button states for that case come
            // from the key and focus listeners.
            if ((! lse.getValueIsAdjusting()) &&
                (m_EmailTable.getRowCount() > 0 ) &&
                (m_EmailTable.getSelectedRow()) >= 0)
            {
            	// Stored as a view index; the action methods convert it before touching the model.
            	m_SelectedEmailRow = m_EmailTable.getSelectedRow();
            	String str = m_EmailTableModel.getValueAt(m_EmailTable.convertRowIndexToModel(m_SelectedEmailRow),
                        SMTPSettingsTableModel.ADDRESS_COLUMN).toString();
            	m_EmailAddressTextField.setText(str);
            	
            	m_EmailReplaceButton.setEnabled(true);
            	// Add stays disabled while a row is selected until the user types in the address
            	// field, where the key listener turns it on again.
            	m_EmailAddButton.setEnabled(false);
            	m_EmailDeleteButton.setEnabled(true);
            	m_EmailValidateButton.setEnabled(true);
            }

        } // End of valueChanged
    } // End of EmailListSelectionListener class

    
    /**
    * Class combo cell renderer for renderring the frequency table cell 
    */
    private class FrequencyCellRenderer
    extends JComboBox
    implements TableCellRenderer
    {
        /**
         * One combo instance paints every frequency cell, so each call resets the selected item,
         * enabled state, colours and border instead of relying on the state left by the previous
         * cell.
         */
        public FrequencyCellRenderer (Vector supportedValueSet)
        {
            super (supportedValueSet);
            setRenderer(new FrequencyRenderer());
        }

        public Component getTableCellRendererComponent (JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int rowIndex,
                                                        int columnIndex)
        {
            setSelectedItem(value);
            // The disabled look marks frequency cells that isCellEditable locks, that is, rows
            // whose information value is 100.
            if (m_EmailTableModel.isCellEditable (rowIndex, columnIndex))
            {
                setEnabled (true);
            }
            else
            {
                setEnabled (false);
            }
            if (isSelected)
            {
                setBackground(UIManager.getColor("textHighlight"));
                setForeground(UIManager.getColor("textHighlightText"));                
            }
            else
            {
                setBackground(UIManager.getColor("window"));
                setForeground(UIManager.getColor("textText"));
            }
   
            // SELECTED_CELL_BORDER is the look-and-feel focus border used by plain table cells, so
            // the focused combo cell looks like a focused ordinary cell.
            if (hasFocus)
            {
                setBorder(SELECTED_CELL_BORDER);
            }
            else
            {
                setBorder(UNSELECTED_CELL_BORDER);
            }
            return this;
        }
    } // End of FrequencyCellRenderer class    
    
    /**
    * Class combo cell renderer for renderring the informationTo Include table cell 
    */
    private class IncludeCellRenderer
    extends JComboBox
    implements TableCellRenderer
    {
        /**
         * Works like FrequencyCellRenderer but never disables itself, because the information
         * column is always editable.
         */
        public IncludeCellRenderer (Vector supportedValueSet)
        {
            super (supportedValueSet);
            setRenderer(new IncludeRenderer());
        }

        public Component getTableCellRendererComponent (JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int rowIndex,
                                                        int columnIndex)
        {
            setSelectedItem(value);
            if (isSelected)
            {
                setBackground(UIManager.getColor("textHighlight"));
                setForeground(UIManager.getColor("textHighlightText"));
            }
            else
            {
                setBackground(UIManager.getColor("window"));
                setForeground(UIManager.getColor("textText"));
            }
   
            if (hasFocus)
            {
                setBorder(SELECTED_CELL_BORDER);
            }
            else
            {
                setBorder(UNSELECTED_CELL_BORDER);
            }
            return this;
        }
    } // End of IncludeCellRenderer class  
    
    /**
     * Class include render
     */
    private class IncludeRenderer
    extends JLabel 
    implements ListCellRenderer
    {
        public IncludeRenderer()
        {
            // A JLabel is not opaque by default, so without this the selection background set
            // below would not be painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent( JList list, 
                                                       Object value, 
                                                       int index, 
                                                       boolean isSelected, 
                                                       boolean cellHasFocus)
        {
            // SMTPAlertSetting turns the Integer item into display text, so the combos hold the
            // raw numbers while the user sees the text.
            setText(SMTPAlertSetting.getInformationToIncludeStringFor(((Integer )value).intValue()));
            
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            return this;
        }
    } // End of class IncludeRenderer

    /**
     * Class frequency render
     */
    private class FrequencyRenderer
    extends JLabel 
    implements ListCellRenderer
    {
        public FrequencyRenderer()
        {
            setOpaque(true);
        }

        public Component getListCellRendererComponent( JList list, 
                                                       Object value, 
                                                       int index, 
                                                       boolean isSelected, 
                                                       boolean cellHasFocus)
        {
            // Same scheme as IncludeRenderer, using the notification frequency text for each
            // Integer item.
            setText(SMTPAlertSetting.getNotificationFrequencyStringFor(((Integer )value).intValue()));
            
            if (isSelected)
            {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            }
            else
            {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
            
            return this;
        }
    } // End of class FrequencyRenderer

    /**
     * Shared by the table, both editor combos and the address field. For the table and combos it
     * adds space-bar opening of the combo popup and tracks the highlighted index; for the address
     * field it sets which buttons are enabled from the typed text and the table selection.
     */
    private class AlertUIKeyListener
    extends KeyAdapter
    {
        @Override
		public void keyReleased(KeyEvent keyEvent)
        {
        	int 	selectedRow, selectedColumn;
            String 	text = "";
        	Object	value = null;
        	
        	TableColumn tempColumn = null;
        	JComboBox	tempCombo = null;
        	
        	Object source = keyEvent.getSource();

        	selectedRow = m_EmailTable.getSelectedRow();
        	selectedColumn = m_EmailTable.getSelectedColumn();
        	
        	
        	// Picks the column whose editor combo should handle the key; for the address column
        	// tempColumn stays null and so does tempCombo.
        	if(selectedColumn  == AlertUIEmailPanel.SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN )
        	{
        		tempColumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.INFORMATION_TO_INCLUDE_COLUMN);
        	}
        	else if(selectedColumn  == AlertUIEmailPanel.SMTPSettingsTableModel.FREQUENCY_COLUMN )
        	{
        		tempColumn = m_EmailTable.getColumnModel().getColumn(SMTPSettingsTableModel.FREQUENCY_COLUMN);
            }
           	
        	if(tempColumn != null)
           	{
        		// get combo
        		DefaultCellEditor cellEditor = (DefaultCellEditor)(tempColumn.getCellEditor() );
                if(cellEditor != null)
                {
                    // The editor's component is the combo created in buildEmailTable, so comparing
                    // it with the event source tells whether the key came from that combo.
                    tempCombo = (JComboBox)(cellEditor.getComponent() );
                }
            	
            }
        	
        	if(source == m_EmailTable || source == tempCombo)
        	{
            	// Space key to popup
            	if (keyEvent.getKeyCode() == KeyEvent.VK_SPACE)
            	{
            		// Space acts only on an editable cell, which also means tempCombo is non-null
            		// here, since the address column is never editable.
            		if(m_EmailTable.isCellEditable(selectedRow, selectedColumn))
            		{
                    	// The first space opens the popup and remembers its current index; a
                    	// second space while it is open selects the index tracked by the arrow
                    	// keys and hands focus back to the table.
                    	if(!tempCombo.isPopupVisible())
                    	{
                        	tempCombo.requestFocus();
                    		tempCombo.setPopupVisible(true);
                        	m_EmailTableSelectedIndexcount = tempCombo.getSelectedIndex();
                    	}
                    	else
                    	{
                    		tempCombo.setSelectedIndex(m_EmailTableSelectedIndexcount);
                    		m_EmailTable.requestFocus();
                    	}
    		    	}
            	}
            	
            	// Down key to icrease the count
            	if(source == tempCombo && keyEvent.getKeyCode() == KeyEvent.VK_DOWN)
            	{
            		// Keeps the tracked index within the items: with the seven frequency items it
            		// stops at 6, so Down at index 6 leaves it at 6.
            		if(m_EmailTableSelectedIndexcount < tempCombo.getItemCount() - 1)
            		{
            			m_EmailTableSelectedIndexcount ++;
            		}
            	}
            	else
            	
            	// Up key to decrease the count
            	if(source == tempCombo && keyEvent.getKeyCode() == KeyEvent.VK_UP)
            	{
            		// Up stops at index 0, and an index above the item count is left unchanged.
            		if(m_EmailTableSelectedIndexcount > 0 && m_EmailTableSelectedIndexcount <= tempCombo.getItemCount() )
            		{
            			m_EmailTableSelectedIndexcount --;
            		}
            	}
            	else
            	// Table arrow key to select
            	if(keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.getKeyCode() == KeyEvent.VK_DOWN)
            	{
            		// Arrow keys reach this branch only from the table, since combo arrows were
            		// handled above; with no selected row there is nothing to reselect.
            		if(selectedRow == -1)
            		{
            			return;
            		}
            		try
                	{
            			
                	    // Selects the whole current row again; a failure is only traced.
                	    m_EmailTable.setRowSelectionInterval(selectedRow, selectedRow);
                	}
                	catch(IllegalArgumentException iae)
                	{        	
                	    // Log the error
                	    if (Trace.isTracing( 43))
                	    {
                	        Trace.println(43, "Error while trying to"+ " select row: "+ selectedRow + " in the Email table.\n" + iae);
                	    }
                	}
            	}
        	}
        	else
        	// Now check for anything typed in the email text field
        	if(source == m_EmailAddressTextField)
        	{
            	// For the address field the row is read from the table only when it has rows, so
            	// an empty table counts as no selection.
            	selectedRow = -1;
            	
            	if(m_EmailTable.getRowCount() > 0)
            	{
                	selectedRow = m_EmailTable.getSelectedRow();
            	}
            	text = m_EmailAddressTextField.getText().trim();
            	// With no row selected only Add can be enabled, and only for non-empty trimmed
            	// text; typing a single space, for example, leaves every button disabled.
            	if(selectedRow == -1)
            	{
                	if(text.length() == 0)
                	{
    	        		m_EmailValidateButton.setEnabled(false);
    	        		m_EmailDeleteButton.setEnabled(false);
    	        		m_EmailReplaceButton.setEnabled(false);
    	        		m_EmailAddButton.setEnabled(false);
                	}
            		else
            		{
            			m_EmailAddButton.setEnabled(true);
    	        		m_EmailReplaceButton.setEnabled(false);
    	        		m_EmailDeleteButton.setEnabled(false);
    	        		m_EmailValidateButton.setEnabled(false);	        		
            		}
            	}
            	else
            	{
                	// With a row selected only Add follows the text; Replace, Delete and Validate
                	// keep the states the selection listener gave them.
                	if(text.length() == 0)
                	{
                		m_EmailAddButton.setEnabled(false);
                	}
                	else
                	{
                		m_EmailAddButton.setEnabled(true);	
                	}	
            	}
    			// Each key released in the address field refreshes m_SelectedEmailRow, so the
    			// action methods see the current view row, or -1.
    			m_SelectedEmailRow = selectedRow;
        	}
        }
    }

    
   /**
    * Inner class to listen for the button presses of the Email form
    */
   private class AlertDialogButtonListener
       implements ActionListener
   {
       /**
        * Routes each press by comparing the event source with the four button fields; any other
        * source is ignored.
        */
       public void actionPerformed (ActionEvent e)
       {
           // AddButton was pushed.
           if (e.getSource() == m_EmailAddButton)
           {
        	   addEmailAlert();
           }
           // Replace was pushed
           else if (e.getSource() == m_EmailReplaceButton)
           {
        	   replaceEmailAlert();
           }
           // DeleteButton was pushed.
           else if (e.getSource() == m_EmailDeleteButton)
           {
        	   deleteEmailAlert();
           }
           // ValidateButton was pushed.
           else if (e.getSource() == m_EmailValidateButton)
           {
        	   validateEmailAlert();
           }

       } // end actionPerformed
   } // end AlertDialogButtonListener

   private class AlertUITextFocusListener
   extends FocusAdapter
   {
       /**
        * The two borrowed mail server fields share the address field's handling; the table and the
        * editor combos take the second branch.
        */
       public void focusGained(FocusEvent fe)
       {
           Object obj = null;
           
           Object source = fe.getSource();

           if(source == m_MailSenderAddressJTextField ||
        	  source == m_MailServerNameJTextField ||
        	  source == m_EmailAddressTextField)
           {
               // m_EmailAddr is captured only while it is empty, and the add, replace and delete
               // paths reset it to empty, so it holds the field's text from the first focus after
               // each reset.
               if(m_EmailAddr.length() == 0 && source == m_EmailAddressTextField)
               {
            	   m_EmailAddr = m_EmailAddressTextField.getText().trim();
               }
        	   // With no table selection the row-based buttons are turned off; Add is left as the
        	   // key listener set it.
        	   if(m_EmailTable.getSelectedRowCount() == 0)
	           {
            	   m_EmailDeleteButton.setEnabled(false);
            	   m_EmailValidateButton.setEnabled(false);
            	   m_EmailReplaceButton.setEnabled(false);
	           }
           }
           else
           if(source == m_EmailTable || source instanceof JComboBox)
           {
        	   // Focus on the table or an editor combo picks up the current view row; -1 disables
        	   // Delete and Validate but leaves Replace and Add as they were.
        	   m_SelectedEmailRow = m_EmailTable.getSelectedRow();
               if(m_SelectedEmailRow != -1)
               {
            	   m_EmailDeleteButton.setEnabled(true);
            	   m_EmailValidateButton.setEnabled(true);
            	   m_EmailReplaceButton.setEnabled(true);
            	   m_EmailAddButton.setEnabled(false);
            	   // Two changeSelection calls with toggle true flip that cell's row out of the
            	   // selection and back in, leaving the row selected with the lead cell moved to
            	   // column 0.
            	   m_EmailTable.changeSelection(m_SelectedEmailRow,0, true,false);
            	   m_EmailTable.changeSelection(m_SelectedEmailRow,0, true,false);
               }
               else
               {
            	   m_EmailDeleteButton.setEnabled(false);
            	   m_EmailValidateButton.setEnabled(false);
               }
               if (source instanceof JComboBox) 
               {
            	   JComboBox cb = (JComboBox)fe.getSource();
            	   // Records the combo's index when it gains focus, so the key listener's space
            	   // and arrow handling start from the value shown.
            	   m_EmailTableSelectedIndexcount = cb.getSelectedIndex();
               }
           }	   
       }
   }

   // Accessor method for m_EmailTableModel
   protected SMTPSettingsTableModel getSMTPTableModel()
   {
	   // Returns the model the table itself uses, so callers work on the same rows the table shows
	   // and saveData writes.
	   return(m_EmailTableModel);
   }
   
} //End of AlertUIEmailPanel class
