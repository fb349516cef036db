/*
 * Builds a static panel with a larger bold heading above a one-column list of tasks. Each task is
 * a button over its explanatory text, and both come from bundle keys. The buttons call back into
 * the Tools handler, directly for the theme dialog and through showAddArrayDialog for adding
 * arrays. The handlers and the model are only kept here so that the dialog can be built when its
 * button is pressed.
 */
package zaltevo.dmv;

import zaltevo.shared.DefaultHelpBrokerExtension;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The Setup tab of the main window: a launch pad of the first tasks, each a button with a line of
 * explanation. "Add Storage Arrays" opens the dialog that chooses between automatic discovery and
 * adding an array by address; "Inherit System Settings" opens the theme dialog.
 */
public class TALPEMWPanel extends JPanel
{
	private JFrame						m_Owner;
	private DeviceModel					m_DeviceModel;
	private ToolsMenuHandler			m_ToolsMenuHandler;
	private EditMenuHandler				m_EditMenuHandler;
	private DefaultHelpBrokerExtension	m_HelpBroker;

	/**
	 * Creates the tab content.
	 * @param owner the main window
	 * @param deviceModel the device model
	 * @param toolsMenuHandler the Tools handler (automatic discovery, theme)
	 * @param editMenuHandler the Edit handler (add device)
	 * @param helpBroker the help broker, or null
	 */
	public TALPEMWPanel(JFrame owner, DeviceModel deviceModel, ToolsMenuHandler toolsMenuHandler,
		EditMenuHandler editMenuHandler, DefaultHelpBrokerExtension helpBroker)
	{
		super(new BorderLayout(10, 10));
		m_Owner = owner;
		m_DeviceModel = deviceModel;
		m_ToolsMenuHandler = toolsMenuHandler;
		m_EditMenuHandler = editMenuHandler;
		m_HelpBroker = helpBroker;

		// The background is changed only when the look and feel defines this key; otherwise the
		// panel keeps its default color.
		Color background = UIManager.getColor("content.bkgColor");
		if (background != null)
			setBackground(background);
		setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));
		JLabel heading = new JLabel(Resource.getString("TALP_HEADING"));
		// The heading keeps its font family and is made bold and 4 points larger, so a 12-point
		// label font becomes 16 points.
		heading.setFont(heading.getFont().deriveFont(Font.BOLD, heading.getFont().getSize2D() + 4f));
		add(heading, BorderLayout.NORTH);

		// Zero rows with one column gives one row per task, added as needed, with 8-pixel gaps.
		JPanel tasks = new JPanel(new GridLayout(0, 1, 8, 8));
		// Inner panels are not opaque, so the background set above shows through them.
		tasks.setOpaque(false);
		tasks.add(createTask("TALP_TASK_ADD_ARRAYS", "TALP_TASK_ADD_ARRAYS_TEXT", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				showAddArrayDialog();
			}
		}));
		tasks.add(createTask("TALP_TASK_INHERIT_SETTINGS", "TALP_TASK_INHERIT_SETTINGS_TEXT", new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_ToolsMenuHandler.inheritSystemSettings();
			}
		}));
		JPanel top = new JPanel(new BorderLayout());
		top.setOpaque(false);
		// Placing the grid at the north of a border-layout panel keeps the task rows at their
		// preferred height instead of stretching them over the whole tab.
		top.add(tasks, BorderLayout.NORTH);
		add(top, BorderLayout.CENTER);
	}

	/**
	 * Opens the dialog that adds storage arrays, automatically or by address.
	 */
	public void showAddArrayDialog()
	{
		// A new dialog is built on each call from the model's current node provider.
		TALPAddArraysDialog dialog = new TALPAddArraysDialog(m_Owner, m_DeviceModel.getNodeProvider(),
			m_ToolsMenuHandler, m_EditMenuHandler, m_HelpBroker);
		dialog.setLocationRelativeTo(m_Owner);
		dialog.setVisible(true);
	}

	private JPanel createTask(String titleKey, String textKey, ActionListener action)
	{
		JPanel task = new JPanel(new BorderLayout(4, 2));
		task.setOpaque(false);
		JButton button = new JButton(Resource.getString(titleKey));
		button.addActionListener(action);
		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.setOpaque(false);
		// Putting the button at the west of its own panel keeps it at its preferred width instead
		// of spanning the row.
		buttonPanel.add(button, BorderLayout.WEST);
		task.add(buttonPanel, BorderLayout.NORTH);
		task.add(new JLabel(Resource.getString(textKey)), BorderLayout.CENTER);
		return task;
	}
}
