/*
 * Runs support-bundle creation for storage arrays on a shared pool of ten threads and reports each
 * outcome as a RETURN_CODE value. One lazily created instance owns both the pool and a table of
 * pending Futures, keyed by each array's world wide name. Every caller blocks on its Future, so
 * each createSupportBundle call is synchronous for that caller. The timestamp-aware overload first
 * waits for any task already pending for the same array. It then starts a new task only if the
 * call is unconditional or the MEL timestamp differs from the one last stored on the node.
 */
package zaltevo.dmv.util;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;

public class SupportBundleUtilities {

    private static final int THREAD_POOL_SIZE = 10;
    public static final int RETURN_CODE_OK = 0;
    public static final int RETURN_CODE_COPY = 1;
    public static final int RETURN_CODE_DO_NOTHING = 2;
    public static final int RETURN_CODE_ERROR = 3;

    private static SupportBundleUtilities m_SupportBundleUtilities = null;
    private ExecutorService m_ExecutorService;
    /**
     * Maps a world wide name to the Future of that array's bundle task. An entry is added on
     * submit, and the task removes it once its device call returns normally.
     */
    private  Hashtable m_FutureList = new Hashtable();

    private SupportBundleUtilities() {
        //Creating the thread pool
        getThreadPool();
    }

    /**
     * The method is synchronized so that concurrent first calls build only one instance and one
     * pool.
     */
    public static synchronized SupportBundleUtilities getInstance() {
        if(null == m_SupportBundleUtilities) {
            m_SupportBundleUtilities = new SupportBundleUtilities();
        }
        return m_SupportBundleUtilities;
    }

    public int createSupportBundle(SADeviceNode sadeviceNode, String file) {
        int returnCode = RETURN_CODE_DO_NOTHING;
        int returnVal = -1;
        String key = sadeviceNode.getWorldWideName();
        SupportBundleTask task = new SupportBundleTask(sadeviceNode, file);
        try {
            // This overload never checks the table for a task already pending for the same array.
            // A result other than RETURN_CODE_OK, or any exception while submitting or waiting,
            // becomes RETURN_CODE_ERROR.
            Future future = getThreadPool().submit(task);
            m_FutureList.put(key, future);
            returnVal = ((Integer)future.get()).intValue();
            if(returnVal==RETURN_CODE_OK) {
                returnCode = RETURN_CODE_OK;
            }   
            else {
                returnCode = RETURN_CODE_ERROR;
            }  
        } catch(Exception e) {
            returnCode = RETURN_CODE_ERROR;
            Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.createSupportBundle, Exception::\n"+e);
        }
        return returnCode;
    }

    public int createSupportBundle(SADeviceNode sadeviceNode, String file, long melTimestamp, boolean onChange) {
        int returnCode = RETURN_CODE_DO_NOTHING;
        int returnVal = -1;
        boolean newTaskNeedsToStart = false;
        String key = sadeviceNode.getWorldWideName();
        SupportBundleTask task = new SupportBundleTask(sadeviceNode, file);
        Future future = null;
        // The lock is held while waiting on an earlier task, so calls to this overload on the same
        // instance decide and submit one at a time.
        synchronized (this) {
            if (m_FutureList.containsKey(key)) {
                try {
                    Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.createSupportBundle, Task already running for:"+key);
                    // This wait only delays the decision. If no new task starts, the call still
                    // returns RETURN_CODE_COPY, even when this wait failed.
                    returnVal = ((Integer)((Future)m_FutureList.get(key)).get()).intValue();
                } catch(Exception e) {
                    returnCode = RETURN_CODE_ERROR;
                    Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.createSupportBundle, Exception::\n"+e);
                }
            }
            Trace.println(46,Level.INFO,"New Timestamp="+melTimestamp+", Last MEL Timestamp="+sadeviceNode.getLastMelTimestamp()+" for array:"+key);
            // Example: with onChange true, if melTimestamp is 500 and the node's last timestamp is
            // 500, no task runs and RETURN_CODE_COPY is returned. If melTimestamp is 501, a new
            // bundle is created.
            if (!onChange || melTimestamp != sadeviceNode.getLastMelTimestamp()) {
                // unconditional request or the MEL timestamp changed, so create support bundle
                m_FutureList.put(key, future = getThreadPool().submit(task));
                newTaskNeedsToStart = true;
            }
        }
        if (newTaskNeedsToStart) {
            // A task that is already done gives its result at once.
            try {
                Integer retVal = (Integer)future.get();
                returnVal = retVal.intValue();
                if(returnVal==RETURN_CODE_OK) {
                    returnCode = RETURN_CODE_OK;
                    // The timestamp is stored only on success, so a failed bundle is tried again
                    // on the next onChange call with the same timestamp.
                    sadeviceNode.setLastMelTimestamp(melTimestamp);
                }
                else {
                    returnCode = RETURN_CODE_ERROR;
                }
            } catch(Exception e) {
                returnCode = RETURN_CODE_ERROR;
                Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.createSupportBundle, Exception::\n"+e);
            }
        } else {
            returnCode = RETURN_CODE_COPY;
        }
        return returnCode;
    }

    /**
     * The first call happens in the constructor, which getInstance runs under its lock.
     */
    private ExecutorService getThreadPool() {
        if(null == m_ExecutorService) {
            m_ExecutorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
        }
        return m_ExecutorService;
    }
  class SupportBundleTask implements Callable<Integer> {
        private String mi_File;
        private SADeviceNode mi_SADeviceNode;
        public SupportBundleTask(SADeviceNode sadeviceNode, String file) {
            super();
            mi_SADeviceNode = sadeviceNode;
            mi_File = file;
        }
        public Integer call() {
            int returnCode = RETURN_CODE_DO_NOTHING;
            try {
                // A device return code of 0 maps to RETURN_CODE_OK, and any other value maps to
                // RETURN_CODE_ERROR.
                int retCode = mi_SADeviceNode.createSupportBundle(new File(mi_File));
                if(retCode!=0) {
                    returnCode = RETURN_CODE_ERROR;
                }
                else {
                    returnCode = RETURN_CODE_OK;
                }
                // Removing the entry lets later calls for this array stop finding a pending task.
                // If the device call throws, this step is skipped and the entry stays.
                if(!m_FutureList.isEmpty()) {
                    if(m_FutureList.containsKey(mi_SADeviceNode.getWorldWideName())) {
                        m_FutureList.remove(mi_SADeviceNode.getWorldWideName());
                    }
                }
            } catch(Exception e) {
                returnCode = RETURN_CODE_ERROR;
                Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.SupportBundleTask.call, Exception::\n"+e);
            }
            Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.SupportBundleTask.call, ReturnCode:"+returnCode);
            return returnCode;
        }
    }
    /**
     * Copies the bytes in 1024-byte chunks and replaces any existing content of dest. The loop
     * ends when read returns -1 at end of file.
     */
    public void copyFile(File source, File dest) throws IOException {
        byte[] buffer = new byte[1024];
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(dest);
        Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.copyFile, Source File:"+source.getPath());
        Trace.println(46,Level.INFO,"Inside SupportBundleUtilities.copyFile, Target File:"+dest.getPath());
        int length;
        // Transfer bytes from in to out
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        in.close();
        out.close();
    }
}
