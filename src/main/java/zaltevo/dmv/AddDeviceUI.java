/*
 * Runs the Edit > Add dialog as a small state machine over m_Phase. startAdd collects the entered
 * addresses and hands one discovery worker per address to AddDevice. Each report arrives in
 * updateStatus, which files the address's status and found nodes by worker index, and checkStatus
 * moves the request on once a batch has reported. Found nodes go to merge workers; addresses with
 * nothing found are offered as unidentified devices, and finish returns to idle. m_Addresses,
 * m_Statuses and m_FoundNodes share one index, the worker's device number, and are replaced on
 * each Add; m_Messages collects the texts finish shows.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Edit > Add: adds a storage array by its controllers' addresses (out-of-band management, one or
 * two controllers) or the host agents that front arrays by the host's address (in-band
 * management). The addresses are contacted by AddDevice's discovery workers; what they find is
 * merged into the domain (and written to the data store) by the merge workers. When nothing
 * answers at an address, the user may add it as an unidentified device. The status line of the
 * dialog and of the main window tell what happened. While the workers run the main window is busy
 * (long-running operation 7) and the dialog's buttons are disabled.
 */
public class AddDeviceUI extends JDialog implements AddDevice.UpdateInterface
{
	/** Long-running operation code while devices are being added. */
	static final int		OPERATION_ADD_DEVICE	= 7;

	/**
	 * Phase of the current request: IDLE means no workers run and the controls are enabled;
	 * DISCOVERY, MERGE and UNIDENTIFIED name the batch of workers now running.
	 */
	private static final int	PHASE_IDLE			= 0;
	private static final int	PHASE_DISCOVERY		= 1;
	private static final int	PHASE_MERGE			= 2;
	private static final int	PHASE_UNIDENTIFIED	= 3;

	private Window			m_Parent;
	private NodeProvider	m_NodeProvider;
	private AddDevice		m_AddDevice;
	private JRadioButton	m_OutOfBandButton;
	private JRadioButton	m_InBandButton;
	private JTextField		m_ControllerAField;
	private JTextField		m_ControllerBField;
	private JTextField		m_HostField;
	private JButton			m_AddButton;
	private JButton			m_CloseButton;
	private JLabel			m_StatusLabel;

	/**
	 * Read by updateFieldStates, by the window-closing handler, by checkStatus (which acts only in
	 * DISCOVERY) and by updateStatus to pick the ERROR_MERGING message.
	 */
	private int				m_Phase			= PHASE_IDLE;
	/**
	 * Starts empty, so the bounds check in updateStatus drops every report that comes before the
	 * first Add.
	 */
	private String[]		m_Addresses		= new String[0];
	private int[]			m_Statuses		= new int[0];
	/**
	 * Parallel to m_Addresses; an entry stays null until its worker reports FOUND.
	 */
	private DomainNode[][]	m_FoundNodes	= new DomainNode[0][];
	/**
	 * Distinct result texts of the current request; startAdd clears it and finish joins it into
	 * the final status line.
	 */
	private ArrayList		m_Messages		= new ArrayList();

	/**
	 * Creates the dialog; setVisible(true) shows it.
	 * @param parent the main window
	 * @param helpBroker the help broker for the Help button, or null
	 * @param nodeProvider the node provider the devices are added to
	 */
	public AddDeviceUI(Window parent, HelpBroker helpBroker, NodeProvider nodeProvider)
	{
		// The dialog is modeless, so the main window stays usable; it is instead marked busy
		// through the long-running operation while workers run.
		super(parent, Resource.getString("TITLE_ADD_DEVICE"), ModalityType.MODELESS);
		m_Parent = parent;
		m_NodeProvider = nodeProvider;
		m_AddDevice = new AddDevice(this, nodeProvider);
		// DO_NOTHING_ON_CLOSE leaves the close decision to the listener below.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				// closing is refused while workers run, so their results always reach the dialog
				if (m_Phase == PHASE_IDLE)
					dispose();
			}
		});
		buildContent(helpBroker);
		pack();
		setLocationRelativeTo(parent);
	}

	/**
	 * Receives one worker's result (on the event thread).
	 * @param device the index of the address in this request
	 * @param status one of the AddDevice.UpdateInterface codes
	 * @param nodes the nodes found or merged, or null
	 */
	public void updateStatus(int device, int status, DomainNode[] nodes)
	{
		// The end-of-request signal is checked before the index test, so it ends the request
		// whatever device number comes with it.
		if (status == CLOSE_WORKING_WINDOW)
		{
			finish();
			return;
		}
		// Reports whose index lies outside the current request are ignored, e.g. a late report for
		// index 1 after a new Add with a single address.
		if (device < 0 || device >= m_Statuses.length)
			return;
		m_Statuses[device] = status;
		String address = m_Addresses[device];
		switch (status)
		{
			case FOUND:
				// The nodes are only stored here; checkStatus turns them into merge workers once
				// the whole discovery batch has reported.
				m_FoundNodes[device] = nodes;
				break;
			case ERROR_UNKNOWN_HOST:
				addMessage("ADD_STATUS_UNKNOWN_HOST", address);
				break;
			case AddDevice.UpdateInterface.ERROR:
				addMessage("ADD_STATUS_NO_RESPONSE", address);
				break;
			case MERGE_SUCCESSFUL:
				addMessage("ADD_STATUS_ADDED", describe(nodes, address));
				break;
			case ERROR_MERGING:
				// Merge workers and unidentified workers both report ERROR_MERGING, so the phase
				// decides which failure text is shown.
				addMessage(m_Phase == PHASE_UNIDENTIFIED ? "ADD_STATUS_UNIDENTIFIED_FAILED" : "ADD_STATUS_MERGE_FAILED", address);
				break;
			case CREATED_UNIDENTIFIED:
				addMessage("ADD_STATUS_UNIDENTIFIED_ADDED", address);
				break;
			default:
				break;
		}
		Trace.println(35, "AddDeviceUI.updateStatus: device " + device + " (" + address + ") status " + status);
	}

	/**
	 * Called when a batch of workers has reported: after discovery the found devices are merged,
	 * or, when nothing answered, the user is asked about unidentified devices.
	 */
	public void checkStatus()
	{
		// Only a finished discovery batch is acted on; merge and unidentified batches end through
		// CLOSE_WORKING_WINDOW instead.
		if (m_Phase != PHASE_DISCOVERY)
			return;
		Vector mergers = new Vector();
		ArrayList silent = new ArrayList();
		for (int i = 0; i < m_Statuses.length; i++)
		{
			// Example: controller A reports FOUND with one node and B reports ERROR; A gets a
			// merger, and B is listed as silent but is offered only when there are no mergers at
			// all. ERROR_UNKNOWN_HOST lands in neither list, so a request made only of unknown
			// hosts goes straight to finish.
			if (m_Statuses[i] == FOUND && m_FoundNodes[i] != null && m_FoundNodes[i].length > 0)
				mergers.add(m_AddDevice.new MergeWorkerThread(i, m_FoundNodes[i]));
			else if (m_Statuses[i] == FOUND || m_Statuses[i] == AddDevice.UpdateInterface.ERROR)
				silent.add(Integer.valueOf(i));
		}
		if (mergers.size() > 0)
		{
			m_Phase = PHASE_MERGE;
			setStatusText(Resource.getString("ADD_STATUS_MERGING"));
			// The phase is switched before the merge workers start, so their reports are read as
			// merge results and a later checkStatus call is ignored.
			m_AddDevice.processWorkerThreads(mergers, true);
		}
		else if (silent.size() > 0)
		{
			askForUnidentified(silent);
		}
		else
		{
			finish();
		}
	}

	/**
	 * Builds the fields and the buttons.
	 */
	private void buildContent(HelpBroker helpBroker)
	{
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(Resource.getString("LABEL_ADD_DEVICE_INTRO")), BorderLayout.NORTH);

		// Each radio button spans both columns; the labels under it get a 24-pixel left inset so
		// they sit indented below their mode.
		JPanel fields = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 2, 2, 2);
		m_OutOfBandButton = new JRadioButton(Resource.getString("LABEL_ADD_OUT_OF_BAND"), true);
		m_InBandButton = new JRadioButton(Resource.getString("LABEL_ADD_IN_BAND"));
		ButtonGroup group = new ButtonGroup();
		group.add(m_OutOfBandButton);
		group.add(m_InBandButton);
		m_ControllerAField = new JTextField(24);
		m_ControllerBField = new JTextField(24);
		m_HostField = new JTextField(24);

		c.gridx = 0; c.gridy = 0; c.gridwidth = 2;
		fields.add(m_OutOfBandButton, c);
		c.gridwidth = 1; c.gridy = 1; c.insets = new Insets(2, 24, 2, 2);
		fields.add(new JLabel(Resource.getString("LABEL_ADD_CONTROLLER_A")), c);
		c.gridx = 1; c.insets = new Insets(2, 2, 2, 2);
		fields.add(m_ControllerAField, c);
		c.gridx = 0; c.gridy = 2; c.insets = new Insets(2, 24, 2, 2);
		fields.add(new JLabel(Resource.getString("LABEL_ADD_CONTROLLER_B")), c);
		c.gridx = 1; c.insets = new Insets(2, 2, 2, 2);
		fields.add(m_ControllerBField, c);
		c.gridx = 0; c.gridy = 3; c.gridwidth = 2;
		fields.add(m_InBandButton, c);
		c.gridwidth = 1; c.gridy = 4; c.insets = new Insets(2, 24, 2, 2);
		fields.add(new JLabel(Resource.getString("LABEL_ADD_HOST")), c);
		c.gridx = 1; c.insets = new Insets(2, 2, 2, 2);
		fields.add(m_HostField, c);
		// Switching the mode enables only the fields that belong to it.
		ActionListener modeListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updateFieldStates();
			}
		};
		m_OutOfBandButton.addActionListener(modeListener);
		m_InBandButton.addActionListener(modeListener);
		content.add(fields, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout(4, 4));
		m_StatusLabel = new JLabel(" ");
		south.add(m_StatusLabel, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		m_AddButton = new JButton(Resource.getString("BUTTON_ADD"));
		m_AddButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				startAdd();
			}
		});
		m_CloseButton = new JButton(Resource.getString("BUTTON_CLOSE"));
		m_CloseButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		buttons.add(m_AddButton);
		buttons.add(m_CloseButton);
		// The Help button is added only when a help broker was passed.
		if (helpBroker != null)
		{
			JButton help = new JButton(Resource.getString("BUTTON_HELP"));
			help.setMnemonic(Resource.getChar("BUTTON_HELP_MNEMONIC"));
			helpBroker.enableHelpOnButton(help, "add_device", null);
			buttons.add(help);
		}
		south.add(buttons, BorderLayout.SOUTH);
		content.add(south, BorderLayout.SOUTH);
		setContentPane(content);
		// Pressing Enter in a field starts the Add.
		getRootPane().setDefaultButton(m_AddButton);
		// Called last because it touches every field and button, so all of them must already
		// exist.
		updateFieldStates();
	}

	/**
	 * While a request runs every control is disabled, Close included, so the dialog cannot be
	 * disposed before its workers report; when idle, only the fields of the selected mode are
	 * enabled.
	 */
	private void updateFieldStates()
	{
		boolean outOfBand = m_OutOfBandButton.isSelected();
		boolean idle = m_Phase == PHASE_IDLE;
		m_ControllerAField.setEnabled(idle && outOfBand);
		m_ControllerBField.setEnabled(idle && outOfBand);
		m_HostField.setEnabled(idle && !outOfBand);
		m_OutOfBandButton.setEnabled(idle);
		m_InBandButton.setEnabled(idle);
		m_AddButton.setEnabled(idle);
		m_CloseButton.setEnabled(idle);
	}

	/**
	 * Add: checks the entry and starts one discovery worker per address.
	 */
	private void startAdd()
	{
		// Only the selected mode's fields count. Entries are trimmed, blanks are skipped and
		// duplicates are dropped, so the same text in both controller fields starts one worker.
		ArrayList addresses = new ArrayList();
		if (m_OutOfBandButton.isSelected())
		{
			addIfGiven(addresses, m_ControllerAField.getText());
			addIfGiven(addresses, m_ControllerBField.getText());
		}
		else
		{
			addIfGiven(addresses, m_HostField.getText());
		}
		// With no address the user gets a message and nothing changes: the phase stays idle and
		// the previous request's arrays are kept.
		if (addresses.size() == 0)
		{
			new MessageBox(this, Resource.getString("TITLE_ADD_DEVICE"),
				Resource.getString(m_OutOfBandButton.isSelected() ? "MESSAGE_ADD_NO_CONTROLLER" : "MESSAGE_ADD_NO_HOST"),
				2, 4, 10).setVisible(true);
			return;
		}
		// New arrays sized to this request; worker i reports under index i into all three.
		m_Addresses = (String[])addresses.toArray(new String[addresses.size()]);
		m_Statuses = new int[m_Addresses.length];
		m_FoundNodes = new DomainNode[m_Addresses.length][];
		m_Messages.clear();
		Vector workers = new Vector();
		for (int i = 0; i < m_Addresses.length; i++)
			workers.add(m_AddDevice.new DiscoveryWorkerThread(i, m_Addresses[i]));
		// The phase is set and the controls are disabled before any worker starts, so the very
		// first report already finds the DISCOVERY phase.
		m_Phase = PHASE_DISCOVERY;
		updateFieldStates();
		setStatusText(MessageFormat.format(Resource.getString("ADD_STATUS_CONTACTING"), new Object[] { join(m_Addresses) }));
		// The main window is marked busy only when it is a MainScreen; finish makes the same check
		// before releasing it.
		if (m_Parent instanceof MainScreen)
			((MainScreen)m_Parent).setLongRunningOperation(OPERATION_ADD_DEVICE);
		m_AddDevice.processWorkerThreads(workers, false);
	}

	/**
	 * Nothing was found at some addresses: offers to add them as unidentified devices.
	 */
	private void askForUnidentified(final ArrayList silent)
	{
		// silent holds indexes into m_Addresses; they are turned into address texts only for the
		// question.
		final String[] addresses = new String[silent.size()];
		for (int i = 0; i < addresses.length; i++)
			addresses[i] = m_Addresses[((Integer)silent.get(i)).intValue()];
		final MessageBox box = new MessageBox(this, Resource.getString("TITLE_ADD_DEVICE"),
			MessageFormat.format(Resource.getString("MESSAGE_ADD_UNIDENTIFIED"), new Object[] { join(addresses) }), 2, 8, 11);
		// The answer is read once the box has closed. On response 14 the unidentified workers
		// reuse the original device indexes, so their reports land in the same slots; any other
		// answer ends the request.
		box.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				if (box.getResponse() == 14)
				{
					Vector workers = new Vector();
					for (int i = 0; i < silent.size(); i++)
					{
						int device = ((Integer)silent.get(i)).intValue();
						workers.add(m_AddDevice.new UnidentifiedWorkerThread(device, m_Addresses[device]));
					}
					// The phase is set before the workers start, so their ERROR_MERGING reports
					// get the unidentified-failure text.
					m_Phase = PHASE_UNIDENTIFIED;
					m_AddDevice.processWorkerThreads(workers, true);
				}
				else
				{
					finish();
				}
			}
		});
		box.setVisible(true);
	}

	/**
	 * The request is over: shows the collected results and frees the dialog and the main window.
	 */
	private void finish()
	{
		// Reached from CLOSE_WORKING_WINDOW, from checkStatus when nothing is left to do, or when
		// the user declines the unidentified question. Setting IDLE before updateFieldStates is
		// what re-enables the controls.
		m_Phase = PHASE_IDLE;
		// A single space instead of an empty text keeps the label at its height.
		String text = m_Messages.isEmpty() ? " " : join((String[])m_Messages.toArray(new String[m_Messages.size()]));
		setStatusText(text);
		updateFieldStates();
		if (m_Parent instanceof MainScreen)
		{
			MainScreen main = (MainScreen)m_Parent;
			// The same summary goes to the main window's progress label before operationComplete
			// releases its busy state.
			main.getProgressLabel().setMessage(text);
			main.operationComplete();
		}
	}

	private void addMessage(String key, String argument)
	{
		// The key's text gets the argument as {0}. Duplicates are kept out of the summary, but the
		// status label always shows the latest message.
		String message = MessageFormat.format(Resource.getString(key), new Object[] { argument });
		// both controllers of one array report the same array: tell it once
		if (!m_Messages.contains(message))
			m_Messages.add(message);
		setStatusText(message);
	}

	private void setStatusText(String text)
	{
		m_StatusLabel.setText(text);
	}

	/** The names of the found nodes, or the address when they have none. */
	private static String describe(DomainNode[] nodes, String address)
	{
		// Builds the distinct node names, joined by ", ", for instance "Array1" from two
		// controllers that report the same array. Nodes without a name use the unnamed
		// placeholder, and a name already in the text built so far is skipped.
		if (nodes == null || nodes.length == 0)
			return address;
		StringBuffer names = new StringBuffer();
		for (int i = 0; i < nodes.length; i++)
		{
			String name = nodes[i].getName();
			if (name == null || name.length() == 0)
				name = Resource.getString("NODE_UNNAMED_NAME");
			if (names.indexOf(name) >= 0)
				continue;
			if (names.length() > 0)
				names.append(", ");
			names.append(name);
		}
		return names.toString();
	}

	private static void addIfGiven(ArrayList list, String text)
	{
		// A null text counts as empty, so it is never added.
		String trimmed = text == null ? "" : text.trim();
		if (trimmed.length() > 0 && !list.contains(trimmed))
			list.add(trimmed);
	}

	/**
	 * Joins with "; ", e.g. {"a", "b"} gives "a; b"; an empty array gives "".
	 */
	private static String join(String[] parts)
	{
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < parts.length; i++)
		{
			if (i > 0)
				b.append("; ");
			b.append(parts[i]);
		}
		return b.toString();
	}
}
