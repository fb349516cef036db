/*
 * Drives one shared MainScreen through user-level jobs: table status updates, saving and restoring
 * the layout on exit, popups, help and command-line usage. The class setup prepares a temporary
 * data directory, starts ArrayStandIn and adds arrays through separate command-line processes,
 * then opens a single window held in s_Screen. Every test shares that window, and the exit test
 * replaces it with a freshly started one. Swing state is only read or changed inside onEdt or
 * waitFor callables. A null result from a waitFor callable means "not yet", so polling goes on
 * until the value appears or TIMEOUT runs out.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.find;
import static zaltevo.dmv.WindowTestSupport.menuItem;
import static zaltevo.dmv.WindowTestSupport.onEdt;

import zaltevo.standin.ArrayStandIn;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The window's jobs that MainWindowTest leaves out, as a user meets them: arrays added by the
 * command-line tool, then shown with their status kept current (needs-attention raised on the
 * array stand-in, here on 127.0.19.x); Edit &gt; Exit saving the layout and the next start
 * restoring it; an unknown option printing the usage message.
 */
public class MainWindowJobsTest
{
	/**
	 * One minute in milliseconds, used both for polling and for waiting on a new window to start.
	 */
	private static final long	TIMEOUT	= 60000;

	private static File			s_DataDirectory;

	/**
	 * The window under test; it is reassigned when the exit test restarts the program, so the
	 * other tests must work with whichever window is current.
	 */
	private static MainScreen	s_Screen;

	/**
	 * The discovery targets in force before setup, kept so stopStandIn can put them back.
	 */
	private static String		s_OldTargets;

	/**
	 * Starts the stand-in, adds arrays A and B with the command-line tool, and opens the window
	 * on that data directory. Exit closes the window without ending the virtual machine.
	 */
	@BeforeClass
	public static void startWindow() throws Exception
	{
		// A headless environment cannot open the window, so this skips every test of the class.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		s_DataDirectory = Files.createTempDirectory("mainwindowjobs").toFile();
		// The window started in this virtual machine reads this property, which gives it the same
		// directory the child processes were handed.
		System.setProperty("zaltevo.datadir", s_DataDirectory.getAbsolutePath());
		Properties moved = WindowTestSupport.arrays("127.0.19.");
		s_OldTargets = WindowTestSupport.setBroadcastTargets("127.0.19.1-8");
		ArrayStandIn.start(moved);
		// Each tool run is its own process, and exit code 0 confirms the device was recorded in
		// the data directory before the window reads it.
		assertEquals(0, run(s_DataDirectory, "zaltevo.cli.CommandLineInterface", "-adddevice", "127.0.19.2", "127.0.19.3").exitCode);
		assertEquals(0, run(s_DataDirectory, "zaltevo.cli.CommandLineInterface", "-adddevice", "127.0.19.4").exitCode);
		// This must be set before the window starts; otherwise Edit > Exit in the layout test
		// would end the test virtual machine.
		MainScreen.EXIT_VM_ON_CLOSE = false;
		// Passing null means there is no earlier window to skip while waiting.
		s_Screen = start(null);
	}

	/**
	 * Stops the stand-in and restores the discovery targets.
	 */
	@AfterClass
	public static void stopStandIn()
	{
		ArrayStandIn.stop();
		WindowTestSupport.restoreBroadcastTargets(s_OldTargets);
	}

	/**
	 * The arrays added by the tool are listed as optimal; raising needs-attention on array A
	 * changes its status in the table and shows the needs-attention icon in the status bar.
	 */
	@Test
	public void needsAttentionOnAnArrayShowsInTheTableAndTheStatusBar() throws Exception
	{
		final String optimal = Resource.getString("DEVICE_STATUS_3");
		final String attention = Resource.getString("DEVICE_STATUS_2");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Returning null instead of FALSE keeps waitFor polling until both rows report
				// optimal.
				return optimal.equals(statusOf("Finance")) && optimal.equals(statusOf("Backup")) ? Boolean.TRUE : null;
			}
		});
		// The finally block switches the flag off again so that no later test sees a
		// needs-attention array.
		ArrayStandIn.command("attention A on");
		try
		{
			waitFor(new Callable<Boolean>()
			{
				public Boolean call()
				{
					return attention.equals(statusOf("Finance")) && attentionIconShown() ? Boolean.TRUE : null;
				}
			});
			// Backup staying optimal shows that the status change applies only to the array that
			// was flagged.
			assertEquals(optimal, onEdt(new Callable<String>()
			{
				public String call()
				{
					return statusOf("Backup");
				}
			}));
		}
		finally
		{
			ArrayStandIn.command("attention A off");
		}
	}

	/**
	 * Edit &gt; Exit saves the bounds, the divider, the tab and the bars; the next start shows
	 * them again.
	 */
	@Test
	public void exitSavesTheLayoutAndTheNextStartRestoresIt() throws Exception
	{
		final Rectangle bounds = new Rectangle(60, 50, 990, 690);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// The tab is selected and the bounds set first, and validate lays out the new size
				// so the divider position of 333 is applied against the final width.
				find(s_Screen.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
				s_Screen.setBounds(bounds);
				s_Screen.validate();
				find(s_Screen.getContentPane(), JSplitPane.class).get(0).setDividerLocation(333);
				// The toggle is clicked only when it is selected, so the toolbar ends up hidden
				// whatever its starting state.
				if (s_Screen.m_ViewMenu.m_ToolBarMenuItem.isSelected())
					s_Screen.m_ViewMenu.m_ToolBarMenuItem.doClick();
				return null;
			}
		});
		// The old window is kept in a final local because s_Screen is about to be replaced and the
		// callables need to reach it.
		final MainScreen old = s_Screen;
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				menuItem(old.m_EditMenu, Resource.getString("MENU_ITEM_EXIT")).doClick();
				return null;
			}
		});
		// Once the window is no longer displayable it has been disposed, which means the exit
		// handling has finished before the program is started again.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return old.isDisplayable() ? null : Boolean.TRUE;
			}
		});
		s_Screen = start(old);
		// The bounds are polled rather than checked once, since the restored size may be applied
		// after the window first shows.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return s_Screen.getBounds().equals(bounds) ? Boolean.TRUE : null;
			}
		});
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				assertEquals(MainScreen.DEVICES_TAB_INDEX, find(s_Screen.getContentPane(), JTabbedPane.class).get(0).getSelectedIndex());
				assertEquals(333, find(s_Screen.getContentPane(), JSplitPane.class).get(0).getDividerLocation());
				assertFalse(find(s_Screen.getContentPane(), JToolBar.class).get(0).isVisible());
				assertFalse(s_Screen.m_ViewMenu.m_ToolBarMenuItem.isSelected());
				// The health panel's container must still be visible, which proves that hiding the
				// toolbar did not also hide the status bar.
				assertTrue(find(s_Screen.getContentPane(), OverallHealthStatusPanel.class).get(0).getParent().isVisible());
				return null;
			}
		});
	}

	/**
	 * A right-click on an array row shows the storage array popup, on the root node of the tree
	 * the root popup.
	 */
	@Test
	public void rightClickShowsThePopupOfTheDevice() throws Exception
	{
		// The tab is reselected on every poll, and a rectangle is returned only after the Backup
		// row exists and the table is on screen; otherwise the result stays null.
		final Rectangle row = waitFor(new Callable<Rectangle>()
		{
			public Rectangle call()
			{
				find(s_Screen.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
				DeviceTable table = s_Screen.getDeviceView().getDeviceTable();
				for (int i = 0; i < table.getRowCount(); i++)
				{
					// The model's name column is converted to its view index, so the lookup still
					// works if the columns have been reordered.
					if (String.valueOf(table.getValueAt(i, table.convertColumnIndexToView(DeviceTableModel.COLUMN_NAME))).endsWith("Backup")
							&& table.isShowing())
						return table.getCellRect(i, 0, true);
				}
				return null;
			}
		});
		assertTrue(rightClick(s_Screen.getDeviceView().getDeviceTable(), row, s_Screen.m_StorageArrayPopup.getPopupMenu()));
		final DeviceTree tree = s_Screen.getDeviceView().getDeviceTree();
		Rectangle root = onEdt(new Callable<Rectangle>()
		{
			public Rectangle call()
			{
				// Row 0 of the tree is the root node.
				return tree.getRowBounds(0);
			}
		});
		assertTrue(rightClick(tree, root, s_Screen.m_RootNodePoup.getPopupMenu()));
	}

	/**
	 * Help &gt; Contents shows the help window.
	 */
	@Test
	public void helpContentsShowsTheHelp() throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				menuItem(s_Screen.m_HelpMenu, Resource.getString("MENU_ITEM_HELP_CONTENTS")).doClick();
				return null;
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return s_Screen.getHelpBroker().isDisplayed() ? Boolean.TRUE : null;
			}
		});
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// The help window is hidden afterwards so it does not cover the main window in
				// later tests.
				s_Screen.getHelpBroker().setDisplayed(false);
				return null;
			}
		});
	}

	/**
	 * An option the window does not know prints the usage message and ends with -1.
	 */
	@Test
	public void unknownOptionPrintsTheUsage() throws Exception
	{
		// A separate empty directory keeps the usage run away from the shared test data.
		File dir = Files.createTempDirectory("mainwindowusage").toFile();
		WindowTestSupport.ProgramRun result = run(dir, "zaltevo.dmv.MainScreen", "-unknown");
		assertTrue(result.output, result.output.contains(Resource.getString("USAGE_MESSAGE")));
		// A process exit status is an unsigned byte, so -1 from the program arrives here as 255
		// (-1 & 0xFF).
		assertEquals(255, result.exitCode);
	}

	/** The status text of the table row whose name ends with the name (call on the EDT). */
	private static String statusOf(String name)
	{
		DeviceTable table = s_Screen.getDeviceView().getDeviceTable();
		for (int i = 0; i < table.getRowCount(); i++)
		{
			// The first row whose name ends with the given text wins; when no row matches, the
			// method returns null, which keeps a waitFor caller polling.
			if (String.valueOf(table.getValueAt(i, table.convertColumnIndexToView(DeviceTableModel.COLUMN_NAME))).endsWith(name))
				return String.valueOf(table.getValueAt(i, table.convertColumnIndexToView(DeviceTableModel.COLUMN_STATUS)));
		}
		return null;
	}

	/** Presses the right button in the middle of the area and tells whether the popup shows; hides it. */
	private static boolean rightClick(final Component component, final Rectangle area, final javax.swing.JPopupMenu popup) throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// The event is dispatched straight to the component, with popupTrigger set to
				// true, at the centre of the area; for example, a row rectangle (0, 32, 200, 16)
				// is pressed at (100, 40).
				component.dispatchEvent(new java.awt.event.MouseEvent(component, java.awt.event.MouseEvent.MOUSE_PRESSED,
						System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, area.x + area.width / 2,
						area.y + area.height / 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
				return null;
			}
		});
		return waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// While the popup is hidden, null keeps polling; once it shows, it is closed again
				// so the next right-click starts with no popup open.
				if (!popup.isVisible())
					return null;
				popup.setVisible(false);
				return Boolean.TRUE;
			}
		}).booleanValue();
	}

	/** True when the status bar shows the needs-attention icon (call on the EDT). */
	private static boolean attentionIconShown()
	{
		// The icon is recognised by its tooltip text, and isShowing skips labels that are present
		// but hidden.
		String tip = Resource.getString("TOOL_TIP_OVERALL_HEALTH_STATUS_ONE_NEEDS_ATTENTION");
		for (JLabel l : find(find(s_Screen.getContentPane(), OverallHealthStatusPanel.class).get(0), JLabel.class))
		{
			if (l.isShowing() && tip.equals(l.getToolTipText()))
				return true;
		}
		return false;
	}

	/** Runs MainScreen.main and waits for a window other than the old one to show its view. */
	private static MainScreen start(final MainScreen old) throws Exception
	{
		MainScreen screen = WindowTestSupport.startWindow(old, TIMEOUT);
		assertNotNull(screen);
		return screen;
	}

	/** Runs a main class of the program in its own process on the data directory, at most a minute. */
	private static WindowTestSupport.ProgramRun run(File dataDirectory, String mainClass, String... args) throws Exception
	{
		// Each run may take at most 60 seconds and is given an empty list as its extra list
		// argument.
		return WindowTestSupport.runProgram(dataDirectory, 60, Collections.<String>emptyList(), mainClass, args);
	}

	/** Polls on the EDT until the callable gives a non-null value, at most TIMEOUT milliseconds. */
	private static <T> T waitFor(Callable<T> condition) throws Exception
	{
		return WindowTestSupport.waitFor(condition, TIMEOUT);
	}
}
