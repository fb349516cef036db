package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeAlertListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.dmv.util.SupportBundleUtilities;
import zaltevo.services.sa.SupportBundleCollectionServiceV2;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.AlertInfoV2;
import zaltevo.shared.AlertInfoV3;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;

/**
 * This class collects support bundles on startup, on newly discovered arrays, on node alerts and
 * on the scheduler's request. Each path writes a temp bundle under zaltevo.datadir/monitor/temp,
 * copies it to a prefixed name in the target directory and deletes the temp file.
 */
public class PMSupportBundleCollector implements NodeAlertListener, DomainChangeListener, PMConstants

{

	// Vector to hold the SA node names (WorldWideNames) currently being handled.
	private Vector m_DeviceQueue = new Vector(0);
	// Variable to hold tracing info.
	private TraceComponent m_TraceComponent = Trace.getComponent(46);

	private PMSupportBundleScheduler		m_SupportBundleScheduler;
	private NodeProvider m_NodeProvider;
	private static final String THREAD_NAME_FOR_ALL = 
		"startSupportBundleCollectionForAll" ;
	private static final String THREAD_NAME_FOR_NEW = 
		"startSupportBundleCollectionForNew" ;
	private static final String THREAD_NAME_FOR_DOMAIN_CHANGED = 
		"startSupportBundleCollectionForDomainChange" ;
	
	/**
	 * Constructor
	 */
	public PMSupportBundleCollector(final NodeProvider nodeProvider) 
	{
		// Record the old ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED value
		Boolean supportBundleUpdatedAll = 
			(Boolean)PreferenceStore.getInstance(null, 
			nodeProvider).get("zaltevo.dmv.pm.Support_Bundle_Updated_All");
		// A null key means no pass has ever finished, so every array is checked. A false key
		// checks arrays one by one with their ENABLED preference. A true key starts no startup
		// thread. Either thread runs on its own, and the constructor returns without waiting for
		// it.
		if(supportBundleUpdatedAll == null)
		{
			Trace.println(46,Level.INFO, 
				("key ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED is not initialized"));
			Thread t1 = new Thread(THREAD_NAME_FOR_ALL)
			{
				public void run()
				{
					//The method will start collecting support bundle for all the array.
					startSupportBundleCollectionForAll(nodeProvider);
				}
			};
			t1.start();
			
		}//End of if
		else
		{
			// Record the new ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED value
			boolean supportBundleStatus = (((Boolean)PreferenceStore.getInstance(null, 
				nodeProvider).get("zaltevo.dmv.pm.Support_Bundle_Updated_All")).booleanValue());
			if(supportBundleStatus == false)
			{
				Trace.println(46,Level.INFO, 
					"The value of key ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED is false");
				Thread t2 = new Thread(THREAD_NAME_FOR_NEW)
				{
					public void run()
					{
						//The method will start collecting support bundle for the newly added array.
						startSupportBundleCollectionForNew(nodeProvider);
					}
				};
				t2.start();
				
			}//End of if

		}//End of else
		// The startup threads may already be calling methods on this object before the scheduler
		// exists. The methods they use never read m_SupportBundleScheduler.
		m_SupportBundleScheduler = new PMSupportBundleScheduler(this, nodeProvider);
		// Listeners are registered last, so domain changes and alerts that come before this point
		// are not seen.
		nodeProvider.addDomainChangeListener(this);
		nodeProvider.addNodeAlertListener(this);
		m_NodeProvider = nodeProvider;
	}//End of Constructor

	/**
	 * Stops listening to the node provider and stops the scheduler, so no new collection starts.
	 */
	public void shutdown()
	{
		m_NodeProvider.removeDomainChangeListener(this);
		m_NodeProvider.removeNodeAlertListener(this);
		m_SupportBundleScheduler.shutdown();
	}

	//Spawns a bundle thread when discovery of a new node is over.
	public void domainChanged(DomainChangeEvent dce)
	{
		// The timestamp is taken before the 10 s sleep, so collectionRequired is given the event's
		// arrival time.
		long currentTimeStamp = System.currentTimeMillis()/1000;
		m_TraceComponent.println(Level.INFO, 
			"PMSupportBundleCollector received DomainChangeEvent {0}", dce);
		// Only event type 6 goes on. Type 4 and every other type return here.
		if(dce.getEventType()==4)
		{
			m_TraceComponent.println(Level.INFO, "The discovered node is not a new node.");
			return;
		}
		else if(dce.getEventType()!=6)
		{
			m_TraceComponent.println(Level.INFO, "The discovered node is over.");
			return;
		}
		if(!(dce.getSource() instanceof NodeProvider))
		{
			m_TraceComponent.println(Level.INFO, "The source is not an instance of NodeProvider.");
			return;
		}
		// This repeats the check just above and returns on the same condition.
		if(!(dce.getSource() instanceof NodeProvider))
		{
			return;
		}
		DomainNode 				domainNode 						= null;
		DomainNodeFamilyPair[] 	domNodeFamPair 					= dce.getDiscoveredNodePairs();
				
		if( null != domNodeFamPair && domNodeFamPair.length > 0 ) 
		{
			if( domNodeFamPair.length == 1 ) 
			{
				domainNode = domNodeFamPair[0].getTheNode();
			}
			else if( domNodeFamPair.length > 1 ) 
			{
				// When several pairs are discovered, only the last node is handled. The others get
				// no bundle from this event.
				domainNode = domNodeFamPair[domNodeFamPair.length-1].getTheNode();
			}// end else if
		}// end if
		else
		{
			m_TraceComponent.println(Level.INFO, "The discoverd node pair is null.");
			return;
		}
		if(!(domainNode instanceof SADeviceNode))
		{
			m_TraceComponent.println(Level.INFO, "This node is not an instance of SADeviceNode.");
			return;
		}
		/*
		Giving the discovery some extra time 
		*/
		try
		{
			// This blocks the caller that delivered the event for 10000 ms (10 s). An interrupt is
			// only traced, and processing goes on without the full wait.
			Thread.sleep(10000);
		}
		catch (InterruptedException interruptException)
		{
				if(Trace.isTracing(79, Level.WARNING))
				{
					Trace.println(79, Level.WARNING,
						"Exception occurred while sleeping the thread" +interruptException);
				}
		}
		
		// This is final so the anonymous thread below can capture it.
		final DomainNode newlyAddedDomainNode = (SADeviceNode) domainNode;
		if(collectionRequired((SADeviceNode)newlyAddedDomainNode,currentTimeStamp))
		{
			Thread t = new Thread(THREAD_NAME_FOR_DOMAIN_CHANGED +
			newlyAddedDomainNode.getWorldWideName())
			{
				public void run()
				{
					BundleThread bundleThread = new BundleThread(newlyAddedDomainNode);
					bundleThread.mi_Thread.start();
					try
					{	
						bundleThread.mi_Thread.join();
					}
					catch (InterruptedException interruptException)
					{
						if(Trace.isTracing(79, Level.WARNING))
						{
							Trace.println(46, Level.WARNING, 
								"Exception occurred while joining the thread");
						}
					}
					Trace.println(46,Level.INFO, 
						"Value of ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED is changed to true.");
					// The constructor has already called getInstance(null, nodeProvider) before
					// this listener was registered, so the store exists by the time this runs.
					PreferenceStore.getInstance().put("zaltevo.dmv.pm.Support_Bundle_Updated_All", 
						(new Boolean(true)));
				}	
			};
			t.start();
		}
	}
	/**
	 * Collection support data for all the array if the
	 * preferences key ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED
	 * is not initialized.
	 * @param nodeProvider
	 */
	private void startSupportBundleCollectionForAll(NodeProvider nodeProvider)
	{
		DomainNode[] domainNodeArray = nodeProvider.getNodes();
		ArrayList bundleThreadList = new ArrayList();
		
		if(Trace.isTracing(46, Level.INFO))
		{
			Trace.println(46, Level.INFO,
				"Inside startSupportBundleCollectionForAll method");
		}
		
		//Collecting support bundle for all the arrays	
		for(int m=0; m<domainNodeArray.length; m++)
		{
			// Node type 2 is what the cast to SADeviceNode below relies on.
			if(domainNodeArray[m].getNodeType() == 2)
			{
				if(collectionRequired((SADeviceNode)domainNodeArray[m],System.currentTimeMillis()/1000))
				{
					if(Trace.isTracing(46, Level.INFO))
					{
						Trace.println(46, Level.INFO,
							"This node is of type SADevice node and "+
							"support bundle needs to be" +
							"collected for the node: " +
							domainNodeArray[m].getName());
					}	
					BundleThread bundleThread = new BundleThread(domainNodeArray[m]);
					// All bundle threads are started before any is joined, so arrays are collected
					// in parallel. Each thread is named with its WWN.
					bundleThread.mi_Thread.start();
					bundleThreadList.add(bundleThread);	
				//Thread running with the same name as DomainNodeArray[m].getWorldWideName();
				}//End of if
			}//End of if
		}//End of for

		for( int index = 0; index < bundleThreadList.size(); index++ ) 
		{
			BundleThread d = (BundleThread) bundleThreadList.get( index );
			try
			{	
				if(d.mi_Thread.isAlive())
					d.mi_Thread.join();
			}
			catch( InterruptedException ie )
			{
				Trace.println( 79, Level.WARNING,
					"Thread interrupted exception" + ie );
			}
		}//End of for

		//Updating the Preference key ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED
		//after the support bundle collection for all the arrays.
		Trace.println(46,Level.INFO, 
			"Value of ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED is changed to true.");
		// The key becomes true even if some collections failed or were skipped, so the next start
		// does not repeat the full pass.
		PreferenceStore.getInstance(null, 
			nodeProvider).put("zaltevo.dmv.pm.Support_Bundle_Updated_All", 
			(new Boolean(true)));
	}//End of startSupportBundleCollectionForAll method
	
	/**
	 * 
	 * This method will be executed when we detect that a new array is added.
	 * It will start collecting support bundle for only the newly added array.
	 * 
	 * @param nodeProvider - DomainNodeProvider  
	 */
	private void startSupportBundleCollectionForNew(NodeProvider nodeProvider)
	{
		SADeviceNode domainNode = null;
		String file_name = null;
		int bundle_num = 0;
		DomainNode[] domainNodeArray = nodeProvider.getNodes();
		ArrayList bundleThreadList = new ArrayList();
		
		for(int n=0; n<domainNodeArray.length; n++)
		{
			if(domainNodeArray[n].getNodeType() == 2)
			{
				domainNode = (SADeviceNode)domainNodeArray[n];
				if(Trace.isTracing(46, Level.INFO))
				{
					Trace.println(46, Level.INFO,
						"This node is of type SADevice node and "+
						"support bundle needs to be " +
						"collected for the newly added node: " +
						domainNode.getName());
				}
				
				/**
				 * Start Collection of support bundle only when
				 * the array key AutomaticSupportDataCollection_ENABLED
				 * is set true.
				 */

				//Creating the preference store.
				PreferenceStore.getInstance(null, nodeProvider );
				// A null or false ENABLED key skips the array. collectionRequired then checks the
				// same key again.
				Boolean arraykey =
					(Boolean)PreferenceStore.getArrayPreference( BytesToHexString.getByteArray( domainNode.getWorldWideName() ),
						DmvUtilities.replaceWithDeviceVersion(domainNode,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_ENABLED") );										
				if(null != arraykey )
				{
					if(arraykey.booleanValue())
					{
						if(collectionRequired(domainNode,System.currentTimeMillis()/1000))
						{	
							// Start thread for this DomainNode
							BundleThread bundleThread = new BundleThread(domainNode);
							bundleThread.mi_Thread.start();
							bundleThreadList.add(bundleThread);
						//Thread running with the same name as domainNodeArray[n].getWorldWideName();
						}//End of if
					}//End of if
				}//End of if
			}//End of if
		}//End of for

		for( int index = 0; index < bundleThreadList.size(); index++ ) 
		{
			BundleThread d = (BundleThread) bundleThreadList.get( index );	try
			{	
				if(d.mi_Thread.isAlive())
					d.mi_Thread.join();
			}
			catch( InterruptedException ie )
			{
				Trace.println( 79, Level.WARNING,
					"Exception while joining the thread" );
			}	
		}//End of for

		//Updating the Preference key ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED
		//after the support bundle collection for the newly added arrays.
		Trace.println(46,Level.INFO, 
			"Value of ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED is changed to true.");
		// As in the full pass, the key is set true after all threads are joined, whatever each one
		// returned.
		PreferenceStore.getInstance(null, 
			nodeProvider).put("zaltevo.dmv.pm.Support_Bundle_Updated_All", 
			new Boolean(true));
	}//End of startSupportBundleCollectionForNew method
	
	
	/**
	 * Remove a SA node from the queue.
	 */
	private void removeFromDeviceQueue(String SaWWN)
	{
		synchronized (m_DeviceQueue)
		{
			// Remove the current device from the queue.
			m_DeviceQueue.removeElement(SaWWN);
			// The Vector shrinks back after each removal because the queue normally holds only a
			// few WWNs.
			m_DeviceQueue.trimToSize();
			m_TraceComponent.println(Level.INFO, "Remove from m_DeviceQueue: {0}", SaWWN);
		}
	}//End of removeFromDeviceQueue
	
	/**
	 * This collects a one-time baseline bundle for one array on its own thread. The thread is
	 * named with the array's WWN.
	 */
	public class BundleThread implements Runnable
	{
		/**
		 * Thread running this bundle collection.
		 */
		public Thread mi_Thread = null;
		
		/**
		 * The node to collect the bundle for.
		 */
		private DomainNode mi_nodeAlerted;
		
		//Constructor to assign the domainnode to mi_nodeAlerted specific to a thread.
		public BundleThread(DomainNode nodeAlerted)
		{
			String threadName = nodeAlerted.getWorldWideName(); 
			
			mi_nodeAlerted = nodeAlerted;
			mi_Thread = new Thread(this,threadName);
		} 
	
		/**
		 * Run the thread.
		 */
		public void run() 
		{
			int return_code = -1;
			File defaultBundleDirectory 	= null;
			File bundleFile 				= null;
			int bundle_num 					= 2;
			String domainWorldWideName 		= mi_nodeAlerted.getWorldWideName(); 
			// The cast needs an SADeviceNode. Callers pass only type-2 nodes or nodes already
			// checked with instanceof.
			SADeviceNode mi_saDeviceNode 	= (SADeviceNode)mi_nodeAlerted;
			String defaultPath 	= System.getProperty("zaltevo.datadir")+ FILE_SEPARATOR+ 
				"monitor" +FILE_SEPARATOR+"temp"+FILE_SEPARATOR;
			Trace.println(46,Level.INFO, 
				"Inside PMSupportBundleCollector.run, Default bundle directory:" + 
				defaultPath);
			File defaultDirectory = new File(defaultPath);
			 
			// Check if the default bundle directory exists
			if(defaultDirectory.exists() || defaultDirectory.mkdirs())
        	{
				Trace.println(46,Level.INFO, 
					"Inside PMSupportBundleCollector.run, default bundle directory exist");				
				try
				{
					// If a baseline bundle already exists in the array's directory, nothing is
					// collected.
					if(!PMUtilities.doesSupportBundleCollectionFileExist
						(	(String)PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(mi_saDeviceNode.getWorldWideName()),
							DmvUtilities.replaceWithDeviceVersion(mi_saDeviceNode,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR")), 
							"BUNDLE.Baseline." , mi_saDeviceNode))
					{		 
						// Create the filename for the bundle file
						String bundleFilePath =  defaultPath + "TEMPBUNDLE." +
							domainWorldWideName + ".zip";
						
						Trace.println(46,Level.INFO, 
						"Inside PMSupportBundleCollector.run, Gathering bundle file:"
						+bundleFilePath);

						// Gather the data and write it to the bundle file
						return_code = SupportBundleUtilities.getInstance().
							createSupportBundle(mi_saDeviceNode,bundleFilePath);
						
						Trace.println(46,Level.INFO, 
							"Inside PMSupportBundleCollector.run, Return code:"
							+return_code);
						// Only return code 0 leads to the copy. Any other code skips both the copy
						// and the temp-file deletion.
						if (return_code == 0)
						{
							Trace.println(46,Level.INFO, 
								"Inside PMSupportBundleCollector.run, bundle already exists for this timestamp");
							File copyFile = new File((String)PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(mi_saDeviceNode.getWorldWideName()),
							DmvUtilities.replaceWithDeviceVersion(mi_saDeviceNode,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"))
							,"BUNDLE.Baseline." + mi_saDeviceNode.getWorldWideName()  
							+"." + mi_saDeviceNode.getName() + "."+ PMUtilities.getCurrentDateString() + ".zip");
							Trace.println(46,Level.INFO, 
								"Inside PMSupportBundleCollector.run, User location:"+ 
								copyFile.getPath());
							if(copyFile.exists())
							{
								Trace.println(46,Level.INFO, 
								"Inside PMSupportBundleCollector.run, Deleting the old bundle file");
								// A bundle with today's name is removed first, so the copy
								// replaces it.
								copyFile.delete();
							}//End of if 
							Trace.println(46,Level.INFO, 
							"Inside PMSupportBundleCollector.run, File Copy::\nFrom:"
							+bundleFilePath + ",\nTo:"+copyFile.getPath());
							File tempFile = new File(bundleFilePath);
							SupportBundleUtilities.getInstance().copyFile(tempFile,copyFile);
							Trace.println(46,Level.INFO, 
								"Inside PMSupportBundleCollector.run, File successfully copied.");
							if(tempFile.delete())
							{
								Trace.println(46,Level.INFO, 
								"Inside PMSupportBundleCollector.run, Temp File successfully deleted.");
							}//End of if
						}//End of if
					}//End of if
				}//End of try
				catch(Exception pmException)
				{	
					// Any exception is traced at INFO and the thread ends without a retry.
					Trace.println(46,Level.INFO,
					"Inside PMSupportBundleCollector.run, Exception::\n"+pmException);
				}//End of catch
			}//End of if
			else
			{
				Trace.println(46,Level.INFO, 
					"Inside PMSupportBundleCollector.run, Creating default bundle directory.");
				// mkdirs also creates the missing monitor and temp parent directories.
				boolean creationOfDir = defaultDirectory.mkdirs();
				if (!creationOfDir)
				{
					Trace.println(46,Level.INFO, 
					"Inside PMSupportBundleCollector.run, creation of default bundle directory failed" 	
					+defaultDirectory);
				}//End of if
			}//End of else
		}//End of run method

	}	//End of inner class
	
	/**
	 * Method invoked to handle a node alert. 
	 */
	public void nodeAlerted(NodeAlertEvent nae)
	{
		// If this is not an alert event, return.
		if (nae.getEventType() != 1)
		{
			return;
		}
		// If this alert is not from an SA device node, return.
		if ( !(nae.getSource() instanceof SADeviceNode) )
		{
			return;
		}		
		
		// Get the alerting node
		SADeviceNode alert_node = (SADeviceNode)(nae.getSource());
		String SaWWN = alert_node.getWorldWideName();

		// The contains check and the add happen under one lock. Two alerts for the same array
		// arriving together therefore start only one collection thread.
		synchronized (m_DeviceQueue)
		{
			// Check if this device is already in the queue, just return
			if (!(m_DeviceQueue.isEmpty()) && m_DeviceQueue.contains(SaWWN))
			{
				m_TraceComponent.println(Level.INFO, "!m_DeviceQueue.isEmpty() && m_DeviceQueue.contains(saWWN): {0}", SaWWN);
				return;
			}

			// Add the current device to the queue.
			m_DeviceQueue.addElement(SaWWN);
		}

		// Spawn a thread to handle the alert
		SupportBundleCollectionThread sbct = new SupportBundleCollectionThread(nae, SaWWN);
		// The started thread must call removeFromDeviceQueue on every exit path. Otherwise this
		// WWN stays queued and every later alert for the array is dropped at the check above.
		sbct.start();
	}//End of nodeAlerted
	
	/**
	 * Method invoked to start support bundle collection by PMSupportBundleScheduler 
	 * for the respective devices
	 */
	public void startScheduledSupportBundleCollection(SADeviceNode sadevicenode)
	{
		// This path never touches m_DeviceQueue, so a scheduled collection can run alongside an
		// alert-driven one for the same array.
		ScheduleSupportBundleCollectionThread schedulerSupportBundle =
			new ScheduleSupportBundleCollectionThread(sadevicenode);
		schedulerSupportBundle.start();
	}

	/**
	 * Method to determine if a support bundle needs to be collected.
	 */
	private boolean collectionRequired(SADeviceNode saNode,long presentTimeStamp)
	{
		int collectionIntervalInDays = 0;
		File supportBundleFile = null;
		File supportBundleDirectory = null;
		String directoryString = null;
		
		if(Trace.isTracing(46, Level.INFO))
		{
			Trace.println(46, Level.INFO,
					"[Enter] collectionRequired method.");
		}
		// The preferences are looked up by the WWN's byte form, with each key name passed through
		// replaceWithDeviceVersion for this node.
		String SaWWN = saNode.getWorldWideName();
		Boolean doDataCollection = 
			(Boolean)PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(saNode.getWorldWideName()),
			DmvUtilities.replaceWithDeviceVersion(saNode,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_ENABLED"));
			// A missing ENABLED key counts as not supported and never starts a collection.
			if(null == doDataCollection ) 
			{
				if(Trace.isTracing(46, Level.INFO))
				{
					Trace.println(46, Level.INFO,
							"The array does not support this feature. SAWWN:" + SaWWN);
				}
				return false;			
			}
		/*
		Only collect support bundle if the user has left the collection enabled.
		*/
			if(false == doDataCollection.booleanValue() ) 
			{
				if(Trace.isTracing(46, Level.INFO))
				{
					Trace.println(46, Level.INFO,
							"The array has disabled this feature. SAWWN:" + SaWWN);
				}
				return false;
			}
			
		directoryString = (String)PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(saNode.getWorldWideName()),
				DmvUtilities.replaceWithDeviceVersion(saNode,"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"));
		if(Trace.isTracing(46, Level.INFO))
		{	
			Trace.println(46, Level.INFO,
					"The path of existing bundle file is: " + directoryString);
		}
		// A null or empty directory preference leaves nowhere to store a bundle, so no collection is needed.
		if( null == directoryString || (directoryString.length() == 0) )
		{
			return false;
		}//End of if
		supportBundleDirectory = new File(directoryString);
		if(!supportBundleDirectory.exists())
		{
			// A newly created directory cannot hold an older bundle, so collection is required.
			// Only a failed mkdirs returns false.
			boolean creationOfDir = supportBundleDirectory.mkdirs();
			if(!creationOfDir)
			{	
				Trace.println(46,Level.INFO, 
				"Inside collectionRequired(), creation of data file directory failed"+
					supportBundleDirectory);
				return false;
			}
			return true;
		}
    	
		// An existing Auto bundle is collected again only when it is a regular file and the age
		// check below passes.
		if(( PMUtilities.doesSupportBundleCollectionFileExist(directoryString , 
			"BUNDLE.Auto.", saNode)))
		{
			supportBundleFile = new File(directoryString,
				PMUtilities.getAutoSupportBundleCollectionFile(directoryString, saNode));
			/**
			 * This algorithm will check the last collection of support collection
			 * timestamp against 3 * 24 Hours (259200000 ms)
			*/
				boolean fileTimeStampOk = ((((presentTimeStamp*1000)
				-supportBundleFile.lastModified()) >= ((long)259200000)));
				if(( supportBundleFile.isFile() ) && (fileTimeStampOk) )
				{
					if(Trace.isTracing(46, Level.INFO))
					{
						Trace.println(46, Level.INFO,
							"Collect the support bundle for: "+SaWWN);
					}
					return true;	
				}
				else
				{
					if(Trace.isTracing(46, Level.INFO))
					{
						Trace.println(46, Level.INFO,
							"[Exit] collectionRequired method.");
					}
				return false;
				}//End of else
		}
		else//A support bundle file does not exist. Trigger a support bundle capture.
		{
			// This also covers a directory with no Auto bundle yet.
			return true;
		}//End of else
	}//End of collectionRequired
	
	/**
	 * Method to determine if a support bundle needs to be collected, based on the
	 * contents of the alert and its associated NodeAlertEvent.
	 */
	private boolean shouldDoDataCollection(NodeAlertEvent nae,String SaWWN,long presentTimeStamp)
	{
		int supportBundleStatus = 0;
		AlertInfo alertInfo = nae.getAlertInfo();
		SADeviceNode source = (SADeviceNode)nae.getSource();
		
		// If there is no AlertInfo in the NodeAlertEvent, no data is collected.
		if(alertInfo == null)
		{
			// Without AlertInfo nothing is collected, whatever collectionRequired would say.
			return false;
		}

		return collectionRequired(source,presentTimeStamp);
	}//End of shouldDoDataCollection
	
	
	/**
	 * Inner class for support bundle collection through scheduler
	 */
	private class ScheduleSupportBundleCollectionThread extends Thread
	{
		private String m_SaWWN;
		private SADeviceNode m_SADeviceNode;

		/**
		 * Constructor for inner class
		 * @param ssdDeviceNode
		 */
		ScheduleSupportBundleCollectionThread(SADeviceNode ssdDeviceNode)
		{
			m_SADeviceNode = ssdDeviceNode;
			m_SaWWN = ssdDeviceNode.getWorldWideName();
			setName("MonitorSchedulerSupportBundleCollectionThread_" + m_SaWWN);
		}//End of constructor
		
		public void run()
		{
			// This runs on this thread, not on the caller of
			// startScheduledSupportBundleCollection.
			scheduledSupportBundleCollection(m_SADeviceNode);
		}//End of run method
	}//End of inner class ScheduleSupportBundleCollectionThread

	/**
	 * Inner class to handle support data collection.
	 */
	private class SupportBundleCollectionThread extends Thread
	{	
		private NodeAlertEvent m_NodeAlertEvent;
		private String m_SaWWN;
		/**
		 * Stays true unless the alert shows new MEL events or the node has no SupportBundleRecord.
		 */
		private boolean m_IsCheckTimeStamp = true;
			
		/**
		 * Constructor for inner class.
		 */
		SupportBundleCollectionThread(NodeAlertEvent nae,
			String SaWWN)
		{
			m_NodeAlertEvent = nae;
			m_SaWWN = SaWWN;
			setName("MonitorSupportBundleCollectionThread_" + m_SaWWN);
		}
		
		/**
		 * Run the thread.
		 */
		public void run()
		{
			try
			{
			// The alert's timestamp is used in the temp file name and passed on to
			// createSupportBundle.
			long presentTimeStamp = (m_NodeAlertEvent.getAlertInfo() != null) ?
				m_NodeAlertEvent.getAlertInfo().getTimeStamp() : 0;
			int bundle_num = 2;
			SADeviceNode source = (SADeviceNode)m_NodeAlertEvent.getSource();
			File bundleFile = null;
			File existingBundleFile = null;
			String file_name = null;
			int return_code = 0;
			
			// Get the AlertInfo object from the NodeAlertEvent.
			AlertInfo alertInfo = m_NodeAlertEvent.getAlertInfo();
			// 1 when a new bundle has to be collected, 0 when the existing one is reused
			int traceLevel = 0;
			if (alertInfo != null &&
				source != null)
			{
				//only AlertInfoV3 alerts carry the support bundle record information
				if(alertInfo instanceof AlertInfoV3)
				{
					// With the alert's collect flag false, the thread only releases the queue
					// entry.
					boolean willRefreshSupportBundle = 
						((AlertInfoV3)alertInfo).getCollectSupportBundle();
					if(!willRefreshSupportBundle) 
					{
						//if don't need to collect support bundle file, remove this device 
						//from the queue and return
						removeFromDeviceQueue(m_SaWWN);
						return;
					}//if
					
					SupportBundleCollectionServiceV2.SupportBundleRecord sbr = 
						source.getSupportBundleRecord();
					if(sbr != null)
					{
						existingBundleFile = sbr.getSupportBundle();
						long maxSequenceNumber = sbr.getMaxSequenceNumber();
						// This cast needs the AlertInfoV3 alert to also be an AlertInfoV2.
						long alertSequenceNumber = 
							((AlertInfoV2)alertInfo).getMELSequenceNumber();
						// A sequence number equal to or below the record's maximum keeps the
						// timestamp check and may allow reuse of the stored bundle.
						if(alertSequenceNumber > maxSequenceNumber)
						{
							//there are new MEL events, so collect a new bundle
							//without checking the timestamp
							m_IsCheckTimeStamp = false;
							traceLevel = 1;
						}
					}
					else
					{
						//no SupportBundleRecord, so collect a new bundle
						//and don't check the timestamp
						m_IsCheckTimeStamp = false;
						traceLevel = 1;
					}
					// Reuse also needs the recorded bundle file to still exist on disk.
					if(existingBundleFile == null || !existingBundleFile.exists())
					{
						traceLevel = 1;
					}
				}
				else
				{
					//not an AlertInfoV3 alert, so there is no SupportBundleRecord
					traceLevel = 1;
				}
				
				// Check whether we supposed to collect data or not based on
				// some information in the given AlertInfo.
				if (shouldDoDataCollection(m_NodeAlertEvent, m_SaWWN, presentTimeStamp))
				{
					// traceLevel 0 means the record's existing bundle is copied instead of a new
					// one being gathered.
					if(traceLevel == 0)
					{
						String userLocation = (String)PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(
							source.getWorldWideName()), 
							DmvUtilities.replaceWithDeviceVersion(source,
							"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"));
						//copy the existing bundle to the user location
						File copyToFile = new File(userLocation + PMConstants.FILE_SEPARATOR +
							"BUNDLE.Auto." + source.getWorldWideName() + 
							"." + source.getName() + "."+ PMUtilities.getCurrentDateString() + ".zip");
						if(PMUtilities.doesSupportBundleCollectionFileExist(userLocation,
							"BUNDLE.Auto.",source))
						{
						}
						Trace.println(46,Level.INFO, 
							"Resue the old bundle in SupportBundleRecord, Deleting the old bundle file");
						// Old Auto bundles are pruned with limit 1 before the copy. Scheduled
						// bundles use limit 5.
						PMUtilities.removeSupportBundleCollectionFile(userLocation, 
							"BUNDLE.Auto.", source, 1);
						try
						{
							// In the reuse path the stored bundle is written as the Auto bundle,
							// and as the Baseline bundle when none exists yet.
							SupportBundleUtilities.getInstance().copyFile(existingBundleFile,copyToFile);
							if(!PMUtilities.doesSupportBundleCollectionFileExist(userLocation, 
								"BUNDLE.Baseline.", source))
							{
							File tempBundleFile = new File(userLocation + PMConstants.FILE_SEPARATOR + 
								"BUNDLE.Baseline." + source.getWorldWideName() + 
								"." + source.getName() + "."+ PMUtilities.getCurrentDateString() + ".zip");
							//copy the existing bundle as the baseline bundle
							SupportBundleUtilities.getInstance().copyFile(existingBundleFile, 
								tempBundleFile);
							}
						}
						catch (Exception dmvException)
						{	
							Trace.println(46,Level.INFO, 
								"copy the old bundle in SupportBundleRecord, "+ "Exception:\n"+dmvException);
						}
					}
					else
					{
						String defaultPath 	= System.getProperty("zaltevo.datadir")+ FILE_SEPARATOR+ 
							"monitor" +FILE_SEPARATOR+"temp"+FILE_SEPARATOR;
						Trace.println(46,Level.INFO, 
							"Inside SupportBundleCollectionThread.run, Default bundle directory:" 
							+defaultPath);
						
						File defaultDirectory = new File(defaultPath);
						// If the temp directory cannot be created, the queue entry is released
						// before returning.
						if(!defaultDirectory.exists())
						{
							boolean creationOfDir = defaultDirectory.mkdirs();
							if(!creationOfDir)
							{
								Trace.println(46,Level.INFO, 
									"Inside SupportBundleCollectionThread.run, "+ "Cannot creat default bundle directory");
								// Remove the current device from the queue.
								removeFromDeviceQueue(m_SaWWN);
								return;
							}
						}//End of if
						
						Trace.println(46,Level.INFO, 
							"Inside SupportBundleCollectionThread.run, "+ 
							"default bundle directory exist");				
						try
						{
							// The temp name includes the alert timestamp, e.g.
							// TEMPBUNDLE.<wwn>.<timestamp>.zip, so alerts with different
							// timestamps use different temp files.
							String filePath =  defaultPath + 
								"TEMPBUNDLE." + m_SaWWN + "." + presentTimeStamp+".zip";
							Trace.println(46,Level.INFO, 
								"Inside SupportBundleCollectionThread.run, Gathering "+
									"bundle file:" +filePath);
								
							File tempFile = new File(filePath);
							// Request the support data be gathered and written to disk.
							return_code = SupportBundleUtilities.getInstance().createSupportBundle(
								source, filePath, presentTimeStamp, m_IsCheckTimeStamp);
							
							Trace.println(46,Level.INFO, 
								"Inside SupportBundleCollectionThread.run, Return code:"
								+return_code);
							// Return codes 0 and 1 both lead to the copy. Any other code leaves
							// the user directory unchanged.
							if((return_code == 1 
								|| return_code == 0) && tempFile.exists())
							{
								File userDirectory = new File((String)PreferenceStore.getArrayPreference
									(BytesToHexString.getByteArray(source.getWorldWideName()),
									DmvUtilities.replaceWithDeviceVersion(source,
									"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR")));
									
								Trace.println(46,Level.INFO, 
									"Inside SupportBundleCollectionThread.run, "
									+ "User location:"+ userDirectory.getPath());
								
								File copyFile = new File(userDirectory + PMConstants.FILE_SEPARATOR  + 
										"BUNDLE.Auto." + source.getWorldWideName() + 
										"." + source.getName() + "."+ PMUtilities.getCurrentDateString()
										+ ".zip");
								
								String userLocation = (String)PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(
										source.getWorldWideName()),
										DmvUtilities.replaceWithDeviceVersion(source,
										"zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"));
								// Old Auto bundles are removed before the new copy. The prune uses
								// limit 1.
								if(PMUtilities.doesSupportBundleCollectionFileExist(userLocation,
									"BUNDLE.Auto.",source))
								{
									Trace.println(46,
										Level.INFO, "Inside SupportBundleCollectionThread.run, "+
										"Deleting the old bundle file");
									PMUtilities.removeSupportBundleCollectionFile(userLocation, 
										"BUNDLE.Auto.", source, 1);
								}
								Trace.println(46,Level.INFO, 
									"Inside SupportBundleCollectionThread.run, File Copy::\nFrom:" + tempFile.getPath()
									+",\nTo:"+copyFile.getPath());
								SupportBundleUtilities.getInstance().copyFile(tempFile,copyFile);
								// A Baseline copy is made only when none exists, so the first
								// successful bundle stays the baseline.
								if(!PMUtilities.doesSupportBundleCollectionFileExist(userLocation,
									"BUNDLE.Baseline.",source))
								{
									File tempDestination = new File(userDirectory + PMConstants.FILE_SEPARATOR + 
										"BUNDLE.Baseline." + source.getWorldWideName() + 
										"." + source.getName() + "."+ PMUtilities.getCurrentDateString() + ".zip");
									//no baseline bundle yet, so keep this one as the baseline
									SupportBundleUtilities.getInstance().copyFile(tempFile, 
										tempDestination);
								}
								Trace.println(46,Level.INFO, 
									"Inside SupportBundleCollectionThread.run, "
									+"File successfully copied.");
								if(tempFile.delete())
								{
									Trace.println(46,Level.INFO, 
										"Inside SupportBundleCollectionThread.run, "
										+"Temp File successfully deleted.");
								}//End of if
							}//End of if
						}//End of try
						catch(Exception dmvException)
						{	
							// Exceptions are traced and swallowed. The queue entry is still
							// released after this block.
							Trace.println(46,Level.INFO,
								"Inside SupportBundleCollectionThread.run, "
									+"Exception::\n" +
									dmvException);
						}//End of catch
					}//End of else
				}//End of if
			}//End of if

			// Remove the current device from the queue.
			removeFromDeviceQueue(m_SaWWN);
			}
			catch (RuntimeException runtimeException)
			{
				removeFromDeviceQueue(m_SaWWN);
				throw runtimeException;
			}
		}//End of run method

	}//End of inner class
	
	/**
	 * Method to collect support bundles through scheduler.
	 */
	private void scheduledSupportBundleCollection(SADeviceNode sadevicenode)
	{
		String file_name = null;
		int bundle_num = 2;
		//date for trailer time for the bundle.
		Calendar calendar = Calendar.getInstance();
		// A fresh timestamp in ms is used in the temp file name and passed to createSupportBundle.
		long timeStamp= calendar.getTimeInMillis();
				
		File defaultBundleDirectory = null;
		File bundleFile = null;
		String defaultPath 	= System.getProperty("zaltevo.datadir")+ FILE_SEPARATOR+ 
			"monitor" +FILE_SEPARATOR+"temp"+FILE_SEPARATOR;
		m_TraceComponent.println(Level.INFO,"Inside scheduledSupportBundleCollection of the " +
							"SupportBundleCollectionThread.run, Default bundle directory:" 
						+defaultPath);			
		File defaultDirectory = new File(defaultPath);
		if(!defaultDirectory.exists())
		{
			boolean creationOfDir = defaultDirectory.mkdirs();
			if(!creationOfDir)
			{
				m_TraceComponent.println(Level.INFO,
				"scheduledSupportBundleCollection of the " +
									"SupportBundleCollectionThread.run, Cannot create default bundle directory");
				return;
			}
		}//End of if
		m_TraceComponent.println(Level.INFO,"scheduledSupportBundleCollection of the " +
					"SupportBundleCollectionThread.run, default bundle directory exist");	
		try
		{
			String filePath =  defaultPath + 
				"TEMPBUNDLE." + sadevicenode.getWorldWideName() + "." + timeStamp+".zip";
			m_TraceComponent.println(Level.INFO,"Inside SupportBundleCollectionThread.run, Gathering " +
						"bundle file:" +filePath);
					
			File tempFile = new File(filePath);
			// Passing false for the timestamp check matches the alert path when new MEL events or
			// no record are found.
			int return_code = SupportBundleUtilities.getInstance().createSupportBundle(
							sadevicenode,filePath,timeStamp,false);
			m_TraceComponent.println(Level.INFO,"scheduledSupportBundleCollection of the " +
					"SupportBundleCollectionThread.run, Return code:"
					+return_code);
			// Scheduled bundles go to the CollectSupportDataUtils schedule path, not to the
			// array's AutomaticSupportDataCollection_DIR.
			File tempDirectory = new File(CollectSupportDataUtils.getCollectSupportDataSchedulePath());
			tempDirectory.mkdirs();
			File copyFile = new File(tempDirectory + FILE_SEPARATOR  + 
								"BUNDLE.Sched." + sadevicenode.getWorldWideName() + 
									"." + sadevicenode.getName() + "."+ PMUtilities.getCurrentDateString()
									+ ".zip");
			String userLocation = CollectSupportDataUtils.getCollectSupportDataSchedulePath();
			//write the bundle or an error file to the schedule path
			if((return_code == 1 
				|| return_code == 0) && tempFile.exists())
			{			
				m_TraceComponent.println(Level.INFO,
					"scheduledSupportBundleCollection of the " +
					"SupportBundleCollectionThread.run, User location:"+ tempDirectory.getPath());
							
				if(PMUtilities.doesSupportBundleCollectionFileExist(userLocation,
					"BUNDLE.Sched.",sadevicenode))
				{
				}
				m_TraceComponent.println(Level.INFO,"scheduledSupportBundleCollection of the " +
								"SupportBundleCollectionThread.run, "+
								"Deleting the old bundle file");
				//limit = 5 for the scheduled bundles
				PMUtilities.removeSupportBundleCollectionFile(userLocation, 
					"BUNDLE.Sched.", sadevicenode, 5);
				m_TraceComponent.println(Level.INFO,
					"scheduledSupportBundleCollection of the " +
					"SupportBundleCollectionThread.run, File Copy::\nFrom:" + tempFile.getPath()
					+",\nTo:"+copyFile.getPath());
				SupportBundleUtilities.getInstance().copyFile(tempFile,copyFile);
				m_TraceComponent.println(Level.INFO,
					"scheduledSupportBundleCollection of the " +
					"SupportBundleCollectionThread.run, "
					+"File successfully copied.");
				if(tempFile.delete())
				{
					m_TraceComponent.println(Level.INFO,
						"scheduledSupportBundleCollection of the " +
						"SupportBundleCollectionThread.run, "
						+"Temp File successfully deleted.");
				}//End of if
			}//End of if
			// If bundle collection outcome is neither "SUPPORT_BUNDLE_UPDATED" nor "SUPPORT_BUNDLE_EXISTS"
			// then write error detail to a file
			if (return_code != 1 
				&& return_code != 0)
			{
				// Create error file
				DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss a", Locale.ENGLISH);
				// In the formatter above, HH gives a 24-hour hour and "a" adds an AM/PM marker.
				// Locale.ENGLISH keeps that marker's text fixed whatever the default locale.
				Date currentDate = new Date();
				String dateStamp = formatter.format(currentDate) + " - ";
				
				// The error file name has no date, so every failure for an array writes to the
				// same path.
				File errorFile = new File(tempDirectory + FILE_SEPARATOR  +
					"BUNDLE.Error." + sadevicenode.getWorldWideName() + 
					"." + sadevicenode.getName() + ".err");
				// Write error message 
				String errorMessage = "";
				// The message comes from the node's support bundle status. Statuses 1 to 3 have
				// their own text, and anything else gets the unknown-error text.
				switch(sadevicenode.getSupportBundleStatus()) 
				{
					case 1 : 
						errorMessage = dateStamp + Resource.getString( "CSD_FILE_OPEN_ERROR" );
						break;
					case 2 : 
						errorMessage = dateStamp + Resource.getString( "CSD_ZIP_FILE_ERROR" );
						break;
					case 3 : 
						errorMessage = dateStamp + Resource.getString( "CSD_FAILED_TOGET_RESERVATION");
						break;
					default :
						errorMessage = dateStamp + Resource.getString( "CSD_UNKNOWN_ERROR");
						break;
				}
				PMUtilities.saveMessageToFile( errorMessage, errorFile ); 
				// After a failed collection, any temp bundle left behind is still saved as a Sched
				// bundle, after pruning to the limit of 5.
				if(tempFile.exists()){
					if(PMUtilities.doesSupportBundleCollectionFileExist(userLocation,
						"BUNDLE.Sched.",sadevicenode))
					{
					}
					//limit = 5 for the scheduled bundles
					PMUtilities.removeSupportBundleCollectionFile(userLocation, 
						"BUNDLE.Sched.", sadevicenode, 5);
					SupportBundleUtilities.getInstance().copyFile(tempFile,copyFile);
					m_TraceComponent.println(Level.INFO,
						"scheduledSupportBundleCollection of the " +
						"SupportBundleCollectionThread.run, Bundle collection error occurred and a Bundle exists.");	
				}
				// The temp file is deleted whether or not it was copied.
				if(tempFile.delete()){
					m_TraceComponent.println(Level.INFO,
						"scheduledSupportBundleCollection of the " +
						"SupportBundleCollectionThread.run, "
						+"Temp File successfully deleted.");
				}//End of if
			}	
		}//End of try
		catch(Exception dmvException)
		{	
			m_TraceComponent.println(Level.INFO,
				"scheduledSupportBundleCollection of the " +
				"SupportBundleCollectionThread.run, "
					+"Exception::\n" +
					dmvException);
		}//End of catch
	}//End of scheduledSupportBundleCollection


}
