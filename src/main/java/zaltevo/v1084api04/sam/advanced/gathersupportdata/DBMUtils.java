package zaltevo.v1084api04.sam.advanced.gathersupportdata;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.shared.FileUtilities;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.Convert;
import zaltevo.v1084api04.symbol.DatabaseMetadataReturned;
import zaltevo.v1084api04.symbol.RawDataRetrieveResult;
import zaltevo.v1084api04.symbol.SpecificDatabaseMetadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.logging.Level;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/*
 * Utility class for DBMRecovery
 */
public class DBMUtils
{

    /* End Of Line String */
    public static final String LINE_END = System.getProperty("line.separator");
    public static final String COMMA = ",";
    /* Error Extension */
    public static final String ERROR_EXT = "_error";

    /* CRC Error Extension */
    public static final String CRC_ERROR_EXT = ".crcerror";

    /**
     * Year-first fields in a fixed order make the names sort by time, and the underscores keep
     * characters such as ':' out of file names.
     */
    private static final String DATE_FORAMT_STRING = "yyyy_MM_dd_HH_mm_ss";

    /*
     * Separator between the parts of the file name
     */
    private static final String DASH_SEPERATOR = "_";

    /*
     * Database File Extension
     */
    public static final String FDB_EXTENSION = ".fdb";

    /*
     * Database File Extension
     */
    public static final String DBM_EXTENSION = ".dbm";

    /*
     * Zip extension
     */
    public static final String ZIP = ".zip";
    
    /*
     * file buffer size
     */
    public static final int BUFFER_SIZE = 1024;

    /*
     * File Separator
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    /*
     * Number of CRC bytes
     */
    private static final int CRC32_BYTE_COUNT = 4;

    /**
     * Create a Database file from any controller
     *
     * @param targetFile - File to be created
     * @param si         - Storage Array Facade
     * @param dbLocation - Database location
     * @param diagType   - Diagnostic Type
     *
     * @return File
     *
     * @throws ManagementOperationFailedException
     *
     * @throws ChecksumException
     */
    public static File createDBMFile(File targetFile, StorageArrayFacade si, int dbLocation, int diagType) throws ManagementOperationFailedException, ChecksumException
    {
        /* Controller Info for success case */
        ControllerInfo successCtlInfo = null;

        /*
         * For One-Pass Retrieve， traverse all the controllers using retrieve
         * commands， if one controller supports current command massive retrieve
         * data from that controller。
         */

        boolean connectionFailure;
        // Controllers are tried in array order, and the first one that accepts the start command
        // is the one the data is read from.
        ControllerInfo[] ctlsInfo = si.getStorageArrayInfo().getControllerInfos();

        for (int i = 0; i < ctlsInfo.length; i++)
        {
            // Reset for each controller so that only the current failure decides whether to move
            // on.
            connectionFailure = false;
            try
            {
                /* start the retrieve command */
                si.startRawDBMRecDataRetrieve(false, dbLocation, diagType, ctlsInfo[i]);
                /* operation succeeds */
                successCtlInfo = ctlsInfo[i];
                // Stop at the first success so the retrieve is started on only one controller.
                break;

            }
            catch (ManagementOperationFailedException e)
            {
                Trace.getComponent(114).printStackTrace(Level.SEVERE, e);
                // Only return codes 1007, 1008, 1010 and 1011 lead to the next controller being
                // tried. Any other code is rethrown at once.
                int value = e.getJALReturnCode().getValue();
                /*
                 * If never get the success controller while meet these
                 * exceptions and is not last controller ， continue
                 */
                connectionFailure = value == 1007
                        || value == 1008
                        || value == 1010
                        || value == 1011;
                // A failure on the last controller is rethrown even for those codes, so a
                // non-empty array never leaves the loop without a controller.
                if (connectionFailure && i < ctlsInfo.length - 1)
                {
                    continue;
                }
                else
                {
                    /* If get the last controller, throw out the exception */
                    throw e;
                }
            }
        }

        // When the array has at least one controller, successCtlInfo is set here because every
        // failing path either continues or throws.
        return retrieveDatabase(targetFile, si, successCtlInfo);
    }
    /**
     * Create a Database file from the specified controller
     *
     * @param targetFile - File to be created
     * @param si         - Storage Array Facade
     * @param dbLocation - Database location
     * @param diagType   - Diagnostic Type
     * @param ctlInfo    - Controller info
     *
     * @return File
     *
     * @throws ManagementOperationFailedException
     *
     * @throws ChecksumException
     */
    public static File createDBMFile(File targetFile, StorageArrayFacade si, int dbLocation, int diagType, ControllerInfo ctlInfo) throws ManagementOperationFailedException, ChecksumException
    {
        // This variant has no fallback to other controllers. A failure on the given controller is
        // logged and rethrown.
        ControllerInfo targetCtlInfo = ctlInfo;
        try
        {
            si.startRawDBMRecDataRetrieve(false, dbLocation, diagType, targetCtlInfo);
        }
        catch (ManagementOperationFailedException e)
        {
            Trace.getComponent(114).printStackTrace(Level.SEVERE, e);
            throw e;
        }
        return retrieveDatabase(targetFile, si, targetCtlInfo);
    }

    /**
     * Create a Database file
     *
     * @param targetFile - a file to be passed for retrieved data
     * @param si         - Storage Array Facade
     *
     * @throws ManagementOperationFailedException
     *
     * @throws ChecksumException
     */
    public static void createDatabaseFilefromOnBoard(File targetFile, StorageArrayFacade si) throws ManagementOperationFailedException, ChecksumException
    {
        // Check for OnBoard Database ,it exists and with the same generation
        // number as onDisk database
        // then get database data from the Recovery controller
        // else
        // call a normal database dump
        boolean validOnBoard = false;
        ControllerRef controllerRef = null;
        long startLength = targetFile.length();
        try
        {
            DatabaseMetadataReturned metaData = si.getDatabaseBackupMetaData();
            // The metadata list is examined only when the return code is 1. Any other code dumps
            // from location 1 through the fallback loop.
            if (metaData.getReturnCode().getValue() == 1)
            {
                // If no entry has location 1, this stays 0, and only a location-2 entry with
                // generation 0 can then match.
                long primaryGenNumber = 0;
                SpecificDatabaseMetadata[] metaDataArray = metaData.getDatabaseData().getMetaDataList();
                for (SpecificDatabaseMetadata databaseMetaData : metaDataArray)
                {
                    // If dataBase on Disk exists
                    if ((databaseMetaData.getDbLocation().getValue() == 1))
                    {
                        // If several entries report location 1, the last one's generation number
                        // is used.
                        primaryGenNumber = databaseMetaData.getDbGenNumber();
                    }
                }
                // This second pass needs the generation number from the completed first pass, so
                // the two loops cannot be merged into one.
                for (SpecificDatabaseMetadata databaseMetaData : metaDataArray)
                {
                    // If dataBase on Cache exist and status is optimal
                    if (databaseMetaData.getDbLocation().getValue() == 2 && databaseMetaData.getDbStatus().getValue() == 1)
                    {
                        // Check for database isStale value
                        if (databaseMetaData.getDbGenNumber() == primaryGenNumber)
                        {
                            controllerRef = databaseMetaData.getControllerRef();
                            validOnBoard = true;
                            // The first location-2 entry with status 1 and the same generation
                            // wins.
                            break;

                        }

                    }
                }
                if (controllerRef != null && validOnBoard == true)
                {
                    Trace.getComponent(114).println(Level.INFO, "Database dump from OnBoard");
                    // Location 2 with diagnostic type 2, on exactly the controller that owns the
                    // matching entry.
                    DBMUtils.createDBMFile(targetFile, si, 2, 2, si.getStorageArrayInfo().getControllerInfoFor(controllerRef));
                }               
                else
                {
                    Trace.getComponent(114).println(Level.SEVERE, "Database dump from OnBoard did not occur as there is no valid controller ref availabe");
                    // There is no matching location-2 entry, so the dump comes from location 1 on
                    // whichever controller accepts it first.
                    DBMUtils.createDBMFile(targetFile, si, 1, 2);
                }
            }
            else
            {
                Trace.getComponent(114).println(Level.INFO, "Database dump from primary");
                DBMUtils.createDBMFile(targetFile, si, 1, 2);
            }
        }
        catch (ManagementOperationFailedException ex)
        {
            // This also catches failures from the createDBMFile calls inside the try, not only
            // from the metadata query. Each one triggers one more dump from location 1, and a
            // failure in that retry propagates.
            Trace.getComponent(114).println(Level.SEVERE, "Error occured while retrieving database metadata: {0}", ex.getMessage());
            // Drop any chunks written by the failed attempt so the retry starts from the original
            // file content.
            try
            {
                RandomAccessFile raf = new RandomAccessFile(targetFile, "rw");
                try
                {
                    raf.setLength(startLength);
                }
                finally
                {
                    raf.close();
                }
            }
            catch (IOException ioe)
            {
                Trace.getComponent(114).printStackTrace(Level.SEVERE, ioe);
                throw ex;
            }
            Trace.getComponent(114).println(Level.INFO, "Database dump from primary");
            DBMUtils.createDBMFile(targetFile, si, 1, 2);
        }

    }

    /**
     * Retrieve Database and store into a file
     *
     * @param targetFile - a file to be passed for retrieved data
     * @param si         - Storage Array Facade
     * @param ctlInfo    - Controller Info
     *
     * @return File
     *
     * @throws ManagementOperationFailedException
     *
     * @throws ChecksumException
     */
    public static File retrieveDatabase(File targetFile, StorageArrayFacade si, ControllerInfo ctlInfo) throws ManagementOperationFailedException, ChecksumException
    {

        FileOutputStream fos = null;
        try
        {
            // The file is opened for append, so earlier content stays and new chunks go after it.
            fos = new FileOutputStream(targetFile, true);
            writeDBMData(fos, si, ctlInfo);
        }
        catch (IOException e)
        {
            // IOException is logged and reported as a failed dump. Management and checksum
            // exceptions pass through after the stream is closed.
            Trace.getComponent(114).printStackTrace(Level.SEVERE, e);
            throw new ChecksumException("Unable to store retrieved database data: " + e.getMessage());
        }
        finally
        {
            if (fos != null)
            {
                FileUtilities.closeOutputStream(fos);
                fos = null;
            }
        }
        return targetFile;

    }

    /**
     * Continue retrieving data and store them into File until finished
     *
     * @param os      - outputStream to copy data to
     * @param si      - Storage Array Facade
     * @param ctlInfo - Controller Info
     */
    public static void writeDBMData(OutputStream os, StorageArrayFacade si, ControllerInfo ctlInfo) throws ManagementOperationFailedException, IOException, ChecksumException
    {
        /* whether retrieve finished */
        boolean isFinished = false;
        /* start from 0 */
        int sequenceNum = 0;
        /* CRC to be calculated */
        CRC32 crc32 = new CRC32();
        // Stays null unless the last chunk is at least 4 bytes long.
        byte[] baCRCData = null;


        /* continue retrieve command until finished */
        while (!isFinished)
        {
            // The next sequence number comes from the controller's reported number plus one, not
            // from a local counter.
            RawDataRetrieveResult result = si.continueRawDBMRecDataRetrieve(ctlInfo, sequenceNum);

            byte[] chunkData = result.getInfo().getDetails().getDbmRec().getChunkData();
            // Every byte is written before the checksum is known, including the trailing CRC, so a
            // file that fails the check is already fully written.
            os.write(chunkData);

            sequenceNum = result.getInfo().getThisSequenceNumber() + 1;
            isFinished = result.getInfo().getLastChunk();

            if(isFinished)
            {
                // The last 4 bytes of the final chunk are the stored CRC and are excluded from the
                // calculation. For example, in a 100-byte last chunk, bytes 0..95 are fed to the
                // CRC and bytes 96..99 are kept for comparison.
                if(chunkData.length >= CRC32_BYTE_COUNT)
                {
                    crc32.update(chunkData, 0, chunkData.length - CRC32_BYTE_COUNT);
                    baCRCData = new byte[CRC32_BYTE_COUNT];
                    System.arraycopy(chunkData, chunkData.length - baCRCData.length, baCRCData, 0, baCRCData.length);
                }
            }
            else
            {
                crc32.update(chunkData);
            }
        }

        // The computed CRC is laid out little-endian to compare byte for byte. For example,
        // 0x12345678 becomes 78 56 34 12.
        if(baCRCData != null)
        {
            // define a buffer of size 4
            java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(CRC32_BYTE_COUNT);
            // controller returns little endian numbers
            buffer.order(java.nio.ByteOrder.LITTLE_ENDIAN);

            /*
             * value is a long but only lower 32 bits are relevant, need to truncate off the
             * sign bit
             */
            buffer.putInt((int)crc32.getValue());
            byte[] calculatedCRC = buffer.array();

            if(!Arrays.equals(baCRCData, calculatedCRC))
            {
                throw new ChecksumException(MessageFormat.format(
                        "Calculated CRC {0} does not match data CRC {1}", Convert.toHex(calculatedCRC), Convert.toHex(baCRCData)));
            }
        }
        else
        {
            // A final chunk shorter than 4 bytes always fails, even though its data has already
            // been written.
            throw new ChecksumException("Unable to calculate CRC.  Last chunk not of sufficient size.");
        }
    }

    /**
     * Creates an DBM File name by adding the current system time
     *
     * @param basePath prefix of the file name
     *
     * @param storageArrayName name of the storage array
     *
     * @return File name, or null if the prefix is not the retrieved records prefix
     */
    public static String getFileName(String basePath, String storageArrayName)
    {
        String fileName = null;
        String dmbExtension = DBM_EXTENSION;


        // Get the current date
        Date date = Calendar.getInstance().getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORAMT_STRING);
        String dateString = dateFormat.format(date);

        // Only this exact, case-sensitive prefix yields a name. For example, "RetrievedRecords_" +
        // "Array1" + "_" + timestamp + ".dbm". Any other prefix returns null.
        if (basePath.equals("RetrievedRecords_"))
        {
            fileName = basePath + storageArrayName + DASH_SEPERATOR + dateString + dmbExtension;
        }
        else
        {
            fileName = null;
        }
        return fileName;

    }

    /**
     * Creates a single zip file having all files
     *
     * @param fos Zip Name
     * @param dbfiles Files to be added to zip
     *
     *
     */
    public static void createZipEntry(FileOutputStream fos, File[] dbfiles)
    {
        ZipOutputStream zos = null;
        FileInputStream in = null;
        int bytesRead = -1;

        // Create a buffer for reading from the files
        byte[] buf = new byte[BUFFER_SIZE];

        // This wraps the caller's stream. Closing it at the end also closes fos.
        zos = new ZipOutputStream(fos);
        for (File file : dbfiles)
        {
            // Null, missing, directory and unreadable entries are skipped without any log.
            if (file == null || !file.exists() || !file.isFile() || !file.canRead())
            {
                continue;
            }

            try
            {
                in = new FileInputStream(file);
                // The entry name is the base name only. Two files with the same name in different
                // directories make putNextEntry throw, which is logged, and the second file is
                // skipped.
                ZipEntry zipEntry = new ZipEntry(file.getName());
                // The size is declared up front. If the file changes length while it is copied,
                // closeEntry throws and the error is logged.
                zipEntry.setSize(file.length());
                zipEntry.setTime(file.lastModified());
                zos.putNextEntry(zipEntry);
                while ((bytesRead = in.read(buf)) > -1)
                {
                    zos.write(buf, 0, bytesRead);
                }

                zos.closeEntry();
                in.close();

            }
            catch (IOException e)
            {
                // A failure on one file is logged, and the remaining files are still added.
                Trace.getComponent(114).println(Level.SEVERE, "Error creatingstream for the Zip " + e.getMessage());
            }
        }
        try
        {
            if (zos != null)
            {
                zos.close();
            }
        }
        catch (IOException e)
        {
            Trace.getComponent(114).println(Level.SEVERE, "Error closingstream for the Zip " + e.getMessage());
        }


    }

    /**
     * Get the Database Location  from its string name
     *
     * @param location - Database Location in String
     *
     */
    public static int getDbmDatabaseLocation(String location)
    {
        // Comparison is case-insensitive against localized strings. Any unrecognized text maps to
        // 1, the same as on-disk.
        if (location.equalsIgnoreCase(Resource.getString("DBM_DATABASE_ON_BOARD")))
        {
            return 2;
        }
        else if ((location.equalsIgnoreCase(Resource.getString("DBM_DATABASE_ON_DISK"))))
        {
            return 1;
        }
        else
        {
            return 1;
        }

    }

    /**
     * Get the Database Location String from Database Location Value
     *
     * @param location - Database Location value
     *
     * @return String
     */
    public static String getDbmDatabaseLocation(int location)
    {
        // Unknown values are logged and yield an empty string instead of throwing.
        switch (location)
        {
        case 1:
        {
            return Resource.getString("DBM_LOCATION_DACSTORE_DISKS");
        }

        case 2:
        {
            return Resource.getString("DBM_LOCATION_DACSTORE_CACHE");
        }
        default:
        {
            Trace.getComponent(114).println(Level.SEVERE, "Invalid Database location {0}", location);
        }
        }
        return "";
    }

    /**
     * Get the Database Status String from Database Status Value
     *
     * @param status - Database Status
     * @return String Database Status Value
     */
    public static String getDatabaseStatus(int status)
    {
        // Values outside 0..6 are logged and return an empty string.
        switch (status)
        {
        case 0:
        {
            return Resource.getString("DATABASE_STATUS_UNKNOWN");
        }
        case 1:
        {
            return Resource.getString("DATABASE_STATUS_OPTIMAL");
        }
        case 2:
        {
            return Resource.getString("DATABASE_STATUS_STALE");
        }
        case 3:
        {
            return Resource.getString("DATABASE_STATUS_MISMATCH");
        }
        case 4:
        {
            return Resource.getString("DATABASE_STATUS_INVALID");
        }
        case 5:
        {
            return Resource.getString("DATABASE_STATUS_FROZEN");
        }
        case 6:
        {
            return Resource.getString("DATABASE_STATUS_EMPTY");
        }
        default:
        {
            Trace.getComponent(114).println(Level.SEVERE, "Invalid Database status {0}", status);
        }
        }
        return "";
    }

    /**
     * Get the Database Access Mode String from Database Access Mode Value
     *
     * @param accessMode - Database Access Mode Value
     * @return String Database Access Mode
     */
    public static String getDatabaseAccessMode(int accessMode)
    {
        // Values outside 0..4 are logged and return an empty string.
        switch (accessMode)
        {
        case 0:
        {
            return Resource.getString("DATABASE_ACCESS_MODE_UNKNOWN");
        }
        case 1:
        {
            return Resource.getString("DATABASE_ACCESS_MODE_OFFLINE");
        }
        case 2:
        {
            return Resource.getString("DATABASE_ACCESS_MODE_READ_ONLY");
        }
        case 3:
        {
            return Resource.getString("DATABASE_ACCESS_MODE_READ_WRITE");
        }
        case 4:
        {
            return Resource.getString("DATABASE_ACCESS_MODE_RECOVERY_MODE");
        }

        default:
        {
            Trace.getComponent(114).println(Level.SEVERE, "Invalid Database access mode {0}", accessMode);
        }
        }
        return "";
    }

    /**
     * Check whether diagnostic type is mirror
     *
     * @param diagnosticType Diagnostic string
     *
     * @return true if mirror or false
     */
    public static boolean isMirrorDiagnosticType(String diagnosticType)
    {
        // Case-insensitive match against the localized mirror label.
        if (diagnosticType.equalsIgnoreCase(Resource.getString("DBM_DIAGNOSTIC_TYPE_MIRROR")))
        {
            return true;
        }
        return false;
    }
}
