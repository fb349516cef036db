/*
 * Checks that discovering the same host agent twice leaves one merged picture. startAgent
 * describes array Zulu with two controllers behind agent G and starts ArrayStandIn with that
 * description. The test then runs discovery twice against the agent's address, through a
 * NodeProvider that has the SYMbol device factory, and inspects the resulting nodes and edges.
 * ArrayStandIn runs for the whole class, from the class setup to the class teardown.
 */
package zaltevo.dmv.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zaltevo.shared.PreferenceStore;
import zaltevo.standin.ArrayStandIn;

/**
 * Merging what a host agent reports about a dual-controller array: the agent on 127.0.3.1 (array
 * stand-in) fronts array Zulu with two controllers. Merging its discovery, once or twice, gives
 * the host agent with one array behind it, reached over one edge that carries a link path per
 * controller.
 */
public class HostAgentMergeTest
{
	/**
	 * Starts the agent and its array, and points the data directory at a fresh folder.
	 *
	 * @throws Exception on failure
	 */
	@BeforeClass
	public static void startAgent() throws Exception
	{
		// The data directory is set before the test builds its DmvDataStore, so the store works in
		// an empty temporary folder.
		System.setProperty("zaltevo.datadir", Files.createTempDirectory("agentmerge").toFile().getAbsolutePath());
		Properties d = new Properties();
		d.setProperty("arrays", "Z");
		d.setProperty("agents", "G");
		d.setProperty("array.Z.wwn", "600a0b80002a1c3e00000000503c0303");
		d.setProperty("array.Z.label", "Zulu");
		d.setProperty("array.Z.managementClass", "zaltevo.v1084api04.Manager");
		d.setProperty("array.Z.fwVersion", "08.10.02.00");
		d.setProperty("array.Z.appVersion", "08.10.02.00");
		d.setProperty("array.Z.attributes", "2,2");
		d.setProperty("array.Z.controllers", "1,2");
		// Each controller gets its own keys under array.Z.controller.N. For c = 2 the prefix is
		// array.Z.controller.2., the ref ends in 322, the serial is TZ2 and the slot is 2.
		for (int c = 1; c <= 2; c++)
		{
			String p = "array.Z.controller." + c + ".";
			d.setProperty(p + "ref", "07000000000000000000032" + c);
			d.setProperty(p + "tray", "85");
			d.setProperty(p + "slot", String.valueOf(c));
			d.setProperty(p + "serial", "TZ" + c);
		}
		d.setProperty("agent.G.address", "127.0.3.1");
		d.setProperty("agent.G.id", "686f73742d6167656e742d4700000000");
		d.setProperty("agent.G.arrays", "Z");
		ArrayStandIn.start(d);
	}

	/**
	 * Stops the array stand-in.
	 */
	@AfterClass
	public static void stopAgent()
	{
		ArrayStandIn.stop();
	}

	/**
	 * Two merges of the agent's discovery leave one server, one array and one edge between them
	 * with both controllers' link paths.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 60000)
	public void dualControllerArrayBehindAgent() throws Exception
	{
		DmvDataStore store = new DmvDataStore(true);
		NodeProvider provider = new NodeProvider(store);
		PreferenceStore.getInstance(store.getDataStore(), provider);
		provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
		InetAddress agent = InetAddress.getByName("127.0.3.1");
		// Discovering twice is the point of the test: the second pass must merge into the nodes
		// and edge of the first instead of adding copies.
		provider.discoverDevices(agent);
		provider.discoverDevices(agent);

		ServerNode server = null;
		int arrays = 0;
		DomainNode[] nodes = provider.getNodes();
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] instanceof ServerNode)
			{
				// This fails when a second ServerNode appears, so once the assertNotNull below
				// passes the loop has proved there is exactly one server.
				assertEquals(null, server);
				server = (ServerNode)nodes[i];
			}
			else if (nodes[i] instanceof SADeviceNode)
				arrays++;
		}
		assertNotNull(server);
		assertEquals(1, arrays);
		Edge[] inEdges = server.getConnectivity().getInEdges();
		assertEquals(1, inEdges.length);
		assertEquals("Zulu", inEdges[0].getFromNode().getName());
		// There is one link path per controller: two controllers behind the same agent must end up
		// as two paths on one edge, not as two edges.
		assertEquals(2, inEdges[0].getLinkPath().length);
	}
}
