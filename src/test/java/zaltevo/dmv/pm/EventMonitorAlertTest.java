/*
 * Checks what the running EventMonitor sends when ArrayStandIn puts array A into needs-attention.
 * setUp binds an SMTP sink and two UDP sockets on 127.0.17.1. The mail server, sender, mail
 * destination and trap destination are set with the command-line tool, and the syslog receiver
 * through PMServer.properties. Each test sets the priority filter, starts the monitor through
 * EventMonitorTestSupport, triggers the alert and reads the sinks with timeouts. tearDown stops
 * the monitor before closing the sinks and switches attention off again.
 */
package zaltevo.dmv.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import zaltevo.standin.ArrayStandIn;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Alerts of the running event monitor: the stand-in array raises needs-attention, its status
 * monitor reports the new critical event, and the monitor sends it to the destinations that the
 * command-line tool set for all arrays: one mail to the sink, one trap to the trap port and one
 * line to the syslog receiver of PMServer.properties, each naming that array; with the priority
 * filtered, nothing is sent.
 */
public class EventMonitorAlertTest extends EventMonitorTestSupport
{
	private Wiser m_MailSink;
	private DatagramSocket m_TrapSink;
	private DatagramSocket m_SyslogSink;

	/**
	 * Starts the sinks on 127.0.17.1 and sets the destinations with the command-line tool.
	 *
	 * @throws Exception when a port cannot be bound or the tool fails
	 */
	@Before
	public void setUp() throws Exception
	{
		InetAddress sinkAddress = InetAddress.getByName("127.0.17.1");
		// 25 and 162 are the usual SMTP and SNMP trap ports, and the tool is given only the host
		// for mail and traps. The syslog port 514 is named in the settings instead.
		m_MailSink = Wiser.create(SMTPServer.port(25).bindAddress(sinkAddress));
		m_MailSink.start();
		m_TrapSink = new DatagramSocket(new InetSocketAddress(sinkAddress, 162));
		m_SyslogSink = new DatagramSocket(new InetSocketAddress(sinkAddress, 514));
		assertEquals(m_Output, 0, runTool("-mailserver", "127.0.17.1", "-sender", "monitor@example.com"));
		assertEquals(m_Output, 0, runTool("-add", "-email:ops@example.com"));
		assertEquals(m_Output, 0, runTool("-add", "-trap:public,127.0.17.1"));
		// writeMonitorSettings replaces the whole file, so this single key is all that
		// PMServer.properties holds.
		writeMonitorSettings("syslog_receivers", "127.0.17.1:514");
	}

	/**
	 * Stops the sinks and clears needs-attention.
	 *
	 * @throws Exception when the stand-in refuses
	 */
	@After
	public void tearDown() throws Exception
	{
		// The monitor stops first so it sends nothing to closed sinks. The inherited stopMonitor
		// that runs after this finds m_Monitor null and does nothing.
		stopMonitor();
		m_MailSink.stop();
		m_TrapSink.close();
		m_SyslogSink.close();
		// Clearing the attention state lets the next test see a change when it turns it on.
		ArrayStandIn.command("attention A off");
	}

	/**
	 * Needs-attention on array A (Finance) gives one mail, one trap and one syslog line naming it.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void needsAttentionIsSentToEveryDestination() throws Exception
	{
		// critical is included, so the needs-attention event passes the filter.
		assertEquals(m_Output, 0, runTool("-priorities", "critical,warning,informational,debug"));
		startMonitor();
		ArrayStandIn.command("attention A on");

		String trap = receive(m_TrapSink, 30000);
		assertNotNull("no trap", trap);
		assertTrue(trap, trap.contains("Finance"));
		String line = receive(m_SyslogSink, 10000);
		assertNotNull("no syslog line", line);
		// The line must start with a priority number in angle brackets, as syslog messages do, and
		// name the array followed by a colon.
		assertTrue(line, line.matches("<\\d+>.* Finance: .*needs attention"));
		long end = System.currentTimeMillis() + 20000;
		// Mail may arrive after the trap and the syslog line. The loop polls every 100 ms for up
		// to 20 s and stops as soon as a message is there.
		while (m_MailSink.getMessages().isEmpty() && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertEquals(1, m_MailSink.getMessages().size());
		WiserMessage mail = m_MailSink.getMessages().get(0);
		assertEquals("ops@example.com", mail.getEnvelopeReceiver());
		assertTrue(mail.getMimeMessage().getSubject(), mail.getMimeMessage().getSubject().contains("Finance"));
		assertTrue(new String(mail.getData(), StandardCharsets.UTF_8).contains("Event Message: Storage array Finance"));

		// one of each, and nothing for array B: the next polls send no more
		assertNull(receive(m_TrapSink, 6000));
		// The 6 s wait on the trap socket has already covered the following polls, so 100 ms is
		// enough here.
		assertNull(receive(m_SyslogSink, 100));
		assertEquals(1, m_MailSink.getMessages().size());
	}

	/**
	 * With critical alerts filtered out by the command-line tool, needs-attention is only logged
	 * locally and sent nowhere.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void filteredPrioritySendsNothing() throws Exception
	{
		// critical is left out, so the needs-attention event must be filtered before it reaches
		// any destination.
		assertEquals(m_Output, 0, runTool("-priorities", "warning,informational,debug"));
		startMonitor();
		ArrayStandIn.command("attention A on");

		long end = System.currentTimeMillis() + 30000;
		// Waiting for the local log proves the event reached the monitor, so empty sinks below
		// mean the event was filtered, not missed.
		while (!loggedAlertFor("Finance") && System.currentTimeMillis() < end)
			Thread.sleep(100);
		assertTrue("the alert did not reach the monitor: " + m_Logged, loggedAlertFor("Finance"));
		assertNull(receive(m_TrapSink, 3000));
		assertNull(receive(m_SyslogSink, 100));
		assertTrue(m_MailSink.getMessages().isEmpty());
	}

	private boolean loggedAlertFor(String arrayName)
	{
		// A Collections.synchronizedList must be locked by hand while iterating, because the
		// monitor may add to it meanwhile.
		synchronized (m_Logged)
		{
			for (String message : m_Logged)
				if (message.contains(arrayName) && message.contains("needs attention"))
					return true;
		}
		return false;
	}

	/**
	 * @return the next datagram as text, or null when none comes in time
	 */
	private static String receive(DatagramSocket socket, int timeoutMillis) throws Exception
	{
		// Datagrams longer than 4096 bytes are cut to the size of the buffer.
		byte[] buffer = new byte[4096];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		socket.setSoTimeout(timeoutMillis);
		try
		{
			socket.receive(packet);
		}
		catch (SocketTimeoutException e)
		{
			return null;
		}
		// ISO-8859-1 maps every byte to one character, so binary trap bytes decode without error
		// and ASCII names such as Finance stay searchable.
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.ISO_8859_1);
	}
}
