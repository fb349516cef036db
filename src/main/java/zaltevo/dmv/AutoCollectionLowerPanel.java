package zaltevo.dmv;

import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.v1084api04.shared.ExtensionFileFilter;
import zaltevo.v1084api04.shared.PMJFileChooser;
import zaltevo.v1084api04.shared.QuickHelpLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel that lets the user choose the destination folder for the automatically
 * collected support bundles.
 * 
 * The panel contains:
 * - a radio button and a read-only text field showing the default location
 * - a radio button, a text field and a Browse... button for a user-selected location
 * - a label showing the file name pattern used for the support bundles
 * - a quick help label
 * 
 * The initial selection is taken from the preference store path: if it is empty or
 * equal to the default path, the default location is selected, otherwise the stored
 * path is shown in the alternate field and the alternate location is selected.
 * 
 * Parents can read the chosen folder with {@link #getCurrentPath()} and check it with
 * {@link #isAlternateLocationValid()}. Validity changes are reported through an
 * {@link AutoCollectionListener}.
 */
public class AutoCollectionLowerPanel extends JPanel implements ActionListener
{
	
	/**
	 * Interface to enable/disable the OK button in the caller dialog
	 */
	public interface AutoCollectionListener
	{
		/**
		 * Called with false while the alternate location is selected but its field is empty or
		 * holds the placeholder, and with true when the default location is chosen or the
		 * alternate field holds other text.
		 */
		void validityChanged(boolean valid);
	}
	
	/**
	 * Text field for a user-provided path
	 */
	private JTextField	m_AlternateFolder 		= new JTextField();	
	
	/**
	 * The default path
	 */
	private String		m_DefaultFolderName 	= new String();	
	
	/**
	 * Read-only text field showing the default path
	 */
	private JTextField	m_DefaultFolder 		= new JTextField();	
	

	/**
	 * File name label
	 */
	private JLabel 		m_FilenamePattern 		= new JLabel();

	/**
	 * Radio button for the default location
	 */
	private JRadioButton	m_DefaultRadioButton 	= new JRadioButton();
	
	/**
	 * Radio button for the alternate location
	 */
	private JRadioButton	m_AlternateRadioButton 	= new JRadioButton();
	
	/**
	 * Enabled only while the alternate radio button is selected; the constructor and
	 * actionPerformed keep this in step.
	 */
	private JButton			m_BrowseButton 			= new JButton();

	/**
	 * PMJFileChooser
	 */
	private PMJFileChooser	m_Chooser;
	
	/**
	 * Last folder chosen in the file chooser
	 */
	private String		m_PathBeforeCommit;
	
	/**
	 * Owner window for the folder chooser.
	 */
	private Window 		m_Parent;
	
	private AutoCollectionListener 	m_AutoCollectionListener;
	
	private QuickHelpLabel			m_QuickHelp;
	
	
	/**
	 * Preferred width in pixels of both folder text fields; GroupLayout lets them shrink to
	 * FOLDER_MIN_SIZE and grow to FOLDER_MAX_SIZE.
	 */
	private static final int	FOLDER_DEFAULT_SIZE		= 369;
	private static final int	FOLDER_MIN_SIZE			= 175;
	private static final int	FOLDER_MAX_SIZE			= 800;

	/**
	 * Left gap in pixels that places each folder field under its radio button's text.
	 */
	private static final int	FOLDER_INDENTATION		= 20;
	
	/**
	 * The public constructor, called by the parent dialogs.
	 * 
	 * @param parent
	 */
	public AutoCollectionLowerPanel(Window parent)
	{
		m_Parent = parent;
		
		// Builds the components, picks the initial radio button from the preference store and lays
		// the panel out; no listener is set yet, so nothing is reported during construction.
		setUpSupportDataLocations();
	}
	
	/**
	 * 
	 * @param listener
	 */
	public void setAutoCollectionListener(AutoCollectionListener listener) 
	{
		// fireValidityChanged skips notification while this is null.
		m_AutoCollectionListener = listener;
	}

	/**
	 * An implemented method from the ActionListener interface 
	 *
	 * @param event
	 */
	public void actionPerformed(ActionEvent event) 
	{
		Object source = event.getSource();

		if (source == m_BrowseButton) {
			setupFileChooser();
		}
		else if (source == m_DefaultRadioButton) 
		{
			// Disable the alt folder
			m_AlternateFolder.setEnabled(false);
			// The field and Browse are disabled together so only the selected location can be
			// edited.
			m_BrowseButton.setEnabled(false);
			
			m_DefaultFolder.setEnabled(true);
			
			// Enable the callers OK buttons
			fireValidityChanged(true);
		}
		else if (source == m_AlternateRadioButton) 
		{
			// Enable the alt folder
			m_AlternateFolder.setEnabled(true);
			m_BrowseButton.setEnabled(true);
			
			m_DefaultFolder.setEnabled(false);
			
			// If the field is still the default alternate then disable them.
			if( isAltLocationDefaultSelected() )
			{
				// The placeholder is not a path, so the caller's OK stays disabled until a folder
				// is typed or browsed to.
				fireValidityChanged(false);
			}
			else
			{
				fireValidityChanged(true);
			}
		}
	}
	
	
	/**
	 * This method is used by the parents 
	 * @return
	 */
	public String getCurrentPath()
	{
		if ( m_DefaultRadioButton.isSelected() )
		{
			// The path computed once at construction by getDefaultPath().
			return m_DefaultFolderName;
		}
		else // Must be alternate
		{
			// Returned as typed, which can be the placeholder or an empty string.
			return m_AlternateFolder.getText();
		}
	}
	

	/**
	 * This method is used by the parents to determine if the dialog can be closed or not
	 * @return
	 */
	public boolean isAlternateLocationValid()
	{
		// Checks whatever getCurrentPath() returns, so the default location is tested too. Valid
		// only for an existing, writable directory; a path naming a regular file fails the first
		// check.
		boolean valid = true;
		// Verify the validity of the current path
		File file = new File( getCurrentPath() );
		
		// First, ask if its directory
		boolean isDirectory = file.isDirectory();
		
		if ( !isDirectory ) {
			valid = false;		
		}
		else {
			// Now, check for existence.
			boolean exists = file.exists();
			
			if ( !exists ) {
				valid = false;		
			}
			else {
				// Lastly, write access
				boolean canWrite = file.canWrite();
				
				if (!canWrite) {
					valid = false;		
				}
			}
		}
		return valid;
	}
 
	/**
	 * Virtual method
	 * @return String filename pattern 
	 */
	protected String getFilenamePattern()
	{
		// Overridable; subclasses can show a different file name pattern.
		return Resource.getString("AUTO_COLLECTION_DEFAULT_FILENAME");
	}
	
	/**
	 * Virtual method
	 * @return String default path
	 */
	protected String getDefaultPath()
	{
		return CollectSupportDataUtils.getAutoSupportDataCollectionDefaultPath();
	}
	
	/**
	 * Virtual method
	 */
	protected void setBorder()
	{
		// Now put a border around it
        TitledBorder tb = new TitledBorder(BorderFactory.createEtchedBorder());
        
        // Called from setUpSupportDataLocations() after the layout is set; subclasses can override
        // it to replace the titled border.
        setBorder( new TitledBorder(
        		BorderFactory.createTitledBorder(tb, Resource.getString("AUTO_COLLECTION_FOLDER_LOCATION"),
                TitledBorder.LEFT, TitledBorder.DEFAULT_POSITION, (Font)UIManager.get("Label.font"), Color.BLACK)));
	}
	
	/**
	 * Virtual function
	 * @return String the preference store path for the panel
	 */
	protected String getPreferenceStorePath() 
	{
		// An empty string means nothing is stored; the constructor then selects the default
		// location.
		return CollectSupportDataUtils.getAutoSupportDataCollectionFilePath();
	}
	
	/**
	 * 
	 * @param valid
	 */
	private void fireValidityChanged(boolean valid)
	{
		// Without a listener, validity changes are dropped.
		if (m_AutoCollectionListener != null) {
			m_AutoCollectionListener.validityChanged(valid);
		}
	}
	
	/**
	 * Sets up the default location for the auto-collected SupportData. 
	 * If the auto-collected SupportData location exists in the preference store, it will be used.
	 */
	private void setUpSupportDataLocations()
	{
		// Shared by both folder fields so they match the surrounding labels.
		Font font = (Font)UIManager.get("Label.font");
		String defaultPath = new String();
		
		// Set up the top pane: the default location for logs
		JLabel label = new JLabel();
		
		// For grouping the radio buttons

        ButtonGroup bg = new ButtonGroup();
        
		// Placeholder for the alternate field when no alternate path is known; the focus, key and
		// radio handlers compare against this text.
		String alternateDefault = Resource.getString("AUTO_COLLECTION_ALTERNATE_DEFAULT");
        
		m_DefaultRadioButton.setText(Resource.getString("AUTO_COLLECTION_DEFAULT_LOCATION"));
		m_DefaultRadioButton.setMnemonic(Resource.getChar("AUTO_COLLECTION_DEFAULT_LOCATION_MNEMONIC"));
		
		// Selected by default; the preference block below may switch to the alternate button.
		m_DefaultRadioButton.setSelected(true);
		m_DefaultRadioButton.addActionListener(this);
		
		m_AlternateRadioButton.setText(Resource.getString("AUTO_COLLECTION_ALTERNATE_LOCATION"));
		m_AlternateRadioButton.setMnemonic(Resource.getChar("AUTO_COLLECTION_ALTERNATE_LOCATION_MNEMONIC"));
		
		m_AlternateRadioButton.addActionListener(this);
		
		// Add them to the radio group
		bg.add(m_DefaultRadioButton);
		// The group keeps exactly one button selected, so getCurrentPath() can treat "not default"
		// as alternate.
		bg.add(m_AlternateRadioButton);

		// Setup the folder header
		
        m_DefaultFolder.setFont(font);
        // Read-only
        m_DefaultFolder.setEditable(false);
        // Focusable though not editable, so keyboard users can reach and copy the default path.
        m_DefaultFolder.setFocusable(true);
        // Transparent and borderless so the default path reads like a label.
        m_DefaultFolder.setOpaque(false);
        m_DefaultFolder.setBorder(BorderFactory.createEmptyBorder());
        
        // Get the default path
		m_DefaultFolderName = getDefaultPath();

		// Display it in the default path panel
        m_DefaultFolder.setText(m_DefaultFolderName);

        
		// Setup the file name pattern in a tag
		m_FilenamePattern.setFocusable(true);
		m_FilenamePattern.setText(getFilenamePattern());

		label.setText(Resource.getString("AUTO_COLLECTION_FILENAME_LABEL"));
		// Ties the label to the pattern text for assistive technologies.
		label.setLabelFor(m_FilenamePattern);
		
		// Set up the quick help label, a disclaimer for the users.
		m_QuickHelp	= new QuickHelpLabel(Resource.getString("AUTO_COLLECTION_QUICK_HELP"));
		
		// Set up the bottom pane: the alternate location for the alternate log
		m_AlternateFolder.setEditable(true);
		m_AlternateFolder.setFocusable(true);
		m_AlternateFolder.setOpaque(true);
		m_AlternateFolder.setBorder(BorderFactory.createEtchedBorder());
		m_AlternateFolder.selectAll();
		m_AlternateFolder.setHorizontalAlignment(JTextField.LEFT);
		
		m_AlternateFolder.addFocusListener(
			new FocusListener()
			{
				public void focusGained(FocusEvent e)
				{
					// Clears the placeholder on focus so typing starts in an empty field; OK is
					// disabled because an empty field is not a path.
					if (m_AlternateFolder.getText().compareTo( Resource.getString("AUTO_COLLECTION_ALTERNATE_DEFAULT") ) == 0 ) {
						m_AlternateFolder.setText( "" );
						
						fireValidityChanged(false);
						repaint();
					}
					
				}
	
				public void focusLost(FocusEvent e)
				{
					if (m_AlternateFolder.getText().compareTo( Resource.getString("") ) == 0 ) {
						m_AlternateFolder.setText( Resource.getString("AUTO_COLLECTION_ALTERNATE_DEFAULT") );
						
						fireValidityChanged(false);
						repaint();
					}
				}
	
			}
		);
		
		
		// Update the validity as the user types.
		m_AlternateFolder.addKeyListener(
			new KeyAdapter()
			{
				// Only emptiness is checked on each key release; whether the folder exists is left
				// to isAlternateLocationValid().
				public void keyReleased(KeyEvent e)
				{
					// if the field is not empty then the enable the OK button, else disable
					if( m_AlternateFolder.getText().compareTo( "" ) == 0 ) 
					{
						fireValidityChanged(false);
						repaint();
					}
					else
					{
						fireValidityChanged(true);
						repaint();
					}					
				}
			}
		);

		// Three start states: nothing stored gives the default selected with the placeholder in
		// the alternate field; a stored path equal to the default selects the default; any other
		// stored path selects the alternate. The comparison is exact text, so a default path
		// differing only in case selects the alternate.
		if( getPreferenceStorePath().contentEquals( "" ) ) // No path known.
		{
			m_AlternateFolder.setText( alternateDefault );
			m_DefaultRadioButton.setSelected(true);					
			m_BrowseButton.setEnabled(false);
			m_AlternateFolder.setEnabled(false);
			m_DefaultFolder.setEnabled(true);
		}
		else 
		{
			// Some path known, determine if it is the default path
			if( getPreferenceStorePath().contentEquals( getDefaultPath() ) )
			{
				// If it is the same then set the default path check box.
				m_AlternateFolder.setText ( getDefaultPath() );
				// Here the alternate field holds the default path rather than the placeholder.
				m_DefaultRadioButton.setSelected(true);				
				m_BrowseButton.setEnabled(false);
				m_AlternateFolder.setEnabled(false);
				m_DefaultFolder.setEnabled(true);
			}
			else
			{
				// If it is not the same then set the alternate path check box.
				m_AlternateFolder.setText ( getPreferenceStorePath() );
				// setSelected fires no ActionEvent, so the enabled states are set by hand to match
				// what actionPerformed does.
				m_AlternateRadioButton.setSelected(true);
				m_BrowseButton.setEnabled(true);
				m_AlternateFolder.setEnabled(true);
				m_DefaultFolder.setEnabled(false);
			}
		}
		
		m_AlternateFolder.setFont(font);
		// Preselects the initial text so typing replaces it.
		m_AlternateFolder.selectAll(); 
		
		// Setup the browse button
		m_BrowseButton.setText(Resource.getString("AUTO_COLLECTION_BROWSE_BUTTON")); 
		m_BrowseButton.setMnemonic(Resource.getChar("AUTO_COLLECTION_BROWSE_BUTTON_MNEMONIC"));
		m_BrowseButton.addActionListener(this);
		

		// One column horizontally, with both folder rows indented; vertically the Browse button
		// shares the alternate field's baseline.
		GroupLayout l = new GroupLayout(this);
		setLayout(l);
		
		setBorder();

        l.setHorizontalGroup(
                l.createSequentialGroup()
                    .addGroup(l.createParallelGroup()			        
                    .addComponent(m_DefaultRadioButton) 
        			.addGroup(l.createSequentialGroup() 
        			    .addGap(FOLDER_INDENTATION)
    	                .addComponent(m_DefaultFolder, FOLDER_MIN_SIZE, FOLDER_DEFAULT_SIZE, FOLDER_MAX_SIZE)
        			)
        			.addComponent(m_AlternateRadioButton) 
        			.addGroup(l.createSequentialGroup() 
		    		    .addGap(FOLDER_INDENTATION)
		                .addComponent(m_AlternateFolder, FOLDER_MIN_SIZE, FOLDER_DEFAULT_SIZE, FOLDER_MAX_SIZE)
            		    .addGap(6)
            		    .addComponent(m_BrowseButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 
            		    .addGap(6)
    			    ) 
        			.addComponent(label, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) 
        			.addGroup(l.createSequentialGroup() 
        			    .addComponent(m_FilenamePattern)
            		    .addComponent(m_QuickHelp)
            		    .addGap(3)
    			    )
	                )
	                );
        
        
        
        // The container gap can stretch to Short.MAX_VALUE, so extra height goes between the
        // alternate row and the file name label.
        l.setVerticalGroup(
                l.createSequentialGroup()
            	    .addComponent(m_DefaultRadioButton) 
            	    .addComponent(m_DefaultFolder) 
            	    .addGap(6)
            	    .addComponent(m_AlternateRadioButton) 
                	    .addGroup(
                	        l.createParallelGroup(GroupLayout.Alignment.BASELINE) 
                    	    .addComponent(m_AlternateFolder) 
                    	    .addComponent(m_BrowseButton)
            		    ) 
            	    .addContainerGap(12, Short.MAX_VALUE) 
            	    .addComponent(label) 
            	    .addGap(3)
            	    .addGroup(
            	        l.createParallelGroup() 
                    	    .addComponent(m_FilenamePattern)
                    	    .addComponent(m_QuickHelp, GroupLayout.Alignment.CENTER)
            	    ) 
                );
										
	}
	
    /**
     * Opens the folder chooser for the alternate location.
     */
    private void setupFileChooser()
    {
        // The label texts are overridden only while the chooser is built and restored right after,
        // so later file choosers keep their usual label.
        String originalFileNameLabelText = (String)UIManager.get("FileChooser.fileNameLabelText");
        UIManager.put("FileChooser.fileNameLabelText", Resource.getString("AUTO_COLLECTION_PMJFILECHOOSER_FOLDER_LOCATION_LABEL_TEXT"));
        UIManager.put("FileChooser.enterFileNameLabelText", Resource.getString("AUTO_COLLECTION_PMJFILECHOOSER_FOLDER_LOCATION_LABEL_TEXT"));

        // Starts in the last folder chosen; m_PathBeforeCommit is null until a folder has been
        // chosen once.
        m_Chooser = new PMJFileChooser(m_Parent,
        		new PMJWindowListener(), 
        		m_PathBeforeCommit,
        		29);        
        
        UIManager.put("FileChooser.fileNameLabelText", originalFileNameLabelText); 
        UIManager.put("FileChooser.enterFileNameLabelText", originalFileNameLabelText);

        ExtensionFileFilter fileFilter = new ExtensionFileFilter(null, 
        		Resource.getString("AUTO_COLLECTION_PMJFILECHOOSER_FILTER_TEXT"));

        JFileChooser fileChooser = m_Chooser.getPMJFileChooser();
        // Folders only, with no "All files" filter, because the result is a destination directory.
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); 
        fileChooser.setFileFilter(fileFilter);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.setApproveButtonText(Resource.getString("BUTTON_OK"));
        fileChooser.setDialogType(JFileChooser.CUSTOM_DIALOG);
        m_Chooser.setTitle (Resource.getString("AUTO_COLLECTION_PMJFILECHOOSER_TITLE"));
        // The chosen folder is picked up in PMJWindowListener.windowClosed.
        m_Chooser.setVisible (true);
    }

    /**
     * Copies an approved folder into the alternate field and remembers it as the next start
     * folder; other responses leave the panel unchanged.
     */
    private class PMJWindowListener extends WindowAdapter
    {
    	@Override
    	public void windowClosed(WindowEvent e)
		{
    		int response = ((PMJFileChooser)e.getWindow()).getResponse();
    		// 14: the user approved the selection
    		if (response == 14) 
    		{
    		    String filePath = m_Chooser.getFilePath();
				if ( filePath != null ) {
					m_PathBeforeCommit = filePath;
					m_AlternateFolder.setText(m_PathBeforeCommit);
					m_AutoCollectionListener.validityChanged(true);
				}
				// No folder chosen
				else {
					m_AutoCollectionListener.validityChanged(false);
				}
			}
		}
    }

    
	/**
	 * Matching ignores case, so the placeholder typed in another case also counts as unset.
	 */
	private boolean isAltLocationDefaultSelected()
	{
		// True if the alternate location is selected but its path is still the placeholder text
		if( m_AlternateRadioButton.isSelected() &&
			   m_AlternateFolder.getText().equalsIgnoreCase( Resource.getString("AUTO_COLLECTION_ALTERNATE_DEFAULT") ) ) 
		{
			return true;
		}
		else
		{
			return false;
		}
	}

    
}
