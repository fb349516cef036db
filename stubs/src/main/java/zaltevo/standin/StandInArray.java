package zaltevo.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.zip.CRC32;

import zaltevo.v1084api04.jrpc.RPCError;
import zaltevo.v1084api04.symbol.AccessibleController;
import zaltevo.v1084api04.symbol.ControllerData;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.Convert;
import zaltevo.v1084api04.symbol.DPLCoreDumpInfo;
import zaltevo.v1084api04.symbol.DatabaseMetadata;
import zaltevo.v1084api04.symbol.DatabaseMetadataReturned;
import zaltevo.v1084api04.symbol.DbmDatabaseLocation;
import zaltevo.v1084api04.symbol.DbmDatabaseStatus;
import zaltevo.v1084api04.symbol.EventLogEntry;
import zaltevo.v1084api04.symbol.ProductCapability;
import zaltevo.v1084api04.symbol.RawDataRestoreContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRestoreResult;
import zaltevo.v1084api04.symbol.RawDataRestoreStartDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveInfo;
import zaltevo.v1084api04.symbol.RawDataRetrieveResult;
import zaltevo.v1084api04.symbol.RawDataRetrieveStartDesc;
import zaltevo.v1084api04.symbol.RawDataTransferCancelDesc;
import zaltevo.v1084api04.symbol.ReturnCode;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.SAIdentifier;
import zaltevo.v1084api04.symbol.TrayData;
import zaltevo.v1084api04.symbol.UnicodeTranslator;
import zaltevo.v1084api04.symbol.UserLabel;

/**
 * Stand-in for a storage array (a device that this tree cannot have): the state of one array held
 * in memory, and every answer the array gives, computed from that state. A new label is what the
 * next getSAData returns; a database save returns the configuration the array holds with its real
 * CRC32; a staged firmware image becomes the running version when activated; needs-attention and
 * the event log change when told. Feature keys are refused, every one. Volumes, trays and their
 * drives' link error counters, NVSRAM, and each controller's trace of the calls it served are held
 * here too; the shell commands answer from the volumes the array holds.
 */
class StandInArray {

	/** Raw data transfer type: configuration database records. */
	static final int TRANSFER_DATABASE = 3;
	/** Raw data transfer type: I/O statistics. */
	static final int TRANSFER_IO_STATISTICS = 7;

	private static final int CHUNK_SIZE = 4096;

	/** How many served calls a controller's trace buffer keeps. */
	private static final int TRACE_ENTRIES = 256;

	/** One volume: its name, its logical unit number and the slot of its owning controller. */
	static class Volume {
		final String m_Label;
		final int m_Lun;
		final int m_OwnerSlot;

		Volume(String label, int lun, int ownerSlot) {
			m_Label = label;
			m_Lun = lun;
			m_OwnerSlot = ownerSlot;
		}
	}

	/** One drive tray and the link error counters of its drives, by slot (1 up). */
	static class Tray {
		final int m_Id;
		final int m_Technology;
		/** Per drive: link failures, loss of sync, invalid transmission words, invalid CRCs. */
		final long[][] m_Counters;

		Tray(int id, int technology, int drives) {
			m_Id = id;
			m_Technology = technology;
			m_Counters = new long[drives][4];
		}
	}

	/** One controller of the array. */
	static class Controller {
		final ControllerRef m_Ref;
		final int m_Tray;
		final int m_Slot;
		final String m_Serial;
		final String m_Board;
		/** The controller's own management address, or null when it is reached only in-band. */
		final String m_Address;
		boolean m_Up = true;
		final Map<String, Long> m_CallCounts = new TreeMap<String, Long>();
		/** The last calls served, oldest first: "time procedure". */
		final Deque<String> m_Trace = new ArrayDeque<String>();

		Controller(ControllerRef ref, int tray, int slot, String serial, String board, String address) {
			m_Ref = ref;
			m_Tray = tray;
			m_Slot = slot;
			m_Serial = serial;
			m_Board = board;
			m_Address = address;
		}
	}

	private final String m_Id;
	private final SAIdentifier m_SaId;
	private String m_Label;
	private final String m_ManagementClass;
	private byte[] m_FwVersion;
	private final byte[] m_AppVersion;
	private final int[] m_Attributes;
	private final int[] m_Capabilities;
	private boolean m_NeedsAttention;
	private boolean m_Fixing;
	private boolean m_LockedDown;
	private long m_BootTime;
	private long m_Generation = 1;
	private String m_Identifying;
	private byte[] m_StagedVersion;
	private String m_NvsramVersion;
	private String m_StagedNvsramVersion;
	private final List<Volume> m_Volumes = new ArrayList<Volume>();
	private final List<Tray> m_Trays = new ArrayList<Tray>();
	private final List<Controller> m_Controllers = new ArrayList<Controller>();
	private final List<EventLogEntry> m_Events = new ArrayList<EventLogEntry>();
	private final Map<String, byte[]> m_Retrieves = new HashMap<String, byte[]>();
	private final Map<String, ByteArrayOutputStream> m_Restores = new HashMap<String, ByteArrayOutputStream>();
	private final Map<String, Integer> m_RestoreSizes = new HashMap<String, Integer>();

	/**
	 * Reads one array from the description: array.&lt;id&gt;.* keys.
	 */
	StandInArray(String id, Properties description) {
		String p = "array." + id + ".";
		m_Id = id;
		m_SaId = new SAIdentifier();
		m_SaId.setWorldWideName(hexToBytes(required(description, p + "wwn")));
		m_Label = description.getProperty(p + "label", id);
		m_ManagementClass = description.getProperty(p + "managementClass", "zaltevo.v1084api04.Manager");
		m_FwVersion = parseVersion(description.getProperty(p + "fwVersion", "08.20.05.00"));
		m_AppVersion = parseVersion(description.getProperty(p + "appVersion", "08.20.05.00"));
		m_Attributes = parseInts(description.getProperty(p + "attributes", ""));
		m_Capabilities = parseInts(description.getProperty(p + "capabilities", ""));
		m_NeedsAttention = Boolean.parseBoolean(description.getProperty(p + "needsAttention", "false"));
		m_Fixing = Boolean.parseBoolean(description.getProperty(p + "fixing", "false"));
		m_BootTime = System.currentTimeMillis() / 1000L;
		for (String c : required(description, p + "controllers").split(",")) {
			c = c.trim();
			String q = p + "controller." + c + ".";
			ControllerRef ref = new ControllerRef();
			ref.setRefToken(hexToBytes(required(description, q + "ref")));
			Controller controller = new Controller(ref,
					Integer.parseInt(description.getProperty(q + "tray", "85")),
					Integer.parseInt(description.getProperty(q + "slot", c)),
					description.getProperty(q + "serial", "SN" + Convert.toHexNoSpaces(ref.getRefToken())),
					description.getProperty(q + "board", "3000"),
					description.getProperty(q + "address"));
			m_Controllers.add(controller);
		}
		m_NvsramVersion = description.getProperty(p + "nvsramVersion", "N" + Convert.toVersionString(m_FwVersion).replace(".", ""));
		for (String label : description.getProperty(p + "volumes", "").split(",")) {
			if (label.trim().length() > 0) {
				addVolume(label.trim());
			}
		}
		String trays = description.getProperty(p + "trays");
		int[] trayIds = (trays == null) ? new int[] {m_Controllers.get(0).m_Tray} : parseInts(trays);
		for (int t : trayIds) {
			String q = p + "tray." + t + ".";
			m_Trays.add(new Tray(t, Integer.parseInt(description.getProperty(q + "technology", "2")),
					Integer.parseInt(description.getProperty(q + "drives", "12"))));
		}
		addEvent(1, false, "Array started with label " + m_Label);
	}

	/** Returns the controllers. */
	List<Controller> getControllers() {
		return m_Controllers;
	}

	/** Returns the controller with this reference, or null. */
	Controller findController(ControllerRef ref) {
		for (Controller c : m_Controllers) {
			if (c.m_Ref.equals(ref)) {
				return c;
			}
		}
		return null;
	}

	/** Returns true when this array has the given identifier. */
	boolean hasId(SAIdentifier saId) {
		return m_SaId.equals(saId);
	}

	/** Builds the discovery entry for one controller. */
	synchronized AccessibleController accessibleController(Controller c) {
		AccessibleController ac = new AccessibleController();
		ac.setSaId(m_SaId);
		ac.setThisController(c.m_Ref);
		ControllerRef[] all = new ControllerRef[m_Controllers.size()];
		for (int i = 0; i < all.length; i++) {
			all[i] = m_Controllers.get(i).m_Ref;
		}
		ac.setAllControllers(all);
		ac.setTrayId(c.m_Tray);
		ac.setSlot(c.m_Slot);
		return ac;
	}

	/** Counts one call served by a controller (the I/O statistics). */
	synchronized void count(Controller c, String procedure) {
		Long n = c.m_CallCounts.get(procedure);
		c.m_CallCounts.put(procedure, Long.valueOf((n == null) ? 1 : n.longValue() + 1));
		c.m_Trace.addLast(System.currentTimeMillis() + " " + procedure);
		if (c.m_Trace.size() > TRACE_ENTRIES) {
			c.m_Trace.removeFirst();
		}
	}

	/** Answers a ping: PROC_UNAVAILABLE in lock-down. */
	synchronized ReturnCode ping() throws RPCError {
		if (m_LockedDown) {
			throw new RPCError(RPCError.PROC_UNAVAILABLE);
		}
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Builds the array's summary from its state. */
	synchronized SAData getSAData() {
		SAData data = new SAData();
		data.setSaId(m_SaId);
		data.setStorageArrayLabel(new UserLabel(UnicodeTranslator.getBytes(m_Label)));
		data.setManagementClassName(m_ManagementClass);
		data.setNeedsAttention(needsAttention());
		data.setFixing(m_Fixing);
		data.setFwVersion(m_FwVersion.clone());
		data.setAppVersion(m_AppVersion.clone());
		data.setArrayAttributes(m_Attributes.clone());
		data.setBootTime(m_BootTime);
		return data;
	}

	/** Needs attention when told so, or when a controller is down. */
	private boolean needsAttention() {
		if (m_NeedsAttention) {
			return true;
		}
		for (Controller c : m_Controllers) {
			if (!c.m_Up) {
				return true;
			}
		}
		return false;
	}

	/** Lists what the controllers report of themselves. */
	synchronized ControllerData[] getControllerData() {
		ControllerData[] data = new ControllerData[m_Controllers.size()];
		for (int i = 0; i < data.length; i++) {
			Controller c = m_Controllers.get(i);
			data[i] = new ControllerData();
			data[i].setControllerRef(c.m_Ref);
			data[i].setTrayId(c.m_Tray);
			data[i].setSlot(c.m_Slot);
			data[i].setSerialNumber(c.m_Serial);
			data[i].setBoardId(c.m_Board);
			data[i].setActive(c.m_Up);
		}
		return data;
	}

	/** Renames the array. */
	synchronized ReturnCode setLabel(String label) {
		if (label == null || label.length() == 0) {
			return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
		}
		m_Label = label;
		m_Generation++;
		addEvent(1, false, "Storage array label changed to " + label);
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Starts locating the array (target null) or one controller. */
	synchronized ReturnCode startIdentification(ControllerRef target) {
		if (target != null && findController(target) == null) {
			return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
		}
		m_Identifying = (target == null) ? "array" : "controller " + target;
		addEvent(7, false, "Identification started for " + m_Identifying);
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Stops locating. */
	synchronized ReturnCode stopIdentification() {
		if (m_Identifying != null) {
			addEvent(7, false, "Identification stopped for " + m_Identifying);
			m_Identifying = null;
		}
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Returns the events from a sequence number on. */
	synchronized EventLogEntry[] getEvents(long first) {
		List<EventLogEntry> out = new ArrayList<EventLogEntry>();
		for (EventLogEntry e : m_Events) {
			if (e.getSequenceNumber() >= first) {
				out.add(e);
			}
		}
		return out.toArray(new EventLogEntry[out.size()]);
	}

	/** Lists the configuration database copies: on the drives, and in the first controller's cache. */
	synchronized DatabaseMetadataReturned getDatabaseMetadata() {
		zaltevo.v1084api04.symbol.SpecificDatabaseMetadata onDrives = new zaltevo.v1084api04.symbol.SpecificDatabaseMetadata();
		onDrives.setDbLocation(new DbmDatabaseLocation(1));
		onDrives.setDbGenNumber(m_Generation);
		onDrives.setDbStatus(new DbmDatabaseStatus(1));
		onDrives.setControllerRef(m_Controllers.get(0).m_Ref);
		zaltevo.v1084api04.symbol.SpecificDatabaseMetadata inCache = new zaltevo.v1084api04.symbol.SpecificDatabaseMetadata();
		inCache.setDbLocation(new DbmDatabaseLocation(2));
		inCache.setDbGenNumber(m_Generation);
		inCache.setDbStatus(new DbmDatabaseStatus(m_Controllers.get(0).m_Up ? 1 : 2));
		inCache.setControllerRef(m_Controllers.get(0).m_Ref);
		DatabaseMetadata list = new DatabaseMetadata();
		list.setMetaDataList(new zaltevo.v1084api04.symbol.SpecificDatabaseMetadata[] {onDrives, inCache});
		DatabaseMetadataReturned answer = new DatabaseMetadataReturned();
		answer.setReturnCode(new ReturnCode(ReturnCode.RETCODE_OK));
		answer.setDatabaseData(list);
		return answer;
	}

	/** The configuration the array holds, as the bytes of its database image. */
	private byte[] databaseImage() {
		StringBuilder text = new StringBuilder();
		text.append("wwn=").append(Convert.toHexNoSpaces(m_SaId.getWorldWideName())).append('\n');
		text.append("label=").append(escape(m_Label)).append('\n');
		text.append("generation=").append(m_Generation).append('\n');
		text.append("fwVersion=").append(Convert.toVersionString(m_FwVersion)).append('\n');
		text.append("appVersion=").append(Convert.toVersionString(m_AppVersion)).append('\n');
		text.append("attributes=").append(joinInts(m_Attributes)).append('\n');
		StringBuilder volumes = new StringBuilder();
		for (Volume v : m_Volumes) {
			volumes.append((volumes.length() == 0) ? "" : ",").append(v.m_Label);
		}
		text.append("volumes=").append(escape(volumes.toString())).append('\n');
		// the image header: a 32-byte signature, then version, total size (with the CRC32) and time
		byte[] body = text.toString().getBytes(StandardCharsets.UTF_8);
		ByteBuffer b = ByteBuffer.allocate(DBM_HEADER_SIZE + body.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(Arrays.copyOf(DBM_SIGNATURE.getBytes(StandardCharsets.US_ASCII), 32));
		b.putInt(1).putInt(DBM_HEADER_SIZE + body.length + 4).putInt((int) (System.currentTimeMillis() / 1000L));
		return b.put(body).array();
	}

	/** Signature at the start of a database image, as the program's database loader checks it. */
	private static final String DBM_SIGNATURE = "CONFIGURATION DATABASE IMAGE";

	/** Size of the database image header. */
	private static final int DBM_HEADER_SIZE = 44;

	/** Starts a raw data retrieve: takes a snapshot of the data to send. */
	synchronized RawDataRetrieveResult startRetrieve(Controller c, RawDataRetrieveStartDesc desc) {
		Controller target = (desc.getControllerRef() == null) ? c : findController(desc.getControllerRef());
		int type = desc.getDetails().getRawDataTransferType().getValue();
		byte[] data = null;
		if (target != null && target.m_Up) {
			if (type == TRANSFER_DATABASE) {
				byte[] image = databaseImage();
				CRC32 crc = new CRC32();
				crc.update(image);
				data = ByteBuffer.allocate(image.length + 4).order(ByteOrder.LITTLE_ENDIAN)
						.put(image).putInt((int) crc.getValue()).array();
			} else if (type == TRANSFER_IO_STATISTICS) {
				StringBuilder text = new StringBuilder();
				text.append("controller=").append(target.m_Ref).append('\n');
				text.append("time=").append(System.currentTimeMillis() / 1000L).append('\n');
				for (Map.Entry<String, Long> e : target.m_CallCounts.entrySet()) {
					text.append(e.getKey()).append('=').append(e.getValue()).append('\n');
				}
				data = text.toString().getBytes(StandardCharsets.UTF_8);
				if (desc.getDetails().getIoStatistics().getClear()) {
					target.m_CallCounts.clear();
				}
			}
		}
		RawDataRetrieveResult result = new RawDataRetrieveResult();
		if (data == null) {
			// no such controller, controller down, or nothing of that kind held (no core dump)
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST));
		} else {
			m_Retrieves.put(transferKey(target.m_Ref, type), data);
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_OK));
		}
		return result;
	}

	/** Sends one chunk of a started retrieve. */
	synchronized RawDataRetrieveResult continueRetrieve(Controller c, RawDataRetrieveContinueDesc desc) {
		ControllerRef ref = (desc.getControllerRef() == null) ? c.m_Ref : desc.getControllerRef();
		int type = desc.getType().getValue();
		String key = transferKey(ref, type);
		byte[] data = m_Retrieves.get(key);
		int seq = desc.getSequenceNumber();
		RawDataRetrieveResult result = new RawDataRetrieveResult();
		int chunks = (data == null) ? 0 : Math.max(1, (data.length + CHUNK_SIZE - 1) / CHUNK_SIZE);
		if (data == null || seq < 0 || seq >= chunks) {
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST));
			return result;
		}
		int from = seq * CHUNK_SIZE;
		int to = Math.min(data.length, from + CHUNK_SIZE);
		byte[] chunk = new byte[to - from];
		System.arraycopy(data, from, chunk, 0, chunk.length);
		boolean last = (seq == chunks - 1);
		if (last) {
			m_Retrieves.remove(key);
		}
		RawDataRetrieveInfo info = new RawDataRetrieveInfo();
		info.getDetails().getRawDataTransferType().setValue(type);
		if (type == TRANSFER_DATABASE) {
			info.getDetails().getDbmRec().setChunkData(chunk);
		} else if (type == TRANSFER_IO_STATISTICS) {
			info.getDetails().getIoStatistics().setIoStatisticsData(chunk);
		} else {
			info.getDetails().getDplCoreDump().setDplCoreDumpData(chunk);
		}
		info.setThisSequenceNumber(seq);
		info.setLastChunk(last);
		info.setPercentComplete((int) ((long) to * 100 / Math.max(1, data.length)));
		result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_OK));
		result.setInfo(info);
		return result;
	}

	/** Cancels a raw data transfer. */
	synchronized ReturnCode cancelRetrieve(Controller c, RawDataTransferCancelDesc desc) {
		ControllerRef ref = (desc.getControllerRef() == null) ? c.m_Ref : desc.getControllerRef();
		boolean had = m_Retrieves.remove(transferKey(ref, desc.getTransferType().getValue())) != null;
		return new ReturnCode(had ? ReturnCode.RETCODE_OK : ReturnCode.RETCODE_INVALID_REQUEST);
	}

	/** Starts a database restore. */
	synchronized RawDataRestoreResult startRestore(Controller c, RawDataRestoreStartDesc desc) {
		RawDataRestoreResult result = new RawDataRestoreResult();
		ControllerRef ref = (desc.getControllerRef() == null) ? c.m_Ref : desc.getControllerRef();
		Controller target = findController(ref);
		if (target == null || !target.m_Up || desc.getDetails() == null || desc.getDetails().getRawDataTransferType() == null
				|| desc.getDetails().getRawDataTransferType().getValue() != TRANSFER_DATABASE || desc.getDetails().getDbmRec() == null) {
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST));
			return result;
		}
		String key = transferKey(ref, TRANSFER_DATABASE);
		m_Restores.put(key, new ByteArrayOutputStream());
		m_RestoreSizes.put(key, Integer.valueOf(desc.getDetails().getDbmRec().getTotalImageSize()));
		result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_OK));
		return result;
	}

	/** Takes one chunk of a restore; the final one applies the image to the array's state. */
	synchronized RawDataRestoreResult continueRestore(Controller c, RawDataRestoreContinueDesc desc) {
		RawDataRestoreResult result = new RawDataRestoreResult();
		ControllerRef ref = (desc.getControllerRef() == null) ? c.m_Ref : desc.getControllerRef();
		String key = transferKey(ref, TRANSFER_DATABASE);
		ByteArrayOutputStream received = m_Restores.get(key);
		if (received == null || desc.getDetails() == null || desc.getDetails().getDbmRec() == null) {
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST));
			return result;
		}
		byte[] chunk = desc.getDetails().getDbmRec().getChunkData();
		if (chunk != null) {
			received.write(chunk, 0, chunk.length);
		}
		if (desc.getThisSequenceNumber() < desc.getFinalSequenceNumber()) {
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_OK));
			return result;
		}
		m_Restores.remove(key);
		int expected = m_RestoreSizes.remove(key).intValue();
		byte[] image = received.toByteArray();
		if (expected > 0 && image.length != expected) {
			result.setReturnCode(new ReturnCode(ReturnCode.RETCODE_ERROR));
			return result;
		}
		result.setReturnCode(new ReturnCode(applyImage(image) ? ReturnCode.RETCODE_OK : ReturnCode.RETCODE_ERROR));
		return result;
	}

	/**
	 * Applies a database image: with a trailing CRC32 that must match; the label it holds becomes
	 * the array's label. An image of another array is refused.
	 */
	private boolean applyImage(byte[] image) {
		byte[] body = image;
		if (image.length >= 4) {
			CRC32 crc = new CRC32();
			crc.update(image, 0, image.length - 4);
			int stored = ByteBuffer.wrap(image, image.length - 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (stored == (int) crc.getValue()) {
				body = new byte[image.length - 4];
				System.arraycopy(image, 0, body, 0, body.length);
			}
		}
		Properties config = new Properties();
		if (body == image || body.length < DBM_HEADER_SIZE) return false;
		try {
			config.load(new StringReader(new String(body, DBM_HEADER_SIZE, body.length - DBM_HEADER_SIZE, StandardCharsets.UTF_8)));
		} catch (IOException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
		String wwn = config.getProperty("wwn");
		String label = config.getProperty("label");
		if (wwn == null || label == null || !wwn.equalsIgnoreCase(Convert.toHexNoSpaces(m_SaId.getWorldWideName()))) {
			return false;
		}
		m_Label = label;
		String volumes = config.getProperty("volumes");
		if (volumes != null) {
			m_Volumes.clear();
			for (String v : volumes.split(",")) {
				if (v.trim().length() > 0) {
					addVolume(v.trim());
				}
			}
		}
		m_Generation++;
		addEvent(6, false, "Configuration database restored");
		return true;
	}

	/** Stages a firmware image. */
	synchronized ReturnCode downloadFirmware(byte[] version, byte[] image) {
		if (version == null || version.length == 0 || image == null || image.length == 0) {
			return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
		}
		m_StagedVersion = version.clone();
		addEvent(4, false, "Firmware " + Convert.toVersionString(version) + " staged (" + image.length + " bytes)");
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Returns the staged version, all zero when nothing is staged. */
	synchronized byte[] getStagedVersion() {
		return (m_StagedVersion == null) ? new byte[m_FwVersion.length] : m_StagedVersion.clone();
	}

	/**
	 * Activates the staged firmware and NVSRAM: their versions become the running ones, the
	 * controllers reboot.
	 */
	synchronized ReturnCode activateFirmware() {
		if (m_StagedVersion == null && m_StagedNvsramVersion == null) {
			return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
		}
		if (m_StagedNvsramVersion != null) {
			m_NvsramVersion = m_StagedNvsramVersion;
			m_StagedNvsramVersion = null;
			addEvent(5, false, "NVSRAM " + m_NvsramVersion + " activated");
		}
		if (m_StagedVersion != null) {
			m_FwVersion = m_StagedVersion;
			m_StagedVersion = null;
			addEvent(5, false, "Firmware " + Convert.toVersionString(m_FwVersion) + " activated");
		}
		m_BootTime = System.currentTimeMillis() / 1000L;
		m_Generation++;
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Stages an NVSRAM image. */
	synchronized ReturnCode downloadNvsram(String version, byte[] image) {
		if (version == null || version.trim().length() == 0 || image == null || image.length == 0) {
			return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
		}
		m_StagedNvsramVersion = version.trim();
		addEvent(4, false, "NVSRAM " + m_StagedNvsramVersion + " staged (" + image.length + " bytes)");
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Returns {running NVSRAM version, staged one or ""}. */
	synchronized String[] getNvsramVersions() {
		return new String[] {m_NvsramVersion, (m_StagedNvsramVersion == null) ? "" : m_StagedNvsramVersion};
	}

	/** Drops the staged firmware and NVSRAM. */
	synchronized ReturnCode clearStaged() {
		if (m_StagedVersion != null || m_StagedNvsramVersion != null) {
			addEvent(4, false, "Staged firmware cleared");
		}
		m_StagedVersion = null;
		m_StagedNvsramVersion = null;
		return new ReturnCode(ReturnCode.RETCODE_OK);
	}

	/** Adds a volume with the next free logical unit number, owned by the controllers in turn. */
	private void addVolume(String label) {
		int lun = 0;
		for (Volume v : m_Volumes) {
			lun = Math.max(lun, v.m_Lun + 1);
		}
		m_Volumes.add(new Volume(label, lun, m_Controllers.get(lun % m_Controllers.size()).m_Slot));
	}

	/** Lists the volume names. */
	synchronized String[] getVolumeLabels() {
		String[] labels = new String[m_Volumes.size()];
		for (int i = 0; i < labels.length; i++) {
			labels[i] = m_Volumes.get(i).m_Label;
		}
		return labels;
	}

	/** Deletes a volume; 3 when the array holds none of that name. */
	synchronized ReturnCode deleteVolume(String label) {
		for (int i = 0; i < m_Volumes.size(); i++) {
			if (m_Volumes.get(i).m_Label.equals(label)) {
				m_Volumes.remove(i);
				m_Generation++;
				addEvent(10, false, "Volume " + label + " deleted");
				return new ReturnCode(ReturnCode.RETCODE_OK);
			}
		}
		return new ReturnCode(ReturnCode.RETCODE_INVALID_REQUEST);
	}

	/** Lists the trays. */
	synchronized TrayData[] getTrayData() {
		TrayData[] data = new TrayData[m_Trays.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = new TrayData();
			data[i].setTrayTechnologyType(m_Trays.get(i).m_Technology);
		}
		return data;
	}

	/** The read-link-status counters of every drive. */
	synchronized String[] getRlsDiagnostics() {
		List<String> lines = new ArrayList<String>();
		lines.add("Tray,Slot,Link failures,Loss of sync,Invalid transmission words,Invalid CRCs");
		for (Tray t : m_Trays) {
			for (int d = 0; d < t.m_Counters.length; d++) {
				long[] n = t.m_Counters[d];
				lines.add(t.m_Id + "," + (d + 1) + "," + n[0] + "," + n[1] + "," + n[2] + "," + n[3]);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	/** The SAS PHY error counters of the drives in SAS trays (one PHY per drive). */
	synchronized String[] getSasDiagnostics() {
		List<String> lines = new ArrayList<String>();
		lines.add("Tray,Slot,PHY,Invalid dwords,Running disparity errors,Loss of dword sync,PHY reset problems");
		for (Tray t : m_Trays) {
			if (t.m_Technology != TrayData.TECHNOLOGY_SAS) {
				continue;
			}
			for (int d = 0; d < t.m_Counters.length; d++) {
				long[] n = t.m_Counters[d];
				lines.add(t.m_Id + "," + (d + 1) + "," + d + "," + n[2] + "," + n[3] + "," + n[1] + "," + n[0]);
			}
		}
		return lines.toArray(new String[lines.size()]);
	}

	/**
	 * Counts link errors on one drive as told: a burst of bad words costs one loss of sync and
	 * the given number of invalid words, half of which fail their CRC.
	 */
	synchronized void addLinkErrors(int trayId, int slot, int words) {
		for (Tray t : m_Trays) {
			if (t.m_Id == trayId && slot >= 1 && slot <= t.m_Counters.length) {
				long[] n = t.m_Counters[slot - 1];
				n[1]++;
				n[2] += words;
				n[3] += words / 2;
				addEvent(11, false, "Link errors on drive tray " + trayId + " slot " + slot);
				return;
			}
		}
		throw new IllegalArgumentException("No drive in tray " + trayId + " slot " + slot);
	}

	/** A controller's trace buffer: the calls it served last, one "time procedure" line each; null when none such is up. */
	synchronized byte[] getTraceBuffer(ControllerRef ref) {
		Controller c = findController(ref);
		if (c == null || !c.m_Up) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		text.append("controller=").append(c.m_Ref).append(" slot=").append(c.m_Slot).append('\n');
		for (String entry : c.m_Trace) {
			text.append(entry).append('\n');
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A controller's answer to a shell command, from the volumes the array holds: spmShow sums up
	 * the mappings, spmShowMaps lists them. Null when no such controller is up.
	 */
	synchronized byte[] executeShellCommand(ControllerRef ref, String command) {
		Controller c = findController(ref);
		if (c == null || !c.m_Up) {
			return null;
		}
		String name = (command == null) ? "" : command.trim();
		StringBuilder text = new StringBuilder();
		if ("spmShow".equals(name)) {
			int owned = 0;
			for (Volume v : m_Volumes) {
				owned += (v.m_OwnerSlot == c.m_Slot) ? 1 : 0;
			}
			text.append("Storage partition mappings, controller slot ").append(c.m_Slot).append('\n');
			text.append("Default group: ").append(m_Volumes.size()).append(" volumes mapped\n");
			text.append("Owned by this controller: ").append(owned).append('\n');
		} else if ("spmShowMaps".equals(name)) {
			text.append("LUN  Owner  Volume\n");
			for (Volume v : m_Volumes) {
				text.append(String.format("%3d  %5d  %s\n", Integer.valueOf(v.m_Lun), Integer.valueOf(v.m_OwnerSlot), v.m_Label));
			}
		} else {
			text.append("Unknown command: ").append(name).append('\n');
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** Lists the capabilities from the description. */
	synchronized ProductCapability[] getCapabilities() {
		ProductCapability[] list = new ProductCapability[m_Capabilities.length];
		for (int i = 0; i < list.length; i++) {
			list[i] = new ProductCapability(m_Capabilities[i]);
		}
		return list;
	}

	/** Tells what the array holds of a core dump: nothing, so both sizes are 0. */
	synchronized DPLCoreDumpInfo getCoreDumpInfo(int tag) {
		DPLCoreDumpInfo info = new DPLCoreDumpInfo();
		Controller first = m_Controllers.get(0);
		Controller second = (m_Controllers.size() > 1) ? m_Controllers.get(1) : first;
		info.setFullCtlr(first.m_Ref);
		info.setFullCtlrSerialNumber(first.m_Serial);
		info.setFullCaptureSize(0);
		info.setAltCtlr(second.m_Ref);
		info.setAltCtlrSerialNumber(second.m_Serial);
		info.setAltCaptureSize(0);
		info.setDplCoreDumpTag(tag);
		return info;
	}

	/** Refuses a feature key. Every key is refused; none is ever checked or accepted. */
	synchronized ReturnCode refuseFeatureKey() {
		addEvent(8, false, "Feature key refused");
		return new ReturnCode(ReturnCode.RETCODE_FEATURE_KEY_REFUSED);
	}

	/** Sets or clears needs-attention as told. */
	synchronized void setNeedsAttention(boolean on) {
		m_NeedsAttention = on;
		addEvent(2, on, on ? "Storage array needs attention" : "Storage array no longer needs attention");
	}

	/** Sets or clears the fixing state as told. */
	synchronized void setFixing(boolean on) {
		m_Fixing = on;
		addEvent(2, false, on ? "Storage array is fixing a problem" : "Storage array finished fixing");
	}

	/** Locks the array down (pings answer PROC_UNAVAILABLE) or lifts it. */
	synchronized void setLockedDown(boolean on) {
		m_LockedDown = on;
		addEvent(2, on, on ? "Controllers entered lock-down" : "Controllers left lock-down");
	}

	/** Marks a controller down or up. */
	synchronized void setControllerUp(Controller c, boolean up) {
		if (c.m_Up != up) {
			c.m_Up = up;
			addEvent(3, !up, "Controller in slot " + c.m_Slot + (up ? " is back online" : " is not reachable"));
		}
	}

	/** Adds an event as told. */
	synchronized void addToldEvent(boolean critical, String text) {
		addEvent(9, critical, text);
	}

	private void addEvent(int type, boolean critical, String text) {
		EventLogEntry e = new EventLogEntry();
		e.setSequenceNumber(m_Events.size() + 1);
		e.setTimeStamp(System.currentTimeMillis() / 1000L);
		e.setEventType(type);
		e.setCritical(critical);
		e.setDescription(text);
		m_Events.add(e);
	}

	/** Describes the state in one line per fact. */
	synchronized String describe() {
		StringBuilder text = new StringBuilder();
		text.append(m_Id).append(": wwn=").append(Convert.toHexNoSpaces(m_SaId.getWorldWideName()))
				.append(" label=").append(m_Label)
				.append(" fw=").append(Convert.toVersionString(m_FwVersion))
				.append(" staged=").append((m_StagedVersion == null) ? "-" : Convert.toVersionString(m_StagedVersion))
				.append(" needsAttention=").append(needsAttention())
				.append(" fixing=").append(m_Fixing)
				.append(" lockdown=").append(m_LockedDown)
				.append(" identifying=").append((m_Identifying == null) ? "-" : m_Identifying)
				.append(" nvsram=").append(m_NvsramVersion)
				.append(" stagedNvsram=").append((m_StagedNvsramVersion == null) ? "-" : m_StagedNvsramVersion)
				.append(" volumes=").append(Arrays.toString(getVolumeLabels()))
				.append(" generation=").append(m_Generation)
				.append(" events=").append(m_Events.size()).append('\n');
		for (Controller c : m_Controllers) {
			text.append("  controller slot ").append(c.m_Slot).append(" ref=").append(c.m_Ref)
					.append(" address=").append((c.m_Address == null) ? "in-band" : c.m_Address)
					.append(c.m_Up ? " up" : " down").append('\n');
		}
		return text.toString();
	}

	private static String transferKey(ControllerRef ref, int type) {
		return ref + "/" + type;
	}

	private static String escape(String text) {
		StringBuilder out = new StringBuilder();
		for (char ch : text.toCharArray()) {
			if (ch == '\\' || ch == '\n' || ch == '\r' || ch == '=' || ch == ':' || ch == '#' || ch == '!') {
				out.append('\\').append(ch == '\n' ? 'n' : ch == '\r' ? 'r' : ch);
			} else {
				out.append(ch);
			}
		}
		return out.toString();
	}

	private static String required(Properties description, String key) {
		String value = description.getProperty(key);
		if (value == null || value.trim().length() == 0) {
			throw new IllegalArgumentException("Array description lacks " + key);
		}
		return value.trim();
	}

	/** Reads hexadecimal text (spaces and colons allowed) as bytes. */
	static byte[] hexToBytes(String hex) {
		String digits = hex.replaceAll("[\\s:]", "");
		if (digits.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + hex);
		}
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/** Reads "08.20.05.00" as {8, 20, 5, 0}. */
	static byte[] parseVersion(String text) {
		String[] parts = text.trim().split("\\.");
		byte[] version = new byte[parts.length];
		for (int i = 0; i < parts.length; i++) {
			version[i] = (byte) Integer.parseInt(parts[i]);
		}
		return version;
	}

	private static int[] parseInts(String text) {
		List<Integer> values = new ArrayList<Integer>();
		for (String part : text.split(",")) {
			if (part.trim().length() > 0) {
				values.add(Integer.valueOf(part.trim()));
			}
		}
		int[] out = new int[values.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = values.get(i).intValue();
		}
		return out;
	}

	private static String joinInts(int[] values) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				text.append(',');
			}
			text.append(values[i]);
		}
		return text.toString();
	}
}
