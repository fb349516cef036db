/*
 * Records failures as entries, each an exception with a user message and an operation description,
 * plus optional array identity strings. showDetailsDialog and getReport both read the same state,
 * so entries and identity setters must come before either call. The dialog shows the messages one
 * per line, uses the first entry's description as its title, and has a toggle that reveals
 * getReport's text. The static showDialog and saveReport helpers build a one-entry handler and
 * then show it or append it to a file. All texts come from SharedResource keys, formatted with
 * MessageFormat.
 */
package zaltevo.v1084api04.shared;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import zaltevo.trace.Trace;

/**
 * Collects one or more failures with what was being done when they happened, and shows them to
 * the user in an error dialog (the message, and on request the details with the stack traces and
 * the storage array's name, firmware version and management class), or writes them to a report
 * file (for the command-line tool).
 */
public class GenericExceptionHandler
{
	/** The empty string, for messages built piece by piece. */
	public static final String EMPTY_STRING = "";

	/** Name of the report file that {@link #saveReport} writes in the data directory. */
	public static final String DEFAULT_FILE = "error_report.txt";

	/** One recorded failure. */
	private static class Entry
	{
		/**
		 * Any field may be null: the dialog falls back to the exception's text for a null event,
		 * and to a fixed title when the first entry's description is null.
		 */
		final Exception m_Exception;
		final String m_Event;
		final String m_Description;

		Entry(Exception e, String event, String description)
		{
			m_Exception = e;
			m_Event = event;
			m_Description = description;
		}
	}

	/** The recorded failures in order. */
	private final List<Entry> m_Entries = new ArrayList<Entry>();

	/**
	 * The array identity goes in the report header; each line is written only when its value is
	 * non-null.
	 */
	private String m_StorageArrayName = null;
	private String m_FirmwareVersion = null;
	private String m_ManagementClass = null;

	/** Told when the dialog closes; may be null. */
	private WindowListener m_WindowListener = null;

	/**
	 * An empty handler.
	 */
	public GenericExceptionHandler()
	{
	}

	/**
	 * Records a failure.
	 *
	 * @param e the failure
	 * @param event the message for the user (what went wrong)
	 * @param description the operation that was being done; the dialog's title
	 */
	public void addException(Exception e, String event, String description)
	{
		// Entries keep their order and duplicates are kept; the first entry's description becomes
		// the dialog title.
		m_Entries.add(new Entry(e, event, description));
	}

	/**
	 * @param name the storage array's name, put in the details
	 */
	public void setStorageArrayName(String name)
	{
		m_StorageArrayName = name;
	}

	/**
	 * @param version the storage array's firmware version, put in the details
	 */
	public void setFirmwareVersion(String version)
	{
		m_FirmwareVersion = version;
	}

	/**
	 * @param managementClass the storage array's management class, put in the details
	 */
	public void setManagementClass(String managementClass)
	{
		m_ManagementClass = managementClass;
	}

	/**
	 * @param listener told when the error dialog closes
	 */
	public void setWindowListener(WindowListener listener)
	{
		m_WindowListener = listener;
	}

	/**
	 * Shows the recorded failures in an error dialog without a Help button.
	 *
	 * @param parent the window the dialog is modal to, or null
	 */
	public void showDetailsDialog(Window parent)
	{
		showDetailsDialog(parent, null, null);
	}

	/**
	 * Shows the recorded failures in an error dialog; it does not block.
	 *
	 * @param parent the window the dialog is modal to, or null
	 * @param helpID the help topic of the Help button, or null for none
	 * @param broker the help broker, or null for no Help button
	 */
	public void showDetailsDialog(Window parent, String helpID, HelpBroker broker)
	{
		// Every entry is traced whether or not the user opens the details.
		for (Entry e : m_Entries)
			Trace.println(79, "Error shown to the user: " + e.m_Description + ": " + e.m_Event + ": " + e.m_Exception);
		final ParentModalDialog dialog = new ParentModalDialog(parent, true, true, true);
		// Title rule: with no entries, or a first entry whose description is null, the title is
		// the TITLE_OPERATION_ERROR string; otherwise it is the first entry's description, even
		// when later entries differ.
		String title = m_Entries.isEmpty() ? SharedResource.getString("TITLE_OPERATION_ERROR") : m_Entries.get(0).m_Description;
		dialog.setTitle(title == null ? SharedResource.getString("TITLE_OPERATION_ERROR") : title);

		StringBuilder message = new StringBuilder();
		for (Entry e : m_Entries)
		{
			if (message.length() > 0)
				message.append('\n');
			// One line per entry; a null event falls back to String.valueOf of the exception,
			// which gives the word null when the exception is null too.
			message.append(e.m_Event != null ? e.m_Event : String.valueOf(e.m_Exception));
		}
		JTextArea messageArea = new JTextArea(message.toString());
		messageArea.setEditable(false);
		messageArea.setOpaque(false);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setFont(UIManager.getFont("Label.font"));
		// Forty-five columns with word wrap fix the message width; setting the size with a very
		// large height lets getPreferredSize work out the wrapped height before pack.
		messageArea.setColumns(45);
		messageArea.setSize(messageArea.getPreferredSize().width, Short.MAX_VALUE);

		JPanel top = new JPanel(new BorderLayout(12, 0));
		top.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		top.add(new JLabel(UIManager.getIcon("OptionPane.errorIcon")), BorderLayout.WEST);
		top.add(messageArea, BorderLayout.CENTER);

		// The report text is built once, here, so later changes to the handler do not update a
		// dialog that is already open.
		final JTextArea details = new JTextArea(getReport(), 12, 60);
		details.setEditable(false);
		details.setCaretPosition(0);
		final JScrollPane detailsPane = new JScrollPane(details);
		detailsPane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12),
				detailsPane.getBorder()));
		// Hidden at first; the details button toggles it and packs again, so the dialog grows or
		// shrinks to fit.
		detailsPane.setVisible(false);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		JButton ok = new JButton(SharedResource.getString("BUTTON_OK"));
		ok.addActionListener(e -> dialog.closeWindow());
		buttons.add(ok);
		final JButton detailsButton = new JButton(SharedResource.getString("BUTTON_SHOW_DETAILS"));
		detailsButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				boolean show = !detailsPane.isVisible();
				detailsPane.setVisible(show);
				detailsButton.setText(SharedResource.getString(show ? "BUTTON_HIDE_DETAILS" : "BUTTON_SHOW_DETAILS"));
				dialog.pack();
			}
		});
		buttons.add(detailsButton);
		// A Help button is added only when both the broker and the ID are given and the broker
		// accepts the ID; an unknown ID just leaves the button out.
		if (broker != null && helpID != null)
		{
			JButton help = new JButton(SharedResource.getString("BUTTON_HELP"));
			try
			{
				broker.enableHelpOnButton(help, helpID, null);
				buttons.add(help);
			}
			catch (BadIDException ex)
			{
				Trace.println(79, "GenericExceptionHandler: unknown help ID " + helpID);
			}
		}

		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(top, BorderLayout.NORTH);
		dialog.getContentPane().add(detailsPane, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.setInitialFocusTo(ok);
		// The listener must be set before this call; setting it after the dialog is built does not
		// attach it.
		if (m_WindowListener != null)
			dialog.addWindowListener(m_WindowListener);
		dialog.pack();
		// Sets a minimum width of 300 pixels and keeps the packed height as the minimum height.
		dialog.setMinimumSize(new Dimension(300, dialog.getHeight()));
		dialog.setVisible(true);
	}

	/**
	 * @return the text of the details: the array's identity and every failure with its stack trace
	 */
	public String getReport()
	{
		// A PrintWriter over a StringWriter lets printStackTrace write straight into the returned
		// text; the flush before toString makes sure everything buffered is included.
		StringWriter out = new StringWriter();
		PrintWriter pw = new PrintWriter(out);
		if (m_StorageArrayName != null)
			pw.println(MessageFormat.format(SharedResource.getString("REPORT_ARRAY_NAME"), m_StorageArrayName));
		if (m_FirmwareVersion != null)
			pw.println(MessageFormat.format(SharedResource.getString("REPORT_FIRMWARE_VERSION"), m_FirmwareVersion));
		if (m_ManagementClass != null)
			pw.println(MessageFormat.format(SharedResource.getString("REPORT_MANAGEMENT_CLASS"), m_ManagementClass));
		for (Entry e : m_Entries)
		{
			pw.println(MessageFormat.format(SharedResource.getString("REPORT_OPERATION"), e.m_Description));
			// A null description or event is still written, and MessageFormat formats it as the
			// word null.
			pw.println(MessageFormat.format(SharedResource.getString("REPORT_MESSAGE"), e.m_Event));
			if (e.m_Exception != null)
				e.m_Exception.printStackTrace(pw);
		}
		pw.flush();
		return out.toString();
	}

	/**
	 * Shows one failure in an error dialog.
	 *
	 * @param parent the window the dialog is modal to, or null
	 * @param e the failure
	 * @param event the message for the user
	 * @param description the operation; the dialog's title
	 */
	public static void showDialog(Window parent, Exception e, String event, String description)
	{
		// A throwaway handler with one entry and no array identity, so its details show only the
		// operation, the message and the trace.
		GenericExceptionHandler handler = new GenericExceptionHandler();
		handler.addException(e, event, description);
		handler.showDetailsDialog(parent);
	}

	/**
	 * Shows one failure in an error dialog and tells a listener when it closes.
	 *
	 * @param parent the window the dialog is modal to, or null
	 * @param e the failure
	 * @param event the message for the user
	 * @param description the operation; the dialog's title
	 * @param listener told of the dialog's window events (windowClosed when it closes)
	 */
	public static void showDialog(Window parent, Exception e, String event, String description, WindowListener listener)
	{
		GenericExceptionHandler handler = new GenericExceptionHandler();
		handler.addException(e, event, description);
		handler.setWindowListener(listener);
		handler.showDetailsDialog(parent);
	}

	/**
	 * Appends a report of one failure to a file. A relative file name is taken in the data
	 * directory (system property zaltevo.datadir), or the working directory when it is not set.
	 * Failures to write are traced only.
	 *
	 * @param fileName the report file
	 * @param e the failure
	 * @param event what went wrong
	 * @param description what was being done (for the command-line tool: its arguments)
	 */
	public static void saveReport(String fileName, Exception e, String event, String description)
	{
		// A relative name is resolved like this: with zaltevo.datadir set to a directory D,
		// error_report.txt becomes D/error_report.txt; without the property it stays relative, so
		// File resolves it against the working directory.
		File file = new File(fileName);
		if (!file.isAbsolute())
		{
			String dir = System.getProperty("zaltevo.datadir");
			if (dir != null)
				file = new File(dir, fileName);
		}
		GenericExceptionHandler handler = new GenericExceptionHandler();
		handler.addException(e, event, description);
		// FileWriter in append mode keeps earlier reports, and try-with-resources closes the file
		// even when writing fails.
		try (PrintWriter pw = new PrintWriter(new FileWriter(file, true)))
		{
			// Each report starts with a line of four equals signs followed by the current date and
			// time.
			pw.println("==== " + new Date());
			pw.print(handler.getReport());
			pw.println();
		}
		catch (IOException io)
		{
			Trace.println(79, "GenericExceptionHandler: cannot write report " + file + ": " + io);
		}
	}
}
