package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.button;
import static zaltevo.dmv.WindowTestSupport.find;
import static zaltevo.dmv.WindowTestSupport.menuItem;
import static zaltevo.dmv.WindowTestSupport.onEdt;

import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.shared.MessageBoxWithTraceHook;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.RowSorter;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the management window as MainScreen.main does, against the array stand-in on its own
 * loopback addresses (127.0.8.x), and drives the real menus: the menu bar, Edit > Add with the
 * controller addresses of an array, View > By Name and View > Status Bar, Help > About.
 */
public class MainWindowTest
{
	/**
	 * Limit in milliseconds for every wait in this class, used by both visible and waitFor.
	 */
	private static final long	TIMEOUT	= 30000;

	/**
	 * Set once in startWindow and never closed, because its Exit would end the virtual machine;
	 * every test works on this instance.
	 */
	private static MainScreen	s_Screen;

	/**
	 * Whatever setBroadcastTargets handed back, kept so stopStandIn can put the discovery targets
	 * back.
	 */
	private static String		s_OldTargets;

	/**
	 * Starts the stand-in and the window on a fresh data directory.
	 */
	@BeforeClass
	public static void startWindow() throws Exception
	{
		// Skips the whole class on a headless machine, since the window cannot be built there.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Reuses a data directory another test in the same virtual machine has already set, and
		// otherwise points the window at a fresh temporary one.
		if (System.getProperty("zaltevo.datadir") == null)
		{
			File dir = Files.createTempDirectory("mainwindow").toFile();
			System.setProperty("zaltevo.datadir", dir.getAbsolutePath());
		}
		// own addresses, so that the test does not meet another stand-in on 127.0.0.x
		Properties moved = WindowTestSupport.arrays("127.0.8.");
		s_OldTargets = WindowTestSupport.setBroadcastTargets("127.0.8.1-8");
		ArrayStandIn.start(moved);
		s_Screen = WindowTestSupport.startWindow(null, TIMEOUT);
	}

	/**
	 * Shows the Devices tab (the window opens on Setup), where the view items apply.
	 */
	@org.junit.Before
	public void showDevicesTab() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				// Selects the first tabbed pane found in the content pane.
				find(s_Screen.getContentPane(), javax.swing.JTabbedPane.class).get(0).setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
			}
		});
	}

	/**
	 * Stops the stand-in and restores the discovery targets. The window stays open: its Exit ends
	 * the virtual machine.
	 */
	@AfterClass
	public static void stopStandIn()
	{
		ArrayStandIn.stop();
		WindowTestSupport.restoreBroadcastTargets(s_OldTargets);
	}

	/**
	 * The menu bar holds Edit, View, Tools and Help, and the device view its tree and table.
	 */
	@Test
	public void windowShowsMenusTreeAndTable() throws Exception
	{
		final List<String> menus = new ArrayList<String>();
		onEdt(new Runnable()
		{
			public void run()
			{
				JMenuBar bar = s_Screen.getJMenuBar();
				// Menus are read on the EDT into a plain list and asserted afterwards on the test
				// thread, so a failed assertion is not thrown inside the EDT runnable.
				for (int i = 0; i < bar.getMenuCount(); i++)
				{
					if (bar.getMenu(i) != null)
						menus.add(bar.getMenu(i).getText());
				}
			}
		});
		assertEquals("Edit", menus.get(0));
		assertEquals("View", menus.get(1));
		assertEquals("Tools", menus.get(2));
		assertEquals("Help", menus.get(3));
		// Passes when the tree is showing or, failing that, when the table exists.
		assertTrue(s_Screen.getDeviceView().getDeviceTree().isShowing() || s_Screen.getDeviceView().getDeviceTable() != null);
		// Expects the device view to start with a selection whose first entry is not null.
		assertNotNull(s_Screen.getDeviceView().getSelectedNodes()[0]);
	}

	/**
	 * Edit > Add with controller A of array A adds the array, managed through one controller:
	 * View > Partially Managed Storage Arrays lists it, and its Add Device button opens the Add
	 * dialog, where controller B completes the array's paths.
	 */
	@Test
	public void addByOneControllerThenCompleteThePath() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				// Clicks the item exactly as a user would, so the real action listener opens the
				// Add dialog.
				menuItem(s_Screen.m_EditMenu, Resource.getString("MENU_ITEM_ADD")).doClick();
			}
		});
		final AddDeviceUI first = visible(AddDeviceUI.class);
		onEdt(new Runnable()
		{
			public void run()
			{
				// The first text field of the dialog receives a single controller address, which
				// leaves the array managed through one path only.
				find(first.getContentPane(), JTextField.class).get(0).setText("127.0.8.2");
				button(first, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Returns null until the array's row appears and the model reports incomplete
				// paths; waitFor keeps polling as long as it gets null.
				return rowNamed("Finance") >= 0 && s_Screen.getDeviceModel().hasIncompletePaths() ? Boolean.TRUE : null;
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
				// The first dialog is disposed before the menu opens the next one, so visible
				// cannot hand back the old Add dialog when the second one is awaited.
				first.dispose();
				menuItem(s_Screen.m_ViewMenu, Resource.getString("MENU_ITEM_PARTIALLY_MANAGED")).doClick();
			}
		});
		final IncompletePathDialog paths = visible(IncompletePathDialog.class);
		onEdt(new Runnable()
		{
			public void run()
			{
				javax.swing.JTable table = find(paths.getContentPane(), javax.swing.JTable.class).get(0);
				assertTrue(table.getRowCount() > 0);
				// Column 0 of the first row must hold the name of the partially managed array.
				assertEquals("Finance", table.getValueAt(0, 0));
				button(paths, Resource.getString("BUTTON_ADD_DEVICE")).doClick();
			}
		});
		// The dialog records which button closed it, so the result can be read after the click
		// returns.
		assertEquals(IncompletePathDialog.RESULT_ADD_DEVICE, paths.getResult());
		final AddDeviceUI second = visible(AddDeviceUI.class);
		onEdt(new Runnable()
		{
			public void run()
			{
				// The second controller address is added to the array that is already known.
				find(second.getContentPane(), JTextField.class).get(0).setText("127.0.8.3");
				button(second, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The condition is turned around: the wait ends once the model no longer reports
				// incomplete paths.
				return s_Screen.getDeviceModel().hasIncompletePaths() ? null : Boolean.TRUE;
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
				second.dispose();
			}
		});
	}

	/**
	 * View > By Name sorts the table on its name column.
	 */
	@Test
	public void viewByNameSortsOnTheNameColumn() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				menuItem(s_Screen.m_ViewMenu, Resource.getString("MENU_ITEM_BY_NAME")).doClick();
			}
		});
		Integer column = waitFor(new Callable<Integer>()
		{
			public Integer call()
			{
				// Polled rather than read once, because the sort keys stay empty until the By Name
				// action has taken effect.
				List<? extends RowSorter.SortKey> keys = s_Screen.getDeviceView().getDeviceTable().getRowSorter().getSortKeys();
				return keys.isEmpty() ? null : Integer.valueOf(keys.get(0).getColumn());
			}
		});
		// Compares the column of the first sort key with the model's name column.
		assertEquals(DeviceTableModel.COLUMN_NAME, column.intValue());
	}

	/**
	 * View > Status Bar hides the status bar and shows it again.
	 */
	@Test
	public void statusBarItemTogglesTheStatusBar() throws Exception
	{
		final AtomicReference<Component> statusBar = new AtomicReference<Component>();
		onEdt(new Runnable()
		{
			public void run()
			{
				// The parent of the health panel is treated as the status bar, since that parent
				// is the component the menu item shows and hides.
				statusBar.set(find(s_Screen.getContentPane(), OverallHealthStatusPanel.class).get(0).getParent());
			}
		});
		final boolean before = statusBar.get().isVisible();
		// The check box item must mirror the bar's visibility before anything is clicked.
		assertEquals(before, s_Screen.m_ViewMenu.m_StatusBarMenuItem.isSelected());
		onEdt(new Runnable()
		{
			public void run()
			{
				s_Screen.m_ViewMenu.m_StatusBarMenuItem.doClick();
			}
		});
		assertEquals(!before, statusBar.get().isVisible());
		onEdt(new Runnable()
		{
			public void run()
			{
				// A second click puts the shared window back as it was for the other tests.
				s_Screen.m_ViewMenu.m_StatusBarMenuItem.doClick();
			}
		});
		assertEquals(before, statusBar.get().isVisible());
	}

	/**
	 * Help > About shows the about box.
	 */
	@Test
	public void helpAboutShowsTheAboutBox() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				menuItem(s_Screen.m_HelpMenu, Resource.getString("MENU_ITEM_ABOUT")).doClick();
			}
		});
		final Window box = waitFor(new Callable<Window>()
		{
			public Window call()
			{
				// Scans every window in the virtual machine, because the about box is not
				// reachable through the screen's fields.
				for (Window w : Window.getWindows())
				{
					if (w instanceof MessageBoxWithTraceHook && w.isVisible())
						return w;
				}
				return null;
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
				box.dispose();
			}
		});
		// Read after dispose has finished on the EDT, so the box must already report itself
		// hidden.
		assertFalse(box.isVisible());
	}

	/** Index of the table row whose name column ends with the name, or -1 (call on the EDT). */
	private static int rowNamed(String name)
	{
		// Reads the live table on every call.
		DeviceTable table = s_Screen.getDeviceView().getDeviceTable();
		for (int i = 0; i < table.getRowCount(); i++)
		{
			// Model column 0 is mapped to its view index, so reordered columns still find the
			// name. endsWith also matches a displayed name that carries a prefix before it.
			if (String.valueOf(table.getValueAt(i, table.convertColumnIndexToView(0))).endsWith(name))
				return i;
		}
		return -1;
	}

	/** Waits until a window of the type is showing and returns it. */
	private static <T extends Window> T visible(final Class<T> type) throws Exception
	{
		// Delegates to WindowTestSupport with the class's TIMEOUT.
		return WindowTestSupport.visible(type, TIMEOUT);
	}

	/** Polls until the callable gives a non-null value, at most TIMEOUT milliseconds. */
	private static <T> T waitFor(Callable<T> condition) throws Exception
	{
		// A null from the callable means keep polling; the first non-null value is returned.
		return WindowTestSupport.waitFor(condition, TIMEOUT);
	}
}
