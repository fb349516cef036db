package zaltevo.v1084api04.sam.advanced.gathersupportdata;

import zaltevo.services.sa.DBMDataCollectionService;
import zaltevo.shared.DBMConfigurationChangeEvent;
import zaltevo.shared.DBMRecoveryConfigChangeListener;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.recoveryprofile.RecoveryProfileBundleChangeListener;
import zaltevo.v1084api04.sam.recoveryprofile.RecoveryProfileChangeEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Class implements a common DBMRecoveryService interface.
 */
public class SADBMRecoveryService implements DBMDataCollectionService, RecoveryProfileBundleChangeListener
{
    private StorageArrayFacade m_Facade;

    /** Set of listeners in the DBM Recovery tab */
    private Set<DBMRecoveryConfigChangeListener> m_DBMRecoveryProfileListenerSet;
    
    /** DBM Dump file name */
    private String m_DataFileName;
    
    /*
     * Retrieved data in binary format file instance
     */
    private File m_DBMDataFile;
    
    /*
     * Error Messages in a file instance
     */
    private File m_ErrorFile;
    
    /*
     * Set of files to be added as a part of zip
     */
    private Set<File> m_FileSet = new HashSet<File>();
    
    public SADBMRecoveryService(StorageArrayFacade facade)
    {
        m_Facade = facade;

        // notify locks this same set while it sizes and copies it, so additions or removals cannot
        // interleave with that copy.
        m_DBMRecoveryProfileListenerSet = Collections.synchronizedSet(new HashSet<DBMRecoveryConfigChangeListener>());

        // The service registers only when a recovery profile manager exists. Without one, no
        // profile change events reach notify through this registration.
        if(m_Facade.getRecoveryProfileMgr() != null)
        {
            m_Facade.getRecoveryProfileMgr().addRecoveryProfileChangeBundleListener(this);
        }
    }
    
    /**
     * Adds the listener to the set of listeners waiting for the change in recovery configuration.
     *
     * @param dbmRecoveryListener - the DBMDataCollectionService listener
     */
    @Override
    public void addDBMRecoveryProfileListener(DBMRecoveryConfigChangeListener dbmRecoveryListener)
    {
        m_DBMRecoveryProfileListenerSet.add(dbmRecoveryListener);
    }

    /**
     * Removes the listener from the set of listeners waiting for the change in recovery configuration
     *
     * @param dbmRecoveryListener - the dbmRecoveryListener listener
     */
    @Override
    public void removeDBMRecoveryProfileListener(DBMRecoveryConfigChangeListener dbmRecoveryListener)
    {
        m_DBMRecoveryProfileListenerSet.remove(dbmRecoveryListener);
    }
    
    /**
     * Retrieves the database into a .dbm file and zips it.
     * If the retrieval fails, the error message is written to an _error file
     * and the zip file name gets the _error suffix.
     * If the CRC check fails, the zip file name gets the .crcerror suffix.
     *
     * @param basePath Base path the zip file is to be generated
     * @param filePrefix prefix of the dbm file name
     * @param deviceID identifier added to the dbm file name
     */
    @Override
    public void createDBMRecoveryBundle(String basePath, String filePrefix, String deviceID)
    {
        // With any other prefix, getFileName returns null, and the concatenation produces a path
        // ending in "null".
        String fileName = DBMUtils.getFileName(filePrefix, deviceID);
        m_DataFileName = basePath + DBMUtils.FILE_SEPARATOR + fileName;
        m_DBMDataFile = new File(m_DataFileName);
        // Cleared per bundle so that files from an earlier run are not zipped or deleted again.
        m_FileSet.clear();
        // Added before the retrieval so that a partial data file still goes into the zip when
        // retrieval fails.
        addFileToList(m_DBMDataFile);
        try
        {
            DBMUtils.createDatabaseFilefromOnBoard(m_DBMDataFile, m_Facade);
            createDBMZip(m_DataFileName);
        }
        catch (ManagementOperationFailedException moe)
        {
            writeDBMRecoveryErrorMsg(moe.getErrorString());
            Trace.getComponent(114).println(Level.SEVERE, moe.getErrorString());
            Trace.getComponent(114).printStackTrace(Level.SEVERE, moe);
            // The zip is named after the data file plus "_error", for example "X.dbm_error.zip".
            createDBMZip(m_DataFileName + DBMUtils.ERROR_EXT);
        }
        catch (ChecksumException f)
        {
            writeDBMRecoveryErrorMsg(f.getMessage());
            Trace.getComponent(114).printStackTrace(Level.WARNING, f);
            // The data file with the bad CRC is still zipped, as "X.dbm.crcerror.zip", together
            // with the error file.
            createDBMZip(m_DataFileName + DBMUtils.CRC_ERROR_EXT);
        }
    }
    
    /**
     * Write dbm recovery error message to the error file.
     *
     * @param message error message, written after the current date
     */
    public void writeDBMRecoveryErrorMsg(String message)
    {
        String newLineString = null;
        Date date = null;

        // Get the current date
        date = Calendar.getInstance().getTime();
        // Each line is "date,message" plus the line end. Repeated calls append lines to the same
        // file.
        newLineString = date.toString().concat(DBMUtils.COMMA).concat(message).concat(DBMUtils.LINE_END);
        // The error file sits next to the data file and has the same name plus "_error". Adding it
        // twice keeps one set entry.
        m_ErrorFile = new File(m_DataFileName + DBMUtils.ERROR_EXT);
        addFileToList(m_ErrorFile);
        saveMessageToFile(newLineString, m_ErrorFile);
    }
    
    /**
     * Saves specified message to a file specified
     *
     * @param message Message to be saved
     * @param file File to which contents to be stored
     */
    
    public static void saveMessageToFile(String message, File file )
    {
        FileWriter fileWriter = null;
        try
        {
            // Append mode keeps earlier messages in the file.
            fileWriter = new FileWriter(file.getAbsolutePath(), true);            
            fileWriter.write(message);
        }
        catch (IOException ioe)
        {
            Trace.println(114, Level.SEVERE, "Failed to write " + file.getName() + ioe.getMessage());
        }
        try
        {
            if(fileWriter != null)
            {
                fileWriter.close();
            }
        }
        catch (IOException ex)
        {
            Trace.println(114, Level.SEVERE, "Failed to close " + file.getName() + ex.getMessage() );
        }

    }
    
    /**
     * Creates a single zip for the dbm, and associates error file
     *
     * @param fileName DBM dump file name
     */
    public void createDBMZip(String fileName)
    {
        FileOutputStream fos = null;
        // When there is nothing to collect, no zip file is created.
        if (m_FileSet.isEmpty())
        {
			return;
        }
        try
        {
            fos = new FileOutputStream(fileName + DBMUtils.ZIP);
            
        }
        catch (FileNotFoundException fnfe)
        {
            Trace.println(114, Level.SEVERE, "Error creatingstream for the Zip " + fnfe.getMessage());
            return;
        }
        File[] filesArr = new File[m_FileSet.size()];
        filesArr = m_FileSet.toArray(filesArr);
        DBMUtils.createZipEntry(fos, filesArr);
        // Deletion runs for every file in the set, including any that createZipEntry skipped.
        for(File file : filesArr)
        {
            if(!file.delete())
            {
                Trace.println(114, Level.INFO, "Error deleting file added to Zip");
            }
        }

    }
    
    /**
     * This method is responsible adding files to the Set while constructing
     * the Zip
     *
     * @param toAdd file to be added to the zip file
     */
    public void addFileToList(File toAdd)
    {
        if(toAdd != null)
        {
            m_FileSet.add(toAdd);
        }
    }
    
    /**
     * Notify the observers of the Recovery Profile that there is a change in the recovery configuration.
     *
     * @param event This event communicates what type of change occurred on what storage array
     *
     */
    @Override
    public void notify(RecoveryProfileChangeEvent event)
    {
        DBMRecoveryConfigChangeListener[] listeners;
        // A single event object is built once and shared by all listeners.
        DBMConfigurationChangeEvent logEvent = new DBMConfigurationChangeEvent(
                event.getEventType(), event.getConfigNum(), event.getWWNOfArray());

        synchronized(m_DBMRecoveryProfileListenerSet)
        {
            if(m_DBMRecoveryProfileListenerSet.isEmpty())
            {
                return;
            }

            // The set is copied under the lock so that listener callbacks run outside it.
            listeners = new DBMRecoveryConfigChangeListener[m_DBMRecoveryProfileListenerSet.size()];
            m_DBMRecoveryProfileListenerSet.toArray(listeners);
        }

        for(DBMRecoveryConfigChangeListener listener : listeners)
        {
            // The temp file deletion is requested once per listener, before each listener is
            // called.
            m_Facade.getRecoveryProfileMgr().deleteTempFile(event.getWWNOfArray(), event.getRecoveryProfilePath());
            listener.notify(logEvent);
        }
    }
    
}
