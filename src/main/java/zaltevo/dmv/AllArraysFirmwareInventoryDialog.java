/*
 * Shows a firmware inventory report for one storage array picked from a combo box, and lets the
 * user save that report to a text file. The constructor builds the layout, then hands a
 * busy-window task that fills the combo with eligible arrays and fetches the report for the
 * selection. Picking another array in the combo runs the fetch again in a new task. The report, or
 * a fallback "not available" text, is kept in m_Text, which feeds both the text pane and Save As.
 * Saving opens a file chooser, and the chooser's close listener writes m_Text on a background
 * thread.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.services.sa.FirmwareInventoryService;
import zaltevo.services.sa.ServiceException;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.GlobalProperties;
import zaltevo.shared.GlobalPropertyNotInitializedException;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.util.BackgroundTaskAdapter;
import zaltevo.v1084api04.shared.AbstractTaskAdapter;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.ExtensionFileFilter;
import zaltevo.v1084api04.shared.PMJFileChooser;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.shared.wizard.ParentModalDialogV2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.plaf.ComponentUI;

/**
 * Listens to its own Save As and Close buttons as an ActionListener, and to the array combo as an
 * ItemListener.
 */
public class AllArraysFirmwareInventoryDialog extends ParentModalDialogV2 implements ActionListener, ItemListener
{
    private NodeProvider m_NodeProvider = null;
    private DomainNode m_SelectedNode = null;
    private Window m_ParentWindow = null;
    private HelpBroker m_HelpBroker = null;
    private ContentPanel m_MainPanel = new ContentPanel();
    private JButton m_SaveAsButton = null;
    private JScrollPane m_ScrollPane = null;
    private JTextPane m_TextPane = null;
    /**
     * Holds the report text most recently shown. Save As writes this field, not the pane's
     * contents, so it must be assigned before the pane text is set.
     */
    private String m_Text = null;
    private PMJFileChooser m_PMChooser = null;
    private JComboBox m_StorageArrayCombo = null;
    private BusyWindow m_BusyWindow = null;
    /**
     * Three spaces, repeated to pad label columns in the fallback text; the monospaced pane font
     * keeps those columns aligned.
     */
    public static final String INDENT = "   ";
    /**
     * The last combo entry whose report was requested. itemStateChanged compares the new
     * selection's world-wide name against it to skip refetching the same array.
     */
    ArrayNode m_OldSelectedItem = null;
    
    
    public AllArraysFirmwareInventoryDialog(Window parent, NodeProvider nodeProvider, DomainNode selectedNode, HelpBroker helpBroker)
    {
        super(parent, DialogPanel.ButtonOption.CLOSE, null);
        setTitle(Resource.getString("FIRMWARE_INVENTORY_TITLE"));

        m_ParentWindow = parent;
        m_NodeProvider = nodeProvider;
        m_HelpBroker = helpBroker;
        m_SelectedNode = selectedNode;

        // Must run before the task below, because setComboValues and setTextInTextPane both use
        // the combo and text pane created here.
        setupMainScreenDialog();
        
        m_BusyWindow = new BusyWindow(parent);
        // The dialog is not shown here; success() makes it visible once the combo and report have
        // been loaded.
        new AbstractTaskAdapter(this, m_BusyWindow)
        {                           
            public void performOp() throws Exception
            {
            	// Must come before setTextInTextPane, which reads the combo's selected item to
            	// decide which array to query.
            	setComboValues();
            	setTextInTextPane();
            }
            
            public void passwordCancel()
            {
            }
            
            public void success()
            {
                super.success();
                AllArraysFirmwareInventoryDialog.this.setVisible(true);
            }
        }.start();
        
    }
    
    /**
     * Adds an ArrayNode to the combo for each provider node of type 2 that is manageable,
     * supported and has status 3 or 2. It then selects the entry for m_SelectedNode and records
     * that entry as m_OldSelectedItem. An exception from one node is logged, that node is skipped,
     * and the loop moves on to the rest.
     */
    private void setComboValues()
    {
    	SADeviceNode saNode = null;
    	ArrayNode arrayNode = null;
    	ArrayNode selectedArrayNode = null;
    	for (DomainNode node : m_NodeProvider.getNodes())
    	{
    		// node type 2: storage array
    		if (node.getNodeType() == 2) 
    		{    		
    			saNode = (SADeviceNode) node;
    			try
    			{
    				if(!saNode.isArrayUnmanageable() && !saNode.isUnsupportedArray() && (saNode.getStatus() == 3 || saNode.getStatus() == 2))
    				{
    					arrayNode = new ArrayNode(saNode);
    					m_StorageArrayCombo.addItem(arrayNode);
    					// Compares by reference, so only the very node object passed to the
    					// constructor is matched.
    					if (saNode == m_SelectedNode)
        					selectedArrayNode = arrayNode;
    				}
    			}
    			catch (Exception e)
    			{
    				Trace.println(79, Level.SEVERE, "Unexpected exception when initializing Firmware Inventory for array " + saNode.getName());
    				Trace.printStackTrace(79, Level.SEVERE, e);
    			}
    		}    	
    	}
    	// When no node or a non-array node was passed in, no explicit selection is made here and
    	// m_OldSelectedItem stays null.
    	if(m_SelectedNode != null)
    	{
    		if(m_SelectedNode.getNodeType() == 2)
    		{
    			// The given array was filtered out above (for example it is unmanageable), so the
    			// first entry is selected instead. If the combo is empty, the else branch selects
    			// null.
    			if(selectedArrayNode == null && m_StorageArrayCombo.getItemCount()>0)
    			{
    				m_StorageArrayCombo.setSelectedItem(m_StorageArrayCombo.getItemAt(0));
    				m_OldSelectedItem = (ArrayNode)m_StorageArrayCombo.getItemAt(0);
    			}
    			else
    			{
    				m_StorageArrayCombo.setSelectedItem(selectedArrayNode);
    				m_OldSelectedItem = selectedArrayNode;
    			}
    		}
    	}
    	// Registered only after filling and selecting, so these programmatic changes do not
    	// trigger itemStateChanged and a second fetch.
    	m_StorageArrayCombo.addItemListener(this);
    }


    // Setup the main screen of this dialog.
    private void setupMainScreenDialog()
    {
    	GroupLayout layout = null;
    	JLabel arrayComboLabel = null;
    	JLabel textPaneLabel = null;    	
    	                
        // create buttons
        m_SaveAsButton = createButton(Resource.getString("FIRMWARE_INVENTORY_SAVE_AS"), Resource.getChar("FIRMWARE_INVENTORY_SAVE_AS_MNEMONIC"));
        JButton helpButton = this.addHelpButton(m_HelpBroker);
        
        m_SaveAsButton.addActionListener(this);
        
        // Create main panel
        m_MainPanel.setOpaque(false);
        setContentPanel(m_MainPanel);
        layout = new GroupLayout(m_MainPanel);
        m_MainPanel.setLayout(new GridBagLayout());
        m_MainPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));

        arrayComboLabel = new JLabel(Resource.getString("FIRMWARE_INVENTORY_ARRAY_LABEL"));
        arrayComboLabel.setOpaque(false);
        arrayComboLabel.setDisplayedMnemonic(Resource.getChar("FIRMWARE_INVENTORY_ARRAY_MNEMONIC"));
        
        m_StorageArrayCombo = new JComboBox();
        m_StorageArrayCombo.setOpaque(false);
        m_StorageArrayCombo.setMaximumSize(new Dimension(225, 40));
                        
        arrayComboLabel.setLabelFor(m_StorageArrayCombo);
        setInitialFocusTo(m_StorageArrayCombo);
        
        // Tracks the viewport width only while the preferred width fits. Wider report lines are
        // therefore not wrapped, and the horizontal scrollbar appears instead; with no parent it
        // tracks the width.
        m_TextPane = new JTextPane()
        {          
            public boolean getScrollableTracksViewportWidth()
            {
                Component parent = getParent();
                ComponentUI ui = getUI();
                return parent != null ? (ui.getPreferredSize(this).width <= parent.getSize().width) : true;
            }
        };
        m_TextPane.setMargin(new Insets(3,3,3,3));
        // A fixed-width font keeps the report's space-padded columns lined up.
        m_TextPane.setFont(new Font("Monospaced", Font.PLAIN, 12));
        m_TextPane.setEditable(false);
        
        textPaneLabel = new JLabel(Resource.getString("FIRMWARE_INVENTORY_LABEL"));
        textPaneLabel.setOpaque(false);
        textPaneLabel.setDisplayedMnemonic(Resource.getChar("FIRMWARE_INVENTORY_MNEMONIC"));
        
        m_ScrollPane = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        textPaneLabel.setLabelFor(m_ScrollPane);
        m_ScrollPane.getViewport().add(m_TextPane);
        
        // Horizontally, the label and combo share one row; the pane label and the scroll pane
        // stack below them, and the scroll pane can grow to Short.MAX_VALUE.
        layout.setHorizontalGroup(
        		layout
        		.createParallelGroup()
        		.addGroup(
        				layout
        				.createSequentialGroup()
        				.addComponent(arrayComboLabel)
        				.addGap(6)
        				.addComponent(m_StorageArrayCombo)
        				)
        				.addGap(12)        		   
        				.addComponent(textPaneLabel)
        				.addGap(6)
        				.addComponent(m_ScrollPane, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        				);
        
        // Vertically, the label and combo are baseline-aligned in one row, then a 12-pixel gap,
        // the pane label, and the stretchable scroll pane.
        layout.setVerticalGroup(
        		layout
        		.createSequentialGroup()
        		.addGroup(
        				layout
        				.createParallelGroup(GroupLayout.Alignment.BASELINE)
        				.addComponent(arrayComboLabel)
        				.addGap(6)
        				.addComponent(m_StorageArrayCombo)
        				)
        				.addGap(12)
        				.addComponent(textPaneLabel)
        				.addGap(6)        				
        				.addComponent(m_ScrollPane, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        				);

        m_MainPanel.setLayout(layout);

        // Enable help...
        if (m_HelpBroker != null)
        {
            m_HelpBroker.enableHelpKey(this, Resource.getString("HELP_FIRMWARE_INVENTORY"), null);
            m_HelpBroker.enableHelpOnButton(helpButton, Resource.getString("HELP_FIRMWARE_INVENTORY"), null);
        }
        m_MainPanel.setHelpString(Resource.getString("HELP_FIRMWARE_INVENTORY"));

        // Dispose the dialog when it is closed.
        super.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        // Starting size of 800 by 700 pixels; the scroll pane absorbs the extra space.
        this.setPreferredSize(new Dimension(800, 700));
    }

    /**
     * Looks up the device coupler by the selected array's world-wide name, then asks the service
     * broker for "FirmwareInventoryService" on that coupler. The service's report goes into m_Text
     * and the pane. A null selection, a ServiceException, a null coupler or a null service each
     * fall back to the not-available text instead.
     */
    private void setTextInTextPane()
    {
        DeviceCoupler coupler = null;
        ArrayNode arrayNode = null;
        boolean notAvailable = false;
        FirmwareInventoryService service = null;
        // Clears the previous report, so a failed lookup never leaves another array's report in
        // m_Text for Save As.
        m_Text = new String();
            
		// Get service for device
        try
        {
			arrayNode = (ArrayNode)m_StorageArrayCombo.getSelectedItem();
			if(arrayNode != null && arrayNode.getSaNode() != null)				
				coupler = m_NodeProvider.getServiceBroker().getDeviceCouplerForArrayWwn(arrayNode.getSaNode().getWorldWideName());
			else
				notAvailable = true;
        }
        catch (ServiceException e)
        {
            Trace.println(79, Level.SEVERE, "FirmwareInventory - loadDeviceCoupler: node " + getName() + ", error code: " + e.getErrorCode());
            Trace.printStackTrace(79, Level.SEVERE, e);
            notAvailable = true;
        }

        // notAvailable covers a missing selection and the exception; the null-coupler check covers
        // a broker that returned nothing.
        if (notAvailable || coupler == null)
        {
        	setFirmwareInventoryNotAvailableText(arrayNode);
        	m_TextPane.setText(m_Text);
        	// scroll to the top of the text pane
        	m_TextPane.setCaretPosition(0);
        	// Keeps keyboard focus off the scroll pane, the same as in the other two branches.
        	m_ScrollPane.setFocusable(false);
            return;
        }

        service = (FirmwareInventoryService) m_NodeProvider.getServiceBroker().getServiceForDevice("FirmwareInventoryService", coupler);
        	
        if (service != null)
        {
            m_Text = service.getFirmwareInventory();
	   	    m_TextPane.setText(m_Text);
	   	    m_TextPane.repaint();
	   	    // scroll to the top of the text pane
	   	    m_TextPane.setCaretPosition(0);
	   	 	m_ScrollPane.setFocusable(false);
        }
        else
        {
        	setFirmwareInventoryNotAvailableText(arrayNode);
        	m_TextPane.setText(m_Text);
        	// scroll to the top of the text pane
        	m_TextPane.setCaretPosition(0);
        	m_ScrollPane.setFocusable(false);
        }		   
    }


    /**
     * Shows or hides the Firmware Inventory Dialog
     *
     * @param visible
     */
    public void setVisible(boolean visible)
    {
    	super.setVisible(visible);    	
    }
 
    /**
     * JComboBox sends DESELECTED for the old entry and SELECTED for the new one; only SELECTED is
     * handled. For example, switching from array A to array B, whose names differ, starts a new
     * fetch, while reselecting A does nothing.
     */
    public void itemStateChanged(ItemEvent event)
    {
    	Object source = event.getSource();    	
    	boolean isSameItem = false;
    	if (source == m_StorageArrayCombo) 
    	{
    		if(event.getStateChange() == ItemEvent.SELECTED)    		
    		{
    			ArrayNode currentNode = (ArrayNode)m_StorageArrayCombo.getSelectedItem();    		
    			Trace.println(79, Level.INFO, currentNode.toString());
    			if(m_OldSelectedItem != null && currentNode != null)
    				isSameItem = currentNode.getSaNode().getWorldWideName().equals(m_OldSelectedItem.getSaNode().getWorldWideName());
    			// Updated before the fetch is started, so the next event compares against this
    			// entry even while the fetch is still running.
    			m_OldSelectedItem = currentNode;
    			if(!isSameItem)
    			{
    				Trace.println(79, Level.INFO, "FirmwareInventory - Inside itemStateChanged");
    				// A fresh busy window owned by this dialog rather than by the original parent
    				// window.
    				m_BusyWindow = new BusyWindow(this);
    				new AbstractTaskAdapter(this, m_BusyWindow)
					{    		
						public void performOp() throws Exception
						{
							setTextInTextPane();
						}

						public void passwordCancel()
						{
						}

						public void success()
						{
							super.success();
						}
					}.start();
					
    			}
    		}//ItemEvent.SELECTED
    	}
    }
    
    /**
     * Handles the Save As and Close buttons.
     *
     * @param evt The java.awt.event.ActionEvent to process.
     */
    public void actionPerformed(ActionEvent evt)
    {
        // Save As is matched by the source button, and Close by the panel's close action command.
        Object object = evt.getSource();
        String actionCommand = evt.getActionCommand();

        if (object == m_SaveAsButton)
        {
            saveFirmwareInventory();
        }
        else if (actionCommand == DialogPanel.CLOSE_LABEL)
        {
            super.closeWindow();
            // Firing WINDOW_CLOSING lets the DISPOSE_ON_CLOSE operation set in
            // setupMainScreenDialog dispose the dialog.
            this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }


    /**
     * Opens a file chooser that starts in the directory remembered from the last save, or with
     * null if the preference is absent. The chooser is kept in m_PMChooser because the close
     * listener reads the chosen directory and file from that field. The write itself happens
     * later, in PMJWindowListener.
     */
    private void saveFirmwareInventory()
    {
        // Save directory for the file chooser
        File saveFirmwareInventoryDir = (File) PreferenceStore.getInstance().get("zaltevo.v1084api04.sam.profile.FirmwareInventoryDialogSave_DIR");

        m_PMChooser = new PMJFileChooser(this, new PMJWindowListener(), saveFirmwareInventoryDir, 28);
        m_PMChooser.setTitle(Resource.getString("FIRMWARE_INVENTORY_FILE_CHOOSER_TITLE"));

        JFileChooser chooser = m_PMChooser.getPMJFileChooser();
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Adds a filter for the report file extension; it only narrows what the chooser lists.
        chooser.addChoosableFileFilter(
                                       new ExtensionFileFilter(Resource.getString("FIRMWARE_INVENTORY_FILE_FILTER_EXTENSION"),
                                                               Resource.getString("FIRMWARE_INVENTORY_FILE_CHOOSER_TITLE")));

        m_PMChooser.setVisible(true);
    }

    /**
     * An inner class, so it can reach m_PMChooser, m_Text and m_ParentWindow of the enclosing
     * dialog.
     */
    class PMJWindowListener extends WindowAdapter
    {
        /**
         * Invoked when a window has been closed as the result
         * of calling dispose on the window.
         *
         * @param evt the event to be processed
         */
        public void windowClosed(WindowEvent evt)
        {
            // Get the PMJFileChooser back from the event
            PMJFileChooser chooser = (PMJFileChooser) evt.getWindow();

            // Save only on the chooser's accept response
            if (chooser.getResponse() == 14)
            {
                // Spawn a background thread to do the file save
                new BackgroundTaskAdapter(m_ParentWindow)
                {
                    public void performOp() throws Exception
                    {
                        // Any exception from storing the directory, opening or writing the file is
                        // caught below, logged, and reported to the user.
                        try
                        {
                            // The directory is stored before the file is opened, so it is
                            // remembered even if the write then fails.
                            PreferenceStore.getInstance().put("zaltevo.v1084api04.sam.profile.FirmwareInventoryDialogSave_DIR", m_PMChooser.getDirectory());
                            // FileWriter replaces any existing file with the chosen name, and the
                            // writer is created with auto-flush on.
                            PrintWriter fileWriter = new PrintWriter(new FileWriter(m_PMChooser.getFile()), true);
                            try
                            {
                                fileWriter.print(m_Text);
                                fileWriter.flush();
                            }
                            finally
                            {
                                // Closing in finally releases the file handle even if print
                                // throws.
                                fileWriter.close();
                            }
                        }
                        catch (Exception e)
                        {
                            Trace.println(79, Level.ALL, "Exception occurred while writing Firmware Inventory data");
                            Trace.printStackTrace(79, Level.ALL, e);
                            // The error dialog is queued onto the Swing event thread, because this
                            // code runs on the background task's thread.
                            SwingUtilities.invokeLater(new Runnable()
                            {
                                public void run()
                                {
                                    (new MessagePanel(Resource.getString("FIRMWARE_INVENTORY_SAVE_ERROR_MSG_TITLE"),
                                                      Resource.getString("FIRMWARE_INVENTORY_ERROR_WRITING_FILE"),
                                                      2,
                                                      DialogPanel.ButtonOption.OK)).showDialog(AllArraysFirmwareInventoryDialog.this, true);
                                }
                            });
                        }
                    }

                    public void passwordCancel()
                    {
                    }
                }
                .start();
            }
        }
    }

    /**
     * Wraps an SADeviceNode so the combo can display it by name through toString while keeping the
     * node reachable for lookups.
     */
    private class ArrayNode
    {	
    	private SADeviceNode m_iSANode;
    	
    	public ArrayNode(SADeviceNode saNode)
    	{
    		m_iSANode = saNode;    		
    	}
    	    	
    	/**
    	 * An empty array name is shown with the unnamed-node label, so the combo never has a blank
    	 * entry.
    	 */
    	public String toString()
    	{
    		String name = null;
    		name = m_iSANode.getName();
			if (name.length() == 0)
			{
				name = Resource.getString("NODE_UNNAMED_NAME");
			}
    		return name;
    	}
    	
    	public SADeviceNode getSaNode()
    	{
    		return m_iSANode;
    	}
    	
    }
   
	/**
	 * Builds the fallback report in m_Text: a header, an application version line, the current
	 * date, the array name, and the not-available message. Fixed INDENT padding sets the label
	 * column widths.
	 */
	private void setFirmwareInventoryNotAvailableText(ArrayNode arrayNode)
	{
		m_Text = new String();
		m_Text = Resource.getString("FIRMWARE_INVENTORY_SANTRICITY_NAME");
		m_Text += "\n";
		m_Text += INDENT + Resource.getString("FIRMWARE_INVENTORY_SANTRICITY_VERSION") + INDENT + INDENT + INDENT + INDENT + INDENT;
		try
		{
			// If the version property is uninitialized, the exception is logged and the version
			// value is left blank; the rest of the text is still built.
			m_Text += GlobalProperties.getGlobalPropertyString(GlobalProperties.TOP_LEVEL_APP_VERSION);
		}
		catch (GlobalPropertyNotInitializedException e)
		{
			Trace.println(79, Level.SEVERE, "GlobalProperties.TOP_LEVEL_APP_VERSION is not initialized");
			Trace.printStackTrace(79, Level.SEVERE, e);
		}
		m_Text += "\n";
		m_Text += INDENT + Resource.getString("FIRMWARE_INVENTORY_REPORT_DATE") + INDENT + INDENT + INDENT + INDENT + INDENT; 
		long time = System.currentTimeMillis();
		// Date.toString formats the current time in the JVM's default time zone.
		m_Text += new Date(time).toString();
		m_Text += "\n";
		m_Text += "\n";
		m_Text += Resource.getString("FIRMWARE_INVENTORY_STORAGE_ARRAY");
		m_Text += "\n";
		m_Text += INDENT + Resource.getString("FIRMWARE_INVENTORY_STORAGE_ARRAY_NAME") + INDENT + INDENT + "  ";
		
		String arrayName = null;
		// A null arrayNode, for example from an empty combo, or a null name both fall back to the
		// unnamed-node label.
		if(arrayNode != null)
			arrayName = arrayNode.getSaNode().getName();
		if(arrayName == null)
			arrayName = Resource.getString("NODE_UNNAMED_NAME");
		
		m_Text += arrayName;
		m_Text += "\n";
		m_Text += "\n";
		m_Text += Resource.getString("FIRMWARE_INVENTORY_NOT_AVAILABLE");		
	}
}
