/*
 * Delivers mail built by SMTPMsgPackager to a Wiser sink on the loopback address at the alert
 * manager's SMTP port, then inspects what the sink received. A fresh sink starts before each test
 * and stops after it. The test mail runs on SMTPTestNotifyThread, and a latch in its completion
 * callback marks the end. The failure case calls performOp directly, so the exception reaches the
 * test thread. The alert case joins SMTPNotifyThread and counts the messages for each recipient
 * group.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

import zaltevo.dmv.internal.SALinkAlertInfo;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;

/**
 * Sends the alert dialog's test mail and an alert mail to a mail sink (Wiser) on 127.0.0.1 at
 * the SMTP port, and checks what arrived.
 */
public class SMTPNotifyTest
{
	private static final String SENDER = "monitor@example.com";
	private Wiser m_Sink;

	/**
	 * Starts the sink on the loopback address.
	 * @throws Exception if the port cannot be bound
	 */
	@Before
	public void startSink() throws Exception
	{
		// The sink binds to the alert manager's own port on the loopback address only, which is
		// where the notifier connects.
		m_Sink = Wiser.create(SMTPServer.port(AlertManager.SMTP_PORT)
			.bindAddress(InetAddress.getByName("127.0.0.1")));
		m_Sink.start();
	}

	/**
	 * Stops the sink.
	 */
	@After
	public void stopSink()
	{
		if (m_Sink != null) {
			m_Sink.stop();
		}
	}

	/**
	 * The Validate button's message reaches the configured recipient from the configured sender,
	 * and a body line that starts with a period arrives unchanged.
	 * @throws Exception on failure
	 */
	@Test
	public void testMailIsDelivered() throws Exception
	{
		SMTPMsgPackager msg = new SMTPMsgPackager();
		msg.setFromAddressString(SENDER);
		msg.setMailServerIP(InetAddress.getByName("127.0.0.1"));
		Vector settings = new Vector();
		settings.add(new SMTPAlertSetting("admin@example.com"));
		msg.setAlertSettings(settings);
		msg.setNodeName("Array1");
		msg.setAlertTimeStampString("now");
		msg.setEmailTimeStamp("Mon, 14 Dec 2026 20:00:00 +0000");
		// Lines that start with a period test dot-stuffing: the sender has to escape them, and the
		// sink removes the escape, so they arrive as written.
		msg.setAlertMessage("first line\n.second line\n.");

		// Synchronized because the notifier thread adds to the list while the test thread reads it
		// later.
		final List<Exception> failures = Collections.synchronizedList(new ArrayList<Exception>());
		final CountDownLatch finished = new CountDownLatch(1);
		BackgroundTaskComplete complete = new BackgroundTaskComplete()
		{
			// done and handleException both count the latch down, so await returns on success and
			// on failure alike.
			public void done()
			{
				finished.countDown();
			}

			public void handleException(Exception e)
			{
				failures.add(e);
				finished.countDown();
			}
		};
		// Runs on its own thread; the test thread waits on the latch and does not join.
		new SMTPTestNotifyThread(msg, complete, null, "127.0.0.1").start();
		assertTrue("test mail timed out", finished.await(30, TimeUnit.SECONDS));
		assertTrue("failed: " + failures, failures.isEmpty());

		// The single recipient yields exactly one message.
		assertEquals(1, m_Sink.getMessages().size());
		WiserMessage received = m_Sink.getMessages().get(0);
		assertEquals(SENDER, received.getEnvelopeSender());
		assertEquals("admin@example.com", received.getEnvelopeReceiver());
		String text = new String(received.getData(), "UTF-8");
		assertTrue(text, text.contains("Node ID: Array1"));
		// The \n line breaks arrive as CRLF. The period line appears intact, which shows it was
		// not read as the end of the data.
		assertTrue(text, text.contains("\r\n.second line\r\n"));
		assertTrue(text, text.contains("\r\n.\r\n"));
	}

	/**
	 * The test mail to a server that is not listening ends in TestNotifyException 10.
	 * @throws Exception on failure
	 */
	@Test
	public void testMailWithoutServerFails() throws Exception
	{
		// Stops the sink and clears the field, so nothing listens on the port and stopSink does
		// not stop it a second time.
		m_Sink.stop();
		m_Sink = null;
		SMTPMsgPackager msg = new SMTPMsgPackager();
		msg.setFromAddressString(SENDER);
		Vector settings = new Vector();
		settings.add(new SMTPAlertSetting("admin@example.com"));
		msg.setAlertSettings(settings);
		msg.setAlertMessage("text");
		// A null callback is fine here because start is never called; performOp runs on the test
		// thread and throws straight into the catch.
		SMTPTestNotifyThread thread = new SMTPTestNotifyThread(msg, null, null, "127.0.0.1");
		TestNotifyException failure = null;
		try {
			thread.performOp();
		} catch (TestNotifyException e) {
			failure = e;
		}
		// Checks the numeric error code the thread reports for a refused connection.
		assertEquals(10, failure.getErrorCode());
	}

	/**
	 * An alert goes out as one message per recipient group: the event-only recipient and the
	 * event-plus-profile recipient each get their own message.
	 * @throws Exception on failure
	 */
	@Test
	public void alertMailOneMessagePerGroup() throws Exception
	{
		SMTPMsgPackager msg = new SMTPMsgPackager();
		msg.setFromAddressString(SENDER);
		msg.setMailServerIP(InetAddress.getByName("127.0.0.1"));
		Vector settings = new Vector();
		settings.add(new SMTPAlertSetting("ops@example.com", SMTPAlertSetting.EVENT_ONLY, 0));
		settings.add(new SMTPAlertSetting("lab@example.com", SMTPAlertSetting.EVENT_AND_PROFILE, 0));
		msg.setAlertSettings(settings);
		msg.setNodeName("Array2");
		msg.setAlertErrorCode("1000");
		msg.setAlertTimeStamp(System.currentTimeMillis());
		msg.setAlertTimeStampString("now");
		msg.setEmailTimeStamp("Mon, 14 Dec 2026 20:00:00 +0000");
		msg.setAlertMessage("Controller B is not reachable");
		msg.setComponentType("Controller");
		msg.setComponentLocation("Slot B");

		// The SALinkAlertInfo supplies both the alert text and the profile text expected in the
		// mail.
		SMTPNotifyThread thread = new SMTPNotifyThread(msg, null, null,
			new SALinkAlertInfo("Controller B is not reachable", "Controller B is not reachable", 0, 0x1000, "Profile of Array2"));
		thread.start();
		// Waits up to 30 seconds and continues even if the thread is still alive; the message
		// count then decides the result.
		thread.join(30000);

		assertEquals(2, m_Sink.getMessages().size());
		List<String> receivers = new ArrayList<String>();
		for (WiserMessage m : m_Sink.getMessages()) {
			receivers.add(m.getEnvelopeReceiver());
			assertEquals(SENDER, m.getEnvelopeSender());
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			body.write(m.getData());
			assertTrue(body.toString("UTF-8").contains("Controller B is not reachable"));
		}
		// Sorted, because the two messages may arrive in either order.
		Collections.sort(receivers);
		assertEquals("[lab@example.com, ops@example.com]", receivers.toString());
		// At least one message, the profile group's, must carry the profile text.
		assertTrue(new String(m_Sink.getMessages().get(0).getData(), "UTF-8").contains("Profile of Array2")
			|| new String(m_Sink.getMessages().get(1).getData(), "UTF-8").contains("Profile of Array2"));
	}
}
