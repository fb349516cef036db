/*
 * Lets a user edit the list of SNMP trap destinations (a community plus a destination string) for
 * one domain node, send a test alert to one, and write the list back to the node. The constructor
 * picks heading text from the node type. It then calls initComponents, which builds the layout
 * and, through buildSNMPTable, loads the node's type-1 alert destinations into the table model.
 * Only after that does setupListeners attach the listeners, because they hook onto components that
 * initComponents creates. Add, Replace and Delete change the table model and set m_AlertsUpdated,
 * and saveData writes the rows to the node only when that flag is set. Button enablement is kept
 * by the selection, key and focus listeners, which share m_SelectedSNMPRow,
 * m_OriginalCommunityText, m_TrapDest and m_NoTextFieldUpdate.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.FixedLengthDocument;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.LayoutUtilities;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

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
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AlertUISNMPPanel extends JPanel implements ActionListener
{

  /**
   * Community used whenever the community field is blank, and put back into that field after every
   * add, replace or delete.
   */
  protected static final String PUBLIC_COMM          = "public";
  /**
   * Maximum lengths passed to the FixedLengthDocument of the destination field and of the
   * community field.
   */
  protected static final int    SNMP_DESTINATION_TEXT_LENGTH = 50;
  protected static final int    SNMP_COMMUNITY_TEXT_LENGTH = 20;
  /**
   * The scroll pane gets this as its preferred, minimum and maximum size, so the table area stays
   * this size.
   */
  protected static final int    SNMP_SCROLL_PANE_WIDTH = 400;
  protected static final int    SNMP_SCROLL_PANE_HEIGHT = 100;

  
  /**
   * Heading text chosen in the constructor from the node type and later formatted into the
   * ALERTS_FOR label.
   */
  private String m_NodeNameStr = null ;  

  protected     JButton             m_SNMPAddButton;
  protected     JButton             m_SNMPReplaceButton;
  protected     JButton             m_SNMPDeleteButton;
  protected     JButton             m_SNMPValidateButton;
  protected     JTextField          m_SNMPCommunityTextField;
  protected     JTextField          m_SNMPDestinationTextField;
  protected     JTable              m_SNMPTable;

  /**
   * Set by every add and replace attempt, even a rejected or empty one, and by a delete of a
   * selected row; saveData writes only when it is true, and nothing here resets it.
   */
  private boolean       m_AlertsUpdated            = false;
  /**
   * Set by the key listener when a selected row's fields are cleared, so the next selection event
   * skips copying the row into the fields; the selection listener always resets it.
   */
  private boolean       m_NoTextFieldUpdate        = false;
  private DomainNode     m_DomainNode;
  private Window        m_Parent;    
  private AlertManager  m_AlertManager;
  private SNMPTableModel    m_SNMPTableModel;
    
  private ListSelectionModel    	m_SNMPListSelectionModel;
  /**
   * Baselines of the community and destination text, taken on row selection or on first focus; the
   * key and focus listeners compare current text against them to detect edits. They are reset to
   * empty after add, replace and delete.
   */
  private String        m_OriginalCommunityText = "";
  private String        m_TrapDest = "";

  /**
   * Destinations read from the node by callGetAlertSettings and handed to the table model
   * constructor.
   */
  private Vector        m_SNMPDestV = new Vector();
  /**
   * Values for the test notification, overwritten on each validate and passed to the test thread.
   */
  private Hashtable     m_SNMPContents = new Hashtable(); 
  /**
   * Progress box for the current test; the message box listener passes it to the completion object
   * when the box opens.
   */
  private MessageBox    m_SNMPMessageBox = null;
  /**
   * Table row that replace and delete act on, or -1 for none. The selection listener sets it only
   * to real rows, and the key listener copies the table's current selection, including -1, on each
   * key in a text field.
   */
  private int   	m_SelectedSNMPRow = -1;

  /**
   * Starts true, and the message box listener sets it back to true on every close, so a close
   * counts as a cancel unless setCancelledByUser(false) runs before it.
   */
  private boolean       m_CancelledByUser = true;
    
  /**
   * Makes refresh set the initial focus only on its first call.
   */
  private boolean m_PanelModified = false;
  /**
   * 
   * @param parent the parent window for dialogs
   * @param domainNode the domain node to operate on
   * @param alertManager the alert manager used for validation
   */
   public AlertUISNMPPanel(Window parent, DomainNode domainNode, AlertManager alertManager)
   {
      // Single-argument array for MessageFormat.format.
      Object  args[]      = new Object[1];
      
      m_Parent = parent;
      m_DomainNode = domainNode;
      m_AlertManager = alertManager;

      // Type 0 uses the ALL_DEVICES text, and type 1 formats the name into ALERTS_HOST: a node
      // named srv1 fills the {0} slot with srv1. Any other type uses the raw name.
      switch (m_DomainNode.getNodeType())
      {
         case 0 :
            // Domain name if the whole domain is selected
            m_NodeNameStr = SalsaResource.getString("ALL_DEVICES");
            break;

         case 1 :
            // The name of a single host
            args[0] = m_DomainNode.getName();
            m_NodeNameStr = MessageFormat.format(SalsaResource.getString("ALERTS_HOST"), args);
            break;

         default :
            // The name of the node itself
            m_NodeNameStr = m_DomainNode.getName();
            break;
      }
      
      // setup the layout
      initComponents();

      // dialog listeners.
      setupListeners();
   }


   public void setCancelledByUser(boolean canceled)
   {
      m_CancelledByUser = canceled;
   }
   
   /**
    * Builds one SNMPAlertSetting per table row, in row order, and hands the array to the node. It
    * does nothing when no edit was made, and it leaves m_AlertsUpdated set afterwards.
    */
   public void saveData(boolean flush) throws DataStoreException
   {
      if(m_AlertsUpdated)
      {
         if(Trace.isTracing(43))
         {
            Trace.println(43, "Setting SNMP alert values in the datastore.");
         }

         // An empty table gives a zero-length array, which is still passed to the node.
         SNMPAlertSetting snmpAlertSettings[] = new SNMPAlertSetting[m_SNMPTableModel.getRowCount()];
         for(int i = 0; i < m_SNMPTableModel.getRowCount(); i++)
         {
            snmpAlertSettings[i] = new SNMPAlertSetting(m_SNMPTableModel.getAlert(i));
         }

         m_DomainNode.setSNMPAlertSettings(snmpAlertSettings);
         // With flush false, the settings are only set on the node object. With true, the static
         // node provider commits them, and any DataStoreException goes to the caller.
         if(flush)
         {
            // commit the settings to the data store.
            AlertManager.m_NodeProvider.flush();
         }
      }
   }
   /** used to find out if changes where made to any fields.
    * @return true if data has changed
    */
   public boolean isDataChanged()
   {
      return m_AlertsUpdated;
   }


   /** implements the ActionListener interface
    */
   public void actionPerformed(ActionEvent e)
   {
      // Dispatches on the identity of the source component; events from any other source are
      // ignored.
      Object bTemp = e.getSource();
      
      if(bTemp == this.m_SNMPAddButton)
      {
         addSNMPAlert();
      }
      else if(bTemp == this.m_SNMPReplaceButton)
      {
         replaceSNMPAlert();
      }
      else if(bTemp == this.m_SNMPDeleteButton)
      {
         deleteSNMPAlert();
      }
      else if(bTemp == this.m_SNMPValidateButton)
      {
         validateSNMPAlert();
      }
   }

   /** reload the widgets to display changes */
   public void refresh()
   {
      // The first call focuses the panel's first element, and later calls do nothing.
      if ( ! m_PanelModified )
      {
         setInitialFocus();
         m_PanelModified = true;
      }
   }
   /**
    * Selecting row 0 fires the selection listener, which copies that row into the text fields. An
    * empty table focuses the community field instead.
    */
   private void setInitialFocus()
   {
      if (m_SNMPTableModel.getRowCount() > 0)
      {
         m_SNMPTable.changeSelection(0,0,false,false);
      }
      else
      {
         m_SNMPCommunityTextField.requestFocus();
      }
   }
   
   /**
    * Loads the SNMP destinations, creates a table model for the SNMP alert table
    * and returns a jscrollpane that contains the SNMP table.
    *@returns a scrollpane that contains the SNMP table.
    */
   protected JScrollPane buildSNMPTable() {
    
      // Must run before the model is built, since the model is constructed from the vector this
      // call fills.
      callGetAlertSettings();
      m_SNMPTableModel = new SNMPTableModel(m_SNMPDestV);
  
    
      // Returning false from isManagingFocus keeps Tab and Shift-Tab as focus traversal keys, so
      // they move out of the table instead of between its cells.
      m_SNMPTable = new JTable(m_SNMPTableModel) {
        public boolean isManagingFocus() {
            return false;
        }
      };
      m_SNMPTable.setShowGrid(false);

      m_SNMPTable.setRowSelectionAllowed(true);
      m_SNMPTable.setColumnSelectionAllowed(false);
      // Single selection keeps exactly one row for replace and delete to act on.
      m_SNMPTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      m_SNMPListSelectionModel = m_SNMPTable.getSelectionModel();
      m_SNMPListSelectionModel.addListSelectionListener(new SNMPListSelectionListener());
    
      JScrollPane snmp_pane = new JScrollPane(m_SNMPTable);
      snmp_pane.setPreferredSize(new Dimension(SNMP_SCROLL_PANE_WIDTH, SNMP_SCROLL_PANE_HEIGHT));
      // Equal minimum, preferred and maximum sizes stop GridBagLayout from stretching or shrinking
      // the table area.
      snmp_pane.setMinimumSize(snmp_pane.getPreferredSize());
      snmp_pane.setMaximumSize(snmp_pane.getPreferredSize());
      snmp_pane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      snmp_pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    
      return snmp_pane;
   }
  /** build all the visual elements of the panel. */
   protected void initComponents()
   {
      Object  args[]      = new Object[1];
      JLabel snmp_label2;

      // Every component below uses gridwidth REMAINDER, so each one takes a full row and the panel
      // stacks them vertically, apart from the button row at the end.
      setLayout(new GridBagLayout());
      GridBagConstraints  gbConstraints;
      
      
      // Add message at top of page, 'ALERTS_FOR'
  
      args[0] = m_NodeNameStr;

      // Heading built from the ALERTS_FOR pattern with the node text from the constructor as its
      // argument.
      JLabel label7 = new JLabel(MessageFormat.format(SalsaResource.getString("ALERTS_FOR"), args));

      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(10, 20, 0, 20);
      this.add(label7, gbConstraints);
      
      JLabel snmp_notes = null;
      snmp_notes = new JLabel(Resource.getString("CONFIGURE_ALERTS_SNMP_NOTE"));
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(10, 20, 0, 20);
      add(snmp_notes, gbConstraints);

      /* 
      This Region Is For BuildSNMPTable
      
      */

      snmp_label2 = new JLabel(SalsaResource.getString("CONFIGURED_SNMP_ADDRESS"));
    
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(10, 20, 0, 20);
      add(snmp_label2, gbConstraints);
    
      // Add the table of current addresses
      JScrollPane snmp_pane = buildSNMPTable(); 
    
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(3, 20, 10, 20);
      add(snmp_pane, gbConstraints);
  
      // setLabelFor makes the label's mnemonic move focus to the table.
      snmp_label2.setDisplayedMnemonic(SalsaResource.getChar("SNMP_CONFIGURED_ALERTS_MNEMONIC"));
      snmp_label2.setLabelFor(m_SNMPTable);
   

      /*
      This Region is For buildSNMPCommInputPanel
      
      */
   
      
      JLabel community_label = new JLabel(SalsaResource.getString("COMMUNITY_NAME"));
    
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(5, 20, 0, 20);
      add(community_label, gbConstraints); 
    
      m_SNMPCommunityTextField = new JTextField();
      // The document is built with the community length limit; the destination field below gets
      // the destination limit the same way.
      m_SNMPCommunityTextField.setDocument(new FixedLengthDocument(SNMP_COMMUNITY_TEXT_LENGTH));
      m_SNMPCommunityTextField.setMargin(new Insets(0, 3, 0, 0));
      community_label.setDisplayedMnemonic(SalsaResource.getChar("COMMUNITY_LABEL_MNEMONIC"));
      community_label.setLabelFor(m_SNMPCommunityTextField);
    
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.HORIZONTAL;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(3, 20, 10, 20);
      // The field starts with the default community, and since m_OriginalCommunityText is still
      // empty, the first focus records this text as the baseline.
      m_SNMPCommunityTextField.setText(PUBLIC_COMM);
      add(m_SNMPCommunityTextField, gbConstraints); 
    
    
      JLabel ip_address_label = new JLabel(SalsaResource.getString("TRAP_DESTINATION"));
    
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.BOTH;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(5, 20, 0, 20);
      add(ip_address_label, gbConstraints);
    
      m_SNMPDestinationTextField = new JTextField();
      m_SNMPDestinationTextField.setDocument(new FixedLengthDocument(SNMP_DESTINATION_TEXT_LENGTH));
      m_SNMPDestinationTextField.setMargin(new Insets(0, 3, 0, 0));

      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = GridBagConstraints.REMAINDER;
      gbConstraints.fill = GridBagConstraints.HORIZONTAL;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 1.0;
      gbConstraints.insets = new Insets(3, 20, 0, 20);
      m_SNMPDestinationTextField.setText("");
      add(m_SNMPDestinationTextField, gbConstraints);
   
      //  Turn on mnemonics
      ip_address_label.setDisplayedMnemonic(SalsaResource.getChar("DESTINATION_LABEL_MNEMONIC"));
      ip_address_label.setLabelFor(m_SNMPDestinationTextField);
    

      /*
      This Region Is buildSNMPAlertButtons
      */

      JPanel snmp_panel = new JPanel();
      // Centered button row with 20-pixel horizontal and 12-pixel vertical gaps.
      snmp_panel.setLayout(new FlowLayout(FlowLayout.CENTER, 20, 12));

      m_SNMPAddButton = new JButton();
      m_SNMPAddButton.setMnemonic(SalsaResource.getChar("ALERT_ADD_BUTTON_MNEMONIC"));
      // All four buttons start disabled, and only the listeners enable them once the fields hold
      // usable input.
      m_SNMPAddButton.setEnabled(false);

      m_SNMPReplaceButton = new JButton();
      m_SNMPReplaceButton.setMnemonic(SalsaResource.getChar("ALERT_REPLACE_BUTTON_MNEMONIC"));
      m_SNMPReplaceButton.setEnabled(false);

      m_SNMPDeleteButton = new JButton();
      m_SNMPDeleteButton.setMnemonic(SalsaResource.getChar("ALERT_DELETE_BUTTON_MNEMONIC"));
      m_SNMPDeleteButton.setEnabled(false);

      m_SNMPValidateButton = new JButton();
      m_SNMPValidateButton.setMnemonic(SalsaResource.getChar("ALERT_VALIDATE_BUTTON_MNEMONIC"));
      m_SNMPValidateButton.setEnabled(false);
    
      // The button panel is the one component added with gridwidth 1 and no vertical weight.
      gbConstraints = new GridBagConstraints();
      gbConstraints.gridx = GridBagConstraints.RELATIVE;
      gbConstraints.gridy = GridBagConstraints.RELATIVE;
      gbConstraints.gridwidth = 1;
      gbConstraints.fill = GridBagConstraints.HORIZONTAL;
      gbConstraints.weightx = 1.0;
      gbConstraints.weighty = 0.0;
      gbConstraints.insets = new Insets(10, 20, 10, 20);

      // alert add/replace/delete/validate buttons
      snmp_panel.add(m_SNMPAddButton);
      snmp_panel.add(m_SNMPReplaceButton);
      snmp_panel.add(m_SNMPDeleteButton);
      snmp_panel.add(m_SNMPValidateButton);


      m_SNMPAddButton.setText(SalsaResource.getString("BUTTON_ADD"));
      m_SNMPDeleteButton.setText(SalsaResource.getString("BUTTON_DELETE"));
      m_SNMPReplaceButton.setText(SalsaResource.getString("BUTTON_REPLACE"));
      m_SNMPValidateButton.setText(SalsaResource.getString("BUTTON_VALIDATE"));

      LayoutUtilities.adjustAllPreferredSizesForLineWrap(this);
      
      add(snmp_panel, gbConstraints);

   }
  
   /**
    * retrieves the SNMP destinations from the DomainNode object.
    * If none exist i.e the size of the vector is 0 then the table model is 
    * set to an empty table.
    */
   private void callGetAlertSettings(){

      int     idx = 0, idx1 = 0;

      AlertSetting[]  alertSettings = m_DomainNode.getAlertSettings();

      // With no settings the vector stays empty and the table starts with no rows.
      if ( (alertSettings == null) || (alertSettings.length == 0) )
      {
         return;
      }
       
      for(int i = 0; i < alertSettings.length ; i++)  
      {
         // type 1 is an SNMP alert
         if(alertSettings[i].getType() == 1)
         {
            Object obj = alertSettings[i].getDestination();
            m_SNMPDestV.addElement(obj);
         }
      }
   } 
  /** hooks up all the listeners to the UI.
   */         
   private void setupListeners()
   {
      // this component 
      m_SNMPAddButton.addActionListener(this);
      m_SNMPReplaceButton.addActionListener(this);
      m_SNMPDeleteButton.addActionListener(this);
      m_SNMPValidateButton.addActionListener(this);
      
      // One key listener instance is shared by the table and both text fields and branches on the
      // event source; the same holds for the text focus listener.
      AlertUIKeyListener akl = new AlertUIKeyListener();
      AlertUITableFocusListener aufl = new AlertUITableFocusListener();
      AlertUITextFocusListener auft = new AlertUITextFocusListener();
      

      //keyListener
      m_SNMPTable.addKeyListener(akl);
      m_SNMPTable.addFocusListener(aufl);
      

      m_SNMPCommunityTextField.addKeyListener(akl);
      m_SNMPDestinationTextField.addKeyListener(akl);

      m_SNMPCommunityTextField.addFocusListener(auft);
      m_SNMPDestinationTextField.addFocusListener(auft);
      
   }

  
  
   /* 
   * Adds an alert when the destination is not empty; a blank community
   * defaults to public. Duplicate entries are rejected.
   */
   private void addSNMPAlert()
   {
      // The flag is set before any check, so a blank destination or a duplicate still counts as a
      // change. Example: community "  " with destination "host1" is stored as ("public", "host1").
      // A blank destination adds nothing but still resets the fields.
      m_AlertsUpdated = true;
    
      String tempString = m_SNMPCommunityTextField.getText().trim();

      if(tempString.length() == 0)
         tempString = PUBLIC_COMM;

      String tempString2 = m_SNMPDestinationTextField.getText().trim();
      if(tempString2.length() > 0)
      {
         SNMPDestination address = new SNMPDestination(tempString, tempString2);
      
       	 // The modal duplicate dialog returns with the typed text left in place so the user can
       	 // correct it.
       	 if(m_SNMPTableModel.contains(address))
         {
            m_SNMPCommunityTextField.requestFocus();

            String dup_title = Resource.getString("ALERT_SNMP_ALEADY_EXIST_TITLE");
            String dup_text = Resource.getString("ALERT_SNMP_ALEADY_EXIST_TEXT");
            MessagePanel dialog = new MessagePanel( dup_title, 
                                                    dup_text, 
                                                    3, 
                                                    DialogPanel.ButtonOption.OK);
         
	         dialog.showDialog(m_Parent,true);		 
	         return;
         }

         m_SNMPTableModel.addSNMPAlert(address);

      }

      /* 
      clear all fields and disable buttons until valid data is entered
      and selected.
      */
      m_SNMPListSelectionModel.clearSelection();

      // Resetting the text and both baselines puts the form back to its starting state; clearing
      // the selection just before this does not change m_SelectedSNMPRow, since the selection
      // listener ignores row -1.
      m_SNMPCommunityTextField.setText(PUBLIC_COMM);
      m_OriginalCommunityText = "";

      m_SNMPDestinationTextField.setText("");
      m_TrapDest = "";

    
      m_SNMPCommunityTextField.requestFocus();
    
      // All buttons stay off until the key or focus listeners see new input.
      m_SNMPValidateButton.setEnabled(false);
      m_SNMPDeleteButton.setEnabled(false);
      m_SNMPReplaceButton.setEnabled(false);
      m_SNMPAddButton.setEnabled(false);
   }

   /*
   * Replaces the selected alert when the destination is not empty; a blank
   * community defaults to public. Duplicate entries are rejected.
   */
   private void replaceSNMPAlert()
   {
      // The change flag is set before the selection check, so pressing Replace with no row
      // selected still marks the data changed.
      m_AlertsUpdated = true;
    
      String tempString = m_SNMPCommunityTextField.getText().trim();

      /* don't allow blank community names */
      if(tempString.length() == 0)
      {
         tempString = PUBLIC_COMM;
      }

      String ipString = m_SNMPDestinationTextField.getText().trim();

      // With no row selected, the method returns without clearing the fields or changing any
      // buttons.
      if(m_SelectedSNMPRow != -1)
      {
         if(ipString.length() > 0)
         {
            SNMPDestination address = new SNMPDestination(tempString, ipString);
	   
	    // The duplicate check runs against every row, including the selected one. Replacing a row
	    // with its own unchanged values therefore shows the duplicate dialog.
	    if(m_SNMPTableModel.contains(address))
            {
               m_SNMPCommunityTextField.requestFocus();

               String dup_title = Resource.getString("ALERT_SNMP_ALEADY_EXIST_TITLE");
               String dup_text = Resource.getString("ALERT_SNMP_ALEADY_EXIST_TEXT");
               MessagePanel dialog = new MessagePanel( dup_title, 
                                                    dup_text, 
                                                    3, 
                                                    DialogPanel.ButtonOption.OK);
         
	       dialog.showDialog(m_Parent,true);
	       return;
             }

            // Overwrites the selected row in place, so row order is kept.
            m_SNMPTableModel.replaceSNMPAlert(address, m_SelectedSNMPRow);
         }
      }
      else
      {
         // nothing selected: just return focus
         m_SNMPCommunityTextField.requestFocus();
         return;
      }

      /*
      clear fields.
      */

      m_SNMPListSelectionModel.clearSelection();
    
      m_SNMPCommunityTextField.setText(PUBLIC_COMM);
      m_OriginalCommunityText = "";

      m_SNMPDestinationTextField.setText("");
      m_TrapDest = "";
      
      m_SNMPCommunityTextField.requestFocus();
    
      m_SNMPValidateButton.setEnabled(false);
      m_SNMPDeleteButton.setEnabled(false);
      m_SNMPReplaceButton.setEnabled(false);
      m_SNMPAddButton.setEnabled(false);
   }
   
   /*
   * Note here that the deletion of any row in the SNMP table is allowed only if a
   * valid row is selected in the table.
   */
   private void deleteSNMPAlert()
   {
      // Without a selected row nothing changes, including m_AlertsUpdated.
      if(m_SelectedSNMPRow == -1)
      {
         //  Do Nothing / Set Focus
         m_SNMPCommunityTextField.requestFocus();
         return;
      }

      m_AlertsUpdated = true;
      // Removes the row at m_SelectedSNMPRow. The fields are then reset and the selection cleared,
      // so no stale row stays selected.
      m_SNMPTableModel.deleteSNMPAlert(m_SelectedSNMPRow);

      m_SNMPCommunityTextField.setText(PUBLIC_COMM);
      
      m_SNMPDestinationTextField.setText("");
      m_OriginalCommunityText = "";
      m_TrapDest = "";
      
      m_SNMPCommunityTextField.requestFocus();
    
      m_SNMPListSelectionModel.clearSelection();

      m_SNMPValidateButton.setEnabled(false);
      m_SNMPDeleteButton.setEnabled(false);
      m_SNMPReplaceButton.setEnabled(false);
      m_SNMPAddButton.setEnabled(false);
   }
   
   private void validateSNMPAlert()
   {
      MessageBox warning;
      String   title;
      String   text;
      
      String outStr = null;
      String outStr1 = null;
      
      // A blank destination shows a warning box, and when that box closes, focus returns to the
      // destination field.
      if(m_SNMPDestinationTextField.getText().trim().length()  == 0)
      {
         title  = SalsaResource.getString("ALERT_ADDRENTRY_ERROR_TITLE");
         text = SalsaResource.getString("SNMP_ADDRENTRY_ERROR");
         
         warning = new MessageBox(m_Parent, title, text, 2, 4, 10);
         warning.setVisible(true);
         warning.addWindowListener(new WindowAdapter()
         {
            public void windowClosed(WindowEvent evt)
            {
               m_SNMPDestinationTextField.requestFocus();
            }
         });
         return;
      }
      
      String tempStr = m_SNMPCommunityTextField.getText().trim();

      /* don't allow blank community names to be entered */
      if(tempStr.length() == 0)
      {
         tempStr = PUBLIC_COMM;
      }
      // Fills the shared table with the community (blank becomes public), the node name, a
      // timestamp and the test message text; the test thread receives it.
      m_SNMPContents.put ("CommunityKey", tempStr);

      String nameStr = m_DomainNode.getName();
      m_SNMPContents.put ("NodeNameKey", nameStr);

      String dateStr = m_AlertManager.getAlertSentTime (false);
      m_SNMPContents.put ("DateTimeKey", dateStr);

      String messageStr = SalsaResource.getString("ALERT_TEST_MESSAGE");
      m_SNMPContents.put ("MessageKey", messageStr);
      
      title = SalsaResource.getString("ALERT_VALIDATION_STARTED_TITLE");
      text = SalsaResource.getString("ALERT_VALIDATION_STARTED");
      
      // The listener is attached before setVisible so that its windowOpened handler runs and
      // starts the test thread when the box appears.
      m_SNMPMessageBox = new MessageBox(m_Parent, title, text, 3, 20, 10);
      m_SNMPMessageBox.addWindowListener(new SNMPMsgBoxListener());
      m_SNMPMessageBox.setVisible(true);
      m_SNMPCommunityTextField.requestFocus();
      
      // After the test starts, the buttons are restored: all four with a row selected, otherwise
      // only Add and Validate.
      if(m_SelectedSNMPRow != -1)
      {
         m_SNMPAddButton.setEnabled(true);
         m_SNMPReplaceButton.setEnabled(true);
         m_SNMPDeleteButton.setEnabled(true);
         m_SNMPValidateButton.setEnabled(true);
      }
      else
      {
         m_SNMPAddButton.setEnabled(true);
         m_SNMPReplaceButton.setEnabled(false);
         m_SNMPDeleteButton.setEnabled(false);
         m_SNMPValidateButton.setEnabled(true);
      } 
   }   
     
   /**
    * Starts the test thread only when the progress box opens, using the destination text at that
    * moment. A completion object gets this panel and the box.
    */
   private class SNMPMsgBoxListener extends WindowAdapter
   {
      SNMPTestNotifyThread m_SNMPTestNotifyThread = null; 

      public void windowOpened(WindowEvent evt)
      {
         SNMPTestNotifyComplete complete = null;
         complete = new SNMPTestNotifyComplete(m_Parent, 
                                               AlertUISNMPPanel.this, 
                                               m_SNMPMessageBox);
      
         m_SNMPTestNotifyThread = new SNMPTestNotifyThread(m_SNMPDestinationTextField.getText().trim(), 
                                                           m_SNMPContents, 
                                                           complete, 
                                                           m_AlertManager);
         m_SNMPTestNotifyThread.start();
      }
   
      /**
       * On a cancel while the thread is alive, this only drops the reference; the thread itself
       * runs until it returns. The flag is then reset to true for the next test.
       */
      public void windowClosed(WindowEvent evt)
      {
         if(m_CancelledByUser)
         {
            if(m_SNMPTestNotifyThread != null && m_SNMPTestNotifyThread.isAlive())
            {
               m_SNMPTestNotifyThread = null;
            }
         }
         
         m_CancelledByUser = true;
      }
   }
   
   
   /**
    * Copies the newly selected row into both fields and records them as baselines. Since the
    * fields now match the row, only Delete and Validate are enabled.
    */
   private class SNMPListSelectionListener implements ListSelectionListener
   {
      public void valueChanged(ListSelectionEvent e)
      {
         int selectedRow;
         
        
         // Skips the copy once after the key listener cleared a selected row's fields, so the
         // cleared fields are not refilled, and also when the table is empty.
         if(m_NoTextFieldUpdate == false && m_SNMPTable.getRowCount() > 0)
         {
            //SNMP Selection Change.
            selectedRow = m_SNMPTable.getSelectedRow();
        
            if(selectedRow != -1)
            {
               m_SelectedSNMPRow = selectedRow;

               m_SNMPCommunityTextField.setText(m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getCommunity());
            
               m_SNMPDestinationTextField.setText(m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getTrapDestination());
               m_OriginalCommunityText = m_SNMPCommunityTextField.getText().trim();
               m_TrapDest = m_SNMPDestinationTextField.getText();
               
               m_SNMPReplaceButton.setEnabled(false);
               m_SNMPAddButton.setEnabled(false);
               m_SNMPDeleteButton.setEnabled(true);
               m_SNMPValidateButton.setEnabled(true);
            }
         }
         
         m_NoTextFieldUpdate = false;
      }
   }
  

   /* Updates the row selection and the button states on key release */
  
   private class AlertUIKeyListener extends KeyAdapter
   {
      /**
       * Up and Down keys in the table re-assert the current row selection. Keys in either text
       * field recompute the buttons and m_SelectedSNMPRow.
       */
      public void keyReleased(KeyEvent e)
      {
         String community = "";
         String trap_dest = "";
         int selected_row = 0;
         Object c = e.getSource();
         
           
         if(c == m_SNMPTable)
         {
            if(e.getKeyCode() == KeyEvent.VK_UP ||  e.getKeyCode() == KeyEvent.VK_DOWN)
            {
               selected_row = m_SNMPTable.getSelectedRow();
             
               if(selected_row  == -1) 
               {
                  return;
               }
                
               try
               {
                  // An invalid row index throws here; the error is only traced, and the selection
                  // stays unchanged.
                  m_SNMPTable.setRowSelectionInterval(selected_row , selected_row);
               }
               catch(IllegalArgumentException ex)
               {
                  if(Trace.isTracing(43))
                  {
                     Trace.println(43, "Error while trying to select row: " + selected_row + " in the SNMP table.\n" + ex);
		  }
	       }


            }
         }
         else if((c == m_SNMPCommunityTextField) || (c == m_SNMPDestinationTextField))
         {
            // Here community holds the edited field's trimmed text and trap_dest holds that
            // field's baseline: the selected row's value, or the stored snapshot when no row is
            // selected.
            selected_row = m_SNMPTable.getSelectedRow();
            
            if(c == m_SNMPCommunityTextField)
            {
               community = m_SNMPCommunityTextField.getText().trim();
               if(selected_row > -1)
               {
                  trap_dest = m_SNMPTableModel.getAlert(selected_row).getCommunity().trim();
               }
               else
               {
                  trap_dest = m_OriginalCommunityText;
               }
            }
            else
            {
               community = m_SNMPDestinationTextField.getText().trim();
               if(selected_row > -1)
               {
                  trap_dest = m_SNMPTableModel.getAlert(selected_row).getTrapDestination().trim();
               }
               else
               {
                  trap_dest = m_TrapDest;
               }
            }

               
            if(selected_row == -1)
            {
               // No row selected. Example: the community field still reads "public", which matches
               // its baseline, and the destination is empty, so everything is disabled. Typing
               // "host1" as destination enables only Add and Validate.
               if((community.length() == 0) || (community.equals(trap_dest) && m_SNMPDestinationTextField.getText().trim().length() == 0))
               {
                  m_SNMPValidateButton.setEnabled(false);
                  m_SNMPDeleteButton.setEnabled(false);
                  m_SNMPReplaceButton.setEnabled(false);
                  m_SNMPAddButton.setEnabled(false);
               }
               else if(m_SNMPDestinationTextField.getText().trim().length() != 0)
               {
                  if(m_SNMPDestinationTextField.getText().trim().length() == 0)
                  {
                     //do nothing
                  }
                  else
                  {
                     m_SNMPAddButton.setEnabled(true);
                     m_SNMPReplaceButton.setEnabled(false);
                     m_SNMPDeleteButton.setEnabled(false);
                     m_SNMPValidateButton.setEnabled(true);
                  }
               }
            }
            else
            {
               // Row selected. An emptied field, or a community unchanged with an empty
               // destination, disables everything and marks the next selection event to leave the
               // fields alone. A non-empty destination with a non-empty community enables all four
               // buttons.
               if((community.length() == 0) || (community.equals(trap_dest) && m_SNMPDestinationTextField.getText().trim().length() == 0))
               {
                  m_SNMPValidateButton.setEnabled(false);
                  m_SNMPDeleteButton.setEnabled(false);
                  m_SNMPReplaceButton.setEnabled(false);
                  m_SNMPAddButton.setEnabled(false);
                  m_NoTextFieldUpdate = true;
               }
               else if(m_SNMPDestinationTextField.getText().trim().length() != 0)
               {
                  if((m_SNMPDestinationTextField.getText().trim().length() == 0) || (m_SNMPCommunityTextField.getText().trim().length() == 0))
                  {
                     //do nothing
                  }
                  else
                  {
                     m_SNMPAddButton.setEnabled(true);
                     m_SNMPReplaceButton.setEnabled(true);
                     m_SNMPDeleteButton.setEnabled(true);
                     m_SNMPValidateButton.setEnabled(true);
                  }
               }
            }

            // Copies the table's selection, which can be -1, into the shared row index used by
            // replace and delete.
            m_SelectedSNMPRow = selected_row;
         }
      }
   }
  
   /**
    * On focus, the table re-syncs with the fields. If the fields no longer match the row at
    * m_SelectedSNMPRow, the row is toggled off and back on, and the second toggle fires the
    * selection listener to reload that row. With no selection and rows present, row 0 is selected.
    */
   private class AlertUITableFocusListener extends FocusAdapter
   {

      public void focusGained(FocusEvent e)
      { 
         int selected_row;
       
         selected_row = m_SNMPTable.getSelectedRow();
         
         
         if(selected_row != -1)
         {
            if( ! (m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getCommunity().equals(m_SNMPCommunityTextField.getText())  
               && m_SNMPTableModel.getAlert(m_SelectedSNMPRow).getTrapDestination().equals(m_SNMPDestinationTextField.getText())) )  
            {
               m_SNMPTable.changeSelection(selected_row, 0, true, false);
               m_SNMPTable.changeSelection(selected_row, 0, true, false);
            }
         }
         else
         {
            if(m_SNMPTableModel.getRowCount() > 0)
            {
               m_SNMPTable.changeSelection(0, 0, false, false);
            }
         }
      }
   }
   
  
   private class AlertUITextFocusListener extends FocusAdapter
   {
      public void focusGained(FocusEvent e)
      {
         // The first focus with an empty baseline records the current text as the baseline. A
         // later focus with both fields filled and the community text differing from its baseline
         // enables Add and Validate and disables Replace and Delete.
         if(e.getSource() == m_SNMPCommunityTextField && m_OriginalCommunityText.length() == 0)
         {
            m_OriginalCommunityText = m_SNMPCommunityTextField.getText().trim();
         }
         else if(e.getSource() == m_SNMPCommunityTextField &&
        		 m_SNMPCommunityTextField.getText().trim().length() != 0 &&
        		 m_SNMPDestinationTextField.getText().trim().length() != 0 &&
        		 !(m_OriginalCommunityText.equals(m_SNMPCommunityTextField.getText().trim())))
         {
        	 m_SNMPAddButton.setEnabled(true);
        	 m_SNMPReplaceButton.setEnabled(false);
        	 m_SNMPDeleteButton.setEnabled(false);
        	 m_SNMPValidateButton.setEnabled(true);
         }

         // Same rule for the destination field, except that an edited destination also enables
         // Replace and Delete when a row is selected.
         if(e.getSource() == m_SNMPDestinationTextField && m_TrapDest.length() == 0)
         {
            m_TrapDest = m_SNMPDestinationTextField.getText().trim();
         }
         else if(e.getSource() == m_SNMPDestinationTextField && 
        		 m_SNMPDestinationTextField.getText().trim().length() != 0 &&
        		 m_SNMPCommunityTextField.getText().trim().length() != 0 &&
          	  	!(m_TrapDest.equals(m_SNMPDestinationTextField.getText().trim())))
         {
        	 if(m_SelectedSNMPRow > -1)
             {
                 m_SNMPAddButton.setEnabled(true);
                 m_SNMPReplaceButton.setEnabled(true);
                 m_SNMPDeleteButton.setEnabled(true);
                 m_SNMPValidateButton.setEnabled(true);
             }
             else
             {
                 m_SNMPAddButton.setEnabled(true);
                 m_SNMPReplaceButton.setEnabled(false);
                 m_SNMPDeleteButton.setEnabled(false);
                 m_SNMPValidateButton.setEnabled(true);
             }
         }
         
      }
   }
}
