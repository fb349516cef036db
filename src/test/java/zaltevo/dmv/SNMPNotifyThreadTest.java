/*
 * Checks that SNMPNotifyThread sends its bytes unchanged as a single UDP datagram to the trap port
 * on the loopback address.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertArrayEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;

/**
 * A trap handed to SNMPNotifyThread arrives unchanged, as one datagram, at a receiver on
 * 127.0.0.1 at the SNMP trap port.
 */
public class SNMPNotifyThreadTest
{
	/**
	 * Sends a few bytes and reads them back.
	 * @throws Exception on failure
	 */
	@Test
	public void trapArrivesAsOneDatagram() throws Exception
	{
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		// The receiver is bound before the thread starts, since a datagram sent with no socket
		// bound is simply lost.
		DatagramSocket receiver = new DatagramSocket(new InetSocketAddress(loopback, AlertManager.SNMP_PORT));
		try {
			// A timeout makes receive throw rather than hang when nothing arrives.
			receiver.setSoTimeout(10000);
			byte[] trap = { 0x30, 0x03, 0x02, 0x01, 0x01 };
			new SNMPNotifyThread(loopback, trap, null).start();
			DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
			receiver.receive(packet);
			// Only the received length is compared, so the unused rest of the 1500-byte buffer
			// does not count. One receive holding every byte shows the trap went out as one
			// datagram.
			assertArrayEquals(trap, Arrays.copyOf(packet.getData(), packet.getLength()));
		} finally {
			receiver.close();
		}
	}
}
