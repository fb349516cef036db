package zaltevo.v1084api04.sam.advanced.gathersupportdata;

import zaltevo.services.sa.SupportBundleCollectionService;
import zaltevo.services.sa.SupportBundleCollectionServiceV2;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

import java.io.File;

/**
 * This class gives access to the Support Bundle Collection for SAM
 */
public class SASupportBundleCollectionService
        implements SupportBundleCollectionService, SupportBundleCollectionServiceV2
{
    /**
     * Storage array facade
     */
    private StorageArrayFacade m_Facade;

    /**
     * Constructor
     *
     * @param facade - Storage array facade
     */
    public SASupportBundleCollectionService(StorageArrayFacade facade)
    {
        m_Facade = facade;
    }

    /**
     * Collects support data into a support bundle given by the file parameter
     *
     * @param file - archive to write support bundle into
     * @return a completion status indicating whether the support bundle was successfully collected
     * @see SupportBundleCollectionService#createSupportBundle(java.io.File)
     */
    @Override
    public int createSupportBundle(File file)
    {
        // A new gatherer is created for each call and writes into the given file.
        GatherSupportDataForService gsd = new GatherSupportDataForService(m_Facade, file);
        try
        {
            // Any exception from the run is reported as status 4, whatever the gatherer's own code
            // is.
            gsd.run();
        }
        catch (Exception e)
        {
            // failure status
            return 4;
        }
        return gsd.getReturnCode();
    }

    /**
     * Collects support data into a support bundle given by the file parameter
     * 
     * @param file
     *            - archive to write support bundle into
     * @return a completion status and RAS logs sequence number indicating whether the support bundle was successfully collected
     * @see SupportBundleCollectionServiceV2#createSupportBundleRecord(java.io.File)
     */
    @Override
    public SupportBundleRecord createSupportBundleRecord(File file)
    {
        SupportBundleCollectionServiceV2.SupportBundleRecord record = new SupportBundleCollectionServiceV2.SupportBundleRecord();

        GatherSupportDataForService gsd = new GatherSupportDataForService(m_Facade, file);
        try
        {
            gsd.run();
        }
        catch (Exception e)
        {
            // Unlike the first method, a failure here reports the gatherer's own return code. The
            // sequence numbers and the bundle file are left unset in the record.
            record.setReturnCode(gsd.getReturnCode());
            return record;
        }
        // The sequence range and the file are filled in only after the run completes without an
        // exception.
        record.setMaxSequenceNumber(gsd.getMaxSequenceNumber());
        record.setMinSequenceNumber(gsd.getMinSequenceNumber());
        record.setSupportBundle(file);
        record.setReturnCode(gsd.getReturnCode());
        return record;
    }

}
