package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.swing.SwingUtilities;

/**
 * AddDevice handles adding devices to DMV.
 * <p>
 */

class AddDevice
{
    /**
     * This is the interface by which AddDevice updates status.
     */
    static interface UpdateInterface
    {
        /**
         * Workers set FOUND, ERROR_UNKNOWN_HOST, ERROR, MERGE_SUCCESSFUL, ERROR_MERGING or
         * CREATED_UNIDENTIFIED. CLOSE_WORKING_WINDOW is sent only by processWorkerThreads, after
         * every worker has been reported.
         */
        static final int CONNECTING =                   0;
        static final int FOUND =                        1;
        static final int ERROR_UNKNOWN_HOST =           2;
        static final int ERROR =                        3;
        static final int MERGE_SUCCESSFUL =             4;
        static final int ERROR_MERGING =                5;
        static final int CREATED_UNIDENTIFIED =         6;
        static final int CLOSE_WORKING_WINDOW =         7;
        /**
         * processWorkerThreads calls both methods on the Swing event thread, never on a worker
         * thread.
         */
        void updateStatus(int device, int status, DomainNode[] nodes);
        void checkStatus();
    }
    private UpdateInterface m_UpdateInterface;

    // Reference to the current NodeProvider
    private NodeProvider m_NodeProvider;

    /**
     * This constructor stores the status interface and the node provider.
     */
    AddDevice(UpdateInterface updateInterface, NodeProvider nodeProvider)
    {
        m_UpdateInterface = updateInterface;
        m_NodeProvider = nodeProvider;
    }

    /**
     *  This method does on the fly processing necessary to distrubute
     *  WorkerThread instances.
     *  <p>
     *  It uses two threads:
     *  <ol>
     *  <li>
     *   WorkerThreadLauncher - a non-GUI thread that runs all the
     *      worker threads and waits for them to finish
     *  </li>
     *  <li>
     *   The final call, which uses the swingUtilities to put a runnable
     *   on the eventQueue in the swing thread and reports the status of
     *   each worker before calling checkStatus()
     *  </li>
     *  </ol>
     *  @param workerThreads the WorkerThread-derived instances to process
     *  @param closeWorkingWindow if true, issue the statusUpdate call
     *  necessary to close the "Working" dialog.  If false, continue
     *  periodic status update calls necessary to update the window.
     */
    void processWorkerThreads(final Vector workerThreads,
        final boolean closeWorkingWindow)
    {

        Thread workerThreadLauncher;
        // The caller returns at once. Starting, joining and reporting all happen on this separate
        // thread.
        workerThreadLauncher = new Thread()
        {
            public void run()
            {
                final WorkerThread[] workers;
                // The vector is copied here, on the launcher thread, not at call time. Changes
                // made to it after processWorkerThreads returns may or may not be included.
                workers = (WorkerThread[])workerThreads.toArray(new WorkerThread[workerThreads.size()]);

                if (Trace.isTracing(35))
                    Trace.println(35, "Beginning all worker threads.");

                //  Start all the worker threads
                for (int i=0; i<workers.length; i++)
                {
                    // Every worker is started before any join, so the workers run concurrently
                    // rather than one after another.
                    workers[i].start();
                }

                if (Trace.isTracing(35))
                    Trace.println(35, "Calling join() on all workerThreads.");

                //  join() with all worker threads - This needs to be done in the non-GUI thread.
                //  when this is finished it means all the worker threads are finished.
                for (int i=0; i<workers.length; i++)
                {
                    try
                    {
                        // join() makes each worker's writes to mi_Status and mi_Nodes visible to
                        // this thread. invokeLater then passes them on to the Swing thread.
                        workers[i].join();
                    }
                    catch (InterruptedException ie)
                    {
                        // The interrupt is only traced and the loop moves on. That worker may
                        // still be running, and its reported status may still be the initial 0,
                        // which equals CONNECTING.
                        if (Trace.isTracing(79))
                        {
                            Trace.println(79, "Thread caught exceptionw while waiting for join");
                            Trace.printStackTrace(79, ie);
                        }
                    }
                }

                //  Get the summary so as to give some kind of error to the user regarding all requests
                //  after all are finished.  Do that in the GUI thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        if (Trace.isTracing(35))
                            Trace.println(35, "In Swing Thread, calling updateStatus() andcheckStatus");
                        // Results are reported in the vector's order, one updateStatus call per
                        // worker.
                        for (int i=0; i<workers.length; i++)
                        {
                            m_UpdateInterface.updateStatus(workers[i].getDevice(),
                                workers[i].getStatus(),
                                workers[i].getNodes());
                        }
                        // This runs only after every worker's status has been delivered.
                        m_UpdateInterface.checkStatus();

                        if (closeWorkingWindow)
                        {
                            if (Trace.isTracing(35))
                                Trace.println(35, "Attempting to close working window.");
                            // With closeWorkingWindow true, the vector must hold at least one
                            // worker, because this call reuses workers[0]'s device and nodes.
                            m_UpdateInterface.updateStatus(workers[0].getDevice(),
                                UpdateInterface.CLOSE_WORKING_WINDOW,
                                workers[0].getNodes());
                        }
                    }
                });
            }
        };

        // Run the workers in their own thread so the swing thread is not blocked
        workerThreadLauncher.start();
    }

    /**
     * This is the abstract class from which all WorkerThreads are derived.
     */

    abstract class WorkerThread extends Thread
    {
        /**
         * this is the device type.
         */
        protected int mi_Device;

        /**
         * this is the address of the device
         */
        protected String mi_Address;

        /**
         * this is the array of DomainNodes produced.
         */
        protected DomainNode mi_Nodes[];

        /**
         * This is the status of the work being performed.
         */
        protected int mi_Status;


        /**
         * This constructor stores the device type and address.
         * @param device this is the device type.
         * @param address this is the address of the device
         */
        WorkerThread(int device, String address)
        {
           // mi_Status stays 0 (CONNECTING) and mi_Nodes stays null until run() assigns them.
           mi_Device = device;
           mi_Address = address;
        }

        /**
         * This method must be implemented.  It is the meat of the work
         * each WorkerThread subclass must do.
         */

        public abstract void run();

        /**
         * This method fetches the array of DomainNodes that was produced.
         *
         * @return array of DomainNodes that was produced.
         */

        public DomainNode[] getNodes()
        {
            // This returns the array itself, not a copy. It is null after failed discovery and
            // after any UnidentifiedWorkerThread.
            return mi_Nodes;
        }

        /**
         * This method fetches the status of the WorkerThread when run() ends.
         * @return status of the work being performed.
         */

        public int getStatus()
        {
            return mi_Status;
        }

        /**
         * This method fetches the device type.
         * @return the device type.
         */

        public int getDevice()
        {
            return mi_Device;
        }
    }

    /**
     * Resolves the address, then asks the node provider for the nodes found there.
     */
    class DiscoveryWorkerThread extends WorkerThread
    {
        /**
         * This is the constructor.
         * @param device this is the device type.
         * @param address this is the address of the device
         */
        public DiscoveryWorkerThread(int device, String address)
        {
            super(device, address);
        }

        /**
         * This method performs the work necessary to
         * discover the nodes at an address.
         */

        public void run()
        {
            InetAddress ip;

            try
            {
                if (Trace.isTracing(35))
                    Trace.println(35, "Attempting to discover nodes in DiscoveryWorkerThread.");

                // Accepts a host name or a literal IP address. A name that cannot be resolved
                // throws UnknownHostException, which is reported apart from other failures.
                ip = InetAddress.getByName(mi_Address);
                mi_Nodes =  m_NodeProvider.discoverDeviceNodes(ip);
                // FOUND is set only after discovery returns, so any exception leaves it unset.
                mi_Status = AddDevice.UpdateInterface.FOUND;
            }
            catch (UnknownHostException uhe)
            {
                Trace.printStackTrace(35, uhe);
                mi_Nodes = null;
                mi_Status = AddDevice.UpdateInterface.ERROR_UNKNOWN_HOST;
            }
            catch (Exception e)
            {
                // Any other failure clears the nodes, so the status listener receives null
                // together with ERROR.
                mi_Nodes = null;
                mi_Status = AddDevice.UpdateInterface.ERROR;
                Trace.printStackTrace(79, e);
            }
        }
    }

    /**
     * This class is used for creating unidentified
     * device nodes
     */
    class UnidentifiedWorkerThread extends WorkerThread
    {

        /**
         * This is the constructor.
         * @param device this is the device type.
         * @param address this is the address of the device
         */
        UnidentifiedWorkerThread(int device, String address)
        {
            super(device, address);
        }

        /**
         * This method creates the nodes.
         */
        public void run()
        {
            try
            {
                if (Trace.isTracing(35))
                    Trace.println(35, "attempting to create nodes in UnidentifiedWorkerThread.");

                // The result of createUnidentifiedNode is not kept. This worker always reports
                // null nodes.
                m_NodeProvider.createUnidentifiedNode(mi_Address);
                mi_Status = AddDevice.UpdateInterface.CREATED_UNIDENTIFIED;
                mi_Nodes = null;
            }
            catch (Exception e)
            {
                // A failure here reports ERROR_MERGING, the same code that merge failures use.
                mi_Status = AddDevice.UpdateInterface.ERROR_MERGING;
                mi_Nodes = null;
                Trace.printStackTrace(79, e);
            }
        }
    }

    /**
     * This class performs the work necessary to
     * merge a set of DomainNodes
     */
    class MergeWorkerThread extends WorkerThread
    {

        /**
         * This is the constructor.
         * @param device this is the device type.
         * @param nodes this is the array of domainNodes to merge
         */
        MergeWorkerThread(int device, DomainNode[] nodes)
        {
            // Merging needs no address. The nodes to merge are supplied directly instead of being
            // discovered.
            super(device, "");
            mi_Nodes = nodes;
        }

        /**
         * This method performs the work necessary to
         * merge a domain node list.
         */

        public void run()
        {
            if (Trace.isTracing(35))
                Trace.println(35, "Attempting to merge nodes in MergeWorkerThread.");

            try
            {
                // On failure mi_Nodes is not cleared, so the status listener receives the input
                // nodes with ERROR_MERGING.
                m_NodeProvider.mergeDiscoveredNodes(mi_Nodes);
                mi_Status = AddDevice.UpdateInterface.MERGE_SUCCESSFUL;
            }
            catch (Exception e)
            {
                mi_Status = AddDevice.UpdateInterface.ERROR_MERGING;
                Trace.printStackTrace(79, e);
            }
        }
    }

}
