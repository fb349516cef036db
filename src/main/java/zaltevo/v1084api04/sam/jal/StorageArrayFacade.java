/*
 * Manages one storage array through the RPC client. Each public operation wraps its client call in
 * a Call and hands it to the synchronized call method. call reuses the bound client, or opens and
 * binds a new one through connect, and on failure rotates through the flattened list of controller
 * addresses. checkReturnCode and checkControllerAnswer turn array-level refusals into
 * ManagementOperationFailedException. The facade caches the last array data, the controller, tray
 * and volume arrays, and a staged-firmware flag, so readers get the last known values when the
 * array is unreachable. close is final: afterwards every call fails without connecting.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.shared.BytesToHexString;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.jrpc.RPCError;
import zaltevo.v1084api04.sam.recoveryprofile.RecoveryProfileMgr;
import zaltevo.v1084api04.symbol.ControllerData;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.DPLCoreDumpInfo;
import zaltevo.v1084api04.symbol.DatabaseMetadataReturned;
import zaltevo.v1084api04.symbol.DbmDatabaseLocation;
import zaltevo.v1084api04.symbol.DbmRecConfigType;
import zaltevo.v1084api04.symbol.DbmRecRetrieveStartDetails;
import zaltevo.v1084api04.symbol.EventLogEntry;
import zaltevo.v1084api04.symbol.FeatureKey;
import zaltevo.v1084api04.symbol.ProductCapability;
import zaltevo.v1084api04.symbol.RawDataRestoreContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRestoreResult;
import zaltevo.v1084api04.symbol.RawDataRestoreStartDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveResult;
import zaltevo.v1084api04.symbol.RawDataRetrieveStartDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveStartDetails;
import zaltevo.v1084api04.symbol.RawDataTransferCancelDesc;
import zaltevo.v1084api04.symbol.RawDataTransferType;
import zaltevo.v1084api04.symbol.ReturnCode;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.SYMbolAPIClientV1;
import zaltevo.v1084api04.symbol.TrayData;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * The management layer's view of one storage array. Every call goes to the array through the
 * RPC client ({@link SYMbolAPIClientV1}): the facade keeps one connection, bound to the array
 * through one of its controllers, and when that connection fails it moves on to the next
 * controller address. Failures reach the caller as {@link ManagementOperationFailedException}.
 */
public class StorageArrayFacade
{
	/** The port the controllers and host agents answer on. */
	public static final int SYMBOL_PORT = 2463;

	/** Raw-data transfer type of the configuration database. */
	public static final int TRANSFER_TYPE_DBM = 3;

	private static final int TRACE_COMPONENT = 21;

	/**
	 * Never null. The addresses of the entries are flattened in array order into one index space
	 * that connect and m_StartIndex use.
	 */
	private DiscoveredController[] m_Controllers;

	/**
	 * Null until the first call connects, and again after a failed call or close. Null makes the
	 * next call reconnect.
	 */
	private SYMbolAPIClientV1 m_Client;

	/**
	 * Set only inside call, when a result is SAData and has passed checkSameArray. Null until the
	 * first successful read.
	 */
	private SAData m_SaData;

	/**
	 * These start as empty arrays so getStorageArrayInfo works before any refresh succeeds.
	 * refreshStorageArrayInfo replaces all three together.
	 */
	private ControllerData[] m_ControllerData = new ControllerData[0];

	private TrayData[] m_TrayData = new TrayData[0];

	private String[] m_VolumeLabels = new String[0];

	private String m_Password;

	private PasswordEntry m_PasswordEntry;

	private RecoveryProfileMgr m_RecoveryProfileMgr;

	/**
	 * The answer isFirmwareStaged gives while the array cannot be reached. It stays false until
	 * the first successful read.
	 */
	private boolean m_LastStaged = false;

	/**
	 * Once true it never goes back to false: connect checks it and refuses to open a client.
	 */
	private boolean m_Closed = false;

	/**
	 * @param controllers the array's controllers and the addresses they are managed through
	 */
	public StorageArrayFacade(DiscoveredController[] controllers)
	{
		// Cloned so that later changes to the caller's array do not alter the paths. Null gives no
		// paths, and every call then fails with code 1010.
		m_Controllers = controllers == null ? new DiscoveredController[0] : controllers.clone();
	}

	/**
	 * Replaces the controller paths, e.g. after the domain manager found new ones. The open
	 * connection is kept when its path is still among them.
	 *
	 * @param controllers the array's controllers and their addresses
	 */
	public synchronized void setDiscoveredControllers(DiscoveredController[] controllers)
	{
		// Only the array is swapped. The bound client and m_StartIndex stay, so the next reconnect
		// indexes into the new flattened list, with connect taking the index modulo the new total.
		m_Controllers = controllers == null ? new DiscoveredController[0] : controllers.clone();
	}

	/**
	 * @return the world-wide name of the array as hexadecimal text
	 */
	public String getWorldWideNameString()
	{
		// Uses the same source as getWorldWideName, so the text follows the cached array data once
		// it has been read. A missing name gives the empty string, not null.
		byte[] wwn = getWorldWideName();
		return wwn == null ? "" : BytesToHexString.getHexString(wwn);
	}

	/**
	 * @return the world-wide name of the array, from its data or from the controller paths
	 */
	public synchronized byte[] getWorldWideName()
	{
		// The cached data wins because call has already checked it against the array. Before the
		// first read, the first controller's identifier is used. With neither available the result
		// is null.
		if (m_SaData != null && m_SaData.getSaId() != null)
		{
			return m_SaData.getSaId().getWorldWideName();
		}
		if (m_Controllers.length > 0 && m_Controllers[0].getSAIdentifier() != null)
		{
			return m_Controllers[0].getSAIdentifier().getWorldWideName();
		}
		return null;
	}

	/**
	 * @return the array's data as last read, or null before the first read
	 */
	public synchronized SAData getSaData()
	{
		return m_SaData;
	}

	/**
	 * Reads the array's data now.
	 *
	 * @return the array's data
	 * @throws ManagementOperationFailedException when no controller answers
	 */
	public SAData readSAData() throws ManagementOperationFailedException
	{
		// call checks the returned SAData against the first controller's world-wide name and
		// stores it in m_SaData, so a successful read also updates getSaData.
		return (SAData) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getSAData();
			}
		});
	}

	/**
	 * Reads the array and its controllers now. When the array cannot be reached, the data read
	 * last is returned.
	 *
	 * @return what the array reports about itself, its controllers and its volumes
	 */
	public StorageArrayInfo getStorageArrayInfo()
	{
		// The refresh runs outside the lock, and each of its calls takes the lock separately. The
		// result below is built under the lock so no other thread can swap the arrays while it is
		// being built.
		refreshStorageArrayInfo();
		synchronized (this)
		{
			return new StorageArrayInfo(m_SaData, m_ControllerData, m_TrayData, m_VolumeLabels);
		}
	}

	/**
	 * Reads the array's data, controllers, trays and volumes again; when the array cannot be
	 * reached, the data read last stays.
	 */
	public void refreshStorageArrayInfo()
	{
		try
		{
			// This read comes first, and call caches its result. If this call or a later one
			// fails, the catch keeps the older controller, tray and volume arrays, although
			// m_SaData may already hold the new read.
			readSAData();
			ControllerData[] controllers = (ControllerData[]) call(new Call()
			{
				public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
				{
					return client.getControllerData();
				}
			});
			TrayData[] trays = (TrayData[]) call(new Call()
			{
				public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
				{
					return client.getTrayData();
				}
			});
			String[] volumes = (String[]) call(new Call()
			{
				public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
				{
					return client.getVolumeLabels();
				}
			});
			// The three arrays are assigned under one lock so a reader sees them all from the same
			// refresh. Null answers become empty arrays, which keeps the fields non-null.
			synchronized (this)
			{
				m_ControllerData = controllers == null ? new ControllerData[0] : controllers;
				m_TrayData = trays == null ? new TrayData[0] : trays;
				m_VolumeLabels = volumes == null ? new String[0] : volumes;
			}
		}
		catch (ManagementOperationFailedException e)
		{
			// The failure is only traced, not thrown, and that is what lets getStorageArrayInfo
			// fall back to the last data.
			Trace.println(TRACE_COMPONENT, Level.WARNING, "StorageArrayFacade - array info not read, using the last one: " + e.getErrorString());
		}
	}

	/**
	 * Deletes a volume of the array.
	 *
	 * @param volume the volume
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void deleteVolume(final VolumeInfo volume) throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				// The volume is named to the array by its display label.
				return client.deleteVolume(volume.getDisplayLabel());
			}
		}));
	}

	/**
	 * Reads the array's read-link-status diagnostics.
	 *
	 * @return comma-separated lines, the first naming the columns
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public String[] getRLSDiagnostics() throws ManagementOperationFailedException
	{
		String[] lines = (String[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getRLSDiagnostics();
			}
		});
		// A null answer becomes an empty array, so callers can loop over the lines without a null
		// check.
		return lines == null ? new String[0] : lines;
	}

	/**
	 * Reads the array's SAS (drive channel) diagnostics.
	 *
	 * @return comma-separated lines, the first naming the columns
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public String[] getSASDiagnostics() throws ManagementOperationFailedException
	{
		String[] lines = (String[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getSASDiagnostics();
			}
		});
		return lines == null ? new String[0] : lines;
	}

	/**
	 * Runs a diagnostic shell command on a controller.
	 *
	 * @param controller the controller
	 * @param command the command, e.g. "spmShow"
	 * @return the controller's answer
	 * @throws UnsupportedEncodingException when the answer cannot be decoded
	 * @throws ManagementOperationFailedException when the controller refuses or cannot be reached
	 */
	public String exeShellCommand(ControllerInfo controller, final String command)
			throws UnsupportedEncodingException, ManagementOperationFailedException
	{
		// The reference is read once, before the call, and captured as final so the Call uses the
		// same reference on every retry path.
		final ControllerRef ref = controller.getControllerRef();
		byte[] answer = (byte[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.executeShellCommand(ref, command);
			}
		});
		// checkControllerAnswer turns a null answer into a failure with the array's
		// invalid-request code instead of an empty string. Other answers are decoded as UTF-8.
		return new String(checkControllerAnswer(answer), "UTF-8");
	}

	/**
	 * Reads the trace buffers of a controller.
	 *
	 * @param controller the controller
	 * @return the buffer bytes
	 * @throws ManagementOperationFailedException when the controller refuses or cannot be reached
	 */
	public byte[] getTraceBuffers(ControllerInfo controller) throws ManagementOperationFailedException
	{
		final ControllerRef ref = controller.getControllerRef();
		// A null buffer is turned into the same invalid-request failure as in exeShellCommand.
		return checkControllerAnswer((byte[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getTraceBuffers(ref);
			}
		}));
	}

	/**
	 * @return the broker that finds the coupler managing an array
	 */
	public ServiceBroker getServiceBroker()
	{
		// Returns the program-wide singleton. The facade keeps no state of its own for it.
		return ServiceBroker.getInstance();
	}

	/**
	 * Keeps the array password a script gave; the operations that need it pass it on.
	 *
	 * @param password the password
	 */
	public synchronized void setPassword(String password)
	{
		m_Password = password;
	}

	/**
	 * @return the array password a script gave, or null
	 */
	public synchronized String getPassword()
	{
		return m_Password;
	}

	/**
	 * @return whether the array has a single controller
	 */
	public boolean isSimplexConfiguration()
	{
		// Triggers a full refresh each time, so it makes up to four array calls. When the array is
		// unreachable, the count comes from the data read last.
		return getStorageArrayInfo().getControllerInfos().length == 1;
	}

	/**
	 * Returns the addresses a controller is managed through.
	 *
	 * @param controller a controller of the array
	 * @return its addresses (none when the domain manager has no path to it)
	 */
	public synchronized InetAddress[] getAddressesOf(ControllerInfo controller)
	{
		// Matches by the content of the reference tokens, not by object identity, and the first
		// matching entry wins. A null reference on either side never matches.
		for (int i = 0; i < m_Controllers.length; i++)
		{
			ControllerRef ref = m_Controllers[i].getControllerRef();
			if (ref != null && controller.getControllerRef() != null
					&& Arrays.equals(ref.getRefToken(), controller.getControllerRef().getRefToken()))
			{
				// A clone comes back, so changing it does not touch the stored paths.
				return m_Controllers[i].getAddresses();
			}
		}
		return new InetAddress[0];
	}

	/**
	 * Renames the array.
	 *
	 * @param label the new name
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void setSAUserLabel(final String label) throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.setSAUserLabel(label);
			}
		}));
		// Rereads the array data so that m_SaData, and getLabel on it, shows the new name. If this
		// read fails, the exception reaches the caller even though the rename was already
		// accepted.
		readSAData();
	}

	/**
	 * Starts the identification (locate) lights of the array.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void startSAIdentification() throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.startSAIdentification();
			}
		}));
	}

	/**
	 * Stops the identification lights.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void stopIdentification() throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.stopSAIdentification();
			}
		}));
	}

	/**
	 * Asks the controller whether it is in lock-down.
	 *
	 * @return whether the controller refuses management calls because of a lock-down
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public boolean isLockedDown() throws ManagementOperationFailedException
	{
		try
		{
			// The ping's result is ignored, because any normal answer means there is no lock-down.
			// call turns a PROC_UNAVAILABLE RPC error into code 1013 without trying other paths.
			// That is the only failure mapped to true here; all others are rethrown.
			call(new Call()
			{
				public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
				{
					return client.pingController();
				}
			});
			return false;
		}
		catch (ManagementOperationFailedException e)
		{
			if (e.getJALReturnCode().getValue() == JALReturnCode.RETURNCODE_LOCKDOWN)
			{
				return true;
			}
			throw e;
		}
	}

	/**
	 * Reads the array's whole event log.
	 *
	 * @return the entries, oldest first
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public EventLogEntry[] getEventLog() throws ManagementOperationFailedException
	{
		// Sequence number 0 asks for the log from its start.
		return getEventLog(0L);
	}

	/**
	 * Reads the array's event log from a sequence number on.
	 *
	 * @param firstSequenceNumber the first entry wanted
	 * @return the entries, oldest first
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public EventLogEntry[] getEventLog(final long firstSequenceNumber) throws ManagementOperationFailedException
	{
		EventLogEntry[] entries = (EventLogEntry[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getEventLog(firstSequenceNumber);
			}
		});
		return entries == null ? new EventLogEntry[0] : entries;
	}

	/**
	 * Reads the version of the firmware staged on the array.
	 *
	 * @return the version bytes; all zero when none is staged
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public byte[] getStagedFirmwareVersion() throws ManagementOperationFailedException
	{
		byte[] version = (byte[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getStagedFirmwareVersion();
			}
		});
		// Null becomes an empty array, which isFirmwareStaged reads as nothing staged.
		return version == null ? new byte[0] : version;
	}

	/**
	 * Sends a firmware image to the array, which stages it.
	 *
	 * @param version the image's version bytes
	 * @param image the image
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void downloadFirmware(final byte[] version, final byte[] image) throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.downloadFirmware(version, image);
			}
		}));
	}

	/**
	 * Makes the staged firmware the running one.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void activateFirmware() throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.activateFirmware();
			}
		}));
	}

	/**
	 * Sends an NVSRAM image to the array, which stages it; activating the firmware makes it the
	 * running one.
	 *
	 * @param version the image's version
	 * @param image the image
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void downloadNVSRAM(final String version, final byte[] image) throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.downloadNVSRAM(version, image);
			}
		}));
	}

	/**
	 * Clears the firmware and NVSRAM staged on the array.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void clearStagedFirmware() throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.clearStagedFirmware();
			}
		}));
	}

	/**
	 * Reads the array's NVSRAM versions.
	 *
	 * @return the running and the staged version ("" when none is staged)
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public String[] getNVSRAMVersions() throws ManagementOperationFailedException
	{
		String[] versions = (String[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getNVSRAMVersions();
			}
		});
		// A null answer or one with fewer than two entries gives two empty strings, so callers can
		// always index 0 and 1. For example, the one-element answer {"N1"} is dropped and {"", ""}
		// is returned.
		return versions == null || versions.length < 2 ? new String[] {"", ""} : versions;
	}

	/**
	 * Tells whether firmware is staged on the array; when the array cannot be reached, the
	 * answer read last.
	 *
	 * @return whether firmware is staged
	 */
	public boolean isFirmwareStaged()
	{
		try
		{
			byte[] version = getStagedFirmwareVersion();
			boolean staged = false;
			// Staged means at least one non-zero byte. For example, {0,0,0,0} and an empty array
			// give false, while {8,20,5,0} gives true.
			for (int i = 0; i < version.length; i++)
			{
				staged = staged || version[i] != 0;
			}
			// Stored so that later failures can return this answer.
			m_LastStaged = staged;
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "StorageArrayFacade - staged firmware not read: " + e.getErrorString());
		}
		// After a failure this is the previous answer, or false if no read has ever succeeded.
		return m_LastStaged;
	}

	/**
	 * Hands a feature key to the array, which decides on it.
	 *
	 * @param key the key
	 * @throws ManagementOperationFailedException when the array refuses the key or cannot be reached
	 */
	public void applyFeatureKey(final FeatureKey key) throws ManagementOperationFailedException
	{
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.applyFeatureKey(key);
			}
		}));
	}

	/**
	 * Reads the metadata of the configuration database copies.
	 *
	 * @return the metadata; its return code tells whether it is valid
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public DatabaseMetadataReturned getDatabaseBackupMetaData() throws ManagementOperationFailedException
	{
		// Not passed to checkReturnCode: the metadata's own return code is left for the caller to
		// judge.
		return (DatabaseMetadataReturned) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getDatabaseBackupMetaData();
			}
		});
	}

	/**
	 * Starts fetching a configuration database image from a controller.
	 *
	 * @param compressed reserved: the array sends the image as it is stored
	 * @param dbLocation 1 = the copy on disk, 2 = the copy in the controller's cache
	 * @param diagType the kind of configuration wanted
	 * @param controller the controller to fetch from
	 * @throws ManagementOperationFailedException when the controller refuses or cannot be reached
	 */
	public void startRawDBMRecDataRetrieve(boolean compressed, int dbLocation, int diagType, ControllerInfo controller)
			throws ManagementOperationFailedException
	{
		// The descriptor is built from the inside out: location and configuration type, then
		// transfer type 3 with the DBM details, then the start descriptor. startRawDataRetrieve
		// fills in the controller.
		DbmRecRetrieveStartDetails dbm = new DbmRecRetrieveStartDetails();
		dbm.setSourceLocation(new DbmDatabaseLocation(dbLocation));
		dbm.setConfigType(new DbmRecConfigType(diagType));
		RawDataRetrieveStartDetails details = new RawDataRetrieveStartDetails();
		details.setRawDataTransferType(new RawDataTransferType(TRANSFER_TYPE_DBM));
		details.setDbmRec(dbm);
		RawDataRetrieveStartDesc desc = new RawDataRetrieveStartDesc();
		desc.setDetails(details);
		RawDataRetrieveResult result = startRawDataRetrieve(controller, desc);
		// startRawDataRetrieve fails only when the array cannot be reached. This check turns a
		// non-OK answer from the array into an exception.
		checkReturnCode(result.getReturnCode());
	}

	/**
	 * Fetches the next chunk of a configuration database image.
	 *
	 * @param controller the controller the transfer runs on
	 * @param sequenceNumber the chunk wanted
	 * @return the chunk
	 * @throws ManagementOperationFailedException when the controller refuses or cannot be reached
	 */
	public RawDataRetrieveResult continueRawDBMRecDataRetrieve(ControllerInfo controller, int sequenceNumber)
			throws ManagementOperationFailedException
	{
		RawDataRetrieveContinueDesc desc = new RawDataRetrieveContinueDesc();
		desc.setType(new RawDataTransferType(TRANSFER_TYPE_DBM));
		desc.setSequenceNumber(sequenceNumber);
		RawDataRetrieveResult result = continueRawDataRetrieve(controller, desc);
		// Each chunk is checked, so a refused chunk throws instead of being returned as data.
		checkReturnCode(result.getReturnCode());
		return result;
	}

	/**
	 * Starts a raw-data retrieve on a controller.
	 *
	 * @param controller the controller
	 * @param desc what to retrieve; its controller is set here
	 * @return the array's answer
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public RawDataRetrieveResult startRawDataRetrieve(ControllerInfo controller, final RawDataRetrieveStartDesc desc)
			throws ManagementOperationFailedException
	{
		// The caller's descriptor is changed, and any controller already set in it is overwritten.
		// The restore methods instead keep a controller that is already set.
		desc.setControllerRef(controller.getControllerRef());
		return (RawDataRetrieveResult) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.startRawDataRetrieve(desc);
			}
		});
	}

	/**
	 * Fetches the next chunk of a raw-data retrieve.
	 *
	 * @param controller the controller
	 * @param desc the chunk wanted; its controller is set here
	 * @return the array's answer
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public RawDataRetrieveResult continueRawDataRetrieve(ControllerInfo controller, final RawDataRetrieveContinueDesc desc)
			throws ManagementOperationFailedException
	{
		desc.setControllerRef(controller.getControllerRef());
		return (RawDataRetrieveResult) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.continueRawDataRetrieve(desc);
			}
		});
	}

	/**
	 * Cancels a raw-data retrieve.
	 *
	 * @param controller the controller
	 * @param desc the transfer to cancel; its controller is set here
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void cancelRawDataRetrieve(ControllerInfo controller, final RawDataTransferCancelDesc desc)
			throws ManagementOperationFailedException
	{
		desc.setControllerRef(controller.getControllerRef());
		checkReturnCode((ReturnCode) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.cancelRawDataRetrieve(desc);
			}
		}));
	}

	/**
	 * Starts loading raw data (a configuration database image) into a controller.
	 *
	 * @param controller the controller
	 * @param desc what is loaded
	 * @return the array's answer
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public RawDataRestoreResult startRawDataRestore(ControllerInfo controller, final RawDataRestoreStartDesc desc)
			throws ManagementOperationFailedException
	{
		// Fills in the controller only when the descriptor has none, so a caller can direct the
		// load at a controller other than the one passed.
		if (desc.getControllerRef() == null)
		{
			desc.setControllerRef(controller.getControllerRef());
		}
		return (RawDataRestoreResult) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.startRawDataRestore(desc);
			}
		});
	}

	/**
	 * Sends the next chunk of a raw-data load.
	 *
	 * @param controller the controller
	 * @param desc the chunk
	 * @return the array's answer
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public RawDataRestoreResult continueRawDataRestore(ControllerInfo controller, final RawDataRestoreContinueDesc desc)
			throws ManagementOperationFailedException
	{
		// Same rule as startRawDataRestore: a controller already set in the descriptor is kept.
		if (desc.getControllerRef() == null)
		{
			desc.setControllerRef(controller.getControllerRef());
		}
		return (RawDataRestoreResult) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.continueRawDataRestore(desc);
			}
		});
	}

	/**
	 * @return the capabilities of the array's product
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public ProductCapability[] getProductCapabilityList() throws ManagementOperationFailedException
	{
		ProductCapability[] list = (ProductCapability[]) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getProductCapabilityList();
			}
		});
		return list == null ? new ProductCapability[0] : list;
	}

	/**
	 * @param tag the core dump's tag
	 * @return what the array holds about that core dump
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public DPLCoreDumpInfo getDPLCoreDumpInformation(final int tag) throws ManagementOperationFailedException
	{
		return (DPLCoreDumpInfo) call(new Call()
		{
			public Object run(SYMbolAPIClientV1 client) throws RPCError, IOException
			{
				return client.getDPLCoreDumpInformation(tag);
			}
		});
	}

	/**
	 * Tells the array that its core dump has been saved, so it no longer flags it as needing to
	 * be retrieved. The RPC client offers no procedure for it.
	 *
	 * @throws ManagementOperationFailedException always: the operation is not offered
	 */
	public void clearDPLCoreDumpNeedsRetrieved() throws ManagementOperationFailedException
	{
		// Fails at once without touching the connection, with result code 1014 and array code 0.
		throw notSupported("clearDPLCoreDumpNeedsRetrieved");
	}

	/**
	 * @param passwordEntry asks the user for the array password when one is needed
	 */
	public synchronized void setPasswordEntry(PasswordEntry passwordEntry)
	{
		m_PasswordEntry = passwordEntry;
	}

	/**
	 * @return the password entry set, or null
	 */
	public synchronized PasswordEntry getPasswordEntry()
	{
		return m_PasswordEntry;
	}

	/**
	 * @return the manager of the array's configuration change notices
	 */
	public synchronized RecoveryProfileMgr getRecoveryProfileMgr()
	{
		// Created on first request and then reused. The lock ensures that two threads get the same
		// manager.
		if (m_RecoveryProfileMgr == null)
		{
			m_RecoveryProfileMgr = new RecoveryProfileMgr(this);
		}
		return m_RecoveryProfileMgr;
	}

	/**
	 * Closes the connection to the array for good: later calls fail without connecting.
	 */
	public synchronized void close()
	{
		// Set before the client is closed, so any later call fails in connect with code 1007
		// instead of opening a new connection.
		m_Closed = true;
		if (m_Client != null)
		{
			m_Client.close();
			m_Client = null;
		}
	}

	/**
	 * @param saData the array's data
	 * @return the array's label as text
	 */
	public static String getLabel(SAData saData)
	{
		// Null data or a null label gives the empty string, never null.
		if (saData == null || saData.getStorageArrayLabel() == null)
		{
			return "";
		}
		return UnicodeTranslator.getString(saData.getStorageArrayLabel().getValue());
	}

	/**
	 * @param version version bytes
	 * @return the version as dotted two-digit numbers, e.g. "08.20.05"
	 */
	public static String versionString(byte[] version)
	{
		return StorageArrayInfo.versionString(version);
	}

	/**
	 * The failure of an operation the RPC client offers no procedure for.
	 */
	private ManagementOperationFailedException notSupported(String operation)
	{
		Trace.println(TRACE_COMPONENT, Level.WARNING, "StorageArrayFacade - no RPC procedure for " + operation);
		// Array code 0 records that the array never answered.
		return new ManagementOperationFailedException(new JALReturnCode(JALReturnCode.RETURNCODE_NOT_SUPPORTED), 0, null);
	}

	/**
	 * Throws when a controller-specific answer is missing: the array has no such controller, or
	 * it is down.
	 */
	private static byte[] checkControllerAnswer(byte[] answer) throws ManagementOperationFailedException
	{
		if (answer == null)
		{
			// Uses the one-argument constructor, so the array's invalid-request code is also the
			// result code whose text the user sees.
			throw new ManagementOperationFailedException(ReturnCode.RETCODE_INVALID_REQUEST);
		}
		return answer;
	}

	/**
	 * Throws when the array's return code is not OK.
	 */
	private static void checkReturnCode(ReturnCode returnCode) throws ManagementOperationFailedException
	{
		if (returnCode == null)
		{
			// A missing return code is treated as a broken reply: result code 1011 with array code
			// 0.
			throw new ManagementOperationFailedException(new JALReturnCode(JALReturnCode.RETURNCODE_RPC_ERROR), 0, null);
		}
		if (returnCode.getValue() != ReturnCode.RETCODE_OK)
		{
			// The array's own code becomes the result code. For example, 30 yields the
			// password-invalid text through JALUtil.
			throw new ManagementOperationFailedException(returnCode.getValue());
		}
	}

	/**
	 * One call on a bound client.
	 */
	private interface Call
	{
		/**
		 * Declared to throw RPCError and IOException separately so that call can tell them apart
		 * when it picks the final result code.
		 */
		Object run(SYMbolAPIClientV1 client) throws RPCError, IOException;
	}

	/**
	 * Runs a call on the open connection; when it fails, opens a connection over the next
	 * controller address and tries again, until every address was tried.
	 */
	private synchronized Object call(Call call) throws ManagementOperationFailedException
	{
		// attempts is bounded by paths + 1. With two controllers of one address each, the call may
		// run at most three times: once on the open connection and once after each reconnect.
		// Every reconnect itself scans all addresses.
		Exception lastFailure = null;
		int attempts = 0;
		int paths = countAddresses();
		while (attempts <= paths)
		{
			attempts++;
			if (m_Client == null)
			{
				// connect returns the failure to keep: the one passed in when it binds, or
				// otherwise the newest failure from its own tries.
				lastFailure = connect(lastFailure);
				if (m_Client == null)
				{
					// No address bound, or the facade is closed, so the loop stops at once with
					// the failure connect returned.
					break;
				}
			}
			try
			{
				Object result = call.run(m_Client);
				if (result instanceof SAData)
				{
					// A mismatch throws RPCError, which is handled like any failed call: the next
					// path is tried, and data from the wrong array is never cached.
					checkSameArray((SAData) result);
					m_SaData = (SAData) result;
				}
				return result;
			}
			catch (RPCError e)
			{
				lastFailure = e;
				// The only RPC error that is not retried. It ends the call with the lock-down code
				// and leaves the connection open.
				if (RPCError.PROC_UNAVAILABLE.equals(e.getMessage()))
				{
					throw new ManagementOperationFailedException(new JALReturnCode(JALReturnCode.RETURNCODE_LOCKDOWN), 0, e);
				}
			}
			catch (IOException e)
			{
				lastFailure = e;
			}
			Trace.println(TRACE_COMPONENT, Level.WARNING, "StorageArrayFacade - call failed, trying the next path: " + lastFailure);
			// The client is dropped so the next turn reconnects, and m_StartIndex moves one
			// address on. For example, with a client bound at index 1 of 3, the next connect tries
			// 2, then 0, then 1.
			m_Client.close();
			m_Client = null;
			m_StartIndex++;
		}
		// A ManagementOperationFailedException from connect keeps its code, such as 1012 or 1007.
		// A last RPCError gives 1008. An IOException, or no failure at all because there are no
		// addresses, gives 1010.
		int code = lastFailure instanceof ManagementOperationFailedException
				? ((ManagementOperationFailedException) lastFailure).getJALReturnCode().getValue()
				: (lastFailure instanceof RPCError ? JALReturnCode.RETURNCODE_CONNECTION_LOST : JALReturnCode.RETURNCODE_CONTROLLER_UNREACHABLE);
		throw new ManagementOperationFailedException(new JALReturnCode(code), 0, lastFailure);
	}

	/** Index of the controller address to try first. */
	private int m_StartIndex = 0;

	/**
	 * @return the number of controller addresses
	 */
	private int countAddresses()
	{
		// This is the size of the flat index space that connect rotates over. A controller with no
		// addresses adds 0 and is never tried.
		int count = 0;
		for (int i = 0; i < m_Controllers.length; i++)
		{
			count += m_Controllers[i].getAddresses().length;
		}
		return count;
	}

	/**
	 * Opens a connection over the first controller address, starting at m_StartIndex, that
	 * accepts and binds the array.
	 *
	 * @return the last failure, or the one passed in when nothing was tried
	 */
	private Exception connect(Exception lastFailure)
	{
		// A closed facade gets a connection-failed failure without opening anything, and call
		// turns it into result code 1007.
		if (m_Closed)
		{
			return new ManagementOperationFailedException(new JALReturnCode(JALReturnCode.RETURNCODE_CONNECTION_FAILED), 0, null);
		}
		int total = countAddresses();
		// With no addresses total is 0, so this loop is skipped and the modulo below never runs
		// with a zero divisor.
		for (int n = 0; n < total; n++)
		{
			// For example, with controllers of 2 and 1 addresses and start index 2, n = 0, 1, 2
			// try the flat indices 2, 0 and 1.
			int index = (m_StartIndex + n) % total;
			int seen = 0;
			for (int i = 0; i < m_Controllers.length; i++)
			{
				InetAddress[] addresses = m_Controllers[i].getAddresses();
				// Whole controllers are skipped until one holds the index. For index 2 with counts
				// 2 and 1, the first controller adds 2 to seen, and the second supplies
				// addresses[0].
				if (index >= seen + addresses.length)
				{
					seen += addresses.length;
					continue;
				}
				InetAddress address = addresses[index - seen];
				SYMbolAPIClientV1 client = null;
				try
				{
					client = new SYMbolAPIClientV1(address, SYMBOL_PORT, true);
					ControllerDescriptor descriptor = new ControllerDescriptor();
					// Binding names both this entry's array identifier and its controller
					// reference, so the connection reaches that array through that controller.
					descriptor.setSaId(m_Controllers[i].getSAIdentifier());
					descriptor.setControllerRef(m_Controllers[i].getControllerRef());
					ReturnCode bound = client.bindToController(descriptor);
					// Only an OK bind keeps the client. m_StartIndex remembers the working address
					// so later reconnects start there.
					if (bound != null && bound.getValue() == ReturnCode.RETCODE_OK)
					{
						m_Client = client;
						m_StartIndex = index;
						Trace.println(TRACE_COMPONENT, Level.INFO, "StorageArrayFacade - connected through " + address.getHostAddress());
						return lastFailure;
					}
					// A missing or non-OK bind answer is recorded as wrong array, with the array's
					// code or 0 when there is none, and the next address is tried.
					lastFailure = new ManagementOperationFailedException(new JALReturnCode(JALReturnCode.RETURNCODE_WRONG_ARRAY),
							bound == null ? 0 : bound.getValue(), null);
				}
				catch (RPCError e)
				{
					lastFailure = e;
				}
				catch (IOException e)
				{
					// Wrapped with code 1007 so that call keeps that code if this is the last
					// failure. An RPCError is kept as it is and becomes 1008 in call.
					lastFailure = new ManagementOperationFailedException(new JALReturnCode(JALReturnCode.RETURNCODE_CONNECTION_FAILED), 0, e);
				}
				// A client that did not bind is closed, so a failed address leaves no connection
				// open.
				if (client != null)
				{
					client.close();
				}
				// Each n tries exactly one address. break leaves the controller loop and goes on
				// with the next index.
				break;
			}
		}
		return lastFailure;
	}

	/**
	 * Makes sure the data comes from the array this facade is for.
	 */
	private void checkSameArray(SAData saData) throws RPCError
	{
		// Only the first discovered controller's name is compared. With no controllers, no
		// identifier, or data without an identifier, the check passes.
		byte[] wwn = m_Controllers.length > 0 && m_Controllers[0].getSAIdentifier() != null
				? m_Controllers[0].getSAIdentifier().getWorldWideName() : null;
		if (wwn != null && saData.getSaId() != null && !Arrays.equals(wwn, saData.getSaId().getWorldWideName()))
		{
			// Thrown as RPCError so that call treats it as a failed path and moves on.
			throw new RPCError("WRONG_ARRAY");
		}
	}
}
