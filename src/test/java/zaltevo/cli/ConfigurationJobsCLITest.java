package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.jrpc.RPCClientBroadcast;

/**
 * The command-line tool's configuration-file jobs, each run as a user types it
 * (<code>CommandLineInterface.main</code> in its own process, since it ends with
 * <code>System.exit</code>) on a fresh data directory: add an array by its controller addresses,
 * add a host agent with the array behind it, add by automatic discovery, remove an array or a
 * host agent, list the arrays with their addresses, world-wide names and status, and an address
 * where nothing answers. The arrays are played by the array stand-in in this process on
 * 127.0.3.x: array Xray on 127.0.3.2 and 127.0.3.3, array Yankee on 127.0.3.4, and a host agent
 * on 127.0.3.1 fronting array Zulu; the discovery probe goes to 127.0.3.1-4 only.
 */
public class ConfigurationJobsCLITest
{
	/** The tool's strings: switch texts and messages. */
	private static final ResourceBundle CLI = ResourceBundle.getBundle("zaltevo/cli/CLIStrings");

	private static final String XRAY_WWN = "600A0B80002A1C3E00000000503C0301";
	private static final String YANKEE_WWN = "600A0B80002A1C3E00000000503C0302";
	private static final String ZULU_WWN = "600A0B80002A1C3E00000000503C0303";

	/** Runs the tool with the discovery probe sent to the stand-in's addresses only, at most 100 seconds. */
	private CLIJobRunner m_Tool;

	/**
	 * The runner's data directory, kept so a test can check for the configuration file the tool
	 * writes there.
	 */
	private File m_DataDirectory;

	/** What the last run printed. */
	private String m_Output;

	/**
	 * Starts the array stand-in with arrays Xray, Yankee and Zulu and host agent G.
	 *
	 * @throws Exception on failure
	 */
	@BeforeClass
	public static void startArrays() throws Exception
	{
		// "arrays" and "agents" list the ids; every other key hangs under "array.<id>." or
		// "agent.<id>." for one of those ids.
		Properties d = new Properties();
		d.setProperty("arrays", "X,Y,Z");
		d.setProperty("agents", "G");
		array(d, "X", "Xray", XRAY_WWN, "08.20.05.00");
		controller(d, "X", "1", "070000000000000000000301", "127.0.3.2");
		controller(d, "X", "2", "070000000000000000000302", "127.0.3.3");
		d.setProperty("array.X.controllers", "1,2");
		array(d, "Y", "Yankee", YANKEE_WWN, "08.20.03.00");
		controller(d, "Y", "1", "070000000000000000000311", "127.0.3.4");
		d.setProperty("array.Y.controllers", "1");
		array(d, "Z", "Zulu", ZULU_WWN, "08.10.02.00");
		// Zulu's controllers get no address, so the description puts Zulu only behind agent G
		// through "agent.G.arrays" below.
		controller(d, "Z", "1", "070000000000000000000321", null);
		controller(d, "Z", "2", "070000000000000000000322", null);
		d.setProperty("array.Z.controllers", "1,2");
		d.setProperty("agent.G.address", "127.0.3.1");
		d.setProperty("agent.G.id", "686f73742d6167656e742d4700000000");
		d.setProperty("agent.G.arrays", "Z");
		ArrayStandIn.start(d);
	}

	/**
	 * Stops the array stand-in.
	 */
	@AfterClass
	public static void stopArrays()
	{
		ArrayStandIn.stop();
	}

	/**
	 * Makes a fresh data directory for each job.
	 *
	 * @throws IOException on failure
	 */
	@Before
	public void freshDataDirectory() throws IOException
	{
		m_Tool = new CLIJobRunner(100, "-D" + RPCClientBroadcast.TARGETS_PROPERTY + "=127.0.3.1-4");
		m_DataDirectory = m_Tool.getDataDirectory();
	}

	/**
	 * Adding the two controller addresses of one array, one after the other, gives one array in
	 * the configuration with both controllers.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 120000)
	public void addArrayByControllerAddresses() throws Exception
	{
		// Adds only Xray's first controller; the second add below must merge into the same array,
		// not create a second one.
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.2"));
		assertTrue(m_Output, m_Output.contains(MessageFormat.format(CLI.getString("DEVICE_DISCOVERED"), "127.0.3.2")));
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.3"));
		// The configuration file appears in the runner's data directory only after the adds have
		// succeeded.
		assertTrue(new File(m_DataDirectory, "emwdata_v04.bin").isFile());

		// The WWN and address switches make each row carry the world-wide name and the controller
		// addresses that are checked below.
		assertEquals(m_Output, 0, run(arg("DISPLAY_ARG"), arg("WWN_ARG"), arg("DISPLAY_IP_ARG")));
		List<String> rows = rows("Xray");
		assertEquals(m_Output, 1, rows.size());
		assertTrue(m_Output, rows.get(0).contains(XRAY_WWN));
		assertTrue(m_Output, rows.get(0).contains("127.0.3.2"));
		assertTrue(m_Output, rows.get(0).contains("127.0.3.3"));
		// Only Xray was added, so no row may start with Yankee or Zulu.
		assertEquals(m_Output, 0, rows("Yankee").size() + rows("Zulu").size());
	}

	/**
	 * Adding the host agent's address adds the host agent and the array behind it (in-band); the
	 * list shows the array under the agent's address.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 120000)
	public void addHostAgent() throws Exception
	{
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.1"));
		// Any stack trace in the output fails the test even if the exit code is 0.
		assertFalse(m_Output, m_Output.contains("Exception"));

		assertEquals(m_Output, 0, run(arg("DISPLAY_ARG"), arg("WWN_ARG"), arg("DISPLAY_IP_ARG")));
		List<String> rows = rows("Zulu");
		assertEquals(m_Output, 1, rows.size());
		assertTrue(m_Output, rows.get(0).contains(ZULU_WWN));
		assertTrue(m_Output, rows.get(0).contains("127.0.3.1"));
	}

	/**
	 * Automatic discovery, with no address given, finds both direct arrays and the host agent's
	 * array; the search ends and reports its end.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 240000)
	public void addByDiscovery() throws Exception
	{
		// With no address, the tool discovers by itself over the limited target range; this test
		// gets twice the usual time limit.
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG")));
		assertTrue(m_Output, m_Output.contains(CLI.getString("AUTO_DISCOVERY_SUCCESSFUL")));
		assertFalse(m_Output, m_Output.contains("Exception"));

		assertEquals(m_Output, 0, run(arg("DISPLAY_ARG"), arg("WWN_ARG")));
		assertEquals(m_Output, 1, rows("Xray").size());
		assertTrue(m_Output, rows("Xray").get(0).contains(XRAY_WWN));
		assertEquals(m_Output, 1, rows("Yankee").size());
		assertTrue(m_Output, rows("Yankee").get(0).contains(YANKEE_WWN));
		assertEquals(m_Output, 1, rows("Zulu").size());
		assertTrue(m_Output, rows("Zulu").get(0).contains(ZULU_WWN));
	}

	/**
	 * Removing one of three arrays by name leaves the other two; an unknown name ends in its own
	 * code.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 120000)
	public void removeArray() throws Exception
	{
		// Two addresses in one add: Xray's first controller and Yankee, giving two arrays from one
		// run.
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.2", "127.0.3.4"));
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.1"));

		assertEquals(m_Output, 0, run(arg("REMOVE_DEVICE_ARG"), arg("SA_ARG"), "Xray"));
		assertEquals(m_Output, 0, run(arg("DISPLAY_ARG")));
		assertEquals(m_Output, 0, rows("Xray").size());
		assertEquals(m_Output, 1, rows("Yankee").size());
		assertEquals(m_Output, 1, rows("Zulu").size());

		// A name that is not in the configuration ends in 9, and nothing is removed.
		assertEquals(m_Output, 9, run(arg("REMOVE_DEVICE_ARG"), arg("SA_ARG"), "Nowhere"));
	}

	/**
	 * Removing the host agent takes its array out of the list; with nothing left to list, the
	 * list ends in the code for an empty configuration. A host that is not in the configuration
	 * is refused with the code for an unknown host.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 120000)
	public void removeHostAgent() throws Exception
	{
		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.1"));
		// Exit code 17 is expected for a host name not in the configuration, checked before the
		// real agent is removed.
		assertEquals(m_Output, 17, run(arg("REMOVE_DEVICE_ARG"), arg("HOST_NAME_ARG"), "Nowhere"));
		assertEquals(m_Output, 0, run(arg("REMOVE_DEVICE_ARG"), arg("HOST_NAME_ARG"), "127.0.3.1"));
		// With the agent gone, no array is left, so the list ends in 11 and prints the
		// empty-configuration message.
		assertEquals(m_Output, 11, run(arg("DISPLAY_ARG")));
		assertTrue(m_Output, m_Output.contains(CLI.getString("NO_SAS_IN_CONFIG_FILE_DISPLAY")));
	}

	/**
	 * The list with status asks the array: optimal while it answers, unresponsive while its
	 * controller is down; an empty configuration lists nothing and ends in its own code.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 120000)
	public void listWithStatus() throws Exception
	{
		// The data directory is new, so the list finds nothing and ends in 11 before anything is
		// added.
		assertEquals(m_Output, 11, run(arg("DISPLAY_ARG")));

		assertEquals(m_Output, 0, run(arg("ADD_DEVICE_ARG"), "127.0.3.4"));
		assertEquals(m_Output, 0, run(arg("DISPLAY_ARG"), arg("DISPLAY_ARRAY_STATUS_ARG")));
		assertTrue(m_Output, rows("Yankee").get(0).contains(CLI.getString("ARRAY_OPTIMAL")));

		ArrayStandIn.command("down 127.0.3.4");
		try
		{
			assertEquals(m_Output, 0, run(arg("DISPLAY_ARG"), arg("DISPLAY_ARRAY_STATUS_ARG")));
			assertTrue(m_Output, rows("Yankee").get(0).contains(CLI.getString("ARRAY_UNRESPONSIVE")));
		}
		finally
		{
			ArrayStandIn.command("up 127.0.3.4");
		}
	}

	/**
	 * Adding an address where nothing answers ends in the code for no array at that address, and
	 * the configuration stays empty.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 120000)
	public void addWhereNothingAnswers() throws Exception
	{
		// Code 4 means no array answered at that address.
		assertEquals(m_Output, 4, run(arg("ADD_DEVICE_ARG"), "127.0.3.9"));
		assertTrue(m_Output, m_Output.contains(MessageFormat.format(CLI.getString("NO_DEVICE_DISCOVERED"), "127.0.3.9")));
		assertEquals(m_Output, 11, run(arg("DISPLAY_ARG")));
	}

	/**
	 * Writes one array's keys under "array.<id>."; the firmware and application versions get the
	 * same value.
	 */
	private static void array(Properties d, String id, String label, String wwn, String version)
	{
		String p = "array." + id + ".";
		d.setProperty(p + "wwn", wwn.toLowerCase());
		d.setProperty(p + "label", label);
		d.setProperty(p + "managementClass", "zaltevo.v1084api04.Manager");
		d.setProperty(p + "fwVersion", version);
		d.setProperty(p + "appVersion", version);
		d.setProperty(p + "attributes", "2,2");
	}

	/**
	 * Writes one controller's keys; the address key is left out when address is null, and the slot
	 * and serial come from the ids, for example id "X" and c "1" give slot "1" and serial "TX1".
	 */
	private static void controller(Properties d, String id, String c, String ref, String address)
	{
		String p = "array." + id + ".controller." + c + ".";
		d.setProperty(p + "ref", ref);
		if (address != null)
			d.setProperty(p + "address", address);
		d.setProperty(p + "tray", "85");
		d.setProperty(p + "slot", c);
		d.setProperty(p + "serial", "T" + id + c);
	}

	private static String arg(String key)
	{
		return CLI.getString(key);
	}

	/**
	 * The printed lines that start with an array's name.
	 */
	private List<String> rows(String name)
	{
		// Splits on "\r?\n" so that both Unix and Windows line ends work; the trailing space in
		// the prefix keeps "Xray" from matching a line such as "XrayB ...".
		List<String> rows = new ArrayList<String>();
		for (String line : m_Output.split("\\r?\\n"))
		{
			if (line.startsWith(name + " "))
				rows.add(line);
		}
		return rows;
	}

	/**
	 * Runs the tool once in its own process on this test's data directory, with the discovery
	 * probe sent to the stand-in's addresses only, and keeps what it printed.
	 */
	private int run(String... args) throws Exception
	{
		// Copies the output into the field that rows() and the assertion messages read.
		int exitCode = m_Tool.run(args);
		m_Output = m_Tool.getOutput();
		return exitCode;
	}
}
