/*
 * Runs one monitor thread per storage-array node to collect that array's DBM recovery records at
 * intervals; threads are keyed by the node's world wide name. The constructor starts threads for
 * the nodes already known and subscribes to domain changes, so a discovered node gains a thread
 * and a removed node loses its thread. Each thread registers this collector with its node's
 * DBMRecoveryDataCollectionService. Change events from that service come back through notify,
 * which wakes the matching thread to begin its next collection. The map from world wide name to
 * ArrayMonitorData links callers to threads and is read and written only under its own lock.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.DomainNodeFamilyPair;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.services.sa.DBMDataCollectionService;
import zaltevo.shared.DBMConfigurationChangeEvent;
import zaltevo.shared.DBMRecoveryConfigChangeListener;
import zaltevo.trace.Trace;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class PMDBMDatabaseCollector implements DBMRecoveryConfigChangeListener,
        DomainChangeListener, PMConstants {

    // A map containing the thread monitoring each Array
    private Map<String, ArrayMonitorData> m_ArrayMonitorMap = new HashMap<String, ArrayMonitorData>();

    /**
     * Supplies the node list and the domain change events; shutdown also uses it to find every
     * service this collector was registered with.
     */
    private NodeProvider m_NodeProvider = null;

    /**
     * Minutes from the property file, converted to milliseconds. It is the minimum gap a thread
     * keeps after each collection, and the age the latest DBM timestamp must reach before a
     * thread's first collection.
     */
    private int m_CollectionInterval;

    /**
     * Milliseconds each thread waits before every collection, so a burst of change notifications
     * leads to a single collection.
     */
    private int m_DebounceInterval;

    private static final String THREAD_NAME_FOR_DBM_MONITOR = "DBM monitor for Array ";

    /**
     * Each thread started here reads both intervals, so they are set before
     * startDBMDatabaseCollectionForAll runs.
     */
    public PMDBMDatabaseCollector(NodeProvider provider) {
        m_NodeProvider = provider;
        m_CollectionInterval = getCollectionInterval();
        m_DebounceInterval = getDebounceInterval();
        m_NodeProvider.addDomainChangeListener(this);
        startDBMDatabaseCollectionForAll(m_NodeProvider);
    }

    /**
     * Event type 6 is handled as a discovery and type 5 as a removal. Any other type, or any event
     * whose source is not a NodeProvider, is ignored.
     */
    public void domainChanged(DomainChangeEvent e) {
        if ((e.getSource() instanceof NodeProvider)
                && (e.getEventType() == 6)) {
            // Handle discovered
            SADeviceNode node = getTheNode(e.getDiscoveredNodePairs());
            if (node == null) {
                return;
            }
            // Constructing the thread already puts its ArrayMonitorData into the map under the
            // node's world wide name, so notify and stopThread can reach it before it runs.
            BundleThread thrd = new BundleThread(node);
            thrd.setName(THREAD_NAME_FOR_DBM_MONITOR + node.getWorldWideName());
            thrd.start();
        } else if ((e.getSource() instanceof NodeProvider)
                && (e.getEventType() == 5)) {
            // Handle removed
            SADeviceNode node = getTheNode(e.getRemovedNodePairs());
            if (node == null) {
                return;
            }
            stopThread(node.getWorldWideName());
        }
    }

    /**
     * Stops domain events first, then removes this listener from each array's DBM service so no
     * further notify calls arrive, and only then stops the monitor threads.
     */
    public void shutdown() {
        m_NodeProvider.removeDomainChangeListener(this);
        for (DomainNode node : m_NodeProvider.getNodes()) {
            if (node instanceof SADeviceNode) {
                DBMDataCollectionService dsvc = (DBMDataCollectionService) ((SADeviceNode) node)
                        .getService("DBMRecoveryDataCollectionService");
                if (dsvc != null) {
                    dsvc.removeDBMRecoveryProfileListener(this);
                } else {
                    Trace.println(46, Level.INFO,
                            "No DBMDataCollection service found for "
                                    + node.getName() + " ,"
                                    + node.getWorldWideName());
                }
            }
        }

        // Message the threads to shutdown
        String wwns[] = null;
        // The keys are copied under the lock and the threads are stopped after the lock is
        // released, because stopThread takes the same lock and removes entries, which would break
        // an iteration over the live key set.
        synchronized (m_ArrayMonitorMap) {
            if (m_ArrayMonitorMap.isEmpty()) {
                return;
            }
            wwns = new String[m_ArrayMonitorMap.size()];
            m_ArrayMonitorMap.keySet().toArray(wwns);
        }
        for (String s:wwns) {
            stopThread(s);
        }
    }

    @Override
    public void notify(DBMConfigurationChangeEvent dceevt) {
        // Only change events of type 0 trigger a collection; every other type is dropped.
        if (dceevt.getEventType() != 0) {
            return;
        }
        String wwn = dceevt.getWWNOfArray();
        // An event for an array that is not among the provider's nodes is traced and dropped.
        SADeviceNode node = getSADeviceNode(wwn);
        if (node == null) {
            Trace.println(46, Level.INFO,
                    "The WWN for this node is null");
            return;
        }

        ArrayMonitorData amd = null;
        synchronized (m_ArrayMonitorMap) {
            amd = m_ArrayMonitorMap.get(wwn);
        }

        // A missing entry means no monitor thread is running for that array, so the event has no
        // effect.
        if (amd != null) {
            BundleThread thrd = amd.getBundleThread();
            // Sets the thread's notified flag and wakes the thread if it is blocked in performOp
            // after its collection interval.
            thrd.postBundleNotification();
        }
    }

    /**
     * Looks up and removes the entry in one locked step, so two callers stopping the same array
     * cannot both obtain it; the thread is then stopped outside the lock. An unknown or already
     * removed world wide name returns without effect.
     */
    private void stopThread(String wwn) {
        if (m_ArrayMonitorMap == null) {
            return;
        }
        ArrayMonitorData amd = null;
        synchronized (m_ArrayMonitorMap) {
            amd = m_ArrayMonitorMap.get(wwn);
            m_ArrayMonitorMap.remove(wwn);
        }
        if (amd == null) {
            return;
        }

        BundleThread thrd = amd.getBundleThread();
        // The monitor data drops its thread reference before the thread itself is told to stop.
        amd.cleanBundleThread();
        thrd.stopThread();
    }

    /**
     * Returns the node of the only pair, or of the last pair when several are given. A null or
     * empty array, or a node that is not an SADeviceNode, gives null after a trace line.
     */
    private SADeviceNode getTheNode(DomainNodeFamilyPair[] pairs) {
        DomainNode node = null;
        if (null != pairs && pairs.length > 0) {
            if (pairs.length == 1) {
                node = pairs[0].getTheNode();
            } else if (pairs.length > 1) {
                node = pairs[pairs.length - 1].getTheNode();
            }
        } else {
            Trace.println(46, Level.INFO,
                    "The discoverd node pair is null");
            return null;
        }
        if (!(node instanceof SADeviceNode)) {
            Trace.println(46, Level.INFO,
                    "This node is not an instance of SADeviceNode");
            return null;
        }
        return (SADeviceNode) node;
    }

    /**
     * Reads the value in minutes, using 120 as the default and for unparsable text, and returns
     * milliseconds: 120 becomes 120 * 60 * 1000 = 7,200,000.
     */
    private int getCollectionInterval() {
        String str = PMUtilities.readValuesFromPropertyFile(
                "DBM_recovery_interval_key", "120");
        int val;
        try {
            val = Integer.parseInt(str);
        } catch (Exception e) {
            val = Integer.parseInt("120");
        }
        return val * 60 * 1000;
    }

    /**
     * Uses the same conversion with a default of 5 minutes, giving 300,000 milliseconds.
     */
    private int getDebounceInterval() {
        String str = PMUtilities.readValuesFromPropertyFile(
                "DBM_recovery_debounce_key", "5");
        int val;
        try {
            val = Integer.parseInt(str);
        } catch (Exception e) {
            val = Integer.parseInt("5");
        }
        return val * 60 * 1000;
    }

    /**
     * Scans every provider node for a case-insensitive world wide name match; if several match,
     * the last one wins, and no match gives null.
     */
    private SADeviceNode getSADeviceNode(String wwn) {
        SADeviceNode node = null;
        for (int i = 0; i < m_NodeProvider.getNodes().length; i++) {
            if (m_NodeProvider.getNodes()[i] instanceof SADeviceNode) {
                if (wwn.equalsIgnoreCase(m_NodeProvider.getNodes()[i]
                        .getWorldWideName())) {
                    node = (SADeviceNode) (m_NodeProvider.getNodes()[i]);
                }
            }
        }
        return node;
    }

    /**
     * Starts a monitor for every node whose type is 2, casting each such node to SADeviceNode.
     */
    private void startDBMDatabaseCollectionForAll(NodeProvider provider) {
        DomainNode[] node = provider.getNodes();
        for (int i = 0; i < node.length; i++) {
            if (node[i].getNodeType() == 2) {
                BundleThread thrd = new BundleThread((SADeviceNode) node[i]);
                thrd.setName(THREAD_NAME_FOR_DBM_MONITOR
                        + node[i].getWorldWideName());
                thrd.start();
                Trace.println(46, Level.INFO,
                        "Starting DBM Monitor for node " + node[i].getName()
                                + " ," + node[i].getWorldWideName());
            }
        }
    }

    /*
     *
     * Inner Class Defintion for ArrayMonitorData.
     * Stores the data associated with each array that is being monitored.
     */
    private class ArrayMonitorData {
        /**
         * Set by postBundleNotification and cleared just before each collection; performOp leaves
         * its wait only when this flag is true.
         */
        private boolean mi_ThreadNotifiedFlag;
        private BundleThread mi_BundleThread;

        ArrayMonitorData(boolean notified, boolean pastCheck,
                long lastCollectTime, BundleThread thrd) {
            mi_ThreadNotifiedFlag = notified;
            mi_BundleThread = thrd;
        }

        /**
         * Synchronized because the notifying thread and the monitor thread read and write the flag
         * at the same time.
         */
        private synchronized void setNotifiedFlag(boolean flag) {
            mi_ThreadNotifiedFlag = flag;
        }

        private synchronized boolean getNotifiedFlag() {
            return mi_ThreadNotifiedFlag;
        }

        private synchronized BundleThread getBundleThread() {
            return mi_BundleThread;
        }

        private synchronized void cleanBundleThread() {
            mi_BundleThread = null;
        }
    }

    /*
     * Inner Class Defintion of BundleThread
     * BundleThread is the thread used to monitor the changes for each array.
     */
    public class BundleThread extends Thread {
        /**
         * The node whose DBM service run looks up and whose records each collection gathers.
         */
        private SADeviceNode mi_NodeAlerted;

        // Array that this object monitors
        private String mi_WWNOfArray;

        private ArrayMonitorData mi_ArrayMonitorData;

        // volatile indicates that the stop flag is changed
        // by a different thread
        private volatile boolean mi_StopFlag;

        /**
         * Registering in the constructor, not in run, means the map entry exists as soon as the
         * thread object does. A second thread for the same world wide name replaces the earlier
         * entry.
         */
        public BundleThread(SADeviceNode node) {
            mi_WWNOfArray = node.getWorldWideName();
            mi_NodeAlerted = node;
            mi_StopFlag = false;
            mi_ArrayMonitorData = new ArrayMonitorData(false, true, 0, this);
            synchronized (m_ArrayMonitorMap) {
                m_ArrayMonitorMap.put(mi_WWNOfArray, mi_ArrayMonitorData);
            }
        }

        /**
         * If the node has no DBM service, the thread removes its own entry and exits. Otherwise it
         * registers the collector as a listener, waits until the latest DBM timestamp is one
         * collection interval old, then repeats performOp until stopped. With a 120-minute
         * interval and a timestamp 30 minutes old, it sleeps 90 minutes. With a timestamp 150
         * minutes old, the negative result is clamped to 0 and collection starts at once.
         */
        public void run() {

            DBMDataCollectionService dsvc = (DBMDataCollectionService) mi_NodeAlerted
                    .getService("DBMRecoveryDataCollectionService");
            if (dsvc == null) {
                Trace.println(46, Level.INFO,
                        "No service found for " + mi_NodeAlerted.getName()
                                + " ," + mi_NodeAlerted.getWorldWideName());
                PMDBMDatabaseCollector.this.stopThread(mi_NodeAlerted.getWorldWideName());
                return;
            }

            /*
             * If the collection interval has already passed since the latest
             * DBM timestamp, don't wait. If not wait for the difference of
             * collectioninterval and time difference.
             */
             dsvc.addDBMRecoveryProfileListener(PMDBMDatabaseCollector.this);
             long latestTime = PMUtilities.getDBMLatestTimestamp(mi_WWNOfArray);
             long sleepTime = (m_CollectionInterval - (System
                     .currentTimeMillis() - latestTime));
             if (sleepTime < 0) {
                 sleepTime = 0;
             }
             // An interrupt from stopThread during any sleep or wait ends up in this catch, so the
             // thread finishes after a trace line.
             try {
                 Thread.sleep(sleepTime);
                 while (!mi_StopFlag) {
                     performOp();
                 }
             } catch (InterruptedException ie) {
                 Trace.println(46, Level.INFO,
                         "Sleep Interrupted for DBM monitor for "
                                 + mi_NodeAlerted.getName() + " ,"
                                 + mi_NodeAlerted.getWorldWideName());
             }
        }

        /**
         * One cycle: wait the debounce interval, clear the flag, collect, sleep the full
         * collection interval, then block until a notification arrives. Notifications during the
         * debounce are cleared because the collection about to run covers them. Notifications
         * during the interval sleep leave the flag set, so the wait loop returns at once. Each
         * collection therefore follows the previous one by at least the collection interval plus
         * the debounce, and only after a change was reported.
         */
        void performOp() throws InterruptedException {
            Thread.sleep(m_DebounceInterval);
            mi_ArrayMonitorData.setNotifiedFlag(false);
            PMUtilities.dbmRecordsCollection(mi_NodeAlerted);
            Thread.sleep(m_CollectionInterval);
            while (!mi_StopFlag) {
                // The flag is checked under the lock before every wait, so a notification posted
                // before the wait starts is not lost.
                synchronized (this) {
                    if (mi_ArrayMonitorData.getNotifiedFlag()) {
                        return;
                    }
                    wait();
                }
            }
        }

        // Called to stop this thread.
        public void stopThread() {
            // The interrupt breaks a sleep or wait at once. If it arrives during a collection,
            // Java keeps the interrupt status set, so the next sleep throws; the flag also ends
            // both loops.
            interrupt();
            mi_StopFlag = true;
        }

        // Called by the bundle to notify of a changed record.
        // This merely sets the notified flag to true, after which the
        // monitor thread goes on to the next collection.
        public void postBundleNotification() {
            mi_ArrayMonitorData.setNotifiedFlag(true);

            // Wake up this thread.
            synchronized (this) {
                // notify needs the thread object's monitor, which is the same monitor performOp
                // waits on.
                notify();
            }
        }
    }
}
