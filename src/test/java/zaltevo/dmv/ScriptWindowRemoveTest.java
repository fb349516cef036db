package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.shared.PreferenceStore;
import zaltevo.standin.ArrayStandIn;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Properties;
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
		if (System.getProperty("zaltevo.datadir") == null)
		{
			File dir = Files.createTempDirectory("scriptremove").toFile();
			System.setProperty("zaltevo.datadir", dir.getAbsolutePath());
		}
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
		ArrayStandIn.start(description);
		DmvDataStore dataStore = new DmvDataStore(true);
		m_NodeProvider = new NodeProvider(dataStore);
		PreferenceStore.getInstance(dataStore.getDataStore(), m_NodeProvider);
		m_NodeProvider.addDeviceFactory(new SYMbolDeviceFactory(m_NodeProvider));
		// as the window and the monitor do: stored nodes get their coupler locks and start threads
		m_NodeProvider.start();
		m_NodeProvider.discoverDevices(InetAddress.getByName("127.0.0.2"));
	}

	/**
	 * Stops the stand-in.
	 */
	@After
	public void tearDown()
	{
		if (m_NodeProvider != null)
		{
			m_NodeProvider.stop();
		}
		ArrayStandIn.stop();
	}

	/** While the script window is open its array is listed as blocked; after Exit it is not. */
	@Test
	public void openScriptWindowBlocksRemove() throws Exception
	{
		final SADeviceNode node = waitForNode();
		final DeviceModel model = new DeviceModel(m_NodeProvider);
		final AtomicReference<ScriptEngineJFrame> frame = new AtomicReference<ScriptEngineJFrame>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				ScriptEngineJFrame f = new ScriptEngineJFrame(node, null, m_NodeProvider, null);
				model.getOpenScriptEngineMap().put(f.getDeviceNode(), f);
				f.setVisible(true);
				frame.set(f);
			}
		});
		ArrayList open = model.getOpenScriptEngineList(new DeviceNode(node));
		assertEquals(1, open.size());
		assertTrue(open.get(0) == node);

		// File > Exit on an unchanged script closes the window
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				frame.get().getJMenuBar().getMenu(0).getItem(6).doClick();
			}
		});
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
		SADeviceNode found = null;
		long end = System.currentTimeMillis() + 30000L;
		while ((found == null || found.getStatus() == 0) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200L);
			DomainNode[] nodes = m_NodeProvider.getNodes();
			for (int i = 0; i < nodes.length; i++)
			{
				if (nodes[i] instanceof SADeviceNode && WWN_A.equalsIgnoreCase(nodes[i].getWorldWideName()))
				{
					found = (SADeviceNode) nodes[i];
				}
			}
			if (found != null && System.currentTimeMillis() > end - 25000L)
			{
				break;
			}
		}
		if (found == null)
		{
			fail("array A was not added");
		}
		return found;
	}
}
