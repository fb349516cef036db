package zaltevo.v1084api04.jrpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Sends a discovery probe and collects the replies.
 * <p>
 * Loopback has no broadcast, and no address outside 127.0.0.0/8 may ever be sent to. So the probe
 * goes, as one UDP datagram each, to the loopback addresses that the system property
 * {@value #TARGETS_PROPERTY} lists (default {@value #DEFAULT_TARGETS}): a comma-separated list of
 * IPv4 literals, each either one address or a range of last octets such as "127.0.0.2-9". Any
 * entry outside 127.0.0.0/8, or not an IPv4 literal, is refused: the constructor throws an
 * IOException and nothing is sent.
 * <p>
 * The probe is four big-endian ints: transaction id, program, version, procedure. A reply is the
 * transaction id, the program and a status int (0 = accepted).
 */
public class RPCClientBroadcast {

	/** The system property that lists the loopback addresses a probe goes to. */
	public static final String TARGETS_PROPERTY = "zaltevo.stub.broadcast.targets";
	/** The addresses a probe goes to when the property is not set. */
	public static final String DEFAULT_TARGETS = "127.0.0.1-8";

	private static final int MAX_TARGETS = 256;

	private final int m_Program;
	private final int m_Version;
	private final int m_Port;
	private final List<InetAddress> m_Targets;
	private final DatagramSocket m_Socket;
	private int m_TimeoutSeconds = 10;
	private final Random m_Random = new Random();

	/**
	 * Makes a client for the given program and version that probes the given port on the target
	 * addresses.
	 * @param program the program number
	 * @param version the program version
	 * @param port the port the targets listen on
	 * @throws IOException when the target list names an address outside loopback, or the socket
	 *             cannot be opened
	 */
	public RPCClientBroadcast(int program, int version, int port) throws IOException {
		m_Program = program;
		m_Version = version;
		m_Port = port;
		m_Targets = parseTargets(System.getProperty(TARGETS_PROPERTY, DEFAULT_TARGETS));
		m_Socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
	}

	/**
	 * Sets how long a broadcast waits for replies.
	 * @param seconds the wait in seconds
	 * @throws IOException when the socket is closed
	 */
	public void setTimeout(int seconds) throws IOException {
		if (m_Socket.isClosed()) {
			throw new IOException("socket closed");
		}
		m_TimeoutSeconds = seconds;
	}

	/**
	 * Sends the probe to every target and, until the timeout has passed, calls the handler once for
	 * each reply.
	 * @param procedure the procedure number
	 * @param args the argument (the empty value)
	 * @param result the value handed to the handler with each reply
	 * @param handler receives the replies
	 * @throws RPCError when the socket is closed
	 * @throws IOException when sending or receiving fails
	 */
	public void broadcast(int procedure, XDRType args, XDRType result, RPCBroadcastReplyHandler handler)
			throws RPCError, IOException {
		if (m_Socket.isClosed()) {
			throw new RPCError("CONNECTION_LOST");
		}
		int xid = m_Random.nextInt();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(xid);
		out.writeInt(m_Program);
		out.writeInt(m_Version);
		out.writeInt(procedure);
		out.flush();
		byte[] probe = bytes.toByteArray();
		for (InetAddress target : m_Targets) {
			m_Socket.send(new DatagramPacket(probe, probe.length, target, m_Port));
		}

		long end = System.currentTimeMillis() + m_TimeoutSeconds * 1000L;
		byte[] buffer = new byte[64];
		while (true) {
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				break;
			}
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			m_Socket.setSoTimeout((int) Math.max(1, left));
			try {
				m_Socket.receive(packet);
			} catch (SocketTimeoutException e) {
				break;
			}
			if (packet.getLength() < 12) {
				continue;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
			if (in.readInt() != xid || in.readInt() != m_Program || in.readInt() != 0) {
				continue;
			}
			handler.processReply(packet.getAddress(), result);
		}
	}

	/**
	 * Closes the socket.
	 */
	public void close() {
		m_Socket.close();
	}

	/**
	 * Reads a target list; refuses anything that is not a loopback IPv4 literal.
	 */
	static List<InetAddress> parseTargets(String spec) throws IOException {
		List<InetAddress> targets = new ArrayList<InetAddress>();
		for (String entry : spec.split(",")) {
			entry = entry.trim();
			if (entry.length() == 0) {
				continue;
			}
			String first = entry;
			int last = -1;
			int dash = entry.indexOf('-');
			if (dash >= 0) {
				first = entry.substring(0, dash).trim();
				String end = entry.substring(dash + 1).trim();
				int dot = end.lastIndexOf('.');
				if (dot >= 0) {
					if (!end.substring(0, dot).equals(first.substring(0, Math.max(0, first.lastIndexOf('.'))))) {
						throw new IOException("Discovery target range must stay within one /24: " + entry);
					}
					end = end.substring(dot + 1);
				}
				last = parseOctet(end, entry);
			}
			byte[] address = parseLoopback(first, entry);
			int from = address[3] & 0xff;
			int to = (last < 0) ? from : last;
			for (int octet = from; octet <= to; octet++) {
				if (targets.size() >= MAX_TARGETS) {
					throw new IOException("Too many discovery targets in " + spec);
				}
				targets.add(InetAddress.getByAddress(new byte[] {address[0], address[1], address[2], (byte) octet}));
			}
		}
		return targets;
	}

	private static byte[] parseLoopback(String text, String entry) throws IOException {
		String[] parts = text.split("\\.");
		if (parts.length != 4) {
			throw new IOException("Discovery target is not an IPv4 address: " + entry);
		}
		byte[] address = new byte[4];
		for (int i = 0; i < 4; i++) {
			address[i] = (byte) parseOctet(parts[i], entry);
		}
		if (address[0] != 127) {
			throw new IOException("Discovery target is not a loopback address: " + entry);
		}
		return address;
	}

	private static int parseOctet(String text, String entry) throws IOException {
		try {
			int value = Integer.parseInt(text.trim());
			if (value >= 0 && value <= 255) {
				return value;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new IOException("Bad discovery target: " + entry);
	}
}
