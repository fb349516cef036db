/*
 * Gathers an array's support data into one zip. run reads the array's data and its event log, then
 * writes a profile entry, an event log entry and a configuration database entry, in that order.
 * The outcome is kept in a return code that starts as the array-read error and changes only when
 * run gets further, so read it after run. Writing the event log text records the lowest and
 * highest sequence numbers; both stay 0 when there are no events or run stopped earlier. A
 * temporary database file is made beside the zip and deleted once created, whatever the outcome.
 */
package zaltevo.v1084api04.sam.advanced.gathersupportdata;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.symbol.EventLogEntry;
import zaltevo.v1084api04.symbol.SAData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Collects an array's support data into one zip file: the array's profile (identity, versions,
 * state, controllers), its whole event log and its configuration database image.
 */
public class GatherSupportDataForService
{
	/** The bundle was written. */
	public static final int RETURN_CODE_OK = 0;

	/** The zip file could not be created. */
	public static final int RETURN_CODE_FILE_OPEN_ERROR = 1;

	/** Writing the zip file failed. */
	public static final int RETURN_CODE_ZIP_ERROR = 2;

	/** The array could not be read. */
	public static final int RETURN_CODE_UNKNOWN_ERROR = 4;

	private static final int TRACE_COMPONENT = 46;

	private final StorageArrayFacade m_Facade;

	private final File m_File;

	/**
	 * Starts as the array-read error, so it stays 4 if run is never called or ends with an
	 * unchecked exception.
	 */
	private int m_ReturnCode = RETURN_CODE_UNKNOWN_ERROR;

	/**
	 * Written only by eventLogText, together with m_MaxSequenceNumber.
	 */
	private long m_MinSequenceNumber = 0L;

	private long m_MaxSequenceNumber = 0L;

	/**
	 * @param facade the array
	 * @param file the zip file to write
	 */
	public GatherSupportDataForService(StorageArrayFacade facade, File file)
	{
		m_Facade = facade;
		m_File = file;
	}

	/**
	 * Reads the array and writes the zip file; the result is in {@link #getReturnCode()}.
	 */
	public void run()
	{
		SAData saData;
		EventLogEntry[] events;
		try
		{
			// Both reads happen before any file is touched, so an unreachable array leaves no zip
			// behind.
			saData = m_Facade.readSAData();
			events = m_Facade.getEventLog(0L);
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "GatherSupportDataForService - array not read: " + e.getErrorString());
			m_ReturnCode = RETURN_CODE_UNKNOWN_ERROR;
			return;
		}
		// The controller list and the world-wide name come from the facade, not from saData.
		StorageArrayInfo info = m_Facade.getStorageArrayInfo();
		String wwn = m_Facade.getWorldWideNameString();

		FileOutputStream fileOut;
		try
		{
			fileOut = new FileOutputStream(m_File);
		}
		catch (FileNotFoundException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "GatherSupportDataForService - cannot create " + m_File + ": " + e);
			m_ReturnCode = RETURN_CODE_FILE_OPEN_ERROR;
			return;
		}
		// From here every path closes the zip: the success path closes it before setting the code,
		// and the IOException path closes it quietly.
		ZipOutputStream zip = new ZipOutputStream(fileOut);
		File dbmFile = null;
		try
		{
			addEntry(zip, "storageArrayProfile.txt", profileText(saData, info, wwn));
			addEntry(zip, "majorEventLog.txt", eventLogText(events));
			// Created in the zip's own folder with the world-wide name in its prefix; the finally
			// block deletes it.
			dbmFile = File.createTempFile("RetrievedRecords_" + wwn + "_", DBMUtils.DBM_EXTENSION,
					m_File.getAbsoluteFile().getParentFile());
			try
			{
				// A database the array cannot supply, or whose checksum fails, does not fail the
				// bundle. Its error message, filled into the bundle text, goes into a text entry
				// instead, and run can still end with code 0.
				DBMUtils.createDBMFile(dbmFile, m_Facade, 1, 2);
				addFile(zip, "configurationDatabase" + DBMUtils.DBM_EXTENSION, dbmFile);
			}
			catch (ManagementOperationFailedException e)
			{
				addEntry(zip, "configurationDatabase.txt", MessageFormat.format(Resource.getString("BUNDLE_DATABASE_ERROR"),
						new Object[] {e.getErrorString()}));
			}
			catch (ChecksumException e)
			{
				addEntry(zip, "configurationDatabase.txt", MessageFormat.format(Resource.getString("BUNDLE_DATABASE_ERROR"),
						new Object[] {e.getMessage()}));
			}
			// Closing writes the end of the zip, so a failure here is caught as a zip error and
			// the code is set to 2, not 0.
			zip.close();
			m_ReturnCode = RETURN_CODE_OK;
		}
		catch (IOException e)
		{
			Trace.println(TRACE_COMPONENT, Level.SEVERE, "GatherSupportDataForService - zip failed: " + e);
			m_ReturnCode = RETURN_CODE_ZIP_ERROR;
			try
			{
				zip.close();
			}
			catch (IOException f)
			{
				Trace.println(TRACE_COMPONENT, Level.WARNING, "GatherSupportDataForService - close failed: " + f);
			}
		}
		finally
		{
			// Runs on every path once the zip is opened. dbmFile is still null if createTempFile
			// was not reached, and a failed delete only leaves a warning in the trace.
			if (dbmFile != null && dbmFile.exists() && !dbmFile.delete())
			{
				Trace.println(TRACE_COMPONENT, Level.WARNING, "GatherSupportDataForService - could not delete " + dbmFile);
			}
		}
	}

	/**
	 * @return 0 on success, 1 file open error, 2 zip error, 4 the array could not be read
	 */
	public int getReturnCode()
	{
		return m_ReturnCode;
	}

	/**
	 * @return the lowest event log sequence number in the bundle
	 */
	public long getMinSequenceNumber()
	{
		return m_MinSequenceNumber;
	}

	/**
	 * @return the highest event log sequence number in the bundle
	 */
	public long getMaxSequenceNumber()
	{
		return m_MaxSequenceNumber;
	}

	private String profileText(SAData saData, StorageArrayInfo info, String wwn)
	{
		StringBuilder text = new StringBuilder();
		// Every value is passed as a String, so MessageFormat inserts it as is; a tray id of 1000
		// passed as a number could appear with a grouping separator, as 1,000.
		text.append(MessageFormat.format(Resource.getString("BUNDLE_ARRAY_PROFILE"), new Object[] {
				StorageArrayFacade.getLabel(saData), wwn, StorageArrayFacade.versionString(saData.getFwVersion()),
				StorageArrayFacade.versionString(saData.getAppVersion()), saData.getManagementClassName(),
				String.valueOf(saData.getNeedsAttention()), new Date().toString()}));
		ControllerInfo[] controllers = info.getControllerInfos();
		for (int i = 0; i < controllers.length; i++)
		{
			text.append('\n').append(MessageFormat.format(Resource.getString("BUNDLE_CONTROLLER"), new Object[] {
					controllers[i].getControllerSlotName(), controllers[i].getSerialNumber(), controllers[i].getBoardID(),
					String.valueOf(controllers[i].getTrayId()), String.valueOf(controllers[i].getSlot()),
					String.valueOf(controllers[i].getStatus().getValue() == ControllerInfo.STATUS_OPTIMAL)}));
		}
		// The text always ends with a newline, even when there are no controllers.
		return text.append('\n').toString();
	}

	private String eventLogText(EventLogEntry[] events)
	{
		StringBuilder text = new StringBuilder();
		boolean first = true;
		for (int i = 0; i < events.length; i++)
		{
			long sequence = events[i].getSequenceNumber();
			// The first event sets both bounds, so the starting 0 never wins: sequence numbers 17,
			// 12 and 20 give 12 and 20.
			if (first)
			{
				m_MinSequenceNumber = sequence;
				m_MaxSequenceNumber = sequence;
				first = false;
			}
			m_MinSequenceNumber = Math.min(m_MinSequenceNumber, sequence);
			m_MaxSequenceNumber = Math.max(m_MaxSequenceNumber, sequence);
			// Time stamps are taken as seconds and multiplied by 1000 for Date, so 60 becomes
			// 60000 ms. The event type is shown in hex, so 4112 becomes 1010.
			text.append(MessageFormat.format(Resource.getString("BUNDLE_EVENT"), new Object[] {String.valueOf(sequence),
					new Date(events[i].getTimeStamp() * 1000L).toString(), Integer.toHexString(events[i].getEventType()),
					Resource.getString(events[i].getCritical() ? "BUNDLE_EVENT_CRITICAL" : "BUNDLE_EVENT_INFORMATIONAL"),
					events[i].getDescription()})).append('\n');
		}
		return text.toString();
	}

	private static void addEntry(ZipOutputStream zip, String name, String text) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		// Text entries are always stored as UTF-8, whatever the platform's default encoding.
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	private static void addFile(ZipOutputStream zip, String name, File file) throws IOException
	{
		zip.putNextEntry(new ZipEntry(name));
		InputStream in = new FileInputStream(file);
		try
		{
			byte[] buffer = new byte[DBMUtils.BUFFER_SIZE];
			int count;
			// Copies in DBMUtils.BUFFER_SIZE chunks until read returns nothing. The input stream
			// is closed in every case, but the entry is closed only when the copy succeeds.
			while ((count = in.read(buffer)) > 0)
			{
				zip.write(buffer, 0, count);
			}
		}
		finally
		{
			in.close();
		}
		zip.closeEntry();
	}
}
