package zaltevo.v1084api04.sam.performancemonitor;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.JALReturnCode;
import zaltevo.v1084api04.sam.jal.ManagementObjectReference;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.PITViewInfo;
import zaltevo.v1084api04.sam.jal.SnapshotVolumeInfo;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.sam.jal.VolumeGroupInfo;
import zaltevo.v1084api04.sam.jal.VolumeInfo;
import zaltevo.v1084api04.sam.jal.VolumeInterface;
import zaltevo.v1084api04.symbol.VolumePerformance;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Vector;
import java.util.logging.Level;

/**
 * A controller specifier object models the performance data obtained for
 * a controller and its associated volumes. The data is stored and sampled
 * to provide change and average information as the application runs. Each
 * time the ControllerSpecifier object is asked to refresh its data, it
 * captures the last collected data, gets the new performance data from the
 * storage array, and updates its statistics. The last loaded data is then
 * availablefor gathering for support bundles.
 * 
 * In some cases there will be no controller specifier. In thses cases,
 * the controller info will not be present but the volume group info will be.
 * In this way a controller specifier can represent either a controller and its
 * volumes or a volume group.
 * 
 **/

public class ControllerSpecifier {

    /**
     * Exactly one of m_ControllerInfo and m_VolumeGroupInfo is set, depending on which constructor
     * built the object.
     */
    private ControllerInfo          m_ControllerInfo        = null;
    private VolumeGroupInfo         m_VolumeGroupInfo       = null;
    /**
     * This list is kept sorted by display label. Index i here matches index i of every statistics
     * array and of the performance arrays.
     */
    private Vector<VolumeInterface> m_RelatedVolumes        = null;
    // beginning of sample interval
    private long                    m_OldTimeStamp;
    // end of sample interval
    private long                    m_NewTimeStamp;
    // 32-bit counter data from last sample
    private long[]                  m_LastTotalRequests;
    private long[]                  m_TotalRequests;
    private long[]                  m_LastTotalBlocks;
    private long[]                  m_TotalBlocks;
    private long[]                  m_TotalWriteRequests;
    private long[]                  m_LastTotalWriteRequests;
    private long[]                  m_LastTotalReadRequests;
    private long[]                  m_TotalReadRequests;
    private long[]                  m_LastTotalReadCacheHits;
    private long[]                  m_LastTotalWriteCacheHits;
    private long[]                  m_LastTotalFlashReadCacheHits;
    private long[]                  m_TotalReadCacheHits;
    private long[]                  m_TotalWriteCacheHits;
    private long[]                  m_TotalFlashReadCacheHits;
    private JALReturnCode           m_LastExceptionsReturnCode;
    private long                    m_SABootTime;
    /**
     * This is the latest raw sample, kept for gatherSupportBundleData. It stays null until the
     * first successful fetch.
     */
    private VolumePerformance[]     m_VolumePerformances    = null;
    /**
     * The device counters are 32-bit values that arrive as signed numbers, so a counter past 2^31
     * reads as negative. Adding 2^32 (4294967296) gives back its unsigned value, so -1 becomes
     * 4294967295. The same constant undoes a wrap in a difference between two samples.
     */
    private static final long       OVERFLOW_ADJUSTMENT     = (long) Math.pow(2, 32);
    /**
     * These are the return codes of initializeStartingValues and refreshStatistics. Only
     * REFRESH_SUCCESSFUL means the statistics were updated.
     */
    public static final int         REFRESH_SUCCESSFUL      = 0;
    public static final int         JAL_EXCEPTION_OCCURRED  = 1;
    public static final int         MISMATCHED_BOOT_TIMES   = 2;
    public static final int         MISMATCHED_OWNERSHIPS   = 3;
    /**
     * This slot value marks a volume whose owning controller could not be determined.
     */
    public static final int         UNKNOWN_SLOT            = -1;
    
    /**
     * This static method is the primary way to create an array of
     * ControllerSpecifiers.
     * 
     * Each ControllerSpecifier in the returned array will contain its
     * controller info and the volumes, snapshot volumes and PIT views
     * currently managed by that controller.
     * 
     * @param facade StorageArrayFacade to query
     * @return array of ControllerSpecifiers for each controller.
     */
    public static ControllerSpecifier[] buildFullArray(StorageArrayFacade facade) {
        StorageArrayInfo sai = null;
        ControllerInfo cInfos[] = null;
        VolumeInfo vInfos[] = null;
        SnapshotVolumeInfo snInfos[] = null;
        PITViewInfo[] pitvInfos = null;
        ControllerSpecifier specs[] = null;
        int i, j = 0;
        ManagementObjectReference fromManager = null;

        // Get large-scale config and create the array
        sai = facade.getStorageArrayInfo();
        cInfos = sai.getControllerInfos();
        specs = new ControllerSpecifier[cInfos.length];
        for (i = 0; i < cInfos.length; i++) {
            specs[i] = new ControllerSpecifier(cInfos[i]);
        }

        // Get information on all regular volumes, and add to appropriate
        // controller specifier by comparing current manager info.
        vInfos = sai.getVolumeInfos(true);
        for (i = 0; i < vInfos.length; i++) {
            VolumeInfo v = vInfos[i];
            // Volumes with role 2 are never assigned to a controller specifier.
            if (!v.hasVolumeRole(2)) {

                // getCurrentManagerInfo() must not return null here. A volume whose manager
                // reference is null, or matches no controller, is left out of every specifier.
                fromManager = v.getCurrentManagerInfo().getReference();
                if (fromManager != null) {
                    // Set volumeInfo into correct controller
                    for (j = 0; j < cInfos.length; j++) {
                        if (fromManager.equals(cInfos[j].getReference())) {
                            specs[j].addVolumeInfo(v);
                            break;
                        }
                    }
                }
            }
        }

        // Get information on all snapshot volumes, and add to appropriate
        // controller specifier by comparing current manager info.
        snInfos = sai.getSnapshotVolumeInfos();
        for (i = 0; i < snInfos.length; i++) {
            SnapshotVolumeInfo sv = snInfos[i];
            fromManager = sv.getCurrentManagerInfo().getReference();
            if (fromManager != null) {
                // Set volumeInfo into correct controller
                for (j = 0; j < cInfos.length; j++) {
                    if (fromManager.equals(cInfos[j].getReference())) {
                        specs[j].addVolumeInfo(sv);
                        break;
                    }
                }
            }
        }

        // Get information on all PIT views, and add to appropriate
        // controller specifier by comparing current manager info.
        pitvInfos = sai.getAllPITViews();
        // Unlike the volume and snapshot lists, the PIT view list may be null, and then no PIT
        // views are added.
        if (pitvInfos != null) {
            for (PITViewInfo pv : pitvInfos) {
                fromManager = pv.getCurrentManagerInfo().getReference();
                if (fromManager != null) {
                    // Set volumeInfo into correct controller
                    for (j = 0; j < cInfos.length; j++) {
                        if (fromManager.equals(cInfos[j].getReference())) {
                            specs[j].addVolumeInfo(pv);
                            break;
                        }
                    }
                }
            }
        }
        return specs;
    }

    /**
     * Builds a partial array of ControllerSpecifiers, containing only volumes
     * specified from the appropriate controllers.
     * 
     * Each ControllerSpecifier in the returned array will contain its
     * controller info and those of the given volumes currently managed
     * by that controller.
     * 
     * @param facade StorageArrayFacade to query
     * @param volumes volumes to obtain info from
     * @return array of ControllerSpecifiers for each controller.
     */
    public static ControllerSpecifier[] buildPartialArray(StorageArrayFacade facade, VolumeInterface[] volumes) {
        StorageArrayInfo sai = null;
        ControllerInfo cInfos[] = null;
        ControllerSpecifier specs[] = null;
        int i, j = 0;

        // Get large-scale config and create the array
        sai = facade.getStorageArrayInfo();
        cInfos = sai.getControllerInfos();
        specs = new ControllerSpecifier[cInfos.length];

        for (i = 0; i < cInfos.length; i++)
            specs[i] = new ControllerSpecifier(cInfos[i]);

        for (i = 0; i < volumes.length; i++) {

            VolumeInterface v = volumes[i];
            if (!v.hasVolumeRole(2)) {

                // This matches on the manager returned by PerfMonUtils, not on
                // getCurrentManagerInfo. Volumes with no manager are skipped.
                ControllerInfo fromManager = PerfMonUtils.getCurrentManager(v);
                if (fromManager != null) {

                    // Set volumeInfo into correct controller
                    for (j = 0; j < cInfos.length; j++) {

                        ManagementObjectReference controllerRef = cInfos[j].getReference();

                        if (fromManager.getReference().equals(controllerRef)) {
                            specs[j].addVolumeInfo(v);
                            break;
                        }
                    }
                }
            }
        }
        return specs;
    }

    /**
     * This static method is the primary way to create a list of
     * ControllerSpecifiers.
     * 
     * Each controller's ControllerSpecifier in the returned array will contain its
     * controller info and the volumes and snapshot volumes currently managed
     * by that controller. For real time devices, a specifier is also created
     * for each volume group; these contain no volumes.
     * 
     * @param facade StorageArrayFacade to query
     * @return List of ControllerSpecifiers for each controller and volume
     *         group.
     */
    public static ControllerSpecifier[] buildFullRealTimeDeviceList(StorageArrayFacade facade) {
        StorageArrayInfo sai = null;
        ControllerInfo cInfos[] = null;
        VolumeGroupInfo vgInfos[] = null;
        VolumeInfo vInfos[] = null;
        SnapshotVolumeInfo snInfos[] = null;
        ControllerSpecifier specs[] = null;
        int i, j, k = 0;
        ManagementObjectReference fromManager = null;

        // Get large-scale config and create the array
        sai = facade.getStorageArrayInfo();
        cInfos = sai.getControllerInfos();
        vgInfos = sai.getVolumeGroupInfos(StorageArrayInfo.VOLUME_GROUP_TYPE.ALL);
        // Controller specifiers fill slots 0 to cInfos.length-1, and volume-group specifiers fill
        // the slots after them. Callers can tell the two kinds apart because only one of
        // getControllerInfo and getVolumeGroupInfo is non-null.
        specs = new ControllerSpecifier[cInfos.length + vgInfos.length];

        // k starts at the first slot after the controllers. It is advanced only by the
        // volume-group loop further down.
        for (i = 0, k = cInfos.length; i < cInfos.length; i++)
            specs[i] = new ControllerSpecifier(cInfos[i]);

        // Get information on all regular volumes, and add to appropriate
        // controller specifier by comparing current manager info.
        vInfos = sai.getVolumeInfos(true);
        for (i = 0; i < vInfos.length; i++) {
            VolumeInfo v = vInfos[i];
            if (!v.hasVolumeRole(2)) {
                fromManager = v.getCurrentManagerInfo().getReference();
                if (fromManager != null) {

                    // Set volumeInfo into correct controller
                    for (j = 0; j < cInfos.length; j++) {
                        if (fromManager.equals(cInfos[j].getReference())) {
                            specs[j].addVolumeInfo(v);
                            break;
                        }
                    }
                }
            }

        }

        // Get information on all snapshot volumes, and add to appropriate
        // controller specifier by comparing current manager info.
        snInfos = sai.getSnapshotVolumeInfos();
        for (i = 0; i < snInfos.length; i++) {
            SnapshotVolumeInfo sv = snInfos[i];
            fromManager = sv.getCurrentManagerInfo().getReference();
            if (fromManager != null) {

                // Set volumeInfo into correct controller
                for (j = 0; j < cInfos.length; j++) {
                    if (fromManager.equals(cInfos[j].getReference())) {
                        specs[j].addVolumeInfo(sv);
                        break;
                    }
                }
            }
        }

        // Create specifiers for each volume group
        for (i = 0; i < vgInfos.length; i++, k++) {
            specs[k] = new ControllerSpecifier(vgInfos[i]);
        }
        return specs;
    }

    /**
     * Builds a partial list of ControllerSpecifiers, containing only real time devices
     * specified.
     * 
     * Each controller's ControllerSpecifier in the returned array will contain its
     * controller info and those of the given volumes currently managed by that
     * controller. Each volume group's specifier holds the first of the given
     * volumes belonging to that group.
     * 
     * @param facade StorageArrayFacade to query
     * @param volumes volumes to obtain info from
     * @return List of ControllerSpecifiers for each controller and volume group.
     */
    public static ControllerSpecifier[] buildPartialRealTimeDeviceList(StorageArrayFacade facade, VolumeInterface[] volumes) {
        StorageArrayInfo sai = null;
        ControllerInfo cInfos[] = null;
        VolumeGroupInfo vgInfos[] = null;
        ControllerSpecifier specs[] = null;
        int i, j, k = 0;

        // Get large-scale config and create the array
        sai = facade.getStorageArrayInfo();
        cInfos = sai.getControllerInfos();
        vgInfos = sai.getVolumeGroupInfos(StorageArrayInfo.VOLUME_GROUP_TYPE.ALL);
        specs = new ControllerSpecifier[cInfos.length + vgInfos.length];

        for (i = 0, k = cInfos.length; i < cInfos.length; i++)
            specs[i] = new ControllerSpecifier(cInfos[i]);

        // Add each volume info to the appropriate controller
        for (i = 0; i < volumes.length; i++) {

            VolumeInterface v = volumes[i];
            if (!v.hasVolumeRole(2)) {
                ControllerInfo fromManager = PerfMonUtils.getCurrentManager(v);
                if (fromManager != null) {

                    // Set volumeInfo into correct controller
                    for (j = 0; j < cInfos.length; j++) {

                        ManagementObjectReference controllerRef = cInfos[j].getReference();
                        if (fromManager.getReference().equals(controllerRef)) {
                            specs[j].addVolumeInfo(v);
                            break;
                        }
                    }
                }
            }
        }

        // Create specifiers for each volume group
        for (i = 0; i < vgInfos.length; i++, k++) {

            specs[k] = new ControllerSpecifier(vgInfos[i]);
            ManagementObjectReference vgRef = vgInfos[i].getReference();

            for (j = 0; j < volumes.length; j++) {

                VolumeInterface v = volumes[j];
                // Every given volume must return a non-null volume group info. Only the first
                // volume found in each group is added, so a group specifier holds at most one
                // volume.
                if (v.getVolumeGroupInfo().getReference().equals(vgRef)) {
                    specs[k].addVolumeInfo(v);
                    break;
                }
            }
        }
        return specs;
    }

    /**
     * Initializes the statistics storage components in preparation for data
     * collection. The first data is then pulled from the storage array for
     * later comparison and analysis.
     * 
     * 
     * @param facade storage array to access
     * @return return code
     */
    public int initializeStartingValues(StorageArrayFacade facade) {
        VolumePerformance[] vPerformances = null;
        VolumeInterface vInfos[] = null;
        int returnCode = REFRESH_SUCCESSFUL, i = 0;

        // Return REFRESH_SUCCESSFUL immediately
        if (m_RelatedVolumes.size() > 0) {
            vInfos = new VolumeInterface[m_RelatedVolumes.size()];
            m_RelatedVolumes.toArray(vInfos);
            try {
                vPerformances = facade.getVolumePerformance(m_ControllerInfo, vInfos);
            } catch (ManagementOperationFailedException e) {
            	Trace.getComponent(12).println(Level.SEVERE, "Got exception on getVolumePerformance: ");
                Trace.getComponent(12).println(Level.SEVERE, "JAL return code is " + e.getJALReturnCode().getValue());
                m_LastExceptionsReturnCode = e.getJALReturnCode();
                returnCode = JAL_EXCEPTION_OCCURRED;
            }
            // After an exception vPerformances is still null. The statistics arrays, boot time and
            // timestamps are then left as they were, and the return code reports the failure.
            if (vPerformances != null) {
                m_VolumePerformances = vPerformances;
                // Get the system boot time
                m_SABootTime = getAverageBootTime(facade.getStorageArrayInfo());

                // Set the old timestamp equal to the first timestamp that we receive.
                // Normally, all time stamps should be the same, but we'll walk the array
                // to be sure...
                for (i = 0; i < vPerformances.length; i++) {
                    m_OldTimeStamp = vPerformances[i].getTime();
                    m_NewTimeStamp = vPerformances[i].getTime();
                    if (vPerformances[i].getTime() != 0) {
                        break;
                    }
                }

                m_LastTotalRequests = new long[vPerformances.length];
                m_LastTotalBlocks = new long[vPerformances.length];
                m_LastTotalReadRequests = new long[vPerformances.length];
                m_LastTotalWriteRequests = new long[vPerformances.length];
                m_LastTotalReadCacheHits = new long[vPerformances.length];
                m_LastTotalWriteCacheHits = new long[vPerformances.length];
                m_LastTotalFlashReadCacheHits = new long[vPerformances.length];
                m_TotalRequests = new long[vPerformances.length];
                m_TotalBlocks = new long[vPerformances.length];
                m_TotalWriteRequests = new long[vPerformances.length];
                m_TotalReadRequests = new long[vPerformances.length];
                m_TotalReadCacheHits = new long[vPerformances.length];
                m_TotalWriteCacheHits = new long[vPerformances.length];
                m_TotalFlashReadCacheHits = new long[vPerformances.length];

                // Only baselines are recorded here. The Total arrays were just allocated, so Java
                // leaves them at zero, and calling this again restarts accumulation from zero.
                for (i = 0; i < vPerformances.length; i++) {
                    boolean isSnapshot = false;

                    if (vInfos[i].getVolumeType() == 1) {
                        isSnapshot = true;
                    }

                    // Set the initial conditions as previous values. See the 'refresh' method for details.

                    m_LastTotalRequests[i] = vPerformances[i].getTotalRequestsServiced();
                    if (m_LastTotalRequests[i] < 0) {
                        m_LastTotalRequests[i] += OVERFLOW_ADJUSTMENT;
                    }

                    m_LastTotalBlocks[i] = vPerformances[i].getTotalBlocksRequested();
                    if (m_LastTotalBlocks[i] < 0) {
                        m_LastTotalBlocks[i] += OVERFLOW_ADJUSTMENT;
                    }

                    m_LastTotalReadRequests[i] = vPerformances[i].getTotalReadRequests();
                    if (m_LastTotalReadRequests[i] < 0) {
                        m_LastTotalReadRequests[i] += OVERFLOW_ADJUSTMENT;
                    }

                    m_LastTotalWriteRequests[i] = vPerformances[i].getTotalWriteRequests();
                    if (m_LastTotalWriteRequests[i] < 0) {
                        m_LastTotalWriteRequests[i] += OVERFLOW_ADJUSTMENT;
                    }

                    if (isSnapshot) {
                        m_LastTotalReadCacheHits[i] = 0;
                    } else {
                        m_LastTotalReadCacheHits[i] = vPerformances[i].getTotalCacheReadCheckHits();
                        if (m_LastTotalReadCacheHits[i] < 0) {
                            m_LastTotalReadCacheHits[i] += OVERFLOW_ADJUSTMENT;
                        }
                    }

                    if (isSnapshot) {
                        m_LastTotalWriteCacheHits[i] = 0;
                    } else {
                        m_LastTotalWriteCacheHits[i] = vPerformances[i].getTotalCacheWriteHits();
                        if (m_LastTotalWriteCacheHits[i] < 0) {
                            m_LastTotalWriteCacheHits[i] += OVERFLOW_ADJUSTMENT;
                        }
                    }

                    if (isSnapshot) {
                        m_LastTotalFlashReadCacheHits[i] = 0;
                    } else {
                        m_LastTotalFlashReadCacheHits[i] = vPerformances[i].getTotalFlashCacheReadHits();
                        if (m_LastTotalFlashReadCacheHits[i] < 0) {
                            m_LastTotalFlashReadCacheHits[i] += OVERFLOW_ADJUSTMENT;
                        }
                    }

                    displayRefreshStatisticsTraceData(vPerformances, i);

                }
            }
        }
        return returnCode;
    }

    /**
     * Refreshes all of the performance data for volumes controlled by this
     * controller.
     * 
     * 
     * @param facade storage array to access
     * @return return code
     */
    public int refreshStatistics(StorageArrayFacade facade) {
        VolumePerformance[] vPerformances = null;
        VolumeInterface vInfos[] = null;
        int returnCode = REFRESH_SUCCESSFUL, i = 0;
        long rCheckHits = 0, wCheckHits = 0;

        // Return REFRESH_SUCCESSFUL immediately
        if (m_RelatedVolumes.size() > 0) {
            Trace.getComponent(12).println(Level.INFO, "Start refreshStatics");
            long currentBootTime = getAverageBootTime(facade.getStorageArrayInfo());
            // Any change in the average boot time stops the refresh before any data is fetched.
            // The caller has to reinitialize this specifier.
            if (currentBootTime != m_SABootTime) {
                // Boot times do not match. It would be too risky to continue on with
                // the assumption that there hasn't been a controller reset, so we must
                // close out this data for recording and re-initialize all controller
                // buffers
                Trace.getComponent(12).println(Level.INFO, "Returning MISMATCHED_BOOT_TIMES");
                Trace.getComponent(12).println(Level.INFO, "Original boot time: " + m_SABootTime);
                Trace.getComponent(12).println(Level.INFO, "New boot time: " + currentBootTime);
                returnCode = MISMATCHED_BOOT_TIMES;
            } else {
                vInfos = new VolumeInterface[m_RelatedVolumes.size()];
                m_RelatedVolumes.toArray(vInfos);

                Trace.getComponent(12).println(Level.INFO, "Checking volumeInfos");
                if (!checkVolumeInfo(vInfos, facade)) {
                    // Ownerships do not match. It would be too risky to continue on with
                    // the assumption that there hasn't been a controller failover, so we must
                    // close out this data for recording and re-initialize all controller
                    // buffers
                    Trace.getComponent(12).println(Level.INFO, "Returning MISMATCHED_OWNERSHIPS");
                    returnCode = MISMATCHED_OWNERSHIPS;
                } else {
                    vInfos = new VolumeInterface[m_RelatedVolumes.size()];
                    m_RelatedVolumes.toArray(vInfos);

                    Trace.getComponent(12).println(Level.INFO, "Copying volumeInfos into array");

                    try {
                        vPerformances = facade.getVolumePerformance(m_ControllerInfo, vInfos);
                    } catch (ManagementOperationFailedException e) {
                        Trace.getComponent(12).println(Level.SEVERE, "Got exception on getVolumePerformance");
                        Trace.getComponent(12).println(Level.SEVERE, "JAL return code is " + e.getJALReturnCode().getValue());
                        m_LastExceptionsReturnCode = e.getJALReturnCode();
                        returnCode = JAL_EXCEPTION_OCCURRED;
                    }
                    // This is stored even when the fetch threw. In that case the support bundle
                    // data becomes null until the next successful refresh.
                    m_VolumePerformances = vPerformances;
                }
            }
        }
        // This is reached only after a successful fetch. An empty volume list, a boot-time
        // mismatch, an ownership mismatch or an exception all leave vPerformances null, so the
        // timestamps and statistics stay unchanged.
        if (vPerformances != null) {

            // The previous end of the interval becomes its new start. getSampleInterval therefore
            // measures the time between the last two samples, not the time since initialization.
            m_OldTimeStamp = m_NewTimeStamp;

            // This uses the first non-zero timestamp. If every entry is zero, m_NewTimeStamp ends
            // at zero, and getSampleInterval then clamps the negative difference to 0.
            for (i = 0; i < vPerformances.length; i++) {
                m_NewTimeStamp = vPerformances[i].getTime();
                if (m_NewTimeStamp != 0) {
                    break;
                }
            }

            // Entry i of the performance array is paired with vInfos[i] and with slot i of every
            // statistics array. This relies on getVolumePerformance returning one entry per
            // volume, in the order of m_RelatedVolumes. initializeStartingValues must have
            // succeeded first, because the Last and Total arrays are only allocated there.
            for (i = 0; i < vPerformances.length; i++) {

                boolean isSnapshot = false;

                if (vInfos[i].getVolumeType() == 1) {
                    isSnapshot = true;
                }

                long currentTotalRequests = vPerformances[i].getTotalRequestsServiced();
                // A raw reading of zero adds nothing to the running total, but it is still stored
                // as the new baseline below. The next non-zero reading is then measured from zero.
                if (currentTotalRequests != 0) {

                    // The total requests and total total blocks counts are 32 bit numbers. We have no way of knowing
                    // how many times this number has rolled over -- there is no real 'last total' number. So
                    // we will assume that the number hasn't actually rolled over more than once during a
                    // sampling interval. Thus, we can always get the difference between two samples,
                    // regardless of whether it actually rolled over.

                    // Calculate the difference between this and the last sample, and add that to the array

                    if (currentTotalRequests < 0) {
                        currentTotalRequests += OVERFLOW_ADJUSTMENT;
                    }
                    // If the counter wrapped since the last sample, the difference is negative and
                    // adding 2^32 corrects it. Example: last 4294967290, current 5 gives 5 -
                    // 4294967290 = -4294967285, plus 4294967296 = 11 requests. Two or more wraps
                    // within one interval cannot be detected.
                    long t = currentTotalRequests - m_LastTotalRequests[i];
                    if (t < 0) {
                        t += OVERFLOW_ADJUSTMENT;
                    }
                    m_TotalRequests[i] += t;
                }
                // Remember the new total as the 'old total' for next sample
                m_LastTotalRequests[i] = currentTotalRequests;

                // Write Requests
                long currentTotalWriteRequests = vPerformances[i].getTotalWriteRequests();
                if (currentTotalWriteRequests != 0) {

                    if (currentTotalWriteRequests < 0) {
                        currentTotalWriteRequests += OVERFLOW_ADJUSTMENT;
                    }
                    long t = currentTotalWriteRequests - m_LastTotalWriteRequests[i];
                    if (t < 0) {
                        t += OVERFLOW_ADJUSTMENT;
                    }
                    m_TotalWriteRequests[i] += t;
                }
                m_LastTotalWriteRequests[i] = currentTotalWriteRequests;

                // Read Requests
                long currentTotalReadRequests = vPerformances[i].getTotalReadRequests();
                if (currentTotalReadRequests != 0) {

                    if (currentTotalReadRequests < 0) {
                        currentTotalReadRequests += OVERFLOW_ADJUSTMENT;
                    }
                    long t = currentTotalReadRequests - m_LastTotalReadRequests[i];
                    if (t < 0) {
                        t += OVERFLOW_ADJUSTMENT;
                    }
                    m_TotalReadRequests[i] += t;
                }

                m_LastTotalReadRequests[i] = currentTotalReadRequests;

                long currentTotalBlocks = vPerformances[i].getTotalBlocksRequested();
                if (currentTotalBlocks != 0) {
                    if (currentTotalBlocks < 0) {
                        currentTotalBlocks += OVERFLOW_ADJUSTMENT;
                    }
                    long l = currentTotalBlocks - m_LastTotalBlocks[i];
                    if (l < 0) {
                        l += OVERFLOW_ADJUSTMENT;
                    }
                    m_TotalBlocks[i] += l;
                }
                m_LastTotalBlocks[i] = currentTotalBlocks;

                // Read Cache Check Hits
                if (!isSnapshot) {
                    rCheckHits = vPerformances[i].getTotalCacheReadCheckHits();
                    if (rCheckHits != 0) {
                        if (rCheckHits < 0) {
                            rCheckHits += OVERFLOW_ADJUSTMENT;
                        }
                        long rCheckHitsChange = rCheckHits - m_LastTotalReadCacheHits[i];
                        if (rCheckHitsChange < 0) {
                            rCheckHitsChange += OVERFLOW_ADJUSTMENT;
                        }
                        
                        m_TotalReadCacheHits[i] += rCheckHitsChange;
                    }
                    m_LastTotalReadCacheHits[i] = rCheckHits;
                }

                // Write Cache Check Hits
                if (!isSnapshot) {
                    wCheckHits = vPerformances[i].getTotalCacheWriteHits();
                    if (wCheckHits != 0) {
                        if (wCheckHits < 0) {
                            wCheckHits += OVERFLOW_ADJUSTMENT;
                        }
                        long wCheckHitsChange = wCheckHits - m_LastTotalWriteCacheHits[i];
                        if (wCheckHitsChange < 0) {
                            wCheckHitsChange += OVERFLOW_ADJUSTMENT;
                        }
                        
                        m_TotalWriteCacheHits[i] += wCheckHitsChange;
                    }
                    m_LastTotalWriteCacheHits[i] = wCheckHits;
                }
                // Get flash cache data
                if (!isSnapshot) {
                    long flashReadCacheHits = vPerformances[i].getTotalFlashCacheReadHits();
                    
                    if (flashReadCacheHits != 0) {
                        if (flashReadCacheHits < 0) {
                            flashReadCacheHits += OVERFLOW_ADJUSTMENT;
                        }
                        long flashReadCacheHitsChange = flashReadCacheHits - m_LastTotalFlashReadCacheHits[i];
                        if (flashReadCacheHitsChange < 0) {
                            flashReadCacheHitsChange += OVERFLOW_ADJUSTMENT;
                        }
                        m_TotalFlashReadCacheHits[i] += flashReadCacheHitsChange;
                    }
                    m_LastTotalFlashReadCacheHits[i] = flashReadCacheHits;
                }

                displayRefreshStatisticsTraceData(vPerformances, i);

            }
        }
            return returnCode;
    }

    public int getVolumeInfoCount() {
        int count = 0;
        if (m_RelatedVolumes != null) {
            count = m_RelatedVolumes.size();
        }
        return count;
    }

    public VolumeInterface getVolumeInfoAtIndex(int which) {
        // An index at or past the end returns null. A negative index is not caught, and
        // Vector.elementAt throws for it.
        if (m_RelatedVolumes != null &&
                m_RelatedVolumes.size() > which) {
            return m_RelatedVolumes.elementAt(which);
        } else {
            return null;
        }
    }

    public ControllerInfo getControllerInfo() {
        return m_ControllerInfo;
    }

    public VolumeGroupInfo getVolumeGroupInfo() {
        return m_VolumeGroupInfo;
    }

    /**
     * Obtains the interval between samples, in seconds. If for some
     * reason we have not yet gathered any data, the interval will
     * be zero.
     * 
     * @return amount of time between samples
     */
    public long getSampleInterval() {
        // The unit is whatever VolumePerformance.getTime reports. The support bundle code treats
        // that as seconds. A negative difference, such as a zero timestamp following a real one,
        // is reported as 0.
        long returnVal = m_NewTimeStamp - m_OldTimeStamp;
        if (returnVal < 0) {
            returnVal = 0;
        }
        return returnVal;
    }

    /**
     * @return total requests serviced by this volume, accumulated over
     *         all samples since initialization.
     */
    public long getTotalRequests(int index) {
        return m_TotalRequests[index];
    }

    /**
     * @return total blocks requested, accumulated over all samples
     *         since initialization.
     */
    public long getTotalBlocks(int index) {
        return m_TotalBlocks[index];
    }

    /**
     * @return total write requests, accumulated over all samples
     *         since initialization.
     */
    public long getTotalWriteRequests(int index) {
        return m_TotalWriteRequests[index];
    }

    /**
     * @return total read requests, accumulated over all samples
     *         since initialization.
     */
    public long getTotalReadRequests(int index) {
        return m_TotalReadRequests[index];
    }

    /**
     * @return total read cache read hits, accumulated over all samples
     *         since initialization.
     */
    public long getTotalCacheReadHits(int index) {
        return m_TotalReadCacheHits[index];
    }

    /**
     * @return total write cache hits, accumulated over all samples
     *         since initialization.
     */
    public long getTotalCacheWriteHits(int index) {
        return m_TotalWriteCacheHits[index];
    }

    /**
     * @return total flash read cache hits, accumulated over all samples
     *         since initialization.
     */
    public long getTotalFlashReadCacheHits(int index) {
        return m_TotalFlashReadCacheHits[index];
    }

    /**
     * @return latest JALReturnCode received for an exception.
     */
    public JALReturnCode getLastExceptionsReturnCode() {

        // Read-and-clear: a second call without a new exception in between returns null.
        JALReturnCode returnCode = m_LastExceptionsReturnCode;

        // Reset the last exceptions return code

        m_LastExceptionsReturnCode = null;
        return returnCode;
    }

    private ControllerSpecifier(ControllerInfo info) {
        m_ControllerInfo = info;
        m_RelatedVolumes = new Vector<VolumeInterface>();
        // No timestamps yet
        m_OldTimeStamp = 0;
        m_NewTimeStamp = 0;
        m_LastExceptionsReturnCode = null;
    }

    private ControllerSpecifier(VolumeGroupInfo info) {
        m_VolumeGroupInfo = info;
        m_RelatedVolumes = new Vector<VolumeInterface>();
        // No timestamps yet
        m_OldTimeStamp = 0;
        m_NewTimeStamp = 0;
        m_LastExceptionsReturnCode = null;
    }

    /**
     * Keeps m_RelatedVolumes sorted by display label, and that position is the index used by the
     * statistics arrays and by gatherSupportBundleData. A label equal to an existing one is placed
     * after it, because only a strictly greater label triggers the insert.
     */
    private void addVolumeInfo(VolumeInterface info) {

        int i = 0, limit = m_RelatedVolumes.size();
        String newItemLabel = info.getDisplayLabel();
        if (info != null) {
            // Keep the list sorted by display label
            for (i = 0; i < limit; i++) {
                String existingItemLabel = m_RelatedVolumes.elementAt(i).getDisplayLabel();
                if (existingItemLabel.compareTo(newItemLabel) > 0) {
                    m_RelatedVolumes.insertElementAt(info, i);
                    break;
                }
            }
            // Check for empty list or last on the list
            if (i == limit) {
                m_RelatedVolumes.addElement(info);
            }
        }
    }

    /**
     * Must be called after the Last arrays are updated for index i. The "adjusted" values logged
     * are then the current sample's unsigned counters, and the accumulated values include this
     * sample.
     */
    private void displayRefreshStatisticsTraceData(VolumePerformance[] vPerformances, int i) {
        Trace.getComponent(13).println(Level.INFO, "Obtaining performance data for volume " + m_RelatedVolumes.elementAt(i).getDisplayLabel());
        Trace.getComponent(13).println(Level.INFO, "Raw controller performance data:");
        Trace.getComponent(13).println(Level.INFO, "  Time stamp: " + vPerformances[i].getTime());
        Trace.getComponent(13).println(Level.INFO, "  Requests: " + vPerformances[i].getTotalRequestsServiced());
        Trace.getComponent(13).println(Level.INFO, "  Read requests: " + vPerformances[i].getTotalReadRequests());
        Trace.getComponent(13).println(Level.INFO, "  Blocks requested: " + vPerformances[i].getTotalBlocksRequested());
        Trace.getComponent(13).println(Level.INFO, "  Cache read checks: " + vPerformances[i].getTotalCacheReadChecks());

        Trace.getComponent(13).println(Level.INFO, " Primary Cache read check hits: " + vPerformances[i].getTotalCacheReadCheckHits());
        Trace.getComponent(13).println(Level.INFO, " Primary Write Cache hits: " + vPerformances[i].getTotalCacheWriteHits());
        Trace.getComponent(13).println(Level.INFO, " Flash Cache read hits: " + vPerformances[i].getTotalFlashCacheReadHits());

        Trace.getComponent(13).println(Level.INFO, "Adjusted performance data:");
        Trace.getComponent(13).println(Level.INFO, "  Time stamp: " + m_NewTimeStamp);
        Trace.getComponent(13).println(Level.INFO, "  Requests: " + m_LastTotalRequests[i]);
        Trace.getComponent(13).println(Level.INFO, "  Read requests: " + m_LastTotalReadRequests[i]);
        Trace.getComponent(13).println(Level.INFO, "  Blocks requested: " + m_LastTotalBlocks[i]);
        Trace.getComponent(13).println(Level.INFO, "  Read Cache read check hits: " + m_LastTotalReadCacheHits[i]);
        Trace.getComponent(13).println(Level.INFO, "  Write Cache hits: " + m_LastTotalWriteCacheHits[i]);
        Trace.getComponent(13).println(Level.INFO, "  Flash Read Cache hits: " + m_LastTotalFlashReadCacheHits[i]);

        Trace.getComponent(13).println(Level.INFO, "Accumulated performance data:");
        Trace.getComponent(13).println(Level.INFO, "  Requests: " + m_TotalRequests[i]);
        Trace.getComponent(12).println(Level.INFO, "  Write requests: " + m_TotalWriteRequests[i]);
        Trace.getComponent(13).println(Level.INFO, "  Read requests: " + m_TotalReadRequests[i]);
        Trace.getComponent(13).println(Level.INFO, "  Blocks requested: " + m_TotalBlocks[i]);
        Trace.getComponent(13).println(Level.INFO, "  Cache read check hits: " + m_TotalReadCacheHits[i]);
        Trace.getComponent(13).println(Level.INFO, "  Cache read check hits: " + m_TotalWriteCacheHits[i]);
        Trace.getComponent(13).println(Level.INFO, "  Cache read check hits: " + m_TotalFlashReadCacheHits[i]);
    }

    /**
     * Gather support bundle data will gather the performance data for a volume
     * and write it to a specified print writer in a comma-separated format.
     * If no performance data is given, the header line is written instead.
     * 
     * @param i index of volume we're interested in
     * @param writer PrintWriter to gather to
     */
    public void gatherSupportBundleData(VolumePerformance[] vPerformances, int i, PrintWriter writer) {

        // Called with null, this writes only the CSV header. Its 19 columns must stay in the same
        // order as the 19 values appended below.
        if (vPerformances == null) {
            writer.println(Resource.getString("VOLUME") +
                    "," + "Time, " +
                    "Total Requests Serviced, " +
                    "Total Blocks Requested, " +
                    "Total Read Requests, " +
                    "Total Read Blocks Requested, " +
                    "Total Write Requests, " +
                    "Total Write Blocks Requested, " +
                    "Total Percent Read Requests, " +
                    "Total Average Blocks Requested, " +
                    "Total Large Reads, " +
                    "Total Large Read Blocks Requested, " +
                    "Total Large Writes, " +
                    "Total Large Write Blocks Requested, " +
                    "Total Cache Read Checks, " +
                    "Total Cache Read Check Hits, " +
                    "Total Cache Write Requests, " +
                    "Total Cache Write Hits, " +
                    "Total SSD Cache Read Hits ");
        } else {
            // The values written are the raw device counters, not the adjusted or accumulated
            // ones, so a counter past 2^31 can appear negative. Entry i is labelled with
            // m_RelatedVolumes[i], so the array must line up with this specifier's volumes.
            StringBuffer requestString = new StringBuffer(1024);

            requestString.append(String.valueOf(m_RelatedVolumes.elementAt(i).getDisplayLabel()));
            requestString.append(", ");

            // Change time from UNIX format in seconds to java format in milliseconds.
            Date tempDate = new Date(vPerformances[i].getTime() * 1000L);
            String timeStampString = tempDate.toString();
            requestString.append(timeStampString);
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalRequestsServiced()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalBlocksRequested()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalReadRequests()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalReadBlocksRequested()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalWriteRequests()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalWriteBlocksRequested()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getPercentReadRequests()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getAverageBlocksRequested()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalLargeReads()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalLargeReadBlocksRequested()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalLargeWrites()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalLargeWriteBlocksRequested()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalCacheReadChecks()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalCacheReadCheckHits()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalCacheWriteRequests()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalCacheWriteHits()));
            requestString.append(", ");

            requestString.append(String.valueOf(vPerformances[i].getTotalFlashCacheReadHits()));


            writer.println(requestString.toString());
        }
    }

    /**
     * Returns false if any tracked volume that is still on the array now reports a controller slot
     * different from this specifier's controller. Tracked volumes no longer on the array are not
     * checked. The break only leaves the inner loop, but once returnVal is false it is never set
     * back to true.
     */
    private boolean checkVolumeInfo(VolumeInterface[] volumes, StorageArrayFacade facade) {
        boolean returnVal = true;
        int i, j;

        VolumeInfo[] vInfos = null;
        SnapshotVolumeInfo[] snapshotVInfos = null;
        VolumeInterface[] volumeInfos = null;

        vInfos = facade.getStorageArrayInfo().getVolumeInfos();
        snapshotVInfos = facade.getStorageArrayInfo().getSnapshotVolumeInfos();

        // Use a VolumeInterface array, make a COPY ( i.e. by value not by reference ) of all snapshot volume infos
        // into a new array that is just as long as snapshotVInfos and vInfos. Copy each array
        // into its appropriate location in that array. In english, put vInfos and snapshotVInfos
        // into an array of VolumeInterfaces.

        volumeInfos = new VolumeInterface[vInfos.length + snapshotVInfos.length];
        System.arraycopy(vInfos, 0, volumeInfos, 0, vInfos.length);
        System.arraycopy(snapshotVInfos, 0, volumeInfos, vInfos.length, snapshotVInfos.length);

        for (i = 0; i < volumeInfos.length; i++) {
            for (j = 0; j < volumes.length; j++) {
                if (volumeInfos[i].getReference().equals(volumes[j].getReference())) {

                    ControllerInfo cInfo = PerfMonUtils.getCurrentManager(volumeInfos[i]);
                    int slot = -1;
                    // A volume with no current manager, or with role 7 or 2, gets UNKNOWN_SLOT
                    // (-1). It therefore counts as a mismatch unless this controller's slot is
                    // also -1.
                    if (cInfo == null) {
                        slot = UNKNOWN_SLOT;
                    } else {

                        // Some volumes will also be returned as volume infos since they are
                        // redundant/cleared repos of other volumes that we are interested in
                        // Discard these, so that we don't mistake them for wrongly added volumes

                        if (!volumeInfos[i].hasVolumeRole(7) && !volumeInfos[i].hasVolumeRole(2)) {
                            slot = cInfo.getPhysicalLocation().getSlot();
                        } else {
                            slot = UNKNOWN_SLOT;
                        }
                    }
                    if (m_ControllerInfo != null && slot != m_ControllerInfo.getPhysicalLocation().getSlot()) {
                        returnVal = false;
                        break;
                    }
                }

            }
        }
        return returnVal;
    }

     
    public VolumePerformance[] getVolumePerformances() {
        return m_VolumePerformances;
    }

    /**
     * Gets the average boot time of the storage array. This should be the same at all points during
     * normal operation, but can change during a boot transition. This method exists to detect a change
     * when that happens.
     * @param storageArrayInfo storage array info holding the controllers
     * @return average boot time of the controllers
     */
    private long getAverageBootTime(StorageArrayInfo storageArrayInfo) {
        // Only one- or two-controller arrays give a boot time. Any other controller count yields
        // 0. With two controllers the average uses integer division, so boot times 1000 and 1001
        // give 1000.
        long bootTime = 0;

        ControllerInfo[] cinfo = storageArrayInfo.getControllerInfos();
        // Because the value is an average, a change in either controller's boot time shows up as a
        // change in the result.
        if (cinfo.length == 2) {
            bootTime = (cinfo[0].getBootTime() + cinfo[1].getBootTime()) / 2;
        } else {
            if (cinfo.length == 1) {
                bootTime = cinfo[0].getBootTime();
            }
        }

        return bootTime;
    }
}
