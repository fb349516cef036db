package zaltevo.standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the storage arrays and host agents (devices that this tree cannot have): one small
 * program that plays every array and host agent that a description file names, each controller
 * on its own loopback address, port 2463.
 * <p>
 * Start: {@code java -cp <jar> zaltevo.standin.ArrayStandIn stubs/arrays.properties}; tests call
 * {@link #start(Properties)} and {@link #stop()}. Commands (standard input, or {@link #command}):
 * <pre>
 * label &lt;array&gt; &lt;text&gt;        rename the array
 * attention &lt;array&gt; on|off    raise or clear needs-attention
 * fixing &lt;array&gt; on|off       set or clear the fixing state
 * lockdown &lt;array&gt; on|off     pings answer PROC_UNAVAILABLE while on
 * event &lt;array&gt; &lt;text&gt;        add an event to the array's log
 * linkerrors &lt;array&gt; &lt;tray&gt; &lt;slot&gt; &lt;n&gt;   count n bad words on a drive's link
 * down &lt;address&gt; / up &lt;address&gt;   stop or resume answering on an address
 * show                          print every array's state
 * quit                          stop (command line only)
 * </pre>
 * Description keys: {@code arrays} (ids), and for each array {@code array.<id>.wwn} (hex),
 * {@code .label}, {@code .managementClass}, {@code .fwVersion}, {@code .appVersion} ("08.20.05.00"),
 * {@code .attributes} (flat key,value list), {@code .capabilities}, {@code .needsAttention},
 * {@code .fixing}, {@code .nvsramVersion}, {@code .volumes} (volume names), {@code .trays} (tray
 * ids; default the first controller's tray), for each tray {@code array.<id>.tray.<t>.technology}
 * (2 = SAS, the default) and {@code .drives} (default 12), {@code .controllers} (ids), and for each controller
 * {@code array.<id>.controller.<c>.ref} (hex), {@code .address} (127.x.x.x; none when reached
 * only through a host agent), {@code .tray}, {@code .slot}, {@code .serial}, {@code .board};
 * {@code agents} (ids), and for each {@code agent.<id>.address}, {@code .id} (hex),
 * {@code .arrays} (array ids). Every address must be a loopback address.
 */
public final class ArrayStandIn {

	/** The port every array and agent listens on. */
	public static final int PORT = 2463;

	private static Map<String, StandInArray> s_Arrays;
	private static Map<String, StandInEndpoint> s_Endpoints;

	private ArrayStandIn() {
	}

	/**
	 * Starts every array and agent of a description.
	 * @param description the description (keys above)
	 * @throws IOException when an address cannot be listened on
	 * @throws IllegalArgumentException when the description is incomplete or names a
	 *             non-loopback address
	 * @throws IllegalStateException when already started
	 */
	public static synchronized void start(Properties description) throws IOException {
		if (s_Arrays != null) {
			throw new IllegalStateException("The array stand-in is already running");
		}
		Map<String, StandInArray> arrays = new LinkedHashMap<String, StandInArray>();
		Map<String, StandInEndpoint> endpoints = new LinkedHashMap<String, StandInEndpoint>();
		for (String id : list(description.getProperty("arrays", ""))) {
			StandInArray array = new StandInArray(id, description);
			arrays.put(id, array);
			for (StandInArray.Controller c : array.getControllers()) {
				if (c.m_Address != null) {
					InetAddress address = loopback(c.m_Address);
					endpoints.put(address.getHostAddress(), new StandInEndpoint(address, PORT, array, c));
				}
			}
		}
		for (String id : list(description.getProperty("agents", ""))) {
			String p = "agent." + id + ".";
			InetAddress address = loopback(description.getProperty(p + "address", "127.0.0.1"));
			List<StandInArray> fronted = new ArrayList<StandInArray>();
			for (String arrayId : list(description.getProperty(p + "arrays", ""))) {
				StandInArray array = arrays.get(arrayId);
				if (array == null) {
					throw new IllegalArgumentException("Agent " + id + " fronts unknown array " + arrayId);
				}
				fronted.add(array);
			}
			String agentId = description.getProperty(p + "id");
			byte[] agentBytes = (agentId == null) ? id.getBytes("UTF-8") : StandInArray.hexToBytes(agentId);
			endpoints.put(address.getHostAddress(), new StandInEndpoint(address, PORT, agentBytes, fronted));
		}
		try {
			for (StandInEndpoint e : endpoints.values()) {
				e.up();
			}
		} catch (IOException e) {
			for (StandInEndpoint started : endpoints.values()) {
				started.down();
			}
			throw e;
		}
		s_Arrays = arrays;
		s_Endpoints = endpoints;
	}

	/**
	 * Stops every array and agent: nothing listens any more and open connections are dropped.
	 */
	public static synchronized void stop() {
		if (s_Endpoints != null) {
			for (StandInEndpoint e : s_Endpoints.values()) {
				e.down();
			}
		}
		s_Arrays = null;
		s_Endpoints = null;
	}

	/**
	 * Carries out one command (see the class comment).
	 * @param line the command
	 * @return what the command did, for printing
	 * @throws IllegalArgumentException when the command is not understood
	 * @throws IOException when an address cannot be listened on again
	 */
	public static synchronized String command(String line) throws IOException {
		if (s_Arrays == null) {
			throw new IllegalStateException("The array stand-in is not running");
		}
		String[] words = line.trim().split("\\s+", 3);
		String verb = words[0];
		if ("show".equals(verb)) {
			StringBuilder text = new StringBuilder();
			for (StandInArray a : s_Arrays.values()) {
				text.append(a.describe());
			}
			for (StandInEndpoint e : s_Endpoints.values()) {
				text.append(e.getAddress().getHostAddress()).append(e.isUp() ? " listening" : " down").append('\n');
			}
			return text.toString();
		}
		if (("down".equals(verb) || "up".equals(verb)) && words.length == 2) {
			StandInEndpoint e = s_Endpoints.get(loopback(words[1]).getHostAddress());
			if (e == null) {
				throw new IllegalArgumentException("Nothing is configured at " + words[1]);
			}
			if ("down".equals(verb)) {
				e.down();
			} else {
				e.up();
			}
			return words[1] + ("down".equals(verb) ? " is down" : " is up");
		}
		if (words.length < 3) {
			throw new IllegalArgumentException("Not understood: " + line);
		}
		StandInArray array = s_Arrays.get(words[1]);
		if (array == null) {
			throw new IllegalArgumentException("No array " + words[1]);
		}
		if ("label".equals(verb)) {
			array.setLabel(words[2]);
		} else if ("event".equals(verb)) {
			array.addToldEvent(false, words[2]);
		} else if ("attention".equals(verb)) {
			array.setNeedsAttention(onOff(words[2]));
		} else if ("fixing".equals(verb)) {
			array.setFixing(onOff(words[2]));
		} else if ("lockdown".equals(verb)) {
			array.setLockedDown(onOff(words[2]));
		} else if ("linkerrors".equals(verb)) {
			String[] numbers = words[2].trim().split("\\s+");
			if (numbers.length != 3) {
				throw new IllegalArgumentException("Say linkerrors <array> <tray> <slot> <n>");
			}
			try {
				array.addLinkErrors(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]), Integer.parseInt(numbers[2]));
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not a number in: " + line);
			}
		} else {
			throw new IllegalArgumentException("Not understood: " + line);
		}
		return array.describe();
	}

	/**
	 * Starts the arrays of a description file and reads commands from standard input until
	 * "quit" or end of input.
	 * @param args the description file
	 * @throws IOException when the file cannot be read or an address cannot be listened on
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("usage: java zaltevo.standin.ArrayStandIn <description.properties>");
			System.exit(2);
		}
		Properties description = new Properties();
		InputStream in = new FileInputStream(args[0]);
		try {
			description.load(in);
		} finally {
			in.close();
		}
		start(description);
		System.out.print(command("show"));
		System.out.println("Array stand-in running; type show, label, attention, fixing, lockdown, event, linkerrors, down, up or quit.");
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		String line;
		while ((line = commands.readLine()) != null) {
			line = line.trim();
			if (line.length() == 0) {
				continue;
			}
			if ("quit".equals(line)) {
				break;
			}
			try {
				System.out.println(command(line));
			} catch (IllegalArgumentException e) {
				System.out.println(e.getMessage());
			} catch (IOException e) {
				System.out.println(e.getMessage());
			}
		}
		stop();
	}

	private static boolean onOff(String word) {
		if ("on".equals(word)) {
			return true;
		}
		if ("off".equals(word)) {
			return false;
		}
		throw new IllegalArgumentException("Say on or off, not " + word);
	}

	private static List<String> list(String text) {
		List<String> items = new ArrayList<String>();
		for (String part : text.split(",")) {
			if (part.trim().length() > 0) {
				items.add(part.trim());
			}
		}
		return items;
	}

	/** Reads a dotted IPv4 literal that must be in 127.0.0.0/8; no name is looked up. */
	private static InetAddress loopback(String text) throws IOException {
		String[] parts = text.trim().split("\\.");
		if (parts.length == 4) {
			byte[] bytes = new byte[4];
			try {
				for (int i = 0; i < 4; i++) {
					int v = Integer.parseInt(parts[i]);
					if (v < 0 || v > 255) {
						throw new NumberFormatException(text);
					}
					bytes[i] = (byte) v;
				}
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("Not an IPv4 address: " + text);
			}
			if (bytes[0] == 127) {
				return InetAddress.getByAddress(bytes);
			}
		}
		throw new IllegalArgumentException("Only loopback addresses (127.x.x.x) may be used: " + text);
	}
}
