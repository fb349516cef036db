package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeAlertListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.DeviceCoupler;
import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.Manager;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The per-array layer as the window drives it: a node added from the array stand-in and loaded
 * from the data store gets its coupler by name and its monitor; rename, locate and manage go through TALPArrayManager and
 * SADeviceNode; needs-attention raised on the stand-in turns the node's status and fires a node
 * alert.
 */
public class TALPArrayManagerTest
{
	private static final String WWN_A = "600a0b80002a1c3e000000004f3b2c01";

	/**
	 * Stays null when setUp throws before the second provider is made, which is why tearDown and
	 * findNode test for null.
	 */
	private NodeProvider m_NodeProvider;

	/**
	 * Starts the stand-in and a node provider on a fresh data directory, and adds array A.
	 */
	@Before
	public void setUp() throws Exception
	{
		// The data directory is set only once per virtual machine, so a directory set earlier or
		// on the command line is kept. Nodes stored there by earlier tests can load too, which is
		// why waitForNode waits for a status other than 0.
		if (System.getProperty("zaltevo.datadir") == null)
		{
			File dir = Files.createTempDirectory("talp").toFile();
			System.setProperty("zaltevo.datadir", dir.getAbsolutePath());
		}
		ArrayStandIn.start(WindowTestSupport.arrays("127.0.0."));
		// add the array and store it, as the command-line tool does
		NodeProvider adding = WindowTestSupport.newNodeProvider();
		// This provider is never started; it only discovers the array and writes it out with flush
		// before stop, so the second provider can load it from the data store.
		adding.discoverDevices(InetAddress.getByName("127.0.0.2"));
		adding.flush();
		adding.stop();
		// then load it from the data store and start, as the window does
		m_NodeProvider = WindowTestSupport.newNodeProvider();
		// The second provider is started before any test looks for nodes; waitForNode then waits
		// for the loaded node to leave status 0.
		m_NodeProvider.start();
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

	/** Rename changes the label on the array, and the node shows it. */
	@Test
	public void renameReachesArrayAndNode() throws Exception
	{
		SADeviceNode node = waitForNode();
		// The coupler must be loaded and be a Manager before the rename; the boolean arguments are
		// passed as in the alert test.
		DeviceCoupler coupler = node.loadDeviceCoupler(false, false, true);
		assertTrue(coupler instanceof Manager);
		new TALPArrayManager(node).nameStorageArray("Payroll");
		assertTrue(ArrayStandIn.command("show").indexOf("Payroll") >= 0);
		long end = System.currentTimeMillis() + 30000L;
		while (!"Payroll".equals(node.getName()) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200L);
		}
		assertEquals("Payroll", node.getName());
	}

	/** Locate starts and stops identification on the array. */
	@Test
	public void locateStartsAndStopsIdentification() throws Exception
	{
		SADeviceNode node = waitForNode();
		TALPArrayManager manager = new TALPArrayManager(node);
		manager.startLocateStorageArray();
		// Array A's line in the show text carries identifying=- when identification is off; while
		// locating, that text must be absent, and after stop it must be back.
		assertTrue(stateOfArrayA().indexOf("identifying=-") < 0);
		manager.stopLocateStorageArray();
		assertTrue(stateOfArrayA().indexOf("identifying=-") >= 0);
	}

	/** Needs-attention on the array turns the node's status and fires a node alert. */
	@Test
	public void needsAttentionTurnsStatusAndAlerts() throws Exception
	{
		final LinkedBlockingQueue<NodeAlertEvent> alerts = new LinkedBlockingQueue<NodeAlertEvent>();
		// The listener is added before the node is fetched and attention is raised, so an early
		// alert still lands in the queue; it only queues events for the polling loop below.
		m_NodeProvider.addNodeAlertListener(new NodeAlertListener()
		{
			public void nodeAlerted(NodeAlertEvent event)
			{
				alerts.add(event);
			}
		});
		SADeviceNode node = waitForNode();
		// The coupler is loaded before attention is raised; the returned value is not kept.
		node.loadDeviceCoupler(false, false, true);
		ArrayStandIn.command("attention A on");
		NodeAlertEvent alert = null;
		long end = System.currentTimeMillis() + 30000L;
		while (alert == null && System.currentTimeMillis() < end)
		{
			// Polls one second at a time, skipping events of other types, until an event of type 1
			// arrives or 30 seconds pass.
			NodeAlertEvent event = alerts.poll(1, TimeUnit.SECONDS);
			if (event != null && event.getEventType() == 1)
			{
				alert = event;
			}
		}
		assertNotNull(alert);
		end = System.currentTimeMillis() + 30000L;
		// The status may change after the alert, so it gets its own fresh 30-second bound, polled
		// every 200 ms until it reads 2.
		while (node.getStatus() != 2 && System.currentTimeMillis() < end)
		{
			Thread.sleep(200L);
		}
		assertEquals(2, node.getStatus());
	}

	/** Manage opens the stand-in window for the array. */
	@Test
	public void manageOpensTheWindow() throws Exception
	{
		if (GraphicsEnvironment.isHeadless())
		{
			return;
		}
		SADeviceNode node = waitForNode();
		node.invokeManagementApp(10, 10);
		long end = System.currentTimeMillis() + 10000L;
		while (!node.isManagementAppRunning() && System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
		}
		assertTrue(node.isManagementAppRunning());
	}

	/**
	 * Returns the line of the show text that begins with "A: "; fail throws, so the null return is
	 * never reached.
	 */
	private static String stateOfArrayA() throws Exception
	{
		String[] lines = ArrayStandIn.command("show").split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			if (lines[i].startsWith("A: "))
			{
				return lines[i];
			}
		}
		fail("array A not in the stand-in's state");
		return null;
	}

	/**
	 * Scans all nodes for an SADeviceNode whose world-wide name equals WWN_A ignoring case; null
	 * when there is no provider or no such node yet.
	 */
	private SADeviceNode findNode()
	{
		if (m_NodeProvider == null)
		{
			return null;
		}
		DomainNode[] nodes = m_NodeProvider.getNodes();
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] instanceof SADeviceNode && WWN_A.equalsIgnoreCase(nodes[i].getWorldWideName()))
			{
				return (SADeviceNode) nodes[i];
			}
		}
		return null;
	}

	/**
	 * Polls every 200 ms for up to 30 seconds until array A is found with a status other than 0,
	 * and fails the test otherwise.
	 */
	private SADeviceNode waitForNode() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000L;
		SADeviceNode node = findNode();
		while ((node == null || node.getStatus() == 0) && System.currentTimeMillis() < end)
		{
			Thread.sleep(200L);
			node = findNode();
		}
		if (node == null || node.getStatus() == 0)
		{
			fail("array A was not loaded and started");
		}
		return node;
	}
}
