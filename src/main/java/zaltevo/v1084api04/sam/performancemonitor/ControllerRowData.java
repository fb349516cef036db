package zaltevo.v1084api04.sam.performancemonitor;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ManagementObjectReference;

import java.util.logging.Level;

/**
 * This class handles row-level peformance data metrics for controller level
 * information.
 */
class ControllerRowData extends RowData
{
    /**
     * Supplies the per-volume counters that this row sums into a controller total.
     */
    private ControllerSpecifier m_Specifier;

//-----------------------------------------------------------------------------
    /**
     * Construct the ControllerRowData. The specifier specifies the summable
     * performance data obtained directly from the controller object to use
     * for this table row. This means that we're interested in 'Controller Total'
     * for the specified controller.
     * 
     * <br>
     * <br>As a side-effect of creation, the ControllerRowData's computed
     * performance data is set to all zeros. This ensures that the values
     * are always known, even if a computation method hasn't yet called
     * to compute the latest performance data.
     * <br><br>
     * 
     * @param spec The specifier used for the row. This is specified in
     *     order to sum the data for all required volumes under the 
     *     specify controller.
     * @param name The name to display for the row. It is stored rather than
     *     generated on demand simply because it should never change for
     *     the row.
     */
    public ControllerRowData(ControllerSpecifier spec, String name)
    {
        m_Specifier = spec;
        m_DeviceName = name;
        // Zeroing sets the previous totals to 0, so the first computeData treats the whole current
        // count as one interval.
        zeroData();
    }
    
//-----------------------------------------------------------------------------
    public ControllerSpecifier getSpecifier()
    {
        return m_Specifier;
    }
    
//-----------------------------------------------------------------------------
    /**
     * {@inheritDoc}
     */
    @Override
    public void computeData()
    {
        long sampleInterval = 0;
        long totalRequests = 0;
        long totalRequestsInSample = 0;
        long totalReadRequests = 0;
        long totalTotalWriteRequests = 0;
        long totalCacheReadHits = 0;
        long totalCacheWriteHits = 0;
        long totalFlashReadCacheHits = 0;
        long totalMB = 0;
        long totalMBInSample = 0;
        
        double expectedMB = 0.0;
        
        sampleInterval = m_Specifier.getSampleInterval();

        //---Add up all the summable data.
        for(int i = 0; i < m_Specifier.getVolumeInfoCount(); i++)
        {
            totalRequests += m_Specifier.getTotalRequests(i);
        }
        // The difference from the previous call's total. For example, 12,500 now minus 10,000
        // before, over an interval of 5, gives 500.0 per interval unit.
        totalRequestsInSample = (totalRequests - m_TotalIOs);
        
        //---Get the current # I/Os per second since last reading.
        if(sampleInterval != 0)
        {
            m_CurrentIOsPerSecond = ((double) totalRequestsInSample) / 
                sampleInterval;
        }
        else
        {
            // Without this guard, dividing by a zero interval would give Infinity or NaN rather
            // than an exception.
            m_CurrentIOsPerSecond = 0;
        }
                
        //---Store the maximum I/O's per second.
        if(m_CurrentIOsPerSecond > m_MaximumIOsPerSecond)
        {
            // The maximum only ever rises; nothing in this class lowers it.
            m_MaximumIOsPerSecond = m_CurrentIOsPerSecond;
        }

        //---Sum the new total requests to the running totals.
        m_TotalIOs = totalRequests;
        
        // The percentages use the summed counters as reported, not the per-interval difference.
        for(int i = 0; i < m_Specifier.getVolumeInfoCount(); i++)
        {
            totalReadRequests += m_Specifier.getTotalReadRequests(i);
            totalTotalWriteRequests += m_Specifier.getTotalWriteRequests(i);
            totalCacheReadHits += m_Specifier.getTotalCacheReadHits(i);
            totalCacheWriteHits += m_Specifier.getTotalCacheWriteHits(i);
            totalFlashReadCacheHits += 
                m_Specifier.getTotalFlashReadCacheHits(i);
        }

        //---Calculate the percentages.
        if(totalRequests != 0)
        {
            // For example, 300 reads out of 1,200 requests gives 25.0.
            m_ReadPercentage = ((double) totalReadRequests / totalRequests) * 100;
        }
        else
        {
            m_ReadPercentage = 0;
        }
        if(totalReadRequests != 0)
        {
            m_ReadCacheHitPercentage = 
                ((double) totalCacheReadHits / totalReadRequests) * 100;
        }
        else
        {
            m_ReadCacheHitPercentage = 0;
        }
        if(totalTotalWriteRequests != 0)
        {
            m_WriteCacheHitPercentage = 
                ((double) totalCacheWriteHits / totalTotalWriteRequests) * 100;
        }
        else
        {
            m_WriteCacheHitPercentage = 0;
        }
    
        if(totalReadRequests != 0)
        {
            // Flash hits are measured against read requests, the same as read cache hits.
            m_FlashReadCacheHitPercentage = 
                ((double) totalFlashReadCacheHits / totalReadRequests) * 100;
        }
        else
        {
            m_FlashReadCacheHitPercentage = 0;
        }
        
        for(int i = 0; i < m_Specifier.getVolumeInfoCount(); i++)
        {
            //---Convert the blocks of each volume to MB.
            //   Do all the math as double...
        	int blockSize = PerfMonUtils.getBlockSize(m_Specifier.getVolumeInfoAtIndex(i));
        	
            // Bytes divided by 1,048,576 (2^20). For example, 2,048 blocks of 512 bytes gives 1.0
            // MB.
            expectedMB = (m_Specifier.getTotalBlocks(i)) * 
                (blockSize / 1.048576E06);
            // The compound assignment narrows the double to long, dropping each volume's fraction.
            // For example, 1.9 MB adds 1.
            totalMB += expectedMB;
        }

        // Take the difference before overwriting m_TotalMB, or the sample would always come out as
        // 0.
        totalMBInSample = totalMB - m_TotalMB;
        m_TotalMB = totalMB;
         
        if(sampleInterval != 0)
         {
            //---Convert XXXXMB since last reading to X.XMB per second.
             //   Do all the math as double...
            m_CurrentMBperSecond = (totalMBInSample / ((double) sampleInterval));
        }
        else
        {
            m_CurrentMBperSecond = 0;
        }

        //---Is the number of this SECOND higher than the maximum?
        //   note:  this computation uses the value just calculated above!
        if(m_CurrentMBperSecond > m_MaximumMBperSecond)
        {
            m_MaximumMBperSecond = m_CurrentMBperSecond;
        }

        //---Display computation related trace data
        displayComputationTraceData(totalRequestsInSample, totalReadRequests, 
            totalCacheReadHits, totalCacheWriteHits, totalMBInSample);
    }

//-----------------------------------------------------------------------------
    /**
     * Compare the controller reference of this row's specifier to the one
     * of the row passed in.
     */
    @Override
    public boolean equals(Object other)
    {
        // Rows are equal when their controller references match. The name and computed values are
        // ignored.
        ManagementObjectReference myConRef = null;
        ManagementObjectReference otherConRef = null;
        boolean retVal = false;
        
        if(other instanceof ControllerRowData)
        {
            otherConRef = 
                ((ControllerRowData) other).getSpecifier().
                getControllerInfo().getReference();
            
            myConRef = m_Specifier.getControllerInfo().getReference();
            
            if(myConRef.equals(otherConRef))
            {
                //---Return true
                retVal = true;
            }
            else
            {
                //---Return false
                retVal = false;
            }
        }
        else
        {
            //---Return false
            retVal = false;
        }
        return retVal;
    }

//-----------------------------------------------------------------------------
    /**
     * Dump the computed data to the trace log.
     */
    private void displayComputationTraceData(long totalRequestsInSample, 
        long totalReadRequests, long totalCacheReadHits, 
        long totalCacheWriteHits, long totalMBInSample)
    {
        // This is called after the totals have been updated, so "Requests" and "MB" show the new
        // totals.
        Trace.getComponent(13).println(Level.INFO, 
            m_DeviceName + " computations:");
        
         Trace.getComponent(13).println(Level.INFO, 
            "  Sample interval: " + m_Specifier.getSampleInterval());
        
        Trace.getComponent(13).println(Level.INFO, 
            "  Requests in this interval: " + totalRequestsInSample);
        
        Trace.getComponent(13).println(Level.INFO, 
            "  Requests: " + m_TotalIOs);
        
        Trace.getComponent(13).println(Level.INFO, 
            "  Read requests: " + totalReadRequests);
        
        Trace.getComponent(13).println(Level.INFO, 
            "  Read Cache hits: " + totalCacheReadHits);
        
         Trace.getComponent(13).println(Level.INFO, 
            "  Write Cache hits: " + totalCacheWriteHits);
        
        Trace.getComponent(13).println(Level.INFO, 
            "  MB in this interval: " + totalMBInSample);
        
         Trace.getComponent(13).println(Level.INFO, 
            "  MB: " + m_TotalMB);
    }
}
//end class ControllerRowData
