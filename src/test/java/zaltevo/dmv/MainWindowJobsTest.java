package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.standin.ArrayStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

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
	private static final long	TIMEOUT	= 60000;

	private static File			s_DataDirectory;

	private static MainScreen	s_Screen;

	private static String		s_OldTargets;

	/**
	 * Starts the stand-in, adds arrays A and B with the command-line tool, and opens the window
	 * on that data directory. Exit closes the window without ending the virtual machine.
	 */
	@BeforeClass
	public static void startWindow() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		s_DataDirectory = Files.createTempDirectory("mainwindowjobs").toFile();
		System.setProperty("zaltevo.datadir", s_DataDirectory.getAbsolutePath());
		Properties description = new Properties();
		InputStream in = new FileInputStream("stubs/arrays.properties");
		try
		{
			description.load(in);
		}
		finally
		{
			in.close();
		}
		Properties moved = new Properties();
		for (String key : description.stringPropertyNames())
			moved.setProperty(key, description.getProperty(key).replace("127.0.0.", "127.0.19."));
		s_OldTargets = System.getProperty("zaltevo.stub.broadcast.targets");
		System.setProperty("zaltevo.stub.broadcast.targets", "127.0.19.1-8");
		ArrayStandIn.start(moved);
		assertEquals(0, run(s_DataDirectory, "zaltevo.cli.CommandLineInterface", "-adddevice", "127.0.19.2", "127.0.19.3").exitCode);
		assertEquals(0, run(s_DataDirectory, "zaltevo.cli.CommandLineInterface", "-adddevice", "127.0.19.4").exitCode);
		MainScreen.EXIT_VM_ON_CLOSE = false;
		s_Screen = start(null);
	}

	/**
	 * Stops the stand-in and restores the discovery targets.
	 */
	@AfterClass
	public static void stopStandIn()
	{
		ArrayStandIn.stop();
		if (s_OldTargets == null)
			System.clearProperty("zaltevo.stub.broadcast.targets");
		else
			System.setProperty("zaltevo.stub.broadcast.targets", s_OldTargets);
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
				return optimal.equals(statusOf("Finance")) && optimal.equals(statusOf("Backup")) ? Boolean.TRUE : null;
			}
		});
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
				find(s_Screen.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
				s_Screen.setBounds(bounds);
				s_Screen.validate();
				find(s_Screen.getContentPane(), JSplitPane.class).get(0).setDividerLocation(333);
				if (s_Screen.m_ViewMenu.m_ToolBarMenuItem.isSelected())
					s_Screen.m_ViewMenu.m_ToolBarMenuItem.doClick();
				return null;
			}
		});
		final MainScreen old = s_Screen;
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				menuItem(old.m_EditMenu, Resource.getString("MENU_ITEM_EXIT")).doClick();
				return null;
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return old.isDisplayable() ? null : Boolean.TRUE;
			}
		});
		s_Screen = start(old);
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
		final Rectangle row = waitFor(new Callable<Rectangle>()
		{
			public Rectangle call()
			{
				find(s_Screen.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
				DeviceTable table = s_Screen.getDeviceView().getDeviceTable();
				for (int i = 0; i < table.getRowCount(); i++)
				{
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
		File dir = Files.createTempDirectory("mainwindowusage").toFile();
		Result result = run(dir, "zaltevo.dmv.MainScreen", "-unknown");
		assertTrue(result.output, result.output.contains(Resource.getString("USAGE_MESSAGE")));
		assertEquals(255, result.exitCode);
	}

	/** The status text of the table row whose name ends with the name (call on the EDT). */
	private static String statusOf(String name)
	{
		DeviceTable table = s_Screen.getDeviceView().getDeviceTable();
		for (int i = 0; i < table.getRowCount(); i++)
		{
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
		MainScreen.main(new String[0]);
		MainScreen screen = waitFor(new Callable<MainScreen>()
		{
			public MainScreen call()
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof MainScreen && w != old && w.isVisible() && ((MainScreen)w).getDeviceView() != null)
						return (MainScreen)w;
				}
				return null;
			}
		});
		assertNotNull(screen);
		return screen;
	}

	/** What a child process printed and its exit code. */
	private static final class Result
	{
		String	output;

		int		exitCode;
	}

	/** Runs a main class of the program in its own process on the data directory, at most a minute. */
	private static Result run(File dataDirectory, String mainClass, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Djdk.net.hosts.file=/etc/hosts");
		command.add("-Dzaltevo.datadir=" + dataDirectory.getAbsolutePath());
		command.add(mainClass);
		for (String a : args)
			command.add(a);
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		final InputStream in = process.getInputStream();
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				byte[] buffer = new byte[4096];
				int count;
				try
				{
					while ((count = in.read(buffer)) > 0)
						output.write(buffer, 0, count);
				}
				catch (java.io.IOException e)
				{
					// the process ended
				}
			}
		});
		reader.start();
		if (!process.waitFor(60, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			fail("did not end: " + command);
		}
		reader.join(10000);
		Result result = new Result();
		result.output = output.toString("UTF-8");
		result.exitCode = process.exitValue();
		return result;
	}

	private static JMenuItem menuItem(JMenu menu, String text)
	{
		for (int i = 0; i < menu.getItemCount(); i++)
		{
			JMenuItem item = menu.getItem(i);
			if (item != null && text.equals(item.getText()))
				return item;
		}
		throw new AssertionError("no menu item " + text + " in " + menu.getText());
	}

	private static <T extends Component> List<T> find(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container)c, type));
		}
		return found;
	}

	/** Runs the callable on the EDT and gives its value, or throws what it threw. */
	private static <T> T onEdt(final Callable<T> c) throws Exception
	{
		final AtomicReference<T> value = new AtomicReference<T>();
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					value.set(c.call());
				}
				catch (Throwable e)
				{
					failure[0] = e;
				}
			}
		});
		if (failure[0] instanceof Exception)
			throw (Exception)failure[0];
		if (failure[0] != null)
			throw (Error)failure[0];
		return value.get();
	}

	/** Polls on the EDT until the callable gives a non-null value, at most TIMEOUT milliseconds. */
	private static <T> T waitFor(Callable<T> condition) throws Exception
	{
		long end = System.currentTimeMillis() + TIMEOUT;
		while (System.currentTimeMillis() < end)
		{
			T value = onEdt(condition);
			if (value != null)
				return value;
			Thread.sleep(200);
		}
		throw new AssertionError("condition not met within " + TIMEOUT + " ms");
	}
}
