package zaltevo.v1084api04.sam.performancemonitor;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ConcatVolumeInfo;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementObjectReference;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.symbol.Convert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The {@code PerfMonCollection} class is used to hold the collection of historical performance data
 * stored in a CSV file.
 * <p>
 * The parsed CSV file is written in binary format to a single data file in the data directory.
 * An in-memory entry is kept for each device, recording the offset of its first record in the
 * data file and the number of its records.
 * <p>
 * The initialization of the collection requires the World-wide-name of the storage array, which
 * is used to name the data file.  The {@code loadFile} method loads the CSV file.
 * <p>
 * Once the collection has been loaded, the views perform the following functions:
 * <ol>
 *  <li><tt>getDataStartTime</tt> Used as one parameter in setting up the start-time and stop-time controls.
 *  <li><tt>getDataStopTime</tt> Used as one parameter in setting up the start-time and stop-time controls.
 *  <li><tt>getDeviceList</tt> Obtain the list of all devices in the collection.
 *  <li><tt>getDeviceData</tt> Once the user has selected the device, this method retrieves the data
 *      for the selected device.  The result is returned as an array list of {@code PerfData}
 *      objects.
 * </ol>
 */
public class PerfMonCollection extends HistoricalData
{
    // Header file fields
    private static final int HEADER_FIELD_ID = 0;
    private static final int HEADER_FIELD_VERSION = 1;
    private static final int HEADER_FIELD_WWN = 2;
    /**
     * The header line must split into exactly this many fields, counting the empty field left
     * where the signature was read.
     */
    private static final int HEADER_FIELD_COUNT = 8;
    
    // Device line fields
    private static final int DEVICE_FIELD_TYPE = 0;
    private static final int DEVICE_FIELD_REF = 1;
    private static final int DEVICE_FIELD_NAME = 2;
    private static final int DEVICE_FIELD_TIMESTAMP = 3;
    private static final int DEVICE_FIELD_TOTAL_IOS = 4;
    private static final int DEVICE_FIELD_IOS_SEC = 5;
    private static final int DEVICE_FIELD_MBS_SEC = 6;
    private static final int DEVICE_FIELD_READ_PERCENT = 7;
    private static final int DEVICE_FIELD_CACHE_PERCENT = 8;
    private static final int DEVICE_FIELD_WRITE_CACHE_PERCENT = 9;
    protected static final int DEVICE_FIELD_FLASH_READ_CACHE_PERCENT = 10;
    /**
     * Data lines must split into exactly this many fields, and the indexes above are their column
     * positions.
     */
    private static final int DEVICE_FIELD_COUNT = 11;

    /**
     * Returned by getEntityType when no table entry matches.
     */
    private static final byte INVALID_ENTITY_TYPE = Byte.MAX_VALUE;
    private static final String REFERENCE_SEPARATOR = ":";
    /**
     * Each reference byte is written as two hex digits.
     */
    private static final int REFERENCE_RADIX = 16;
    
    private static final String PROPERTY_DATADIR = "zaltevo.datadir";
    private static final String PERFDATA_FILENAME = "_PerfMonCollection.bin";
    /**
     * Both loading and reading open the data file in this mode, which creates the file if missing
     * but not its directory.
     */
    private static final String PERFDATA_FILEMODE = "rw";
    /**
     * Fixed references given by getControllerReference to the slot 1 and slot 2 controllers.
     */
    private static final byte[] CTRL_A_REFERENCE = new byte[] {0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};
    private static final byte[] CTRL_B_REFERENCE = new byte[] {0x07, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02};

    /**
     * Root directory for all data files.
     */
    private File m_DataDirectory;
    /**
     * Loaded data file for historical properties.  The contents are written as binary objects.
     */
    private File m_DataFile;
    /**
     * File that was loaded into the collection.
     */
    private File m_CSVFile;
    /**
     * The field separator for the CSV file.
     */
    private String m_FieldSeparator;
    /**
     * Map containing all devices in the collection.
     */
    private Map<ManagementObjectReference, Device> m_Devices;
    /**
     * Map containing all device references.  This is used to reuse references and minimize
     * the number of references that get allocated during the file load.
     */
    private Map<String, ManagementObjectReference> m_References;
    /**
     * Start time for the collection.
     */
    private long m_StartTime;
    /**
     * Stop time for the collection.
     */
    private long m_StopTime;
    /**
     * Date formatter for parsing timestamps.
     */
    private SimpleDateFormat m_DateFormat;
    /**
     * Storage array world-wide-name read from the file header.
     */
    private ManagementObjectReference m_ArrayWWN = null;
    /**
     * Array of translated entity type strings.
     */
    private String[] m_EntityTypes;
    
    
    /**
     * Constructor.  The world-wide-name of the array is used to name the binary data file of
     * the collection.
     *
     * @param facade
     *      Storage array associated with the files to be loaded into the collection.
     */
    public PerfMonCollection(StorageArrayFacade facade)
    {
        // Initialize the members
        m_DataDirectory = null;
        m_CSVFile = null;
        m_StartTime = 0;
        m_StopTime = 0;
        m_DateFormat = null;
        
        // Build the data file name
        m_DataDirectory = new File(System.getProperty(PROPERTY_DATADIR));
        // The data directory comes from the zaltevo.datadir system property, which must be set,
        // since new File(null) throws NullPointerException. The file name is the array's
        // world-wide-name in hex, so every collection for the same array uses the same file.
        m_DataFile = new File(m_DataDirectory, Convert.toHexNoSpaces(facade.getStorageArrayInfo().getWorldWideName()) + PERFDATA_FILENAME);
        // String.split treats this separator as a regular expression.
        m_FieldSeparator = Resource.getString("COMMA_FIELD_DELIMITER");
        
        // Allocate the devices map and references map
        m_Devices = new HashMap<ManagementObjectReference, Device>();
        m_References = new HashMap<String, ManagementObjectReference>();
        
        // Load the entity types
        loadEntityTypes();
    }

    /**
     * Loads the CSV file into the collection.  The file is parsed and loaded into a temporary
     * area for use even after the file is closed.  The header is read and then the devices are
     * read.  An entry for each device is kept in memory.  The device data is written to a file
     * using binary format.
     * <p>
     * If the header identifier is missing, or there is a problem reading the initial header entry
     * in the file, the {@code LoadException} is thrown.
     * <p>
     * If any device is found with out of order data, the load process ignores it.
     * 
     * @param csvFile
     *      CSV file to be loaded.
     * 
     * @throws LoadException
     *      Thrown for any load error.
     */
    public void loadFile(File csvFile) throws LoadException
    {
        Trace.getComponent(116).println(Level.INFO, "Load performance data file: {0}", csvFile);
        
        // Load the CSV file.
        m_CSVFile = csvFile;
        // m_CSVFile is assigned before any parsing, because createException formats every message
        // with it.
        BufferedReader fileReader = null;
        
        // The order matters. Signature, then the rest of the header line, then the column labels,
        // then the data lines, each step consuming its part of the reader.
        try
        {
            // Open the CSV file for reading.
            fileReader = new BufferedReader(new FileReader(csvFile));
            
            // Verify the file signature.
            verifySignature(fileReader);
            
            // Read the header data for the file.
            readFileHeader(fileReader);
            
            // Read the column header for the data file.  This is standard for the records.
            readColumnHeader(fileReader);
            
            // Build the file of data, keeping track of each seen device.
            readDevices(fileReader);
        }
        catch (FileNotFoundException e)
        {
            Trace.getComponent(116).printStackTrace(Level.SEVERE, e);
            throw createException("LOAD_ERROR_FILE_NOT_FOUND", e);
        }
        catch (LoadException e)
        {
            Trace.getComponent(116).printStackTrace(Level.SEVERE, e);
            // Read errors in the helpers arrive already wrapped in LoadException and are logged
            // and passed on unchanged.
            throw e;
        }
        // Make sure the file reader is closed.
        finally
        {
            if (fileReader != null)
            {
                try
                {
                    fileReader.close();
                }
                catch (IOException e)
                {
                    Trace.getComponent(116).printStackTrace(Level.SEVERE, e);
                }
            }
        }
        
        // Record the result.
        Trace.getComponent(116).println(Level.INFO, "Loaded {0} devices", m_Devices.size());
    }
    
    /**
     * Disposes the resources for the collection by removing all device information and deleting
     * the binary data file.
     */
    public void dispose()
    {
        // Remove all device information and the data file.
        Trace.getComponent(116).println(Level.INFO, "Dispose performance data");
        m_Devices.clear();
        m_References.clear();
        // The file may already be absent, for example before any load or after another collection
        // for the same array removed it.
        if (m_DataFile.exists())
        {
            m_DataFile.delete();
        }
    }
    
    /**
     * Get the start time in milliseconds for the data in the collection.  After a load, the value
     * is one poll period before the earliest timestamp in the data.
     * 
     * @return
     *      Start time of data in the collection.
     */
    public long getDataStartTime()
    {
        return m_StartTime;
    }
    
    /**
     * Get the stop time in milliseconds for the data in the collection.  This is the latest
     * timestamp in the data.
     *
     * @return
     *      Stop time of data in the collection.
     */
    public long getDataStopTime()
    {
        return m_StopTime;
    }
    
    /**
     * Returns the list of all devices in the collection.
     * <p>
     * The list holds the volumes, controllers, volume groups and disk pools, array totals and
     * exposed reserve volumes in that order, each part sorted by display name.
     * 
     * @return
     *      Vector of all device data in the collection.
     */
    public Vector<DeviceListData> getDeviceList()
    {
        // Build one list per kind of device.
        Vector<DeviceListData> volumeList = new Vector<DeviceListData>();
        Vector<DeviceListData> groupList = new Vector<DeviceListData>();
        Vector<DeviceListData> ctrlList = new Vector<DeviceListData>();
        Vector<DeviceListData> arrayList = new Vector<DeviceListData>();
        Vector<DeviceListData> ervList = new Vector<DeviceListData>();
        
        // A HashMap has no iteration order, so each group is sorted below.
        Iterator<Device> deviceIterator = m_Devices.values().iterator();
        Device oneDevice;
        while (deviceIterator.hasNext())
        {
            oneDevice = deviceIterator.next();
            // The case values are the indexes set in loadEntityTypes. Reordering that table
            // changes how devices are grouped here.
            switch (oneDevice.getEntityType())
            {
                // Volume type
                case 0 :
                case 4 :
                case 6 :
                case 7 :
                    volumeList.add(new VolumeListData(oneDevice.getReference(), oneDevice.getName(), PerfMonUtils.getVolumeType(oneDevice.getEntityType())));
                    break;
                // Volume group type
                case 1 :
                    groupList.add(new VolumeGroupListData(oneDevice.getReference(), oneDevice.getName(), false));
                    break;
                // Controller type
                case 2 :
                    ctrlList.add(new ControllerListData(oneDevice.getReference(), oneDevice.getName()));
                    break;
                // Array type
                case 3 :
                    arrayList.add(new ArrayTotalsListData(oneDevice.getReference(), oneDevice.getName()));
                    break;
                // Disk pool type
                case 5 :
                    groupList.add(new VolumeGroupListData(oneDevice.getReference(), oneDevice.getName(), true));
                    break;
                // Exposed reserve volume type
                case 8 :
                case 9 :
                case 10 :
                case 11 :
                case 12 :
                    addERVListData(ervList, oneDevice.getReference(), oneDevice.getName(), PerfMonUtils.getConcatVolumeType(oneDevice.getEntityType()));
                    break;
                    
                // The assert fires only when assertions are enabled. Otherwise a device of an
                // unlisted type is left out of the list.
                default: assert(false) : oneDevice.getEntityType();
            }
        }

        // The sorted groups are appended to the volumes in this order: controllers, volume groups
        // and disk pools, array totals, exposed reserve volumes.
        DeviceListComparator comparator = new DeviceListComparator();
        Collections.sort(volumeList, comparator);
        Collections.sort(ctrlList, comparator);
        volumeList.addAll(ctrlList);
        Collections.sort(groupList, comparator);
        volumeList.addAll(groupList);
        Collections.sort(arrayList, comparator);
        volumeList.addAll(arrayList);
        Collections.sort(ervList, comparator);
        volumeList.addAll(ervList);
        
        return volumeList;
    }
    
    /**
     * Returns the array list containing all the data for the requested device between the
     * specified start time and stop time, both inclusive.
     *
     * @param deviceRef
     *      Reference to the device.
     * 
     * @param startTime
     *      Beginning time of data in milliseconds.
     * 
     * @param stopTime
     *      Stop time of data in milliseconds.
     * 
     * @return
     *      Array list of all device data that matches the start and stop time parameters.
     * 
     * @see #getDeviceList
     */
    public ArrayList<PerfData> getDeviceData(ManagementObjectReference deviceRef, long startTime, long stopTime)
    {
    	// Allocate the array list to hold the result.
    	ArrayList<PerfData> results = new ArrayList<PerfData>();
    	
        // Make sure the device exists.
        Device device = m_Devices.get(deviceRef);
        // An unknown reference gives an empty list, not null.
        if (device == null)
        {
            Trace.getComponent(116).println(Level.WARNING, "Get device data for unknown device: {0}", deviceRef.toString());
            return results;
        }
        else
        {
            Trace.getComponent(116).println(Level.INFO, "Get data for device {0} with {1} records", deviceRef.toString(), device.getCount());
            
            // Open the binary data files.
            ObjectInputStream dataReader = null;
            try
            {
                RandomAccessFile rawFile = new RandomAccessFile(m_DataFile, PERFDATA_FILEMODE);
                // The object stream is created before the seek. Its constructor reads the stream
                // header at the start of the file, and the FileInputStream shares its position
                // with rawFile through the descriptor. Only after that does the position move to
                // the device's offset.
                dataReader = new ObjectInputStream(new FileInputStream(rawFile.getFD()));
                
                // Seek to the device's offset and read the records matching the specified reference.
                rawFile.seek(device.getOffset());
                PerfData data;
                // The loop reads at most the device's count, which covers only the records
                // actually written for it.
                for (int count = 0; count < device.getCount(); count++)
                {
                    data = (PerfData)dataReader.readObject();
                    // A record with another reference means the offset is not at this device's
                    // run. Reading stops and the records gathered so far are returned.
                    if (data.getObjectReference().equals(deviceRef) == false)
                    {
                        Trace.getComponent(116).println(Level.WARNING, "Read object with unexpected reference, expected {0}, read {1}", deviceRef.toString(), data.getObjectReference().toString());
                        break;
                    }
                    
                    // Check the time parameter for filtering the data.
                    if (data.getTime() >= startTime &&
                        data.getTime() <= stopTime)
                    {
                        // Both bounds are inclusive. A start later than the stop yields an empty
                        // list.
                        results.add(data);
                    }
                }
            }
            catch (IOException e)
            {
                // Errors are only logged, and the caller gets the records read before the failure.
                Trace.getComponent(116).printStackTrace(Level.SEVERE, e);
            }
            catch (ClassNotFoundException e)
            {
                Trace.getComponent(116).printStackTrace(Level.SEVERE, e);
            }
            finally
            {
                if (dataReader != null)
                {
                    try { dataReader.close(); } catch (IOException e) { Trace.getComponent(116).printStackTrace(Level.SEVERE, e); }
                }
            }
        }
        
        Trace.getComponent(116).println(Level.INFO, "Returning {0} records", results.size());
        
        return results;
    }
    
    
    //===========================
    // Load file methods
    //===========================

    /**
     * Read the header signature and ensure it matches the expected value.  If the signature is
     * missing, or invalid, the {@code LoadException} is generated.
     * 
     * @param fileReader
     *      CSV file being read into the data set.
     * 
     * @throws LoadException 
     *      Thrown if there is an invalid signature value.
     */
    private void verifySignature(BufferedReader fileReader) throws LoadException
    {
        // Read the expected signature.
        String expectedValue = Resource.getString("PM_HISTORIC_SAVE_HEADER_RECORD");
        char[] charSequence = new char[expectedValue.length()];
        int readCount;
        
        try
        {
            // Exactly the signature's length is read rather than a line, so the rest of line 1 is
            // left for readFileHeader.
            readCount = fileReader.read(charSequence, 0, charSequence.length);
        }
        catch (IOException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Error reading header signature: {0}", e.toString());
            throw createException("LOAD_ERROR_READ_EXCEPTION", e);
        }
        
        // Verify the signature.
        String signatureValue = new String(charSequence);
        // A short read fails the check even if the characters read match. This includes -1 for an
        // empty file.
        if (readCount != charSequence.length ||
            expectedValue.equals(signatureValue) == false)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Header signature not valid, expected {0}, read {1}", expectedValue, signatureValue);
            throw createException("LOAD_ERROR_INVALID_HEADER_ID");
        }
    }
    
    /**
     * Read the remaining fields of the header line.  The first field must be empty since the
     * signature was already read, followed by the version and world-wide-name values.  If any
     * entry is not proper, the {@code LoadException} is generated.
     * 
     * @param fileReader
     *      CSV file being read into the data set.
     * 
     * @throws LoadException
     *      Thrown if the header line is missing, has an unknown version, the wrong number of
     *      fields or an invalid array world-wide-name.
     */
    private void readFileHeader(BufferedReader fileReader) throws LoadException
    {
        // Read the version and world-wide-name
        String headerLine = readNextLine(fileReader);
        if (headerLine == null)
        {
            Trace.getComponent(116).println(Level.SEVERE,"Missing remainder of header line");
            throw createException("LOAD_ERROR_INVALID_HEADER_LINE");
        }
        // Make sure there are values here
        String[] headerValues = headerLine.split(m_FieldSeparator);
        // String.split drops trailing empty fields, so a line made only of separators yields no
        // fields, and an empty line yields one empty field.
        if (headerValues.length == 0 || headerLine.isEmpty())
        {
            Trace.getComponent(116).println(Level.SEVERE,"Header line does not have any fields");
            throw createException("LOAD_ERROR_INVALID_HEADER_LINE");
        }
        
        // Verify the signature element.
        if (headerValues[HEADER_FIELD_ID].isEmpty() == false)
        {
            // The rest of line 1 starts right after the signature, so the field before the first
            // separator must be empty. Any text trailing the signature lands here.
            Trace.getComponent(116).println(Level.SEVERE,"Header line had residual signature value");
            throw createException("LOAD_ERROR_INVALID_HEADER_ID");
        }
        
        // Verify the version.
        try
        {
            // Only version 3 is accepted.
            if (Integer.parseInt(headerValues[HEADER_FIELD_VERSION]) != 3)
            {
                Trace.getComponent(116).println(Level.SEVERE,"Header line has unknown version value, expected {0}, read {1}", (byte) 3, headerValues[HEADER_FIELD_VERSION]);
                throw createException("LOAD_ERROR_INVALID_HEADER_VERSION");
            }
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE,"Header line has invalid version value: {0}", headerValues[HEADER_FIELD_VERSION]);
            throw createException("LOAD_ERROR_INVALID_HEADER_VERSION");
        }
        
        // Verify the number of header values are proper
        if (headerValues.length != HEADER_FIELD_COUNT)
        {
            // The count is taken after split drops trailing empty fields, so the eighth field must
            // not be empty.
            Trace.getComponent(116).println(Level.SEVERE,"Header line has invalid number of fields, expected {0}, read {1}", HEADER_FIELD_COUNT, headerValues.length);
            throw createException("LOAD_ERROR_INVALID_HEADER_LINE");
        }
        
        // Verify the world-wide-name is proper.
        m_ArrayWWN = getObjectReference(headerValues[HEADER_FIELD_WWN]);
        // m_ArrayWWN must be set here, because getArrayReference returns it for array records in
        // the data lines.
        if (m_ArrayWWN == null)
        {
            Trace.getComponent(116).println(Level.SEVERE,"Header line has invalid array world-wide-name: {0}", headerValues[HEADER_FIELD_WWN]);
            throw createException("LOAD_ERROR_INVALID_ARRAY_WWN");
        }
    }
    
    /**
     * Read the remaining column labels.  In this case, nothing is kept just the existence is
     * required.
     * 
     * @param fileReader
     *      CSV file being read into the data set.
     * 
     * @throws LoadException
     *      Thrown if the record is missing.
     */
    private void readColumnHeader(BufferedReader fileReader) throws LoadException
    {
        String headerLine = readNextLine(fileReader);
        if (headerLine == null)
        {
            Trace.getComponent(116).println(Level.SEVERE,"Column header line is missing");
            throw createException("LOAD_ERROR_INVALID_COLUMN_HEADER");
        }
    }

    /**
     * Reads all of the devices in the CSV file.  Each device is written to the binary file along
     * with a device entry recording the offset to the first record and the number of records for
     * the device.
     * 
     * @param fileReader
     *      CSV file being read into the data set.
     * 
     * @throws LoadException
     *      One or more lines are invalid.
     */
    private void readDevices(BufferedReader fileReader) throws LoadException
    {
        // Make sure the data directory exists.
        if (m_DataDirectory.exists() == false)
        {
            // The "rw" open below does not create missing parent directories.
            if (m_DataDirectory.mkdirs() == false)
            {
                Trace.getComponent(116).println(Level.SEVERE,"Could not create data directory");
                throw new LoadException(MessageFormat.format(Resource.getString("LOAD_ERROR_CREATING_DATA_DIR"),
                                                                m_DataDirectory.toString()));
            }
        }
        // Make sure any existing file is deleted.
        if (m_DataFile.exists())
        {
            // RandomAccessFile in "rw" mode does not truncate an existing file, so the old file is
            // deleted to keep earlier contents from remaining after the new records.
            m_DataFile.delete();
        }
        // Remove any existing devices
        m_Devices.clear();
        // Entries from a previous load point into the deleted file, so they are dropped.
        m_References.clear();
        
        // Read each line and process the device.
        String deviceLine;
        // Line 1 holds the signature and header fields, and line 2 the column labels. The counter
        // is raised before parsing, so the first data line is reported as line 3.
        int lineNumber = 2;
        PerfData data;
        Device device, lastSeenDevice;
        // Open the binary data files.
        ObjectOutputStream dataWriter = null;
        
        try
        {
            RandomAccessFile rawFile = new RandomAccessFile(m_DataFile, PERFDATA_FILEMODE);
            // The stream shares rawFile's descriptor, so rawFile.getFilePointer() follows what has
            // reached the file. Its constructor writes the stream header at the start of the file,
            // which getDeviceData reads back before seeking.
            dataWriter = new ObjectOutputStream(new FileOutputStream(rawFile.getFD()));
            lastSeenDevice = null;
            while ((deviceLine = readNextLine(fileReader)) != null)
            {
                lineNumber++;
                data = parseDevice(deviceLine, lineNumber);
                
                // Check the reference here to see if the device has already been seen.
                device = m_Devices.get(data.getObjectReference());
                // First record for this reference: the entry takes the current file position as
                // its offset and becomes the device whose run is open.
                if (device == null)
                {
                    Trace.getComponent(116).println(Level.INFO, "Found device {0}, {1}", data.getObjectReference().toString(), data.getEntityName());
                    // Reset clears the handle table, so this device's first record makes no
                    // back-reference to objects written for earlier devices. getDeviceData jumps
                    // straight to this offset and could not resolve such references. The offset is
                    // taken after the reset.
                    dataWriter.reset();
                    device = new Device(data.getObjectReference(), data.getEntityType(), data.getEntityName(), rawFile.getFilePointer());
                    m_Devices.put(data.getObjectReference(), device);
                    lastSeenDevice = device;
                }
                
                // Write out the record if it is for the same device.
                if (device == lastSeenDevice)
                {
                    // Only records that continue the open device's run are written, keeping each
                    // device's records contiguous after its offset.
                    dataWriter.writeObject(data);
                }
                else
                {
                    // Out of order device data is ignored.
                    Trace.getComponent(116).println(Level.WARNING, "Device is out of order {0}", data.getObjectReference().toString());
                    // A device that reappears after another device has started is skipped and not
                    // counted, because each device's records must be one contiguous run from its
                    // offset. Example: lines A, A, B, A store two records for A and one for B, and
                    // the last A line is dropped.
                    continue;
                }
                
                // Update the count.
                device.incrementCount();
            }
            
            // Closing here writes the buffered records to the file before getDeviceData can read
            // them. Clearing the field keeps the finally block from closing it a second time.
            dataWriter.close();
            dataWriter = null;
        }
        catch (FileNotFoundException e)
        {
            Trace.getComponent(116).println(Level.SEVERE,"Could not create data file {0}: {1}", m_DataFile.toString(), e.getMessage());
            throw new LoadException(MessageFormat.format(Resource.getString("LOAD_ERROR_CREATING_DATA_FILE"),
                                                            m_DataFile.toString()), e);        	
        }
        catch (IOException e)
        {
            Trace.getComponent(116).println(Level.SEVERE,"Could not write to data file {0}: {1}", m_DataFile.toString(), e.getMessage());
            throw new LoadException(MessageFormat.format(Resource.getString("LOAD_ERROR_WRITING_DATA_FILE"),
                                                            m_DataFile.toString()), e);        	
        }
        catch (LoadException e)
        {
            // Just rethrow the exception here.
            throw e;
        }
        // Close the file data writer
        finally
        {
            if (dataWriter != null)
            {
                try { dataWriter.close(); } catch (IOException e) { Trace.getComponent(116).println(Level.SEVERE,"Could not close file {0}: {1}", m_DataFile.toString(), e.getMessage()); }
            }
        }
        
        // Move the start time of the collection back by one poll period (10 minutes).
        if (m_StartTime > 600000L)
        {
            // One poll period is 600000 ms. Example: an earliest timestamp T gives a start of T -
            // 600000. A start of 600000 or less, including 0 when no data was read, is left
            // unchanged.
            m_StartTime -= 600000L;
        }
    }
    
    /**
     * Parses a single device line into the performance data object.  The line is already
     * read and this method is responsible for verifying the data.
     * <p>
     * The new data is returned to be added to the collection.
     *
     * @param deviceLine
     *      CSV line containing one instance of device data.
     * @param lineNumber
     *      Line number for error messages.
     * 
     * @return
     *      Parsed data if the data is good.
     * 
     * @throws LoadException
     *      One or more lines are invalid.
     */
    private PerfData parseDevice(String deviceLine, int lineNumber) throws LoadException
    {
        // Parse the line into a performance data object
        String[] values = deviceLine.split(m_FieldSeparator);
        
        ManagementObjectReference reference;
        String deviceName;
        long timestamp, totalIOs;
        float readPercent, totalIOsPerSecond, totalMBsPerSecond, cachePercent, writeCachePercent, flashReadCachePercent;
        
        // Verify the number of fields.
        if (values == null ||
            values.length != DEVICE_FIELD_COUNT)
        {
            // split never returns null. Exactly 11 fields are required, and trailing empty fields
            // do not count.
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid number of fields, expected {0}, read {1}", DEVICE_FIELD_COUNT, (values == null) ? 0 : values.length);
            throw createException("LOAD_ERROR_INVALID_DEVICE_FIELDS", lineNumber);
        }
        
        // Validate the fields.
        byte entityType = getEntityType(values[DEVICE_FIELD_TYPE]);
        // This value lies outside the 13 table indexes, so it cannot match a real type.
        if (entityType == INVALID_ENTITY_TYPE)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid entity type {0}", values[DEVICE_FIELD_TYPE]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_TYPE", lineNumber);
        }

        // Check the reference for an existing entry
        reference = m_References.get(values[DEVICE_FIELD_REF]);
        // References are cached by their raw text, so all records of one device share one
        // reference instance and the text is decoded only once. The key is the text alone,
        // whatever the entity type.
        if (reference == null)
        {
            // There is no reference for this value so allocate a new one and store it in the map
            // for subsequent data for this device.
            switch (entityType)
            {
                // Controller type
                case 2: reference = getControllerReference(values[DEVICE_FIELD_REF]); break;
                // Array type
                case 3: reference = getArrayReference(values[DEVICE_FIELD_REF]); break;
                default: reference = getObjectReference(values[DEVICE_FIELD_REF]); break;
            }
            if (reference == null)
            {
                Trace.getComponent(116).println(Level.SEVERE, "Device has invalid reference {0}", values[DEVICE_FIELD_REF]);
                throw createException("LOAD_ERROR_INVALID_DEVICE_REF", lineNumber);
            }
            // Only references that decoded are cached, since a bad one throws above.
            m_References.put(values[DEVICE_FIELD_REF], reference);
        }
        
        deviceName = values[DEVICE_FIELD_NAME];
        timestamp = getTimestamp(values[DEVICE_FIELD_TIMESTAMP]);
        // 0 is what getTimestamp returns for an unparsable date, so a timestamp of exactly 0 is
        // also rejected.
        if (timestamp == 0)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid timestamp {0}", values[DEVICE_FIELD_TIMESTAMP]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_TIMESTAMP", lineNumber);
        }
        try
        {
            totalIOs = Long.parseLong(values[DEVICE_FIELD_TOTAL_IOS]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid total I/Os value {0}", values[DEVICE_FIELD_TOTAL_IOS]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_TOTAL_IOS", lineNumber);
        }
        try
        {
            totalIOsPerSecond = Float.parseFloat(values[DEVICE_FIELD_IOS_SEC]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid I/Os per sec {0}", values[DEVICE_FIELD_IOS_SEC]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_IOS_SEC", lineNumber);
        }
        try
        {
            totalMBsPerSecond = Float.parseFloat(values[DEVICE_FIELD_MBS_SEC]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid MBs per sec {0}", values[DEVICE_FIELD_MBS_SEC]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_MBS_SEC", lineNumber);
        }
        try
        {
            readPercent = Float.parseFloat(values[DEVICE_FIELD_READ_PERCENT]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid read percentage {0}", values[DEVICE_FIELD_READ_PERCENT]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_READ_PERCENT", lineNumber);
        }
        try
        {
            cachePercent = Float.parseFloat(values[DEVICE_FIELD_CACHE_PERCENT]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid cache percentage {0}", values[DEVICE_FIELD_CACHE_PERCENT]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_CACHE_PERCENT", lineNumber);
        }
        try
        {
            writeCachePercent = Float.parseFloat(values[DEVICE_FIELD_WRITE_CACHE_PERCENT]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid write cache percentage {0}", values[DEVICE_FIELD_WRITE_CACHE_PERCENT]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_WRITE_CACHE_PERCENT", lineNumber);
        }
        try
        {
            flashReadCachePercent = Float.parseFloat(values[DEVICE_FIELD_FLASH_READ_CACHE_PERCENT]);
        }
        catch (NumberFormatException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Device has invalid flash read cache percentage {0}", values[DEVICE_FIELD_FLASH_READ_CACHE_PERCENT]);
            throw createException("LOAD_ERROR_INVALID_DEVICE_SSD_CACHE_PERCENT", lineNumber);
        }
        
        // Update the start and stop times.
        if (m_StartTime == 0 ||
            timestamp < m_StartTime)
        {
            // A start of 0 means no timestamp has been seen yet. After that, the earliest one is
            // kept.
            m_StartTime = timestamp;
        }
        // The bounds are updated during parsing, so records later dropped as out of order still
        // widen the start and stop times.
        if (timestamp > m_StopTime)
        {
            m_StopTime = timestamp;
        }
        
        return new PerfData(reference, timestamp, totalIOs, totalIOsPerSecond, totalMBsPerSecond, readPercent, cachePercent, writeCachePercent, flashReadCachePercent, deviceName, entityType);
    }
    
    /**
     * Reads the next line from the input data file and ties the generation of the 
     * {@code LoadException}.
     * 
     * @param fileReader
     *      Reader object used to read the CSV file.
     * 
     * @return
     *      Next line in the file.
     * 
     * @throws LoadException
     *      Generated from any IO exception.
     */
    private String readNextLine(BufferedReader fileReader) throws LoadException
    {
        try
        {
            // Returns null at end of file. Callers treat null as a missing line or as the end of
            // the data.
            return fileReader.readLine();
        }
        catch (IOException e)
        {
            Trace.getComponent(116).println(Level.SEVERE, "Could not read file {0}: {1}", m_DataFile.toString(), e.getMessage());
            throw createException("LOAD_ERROR_READ_EXCEPTION");
        }
    }

    /**
     * Returns the load exception containing the message identified by the message key and the
     * parameters.  The {@code MessageFormat} format is supported.
     * 
     * @param key
     *      Message key value in the properties file.
     * 
     * @return
     *      Load exception for the message and parameters.
     */
    private LoadException createException(String key)
    {
        // {0} in each message is the CSV file path, so m_CSVFile must be set.
        return new LoadException(MessageFormat.format(Resource.getString(key), m_CSVFile.toString()));        	
    }

    /**
     * Returns the load exception containing the message identified by the message key and the
     * parameters.  The {@code MessageFormat} format is supported.
     * 
     * @param key
     *      Message key value in the properties file.
     * 
     * @param lineNumber
     *      Line number of the CSV file where the error was found.
     * 
     * @return
     *      Load exception for the message and parameters.
     */
    private LoadException createException(String key, int lineNumber)
    {
        // {1} in the message is the CSV line number.
        return new LoadException(MessageFormat.format(Resource.getString(key), m_CSVFile.toString(), lineNumber));        	
    }
    
    /**
     * Returns the load exception containing the message identified by the message key and the
     * parameters.  The {@code MessageFormat} format is supported.
     * 
     * @param key
     *      Message key value in the properties file.
     * 
     * @param cause
     *      Cause of the load error.
     * 
     * @return
     *      Load exception for the message and parameters.
     */
    private LoadException createException(String key, Throwable cause)
    {
        return new LoadException(MessageFormat.format(Resource.getString(key), m_CSVFile.toString()), cause);        	
    }

    
    //===========================
    // Private data methods
    //===========================
    
    /**
     * Loads the entity types into the {@code m_EntityTypes} array for use with locating the proper
     * entity for the CSV elements.
     */
    private void loadEntityTypes()
    {
        // Create the array to receive the entity types.
        m_EntityTypes = new String[13];

        // Populate the entity array with the translated entity type string.  The entity type is
        // used as the array index.
        m_EntityTypes[0] = Resource.getString("PM_HISTORIC_SAVE_VOLUME_TYPE");
        m_EntityTypes[1] = Resource.getString("PM_HISTORIC_SAVE_VOLUME_GROUP_TYPE");
        m_EntityTypes[2] = Resource.getString("PM_HISTORIC_SAVE_CONTROLLER_TYPE");
        m_EntityTypes[3] = Resource.getString("PM_HISTORIC_SAVE_ARRAY_TYPE");
        m_EntityTypes[4] = Resource.getString("PM_HISTORIC_SAVE_THIN_VOLUME_TYPE");
        m_EntityTypes[5] = Resource.getString("PM_HISTORIC_SAVE_DISK_POOL_TYPE");
        m_EntityTypes[6] = Resource.getString("PM_HISTORIC_SAVE_PIT_VIEW_TYPE");
        m_EntityTypes[7] = Resource.getString("PM_HISTORIC_SAVE_SNAPSHOT_TYPE");
        m_EntityTypes[8] = Resource.getString("PM_HISTORIC_SAVE_CG_ERV_TYPE");
        m_EntityTypes[9] = Resource.getString("PM_HISTORIC_SAVE_PG_ERV_TYPE");
        m_EntityTypes[10] = Resource.getString("PM_HISTORIC_SAVE_PV_ERV_TYPE");
        m_EntityTypes[11] = Resource.getString("PM_HISTORIC_SAVE_ARVM_ERV_TYPE");
        m_EntityTypes[12] = Resource.getString("PM_HISTORIC_SAVE_THIN_ERV_TYPE");
    }
    
    /**
     * Get the entity type based on entity name string.  The entity string must match the string
     * stored in the entity type.  The comparison uses the {@code String.equals} operation.
     * 
     * @param entityTypeString
     *      String input value to be translated to an entity type.
     * 
     * @return
     *      Translated entity type value
     */
    private byte getEntityType(String entityTypeString)
    {
        // Search for the proper index and return it if found.
        for (int index = 0; index < m_EntityTypes.length; index++)
        {
            // The matching index is the entity type. The table order in loadEntityTypes therefore
            // fixes the type values used by the switches in getDeviceList and parseDevice. If two
            // translated strings are equal, the first match wins.
            if (m_EntityTypes[index].equals(entityTypeString))
            {
                return (byte)index;
            }
        }
        
        // Return an invalid indicator.
        return INVALID_ENTITY_TYPE; 
    }
    
    /**
     * Creates a management object reference for the specified reference value as found in the CSV
     * file.  The input string must contain the reference values separated by ':' and each byte
     * expressed in two characters.  For example, in the string {@code 02:00:80:00:01}, the value
     * {@code 00} is actually a single byte and not 2 bytes.  The hexadecimal value is decoded to
     * the byte values.  If any decoding fails, the {@code null} reference is returned.
     * <p>
     * The management object reference is then constructed and returned.
     * 
     * @param inputValue
     *      World-wide name value capable of being decoded to a management object reference.
     * 
     * @return
     *      Management object reference.
     */
    private ManagementObjectReference getObjectReference(String inputValue)
    {
        // There must be some points to decode
        String[] inputValues = inputValue.split(REFERENCE_SEPARATOR);
        // split never returns null. An empty input gives one empty part, which the length check
        // below rejects, and ":" alone gives no parts.
        if (inputValues == null ||
            inputValues.length == 0)
        {
            return null;
        }
        
        // Decode the world-wide-name
        byte[] decodedValue = new byte[inputValues.length];
        for (int index = 0; index < inputValues.length; index++)
        {
            // Each byte must be exactly two characters, so "2" or "002" is rejected.
            if (inputValues[index].length() != 2)
            {
                return null;
            }
            try
            {
                // The cast keeps the low 8 bits, so "80" gives -128 and "ff" gives -1. Example:
                // "02:00:80" decodes to {0x02, 0x00, (byte)0x80}.
                decodedValue[index] = (byte)Integer.parseInt(inputValues[index], REFERENCE_RADIX);
            }
            catch (NumberFormatException e)
            {
                return null;
            }
        }
        
        return new ManagementObjectReference(decodedValue);
    }

    /**
     * Creates a management object reference for the specified controller reference.  The value is
     * the word for controller reference followed by the controller identifier.  The only
     * identifiers for the controller are the slot names of slot 1 and slot 2.
     * 
     * @param controllerRefValue
     *      Controller reference in the historical property file.
     * 
     * @return
     *      Management object reference for the controller reference.
     */
    private ManagementObjectReference getControllerReference(String controllerRefValue)
    {
        // The controller identifier here should be the name of slot 1 or slot 2
        String controllerId = controllerRefValue.substring(Resource.getString("PM_HISTORIC_SAVE_CONTROLLER_OBJECT_IDENTIFIER").length());
        // The prefix is skipped by its length, not compared. Only the text after it is matched
        // against the slot names.
        if (controllerId.equals(ControllerInfo.getControllerSlotName(1)))
        {
            return new ManagementObjectReference(CTRL_A_REFERENCE);
        }
        if (controllerId.equals(ControllerInfo.getControllerSlotName(2)))
        {
            return new ManagementObjectReference(CTRL_B_REFERENCE);
        }
        
        return null;
    }
    
    /**
     * Returns the management object reference for the storage array.  The value in the CSV file
     * is a fixed string.  The reference is the world-wide-name for the array.
     * 
     * @param arrayRefValue
     *      Storage array reference.
     * 
     * @return
     *      Null for non-valid text or the management object reference.
     */
    private ManagementObjectReference getArrayReference(String arrayRefValue)
    {
        // Is this the proper value
        if (arrayRefValue.equals(Resource.getString("PM_HISTORIC_SAVE_ARRAY_OBJECT_IDENTIFIER")))
        {
            // Relies on readFileHeader having set m_ArrayWWN, so all array records share that one
            // reference.
            return m_ArrayWWN;
        }
        
        return null;
    }
    
    /**
     * Get the timestamp from the input value.  The input value is converted to a date and then
     * translated into milliseconds.
     * 
     * @param inputValue
     *      Input value containing a date/time.
     * 
     * @return
     *      Java timestamp or {@code 0} if the date/time cannot be parsed.
     * 
     * @see #convertDate
     */
    private long getTimestamp(String inputValue)
    {
        Date date = convertDate(inputValue);
        if (date == null)
        {
            // 0 doubles as the failure value checked by parseDevice.
            return 0;
        }
        
        return date.getTime();
    }
    
    /**
     * Converts a string representation of a date into a {@code java.util.Date} object.
     * 
     * @param inputValue
     *      Input data value read from the file.
     * 
     * @return
     *      {@code java.util.Date} object for the input value, or {@code null} if it cannot be parsed.
     */
    private Date convertDate(String inputValue)
    {
        // This format should be kept in sync with the value constructed when the file is saved.
        if (m_DateFormat == null)
        {
            // The pattern uses "kk" for the hour from 1 to 24 and "zzz" for a time zone name. Day
            // and month names are parsed in the default locale. The formatter is created once and
            // reused, and SimpleDateFormat is not thread-safe.
            m_DateFormat = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy");
        }
        
        // Convert the value using the input.
        try
        {
            // DateFormat.parse may stop before the end of the text, and by default it accepts
            // out-of-range fields leniently.
            return m_DateFormat.parse(inputValue);
        }
        catch (ParseException e)
        {
            return null;
        }
    }
    
    /**
     * Add the {@code ERVListData} to the input list if the type is displayable.
     *
     * @param ervList
     *      List of exposed reserve volumes.
     *
     * @param reference
     *      Reference to the volume.
     *
     * @param name
     *      Displayable name of the exposed reserve volume.
     *
     * @param type
     *      Concatenated volume type of the exposed reserve.
     */
    private void addERVListData(Vector<DeviceListData> ervList, ManagementObjectReference reference, String name, ConcatVolumeInfo.ConcatVolumeType type)
    {
        // Only displayable types are added.
        if (PerfMonUtils.isDisplayable(type) == false)
        {
            return;
        }

        // Non-displayable exposed reserve types are left out of the device list entirely.
        ervList.add(new ERVListData(reference, name, type));
    }
    
    /**
     * Object used to sort the device list.
     */
    private static class DeviceListComparator implements Comparator<DeviceListData>
    {
        /**
         * Compares two {@code DeviceListData} values using the display name of the device.
         *
         * @param first
         *      First device list data object.
         *
         * @param second
         *      Second device list data object.
         *
         * @return
         *      Negative result if the first param is less than the second param, positive result if
         *      the first param is greater than the second param, and {@code 0} if they are equal.
         */
        @Override
        public int compare(DeviceListData first, DeviceListData second)
        {
            // String.compareTo is case-sensitive and orders by UTF-16 code unit, so uppercase
            // names sort before lowercase ones.
            return first.getDisplayName().compareTo(second.getDisplayName());
        }
    }
    
    /**
     * Used to hold information about a device to be kept in the main list.  A device object entry is
     * made for each unique device identified in the input data.  The record contains the index into
     * the binary data file and the count of records for the device.
     */
    private static class Device
    {
        /**
         * Device management object reference
         */
        private ManagementObjectReference mi_Reference;
        /**
         * Device entity type value
         */
        private byte mi_EntityType;
        /**
         * Name of the device
         */
        private String mi_Name;
        /**
         * Starting index into the binary data file for this device
         */
        private long mi_Offset;
        /**
         * Number of data records in the binary data file for this device
         */
        private int mi_Count;
        
        
        /**
         * Creates the device entry with no records.
         *
         * @param reference
         *      Device management object reference.
         *
         * @param entityType
         *      Device entity type value.
         *
         * @param name
         *      Name of the device.
         *
         * @param offset
         *      Starting index into the binary data file.
         */
        private Device(ManagementObjectReference reference, byte entityType, String name, long offset)
        {
            mi_Reference = reference;
            mi_EntityType = entityType;
            mi_Name = name;
            // Position of the device's first record, taken after the object stream reset.
            mi_Offset = offset;
            // The count starts at 0 and is raised only after a record is written.
            mi_Count = 0;
        }
        
        /**
         * Get the device management object reference.
         *
         * @return
         *      Device reference.
         */
        private ManagementObjectReference getReference()
        {
            return mi_Reference;
        }
        
        /**
         * Get the entity type for the device.
         *
         * @return
         *      Entity type.
         */
        private byte getEntityType()
        {
            return mi_EntityType;
        }
        
        /**
         * Get the device name.
         *
         * @return
         *      Name of the device.
         */
        private String getName()
        {
            return mi_Name;
        }
        
        /**
         * Get the offset into the binary data file for this devices data.
         *
         * @return
         *      Offset into the binary data file.
         */
        private long getOffset()
        {
            return mi_Offset;
        }
        
        /**
         * Increment the count of records for this device.
         */
        private void incrementCount()
        {
            mi_Count++;
        }
        
        /**
         * Get the count of records for this device.
         *
         * @return
         *      Count of device records.
         */
        private int getCount()
        {
            return mi_Count;
        }
    }
    
    
    /**
     * Exception used when loading the CSV file.
     */
    private static class LoadException extends Exception
    {
        /**
         * Constructor creates the proper exception object.
         *
         * @param message
         *      Message describing the load exception.
         */
        LoadException(String message)
        {
            super(message);
        }
        
        LoadException(String message, Throwable cause)
        {
            super(message, cause);
        }
        
        
        /**
         * Returns the string representation of the exception.  For this object, this is the
         * localized message of the load error.
         *
         * @return
         *      String representation of the load exception.
         */
        public String toString()
        {
            // Returns only the localized message, without the class name that Throwable.toString
            // adds.
            return getMessage();
        }
    }
}
