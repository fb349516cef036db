package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zaltevo.cli.CLIJobRunner.arg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.shared.DataStore;

/**
 * The command-line tool's alert jobs, each run as a user types it: show the alert settings, set
 * the mail server and sender, add and delete e-mail and SNMP trap destinations, set and show the
 * alert-priority filter, send a test alert to the syslog receivers; and the mistakes these jobs
 * check for, each ending in its own exit code. The arrays are the stand-in's on 127.0.18.x, added
 * to a fresh data directory with the tool.
 */
public class AlertSettingsCLITest
{
	/**
	 * Replaced before every test, so no test sees another test's arrays or settings.
	 */
	private CLIJobRunner m_Tool;

	/**
	 * Starts the array stand-in.
	 *
	 * @throws Exception on failure
	 */
	@BeforeClass
	public static void startArrays() throws Exception
	{
		// Started once for the whole class and stopped in stopArrays after the last test.
		CLIJobRunner.startArrays();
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
	 * Makes a fresh data directory holding arrays Finance (127.0.18.2, .3) and Backup (127.0.18.4).
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void addArrays() throws Exception
	{
		m_Tool = new CLIJobRunner();
		// Both addresses in one call make one array, and the second call adds the other, so every
		// test starts with two arrays.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ADD_DEVICE_ARG"), "127.0.18.2", "127.0.18.3"));
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ADD_DEVICE_ARG"), "127.0.18.4"));
	}

	/**
	 * Show the alert settings: an e-mail destination for all arrays appears under the global
	 * settings, and each array is listed with its world-wide name.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void showAlertSettings() throws Exception
	{
		// No array is named, so the destination applies to all arrays and is listed under the
		// global heading.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ADD_ARG"), arg("EMAIL_ARG") + arg("COLON") + "all@example.com"));
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("DISPLAY_ARG"), arg("SHOW_ARG"), arg("WWN_ARG")));
		String out = m_Tool.getOutput();
		// The address must come after the global heading and before the per-array heading, which
		// places it in the global part and not under an array.
		int global = out.indexOf(arg("ALL_DEVICES"));
		assertTrue(out, global >= 0 && out.indexOf("all@example.com") > global);
		assertTrue(out, out.indexOf("all@example.com") < out.indexOf(arg("ALERT_LOCAL_HEADER")));
		// WWN_ARG in the display call adds each array's world-wide name after its name, separated
		// by TAB_SPACE.
		assertTrue(out, out.contains("Finance" + arg("TAB_SPACE") + "600A0B80002A1C3E000000004F3B2C01"));
		assertTrue(out, out.contains("Backup" + arg("TAB_SPACE") + "600A0B80002A1C3E000000004F3B2C02"));
	}

	/**
	 * Set the mail server and sender with a contact file: the next listing shows server and
	 * sender, and the data store holds the contact lines as the alert mail reads them.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void setMailServerAndSender() throws Exception
	{
		File contact = new File(m_Tool.getDataDirectory(), "contact.txt");
		// The contact file lives in the tool's data directory. Its text, trailing newline
		// included, is what the store must hold afterwards.
		Files.write(contact.toPath(), "Jane Operator\nphone 555-0100\n".getBytes("UTF-8"));
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("MAIL_SERVER_ARG"), "127.0.0.1", arg("FROM_ADDRESS_ARG"),
				"ops@example.com", arg("MAIL_SENDER_INFO_ARG"), contact.getPath()));
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("DISPLAY_ARG"), arg("SHOW_ARG")));
		// The listing prints the server and the sender address on one line, separated by one
		// space.
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains("127.0.0.1 ops@example.com"));

		// The property is set to the tool's data directory before the store is created and read
		// back.
		System.setProperty("zaltevo.datadir", m_Tool.getDataDirectory().getPath());
		DataStore store = new DataStore(true, "emwdata_v04.bin", "emwback_v04.bin", null, false);
		assertEquals("Jane Operator\nphone 555-0100\n", store.get("SMTPSenderContactKey"));
		assertEquals("ops@example.com", store.get("SMTPSenderKey"));
	}

	/**
	 * Add an e-mail destination to one array with the information to include and a blackout
	 * interval, then delete it: the listings before and after show it and then don't, and the node
 * the window reads holds the destination with both values.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void addAndDeleteEmailDestination() throws Exception
	{
		String email = arg("EMAIL_ARG") + arg("COLON") + "finance@example.com";
		// SA_ARG names the array; a blackout interval of 4 is stored as EVERY_4_HOURS, which is
		// checked below.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ADD_ARG"), email, arg("EMAIL_INFORMATION_TO_INCLUDE_ARG"),
				arg("EMAIL_EVENT_PLUS_PROFILE"), arg("BLACKOUT_INTERVAL_ARG"), "4", arg("SA_ARG"), "Finance"));
		assertEquals(0, m_Tool.run(arg("DISPLAY_ARG"), arg("SHOW_ARG")));
		String out = m_Tool.getOutput();
		// Searching from the per-array heading skips earlier mentions of Finance. The address must
		// then fall between Finance and the following Backup, inside Finance's block.
		int finance = out.indexOf("Finance", out.indexOf(arg("ALERT_LOCAL_HEADER")));
		assertTrue(out, out.indexOf("finance@example.com") > finance && out.indexOf("finance@example.com") < out.indexOf("Backup", finance));
		System.setProperty("zaltevo.datadir", m_Tool.getDataDirectory().getPath());
		SMTPAlertSetting stored = null;
		// The loop keeps Finance's last SMTP setting; if there is none, stored stays null and the
		// checks below end in a NullPointerException.
		for (DomainNode node : new NodeProvider(new DmvDataStore(false)).getNodes())
			if ("Finance".equals(node.getName()))
				for (AlertSetting setting : node.getAlertSettings())
					if (setting instanceof SMTPAlertSetting)
						stored = (SMTPAlertSetting) setting;
		assertEquals("finance@example.com", stored.getDestination());
		assertEquals(SMTPAlertSetting.EVENT_AND_PROFILE, stored.getInformationToInclude());
		assertEquals(SMTPAlertSetting.EVERY_4_HOURS, stored.getNotificationFrequency());

		// Deleting takes the same destination text and array as adding.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("DELETE_ARG"), email, arg("SA_ARG"), "Finance"));
		assertEquals(0, m_Tool.run(arg("DISPLAY_ARG"), arg("SHOW_ARG")));
		// The address must be gone from the whole listing, global part included.
		assertFalse(m_Tool.getOutput(), m_Tool.getOutput().contains("finance@example.com"));
	}

	/**
	 * Add an SNMP trap destination to an array given by its world-wide name, then delete it.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void addAndDeleteTrapDestination() throws Exception
	{
		// The listing prints the two parts of the trap destination, which are joined here by COMMA
		// after the COLON, as one comma-joined text.
		String trap = arg("TRAP_ARG") + arg("COLON") + "private" + arg("COMMA") + "127.0.18.9";
		// The array is chosen by world-wide name, given in lower case although the listing prints
		// Backup's in upper case, so the tool is expected to match it regardless of case.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ADD_ARG"), trap, arg("WWN_ARG"), "600a0b80002a1c3e000000004f3b2c02"));
		assertEquals(0, m_Tool.run(arg("DISPLAY_ARG"), arg("SHOW_ARG")));
		String out = m_Tool.getOutput();
		assertTrue(out, out.indexOf("private,127.0.18.9") > out.indexOf("Backup", out.indexOf(arg("ALERT_LOCAL_HEADER"))));

		// Deleted by array name, which must reach the same setting that was added by world-wide
		// name.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("DELETE_ARG"), trap, arg("SA_ARG"), "Backup"));
		assertEquals(0, m_Tool.run(arg("DISPLAY_ARG"), arg("SHOW_ARG")));
		assertFalse(m_Tool.getOutput(), m_Tool.getOutput().contains("private,127.0.18.9"));
	}

	/**
	 * Set the alert-priority filter to critical and warning: the next show lists those two as sent
	 * and the other two as filtered.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void setAndShowPriorityFilter() throws Exception
	{
		// The first call sets the filter from mixed-case names; the second, with no value, prints
		// one line per priority with capitalised names.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ALERT_PRIORITIES_ARG"), "critical" + arg("PARAMETER_SEPARATOR") + "WARNING"));
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ALERT_PRIORITIES_ARG")));
		String out = m_Tool.getOutput();
		// ALERT_PRIORITY_LINE is used as a MessageFormat pattern: argument 0 is the priority name
		// and argument 1 the sent or filtered text.
		String line = arg("ALERT_PRIORITY_LINE");
		String sent = arg("ALERT_PRIORITY_UNFILTERED_ACTION");
		String filtered = arg("ALERT_PRIORITY_FILTERED_ACTION");
		assertTrue(out, out.contains(MessageFormat.format(line, "Critical", sent)));
		assertTrue(out, out.contains(MessageFormat.format(line, "Warning", sent)));
		assertTrue(out, out.contains(MessageFormat.format(line, "Informational", filtered)));
		assertTrue(out, out.contains(MessageFormat.format(line, "Debug", filtered)));
	}

	/**
	 * Send a test alert: each syslog receiver of PMServer.properties (two UDP sockets on
	 * 127.0.18.1) gets one syslog line with the test text at critical priority.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void testAlertReachesSyslogReceivers() throws Exception
	{
		InetAddress loopback = InetAddress.getByName("127.0.18.1");
		// Port 0 lets the system pick free ports, which are read back with getLocalPort for the
		// properties file.
		DatagramSocket first = new DatagramSocket(0, loopback);
		DatagramSocket second = new DatagramSocket(0, loopback);
		try
		{
			// Without a timeout, receive would block forever if no line arrived; with it, the test
			// fails after 20 seconds.
			first.setSoTimeout(20000);
			second.setSoTimeout(20000);
			Properties pm = new Properties();
			pm.setProperty("enable_local_logger", "false");
			// Receivers are separated by a semicolon and each one is host:port, one per socket.
			pm.setProperty("syslog_receivers", "127.0.18.1:" + first.getLocalPort() + ";127.0.18.1:" + second.getLocalPort());
			// Written into the data directory before the test job runs; the inner finally closes
			// the stream even if store throws.
			OutputStream out = new FileOutputStream(new File(m_Tool.getDataDirectory(), "PMServer.properties"));
			try
			{
				pm.store(out, null);
			}
			finally
			{
				out.close();
			}
			assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ALERT_TEST_ARG")));
			for (DatagramSocket socket : new DatagramSocket[] { first, second })
			{
				// Each line must fit in 2048 bytes, and only the received length is decoded as
				// UTF-8.
				DatagramPacket packet = new DatagramPacket(new byte[2048], 2048);
				socket.receive(packet);
				String line = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				// A syslog line starts with its priority value in angle brackets.
				assertTrue(line, line.startsWith("<"));
				assertTrue(line, line.contains(arg("ALERT_TEST_DESCRIPTION")));
				assertTrue(line, line.contains(arg("ALERT_TEST_PRIORITY")));
			}
		}
		finally
		{
			// Closing in finally frees the ports even after a timeout or a failed check.
			first.close();
			second.close();
		}
	}

	/**
	 * The mistakes the alert jobs check for end in their own codes: a bad information-to-include
	 * value 32, a bad blackout interval 33, deleting a destination that isn't there 23, an unknown
	 * priority 36, an unknown array name 9, a mail server that does not resolve 28, a missing
	 * contact file 29, another contact file while the user data file exists 31; and showing the
 * alert settings of an empty configuration 11.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void mistakesEndInTheirOwnCodes() throws Exception
	{
		String email = arg("EMAIL_ARG") + arg("COLON") + "x@example.com";
		// "everything" is not an accepted information-to-include value, so the job ends with 32
		// and prints the matching message.
		assertEquals(m_Tool.getOutput(), 32, m_Tool.run(arg("ADD_ARG"), email, arg("EMAIL_INFORMATION_TO_INCLUDE_ARG"), "everything"));
		assertTrue(m_Tool.getOutput().contains(arg("BAD_EMAIL_INFORMATION_TO_INCLUDE")));
		// The information value is valid here, so only the interval 5 is wrong; 4 was accepted in
		// addAndDeleteEmailDestination.
		assertEquals(m_Tool.getOutput(), 33, m_Tool.run(arg("ADD_ARG"), email, arg("EMAIL_INFORMATION_TO_INCLUDE_ARG"),
				arg("EMAIL_EVENT_PLUS_SUPPORT"), arg("BLACKOUT_INTERVAL_ARG"), "5"));
		assertTrue(m_Tool.getOutput().contains(arg("BAD_EMAIL_FREQUENCY")));
		// The destination was never added to this test's fresh configuration, so deleting it ends
		// with 23.
		assertEquals(m_Tool.getOutput(), 23, m_Tool.run(arg("DELETE_ARG"), email, arg("SA_ARG"), "Finance"));
		assertTrue(m_Tool.getOutput().contains(arg("UNEXIST_ALERT_DESTINATION")));
		// One unknown name among valid ones fails the whole call, and the message names the
		// unknown one.
		assertEquals(m_Tool.getOutput(), 36, m_Tool.run(arg("ALERT_PRIORITIES_ARG"), "critical" + arg("PARAMETER_SEPARATOR") + "urgent"));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(MessageFormat.format(arg("UNKNOWN_ALERT_PRIORITY"), "urgent")));
		assertEquals(m_Tool.getOutput(), 9, m_Tool.run(arg("ADD_ARG"), email, arg("SA_ARG"), "NoSuchArray"));
		// The reserved .invalid domain does not resolve, which gives 28.
		assertEquals(m_Tool.getOutput(), 28, m_Tool.run(arg("MAIL_SERVER_ARG"), "no-such-host.invalid", arg("FROM_ADDRESS_ARG"), "ops@example.com"));
		assertEquals(m_Tool.getOutput(), 29, m_Tool.run(arg("MAIL_SERVER_ARG"), "127.0.0.1", arg("FROM_ADDRESS_ARG"), "ops@example.com",
				arg("MAIL_SENDER_INFO_ARG"), new File(m_Tool.getDataDirectory(), "missing.txt").getPath()));
		assertTrue(m_Tool.getOutput().contains(arg("MAIL_SENDER_CONTACT_FILE_NOT_FOUND")));
		File other = new File(m_Tool.getDataDirectory(), "contact.txt");
		Files.write(other.toPath(), "Jane Operator\n".getBytes("UTF-8"));
		// With a user data file in the data directory, an otherwise valid contact file fails with
		// 31.
		Files.write(new File(m_Tool.getDataDirectory(), "userdata.txt").toPath(), "Site 7\n".getBytes("UTF-8"));
		assertEquals(m_Tool.getOutput(), 31, m_Tool.run(arg("MAIL_SERVER_ARG"), "127.0.0.1", arg("FROM_ADDRESS_ARG"), "ops@example.com",
				arg("MAIL_SENDER_INFO_ARG"), other.getPath()));

		// A runner with no arrays added; showing its alert settings ends with 11.
		CLIJobRunner empty = new CLIJobRunner();
		assertEquals(empty.getOutput(), 11, empty.run(arg("DISPLAY_ARG"), arg("SHOW_ARG")));
	}
}
