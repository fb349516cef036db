/*
 * Edits the remote status notification settings held by the EMRSRuntimeManager singleton in an
 * OK/Cancel dialog. The outer panel owns every control and the values taken from them, and the
 * inner SettingsContentPanel lays the controls out and wires them to updateEnabledFields, so only
 * the fields of the chosen connection can be edited. The fields are filled once from the saved
 * settings when the panel is built. On OK, updateModel copies the field values into the m_ fields,
 * and performCommitAction checks only those copies before passing them to setEMRSRuntime, so it
 * relies on updateModel having run first.
 */
package zaltevo.dmv;

import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * The settings of remote status notification (Edit menu): whether it is enabled, how the support
 * servers are reached (directly, through a proxy host and port, or through the proxy a proxy
 * configuration file names) and the proxy credentials. OK saves them in the same settings the
 * command-line tool shows and sets.
 */
public class RemoteStatusNotificationDialogPanel extends DialogPanel
{
	private static final long serialVersionUID = 6318120542957301265L;

	/** The help topic of the dialog. */
	private static final String HELP_ID = "remote_status_notification";

	/**
	 * The controls are created with the panel and shared with the inner class, which adds them to
	 * its form. loadSettings can therefore fill them even though the layout is built separately.
	 */
	private final JCheckBox m_EnableCheckBox = new JCheckBox(Resource.getString("EMRS_SETTINGS_ENABLE"));
	private final JRadioButton m_DirectButton = new JRadioButton(Resource.getString("EMRS_SETTINGS_DIRECT"));
	private final JRadioButton m_HostPortButton = new JRadioButton(Resource.getString("EMRS_SETTINGS_HOST_PORT"));
	private final JRadioButton m_PacButton = new JRadioButton(Resource.getString("EMRS_SETTINGS_PAC"));
	private final JTextField m_HostField = new JTextField(24);
	private final JTextField m_PortField = new JTextField(6);
	private final JTextField m_PacField = new JTextField(30);
	private final JTextField m_UserField = new JTextField(16);
	private final JPasswordField m_PasswordField = new JPasswordField(16);

	/** The values taken from the fields on OK, written by the commit. */
	private boolean m_Enabled;
	/**
	 * Holds one of EMRSRuntimeManager's PROXY_TYPE_DIRECT, PROXY_TYPE_HOST_PORT or PROXY_TYPE_PAC,
	 * chosen by updateModel from the selected radio button.
	 */
	private int m_ProxyType;
	private String m_Host;
	private String m_Port;
	private String m_PacUrl;
	private String m_UserName;
	private String m_Password;

	/**
	 * Creates the dialog panel, showing the saved settings.
	 *
	 * @param helpBroker the help broker of the window
	 * @param parent the window the dialog is shown over
	 */
	public RemoteStatusNotificationDialogPanel(HelpBroker helpBroker, Window parent)
	{
		super(ButtonOption.OK_CANCEL, false);
		setTitle(Resource.getString("EMRS_SETTINGS_TITLE"));
		// The content panel's constructor adds the action listeners, but setSelected in
		// loadSettings fires no action events. That is why updateEnabledFields is called
		// explicitly after the fields are loaded.
		ContentPanel content = new SettingsContentPanel();
		content.setHelpString(HELP_ID);
		setContentPanel(content);
		addHelpButton(helpBroker);
		loadSettings();
		updateEnabledFields();
	}

	/**
	 * Fills the fields from the saved settings.
	 */
	private void loadSettings()
	{
		try
		{
			EMRSRuntimeManager settings = EMRSRuntimeManager.getInstance();
			m_EnableCheckBox.setSelected(settings.getEMRSEnabled());
			int type = settings.getProxyType();
			// Any saved type other than host/port or PAC selects Direct, so exactly one of the
			// three buttons always starts selected.
			m_HostPortButton.setSelected(type == EMRSRuntimeManager.PROXY_TYPE_HOST_PORT);
			m_PacButton.setSelected(type == EMRSRuntimeManager.PROXY_TYPE_PAC);
			m_DirectButton.setSelected(type != EMRSRuntimeManager.PROXY_TYPE_HOST_PORT
					&& type != EMRSRuntimeManager.PROXY_TYPE_PAC);
			// A null host, URL, user name or password, or a port of zero or less, leaves that
			// field empty rather than showing "null" or "0".
			if (settings.getProxyHost() != null)
				m_HostField.setText(settings.getProxyHost());
			if (settings.getProxyPort() > 0)
				m_PortField.setText(String.valueOf(settings.getProxyPort()));
			if (settings.getEMRSPACURL() != null)
				m_PacField.setText(settings.getEMRSPACURL());
			if (settings.getProxyUserName() != null)
				m_UserField.setText(settings.getProxyUserName());
			if (settings.getProxyPassword() != null)
				m_PasswordField.setText(settings.getProxyPassword());
		}
		catch (Exception e)
		{
			// the dialog opens with the defaults; OK writes the settings anew
			Trace.println(79, Level.WARNING, "Remote status notification settings could not be read: " + e.getMessage());
			// On a read failure only Direct is set, so the group still has a selection and the
			// other fields keep their empty defaults.
			m_DirectButton.setSelected(true);
		}
	}

	/**
	 * Enables the fields that belong to the chosen connection.
	 */
	private void updateEnabledFields()
	{
		// When notification is off, every connection control is disabled. Otherwise the host and
		// port follow the host/port choice, the PAC URL follows the PAC choice, and the
		// credentials are open for either proxy choice. For example, enabled with PAC selected
		// leaves the host and port disabled and the PAC URL, user and password enabled.
		boolean on = m_EnableCheckBox.isSelected();
		m_DirectButton.setEnabled(on);
		m_HostPortButton.setEnabled(on);
		m_PacButton.setEnabled(on);
		m_HostField.setEnabled(on && m_HostPortButton.isSelected());
		m_PortField.setEnabled(on && m_HostPortButton.isSelected());
		m_PacField.setEnabled(on && m_PacButton.isSelected());
		m_UserField.setEnabled(on && !m_DirectButton.isSelected());
		m_PasswordField.setEnabled(on && !m_DirectButton.isSelected());
	}

	/**
	 * Checks the values taken on OK and saves them.
	 *
	 * @throws Exception when a value is not valid or the settings can't be written; the message
	 *             is shown and the dialog stays open
	 */
	public void performCommitAction() throws Exception
	{
		// Host, port and URL stay null unless their connection type is chosen. Text left in the
		// fields of another choice is therefore never saved.
		String host = null;
		String port = null;
		String pacUrl = null;
		if (m_ProxyType == EMRSRuntimeManager.PROXY_TYPE_HOST_PORT)
		{
			// The checks depend only on the proxy type, not on m_Enabled. A blank host under
			// host/port is rejected even with notification switched off.
			if (m_Host.length() == 0)
				throw new IllegalArgumentException(Resource.getString("EMRS_SETTINGS_HOST_MISSING"));
			int portNumber;
			try
			{
				// A port that is not a number becomes -1 so it fails the range check below. For
				// example, "8080" passes, while "abc" (giving -1), "0" and "70000" are all
				// rejected with the typed text in the message.
				portNumber = Integer.parseInt(m_Port);
			}
			catch (NumberFormatException nfe)
			{
				portNumber = -1;
			}
			if (portNumber < 1 || portNumber > 65535)
				throw new IllegalArgumentException(MessageFormat.format(
						Resource.getString("EMRS_SETTINGS_PORT_NOT_VALID"), m_Port));
			host = m_Host;
			port = m_Port;
		}
		else if (m_ProxyType == EMRSRuntimeManager.PROXY_TYPE_PAC)
		{
			try
			{
				// The URL object is built only to check the syntax. A malformed value is rethrown
				// as IllegalArgumentException with the text shown to the user and the original
				// exception as its cause.
				new URL(m_PacUrl);
			}
			catch (MalformedURLException mue)
			{
				throw new IllegalArgumentException(MessageFormat.format(
						Resource.getString("EMRS_SETTINGS_PAC_NOT_VALID"), m_PacUrl), mue);
			}
			pacUrl = m_PacUrl;
		}
		// Credentials are saved only for a proxy connection with a non-blank user name. Otherwise
		// both user and password go as null, even if the password field has text.
		boolean withCredentials = m_ProxyType != EMRSRuntimeManager.PROXY_TYPE_DIRECT
				&& m_UserName.length() > 0;
		// The port is passed as the trimmed text that passed the range check, not as the parsed
		// number.
		EMRSRuntimeManager.getInstance().setEMRSRuntime(m_Enabled, host, port, pacUrl,
				withCredentials ? m_UserName : null, withCredentials ? m_Password : null);
		Trace.println(79, Level.INFO, "Remote status notification settings saved: enabled " + m_Enabled
				+ ", proxy type " + m_ProxyType);
	}

	/**
	 * The fields of the dialog; on OK it takes their values for the commit.
	 */
	private class SettingsContentPanel extends ContentPanel
	{
		private static final long serialVersionUID = 1L;

		/**
		 * Lays out the fields.
		 */
		SettingsContentPanel()
		{
			// The form sits in the center of the content panel's BorderLayout, with an empty
			// border for margins.
			super(false);
			JPanel form = new JPanel(new GridBagLayout());
			add(form, BorderLayout.CENTER);
			form.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));

			// The ButtonGroup makes the three connection choices exclusive. One shared listener
			// re-evaluates all enabled states on any click.
			ButtonGroup group = new ButtonGroup();
			group.add(m_DirectButton);
			group.add(m_HostPortButton);
			group.add(m_PacButton);
			ActionListener update = new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					updateEnabledFields();
				}
			};
			m_EnableCheckBox.addActionListener(update);
			m_DirectButton.addActionListener(update);
			m_HostPortButton.addActionListener(update);
			m_PacButton.addActionListener(update);

			// Each control takes its own grid row. Headings and radio buttons span columns 0 to 2,
			// indented 0 or 12, while labelled fields put the label in column 1 (indent 30) and
			// the field in column 2.
			int row = 0;
			JLabel description = new JLabel(Resource.getString("EMRS_SETTINGS_DESCRIPTION"));
			form.add(description, constraints(0, row++, 3, 0));
			form.add(m_EnableCheckBox, constraints(0, row++, 3, 0));
			JLabel connection = new JLabel(Resource.getString("EMRS_SETTINGS_CONNECTION"));
			form.add(connection, constraints(0, row++, 3, 0));
			form.add(m_DirectButton, constraints(0, row++, 3, 12));
			form.add(m_HostPortButton, constraints(0, row++, 3, 12));
			row = addField(form, row, "EMRS_SETTINGS_HOST", m_HostField);
			row = addField(form, row, "EMRS_SETTINGS_PORT", m_PortField);
			form.add(m_PacButton, constraints(0, row++, 3, 12));
			row = addField(form, row, "EMRS_SETTINGS_PAC_URL", m_PacField);
			JLabel credentials = new JLabel(Resource.getString("EMRS_SETTINGS_CREDENTIALS"));
			form.add(credentials, constraints(0, row++, 3, 0));
			row = addField(form, row, "EMRS_SETTINGS_USER", m_UserField);
			// The last row needs no successor, so addField's return value is dropped here.
			addField(form, row, "EMRS_SETTINGS_PASSWORD", m_PasswordField);
		}

		/**
		 * Adds a labelled field on its own row.
		 *
		 * @param form the panel
		 * @param row the row
		 * @param key the key of the label
		 * @param field the field
		 * @return the next row
		 */
		private int addField(JPanel form, int row, String key, JTextField field)
		{
			JLabel label = new JLabel(Resource.getString(key));
			label.setLabelFor(field);
			form.add(label, constraints(1, row, 1, 30));
			// Only the field column gets weightx 1.0 and horizontal fill, so the fields take all
			// spare width while the labels keep their preferred size.
			GridBagConstraints c = constraints(2, row, 1, 0);
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			form.add(field, c);
			return row + 1;
		}

		/**
		 * Returns grid constraints for a cell.
		 *
		 * @param x the column
		 * @param y the row
		 * @param width the number of columns
		 * @param indent the left indent
		 * @return the constraints
		 */
		private GridBagConstraints constraints(int x, int y, int width, int indent)
		{
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = x;
			c.gridy = y;
			c.gridwidth = width;
			c.anchor = GridBagConstraints.WEST;
			// The insets give 3 pixels above and below, the given indent on the left and 6 pixels
			// on the right of every cell.
			c.insets = new Insets(3, indent, 3, 6);
			return c;
		}

		/**
		 * Takes the values of the fields for the commit.
		 *
		 * @param saved whether the data was accepted
		 * @return saved
		 */
		public boolean updateModel(boolean saved)
		{
			m_Enabled = m_EnableCheckBox.isSelected();
			// PAC is checked first, then host/port, and Direct is the fallback. With the
			// ButtonGroup only one button can be selected anyway.
			m_ProxyType = m_PacButton.isSelected() ? EMRSRuntimeManager.PROXY_TYPE_PAC
					: m_HostPortButton.isSelected() ? EMRSRuntimeManager.PROXY_TYPE_HOST_PORT
					: EMRSRuntimeManager.PROXY_TYPE_DIRECT;
			// All text values are trimmed so surrounding blanks neither fail the checks nor get
			// saved. The password is taken exactly as typed.
			m_Host = m_HostField.getText().trim();
			m_Port = m_PortField.getText().trim();
			m_PacUrl = m_PacField.getText().trim();
			m_UserName = m_UserField.getText().trim();
			m_Password = new String(m_PasswordField.getPassword());
			return super.updateModel(saved);
		}
	}
}
