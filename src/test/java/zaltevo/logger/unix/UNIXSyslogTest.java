/*
 * Checks the datagrams that UNIXSyslog sends. setUp binds a receiver on a free loopback port and
 * points a new logger at it with the user facility and the tag zaltevo-test; each test logs
 * through it and reads the datagrams back in arrival order, and tearDown shuts both down. The
 * expected text is the RFC 3164 form of priority, timestamp, host, tag and message.
 */
package zaltevo.logger.unix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zaltevo.shared.SystemLoggerV2.LogPriority;

/**
 * Sends syslog messages with {@link UNIXSyslog} to a UDP socket on 127.0.0.1 and reads the
 * datagrams that arrive: one a line, each with the RFC 3164 header.
 */
public class UNIXSyslogTest
{
	/** The "user" syslog facility. */
	private static final int FACILITY_USER = 1;

	private DatagramSocket m_Receiver;
	private UNIXSyslog m_Syslog;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, which getLocalPort then hands to the logger.
		m_Receiver = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
		// A missing datagram fails the test after five seconds instead of hanging in receive.
		m_Receiver.setSoTimeout(5000);
		m_Syslog = new UNIXSyslog(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), m_Receiver.getLocalPort()),
			FACILITY_USER, "zaltevo-test");
	}

	@After
	public void tearDown()
	{
		m_Syslog.shutdown();
		m_Receiver.close();
	}

	private String receive() throws Exception
	{
		// Longer datagrams would be cut at the buffer length.
		byte[] buffer = new byte[2048];
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		m_Receiver.receive(packet);
		return new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII);
	}

	@Test
	public void eachLineArrivesAsOneDatagramWithTheSyslogHeader() throws Exception
	{
		long time = new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 3, 7).getTimeInMillis();
		// The CR LF inside the message splits it into two datagrams with the same header, and the
		// day of month is padded to two characters with a space.
		m_Syslog.log("Drive failure on tray 1\r\nReplace the drive", LogPriority.WARNING, time,
			InetAddress.getByName("127.0.0.2"));

		// facility 1 * 8 + severity 4 (warning) = 12
		assertEquals("<12>Mar  5 14:03:07 127.0.0.2 zaltevo-test: Drive failure on tray 1", receive());
		assertEquals("<12>Mar  5 14:03:07 127.0.0.2 zaltevo-test: Replace the drive", receive());
	}

	@Test
	public void criticalMessageWithoutAddressUsesTheLocalHostAndTheCurrentTime() throws Exception
	{
		// A time of 0 and a null address make the logger use the current time and the local host,
		// so only the layout is matched.
		m_Syslog.log("Controller offline", LogPriority.CRITICAL, 0, null);

		String datagram = receive();
		// facility 1 * 8 + severity 2 (critical) = 10
		assertTrue(datagram, datagram.matches(
			"<10>[A-Z][a-z]{2} [ 123]\\d \\d\\d:\\d\\d:\\d\\d \\S+ zaltevo-test: Controller offline"));
	}

	@Test
	public void legacyLevelSixIsSentAsInformation() throws Exception
	{
		// The two-argument form takes a numeric level instead of a LogPriority.
		m_Syslog.log("Monitor started", 6);

		String datagram = receive();
		// facility 1 * 8 + severity 6 (informational) = 14
		assertTrue(datagram, datagram.startsWith("<14>"));
		assertTrue(datagram, datagram.endsWith(" zaltevo-test: Monitor started"));
	}
}
