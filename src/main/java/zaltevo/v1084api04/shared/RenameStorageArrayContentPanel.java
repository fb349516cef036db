/*
 * Builds the single name field of the rename dialog and keeps the panel's validity in step with
 * it. Every edit rechecks whether a required name is non-blank. updateModel writes the trimmed
 * name under "Name" only when the data was saved, then defers to the superclass.
 */
package zaltevo.v1084api04.shared;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import zaltevo.v1084api04.shared.wizard.ContentPanel;

/**
 * The content of the rename-storage-array dialog: one field for the new name. On commit the
 * trimmed name is stored in the dialog's data model under the key "Name".
 */
public class RenameStorageArrayContentPanel extends ContentPanel
{
	private static final long serialVersionUID = 1L;

	/** The key the name is stored under. */
	public static final String NAME_KEY = "Name";

	/** The longest name accepted. */
	public static final int MAX_NAME_LENGTH = 30;

	@SuppressWarnings("rawtypes")
	private final Map m_Model;
	private final boolean m_NameRequired;
	private final JTextField m_NameField = new JTextField(25);

	/**
	 * @param model the data model the name is stored in
	 * @param name the current name, shown at start
	 * @param nameRequired true if an empty name may not be committed
	 */
	@SuppressWarnings("rawtypes")
	public RenameStorageArrayContentPanel(Map model, String name, boolean nameRequired)
	{
		super(new JPanel(new GridBagLayout()), false);
		m_Model = model;
		m_NameRequired = nameRequired;
		setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));

		// Reaches the grid panel handed to the superclass, taken as its first child.
		JPanel panel = (JPanel) getComponent(0);
		JLabel label = new JLabel(SharedResource.getString("LABEL_ARRAY_NAME"));
		label.setDisplayedMnemonic(SharedResource.getChar("LABEL_ARRAY_NAME_MNEMONIC"));
		label.setLabelFor(m_NameField);
		// The length-limited document is installed before the text is set, so the starting name
		// also passes through it. It is also installed before the listener is added, which must
		// sit on this document to hear edits.
		m_NameField.setDocument(new FixedLengthDocument(MAX_NAME_LENGTH));
		m_NameField.setText(name == null ? "" : name);
		m_NameField.selectAll();

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(0, 0, 0, 8);
		panel.add(label, c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.add(m_NameField, c);

		m_NameField.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				checkName();
			}

			public void removeUpdate(DocumentEvent e)
			{
				checkName();
			}

			public void changedUpdate(DocumentEvent e)
			{
				checkName();
			}
		});
		// This sets the starting validity, since the text was set before the listener was added
		// and no event reached it.
		checkName();
	}

	/**
	 * Marks the data valid when the name may be committed.
	 */
	private void checkName()
	{
		// Blank text counts as empty, so "   " fails when a name is required; when a name is not
		// required, any text, even empty, is valid.
		setDataValid(!m_NameRequired || m_NameField.getText().trim().length() > 0);
	}

	/**
	 * Stores the trimmed name under "Name".
	 *
	 * @param saved whether the data was accepted
	 * @return whether the commit may go on
	 */
	@SuppressWarnings("unchecked")
	public boolean updateModel(boolean saved)
	{
		if (saved)
			m_Model.put(NAME_KEY, m_NameField.getText().trim());
		return super.updateModel(saved);
	}
}
