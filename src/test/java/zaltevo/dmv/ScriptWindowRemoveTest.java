/*
 * Checks that the device model reports an array as having an open script window while a
 * ScriptEngineJFrame for it is registered, and stops reporting it once the window's Exit item is
 * used. The test enters the frame in the model's map by hand, asks getOpenScriptEngineList through
 * a new DeviceNode wrapper, then clicks Exit and flushes the EDT before asking again.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * An open script window, registered in the window's map as Execute Script registers it, makes
 * the device model name its array among the open script windows, which is what makes Remove
 * refuse; once the window is closed through its Exit item the array is free again.
 */
public class ScriptWindowRemoveTest
{
	private static final String WWN_A = "600a0b80002a1c3e000000004f3b2c01";

	private NodeProvider m_NodeProvider;

	/**
	 * Starts the stand-in and a node provider on a fresh data directory with array A.
	 */
	@Before
	public void setUp() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Keeps a data directory already set in this virtual machine, so a node from an earlier
		// store may be loaded.
		if (System.getProperty("zaltevo.datadir") == null)
		{
			File dir = Files.createTempDirectory("scriptremove").toFile();
			System.setProperty("zaltevo.datadir", dir.getAbsolutePath());
		}
		m_NodeProvider = WindowTestSupport.startArrayA();
	}

	/**
	 * Stops the stand-in.
	 */
	@After
	public void tearDown()
	{
		WindowTestSupport.stopArrays(m_NodeProvider);
	}

	/** While the script window is open its array is listed as blocked; after Exit it is not. */
	@Test
	public void openScriptWindowBlocksRemove() throws Exception
	{
		final SADeviceNode node = waitForNode();
		// A model of its own, built for this test only, with no main window involved.
		final DeviceModel model = new DeviceModel(m_NodeProvider);
		final AtomicReference<ScriptEngineJFrame> frame = new AtomicReference<ScriptEngineJFrame>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				ScriptEngineJFrame f = new ScriptEngineJFrame(node, null, m_NodeProvider, null);
				// Keyed by the frame's own device node, as the Execute Script path does, so the
				// lookup below goes through that key.
				model.getOpenScriptEngineMap().put(f.getDeviceNode(), f);
				f.setVisible(true);
				frame.set(f);
			}
		});
		ArrayList open = model.getOpenScriptEngineList(new DeviceNode(node));
		assertEquals(1, open.size());
		// Identity comparison: the list must hold the very node object that was passed in, not
		// merely an equal one.
		assertTrue(open.get(0) == node);

		// File > Exit on an unchanged script closes the window
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Item 6 of the first menu is taken to be File > Exit, so this depends on the
				// order of the menu items.
				frame.get().getJMenuBar().getMenu(0).getItem(6).doClick();
			}
		});
		// Events queued by the Exit click, such as closing the window, run before this empty task
		// does, so the check below sees the window gone.
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
			}
		});
		assertEquals(0, model.getOpenScriptEngineList(new DeviceNode(node)).size());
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
