/*
 * Drives the command-line tool as a child process against a SupportServerStandIn on loopback. It
 * checks exit codes, output texts from the CLIStrings bundle and the uploads the server records.
 * setUp starts the server on a free port and picks a server list path next to the data directory.
 * Each test writes that list itself with the port it needs, which is either the live server or a
 * port just closed. runTool passes the list path to every child. writeServerList also sets it in
 * this JVM for the in-process client check, and tearDown clears it and removes the files.
 */
package zaltevo.dmv.phonehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.dmv.WindowTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Remote status notification from the command-line tool against the support server stand-in on
 * loopback: each test runs <code>zaltevo.cli.CommandLineInterface</code> as its own process on a
 * fresh data directory, with the server list pointed at the stand-in (or at a closed loopback
 * port) through the system property {@link EMRSWebServerConfig#SERVER_LIST_PROPERTY}.
 */
public class RemoteStatusNotificationCLITest
{
	/** The exit code of the tool for a remote status notification error. */
	private static final int EMRS_ERROR = 35;

	/** The tool's switch texts. */
	private static final ResourceBundle CLI = ResourceBundle.getBundle("zaltevo/cli/CLIStrings");

	private File m_DataDirectory;
	private File m_ServerList;
	private SupportServerStandIn m_Server;

	/** The output of the last tool run. */
	private String m_Output;

	/**
	 * Starts the stand-in on a free loopback port and makes a data directory and a server list.
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void setUp() throws Exception
	{
		m_DataDirectory = Files.createTempDirectory("emrsdata").toFile();
		// The list lives beside the data directory, not inside it, which is why tearDown deletes
		// it separately.
		m_ServerList = new File(m_DataDirectory.getParentFile(), m_DataDirectory.getName() + "-servers.properties");
		m_Server = new SupportServerStandIn(InetAddress.getByName("127.0.0.1"), 0, null);
		m_Server.start();
	}

	/**
	 * Stops the stand-in and deletes the files.
	 */
	@After
	public void tearDown()
	{
		m_Server.stop();
		// writeServerList set this property in the test JVM, so it is cleared to keep the next
		// test from reading a stale list.
		System.clearProperty(EMRSWebServerConfig.SERVER_LIST_PROPERTY);
		File[] files = m_DataDirectory.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		m_DataDirectory.delete();
		m_ServerList.delete();
	}

	/**
	 * Enable, then the connection test: the tool gets a test session from the stand-in and the
	 * stand-in records the test upload under it.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void testUploadReachesSupportServer() throws Exception
	{
		writeServerList(m_Server.getPort());
		assertEquals(m_Output, 0, runTool(arg("ENABLE_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG")));
		// Enabling alone must not upload anything.
		assertEquals(0, m_Server.getUploads().size());

		assertEquals(m_Output, 0, runTool(arg("START_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("TEST_ARG")));
		assertTrue(m_Output, m_Output.contains(CLI.getString("TEST_UPLOAD_SUCCESS_MESSAGE")));
		// Exactly one session is expected: the tool asks for a test session once and uploads under
		// it.
		assertEquals(1, m_Server.getSessionCount());
		assertEquals(1, m_Server.getUploads().size());
		SupportServerStandIn.Upload upload = m_Server.getUploads().get(0);
		assertEquals("test", upload.getSession().get("purpose"));
		assertEquals("connectiontest.txt", upload.getName());
		assertTrue(new String(upload.getContent(), "UTF-8").length() > 0);
	}

	/**
	 * A support server that can't be reached ends the connection test with exit code 35 and the
	 * message of the {@link EMRSException}; the client itself reports it with the code for an
	 * unreachable server.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void unreachableServerEndsWith35() throws Exception
	{
		int closedPort;
		// Binding port 0 and closing the socket at once gives a loopback port number that nothing
		// in this test listens on.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closedPort = socket.getLocalPort();
		socket.close();
		writeServerList(closedPort);

		// This reads the list through the property that writeServerList has just set in this JVM,
		// so the client below targets the closed port.
		EMRSServer server = new EMRSWebServerConfig().getEMRSServers()[0];
		try
		{
			// NO_PROXY forces a direct connection, so the only thing in the way is the closed
			// port. Getting a session back fails the test.
			new PhoneHomeClient(server, new EMRSProxy(java.net.Proxy.NO_PROXY, null, null), null).getTestSession();
			fail("a closed port gave a session");
		}
		catch (EMRSException e)
		{
			assertEquals(EMRSException.SERVER_UNREACHABLE, e.getErrorCode());
		}

		assertEquals(m_Output, 0, runTool(arg("ENABLE_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG")));
		// The tool must end with 35, name the session key access point in its output, and leave
		// the server without uploads.
		assertEquals(m_Output, EMRS_ERROR, runTool(arg("START_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("TEST_ARG")));
		// The expected text is the access point as URL.toString renders it.
		assertTrue(m_Output, m_Output.contains(new URL(server.getSessionKeyAccessPoint()).toString()));
		assertEquals(0, m_Server.getUploads().size());
	}

	/**
	 * A proxy port that is not a port number is refused with exit code 35 and the stored proxy
	 * stays as it was.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void badProxyPortIsRefused() throws Exception
	{
		writeServerList(m_Server.getPort());
		assertEquals(m_Output, 0, runTool(arg("ENABLE_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG")));
		String eq = CLI.getString("EQUAL_TO");
		// 70000 is above the highest port, 65535; 0 is not a usable port; and "port" is not a
		// number. Each must be refused.
		for (String port : new String[] { "70000", "0", "port" })
		{
			// Each value is joined to its switch with the bundle's EQUAL_TO text, so the proxy
			// port switch, EQUAL_TO and 70000 form a single argument.
			assertEquals(m_Output, EMRS_ERROR, runTool(arg("SET_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"),
					arg("PROXY_CONFIG_ARG"), arg("PROXY_HOST_ARG") + eq + "127.0.0.1", arg("PROXY_PORT_ARG") + eq + port));
			assertTrue(m_Output, m_Output.contains(CLI.getString("PROXY_PORT_ENTERED_NOT_VALID")));
		}
		// Showing the proxy settings afterwards proves the refused values were not stored, because
		// the connection is still reported as direct.
		assertEquals(m_Output, 0, runTool(arg("ARG_SHOW"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("PROXY_CONFIG_ARG")));
		assertTrue(m_Output, m_Output.contains(CLI.getString("PROXY_CONNECTION_DIRECT")));
	}

	/**
	 * Through a proxy (the stand-in in front of itself, the server list naming a closed port):
	 * without credentials the proxy's 407 ends the test with 35 and the authentication note;
	 * with the credentials set by the tool the upload goes through the proxy.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void proxyWithCredentials() throws Exception
	{
		// The server list names a closed port, so only a request sent through the proxy at
		// m_Server's port can reach the server.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int closedPort = socket.getLocalPort();
		socket.close();
		writeServerList(closedPort);
		// From here on, m_Server answers proxied requests that lack the matching credentials with
		// 407.
		m_Server.requireProxyCredentials("operator", "secret");
		String eq = CLI.getString("EQUAL_TO");

		assertEquals(m_Output, 0, runTool(arg("ENABLE_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG")));
		assertEquals(m_Output, 0, runTool(arg("SET_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("PROXY_CONFIG_ARG"),
				arg("PROXY_HOST_ARG") + eq + "127.0.0.1", arg("PROXY_PORT_ARG") + eq + m_Server.getPort()));
		assertEquals(m_Output, EMRS_ERROR, runTool(arg("START_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("TEST_ARG")));
		// trim drops spaces or line ends around the bundle text that the tool's output may not
		// carry in the same place.
		assertTrue(m_Output, m_Output.contains(CLI.getString("AUTHENTICATED_REQUIRED_MESSAGE").trim()));

		// The credentials are set in a separate tool run, so the next run succeeds only if they
		// were kept between runs.
		assertEquals(m_Output, 0, runTool(arg("SET_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("PROXY_AUTHENTICATION_ARG"),
				arg("USERNAME_ARG") + eq + "operator", arg("ARG_PASSWORD") + eq + "secret"));
		assertEquals(m_Output, 0, runTool(arg("START_ARG"), arg("REMOTE_STATUS_NOTIFICATION_ARG"), arg("TEST_ARG")));
		// The single upload must have come through the proxy, since the listed server port is
		// closed.
		assertEquals(1, m_Server.getUploads().size());
	}

	/**
	 * @param key a switch key of the tool's bundle
	 * @return its text
	 */
	private static String arg(String key)
	{
		return CLI.getString(key);
	}

	/**
	 * Writes a server list naming one server on a loopback port.
	 *
	 * @param port the port
	 * @throws Exception on failure
	 */
	private void writeServerList(int port) throws Exception
	{
		Properties list = new Properties();
		list.setProperty("server.count", "1");
		list.setProperty("server.1.name", "Loopback stand-in");
		list.setProperty("server.1.sessionKeyAccessPoint", "http://127.0.0.1:" + port + SupportServerStandIn.SESSION_KEY_PATH);
		list.setProperty("server.1.uploadAccessPoint", "http://127.0.0.1:" + port + SupportServerStandIn.UPLOAD_PATH);
		OutputStream out = new FileOutputStream(m_ServerList);
		try
		{
			list.store(out, null);
		}
		finally
		{
			out.close();
		}
		// The property is set in this JVM too, for code run in-process, such as
		// EMRSWebServerConfig in unreachableServerEndsWith35.
		System.setProperty(EMRSWebServerConfig.SERVER_LIST_PROPERTY, m_ServerList.getAbsolutePath());
	}

	/**
	 * Runs the command-line tool in its own process and keeps its output.
	 *
	 * @param args the arguments
	 * @return its exit code
	 * @throws Exception when it does not end within a minute
	 */
	private int runTool(String... args) throws Exception
	{
		// A child JVM does not inherit this JVM's system properties, so the list path goes in as a
		// -D option. The 60 is the wait limit in seconds.
		WindowTestSupport.ProgramRun run = WindowTestSupport.runProgram(m_DataDirectory, 60,
				Arrays.asList("-D" + EMRSWebServerConfig.SERVER_LIST_PROPERTY + "=" + m_ServerList.getAbsolutePath()),
				"zaltevo.cli.CommandLineInterface", args);
		// The output is kept so that assertions can show it as their failure message.
		m_Output = run.output;
		return run.exitCode;
	}
}
