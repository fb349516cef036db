/*
 * Detects configuration changes by polling. Each checkConfiguration call asks the array for its
 * database backup metadata, takes the generation number of the on-disk copy and compares it with
 * the number kept from the last successful read, notifying listeners with a REFRESH event when the
 * two differ. The first successful read only sets the baseline, so changes are reported from the
 * second call on. processBundle writes the on-disk database image into a directory, and
 * deleteTempFile removes a file named by an event; both trace failures instead of throwing.
 */
package zaltevo.v1084api04.sam.recoveryprofile;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.advanced.gathersupportdata.ChecksumException;
import zaltevo.v1084api04.sam.advanced.gathersupportdata.DBMUtils;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.symbol.DatabaseMetadataReturned;
import zaltevo.v1084api04.symbol.ReturnCode;
import zaltevo.v1084api04.symbol.SpecificDatabaseMetadata;

import java.io.File;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Watches the generation number of an array's configuration database and tells its listeners
 * when it changed, which means the array's configuration changed.
 */
public class RecoveryProfileMgr
{
	/** Location of the configuration database copy on disk. */
	private static final int LOCATION_ON_DISK = 1;

	private static final int TRACE_COMPONENT = 114;

	private final StorageArrayFacade m_Facade;

	private final Vector<RecoveryProfileBundleChangeListener> m_Listeners = new Vector<RecoveryProfileBundleChangeListener>();

	/**
	 * -1 means no generation has been read yet; a stored value is never negative, because negative
	 * reads are dropped before storing.
	 */
	private long m_LastGeneration = -1L;

	/**
	 * @param facade the array
	 */
	public RecoveryProfileMgr(StorageArrayFacade facade)
	{
		m_Facade = facade;
	}

	/**
	 * @param listener told about configuration changes
	 */
	public void addRecoveryProfileChangeBundleListener(RecoveryProfileBundleChangeListener listener)
	{
		// Null and already registered listeners are ignored, so each listener is told at most once
		// per change.
		if (listener != null && !m_Listeners.contains(listener))
		{
			m_Listeners.add(listener);
		}
	}

	/**
	 * @return whether anybody listens
	 */
	public boolean hasListeners()
	{
		return !m_Listeners.isEmpty();
	}

	/**
	 * Reads the generation number of the configuration database; when it differs from the one
	 * read before, tells the listeners. The first read only records it.
	 */
	public void checkConfiguration()
	{
		long generation = -1L;
		try
		{
			DatabaseMetadataReturned metaData = m_Facade.getDatabaseBackupMetaData();
			// A missing result, a missing or non-OK return code, or missing database data ends the
			// check and leaves the stored generation as it was.
			if (metaData == null || metaData.getReturnCode() == null
					|| metaData.getReturnCode().getValue() != ReturnCode.RETCODE_OK || metaData.getDatabaseData() == null)
			{
				return;
			}
			SpecificDatabaseMetadata[] list = metaData.getDatabaseData().getMetaDataList();
			for (int i = 0; list != null && i < list.length; i++)
			{
				// The loop does not stop at a match, so if several entries are on disk, the last
				// one's generation is used; entries with no location are skipped.
				if (list[i].getDbLocation() != null && list[i].getDbLocation().getValue() == LOCATION_ON_DISK)
				{
					generation = list[i].getDbGenNumber();
				}
			}
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "RecoveryProfileMgr - database metadata not read: " + e.getErrorString());
			return;
		}
		// With no on-disk entry the generation stays at -1, so nothing is stored and the baseline
		// is kept.
		if (generation < 0)
		{
			return;
		}
		long previous = m_LastGeneration;
		m_LastGeneration = generation;
		// Example: stored -1, read 5 stores 5 with no event; stored 5, read 5 sends no event;
		// stored 5, read 7 stores 7 and notifies with 7. A drop, such as 7 to 3, also counts as a
		// change.
		if (previous < 0 || previous == generation)
		{
			return;
		}
		RecoveryProfileChangeEvent event = new RecoveryProfileChangeEvent(RecoveryProfileChangeEvent.REFRESH, generation,
				m_Facade.getWorldWideNameString(), null);
		// The listeners are copied first, so a listener added during notification waits for the
		// next change; a listener that throws keeps the ones after it from being told.
		Object[] listeners = m_Listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			((RecoveryProfileBundleChangeListener) listeners[i]).notify(event);
		}
	}

	/**
	 * Saves the array's recovery profile, its configuration database image, into a directory
	 * of collected array data. Failures are traced; the rest of the collection goes on.
	 *
	 * @param directory the directory
	 */
	public void processBundle(File directory)
	{
		// DBMUtils builds the file name from a fixed prefix and the array's world-wide name text.
		File file = new File(directory, DBMUtils.getFileName("RetrievedRecords_", m_Facade.getWorldWideNameString()));
		try
		{
			DBMUtils.createDBMFile(file, m_Facade, LOCATION_ON_DISK, 2);
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "RecoveryProfileMgr - database not saved: " + e.getErrorString());
		}
		catch (ChecksumException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "RecoveryProfileMgr - database not saved: " + e.getMessage());
		}
	}

	/**
	 * Deletes the temporary file that belonged to a change, if there is one.
	 *
	 * @param wwn the array's world-wide name
	 * @param recoveryProfilePath the file, or null
	 */
	public void deleteTempFile(String wwn, String recoveryProfilePath)
	{
		if (recoveryProfilePath == null)
		{
			return;
		}
		File file = new File(recoveryProfilePath);
		// A path whose file no longer exists passes without a trace; only a failed delete of an
		// existing file is traced.
		if (file.exists() && !file.delete())
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "RecoveryProfileMgr - could not delete " + file + " for " + wwn);
		}
	}
}
