package zaltevo.v1084api04.symbol;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import zaltevo.v1084api04.jrpc.RPCError;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One connection to a controller or host agent.
 * <p>
 * The constructor opens a TCP connection to host:port (the program always uses 2463). Each call
 * sends its procedure name (a String) and its arguments (an Object[]) on an object stream; the
 * answer is an Object[] {error name or null, result}. An error name becomes an {@link RPCError}
 * with that message; a broken, closed or timed-out connection becomes
 * RPCError("CONNECTION_LOST"); a controller in lock-down answers RPCError("PROC_UNAVAILABLE").
 * A refused connection makes the constructor throw an IOException, and so does an address outside
 * 127.0.0.0/8: the arrays of this build are stand-ins on loopback, and nothing else is contacted.
 * <p>
 * Procedures (all throw RPCError and IOException; bind first for the per-array ones):
 * <ul>
 * <li>{@code DiscoveryResponse discoverControllers()}: the controllers reachable here.</li>
 * <li>{@code ReturnCode bindToController(ControllerDescriptor)}: selects the array and controller
 * for the calls that follow (1 = OK, 3 = no such controller here).</li>
 * <li>{@code ReturnCode pingController()}: 1, or RPCError PROC_UNAVAILABLE in lock-down.</li>
 * <li>{@code SAData getSAData()}: the bound array's summary (label, state, versions...).</li>
 * <li>{@code ControllerData[] getControllerData()}: the bound array's controllers.</li>
 * <li>{@code ReturnCode setSAUserLabel(String)}: renames the array.</li>
 * <li>{@code ReturnCode startSAIdentification()}, {@code startControllerIdentification(ControllerRef)},
 * {@code stopSAIdentification()}: locate the array or one controller, and stop.</li>
 * <li>{@code EventLogEntry[] getEventLog(long firstSequenceNumber)}: events from that number on.</li>
 * <li>{@code DatabaseMetadataReturned getDatabaseBackupMetaData()}: the configuration database copies.</li>
 * <li>{@code RawDataRetrieveResult startRawDataRetrieve(RawDataRetrieveStartDesc)},
 * {@code continueRawDataRetrieve(RawDataRetrieveContinueDesc)},
 * {@code ReturnCode cancelRawDataRetrieve(RawDataTransferCancelDesc)}: fetch raw data in chunks;
 * type 3 is the configuration database (the last 4 bytes of the last chunk are the CRC32 of the
 * image, little-endian), 7 the I/O statistics, 6 a core dump.</li>
 * <li>{@code RawDataRestoreResult startRawDataRestore(RawDataRestoreStartDesc)},
 * {@code continueRawDataRestore(RawDataRestoreContinueDesc)}: load a database image back.</li>
 * <li>{@code ReturnCode downloadFirmware(byte[] fwVersion, byte[] image)}: stages firmware;
 * {@code byte[] getStagedFirmwareVersion()} (all zero when none);
 * {@code ReturnCode activateFirmware()}: the staged version becomes the running one.</li>
 * <li>{@code ProductCapability[] getProductCapabilityList()},
 * {@code DPLCoreDumpInfo getDPLCoreDumpInformation(int tag)}.</li>
 * <li>{@code ReturnCode applyFeatureKey(FeatureKey)}: always refused (4).</li>
 * <li>{@code String[] getVolumeLabels()}: the bound array's volume names;
 * {@code ReturnCode deleteVolume(String label)} (1 = deleted, 3 = no such volume).</li>
 * <li>{@code String[] getRLSDiagnostics()}, {@code String[] getSASDiagnostics()}: the
 * read-link-status and SAS PHY error counters the array holds per drive (comma-separated lines,
 * the first naming the columns; SAS lists the drives of SAS trays only).</li>
 * <li>{@code TrayData[] getTrayData()}: the drive trays and their channel technology (2 = SAS).</li>
 * <li>{@code ReturnCode downloadNVSRAM(String version, byte[] image)}: stages NVSRAM;
 * {@code String[] getNVSRAMVersions()}: {running, staged or ""};
 * {@code ReturnCode clearStagedFirmware()}: drops staged firmware and NVSRAM (activateFirmware
 * makes both staged ones running).</li>
 * <li>{@code byte[] getTraceBuffers(ControllerRef)}: a controller's trace buffer (its recent
 * calls); {@code byte[] executeShellCommand(ControllerRef, String)}: a controller's answer to a
 * shell command as UTF-8 text ("spmShow", "spmShowMaps"; others answer that the command is
 * unknown). Both give null for a controller the array does not have or that is down.</li>
 * </ul>
 */
public class SYMbolAPIClientV1 {

	/** How long a connect may take, in milliseconds. */
	private static final int CONNECT_TIMEOUT = 10000;
	/** How long a call waits for its answer, in milliseconds. */
	private static final int CALL_TIMEOUT = 30000;

	private final InetAddress m_Address;
	private final int m_Port;
	private Socket m_Socket;
	private ObjectOutputStream m_Out;
	private ObjectInputStream m_In;

	/**
	 * Connects to a controller or host agent.
	 * @param address the address
	 * @param port the port (2463)
	 * @param stream true for a stream connection, the only kind there is
	 * @throws IOException when nothing answers at the address (refused, unreachable, timed out), or
	 *             the address is not a loopback address
	 */
	public SYMbolAPIClientV1(InetAddress address, int port, boolean stream) throws IOException {
		m_Address = address;
		m_Port = port;
		if (!address.isLoopbackAddress()) {
			// the arrays of this build are stand-ins on loopback; nothing else is ever contacted
			throw new ConnectException("No array is reachable at " + address.getHostAddress()
					+ ": only loopback addresses (127.x.x.x) are contacted");
		}
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
			socket.setSoTimeout(CALL_TIMEOUT);
			socket.setTcpNoDelay(true);
			m_Out = new ObjectOutputStream(socket.getOutputStream());
			m_Out.flush();
			m_In = new ObjectInputStream(socket.getInputStream());
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		m_Socket = socket;
	}

	/**
	 * Sends one call and returns its result.
	 * @param procedure the procedure name
	 * @param args the arguments
	 * @return the result
	 * @throws RPCError when the array answers with an error or the connection is lost
	 * @throws IOException when an argument cannot be sent
	 */
	protected synchronized Object call(String procedure, Object... args) throws RPCError, IOException {
		if (m_Socket == null) {
			throw new RPCError(RPCError.CONNECTION_LOST);
		}
		for (Object arg : args) {
			if (arg != null && !(arg instanceof Serializable)) {
				throw new NotSerializableException(arg.getClass().getName());
			}
		}
		Object[] answer;
		try {
			m_Out.writeObject(procedure);
			m_Out.writeObject(args);
			m_Out.flush();
			m_Out.reset();
			answer = (Object[]) m_In.readObject();
		} catch (IOException e) {
			// broken, closed by the array, or no answer within CALL_TIMEOUT (the stream is then out
			// of step, so the connection is given up either way)
			close();
			throw new RPCError(RPCError.CONNECTION_LOST, e);
		} catch (ClassNotFoundException e) {
			close();
			throw new RPCError("GARBAGE_ARGS", e);
		} catch (ClassCastException e) {
			close();
			throw new RPCError("GARBAGE_ARGS", e);
		}
		if (answer[0] != null) {
			throw new RPCError((String) answer[0]);
		}
		return answer[1];
	}

	/**
	 * Closes the connection. Later calls fail with CONNECTION_LOST.
	 */
	public synchronized void close() {
		if (m_Socket != null) {
			try {
				m_Socket.close();
			} catch (IOException e) {
				// already gone
			}
			m_Socket = null;
		}
	}

	/**
	 * Lists the controllers reachable through this connection.
	 * @return the answer
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public DiscoveryResponse discoverControllers() throws RPCError, IOException {
		return (DiscoveryResponse) call("discoverControllers");
	}

	/**
	 * Selects the array and controller the following calls are about.
	 * @param descriptor the array and controller
	 * @return 1 when bound
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode bindToController(ControllerDescriptor descriptor) throws RPCError, IOException {
		return (ReturnCode) call("bindToController", descriptor);
	}

	/**
	 * Checks that the bound controller answers.
	 * @return 1 when it does
	 * @throws RPCError PROC_UNAVAILABLE when it is locked down, or another failure
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode pingController() throws RPCError, IOException {
		return (ReturnCode) call("pingController");
	}

	/**
	 * Reads the bound array's summary.
	 * @return the summary
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public SAData getSAData() throws RPCError, IOException {
		return (SAData) call("getSAData");
	}

	/**
	 * Reads what the bound array's controllers report of themselves.
	 * @return one entry per controller
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ControllerData[] getControllerData() throws RPCError, IOException {
		return (ControllerData[]) call("getControllerData");
	}

	/**
	 * Renames the bound array.
	 * @param label the new label
	 * @return 1 when renamed
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode setSAUserLabel(String label) throws RPCError, IOException {
		return (ReturnCode) call("setSAUserLabel", label);
	}

	/**
	 * Starts locating the bound array (its lights flash).
	 * @return 1 when started
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode startSAIdentification() throws RPCError, IOException {
		return (ReturnCode) call("startSAIdentification");
	}

	/**
	 * Starts locating one controller of the bound array.
	 * @param controller the controller
	 * @return 1 when started, 3 when the array has no such controller
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode startControllerIdentification(ControllerRef controller) throws RPCError, IOException {
		return (ReturnCode) call("startControllerIdentification", controller);
	}

	/**
	 * Stops locating.
	 * @return 1 when stopped
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode stopSAIdentification() throws RPCError, IOException {
		return (ReturnCode) call("stopSAIdentification");
	}

	/**
	 * Reads the bound array's events from a sequence number on.
	 * @param firstSequenceNumber the first number wanted (0 for all)
	 * @return the events, oldest first
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public EventLogEntry[] getEventLog(long firstSequenceNumber) throws RPCError, IOException {
		return (EventLogEntry[]) call("getEventLog", Long.valueOf(firstSequenceNumber));
	}

	/**
	 * Reads the list of configuration database copies of the bound array.
	 * @return the copies
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public DatabaseMetadataReturned getDatabaseBackupMetaData() throws RPCError, IOException {
		return (DatabaseMetadataReturned) call("getDatabaseBackupMetaData");
	}

	/**
	 * Starts a raw data retrieve.
	 * @param desc what to retrieve, from which controller
	 * @return its return code
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public RawDataRetrieveResult startRawDataRetrieve(RawDataRetrieveStartDesc desc) throws RPCError, IOException {
		return (RawDataRetrieveResult) call("startRawDataRetrieve", desc);
	}

	/**
	 * Fetches one chunk of a started raw data retrieve.
	 * @param desc the transfer and the chunk's sequence number
	 * @return the chunk
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public RawDataRetrieveResult continueRawDataRetrieve(RawDataRetrieveContinueDesc desc) throws RPCError, IOException {
		return (RawDataRetrieveResult) call("continueRawDataRetrieve", desc);
	}

	/**
	 * Cancels a raw data transfer.
	 * @param desc the transfer
	 * @return 1 when one was cancelled, 3 when there was none
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode cancelRawDataRetrieve(RawDataTransferCancelDesc desc) throws RPCError, IOException {
		return (ReturnCode) call("cancelRawDataRetrieve", desc);
	}

	/**
	 * Starts loading a configuration database image into the bound array.
	 * @param desc the image size and the target controller
	 * @return its return code
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public RawDataRestoreResult startRawDataRestore(RawDataRestoreStartDesc desc) throws RPCError, IOException {
		return (RawDataRestoreResult) call("startRawDataRestore", desc);
	}

	/**
	 * Sends one chunk of a started restore; the last one applies the image.
	 * @param desc the chunk
	 * @return its return code
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public RawDataRestoreResult continueRawDataRestore(RawDataRestoreContinueDesc desc) throws RPCError, IOException {
		return (RawDataRestoreResult) call("continueRawDataRestore", desc);
	}

	/**
	 * Stages a firmware image on the bound array.
	 * @param fwVersion the version of the image
	 * @param image the image
	 * @return 1 when staged
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode downloadFirmware(byte[] fwVersion, byte[] image) throws RPCError, IOException {
		return (ReturnCode) call("downloadFirmware", fwVersion, image);
	}

	/**
	 * Reads the version of the staged firmware.
	 * @return the version, all zero when nothing is staged
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public byte[] getStagedFirmwareVersion() throws RPCError, IOException {
		return (byte[]) call("getStagedFirmwareVersion");
	}

	/**
	 * Activates the staged firmware.
	 * @return 1 when activated, 3 when nothing is staged
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode activateFirmware() throws RPCError, IOException {
		return (ReturnCode) call("activateFirmware");
	}

	/**
	 * Lists the capabilities the bound array has.
	 * @return the capabilities
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ProductCapability[] getProductCapabilityList() throws RPCError, IOException {
		return (ProductCapability[]) call("getProductCapabilityList");
	}

	/**
	 * Reads what the bound array holds of a core dump.
	 * @param tag the core dump tag
	 * @return the core dump sizes (0 when none is held)
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public DPLCoreDumpInfo getDPLCoreDumpInformation(int tag) throws RPCError, IOException {
		return (DPLCoreDumpInfo) call("getDPLCoreDumpInformation", Integer.valueOf(tag));
	}

	/**
	 * Offers a feature key to the bound array. The array refuses every key.
	 * @param key the key
	 * @return the array's answer (4, refused)
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode applyFeatureKey(FeatureKey key) throws RPCError, IOException {
		return (ReturnCode) call("applyFeatureKey", key);
	}

	/**
	 * Lists the names of the bound array's volumes.
	 * @return the volume names, in the array's order
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public String[] getVolumeLabels() throws RPCError, IOException {
		return (String[]) call("getVolumeLabels");
	}

	/**
	 * Deletes one volume of the bound array.
	 * @param label the volume's name
	 * @return 1 when deleted, 3 when the array holds no volume of that name
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode deleteVolume(String label) throws RPCError, IOException {
		return (ReturnCode) call("deleteVolume", label);
	}

	/**
	 * Reads the read-link-status counters the bound array holds for its drives.
	 * @return comma-separated lines, the first naming the columns
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public String[] getRLSDiagnostics() throws RPCError, IOException {
		return (String[]) call("getRLSDiagnostics");
	}

	/**
	 * Reads the SAS PHY error counters the bound array holds for the drives of its SAS trays.
	 * @return comma-separated lines, the first naming the columns
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public String[] getSASDiagnostics() throws RPCError, IOException {
		return (String[]) call("getSASDiagnostics");
	}

	/**
	 * Lists the bound array's drive trays.
	 * @return one entry per tray
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public TrayData[] getTrayData() throws RPCError, IOException {
		return (TrayData[]) call("getTrayData");
	}

	/**
	 * Stages an NVSRAM image on the bound array.
	 * @param version the version of the image
	 * @param image the image
	 * @return 1 when staged, 3 when the version or image is empty
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode downloadNVSRAM(String version, byte[] image) throws RPCError, IOException {
		return (ReturnCode) call("downloadNVSRAM", version, image);
	}

	/**
	 * Reads the running and the staged NVSRAM version of the bound array.
	 * @return {running, staged}; the staged one is "" when none is staged
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public String[] getNVSRAMVersions() throws RPCError, IOException {
		return (String[]) call("getNVSRAMVersions");
	}

	/**
	 * Removes the staged firmware and NVSRAM from the bound array.
	 * @return 1
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public ReturnCode clearStagedFirmware() throws RPCError, IOException {
		return (ReturnCode) call("clearStagedFirmware");
	}

	/**
	 * Reads the trace buffer of one controller of the bound array.
	 * @param controller the controller
	 * @return the buffer bytes, or null when the array has no such controller or it is down
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public byte[] getTraceBuffers(ControllerRef controller) throws RPCError, IOException {
		return (byte[]) call("getTraceBuffers", controller);
	}

	/**
	 * Runs a diagnostic shell command on one controller of the bound array.
	 * @param controller the controller
	 * @param command the command, e.g. "spmShow"
	 * @return the controller's answer as UTF-8 text, or null when the array has no such
	 *         controller or it is down
	 * @throws RPCError when the call fails
	 * @throws IOException when the request cannot be sent
	 */
	public byte[] executeShellCommand(ControllerRef controller, String command) throws RPCError, IOException {
		return (byte[]) call("executeShellCommand", controller, command);
	}

	/**
	 * Names the connection.
	 * @return address and port
	 */
	public String toString() {
		return "SYMbolAPIClientV1[" + m_Address.getHostAddress() + ":" + m_Port + "]";
	}
}
