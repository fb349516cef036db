package zaltevo.v1084api04.symbol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.jrpc.RPCClientBroadcast;
import zaltevo.v1084api04.jrpc.RPCError;

/**
 * The failures the program relies on when it talks to an array: a dropped connection surfaces as
 * RPCError CONNECTION_LOST (SYMbolDeviceFactory stops processing on it), a controller that is not
 * listening refuses the connection (the program's "unreachable"), a locked-down controller answers
 * pings with PROC_UNAVAILABLE (checkLinkPath keeps the link up), and discovery never probes an
 * address outside loopback. Runs against the array stand-in on its own loopback addresses.
 */
public class SYMbolAPIClientV1Test {

	private static final String ADDRESS = "127.0.0.41";

	private SYMbolAPIClientV1 m_Client;

	/**
	 * Starts one array with one controller on its own loopback address.
	 * @throws IOException when the address cannot be listened on
	 */
	@Before
	public void startArray() throws IOException {
		Properties description = new Properties();
		description.setProperty("arrays", "T");
		description.setProperty("array.T.wwn", "600a0b80000000000000000000000041");
		description.setProperty("array.T.label", "Test");
		description.setProperty("array.T.controllers", "1");
		description.setProperty("array.T.controller.1.ref", "0700000000000000000000a1");
		description.setProperty("array.T.controller.1.address", ADDRESS);
		ArrayStandIn.start(description);
	}

	/**
	 * Stops the array.
	 */
	@After
	public void stopArray() {
		if (m_Client != null) {
			m_Client.close();
		}
		ArrayStandIn.stop();
	}

	private void connectAndBind() throws Exception {
		m_Client = new SYMbolAPIClientV1(InetAddress.getByName(ADDRESS), ArrayStandIn.PORT, true);
		AccessibleController controller = m_Client.discoverControllers().getControllers()[0];
		ControllerDescriptor descriptor = new ControllerDescriptor();
		descriptor.setSaId(controller.getSaId());
		descriptor.setControllerRef(controller.getThisController());
		assertEquals(1, m_Client.bindToController(descriptor).getValue());
	}

	/**
	 * A connection the array drops makes the next call fail with CONNECTION_LOST, and a new
	 * connection is refused while the controller is down.
	 * @throws Exception on an unexpected failure
	 */
	@Test
	public void droppedConnectionIsConnectionLost() throws Exception {
		connectAndBind();
		assertEquals("Test", UnicodeTranslator.getString(m_Client.getSAData().getStorageArrayLabel().getValue()));
		ArrayStandIn.command("down " + ADDRESS);
		try {
			m_Client.getSAData();
			fail("a call on a dropped connection must fail");
		} catch (RPCError e) {
			assertEquals("CONNECTION_LOST", e.getMessage());
		}
		try {
			new SYMbolAPIClientV1(InetAddress.getByName(ADDRESS), ArrayStandIn.PORT, true).close();
			fail("a controller that is down must refuse the connection");
		} catch (IOException e) {
			// refused: the program's unreachable controller
		}
	}

	/**
	 * A locked-down controller answers a ping with PROC_UNAVAILABLE but still gives its data.
	 * @throws Exception on an unexpected failure
	 */
	@Test
	public void lockedDownPingIsProcUnavailable() throws Exception {
		connectAndBind();
		ArrayStandIn.command("lockdown T on");
		try {
			m_Client.pingController();
			fail("a locked-down controller must not answer the ping");
		} catch (RPCError e) {
			assertEquals("PROC_UNAVAILABLE", e.getMessage());
		}
		assertEquals("Test", UnicodeTranslator.getString(m_Client.getSAData().getStorageArrayLabel().getValue()));
	}

	/**
	 * A discovery target outside loopback is refused before anything is sent.
	 */
	@Test
	public void nonLoopbackDiscoveryTargetIsRefused() {
		String old = System.getProperty(RPCClientBroadcast.TARGETS_PROPERTY);
		System.setProperty(RPCClientBroadcast.TARGETS_PROPERTY, ADDRESS + ",192.168.1.255");
		try {
			new RPCClientBroadcast(1398361410, 1, ArrayStandIn.PORT).close();
			fail("a non-loopback target must be refused");
		} catch (IOException e) {
			// refused
		} finally {
			if (old == null) {
				System.clearProperty(RPCClientBroadcast.TARGETS_PROPERTY);
			} else {
				System.setProperty(RPCClientBroadcast.TARGETS_PROPERTY, old);
			}
		}
	}
}
