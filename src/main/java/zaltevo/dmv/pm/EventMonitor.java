/*
 * Runs the persistent monitor process by starting a data store, a node provider with change
 * detection, an alert manager and a log listener that reports through the shared system logger. It
 * then starts best-effort collectors and a phone-home manager, and finally holds a lock file in
 * the data directory while it runs. loadMonitor drives startup and turns any failure into a
 * localized log message. shutDownMonitor and stopMonitor tear the components down in a fixed
 * order, nulling the references of the components they stop. main ties these calls to the process
 * lifetime through a shutdown hook.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.dmv.phonehome.PhoneHomeManager;
import zaltevo.logger.ConsoleLogger;
import zaltevo.logger.unix.SyslogUtilities;
import zaltevo.shared.GlobalProperties;
import zaltevo.shared.SystemLog;
import zaltevo.shared.SystemLogger;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.GlobalFeatureState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.MessageFormat;
import java.util.logging.Level;

public class EventMonitor
{
    private static final String PROPERTY_IS_PERSISTENT_MONITOR = "zaltevo.isPersistentMonitor";
    private static final String DATA_COLLECTOR_THREAD_NAME = "DATA_COLLECTOR_THREAD";
    private static final int LOCK_ACQUIRE_INTERVAL = 2000;
    private static final int MAX_LOCK_ACQUIRE_ATTEMPTS = 10;
	private NodeProvider        m_NodeProvider               = null;
    private DmvDataStore        m_DataStore;
    private AlertManager        m_AlertManager               = null;
    private SystemLogger        m_SystemLogger               = null;
    private SYMbolDeviceFactory m_SYMbolDeviceFactory        = null;
    private PMLogListener       m_PMLogListener              = null;
    private PMDataCollector             m_PMDataCollector;
    private PMSupportBundleCollector    m_PMSupportBundleCollector;
    private PMDBMDatabaseCollector      m_PMDBMBundleCollector;
    private PhoneHomeManager            m_PhoneHomeManager;
    /**
     * Held from the end of a start until stopMonitor clears it; it stays null when the lock could
     * not be taken.
     */
    private FileLock            m_FileLock                   = null;
    private TraceComponent m_TraceDmvPm = Trace.getComponent(46);

	/**
	 *	Creates a new instance of EventMonitor and registers the given
	 *  SystemLogger with the system logger. Upon creations, the global
	 *  properties for PM are set.
	 */ 
	public EventMonitor( SystemLogger logger )
	{
        // The caller's logger is registered with the process-wide SystemLog, and the monitor then
        // logs through SystemLog itself rather than directly through the given logger.
        SystemLog systemLog = SystemLog.getSystemLog();
        systemLog.registerLogger(logger);
        m_SystemLogger = systemLog;	    
        // Set before any component is built, under the same key that PMConstants declares for the
        // persistent monitor.
        System.setProperty(PROPERTY_IS_PERSISTENT_MONITOR, "true");
		
		/* Set the global properties to be used by the product.
		 */ 
		setGloabalPorperties();
	}

    /**
     * Stops the monitor without logging a shutdown event and releases
     * the monitor lock file.
     */       
	public void stopMonitor()
	{
		/* The order of shutting down is:
		 * 1. Shutdown PMLogListener.
		 * 2. Shutdown AlertManager.
		 * 3. Shutdown NodeProvider.
		 * 4. Stop the change detection in datastore.
		 */
		if ( m_PMLogListener != null )
		{
			// The listener is shut down before the alert manager and node provider it was
			// registered with are stopped.
			m_PMLogListener.shutdown();
			m_PMLogListener = null;
		}			
		
		if ( m_AlertManager != null )
		{
			m_AlertManager.stop();
			m_AlertManager = null;
		}
		
		if (m_PMDataCollector != null )
		{
		    m_PMDataCollector.shutdown();
		    m_PMDataCollector = null;
		}
		
		// The collectors stop while the nodes still have their couplers: the DBM collector asks
		// each node for its service, which would load a new coupler on a stopped node.
		if ( m_PMDBMBundleCollector != null )
        {
		    m_PMDBMBundleCollector.shutdown();
		    m_PMDBMBundleCollector = null;
        }
		
		if ( m_PMSupportBundleCollector != null )
		{
			m_PMSupportBundleCollector.shutdown();
			m_PMSupportBundleCollector = null;
		}
		
		if ( m_PhoneHomeManager != null )
		{
			// The phone-home manager is detached from the node provider's alert listeners while
			// the provider still exists; it has no stop call of its own here.
			m_NodeProvider.removeNodeAlertListener(m_PhoneHomeManager);
			m_PhoneHomeManager = null;
		}
		
		if ( m_NodeProvider != null )
		{
			// The node provider stops only after every collector and listener that was built on
			// it.
			m_NodeProvider.stop();
			m_NodeProvider = null;
		}

		// Change detection on the data store stops last, after the node provider built on that
		// store.
		m_DataStore.stopChangeDetection();
		
        // Exceptions while closing the lock's channel or releasing it are ignored, and the field
        // is cleared either way, so a later acquireLock will try for the lock again instead of
        // keeping the old one.
        if (m_FileLock != null) {
            try {
                m_FileLock.channel().close();
                m_FileLock.release();
            } catch (java.io.IOException fie) {
            }
            m_FileLock = null;
        }
	}
	
	/**
	 * Shutdown Monitor and log a shutdown event
	 *
	 */  
	public synchronized void shutDownMonitor()
	{
		// This method and loadMonitor are both synchronized on the monitor, so the shutdown hook
		// from main waits for a start in progress before tearing anything down.
		stopMonitor();
		m_SystemLogger.log(Resource.getString("PM_SHUTDOWN"),
                        6);
	}
	
	/**
	 * Starts the monitor and logs either the load event or the reason
	 * the start failed.
	 */  
	public synchronized void loadMonitor() throws EventMonitorException
	{
        new String();
        
        try 
        {
            // Any exception from startMonitor, including one it rethrows after its own cleanup, is
            // mapped to a localized message by getPMExceptionInfo and logged rather than passed to
            // the caller. PM_LOADED is logged only on success.
            startMonitor();
            m_SystemLogger.log(Resource.getString("PM_LOADED"),
                            6);
        }
        catch ( Exception e )
        {
        	String pmExceptionInfo = getPMExceptionInfo(e);
        	m_SystemLogger.log(pmExceptionInfo,3);
        }
	}
    
	/**
	 * Builds each component after the ones it depends on. The node provider, change detection,
	 * alert manager and log listener form a unit that must all succeed, while the collectors,
	 * phone-home manager and lock are each best effort. A failure while creating the data store or
	 * reading the sync mode reaches loadMonitor without any cleanup call.
	 */
	private void startMonitor() throws Exception
	{
		/* The order of starting is:
		 * 1. Start the Datastore.
		 * 2. Start the Node Provider.
		 * 3. Start the start change detection for data store.
		 * 4. Start AlertManager.
		 * 5. Start PMLogListener.
		 */ 
		m_DataStore = new DmvDataStore(true); 
	    
		// check for override of syncMode attribute
        InternalUtilities.defineESMHistoryDatabaseDirectory();
		// The sync mode is read here but reported through displayAutoSyncMode only after all
		// components have been created.
		boolean synchMode = InternalUtilities.determineEsmSyncMode();
		
		if (m_DataStore != null) {
		  	try {
				m_NodeProvider = new NodeProvider( m_DataStore );
				
				m_DataStore.startChangeDetection();
				
				m_SYMbolDeviceFactory = new SYMbolDeviceFactory( m_NodeProvider );
				// The device factory needs the node provider at construction and is then
				// registered back with that same provider.
				m_NodeProvider.addDeviceFactory( m_SYMbolDeviceFactory );			    
				
				m_AlertManager = new AlertManager( 	m_DataStore, m_NodeProvider );
				m_PMLogListener = new PMLogListener( m_NodeProvider, m_AlertManager, m_SystemLogger);
					
				
				m_NodeProvider.addDMVLogListener( m_PMLogListener );
				// The node provider and the alert manager both feed the same log listener, and
				// both are attached before fastStart is called.
				m_AlertManager.addDMVLogListener( m_PMLogListener );	  					m_NodeProvider.fastStart();
		  		
			}
		  	catch (Exception e)
		  	{
		  		// stopMonitor tears down whatever this block had already created, relying on its
		  		// null checks for each field. The error is then logged here and rethrown, so
		  		// loadMonitor logs its mapped message as well.
		  		stopMonitor();
		  		m_SystemLogger.log(e.getMessage(),3);
		  		throw e;
		  	}
		  	
		  	
		  	try
		    {
    		    // A data collector failure is only traced, so the monitor still starts without it.
    		    // The DBM, support bundle and phone-home creations below follow the same rule.
    		    m_PMDataCollector = new PMDataCollector(m_NodeProvider);
    		    m_PMDataCollector.setName(DATA_COLLECTOR_THREAD_NAME);
    		    m_PMDataCollector.start();
		    }
		    catch (Exception e)
		    {
		        if (Trace.isTracing(46))
		        {
		            Trace.println(46, "PMDataCollector unsuccessful");
		            Trace.printStackTrace(46, e);
		        }
		    }
		  	
		  	try
            {
                m_PMDBMBundleCollector = new PMDBMDatabaseCollector(m_NodeProvider);            
            }
            catch (Exception e)
            {
                Trace.println(46, java.util.logging.Level.SEVERE, "PMDBMDatabaseCollector unsuccessful");
                Trace.printStackTrace(46, java.util.logging.Level.SEVERE, e);
            }
		  	
		  	try
		  	{
		  		Trace.println(46, java.util.logging.Level.INFO, "Creating PMSupportBundleCollector");
		  		m_PMSupportBundleCollector = new PMSupportBundleCollector(m_NodeProvider);
		  	}
		  	catch (Exception pme)
		  	{
		  		Trace.printStackTrace(46, java.util.logging.Level.WARNING, pme);
		  		Trace.println(46, java.util.logging.Level.INFO, "PMSupportBundleCollector unsuccessful");
		  	}
		  	
		  	// When the feature is off, m_PhoneHomeManager stays null and stopMonitor has nothing
		  	// to detach.
		  	if (GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT))
		  	{

                try
                {
                    Trace.println(46, java.util.logging.Level.INFO, "Creating PhoneHomeManager");
                    // Created only when the EMRS client feature is on.
                    m_PhoneHomeManager = new PhoneHomeManager(m_NodeProvider);
                }
                catch (Exception pme)
                {
                    Trace.printStackTrace(46, java.util.logging.Level.WARNING, pme);
                    Trace.println(46, java.util.logging.Level.INFO, "PhoneHomeManager creation failed");
                }
            
		  	}
		  	
	    	InternalUtilities.displayAutoSyncMode( synchMode );	

	    	// The lock is taken last, after every component has been created, and failing to get
	    	// it does not stop the monitor.
	    	acquireLock();
		}
	}
	
    /**
     * Opens the lock file in the data directory and makes up to MAX_LOCK_ACQUIRE_ATTEMPTS
     * non-blocking tries for an exclusive lock, sleeping LOCK_ACQUIRE_INTERVAL ms after each
     * refusal. With 10 attempts at 2000 ms that is about 20 seconds before giving up. Failures are
     * traced, never thrown. If m_FileLock is already set, the loop is skipped and that lock is
     * kept.
     */
    private void acquireLock() {
        FileLock lock = m_FileLock;
        FileChannel oc = null;
        int i = 0;
        try {
            File file = new File(PMUtilities.USER_DIRECTORY
                    + PMUtilities.FILE_SEPARATOR + PMConstants.MONITOR_LOCK_FILE_NAME);
            // Opening the stream creates or truncates the file; if it fails, the outer catch
            // traces the error and m_FileLock keeps its previous value.
            FileOutputStream os = new FileOutputStream(file);
            oc = os.getChannel();

            // retry a limited number of times, pausing between attempts
            while (lock == null) {
                try {
                    // The counter rises before each try, so an exception from tryLock or an
                    // interrupted sleep still uses up an attempt and the loop cannot spin forever.
                    i++;
                    if (i <= MAX_LOCK_ACQUIRE_ATTEMPTS) {
                        lock = oc.tryLock();
                        if (lock == null) {
                            Thread.sleep(LOCK_ACQUIRE_INTERVAL);
                        }
                    } else {
                        m_TraceDmvPm
                                .println(
                                        Level.INFO,
                                        "Persistent Monitor exceed max attempts to acquire the lock."
                                                + " This will cause SANtricity falsely reporting the status of PM");
                        break;
                    }
                } catch (Exception le) {
                    m_TraceDmvPm.printStackTrace(Level.INFO, le);
                }
            }

            if (lock != null) {
                m_TraceDmvPm.println(Level.INFO, "Monitor succesfully acquired the lock");
            } else {
                m_TraceDmvPm.println(Level.WARNING, "Monitor failed to acquire the lock");
            }
        } catch (Exception ie) {
            m_TraceDmvPm
                    .println(
                            Level.INFO,
                            "Persistent Monitor failed to acquire the lock. This will cause SANtricity falsely reporting the status of PM");
            m_TraceDmvPm.printStackTrace(Level.INFO, ie);
        }
        m_FileLock = lock;
    }

	private String getPMExceptionInfo(Exception e )
	{
		String msg = null;
		// Data store failures are matched on their error code. For example, code 7 selects
		// PM_DATASTORE_CORRUPTED_ERROR, and any {0} and {1} in that pattern are filled with the
		// data store file name and its backup file name. Code 15 and unlisted codes use messages
		// formatted without arguments.
		if(e instanceof DataStoreException)
		{
			String exceptionMsg = "";
			Object arguments[] = {DmvDataStore.getFileName(),DmvDataStore.getBackupFileName()};
			switch ( ((DataStoreException)e).getErrorCode() )
			{
			  case 1:
			  case 4:
			  case 10:
			  case 14:
                exceptionMsg = MessageFormat.format( Resource.getString("PM_DATASTORE_PERMISSION_ERROR"), arguments );
				break;
			  case 6:
			  case 7:
			  case 8:
			  case 9:			 
                exceptionMsg = MessageFormat.format( Resource.getString("PM_DATASTORE_CORRUPTED_ERROR"), arguments );
				break;
			  case 13:
                exceptionMsg = MessageFormat.format( Resource.getString("PM_DATASTORE_NOT_EXIST_ERROR"), arguments );
				break;
			  case 15:
			  	exceptionMsg = Resource.getString("PM_DATASTORE_DIR_ERROR");
				break;
			  default:
                exceptionMsg = Resource.getString("PM_DATASTORE_MISC_ERROR"); 
			}
			msg = exceptionMsg;	
		}
		else if ( e instanceof NodeProviderException )
		{
			String exceptionMsg = "";
			// Node provider codes 1 to 4 and 7 give the network message; every other code,
			// including 5 and 6, gives the initialization message.
			switch ( ((NodeProviderException)e).getErrorCode() )
			{
			  case 1:
			  case 2:
			  case 3:
			  case 4:
			  case 7:
                exceptionMsg = Resource.getString("PM_NODE_PROVIDER_NET_ERROR");
				break;
			  default:
                exceptionMsg = Resource.getString("PM_NODE_PROVIDER_INIT_ERROR");
			}			
			msg = exceptionMsg;	
		}
		else
		{
            // Any other exception type falls to the generic unidentified-error message.
            msg = Resource.getString("PM_UNIDENTIFIED_ERROR");
		}
		return msg;
	}
	
	/* Sets the global properties.
	 */
	private void setGloabalPorperties() 
	{
		
        // The product version is published as the top-level application version global property at
        // construction, before any component starts.
        String version = VersionStamp.getVersion();
        GlobalProperties.setGlobalPropertyString(GlobalProperties.TOP_LEVEL_APP_VERSION, version);
	}				

	/**
	 * Runs the monitor as a program until the process is ended, on the data directory of the
	 * system property zaltevo.datadir. Messages go to syslog on localhost when PMServer.properties
	 * enables the local logger, else to the console. The monitor is shut down when the process
	 * exits.
	 *
	 * @param args not used
	 * @throws Exception when the main thread is interrupted
	 */
	public static void main(String[] args) throws Exception
	{
		SystemLogger logger = null;
		// Syslog to localhost port 514 is used only when the local logger is enabled in the
		// properties; if it is off or the client comes back null, a console logger is used
		// instead.
		if (PMUtilities.isLocalLoggerEnabled())
			logger = SyslogUtilities.createSyslogClient(new InetSocketAddress("localhost", 514));
		if (logger == null)
			logger = new ConsoleLogger();
		final EventMonitor monitor = new EventMonitor(logger);
		// The hook runs shutDownMonitor when the JVM exits, including on a signal-driven stop,
		// since main never returns on its own.
		Runtime.getRuntime().addShutdownHook(new Thread("EventMonitorShutdown")
		{
			public void run()
			{
				monitor.shutDownMonitor();
			}
		});
		monitor.loadMonitor();
		// Joining the current thread makes it wait on itself, so main blocks until it is
		// interrupted and keeps the process running for the monitor.
		Thread.currentThread().join();
	}
}
