/*
 * Keeps one boolean preference that chooses between the look and feel's own colors and fonts and
 * the bundle's theme values. The static configureApplicationColorsAndFonts reads it through
 * isInheritSelected and writes the theme keys into UIManager. showDialog wraps a panel, whose
 * check box starts from the same preference, in a document-modal dialog; OK calls store and Cancel
 * drops the change. Nothing is reapplied when the choice changes, so
 * configureApplicationColorsAndFonts has to run again before the new values take effect.
 */
package zaltevo.dmv;

import zaltevo.shared.EMWHelpTopics;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Tools > Inherit System Settings: chooses whether the window uses the program's own theme colors
 * and fonts or those of the system's look and feel. The choice is kept in the preference store
 * (PreferenceStore.EMW_INHERIT_SYSTEM_SETTINGS_KEY); configureApplicationColorsAndFonts puts the
 * chosen values under the theme keys of UIManager (tabpane.font, tabpane.bkgColor,
 * tabpane.borderStartColor, tabpane.borderHeight, content.bkgColor, dotted.border.color) when the
 * window starts, so a change shows from the next start.
 */
public class InheritSystemThemeDialogPanel extends JPanel
{
	private JCheckBox	m_InheritCheckBox;

	/**
	 * Creates the panel showing the current choice.
	 */
	public InheritSystemThemeDialogPanel()
	{
		super(new BorderLayout(8, 8));
		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(new JLabel(Resource.getString("LABEL_INHERIT_SYSTEM_SETTINGS")), BorderLayout.NORTH);
		// The check box starts unchecked when there is no preference store or no stored value.
		m_InheritCheckBox = new JCheckBox(Resource.getString("CHECKBOX_INHERIT_SYSTEM_SETTINGS"), isInheritSelected());
		m_InheritCheckBox.setMnemonic(Resource.getChar("CHECKBOX_INHERIT_SYSTEM_SETTINGS_MNEMONIC"));
		add(m_InheritCheckBox, BorderLayout.CENTER);
	}

	/**
	 * Puts the theme keys into UIManager: the system look and feel's colors and fonts when the
	 * user chose to inherit them, otherwise the program's theme values from the bundle.
	 */
	public static void configureApplicationColorsAndFonts()
	{
		boolean inherit = isInheritSelected();
		Trace.println(79, Level.CONFIG, "InheritSystemThemeDialogPanel: inherit system settings = " + inherit);
		if (inherit)
		{
			// The look and feel's panel background serves both the tab pane and the content
			// backgrounds.
			Color panel = UIManager.getColor("Panel.background");
			UIManager.put("tabpane.font", UIManager.getFont("TabbedPane.font"));
			UIManager.put("tabpane.bkgColor", panel);
			UIManager.put("tabpane.borderStartColor", UIManager.getColor("controlShadow"));
			// The border height comes from the bundle in both branches; text that doesn't parse as
			// an integer throws NumberFormatException out of this method.
			UIManager.put("tabpane.borderHeight", Integer.valueOf(Resource.getString("THEME_TABPANE_BORDER_HEIGHT").trim()));
			UIManager.put("content.bkgColor", panel);
			UIManager.put("dotted.border.color", UIManager.getColor("controlDkShadow"));
		}
		else
		{
			Font base = UIManager.getFont("TabbedPane.font");
			// A look and feel without a TabbedPane.font gets bold Dialog at 12 points; otherwise
			// the bold form of its own tab font is used.
			UIManager.put("tabpane.font", base == null ? new Font("Dialog", Font.BOLD, 12) : base.deriveFont(Font.BOLD));
			// Color.decode takes decimal, 0x or # hex text; trim removes whitespace around the
			// bundle value, and unparsable text throws NumberFormatException.
			UIManager.put("tabpane.bkgColor", Color.decode(Resource.getString("THEME_TABPANE_BKG_COLOR").trim()));
			UIManager.put("tabpane.borderStartColor", Color.decode(Resource.getString("THEME_TABPANE_BORDER_START_COLOR").trim()));
			UIManager.put("tabpane.borderHeight", Integer.valueOf(Resource.getString("THEME_TABPANE_BORDER_HEIGHT").trim()));
			UIManager.put("content.bkgColor", Color.decode(Resource.getString("THEME_CONTENT_BKG_COLOR").trim()));
			UIManager.put("dotted.border.color", Color.decode(Resource.getString("THEME_DOTTED_BORDER_COLOR").trim()));
		}
	}

	/**
	 * Shows the dialog over a window. OK stores the choice; it applies from the next start.
	 * @param parent the owner window
	 * @param helpBroker the help broker for the Help button, or null
	 */
	public static void showDialog(Window parent, HelpBroker helpBroker)
	{
		final JDialog dialog = new JDialog(parent, Resource.getString("TITLE_INHERIT_SYSTEM_SETTINGS"),
			JDialog.ModalityType.DOCUMENT_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		final InheritSystemThemeDialogPanel panel = new InheritSystemThemeDialogPanel();
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(Resource.getString("BUTTON_OK"));
		ok.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The choice is stored before the dialog goes away; Cancel and the close box store
				// nothing.
				panel.store();
				dialog.dispose();
			}
		});
		JButton cancel = new JButton(Resource.getString("BUTTON_CANCEL"));
		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dialog.dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		if (helpBroker != null)
		{
			JButton help = new JButton(Resource.getString("BUTTON_HELP"));
			help.setMnemonic(Resource.getChar("BUTTON_HELP_MNEMONIC"));
			helpBroker.enableHelpOnButton(help, EMWHelpTopics.HELP_INHERIT_SYSTEM_SETTINGS, null);
			buttons.add(help);
		}
		// The buttons go into the panel itself, which then becomes the dialog's content pane.
		panel.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(panel);
		// Enter presses OK.
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	/**
	 * Stores the check box state in the preference store, if there is one.
	 */
	private void store()
	{
		PreferenceStore prefs = PreferenceStore.getInstance();
		// Without a preference store the choice is only traced and is lost.
		if (prefs != null)
			prefs.put(PreferenceStore.EMW_INHERIT_SYSTEM_SETTINGS_KEY, Boolean.valueOf(m_InheritCheckBox.isSelected()));
		else
			Trace.println(79, Level.WARNING, "InheritSystemThemeDialogPanel: no preference store, choice not kept");
	}

	private static boolean isInheritSelected()
	{
		PreferenceStore prefs = PreferenceStore.getInstance();
		Object value = prefs == null ? null : prefs.get(PreferenceStore.EMW_INHERIT_SYSTEM_SETTINGS_KEY);
		// Only a stored Boolean.TRUE counts as inheriting; null, a missing key or any other value,
		// such as the string "true", counts as false.
		return Boolean.TRUE.equals(value);
	}
}
