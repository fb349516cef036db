/*
 * Shows the incomplete storage array paths in a read-only table whose inner PathTableModel reads
 * straight from m_PathInfos, one row per entry. The two buttons set m_Result and dispose the
 * dialog; the caller reads getResult once the window has closed. Because the dialog is modeless,
 * setVisible(true) returns at once, so the result is final only after the window is disposed.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SAPathInfo;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

/**
 * View > Partially Managed Devices: lists the storage arrays that are managed through only part of
 * their paths (a controller not reached), one row per path with its array, address, host, tray and
 * slot. "Add Device" closes the dialog with result 1, so that the caller opens the Add dialog for
 * the missing path; Close closes it with result 0.
 */
public class IncompletePathDialog extends JDialog
{
	/** Result when the user chose to add the missing path. */
	public static final int	RESULT_ADD_DEVICE	= 1;
	/** Result when the dialog was closed otherwise. */
	public static final int	RESULT_CLOSE		= 0;

	/**
	 * The order matches the cases in getValueAt, and the column count is taken from this array's
	 * length.
	 */
	private static final String[]	COLUMN_KEYS	= { "COLUMN_HEADING_ARRAY", "COLUMN_HEADING_IP_ADDRESS",
		"COLUMN_HEADING_HOST", "COLUMN_HEADING_TRAY", "COLUMN_HEADING_SLOT" };

	/**
	 * The window's close box disposes without setting this, so closing that way gives
	 * RESULT_CLOSE.
	 */
	private int				m_Result	= RESULT_CLOSE;
	private SAPathInfo[]	m_PathInfos;

	/**
	 * Creates the dialog; setVisible(true) shows it.
	 * @param helpBroker the help broker for the Help button, or null
	 * @param parent the owner window
	 * @param pathInfos the incomplete paths
	 */
	public IncompletePathDialog(HelpBroker helpBroker, Window parent, SAPathInfo[] pathInfos)
	{
		super(parent, Resource.getString("TITLE_PARTIALLY_MANAGED_DEVICES"), ModalityType.MODELESS);
		m_PathInfos = pathInfos;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(Resource.getString("LABEL_PARTIALLY_MANAGED_DEVICES")), BorderLayout.NORTH);
		JTable table = new JTable(new PathTableModel());
		// A disabled table can't be selected or edited; it only displays.
		table.setEnabled(false);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new java.awt.Dimension(520, 160));
		content.add(scroll, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton add = new JButton(Resource.getString("BUTTON_ADD_DEVICE"));
		add.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Result = RESULT_ADD_DEVICE;
				dispose();
			}
		});
		JButton close = new JButton(Resource.getString("BUTTON_CLOSE"));
		close.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Result = RESULT_CLOSE;
				dispose();
			}
		});
		buttons.add(add);
		buttons.add(close);
		if (helpBroker != null)
		{
			JButton help = new JButton(Resource.getString("BUTTON_HELP"));
			help.setMnemonic(Resource.getChar("BUTTON_HELP_MNEMONIC"));
			helpBroker.enableHelpOnButton(help, "incomplete_path", null);
			buttons.add(help);
		}
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter chooses Close.
		getRootPane().setDefaultButton(close);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * @return RESULT_ADD_DEVICE (1) when the user chose Add Device, else RESULT_CLOSE (0)
	 */
	public int getResult()
	{
		return m_Result;
	}

	/**
	 * One row per incomplete path.
	 */
	private class PathTableModel extends AbstractTableModel
	{
		public int getRowCount()
		{
			// A null array shows an empty table instead of failing.
			return m_PathInfos == null ? 0 : m_PathInfos.length;
		}

		public int getColumnCount()
		{
			return COLUMN_KEYS.length;
		}

		public String getColumnName(int column)
		{
			// Headers are looked up in the bundle each time they are asked for.
			return Resource.getString(COLUMN_KEYS[column]);
		}

		public Object getValueAt(int row, int column)
		{
			SAPathInfo info = m_PathInfos[row];
			switch (column)
			{
				case 0:
					return info.getArrayName();
				case 1:
					// A missing address shows the bundle's not-available text; otherwise the
					// numeric address text from getHostAddress is shown.
					return info.getIPAddress() == null ? Resource.getString("TEXT_NOT_AVAILABLE") : info.getIPAddress().getHostAddress();
				case 2:
					return info.getHostName() == null ? Resource.getString("TEXT_NOT_AVAILABLE") : info.getHostName();
				case 3:
					// A negative tray id is shown as not available; for example, -1 gives the
					// placeholder and 0 gives "0".
					return info.getTrayId() < 0 ? Resource.getString("TEXT_NOT_AVAILABLE") : String.valueOf(info.getTrayId());
				// The default branch serves column 4, the slot, and follows the same
				// negative-means-missing rule.
				default:
					return info.getSlot() < 0 ? Resource.getString("TEXT_NOT_AVAILABLE") : String.valueOf(info.getSlot());
			}
		}
	}
}
