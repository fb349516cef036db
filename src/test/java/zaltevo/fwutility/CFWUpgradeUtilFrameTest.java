/*
 * Drives the firmware upgrade window end to end through its real Swing components. Class setup
 * points the data directory at a temp folder, limits broadcast discovery to the NET range, starts
 * ArrayStandIn, adds arrays with the command-line program, opens the main window, waits until two
 * arrays are connected, and only then builds the upgrade frame on Backup. Tests find buttons by
 * their resource-bundle labels and dialogs by their titles, then poll the shared ArrayTableModel
 * rows for status and versions. All component access goes through waitFor or onEdt so it runs on
 * the event thread, and every test shares the one frame and its rows.
 */
package zaltevo.fwutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.onEdt;

import zaltevo.dmv.AllArraysFirmwareInventoryDialog;
import zaltevo.dmv.MainScreen;
import zaltevo.dmv.WindowTestSupport;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.shared.SharedResource;
import zaltevo.v1084api04.shared.wizard.DialogPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The upgrade utility window and the firmware inventory, opened on the management window's arrays
 * (stand-in moved to 127.0.21.x, added with the command-line tool), driven through their buttons: download the sample package to one array (staged),
 * activate it (typed confirmation; the array reports the new version), refuse a package for other
 * controllers, clear a staged image, save the array data, view the log, and the inventory report.
 */
public class CFWUpgradeUtilFrameTest
{
	/**
	 * Upper bound in milliseconds for each waitFor poll and for starting the main window; with the
	 * 200 ms pause in waitFor this allows about 150 checks before a timeout.
	 */
	private static final long TIMEOUT = 30000;
	/**
	 * Address prefix shared by the broadcast range, ArrayStandIn's arrays and the devices added in
	 * setup, which append host numbers to it.
	 */
	private static final String NET = "127.0.21.";
	private static final File SAMPLE = new File("stubs/firmware/firmware-08.30.01.00.dlp");
	/**
	 * Labels and titles come from the same bundles the windows use, so lookups by text keep
	 * matching if the wording changes.
	 */
	private static final ResourceBundle FW = ResourceBundle.getBundle("zaltevo/fwutility/CFWStrings");
	private static final ResourceBundle V04 = ResourceBundle.getBundle("zaltevo/v1084api04/fwutility/CFWStrings");
	private static final ResourceBundle DMV = ResourceBundle.getBundle("zaltevo/dmv/DmvStrings");

	/**
	 * Temp folder set as zaltevo.datadir; the Save Data reports and the generated package file
	 * land under it.
	 */
	private static File s_DataDir;
	/**
	 * Broadcast targets that were in force before setup, put back in close.
	 */
	private static String s_OldTargets;
	private static NodeProvider s_NodeProvider;
	/**
	 * Frame under test and its table model, shared by every test; rows are always looked up by
	 * array name, never by index.
	 */
	private static CFWUpgradeUtilFrame s_Frame;
	private static ArrayTableModel s_Model;

	/**
	 * Starts the stand-in, adds arrays Backup and Finance with the command-line tool and opens the
	 * upgrade window on Backup.
	 */
	@BeforeClass
	public static void openWindow() throws Exception
	{
		// Swing windows cannot be shown headless, so the whole class is skipped there instead of
		// failing.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		s_DataDir = Files.createTempDirectory("cfwupgrade").toFile();
		// Set before the window starts, so the frame's reports go to the temp folder that
		// saveArrayData reads back.
		System.setProperty("zaltevo.datadir", s_DataDir.getAbsolutePath());
		// Limits discovery to hosts 1 to 8 of NET; the previous value is kept for close.
		s_OldTargets = WindowTestSupport.setBroadcastTargets(NET + "1-8");
		ArrayStandIn.start(WindowTestSupport.arrays(NET));
		// Two separate runs of the command-line program; the wait below expects exactly two
		// connected arrays afterwards, one of them named Backup.
		cli("-adddevice", NET + "4");
		cli("-adddevice", NET + "2", NET + "3");

		MainScreen screen = WindowTestSupport.startWindow(null, TIMEOUT);
		s_NodeProvider = screen.getDeviceModel().getNodeProvider();
		// A null result keeps waitFor polling, so a connected-array count other than two, or no
		// Backup among them, ends in the timeout.
		final SADeviceNode backup = waitFor(new Callable<SADeviceNode>()
		{
			public SADeviceNode call()
			{
				SADeviceNode found = null;
				int ready = 0;
				for (DomainNode n : s_NodeProvider.getNodes())
				{
					// the window has connected the array (status 2 or 3)
					if (n.getNodeType() == 2 && (n.getStatus() == 2 || n.getStatus() == 3))
					{
						ready++;
						if ("Backup".equals(n.getName()))
							found = (SADeviceNode) n;
					}
				}
				return (ready == 2) ? found : null;
			}
		});
		// The frame is built on the event thread, as Swing requires, and invokeAndWait makes
		// s_Frame set before the next line reads it.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				s_Frame = new CFWUpgradeUtilFrame(s_NodeProvider, null, null, backup);
			}
		});
		// The cast ties the tests to ArrayTableModel; waitChecked then blocks until the first
		// check of both rows has finished.
		s_Model = (ArrayTableModel) table().getModel();
		waitChecked();
	}

	/**
	 * Closes the windows and stops the stand-in.
	 */
	@AfterClass
	public static void close() throws Exception
	{
		// Skipped when setup stopped before the frame was built; otherwise every window, including
		// the main one and any leftover dialog, is disposed.
		if (s_Frame != null)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					for (Window w : Window.getWindows())
						w.dispose();
				}
			});
		}
		ArrayStandIn.stop();
		WindowTestSupport.restoreBroadcastTargets(s_OldTargets);
	}

	/** Download, then activation: the array runs the sample's version, the log tells both. */
	@Test
	public void downloadAndActivate() throws Exception
	{
		// The selected row decides which array the frame's buttons act on.
		select("Backup");
		download(SAMPLE);
		waitStaged("Backup");
		// Pending means the image is staged but not yet running.
		assertEquals("08.30.01.00", row("Backup").getStagedFirmwareVersion());
		assertEquals(CFWUpgradeStatus.STATUS_FIRMWARE_PENDING, row("Backup").getCFWUpgradeStatus().getStatus());

		// Activation asks for a typed confirmation; OK is pressed only after the field holds
		// SharedResource's confirmation word.
		click(s_Frame, FW.getString("BUTTON_ACTIVATE_LABEL"));
		final Window confirm = dialog(FW.getString("ACTIVATE_DIALOG_TITLE"));
		final JTextField word = find(confirm, JTextField.class, null);
		onEdt(new Runnable()
		{
			public void run()
			{
				word.setText(SharedResource.getString("CONFIRMATION_WORD"));
			}
		});
		click(confirm, DialogPanel.OK_LABEL);
		// Activation finishes off the event thread, so the test polls for the upgraded status
		// instead of sleeping a fixed time.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return row("Backup").getCFWUpgradeStatus().getStatus() == CFWUpgradeStatus.STATUS_FIRMWARE_UPGRADED ? Boolean.TRUE : null;
			}
		});
		assertEquals("08.30.01.00", row("Backup").getCurrentFirmwareVersion());
		// Once activated, the staged slot shows the VERSION_NONE text again.
		assertEquals(FW.getString("VERSION_NONE"), row("Backup").getStagedFirmwareVersion());

		click(s_Frame, FW.getString("BUTTON_VIEW_LOG_LABEL"));
		// The title is matched with its {0} placeholder removed, so this finds the viewer only if
		// it fills that placeholder with empty text.
		final Window log = dialog(FW.getString("LOG_VIEWER_TITLE").replace("{0}", ""));
		String text = find(log, JTextComponent.class, null).getText();
		assertTrue(text, text.contains("08.30.01.00") && text.contains(V04.getString("LOG_FIRMWARE_DOWNLOAD_OPERATION")));
		dispose(log);
	}

	/** A package for other controllers is refused with the checker's reason. */
	@Test
	public void incompatibleFileIsRefused() throws Exception
	{
		select("Finance");
		// ISO-8859-1 maps each byte to one char and back, so the package's binary content survives
		// the text replace unchanged.
		String sample = new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.ISO_8859_1);
		File other = new File(s_DataDir, "other-board.dlp");
		// Only the boardTypes value differs from the sample, so any refusal comes from that field.
		Files.write(other.toPath(), sample.replace("boardTypes=3000", "boardTypes=9999").getBytes(StandardCharsets.ISO_8859_1));
		final Window chooser = download(other);
		// The error is found by having the still-open chooser as owner, not by its title.
		final Window error = waitFor(new Callable<Window>()
		{
			public Window call()
			{
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof Dialog && w.getOwner() == chooser)
						return w;
				return null;
			}
		});
		// The reason can sit in a label or a text component, so the text of both is gathered from
		// the whole dialog.
		String text = texts(error);
		assertTrue(text, text.contains(V04.getString("COMPATIBILITY_3")));
		dispose(error);
		dispose(chooser);
		assertEquals(FW.getString("VERSION_NONE"), row("Finance").getStagedFirmwareVersion());
	}

	/** Clear removes the staged image. */
	@Test
	public void clearStagedFirmware() throws Exception
	{
		select("Finance");
		download(SAMPLE);
		waitStaged("Finance");
		assertEquals("08.30.01.00", row("Finance").getStagedFirmwareVersion());
		click(s_Frame, FW.getString("BUTTON_CLEAR_LABEL"));
		Window confirm = dialog(FW.getString("DIALOG_TITLE_CLEAR_STAGED_FW"));
		// Confirms the clear with the Yes button.
		click(confirm, DialogPanel.YES_LABEL);
		// Waits until the staged slot shows none and the row has left the refreshing state, so the
		// current version read below is settled.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return FW.getString("VERSION_NONE").equals(row("Finance").getStagedFirmwareVersion())
					&& row("Finance").getCFWUpgradeStatus().getStatus() != CFWUpgradeStatus.STATUS_REFRESHING ? Boolean.TRUE : null;
			}
		});
		// Clearing drops only the staged image; Finance keeps running 08.20.05.00.
		assertEquals("08.20.05.00", row("Finance").getCurrentFirmwareVersion());
	}

	/** Cancel while the file is still being checked closes the dialog and downloads nothing. */
	@Test
	public void cancelDuringTheCheckDownloadsNothing() throws Exception
	{
		select("Finance");
		waitChecked();
		click(s_Frame, FW.getString("BUTTON_FIRMWARE_DOWNLOAD_LABEL"));
		final Window chooser = dialog(V04.getString("DOWNLOAD_FIRMWARE_TITLE"));
		final JTextField field = find(chooser, JTextField.class, null);
		final String path = SAMPLE.getAbsolutePath();
		// Transfer and Cancel are pressed in one event-thread task, so Cancel lands before the
		// check that Transfer starts can finish.
		onEdt(new Runnable()
		{
			public void run()
			{
				field.setText(path);
				find(chooser, JButton.class, V04.getString("DOWNLOAD_TRANSFER_LABEL")).doClick();
				find(chooser, JButton.class, V04.getString("DOWNLOAD_CANCEL_LABEL")).doClick();
			}
		});
		// the check takes well under this; a download it started would stage the image
		Thread.sleep(4000);
		// Any activity the cancelled dialog left must end before the staged slot is read.
		waitChecked();
		assertEquals(FW.getString("VERSION_NONE"), row("Finance").getStagedFirmwareVersion());
	}

	/** Refresh with no array selected checks the arrays again and can be pressed again. */
	@Test
	public void refreshWithoutSelection() throws Exception
	{
		waitChecked();
		final JButton refresh = find(s_Frame, JButton.class, FW.getString("BUTTON_REFRESH_LABEL"));
		// Clearing the selection and clicking in the same task makes sure Refresh runs with no row
		// selected.
		onEdt(new Runnable()
		{
			public void run()
			{
				table().clearSelection();
				refresh.doClick();
			}
		});
		// Waits until Refresh is enabled again, taken as the button being ready for another press.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return refresh.isEnabled() ? Boolean.TRUE : null;
			}
		});
		waitChecked();
	}

	/** Save Data writes the configuration, event log and trace files of the array. */
	@Test
	public void saveArrayData() throws Exception
	{
		select("Finance");
		waitChecked();
		click(s_Frame, FW.getString("BUTTON_SAVE_DATA_LABEL"));
		Window done = dialog(FW.getString("SAVE_DATA_SUCCESSFUL_TITLE"));
		dispose(done);
		// Reports go under FirmwareUpgradeReports/<array name> in the data directory set in setup.
		File dir = new File(s_DataDir, "FirmwareUpgradeReports/Finance");
		// If the folder is missing, list returns null and the message reads "null", so the
		// assertion below fails with that text.
		String files = Arrays.toString(dir.list());
		// File names begin with the array name and its world-wide name in upper-case hex; the
		// trace archive has no such prefix.
		String prefix = "Finance_600A0B80002A1C3E000000004F3B2C01_";
		assertTrue(files, files.contains(prefix + "Configuration.cfg") && files.contains(prefix + "MEL.log")
			&& files.contains("traceBuffers.zip"));
	}

	/** The firmware inventory opens at its size and lists the selected array's firmware version; Save As writes each array's report to a file. */
	@Test
	public void firmwareInventory() throws Exception
	{
		// A one-element final array lets the anonymous Runnable read the node found here; it stays
		// null if no Finance node exists.
		final DomainNode[] finance = new DomainNode[1];
		for (DomainNode n : s_NodeProvider.getNodes())
			if (n.getNodeType() == 2 && "Finance".equals(n.getName()))
				finance[0] = n;
		onEdt(new Runnable()
		{
			public void run()
			{
				// The dialog reference is not kept; it is found below among the showing windows by
				// its type.
				new AllArraysFirmwareInventoryDialog(s_Frame, s_NodeProvider, finance[0], null);
			}
		});
		final Window inventory = waitFor(new Callable<Window>()
		{
			public Window call()
			{
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof AllArraysFirmwareInventoryDialog)
						return w;
				return null;
			}
		});
		// Polls because the report text may not be there yet when the dialog first shows.
		String text = waitFor(new Callable<String>()
		{
			public String call()
			{
				String t = find(inventory, JTextPane.class, null).getText();
				return t.contains("08.20.05.00") ? t : null;
			}
		});
		assertNotNull(text);
		// it opens at its own size, with the report in view
		assertTrue(inventory.getSize().toString(), inventory.getWidth() >= 800 && inventory.getHeight() >= 700);
		// Select each array, then Save As: the file holds the report shown, with the array's versions
		final JComboBox<?> arrays = find(inventory, JComboBox.class, null);
		// Each pass selects an array by its combo text, waits for its report, saves it and
		// compares the file with what the pane showed.
		for (final String name : new String[] {"Finance", "Backup"})
		{
			onEdt(new Runnable()
			{
				public void run()
				{
					for (int i = 0; i < arrays.getItemCount(); i++)
						if (name.equals(arrays.getItemAt(i).toString()))
							arrays.setSelectedIndex(i);
				}
			});
			// The expected version is read from the frame's row, so the check holds whether or not
			// downloadAndActivate has already upgraded Backup.
			final String version = row(name).getCurrentFirmwareVersion();
			final String report = waitFor(new Callable<String>()
			{
				public String call()
				{
					String t = find(inventory, JTextPane.class, null).getText();
					return t.contains(name) && t.contains(version) ? t : null;
				}
			});
			click(inventory, DMV.getString("FIRMWARE_INVENTORY_SAVE_AS"));
			final Window chooser = dialog(DMV.getString("FIRMWARE_INVENTORY_FILE_CHOOSER_TITLE"));
			// The chooser is driven directly; approveSelection acts like pressing its approve
			// button.
			final JFileChooser files = find(chooser, JFileChooser.class, null);
			final File saved = new File(s_DataDir, name + ".txt");
			onEdt(new Runnable()
			{
				public void run()
				{
					files.setSelectedFile(saved);
					files.approveSelection();
				}
			});
			// The save may finish after approval, so a missing or zero-length file keeps the poll
			// going.
			String content = waitFor(new Callable<String>()
			{
				public String call() throws Exception
				{
					return saved.length() > 0 ? new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8) : null;
				}
			});
			// The file must match the pane text exactly when read back as UTF-8.
			assertEquals(report, content);
		}
		dispose(inventory);
	}

	// ---- helpers ----

	private static void cli(String... args) throws Exception
	{
		// Runs zaltevo.cli.CommandLineInterface through runProgram with the temp data directory; a
		// non-zero exit fails setup with the program's output as the message.
		WindowTestSupport.ProgramRun run = WindowTestSupport.runProgram(s_DataDir, 60, Collections.<String>emptyList(),
				"zaltevo.cli.CommandLineInterface", args);
		assertEquals(run.output, 0, run.exitCode);
	}

	private static JTable table()
	{
		return find(s_Frame, JTable.class, null);
	}

	/**
	 * A missing row throws AssertionError, not null; inside a waitFor poll that Error escapes its
	 * Exception handler, so the wait ends at once instead of retrying.
	 */
	private static ArrayTableRow row(String name)
	{
		for (ArrayTableRow r : s_Model.getObjectList())
			if (name.equals(r.getArrayName()))
				return r;
		throw new AssertionError("no row " + name);
	}

	/**
	 * Column 0 is taken to hold the array name; setRowSelectionInterval replaces the selection,
	 * and an unknown name leaves it as it was.
	 */
	private static void select(final String name) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				JTable t = table();
				for (int i = 0; i < t.getRowCount(); i++)
					if (name.equals(t.getValueAt(i, 0)))
						t.setRowSelectionInterval(i, i);
			}
		});
	}

	/** Waits until no row is being checked, downloaded or activated. */
	private static void waitChecked() throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Fewer than two rows means the table is not filled yet, which counts as not
				// ready.
				if (s_Model.getRowCount() < 2)
					return null;
				for (ArrayTableRow r : s_Model.getObjectList())
				{
					int s = r.getCFWUpgradeStatus().getStatus();
					if (s == CFWUpgradeStatus.STATUS_REFRESHING || s == CFWUpgradeStatus.STATUS_DOWNLOAD_IN_PROGRESS
						|| s == CFWUpgradeStatus.STATUS_FIRMWARE_ACTIVATING)
						return null;
				}
				return Boolean.TRUE;
			}
		});
	}

	/** Waits until the download to an array has staged its image. */
	private static void waitStaged(final String name) throws Exception
	{
		// A download that fails never reaches pending, so it ends in the timeout.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return row(name).getCFWUpgradeStatus().getStatus() == CFWUpgradeStatus.STATUS_FIRMWARE_PENDING ? Boolean.TRUE : null;
			}
		});
	}

	/** Presses Firmware..., types the file and presses Transfer; returns the file dialog. */
	private static Window download(File file) throws Exception
	{
		// Starts only when no row is busy, so the download is not started during a check.
		waitChecked();
		click(s_Frame, FW.getString("BUTTON_FIRMWARE_DOWNLOAD_LABEL"));
		final Window chooser = dialog(V04.getString("DOWNLOAD_FIRMWARE_TITLE"));
		final JTextField field = find(chooser, JTextField.class, null);
		final String path = file.getAbsolutePath();
		onEdt(new Runnable()
		{
			public void run()
			{
				field.setText(path);
			}
		});
		// The half-second pause gives the check started by Transfer time to begin; the chooser is
		// returned still open so callers can find dialogs it owns or dispose it.
		click(chooser, V04.getString("DOWNLOAD_TRANSFER_LABEL"));
		Thread.sleep(500);
		return chooser;
	}

	private static Window dialog(final String title) throws Exception
	{
		// Only showing Dialog windows with exactly this title match; the first in
		// Window.getWindows order wins.
		return waitFor(new Callable<Window>()
		{
			public Window call()
			{
				for (Window w : Window.getWindows())
					if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle()))
						return w;
				return null;
			}
		});
	}

	private static void click(final Container in, final String text) throws Exception
	{
		// Waits until a button with this exact text exists and is enabled; the click is queued
		// with invokeLater, not invokeAndWait, so a modal dialog opened by the click cannot block
		// the test thread.
		final AbstractButton button = waitFor(new Callable<AbstractButton>()
		{
			public AbstractButton call()
			{
				AbstractButton b = find(in, JButton.class, text);
				return (b != null && b.isEnabled()) ? b : null;
			}
		});
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				button.doClick();
			}
		});
	}

	private static void dispose(final Window w) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				w.dispose();
			}
		});
	}

	/**
	 * Depth-first text of every label and text component, one per line; text components are
	 * containers too, so their children are searched as well.
	 */
	private static String texts(Container c)
	{
		StringBuilder text = new StringBuilder();
		for (Component k : c.getComponents())
		{
			if (k instanceof JTextComponent)
				text.append(((JTextComponent) k).getText()).append('\n');
			else if (k instanceof javax.swing.JLabel)
				text.append(((javax.swing.JLabel) k).getText()).append('\n');
			if (k instanceof Container)
				text.append(texts((Container) k));
		}
		return text.toString();
	}

	/**
	 * Depth-first search for the first component of the type; when text is given only buttons with
	 * exactly that text match, so a non-null text never finds a text field or table.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String text)
	{
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k) && (text == null || (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))))
				return type.cast(k);
			if (k instanceof Container)
			{
				T t = find((Container) k, type, text);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/**
	 * Runs the condition on the event thread until it returns non-null, pausing 200 ms between
	 * tries; an Exception counts as not ready, but an Error escapes through invokeAndWait. The
	 * deadline is checked after each try, so one last try may run just past TIMEOUT.
	 */
	private static <T> T waitFor(Callable<T> condition) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true)
		{
			// A one-element array carries the result out of the Runnable, which can only capture
			// final locals.
			final Object[] result = new Object[1];
			final Callable<T> c = condition;
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					try
					{
						result[0] = c.call();
					}
					catch (Exception e)
					{
						result[0] = null;
					}
				}
			});
			if (result[0] != null)
			{
				@SuppressWarnings("unchecked")
				T t = (T) result[0];
				return t;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(200);
		}
	}
}
