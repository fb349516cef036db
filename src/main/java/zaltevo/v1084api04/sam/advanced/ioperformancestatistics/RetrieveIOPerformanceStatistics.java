/*
 * Copies I/O statistics data from the storage array's controllers in slots 1 and 2 into one zip
 * archive at the output file given to the constructor. doTask drives the run: createTempFile opens
 * the output and makes a temporary directory, and retrieveIOPerfData runs startRawDataRetrieval
 * and then the chunk loop in processRawDataRetrieval for each controller, writing one data file
 * per controller into that directory. Per-controller failures are caught and kept in
 * m_RetrievalStatus and the two exception fields, so the second controller is still tried after
 * the first fails. generateXMLFile then writes a descriptor from those statuses, file sizes and
 * exceptions, and createZipFile packs the non-empty files. deleteOutputFile always cleans up
 * afterwards, and only then are stored exceptions rethrown.
 */
package zaltevo.v1084api04.sam.advanced.ioperformancestatistics;

import zaltevo.shared.BytesToHexString;
import zaltevo.trace.Trace;
import zaltevo.dmv.VersionStamp;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.sam.profile.ControllerProfile;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.symbol.RawDataRetrieveContinueDesc;
import zaltevo.v1084api04.symbol.RawDataRetrieveResult;
import zaltevo.v1084api04.symbol.RawDataRetrieveStartDesc;
import zaltevo.v1084api04.symbol.RawDataTransferCancelDesc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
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

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Runs as a task with no result value; progress is reported through the property names below,
 * fired in the order start A, complete A, start B, complete B, zip start and zip complete, with
 * progress events during each chunk loop.
 */
public class RetrieveIOPerformanceStatistics extends AbstractTask<Void>
{
    /* STATUS */
    private static final String SUCCESS     = "Success";
    /**
     * FAILURE is stored for a slot when its controller is missing, when its start request fails,
     * or when a cancel request fails; PARTIALLY_RETRIEVED is stored once the chunk loop has been
     * entered but the last chunk was never reached.
     */
    private static final String FAILURE     = "Failure";
	private static final String PARTIALLY_RETRIEVED = "PartiallyRetrieved";
	/**
	 * Used as the message of the InterruptedException that checkForCancel throws.
	 */
	private static final String CANCELLED	= "Cancelled";
    
	/* Constants */
	private static final String RAW_DATA_DESCRIPTOR_VERSION  = "1";
	/**
	 * Size of each read when copying temporary files into the zip; it does not limit file size.
	 */
	private static final int IO_BUFFER_BYTE_SIZE 			 = 1024;
	
	/**
	 * The two complete events pass m_RetrievalSuccess in the old-value position and the slot label
	 * as the new value.
	 */
	public static final String FIRST_CONTROLLER_RETRIEVAL_START_PROPERTY     = "retrievalStartFirst";
	public static final String FIRST_CONTROLLER_RETRIEVAL_COMPLETE_PROPERTY  = "retrievalCompleteFirst";
	public static final String SECOND_CONTROLLER_RETRIEVAL_START_PROPERTY    = "retrievalStartSecond";
	public static final String SECOND_CONTROLLER_RETRIEVAL_COMPLETE_PROPERTY = "retrievalCompleteSecond";
	public static final String RETRIEVAL_PROGRESS_PROPERTY				   	  = "retrievalProgress";
	public static final String CREATE_ZIP_FILE_PROPERTY						  = "zipFileCreate";
	public static final String CREATE_ZIP_FILE_COMPLETE_PROPERTY			  = "zipFileComplete";
		
	/* Member Data */ 
	private StorageArrayFacade		 m_Facade 				 = null;
	private StorageArrayInfo         m_SAInfo                = null;
	private File					 m_File 			     = null;
	/**
	 * Temporary directory that holds the controller data files and the XML descriptor until they
	 * are zipped.
	 */
	private File					 m_TempPath	  			 = null;
	/**
	 * Stream for the current controller's data file, reopened by processRawDataRetrieval for each
	 * controller and closed in its finally block.
	 */
	private FileOutputStream 		 m_FileOutputStream	     = null;
	/**
	 * Stream to the final zip file, opened by createTempFile; createZipFile closes it through the
	 * zip stream and deleteOutputFile closes it again.
	 */
	private FileOutputStream         m_FileOut               = null;
	/**
	 * Canonical path of the temporary directory; it keeps its empty value if the directory could
	 * not be created.
	 */
	private String					 m_Path					 = "";
	/**
	 * Both flags are reset for each controller by retrieveIOPerfData and turned into a slot status
	 * by updateRetrievalStatus.
	 */
	private boolean					 m_PartialRetrieval		 = false;
	private boolean 				 m_RetrievalSuccess  	 = false;	
	/**
	 * Written by getRetrievalStatus just before each failure element is built in generateXMLFile.
	 */
	private String					 m_FailureReason		 = "";
	/**
	 * Exception kept for the slot 1 controller, used for the failure text in the XML and rethrown
	 * at the end of doTask.
	 */
	private Exception  				 m_ExceptionObjectA      = null;
	private Exception  				 m_ExceptionObjectB      = null;
    /**
     * Shared by both controllers: each start call and each failed call overwrites it, so
     * getRetrievalStatus sees whatever value the last call left.
     */
    private int                      m_ReturnCode            = 1;
    /**
     * Byte lengths of the two data files, measured when a controller's chunk loop ends; they stay
     * 0 for a controller whose loop never ran.
     */
    private long                     m_ContAFileSize;
    private long		             m_ContBFileSize;
	
	/**
	 * Maps a controller slot name to SUCCESS, PARTIALLY_RETRIEVED or FAILURE.
	 */
	public HashMap<String,String>    m_RetrievalStatus       = new HashMap<String,String>();

    /**
     * The storage array info is read once here, and the file names and controller lookups in
     * doTask use it.
     */
    public RetrieveIOPerformanceStatistics(StorageArrayFacade facade,                        
                                           File  iooutputfile)
    {
        super(true, true);
        
        m_Facade = facade;
        m_File 	 = iooutputfile;
        m_SAInfo = m_Facade.getStorageArrayInfo();  
    }
    
    @Override
    protected Void doTask(boolean success, boolean interrupted) throws Exception
    {
        // Index 0 and 1 name the slot 1 and slot 2 data files and index 2 the XML descriptor;
        // generateXMLFile and createZipFile rely on this order, and all three names start with the
        // array's world-wide name in hex.
        String filenames[] = new String[3];
        filenames[0] = BytesToHexString.getHexString(m_SAInfo.getWorldWideName())
							+ "-"
							+ Resource.getString("CONTROLLER_A_SLOT_NAME")
							+ "."
							+ Resource.getString("IO_PATH_STATISTICS_FILE_EXTN");
        filenames[1] = BytesToHexString.getHexString(m_SAInfo.getWorldWideName())
							+ "-"
							+ Resource.getString("CONTROLLER_B_SLOT_NAME")
							+ "."
							+ Resource.getString("IO_PATH_STATISTICS_FILE_EXTN");
        filenames[2] = BytesToHexString.getHexString(m_SAInfo.getWorldWideName())
							+ "_"
							+ Resource.getString("IO_PATH_STATISTICS_DESCRIPTION_FILE")
							+ "."
							+ Resource.getString("IO_PATH_STATISTICS_DESCRIPTION_FILE_EXTN");
							
		// Either controller is null when no controller reports the matching slot name.
		ControllerInfo controllerA	= getControllerAtSlot(1,m_SAInfo.getControllerInfos());
		
		ControllerInfo controllerB 	= getControllerAtSlot(2,m_SAInfo.getControllerInfos());
        
		try
		{
			// Must run first, because the data files and the XML are written into the temporary
			// directory and the zip is written through m_FileOut.
			createTempFile();
			
			firePropertyChange(FIRST_CONTROLLER_RETRIEVAL_START_PROPERTY, null, Resource.getString("CONTROLLER_A_SLOT_NAME"));
			
			// A missing controller is recorded as a failure without any request being sent to the
			// array.
			if (controllerA == null)
			{
				m_RetrievalStatus.put(Resource.getString("CONTROLLER_A_SLOT_NAME"), FAILURE);
			}
			else
			{
				// retrieveIOPerfData catches its own exceptions, so a failure here does not stop
				// the second controller from being tried.
				retrieveIOPerfData(controllerA, filenames[0]);
			}
			
			// retrieveIOPerfData resets m_RetrievalSuccess, so this reports the controller just
			// processed; when the controller is missing, the earlier value is passed (initially
			// false).
			firePropertyChange(FIRST_CONTROLLER_RETRIEVAL_COMPLETE_PROPERTY, m_RetrievalSuccess, Resource.getString("CONTROLLER_A_SLOT_NAME"));
			
			firePropertyChange(SECOND_CONTROLLER_RETRIEVAL_START_PROPERTY, null, Resource.getString("CONTROLLER_B_SLOT_NAME"));
			
			if (controllerB == null)
			{
				m_RetrievalStatus.put(Resource.getString("CONTROLLER_B_SLOT_NAME"), FAILURE);
			}
			else
			{
				retrieveIOPerfData(controllerB, filenames[1]);
			}
			
			firePropertyChange(SECOND_CONTROLLER_RETRIEVAL_COMPLETE_PROPERTY, m_RetrievalSuccess, Resource.getString("CONTROLLER_B_SLOT_NAME"));
			
			// Runs after both retrievals because it reads their statuses, file sizes and stored
			// exceptions.
			generateXMLFile(filenames);
			
			firePropertyChange(CREATE_ZIP_FILE_PROPERTY, null, null);
			
			createZipFile(filenames);
			
			firePropertyChange(CREATE_ZIP_FILE_COMPLETE_PROPERTY, null, null);
		}
		catch (Exception e)
		{
			// The exception is logged and rethrown; the finally block below still cleans up.
			Trace.getComponent(125).println(Level.SEVERE, "Exception occurred in do task");
			Trace.getComponent(79).printStackTrace(Level.SEVERE, e);
			
			throw e;
		}
		finally
		{ 
			// Runs on every path so that the output stream is closed and the temporary directory
			// is removed.
			deleteOutputFile();
			
			// Stored exceptions are thrown only after cleanup and not after a cancel; A's
			// exception is thrown first, so B's is then not thrown, and an exception thrown here
			// replaces one already propagating from the catch block.
			if (m_ExceptionObjectA != null && !isCancelled())								
			{
				throw m_ExceptionObjectA;
			}
			
			if (m_ExceptionObjectB != null && !isCancelled())
			{
				throw m_ExceptionObjectB;
			}
		}
        
        return null;
    }
    
	/**
	 * Opens the output file and creates a temporary directory where
	 * data will be copied during retrieval.
	 * 
	 */
	private void createTempFile() throws IOException
	{
		// Opening the output file first creates it or truncates it, and its parent folder then
		// holds the temporary directory.
		m_FileOut = new FileOutputStream(m_File);
		
		// createTempFile reserves a unique empty file; it is deleted and recreated as a directory
		// with the same name, so the directory gets a unique name.
		m_TempPath = File.createTempFile(Resource.getString("TEMP_FILE_PREFIX"), "", m_File.getParentFile());

		if(m_TempPath.exists())
		{
			m_TempPath.delete();
		}
		
		// A failed mkdir is only logged, and m_Path keeps its empty value.
		if(!m_TempPath.mkdir())
		{
			Trace.getComponent(125).println(Level.SEVERE, "Creating temp file directory failed: " + m_TempPath);
		}
		else
		{
			m_Path = m_TempPath.getCanonicalPath();
		}
	}
	
	/**
	 * Closes the output file and deletes the temporary directory
	 * that was used while the data was being copied during the
	 * retrieval operation.
	 * 
	 */
	private void deleteOutputFile()
	{
		// Closing a FileOutputStream that createZipFile already closed has no effect, so this is
		// valid after a normal run as well as after an early exception.
		if (m_FileOut != null)
		{
			Trace.getComponent(125).println(Level.INFO, "Closing output file");
			
			try
			{
				m_FileOut.close();
			}
			catch (Exception e)
			{
				Trace.getComponent(125).println(Level.SEVERE, "Exception occurred during closing the file");
			}
			
			// Clearing the field makes a second call skip the close.
			m_FileOut = null;
		}
		if (m_TempPath != null && m_TempPath.exists())
		{
			Trace.getComponent(125).println(Level.INFO, "Deleting temporary file");
			try
			{					
				// Handles a plain file left at the temporary path as well as the usual directory.
				if (!m_TempPath.isDirectory())
				{
					m_TempPath.delete();
				}
				else
				{
					deleteFile(m_TempPath);				
				}
			}
			catch (Exception e)
			{
				Trace.getComponent(125).println(Level.SEVERE, "Exception occurred during deleting the temporary file");
			}
		}
	}
   
	/**
	 * Since java.io.File.delete will only delete one file
	 * per call, this method will handle deleting of an entire
	 * directory (with all children files)
	 *  
	 * @param file directory or file we want to delete
	 */
	private void deleteFile(File file)
	{
		// Deletes depth first, because File.delete fails on a directory that still has entries;
		// for temp/a.bin the file goes first and then temp itself.
		if (file.isDirectory())
		{
			File[] files = file.listFiles();
	       
			for (File f: files)
			{
				deleteFile(f);
			}
		}
		
		file.delete();
	}	
	
	/**
	 * Find the controller in a specific slot.
	 * 
	 * @param slotNum	index of the slot that we're looking for the controller at
	 * @return			ControllerInfo for the controller in the slot, null if no controller in specified slot
	 */
	private ControllerInfo getControllerAtSlot(int slotNum, ControllerInfo[] saControllerInfos)
	{
		ControllerInfo controller 	= null;
		// Matches by slot name string; the first match is returned, and null is returned when none
		// matches or the array is empty.
		String controllerSlot		= ControllerInfo.getControllerSlotName(slotNum);
		
		for (ControllerInfo controllerInfo : saControllerInfos)
		{
			if (controllerInfo.getControllerSlotName().equals(controllerSlot))
			{
				controller 	= controllerInfo;
				
				break;
			}
		}
		
		return controller;
	}
   
	/** 
	 * Retrieves IO performance statistics.
	 * 
	 * @param ctlinfo The controller info
	 * @param filename of the IO performance statistics file
	 */
	private void retrieveIOPerfData(ControllerInfo ctlinfo, String filename)
	{	
		try
		{
			// Reset before each controller so that the flags from the first controller do not
			// decide the status of the second.
			m_RetrievalSuccess = false;
			m_PartialRetrieval = false;
			
			startRawDataRetrieval(ctlinfo);
			
			processRawDataRetrieval(ctlinfo,filename);
		}        
		catch (Exception e)
		{					
			Trace.getComponent(125).printStackTrace(Level.SEVERE, e);

			// A ManagementOperationFailedException whose JAL return code is 558 sends no cancel
			// request; any other exception, including a cancel or an I/O error, sends one.
			if(e instanceof ManagementOperationFailedException) 
			{
				if(((ManagementOperationFailedException)e).getJALReturnCode().getValue()!= 558)
				{
					cancelRawDataRetrieval(ctlinfo);
				}
			}
			else
			{
				cancelRawDataRetrieval(ctlinfo);
			}
			
			// The status is rebuilt from the flags after the cancel, so a partial retrieval stays
			// PARTIALLY_RETRIEVED even if a failed cancel just stored FAILURE.
			updateRetrievalStatus(ctlinfo);
			
			// Any slot name other than slot 1's stores the exception as B's.
			if(ctlinfo.getControllerSlotName().equalsIgnoreCase(ControllerInfo.getControllerSlotName(1)))
			{
				m_ExceptionObjectA = e;
			}
			else
			{
				m_ExceptionObjectB = e;
			}
		}
	}

	 /**
     * Starts retrieving raw data.
     * 
     * @param ctrlinfo The controller info
     * @throws ManagementOperationFailedException
     */
	private void startRawDataRetrieval(ControllerInfo ctrlinfo) throws InterruptedException, ManagementOperationFailedException
	{
		Trace.getComponent(125).println(Level.INFO, "Start raw data retrieval");
		
		RawDataRetrieveStartDesc sreq 		  = null;
		   
		try
		{
			// Checked before the request, so a cancelled task sends nothing to the controller.
			checkForCancel();
	
			sreq = new RawDataRetrieveStartDesc();
			    
			// The same transfer type value is set on the start, continue and cancel requests.
			sreq.getDetails().getRawDataTransferType().setValue(7);
		    sreq.getDetails().getIoStatistics().setClear(true);
			sreq.setControllerRef(ctrlinfo.getControllerRef());
	        
	        // On success the start call's return code is kept in m_ReturnCode for later failure
	        // classification.
	        m_ReturnCode = m_Facade.startRawDataRetrieve(ctrlinfo, sreq).getReturnCode().getValue();        
		}
		catch (ManagementOperationFailedException e)
		{
			// If the task was cancelled, this throws InterruptedException instead, so the
			// management exception is replaced and the status update below is skipped here.
			checkForCancel();
			Trace.getComponent(125).println(Level.INFO, 
				"Start raw data retrieval for {0} failed: {1}", 
				ctrlinfo.getControllerSlotName(), 
				e.getErrorString());
			
			// Both flags are still false at this point, so the slot is marked FAILURE.
			updateRetrievalStatus(ctrlinfo);
			
			m_ReturnCode = e.getSymbolReturnCodeValue();
			throw e;
		}
		catch (InterruptedException e)
		{
			Trace.getComponent(125).println(Level.INFO,
				"Start raw data retrieval for {0} Interrupted: {1}",
				ctrlinfo.getControllerSlotName(),
				e.getMessage());
			
			updateRetrievalStatus(ctrlinfo);
			
			throw e;			
		}
	}

     /**
     * Processes the raw data retrieval.
     * 
     * @param ctrlinfo The controller info
     *
     * @throws InterruptedException 
     * @throws IOException       
     * @throws ManagementOperationFailedException
     */
	private void processRawDataRetrieval(ControllerInfo ctrlinfo,String filename) throws InterruptedException, IOException, ManagementOperationFailedException
	{
	    RawDataRetrieveContinueDesc cdr 		   = null;
	    RawDataRetrieveResult       rdr            = null;
	    File						outfilePerf	   = null; 
	    
	    // The data file is created in the temporary directory under the name chosen in doTask.
	    outfilePerf = new File(m_TempPath.getCanonicalPath(),filename);
   
		m_FileOutputStream = new FileOutputStream(outfilePerf);
	   
		// From here on, any failure counts as partial, even before a chunk is written; if the
		// first continue call fails, the slot becomes PARTIALLY_RETRIEVED with an empty file,
		// which createZipFile then leaves out.
		m_PartialRetrieval = true;
	    
		Trace.getComponent(125).println(Level.INFO, "Process raw data retrieval");
		
		try
		{
			// Sequence numbers start at 0 and rise by one per request; the loop ends only on the
			// last chunk or on an exception.
			for(int i = 0;;i++)
			{
				Trace.getComponent(125).println(Level.INFO, "Request raw data chunk, sequence {0}", i);
	            
	        	// Cancel is checked before each chunk request, so it takes effect between chunks.
	        	checkForCancel();
	            
				cdr = new RawDataRetrieveContinueDesc();
				cdr.getType().setValue(7);
				cdr.setControllerRef(ctrlinfo.getControllerRef());
				cdr.setSequenceNumber(i);
		           
				rdr = m_Facade.continueRawDataRetrieve(ctrlinfo, cdr);
			
				// Chunks are appended in the order they are received.
				m_FileOutputStream.write(rdr.getInfo().getDetails().getIoStatistics().getIoStatisticsData());
			
				// The controller-reported percentage is sent as the new value of the progress
				// event.
				firePropertyChange(RETRIEVAL_PROGRESS_PROPERTY,null,rdr.getInfo().getPercentComplete());
	            
			    // The last chunk clears the partial flag and sets success, so
			    // updateRetrievalStatus stores SUCCESS.
			    if (rdr.getInfo().getLastChunk())
			    {
			    	m_PartialRetrieval = false;
			    	
					m_RetrievalSuccess= true;
					
					updateRetrievalStatus(ctrlinfo);
					
					Trace.getComponent(125).println(Level.INFO, "Process raw data retrieval complete");
			        break;
			    }	    	
			}
	    }
		catch (ManagementOperationFailedException e)
		{
			Trace.getComponent(125).println(Level.INFO, 
				"Continue raw data retrieval for {0} failed: {1}", 
				ctrlinfo.getControllerSlotName(), 
				e.getErrorString());
	
			updateRetrievalStatus(ctrlinfo);
			
			m_ReturnCode = e.getSymbolReturnCodeValue();
			
			throw e;
		}
		catch (InterruptedException e)
		{
			Trace.getComponent(125).println(Level.INFO,
				"Continue raw data retrieval for {0} Interrupted: {1}",
				ctrlinfo.getControllerSlotName(),
				e.getMessage());

			updateRetrievalStatus(ctrlinfo);
			
			throw e;
		}
	    finally
	    {
	    	// Measured in finally so that partial files also get a size; slot 1 fills A's size and
	    	// any other slot fills B's.
	    	if(ctrlinfo.getControllerSlotName().equalsIgnoreCase(ControllerInfo.getControllerSlotName(1)))
	    	{
				m_ContAFileSize = outfilePerf.length();
	    	}
	    	else
	    	{
				m_ContBFileSize = outfilePerf.length();
	    	}
			// FileOutputStream writes without buffering, so the length read above already counts
			// every written byte.
			m_FileOutputStream.close();
	    }
	}

	/**
	 * Cancels the raw data retreieval from the controller.
	 * 
	 * @param ctrlinfo The controller info
	 */
	public void cancelRawDataRetrieval(ControllerInfo ctrlinfo)
  	{
		Trace.getComponent(125).println(Level.INFO, "Cancel raw data retrieval");
		   
		// A failed cancel is logged, marks the slot FAILURE and stores its return code, but it is
		// not rethrown.
		RawDataTransferCancelDesc crtd = new RawDataTransferCancelDesc();
	   
		crtd.getTransferType().setValue(7);
		crtd.setControllerRef(ctrlinfo.getControllerRef());
    	
		try
		{
			m_Facade.cancelRawDataRetrieve(ctrlinfo, crtd);
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.getComponent(125).println(Level.INFO, 
				"Cancel raw data retrieval for {0} failed: {1}", 
				ctrlinfo.getControllerSlotName(), 
				e.getErrorString());
	
			m_RetrievalStatus.put(ctrlinfo.getControllerSlotName(), FAILURE);
			m_ReturnCode = e.getSymbolReturnCodeValue();
		}
	}
	
    /**
     * Check to see if the thread was interrupted (user cancelled task).
     * 
     * @throws InterruptedException
     */
    private void checkForCancel() throws InterruptedException
    {
    	// isCancelled comes from the task base class; this turns a user cancel into an
    	// InterruptedException at fixed points in the retrieval.
    	if (isCancelled())
    	{
    		Trace.getComponent(125).println(Level.INFO, 
    			"I/O statistics retrieval canceled");
    		throw new InterruptedException(CANCELLED);
    	}
    }
	
	/**
	 * This method will generate a single XML file that 
	 * will contain a descriptor for all files that were 
	 * created during the retrieval execution. It will also 
	 * indicate the status of retrieval, i.e. if a controller fails, 
	 * relevant reason should be communicated in the XML file.
	 *  
	 * @param fileArray An array containing the temporary files retrieved from the array
	 */
	private void generateXMLFile(String fileArray[]) throws FileNotFoundException, TransformerException, ParserConfigurationException
	{
		FileOutputStream   out 				  = null;	
		String             strValue   		  = "";
		String 			   boardId	  		 	  = "";

		// Builds a DOM with a root holding the descriptor version, time, software version, array
		// data and a data list with one entry per controller.
		DocumentBuilderFactory factory 			  = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder 	      = factory.newDocumentBuilder();
		Document document 						  = documentBuilder.newDocument();
			
		TransformerFactory transformerFactory 	  = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();

		transformer.setOutputProperty(OutputKeys.INDENT, "yes" );
					
		Element rootElement					= document.createElement(Resource.getString("XML_DATA_DESC_ELEMENT"));
		Element dataElement					= null;
		Element fileNameElement				= null;
		Element fileSizeElement				= null;
		Element controllerSlotElement		= null;
		Element dataListElement				= document.createElement(Resource.getString("XML_DATA_LIST_ELEMENT"));
		Element statusElement 				= null;
		Element failureReasonElement		= null;
		Element ioDataDescVersionElement	= document.createElement(Resource.getString("XML_DATA_DESC_VERSION_ELEMENT"));
		Element timeElement					= document.createElement(Resource.getString("XML_TIME_ELEMENT"));
		Element softwareVersionElement		= document.createElement(Resource.getString("XML_SOFTWARE_VERSION_ELEMENT"));
		Element saDataElement				= document.createElement(Resource.getString("XML_SADATA_ELEMENT"));
		Element saIdElement					= document.createElement(Resource.getString("XML_SAID_ELEMENT"));
		Element apiVersionElement			= document.createElement(Resource.getString("XML_APIVERSION_ELEMENT"));
		Element fwVersionElement			= document.createElement(Resource.getString("XML_FWVERSION_ELEMENT"));
		Element boardIdElement			    = document.createElement(Resource.getString("XML_BOARD_ID_ELEMENT"));		
		
		ioDataDescVersionElement.appendChild(document.createTextNode(RAW_DATA_DESCRIPTOR_VERSION));
		// Local time in the default locale, with a short date and a long time.
		timeElement.appendChild(document.createTextNode(DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.LONG).format(new Date())));
		softwareVersionElement.appendChild(document.createTextNode(VersionStamp.getVersion()));
		
		saIdElement.appendChild(document.createTextNode(BytesToHexString.getHexString(m_SAInfo.getWorldWideName())));
		apiVersionElement.appendChild(document.createTextNode(m_Facade.getSaData().getManagementClassName()));
		fwVersionElement.appendChild(document.createTextNode(m_SAInfo.getFwVersionString()));
		
		saDataElement.appendChild(saIdElement);
		saDataElement.appendChild(apiVersionElement);
		saDataElement.appendChild(fwVersionElement);
		saDataElement.appendChild(boardIdElement);

		// Iterates over every controller the facade reports now, not only the ones that were
		// retrieved.
		for (ControllerInfo controllerInfo : m_Facade.getStorageArrayInfo().getControllerInfos())
		{
			// Overwritten on each pass, so the board id element gets the last controller's value,
			// or the empty string when there are no controllers.
			boardId = controllerInfo.getBoardID();
			
			dataElement						= document.createElement(Resource.getString("XML_DATA_ELEMENT"));
			controllerSlotElement			= document.createElement(Resource.getString("XML_CTLR_SLOT_ELEMENT"));

			Attr slot	= document.createAttribute(Resource.getString("SLOT"));

			// Slot 1 is labelled A, and any other slot is labelled B.
			if (controllerInfo.getControllerSlotName().equalsIgnoreCase(ControllerInfo.getControllerSlotName(1)))	
				slot.setValue(Resource.getString("CONTROLLER_A_SLOT_NAME"));
			else
				slot.setValue(Resource.getString("CONTROLLER_B_SLOT_NAME"));
		
			controllerSlotElement.setAttributeNode(slot);
			dataElement.appendChild(controllerSlotElement);
			
			statusElement					= document.createElement(Resource.getString("XML_STATUS_ELEMENT"));
			
			Attr statusAttr					= document.createAttribute(Resource.getString("STATUS"));

			// Any status other than SUCCESS, including PARTIALLY_RETRIEVED, is written as FAILURE.
			String status= m_RetrievalStatus.get(controllerInfo.getControllerSlotName()).equals(SUCCESS)?SUCCESS:FAILURE;
			
			statusAttr.setValue(status);

			statusElement.setAttributeNode(statusAttr);
			
			// Partial retrievals still list their file name and size, because part of the data is
			// in the file.
			if(status.equalsIgnoreCase(SUCCESS) || m_RetrievalStatus.get(controllerInfo.getControllerSlotName()).equals(PARTIALLY_RETRIEVED))
			{					
				fileNameElement				= document.createElement(Resource.getString("XML_DATA_FILENAME_ELEMENT"));	
				fileSizeElement				= document.createElement(Resource.getString("XML_DATA_FILESIZE_ELEMENT"));
				
				if(controllerInfo.getControllerSlotName().equalsIgnoreCase(ControllerInfo.getControllerSlotName(1)))
				{
					fileNameElement.appendChild(document.createTextNode(fileArray[0]));
					fileSizeElement.appendChild(document.createTextNode(String.valueOf(m_ContAFileSize)));
				}
				else
				{
					fileNameElement.appendChild(document.createTextNode(fileArray[1]));
					fileSizeElement.appendChild(document.createTextNode(String.valueOf(m_ContBFileSize)));
				}
				
				dataElement.appendChild(fileNameElement);  
				dataElement.appendChild(fileSizeElement);
			}	
	
			dataElement.appendChild(statusElement);

			if(status.trim().equalsIgnoreCase(FAILURE)) 
			{
				// Sets m_FailureReason for this controller before the element is built.
				getRetrievalStatus(controllerInfo);	
				
				failureReasonElement		= document.createElement(Resource.getString("XML_FAILURE_REASON_ELEMENT"));
				
				// Only an UNKNOWN reason gets the stored exception's error string or message as
				// element text.
				if(m_FailureReason.equals(Resource.getString("UNKNOWN")))
				{
					if(controllerInfo.getControllerSlotName().equalsIgnoreCase(ControllerInfo.getControllerSlotName(1)))
					{
						strValue = (m_ExceptionObjectA instanceof ManagementOperationFailedException)?
								((ManagementOperationFailedException)m_ExceptionObjectA).getErrorString():
								m_ExceptionObjectA.getMessage();
					}
					else
					{
						strValue = (m_ExceptionObjectB instanceof ManagementOperationFailedException)?
								((ManagementOperationFailedException)m_ExceptionObjectB).getErrorString():
								m_ExceptionObjectB.getMessage();
					}
				
					failureReasonElement.appendChild(document.createTextNode(strValue));
				}
				
				// Every failure element carries the reason attribute.
				Attr reasonAttr	= document.createAttribute(Resource.getString("REASON"));
				
				reasonAttr.setValue(m_FailureReason);
				
				failureReasonElement.setAttributeNode(reasonAttr);	
							
				dataElement.appendChild(failureReasonElement);					
			}
		
			dataListElement.appendChild(dataElement);			
		}	
		
		boardIdElement.appendChild(document.createTextNode(boardId));
		
		rootElement.appendChild(ioDataDescVersionElement);
		rootElement.appendChild(timeElement);
		rootElement.appendChild(softwareVersionElement);
		rootElement.appendChild(saDataElement);
		rootElement.appendChild(dataListElement);
		
		document.appendChild(rootElement);

		// Written into the temporary directory under fileArray[2], so createZipFile packs it with
		// the data files.
		out = new java.io.FileOutputStream(m_Path + File.separator + fileArray[2]);

			
		// The transformer writes the document with indentation, as set above.
		transformer.transform(new DOMSource(document), new StreamResult(out));

		try
		{
			out.flush();
			out.close();
		}
		catch (IOException ioe)
		{
			Trace.getComponent(125).println(Level.INFO, "Close of outputstream failed with exception in generate XML: " + ioe.getMessage());
		}
	}

	/**
	 * Retrieved temporary files are copied to a zip file.
	 */
	private void createZipFile(String fileArray[])
	{
		FileInputStream     in            = null;        // to read from individual files
		byte[]              buf           = new byte[IO_BUFFER_BYTE_SIZE];
		File                file          = null;
		ZipEntry            zipEntry      = null;
		// Closing this zip stream also closes m_FileOut beneath it.
		ZipOutputStream     ZipOut        = new ZipOutputStream(m_FileOut);
		int                 len           = 0;
		
		for(String file_name : fileArray)
		{
			file = new File(m_Path,file_name);
			
			// A missing file also has length 0, so it is logged here as empty.
			if(file.length() == 0)
			{
				Trace.getComponent(125).println(Level.SEVERE, file_name + " will not be included in the zip folder as it is empty.");
			}

			if (file.exists() && file.isFile() && file.canRead() && file.length()!=0)
			{
				try
				{
					in = new FileInputStream(file);
				
					zipEntry = new ZipEntry(file_name);
					// Files are included only if they exist, are regular, are readable and are
					// non-empty; an empty partial file is therefore left out.
					zipEntry.setSize(file.length());
					zipEntry.setTime(file.lastModified());
					ZipOut.putNextEntry(zipEntry);
				
					// read returns -1 at end of file, so every byte up to that point is copied.
					while ((len = in.read(buf)) > -1)
					{
						ZipOut.write(buf, 0, len);
					}
					ZipOut.closeEntry();
					in.close(); 
				}
				catch (IOException ioe)
				{
					Trace.getComponent(125).println(Level.SEVERE, "Cannot create zip file: " + file_name);
				}
			}
		} 
		
		try
		{
			// Closing the zip stream writes the archive directory; m_FileOut is then closed again.
			ZipOut.close();
			m_FileOut.close();
		}
		catch (IOException ioe1)
		{
			Trace.getComponent(125).println(Level.SEVERE, "Close of Zip file failed with exception: " + ioe1.getMessage());
		}
	}
    
	/**
	 * Determines whether the IO performance statistics were 
	 * successfully retrieved or not based on the controller 
	 * retrieval status and the raw data return code. The 
	 * appropriate failure reason is also set.
	 *  
	 * @param ctlinfo  used to get status of the controller whose IO performance statistics are being retrieved
	 */
	private void getRetrievalStatus(ControllerInfo ctlinfo)
	{	
		// Reasons are checked in order: offline controller, then a communication return code, then
		// partial retrieval, then simplex, then unknown; for example, a partial slot on an online
		// controller with m_ReturnCode 1 gets PARTIALLY_RETRIEVED.
		String status  = getControllerStatus(ctlinfo, m_Facade);
		
        try
        {
            // The controller status is compared with the FAILED resource string, ignoring case and
            // outer spaces.
            if(status.trim().equalsIgnoreCase(Resource.getString("FAILED")))
            {
    			m_FailureReason=Resource.getString("OFFLINE_CONTROLLER");
            }
            // return codes reporting a communication failure
            else if((m_ReturnCode == 1007 ||
            				m_ReturnCode == 1010 ||
            				m_ReturnCode == 1008 ||
            				m_ReturnCode == 1011))
            {
    			m_FailureReason=Resource.getString("COMMUNICATION_FAILURE");
            }
            else 
            {
            	if(m_RetrievalStatus.get(ctlinfo.getControllerSlotName()).equals(PARTIALLY_RETRIEVED))
            	{
            		m_FailureReason=Resource.getString("PARTIALLY_RETRIEVED");
            	}
            	else if(m_Facade.isSimplexConfiguration())
            	{
        			m_FailureReason=Resource.getString("SIMPLEX_ARRAY");
            	}
            	else
            	{
            		m_FailureReason = Resource.getString("UNKNOWN");
            	}
        	}        	
        }
        catch (Exception e)
        {
        	Trace.getComponent(125).println(Level.SEVERE, "Exception occurred in getRetrievalStatus() method: "+ e.getMessage());
            m_FailureReason = Resource.getString("UNKNOWN");
        }
    }	
	 
	/**
	 * Logic to determine the controller's status is in ControllerProfile.
	 * Rather than duplicate this logic, we'll use it here.
	 *  
	 * @param ctlinfo The controller info
	 * @param facade  The storage array facade
	 */
	private static String getControllerStatus(ControllerInfo ctlinfo, StorageArrayFacade facade)
	{
		// A new profile is built for each call, and the status string comes from it.
		ControllerProfile profile = new ControllerProfile(facade);
				
		return profile.getStatusString(ctlinfo);
	}

	/**
	 * If the controller has successfully retrieved the IO performance statistics, 
	 * its retrieval status shall be set to SUCCESS,
	 * if the retrieval was interrupted after data was received, to PARTIALLY_RETRIEVED,
	 * otherwise retrieval status shall be set to FAILURE
	 * 
	 * @param ctlinfo The controller info
	 */
	private void updateRetrievalStatus(ControllerInfo ctlinfo)
	{
		// Success is checked first, so the last chunk, which sets both flags, yields SUCCESS; with
		// neither flag set, the slot gets FAILURE.
		if(m_RetrievalSuccess)
		{
			m_RetrievalStatus.put(ctlinfo.getControllerSlotName(),SUCCESS); 
		}
		else if(m_PartialRetrieval)
		{
			m_RetrievalStatus.put(ctlinfo.getControllerSlotName(),PARTIALLY_RETRIEVED);
		}
		else
		{
			m_RetrievalStatus.put(ctlinfo.getControllerSlotName(),FAILURE);
		}
	}	
}
