/*
 * Shows a password prompt dialog and hands the typed password back to a caller waiting on another
 * thread. The constructor builds the layout once. Each enterPassword call resets the field and the
 * instructions, shows the dialog through the event queue, and then polls every half second until a
 * window-closing listener sets the done flag. OK, Enter in the field and Cancel all store the
 * result in a volatile field and then dispatch a window-closing event, so the waiting thread reads
 * the password, or null, only after the flag flips. dispose detaches the listeners the constructor
 * registered.
 */
package zaltevo.v1084api04.fwutility;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.SamResource;
import zaltevo.v1084api04.sam.jal.PasswordEntry;
import zaltevo.v1084api04.shared.FixedLengthDocument;
import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.WorkaroundJLabel;
import zaltevo.v1084api04.symbol.SYMbolAPIConstants;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class CFWPasswordEnter extends ParentModalDialog
	implements PasswordEntry, SYMbolAPIConstants, ActionListener {

    /**
     * Written on the event dispatch thread by the button handlers and read by the thread blocked
     * in enterPassword, hence volatile; null means cancelled or closed.
     */
    private volatile String m_currentPassword;

    private JLabel m_instructions;
    private JPasswordField m_currentPasswordField;
    private JButton m_okButton;
    private JButton m_cancelButton;
    private FocusListener m_focusListener;
    /**
     * Polled by enterPassword and set only by the window-closing listener, which OK and Cancel
     * trigger by dispatching a closing event.
     */
    private volatile boolean m_fDone = false;

    /**
     * Passes a null icon, so the constructor below falls back to the default password icon
     * resource.
     */
    public CFWPasswordEnter() {
        this(Resource.getString("PASSWORD_ENTER_TITLE"),
	     Resource.getString("PASSWORD_ENTER_INSTRUCTIONS"),
	     Resource.getString("PASSWORD_ENTER_FAILED_INSTRUCTIONS"),
	     Resource.getString("PASSWORD_ENTER_LABEL"),
	     null);
    }
    
    public CFWPasswordEnter(String title,
			    String instructions,
			    String failed_instructions,
			    String label,
			    Icon icon) {
        super(null, false, false, true);

        Trace.println(8, "PasswordEnter - creating instance");

        setIconImage( Resource.getIcon(getClass(),
                        "ICON_CFW_PASSOWRDENTER").getImage());
        setSize(350, 175);
        setResizable(false);

        getContentPane().setLayout(new BorderLayout());

        JPanel panel = new JPanel(new GridBagLayout());

	WorkaroundJLabel iconLabel = null;
        if (icon == null) {
            iconLabel = new WorkaroundJLabel(Resource.getIcon(getClass(),
                            "ICON_PASSWORD"));
        } else {
            iconLabel = new WorkaroundJLabel(icon);
	}
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
	// RELATIVE column placement; the tiny x weight leaves almost all spare width to the
	// instructions label placed beside the icon.
	gbc.gridx = -1;
	gbc.weightx = 0.001;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.NONE;
	gbc.insets = new Insets(15, 15, 5, 0);
	((GridBagLayout)panel.getLayout()).setConstraints(iconLabel, gbc);
        panel.add(iconLabel);

        m_instructions = new JLabel();
	// The fixed preferred size reserves room for the instruction text, which enterPassword
	// replaces on each call.
	m_instructions.setPreferredSize(new Dimension(275, 60));
	m_instructions.setVerticalAlignment(SwingConstants.TOP);
	gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH;
	gbc.gridx = -1;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	// REMAINDER ends the row, so the caption label and the password field below each get a full
	// row of their own.
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(15, 15, 0, 15);
	((GridBagLayout)panel.getLayout()).setConstraints(m_instructions, gbc);
        panel.add(m_instructions);

        JLabel jlabel = new WorkaroundJLabel();
        jlabel.setBackground(getContentPane().getBackground());
        jlabel.setBackground(m_instructions.getBackground());
        jlabel.setText(label);
        // The mnemonic together with setLabelFor below lets the keyboard shortcut move focus into
        // the password field.
        jlabel.setDisplayedMnemonic(Resource.getChar("PASSWORD_ENTER_LABEL_MNEMONIC"));
	gbc = new GridBagConstraints();
	gbc.gridx = -1;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(15, 15, 0, 15);
	((GridBagLayout)panel.getLayout()).setConstraints(jlabel, gbc);
        panel.add(jlabel);

        // 30 columns sets the visible width; the document passed in governs what text the field
        // accepts.
        m_currentPasswordField = new JPasswordField(new FixedLengthDocument(30), "", 30);
        jlabel.setLabelFor(m_currentPasswordField);
        m_currentPasswordField.setMargin(new Insets(2, 5, 2, 5));
	gbc = new GridBagConstraints();
	gbc.gridx = -1;
	gbc.weightx = 1.0;
	gbc.weighty = 0.0;
	gbc.fill = GridBagConstraints.BOTH;
	gbc.gridwidth = GridBagConstraints.REMAINDER;
	gbc.insets = new Insets(0, 15, 0, 15);
	((GridBagLayout)panel.getLayout()).setConstraints(m_currentPasswordField, gbc);
        panel.add(m_currentPasswordField);

        getContentPane().add("Center", panel);

        JPanel jpanel1 = new JPanel();
        // Alignment 1 is FlowLayout.CENTER, with 20 pixel gaps between the buttons and 12 above
        // and below them.
        jpanel1.setLayout(new FlowLayout(1, 20, 12));
        getContentPane().add("South", jpanel1);

        m_okButton = new JButton(SamResource.getGlobalString("OK"));
        m_cancelButton = new JButton(SamResource.getGlobalString("CANCEL"));

        jpanel1.add(m_okButton);
        jpanel1.add(m_cancelButton);

        m_cancelButton.setNextFocusableComponent(m_currentPasswordField);

        setTitle(title);

        m_okButton.addActionListener(this);
        m_cancelButton.addActionListener(this);
        // Registering the field as well makes Enter in it behave like OK, as actionPerformed
        // shows.
        m_currentPasswordField.addActionListener(this);

        super.setInitialFocusTo(m_currentPasswordField);

        // Any focus the dialog itself gains is passed on to the password field so typing lands
        // there.
        m_focusListener = new FocusAdapter() {
                public void focusGained(FocusEvent focusevent) {
                    m_currentPasswordField.requestFocus();
                }

            };

        addFocusListener(m_focusListener);
        // Replaces the earlier fixed 350 by 175 size with the size the finished layout asks for.
        setSize(getPreferredSize());
    }

    public String enterPassword(boolean invalidPassword) {
	return null;
    }

    /**
     * Must be called off the event dispatch thread: the dialog is shown with invokeLater, which
     * cannot run while this loop sleeps on that thread. Returns the typed text, or null if the
     * user cancelled or closed the window.
     */
    public String enterPassword(boolean firstAttempt, String name) {

        Trace.println(8, "PasswordEnter - enterPassword(" + firstAttempt + ")");
	setTitle(MessageFormat.format(Resource.getString("PASSWORD_ENTER_TITLE"), new Object[] {name}));
	// Clearing the flag and the stored password first keeps an earlier call's state from ending
	// this wait at once or leaking into its result.
	m_fDone = false;
	m_currentPassword = null;
        m_currentPasswordField.setText("");
	m_currentPasswordField.setCaretPosition(0);
	// After a failed attempt the failure wording is shown; both messages take the name as their
	// first argument.
	if (!firstAttempt)
            m_instructions.setText(MessageFormat.format(Resource.getString("PASSWORD_ENTER_FAILED_INSTRUCTIONS"), new Object[] {name}));
	else
            m_instructions.setText(MessageFormat.format(Resource.getString("PASSWORD_ENTER_INSTRUCTIONS_WITH_ARRAY_NAME"), new Object[] {name}));

        // A listener is added on every call; closing through the window frame ends the wait with
        // whatever password is stored, which is null after the reset above.
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent windowevent) {
		m_fDone = true;
	    }
        });
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
		CFWPasswordEnter.this.setVisible(true);
            }
        });

        // block the calling thread until the dialog is closed
        do {
            try {
                Thread.currentThread();
                // Interrupts are swallowed, so the loop ends only once the done flag is set.
                Thread.sleep(500L);
            } catch (InterruptedException interruptedexception) {
	    }
        } while (!m_fDone);
        return m_currentPassword;
    }

    public void okButtonPressed() {
        // The password is stored before the closing event is dispatched, so the caller sees it as
        // soon as the done flag becomes true.
        m_currentPassword = new String(m_currentPasswordField.getPassword());
        Trace.println(8, "PasswordEnter - password entered");
        // 201 is WindowEvent.WINDOW_CLOSING; dispatching it runs the closing listener added in
        // enterPassword, which ends the wait.
        dispatchEvent(new WindowEvent(this, 201));
    }

    public void cancelButtonPressed() {
        // Null tells the waiting caller that the prompt was cancelled.
        m_currentPassword = null;
        dispatchEvent(new WindowEvent(this, 201));
    }

    public void actionPerformed(ActionEvent actionevent) {
        Object obj;
        if ((obj = actionevent.getSource()) == m_okButton || obj == m_currentPasswordField)
            okButtonPressed();
        else
        if (obj == m_cancelButton)
            cancelButtonPressed();
    }

    /**
     * Hides instead of disposing, so the same dialog can be shown again by a later enterPassword
     * call.
     */
    protected void closeWindow() {
        setVisible(false);
    }

    /**
     * Detaches the action and focus listeners added in the constructor after the window itself is
     * released.
     */
    public void dispose() {
        super.dispose();
        m_okButton.removeActionListener(this);
        m_cancelButton.removeActionListener(this);
        m_currentPasswordField.removeActionListener(this);
        removeFocusListener(m_focusListener);
        m_focusListener = null;
    }
}
