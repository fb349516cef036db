package zaltevo.dmv.internal;

import zaltevo.dmv.DMVLogEvent;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.services.sa.AlarmStatusReportingService;
import zaltevo.services.sa.ManagementWindowService;
import zaltevo.services.sa.StagedFWStatusService;
import zaltevo.services.sa.SupportBundleCollectionService;
import zaltevo.services.sa.SupportBundleCollectionServiceV2;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.IndicationEvent;
import zaltevo.shared.IndicationListener;
import zaltevo.shared.LinkPath;
import zaltevo.shared.ManagementApp;
import zaltevo.shared.ManagementAppV2;
import zaltevo.shared.MonitorControl;
import zaltevo.shared.NonVersionedManagementWindow;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.trace.TraceConstants;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.symbol.AccessibleController;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.io.File;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.logging.Level;

public class SADeviceNode extends DomainNode implements IndicationListener,Serializable{


    private static final String PATH_GATHER_SUPPORT_DATA_CLI_PRE914 = "sam.toolsbroker.gathersupportdata.GatherSupportDataCLI";
    private static final String PATH_SA_DEVICE_COUPLER = "sam.coupler.SADeviceCoupler";
    private static final String METHOD_NAME_GET_STORAGE_ARRAY_FACADE = "getStorageArrayFacade";
    private static final String PATH_STORAGE_ARRAY_FACADE = "sam.jal.StorageArrayFacade";
    private static final String PATH_EXECUTOR_UTILS = "sam.scriptengine.ExecutorUtils";
    private static final String METHOD_NAME_RUN = "run";
    private static final String CLASS_SIMPLICITY_FRAMEWORK = "zaltevo.samworks.gui.SimplicityFramework";
    private static final String PACKAGE_SEPARATOR = "."; //$NON-NLS-1$
    private static final String TERADATA_STORAGE_MANAGER = "3"; //$NON-NLS-1$
    /*
     * NP's SA view of monitored arrays is exposed through this class.
     * Its true state is managed by the SA but it is captured
     * here for fast access.
     */
    protected transient int m_Status = 3;

    /** ****************************************************** */
    /** Transient Fields--need to be restored after restart */
    /** ****************************************************** */
    protected transient Object m_DeviceCouplerLock = null;
    /**
     * Assigned only in loadDeviceCoupler and cleared there and in stop(). After deserialization
     * this field and the lock above are null; the lock is recreated only by the SANodeStartThread
     * constructor.
     */
    protected transient DeviceCoupler m_TheCoupler = null;

    protected transient Hashtable m_DeviceNodePreferences = null;
    /**
     * Set only in the constructor. equals() and hashCode() depend on it, so it stays fixed for the
     * node's lifetime.
     */
    protected String m_WWN = null;
    protected transient SALinkPathImpl[] m_LinkPathList = null; // Updating automatically by Edge's changes
    /**
     * Slots may be null for controllers not yet seen or dropped by edgeChanged. The array only
     * grows, in updateStates.
     */
    protected ControllerInfo[] m_Controllers = null;

    /** ***************************************************** */
    /** the private fields */
    /** ***************************************************** */
     private static  ResourceBundle m_USASCIIResource = null;
     /**
      * Counts passes over all link paths, not single getSAData calls.
      */
     private static final int RELOAD_SCRIPTENGINE_MAX_TRY = 3;
     private static final String DEVICE_NODE_START_THREAD_NAME = "Np_SA_Start_for_";
     private String m_ManagementClassName = null;
     private String m_StorageArrayLabel = null;
     private boolean m_IsAlarmSounding = false;
     private transient MonitorControl m_TheMonitor = null;
     private transient Object m_UserObject1 = null;
     private transient SANodeStartThread m_StartThread = null;
     /**
      * Java skips field initializers of transient fields on deserialization, so after a restore
      * this reads false until a status update sets it.
      */
     private transient boolean m_IsReachable = true;
     /**
      * getStatus() reports 0 while this is false.
      */
     private transient boolean m_IsInitFinished = false;
     private transient boolean m_IsSecondControllerAdded = false;
     /**
      * Read by the start thread at the end of run().
      */
     private transient boolean m_StartThreadStopped = false;

    //Management class used instead of the array's own one while the
    //development mode property is set.
    private String m_ForcedDeviceManager = "zaltevo.v1084api04.Manager";
    /**
     * Holds the class actually loaded, including the unsupported or forced override, which can
     * differ from m_ManagementClassName.
     */
    private transient String m_CouplerClassName;
    private transient boolean m_SimplicityGUIInitialized;
    /**
     * Names the system property whose presence selects m_ForcedDeviceManager.
     */
    private String m_DevelopmentModeProperty = Resource.getString("FORCE_PROPERTY");

    private static final long serialVersionUID = -3651230745665239620L;

    //-------------------------------------------------------------------------
    // Static fields used for tracing
    //-------------------------------------------------------------------------
    private static final TraceComponent DMV_PM_TRACE = TraceConstants.TRACE_COMPONENTS[46];
    private static final TraceComponent ALL_ERRORS_TRACE = TraceConstants.TRACE_COMPONENTS[79];
    private static final TraceComponent NP_SAI_TRACE = TraceConstants.TRACE_COMPONENTS[21];
    private static final TraceComponent NP_LM_TRACE = TraceConstants.TRACE_COMPONENTS[20];
    //-------------------------------------------------------------------------

    //firmware version of the array
    private String m_FWVersion;

    //application version of the array
    private String m_AppVersion;

    private boolean m_IsFirmwareStaged = false; 
    /**
     * Maps a destination address to the Long timestamp stored by updateTimestamps.
     */
    private Hashtable m_EmailAttachmentTimestamps = new Hashtable();
    
    private transient SAData m_SaData = null;

    /**
     * set when the management class of the array could not be loaded
     */
    private boolean m_IsArrayUnmanageable = false;

    private String m_ExistingBundleFilePath = null;
    
    //Stores the timestamp of the most recent MEL entry at or above critical
    // default of Long.MIN_VALUE means that the event has not been initialized
    private transient long m_LastMelTimeStamp = Long.MIN_VALUE;
    
    /**
     * Assigned only when the V2 collection service is used. Other collections leave the previous
     * record in place.
     */
    private transient SupportBundleCollectionServiceV2.SupportBundleRecord m_SupportBundleRecord;

    // Return code of the last support bundle collection
    private int m_SupportBundleReturnCode = 0;
      
    
     /**
     * Creates a DMV SADeviceNode object from the SYMbol SAData of an
     * accessible controller of the array.
     * 
     * @param theProvider the node provider
     * @param saAndController the accessible controller and SAData of the array
     */
    SADeviceNode(NodeProvider theProvider,SAandControllerInfo saAndController)
    {
        super(theProvider);
        //get the accessible controller
        AccessibleController dc = saAndController.getAccessibleController();
        //get the saData object
        m_SaData = saAndController.getSAData();
             
        m_IsReachable = true;
        m_DeviceCouplerLock = new Object();

        //save the world wide name
        m_WWN = BytesToHexString.getHexString(m_SaData.getSaId().getWorldWideName());

        //save the default arrayLabel
        m_StorageArrayLabel = UnicodeTranslator.getString(m_SaData.getStorageArrayLabel().getValue());

        //save the management class name
        m_ManagementClassName = m_SaData.getManagementClassName();

        //Initialize the controllerInfo array. The 2nd controller may not be available
        m_Controllers = new ControllerInfo[dc.getAllControllers().length];
        //save the 1st controller from the accessible controller,everything
        //in the accessible controller should be ignored except the controller info

        ControllerInfo con = new ControllerInfo(dc.getTrayId(),
                                        dc.getSlot(),
                                        dc.getThisController(),
                                        true);

        // m_Controllers gets one slot per controller the accessible controller reports, and only
        // slot 0 is filled. The rest stay null, so hasIncompletePath() is true until updateStates
        // merges the others. At least one controller must be reported or the store into slot 0
        // fails.
        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.SADeviceNode(AccessibleController)");

        m_Controllers[0] = con;

        //Create and/or load preferences associated with this array
        synchronized("SADeviceNode") {
           // The string literal is interned, so every SADeviceNode locks the same object and
           // preference loading is serialized across arrays. m_WWN and m_SaData must already be
           // set, because the preference code reads them.
           loadAutoSupportDataFileds();
        }

        //determine the status of array
        if (m_SaData.getNeedsAttention())
                m_Status = 2;
        else if (m_SaData.getFixing())
                m_Status = 1;
        else
        m_Status = 3;

        // save the version
        m_FWVersion = InternalUtilities.toVersionString(m_SaData.getFwVersion());

        m_AppVersion = InternalUtilities.toVersionString(m_SaData.getAppVersion());

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.SADeviceNode(AccessibleController)");
    }

    public void setUserObject1(Object obj)
    {
        m_UserObject1 = obj;
    }

    public Object getUserObject1()
    {
        return m_UserObject1;
    }

    public SALinkPathImpl[] getLinkPathList()
    {
        return m_LinkPathList;
    }
    public ScriptEngineControl getScriptEngine(Reader reader,
    		                                                     Writer writer,
                                                           boolean force, boolean scriptEngineOnly)
                                                     throws NodeProviderException
    {

        ScriptEngineControl sec = null;
        Trace.println(21,Level.INFO,
                      "Entering SADeviceNode.getScriptEngine()-- force:" + force);
        // force skips the cached coupler and first re-reads SAData from the array through
        // reloadScriptEngine.
        if (false == force)
        {
            //normal case
        synchronized(m_DeviceCouplerLock) {
        	   // reconfigureMonitor is true, so SAData is refreshed before the coupler is created.
        	   // A load failure throws out of this method.
        	   if(null == m_TheCoupler) {
                      Trace.println(21,Level.WARNING,"No DeviceCoupler");
                      //may throw exception
                      loadDeviceCoupler(false,false, true);
                  }
                if(!scriptEngineOnly)
					sec = m_TheCoupler.createCLIScriptEngine(reader, writer);
				else
					sec = m_TheCoupler.createScriptEngine(reader, writer);
                if (null == sec)
                {
                    Trace.println(79,Level.WARNING,
                        "Exitinging SADeviceNode.getScriptEngine()-- The DeviceCoupler could not create ScriptEngine");
                    throw new NodeProviderException(9);
                }
            }
        }
        else
        {
            //re-read the array state before creating the engine
            sec = reloadScriptEngine(reader,writer,scriptEngineOnly);
        }

        Trace.println(21,Level.INFO,
                      "Exiting getScriptEngine()");
        return sec;
    }

    /**
     * Re-read from the preference store on every call; the field only caches the last result.
     */
    public Hashtable getNodePreferences()
    {
        m_DeviceNodePreferences = PreferenceStore.getArrayPreferenceHashtable(m_SaData.getSaId().getWorldWideName());
        return m_DeviceNodePreferences;
    }


    /**
     * Passes the updated link paths to the coupler and, unless called from
     * the start thread, drops controllers no longer reached by any link path.
     */
    void edgeChanged(boolean initStarted)
    {
        Hashtable temp = new Hashtable();
        Edge[] tempList = null;
        LinkPath[] tempPathList = null;

        String key = null;

        // Before the start thread finishes, the flag stays false. The start thread then calls
        // edgeChanged(true) itself once init is done.
        if(m_IsInitFinished)
        {
            //handle the second controller connection
            synchronized(m_DeviceCouplerLock)
            {
                    if(null != m_TheCoupler)
                {
                    updateLinkPathList();

                    //set the LinkPathList updated
                    m_TheCoupler.addLinkPathList(m_LinkPathList);
                    // Setting this tells the start thread that the link paths already reached the
                    // coupler, so it skips its own edgeChanged call.
                    m_IsSecondControllerAdded = true;

                    Trace.println(21,Level.INFO,"Exiting SADeviceNode.setDeviceCouplerLinkPaths()");
                }
            }
        }
        else
        {
            m_IsSecondControllerAdded = false;
        }

        //remove stale controllers
        if(!initStarted)
        {
                //get all good 1st levels Devices
                tempList = m_Connectivity.getOutEdges();

            for (int i = 0; i < tempList.length; i++) {

                tempPathList = tempList[i].getLinkPath();
                    for (int j = 0; j < tempPathList.length; j++) {
                    //update the ControllerInfo
                    key = BytesToHexString.getHexString(((SALinkPathImpl)tempPathList[j]).getControllerRefObj().getRefToken());
                    // Collects the hex reference token of every controller reached by any link
                    // path. Controllers whose token is missing are dropped below.
                    temp.put(key,"YES");
                }
            } //end of the loop of the outEdges

            //refresh the controllers
            for (int i = 0; i < m_Controllers.length; i++) {

                if(null == m_Controllers[i])
                        continue;
                key = BytesToHexString.getHexString(m_Controllers[i].getControllerRef().getRefToken());

                // The slot is set to null, not removed, so the array length is kept and
                // hasIncompletePath() turns true.
                if(null == temp.get(key))
                        m_Controllers[i] = null;
            } //end of the loop of the controllers
        } //end of plug out
    }

    /**
     * Returns true if the passed object is an SADeviceNode with the same
     * world wide name.
     *
     * @param compareWith the object to compare
     * @return true if the two objects are logically identical
     */
    public boolean equals(Object compareWith)
    {
        boolean rval = false;

        if(null == compareWith)
        {
            return rval;
        }

        if(compareWith instanceof SADeviceNode)
        {
            // compareWith is an SADeviceNode here, so getWorldWideName() returns its m_WWN.
            rval = m_WWN.equals(((DomainNode)compareWith).getWorldWideName());
        }

        return rval;
    }

    /**
     * Returns the hashcode for the object
     *
     * @return The hashcode of the object
     */
    public int hashCode()
    {
        // Consistent with equals(): both use only the world wide name.
        return m_WWN.hashCode();
    }

    /**
     * Reloads the Device Coupler object for this Node. Returns null instead of
     * throwing NodeProviderException when suppressException is set.
     */
    public DeviceCoupler loadDeviceCoupler(boolean forceReload,boolean suppressException,boolean reconfigureMonitor)
                                    throws NodeProviderException
    {
        return loadDeviceCoupler(forceReload,suppressException,reconfigureMonitor,null);
    }
    /**
     * Reloads the Device Coupler object for this Node. Returns null instead of
     * throwing NodeProviderException when suppressException is set.
     *
     * If the IndicationEvent is non-null, it is passed on with the shutdown event
     *   of the current coupler.
     */
    public DeviceCoupler loadDeviceCoupler(boolean forceReload,boolean suppressException,boolean reconfigureMonitor,IndicationEvent eventToForward)
                                    throws NodeProviderException
    {
        String couplerClassName = null;
        Object[] messageArgs = new Object[6];
        String message = null;
        DMVLogEvent evnt;
        DeviceCouplerShutdownEvent dcse = null;
        final int ALREADY = 1;
        int shutdownStatus = 0;
        Class theCouplerClass;

        Trace.println(21,Level.INFO,
                      "Entering SADeviceNode.loadDeviceCoupler() reload?" + forceReload);
        updateLinkPathList();
        // Taken before the old coupler is dropped; compared with the final status at the end.
        int currentStatus = getStatus();

        // Without forceReload an existing coupler is returned as is. The link path list refreshed
        // above is then not passed to it.
        if (false == forceReload && m_TheCoupler != null)
        {
            //return the existing coupler
            Trace.println(21,Level.INFO,
                          "Exiting SADeviceNode.loadDeviceCoupler() -- returned existing DeviceCoupler");
            return m_TheCoupler;
        }

        // A forced reload detaches this node from the old monitor before the coupler reference is
        // dropped.
        if (null != m_TheMonitor && true == forceReload)
        {
            Trace.println(21,Level.WARNING,
                          "SADeviceNode.loadDeviceCoupler -- stop the current SADeviceMonitor");
            //uninstall the previous status monitor
            m_TheMonitor.removeIndicationListener(this);
            m_TheMonitor.stop();
        }

        if(null != m_TheCoupler && true == forceReload)
        {
            Trace.println(21,Level.WARNING,
                          "SADeviceNode.loadDeviceCoupler -- soft-shutdown the current DeviceCoupler");
            // The shutdown event is built now but fired only after Class.forName has been tried.
            // That way it can carry whether the new management class is available: false on the
            // failure path, true after a successful lookup.
            dcse = new DeviceCouplerShutdownEvent(this, m_TheCoupler, eventToForward);
            shutdownStatus = ALREADY;
        }

        m_TheMonitor = null;
        m_TheCoupler = null;

        // This must run after m_TheCoupler is cleared and before m_ManagementClassName is read
        // below. A management class changed on the array is then picked up by this same load.
        if(true == reconfigureMonitor)
        {
            //refresh the state of the array before loading the coupler
            checkTransientFields(true);
        }
        try
        {
              couplerClassName = m_ManagementClassName;
              //unsupported arrays are handled by the unsupported array coupler
              if(isUnsupportedArray())
              {
                    couplerClassName = Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME");
              }
            try
            {
                //If in development mode and we have FORCED the management class name
                //Use it instead
                if(null != System.getProperty(m_DevelopmentModeProperty))
                {
                    couplerClassName = m_ForcedDeviceManager;
                }
               }
            catch(Exception e)
            {
                //This means we are *NOT* in development mode, so do nothing
            }
            m_CouplerClassName = couplerClassName;               
            theCouplerClass = Class.forName(couplerClassName);
            m_IsArrayUnmanageable = false;
        }
        catch(Exception e)
        {
            Trace.printStackTrace(79,Level.SEVERE,e);
            //--------------------------------------------------------------
            //fire a dmv event exception
            //--------------------------------------------------------------
            m_IsArrayUnmanageable = true;

            if(shutdownStatus == ALREADY)
            {
                dcse.setManagementClassAvailable(false);
                m_TheNodeProvider.fireDeviceCouplerShutdownEvent(dcse);
            }

            m_TheCoupler = null;
            //update the GUI tree
            NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
            m_TheNodeProvider.fireNodeStateChangeEvent(nsce);

            // With suppressException the failure is reported as a DMVLogEvent and null is
            // returned. Otherwise NodeProviderException(10) is thrown. In both cases the node has
            // already been marked unmanageable.
            if(true == suppressException)
            {
                //-----------------------------------------------------------
                //Construction of the DMVLogEvent
                //-----------------------------------------------------------
                messageArgs[0] = VersionStamp.getVersion();
                messageArgs[1] = getName();
                messageArgs[2] = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND_USER_ACTION");
                messageArgs[3] = getFWVersion();
                messageArgs[4] = getAppVersion();
                messageArgs[5] = couplerClassName; //management class
                message = MessageFormat.format(Resource.getString("MANAGEMENT_CLASS_NOT_FOUND"),
                                                messageArgs);
                evnt = new DMVLogEvent(this, message, 0);

                //----------------------------------------------------------
                //Broadcast the DMVLogEvent
                //----------------------------------------------------------
                m_TheNodeProvider.fireDMVLogEvent(evnt);
           return null;
            }
            else
            {
                //throw the exception up
                  throw new NodeProviderException(10);
            }
        }

        // the management class was found, so complete the pending soft shutdown
        if(shutdownStatus == ALREADY)
        {
            dcse.setManagementClassAvailable(true);
            m_TheNodeProvider.fireDeviceCouplerShutdownEvent(dcse);
        }
        try
        {
            // Class.newInstance needs an accessible no-argument constructor. For unsupported
            // arrays the loaded class must be an UnsupportedSADeviceCoupler. A failing cast lands
            // in the Throwable handler below and is treated like any creation failure.
            m_TheCoupler = (DeviceCoupler) theCouplerClass.newInstance();
            // if this is an array classified as unsupported, set some data
            if (isUnsupportedArray())
            {
                ((UnsupportedSADeviceCoupler)m_TheCoupler).setManagementClassName(m_ManagementClassName);
                ((UnsupportedSADeviceCoupler)m_TheCoupler).setArrayPreferences(getNodePreferences());
            }
            // Services are connected only after initialization succeeds. Any Throwable up to here
            // drops the coupler.
            m_TheCoupler.initialization(m_LinkPathList);

            // associate the services
            m_TheNodeProvider.getServiceBroker().connectCouplerServices(m_TheCoupler);
        }
        catch(Throwable t)
        {
            Trace.println(79,Level.SEVERE,"Got DeviceCouplerCreationException");
            Trace.printStackTrace(79,Level.SEVERE, t);
            //--------------------------------------------------------------
            //fire a dmv exception event
            //--------------------------------------------------------------
              m_TheCoupler = null;
            //update the GUI tree
            NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
            m_TheNodeProvider.fireNodeStateChangeEvent(nsce);

            if(false == suppressException)
            {
                throw new NodeProviderException(5);
            }
            else
            {
                return null;
            }
        }
        // A new coupler gets its own management window on the next invokeManagementApp call.
        m_SimplicityGUIInitialized = false;
        // A null monitor is tolerated, but then no indications reach informed().
        m_TheMonitor = m_TheCoupler.createMonitor();

        //check on the return
        if(null != m_TheMonitor)
        {
            m_TheMonitor.addIndicationListener(this);
        }
        else
        {
            Trace.println(79,Level.SEVERE,
                        "The device coupler: " + m_TheCoupler.getClass().getName() + " returns a null status monitor");

        }
        //update the GUI tree
        if(currentStatus != getStatus())
        {
            // currentStatus was taken before the old coupler was torn down. An event fires only if
            // the combined status from getStatus() differs at the end.
            NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
            m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
        }
        // The staged flag keeps its previous value when the coupler offers no
        // StagedFWStatusService.
        StagedFWStatusService  fwService = 
			        	   (StagedFWStatusService)m_TheNodeProvider.
									getServiceBroker().
									getServiceForDevice(
											"StagedFWStatusService",
											m_TheCoupler
										   );
	     if (fwService != null) {
        	   m_IsFirmwareStaged = fwService.isFirmwareStaged();
        }
        //get information about the alarm status of the array
        m_IsAlarmSounding = isAlarmSounding();
        
        Trace.println(21,Level.INFO,
                      "Exiting SADeviceNode.loadDeviceCoupler()");

        return m_TheCoupler;
    }//end of loadDeviceCoupler

	public boolean  isFirmwareStagedForDevice() {
		return m_IsFirmwareStaged;
	}


    public boolean isAlarmSounding()
    {
    	boolean isAlarmSounding = false;
    	if(null != m_TheCoupler)
    	{
    		AlarmStatusReportingService alRptService = (AlarmStatusReportingService) m_TheNodeProvider.getServiceBroker().getServiceForDevice("AlarmStatusReportingService",m_TheCoupler);
    		if ( alRptService != null )
    		{
    			// Only an alarm status of 3 counts as sounding. No coupler or no service gives
    			// false.
    			if( alRptService.getAlarmStatus() == 3)
    	            isAlarmSounding = true;
    		}
    	}
    	return isAlarmSounding;
    }
    /**
     * Make a full Support Bundle gathering attempt from this node.
     * The support bundle collection service of the coupler is used if there is one,
     * otherwise the GatherSupportDataCLI of the management class package is run.
     * The returnCode will be 0 if successful and another code if the collection failed.
     *
     *
     * @param file File point to target of zip
     * @return Whether or not the job suceeded (0), or failed in varying degree
     */
    public int createSupportBundle(File file)
    {
        // Reload the device coupler, in case the connection configuration has changed
    	int returnCode = 4;
    	synchronized (m_DeviceCouplerLock)
        {
    		try
    		{
	            // The coupler is loaded with exceptions suppressed, so null means it could not be
	            // loaded. That early return leaves the stored support bundle status unchanged.
	            if(loadDeviceCoupler(false, true, false) == null)
	            {
	            	Trace.println(46,Level.INFO,"Inside SADeviceNode.createSupportBundle, UNKNOWN ERROR");
        			return 4;
	            }
    		}
    		catch (NodeProviderException e)
    		{
            	// Load exceptions are only logged, and collection is still attempted with whatever
            	// coupler exists.
            	Trace.println(46,Level.INFO,"Inside SADeviceNode.createSupportBundle, NodeProviderException::\n" + e);
    		}
    		catch (Exception e)
    		{
            	Trace.println(46,Level.INFO,"Inside SADeviceNode.createSupportBundle, Exception::\n" + e);
    		}
        }

        // Attempt to use the service to create the support bundle (preferred way).
        if(doesAnyArrayAllowSupportBundleCollection())
        {
        	SupportBundleCollectionService supportBundleCollectionService = (SupportBundleCollectionService)m_TheNodeProvider.getServiceBroker().getServiceForDevice("SupportBundleCollectionService",m_TheCoupler);
        		
        	if (supportBundleCollectionService != null)
        	{
        		// A V2 service yields a record whose return code is used. A null record keeps the
        		// default 4.
        		if (supportBundleCollectionService instanceof SupportBundleCollectionServiceV2) 
        		{
        			m_SupportBundleRecord = ((SupportBundleCollectionServiceV2) supportBundleCollectionService).createSupportBundleRecord(file);
        			if(m_SupportBundleRecord != null) returnCode  = m_SupportBundleRecord.getReturnCode();
        		} else	    			
        		{
        			returnCode = supportBundleCollectionService.createSupportBundle(file);
        		}
        	}
        	else
            {
        		String tmpStorageManagerName = getManagementClassName();
                // The prefix keeps the trailing dot. "zaltevo.v1084api04.Manager" gives
                // "zaltevo.v1084api04.", so the coupler class becomes
                // "zaltevo.v1084api04.sam.coupler.SADeviceCoupler". A name without a dot gives an
                // empty prefix.
                String tmpStorageManagerPackage = tmpStorageManagerName.substring(0, tmpStorageManagerName.lastIndexOf('.')+1);
	    	    // Use reflection to create and run the support bundle generator
            	try
            	{
	    	        Method m = Class.forName(tmpStorageManagerPackage + PATH_SA_DEVICE_COUPLER).getDeclaredMethod(METHOD_NAME_GET_STORAGE_ARRAY_FACADE,new Class[0]);
	    	        Class method = Class.forName(tmpStorageManagerPackage + PATH_GATHER_SUPPORT_DATA_CLI_PRE914);
	    	    	// The fallback builds GatherSupportDataCLI(StorageArrayFacade, target path,
	    	    	// null) with the facade taken from the coupler, and runs it. Finishing without
	    	    	// an exception counts as 0.
	    	    	Object obj = method.getDeclaredConstructor(new Class[] {Class.forName(tmpStorageManagerPackage + PATH_STORAGE_ARRAY_FACADE),String.class,Class.forName(tmpStorageManagerPackage + PATH_EXECUTOR_UTILS)}).
	    	    		newInstance(new Object[]{m.invoke(m_TheCoupler, new Object[0]), file.getAbsolutePath(),null});
	    	    	Method runMethod = method.getDeclaredMethod(METHOD_NAME_RUN,new Class[0]);
	    	    	runMethod.invoke(obj,new Object[0]);
	    	    	returnCode = 0;
            	}
	    	    catch(Exception e)
	    	    {
	    	    	Trace.println(79,Level.SEVERE,"Failed to gather support bundle for node : " + m_StorageArrayLabel);
	    	    	Trace.println(79,Level.SEVERE,"Exception : " + e.toString());
	    		    Trace.printStackTrace(79,Level.SEVERE,e);
	    		}
            }
        }
        // Collections that get this far store the result even when neither the service nor the
        // fallback class was available; that case keeps 4.
        setSupportBundleStatus(returnCode);
        return returnCode;
    }
    
    
    public void setSupportBundleStatus(int returnStatus) {
      m_SupportBundleReturnCode = returnStatus;
    }
    
    public int getSupportBundleStatus() {
        return m_SupportBundleReturnCode;
      }

    //---------------------------------------------------------------------------
    //Query APIs
    //---------------------------------------------------------------------------

    /**
     * Provides the user friendly name of the array, if one was assigned,
     * otherwise returns UNNAMED
     *
     * @return The name of the node.
     */
    public String getName()
    {
        if((null == m_StorageArrayLabel) || (0 == m_StorageArrayLabel.length()))
        {
            return Resource.getString("NODE_UNNAMED_NAME");
        }
        return m_StorageArrayLabel;
    }

    /**
     * Returns the management class name of the array, or the forced one
     * in development mode.
     */
    public String getManagementClassName()
    {
    	String ret = null;
        ret = m_ManagementClassName;
        try
        {
            // Any exception from the property lookup, such as a SecurityException, leaves the
            // array's own class name.
            if(null != System.getProperty(m_DevelopmentModeProperty))
            {
                ret = m_ForcedDeviceManager;
            }
        }
        catch(Exception e)
        {
            //Don't do anything
        }

        return ret;
    }

    public int getNodeType()
    {
        return 2;
    }

    public AlertSetting[] getAllAlertSettings()
    {
        AlertSetting[] rval = null;   //the return value
        // Keyed by world wide name, so nodes that share one contribute their settings once.
        // Hashtable order is unspecified, so the order of the result is not defined.
        Hashtable resolvedHosts = new Hashtable(); //collect unique hosts
        Vector rserVector = new Vector(); //collect the AlertSetting
        AlertSetting[] rser = null; //the returned alert settings of parent
        DomainNode[] parents = null;
        String tmp = null;
        Enumeration wenum = null;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getAllAlertSettings()");

        //put itself first
        resolvedHosts.put(m_WWN,this);

        //get all of the parents
        parents = getAllParentNodes();

        for (int i = 0; i < parents.length; i++)
        {
                //get the parent node
                DomainNode myNode = parents[i];

                //get the resolved wwn
                tmp = myNode.getWorldWideName();

                //the world wide name may be null, such nodes are skipped
                if(null != tmp)
                {
                    resolvedHosts.put(tmp,myNode);
                }
            }

        //now go through everyone and get their alerts
        wenum = resolvedHosts.elements();

        while(wenum.hasMoreElements())
        {
            rser = ((DomainNode)wenum.nextElement()).getAlertSettings();

            if(null != rser && rser.length>0)
            {
                for (int q = 0; q <rser.length; q++)
                {
                    rserVector.addElement(rser[q]);
                }
            }
        }

        // Returns null, not an empty array, when nobody has settings.
        if(false == rserVector.isEmpty())
        {
            rval = new AlertSetting[rserVector.size()];
            rserVector.copyInto(rval);
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getAllAlertSettings()");

        return rval;
    }

    /**
     * Precedence: not initialised gives 0, unreachable gives 4, unmanageable gives 7, no coupler
     * gives 4, unsupported array gives 5. Otherwise the stored device status is returned.
     */
    public int getStatus()
    {
        int retValue = 0;

        if(false == m_IsInitFinished)
        {
            retValue = 0;
        }
        else
        {
            if(false == m_IsReachable)
            {
                retValue = 4;
            }
            else {
                if (true == m_IsArrayUnmanageable) {
                    retValue = 7;
                }
                else {
                    if (null == m_TheCoupler) {
                        retValue = 4;
                    }
                    else
                    {
        		 if(isUnsupportedArray())
            	     	 	retValue = 5;
            		 else
			         retValue = m_Status;
                    }
                }
            }
        }

        return retValue;
    }//end of getStatus

    /**
     * Refreshes the state of the SADeviceNode from the array and provides
     * the up to the minute current status.
     *
     * @return The current state of the SADeviceNode object
     */
    public int queryCurrentStatus()
    {
        // Re-reads SAData first. Unlike getStatus() it ignores init state, coupler and
        // unmanageable flag.
        checkTransientFields(false);
        int retValue = 0;
        if(false == m_IsReachable)
        {
            retValue = 4;
        }
        else
            retValue = m_Status;

        return retValue;
    }//end of queryCurrentStatus

    /**
     * Raw device status without the checks of getStatus(); updateStates copies it from the other
     * node.
     */
    synchronized int getDeviceStatus()
    {
        return m_Status;
    }//end of getDeviceStatus


    /**
     * Updates the status of the node.
     *
     * If a valid SAData object was recieved, the node is alive and we move the
     * node's status to optimal or another state if we missed a monitor message.
     *
     * If null SAData is given, we query the edges to make sure they are alive.
     * If all the edges are not reachable, we move IsReachable to false.
     */
    synchronized void updateNodeStatus(SAData saData)
    {
        Edge[] outEdge = null;

        boolean queryEdge = false;
        Trace.println(20,Level.INFO,
                      "Entering SADeviceNode.updateNodeStatus()");

	outEdge = m_Connectivity.getOutEdges();
        int currentStatus = getStatus();

        if(null != saData)
        {
            // Coming back from unreachable: fire the reachable alert, refresh label, class and
            // firmware from the new SAData, then make sure a coupler exists.
            if(!m_IsReachable)
            {
                Trace.println(20,Level.INFO,"Moves IsReachable to true.");
		m_IsReachable = true;
                fireNodeAlert("MESSAGE_SA_REACHABLE");
                updateStates(saData);
                synchronized(m_DeviceCouplerLock)
                {
                    if(m_TheCoupler == null)
                    {
                        try
                        {
                            loadDeviceCoupler(false,true,false);
                        }
                        catch (Exception e)
                        {
                            Trace.println(79,Level.SEVERE,"Couldn't load device coupler for updating node status.");
                            Trace.printStackTrace(79,Level.SEVERE, e);
                        }
                    }
                }
            }

            // The device status is taken from SAData only while a coupler exists. Without one,
            // getStatus() reports 4 regardless.
            if(null != m_TheCoupler)
            {
                // real update status
                if(saData.getNeedsAttention())
                {
                    m_Status = 2;
                }

                else if(saData.getFixing())
                {
                    m_Status = 1;
                }

                else
                {
                    m_Status = 3;
                }

                // fire SA state change event
                Trace.println(20,Level.INFO,
                              "Current status is: "+ currentStatus + ", m_Status is: " + m_Status + ", getStatus will be: "+getStatus());
                if(currentStatus != getStatus())
                {
                    NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
                    m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
                }
            }
        }//end of if
        else
        {
            // With null SAData the node stays reachable only if it is currently reachable and at
            // least one out edge reports a status other than 3. An already unreachable node, a
            // node with no edges, or one whose edges all report 3 becomes unreachable.
            if(true == m_IsReachable)
            {
                //current node claims valid reachble status, go through its edges
                for(int i = 0; i < outEdge.length; i++)
                {
                    //an edge that is not up, so leave the loop
                    if(outEdge[i].getEdgeStatus() != 3)
                    {
                        queryEdge = true;
                        break;
                    }
                }
            }

            if(false == queryEdge)
            {
                m_IsReachable = false;
                Trace.println(20,Level.WARNING,"Moves IsReachable to false.");
                //update the status
                if(m_Status != 4)
                {
                	// The alert and state event fire only on the transition into 4, so repeated
                	// calls for an unreachable node stay quiet.
                	m_Status = 4;
                    fireNodeAlert("MESSAGE_SA_UNREACHABLE");
                    NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
                    m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
                }
            }
         }//end of else

        Trace.println(20,Level.INFO,
                      "Exiting SADeviceNode.updateNodeStatus()");
    }//end of updateNodeStatus

    public boolean isManageable()
    {
        return true;
    }

    public boolean isDisplayable()
    {
        // A node without out edges is hidden.
        if (m_Connectivity.getOutEdges().length==0)
            return false;
        return true;
    }

    public String getWorldWideName()
    {
        return m_WWN;
    }

    /**
    * Gets SA World Wide Name in the form of an array of bytes.
    *
    * @return Array of bytes.
    */
    public byte [] getWorldWideNameBytes()
    {
       // Read from the latest SAData on each call; m_WWN is the hex form taken at construction.
       return m_SaData.getSaId().getWorldWideName();
    }

    /** Returns the optimal status icon for the node.
     *  In the case of SA this is always the same.
     *
     * @returns The name of the Icon resource
     **/
    public String getOptimalIconName()
    {
        return Resource.getString("ICON_STORAGE_ARRAY_OPTIMAL");
    }

    /**
    * Get Information about this SADeviceNode.  Each index of the returned Object[]
    * is a SANicAndLocationInfo of a controller link path.
    *
    * @return Object[] of objects with information, null if there are none.
    */
    public Object[] getNodeInfo()
    {
        Object[] objs = null;
        SALinkPathImpl curLP = null;
        Vector rVec = new Vector();
        InetAddress ia = null;
        String dns = null;
        ControllerInfo con = null;
        int slot = 0;
        int trayId = 0;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getNodeInfo()");

        updateLinkPathList();

        //check out each link path
        for (int i = 0; i < m_LinkPathList.length; i++)
        {
            //get the current link path
            curLP = m_LinkPathList[i];

            // Only controller link paths are listed; server links go to getServerIPs().
            if(false == curLP.isServerLink())
            {
                //getip address
                ia = curLP.getIPAddress();

                //get host name
                dns = curLP.getHostName();

                //get the controller info
                con = refToController((curLP.getControllerRefObj()));

                if(null != con)
                {
                    slot = con.getSlot();
                    trayId = con.getTrayId();
                }
                else
                {
                    slot = -1;
                    trayId = -1;
                }

                rVec.addElement(new SANicAndLocationInfo(ia, dns, trayId, slot));
            }
        }//end of outer for

        //put the vector together
        if(false == rVec.isEmpty())
        {
            rVec.trimToSize();
            // The element type is SANicAndLocationInfo, which is what getServerNames() casts to.
            // null is returned when there are no controller paths.
            objs = new SANicAndLocationInfo[rVec.size()];
            rVec.copyInto(objs);
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getNodeInfo()");

        return objs;
    }//end of getNodeInfo

    /**
    * Gets the IP addresses of all server links.
    *
    * @return the addresses of the server links, null if there are none
    */
    public InetAddress[] getServerIPs()
    {
        SALinkPathImpl curLP = null;
        InetAddress[] ret = null;
        Vector tmpvector = new Vector();

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getServerIPs()");

        updateLinkPathList();

        //get all of the addresses to and from the storage array
        for (int i = 0; i < m_LinkPathList.length; i++)
        {
             //get the linkpath
            curLP = m_LinkPathList[i];

            //easy, just uses a boolean
            if(curLP.isServerLink())
            {
                tmpvector.addElement(curLP.getIPAddress());
            }
        }

        if(false == tmpvector.isEmpty())
        {
            tmpvector.trimToSize();
            ret = new InetAddress[tmpvector.size()];
            tmpvector.copyInto(ret);
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getServerIPs()");

        return ret;
    }//end of getServerIPs

     /**
     * Retrieves the IP of the first server link of the SA device node.
     *
     * If there is no server link, null is returned.
     *
     * @return java.net.InetAddress
     */
    public InetAddress getServerHostIp()
    {
        SALinkPathImpl curLP = null;
        InetAddress ret = null;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getServerHostIp()");

        updateLinkPathList();

        for (int i = 0; i < m_LinkPathList.length; i++)
         {
            curLP = m_LinkPathList[i];

            if(true == curLP.isServerLink())
            {
                return curLP.getIPAddress();
            }
        }//end of for

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getServerHostIp() -- returned null");

        return ret;
    }//end of getServerHostIp


    /**
     * Retrieves the first non-null IP of a controller link path.
     *
     * @return java.net.InetAddress, null if there is none
     */
    public InetAddress getControllerIp()
    {
            InetAddress ret = null;
            SALinkPathImpl curLP = null;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getControllerIp()");

        updateLinkPathList();

         //get all of the addresses from the storage array
         for (int i = 0; i < m_LinkPathList.length; i++)
         {
            //get the link path
            curLP = m_LinkPathList[i];

            if(false == curLP.isServerLink())
            {
                ret = curLP.getIPAddress();
                // Controller paths without an address are skipped.
                if (null != ret)
                {
                    Trace.println(19,Level.INFO,
                                  "Exiting SADeviceNode.getControllerIp() -- with controller IP");
                    return ret;
                }
            }
        }//end of for

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getControllerIp() -- returned null");

        return ret;
    }//end of getControllerIp

    public void start(boolean startColdy)
    {
        Trace.println(21,Level.INFO,
                      "Entering SADeviceNode.start()");

        // Only one start thread per node; further calls do nothing until stop() clears it.
        if (null == m_StartThread)
        {
            m_StartThread = new SANodeStartThread(startColdy);
            m_StartThread.start();
        }

        Trace.println(21,Level.INFO,
                      "Exiting SADeviceNode.start()");
    }//end of start

    void startThreadJoin()
    {
        if(null != m_StartThread)
        {
            try
            {
                // An interrupt during the join is logged and the wait ends without the thread
                // having finished.
                m_StartThread.join();
            }
            catch(InterruptedException ie)
            {
                Trace.println(79,Level.SEVERE,"start-thread join() caught interrupted exception.");
                Trace.printStackTrace(79,Level.SEVERE, ie);
            }
        }
    }//end of startThreadJoin

    public void stop()
    {
        SYMbolDeviceFactory df = null;
        Edge[] edges = null;

        Trace.println(21,Level.INFO,
                      "Entering SADeviceNode.stop()");

        // While the start thread is still running, stop() only flags it and returns. Edge removal
        // and field clearing below are skipped in that case.
        if((null != m_StartThread) && (m_StartThread.isAlive()))
        {
            m_StartThreadStopped = true;
            return;
        }

        // The monitor is stopped before the coupler shuts down, so no indications arrive for a
        // coupler being torn down. Failures are swallowed so one array cannot stop the rest.
        if(null != m_TheMonitor)
        {
            Trace.println(21,Level.INFO,
                          "Monitor is not null");
            try
            {
                //remove this node's status change listener
                      m_TheMonitor.removeIndicationListener(this);

                //stop the monitor
                m_TheMonitor.stop();
            }
            catch(Throwable tfe)
            {
                //Don't bring down the DMV!
            }
        }

        //remove the existing DeviceCoupler
        if(null != m_TheCoupler)
        {
            Trace.println(21,Level.INFO,
                          "Coupler is not null");
            try
            {

                Trace.println(21,Level.INFO,
            		      "shutdown the Device Coupler for device "+getName());
                        // disassociate the services
                        m_TheNodeProvider.getServiceBroker().disconnectCouplerServices(m_TheCoupler);

                //shutdown
                m_TheCoupler.shutdown();
            }
            catch(Throwable tfe)
            {
                //Don't bring down the DMV!
            }
        }

        //remove its edges from factory
        if(null != m_TheNodeProvider) //if it has been inited before
        {
            // Edges are removed from the factory only when a node provider was set.
            df = m_TheNodeProvider.getSYMbolDeviceFactory();

            //get the edges
            edges = m_Connectivity.getOutEdges();

            for (int i = 0; i < edges.length; i++)
            {
                //remove it from the factory
                df.removeLinkEdge(edges[i]);
            }
        }

        //remove the start thread
        if(null != m_StartThread)
        {
            Trace.println(21,Level.INFO,
                          "Start Thread is not null");
            // Clearing this lets a later start() create a new start thread.
            m_StartThread = null;
        }

        //remove the monitor
        m_TheMonitor = null;

        //remove the coupler
        m_TheCoupler = null;

        Trace.println(21,Level.INFO,
                      "Exiting SADeviceNode.stop()");
    }//end of stop

    public ControllerInfo[] getControllers()
    {
        return m_Controllers;
    }//end of getControllers


    /**
     * Updates the state of this SADeviceNode object from another node
     * describing the same array: its controllers are merged into this node
     * and its device status is taken over.
     **/
    public void updateStates(DomainNode newSTATES)
    {
        ControllerInfo[] newControllers = null;
        ControllerInfo tmpControl = null;
        boolean foundNew = true;
        boolean foundSlot = true;

        int oldState = getStatus(); //get the current state
        int newState = 0;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.updateStates(DomainNode otherNode)");

        //good case, confirm it's identity
        if(!this.equals(newSTATES))
        {
            // equals() compares world wide names only, so this accepts any SADeviceNode for the
            // same array.
            InternalError ie = new InternalError("updates SADeviceNode with a no-SADeviceNode object");
            Trace.printStackTrace(79,Level.SEVERE, ie);
            throw ie;
        }

        //update the controllers local ControllerInfo[]
        newControllers = ((SADeviceNode)newSTATES).getControllers();

        //get the controllers from the state object
        for (int i = 0; i < newControllers.length; i++)
        {
            foundNew = true;
            foundSlot = true;
            //get a new controller
            tmpControl = newControllers[i];

            if(null == tmpControl)
            {
                continue;
            }

            //Did we have this controller?
            for (int a = 0; a < m_Controllers.length; a++)
            {
                if(null == m_Controllers[a])
                {
                    continue;
                }
                if(m_Controllers[a].equals(tmpControl))
                {
                    foundNew = false;
                    break;
                }
            }
            //didn't have tmpControl, but do we have room for it?
            if(true == foundNew)
            {
                // A new controller first reuses an empty slot. Only if none is free does the array
                // grow by one.
                for (int c = 0; c < m_Controllers.length; c++)
                {
                    if(null == m_Controllers[c])
                    {
                        //we found an empty slot to add tmpControl
                        m_Controllers[c] = tmpControl;
                        foundSlot = false;
                        break;
                    }
                }

                if(true == foundSlot)
                {
                    //no space, so grow the controllerInfo array by one
                    Object[] tInfoBuff = m_Controllers;

                    // Example: this node [A, B] merged with [C] becomes [A, B, C]; this node [A,
                    // null] merged with [A, B] becomes [A, B].
                    m_Controllers = new ControllerInfo[tInfoBuff.length + 1];

                    //copy the existing controllers
                    System.arraycopy(tInfoBuff,0,m_Controllers,0,tInfoBuff.length);

                    //add in the new one
                    m_Controllers[tInfoBuff.length] = tmpControl;
                }
            }
        }//end of for--updating controllerInfo[]

        //test for reachbility
        if((false == m_IsReachable) && (true == m_IsInitFinished))
        {
            m_IsReachable = true;
            Trace.println(19,Level.INFO,"updateStates():Moves IsReachable to true.");

            synchronized(m_DeviceCouplerLock)
            {
                if(null == m_TheCoupler)
                {
                    try
                    {
                        loadDeviceCoupler(false,true,false);
                    }
                    catch (Exception e)
                    {
                        Trace.println(79,Level.SEVERE,"Couldn't load the device coupler.");
                        Trace.printStackTrace(79,Level.SEVERE, e);
                    }
                }
            }
        }

        // This is the other node's raw device status, compared against this node's combined
        // getStatus().
        newState = ((SADeviceNode)newSTATES).getDeviceStatus();

        if(null != m_TheCoupler)
        {
            //now, did you change state?
            if(newState != oldState)
            {
                NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
                // m_Status is set before the event fires, so listeners read the new status.
                m_Status = newState;
                m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
            }
        }

        updateLinkPathList();

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.updateStates(DomainNode otherNode)");
    }//end of updateStates


    void setStatus(int devStatus)
    {
        m_Status = devStatus;
    }//end of setStatus

    synchronized void updateStates(SAData saData)
    {
        String newName = null;
        String newManageClass = null;
        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.updateStates(DiscoveryResponse)");

        if (null == saData)
        {
            Trace.println(79,Level.SEVERE,
                          "SADeviceNode.updateStates(saData) null input");
            InternalError ie = new InternalError("SADeviceNode.updateStates(saData) null input");
            throw ie;
        }
        //store the latest data
        m_SaData = saData;
        // do a compare to see if the device coupler manage class has changed in this new data
        newManageClass = saData.getManagementClassName();
         newName = UnicodeTranslator.getString(saData.getStorageArrayLabel().getValue());

        //did the label change?
        if(!newName.equals(m_StorageArrayLabel))
        {
            Trace.println(21,Level.INFO,
                          "device label changed -- new label " + newName);
            // The new label is stored before the type 1 event fires and is then flushed to the
            // data store.
            m_StorageArrayLabel = newName;

            // update the node label
            NodeStateChangeEvent nsce = new NodeStateChangeEvent(1, this);
            m_TheNodeProvider.fireNodeStateChangeEvent(nsce);

            //flush the data store
            flushDataStore();
        }

        //did the manage class change?
        if(!newManageClass.equals(m_ManagementClassName))
        {
            Trace.println(21,Level.WARNING,
                          "Device management class changed -- new class= " + newManageClass);
            m_ManagementClassName = newManageClass;

            //need to flush to the data store
        flushDataStore();

            //reload the device coupler
            synchronized(m_DeviceCouplerLock)
        {
            Trace.println(21,Level.INFO,
                          "Start reload device coupler");
            try
            {
                // Forced reload: the old coupler gets a soft-shutdown event and its monitor is
                // stopped. Failures are logged, not thrown.
                loadDeviceCoupler(true,true,false);
            }
            catch (Exception e)
            {
            Trace.println(79,Level.SEVERE,"Couldn't load device coupler ...");
                Trace.printStackTrace(79,Level.SEVERE, e);
            }
        }

        }//end of disparity check

        //check the firmware verison of the array
        checkFWVersion(saData);

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.updateStates(saData)");
    }//end of updateStates

    public void invokeManagementApp() throws NodeProviderException
    {
        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.invokeManagementApp()");

        //provide a <0,0> position to start
        invokeManagementApp(0,0);

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.invokeManagementApp()");
    }//end of invokeMementApp

    public void invokeManagementApp(int startingX, int startingY) throws NodeProviderException
    {
        ManagementApp rapp = null;
        Trace.println(21, Level.INFO,
            "Entering SADeviceNode.invokeManagementApp(int,int) startingX: "+startingX+" StartingY: "+startingY);
        Trace.println(21, Level.INFO,
            "Current SADeviceNode Info: "+toString());
        // The whole check, load and launch runs under the coupler lock, so a concurrent reload
        // cannot swap the coupler in between.
        synchronized(m_DeviceCouplerLock)
        {
            //make sure we have a deviceCoupler
            if(null == m_TheCoupler)
            {
                Trace.println(21,Level.WARNING,
                              "SADeviceNode.invokeManagementApp -- no DeviceCoupler. Recreate it");
                // The management class name here comes from SAData refreshed by
                // reconfigureMonitor. A failure throws to the caller.
                loadDeviceCoupler(false,false, true);//throw exception
            }
            
            // Check if the NonVersionedManagementWindow has already been initialized and set in the ManagementWindowService.
            if ( !m_SimplicityGUIInitialized )
            {
            	// Create the NonVersionedManagementWindow
            	try
            	{
                        if(DmvUtilities.shouldInitizlizeMgmtWindow(m_SaData))
                        {
                            Class cl = Class.forName(CLASS_SIMPLICITY_FRAMEWORK);                        	
                        	// The third constructor argument is the text between the first and the
                        	// last '.' of the loaded coupler class. For
                        	// "zaltevo.v1084api04.Manager" that is "v1084api04". m_CouplerClassName
                        	// is set only by loadDeviceCoupler, so a coupler must have been loaded
                        	// first.
                        	NonVersionedManagementWindow simplicityFrameWork = (NonVersionedManagementWindow)cl.getDeclaredConstructor( 
                                                                            		new Class[] {m_TheNodeProvider.getClass(), this.getClass(), String.class}).
                                                                         			newInstance(new Object[] {m_TheNodeProvider, this, 
                                                                         			m_CouplerClassName.substring(m_CouplerClassName.indexOf(PACKAGE_SEPARATOR)+1,
                                                                         					m_CouplerClassName.lastIndexOf(PACKAGE_SEPARATOR))});        	    	
                         	// Set the window to the ManagementWindowService before the ManagementApp is created.
                             ManagementWindowService managementWindowService = (ManagementWindowService)m_TheNodeProvider.getServiceBroker().getServiceForDevice("ManagementWindowService",m_TheCoupler);
                             if ( managementWindowService != null )
                             {
                                 managementWindowService.setManagementWindow(simplicityFrameWork);                    	
                                 // The flag is set only when the window service exists, so without
                                 // it window creation is tried again on every call.
                                 m_SimplicityGUIInitialized = true;
                             }
                        }
            	}
            	catch(Throwable th)
            	{
                    Trace.println(79,Level.SEVERE, "Unable to create Simplicity window!");
                    Trace.printStackTrace(79,Level.SEVERE, th);
            	}
            }
            
            // Creating the ManagementApp.
            rapp = m_TheCoupler.createManagementApp();

            if(null == rapp)
            {
                Trace.println(79,Level.SEVERE,
                              "invokeManagementApp -- DeviceCoupler could not create management app");
                throw new NodeProviderException(5);
            }
            // A V2 management app gets the array preferences and ignores the starting position.
            if(rapp instanceof ManagementAppV2) {
            	((ManagementAppV2)rapp).start(getNodePreferences());
            	
            }
            else 
            	rapp.start(startingX, startingY);
        }//end sync

        Trace.println(21,Level.INFO,
                      "Exiting SADeviceNode.invokeManagementApp(int,int)");
    }//end of invokeManagementApp

    public boolean isManagementAppRunning()
    {
        if(null == m_TheCoupler)
        {
            Trace.println(21,Level.WARNING,
                          "No DeviceCoupler for the array");
            return false;
        }

        return m_TheCoupler.isManagementAppRunning();
    }

    SAPathInfo[] getIncompletePath()
    {
        SAPathInfo[] saPathInfo = null;
        Edge[] outEdges = null;
        LinkPath[] lps = null;
        SALinkPathImpl sp = null;
        ControllerRef cr = null;
        ControllerInfo ci = null;
        InetAddress ip = null;
        String hostname = null;
        int trayId  = 0;
        int slot = 0;
        int i = 0;
        int j = 0;
        Vector tmpv = new Vector();

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getIncompletePath()");

        //if it doesn't have incomplete path, do nothing
        if(hasIncompletePath())
        {
            Trace.println(19,Level.INFO,
                          "Has InCompletePath ");
            outEdges = m_Connectivity.getOutEdges();

            //For each edge which links to an attribute device
            for (i = 0; i< outEdges.length; i++)
            {
                //given an edge, get all of its linkpaths
                lps = outEdges[i].getLinkPath();

                //go through the linkPaths to nab the ContollerInfo
                for(j = 0; j < lps.length; j++)
                {
                    //get the current link path
                    sp = (SALinkPathImpl)lps[j];

                    //get the current linkpath IP
                    ip = sp.getIPAddress();

                    // get the current host name
                    hostname = sp.getHostName();

                    //get the ControlerRef from the link path
                    cr = sp.getControllerRefObj();

                    //lookup the ControllerInfo using the ControllerRef
                    ci = refToController(cr);

                    // Every link path must map to a known controller or this throws InternalError.
                    if(null == ci)
                    {
                        throw new InternalError("SADeviceNode.getIncompletePath() -- wrong ControllerRef");
                    }

                    //get some info from the ConrollerInfo
                    trayId = ci.getTrayId();
                    slot = ci.getSlot();

                    tmpv.addElement(new SAPathInfo(getName(),ip,hostname,trayId,slot));
                }
            }//end of for

            //get an entry for each null slot
            for (int q = 0; q < m_Controllers.length; q++)
            {
                // Each empty controller slot adds a placeholder with null address and -1 tray and
                // slot.
                if(null == m_Controllers[q])
                {
                    //make some info
                    tmpv.addElement(new SAPathInfo(getName(),null,null,-1,-1));
                }
            }

            if(tmpv.size()>0)
            {
                tmpv.trimToSize();
                saPathInfo = new SAPathInfo[tmpv.size()];
                tmpv.copyInto(saPathInfo);
            }
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getIncompletePath()");

        return saPathInfo;
    }//end of getIncompletePath

    protected ControllerInfo refToController(ControllerRef theRef)
    {
        ControllerInfo tmpInfo = null;
        int i = 0;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.refToController(ControllerRef theRef)");

        for (i = 0; i < m_Controllers.length; i++)
        {
            tmpInfo = m_Controllers[i];

            if(null != tmpInfo)
            {
                if(tmpInfo.equals(theRef))
                {
                    Trace.println(19,Level.INFO,
                                  "Exiting SADeviceNode.refToController(ControllerRef theRef)");
                    return tmpInfo;
                }
            }
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.refToController(ControllerRef theRef)");
        return null;
    }//end of refToController

    //true if any controller slot is empty
    public boolean hasIncompletePath()
    {
        boolean res = false;
        int i = 0;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.hasIncompletePath()");

        for (i = 0;i < m_Controllers.length; i++)
        {
            if(null == m_Controllers[i])
            {
                res  = true;
            }
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.hasIncompletePath(): returns "+ res);

        return res;
    }//end of hasIncompletePath

        public void informed(IndicationEvent ind)
    {
        boolean isAlarmSounding = false;      
        
        // This is taken before the event is applied, so the cases below can detect a status
        // transition.
        int currentStatus = getStatus();
        if(null == ind)
        {
            Trace.println(21,Level.INFO,
                          "SA Status monitor sends a null IndicationEvent" );
            return;
        }
        else
        {
           Trace.println(21,Level.INFO,
                         "Entering SADeviceNode.informed(IndicationEvent event)"+ind);

            switch(ind.getIndicationEventType())
            {
                case 1: // ALERT_EVENT
                    m_IsReachable = true;
                    Trace.println(21,Level.INFO,
                                  "SADeviceNode.informed -- received ALERT_EVENT");
                    AlertInfo ai = ind.getAlertInfo();

                    if(null == ai)
                    {
                        Trace.println(21,Level.WARNING,
                                      "The SA Status monitor sends Alert event but the AlertInfo object is null");
                    }
                    else
                    {
                        NodeAlertEvent nae = new NodeAlertEvent(ai, 1, this);

                        //broadcast the NodeAlertEvent
                        m_TheNodeProvider.fireNodeAlertEvent(nae);
                    }
                    break;

                case 2: // NODESTATE_EVENT
		    // Reachability is derived from the new status before m_Status is set. getStatus() then
		    // reflects both in the transition checks below.
		    m_IsReachable = ind.getStatus() != 4;
                    Trace.println(21,Level.INFO,
                                  "SADeviceNode.informed -- received NODESTATE_EVENT");
                    m_Status = ind.getStatus();
                    if(currentStatus!= 4 && getStatus()== 4)
                        	fireNodeAlert("MESSAGE_SA_UNREACHABLE");
			else if(currentStatus == 4 && getStatus()!= 4)
                        	 fireNodeAlert("MESSAGE_SA_REACHABLE");

                    //notify the gui
                    if(currentStatus != getStatus())
                    {
                        NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
                        m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
                    }
                    else
                    {
                        Trace.println(21,Level.WARNING,
                                      "SADeviceNode.informed -- monitor sends a state change event but not state change");
                    }
                    break;

                case 3: // INDICATIONEVENT_NODE_NAME_CHANGED_EVENT
                    //get the new name
                    m_IsReachable = true;
                    String newName = ind.getName();
                    Trace.println(21,Level.INFO,
                                  "SADeviceNode.informed -- received INDICATIONEVENT_NODE_NAME_CHANGED_EVENT");

                    if(null == newName)
                    {
                        Trace.println(21,Level.WARNING,
                                      "The monitor sends Name Changed event but the new array name is null");
                        // An empty label makes getName() return the NODE_UNNAMED_NAME resource.
                        newName = "";
                    }

                    if(!newName.equals(m_StorageArrayLabel))
                    {
                        m_StorageArrayLabel = newName;
                        NodeStateChangeEvent nsce = new NodeStateChangeEvent(1,this);

                        m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
                        flushDataStore();
                    }
                    else
                    {
                        Trace.println(21,Level.WARNING,
                                      "SADeviceNode.informed() -- monitor sends a node name changed event BUT node name was not changed");
                    }
                    break;

                case 4: // FIRMWARE_VERSION_CHANGED_EVENT
                String newManageClass = null;
                Trace.println(21,Level.INFO,
                              "SADeviceNode.informed() -- received FIRMWARE_VERSION_CHANGED_EVENT");

                m_IsReachable = true;
                // retrieve the new management class
                newManageClass = ind.getNewManagementClassName();
                if ( newManageClass == null )
                {
                    Trace.println(21,Level.WARNING,
                              "IndicationEvent.getNewManagementClassName() retruns null");
                }
                else
                {
                    if(!newManageClass.equals(m_ManagementClassName))
                    {
                        Trace.println(21,Level.INFO,
                        "The new management class is " + newManageClass + ". Start reload the new device coupler...");
                        m_ManagementClassName = newManageClass;

                        // SAData is re-read for all paths before the flush and the forced reload,
                        // so label and firmware versions match the new class.
                        checkTransientFields(true);

                        flushDataStore();

                        synchronized(m_DeviceCouplerLock)
                        {
                            try
                            {
                                loadDeviceCoupler(true,true,false);
                            }
                            catch (Exception e)
                            {
                                Trace.println(79,Level.SEVERE,"Couldn't load device coupler in informed.");
                                Trace.printStackTrace(79,Level.SEVERE, e);
                            }
                        }
                    }
                    else
                        Trace.println(21,Level.INFO,"ManagementClassName does not get changed");
                }
                    break;

                case 6: // INDICATIONEVENT_STAGED_FW_CHANGED
                	Trace.println(21,Level.INFO,
                        "SADeviceNode.informed() -- received INDICATIONEVENT_STAGED_FW_CHANGED");
                      StagedFWStatusService fwService = (StagedFWStatusService)m_TheNodeProvider.
												getServiceBroker().
												getServiceForDevice(
                        					"StagedFWStatusService",
                        					m_TheCoupler
                        				);
                	if(fwService!=null)
                	{
                		boolean isStaged = fwService.isFirmwareStaged();
                		if(isStaged != m_IsFirmwareStaged)
                		{
                			NodeStateChangeEvent nse = 
                				new NodeStateChangeEvent(3,
                						this);
                			// The event fires before m_IsFirmwareStaged is updated. A listener
                			// that calls isFirmwareStagedForDevice() while handling it still sees
                			// the previous value.
                			m_TheNodeProvider.fireNodeStateChangeEvent(nse);
                		    m_IsFirmwareStaged = isStaged;
                		}
                	}
                	break;
                case 7: // INDICATIONEVENT_ALARM_STATUS_CHANGED
                	isAlarmSounding= isAlarmSounding();
                	if(isAlarmSounding != m_IsAlarmSounding)
                	{
                    	// Here the field is updated before the event fires, so listeners see the
                    	// new alarm state.
                    	m_IsAlarmSounding = isAlarmSounding;
                		NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);                    		
                		m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
                	}
                	else
                      Trace.println(21,Level.INFO,
                    		  "SADeviceNode.informed -- monitor sends a alarm state change event but not state change");  
              	break;
                case 8: // INDICATIONEVENT_LOCKDOWN_CHANGE_EVENT
                   // An exception can't usefully be passed back to the monitor, so log it and move on.
                   try
                   {
                       // The indication is handed to loadDeviceCoupler so it is forwarded with the
                       // shutdown event of the current coupler.
                       loadDeviceCoupler(true, true, false, ind);
                   } catch (NodeProviderException pe) {
                       Trace.println(79,Level.SEVERE,"Couldn't load device coupler in informed() for IndicationEvent.INDICATIONEVENT_LOCKDOWN_CHANGE_EVENT.");
                       Trace.printStackTrace(79,Level.SEVERE, pe);
                   }
                   break;
                   
                default:
                    Trace.println(79,Level.SEVERE,
                    "SADeviceNode.informed() -- received a unknown event");
            }
        }//end of else

        Trace.println(19,Level.INFO,
                    "Exiting SADeviceNode.informed(IndicationEvent event)");
    }//end of informed

    void updateLinkPathList()
    {

        Vector lppVector = new Vector();
        Edge[] outEdges = null;
        LinkPath[] lps = null;

        Trace.println(19,Level.INFO,
                      "Entering SADeviceNode.getLinkPathList()");

        outEdges = m_Connectivity.getOutEdges();

        for (int i = 0; i< outEdges.length; i++)
        {
            lps = outEdges[i].getLinkPath();

            for (int j = 0; j < lps.length; j++)
            {
                // Every link path must be an SALinkPathImpl, because copyInto stores into an
                // SALinkPathImpl[] and would throw ArrayStoreException otherwise.
                lppVector.addElement((SALinkPath)lps[j]);
            }
        }//end of putting linkpaths in linkPathHolder

        // With no link paths the previous array is kept unchanged, so it may be stale, or null if
        // it was never built.
        if(false == lppVector.isEmpty())
        {
            lppVector.trimToSize();
            m_LinkPathList = new SALinkPathImpl [lppVector.size()];
            lppVector.copyInto(m_LinkPathList);
        }

        Trace.println(19,Level.INFO,
                      "Exiting SADeviceNode.getLinkPathList()");
    }//end of updateLinkPathList

    /**
     * Describes the node for tracing
     */
    public java.lang.String toString()
    {
        StringBuffer myStr = new StringBuffer(300);
        AlertSetting[] as = null;
        int sindex = 0;
        myStr.append("\n\n--------------------------------------------\n");
        myStr.append("SADeviceNode object:");
        myStr.append(m_StorageArrayLabel);
        myStr.append("\n");
        myStr.append(" ManagementClass Name : ");
        myStr.append(m_ManagementClassName);
        myStr.append("\n");
        myStr.append(" WWN: ");
        myStr.append(m_WWN);
        myStr.append("\n");
        
        if(null == m_FWVersion)
        {
            myStr.append("FW Version: not available\n");
        }
        else
        {
            myStr.append("FW Version: "+m_FWVersion+"\n");
        }

        myStr.append(" my Status ");

        // Codes 5 and 7 from getStatus() print as UNKNOWN STATUS.
        switch (getStatus())
        {
	        case 0:
	            myStr.append("  NODE_STATUS_INITIALIZING");
	            break;

	        case 1:
	            myStr.append("  NODE_STATUS_FIXING");
	            break;

	        case 2:
	            myStr.append("  NODE_STATUS_NEEDATTENTION");
	            break;

	        case 3:
	            myStr.append("  NODE_STATUS_OPTIMAL");
	            break;

	        case 4:
	            myStr.append("  NODE_STATUS_UNRESPONSIVE");
	            break;

	        default:
	            myStr.append( "  UNKNOWN STATUS");
        }//end of switch

     myStr.append("\n");
     myStr.append("My Internal State: Node_Reachable: " + m_IsReachable);

        myStr.append(" My controllers :\n");
        for (int g = 0; g < m_Controllers.length; g++)
        {
            myStr.append(g);
            myStr.append("    : ");

            if(null == m_Controllers[g])
            {
                myStr.append("missed controller");
            }
            else
            {
                myStr.append(m_Controllers[g].toString());
            }
            myStr.append("\n");
        }//end of controller loop

        if (null == m_Description)
        {
             myStr.append("My Description: Null\n");
        }
        else
        {
            myStr.append("My Description: "+m_Description+"\n");
        }

        myStr.append("My AlertSettings: ");
        //write out the alerts
        as = getAlertSettings();
        if (null == as || as.length == 0)
        {
            myStr.append(" None\n");
        }
        else
        {
            for (sindex = 0; sindex < as.length; sindex++)
            {
                myStr.append("\t " +sindex+as[sindex]+"\n");
            }//end of for
        }
        myStr.append(" My connectivity: ");
        myStr.append("\n");
        myStr.append(m_Connectivity.toString());

        if(null == m_TheCoupler )
        {
             myStr.append("\n\t The device coupler = NULL\n");
          }
        else
        {
            myStr.append("\n\t My device coupler: "+m_TheCoupler);
        }

        return myStr.toString();
    }//end of toString


    public String getFWVersion() {
    	if (m_FWVersion == null)
            return Resource.getString("FW_VERSION_UNKNOWN");
        return m_FWVersion;
    }    

    public String getAppVersion() {
    	if (m_AppVersion == null)
            return Resource.getString("FW_VERSION_UNKNOWN");
        return m_AppVersion;
    }
    
    /**
     * utility function which check if the array is of the UNSUPPORTED_ARRAY,
     * i.e. its management package is not above the cutoff management class name
     *
     * @return boolean
     */
    public boolean isUnsupportedArray() {
    	
    	// The comparison is lexicographic, against the package part of the management class name.
    	// Example: with cutoff "x.v2" and class "x.v1.Manager", "x.v2".compareTo("x.v1") is
    	// positive, so the array is unsupported. A package equal to the cutoff also counts. String
    	// order is not numeric, so "x.v10" sorts before "x.v9". The class name must contain a '.';
    	// otherwise substring(0, -1) throws.
    	if( Resource.getString("UNSUPPORTED_ARRAY_CUTOFF_MANAGEMENT_CLASS_NAME").
                           compareTo(
                                            m_ManagementClassName.substring(0, 
                                                                           m_ManagementClassName.lastIndexOf('.'))) >= 0 )
            return true;
    	else
    		return false;
    }//end of isUnsupportedArray()

    /**
     * utility function to check if the array allows support bundle collection
     *
     * @return boolean
     */
    public boolean doesAnyArrayAllowSupportBundleCollection() {
    	boolean doesAnyArrayAllowSBCollection = false;
    	
    	
    	// Without a coupler no service can be looked up, so collection is reported as not allowed.
    	if(m_TheCoupler != null)
    	{
    		SupportBundleCollectionService supportBundleCollectionService = (SupportBundleCollectionService)m_TheNodeProvider.
                    getServiceBroker().
                    getServiceForDevice(
                            "SupportBundleCollectionService",
                            m_TheCoupler
                            );
    		if( supportBundleCollectionService != null)
    		{
    			doesAnyArrayAllowSBCollection = true; 
    		}
    		else
        	{
        		// check the support bundle collection class
        		String tmpStorageManagerName = getManagementClassName();
                String tmpStorageManagerPackage = 
                    tmpStorageManagerName.substring(0, tmpStorageManagerName.lastIndexOf('.')+1);
               try
           	   {
                  // The class only has to load; it is not run here.
                  Class.forName(tmpStorageManagerPackage + PATH_GATHER_SUPPORT_DATA_CLI_PRE914);
                  doesAnyArrayAllowSBCollection = true;
           	   }
                catch (ClassNotFoundException e) 
                {
					doesAnyArrayAllowSBCollection = false;
				}

        	}
    	}
    		
    	return doesAnyArrayAllowSBCollection;
    }//end of allowSupportBundleCollection()


    /**
     * utility function to check if the array allows support bundle collection
     *
     * @return boolean
     */
    public boolean doAllArraysAllowSupportBundleCollection() {
    		
       // For a single node this gives the same answer as
       // doesAnyArrayAllowSupportBundleCollection().
       return doesAnyArrayAllowSupportBundleCollection();
    }//end of allowSupportBundleCollection()

	/**
	 * updateTimeStamps
	 * Stores the given timestamp for the destination address of every alert
	 * setting that has a notification frequency and does not include all information.
	 *
	 * @param recipients	a vector of SMTPAlertSetting objects
	 * @param currentTimeStamp the timestamp to store
	 */
	public void  updateTimestamps(Vector recipients, long currentTimeStamp) {
	    	Iterator iterator = recipients.iterator();
	    	Long timeStamp = new Long(currentTimeStamp);
	    	while(iterator.hasNext()) {
	    		SMTPAlertSetting setting = (SMTPAlertSetting)iterator.next();
	    		int dwnldFreq = 
	    				setting.getNotificationFrequency();
	    		
	    		// Settings with frequency 0 or information-to-include 100 get no timestamp.
	    		if ( ( dwnldFreq == 0 ) ||
	    			 ( setting.getInformationToInclude() == 100 )
	    		   ) {
	    			continue;
	    		}
	    		 
	    		String destAddr = (String)setting.getDestination();
	    		
	    		// All destinations share the same Long. A later call overwrites the entry for a
	    		// repeated address.
	    		m_EmailAttachmentTimestamps.put(destAddr,timeStamp);
	    	}
	}
	public SAData getSAData() {
		return m_SaData;
	}
	public boolean isArrayUnmanageable() {
		return m_IsArrayUnmanageable;
	}
	public Hashtable getEmailAttachmentTimeStamps() {
		return m_EmailAttachmentTimestamps;
	}
	public void setExistingBundleFilePath(String existingBundleFilePath) {
		m_ExistingBundleFilePath=existingBundleFilePath;
		// The path is a persistent field, so it is flushed to the data store right away.
		flushDataStore();
	}
	public String getExistingBundleFilePath() {
		return m_ExistingBundleFilePath;
	}
	public long getBootTime() {
		long bootTime = 0;
		// 0 when no SAData has been set.
		if(m_SaData != null) {
			bootTime = m_SaData.getBootTime();
		}
		return bootTime;
	}
	
	public synchronized long getLastMelTimestamp()
	{
		return m_LastMelTimeStamp;
	}
	
	public synchronized void setLastMelTimestamp(long lastMelTimestamp)
	{
		m_LastMelTimeStamp = lastMelTimestamp;
	}
	public String getConnectionType() {
		String connectionType="";
		int numserver = 0;
		int numsa = 0;
		DomainNode[] saDev = getDirectParentNodes();
		for (int index = 0 ; index < saDev.length; index++ ) {
			DomainNode sa = saDev[index];
			if(sa.getNodeType() == 5) {
				// The net-attached label is added once no matter how many type 5 parents exist.
				// Example: one type 5 and two type 1 parents give NODE_NET_ATTACHED, the
				// separator, then NODE_HOST_AGENT_ATTACHED.
				if (numsa == 0)
				  connectionType = connectionType.concat(Resource.getString("NODE_NET_ATTACHED"));
				numsa++;
			}
			else if (sa.getNodeType() == 1 || 
					sa.getNodeType() == 9)
				numserver++;
		}
		
		if (numsa > 0 && numserver > 0)
			connectionType = connectionType.concat(Resource.getString("SERVER_NAME_LIST_SEPARATOR"));
		if (numserver > 0)
		  connectionType = connectionType.concat(Resource.getString("NODE_HOST_AGENT_ATTACHED"));
		return connectionType;
	}
	/**
	 * @return  vectors with element 0 -> host name or controller,
	 * element 1 -> IP addresses
	 */
	public Vector getServerNames() {
		Vector attachedServers = new Vector();
		DomainNode[] directParents = getDirectParentNodes();
		for(int index=0; index < directParents.length; index++){
		  Vector temp = new Vector();
		  DomainNode node = directParents[index]; 
		  if ( node.getNodeType() == 1){
			// Type 1 parents must return an InetAddress[] from getNodeInfo(); parents returning
			// null are skipped.
			InetAddress[] inetAddress = (InetAddress []) node.getNodeInfo();
			if (inetAddress != null) {
				StringBuffer sb = new StringBuffer();
			    for (int i=0; i< inetAddress.length; i++){
				  sb.append(inetAddress[i].getHostAddress());
				  if (i != inetAddress.length -1) {
				    sb.append(Resource.getString("INET_ADDRESS_LIST_SEPARATOR"));
				  }	
			    }
			    temp.add(node.getHostName());
			    temp.add(sb.toString());
			    attachedServers.add(temp);
			  }
			}
			else if (node.getNodeType() == 5)
			{
				// For each type 5 parent this node's own controller list is added again, so two
				// such parents produce duplicate entries. getNodeInfo() returns null when there is
				// no controller path, and this loop expects at least one.
				SANicAndLocationInfo[] info = (SANicAndLocationInfo []) getNodeInfo();
				for( int i=0; i < info.length ; i ++) {
					Vector temp1 = new Vector();
				    String slot = null;
					String ipAddress = info[i].getNicIp().getHostAddress();
			        // Slots other than 1 and 2 get a null label.
			        if (info[i].getSlot() == 1)
			        	slot = "ControllerA";
			        else if (info[i].getSlot() == 2)
			        	slot = "ControllerB";
			        temp1.add(slot);
			        temp1.add(ipAddress);
			        attachedServers.add(temp1);
				}
			}	
		  
		}
		return attachedServers;
	}

	/**
	 * compareTo
	 * SADeviceNodes are ordered by their connection type.
	 *
	 * @param compareTo the object to compare with
	 * @return -1, 0 or 1
	 */
	public int compareTo(Object compareTo)
	{
		int ret = 0;
		if(compareTo instanceof SADeviceNode == false)
		{
			ret = super.compareTo(compareTo);
		}
		else
		{
			SADeviceNode node_compareTo = (SADeviceNode)compareTo;
			
			// simply sort by the connection type.
			ret = getConnectionType().compareTo(node_compareTo.getConnectionType());
			// Two different arrays with the same connection type compare as 0, while equals()
			// tells them apart by world wide name.
			if (ret>0) return 1; 
			if (ret<0) return -1;
		}
		return ret;
	}
	/**
	 * Returns the status of the first edge to the given node, 0 if there is none.
	 */
	public int checkEdgeStatusTo(DomainNode theOtherNode) {
		// Edge targets are matched with equals(), which for array nodes compares world wide names.
		Edge[] edges= getConnectivity().getOutEdges();
		for (int i=0; i < edges.length; i++)
		{
			if(edges[i].getToNode().equals(theOtherNode)) {
			  return edges[i].getEdgeStatus();
			}	  
		}
		return 0;
	}
	public SupportBundleCollectionServiceV2.SupportBundleRecord getSupportBundleRecord() {
		return m_SupportBundleRecord;
	}

	
   public Object getService(String serviceName) {
     Object service = null;
     synchronized(m_DeviceCouplerLock)
     {
         //make sure we have a deviceCoupler
         if(null == m_TheCoupler)
         {
             try {
                      loadDeviceCoupler(false,false, true);//throw exception
             }
             catch (Exception e)
             {
                   Trace.println(79,Level.SEVERE,"Couldn't load device coupler in informed.");
                   Trace.printStackTrace(79,Level.SEVERE, e);
                   return service;
             }//end of
          }
     }
     // The lookup runs outside the lock, with whatever coupler is current at that moment.
     service = m_TheNodeProvider.getServiceBroker().getServiceForDevice(serviceName,m_TheCoupler);
     return service;
   }

/****************************************************************************
 * private non-api methods below
 ***************************************************************************/
private ScriptEngineControl reloadScriptEngine(Reader reader,
		                           Writer writer,boolean scriptEngineOnly)
                               throws NodeProviderException
    {
        DeviceCoupler dcp = null;
        int reloadNum = 0;
        SYMbolDeviceFactory sdf = null;
        SAData saData = null;
        InetAddress ia = null;
        ScriptEngineControl sec = null;
        boolean succ = false;
        boolean foundSaData = false;
        ControllerDescriptor cd = null;

        NP_SAI_TRACE.println(Level.INFO,"Enterting SADeviceNode.reloadScriptEngine()");

        sdf = m_TheNodeProvider.getSYMbolDeviceFactory();

        //assume something might have changed
        updateLinkPathList();

        //revalidate the controller address
        do
        {
                //get the sadata from the arrays
                for (int i = 0; i < m_LinkPathList.length; i++)
                {
                    // A path counts as answered unless getSAData throws.
                    succ = true;
                    //get the ip address
                    ia = m_LinkPathList[i].getIPAddress();

                    //get the original controller descriptor
                    cd = m_LinkPathList[i].getCtlDes();

                    NP_SAI_TRACE.println(Level.INFO,"getSAData from the location: IP -"+ia+
                                            " ConRef --"+
                                                        Trace.bytesToString(cd.getControllerRef().getRefToken()));

                    try
                    {
                        //get the sa data
                        saData = sdf.getSAData(ia,cd);
                    }
                    catch(NodeProviderException npe)
                    {
                        ALL_ERRORS_TRACE.println(Level.SEVERE,"getSAData failed due to NodeProviderException:"+npe);
                        ALL_ERRORS_TRACE.printStackTrace(Level.SEVERE, npe);

                        succ = false;
                                }

                            //check out the success
                            if(true == succ)
                            {
                                //tell the user
                                NP_SAI_TRACE.println(Level.INFO,"get SAData ");
                                foundSaData = true;
                                break;
                            }
                        }//end of the loop of get all Device
                        reloadNum++;

                        // Each pass walks all link paths and stops at the first that answers. With
                        // two paths that both fail, six getSAData calls are made before
                        // NodeProviderException(6) is thrown. An empty link path list fails after
                        // three empty passes.
                        if(((reloadNum >= RELOAD_SCRIPTENGINE_MAX_TRY) && (false == foundSaData)))
                        {
          			    ALL_ERRORS_TRACE.println(Level.SEVERE,"SADeviceNode.reloadScriptEngine -- exceeds the max tries");
                            throw new NodeProviderException(6);
                        }
                    }
                    while(foundSaData == false);//end of the loop of trying creating SAData

            //confirm on the case of SAData == null
            if(null == saData)
            {
                // getSAData may return null without throwing; that still counts as an answer, so
                // it is rejected here.
                ALL_ERRORS_TRACE.println(Level.SEVERE,"SADeviceNode.reloadScriptEngine-- get Null SAData object ");
            //cannot use the data store as a backup
                throw new NodeProviderException(6);

            }

            String currentClassName = saData.getManagementClassName();
               //check the management class name first
        if (currentClassName.equals(m_ManagementClassName))
            {
            //the management class was not changed
            NP_SAI_TRACE.println(Level.WARNING,"The names of management classes are the same after a firmware done load");
            synchronized(m_DeviceCouplerLock)
            {
            if(m_TheCoupler==null)
                {
                   // Passing false for suppressException means a failed load throws instead of
                   // returning null, so m_TheCoupler is set below. reconfigureMonitor is false
                   // because SAData was just read.
                   loadDeviceCoupler(false,false, false) ;//throw exception
            }

            if(!scriptEngineOnly)
				sec = m_TheCoupler.createCLIScriptEngine(reader, writer);
			else
				sec = m_TheCoupler.createScriptEngine(reader, writer);
            if(null == sec)
                    {
                        ALL_ERRORS_TRACE.println(Level.SEVERE,
                                                "SADeviceNode.reloadScriptEngine -- DeviceCoupler could not create a ScriptEngine");
                         throw new NodeProviderException(6);
                    }
                  }
            }
           else //The management class name is not the same
            {
               NP_SAI_TRACE.println(Level.WARNING,"The new management class name is "+currentClassName+
               	                    ". The current manangement class name is "+m_ManagementClassName);
                //store the new manageent class name
                m_ManagementClassName = currentClassName;

                //store the management class name in the data store
                flushDataStore();

                //reload the deviceCoupler and the ScriptEngine
                synchronized(m_DeviceCouplerLock)
                {
                    // This is a forced reload, so the current monitor is stopped and a
                    // soft-shutdown event is fired for the old coupler. Failures throw rather than
                    // return null.
                    dcp = loadDeviceCoupler(true,false, false); //throw exception
                    if(dcp==null)
                    {
                    	ALL_ERRORS_TRACE.println(Level.SEVERE,
                            "SADeviceNode.reloadScriptEngine -- could not load the DeviceCoupler");
                         throw new NodeProviderException(6);
                    }
					
					if(!scriptEngineOnly)
						sec = dcp.createCLIScriptEngine(reader, writer);
					else
						sec = dcp.createScriptEngine(reader, writer);
					
                     if(null == sec) //could not create the script engine
                   {
                        ALL_ERRORS_TRACE.println(Level.SEVERE,
                            "SADeviceNode.reloadScriptEngine --DeviceCoupler could not create a ScriptEngine");
                        throw new NodeProviderException(6);
                   }
                }//end of synchronization
        }

    //check out the fw version
    checkFWVersion(saData);

    NP_SAI_TRACE.println(Level.INFO,"Exiting reloadScriptEngine()");


    return sec;

    }//end of reloadScriptEngine

    //re-reads the SAData of the array and refreshes status, label, management class and firmware version
    private void checkTransientFields(boolean all)
    {
        Edge[] outEdges  = null;
        int eindex = 0;
        SYMbolDeviceFactory df = null;
        SALinkPathImpl lp = null;
        InetAddress ia = null;
        ControllerDescriptor cd = null;
        NodeLinkStateChangeEvent nlse = null;
        boolean succ = false;
        SAData saData = null;
        SAData sar = null;
        int linkPathIndex = 0;
        String newName = null;
        String newManageClass = null;

        NP_SAI_TRACE.println(Level.INFO,"Entering SADeviceNode.checkTransientFields()");

        //assume sa no longer needs attention (if its really true, the return will be needs attention)
        m_Status = 3;

        //assume we are alive
        m_IsReachable = true;

        df = m_TheNodeProvider.getSYMbolDeviceFactory();

        //refresh our link path list using outEdges
        updateLinkPathList();

        //try each link path; unless all is set, stop at the first one that answers
        for(linkPathIndex = 0; (m_LinkPathList != null) && (linkPathIndex < m_LinkPathList.length); linkPathIndex++)
        {
            lp = m_LinkPathList[linkPathIndex];

            succ = true;
                        //get the ip address
            ia = lp.getIPAddress();

            //get the original controller descriptor
            cd = lp.getCtlDes();

            NP_SAI_TRACE.println(Level.INFO,"getSAData from the location: IP -"+ia+" ConRef --"+
                                                Trace.bytesToString(cd.getControllerRef().getRefToken()));
            try
            {
                saData = df.getSAData(ia,cd);
            }
            catch(NodeProviderException npe)
            {
                ALL_ERRORS_TRACE.println(Level.SEVERE,"getSAData failed due to:");
                ALL_ERRORS_TRACE.printStackTrace(Level.SEVERE,npe);

                succ = false;

                //mark this link path down
                NP_LM_TRACE.println(Level.SEVERE,"SADeviceNode - setting LinkPath to down");
                // Marks only the failing link path down. The loop below still fires a link-state
                // event for every out edge of the node.
                m_LinkPathList[linkPathIndex].setLinkPathStatus(1);

                //get the outEdges
                outEdges = m_Connectivity.getOutEdges();

                //send change notice to the top of the DMV--let the DMV sort it out
                for (eindex = 0;eindex<outEdges.length;eindex++)
                {
                    nlse = new NodeLinkStateChangeEvent(0,outEdges[eindex]);

                    m_TheNodeProvider.fireNodeLinkStateChangeEvent(nlse);
                }
                //a changed SaId on the controller makes the array unresponsive
                if( npe.getErrorCode() == 9 )
                {
					// m_IsReachable is not set back to true later in this method. After error code
					// 9 on any path it stays false even if another path answers.
					m_IsReachable = false;
					ALL_ERRORS_TRACE.println(Level.SEVERE,"The array is unresponsive as the SaId on the Controller has been changed. Marking the m_IsReachable as false and the setting the status of the array as NODE_STATUS_UNRESPONSIVE");
					NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, this);
					m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
				}
            }

            if(true == succ)
            {
                Trace.println(21,Level.WARNING,"get SAData ");
                sar = saData;

                // With all set, every path is queried and sar ends up holding the last SAData that
                // answered. Without it, the first answering path wins.
                if(false == all)
                    break;
            }
        }//end of loop of retriving the device again

        if(null != sar)
        {
            m_SaData =  sar;

            //parse the new status
            if(sar.getNeedsAttention())
            {
                NP_SAI_TRACE.println(Level.WARNING,"Array:" + getName() + " moves to need attention");
                m_Status = 2;
            }
            else if(sar.getFixing())
            {
                NP_SAI_TRACE.println(Level.WARNING,"Array:" + getName() + " moves to FIXING");
                m_Status = 1;
            }
            else
            {
                NP_SAI_TRACE.println(Level.WARNING,"Array:" + getName() + " moves to OPTIMAL");
                m_Status = 3;
            }

            newManageClass = sar.getManagementClassName();
            newName = UnicodeTranslator.getString(sar.getStorageArrayLabel().getValue());

            //did the label change?
            if(!newName.equals(m_StorageArrayLabel))
            {
                NP_SAI_TRACE.println(Level.INFO,"device label changed -- new label " + newName);
                m_StorageArrayLabel = newName;

                // generate a label changed event
                NodeStateChangeEvent nsce = new NodeStateChangeEvent(1, this);
                m_TheNodeProvider.fireNodeStateChangeEvent(nsce);

                //need to flush to the data store
                flushDataStore();
            }

            //did the manage class change?
            if(!newManageClass.equals(m_ManagementClassName))
            {
                NP_SAI_TRACE.println(Level.WARNING,"Device management class changed -- new class= " + newManageClass);
                // Unlike updateStates(SAData), this only records and flushes the new class and
                // does not reload the coupler. Callers such as loadDeviceCoupler and the
                // firmware-change event do the reload.
                m_ManagementClassName = newManageClass;

                //need to flush to the data store
                flushDataStore();
            }

            //make sure we check out the firmware version
            checkFWVersion(sar);
        }
        else
        {
            m_IsReachable = false;
            NP_SAI_TRACE.println(Level.WARNING,
                                  "SADeviceNode.checkTransientFields():move m_IsReachable to false");
        }

        NP_SAI_TRACE.println(Level.INFO,
                                "Exiting SADeviceNode.checkTransientFields()");
    }//end of checkTransientFields

    //flush the data store
    private void flushDataStore()
    {
        DMVLogEvent dle = null;
        String message = null;
        Object[] messageArgs = new Object[2];

        // A failed flush never reaches the caller. It is traced and reported as a DMVLogEvent
        // naming the data store file and its backup.
        try
        {
        //flush data store
        m_TheNodeProvider.flush();
        }
        catch (DataStoreException ex)
        {
        ALL_ERRORS_TRACE.printStackTrace(Level.SEVERE,ex);

        //fire DMVLogEvent to GUI
        messageArgs[0] = DmvDataStore.getFileName();
        messageArgs[1] = DmvDataStore.getBackupFileName();
        message = MessageFormat.format(Resource.getString("DATA_STORE_ERROR"),messageArgs);
        dle = new DMVLogEvent(this, message, 7);
        m_TheNodeProvider.fireDMVLogEvent(dle);
        }
    }//end of flushDataStore

    private void checkFWVersion(SAData saData)
    {
            boolean needSetup = false;
            String newFWVer = null;
        String newAppVer = null;

            // Versions are compared ignoring case. A change in either one causes a single flush.
            newFWVer = InternalUtilities.
                                    toVersionString(saData.getFwVersion());

        newAppVer = InternalUtilities.
                                    toVersionString(saData.getAppVersion());

            //check firmware version
            if((null == m_FWVersion) || (!m_FWVersion.equalsIgnoreCase(newFWVer)))
            {
                    m_FWVersion = newFWVer;
                    needSetup = true;
            }

        //check application version
        if((null == m_AppVersion) || (!m_AppVersion.equalsIgnoreCase(newAppVer)))
        {
        m_AppVersion = newAppVer;
                    needSetup = true;
        }

        //if fw version or application version changes, need to save data store
            if(needSetup == true)
            {
                    //flush the data store
                    flushDataStore();
            }
    }//end of checkFWVersion

    private void fireNodeAlert(String msgkey)
    {
    NodeAlertEvent nae = null;
    SALinkAlertInfo ai = null;
    String message = null;
    String ssMsg = null;
    Object[] messageArgs = new Object[1];
    long time = 0;
    String country = null;
    
    country =Locale.getDefault().getCountry();

    try
    {
            // If the local host name cannot be resolved, the argument stays null and MessageFormat
            // prints "null".
            messageArgs[0] = (InetAddress.getLocalHost()).getHostName();
    }
    catch(UnknownHostException uhe)
    {
            ALL_ERRORS_TRACE.println(Level.SEVERE,"Couldn't resolve host name.");
                ALL_ERRORS_TRACE.printStackTrace(Level.SEVERE, uhe);
    }

    message = MessageFormat.format(Resource.getString(msgkey), messageArgs);

   // For any default country other than these three, a second copy of the text is formatted from
   // the US-locale bundle. The shared static bundle field is reassigned on each such call.
   if(!country.equals("US") && !country.equals("UM") && !country.equals("VI"))
   {
      m_USASCIIResource =
                    ResourceBundle.getBundle("zaltevo.dmv.internal.InternalStrings",
                Locale.US);
      ssMsg = MessageFormat.format(m_USASCIIResource.getString(msgkey), 
              messageArgs);
      // Seconds since the epoch, truncated.
      time = ((Calendar.getInstance().getTime()).getTime())/1000;
      ai = new SALinkAlertInfo(ssMsg,message,time, 0, null);
   }
   else
   {
    time = ((Calendar.getInstance().getTime()).getTime())/1000;
    ai = new SALinkAlertInfo(message,message,time, 0, null);
   }
    nae = new NodeAlertEvent(ai, 0, this);
    m_TheNodeProvider.fireNodeAlertEvent(nae);
    }
    
   private void loadAutoSupportDataFileds()
   { 
	String storageManager = System.getProperty("storageManager");
	boolean isCorrectArray = true;
	String path = DmvUtilities.replaceWithDeviceVersion(this,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_ENABLED");
	Boolean isTheFeatureEnabled = (Boolean)PreferenceStore.getArrayPreference(m_SaData.getSaId().getWorldWideName(),path);
	DMV_PM_TRACE.println(Level.INFO,"SADeviceNode, inside method loadAutoSupportDataFileds. isTheFeatureEnabled: "+isTheFeatureEnabled);
	// The test is true when the preference is missing or true, so only an explicit false skips
	// this block. Example: null or TRUE writes the directory preference, FALSE leaves it alone.
	if((null != isTheFeatureEnabled && !isTheFeatureEnabled.booleanValue()) == false && null == PreferenceStore.getArrayPreference(m_SaData.getSaId().getWorldWideName(),DmvUtilities.replaceWithDeviceVersion(this,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR")))
	{
		DMV_PM_TRACE.println(Level.INFO,"SADeviceNode, inside method loadAutoSupportDataFileds, Path Data Dir::"+System.getProperty("zaltevo.datadir"));
		// Built from the zaltevo.datadir system property. With "/data" and "/" as separator this
		// gives "/data/monitor/". If the property is unset, string concatenation puts "null" in
		// front.
		String dataFilePath = System.getProperty("zaltevo.datadir")+ System.getProperty("file.separator")+"monitor"+ System.getProperty("file.separator");
		DMV_PM_TRACE.println(Level.INFO,"SADeviceNode, inside method loadAutoSupportDataFileds. dataFilePath: "+dataFilePath);
		DMV_PM_TRACE.println(Level.INFO,"SADeviceNode, inside method loadAutoSupportDataFileds, feature is enabled. Path preferencekeys for worldwidename: "+m_WWN);
      PreferenceStore.putArrayPreference(m_SaData.getSaId().getWorldWideName(),DmvUtilities.replaceWithDeviceVersion(this,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"),dataFilePath);
	}	
	if(storageManager!=null && storageManager.equals(TERADATA_STORAGE_MANAGER))
		isCorrectArray = false;
	// This runs only the first time for this array. The enabled flag stored is isCorrectArray,
	// which is false only when the storageManager property matched above. The global
	// Support_Bundle_Updated_All preference is also reset to false. The directory preference above
	// has already been written by then, because a missing flag counts as enabled.
	if(null == isTheFeatureEnabled)
	{
		PreferenceStore.putArrayPreference(m_SaData.getSaId().getWorldWideName(),DmvUtilities.replaceWithDeviceVersion(this,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_ENABLED"),new Boolean(isCorrectArray));
		
		PreferenceStore.getInstance().put("zaltevo.dmv.pm.Support_Bundle_Updated_All",new Boolean(false));
	}
	
	
   }
    //add a synchronized startup for the provider
    class SANodeStartThread extends Thread {
		boolean mI_IsColdStart = false;
	
		SANodeStartThread(boolean coldy) {
	    	super(DEVICE_NODE_START_THREAD_NAME+SADeviceNode.this.getName());
	    	// After deserialization the lock is null. This constructor runs on the caller's thread
	    	// before start(), so the lock exists before run() or any caller synchronizes on it.
	    	if(null == m_DeviceCouplerLock)
			{
				m_DeviceCouplerLock = new Object();
	    	}
	    	mI_IsColdStart = coldy;
		}

		public void run() {
			
			int ds = 0;
			
			// Captured before loading, for the single state event at the end.
			ds = getStatus();
			
			if(mI_IsColdStart)
		   {
				/************************
				** COLD START BEHAVIOR **
				************************/
	
				synchronized(m_DeviceCouplerLock)
			   {
					// Cold start re-reads SAData over every link path before loading the coupler.
					// Warm start loads it directly from the stored management class name.
					checkTransientFields(true);
	
					// make sure we are in order
					if(null != m_SaData)
			        {
			            // Called again because SAData may have been refreshed by
			            // checkTransientFields above.
			            loadAutoSupportDataFileds();
			        }
					
					try
					{
						loadDeviceCoupler(false,true, false);//does not throw exception
					}
					catch (Exception e)
	                {
	                    Trace.println(79,Level.SEVERE,"Couldn't load device coupler in start thread.");
	                    Trace.printStackTrace(79,Level.SEVERE, e);
	                }
	
					// Set only after the load attempt, success or not. Until then getStatus()
					// reports 0.
					m_IsInitFinished = true;
	
					if(!m_IsSecondControllerAdded)
					{
						// With initStarted true the link paths are passed to the coupler, but no
						// stale controllers are pruned.
						edgeChanged(true);
					}
				}//end of sync
			}//end of COLD START BEHAVIOR
			else
	
		   {
				/************************
				** WARM START BEHAVIOR **
				************************/
	
				synchronized(m_DeviceCouplerLock)
			   {
					try
					{
						loadDeviceCoupler(false,true, false);//does not throw exception
					}
					catch (Exception e)
					{
 					    Trace.println(79,Level.SEVERE,"Couldn't load device coupler for warm start.");
	                    Trace.printStackTrace(79,Level.SEVERE, e);
	                }
	
					m_IsInitFinished = true;
	
					if(!m_IsSecondControllerAdded)
					{
						edgeChanged(true);
					}
				}//end of sync
			}//end of WARM START BEHAVIOR
	
			//fire notify GUI
			if(ds != getStatus())
		   {
				// ds was read before any loading, normally 0 while init is unfinished. One state
				// event covers the whole start.
				Trace.println(20,Level.INFO,
							  "firing theNodeStateChangeEvent from SADeviceNode: "+SADeviceNode.this);
	
				NodeStateChangeEvent nsce = new NodeStateChangeEvent(2, SADeviceNode.this);
	
				m_TheNodeProvider.fireNodeStateChangeEvent(nsce);
			}
	
			// stop() only sets this flag while the thread is alive. The thread therefore does the
			// monitor and coupler teardown itself once loading ends.
			if (m_StartThreadStopped)
			{
				//remove this node's status change listener
				if(m_TheMonitor != null) 
				{  
					try 
					{
                    	m_TheMonitor.removeIndicationListener(SADeviceNode.this);
                    	m_TheMonitor.stop();
                    } 
					catch(Throwable t) 
                    {
	                    Trace.println(79,Level.SEVERE, " Stop monitor threw unchecked exception");
	                    Trace.printStackTrace(79,Level.SEVERE, t);
                    }                    
				}

				//remove the existing DeviceCoupler
				if((m_TheCoupler != null) )
				{            
			        Trace.println(21,Level.INFO,"Coupler is not null"); 
					try 
					{
			            // disassociate the services
                        m_TheNodeProvider.getServiceBroker().disconnectCouplerServices(m_TheCoupler);
                        m_TheCoupler.shutdown();			
					} 
					catch(Throwable t) 
					{
						Trace.println(79,Level.SEVERE, 
								m_TheCoupler.getClass().getName()+ " threw a unchecked exception");
                        Trace.printStackTrace(79,Level.SEVERE, t);
					}
	                    
				} //end of if 
			} // end of if(startThreadStopped)	
	    } //end of run
	}//end for SANodeStartThread
}//end for SADeviceNode
