package zaltevo.standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import zaltevo.v1084api04.jrpc.RPCError;
import zaltevo.v1084api04.symbol.AccessibleController;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.DiscoveryResponse;
import zaltevo.v1084api04.symbol.RawDataRestoreContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRestoreStartDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveStartDesc;
import zaltevo.v1084api04.symbol.RawDataTransferCancelDesc;
import zaltevo.v1084api04.symbol.ReturnCode;

/**
 * Stand-in for a storage array's management port (a device that this tree cannot have): one
 * loopback address on which a controller (out-of-band) or a host agent (in-band, fronting
 * arrays) listens. It takes TCP connections from SYMbolAPIClientV1 on the address's port 2463
 * and answers the discovery probe of RPCClientBroadcast on the same UDP port. Taking it down
 * closes both and drops every open connection; bringing it up listens again.
 */
class StandInEndpoint {

	/** The program number a discovery probe names. */
	static final int PROGRAM = 1398361410;
	/** The program version a discovery probe names. */
	static final int VERSION = 1;

	private final InetAddress m_Address;
	private final int m_Port;
	/** The host agent's id, or null for a controller's own address. */
	private final byte[] m_AgentId;
	/** Direct: the array and controller at this address. */
	private final StandInArray m_Array;
	private final StandInArray.Controller m_Controller;
	/** Agent: the arrays it fronts. */
	private final List<StandInArray> m_Fronted;
	private ServerSocket m_Server;
	private DatagramSocket m_Probe;
	private Thread m_AcceptThread;
	private Thread m_ProbeThread;
	private final Set<Socket> m_Sessions = new HashSet<Socket>();

	/** An endpoint for a controller's own address. */
	StandInEndpoint(InetAddress address, int port, StandInArray array, StandInArray.Controller controller) {
		m_Address = address;
		m_Port = port;
		m_AgentId = null;
		m_Array = array;
		m_Controller = controller;
		m_Fronted = null;
	}

	/** An endpoint for a host agent that fronts arrays. */
	StandInEndpoint(InetAddress address, int port, byte[] agentId, List<StandInArray> fronted) {
		m_Address = address;
		m_Port = port;
		m_AgentId = agentId;
		m_Array = null;
		m_Controller = null;
		m_Fronted = fronted;
	}

	/** Returns the address. */
	InetAddress getAddress() {
		return m_Address;
	}

	/** Returns true while listening. */
	synchronized boolean isUp() {
		return m_Server != null;
	}

	/** Starts listening on TCP and UDP. */
	synchronized void up() throws IOException {
		if (m_Server != null) {
			return;
		}
		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(m_Address, m_Port));
		DatagramSocket probe;
		try {
			// a socket just closed may still hold the port while its receiving thread ends
			probe = new DatagramSocket(null);
			probe.setReuseAddress(true);
			probe.bind(new InetSocketAddress(m_Address, m_Port));
		} catch (IOException e) {
			server.close();
			throw e;
		}
		m_Server = server;
		m_Probe = probe;
		if (m_Controller != null) {
			m_Array.setControllerUp(m_Controller, true);
		}
		m_AcceptThread = startThread("accept " + m_Address.getHostAddress(), new Runnable() {
			public void run() {
				accept(server);
			}
		});
		m_ProbeThread = startThread("probe " + m_Address.getHostAddress(), new Runnable() {
			public void run() {
				answerProbes(probe);
			}
		});
	}

	/**
	 * Stops listening and drops every open connection. Returns once the listening threads have
	 * ended, so that the address's port is free again.
	 */
	void down() {
		Thread accept;
		Thread probe;
		synchronized (this) {
			if (m_Server == null) {
				return;
			}
			closeQuietly(m_Server);
			m_Probe.close();
			m_Server = null;
			m_Probe = null;
			for (Socket s : m_Sessions) {
				closeQuietly(s);
			}
			m_Sessions.clear();
			if (m_Controller != null) {
				m_Array.setControllerUp(m_Controller, false);
			}
			accept = m_AcceptThread;
			probe = m_ProbeThread;
		}
		// a socket closed while a thread waits on it is released when that thread leaves
		try {
			accept.join(5000);
			probe.join(5000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void accept(ServerSocket server) {
		while (!server.isClosed()) {
			final Socket socket;
			try {
				socket = server.accept();
			} catch (IOException e) {
				return;
			}
			synchronized (this) {
				if (m_Server != server) {
					closeQuietly(socket);
					return;
				}
				m_Sessions.add(socket);
			}
			startThread("session " + m_Address.getHostAddress(), new Runnable() {
				public void run() {
					serve(socket);
				}
			});
		}
	}

	/** Answers each probe for the program with an accepted reply. */
	private void answerProbes(DatagramSocket probe) {
		byte[] buffer = new byte[64];
		while (!probe.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				probe.receive(packet);
				if (packet.getLength() < 16 || !packet.getAddress().isLoopbackAddress()) {
					continue;
				}
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				int xid = in.readInt();
				int program = in.readInt();
				int version = in.readInt();
				if (program != PROGRAM || version != VERSION) {
					continue;
				}
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(xid);
				out.writeInt(PROGRAM);
				out.writeInt(0);
				out.flush();
				byte[] reply = bytes.toByteArray();
				probe.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
			} catch (IOException e) {
				if (probe.isClosed()) {
					return;
				}
			}
		}
	}

	/** One connection: reads calls and answers them until the client goes away. */
	private void serve(Socket socket) {
		Session session = new Session();
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				String procedure = (String) in.readObject();
				Object[] args = (Object[]) in.readObject();
				Object[] answer;
				try {
					answer = new Object[] {null, session.dispatch(procedure, args)};
				} catch (RPCError e) {
					answer = new Object[] {e.getMessage(), null};
				} catch (RuntimeException e) {
					answer = new Object[] {"GARBAGE_ARGS", null};
				}
				out.writeObject(answer);
				out.flush();
				out.reset();
			}
		} catch (IOException e) {
			// the client went away or the endpoint went down
		} catch (ClassNotFoundException e) {
			// not a call this array understands; drop the connection
		} finally {
			synchronized (this) {
				m_Sessions.remove(socket);
			}
			closeQuietly(socket);
		}
	}

	/** The state of one connection: the array and controller it is bound to. */
	private class Session {
		private StandInArray mi_Array;
		private StandInArray.Controller mi_Controller;

		Object dispatch(String procedure, Object[] args) throws RPCError {
			if ("discoverControllers".equals(procedure)) {
				return discover();
			}
			if ("bindToController".equals(procedure)) {
				return bind((ControllerDescriptor) args[0]);
			}
			if (mi_Array == null) {
				throw new RPCError("CONTROLLER_NOT_BOUND");
			}
			if (!mi_Controller.m_Up) {
				throw new RPCError(RPCError.CONNECTION_LOST);
			}
			mi_Array.count(mi_Controller, procedure);
			if ("pingController".equals(procedure)) {
				return mi_Array.ping();
			} else if ("getSAData".equals(procedure)) {
				return mi_Array.getSAData();
			} else if ("getControllerData".equals(procedure)) {
				return mi_Array.getControllerData();
			} else if ("setSAUserLabel".equals(procedure)) {
				return mi_Array.setLabel((String) args[0]);
			} else if ("startSAIdentification".equals(procedure)) {
				return mi_Array.startIdentification(null);
			} else if ("startControllerIdentification".equals(procedure)) {
				return mi_Array.startIdentification((ControllerRef) args[0]);
			} else if ("stopSAIdentification".equals(procedure)) {
				return mi_Array.stopIdentification();
			} else if ("getEventLog".equals(procedure)) {
				return mi_Array.getEvents(((Long) args[0]).longValue());
			} else if ("getDatabaseBackupMetaData".equals(procedure)) {
				return mi_Array.getDatabaseMetadata();
			} else if ("startRawDataRetrieve".equals(procedure)) {
				return mi_Array.startRetrieve(mi_Controller, (RawDataRetrieveStartDesc) args[0]);
			} else if ("continueRawDataRetrieve".equals(procedure)) {
				return mi_Array.continueRetrieve(mi_Controller, (RawDataRetrieveContinueDesc) args[0]);
			} else if ("cancelRawDataRetrieve".equals(procedure)) {
				return mi_Array.cancelRetrieve(mi_Controller, (RawDataTransferCancelDesc) args[0]);
			} else if ("startRawDataRestore".equals(procedure)) {
				return mi_Array.startRestore(mi_Controller, (RawDataRestoreStartDesc) args[0]);
			} else if ("continueRawDataRestore".equals(procedure)) {
				return mi_Array.continueRestore(mi_Controller, (RawDataRestoreContinueDesc) args[0]);
			} else if ("downloadFirmware".equals(procedure)) {
				return mi_Array.downloadFirmware((byte[]) args[0], (byte[]) args[1]);
			} else if ("getStagedFirmwareVersion".equals(procedure)) {
				return mi_Array.getStagedVersion();
			} else if ("activateFirmware".equals(procedure)) {
				return mi_Array.activateFirmware();
			} else if ("getProductCapabilityList".equals(procedure)) {
				return mi_Array.getCapabilities();
			} else if ("getDPLCoreDumpInformation".equals(procedure)) {
				return mi_Array.getCoreDumpInfo(((Integer) args[0]).intValue());
			} else if ("applyFeatureKey".equals(procedure)) {
				return mi_Array.refuseFeatureKey();
			} else if ("getVolumeLabels".equals(procedure)) {
				return mi_Array.getVolumeLabels();
			} else if ("deleteVolume".equals(procedure)) {
				return mi_Array.deleteVolume((String) args[0]);
			} else if ("getRLSDiagnostics".equals(procedure)) {
				return mi_Array.getRlsDiagnostics();
			} else if ("getSASDiagnostics".equals(procedure)) {
				return mi_Array.getSasDiagnostics();
			} else if ("getTrayData".equals(procedure)) {
				return mi_Array.getTrayData();
			} else if ("downloadNVSRAM".equals(procedure)) {
				return mi_Array.downloadNvsram((String) args[0], (byte[]) args[1]);
			} else if ("getNVSRAMVersions".equals(procedure)) {
				return mi_Array.getNvsramVersions();
			} else if ("clearStagedFirmware".equals(procedure)) {
				return mi_Array.clearStaged();
			} else if ("getTraceBuffers".equals(procedure)) {
				return mi_Array.getTraceBuffer((ControllerRef) args[0]);
			} else if ("executeShellCommand".equals(procedure)) {
				return mi_Array.executeShellCommand((ControllerRef) args[0], (String) args[1]);
			}
			throw new RPCError(RPCError.PROC_UNAVAILABLE);
		}

		/** Lists the controllers reachable here: this controller, or all controllers the agent fronts. */
		private DiscoveryResponse discover() {
			DiscoveryResponse response = new DiscoveryResponse();
			List<AccessibleController> list = new ArrayList<AccessibleController>();
			if (m_AgentId == null) {
				response.setResponseFromAgent(false);
				list.add(m_Array.accessibleController(m_Controller));
			} else {
				response.setResponseFromAgent(true);
				response.setAgentId(m_AgentId.clone());
				for (StandInArray array : m_Fronted) {
					for (StandInArray.Controller c : array.getControllers()) {
						if (c.m_Up) {
							list.add(array.accessibleController(c));
						}
					}
				}
			}
			response.setControllers(list.toArray(new AccessibleController[list.size()]));
			return response;
		}

		/** Binds to a controller of an array reachable here; 3 when there is none such. */
		private ReturnCode bind(ControllerDescriptor descriptor) {
			List<StandInArray> reachable = new ArrayList<StandInArray>();
			if (m_AgentId == null) {
				reachable.add(m_Array);
			} else {
				reachable.addAll(m_Fronted);
			}
			for (StandInArray array : reachable) {
				if (descriptor != null && array.hasId(descriptor.getSaId())) {
					StandInArray.Controller c = array.findController(descriptor.getControllerRef());
					if (c != null && c.m_Up) {
						mi_Array = array;
						mi_Controller = c;
						return new ReturnCode(ReturnCode.RETCODE_OK);
					}
				}
			}
			return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
		}
	}

	private static Thread startThread(String name, Runnable body) {
		Thread t = new Thread(body, "stand-in " + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void closeQuietly(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
