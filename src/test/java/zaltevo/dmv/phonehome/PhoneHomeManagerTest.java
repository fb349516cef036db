/*
 * Tests that alerts fired on a NodeProvider reach a SupportServerStandIn only while remote status
 * notification is enabled. setUp gives each test a fresh folder holding a one-server list that
 * points at the server's port. It also sets the data directory and list properties, saving their
 * earlier values. tearDown stops the server, restores both properties and removes the files. The
 * test toggles the runtime setting around two alerts and then polls the server's recorded uploads.
 */
package zaltevo.dmv.phonehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.AlertInfo;

/**
 * The event monitor's sender: with remote status notification enabled, an alert of the node
 * provider is reported, with its event time, to the support server stand-in on loopback; while
 * disabled, nothing is sent.
 */
public class PhoneHomeManagerTest
{
	private File m_DataDirectory;
	private File m_ServerList;
	private SupportServerStandIn m_Server;
	private String m_OldDataDirectory;
	private String m_OldServerList;

	/**
	 * Starts the stand-in and points the data directory and the server list at fresh files.
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void setUp() throws Exception
	{
		m_DataDirectory = Files.createTempDirectory("emrsmonitor").toFile();
		m_ServerList = new File(m_DataDirectory, "servers.properties");
		// Port 0 lets the system pick a free port; getPort then gives the real one for the access
		// point URLs.
		m_Server = new SupportServerStandIn(InetAddress.getByName("127.0.0.1"), 0, null);
		m_Server.start();
		Properties list = new Properties();
		list.setProperty("server.count", "1");
		list.setProperty("server.1.sessionKeyAccessPoint", "http://127.0.0.1:" + m_Server.getPort() + SupportServerStandIn.SESSION_KEY_PATH);
		list.setProperty("server.1.uploadAccessPoint", "http://127.0.0.1:" + m_Server.getPort() + SupportServerStandIn.UPLOAD_PATH);
		OutputStream out = new FileOutputStream(m_ServerList);
		try
		{
			list.store(out, null);
		}
		finally
		{
			out.close();
		}
		// System.setProperty returns the earlier value, which is kept here so tearDown can put it
		// back.
		m_OldDataDirectory = System.setProperty("zaltevo.datadir", m_DataDirectory.getAbsolutePath());
		m_OldServerList = System.setProperty(EMRSWebServerConfig.SERVER_LIST_PROPERTY, m_ServerList.getAbsolutePath());
	}

	/**
	 * Stops the stand-in, restores the properties and deletes the files.
	 */
	@After
	public void tearDown()
	{
		m_Server.stop();
		restore("zaltevo.datadir", m_OldDataDirectory);
		restore(EMRSWebServerConfig.SERVER_LIST_PROPERTY, m_OldServerList);
		// The files go first because File.delete does not remove a folder that still has entries.
		// listFiles gives null when the folder cannot be read.
		File[] files = m_DataDirectory.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		m_DataDirectory.delete();
	}

	/**
	 * An alert is reported only while the feature is enabled.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void alertIsReportedWhileEnabled() throws Exception
	{
		NodeProvider nodeProvider = new NodeProvider(new DmvDataStore(true));
		// The instance is not kept, so only what its constructor ties to nodeProvider can react to
		// the alerts fired below.
		new PhoneHomeManager(nodeProvider);
		// A fresh provider must already hold a node here, or this index throws.
		DomainNode node = nodeProvider.getNodes()[0];

		// Notification is disabled first, so the first event is the negative case and the second
		// the positive one, both on the same provider.
		EMRSRuntimeManager.getInstance().setEMRSRuntime(false, null, null, null, null, null);
		nodeProvider.fireNodeAlertEvent(new NodeAlertEvent(alert("first event"), 0, node));
		EMRSRuntimeManager.getInstance().setEMRSRuntime(true, null, null, null, null, null);
		nodeProvider.fireNodeAlertEvent(new NodeAlertEvent(alert("second event"), 0, node));

		long end = System.currentTimeMillis() + 30000;
		// Polls every 50 ms for up to 30 s and stops at the first upload. The size check then
		// shows that the alert fired while disabled added nothing.
		while (m_Server.getUploads().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertEquals(1, m_Server.getUploads().size());
		SupportServerStandIn.Upload upload = m_Server.getUploads().get(0);
		assertEquals("status", upload.getSession().get("purpose"));
		assertEquals(node.getName(), upload.getSession().get("array"));
		// The content is read as UTF-8. The checks look for the second description, the code 4711
		// and the event time as Date.toString renders it. That time matches only when the seconds
		// are multiplied by 1000; read as milliseconds, the value would fall within the first
		// weeks after the epoch.
		String text = new String(upload.getContent(), "UTF-8");
		assertTrue(text, text.contains("second event"));
		assertTrue(text, text.contains("4711"));
		// the alert's time stamp is in seconds
		assertTrue(text, text.contains(new java.util.Date(EVENT_SECONDS * 1000L).toString()));
	}

	/** The alert's time, in seconds: 14 December 2026. */
	private static final long EVENT_SECONDS = 1797206400L;

	/**
	 * @param description the text of the alert
	 * @return an alert with code 4711 at EVENT_SECONDS
	 */
	private static AlertInfo alert(final String description)
	{
		return new AlertInfo()
		{
			public int getErrorCode()
			{
				// The code is fixed so the uploaded text can be searched for it.
				return 4711;
			}

			public long getTimeStamp()
			{
				// This returns seconds, not milliseconds, and the test's last check depends on
				// that unit.
				return EVENT_SECONDS;
			}

			public String getASCIIDescription()
			{
				return description;
			}

			public String getUnicodeDescription()
			{
				return description;
			}

			public String getProfile()
			{
				// No profile is supplied; the alert carries only its code, time and description.
				return null;
			}
		};
	}

	private static void restore(String key, String value)
	{
		// System.setProperty throws NullPointerException on a null value, so a property that did
		// not exist before is cleared instead.
		if (value == null)
			System.clearProperty(key);
		else
			System.setProperty(key, value);
	}
}
