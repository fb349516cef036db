package zaltevo.dmv.internal;

import zaltevo.dmv.AlertManager;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStore;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.LockFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

public class DmvDataStore implements Runnable {
	public static final String EMRS_STATE_CHANGED_TIME_STAMP = "EMRSStateTimeStamp";
	public static final String SMTP_SERVER_NAME = "SMTPServerKey";
	public static final String SMTP_SENDER_ADDR = "SMTPSenderKey";
	public static final String SMTP_SENDER_CONTACT = "SMTPSenderContactKey";
	public static final String SMTP_INCLUDE_SENDER_INFO = "SMTPIncludeSenderKey";
	public static final String FILTERED_ALERT_PRIORITIES = "FilteredAlertPriorities";

	/**
	 * Index 0 is the newest format. PRIMARY_FILE_NAMES and BACKUP_FILE_NAMES must stay aligned
	 * index by index, and CURRENT_VERSION indexes both.
	 */
	private static final String[] PRIMARY_FILE_NAMES = { "emwdata_v04.bin",
					"emwdata_v03.bin", "emwdata_v02.bin", "emwdata.bin" };
	private static final String[] BACKUP_FILE_NAMES = { "emwback_v04.bin",
					"emwback_v03.bin", "emwback_v02.bin", "emwback.bin" };
	private static final int CURRENT_VERSION = 0;

	private DataStore m_DataStore;
	private NodeManager m_NodeManager;
	private int m_MailSenderPersistentState = 0;
	/**
	 * These states are static and shared by all instances, although their setters are instance
	 * methods. m_MailSenderPersistentState is the only one kept per instance.
	 */
	private static int m_MailServerPersistentState = 0;
	private static int m_MailSenderContactPersistentState = 0;
	private static int m_IncludeSenderInfoPersistentState = 0;
	private static int m_EMRSPersistentState = 0;
	private static int m_FilteredAlertPrioritiesPersistentState = 0;
	private boolean m_StopChangeDetector;
	private Thread m_ChangeDetectorThread;
	private Vector m_RemovedNodes = new Vector(5);
	private Vector m_RemovedEdges = new Vector(5);
	private boolean m_IsFlushable;
	private Object m_DataStoreFlushObject = new Object();

	public DmvDataStore(boolean isFlushable) throws DataStoreException {
		m_IsFlushable = isFlushable;
		int version = determineVersion();

		// The current store is created before conversion, because conversion writes its entries
		// into m_DataStore and flushes them.
		m_DataStore = new DataStore(false, PRIMARY_FILE_NAMES[CURRENT_VERSION],
				BACKUP_FILE_NAMES[CURRENT_VERSION], null, m_IsFlushable);

		if (version != CURRENT_VERSION)
			convertToCurrentVersion(version);
	}

	public static final String getFileName() {
		return new File(DataStore.getFileLocation(),
				PRIMARY_FILE_NAMES[CURRENT_VERSION]).getName();
	}

	public static final String getBackupFileName() {
		return new File(DataStore.getFileLocation(),
				BACKUP_FILE_NAMES[CURRENT_VERSION]).getName();
	}

	public void setNodeManager(NodeManager nodeManager) {
		m_NodeManager = nodeManager;

		// m_NodeManager is the flush lock object for the datastore
		// so that puts, removes and flushes are serialized with it
		m_DataStoreFlushObject = m_NodeManager;
	}

	public Object put(Object key, Object value, boolean persist)
			throws DataStoreException {
		if (m_DataStore == null) {
			DataStoreException e = new DataStoreException(
					11,
					"Put failed because there is no datastore.", null);
			e.fillInStackTrace();
			throw e;
		}

		Object prevContent = null;

		// serialize with flushes
		synchronized (m_DataStoreFlushObject) {
			prevContent = m_DataStore.put(key, value, persist);
		}

		return prevContent;
	}

	public Object get(Object key) throws DataStoreException {
		if (m_DataStore == null) {
			DataStoreException e = new DataStoreException(
					9,
					"Get failed because there is no datastore.", null);
			e.fillInStackTrace();
			throw e;
		}

		// Reads are not serialized with flushes; only put and remove take the flush lock.
		return m_DataStore.get(key);
	}

	public Object remove(Object key, boolean force) throws DataStoreException {
		Object prevContent = null;

		// serialize with flushes
		synchronized (m_DataStoreFlushObject) {
			prevContent = m_DataStore.remove(key, force);
		}

		return prevContent;
	}

	public void flush(NodeProvider nodeProvider) throws DataStoreException {
		// The lock on nodeProvider is taken first. performFlushIfChanged then locks
		// m_DataStoreFlushObject, which is the node manager once setNodeManager has run.
		synchronized (nodeProvider) {
			// Perform persistence.
			if (m_DataStore == null) {
				DataStoreException e = new DataStoreException(
						9,
						"Could not flush datastore because it is null.", null);
				e.fillInStackTrace();
				throw e;
			}

			performFlushIfChanged(true);
		}
	}

	public void setMailSenderPersistentState(int senderState) {
		m_MailSenderPersistentState = senderState;
	}

	public void setMailSenderContactPersistentState(int contactState) {
		m_MailSenderContactPersistentState = contactState;
	}

	public void setIncludeSenderInformationPersistentState(int newSenderState) {
		m_IncludeSenderInfoPersistentState = newSenderState;
	}

	public void setMailServerPersistentState(int newMailServerState) {
		m_MailServerPersistentState = newMailServerState;
	}

	public void setEMRSPersistentState(int state) {
		m_EMRSPersistentState = state;
	}

	public void setFilteredAlertPrioritiesPersistentState(int state) {
		m_FilteredAlertPrioritiesPersistentState = state;
	}

	public DataStore getDataStore() {
		return m_DataStore;
	}

	private synchronized void clearPersistentStates() {
		m_MailSenderPersistentState = 0;
		m_MailServerPersistentState = 0;
		m_MailSenderContactPersistentState = 0;
		m_IncludeSenderInfoPersistentState = 0;
		m_EMRSPersistentState = 0;
		m_FilteredAlertPrioritiesPersistentState = 0;

		// Cycle through all the nodes and edges, setting their states to clean
		Edge[] edges = ((NodeProvider) m_NodeManager).getEdges();
		for (int i = 0; i < edges.length; i++)
			edges[i].setPersistentState(0);
		DomainNode[] nodes = ((NodeProvider) m_NodeManager).getNodes();
		for (int i = 0; i < nodes.length; i++)
			nodes[i].setPersistentState(0);

		// The removal lists only need to cover the time since the last flush, so they are emptied
		// together with the dirty flags.
		m_RemovedNodes.clear();
		m_RemovedEdges.clear();

	}

	private synchronized boolean mergeDataStore(LockFile touchedFile)
			throws DataStoreException {
		DataStore newDataStore = null;
		String key = null;
		boolean hasChanged = false;

		try {
			newDataStore = new DataStore(false,
					PRIMARY_FILE_NAMES[CURRENT_VERSION],
					BACKUP_FILE_NAMES[CURRENT_VERSION], touchedFile,
					m_IsFlushable);
		} catch (DataStoreException se) {
			// the file could not be read, so treat it as changed
			return true;
		}

		Enumeration enumeratedKeys = newDataStore.keys();
		while (enumeratedKeys.hasMoreElements()) {
			// Every key in the file must be a String here; any other key type throws
			// ClassCastException out of the merge.
			key = (String) enumeratedKeys.nextElement();

			if (key.compareTo(SMTP_SERVER_NAME) == 0)
				hasChanged |= mergeSmtpName(newDataStore);
			else if (key.compareTo(SMTP_SENDER_ADDR) == 0)
				hasChanged |= mergeSenderAddress(newDataStore);
			else if (key.compareTo(SMTP_SENDER_CONTACT) == 0)
				hasChanged |= mergeSenderContact(newDataStore);
			else if (key.compareTo(SMTP_INCLUDE_SENDER_INFO) == 0)
				hasChanged |= mergeIncludeSenderInfo(newDataStore);
			else if (key.compareTo("PERSISTENT STATE KEY") == 0)
				hasChanged = hasChanged | mergeNodes(newDataStore)
						| mergeEdges(newDataStore);
			else if (key.equals(EMRS_STATE_CHANGED_TIME_STAMP))
				hasChanged |= mergeEMRSStateChangedTimeStamp(newDataStore);
			else if (key.equals(FILTERED_ALERT_PRIORITIES))
				hasChanged |= mergeFilteredAlertPriorities(newDataStore);
			else {
				// copy over any key that our datastore does not have yet
				if (m_DataStore.get(key) == null) {
					hasChanged = true;
					Object value = newDataStore.get(key);
					m_DataStore.put(key, value, false);
				}
			}
		}

		// also merge in the file's new timestamp so we know when
		// we're up to date with the file
		m_DataStore.setTimeStamp(newDataStore.getTimeStamp());

		return hasChanged;
	}

	private synchronized boolean mergeNodes(DataStore newDataStore) {
		boolean hasChanged = false;
		NodeProvider.SavedData newSavedData = (NodeProvider.SavedData) newDataStore
				.get("PERSISTENT STATE KEY");
		NodeProvider.SavedData oldSavedData = (NodeProvider.SavedData) m_DataStore
				.get("PERSISTENT STATE KEY");
		Enumeration nodes = oldSavedData.nodes.elements(); // iterating all
															// nodes in
															// oldSavedData
		DomainNode oldNode;
		DomainNode newNode;
		Enumeration newDataStoreNodes;
		boolean matchFound;
		Vector partialOldSavedData = new Vector(5);
		while (nodes.hasMoreElements()) {
			oldNode = (DomainNode) nodes.nextElement();
			matchFound = false;

			// Go through all the nodes saved in the datastore and look for
			// matches
			newDataStoreNodes = newSavedData.nodes.elements();
			// Matching stops at the first equal node, so a node listed twice in the file is
			// consumed only once. The second copy is treated as new below.
			while (newDataStoreNodes.hasMoreElements() && matchFound == false) {
				newNode = (DomainNode) newDataStoreNodes.nextElement();

				if (newNode.equals(oldNode)) {
					// the found node is the same as the present node
					// We need to determine what to do about the nodes
					// persistent state
					switch (oldNode.getPersistentState()) {
					// A clean node, so simply update the current state
					case 0:
						m_NodeManager.updateNode(newNode, this);
						break;
					// A dirty node, so we'll just continue with our
					// current settings (no change) and set hasChanged true
					default:
						hasChanged = true;
						break;
					}

					// We've merged the new node, so we mark it as consumed,
					// so we can later identify nodes saved in the datastore
					// that we did not know about
					newNode.setPersistentState(2);
					matchFound = true;
				}
			}

			if (matchFound == false) {
				switch (oldNode.getPersistentState()) {
				// A clean node no longer found in the new data store
				// so put it in the list of nodes to remove at the end of
				// this method
				case 0:
					partialOldSavedData.addElement(oldNode);
					break;
				// A dirty node still in our list, so don't remove it
				// but hasChanged so that we save it at the end
				default:
					hasChanged = true;
					break;
				}
			}
		}

		// ok, all the nodes that were in the old data but not in the new
		// data store have been collected in partialOldSavedData...
		// so let's cycle through it and remove these
		// left-behind-elements
		Enumeration partialDataStoreIter = partialOldSavedData.elements();
		while (partialDataStoreIter.hasMoreElements()) {
			oldNode = (DomainNode) partialDataStoreIter.nextElement();

			// delete the node that is no longer here
			m_NodeManager.removeNode(oldNode, this);
		}

		// now go through the new data and any node that we have not
		// consumed has to be new and needs to be added
		newDataStoreNodes = newSavedData.nodes.elements();
		while (newDataStoreNodes.hasMoreElements()) {
			newNode = (DomainNode) newDataStoreNodes.nextElement();

			// only add this node if it was not matched above
			if (newNode.getPersistentState() != 2) {
				// check that the node wasn't just removed since the last
				// flush; if so, don't add it, but report a change so the
				// file gets rewritten
				boolean deletedFromGui = false;
				Enumeration removedNodes = m_RemovedNodes.elements();
				while (removedNodes.hasMoreElements()) {
					DomainNode removedNode = (DomainNode) removedNodes
							.nextElement();
					if (removedNode.equals(newNode)) {
						deletedFromGui = true;
						hasChanged = true;
						break;
					}
				}

				if (!deletedFromGui) {
					// The provider is attached before addNode, because nodes read from the file
					// arrive without it.
					newNode.setNodeProvider((NodeProvider) m_NodeManager);
					m_NodeManager.addNode(newNode, this);
				}
			}
		}

		return hasChanged;
	}

	private synchronized boolean mergeEdges(DataStore newDataStore) {
		NodeProvider.SavedData newSavedData = (NodeProvider.SavedData) newDataStore
				.get("PERSISTENT STATE KEY");
		NodeProvider.SavedData oldSavedData = (NodeProvider.SavedData) m_DataStore
				.get("PERSISTENT STATE KEY");
		Enumeration edges = oldSavedData.edges.elements(); // iterating all
															// edges in
															// oldSavedData
		Edge oldEdge;
		Edge newEdge;
		Enumeration newDataStoreEdges;
		boolean matchFound;
		Vector partialOldSavedData = new Vector(5);
		boolean hasChanged = false;
		while (edges.hasMoreElements()) {
			oldEdge = (Edge) edges.nextElement();
			matchFound = false;

			// Go through all the edges saved in the datastore and look for
			// matches
			newDataStoreEdges = newSavedData.edges.elements();
			while (newDataStoreEdges.hasMoreElements() && matchFound == false) {
				newEdge = (Edge) newDataStoreEdges.nextElement();

				if (newEdge.equals(oldEdge)) {
					// the found edge is the same as the present edge
					// We need to determine what to do about the edges
					// persistent state
					switch (oldEdge.getPersistentState()) {
					// A clean edge, so simply update the current state
					case 0:
						m_NodeManager.updateEdge(newEdge, this);
						break;
					// A dirty edge, so we'll just continue with our
					// current settings (no change) and set hasChanged true
					default:
						hasChanged = true;
						break;
					}

					// We've merged the new edge, so we mark it as consumed,
					// so we can later identify edges saved in the datastore
					// that we did not know about
					newEdge.setPersistentState(2);
					matchFound = true;
				}
			}

			if (matchFound == false) {
				switch (oldEdge.getPersistentState()) {
				// A clean edge no longer found in the new data store
				// so put it in the list of edges to remove at the end of
				// this method
				case 0:
					partialOldSavedData.addElement(oldEdge);
					break;
				// A dirty edge still in our list, so don't remove it
				// but hasChanged so that we save it at the end
				default:
					hasChanged = true;
					break;
				}
			}
		}

		// ok, all the edges that were in the old data but not in the new
		// data store have been collected in partialOldSavedData...
		// so let's cycle through it and remove these
		// left-behind-elements
		Enumeration partialDataStoreIter = partialOldSavedData.elements();
		while (partialDataStoreIter.hasMoreElements()) {
			oldEdge = (Edge) partialDataStoreIter.nextElement();
			// delete the edge that is no longer here
			m_NodeManager.removeEdge(oldEdge, this);
		}

		// now go through the new data and any edge that we have not
		// consumed has to be new and needs to be added
		newDataStoreEdges = newSavedData.edges.elements();
		while (newDataStoreEdges.hasMoreElements()) {
			newEdge = (Edge) newDataStoreEdges.nextElement();

			// only add this edge if it was not matched above
			if (newEdge.getPersistentState() != 2) {
				// check that the edge wasn't just removed since the last
				// flush; if so, don't add it, but report a change so the
				// file gets rewritten
				boolean deletedFromGui = false;
				Enumeration removedEdges = m_RemovedEdges.elements();
				while (removedEdges.hasMoreElements()) {
					Edge removedEdge = (Edge) removedEdges.nextElement();
					if (removedEdge.equals(newEdge)) {
						deletedFromGui = true;
						hasChanged = true;
						break;
					}
				}

				if (!deletedFromGui) {
					m_NodeManager.addEdge(newEdge, this);
				}
			}
		}

		return hasChanged;
	}

	private boolean mergeSmtpName(DataStore newDataStore) {
		String currentValue = null;
		// State 2 means the value was changed locally since the last flush. Returning true makes
		// the caller write our value over the file's.
		if (m_MailServerPersistentState == 2) {
			// changed locally since the last flush, so don't bother
			// checking the datastore. just signal a file change and
			// we'll force a save
			return true;
		} else {
			try {
				// Get the new/updated SMTP server name
				String newValue = (String) newDataStore.get(SMTP_SERVER_NAME);

				// Get the server name in the persistent store
				currentValue = (String) m_DataStore.get(SMTP_SERVER_NAME);

				// Adopting the file's value returns false, because our store then matches the file
				// and no rewrite is needed.
				if (currentValue == null
						|| (currentValue.compareTo(newValue) != 0)) {
					// Put the new server name into the persistent store
					if (newValue != null)
						m_DataStore.put(SMTP_SERVER_NAME, newValue, false); // no
																			// persist
																			// here
					else
						// this means no server is set
						m_DataStore.remove(SMTP_SERVER_NAME, false);

					// Set the new server name
					AlertManager.setMailServerName(newValue, false);
				}
			} catch (DataStoreException de) {
				Trace.printStackTrace(43, de);
			} catch (UnknownHostException uhe) {
				// If the file's host name cannot be set, the name held before the merge is
				// restored.
				try {
					Trace.printStackTrace(43, uhe);

					// Restore the previous server name
					AlertManager.setMailServerName(currentValue, false); // no
																			// persist
																			// here
				} catch (UnknownHostException uhenever) {
					Trace.printStackTrace(43, uhenever);
				}
			}
		}

		return false;
	}

	private boolean mergeSenderAddress(DataStore newDataStore) {
		String newValue = null;
		if (m_MailSenderPersistentState == 2) {
			// changed locally since the last flush, so don't bother
			// checking the datastore. just signal a file change and
			// we'll force a save
			return true;
		} else {
			try {
				// Get the new/updated sender address
				newValue = (String) newDataStore.get(SMTP_SENDER_ADDR);

				// Get the sender address in the persistent store
				String currentValue = (String) m_DataStore
						.get(SMTP_SENDER_ADDR);

				if (currentValue == null
						|| (currentValue.compareTo(newValue) != 0)) {
					// Put the new sender address into the persistent store
					if (newValue != null)
						m_DataStore.put(SMTP_SENDER_ADDR, newValue, false); // no
																			// persist
																			// needed
																			// here
					else
						m_DataStore.remove(SMTP_SENDER_ADDR, false);

					// Set the new sender address
					AlertManager.setMailSenderAddr(newValue, false);
				}
			} catch (DataStoreException de) {
				Trace.printStackTrace(43, de);
			}
		}

		return false;
	}

	private boolean mergeIncludeSenderInfo(DataStore newDataStore) {
		if (m_IncludeSenderInfoPersistentState == 2) {
			// changed locally, so don't bother checking this
			// simply signal a change and we'll save it next save command
			return true;
		}

		try {
			Boolean newValue = (Boolean) newDataStore
					.get(SMTP_INCLUDE_SENDER_INFO);
			Boolean currentValue = (Boolean) m_DataStore
					.get(SMTP_INCLUDE_SENDER_INFO);

			if (currentValue == null || !currentValue.equals(newValue)) {
				if (newValue != null)
					m_DataStore.put(SMTP_INCLUDE_SENDER_INFO, newValue, false);
				else
					m_DataStore.remove(SMTP_INCLUDE_SENDER_INFO, false);

				AlertManager.setIncludeSenderInfo(newValue, false);
			}
		} catch (DataStoreException dse) {
			Trace.printStackTrace(43, dse);
		}

		return false;
	}

	private boolean mergeFilteredAlertPriorities(DataStore newDataStore) {
		if (m_FilteredAlertPrioritiesPersistentState == 2) {
			// changed locally, so don't bother checking this
			// simply signal a change and we'll save it next save command
			return true;
		}
		try {
			Set newValue = (Set) newDataStore.get(FILTERED_ALERT_PRIORITIES);
			Set currentValue = (Set) m_DataStore.get(FILTERED_ALERT_PRIORITIES);

			// Only the store is updated here; no alert setting is pushed.
			if (currentValue == null || !currentValue.equals(newValue)) {
				if (newValue != null)
					m_DataStore.put(FILTERED_ALERT_PRIORITIES, newValue, false);
				else
					m_DataStore.remove(FILTERED_ALERT_PRIORITIES, false);

			}
		} catch (DataStoreException dse) {
			Trace.printStackTrace(43, Level.WARNING, dse);
		}

		return false;
	}

	private boolean mergeSenderContact(DataStore newDataStore) {
		String newValue = null;
		if (m_MailSenderContactPersistentState == 2) {
			// changed locally since the last flush, so don't bother
			// checking the datastore. just signal a file change and
			// we'll force a save
			return true;
		} else {
			try {
				// Get the new/updated sender contact
				newValue = (String) newDataStore.get(SMTP_SENDER_CONTACT);

				// Get the sender contact in the persistent store
				String currentValue = (String) m_DataStore
						.get(SMTP_SENDER_CONTACT);

				if (currentValue == null
						|| (currentValue.compareTo(newValue) != 0)) {
					// Put the new sender contact into the persistent store
					if (newValue != null)
						m_DataStore.put(SMTP_SENDER_CONTACT, newValue, false);
					else
						m_DataStore.remove(SMTP_SENDER_CONTACT, false);

					// Set the new sender contact
					AlertManager.setMailSenderContact(newValue, false); // no
																		// persist
				}
			} catch (DataStoreException de) {
				Trace.printStackTrace(43, de);
			}
		}

		return false;
	}

	private boolean mergeEMRSStateChangedTimeStamp(DataStore newDataStore)
			throws DataStoreException {
		long curTimeStamp = 0;
		boolean fileHasChanged = false;

		// When changed locally, our own stamp is kept and a change is reported, so that the
		// caller writes it over the file's.
		if (m_EMRSPersistentState == 2) {
			fileHasChanged = true;
		} else {
			// An absent local stamp counts as 0, so a file stamp of 0 is treated as unchanged.
			if (m_DataStore.get(EMRS_STATE_CHANGED_TIME_STAMP) != null)
				curTimeStamp = ((Long) m_DataStore
						.get(EMRS_STATE_CHANGED_TIME_STAMP)).longValue();

			long newTimeStamp = ((Long) newDataStore
					.get(EMRS_STATE_CHANGED_TIME_STAMP)).longValue();

			if (curTimeStamp != newTimeStamp) {
				// file has changed so update m_DataStore
				// so that when a flush happens, our contents
				// do not overwrite other processes changes.
				m_DataStore.put(EMRS_STATE_CHANGED_TIME_STAMP, newTimeStamp,
						false);
				fileHasChanged = true;

				// because the time stamp changed, refresh EMRSRuntime
				try {
					// A refresh failure is only logged; the stamp has already been adopted.
					EMRSRuntimeManager.getInstance().refresh();
				} catch (IOException ioe) {
					Trace.println(79, Level.WARNING,
							"EMRSRuntime refresh failed." + ioe.getMessage());
				}
			}
		}

		return fileHasChanged;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////
	// / Versioning
	// //////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * This requires explicit knowledge of the serialized DataStore layout.
	 */
	private void convertToSANSimMergeVersion(ObjectInputStream in)
			throws DataStoreException {
		try {
			if (in != null) {
				// skip the class imprint
				in.readObject();

				// store timestamp
				Object timestamp = in.readObject();
				m_DataStore.setTimeStamp(((Long) timestamp).longValue());

				// skip the map imprint
				in.readObject();

				// loop through the correct number of entries
				int numEntries = ((Integer) in.readObject()).intValue();
				for (int i = 0; i < numEntries; i++) {
					// get key for each entry
					Object key = in.readObject();

					// get value for each entry
					Object value = in.readObject();

					// store in our datastore so the flush below keeps it
					m_DataStore.put(key, value, false);
				}

				// save the opened datastore to the primary file
				m_DataStore.flush(null);
			}
		} catch (Exception ee) {
			Trace.println(79, "Unable to convert old datastore files.");
			Trace.printStackTrace(79, ee);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException io) {
				}
			}
		}
	}

	private void convertToCurrentVersion(int version) throws DataStoreException {
		Hashtable table = null;
		ObjectInputStream in = null;

		// reading old data from a previous version's file
		try {
			// read data from the files in read-only mode
			if (DataStore.validDataStoreFile(PRIMARY_FILE_NAMES[version]))
				in = new ObjectInputStream(new FileInputStream(new File(
						DataStore.LOCATION, PRIMARY_FILE_NAMES[version])));
			else
				// file was bad so try backup
				in = new ObjectInputStream(new FileInputStream(new File(
						DataStore.LOCATION, BACKUP_FILE_NAMES[version])));

			if (in != null) {
				// With CURRENT_VERSION 0, this holds only for version 1, the v03 files. All other
				// old versions hold a single Hashtable.
				if ((PRIMARY_FILE_NAMES[version].equals("emwdata_v03.bin") || BACKUP_FILE_NAMES[version]
						.equals("emwback_v03.bin"))
						&& (PRIMARY_FILE_NAMES[CURRENT_VERSION]
								.equals("emwdata_v04.bin") || BACKUP_FILE_NAMES[CURRENT_VERSION]
								.equals("emwback_v04.bin"))) {
					// v03 files already use the datastore layout, so
					// merge their entries directly
					convertToSANSimMergeVersion(in);
				} else {
					table = (Hashtable) in.readObject();
				}
			}
		} catch (Exception ee) {
			// got this error just means file was corrupt or didn't exist
			// no need to do anything else. just let the .bin file go
			Trace.println(79, "Unable to convert old datastore files.");
			Trace.printStackTrace(79, ee);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException io) {
				}
			}
		}

		// now save to the current version
		if (table != null) {
			Object key = null;
			Object value = null;

			// convert the hashtable to the new
			// datastore format
			Enumeration enumerateKeys = table.keys();
			while (enumerateKeys.hasMoreElements()) {
				key = enumerateKeys.nextElement();
				value = table.get(key);

				// store the timestamp
				if (((String) key).compareTo("FILE_TIME_STAMP") == 0)
					m_DataStore.setTimeStamp(((Date) value).getTime());
				// store nodes
				else if (((String) key)
						.compareTo("SYMSM7_DATASTORE_NODES_KEY") == 0) {
					// The SavedData is fetched again for each key, so nodes, edges and the
					// preferred-node mapping collect into one object whatever order the keys come
					// in.
					NodeProvider.SavedData nodeProviderData = (NodeProvider.SavedData) m_DataStore
							.get("PERSISTENT STATE KEY");
					if (nodeProviderData == null)
						nodeProviderData = new NodeProvider.SavedData();

					nodeProviderData.nodes = (Vector) value;

					m_DataStore.put("PERSISTENT STATE KEY",
							nodeProviderData, false);
				}
				// store edges
				else if (((String) key)
						.compareTo("SYMSM7_DATASTORE_EDGES_KEY") == 0) {
					NodeProvider.SavedData nodeProviderData = (NodeProvider.SavedData) m_DataStore
							.get("PERSISTENT STATE KEY");
					if (nodeProviderData == null)
						nodeProviderData = new NodeProvider.SavedData();

					nodeProviderData.edges = (Vector) value;

					m_DataStore.put("PERSISTENT STATE KEY",
							nodeProviderData, false);
				}
				// store nodes preferred node
				else if (((String) key)
						.compareTo("SYMSM7_ORGANIZER_NODE_MAPPING_KEY") == 0) {
					NodeProvider.SavedData nodeProviderData = (NodeProvider.SavedData) m_DataStore
							.get("PERSISTENT STATE KEY");
					if (nodeProviderData == null)
						nodeProviderData = new NodeProvider.SavedData();

					nodeProviderData.preferredLogicalNodeMap = (Hashtable) value;

					m_DataStore.put("PERSISTENT STATE KEY",
							nodeProviderData, false);
				}
				// store everything else
				else
					m_DataStore.put(key, value, false);
			}

			m_DataStore.flush(null);
		}
	}

	/**
	 * The arrays are ordered newest first, so the newest valid version wins. If no file is valid,
	 * the result is 0, equal to CURRENT_VERSION, and the constructor skips conversion.
	 */
	private int determineVersion() {
		int i;
		int result = 0;

		for (i = 0; i < PRIMARY_FILE_NAMES.length; i++) {
			if (DataStore.validDataStoreFile(PRIMARY_FILE_NAMES[i])
					|| DataStore.validDataStoreFile(BACKUP_FILE_NAMES[i])) {
				result = i;
				break;
			}
		}

		return result;
	}

	/**
	 * Records a node removed since the last flush, so that mergeNodes() does
	 * not add it back from the file.
	 * 
	 * @param node
	 */
	public synchronized void addRemovedNode(DomainNode node) {
		m_RemovedNodes.addElement(node);
	}

	/**
	 * Records an edge removed since the last flush, so that mergeEdges() does
	 * not add it back from the file.
	 * 
	 * @param edge
	 */
	public synchronized void addRemovedEdge(Edge edge) {
		m_RemovedEdges.addElement(edge);
	}

	public boolean isFlushable() {
		return m_IsFlushable;
	}

	public void stopChangeDetection() {
		m_StopChangeDetector = true;
		// This must follow startChangeDetection, since m_ChangeDetectorThread is null until then.
		// The interrupt wakes the sleep in run so the flag is seen at once.
		m_ChangeDetectorThread.interrupt();
	}

	public void startChangeDetection() {
		m_ChangeDetectorThread = new Thread(this, "ChangeDetector");
		m_StopChangeDetector = false;
		m_ChangeDetectorThread.start();
	}

	/**
	 * Merging happens before writing, so the flush does not overwrite changes another process
	 * saved to the file. Clearing happens after writing, so dirty flags survive until their values
	 * are on disk. checkFileChange true (an explicit flush) always writes and clears. From the
	 * detector it writes only when the merge reports local changes, and clears only when the file
	 * changed.
	 */
	private void performFlushIfChanged(boolean checkFileChange)
			throws DataStoreException {

		boolean hasChanged = false;
		int startId = 0;

		// serialize with puts and removes
		synchronized (m_DataStoreFlushObject) {

			try {

				// try to lock the datastore file
				LockFile touchedFile = m_DataStore.getLock();

				boolean fileHasChanged = false;

				// check if our file has been touched
				fileHasChanged = m_DataStore.fileHasChanged();

				if (fileHasChanged == true) {
					hasChanged = mergeDataStore(touchedFile);
				}

				if (checkFileChange == true || hasChanged == true) {
					m_DataStore.flush(touchedFile);
				}

				if (checkFileChange == true || fileHasChanged == true) {
					clearPersistentStates();
				}

			} finally {
				m_DataStore.unlock();
			}

		}

	}

	public void run() {
		while (!m_StopChangeDetector) {
			try {
				// The detector checks once a minute (60000 ms). A DataStoreException is logged and
				// the loop keeps going.
				Thread.sleep(60000);
				performFlushIfChanged(false);
			} catch (InterruptedException e) { // we may be interrupted during
												// Thread.sleep(),
				// but just continue so we can detect it
				// at the top of the loop
			} catch (DataStoreException e) { // a failure while doing
												// a change detect merge
				Trace.printStackTrace(79, e);
			}
		}
	}

}
