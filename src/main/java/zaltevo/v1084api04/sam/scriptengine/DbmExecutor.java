/*
 * Runs the script commands that save, load and describe a controller database image for a storage
 * array. Saving asks DBMUtils to write the image next to the target, zips it and deletes the loose
 * copy. Loading resolves a .dbm or zipped image, reads it into 1 MB chunks and drives a
 * start-then-continue raw restore through the facade. The validator command reads header and
 * trailer fields from an image and writes them, with controller serial numbers, to an XML file.
 * Failures are reported through ExecutorUtils.handleError, using message arguments built in shared
 * reusable arrays.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.advanced.gathersupportdata.ChecksumException;
import zaltevo.v1084api04.sam.advanced.gathersupportdata.DBMUtils;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.JALReturnCode;
import zaltevo.v1084api04.sam.jal.JALUtil;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.sam.util.SamUtilities;
import zaltevo.v1084api04.shared.FileUtilities;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.DbmDatabaseLocation;
import zaltevo.v1084api04.symbol.DbmRecConfigType;
import zaltevo.v1084api04.symbol.DbmRecRestoreChunkDetails;
import zaltevo.v1084api04.symbol.DbmRecRestoreStartDetails;
import zaltevo.v1084api04.symbol.RawDataRestoreChunkDetails;
import zaltevo.v1084api04.symbol.RawDataRestoreContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRestoreResult;
import zaltevo.v1084api04.symbol.RawDataRestoreStartDesc;
import zaltevo.v1084api04.symbol.RawDataRestoreStartDetails;
import zaltevo.v1084api04.symbol.RawDataTransferType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Instances keep the facade, parser and ExecutorUtils passed in and report each failure through
 * handleError, adding the parser's current script line number to most messages.
 */
public class DbmExecutor {

    /**
     * Chunk size of 1,048,576 bytes. The load read buffer, the chunk count in getSequenceCount and
     * the single buffer sent by the location-based restore all use it.
     */
    private final long DBM_IMAGE_BUFFER_SIZE = 1024 * 1024;

    // file name suffixes
    private final String LOWER_CASE_XML_SUFFIX = ".xml";

    /**
     * An upper-case form is needed because the XML suffix test does not lower-case the name. The
     * zip and dbm tests do lower-case it, so one lower-case constant each serves them.
     */
    private final String UPPER_CASE_XML_SUFFIX = ".XML";
    private final String ZIP_SUFFIX = ".zip";
    private final String DBM_SUFFIX = ".dbm";

    StorageArrayFacade m_Facade;
    StorageArrayInfo m_SArrayInfo;

    private ExecutorUtils m_ExecutorUtils;
    /**
     * Holds the message most recently built for handleError; each error path overwrites it.
     */
    private String m_ErrorString;
    private ScriptParser m_Parser;
    private PrintWriter m_Out;
    /**
     * Set by getDBMImageFile: true when the image came out of a zip archive, so that
     * loadDbmDatabase knows to delete the extracted copy after reading it. Its value belongs to
     * the most recent getDBMImageFile call.
     */
    private boolean m_IsDBMZipFile;

    /**
     * Argument arrays reused by the MessageFormat calls that take one or two placeholders. Each
     * use overwrites their slots, so their contents matter only until that format call returns.
     */
    private Object[] m_OneArgument;
    private Object[] m_TwoArguments;

    /**
     * Allocates the reusable argument arrays once, wraps the writer in an auto-flushing
     * PrintWriter and reads the array info from the facade at construction time.
     */
    DbmExecutor(StorageArrayFacade facade, ScriptParser parser, Writer out, ExecutorUtils executorUtils) {
        m_ExecutorUtils = null;
        m_ErrorString = null;
        m_Parser = null;
        m_Out = null;
        m_IsDBMZipFile = false;

        m_OneArgument = new Object[1];
        m_TwoArguments = new Object[2];

        m_Facade = facade;
        m_Out = new PrintWriter(out, true);
        m_Parser = parser;
        m_ExecutorUtils = executorUtils;
        m_SArrayInfo = m_Facade.getStorageArrayInfo();
    }

    /**
     * Swaps the output target; the new PrintWriter flushes on each println, just as the one built
     * in the constructor does.
     */
    void setWriter(Writer out) {
        m_Out = null;
        m_Out = new PrintWriter(out, true);
    }

    /**
     * Picks the optional settings out of the parsed attributes: type 308 gives the content type,
     * 306 the location and 130 the controller id. Unknown types are ignored and a repeated type
     * keeps its last value. Anything not supplied stays -1 or null, so the worker overload falls
     * back to its defaults.
     */
    void saveDbmDatabase(String fileName, Vector<Attribute> attrs) throws ScriptException {
        int contentType = -1;
        String location = null;
        String controllerId = null;
        Iterator<Attribute> it = attrs.iterator();
        while(it.hasNext()) {
            Attribute attr = it.next();
            switch(attr.getAttributeType()) {
                case 308:
                    IntegerAttributeValuePair iavp = (IntegerAttributeValuePair)attr;
                    contentType = iavp.getValue();
                    break;
                case 306:
                    StringAttributeValuePair savp = (StringAttributeValuePair)attr;
                    location = savp.getValue();
                    break;
                case 130:
                    savp = (StringAttributeValuePair)attr;
                    controllerId = savp.getValue();
                    break;
            }
        }
        saveDbmDatabase(fileName, location, controllerId, contentType);
    }

    /**
     * Retrieves the database image into a temporary file in the target's directory and zips it to
     * fileName. A named controller must match a slot name, ignoring case, or the command fails
     * before any file is touched. Content type -1 keeps the default of 2, and a null location
     * keeps source 1.
     */
    void saveDbmDatabase(String fileName, String location, String controllerId, int contentType) throws ScriptException {
        FileOutputStream fout = null;
        File dbmImageFile = null;
        ControllerInfo controller = null;
        int dbRecSource = 1;
        int dbRecConfigType = 2;
        // Check the controller id that was specified.
        if (controllerId != null) {
            ControllerInfo controllers[] = m_Facade.getStorageArrayInfo().getControllerInfos();
            for(ControllerInfo cinfo : controllers) {
                if (cinfo.getControllerSlotName().equalsIgnoreCase(controllerId)) {
                    controller = cinfo;
                    break;
                }
            }
            if(controller == null) {
                m_ErrorString = Resource.getString("ERROR_CONTROLLER_ID_MESSAGE");
                // Exit immediately
                m_ExecutorUtils.handleError(6, m_ErrorString, null);
                return;
            }
        }
        if (contentType != -1) {
            dbRecConfigType = contentType;
            Trace.getComponent(15).println(Level.INFO , "Database Content Type Value:"
                    , contentType);
        }
        if (location != null) {
            // The location name is mapped to its numeric source by DBMUtils; the trace that
            // follows logs the name, not the mapped value.
            dbRecSource = DBMUtils.getDbmDatabaseLocation(location);
            Trace.getComponent(15).println(Level.INFO, "Database Loaction Type Value:"
                    , location);
        }
        // Example: 'backup' becomes 'backup.zip', while 'Backup.ZIP' is kept as it is because the
        // check lower-cases the name.
        if (!fileName.toLowerCase().endsWith(ZIP_SUFFIX)) {
            fileName += ZIP_SUFFIX; // Add .zip for the record zip file
        }
        Trace.getComponent(15).println(Level.INFO, "Getting file name for DBM image");
        // Get the DBM record file name.
        String dbmImageFileName = DBMUtils.getFileName("RetrievedRecords_",
                SamUtilities.byteToString(m_Facade.getStorageArrayInfo().getWorldWideName(), false));
        // The temporary image sits in the zip's parent directory. For a bare name like
        // 'backup.zip', getParent is null, and File(null, name) resolves the name against the
        // working directory.
        dbmImageFile = new File((new File(fileName)).getParent(), dbmImageFileName);
        Trace.getComponent(15)
             .println(Level.INFO, "Using name: {0} for DBM image",dbmImageFileName);
        try {
            Trace.getComponent(15).println(Level.INFO, "Retrieving the DBM image");
            if (controllerId == null) {
                // Without a controller id, the overload that takes no controller argument is
                // called.
                DBMUtils.createDBMFile(dbmImageFile, m_Facade, dbRecSource, dbRecConfigType);
            }
            else {
                DBMUtils.createDBMFile(dbmImageFile, m_Facade, dbRecSource, dbRecConfigType, controller);
            }
            Trace.getComponent(15).println(Level.INFO, "Completed retrieving the DBM image");

            // Write the DBM image to zip file.
            fout = new FileOutputStream(fileName);
            // Opening the zip only after the image is retrieved means a retrieval failure creates
            // no zip. The entry inside the zip takes the temporary image's own name.
            createZipEntry(fout, dbmImageFile);
        }
        catch (ManagementOperationFailedException moe) {
            Trace.getComponent(15).println(Level.SEVERE,
                    "Error occured while retrieving DBMimage: {0}", moe.getErrorString());
            // The message template receives the script line number, and the facade's error text is
            // appended after it.
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_COMMAND_EXECUTION_FAILED"), new Integer(m_Parser.getLine()));
            m_ErrorString += moe.getErrorString();
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        }
        catch (ChecksumException ce) {
                Trace.getComponent(15).println(Level.SEVERE,
                        "Checksum error occured while retrieving DBM image: {0}", ce.getMessage());
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_COMMAND_EXECUTION_FAILED"), new Integer(m_Parser.getLine()));
            m_ErrorString += ce.getMessage();
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        }
        catch (IOException ioe) {
            // Covers failures opening or writing the zip. Here the message is the plain open-file
            // error, without a line number.
            Trace.getComponent(15).println(Level.SEVERE,"Error creating the zip file: {0}",fileName);
            Trace.getComponent(15).println(Level.SEVERE,"Exception: {0}",ioe.getMessage());
            m_ErrorString = Resource.getString("ERROR_OPEN_FILE_MESSAGE");
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        }
        finally {
            // Runs on every exit, including success. The loose image is deleted because its bytes
            // now live inside the zip, and fout is closed as well.
            if (dbmImageFile != null) {
                dbmImageFile.delete();
            }
            if (fout != null) {
                FileUtilities.closeOutputStream(fout);
            }
        }
    }

    /**
     * Same attribute scan as the save overload, but the location comes in as an argument, so only
     * type 308 (content type) and 130 (controller id) are read here.
     */
    void loadDbmDatabase(String dbmFile, String validatorId, String location, Vector<Attribute> attrs) throws ScriptException {
        int contentType = -1;
        String controllerId = null;

        Iterator<Attribute> it = attrs.iterator();
        while(it.hasNext()) {
            Attribute attr = it.next();
            switch(attr.getAttributeType()) {
                case 308:
                    IntegerAttributeValuePair iavp = (IntegerAttributeValuePair) attr;
                    contentType = iavp.getValue();
                    break;
                case 130:
                    StringAttributeValuePair savp = (StringAttributeValuePair)attr;
                    controllerId = savp.getValue();
                    break;
            }
        }
        loadDbmDatabase(dbmFile, validatorId, location, controllerId, contentType);
    }

    /**
     * Restores a database image to the array in two stages: a start descriptor announces the
     * image, then continue calls send it chunk by chunk. The controller is the one named by
     * controllerId or, when none is named, the first controller reporting status value 1 after a
     * refresh. A non-null location restores from a named database location instead, and
     * dbmFileName is then not read.
     */
    void loadDbmDatabase(String dbmFileName, String validatorId, String location, String controllerId,
            int contentType) throws ScriptException {
        ControllerInfo controller = null;
        ControllerInfo controllers[];
        FileInputStream fin = null;
        byte[][] inputDataBuff = null;
        byte[] tmpBuff = null;
        int imageFileSize = 0;
        int datalen = 0;
        int finalSequenceValue = 0;
        // Default source location type
        int dbRecSourceType = 3;
        // Default content type
        int dbRecConfigType = 2;

        if (contentType != -1) {
            dbRecConfigType = contentType;
            Trace.getComponent(15).println(Level.INFO , "Database Content Type Value:"
                    , contentType);
        }

        if (controllerId != null) {
            controllers = m_Facade.getStorageArrayInfo().getControllerInfos();
            for(ControllerInfo cinfo : controllers) {
                if (cinfo.getControllerSlotName().equalsIgnoreCase(controllerId)) {
                    controller = cinfo;
                    break;
                }
            }
            if(controller == null) {
                m_ErrorString = Resource.getString("ERROR_CONTROLLER_ID_MESSAGE");
                // Exit immediately
                m_ExecutorUtils.handleError(6, m_ErrorString, null);
                return;
            }
        } else {
            // Find a controller in Optimal state.
            // Refresh the facade & array.
            m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
            // The refresh runs first so that the status checked here reflects the array now,
            // rather than when the facade was last read.
            for(ControllerInfo c : m_Facade.getStorageArrayInfo().getControllerInfos()) {
                if (c.getStatus().getValue() == 1) {
                    controller = c;
                    break;
                }
            }
            if (controller == null) {
                Trace.getComponent(15)
                     .println(Level.SEVERE, "Unable to find a controller inOPTIMAL state for restore DBM DB operaiton");
                m_ErrorString = Resource.getString("SE_ERROR_NO_CONTROLLER_IN_OPTIMAL_STATE");
                m_ExecutorUtils.handleError(2, m_ErrorString, null);
                return;
            }
        }

        RawDataRestoreResult result;
        // Set the type of source location to binary image file or defined cache DB name
        if (location != null) {
            int dbmDbLoc = DBMUtils.getDbmDatabaseLocation(location);
            Trace.getComponent(15).println(Level.INFO, "Database Loaction Type Value:"
                    , dbmDbLoc);
            // Location branch: the start descriptor carries size 0 and the mapped location, then
            // one continue call sends a freshly allocated 1 MB buffer as sequence 0, with 0 also
            // as the final sequence.
            RawDataRestoreStartDesc dbmRecStartInfo = createStartRestoreDescriptor(imageFileSize, validatorId,
                    dbmDbLoc, dbRecConfigType, controller);
            // A null result means the start failed and was already reported.
            if ((result = executeStartRawDataRestore(controller, dbmRecStartInfo)) == null) {
                return;
            }
            // datalen 1 together with final sequence 0 makes executeContinueRawRestore loop
            // exactly once.
            datalen = 1;
            int tmpSeqNum = 0;
            byte[][] tmpBuff1 = new byte[1][];
            tmpBuff1[0] = new byte[(int)DBM_IMAGE_BUFFER_SIZE];
            executeContinueRawRestore(result, datalen, tmpBuff1, tmpSeqNum, controller);
            return;
        } else {
            // Resolves the argument to a readable .dbm path, extracting it from a zip if needed;
            // null means the error has already been reported.
            String dbmFileFromArchive = getDBMImageFile(dbmFileName);
            if (dbmFileFromArchive == null) {
               return;
            }
            File dbmImageFileFromArchive = new File(dbmFileFromArchive);

            String dbmFileName1 = dbmFileFromArchive;
            // If this check fails, the read is skipped. imageFileSize and datalen then stay 0, so
            // the restore below starts with size 0 and sends no chunks.
            if (dbmImageFileFromArchive != null &&
                dbmImageFileFromArchive.exists() &&
                dbmImageFileFromArchive.isFile()&&
                dbmImageFileFromArchive.canRead()) {
                try {
                    fin = new FileInputStream(dbmImageFileFromArchive);
                    imageFileSize = (int)dbmImageFileFromArchive.length();
                    //
                    // Get the number of byte streams of the file.
                    // The max size of the buffer will be 1048576 bytes
                    //
                    datalen = getSequenceCount(imageFileSize);
                    // Set the final sequence value (datalen -1)
                    finalSequenceValue = datalen - 1;
                    // Initialize the inputDataBuff array
                    inputDataBuff = new byte[datalen][];
                    // Worked example: a 2,500,000-byte image gives datalen 3 and final sequence 2.
                    // When each read returns a full buffer, chunks 0 and 1 hold 1,048,576 bytes
                    // each and chunk 2 holds the remaining 402,848.
                    int sequenceCount = 0;
                    // Create the input file byte array buffer
                    tmpBuff = new byte[(int)DBM_IMAGE_BUFFER_SIZE];
                    // Read the input DBM image file to the tmpBuff, up to 1MB per read
                    int readBytes = fin.read(tmpBuff);
                    while(readBytes != -1) {
                        // A new array of exactly readBytes is made per read because tmpBuff is
                        // reused. Storing tmpBuff itself would leave every slot pointing at the
                        // last read's bytes.
                        inputDataBuff[sequenceCount] = new byte[readBytes];
                        // Copy the contents of tmpBuff to inputDataBuff[sequenceCount]
                        System.arraycopy(tmpBuff, 0, inputDataBuff[sequenceCount], 0,  readBytes);
                        sequenceCount++;
                        readBytes = fin.read(tmpBuff);
                    }
                } catch (IOException ioe) {
                    Trace.getComponent(15).printStackTrace(Level.SEVERE, ioe);
                    // The file name in the message is the resolved image path, which for a zip is
                    // the name of the extracted copy.
                    m_TwoArguments[0] = dbmFileName1;
                    m_TwoArguments[1] = new Integer(m_Parser.getLine());
                    m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_READING_DBM_DB_FILE"),
                                                         m_TwoArguments);
                    m_ExecutorUtils.handleError(2, m_ErrorString, null);
                    return;
                }
                finally {
                    // Close the input stream
                    FileUtilities.closeInputStream(fin);
                    // Remove the temporary image file extracted from the zip file
                    if (m_IsDBMZipFile) {
                        // m_IsDBMZipFile was set by the getDBMImageFile call above, so only an
                        // extracted copy is deleted; a user-supplied .dbm file is left alone. The
                        // bytes are already held in inputDataBuff.
                        dbmImageFileFromArchive.delete();
                    }
                }
            }
            // File branch: the start descriptor carries the byte length and the default source
            // type 3. The chunks then go out with sequence numbers 0 through datalen - 1.
            RawDataRestoreStartDesc dbmRecStartInfo = createStartRestoreDescriptor(imageFileSize, validatorId,
                    dbRecSourceType, dbRecConfigType, controller);
            if ((result = executeStartRawDataRestore(controller, dbmRecStartInfo)) == null) {
                return;
            }
            executeContinueRawRestore(result, datalen, inputDataBuff, finalSequenceValue, controller);
        }
    }

    /**
     * Writes inputFile as the single entry of a zip on fout, copying 1 KB at a time and keeping
     * the file's size and modification time in the entry. Closing the zip stream also closes fout.
     * If inputFile is missing or unreadable, nothing is written.
     */
    private void createZipEntry(FileOutputStream fout, File inputFile) throws IOException {
        FileInputStream fin = null;
        ZipOutputStream zipOutputStream = new ZipOutputStream(fout);
        byte[] buff = new byte[1024];
        int len = 0;
        if (inputFile != null && inputFile.exists() && inputFile.isFile() && inputFile.canRead()) {
            // Open the file to be zipped
            fin = new FileInputStream(inputFile);
            // Should be name (label) of a file, to be stored in the zip file.
            ZipEntry zipEntry = new ZipEntry(inputFile.getName());
            zipEntry.setSize(inputFile.length());
            zipEntry.setTime(inputFile.lastModified());
            zipOutputStream.putNextEntry(zipEntry);
            // The loop ends when read returns -1 at end of file; each pass writes only the len
            // bytes actually read.
            while ((len = fin.read(buff)) > -1) {
                zipOutputStream.write(buff, 0, len);
            }
            zipOutputStream.closeEntry();
            fin.close();
            zipOutputStream.close();
        }
    }

    /**
     * Returns a path to a valid .dbm image for the given name, or null after reporting an error.
     * The name is first tested as a .dbm image, with the parser appending .dbm if it is missing.
     * Failing that, the name is treated as a zip: its first entry is extracted to the working
     * directory and that copy is tested. Example: 'backup' is tried as 'backup.dbm', then as
     * 'backup.zip'; 'backup.zip' is tried as 'backup.zip.dbm', then opened as 'backup.zip'.
     */
    private String getDBMImageFile(String dbmFileNameLocation) throws ScriptException {
        boolean isExceptionCaught = false;
        DbmImageFileParser dbmImageFileParser = null;
        String dbmFile = null;
        // Parse the specified file to determine if it is a valid dbm binary image file
        dbmImageFileParser = new DbmImageFileParser(dbmFileNameLocation);
        boolean isValidDbmImageFile = dbmImageFileParser.isValidDbmImageFile();
        String fileName = dbmFileNameLocation;
        if (isValidDbmImageFile) {
            // Matches the suffixed name the parser actually tested, so the returned path names the
            // file that passed.
            if( !fileName.toLowerCase().endsWith(DBM_SUFFIX)) {
                fileName = fileName + DBM_SUFFIX; // Check and Add it if the file extension is missing
            }
            dbmFile = fileName;
            m_IsDBMZipFile = false;
        } else {
            if (!fileName.toLowerCase().endsWith(ZIP_SUFFIX)) {
                fileName += ZIP_SUFFIX; // Add it
            }
            try {
                // Extract the DBM image from zip file and store in the output file specified
                dbmFile = getDbmImageFileName(fileName);
                // A null name means the zip had no entries to extract.
                if (dbmFile == null) {
                    Trace.getComponent(15)
                         .println(Level.SEVERE,
                                  "Error extracting the DBM DB image from file {0}", fileName);
                    isExceptionCaught = true;
                }
                else {
                    m_IsDBMZipFile = true;
                    // The parser appends .dbm to the name it tests, so an extracted entry whose
                    // name lacks that suffix is checked under the suffixed name.
                    dbmImageFileParser = new DbmImageFileParser(dbmFile);
                    isValidDbmImageFile = dbmImageFileParser.isValidDbmImageFile();
                }
            } catch (IOException ioe) {
                Trace.getComponent(15).printStackTrace(Level.SEVERE, ioe);
                isExceptionCaught = true;
            } catch (IllegalArgumentException iae) {
                Trace.getComponent(15).printStackTrace(Level.SEVERE, iae);
                isExceptionCaught = true;
            }
            if (isExceptionCaught) {
                m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_READING_DBM_DB_FILE"),
                                                     fileName,
                                                     new Integer(m_Parser.getLine()));
                m_ExecutorUtils.handleError(2, m_ErrorString, null);
                return null;
            }
        }
        // Reached only for a zip whose extracted content fails the header check. The extracted
        // copy is deleted before the error is reported.
        if (!isValidDbmImageFile) {
            if (m_IsDBMZipFile) {
                (new File(dbmFile)).delete();
            }
            Trace.getComponent(15)
                 .println(Level.SEVERE, "Invalid DBM DB file {0} specified", fileName);
            m_TwoArguments[0] = fileName;
            m_TwoArguments[1] = new Integer(m_Parser.getLine());
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_INVALID_DBM_FILE"),m_TwoArguments);
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return null;
        }

        return dbmFile;
    }

    /**
     * Builds the start descriptor. The DBM record details hold the total size, validator bytes,
     * source location and content type; they are wrapped in transfer details of type 3 and
     * addressed to the chosen controller's reference.
     */
    private RawDataRestoreStartDesc createStartRestoreDescriptor(int imageSize, String validatorId, int recSourceType
            , int configType, ControllerInfo selectedController) {
        //
        // Create the (Raw) Start Restore Descriptor
        //
        RawDataRestoreStartDesc dbmRecStartInfo = null;
        RawDataTransferType rdst = null;
        DbmRecRestoreStartDetails dbmRec = null;
        RawDataRestoreStartDetails rdstDetails = null;
        // Create a DbmRecRestoreStartDetails object
        dbmRec = new DbmRecRestoreStartDetails();
        // Set total image buffer size
        dbmRec.setTotalImageSize(imageSize);
        // A null validator id is replaced by a single space before hexStringToBytes converts it.
        if (validatorId == null) {
            validatorId = " ";
        }
        // set the validator id to dbmRec
        dbmRec.setValidator(SamUtilities.hexStringToBytes(validatorId));
        // Set the source Location
        dbmRec.setSourceLocation(new DbmDatabaseLocation(recSourceType));
        // Set the content type
        dbmRec.setConfigType(new DbmRecConfigType(configType));
        // Create a RawDataRestoreStartDetails object
        rdstDetails = new RawDataRestoreStartDetails();
        // Set the transfer type
        rdst = new RawDataTransferType(3);
        rdstDetails.setRawDataTransferType(rdst);
        rdstDetails.setDbmRec(dbmRec);
        // Create a RawDataRestoreStartDesc object
        dbmRecStartInfo = new RawDataRestoreStartDesc();
        dbmRecStartInfo.setControllerRef(selectedController.getControllerRef());
        dbmRecStartInfo.setDetails(rdstDetails);

        return dbmRecStartInfo;
    }

    /**
     * Sends the start request. A facade exception is reported and turned into null, so callers can
     * stop with a single null check. A result with a failing return code passes through unchanged;
     * executeContinueRawRestore checks that code.
     */
    private RawDataRestoreResult executeStartRawDataRestore(ControllerInfo selectedController
            , RawDataRestoreStartDesc dbmRecStartInfo) throws ScriptException {
        RawDataRestoreResult result = null;

        try {
            result = m_Facade.startRawDataRestore(selectedController, dbmRecStartInfo);
        }
        catch (ManagementOperationFailedException moe) {
            Trace.getComponent(15)
                 .println(Level.SEVERE, "Exception occured while starting" + "DBM restore: {0}", moe.getErrorString());
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_COMMAND_EXECUTION_FAILED")
                                                 , new Integer(m_Parser.getLine()));
            m_ErrorString += moe.getErrorString();
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return null;
        }
        return result;
    }

    /**
     * Sends the image chunks only if the start result's return code is 1; otherwise that code is
     * translated through JALUtil and reported. Chunk i goes out with sequence number i and the
     * shared final sequence number. The first failing return code or facade exception stops the
     * loop, so later chunks are not sent. The completion note goes to handleWarning only after all
     * datalen chunks succeed; with datalen 0 it is issued without any chunk being sent.
     */
    private void executeContinueRawRestore(RawDataRestoreResult result, int datalen, byte[][] inputDataBuff
            , int finalSequenceValue, ControllerInfo selectedController) throws ScriptException {
        RawDataRestoreContinueDesc rawDataRestoreContinueDesc = null;
        RawDataRestoreResult contRawDataRestoreResult;
        // let us check the result code
        if (result.getReturnCode().getValue() == 1) {
            for(int i = 0; i < datalen; i++) {
                // Send the dbmRawDataDesc to continue the restore
                rawDataRestoreContinueDesc = constructRestoreContinueDesc(inputDataBuff[i], i, finalSequenceValue,
                        selectedController);
                try {
                    // Send RawDataRestoreContinueDesc object
                    contRawDataRestoreResult = m_Facade.continueRawDataRestore(selectedController
                            , rawDataRestoreContinueDesc);
                    // Check the result
                    if (contRawDataRestoreResult.getReturnCode().getValue() != 1) {
                        Trace.getComponent(15)
                             .println(Level.SEVERE, "Error occured while continue DBM restore: {0}"
                                      , contRawDataRestoreResult.getReturnCode().getValue());
                        // A continue code other than 1 is mapped to readable text by JALUtil and
                        // formatted into the restore error message.
                        m_OneArgument[0] = JALUtil.getErrorString(new JALReturnCode(contRawDataRestoreResult.getReturnCode().getValue()));
                        m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_STARTING_DBM_DB_RESTORE"), m_OneArgument);
                        m_ExecutorUtils.handleError(2, m_ErrorString, null);
                        return;
                    }
                } catch (ManagementOperationFailedException moe) {
                    Trace.getComponent(15)
                         .println(Level.SEVERE, "Exception occured while continue DBM restore: {0}"
                                  , moe.getErrorString());
                    // Unlike the return-code path, the exception path reports the script line
                    // number followed by the facade's error text.
                    m_OneArgument[0] = new Integer(m_Parser.getLine());
                    m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_COMMAND_EXECUTION_FAILED")
                                                         , m_OneArgument);
                    m_ErrorString += moe.getErrorString();
                    m_ExecutorUtils.handleError(2, m_ErrorString, null);
                    return;
                }
            }
            // Display completion warning
            m_ExecutorUtils.handleWarning(Resource.getString("SE_DBM_LOAD_COMPLETION_NOTE"));
           return;
        } else {
            Trace.getComponent(15).println(Level.SEVERE, "Error occured while startDBM restore: {0}",
                            result.getReturnCode().getValue());
            m_OneArgument[0] =
                JALUtil.getErrorString(new JALReturnCode(result.getReturnCode().getValue()));
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_STARTING_DBM_DB_RESTORE"), m_OneArgument);
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        }
    }

    /**
     * Rounds the size up to whole 1 MB chunks: 0 gives 0, 1,048,576 gives 1 and 1,048,577 gives 2.
     * For 2,500,000 there are 2 full chunks plus 1 for the 402,848-byte remainder, so 3.
     */
    private int getSequenceCount(long imageFileSize) {
        // Get the number of full buffers (1MB - 1048576 bytes) needed to load the data
        int size = 0;
        // sequenceCount is reused: it first holds the remainder and is then collapsed to 0 or 1
        // for a partial last chunk.
        int sequenceCount = 0;
        size = (int)(imageFileSize / DBM_IMAGE_BUFFER_SIZE);
        // Get number of remaining bytes after previous multiplications
        sequenceCount = (int)(imageFileSize % DBM_IMAGE_BUFFER_SIZE);
        // Add if remaining bytes need an additional byte stream
        sequenceCount = sequenceCount == 0 ? 0 : 1;
        // Total byte streams
        size += sequenceCount;

        return size;
    }

    /**
     * Wraps one chunk for a continue call. The same transfer type 3 is set both in the chunk
     * details and on the descriptor itself, and each call carries its own sequence number
     * alongside the final one.
     */
    private RawDataRestoreContinueDesc constructRestoreContinueDesc(byte[] bytes, int currentSequenceValue
            , int finalSequenceValue, ControllerInfo selectedController) {
        RawDataRestoreContinueDesc rawDataRestoreContinueDesc = null;
        RawDataRestoreChunkDetails rawDataRestoreChunkDetails = null;
        RawDataTransferType rawDataTransferType = null;
        ControllerRef ref = null;
        DbmRecRestoreChunkDetails dbmRec = null;
        // Create the raw data transfer mode
        rawDataTransferType =  new RawDataTransferType(3);
        // get the controller ref
        ref = selectedController.getControllerRef();
        //Create DbmRecRestoreChunkDetails
        dbmRec = new DbmRecRestoreChunkDetails();
        // Update the input
        dbmRec.setChunkData(bytes);
        //Create RawDataRestoreChunkDetails
        rawDataRestoreChunkDetails = new RawDataRestoreChunkDetails();
        rawDataRestoreChunkDetails.setDbmRec(dbmRec);
        rawDataRestoreChunkDetails.setRawDataTransferType(rawDataTransferType);
        rawDataRestoreContinueDesc = new RawDataRestoreContinueDesc();
        rawDataRestoreContinueDesc.setControllerRef(ref);
        rawDataRestoreContinueDesc.setDetails(rawDataRestoreChunkDetails);
        rawDataRestoreContinueDesc.setThisSequenceNumber(currentSequenceValue);
        rawDataRestoreContinueDesc.setFinalSequenceNumber(finalSequenceValue);
        rawDataRestoreContinueDesc.setType(rawDataTransferType);

        return rawDataRestoreContinueDesc;
    }

    /**
     * Gather DBM Validator information.
     *
     * Store the DBM validator information of the specified DBM DB file as an xml file.
     * If DBM DB file specified is a zip file then extract the image file and process for
     * data information.
     */
    void saveDbmValidatorInfo(String dbmValidatorInfoFile, String dbmDBImageFile) throws ScriptException {
        // The image name may be replaced by the extracted copy's name further down, while fileName
        // keeps the name the user gave for messages.
        FileOutputStream fout = null;
        DbmImageFileParser dbmImageFileParser = null;
        String contollerA = null;
        String controllerB = null;
        String version = null;
        String timeStamp = null;
        String crc = null;
        boolean isDBMImageFileFromZip = false;
        // The XML suffix test is case-sensitive on two spellings, so 'info' and 'info.Xml' both
        // get '.xml' appended, while 'info.XML' is kept.
        if (!dbmValidatorInfoFile.endsWith(LOWER_CASE_XML_SUFFIX) && !dbmValidatorInfoFile.endsWith(UPPER_CASE_XML_SUFFIX)) {
            dbmValidatorInfoFile += LOWER_CASE_XML_SUFFIX; // Add it
        }
        // A name ending in .zip or .dbm, in any case, is kept; any other name is assumed to be a
        // zip.
        if (!dbmDBImageFile.toLowerCase().endsWith(ZIP_SUFFIX) && !dbmDBImageFile.toLowerCase().endsWith(DBM_SUFFIX)) {
            dbmDBImageFile += ZIP_SUFFIX; // Add it
        }
        Trace.println(15, Level.INFO, "Save DBM validator info: xml file name = {0}",
                dbmValidatorInfoFile);
        try {
            // The XML file is created before the image is checked, so each later failure path
            // closes fout itself before returning.
            fout = new FileOutputStream(dbmValidatorInfoFile);
        } catch (IOException ioe) {
            Trace.println(15, Level.SEVERE, "Error opening file: {0}", dbmDBImageFile);
            Trace.println(15, Level.SEVERE, "Exception: {0}", ioe.getMessage());
            m_ErrorString = Resource.getString("ERROR_OPEN_FILE_MESSAGE");
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        }
        // A .zip name fails this test, since the parser then looks for the name with .dbm
        // appended, and so drives the extraction path below; a .dbm name is tested directly.
        dbmImageFileParser = new DbmImageFileParser(dbmDBImageFile);
        boolean isValidDbmImageFile = dbmImageFileParser.isValidDbmImageFile();
        String dbmImageFile = null;
        String fileName = dbmDBImageFile;
        if (!isValidDbmImageFile) {
            // Set before extraction so that the invalid-image path and the final cleanup both know
            // to delete the extracted copy.
            isDBMImageFileFromZip = true;
            try {
                // Extract the DBM image from zip file and store in the output file specified
                dbmDBImageFile = getDbmImageFileName(fileName);
                if (dbmDBImageFile == null) {
                    FileUtilities.closeOutputStream(fout);
                    Trace.println(15, Level.SEVERE, 
                            "Error extracting the DBM DB image from file {0}", fileName);
                    m_TwoArguments[0] = fileName;
                    m_TwoArguments[1] = new Integer(m_Parser.getLine());
                    m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_READING_DBM_DB_FILE"), m_TwoArguments);
                    m_ExecutorUtils.handleError(2, m_ErrorString, null);
                    return;
                }
                dbmImageFile = dbmDBImageFile;
                dbmImageFileParser = new DbmImageFileParser(dbmImageFile);
                isValidDbmImageFile = dbmImageFileParser.isValidDbmImageFile();
            } catch (IOException ioe) {
                FileUtilities.closeOutputStream(fout);
                Trace.printStackTrace(15, Level.SEVERE, ioe);
                m_TwoArguments[0] = fileName;
                m_TwoArguments[1] = new Integer(m_Parser.getLine());
                m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_READING_DBM_DB_FILE"), m_TwoArguments);
                m_ExecutorUtils.handleError(2, m_ErrorString, null);
                return;
            } catch (IllegalArgumentException iae) {
                FileUtilities.closeOutputStream(fout);
                Trace.printStackTrace(15, Level.SEVERE, iae);
                m_TwoArguments[0] = fileName;
                m_TwoArguments[1] = new Integer(m_Parser.getLine());
                m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_READING_DBM_DB_FILE"), m_TwoArguments);
                m_ExecutorUtils.handleError(2, m_ErrorString, null);
                return;
            }
        } else {
            dbmImageFile = dbmDBImageFile;
        }
        // Reached only for an extracted image that fails the header check; the copy is removed
        // before the error is reported.
        if (!isValidDbmImageFile) {
            FileUtilities.closeOutputStream(fout);
            if (isDBMImageFileFromZip) {
                (new File(dbmImageFile)).delete();
            }
            Trace.println(15, Level.SEVERE, "Invalid DBM DB file {0} specified", fileName);
            m_TwoArguments[0] = fileName;
            m_TwoArguments[1] = new Integer(m_Parser.getLine());
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_INVALID_DBM_FILE"), m_TwoArguments);
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        }
        DbmImageMetaData metaData = new DbmImageMetaData();
        ControllerInfo controllers[];
        // Refresh the controllers status & info.
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
        // After the refresh above, each controller whose slot name matches the A or B resource
        // string, ignoring case, contributes its serial number. A slot that matches neither is
        // skipped, and a missing slot leaves that field null.
        controllers = m_Facade.getStorageArrayInfo().getControllerInfos();
        for(ControllerInfo controller : controllers) {
            if(controller.getControllerSlotName().equalsIgnoreCase(Resource.getString("SE_CONTROLLER_SLOT_A"))) {
                contollerA = controller.getSerialNumber();
                metaData.setControllerA(contollerA);
                Trace.println(15, Level.INFO,
                            "save dbmValidatorInfo: dbmDBFile = {0}, controller A = {1}",
                            fileName, contollerA);
            } else if (controller.getControllerSlotName().equalsIgnoreCase(Resource.getString("SE_CONTROLLER_SLOT_B"))) {
                controllerB = controller.getSerialNumber();
                metaData.setControllerB(controllerB);
                Trace.println(15, Level.INFO,
                                            "save dbmValidatorInfo: dbmDBFile = {0}, controller B = {1}",
                                            fileName, controllerB);
            }
        }
        // Add the image version
        version = dbmImageFileParser.getImageVersion();
        // Version and timestamp come from the fixed header offsets 32 and 40 as little-endian
        // integers in decimal, while the CRC comes from the file's last 4 bytes in hex.
        metaData.setImageVersion(version);
        Trace.println(15, Level.INFO, "save dbmValidatorInfo: dbmDBFile = {0}, image version = {1}"
                , fileName, version);
        // Add the dbm image timestamp
        timeStamp = dbmImageFileParser.getImageTimestamp();
        metaData.setTimeStamp(timeStamp);
        Trace.println(15, Level.INFO
                , "save dbmValidatorInfo: dbmDBFile = {0}, time stamp = {1}", fileName, timeStamp);
        // Get the CRC value of the Database image file
        crc = dbmImageFileParser.getImageCRC();
        metaData.setCRC(crc);
        Trace.println(15, Level.INFO
                , "save dbmValidatorInfo: dbmDBFile = {0}, CRC = {1}", fileName, crc);
        try {
            Trace.println(15, Level.INFO , "save dbmValidatorInfo: Writing validator info xml file: {0}", dbmValidatorInfoFile);
            // Any failure building or writing the XML, including parser or transformer
            // configuration errors, lands in the catch below, with the XML file name in the
            // message.
            writeDbmValidatorXml(fout, metaData);
            Trace.println(15, Level.INFO , "save dbmValidatorInfo: Writing validator info xml file: {0} completed", dbmValidatorInfoFile);
        } catch (Exception e) {
            Trace.printStackTrace(15, Level.SEVERE, e);
            m_TwoArguments[0] = dbmValidatorInfoFile;
            m_TwoArguments[1] = new Integer(m_Parser.getLine());
            m_ErrorString = MessageFormat.format(Resource.getString("SE_ERROR_WRITING_DBM_VALIDATOR_INFO_XML"), m_TwoArguments);
            m_ExecutorUtils.handleError(2, m_ErrorString, null);
            return;
        } finally {
            // Runs on both success and write failure. fout is closed after the transformer has
            // written into it, and an extracted image copy is deleted while a user-supplied .dbm
            // file is kept.
            if(fout != null) {
                FileUtilities.closeOutputStream(fout);
            }
            if(isDBMImageFileFromZip && dbmImageFile != null) {
                (new File(dbmImageFile)).delete();
            }
        }
    }

    /**
     * Builds a DOM with a DbmImageMetaData root holding Controllers with A and B, Header with
     * ImageVersion and TimeStamp, and Trailer with CRC, filled from the metadata, then writes it
     * indented into fout. The stream is not closed here; saveDbmValidatorInfo closes it.
     */
    private void writeDbmValidatorXml(FileOutputStream fout, DbmImageMetaData dbmMetaData) throws ParserConfigurationException,
                TransformerException {
        DOMSource source = null;
        StreamResult result = null;
        Document doc = null;
        Element docElement = null;
        Element controllerElement = null;
        Element controllerAElement = null;
        Element controllerBElement = null;
        Element headerElement = null;
        Element imageVerElement = null;
        Element timeElement = null;
        Element trailerElement = null;
        Element crcElement = null;
        DocumentBuilderFactory factory;
        DocumentBuilder builder;
        Transformer transformer;
        TransformerFactory transformerFactory;
        factory = DocumentBuilderFactory.newInstance();
        builder = factory.newDocumentBuilder();
        doc = builder.newDocument();
        docElement = doc.createElement(DBMValidatorInfoConstants.DBM_IMAGE_METADATA);
        doc.appendChild(docElement);

        controllerElement = doc.createElement(DBMValidatorInfoConstants.CONTROLLERS);
        controllerAElement = doc.createElement(DBMValidatorInfoConstants.CONTROLLER_A);
        controllerAElement.setTextContent(dbmMetaData.getControllerA());
        controllerBElement = doc.createElement(DBMValidatorInfoConstants.CONTROLLER_B);
        controllerBElement.setTextContent(dbmMetaData.getControllerB());
        controllerElement.appendChild(controllerAElement);
        controllerElement.appendChild(controllerBElement);

        // Children are appended in the order Controllers, Header, Trailer, which is the order they
        // appear in the written file.
        doc.getDocumentElement().appendChild(controllerElement);

        headerElement = doc.createElement(DBMValidatorInfoConstants.HEADER);
        imageVerElement = doc.createElement(DBMValidatorInfoConstants.IMAGE_VERSION);
        imageVerElement.setTextContent(dbmMetaData.getImageVersion());
        timeElement = doc.createElement(DBMValidatorInfoConstants.TIME_STAMP);
        timeElement.setTextContent(dbmMetaData.getTimeStamp());
        headerElement.appendChild(imageVerElement);
        headerElement.appendChild(timeElement);

        doc.getDocumentElement().appendChild(headerElement);
        trailerElement = doc.createElement(DBMValidatorInfoConstants.TRAILER);
        crcElement = doc.createElement(DBMValidatorInfoConstants.CRC);
        crcElement.setTextContent(dbmMetaData.getCRC());
        trailerElement.appendChild(crcElement);

        doc.getDocumentElement().appendChild(trailerElement);

        // Use a Transformer for output
        transformerFactory = TransformerFactory.newInstance();
        transformer = transformerFactory.newTransformer();
        // INDENT asks only for line breaks and indentation; element content is unchanged.
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        source = new DOMSource(doc);
        result = new StreamResult(fout);

        transformer.transform(source, result);
    }

    /**
     * Extracts only the first zip entry into the working directory under its base name and returns
     * that name, or null when the archive has no entries. An existing file with that name is
     * overwritten, and the caller is responsible for deleting the extracted copy.
     */
    private String getDbmImageFileName(String dbmDBFile) throws IOException {
        String dbmDBImageFileName = null;
        FileOutputStream fout = null;
        FileInputStream fin = null;
        byte[] buff = new byte[1024];
        int len = -1;
        ZipInputStream zipInputStream = null;
        ZipEntry zipEntry = null;
        try {
            fin = new FileInputStream(dbmDBFile);
            zipInputStream = new ZipInputStream(fin);
            zipEntry = zipInputStream.getNextEntry();
            if(zipEntry != null) {
            // Get the name of the DBM image file from the zip file, keeping only its base name
            // so the entry cannot be written outside the working directory
            dbmDBImageFileName = new File(zipEntry.getName()).getName();
            fout = new FileOutputStream(dbmDBImageFileName);
            // Write the DBM image extracted from the zip file.
                while ((len = zipInputStream.read(buff)) > -1) {
                    fout.write(buff, 0, len);
                }
                fout.flush();
            }
        } catch (IOException ioe) {
            // Both exception types reach the caller after the finally block has closed the
            // streams; callers report both types.
            throw ioe;
        } catch (IllegalArgumentException iae) {
            throw iae;
        } finally {
            // Close the zip file and the DBM image file extracted from it
            FileUtilities.closeInputStream(fin);
            FileUtilities.closeOutputStream(fout);
            // The wrapping zip stream is closed after fin. An error there is only traced as a
            // warning, so it cannot replace an exception already propagating.
            try {
                if (zipInputStream != null) {
                    zipInputStream.close();
                }
            } catch (IOException ioe) {
                Trace.printStackTrace(15, Level.WARNING, ioe);
            }
        }

        return dbmDBImageFileName;
    }

    /**
     * Reads fields of a database image at fixed offsets: a 32-byte ASCII signature at 0, a 4-byte
     * version at 32, a 4-byte size at 36, a 4-byte timestamp at 40 and a 4-byte CRC in the last 4
     * bytes. Each read opens its own RandomAccessFile into the shared field and closes it before
     * returning. isValidDbmImageFile appends .dbm to the stored name, so it should run before the
     * field getters, which read whatever name is stored.
     */
    class DbmImageFileParser {

        public static final int HEADER_SIGNATURE_LENGTH = 32;
        public static final int HEADER_VERSION_LENGTH = 4;
        public static final int HEADER_SIZE_LENGTH = 4;
        public static final int HEADER_TIMESTAMP_LENGTH = 4;
        public static final int TRAILER_CRC_LENGTH = 4;

        private String m_DbmImageFileName;
        /**
         * Shared between reads but never left open across calls: each method opens it, closes it
         * in finally and resets it to null.
         */
        private RandomAccessFile m_DbmImageFile;
        /**
         * Scratch buffer replaced on every read and sized to the field being read; a short read
         * leaves its tail as zero bytes.
         */
        private byte[] m_Buffer;

        DbmImageFileParser(String dmbImageFileName) {
             m_DbmImageFileName = dmbImageFileName;
             m_DbmImageFile = null;
        }

        String getImageVersion() {
            String version = null;
            // The version is the little-endian int right after the signature, rendered as a signed
            // decimal; bytes 02 00 00 00 give '2'.
            version = getDBMDataField(DbmImageFileParser.HEADER_SIGNATURE_LENGTH, DbmImageFileParser.HEADER_VERSION_LENGTH,
                false);
            return version;
        }

        String getImageTimestamp() {
            String time = null;
            int pos = 0;
            // Timestamp position is just after signature, header version & size
            pos = DbmImageFileParser.HEADER_SIGNATURE_LENGTH + DbmImageFileParser.HEADER_VERSION_LENGTH
                + DbmImageFileParser.HEADER_SIZE_LENGTH;
            // The 4 bytes at offset 40 are read little-endian as a signed decimal string; null
            // comes back if the read fails.
            time = getDBMDataField(pos, DbmImageFileParser.HEADER_TIMESTAMP_LENGTH, false);
            return time;
        }

        /**
         * Returns null unless the image passes the header check. The file is opened once just to
         * learn its length, closed, and then the CRC is read from length - 4 in hex; for a
         * 100-byte file the read starts at byte 96.
         */
        String getImageCRC() {
            String crc = null;
            long pos = 0;
            if (isValidDbmImageFile()) {
                try {
                    m_DbmImageFile = new RandomAccessFile(m_DbmImageFileName, "r");
                    pos = m_DbmImageFile.length();
                    pos -= DbmImageFileParser.TRAILER_CRC_LENGTH;
                    m_DbmImageFile.close();
                    m_DbmImageFile = null;
                    crc = getDBMDataField(pos, DbmImageFileParser.TRAILER_CRC_LENGTH, true);
                } catch (Exception e) {
                    Trace.printStackTrace(15, Level.SEVERE, e);
                } finally {
                    if (m_DbmImageFile != null) {
                        try {
                            m_DbmImageFile.close();
                            m_DbmImageFile = null;
                        } catch (Exception e) {
                            Trace.printStackTrace(15, Level.SEVERE, e);
                        }
                    }
                }
            }
            return crc;
        }

        /**
         * Valid means a readable regular file whose first 32 bytes, decoded as ASCII and trimmed,
         * equal the SE_DBM_IMAGE_FILE_HEADER resource text, ignoring case. The .dbm suffix added
         * here stays in m_DbmImageFileName for every later read.
         */
        private boolean isValidDbmImageFile() {
            boolean status = false;
            String header = null;
            File dbmImageFile = null;
            if(!m_DbmImageFileName.toLowerCase().endsWith(DBM_SUFFIX)) {
                m_DbmImageFileName = m_DbmImageFileName + DBM_SUFFIX;
            }
            dbmImageFile = new File(m_DbmImageFileName);
            if (dbmImageFile != null &&
                    dbmImageFile.exists() &&
                    dbmImageFile.isFile() &&
                    dbmImageFile.canRead()) {
                header = getImageHeader();
                if(header != null && (header.trim()).equalsIgnoreCase(Resource.getString("SE_DBM_IMAGE_FILE_HEADER"))) {
                    status = true;
                }
            }

            return status;
        }

        /**
         * Reads dataLength bytes at position and interprets the first 4 as a little-endian int;
         * with a shorter length, getInt fails and the result is null. Example: bytes 78 56 34 12
         * give '12345678' in hex mode and '305419896' in decimal mode. A negative int prints as a
         * negative decimal but as its unsigned 8-digit form in hex. Any exception, such as a
         * missing file, is traced and yields null.
         */
        private String getDBMDataField(long position, int dataLength, boolean isHex) {
            String dataField = null;
            int bytesRead = 0;
            try {
                m_DbmImageFile = new RandomAccessFile(m_DbmImageFileName, "r");
                m_Buffer = new byte[dataLength];
                m_DbmImageFile.seek(position);
                bytesRead = m_DbmImageFile.read(m_Buffer, 0, dataLength);
                // Only end of file at the position (-1) skips parsing. A partial read is still
                // parsed, with the unread tail of the fresh buffer counted as zero bytes.
                if (bytesRead > -1) {
                    ByteBuffer byteBuff = ByteBuffer.allocate(dataLength);
                    byteBuff.order(ByteOrder.LITTLE_ENDIAN);
                    byteBuff.put(m_Buffer, 0, dataLength);
                    if(isHex) {
                        dataField = Integer.toHexString(byteBuff.getInt(0));
                    } else {
                        // Widening to long before toString keeps the int's value and sign.
                        dataField = (new Long((long)byteBuff.getInt(0))).toString();
                    }
                }
            } catch(Exception e) {
                Trace.println(15, Level.SEVERE,
                        "Error occurred while reading data field at position {0}, " +
                        "number of bytes to read: {1} from DBM DB image file {2} ",
                        new Long(position), new Integer(dataLength), m_DbmImageFileName);
                Trace.printStackTrace(15, Level.SEVERE, e);
            } finally {
                try {
                    if (m_DbmImageFile != null) {
                        m_DbmImageFile.close();
                        m_DbmImageFile = null;
                    }
                } catch (Exception e) {
                    Trace.printStackTrace(15, Level.WARNING, e);
                }
            }
            return dataField;
        }

        /**
         * Returns the first 32 bytes as an ASCII string, or null for an empty file or a read
         * error. A file shorter than 32 bytes yields trailing NUL characters, which the trim in
         * isValidDbmImageFile removes, since trim drops every character at or below a space.
         */
        private String getImageHeader() {
            String header = null;
            int position = 0;
            int bytesRead = -1;
            try {
                m_DbmImageFile = new RandomAccessFile(m_DbmImageFileName, "r");
                m_Buffer = new byte[DbmImageFileParser.HEADER_SIGNATURE_LENGTH];
                m_DbmImageFile.seek(position);
                bytesRead = m_DbmImageFile.read(m_Buffer, 0, DbmImageFileParser.HEADER_SIGNATURE_LENGTH);
                if (bytesRead > -1) {
                    header = new String(m_Buffer, "US-ASCII");
                }
            } catch(Exception e) {
                Trace.println(15, Level.SEVERE,
                        "Error occurred while reading data field at position {0}, " +
                        "number of bytes to read: {1} from DBM DB image file {2} ",
                        new Integer(0), new Integer(DbmImageFileParser.HEADER_SIGNATURE_LENGTH), m_DbmImageFileName);
                Trace.printStackTrace(15, Level.WARNING, e);
            } finally {
                try {
                    if (m_DbmImageFile != null) {
                        m_DbmImageFile.close();
                        m_DbmImageFile = null;
                    }
                } catch (Exception e) {
                    Trace.printStackTrace(15, Level.WARNING, e);
                }
            }
            return header;
        }
    }

    /**
     * Plain holder for the five strings written to the validator XML; every field starts null and
     * stays null unless its setter is called.
     */
    class DbmImageMetaData {
        private String m_ControllerA;
        private String m_ControllerB;
        private String m_ImageVersion;
        private String m_TimeStamp;
        private String m_CRC;

        public String getControllerA() {
            return m_ControllerA;
        }

        public String getControllerB() {
            return m_ControllerB;
        }

        public String getImageVersion() {
            return m_ImageVersion;
        }

        public String getTimeStamp() {
            return m_TimeStamp;
        }

        public String getCRC() {
            return m_CRC;
        }

        public void setControllerA(String contollerA) {
            this.m_ControllerA = contollerA;
        }

        public void setControllerB(String controllerB) {
            this.m_ControllerB = controllerB;
        }

        public void setImageVersion(String version) {
            this.m_ImageVersion = version;
        }

        public void setTimeStamp(String timeStamp) {
            this.m_TimeStamp = timeStamp;
        }

        public void setCRC(String crc) {
            this.m_CRC = crc;
        }
    }

    /**
     * Element names for the validator XML. The class exists only for its constants, and the
     * private constructor stops instances being made outside the enclosing class.
     */
    class DBMValidatorInfoConstants {
        public static final String DBM_IMAGE_METADATA = "DbmImageMetaData";
        public static final String CONTROLLERS = "Controllers";
        public static final String CONTROLLER_A = "A";
        public static final String CONTROLLER_B = "B";
        public static final String HEADER = "Header";
        public static final String IMAGE_VERSION = "ImageVersion";
        public static final String TIME_STAMP = "TimeStamp";
        public static final String TRAILER = "Trailer";
        public static final String CRC = "CRC";

        private DBMValidatorInfoConstants() {}
    }
}
