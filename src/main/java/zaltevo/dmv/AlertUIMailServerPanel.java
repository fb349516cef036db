package zaltevo.dmv;

import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.AbstractTaskAdapter;
import zaltevo.v1084api04.shared.FixedLengthDocument;
import zaltevo.v1084api04.shared.TextAreaNoFocus;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.text.BadLocationException;

/* This class displays a panel containing the parts of the mail server
 * that are used when sending event alerts to users. 
 */
public class AlertUIMailServerPanel
    extends JPanel
{
    // ------------
    // Constructors
    // ------------
    
    /**
     * Constructs a AlertUIMailServerPanel.
     * 
     * @param parent the parent window of this panel.
     * @param alertManager the alert manager.
     */
    public AlertUIMailServerPanel(Window parent, AlertManager alertManager)
    {
        m_AlertManager = alertManager;
        m_Parent = parent;
        
        // Unset manager values are kept as empty strings, so the equals() comparisons in
        // isDataChanged never receive null on the original side.
        m_OriginalMailServerName = m_AlertManager.getMailServerName() == null 
                                        ? new String() 
                                        :  m_AlertManager.getMailServerName();
        m_OriginalMailSenderAddress = m_AlertManager.getMailSenderAddr() == null 
                                        ? new String() 
                                        :  m_AlertManager.getMailSenderAddr();
        m_OriginalMailSenderContact = m_AlertManager.getMailSenderContact() == null 
                                        ? new String() 
                                        :  m_AlertManager.getMailSenderContact();
        // The include flag is kept as Boolean text, "true" or "false", or empty when unset.
        // handleCancelButton parses it with Boolean.valueOf, which treats any text other than
        // "true" (ignoring case) as false.
        m_OriginalIncludeSenderInfo = m_AlertManager.getIncludeSenderInformation() == null 
                                        ? new String() 
                                        :  m_AlertManager.getIncludeSenderInformation().toString();
        
        // Field initializers have already run at this point, so m_UserDataTextFileExists is set
        // before initComponents reads it.
        initComponents();
    }


    // --------------
    // Public Methods
    // --------------

    /**
     * Sets the focus to the first empty text field in the panel, or to the
     * mail server field if none is empty.
     */
    public void setFocusOnEmptyField() {
        // Focus goes to the server field, then the sender field, whichever is empty first; both
        // required fields are checked in that order.
        if (m_MailServerTextField.getText().length() == 0) {
            m_MailServerTextField.requestFocus();
        } else if (m_MailSenderTextField.getText().length() == 0) {
            m_MailSenderTextField.requestFocus();
        } else {
            m_MailServerTextField.requestFocus();
        }
    }

    /** 
     * Determines whether the data in any of the panel's controls have been 
     * changed and thus need to be saved back to a data source such as
     * the environment's configuration.
     * 
     * @return <code>true</code> if at least one of the controls' data have
     * been changed.
     */
    public boolean isDataChanged()
    {
        // The checkbox state is boxed so it can be compared with the manager's Boolean through
        // equals().
        Boolean includeSenderInformation = new Boolean(m_IncludeSenderInfo.isSelected());
        // Any setting still unset in the manager counts as a change, even when the matching field
        // is empty.
        if (   (m_AlertManager.getMailServerName() == null)
            || (m_AlertManager.getMailSenderAddr() == null)
            || (m_AlertManager.getSenderContactInformation() == null)
            || (m_AlertManager.getIncludeSenderInformation() == null))
        {
            return true;
        }
        
        // Each field is compared with both the manager's current value and the value captured at
        // construction. A difference from either counts as a change. For example, after
        // setMailServerGlobalValues has pushed new values, the fields still differ from the
        // originals and this keeps returning true.
        return !m_MailServerTextField.getText().equals(m_AlertManager.getMailServerName())
            || !m_MailSenderTextField.getText().equals(m_AlertManager.getMailSenderAddr())
            || !m_SenderContactInformation.getText().equals(m_AlertManager.getSenderContactInformation())
            || !m_MailServerTextField.getText().equals(m_OriginalMailServerName)
            || !m_MailSenderTextField.getText().equals(m_OriginalMailSenderAddress)
            || !m_SenderContactInformation.getText().equals(m_OriginalMailSenderContact)
            || !includeSenderInformation.equals(m_AlertManager.getIncludeSenderInformation())
            || !includeSenderInformation.toString().equals(m_OriginalIncludeSenderInfo);

    }

    /**
     * Set the focus to this panel's component that is to receive the
     * initial focus.
     */
    public void setInitialFocus() 
    {
        m_MailServerTextField.requestFocus();
    }

    /** 
     * Validates the data in the panel's controls.
     * 
     * @return true if the data is valid; false otherwise.
     */
    public boolean validateData()
    {
        // Only the server name and sender address are required; the contact text is never
        // validated. A server name made only of whitespace fails.
        boolean result = true;
    		String mailServerName = m_MailServerTextField.getText().trim();
    		
        if(mailServerName.length() == 0) {
    		    mailServerName = null;
    		}
    		
		    String mailSenderAddr = m_MailSenderTextField.getText().trim();

		    if(mailSenderAddr.length() == 0
		    		|| mailSenderAddr.indexOf("@") == -1
		    		|| mailSenderAddr.indexOf("@") != mailSenderAddr.lastIndexOf("@")) {
		    	mailSenderAddr = null;
		    } else {
		    	Pattern emailRX = Pattern.compile(VALID_EMAIL_PATTERN);
		    	boolean isValid = emailRX.matcher(mailSenderAddr).matches();

		    	if(!isValid) {
		    		 mailSenderAddr = null;
		    	}
		    }
		    
 		if (mailServerName == null || mailSenderAddr == null) {
	    		result = false;
	    	}
        return result;
    }


    /** 
     * Returns the alert sender email address.
     * 
     * @return <code>null</code> if the sender email is not set.
     */
    public String getMailSenderAddress()
    {
        // The text is returned untrimmed. Only a completely empty field maps to null, so a field
        // holding just spaces is returned as is.
        String mailSenderAddress = m_MailSenderTextField.getText();
        
        if (mailSenderAddress.length() == 0)
        {
            return null;
        }
        return mailSenderAddress;
    }

    /** 
     * Returns the alert mail server name.
     * 
     * @return <code>null</code> if mail server name is not set.
     */
    public String getMailServerName()
    {
        String mailServerName = m_MailServerTextField.getText();
        
        if (mailServerName.length() == 0)
        {
            return null;
        }
        return mailServerName;
        
    }

    /** 
     * Returns the Sender Email text field for this panel.
     * 
     * @return the sender email text field
     */
    public JTextField getMailSenderAddressJTextField()
    {
        return m_MailSenderTextField;
    }

    /** 
     * Returns the mail server name text field for this panel.
     * 
     * @return the mail server name text field
     */
    public JTextField getMailServerNameJTextField()
    {
        return m_MailServerTextField;
    }

    /**
     * Restores the original global mail settings if this panel has
     * updated them.
     * */
    public void handleCancelButton()
    {
        // A restore happens only if setMailServerGlobalValues ran during this panel's lifetime.
        if (m_MailServerGlobalsUpdated)
        {
            new AbstractTaskAdapter(null, null)
            {
                public void performOp()
                {
                    try
                    {
                        // The restored values are the empty-string forms captured at construction,
                        // so a setting that was unset then is written back as an empty string.
                        AlertManager.setMailSenderAddr(
                            m_OriginalMailSenderAddress, true);
                        
                        // The contact text is restored only when no user data file exists,
                        // matching the only case in which setMailServerGlobalValues writes it.
                        if (!m_UserDataTextFileExists)
                            {
                                AlertManager.setMailSenderContact(
                                    m_OriginalMailSenderContact, true);
                            }
                        AlertManager.setIncludeSenderInfo(
                            Boolean.valueOf(m_OriginalIncludeSenderInfo), true);
                        AlertManager.setMailServerName(
                            m_OriginalMailServerName, true);
                    }
                    catch (Exception e)
                    {
                        // Nothing. 
                    }
                }
                public void passwordCancel()
                {
                    // Do nothing.
                }
            }.start();
        }
    }

    /**
     * Updates the alert global settings from this panel's controls.
     * Each value is only set when it differs from the alert manager's.
     * 
     * @return <code>true</code>.
     */
    protected boolean setMailServerGlobalValues()
        throws UnknownHostException
    {
        // This method always returns true. Failures surface only as exceptions thrown by the
        // AlertManager setters.
        boolean isOK = true;
        Object displayedExceptionWarning = null;
        Object displayedPortWarning = null;
        Object displayedMailServerWarning = null;
        Object displayedSenderWarning = null;
        Object displayedContactWarning = null;
        final String contactText = m_SenderContactInformation.getText();
        final int numberOfLines = m_SenderContactInformation.getLineCount();
        // The initial capacity allows the text plus one inserted newline per line; the buffer
        // still grows if wrapping adds more.
        StringBuffer correctedContactText = 
                new StringBuffer(contactText.length() + numberOfLines);
        int tokenizerLimit = 0;
        
        // The flag is set before the first write, so a cancel after a partial failure still
        // restores all originals.
        m_MailServerGlobalsUpdated = true;
        
        if (Trace.isTracing(43))
        {
            Trace.println(43,
                "Setting alert global values in the alert manager.\n"
                + "Mail Server : " + m_MailServerTextField.getText() 
                + " , Mail Sender : " + m_MailSenderTextField.getText()
                + " , Contact Info : " + m_SenderContactInformation.getText()
                + "Include Contact Info: "+m_IncludeSenderInfo.isSelected());
        }

        // The sender field is written as raw text, an empty string included. Unlike the server
        // name below, it is never turned into null.
        if (!m_MailSenderTextField.getText().equals(
                m_AlertManager.getMailSenderAddr()))
        {
            AlertManager.setMailSenderAddr(
                    m_MailSenderTextField.getText(), true);
        }
        
        // An unset flag in the manager always forces a write.
        if ( (m_AlertManager.getIncludeSenderInformation() == null) 
            || (m_IncludeSenderInfo.isSelected() 
                != m_AlertManager.getIncludeSenderInformation().booleanValue()))
        {
            AlertManager.setIncludeSenderInfo(
                new Boolean(m_IncludeSenderInfo.isSelected()),true);
        }
        
        // Contact information is only set if there is no user data text file.
        if ( !m_UserDataTextFileExists &&  
                !m_SenderContactInformation.getText().equals(
                m_AlertManager.getSenderContactInformation()))
        {
            try {
                int lastEventOffset = 0;
                // If the text is too long we must break it up.
                for (int line = 0; line < numberOfLines; line++) {
                    // getLineEndOffset points just past the line's last character. For every line
                    // but the final one, that character is the newline.
                    int eventOffset = 
                        m_SenderContactInformation.getLineEndOffset(line);
                    
                    // Skip blank lines
                    if (eventOffset > lastEventOffset) {
                        // The final line has no newline to trim.
                        int textEndOffset = (contactText.charAt(eventOffset - 1) == '\n')
                            ? eventOffset - 1 : eventOffset;
                        // The length is measured without the newline. A line shorter than
                        // CONST_LENGTH, 71, is copied unchanged together with its newline.
                        if (contactText.substring(
                                lastEventOffset, textEndOffset).length() 
                            < CONST_LENGTH) {
                            correctedContactText.append(
                                contactText.substring(
                                    lastEventOffset, eventOffset));
                        } else {
                            // Let's trim off the CR
                            String untokenizedString =
                                contactText.substring(
                                    lastEventOffset, textEndOffset);
                            // Splitting on single spaces collapses runs of spaces and drops
                            // leading and trailing ones in rewrapped lines. Tabs are not treated
                            // as separators.
                            final StringTokenizer tokenizer = 
                                    new StringTokenizer(untokenizedString, " ");

                            // Token the line.
                            String tokenizedString = null;
                            
                            // Reconstitute the string with carriage returns in the correct place.
                            while (tokenizer.hasMoreTokens()) {
                                String priorTokenizedString = tokenizedString;
                                String token = tokenizer.nextToken();
                                if (tokenizedString == null) {
                                    tokenizedString = token;
                                // Start a new line when the next token would
                                // reach the maximum line width.
                                } else if (priorTokenizedString != null
                                    && (priorTokenizedString.length() 
                                        + token.length()) >= CONST_LENGTH) {
                                    // A new line starts when the current piece length plus the
                                    // token length reaches 71. A 60-character piece plus a
                                    // 10-character token joins into 71 characters, while 65 plus 6
                                    // breaks. A single token longer than 71 is never split.
                                    correctedContactText.append(priorTokenizedString + "\n");
                                    tokenizedString = token;
                                } else {
                                    tokenizedString = tokenizedString + " " + token;
                                }
                                    
                            }
                            // The last piece of a rewrapped line always gets a trailing newline.
                            correctedContactText.append(tokenizedString + "\n");
                        }
                        // Advance the trim.
                        lastEventOffset = eventOffset;
                    }
                }
            } catch (BadLocationException e) {
                Trace.println(79, "AlertUIMailServerPanel error"
                        + " adding line breaks to the sender contact text, re-set.");
                // If any line offset is rejected, the unwrapped text is saved instead.
                correctedContactText = 
                    new StringBuffer(m_SenderContactInformation.getText());
            }
            AlertManager.setMailSenderContact(
                correctedContactText.toString(),true);
        }

        // An empty server field clears the setting with null rather than storing an empty string.
        // A non-empty value is written only when it differs from the manager's.
        if (m_MailServerTextField.getText().length() == 0)
        {
                AlertManager.setMailServerName(null, true);
        }
        else
        if (!m_MailServerTextField.getText().equals(
            m_AlertManager.getMailServerName()))
        {
            AlertManager.setMailServerName(
                    m_MailServerTextField.getText(), true);
        }
        
        return isOK;
    }

    /**
     * Initializes this panel's child components.
     */
    protected void initComponents()
    {
        Dimension textfieldSizeLimits = new Dimension(400, 120);
        GridBagLayout gridBag = new GridBagLayout();
	GridBagConstraints gridBagConstraints = new GridBagConstraints();
        String mailServerName = m_AlertManager.getMailServerName();
        String mailSenderAddr = m_AlertManager.getMailSenderAddr();

        // One constraints object is reused for every component. This works because
        // GridBagLayout.setConstraints stores a copy, so only the values set before each call
        // apply to that component.
        gridBagConstraints.insets = new Insets(3,0,10,0);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridheight = 1;
        // REMAINDER makes each component fill its row, so the panel is a single column.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 0;
	
        setLayout(gridBag);
        
        setBorder(new EmptyBorder(15, 15, 15, 15));

        // Note about the global alert stuff.
        JLabel smtpNoteLabel = new JLabel(Resource.getString("SMTP_MAILSERVER_GLOBAL_NOTE"));
        gridBagConstraints.gridy =  1;
        gridBag.setConstraints(smtpNoteLabel, gridBagConstraints);
        add(smtpNoteLabel);
    
        // SMTP Server
        gridBagConstraints.insets = new Insets(3,0,3,0);
        JLabel mailServerLabel = new JLabel(
                SalsaResource.getString("SMTP_MAILSERVER_TEXT"));
        mailServerLabel.setDisplayedMnemonic(
                SalsaResource.getChar("ALERT_MAILSERVER_MNEMONIC"));
        m_MailServerTextField = new JTextField();
        // The document is installed before setText, so the initial value goes into the new
        // document rather than the one it replaces. A null value leaves the field empty.
        m_MailServerTextField.setDocument(
                new FixedLengthDocument(MAX_SERVER_SENDER_LENGTH));
        m_MailServerTextField.setMargin(new Insets(0,3,0,0));
        m_MailServerTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_MailServerTextField.setMaximumSize(textfieldSizeLimits);
        mailServerLabel.setLabelFor(m_MailServerTextField);
        m_MailServerTextField.setText(mailServerName);
        gridBagConstraints.gridy =  2;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBag.setConstraints(mailServerLabel, gridBagConstraints);
        add(mailServerLabel);
        gridBagConstraints.gridy =  3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(
            m_MailServerTextField, gridBagConstraints);
        add(m_MailServerTextField);
        
        // The strut is added without constraints, so the layout places it using default
        // constraints.
        add(Box.createVerticalStrut(30));
    
        // E-mail sender
        JLabel mailSenderLabel = new JLabel(
                SalsaResource.getString("SMTP_SENDER_ADDRESS"));
        mailSenderLabel.setDisplayedMnemonic(
                SalsaResource.getChar("ALERT_MAILSENDER_MNEMONIC"));        
        m_MailSenderTextField = new JTextField();
        m_MailSenderTextField.setDocument(
                        new FixedLengthDocument(MAX_SERVER_SENDER_LENGTH));
        m_MailSenderTextField.setMargin(new Insets(0,3,0,0));
        m_MailSenderTextField.setAlignmentX(Component.LEFT_ALIGNMENT);
        m_MailSenderTextField.setMaximumSize(textfieldSizeLimits);
        mailSenderLabel.setLabelFor(m_MailSenderTextField);
        m_MailSenderTextField.setText(mailSenderAddr);
        gridBagConstraints.gridy =  4;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBag.setConstraints(mailSenderLabel, gridBagConstraints);
        add(mailSenderLabel);
        gridBagConstraints.gridy =  5;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBag.setConstraints(
            m_MailSenderTextField, gridBagConstraints);
        add(m_MailSenderTextField);
        
        add(Box.createVerticalStrut(30));
    
        m_IncludeSenderInfo = new JCheckBox(SalsaResource.getString(
                "ALERT_SENDER_INCLUDE_CONTACT_INFORMATION"));
        
        /* Sender contact information: the user data text file takes precedence */
        if (m_UserDataTextFileExists)
        {
            // The contact information comes from the user data
            // text file and can't be altered.
            m_SenderContactInformation = new TextAreaNoFocus();
            m_SenderContactInformation.setBackground(getBackground());
            m_SenderContactInformation.setText(InternalUtilities.getUserDataText());
            m_IncludeSenderInfo.setSelected(true);
            m_IncludeSenderInfo.setEnabled(false);
        } else
        {
            m_IncludeSenderInfo.setMnemonic(
                    SalsaResource.getChar(
                            "ALERT_SENDER_INCLUDE_CONTACT_INFORMATION_MNEMONIC"));
            m_SenderContactInformation = new JTextArea();
            m_SenderContactInformation.setLineWrap(true);
            m_SenderContactInformation.setWrapStyleWord(true);
            
            // If no contact information is set yet, show a template
            // for the user to refer to.
            if (m_AlertManager.getMailSenderContact() == null)
            {
                m_SenderContactInformation.setText(SENDER_CONTACT_DEFAULT_TEXT);
            }
            else
            {
                m_SenderContactInformation.setText(
                        m_AlertManager.getMailSenderContact());
            }
            // An unset include flag defaults to checked.
            if (m_AlertManager.getIncludeSenderInformation() == null)
            {
                m_IncludeSenderInfo.setSelected(true);
            }
            else
            if (m_AlertManager.getIncludeSenderInformation())
            {
                m_IncludeSenderInfo.setSelected(true);
            }
            else
            {
                m_IncludeSenderInfo.setSelected(false);
                // An unchecked box disables the contact area. The listener below keeps the two in
                // step; it never fires in the user-file branch, where the box is disabled.
                m_SenderContactInformation.setEnabled(false);
            }
        }
        m_SenderContactScrollPane = new JScrollPane(m_SenderContactInformation);
        gridBagConstraints.gridy =  6;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBag.setConstraints(m_IncludeSenderInfo, gridBagConstraints);
        add(m_IncludeSenderInfo);
        m_IncludeSenderInfo.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e)
            {
                m_SenderContactInformation.setEnabled(m_IncludeSenderInfo.isSelected());
            }
        });
        
        gridBagConstraints.gridy = 7;
        // Only the contact area gets vertical weight, so it takes all extra height; the other rows
        // keep weighty 0.
        gridBagConstraints.weighty = 100.0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBag.setConstraints(
            m_SenderContactScrollPane, gridBagConstraints);
        add(m_SenderContactScrollPane);
        
        // Rows 8 to 10 exist only when the user data file is present.
        if (m_UserDataTextFileExists)
        {
            add(Box.createVerticalStrut(30));
            JLabel contactInfoSourceLabel = 
                new JLabel(SalsaResource.getString("ALERT_CONTACT_INFORMATION_SOURCE"));
            gridBagConstraints.gridy = 8;
            gridBagConstraints.weighty = 0.0;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
            gridBag.setConstraints(contactInfoSourceLabel, gridBagConstraints);
            add(contactInfoSourceLabel);
            
            gridBagConstraints.gridy = 9;
            gridBagConstraints.weighty = 0.0;            
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            String absolutePath = m_UserDataTextFile.getAbsolutePath();
            m_ContactInfoSource = new JTextField(absolutePath);
            m_ContactInfoSource.setMaximumSize(textfieldSizeLimits);
            m_ContactInfoSource.setToolTipText(absolutePath);
            m_ContactInfoSource.setEditable(false);
            gridBag.setConstraints(m_ContactInfoSource, gridBagConstraints);
            add(m_ContactInfoSource);
            
            TextAreaNoFocus contactNote = 
                    new TextAreaNoFocus(SalsaResource.getString("ALERT_USERDATA_FILE_NOTE"));
            contactNote.setBackground(getBackground());
            gridBagConstraints.gridy = 10;
            gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
            gridBag.setConstraints(contactNote, gridBagConstraints);
            add(contactNote);
        }

        add(Box.createVerticalGlue());
    }
    

    /**
     * This value is resolved once when the class loads, in the locale in effect at that time.
     */
    protected static final String
        SENDER_CONTACT_DEFAULT_TEXT = SalsaResource.getString(
            "ALERT_SENDER_INFORMATION_TEMPLATE");
        
    /** 
     * The maximum text length of the mail server and sender fields.
     */
    protected static final int MAX_SERVER_SENDER_LENGTH = 50;
    
    /** 
     * The maximum line width for positioning while trimming lines.
     */
    protected static final int CONST_LENGTH = 71;

	/**
	 * The pattern requires at least one character on each side of the "@", and a dot followed by
	 * lowercase letters at the end.
	 */
	private static final String VALID_EMAIL_PATTERN = ".+@.+\\.[a-z]+";

    // ------
    // Fields
    // ------

    /** 
     * The E-mail SMTP server text field for this panel 
     */
    protected JTextField                    m_MailServerTextField;
    
    /** 
     * The Sender E-mail address text field for this panel 
     */
    protected JTextField                    m_MailSenderTextField;

    /** 
     * The alert manager instance
     */
    protected AlertManager                  m_AlertManager = null;

    /** 
     * The sender contact information for the alert
     */    
    protected JTextArea                     m_SenderContactInformation;

    /**
     * The checkbox to include sender information.
     */
    protected JCheckBox                     m_IncludeSenderInfo;

    /**
     * The text field containing the absolute
     * path to the user data text file.
     */
    protected JTextField                    m_ContactInfoSource;

    /**
     * The scroll pane for the contact information.
     */    
    protected JScrollPane                   m_SenderContactScrollPane;
    
    /** 
     * The parent window
     */    
    protected Window                        m_Parent;

    /**
     * These hold the values read at construction, with an empty string for any setting that was
     * unset.
     */
    private String                          m_OriginalMailServerName;
    private String                          m_OriginalMailSenderAddress;
    private String                          m_OriginalMailSenderContact;
    private String                          m_OriginalIncludeSenderInfo;
    
    /**
     * User data text file.
     */
    private File                            m_UserDataTextFile =
        InternalUtilities.getUserDataTextFile();
    
    /**
     * True if the user data text file exists
     */
    private boolean                         m_UserDataTextFileExists =
        m_UserDataTextFile.exists();
    
    /**
     * Was the global alert mail information modified?
     */
    private boolean                         m_MailServerGlobalsUpdated = false;
};
