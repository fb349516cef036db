/*
 * Modal dialog that edits the description of one DomainNode through a single text field pre-filled
 * with its current value. OK or Enter in the field writes the text into the node and closes the
 * dialog, then flushes the NodeProvider on a BackgroundTask. If the flush fails,
 * FlushThreadComplete shows an error box naming the data store file and its backup. Cancel closes
 * the dialog without touching the node. The constructor lays out a GridBag column of label, text
 * field and button panel.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.FixedLengthDocument;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.ParentModalDialog;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;

import javax.help.HelpBroker;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class EditCommentDialog extends ParentModalDialog {
    
    private DomainNode m_Node;
    private JTextField m_CommentTextField;
    private Window m_Parent;
    private NodeProvider m_NodeProvider;

    public EditCommentDialog(HelpBroker helpBroker, Window parent, DomainNode node, NodeProvider nodeProvider) {
        super(parent);

        m_Node = node;
        m_Parent = parent;
        this.m_NodeProvider = nodeProvider;

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        setSize(290, 110);
        setTitle(SalsaResource.getString("TITLE_EDIT_COMMENT_DIALOG"));

        // Comment Label        
        JLabel l = new JLabel(SalsaResource.getString("LABEL_EDIT_COMMENT_FIELD"), JLabel.LEFT);
        l.setDisplayedMnemonic(SalsaResource.getChar("LABEL_EDIT_COMMENT_FIELD_MNEMONIC"));

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 0;
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(15, 15, 0, 15);

        ((GridBagLayout)contentPane.getLayout()).setConstraints(l, c);
        contentPane.add(l);

        // Comment Textfield
        m_CommentTextField = new JTextField();
        l.setLabelFor(m_CommentTextField);
        // The document is installed before setText, so the pre-filled description goes through
        // FixedLengthDocument too; calling setText first would lose it, because setDocument
        // replaces the text model.
        m_CommentTextField.setDocument(new FixedLengthDocument(60));
        m_CommentTextField.setText(node.getDescription());

        Dimension pS = m_CommentTextField.getPreferredSize();
        // Adds 6 pixels to the preferred width and keeps the height, matching the 3-pixel left and
        // right margins set just below (3 + 3 = 6).
        pS = new Dimension((int)pS.getWidth() + 6, (int)pS.getHeight());
        m_CommentTextField.setPreferredSize(pS);

        Insets in = new Insets(0, 3, 0, 3);
        m_CommentTextField.setMargin(in);

        c = new GridBagConstraints();
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridx = 0;
        // RELATIVE height makes the text field the next-to-last row; the button panel's REMAINDER
        // and weighty 1 make it the last row, which takes any extra vertical space.
        c.gridheight = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 15, 3, 15);

        ((GridBagLayout)contentPane.getLayout()).setConstraints(m_CommentTextField, c);
        contentPane.add(m_CommentTextField);

        //close button panel
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 12, 12));
        contentPane.add(buttonPanel);

        // Button: Ok
        JButton okButton = new JButton();
        okButton.setText(SalsaResource.getString("BUTTON_OK"));
        buttonPanel.add(okButton);

        // Button: Cancel
        JButton cancelButton = new JButton();
        cancelButton.setText(SalsaResource.getString("BUTTON_CANCEL"));
        buttonPanel.add(cancelButton);

        // Button: Help
        JButton helpButton = new JButton();
        helpButton.setText(SalsaResource.getString("BUTTON_HELP"));
        helpButton.setMnemonic(SalsaResource.getChar("BUTTON_HELP_MNEMONIC"));
        // Without a help broker the Help button is still shown but has no action attached.
        if(helpBroker != null)
            helpBroker.enableHelpOnButton(helpButton, "add_sarray_comment", null);

        c = new GridBagConstraints();
        c.gridy = GridBagConstraints.RELATIVE;
        c.gridx = 0;
        c.gridheight = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.BOTH;
        c.weighty = 1;
        c.insets = new Insets(5, 10, 10, 10);
        ((GridBagLayout)contentPane.getLayout()).setConstraints(buttonPanel, c);
        // Added last, so the panel reads OK, Cancel, Help from left to right.
        buttonPanel.add(helpButton);

        setInitialFocusTo(m_CommentTextField);

        if(helpBroker != null)
            helpBroker.enableHelpKey(getRootPane(), "add_sarray_comment", null);

        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButton_Action();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButton_Action();
            }
        });

        m_CommentTextField.addKeyListener(new SymKeyListener());

        // Replaces the earlier 290x110 size with the preferred size, now that every component has
        // been added.
        setSize(getPreferredSize());
    }

    class SymKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            // Enter in the text field commits exactly as the OK button does.
            if (KeyEvent.VK_ENTER == e.getKeyCode()) {
                okButton_Action();
            }
        }
    }    

    void okButton_Action()  {
        // The node is updated in memory and the window closed before the flush starts, so a failed
        // flush leaves the new description in the node but not written to the store.
        m_Node.setDescription(m_CommentTextField.getText());
        Trace.printf(37, "Setting comment to \"%s\"\n", m_CommentTextField.getText());
        this.closeWindow();

        // performOp runs m_NodeProvider.flush() through BackgroundTask; its outcome goes to
        // FlushThreadComplete.
        BackgroundTask task = new BackgroundTask(new FlushThreadComplete()) {
            public void performOp() throws Exception {
                m_NodeProvider.flush();
            }
        };
        task.start();
    }

    void cancelButton_Action() {
        this.closeWindow();
    }

    private class FlushThreadComplete implements BackgroundTaskComplete {
        public void handleException(Exception e) {
            // The resource pattern receives the data store file name and the backup file name as
            // arguments 0 and 1.
            String message = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"), 
                                                    new Object[] {DmvDataStore.getFileName(), DmvDataStore.getBackupFileName()});
            new MessageBox(EditCommentDialog.this,
                           SalsaResource.getString("TITLE_DATASTORE_WRITE_ERROR"),
                           message,
                           18,
                           4,
                           10).setVisible(true);
        }

        /**
         * A successful flush needs no follow-up.
         */
        public void done() {}
    }
}
