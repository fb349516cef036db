package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.services.sa.DBMDataCollectionService;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Static helpers for the monitor: the property file in the user data directory, collection output
 * files, DBM file pruning and syslog settings.
 */
public class PMUtilities implements PMConstants {
    /**
     * User Data Directory
     */
    public static final String USER_DIRECTORY = System
            .getProperty("zaltevo.datadir");

    /**
     * Separator
     */
    public static final String FILE_SEPARATOR = System
            .getProperty("file.separator"); //$NON-NLS-1$

    /**
     * Line separator
     */
    public static final String LINE_END = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Monitor File Header
     */
    private static final String MONITOR_FILE_HEADER = "SMmonitor Configuration"; //$NON-NLS-1$

    /**
     * File names containing this text are left out of DBM file selection.
     */
    private static final String ERROR = "error"; //$NON-NLS-1$

    /**
     * DBM records directory name
     */
    private static final String DBM_DATA_DIRECTORY_NAME = USER_DIRECTORY + FILE_SEPARATOR + "monitor" + FILE_SEPARATOR + "dbcapture"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * retrieves the File that the properties are stored in.
     * 
     * @return the property file
     */
    public static File retrievePropertyFile() throws EventMonitorException {

        // Every path in this class is built from USER_DIRECTORY, so nothing can be stored without
        // the zaltevo.datadir system property.
        if (USER_DIRECTORY == null) {
            if (Trace.isTracing(79))
                Trace.println(79, "PMServer retrieveMonitorFilename dataDir: " + USER_DIRECTORY); //$NON-NLS-1$
            throw new EventMonitorException(27, null);
        }
        // Only the File object is made here; whether the file exists is checked by callers.
        String filename = USER_DIRECTORY + FILE_SEPARATOR + "PMServer.properties"; //$NON-NLS-1$
        return new File(filename);
    }

    /**
     * Writes the properties to the property file in the user data directory.
     * 
     * @param properties
     *            the properties to store
     */
    public static void writePropertyFile(Properties properties)
            throws EventMonitorException {
        File monfile = retrievePropertyFile();
        FileOutputStream fos = null;
        try {
            // createNewFile returns false without error when the file already exists. If creation
            // throws, nothing is written and the caller is not told.
            monfile.createNewFile();
        } catch (IOException ioe) {
            if (Trace.isTracing(79))
                Trace.printStackTrace(79, ioe);
            return;
        }

        try {
            fos = new FileOutputStream(monfile);
            // The stream is not in append mode, so store replaces the whole file. properties must
            // therefore hold every key that is to be kept.
            properties.store(fos, MONITOR_FILE_HEADER);
        } catch (IOException ioe) {
            if (Trace.isTracing(79)) {
                Trace.println(79,
                        "Exception caught at Store MONITOR_FILE_HEADER"); //$NON-NLS-1$
                Trace.printStackTrace(79, ioe);
            }
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException ioe) {
                try {
                    fos.flush();
                } catch (IOException flushException) {
                    // ignore
                }
            }
        }
    }

    /**
     * Executes APM collection of data from the monitored arrays.
     * 
     * <pre>
     * The retrieved data of each array is appended to
     * [USER_DIRECTORY]/monitor/[currentBlock][world-wide-name].csv
     * &lt;p/&gt;
     *            Each collected data type: 
     *               RLS -     [currentBlock] + "RLS."  
     *               SAS -    [currentBlock] + "SAS."  
     * </pre>
     * 
     * @param currentBlock
     *            the data block prefix of the output file
     * @param nodeProvider
     *            provider of the arrays to be collected
     * @param cmd
     *            the command executed on each array
     * @param currentFile
     *            name of the temp file in the monitor directory holding the captured data
     * @param sampIntrvl
     *            number of days until expiration date
     */
    public static void dataCollection(String currentBlock,
            NodeProvider nodeProvider, String cmd, String currentFile,
            int sampIntrvl) {

        FileOutputStream outputStream = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;
        DomainNode domNode[] = null;
        File tempFile = null;
        byte cmdOutput[] = null;

        domNode = nodeProvider.getNodes();

        if (domNode == null || domNode.length < 1) {
            if (Trace.isTracing(46))
                Trace.println(46,
                        "PMUtilities.dataCollection(): no nodes found"); //$NON-NLS-1$
            return;
        }

        for (int node_index = 0; node_index < domNode.length; node_index++) {

            if (domNode[node_index] instanceof SADeviceNode) {
                try {
                    // A new reader and writer are made for every node because they are closed
                    // after each collection. The command text is fed to the script engine as its
                    // input. The writer's output is not used; the captured data is read from the
                    // temp file named by currentFile.
                    reader = new BufferedReader(new StringReader(cmd));
                    writer = new BufferedWriter(new StringWriter());
                } catch (Exception e1) {
                    if (Trace.isTracing(79)) {
                        Trace.println(79,
                                "exception setting up reader or writer. no data collected"); //$NON-NLS-1$
                        Trace.printStackTrace(79, e1);
                    }
                    // Returning here stops collection for all remaining nodes, not just the
                    // current one.
                    return;
                }

                String wwn = domNode[node_index].getWorldWideName();
                String arrayName = ((SADeviceNode) domNode[node_index])
                        .getName();
                // open the output file of this array in append mode
                outputStream = openOutputStream(
                        outputStream,
                        USER_DIRECTORY + FILE_SEPARATOR + "monitor" + FILE_SEPARATOR + currentBlock + wwn + ".csv", wwn, arrayName, sampIntrvl); //$NON-NLS-1$ //$NON-NLS-2$

                // Null means the file could not be opened or its header could not be written. The
                // array is skipped and no error text is recorded for it.
                if (outputStream == null)
                    continue;

                // create the script engine and execute the cmd
                try {
                    ((SADeviceNode) (domNode[node_index]))
                            .getScriptEngine(reader, writer, false, false)
                            .execute(false);
                } catch (Exception se1) {
                    if (Trace.isTracing(79)) {
                        Trace.println(79, "cmd execution failed in script engine"); //$NON-NLS-1$
                        Trace.printStackTrace(79, se1);
                    }
                    // An error line takes the place of the data so the file still holds an entry
                    // for this array, and readers can tell which arrays failed.
                    writeErrorMsg(outputStream, currentBlock);
                    closeOutputStream(outputStream);
                    outputStream = null;
                    continue;
                }

                // Every node reads the same temp file, so the command must rewrite it for each
                // array before it is read here.
                tempFile = new File(USER_DIRECTORY + FILE_SEPARATOR + "monitor" + FILE_SEPARATOR + currentFile); //$NON-NLS-1$

                // retrieve the captured data from the temp file
                cmdOutput = getCapturedData(tempFile);

                // write captured data to the output file
                writeToFile(outputStream, currentBlock, cmdOutput);

                closeOutputStream(outputStream);
                outputStream = null;

                closeReaderWriterStreams(reader, writer);
                reader = null;
                writer = null;

                // This line is traced without checking isTracing first.
                Trace.println(46, "PMDataCollector, script engine cmd complete"); //$NON-NLS-1$
            }
        }
    } // end dataCollection

    /**
     * Collects DBM records from controller and maintains them to certain number
     * of packages
     * Wrapper for calling the DBM RLD collection and file management
     * 
     * @param node
     *            Device node to collect DPL from
     */
    public static void dbmRecordsCollection(SADeviceNode node) {

        Trace.println(114, Level.INFO,
                "Call to collect DBM data for " + node.getWorldWideName() + new Date(System.currentTimeMillis()).toString()); //$NON-NLS-1$

        String dataDirectory = null;

        // Create directory for DBM recovery data if need be
        dataDirectory = DBM_DATA_DIRECTORY_NAME;
        // The wwn is passed along, but only the directory path decides the result.
        if (!doPathChecking(node.getWorldWideName(), dataDirectory)) {
            Trace.println(114, Level.INFO, "Unable to find specified path for DBM capture"); //$NON-NLS-1$
            return;
        }

        // Retrieve DBMDataCollectionService
        DBMDataCollectionService service = (DBMDataCollectionService) node
                .getService("DBMRecoveryDataCollectionService"); //$NON-NLS-1$

        // A null service means the node does not offer DBM recovery collection, so no bundle is
        // made and no files are pruned.
        if (service != null) {
            // Create and save the array of DBM records
            service.createDBMRecoveryBundle(dataDirectory, "RetrievedRecords_", node //$NON-NLS-1$
                    .getWorldWideName());

            // Make sure no more DBM records than can be maintained
            maintainDBMFiles(dataDirectory, "RetrievedRecords_", node //$NON-NLS-1$
                    .getWorldWideName());

            Trace.println(114, Level.INFO,
                    "DPL data collection finished" + node.getWorldWideName() + new Date(System.currentTimeMillis()).toString()); //$NON-NLS-1$  
        } else {
            Trace.println(114, Level.INFO,
                    "No DBMDataCollection service found for " + node.getName() + " ," + node.getWorldWideName()); //$NON-NLS-1$ //$NON-NLS-2$
        }
    } // end dbmRecordsCollection

    /**
     * Maintains the DBM files of an array. Files older than
     * getDBMFileMaintainPeriod() days are deleted, oldest first, while more
     * than getMinimumDBMFilePerArray() files remain in total; of the newer
     * files at most getMaximumDBMFilePerArray() are kept.
     * 
     * @param directory
     *            Directory where the files are kept
     * @param prefix
     *            The prefix of each file name
     * @param wwn
     *            World wide name of array to be maintained
     */
    public static void maintainDBMFiles(String directory, String prefix, String wwn) {
        // Retrieve target files
        List<File> files = getValidFiles(directory, prefix, wwn);

        // Separate out files that are too old
        List<File> newFiles = new ArrayList<File>();
        List<File> oldFiles = new ArrayList<File>();

        for (File file : files) {
            if (maintainInterval(file)) {
                newFiles.add(file);
            } else {
                oldFiles.add(file);
            }
        }

        //Get rid of too old files
        if (oldFiles.size() > 0) {
            //Sort and keep newest
            sortTheFiles(oldFiles);

            int newFilesNumber = newFiles.size();
            int oldFilesNumber = oldFiles.size();

            // Keep at least a minimum number of files
            while (newFilesNumber + oldFilesNumber > getMinimumDBMFilePerArray() && oldFilesNumber > 0) {
                // Delete oldest
                File deleteFile = oldFiles.get(oldFilesNumber - 1);
                deleteFile.delete();
                oldFilesNumber--;
            }
        }

        // Reduce down maximum if still over max
        if (newFiles.size() > 0) {
            //Sort and keep newest
            sortTheFiles(newFiles);

            // Keep at most a maximum number of files
            for (int index = newFiles.size(); index > getMaximumDBMFilePerArray(); index--) {
                // Delete oldest
                File deleteFile = newFiles.get(index - 1);
                deleteFile.delete();
            }
        }

        return;
    } // end maintainDBMFiles

    /**
     * Tries to find the latest timestamp on a previous DBM capture for this array
     * @param wwn World wide name of the array to be found
     * @return The time of the latest capture
     */
    public static long getDBMLatestTimestamp(String wwn) {
        // Retrieve target files
        List<File> files = getValidFiles(DBM_DATA_DIRECTORY_NAME, "RetrievedRecords_", wwn); //$NON-NLS-1$
        // Returns 0 when no matching file exists, including when the directory is missing.
        return (getLatestTimestamp(files));
    } // end getDBMLatestTimestamp

    /**
     * Executes the support bundle collection command on the array and stores
     * the directory of the target file in the device node.
     * 
     * @param node
     *            the array to collect the .zip file from.
     * @param cmd
     *            the collection command
     * @param targetFileName
     *            full path of the target file
     */
    public static void bundleCollection(SADeviceNode node, String cmd,
            String targetFileName) {

        FileOutputStream outputStream = null;
        BufferedReader reader = null;
        BufferedWriter writer = null;

        Trace.println(46, "inside PMUtilities.bundleCollection method after call from Collector"); //$NON-NLS-1$

        // create reader for cmd and writer to output
        try {
            reader = new BufferedReader(new StringReader(cmd));
            writer = new BufferedWriter(new StringWriter());
        } catch (Exception e1) {
            if (Trace.isTracing(79)) {
                Trace.println(79,
                        "exception setting up reader or writer. no data collected"); //$NON-NLS-1$
                Trace.printStackTrace(79, e1);
            }
            return;
        }

        // open the target file in append mode
        String wwn = node.getWorldWideName();
        String arrayName = node.getName();
        // targetFileName must contain FILE_SEPARATOR; otherwise lastIndexOf returns -1 and
        // substring(0, -1) throws. For "/x/monitor/BUNDLE.a.zip" the result is "/x/monitor".
        String filePath = targetFileName.substring(0,
                targetFileName.lastIndexOf(PMUtilities.FILE_SEPARATOR));
        // days is 0, so no text header is written into the bundle file. Opening it in append mode
        // creates the file if it is missing.
        outputStream = openOutputStream(outputStream, targetFileName, wwn,
                arrayName, 0);

        if (outputStream == null)
            return;

        // create the script engine and execute the cmd
        try {
            // On success this method writes nothing through outputStream. Any content of the
            // target file comes from the executed command.
            node.getScriptEngine(reader, writer, false, false).execute(false);
        } catch (Exception se1) {
            if (Trace.isTracing(79)) {
                Trace.println(79,
                        "collect support bundle cmd execution failed in script engine"); //$NON-NLS-1$
                Trace.printStackTrace(79, se1);
            }
            writeErrorMsg(outputStream, "BUNDLE."); //$NON-NLS-1$
            closeOutputStream(outputStream);
            outputStream = null;
            return;
        }

        closeOutputStream(outputStream);
        outputStream = null;

        closeReaderWriterStreams(reader, writer);
        reader = null;
        writer = null;
        
        //Insert file path into the device node
        if (Trace.isTracing(46)) {
            Trace.println(46, "Put the filepath into device node:" + filePath); //$NON-NLS-1$
        }

        // The path is stored only after the command succeeded.
        node.setExistingBundleFilePath(filePath);
        Trace.println(46, "bundleCollection() script engine cmd complete"); //$NON-NLS-1$

    } //end bundleCollection

    /**
     * Retrieves the expiration date of the specified monitor file. This date is
     * set in the header written by setupFileHeaderInfo().
     * 
     * @param file
     *            the monitor file that contains the date.
     * @return the expiration date of the inputted file if it exists. Returns
     *         null otherwise
     */
    public static String getExpirationDate(File file) {

        BufferedReader reader = null;
        String temp = null;

        try {
            reader = new BufferedReader(new FileReader(file));
        } catch (Exception ioe) {
            if (Trace.isTracing(79)) {
                Trace.println(79,
                        "getExpirationDate - exception opening File Reader to get date"); //$NON-NLS-1$
                Trace.printStackTrace(79, ioe);
            }
        }

        try {
            temp = reader.readLine();
            // The first line of the file is the header written when the file was still empty. The
            // substring starts two characters after the last ':' to skip ": ". For "Data collected
            // from: D1 through: D2," the result is "D2,", and the trailing comma is kept.
            temp = temp.substring(temp.lastIndexOf(":") + 2); //$NON-NLS-1$
        } catch (Exception ex) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "read expiration date failed. file: " + file); //$NON-NLS-1$
                Trace.printStackTrace(79, ex);
                temp = null;
            }
        }

        try {
            reader.close();
        } catch (Exception ex) {
            // do nothing
        }

        return temp;
    }

    /**
     * Sorts the list of files by timestamp, newest first.
     * 
     * @param list the files to sort
     */
    public static void sortTheFiles(List<File> list) {
        // The newest file comes first. Collections.sort is stable, so files with equal timestamps
        // keep their order. A missing file has lastModified 0 and sorts last.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                long l1 = ((File) o1).lastModified();
                long l2 = ((File) o2).lastModified();

                if (l1 > l2) {
                    return -1;
                } else if (l1 < l2) {
                    return 1;
                } else
                    return 0;

            }
        });
    } //end sortTheFiles

    /**
     * Retrieves if we should enable or disable the local logger.
     * 
     * @return true if the local logger is enabled
     */
    public static boolean isLocalLoggerEnabled() {
        String dmvLogValue = readValuesFromPropertyFile(
                "enable_local_logger", //$NON-NLS-1$
                Resource.getString("DEFAULT_ENABLE_LOCAL_LOGGER")); //$NON-NLS-1$
        // parseBoolean returns true only for "true", ignoring case; any other value, including
        // null, disables the logger.
        return Boolean.parseBoolean(dmvLogValue);
    }

    /**
     * Retrieves the tag for syslog message
     * 
     * @return The tag for the syslog message
     */
    public static String getSyslogTag() {
        String syslogTag = readValuesFromPropertyFile("syslog_tag", //$NON-NLS-1$
                Resource.getString("SYSLOG_DEFAULT_TAG")); //$NON-NLS-1$
        return syslogTag;
    }

    /**
     * Retrieves the facility for syslog message
     * 
     * @return The facility for the syslog message
     */
    public static int getSyslogFacility() {
        // The key is looked up exactly as spelled here, so an entry in the file must use the same
        // spelling.
        String syslogFacility = readValuesFromPropertyFile("syslog_facilty", //$NON-NLS-1$
                Resource.getString("SYSLOG_DEFAULT_FACILITY")); //$NON-NLS-1$
        
        // Default log facility
        int facility = 3;
        try {
            // Integer.decode also accepts hexadecimal and octal forms: "0x10" gives 16 and "010"
            // gives 8. Text that cannot be parsed leaves the default of 3.
            facility = Integer.decode(syslogFacility);
        } catch (NumberFormatException e) {
            Trace.println(46, Level.WARNING, 
                          "Unable to decode syslog facility \"{0}\" into integer.", syslogFacility); //$NON-NLS-1$
            Trace.printStackTrace(46, Level.WARNING, e);
        }
        return facility;
    }
    
    /**
     * Retrieves the list of remote syslog receiver addresses.
     * @return The remote syslog receiver addresses.
     */
    public static List<InetSocketAddress> getSyslogReceiverAddresses() {
        List<InetSocketAddress> receiverAddresses = new ArrayList<InetSocketAddress>();
        String syslogReceivers = readValuesFromPropertyFile("syslog_receivers", ""); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Leave early if nothing to parse.
        if (syslogReceivers.isEmpty()) {
            return receiverAddresses;
        }
        
        // Receivers are separated by ';'. For example, "hostA;hostB:1514" gives two entries.
        String[] syslogAddressArray = syslogReceivers.split(";"); //$NON-NLS-1$
        
        for (String remoteReceiver : syslogAddressArray) {
            // At most 4 receivers are kept. Only entries that were actually added count toward the
            // limit, and later ones are traced and skipped.
            if (receiverAddresses.size() >= 4) {
                Trace.println(46, Level.WARNING, "Exceeded {0} remote syslog receivers.  Ignoring \"{1}\".", //$NON-NLS-1$
                              Integer.valueOf(4), remoteReceiver);
                continue;
            }
            
            URI uriAddress = null;
            try {
                // The scheme prefix lets URI split host and port. "hostB:1514" gives port 1514,
                // and "hostA" gives port -1, so 514 is used.
                uriAddress = new URI("syslog://" + remoteReceiver); //$NON-NLS-1$
            } catch (URISyntaxException e) {
                // Moving on to the next one.
                Trace.println(46, Level.WARNING,
                              "Unable to parse syslog receiver \"{0}\" into URI.", remoteReceiver); //$NON-NLS-1$
                Trace.printStackTrace(46, Level.WARNING, e);
                continue;
            }
            
            // Grab the port if one was specified.  Otherwise use the default.
            int receiverPort = uriAddress.getPort() > 0 ? uriAddress.getPort()
                    : 514;
            
            String receiverHost = uriAddress.getHost();
            // getHost is null when the authority cannot be parsed as a server-based host and port.
            if (receiverHost == null) {
                Trace.println(46, Level.WARNING, "No host name in syslog receiver URI {0}.", remoteReceiver); //$NON-NLS-1$
                continue;
            }
            
            // Now resolve and make sure names are good.
            InetSocketAddress socketAddress = new InetSocketAddress(receiverHost, receiverPort);
            if (socketAddress.isUnresolved()) {
                Trace.println(46, Level.WARNING, "Unable to resolve syslog receiver \"{0}\"", receiverHost); //$NON-NLS-1$
                continue;
            }
            
            // Made it this far, add us to the list.
            receiverAddresses.add(socketAddress);
        }
        
        return receiverAddresses;
    }
    
    /**
     * Retrieves the source name that will be used for posts to the event log.
     * @return the event log source name
     */
    public static String getEventLogSourceName() {
        String sourceName = readValuesFromPropertyFile("eventlog_source_name", Resource.getString("EVENTLOG_DEFAULT_SOURCE_NAME")); //$NON-NLS-1$ //$NON-NLS-2$
        return sourceName;
    }

    /**
     * Converts an integer syslog priority code to a {@link SystemLoggerV2.LogPriority}.
     *   
     * @param syslogPriorityCode The integer syslog priority code to convert.
     * @return The corresponding {@link SystemLoggerV2.LogPriority}.   
     */
    public static SystemLoggerV2.LogPriority convertIntToLogPriority(int syslogPriorityCode) {
        SystemLoggerV2.LogPriority priority = SystemLoggerV2.LogPriority.WARNING;
        
        // Only 3 and 6 are known codes. Combined with convertLogPriorityToInt the mapping is not
        // reversible: WARNING maps to 3 and back to CRITICAL, and DEBUG maps to 6 and back to
        // INFO.
        switch (syslogPriorityCode)
        {
            case 3:
                priority = SystemLoggerV2.LogPriority.CRITICAL;
                break;
                
            case 6:
                priority = SystemLoggerV2.LogPriority.INFO;
                break;
                
            default:
                Trace.println(46, Level.WARNING, "Unknown legacy log priority {0}", Integer.valueOf(syslogPriorityCode)); //$NON-NLS-1$
                break;
        }
        
        return priority;
    }

    /**
     * Converts an {@link SystemLoggerV2.LogPriority} to an integer syslog priority code.
     * 
     * @param logPriority The {@link SystemLoggerV2.LogPriority} to convert.
     * @return The corresponding integer syslog priority code.
     */
    public static int convertLogPriorityToInt(SystemLoggerV2.LogPriority logPriority) {
        // Default priority code
        int syslogPriorityCode = 3;
        
        switch (logPriority)
        {
            case CRITICAL:
            case WARNING:
            // default shares this branch so that any level other than INFO or DEBUG maps to 3. The
            // check inside only decides whether to trace an unknown level. A null logPriority
            // makes the switch throw a NullPointerException.
            default:
                if (logPriority != SystemLoggerV2.LogPriority.CRITICAL && logPriority != SystemLoggerV2.LogPriority.WARNING) {
                    Trace.println(46, Level.WARNING, "Unknown LogPriority level {0}", logPriority); //$NON-NLS-1$
                }
                syslogPriorityCode = 3;
                break;
                
            case INFO:
            case DEBUG:
                syslogPriorityCode = 6;
                break;
        }
        
        return syslogPriorityCode;
    }
    
    /**
     * Retrieves the value of a key from the persisted property file.
     * A missing key is stored with the default value.
     * 
     * @param key the property key
     * @param defaultValue the value used when the key is not found
     * @return the value of the key, or the default value
     */
    public static String readValuesFromPropertyFile(String key,
            String defaultValue) {
        FileInputStream fis = null;
        Properties propertyInfo = new Properties();
        File file = null;
        String value = null;

        FileOutputStream fops = null;

        try {
            file = PMUtilities.retrievePropertyFile();

            // make sure that the property file exists to get key info
            if (file.exists() && file.canRead()) {
                fis = new FileInputStream(file);
                propertyInfo.load(fis);

                value = propertyInfo.getProperty(key);
                if (value == null) {
                    // A missing key is written back with its default, so the file lists every key
                    // that has been asked for and can be edited later. This store rewrites the
                    // whole file with all keys loaded above.
                    propertyInfo.setProperty(key, defaultValue);
                    try {
                        fops = new FileOutputStream(file);
                        propertyInfo.store(fops, null);
                    } catch (IOException ioe) {
                        Trace.println(114, Level.SEVERE,
                                "Exception caught at key" + key); //$NON-NLS-1$
                        Trace.printStackTrace(114, Level.SEVERE, ioe);
                    }
                }
            } else {
                // This path is taken when the file is missing or unreadable. writePropertyFile
                // truncates an existing file, so an unreadable but writable file is replaced by
                // one holding only this key.
                propertyInfo.setProperty(key, defaultValue);
                // create and write to file
                PMUtilities.writePropertyFile(propertyInfo);
            }
        } catch (Exception ex) {
            Trace.println(114, Level.SEVERE,
                    "Could not get property info for " + key + "during file input stream operation. use default time"); //$NON-NLS-1$ //$NON-NLS-2$
            Trace.printStackTrace(114, Level.SEVERE, ex);
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (fops != null)
                    fops.close();
            } catch (Exception e) {
                Trace.println(114, Level.SEVERE,
                        "Exception closing propertyInfo"); //$NON-NLS-1$
                Trace.printStackTrace(114, Level.SEVERE, e);
            }
        }
        // Any failure to read or write the file falls back to the caller's default.
        if (value == null)
            value = defaultValue;

        return value;
    }

	/**
	 * Close the reader/writer streams.
	 * 
	 * @param reader
	 *            The BufferedReader
	 * @param writer
	 *            The BufferedWriter
	 */
	private static void closeReaderWriterStreams(BufferedReader reader,
			BufferedWriter writer) {
		if (reader != null)
			try {
				reader.close();
			} catch (IOException e) {
			}
		if (writer != null)
			try {
				writer.close();
			} catch (IOException e) {
			}

	}

    /**
     * This method is used to create an output stream connected to an specified
     * file in append mode. If days is greater than 0, calls
     * setupFileHeaderInfo() and writes the header information to the file.
     * 
     * @param outputStream
     *            a previous output stream, closed if the file cannot be opened.
     * @param fileName
     *            the file to where the output stream should be connected to.
     * @param wwn
     *            world wide name of the selected array. used in the header.
     * @param userArrLabel
     *            user array label of the selected array. used in the header.
     * @param days
     *             number of days until expiration date.
     * @return the output stream for the specified file being written to.
     */
    private static FileOutputStream openOutputStream(FileOutputStream outputStream,
            String fileName, String wwn, String userArrLabel, int days) {

        FileOutputStream fos = null;

        String wwnStr = null;
        String arrSettingStr = null;

        File monFile = null;
        monFile = new File(fileName);

        try {
            fos = new FileOutputStream(fileName, true);
        } catch (Exception ex) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "exception creating output stream"); //$NON-NLS-1$
                Trace.printStackTrace(79, ex);
            }
            closeOutputStream(outputStream);
            fos = null;
            return fos;
        }

        // write the header info; the expiration date is only added to a new file
        if (days > 0) {
            wwnStr = "World Wide Name: ".concat(wwn).concat(",").concat(LINE_END); //$NON-NLS-1$ //$NON-NLS-2$
            arrSettingStr = "User Array Label: ".concat(userArrLabel).concat(",").concat(LINE_END); //$NON-NLS-1$ //$NON-NLS-2$
            // The header is built after the append-mode stream is opened but before anything is
            // written. A file that did not exist still reports length 0 at this point, which is
            // what triggers the expiration date.
            String timePeriodStr = setupFileHeaderInfo(monFile, wwnStr, arrSettingStr,
                    days);
            try {
                // ISO-8859-1 turns characters outside Latin-1, such as in an array label, into
                // '?'.
                fos.write(timePeriodStr.getBytes("ISO-8859-1")); //$NON-NLS-1$
            } catch (Exception ex) {
                if (Trace.isTracing(79)) {
                    Trace.println(79,
                            "could not write header info to file: " + fileName); //$NON-NLS-1$
                    Trace.printStackTrace(79, ex);
                }
                closeOutputStream(fos);
                fos = null;
            }
        }

        return fos;
    } // end openOutputStream

    /**
     * closes the given output stream.
     */
    private static void closeOutputStream(FileOutputStream fo) {
        try {
            fo.close();
        } catch (Exception ex) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "exception closing output stream"); //$NON-NLS-1$
                Trace.printStackTrace(79, ex);
            }
        }
    }

    /**
     * Sets up the collection data with header information specifying date of
     * collection.
     * also calculates the day the collection expires if the file is empty
     * 
     * @param file
     *            the file to add header info to.
     * @param wwnStr
     *            the world wide name of array to be collected
     * @param arrSettingStr
     *            the current user array setting
     * @param days
     *             number of days until expiring date.
     * @return the string with the header information
     */
    private static String setupFileHeaderInfo(File file, String wwnStr,
            String arrSettingStr, int days) {
        Calendar cd = null;
        String cmd = null;

        cd = Calendar.getInstance();

        // add header info
        cmd = "Data collected from: " + getCurrentDate(); //$NON-NLS-1$
        // Only the first header in a file gets an expiration date. Later appends add just the
        // collection date. For example, with 14 days on an empty file the first line becomes "Data
        // collected from: D1 through: D2,", where D2 is 14 days after D1, both in the default
        // locale's short date format.
        if (file.length() == 0) {
            cmd = cmd + " through: "; //$NON-NLS-1$
            cd.add(Calendar.DATE, days);
            cmd = cmd + DateFormat.getDateInstance(DateFormat.SHORT).format(cd.getTime());
        }
        cmd = cmd + "," + LINE_END + wwnStr + arrSettingStr; //$NON-NLS-1$

        return cmd;
    }

    /**
     * This method writes error messages to the file so the system is not
     * halted.
     * This method is used to assist gui parsing. if the data could not be
     * collected, the error message will take its place. then the gui and
     * user will know which arrays failed.
     * 
     * @param fos
     *            the output stream to write data to
     * @param dataBlock
     *            the type of data collected
     */
    private static void writeErrorMsg(FileOutputStream fos, String dataBlock) {
        String errorStr = null;
        File tempFile = null;

        errorStr = getCurrentDate() + "," + LINE_END; //$NON-NLS-1$

        // RLS blocks match by suffix, so a prefixed block such as "xRLS." also matches. Other
        // blocks must match exactly, ignoring case. An unmatched block gets only the date and two
        // separator lines.
        if (dataBlock.endsWith("RLS.")) {
            errorStr = errorStr.concat(Resource.getString("PM_RLS_NO_INFO")); //$NON-NLS-1$
        } else if (dataBlock.equalsIgnoreCase("SAS.")) {
            errorStr = errorStr.concat(Resource.getString("PM_SAS_NO_INFO")); //$NON-NLS-1$
        } else if (dataBlock.equalsIgnoreCase("BUNDLE.")) {
            errorStr = errorStr.concat(Resource.getString("PM_SUPPORT_BUNDLE_NO_INFO")); //$NON-NLS-1$
        }
        errorStr = errorStr + "," + LINE_END; //$NON-NLS-1$

        // if error in support bundle collection, then have to make it a zip file
        if (dataBlock.equalsIgnoreCase("BUNDLE.")) {
            tempFile = new File(USER_DIRECTORY + FILE_SEPARATOR + "monitor" + FILE_SEPARATOR + "bundleErrorLog.txt"); //$NON-NLS-1$ //$NON-NLS-2$
            saveMessageToFile(errorStr, tempFile);
            // write the txt file as a zip entry to the output stream
            createZipEntry(fos, tempFile);
            // The temp text file is removed after zipping. saveMessageToFile appends, so a
            // leftover file would otherwise carry earlier messages into the next error entry.
            if (tempFile.exists()) {
                tempFile.delete();
            }
        } else {
            try {
                fos.write(errorStr.getBytes("ISO-8859-1")); //$NON-NLS-1$
            } catch (Exception ex) {
                if (Trace.isTracing(79)) {
                    Trace.println(79,
                            "writeErrorMsg - exception cannot write error message to output stream"); //$NON-NLS-1$
                    Trace.printStackTrace(79, ex);
                }
            }
        }
    }

    protected static void saveMessageToFile(String msg, File file) {
        FileWriter fw = null;
        try {
            // The message is appended in the platform default charset.
            fw = new FileWriter(file.getAbsolutePath(), true);
            fw.write(msg);
        } catch (IOException ioe) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "Failed to write " + file.getName()); //$NON-NLS-1$
                Trace.printStackTrace(79, ioe);
            }
        }

        try {
            if (fw != null) {
                fw.close();
            }
        } catch (IOException ioe) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "Failed to close " + file.getName()); //$NON-NLS-1$
                Trace.printStackTrace(79, ioe);
            }
        }
    }

    /**
     * Writes the given file as a single zip entry to the output stream and
     * closes the zip stream afterwards.
     * 
     * @param fos
     *            the output stream the zip data is written to
     * @param monFile
     *            the file to be zipped
     */
    private static void createZipEntry(FileOutputStream fos, File monFile) {
        byte[] copyBuff = new byte[1024];
        FileInputStream monFileStream = null;
        ZipOutputStream zoos = new ZipOutputStream(fos);
        int buffCount = 0;
        ZipEntry zipEntry = null;

        if (monFile != null && monFile.exists() && monFile.isFile()
                && monFile.canRead()) {
            try {
                monFileStream = new FileInputStream(monFile);
                zipEntry = new ZipEntry(monFile.getName());
                // modify the zipEntry size
                zipEntry.setSize(monFile.length());
                // modify the time of zipEntry
                zipEntry.setTime(monFile.lastModified());
                zoos.putNextEntry(zipEntry);
                while ((buffCount = monFileStream.read(copyBuff)) > -1) {
                    zoos.write(copyBuff, 0, buffCount);
                }
                zoos.closeEntry();
                monFileStream.close();
            } catch (IOException e) {
                if (Trace.isTracing(79)) {
                    Trace.println(79, "can not zip: " + monFile.getName()); //$NON-NLS-1$
                }
            }
            if (zoos != null) {
                try {
                    zoos.close();
                } catch (IOException e) {
                    if (Trace.isTracing(79)) {
                        Trace.println(79, "can not close zip file"); //$NON-NLS-1$
                        Trace.printStackTrace(79, e);
                    }
                }
            }
        }
    }

    /**
     * gets the current date in the default short date format.
     * 
     * @return the current date
     */
    private static String getCurrentDate() {
        DateFormat df = null;
        Calendar cd = null;
        cd = Calendar.getInstance();

        df = DateFormat.getDateInstance(DateFormat.SHORT);
        df.setTimeZone(cd.getTimeZone());

        return df.format(cd.getTime());
    }

    /**
     * This private method attempts to open the temp file associated with
     * the current data block request from the user. It then retrieves the
     * contents of the file to be written out to the receiving FileOutputStream
     * for that specific collection file that will be processed by the GUI.
     * 
     * @return a byte array containing the data contained in the temp file (the
     *         data the collection command captured and asked for)
     */
    private static byte[] getCapturedData(File tempFile) {
        FileInputStream input = null;
        byte[] cmdOutput = null;

        int len = 0;
        int bytesRead = 0;

        Trace.println(46, "inside PMutilities, getCapturedData, tempFile: " + tempFile.getName()); //$NON-NLS-1$

        // open the input stream for the temp file and read the data in
        try {
            if (tempFile.exists()) {
                input = new FileInputStream(tempFile);
                // The length is cast to int, so the whole temp file is read into a single array of
                // that size.
                len = (int) tempFile.length();

                if (len != 0) {
                    cmdOutput = new byte[len];
                    bytesRead = input.read(cmdOutput);
                }
            }
        } catch (Exception e) {
            if (Trace.isTracing(79)) {
                Trace.println(79,
                        "error either opening input stream or finding .tmp file"); //$NON-NLS-1$
                Trace.printStackTrace(79, e);
            }

            cmdOutput = null;
        }

        // if the file did not exist or had no content in it,
        // return cmdOutput as null for error handling
        if (!tempFile.exists() || len == 0 || bytesRead == -1) {
            cmdOutput = null;
        }

        try {
            input.close();
        } catch (Exception e) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "input stream close failed"); //$NON-NLS-1$
                Trace.printStackTrace(79, e);
            }
        }

        return cmdOutput;

    }

    /**
     * The purpose of this method is to write the data that was found in the
     * temp
     * file out to the receiving output filestream that the GUI will know about
     * and
     * be able to parse. If no data was captured, the writeErrorMsg() method
     * is called to write out a fixed message to the GUI.
     */
    private static void writeToFile(FileOutputStream out, String data_block,
            byte[] cmdOutput) {

        Trace.println(46, "inside PMutilities, writeToFile, dataType: " + data_block); //$NON-NLS-1$

        // write that data to the file, if the .tmp file had contained data
        if (cmdOutput == null) {
            writeErrorMsg(out, data_block);
        } else {
            try {
                out.write(cmdOutput);
            } catch (Exception e) {
                if (Trace.isTracing(79)) {
                    Trace.println(79,
                            "output file could not write captured data to file"); //$NON-NLS-1$
                    Trace.printStackTrace(79, e);
                    writeErrorMsg(out, data_block); // adds error message to final stream
                }
            }
        }
    } // end writeToFile

    /**
     * Verifies the DBM collection directory and creates it if it is missing.
     * 
     * @param wwn
     *            The world wide name of the array to collect.
     * @param dataDirectory
     *             path of the directory to store the collected files
     * @return true if the directory already existed, or 
     *         if was successfully able to create the directory.
     */
    private static boolean doPathChecking(String wwn, String dataDirectory) {

        File dataFileDir = null;

        dataFileDir = new File(dataDirectory);

        if (!dataFileDir.exists()) {

            Trace.println(114, Level.INFO, "Creating the data file directory: " + dataFileDir); //$NON-NLS-1$

            // mkdir creates only the last directory level, so the monitor directory must already
            // exist.
            if (!dataFileDir.mkdir()) {
                Trace.println(114, Level.SEVERE, "Creating data file directory failed: " + dataFileDir); //$NON-NLS-1$
                return false;
            } else
                Trace.println(114, Level.INFO, "Creating data collection directory successful: " + dataFileDir); //$NON-NLS-1$
        }

        return true;
    } // end doPathChecking

    /**
     * Retrieve the maximum number of DBM files kept per array 
     */
    private static int getMaximumDBMFilePerArray() {
        int maximum;

        // Each call reads the property file and stores the default if the key is missing. A value
        // that cannot be parsed falls back to 20.
        String maximumString = readValuesFromPropertyFile("DBM_files_maximum_key", "20"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            maximum = Integer.parseInt(maximumString);
        } catch (Exception ex) {
            maximum = Integer.parseInt("20"); //$NON-NLS-1$
        }

        return maximum;
    } // end getMaximumDBMFilePerArray

    /**
     * Retrieve the minimum number of DBM files kept per array 
     */
    private static int getMinimumDBMFilePerArray() {
        int minimum;

        // A value that cannot be parsed falls back to 5.
        String minimumString = readValuesFromPropertyFile("DBM_files_minimum_key", "5"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            minimum = Integer.parseInt(minimumString);
        } catch (Exception ex) {
            minimum = Integer.parseInt("5"); //$NON-NLS-1$
        }

        return minimum;
    } // end getMinimumDBMFilePerArray

    /**
     * Retrieve the time period in days that DBM files should be maintained
     */
    private static int getDBMFileMaintainPeriod() {
        int dbmFileMaintainPeriod;

        // A value that cannot be parsed falls back to 14 days.
        String dbmPeriodString = readValuesFromPropertyFile("DBM_files_maintain_timeperiod_key", "14"); //$NON-NLS-1$ //$NON-NLS-2$

        try {
            dbmFileMaintainPeriod = Integer.parseInt(dbmPeriodString);
        } catch (Exception ex) {
            dbmFileMaintainPeriod = Integer.parseInt("14"); //$NON-NLS-1$
        }

        return dbmFileMaintainPeriod;
    } // end getDBMFileMaintainPeriod

    /**
     * Determines if the file is in the maintain interval specified in the property file
     * 
     * @param file Collected DBM data file
     * @return true if DBM file last modified time is in the maintain interval
     */
    private static boolean maintainInterval(File file) {
        boolean inInterval = true;
        long currentTime = System.currentTimeMillis();
        // milliseconds per day times the number of days
        long maintainInterval = (long) PMConstants.CONVERT_DAYS_TO_MILLISECONDS * getDBMFileMaintainPeriod();

        // Check if the file is in the maintain interval
        if ((currentTime - file.lastModified()) > maintainInterval) {
            inInterval = false;
        }

        return inInterval;
    } // end maintainInterval

    /**
     * Returns the highest datestamp from the given list of files
     * 
     * @param files Collection of files to be compared
     * @return The latest date found
     */
    private static long getLatestTimestamp(Collection<File> files) {
        // 0 is returned for an empty collection.
        long latestTime = 0;

        // For each file, find the latest time
        for (File file : files) {
            long fileTime = file.lastModified();
            if (fileTime > latestTime) {
                latestTime = fileTime;
            }
        }

        return latestTime;
    } // end getLatestTimestamp
    
    /**
     * Find the files that meet the selection requirements
     * 
     * @param directory
     *            The directory being searched
     * @param prefix
     *            The prefix of the file being searched
     * @param wwn
     *            The world wide name of the array being searched
     * @return A list of the valid files
     */
    private static List<File> getValidFiles(final String directory, final String prefix, final String wwn) {
        List<File> fileList = new ArrayList<File>();

        // Retrieve files from directory
        File dir = new File(directory);
        // listFiles returns null when the directory is missing or is not a directory, so the list
        // is then empty.
        File[] fileArray = dir.listFiles();
        if (fileArray != null) {
            for (File entry : fileArray) {
                // See if file has valid name
                String fileName = entry.getName();
                // The wwn only has to appear somewhere in the name, not at a fixed position. Names
                // containing the lowercase ERROR text are excluded, and the match is case
                // sensitive.
                if (fileName.startsWith(prefix)
                        && fileName.contains(wwn)
                        && fileName.endsWith(".zip")
                        && !fileName.contains(ERROR)) {
                    fileList.add(entry);
                }
            }
        }

        return fileList;
    } // end getValidFiles

    /**
     * The method determines if the maximum limit has been reached if the limit has been reached
     * then it removes the oldest file. This algorithm is applied to each array.
     * First we count the files of the array, then if the total files is >= maximum array bundles,
     * we delete, using the overwriteflag to repeat while deleting succeeds.
     * 
     * @param directory the directory of the collection files
     * @param fileInitName e.g. BLUN,BUNDLE
     * @param node SADeviceNode
     * @param maxArrayBundles the maximum number of array bundles allowed to be in the directory for the node passed in
     */
    public static void removeSupportBundleCollectionFile(String directory, String fileInitName, SADeviceNode node, int maxArrayBundles) {
        File smallestFile = null;
        String[] fileLists = null;
        boolean overwriteFlag = true;
        int containSADeviceNodeFileCounter;

        // Each pass deletes the single oldest matching file while the count is at or above
        // maxArrayBundles. The loop stops once the count is below the limit or a delete fails. For
        // example, with maxArrayBundles 3 and 5 files the counts go 5, 4, 3, 2, so 2 files remain
        // and there is room for one new bundle.
        while (overwriteFlag) {
            containSADeviceNodeFileCounter = 0;

            // file names of the array start with fileInitName followed by the world wide name
            fileLists = new File(directory).list();

            for (int i = 0; i < fileLists.length; i++) {

                // Checks if the filename begins with fileInitName followed by node.getWorldWideName 
                if (fileLists[i].startsWith(fileInitName + node.getWorldWideName())) {
                    containSADeviceNodeFileCounter++;
                    //consider oldest file to be the smallestFile
                    File tempSmallestFile = new File(directory+FILE_SEPARATOR+fileLists[i]);
                    // A counter of 1 marks the first match of this pass. That resets smallestFile,
                    // so a file deleted in an earlier pass is never reused as the oldest
                    // candidate.
                    if (smallestFile == null || containSADeviceNodeFileCounter == 1 || smallestFile.lastModified() > tempSmallestFile.lastModified())
                        smallestFile = new File(directory+FILE_SEPARATOR+fileLists[i]);
                }
            }

            // delete the oldest file if the limit has been reached
            if (containSADeviceNodeFileCounter >= maxArrayBundles) {
                try {
                    if (smallestFile.delete())
                        overwriteFlag = true;
                    else
                        overwriteFlag = false;
                } catch (Exception ex) {
                    overwriteFlag = false;
                }
            } else
                overwriteFlag = false;
        }//end while loop
    } //end removeSupportBundleCollectionFile

    /**
     * Checks for the existence of support bundle collections associated with a SADeviceNode
     * @param directory Directory of support bundle collections
     * @param fileInitName Name of bundle collection to be checked
     * @param node SADeviceNode trying to be collected from
     * @return SADeviceNode has ever had a bundle collection
     */
    public static boolean doesSupportBundleCollectionFileExist(String directory, String fileInitName, SADeviceNode node) {

        String[] fileLists = null;

        fileLists = new File(directory).list();

        for (int i = 0; i < fileLists.length; i++) {
            // Checks if the filename begins with fileInitName followed by node.getWorldWideName
            if (fileLists[i].startsWith(fileInitName + node.getWorldWideName()))
                return true;
        }

        return false;
    }//end doesSupportBundleCollectionFileExist

    /**
     * Finds an automatic support bundle collection for the specified array in the directory
     * @param directory Directory of support bundle collections
     * @param node SADeviceNode trying to be collected from
     * @return Name of the first automatic collection found for this SADeviceNode, or an empty string
     */
    public static String getAutoSupportBundleCollectionFile(String directory, SADeviceNode node) {

        String[] fileLists = null;

        fileLists = new File(directory).list();

        for (int i = 0; i < fileLists.length; i++) {
            // Checks if the filename begins with BUNDLE.Auto. + node.getWorldWideName
            if (fileLists[i].startsWith("BUNDLE" + ".Auto." + node.getWorldWideName()))
                return fileLists[i];
        }

        return "";
    } // end getAutoSupportBundleCollectionFile

    /**
     * Returns the month, day and year formated of the current date.
     * @return Current date
     */
    public static String getCurrentDateString() {
        String dateBuffer = "";
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.ENGLISH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The day is zero-padded to two digits and the month is always an English abbreviation,
        // whatever the default locale. For example, "Jan", day 5 and year Y give "Jan05Y".
        if (day<10)
            dateBuffer = month + "0" + day + year;
        else
            dateBuffer = month + day + year;

        return dateBuffer;
    } //end getCurrentDateString

    
} // end PMUtilities
