/*
 * Builds a modal, read-only text viewer whose Close button, window close box and Enter key all
 * dispose it. The optional note panel and the label sit above a scrolling monospaced text area,
 * and the label's mnemonic moves the focus to the text.
 */
package zaltevo.fwutility;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

/**
 * A read-only text viewer: a note panel at the top, a labelled text area with the content, and a
 * Close button. Used to show the upgrade log of the selected arrays.
 */
public class FileViewerDialog extends JDialog implements ActionListener
{
	private static final long serialVersionUID = 1L;

	private final JButton m_CloseButton;

	/**
	 * Builds the viewer; setVisible(true) shows it.
	 *
	 * @param parent the owner window
	 * @param title the title
	 * @param notePanel the panel shown above the text
	 * @param label the label of the text area
	 * @param mnemonic the label's mnemonic, which moves the focus to the text
	 * @param content the text shown
	 */
	public FileViewerDialog(Window parent, String title, JPanel notePanel, String label, char mnemonic, String content)
	{
		// Application-modal, so setVisible(true) blocks the caller until the viewer is closed.
		super(parent, title, ModalityType.APPLICATION_MODAL);
		// Closing through the window frame disposes the dialog, the same as the Close button.
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel main = new JPanel(new BorderLayout(0, 6));
		main.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));

		JTextArea textArea = new JTextArea(content);
		textArea.setEditable(false);
		// Monospaced keeps columns in the log aligned; the size is taken from the look-and-feel
		// font so only the family changes.
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, textArea.getFont().getSize()));
		// Puts the caret at the start so the scroll pane opens at the top of the content rather
		// than its end.
		textArea.setCaretPosition(0);

		JLabel textLabel = new JLabel(label);
		textLabel.setDisplayedMnemonic(mnemonic);
		// Links the label to the text area, which is how the mnemonic moves the focus there.
		textLabel.setLabelFor(textArea);

		JPanel top = new JPanel(new BorderLayout(0, 6));
		// A null note panel leaves only the label at the top.
		if (notePanel != null)
		{
			top.add(notePanel, BorderLayout.NORTH);
		}
		top.add(textLabel, BorderLayout.SOUTH);
		main.add(top, BorderLayout.NORTH);
		main.add(new JScrollPane(textArea), BorderLayout.CENTER);

		m_CloseButton = new JButton(Resource.getString("BUTTON_CLOSE_LABEL"));
		m_CloseButton.setMnemonic(Resource.getChar("BUTTON_CLOSE_MNEMONIC"));
		m_CloseButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(m_CloseButton);
		main.add(buttons, BorderLayout.SOUTH);

		setContentPane(main);
		// Makes Enter press Close.
		getRootPane().setDefaultButton(m_CloseButton);
		setSize(new Dimension(640, 420));
		setLocationRelativeTo(parent);
	}

	/**
	 * Closes the viewer.
	 *
	 * @param event the Close button's event
	 */
	public void actionPerformed(ActionEvent event)
	{
		// Only the Close button is registered with this listener, so the check is defensive.
		if (event.getSource() == m_CloseButton)
		{
			dispose();
		}
	}
}
