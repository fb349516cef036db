package zaltevo.v1084api04.sam.advanced.dplcoredump;

import zaltevo.shared.BytesToHexString;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.DPLCoreDumpInfo;
import zaltevo.v1084api04.symbol.ProductCapability;
import zaltevo.v1084api04.symbol.RawDataRetrieveContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveInfo;
import zaltevo.v1084api04.symbol.RawDataRetrieveResult;
import zaltevo.v1084api04.symbol.RawDataRetrieveStartDesc;
import zaltevo.v1084api04.symbol.RawDataTransferCancelDesc;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Retrieve the DPL Core Dump(s).
 * <p>
 * This class is used to retrieve both the full and alternate core dumps form the DPL environment.
 * The full and/or alternate core dumps are saved into the specificed output file.
 * This task is implemented as a property change source to notify clients of retrieval start
 * and to track the data retrieved from each controller.
 */
 public class RetrieveCoreDumpTask extends AbstractTask<Void> {

    // Property change names for retrieval events passed through the propertyChange() method
    //
    /**
     * Notification that retrieval is beginning
     */
    public static final String START_RETRIEVAL = "startRetrieval";
    /**
     * Notification of the accumulated bytes retrieved from both controllers, the property value
     * is set to the amount of bytes collected from both controllers.
     */
    public static final String BYTES_RETRIEVED_PROPERTY = "bytesRetrieved";
    /**
     * Notification of the bytes to retrieved from the DPL enviroment, the property value
     * is set to the amount of bytes to be collected from both controllers.
     */
    public static final String BYTES_TO_RETRIEVE_PROPERTY = "bytesToRetrieve";

    /** The maximum length allowed for the output file prefix. */
    static final int MAXIMUM_PREFIX_LENGTH = 25;

    private static final TraceComponent TRACE_COMPONENT = Trace.getComponent(118);
    /**
     * Characters rejected in the name of a new output file.
     */
    private static final char[] INVALID_FILE_CHARACTERS = new char[] {'/','\n','\r','\t','\0','\f','`','?','*','\\','<','>','|','\"',':'};
    private static final int IO_BUFFER_BYTE_SIZE = 1024;
    /**
     * Converts the megabyte capture sizes to bytes.
     */
    private static final long MEGABYTES = 1024*1024;

    private StorageArrayFacade m_SAFacade;
    private File m_OutputFile;
    private String m_ZipSuffix;
    private String m_FilePrefix;
    private File m_TempFile = null;
    private DPLCoreDumpInfo m_CoreDumpInfo = null;
    private ControllerModel m_PrimaryController = null;
    private ControllerModel m_AlternateController = null;
    private ZipOutputStream m_ZipOutputStream = null;
    private long m_BytesRetrieved = 0L;
    private boolean m_IsPartialRetrieval = false;

    /**
     * Create a task for retrieving the DPL core dumps.
     * @param facade - the storage array facade
     * @param outputFile - the resultant zip file output file
     */
    public RetrieveCoreDumpTask(StorageArrayFacade facade, File outputFile) {
        super(true, true);
        TRACE_COMPONENT.println(Level.INFO, "Retrieve core dump task constructor, output file {0}", outputFile);
        m_SAFacade = facade;
        m_OutputFile = outputFile;
        calculateFilePrefix();
    }

    /** 
     * Did the save result in a partial save?
     * @return boolean - true if a partial retrieval occurred. This means only one controller's
     * core dump was saved into the zip file.
     */
    public boolean isPartialRetrieval() {
        return m_IsPartialRetrieval;
    }

    // Perform the actual task
    @Override
    protected Void doTask(boolean interruptible, boolean isRunning) throws Exception {
        TRACE_COMPONENT.println(Level.INFO, "Retrieve core dump task starting");
        try {
            // Make sure we have not been canceled yet
            checkForCancel();

            // Pre-check output file
            checkOutputFile();

            // Get the information we need about the DPl core dump
            checkCoreDumpCapability();
            getCoreDumpInfo();

            // Check the validity of both controllers and checking the data size
            m_PrimaryController = new ControllerModel(m_CoreDumpInfo.getFullCtlr(), m_CoreDumpInfo.getFullCaptureSize(), true);
            m_AlternateController = new ControllerModel(m_CoreDumpInfo.getAltCtlr(), m_CoreDumpInfo.getAltCaptureSize(), false);
            checkControllers();

            // Open up the zip file
            openOutputFile();

            // Create the XML document describing the array and the data
            createMetaDataXMLFile();

            // Throw the property change that we are starting the data retrieval part
            firePropertyChange(START_RETRIEVAL, false, true);

            // Retrieve and save the primary core dump
            RetrievalException primaryFailure = null;
            try {
                retrieveCoreDump(m_PrimaryController);
            } catch (RetrievalException ex) {
                // If the primary failed during the transfer or there is no alternate, give up
                // otherwise remember the failure and continue with the alternate
                if ((m_PrimaryController.getRetrievalStatus() == ControllerModel.RETRIEVAL_FAILED)
                    || !m_AlternateController.isCandidate()) {
                    throw ex;
                }
                primaryFailure = ex;
                TRACE_COMPONENT.println(Level.WARNING, "Primary controller failed, continuing with alternate controller");
                TRACE_COMPONENT.printStackTrace(Level.WARNING, ex);
            }

            // Retrieve and save the alternate core dump
            try {
                retrieveCoreDump(m_AlternateController);
            } catch (RetrievalException ex) {
                // If the alternate failed during the transfer, give up.
                // If the primary did not succeed, throw the primary failure if there was one,
                // otherwise the alternate failure.
                // If the primary succeeded, we log the alternate failure and continue on
                if (m_AlternateController.getRetrievalStatus() == ControllerModel.RETRIEVAL_FAILED) {
                    throw ex;
                }
                // A primary that was never attempted (capture size 0 or rejected in
                // checkControllers) or failed its pre-checks has written nothing. If the alternate
                // also fails, the zip holds only metadata. The primary's error is preferred
                // because it was the first cause.
                if (m_PrimaryController.getRetrievalStatus() != ControllerModel.RETRIEVAL_SUCCESSFUL) {
                    if (primaryFailure != null) {
                        throw primaryFailure;
                    }
                    throw ex;
                }
                TRACE_COMPONENT.println(Level.WARNING, "Alternate controller failed, saving data from primary controller");
                TRACE_COMPONENT.printStackTrace(Level.WARNING, ex);
            }

            // Complete successful retrieval, close zip file and rename to final name
            renameOutputFile();

            // Check to see if we got both core dumps from both controllers
            // if we have some size indicated but did not retrieve successfully, it is a partial save
            if ((m_PrimaryController.getCaptureSize() > 0) && (m_AlternateController.getCaptureSize() > 0) &&
                ((m_PrimaryController.getRetrievalStatus() != ControllerModel.RETRIEVAL_SUCCESSFUL) ||
                 (m_AlternateController.getRetrievalStatus() != ControllerModel.RETRIEVAL_SUCCESSFUL))) {
                m_IsPartialRetrieval = true;
            }

            // The needs-retrieved flag is cleared only after a complete save, so the array keeps
            // flagging a dump that was only partly collected.
            if (!m_IsPartialRetrieval) {
                clearNeedsRetrieved();
            }
        } catch (RetrievalException ex) {
            // Dump the stack and the error message to the output trace
            TRACE_COMPONENT.printStackTrace(Level.WARNING, ex);

            // Delete the zip file to clean up the garbage
            deleteOutputFile();

            // If there is a throwable cause underneath, lets show that instead
            if (ex.getCause() instanceof ManagementOperationFailedException) {
                throw (ManagementOperationFailedException) ex.getCause();
            }
            throw ex;
        } catch (InterruptedException ex) {
            // Delete the zip file to clean up the garbage
            deleteOutputFile();
        } catch (Exception ex) {
            TRACE_COMPONENT.printStackTrace(Level.WARNING, ex);

            // Delete the zip file to clean up the garbage and wrap the throwable in a RetrievalException
            deleteOutputFile();
            // Any other exception is wrapped with a generic message after cleanup, so callers see
            // only RetrievalException or ManagementOperationFailedException.
            throw new RetrievalException(Resource.getString("ERROR_UNKNOWN_EXCEPTION"), ex);
        }
        return null;
    }

    // Cancel the task
    @Override
    protected boolean doCancel(boolean mayInterruptIfRunning) {
        // Make sure that we do not attempt to interrupt the raw data retrieval
        return super.doCancel(false);
    }

    // Calculate the prefix used to build the zip file contents file names
    private void calculateFilePrefix() {
        String outputFileName = m_OutputFile.getName();
        m_ZipSuffix = '.' + Resource.getString("CORE_DUMP_ZIP_FILE_SUFFIX");
        if (outputFileName.endsWith(m_ZipSuffix)) {
            m_FilePrefix = outputFileName.substring(0, outputFileName.length() - m_ZipSuffix.length());
        } else {
            m_FilePrefix = outputFileName;
        }
        TRACE_COMPONENT.println(Level.INFO, "File prefix is {0}", m_FilePrefix);
    }

    // Check if we can use the output file given by the user
    private void checkOutputFile() throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Checking output file: {0}", m_OutputFile);

        // Check the length of the prefix to avoid file limitations
        if (m_FilePrefix.length() > MAXIMUM_PREFIX_LENGTH) {
            TRACE_COMPONENT.println(Level.WARNING, "Output file prefix is a directory: {0}", m_OutputFile);
            throw new RetrievalException(MessageFormat.format(Resource.getString("ERROR_PREFIX_LENGTH_EXCEEDED"), m_ZipSuffix, MAXIMUM_PREFIX_LENGTH));
        }

        // Make sure the output file is not a directory
        if (m_OutputFile.isDirectory()) {
            TRACE_COMPONENT.println(Level.WARNING, "Output file is a directory: {0}", m_OutputFile);
            throw new RetrievalException(Resource.getString("ERROR_OUTPUT_FILE_DIRECTORY"));
        }

        // If the output file already exists, then do a simple writeability test
        // otherwise check the validity of the file name
        if (m_OutputFile.exists()) {
            if (!m_OutputFile.canWrite()) {
                TRACE_COMPONENT.println(Level.WARNING, "Output file is exists and is read-only: {0}", m_OutputFile);
                throw new RetrievalException(Resource.getString("ERROR_OUTPUT_FILE_READONLY"));
            }
        } else {
            // Check the file name for invalid characters
            for (char invalidChar : INVALID_FILE_CHARACTERS) {
                if (m_OutputFile.getName().indexOf(invalidChar) >= 0) {
                    TRACE_COMPONENT.println(Level.WARNING, "Output file name has an invalid character: {0}", m_OutputFile.getName());
                    throw new RetrievalException(Resource.getString("ERROR_OUTPUT_FILE_INVALID"));
                }
            }
        }

        // Get the parent directory
        File tempDir = m_OutputFile.getParentFile();
        // A bare file name has no parent, so the current working directory is used.
        if (tempDir == null) {
            tempDir = new File("./");
        }

        // Check the parent directory for existance and being a directory
        if (!tempDir.exists() || !tempDir.isDirectory()) {
            throw new RetrievalException(Resource.getString("ERROR_INVALID_OUTPUT_FILE_PATH"));
        }

        // Create the temporary file in the output directory
        try {
            // The temp file is created in the output directory so that the final renameTo stays
            // within one directory. Until that rename, m_TempFile is what deleteOutputFile
            // removes.
            m_TempFile = File.createTempFile(Resource.getString("TEMP_FILE_PREFIX"), Resource.getString("TEMP_FILE_SUFFIX"), tempDir);
        } catch (Exception ex) {
            TRACE_COMPONENT.println(Level.WARNING, "IO error creating the temporary file in directory {0}: {1}", tempDir, ex.getMessage());
            throw new RetrievalException(Resource.getString("ERROR_CREATING_TEMP_FILE"), ex);
        }
        TRACE_COMPONENT.println(Level.INFO, "Created temporary file: {0}", m_TempFile);
    }

    // Retrieve the product capability list and look for the DPL Core Dump
    private void checkCoreDumpCapability() throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Checking core dump capability support");

        // Need to get the capabilities and see if we can actually retrieve a DPL Core Dump
        ProductCapability[] capabilities = null;
        try {
            capabilities = m_SAFacade.getProductCapabilityList();
        } catch (ManagementOperationFailedException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "Get product capability list exception: {0}", ex.getErrorString());
            throw new RetrievalException(ex);
        }

        // Just a null check just to make sure
        if (capabilities == null) {
            TRACE_COMPONENT.println(Level.WARNING, "Get product capability list returned null");
            throw new RetrievalException(Resource.getString("ERROR_CORE_DUMP_NOT_SUPPORTED"));
        }
        boolean dplSupported = false;
        // A null list is treated the same as one that lacks the capability: both give
        // ERROR_CORE_DUMP_NOT_SUPPORTED.
        for (ProductCapability capability : capabilities) {
            // 61 is the DPL core dump capability
            if (capability.getValue() == 61) {
                TRACE_COMPONENT.println(Level.INFO, "DPL core dump capability is supported");
                dplSupported = true;
                break;
            }
        }

        // If it is not supported, throw up the exception
        if (!dplSupported) {
            TRACE_COMPONENT.println(Level.WARNING, "DPL core dump capability not supported");
            throw new RetrievalException(Resource.getString("ERROR_CORE_DUMP_NOT_SUPPORTED"));
        }

        // Get the storage array information and check to see if the DPL capability is
        // enabled for this array
        if (!m_SAFacade.getStorageArrayInfo().getDplCoreDumpData().getDplCoreDumpEnabled()) {
            TRACE_COMPONENT.println(Level.WARNING, "DPL core dump not enabled");
            throw new RetrievalException(Resource.getString("ERROR_CORE_DUMP_NOT_SUPPORTED"));
        }
    }

    // Get the core dump information and report the amount of data to retrieve
    private void getCoreDumpInfo() throws RetrievalException {
        // Get the storage array information and check to get the DPL core dump tag
        int dplCoreDumpTag = m_SAFacade.getStorageArrayInfo().getDplCoreDumpData().getDplCoreDumpTag();

        // Make sure the tag is valid
        if (dplCoreDumpTag == 0) {
            TRACE_COMPONENT.println(Level.WARNING, "Core dump tag is NULL");
            throw new RetrievalException(Resource.getString("ERROR_CORE_DUMP_NOT_AVAILABLE"));
        }

        // Get the information for this core dump
        try {
            m_CoreDumpInfo = m_SAFacade.getDPLCoreDumpInformation(dplCoreDumpTag);
        } catch (ManagementOperationFailedException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "Get core dump info exception: {0}", ex.getErrorString());
            throw new RetrievalException(ex);
        }

        // Only an empty pair is rejected. A single zero size is allowed and simply leaves that
        // controller out, because ControllerModel marks it as not a candidate.
        if ((m_CoreDumpInfo.getFullCaptureSize() == 0) && (m_CoreDumpInfo.getAltCaptureSize() == 0)) {
            TRACE_COMPONENT.println(Level.WARNING, "Both controllers are reporting core dump size of zero");
            throw new RetrievalException(Resource.getString("ERROR_CORE_DUMP_DATA_NOT_AVAILABLE"));
        }

        // We now can notify the listeners of the amount of data we are going to retrieve from both controllers
        long bytesToRetrieve = (m_CoreDumpInfo.getFullCaptureSize() + m_CoreDumpInfo.getAltCaptureSize()) * MEGABYTES;
        firePropertyChange(BYTES_TO_RETRIEVE_PROPERTY, 0L, bytesToRetrieve);
    }

    /**
     * Pre-checks both controllers before anything is written. A controller that fails is dropped
     * (setCandidate(false)) only if the other one can still supply data. Otherwise the error is
     * thrown and the task ends before the zip is opened.
     */
    private void checkControllers() throws RetrievalException {
        RetrievalException primaryException = null;
        // Check the primary controller is capable of retrieving data
        if (m_PrimaryController.isCandidate()) {
            try {
                locateControllerInfo(m_PrimaryController);
                checkControllerStatus(m_PrimaryController);
                checkSerialNumber(m_PrimaryController);
            } catch (RetrievalException ex) {
                // If no alternate, just pass it on
                if (!m_AlternateController.isCandidate()) {
                    throw ex;
                }
                m_PrimaryController.setCandidate(false);
                primaryException = ex;
            }
        }

        // Check the alternate controller is capable of retrieving data
        if (m_AlternateController.isCandidate()) {
            try {
                locateControllerInfo(m_AlternateController);
                checkControllerStatus(m_AlternateController);
                checkSerialNumber(m_AlternateController);
            } catch (RetrievalException ex) {
                // If the alternate is invalid, put the exception returned from the primary
                // if there was one, otherwise use the exception from the alternate
                // if the primary wasn't checked...
                if (!m_PrimaryController.isCandidate()) {
                    if (primaryException != null) {
                        throw primaryException;
                    }
                    throw ex;
                }
                m_AlternateController.setCandidate(false);
            }
        }
    }

    /**
     * Must run after openOutputFile because it writes to m_ZipOutputStream. Only the file name of
     * xmlFile is used, as the entry name. Nothing is created on disk.
     */
    private void createMetaDataXMLFile() throws RetrievalException {
        File xmlFile = new File(m_FilePrefix + '_' + BytesToHexString.getHexString(m_SAFacade.getStorageArrayInfo().getWorldWideName()) + '_' + Resource.getString("XML_FILE_IDENTIFIER") + '.' + Resource.getString("CORE_DUMP_XML_FILE_SUFFIX"));
        TRACE_COMPONENT.println(Level.INFO, "Creating meta-data XML file {0}", xmlFile);
        try {
            String xmlContents = ShowCoreDumpInfo.createXMLDocument(m_SAFacade, m_CoreDumpInfo);

            // Add the new entry and write the XML document
            m_ZipOutputStream.putNextEntry(new ZipEntry(xmlFile.getName()));
            m_ZipOutputStream.write(xmlContents.getBytes());
            m_ZipOutputStream.closeEntry();
        } catch (Exception ex) {
            TRACE_COMPONENT.println(Level.WARNING, "Creating XML document failed: {0}", ex.getMessage());
            TRACE_COMPONENT.printStackTrace(Level.WARNING, ex);
            throw new RetrievalException(Resource.getString("ERROR_CREATING_XML_FILE"), ex);
        }
        TRACE_COMPONENT.println(Level.INFO, "Created meta-data XML file");
    }

    private void openOutputFile() throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Opening output file {0}", m_TempFile);
        try {
            // false truncates the empty temp file that createTempFile already made.
            FileOutputStream fileOutputStream = new FileOutputStream(m_TempFile, false);
            m_ZipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream, IO_BUFFER_BYTE_SIZE));
        } catch (IOException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "IO error creating zip file: {0}", ex.getMessage());
            throw new RetrievalException(Resource.getString("ERROR_CREATING_OUTPUT_FILE"), ex);
        }
        TRACE_COMPONENT.println(Level.INFO, "Opened output file");
    }

    // Closes the zip file and renames it to the output file
    private void renameOutputFile() throws RetrievalException {
        // Complete the Zip file since we seemed to have succeeded
        if (m_ZipOutputStream != null) {
            TRACE_COMPONENT.println(Level.INFO, "Closing output stream");
            try {
                m_ZipOutputStream.close();
            } catch (Exception ex) {
                TRACE_COMPONENT.println(Level.WARNING, "IO error closing output stream: {0}", ex.getMessage());
                throw new RetrievalException(Resource.getString("ERROR_CLOSING_FILE"), ex);
            }
            // The stream is nulled after closing so deleteOutputFile does not close it a second
            // time.
            m_ZipOutputStream = null;
        }

        // Rename the temporary file
        try {
            // Delete the output file if it exists
            if (m_OutputFile.exists()) {
                TRACE_COMPONENT.println(Level.INFO, "Deleting existing output file: {0}", m_OutputFile);
                m_OutputFile.delete();
            }

            // Now attempt to rename the temp. file
            TRACE_COMPONENT.println(Level.INFO, "Renaming temproray file to output file: {0} -> {1}", m_TempFile, m_OutputFile);
            if (!m_TempFile.renameTo(m_OutputFile)) {
                throw new Exception(MessageFormat.format(Resource.getString("ERROR_RENAME_FAILED"), m_TempFile, m_OutputFile));
            }
            // Clearing the temp file marks the rename as done, so deleteOutputFile will not touch
            // the final file. If the rename fails, m_TempFile is kept so the error path deletes
            // it.
            m_TempFile = null;
        } catch (Exception ex) {
            TRACE_COMPONENT.println(Level.WARNING, "IO error renaming the temprory file ({0}) to the output file ({1}): {2}", m_TempFile, m_OutputFile, ex.getMessage());
            throw new RetrievalException(Resource.getString("ERROR_RENAMING_TEMP_FILE"), ex);
        }
    }

    // Closes the zip file and deletes the entire thing
    private void deleteOutputFile() {
        // Close the output stream
        if (m_ZipOutputStream != null) {
            TRACE_COMPONENT.println(Level.INFO, "Closing output stream");
            try {
                m_ZipOutputStream.close();
            } catch (Exception ex) {
                // Just ignore, we are going to delete the file anyways
            }
            m_ZipOutputStream = null;
        }

        // Delete the zip file
        if ((m_TempFile != null) && m_TempFile.exists()) {
            TRACE_COMPONENT.println(Level.INFO, "Deleting temporary file");
            try {
                m_TempFile.delete();
            } catch (Exception ex) {
                // Just ignore, we are merely cleaning up
            }
        }
    }

    /**
     * Failure here is traced but does not fail a save that has already succeeded.
     */
    private void clearNeedsRetrieved() {
        TRACE_COMPONENT.println(Level.INFO, "Clear the needs retrieved flag");

        // We don't care if this throws the exception, but let's trace it
        try {
            m_SAFacade.clearDPLCoreDumpNeedsRetrieved();
        } catch (ManagementOperationFailedException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "Clear needs retrieved flag exception: {0}", ex.getErrorString());
        }
    }

    // Perform the steps to retrieve the DPL core dump
    private void retrieveCoreDump(ControllerModel controller) throws RetrievalException, InterruptedException {
        // Check to see if this controller is capable of finishing the retrieval
        if (!controller.isCandidate()) {
            return;
        }

        // We have been checked, so we would like to capture it.
        TRACE_COMPONENT.println(Level.INFO, "Retrieving core dump for controller {0}", controller.getControllerRefString());

        // Check for cancelation
        checkForCancel();

        // Now retrieve the data
        try {
            locateControllerInfo(controller);
            checkControllerStatus(controller);
            checkSerialNumber(controller);
            startRawDataRetrieval(controller);
            processRawDataRetrieval(controller);

            // Huston, we have a successful transfer
            controller.setRetrievalStatus(ControllerModel.RETRIEVAL_SUCCESSFUL);
        } catch (RetrievalException ex) {
            // Record the error with the controller
            if (!controller.isSYMbolStarted()) {
                controller.setRetrievalStatus(ControllerModel.RETRIEVAL_INVALID_STATE);
            } else {
                controller.setRetrievalStatus(ControllerModel.RETRIEVAL_FAILED);
            }
            cancelRawDataRetrieval(controller);
            closeCoreDumpData(controller, false);
            // A cancel that arrives while a request is failing is reported as
            // InterruptedException. doTask then takes the quiet cancel path instead of surfacing
            // the error.
            if (isCancelled()) {
                TRACE_COMPONENT.println(Level.WARNING, "Core dump retrieval canceled during retrieval exception");
                TRACE_COMPONENT.printStackTrace(Level.WARNING, ex);
                throw new InterruptedException();
            }
            throw ex;
        } catch (InterruptedException ex) {
            // Perform the control cancel and close data up and let the caller worry about the exception
            cancelRawDataRetrieval(controller);
            closeCoreDumpData(controller, false);
            throw ex;
        } catch (Exception ex) {
            cancelRawDataRetrieval(controller);
            closeCoreDumpData(controller, false);
            throw new RetrievalException(Resource.getString("ERROR_UNKNOWN_EXCEPTION"), ex);
        }
    }

    // Locate the controller info so we can issue requests to the controller
    private void locateControllerInfo(ControllerModel controller) throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Locate controllerInfo for {0}", controller.getControllerRefString());
        ControllerInfo ctlrInfo = m_SAFacade.getStorageArrayInfo().getControllerInfoFor(controller.getControllerRef());

        // Make sure that we got something meaniful
        if (ctlrInfo == null) {
            TRACE_COMPONENT.println(Level.WARNING, "Controller ref {0} not found", controller.getControllerRefString());
            throw new RetrievalException(MessageFormat.format(Resource.getString("CONTROLLER_REF_NOT_FOUND"), getCoreDumpLabel(controller)));
        }
        controller.setControllerInfo(ctlrInfo);
    }

    // Check the status of the controller, if it is not optimal, don't attempt to continue
    private void checkControllerStatus(ControllerModel controller) throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Checking controller status for {0}", controller.getControllerRefString());
        String statusName = null;
        String errorKey = null;
        // Status values not listed here leave errorKey null, so the controller passes the check.
        switch(controller.getControllerInfo().getStatus().getValue()) {
        case 0:
            statusName = "UNKNOWN";
            errorKey = "CONTROLLER_STATUS_UNKNOWN";
            break;
        case 2:
            statusName = "FAILED";
            errorKey = "CONTROLLER_STATUS_FAILED";
            break;
        case 3:
            statusName = "REMOVED";
            errorKey = "CONTROLLER_STATUS_REMOVED";
            break;
        case 4:
            statusName = "RPA_PAR_ERR";
            errorKey = "CONTROLLER_STATUS_RPA_PAR_ERR";
            break;
        case 6:
            statusName = "SUSPENDED";
            errorKey = "CONTROLLER_STATUS_SUSPENDED";
            break;
        case 7:
            statusName = "DEGRADED";
            errorKey = "CONTROLLER_STATUS_DEGRADED";
            break;
        }
        if (errorKey != null) {
            TRACE_COMPONENT.println(Level.INFO, "Controller {0} has {1} status", controller.getControllerRefString(), statusName);
            throw new RetrievalException(MessageFormat.format(Resource.getString(errorKey), controller.getControllerInfo().getControllerSlotName()));
        }
    }

    // Check that the serial number of the controller as same as expected
    private void checkSerialNumber(ControllerModel controller) throws RetrievalException {
        String serialNumber = null;
        if (controller.isFullCoreDump()) {
            serialNumber = m_CoreDumpInfo.getFullCtlrSerialNumber().trim();
        } else {
            serialNumber = m_CoreDumpInfo.getAltCtlrSerialNumber().trim();
        }
        // Both serial numbers are trimmed before comparing. A mismatch means the controller now in
        // this position is not the one recorded in the core dump information, and it is rejected.
        if (!controller.getControllerInfo().getSerialNumber().trim().equals(serialNumber)) {
            TRACE_COMPONENT.println(Level.WARNING, "Controller serial number does not match, info has {0}, controller has {1}", serialNumber, controller.getControllerInfo().getSerialNumber());
            throw new RetrievalException(MessageFormat.format(Resource.getString("CONTROLLER_SERIAL_MISMATCH"), controller.getControllerInfo().getControllerSlotName()));
        }
    }

    // Actually start the raw data retrieval
    private void startRawDataRetrieval(ControllerModel controller) throws RetrievalException, InterruptedException {
        TRACE_COMPONENT.println(Level.INFO, "Start raw data retrieval");

        // Check for cancelation
        checkForCancel();
        RawDataRetrieveStartDesc startDesc = new RawDataRetrieveStartDesc();
        // 6 is the DPL core dump transfer type
        startDesc.getDetails().getRawDataTransferType().setValue(6);
        startDesc.getDetails().getDplCoreDump().setDplCoreDumpTag(m_CoreDumpInfo.getDplCoreDumpTag());
        startDesc.setControllerRef(controller.getControllerRef());

        // Issue the request to start the raw data retrieval
        try {
            m_SAFacade.startRawDataRetrieve(controller.getControllerInfo(), startDesc);
        } catch (ManagementOperationFailedException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "Start raw data retrieval for {0} exception: {1}", controller.getControllerRefString(), ex.getErrorString());
            throw new RetrievalException(ex);
        }
        controller.setSYMbolStarted(true);
    }

    // This continues to get chunks until we get a last chunk
    private void processRawDataRetrieval(ControllerModel controller) throws RetrievalException, InterruptedException {
        TRACE_COMPONENT.println(Level.INFO, "Process raw data retrieval");

        // Check for cancelation
        checkForCancel();
        int sequenceNumber = 0;
        RawDataRetrieveResult result = null;

        // Loop until we get the last chunk or we get exception
        while (true) {
            TRACE_COMPONENT.println(Level.INFO, "Request raw data chunk, sequence {0}", sequenceNumber);
            // Check for cancelation
            checkForCancel();

            // Issue the continue request for the next chunk
            try {
                RawDataRetrieveContinueDesc contDesc = new RawDataRetrieveContinueDesc();
                contDesc.getType().setValue(6);
                contDesc.setControllerRef(controller.getControllerRef());
                // Sequence numbers start at 0 and go up by one per chunk received. The loop ends
                // only when the array marks a chunk as last, or when an exception is thrown.
                contDesc.setSequenceNumber(sequenceNumber);
                result = m_SAFacade.continueRawDataRetrieve(controller.getControllerInfo(), contDesc);
            } catch (ManagementOperationFailedException ex) {
                TRACE_COMPONENT.println(Level.WARNING, "Continue raw data retrieval for {0} exception: {1}", controller.getControllerRefString(), ex.getErrorString());
                throw new RetrievalException(ex);
            }

            // Now let's record the retrieved data
            RawDataRetrieveInfo retrieveInfo = result.getInfo();
            byte[] data = retrieveInfo.getDetails().getDplCoreDump().getDplCoreDumpData();
            TRACE_COMPONENT.println(Level.INFO, "Raw data chunk recieved, {0} bytes, {1} complete, last chunk is {2}", data.length, retrieveInfo.getPercentComplete(), retrieveInfo.getLastChunk());

            // If we don't have a dump data entry, create one
            if (!controller.isEntryActive()) {
                openCoreDumpData(controller);
            }

            // Write the buffer we just got returned
            writeCoreDumpData(controller, data);
            // The old value must be read before the counter is increased. The total covers both
            // controllers because m_BytesRetrieved is never reset between them.
            firePropertyChange(BYTES_RETRIEVED_PROPERTY, m_BytesRetrieved, m_BytesRetrieved + data.length);
            m_BytesRetrieved += data.length;

            // Check to see if it was the last chunk
            if (retrieveInfo.getLastChunk()) {
                // The started flag is cleared before the entry is closed, so a later
                // cancelRawDataRetrieval does not send a cancel for a transfer the array has
                // already finished.
                controller.setSYMbolStarted(false);
                closeCoreDumpData(controller, true);
                TRACE_COMPONENT.println(Level.INFO, "Process raw data retrieval complete");
                break;
            }
            sequenceNumber++;
        }
    }

    // Cancel the raw data retrieval (called on error or cancellation)
    private void cancelRawDataRetrieval(ControllerModel controller) {
        // Check to see if we have a real cancellation
        if (!controller.isSYMbolStarted()) {
            return;
        }

        TRACE_COMPONENT.println(Level.INFO, "Cancel raw data retrieval");
        RawDataTransferCancelDesc cancelDesc = new RawDataTransferCancelDesc();
        cancelDesc.getTransferType().setValue(6);
        cancelDesc.setControllerRef(controller.getControllerRef());
        try {
            m_SAFacade.cancelRawDataRetrieve(controller.getControllerInfo(), cancelDesc);
        } catch (ManagementOperationFailedException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "Cancel raw data retrieval for {0} failed: {1}", controller.getControllerRefString(), ex.getErrorString());
        }
        controller.setSYMbolStarted(false);
    }

    // Open an entry in the zip file for writing to
    private void openCoreDumpData(ControllerModel controller) throws RetrievalException {
        String saveFileName = m_FilePrefix + '_' + BytesToHexString.getHexString(m_SAFacade.getStorageArrayInfo().getWorldWideName()) + '_' + getControllerSuffix(controller) + '.' + Resource.getString("CORE_DUMP_DATA_FILE_SUFFIX");
        TRACE_COMPONENT.println(Level.INFO, "Creating data file {0}", saveFileName);
        try {
            m_ZipOutputStream.putNextEntry(new ZipEntry(saveFileName));
            controller.setEntryActive(true);
        } catch (Exception ex) {
            TRACE_COMPONENT.println(Level.WARNING, "IO error adding zip entry: {0}", ex.getMessage());
            throw new RetrievalException(MessageFormat.format(Resource.getString("CONTROLLER_WRITE_ERROR"), controller.getControllerInfo().getControllerSlotName()), ex);
        }
    }

    // Write the data to the current open zip entry
    private void writeCoreDumpData(ControllerModel controller, byte[] coreDumpData) throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Writing to data file, {0} bytes", coreDumpData.length);
        try {
            m_ZipOutputStream.write(coreDumpData);
        } catch (IOException ex) {
            TRACE_COMPONENT.println(Level.WARNING, "IO error writing to core dump file for {0}: {1}", controller.getControllerRefString(), ex.getMessage());
            throw new RetrievalException(MessageFormat.format(Resource.getString("CONTROLLER_WRITE_ERROR"), controller.getControllerInfo().getControllerSlotName()), ex);
        }
    }

    // Close the current zip entry
    private void closeCoreDumpData(ControllerModel controller, boolean throwOnFailure) throws RetrievalException {
        TRACE_COMPONENT.println(Level.INFO, "Closing data file");
        try {
            if (controller.isEntryActive()) {
                TRACE_COMPONENT.println(Level.INFO, "Closing data file");
                m_ZipOutputStream.closeEntry();
            }
        } catch (Exception ex) {
            TRACE_COMPONENT.println(Level.WARNING, "IO error closing zip entry: {0}", ex.getMessage());
            if (throwOnFailure) {
                throw new RetrievalException(MessageFormat.format(Resource.getString("CONTROLLER_WRITE_ERROR"), controller.getControllerInfo().getControllerSlotName()), ex);
            }
        } finally {
            controller.setEntryActive(false);
        }
    }

    // Check to see if we have been interrupted
    private void checkForCancel() throws InterruptedException {
        if (isCancelled()) {
            TRACE_COMPONENT.println(Level.WARNING, "Core dump retrieval canceled");
            throw new InterruptedException();
        }
    }

    // Gets the controller identifier suffix for file names
    private String getControllerSuffix(ControllerModel cm) {
        // Slot 1 is named as controller A and any other slot as controller B.
        return (cm.getControllerInfo().getLocationInfo().getSlot() == 1) ? Resource.getString("CONTROLLER_A_IDENTIFIER") : Resource.getString("CONTROLLER_B_IDENTIFIER");
    }

    // Get the type of core dump we are dealing with from the controller
    private String getCoreDumpLabel(ControllerModel cm) {
        String label;
        if (cm.isFullCoreDump()) {
            label = Resource.getString("LABEL_FULL_CORE_DUMP");
        } else {
            label = Resource.getString("LABEL_ALT_CORE_DUMP");
        }
        return label;
    }

    // This is a class to hold the per controller information
    private static class ControllerModel {
        /**
         * RETRIEVAL_INVALID_STATE marks a failure before the transfer started, with nothing
         * written. RETRIEVAL_FAILED marks a failure after it started, when a truncated entry may
         * already be in the zip.
         */
        private static int RETRIEVAL_NOT_STARTED = 0;
        private static int RETRIEVAL_INVALID_STATE = 1;
        private static int RETRIEVAL_FAILED = 2;
        private static int RETRIEVAL_SUCCESSFUL = 3;

        private ControllerRef mi_ControllerRef;
        private String mi_ControllerRefString;
        private int mi_CaptureSize;
        private ControllerInfo mi_ControllerInfo;
        private boolean mi_IsFullCoreDump;
        private boolean mi_IsCandidate;
        private boolean mi_IsSYMbolStarted;
        private boolean mi_IsEntryActive;
        private int mi_RetrievalStatus;

        /**
         * A controller with capture size 0 starts as not a candidate, so it is skipped by
         * checkControllers and retrieveCoreDump.
         */
        private ControllerModel(ControllerRef ctlrRef, int captureSize, boolean primary) {
            mi_ControllerRef = new ControllerRef(ctlrRef);
            mi_ControllerRefString = BytesToHexString.getHexString(ctlrRef.getRefToken());
            mi_CaptureSize = captureSize;
            mi_ControllerInfo = null;
            mi_IsFullCoreDump = primary;
            mi_IsCandidate = (captureSize > 0);
            mi_IsSYMbolStarted = false;
            mi_IsEntryActive = false;
            mi_RetrievalStatus = RETRIEVAL_NOT_STARTED;
        }

        private ControllerRef getControllerRef() {
            return mi_ControllerRef;
        }

        private String getControllerRefString() {
            return mi_ControllerRefString;
        }

        private int getCaptureSize() {
            return mi_CaptureSize;
        }

        private void setControllerInfo(ControllerInfo ctlrInfo) {
            mi_ControllerInfo = ctlrInfo;
        }

        private ControllerInfo getControllerInfo() {
            return mi_ControllerInfo;
        }

        private boolean isFullCoreDump() {
            return mi_IsFullCoreDump;
        }

        private void setCandidate(boolean isCandidate) {
            mi_IsCandidate = isCandidate;
        }

        private boolean isCandidate() {
            return mi_IsCandidate;
        }

        private void setSYMbolStarted(boolean symbolStarted) {
            mi_IsSYMbolStarted = symbolStarted;
        }

        private boolean isSYMbolStarted() {
            return mi_IsSYMbolStarted;
        }

        private void setEntryActive(boolean entryActive) {
            mi_IsEntryActive = entryActive;
        }

        private boolean isEntryActive() {
            return mi_IsEntryActive;
        }

        private void setRetrievalStatus(int retrievalStatus) {
            mi_RetrievalStatus = retrievalStatus;
        }

        private int getRetrievalStatus() {
            return mi_RetrievalStatus;
        }
    }

    // This is the private exception to throw for any save exceptions
    private static class RetrievalException extends Exception {
        RetrievalException(Exception cause) {
            super(cause);
        }

        RetrievalException(String message) {
            super(message);
        }

        RetrievalException(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
