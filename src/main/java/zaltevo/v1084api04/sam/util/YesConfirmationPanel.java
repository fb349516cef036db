/*
 * Enables a caller-owned button only while a text field holds the confirmation word from
 * SharedResource, compared ignoring case after trimming. A document listener re-checks on every
 * edit. The constructor checks once at the end, so the button's state matches the field from the
 * start rather than whatever the caller set. clearConfirmationText empties the field, and the
 * listener then updates the button.
 */
package zaltevo.v1084api04.sam.util;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zaltevo.v1084api04.shared.SharedResource;

/**
 * Guards a dangerous action: a text field in which the user must type the confirmation word
 * before the given button is enabled.
 */
public class YesConfirmationPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	private final JButton m_Button;
	private final JTextField m_Field = new JTextField(8);

	/**
	 * @param button the button enabled only while the field holds the confirmation word
	 */
	public YesConfirmationPanel(JButton button)
	{
		super(new FlowLayout(FlowLayout.LEFT, 6, 6));
		m_Button = button;
		JLabel label = new JLabel(SharedResource.getString("LABEL_TYPE_YES_TO_CONFIRM"));
		label.setLabelFor(m_Field);
		add(label);
		add(m_Field);
		m_Field.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				update();
			}

			public void removeUpdate(DocumentEvent e)
			{
				update();
			}

			public void changedUpdate(DocumentEvent e)
			{
				update();
			}
		});
		update();
	}

	/**
	 * Enables the button exactly when the field holds the confirmation word (any case).
	 */
	private void update()
	{
		// A null button is accepted; the field then works but controls nothing.
		if (m_Button != null)
			m_Button.setEnabled(m_Field.getText().trim().equalsIgnoreCase(SharedResource.getString("CONFIRMATION_WORD")));
	}

	/**
	 * Empties the field, which disables the button again.
	 */
	public void clearConfirmationText()
	{
		m_Field.setText("");
	}
}
