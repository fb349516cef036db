/*
 * Drives the script window through its own menus. setUp opens the window for array A. Each test
 * fills the script area, clicks menu items found by their resource texts, and polls the output
 * area or the file system for the result. Every read or change of a Swing component goes through
 * invokeAndWait, with an AtomicReference carrying values back, while the waits sleep on the test
 * thread so the event thread stays free.
 */
package zaltevo.dmv.scriptframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.WindowTestSupport;
import zaltevo.v1084api04.shared.PMJFileChooser;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * The script window as a user drives it through its menus, against array A of the array
 * stand-in: a script runs on the array and its output shows, verify reports a syntax error with
 * its line and runs nothing, and a script saved to a file loads back.
 */
public class ScriptEngineJFrameTest
{
	private static final String WWN_A = "600a0b80002a1c3e000000004f3b2c01";

	private NodeProvider m_NodeProvider;
	private ScriptEngineJFrame m_Frame;
	private File m_Dir;

	/**
	 * Starts the stand-in and a node provider on a fresh data directory, adds array A and opens
	 * its script window.
	 */
	@Before
	public void setUp() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		m_Dir = Files.createTempDirectory("scriptframe").toFile();
		if (System.getProperty("zaltevo.datadir") == null)
		{
			System.setProperty("zaltevo.datadir", m_Dir.getAbsolutePath());
		}
		m_NodeProvider = WindowTestSupport.startArrayA();
		final SADeviceNode node = waitForNode();
		final AtomicReference<ScriptEngineJFrame> frame = new AtomicReference<ScriptEngineJFrame>();
		// The window is built and shown on the event thread; invokeAndWait returns only after it
		// is visible, and the reference hands it back.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frame.set(new ScriptEngineJFrame(node, null, m_NodeProvider, null));
				frame.get().setVisible(true);
			}
		});
		m_Frame = frame.get();
	}

	/**
	 * Closes the window and stops the stand-in.
	 */
	@After
	public void tearDown() throws Exception
	{
		// m_Frame stays null when setUp stopped before the window opened, as in a skipped headless
		// run.
		if (m_Frame != null)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					m_Frame.dispose();
				}
			});
		}
		WindowTestSupport.stopArrays(m_NodeProvider);
	}

	/** A typed script runs on the array: its save command writes the array's configuration. */
	@Test
	public void executeRunsTheScriptOnTheArray() throws Exception
	{
		File out = new File(m_Dir, "config.txt");
		setScript("on error stop;\nsave storageArray configuration file=\"" + path(out) + "\";\n");
		clickMenu("MENU_TOOLS", "MENU_ITEM_EXECUTE");
		String output = waitForOutput(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
		assertTrue(output, output.indexOf(Resource.getString("SE_SYNTAX_CHECK_COMPLETE")) >= 0);
		assertTrue(out.isFile());
		String text = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		assertTrue(text, text.indexOf(WWN_A) >= 0 || text.indexOf("Finance") >= 0);
	}

	/** Verify reports a syntax error with its line, and neither verify nor execute runs anything. */
	@Test
	public void verifyReportsSyntaxErrorWithItsLine() throws Exception
	{
		File out = new File(m_Dir, "never.txt");
		setScript("save storageArray configuration file=\"" + path(out) + "\";\nshow nonsense;\n");
		clickMenu("MENU_TOOLS", "MENU_ITEM_VERIFY");
		String output = waitForOutput("line 2");
		assertFalse(output, output.indexOf(Resource.getString("SE_SYNTAX_CHECK_COMPLETE")) >= 0);
		// Waiting for idle before Execute keeps the click from landing while the verify run still
		// has the Tools items disabled.
		waitUntilIdle();
		clickMenu("MENU_TOOLS", "MENU_ITEM_EXECUTE");
		waitUntilIdle();
		output = outputText();
		assertFalse(output, output.indexOf(Resource.getString("SE_EXECUTING_SCRIPT")) >= 0);
		assertFalse(out.exists());
	}

	/** Save As writes the script to a file, and Load reads it back after New emptied the area. */
	@Test
	public void saveAndLoadRoundTrip() throws Exception
	{
		String script = "on error continue;\nshow storageArray;\n";
		File file = new File(m_Dir, "round.scr");
		setScript(script);
		clickMenu("MENU_FILE", "MENU_ITEM_SAVE_AS");
		approveChooser(file);
		waitFor(file);
		assertEquals(script, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertFalse(m_Frame.getIsScriptModified());
		clickMenu("MENU_FILE", "MENU_ITEM_NEW");
		assertEquals("", scriptArea().getText());
		clickMenu("MENU_FILE", "MENU_ITEM_LOAD");
		approveChooser(file);
		// Loading may finish after the chooser closes, so the area is polled for up to 10 s before
		// the final comparison.
		long end = System.currentTimeMillis() + 10000L;
		while (!script.equals(textOf(scriptArea())) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
		}
		assertEquals(script, textOf(scriptArea()));
		assertEquals(file, m_Frame.getCurrentFile());
	}

	//------ helpers

	private static String path(File f)
	{
		// Forward slashes keep backslashes out of the quoted file name in the script text.
		return f.getAbsolutePath().replace('\\', '/');
	}

	private void setScript(final String text) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				scriptArea().setText(text);
			}
		});
	}

	/**
	 * The script area is the first JTextArea in component order and the output area the second; a
	 * layout change that reorders them breaks both helpers.
	 */
	private JTextArea scriptArea()
	{
		return textAreas().get(0);
	}

	private String outputText() throws Exception
	{
		return textOf(textAreas().get(1));
	}

	/**
	 * Reads the text on the event thread and returns it to the calling thread through the
	 * reference.
	 */
	private static String textOf(final JTextArea area) throws Exception
	{
		final AtomicReference<String> text = new AtomicReference<String>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				text.set(area.getText());
			}
		});
		return text.get();
	}

	private List<JTextArea> textAreas()
	{
		List<JTextArea> areas = new ArrayList<JTextArea>();
		collect(m_Frame.getContentPane(), areas);
		return areas;
	}

	/**
	 * Walks the tree depth first; the JTextArea test comes first because a JTextArea is itself a
	 * Container, so its children are not searched.
	 */
	private static void collect(Container c, List<JTextArea> areas)
	{
		for (Component child : c.getComponents())
		{
			if (child instanceof JTextArea)
			{
				areas.add((JTextArea) child);
			}
			else if (child instanceof Container)
			{
				collect((Container) child, areas);
			}
		}
	}

	/** Clicks a menu item as a user would, found by its text. */
	private void clickMenu(String menuKey, String itemKey) throws Exception
	{
		// Menus and items are matched by their localized texts from Resource, so a key whose text
		// differs from the shown one finds nothing and the assertion below fails.
		final String menuText = Resource.getString(menuKey);
		final String itemText = Resource.getString(itemKey);
		final AtomicReference<JMenuItem> found = new AtomicReference<JMenuItem>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				JMenuBar bar = m_Frame.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++)
				{
					JMenu menu = bar.getMenu(i);
					if (!menuText.equals(menu.getText()))
					{
						continue;
					}
					for (int j = 0; j < menu.getItemCount(); j++)
					{
						JMenuItem item = menu.getItem(j);
						if (item != null && itemText.equals(item.getText()))
						{
							found.set(item);
						}
					}
				}
			}
		});
		assertNotNull(menuKey + "/" + itemKey, found.get());
		// The click runs as a second event-thread task after the search has returned, and doClick
		// performs the item's action on that thread.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				found.get().doClick();
			}
		});
	}

	/** Picks a file in the file chooser the last menu action opened and approves it. */
	private void approveChooser(final File file) throws Exception
	{
		final AtomicReference<PMJFileChooser> chooser = new AtomicReference<PMJFileChooser>();
		long end = System.currentTimeMillis() + 10000L;
		// Polls every 100 ms for up to 10 s for a showing PMJFileChooser window, since the menu
		// action may open it after the click returns.
		while (chooser.get() == null && System.currentTimeMillis() < end)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					for (Window w : Window.getWindows())
					{
						if (w instanceof PMJFileChooser && w.isShowing())
						{
							chooser.set((PMJFileChooser) w);
						}
					}
				}
			});
			if (chooser.get() == null)
			{
				Thread.sleep(100L);
			}
		}
		assertNotNull("no file chooser open", chooser.get());
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// The file is set on the chooser that getPMJFileChooser returns, and
				// approveSelection then confirms it as the approve button would.
				chooser.get().getPMJFileChooser().setSelectedFile(file);
				chooser.get().getPMJFileChooser().approveSelection();
			}
		});
	}

	private String waitForOutput(String text) throws Exception
	{
		long end = System.currentTimeMillis() + 30000L;
		String output = outputText();
		while (output.indexOf(text) < 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
			output = outputText();
		}
		assertTrue("output lacks \"" + text + "\": " + output, output.indexOf(text) >= 0);
		return output;
	}

	/** Waits until no script runs (the Tools items are enabled again). */
	private void waitUntilIdle() throws Exception
	{
		long end = System.currentTimeMillis() + 30000L;
		while (System.currentTimeMillis() < end)
		{
			final AtomicReference<Boolean> idle = new AtomicReference<Boolean>();
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					// Reads the third menu's first item as Tools' first entry; while a script
					// runs, that item is disabled.
					JMenu tools = m_Frame.getJMenuBar().getMenu(2);
					idle.set(Boolean.valueOf(tools.getItem(0).isEnabled()));
				}
			});
			if (idle.get().booleanValue())
			{
				return;
			}
			Thread.sleep(100L);
		}
		fail("the script did not end");
	}

	/**
	 * Returns after up to 10 s even without the file; the read that follows then reports its
	 * absence.
	 */
	private static void waitFor(File file) throws InterruptedException
	{
		long end = System.currentTimeMillis() + 10000L;
		while (!file.isFile() && System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
		}
	}

	/**
	 * Waits for array A; a node loaded from an earlier test's data store may keep status 0
	 * (not yet checked) a while, as in the other stand-in tests.
	 */
	private SADeviceNode waitForNode() throws Exception
	{
		SADeviceNode found = WindowTestSupport.waitForNode(m_NodeProvider, WWN_A);
		return found;
	}
}
