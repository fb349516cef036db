/*
 * Captures storage-array performance statistics and writes them as one CSV report. The constructor
 * builds one specifier set and one row per device, for all volumes or only the given ones.
 * getLatestPerfStats first sets baseline counters through initializePerfStats. It then loops once
 * per iteration: sleep for the interval, refresh every specifier, recompute every row, and hand
 * the rows to writePerfStats. writePerfStats appends lines to a report body kept in memory, using
 * the flags m_isFirstTime and m_isIterationPrinted, and gives the body to the CSV writer only when
 * the record count reaches the requested iteration count.
 */
package zaltevo.v1084api04.sam.performancemonitor;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.VolumeInterface;
import zaltevo.v1084api04.sam.util.CSVWriter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.logging.Level;

/**
 * This class performs the Performance Monitor stats capture.
 */
public class CapturePerfStats
{
    final String NEWLINE = System.getProperty("line.separator");

    
    /**
     * Status codes compared against the results of specifier initialize and refresh calls;
     * anything other than REFRESH_SUCCESSFUL (zero) stops the capture and is passed back to the
     * caller unchanged.
     */
    public static final int REFRESH_SUCCESSFUL = 0;
    public static final int JAL_EXCEPTION_OCCURRED = 1;
    public static final int MISMATCHED_BOOT_TIMES = 2;
    public static final int MISMATCHED_OWNERSHIPS = 3;
    
    /**
     * Width of the header and of every report line; the ten header labels and the ten cells filled
     * per line must match this count, or the array writes go out of bounds.
     */
    private static final int NUMBER_OF_COLUMNS = 10;
    /**
     * Divisor that turns the millisecond interval into whole seconds for the title; integer
     * division truncates, so 2500 ms shows as 2.
     */
    private static final int MS_PER_SECOND = 1000;

    private StorageArrayFacade m_Facade = null;
    private ControllerSpecifier[] m_Specifiers = null;
    /**
     * One row per device, built from m_Specifiers; each row reads its specifier's counters, so
     * specifiers must be refreshed before a row computes.
     */
    private RowData[] m_CurrentSelection = null;
    /**
     * Start time of the capture, set once per getLatestPerfStats call and used only in the report
     * title.
     */
    private String m_DateTimeStr = null;
    private StringBuffer m_TitleString = new StringBuffer();
    private String[] m_HeaderString = null;
    private String[] m_ReportLine = null;
    /**
     * Every line of the report for all iterations collects here and is handed to the writer in one
     * piece at the end.
     */
    private ArrayList<String[]> m_ReportBody = new ArrayList<String[]>();
    /**
     * True until the first iteration is written; it gates building the title and headings, and
     * nothing shown sets it back to true.
     */
    private boolean m_isFirstTime = true;
    /**
     * Cleared after each write so that every iteration gets its own iteration-number and
     * sample-time marker lines.
     */
    private boolean m_isIterationPrinted = false;
    /**
     * Holds milliseconds when set by getLatestPerfStats, and is divided to seconds in place on the
     * first write.
     */
    private int m_SampleTime = 0;
    private int m_CaptureIterations = 0;

    /**
     * Uses the English locale so decimals always use '.', whatever the default locale; the pattern
     * comes from a resource whose key says it has no grouping comma, so cells do not carry extra
     * commas into the CSV.
     */
    private DecimalFormat m_FloatNumberFormatter = null;
    
//-----------------------------------------------------------------------------
    public CapturePerfStats(StorageArrayFacade jalSaf, VolumeInterface[] vols)
    {
        // Must be set before arrayDeviceConfiguration, because both specifier builders take the
        // facade.
        m_Facade = jalSaf;

        arrayDeviceConfiguration(vols);
       
        m_FloatNumberFormatter = (DecimalFormat) DecimalFormat.getInstance(Locale.ENGLISH);
        m_FloatNumberFormatter.applyPattern(
            Resource.getString("FLOAT_FORMATTER_STRING_WITHOUT_COMMA"));
    }

//-----------------------------------------------------------------------------
    private void arrayDeviceConfiguration(VolumeInterface[] vols)
    {
        // A null array means every volume; any non-null array, even an empty one, goes to the
        // partial builder.
        if (vols == null)
        {
            //---User wants ALL volumes, so show ALL volumes.
            m_Specifiers = ControllerSpecifier.buildFullArray(m_Facade);
        }
        else
        {
            //---Build a specifier where it knows only about SOME volumes.
            m_Specifiers = ControllerSpecifier.buildPartialArray(m_Facade, vols);
        }

        // The rows are derived from whichever specifier array was just built.
        m_CurrentSelection = RowData.buildDefaultRowData(m_Specifiers);
    }
 
//-----------------------------------------------------------------------------    
    private int initializePerfStats()
    {
        int retVal = 0;
        
        //---Initialize the specifiers FIRST -- then generate the
        //   dependent string/table data.
        for(int i = 0; i < m_Specifiers.length; i++)
        {
            // Specifiers are initialized in order; the first failure returns at once, leaving the
            // later specifiers uninitialized and no row computed.
            retVal = m_Specifiers[i].initializeStartingValues(m_Facade);
            if(retVal != REFRESH_SUCCESSFUL)
            {
                Trace.getComponent(12).println(
                    Level.INFO, "initializePerfStats return from initialize: " + retVal);
                return retVal;
            }
        }
        //---And now that the starting values for the specifiers are known, we can
        //   initialize the starting values of the row data.
        if(m_CurrentSelection != null)
        {
            // Computing each row now records the starting totals; ControllerRowData.computeData
            // keeps m_TotalIOs and m_TotalMB as the previous reading, so the first sampled
            // iteration reports only the traffic of one interval, not the whole count so far.
            for(int k = 0; k < m_CurrentSelection.length; k++)
            {
                //---Tell the row data to compute itself (again)
                m_CurrentSelection[k].computeData();
                
                //---Dump the trace data about the selection
                displayDeviceSelectionTraceData(k);
            }
        }
        
        // Here retVal is REFRESH_SUCCESSFUL from the last specifier, or the initial 0 when there
        // are no specifiers.
        return retVal;
    }

//-----------------------------------------------------------------------------
    public int getLatestPerfStats(int sampleInterval, int iterations, 
        CSVWriter csvWriter)
    {
        int retVal = 0;
        int i = 0;
        int j = 0;
        int recordCount = 0;
        
        String sampleDateTimeStr = null;
      
        // The interval is in milliseconds and goes straight to Thread.sleep, which throws
        // IllegalArgumentException for a negative value.
        m_SampleTime = sampleInterval;
        m_CaptureIterations = iterations;
        
        //---Grab the sample date/time once at the top of function
        DateFormat df = DateFormat.getDateTimeInstance(
	    DateFormat.SHORT, DateFormat.MEDIUM);
        // The date is short style and the time medium style, in the default time zone; the start
        // time is formatted once here for the title.
        java.util.TimeZone timeZone = Calendar.getInstance().getTimeZone();
        df.setTimeZone(timeZone);
        m_DateTimeStr = df.format(Calendar.getInstance().getTime());
         
        // Initialization must come before the loop so that the first refresh has a baseline to
        // subtract from.
        retVal = initializePerfStats();
        if(retVal != REFRESH_SUCCESSFUL)
        {
            Trace.getComponent(12).println(
                Level.INFO, "call to resetPerfStats return: " + retVal);
            return retVal;
        }
        
        // With zero or negative iterations the loop is skipped, nothing is written, and the
        // initialization status is returned.
        for (i = 0; i < m_CaptureIterations; i++)
        {
            // The time is taken before the sleep, so each iteration is labeled with the start of
            // its interval.
            sampleDateTimeStr = df.format(Calendar.getInstance().getTime());
            
            try
            {
                // An interruption is only logged; the loop goes on to refresh, possibly after a
                // shorter interval.
                Thread.sleep(m_SampleTime);        
            }
            catch (InterruptedException ie)
            {
                Trace.getComponent(12).println(
                    Level.SEVERE, "sleep threw InterruptedException");
                Trace.getComponent(12).printStackTrace(
                    Level.SEVERE, ie);
            }
        
            for(j = 0; j < m_Specifiers.length; j++)
            {
                // All specifiers are refreshed before any row computes. On a failure the method
                // returns at once, and lines already collected are not written, because the file
                // is written only on the final record count.
                retVal = m_Specifiers[j].refreshStatistics(m_Facade);
                if(retVal != REFRESH_SUCCESSFUL)
                {
                    return retVal;
                }
            }
            
            if(m_CurrentSelection != null)
            {
                for(j = 0; j < m_CurrentSelection.length; j++)
                {
                    //---Tell the row data to compute itself.
                    m_CurrentSelection[j].computeData();
                }
                
                // The record count is 1-based; with 3 iterations, i=2 gives recordCount 3, which
                // equals m_CaptureIterations, so writePerfStats writes the file on that pass.
                recordCount = i+1;
                
                writePerfStats(csvWriter, recordCount, sampleDateTimeStr);
                m_isIterationPrinted = false;
                // After the first write the title and headings are not built again.
                m_isFirstTime = false;
            }
        }
        
        return retVal;
    }
    
//-----------------------------------------------------------------------------
    public void writePerfStats(CSVWriter csvWriter, int recordCount, 
            String sampleDateTimeStr)
    {
        int outputCount = 0;
        
        //---The first time, group the data together in a member variable
        //   for further writing.
        if(m_isFirstTime)
        {
            // The title is made of three formatted pieces joined by spaces: array label, capture
            // start time, and sample interval.
            String tempTitle = MessageFormat.format(
                Resource.getString("SE_PERFORMANCE_MONITOR_TITLE"),
                new Object[] {m_Facade.getStorageArrayInfo().getUserAssignedLabel()});            
            m_TitleString.append(tempTitle);
            m_TitleString.append(" ");
        
            tempTitle = MessageFormat.format(
                Resource.getString("SE_PERFORMANCE_MONITOR_SAMPLE_DATE_TIME"),
                new Object[] {m_DateTimeStr});
            m_TitleString.append(tempTitle);
            m_TitleString.append(" ");
        
            //---The sampling time passed in by the user is in milliseconds, but
            //   need to show it in whole seconds in the csv report.
            m_SampleTime /= MS_PER_SECOND;
            // The division just above runs only on the first write, so a value of 5000 ms becomes
            // 5 and 1500 ms becomes 1 (truncated).
            tempTitle = MessageFormat.format(
                Resource.getString("SE_PERFORMANCE_MONITOR_SAMPLE_INTERVAL"),
                new Object[] {Integer.valueOf(m_SampleTime)});
            m_TitleString.append(tempTitle);
            
            // The header order must match the order in which the row cells are filled below.
            m_HeaderString = new String[NUMBER_OF_COLUMNS];
        
          
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_STORAGE_ARRAYS");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_TOTAL_IOS");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_READ_PERCENTAGE");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_CACHE_HIT_PERCENTAGE");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_WRITE_HIT_PERCENTAGE");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_FLASH_CACHE_HIT_PERCENTAGE");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_CURRENT_KB_SECOND");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_MAXIMUM_KB_SECOND");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_CURRENT_IO_SECOND");
            m_HeaderString[outputCount++] = 
                Resource.getString("SE_PERFORMANCE_MONITOR_MAXIMUM_IO_SECOND");

            // Title and headings are only handed to the writer here; they go out together with the
            // body on the final write.
            csvWriter.setTitle(m_TitleString.toString());
            csvWriter.setHeadings(m_HeaderString); 
        }
 
        // Two marker lines per iteration (iteration number, then sample time), each padded with
        // nine empty cells to fill the ten columns.
        if (!m_isIterationPrinted){
        	m_ReportLine = new String[NUMBER_OF_COLUMNS];
            outputCount = 0;
        
            String tempString = MessageFormat.format(
                Resource.getString("SE_PEFORMANCE_MONITOR_CAPTURE_ITERATION"),
                new Object[] {Integer.valueOf(recordCount)});
            m_ReportLine[outputCount++] = tempString;
            
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            
            m_ReportBody.add(m_ReportLine);
            
            m_ReportLine = new String[NUMBER_OF_COLUMNS];
            outputCount = 0;
        
            tempString = MessageFormat.format(
                Resource.getString("SE_PERFORMANCE_MONITOR_SAMPLE_DATE_TIME"),
                new Object[] {sampleDateTimeStr});
                   
            m_ReportLine[outputCount++] = tempString;
            
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            m_ReportLine[outputCount++] = "";
            
            m_ReportBody.add(m_ReportLine);
            
            m_isIterationPrinted = true;
        }
                        
    	// Precondition: m_CurrentSelection must be non-null; getLatestPerfStats calls this only
    	// when it is, but a direct call with null would throw.
    	for (int i = 0; i < m_CurrentSelection.length; i++)
        {
        	m_ReportLine = new String[NUMBER_OF_COLUMNS];
            outputCount = 0;
            
            String tempString = m_CurrentSelection[i].getDeviceName();
            m_ReportLine[outputCount++] = tempString;
        
            //---Total I/O's...
            tempString = m_FloatNumberFormatter.format(m_CurrentSelection[i].
                getTotalIOs());
            m_ReportLine[outputCount++] = tempString;
                        
            //---Read percentage...
            tempString = m_FloatNumberFormatter.format(m_CurrentSelection[i].
                getReadPercentage());
            m_ReportLine[outputCount++] = tempString;
        
            //---Read cache hit percentage...
            tempString = m_FloatNumberFormatter.format(m_CurrentSelection[i].
                getReadCacheHitPercentage());
            m_ReportLine[outputCount++] = tempString;
        
            //---Write cache hit percentage...
            tempString = m_FloatNumberFormatter.format(m_CurrentSelection[i].
                getWriteCacheHitPercentage());
            m_ReportLine[outputCount++] = tempString;
        
            //---Flash read cache hit percentage...
            tempString = m_FloatNumberFormatter.format(m_CurrentSelection[i].
                getFlashReadCacheHitPercentage());
            m_ReportLine[outputCount++] = tempString;
        
            //---Current KB Second...
            tempString = m_FloatNumberFormatter.format(
                m_CurrentSelection[i].getCurrentMBperSecond());
            // The value comes from getCurrentMBperSecond; ControllerRowData converts each volume's
            // blocks using its block size divided by 1.048576E06.
            m_ReportLine[outputCount++] = tempString;
        
            //---Maximum KB Second...
            tempString = m_FloatNumberFormatter.format(
                m_CurrentSelection[i].getMaximumMBperSecond());
            m_ReportLine[outputCount++] = tempString;
        
            //---Current I/O's Second...
            tempString = m_FloatNumberFormatter.format(
                m_CurrentSelection[i].getCurrentIOsPerSecond());
            m_ReportLine[outputCount++] = tempString;
        
            //---Maximum I/O's Second...
            tempString = m_FloatNumberFormatter.format(
                m_CurrentSelection[i].getMaximumIOsPerSecond());
            m_ReportLine[outputCount++] = tempString;
        
            m_ReportBody.add(m_ReportLine);
        }

    	//---Write out the whole report once the last iteration is collected
    	if (recordCount == m_CaptureIterations)
    	{
    		// An IOException is only traced; getLatestPerfStats still returns its own status, so a
    		// failed write is not reported to the caller.
    		try
    	        {
    			csvWriter.setOutputData(m_ReportBody);
    			csvWriter.writeSimpleReport();
    	        }
    	        catch (IOException ioe)
    	        {
    	            Trace.getComponent(79).println(Level.SEVERE, "ioe trying to write stats to file");
    	        }
    	}
    }

//-----------------------------------------------------------------------------
    /**
     * Dump the data for the specified selection index to the trace logs.
     * 
     * @param deviceSelectionIndex The index whose computed data you'll dump.
     */
    private void displayDeviceSelectionTraceData(int deviceSelectionIndex)
    {
        // Called only from initializePerfStats, once per row, so these trace lines show the
        // baseline values.
        Trace.getComponent(12).println(Level.INFO, 
            "Contents of RowData array. Index: " + deviceSelectionIndex);
        Trace.getComponent(12).println(Level.INFO, 
            "Device: " + 
            m_CurrentSelection[deviceSelectionIndex].getDeviceName());
        Trace.getComponent(12).println(Level.INFO, 
            "Total IOs: " + 
            m_CurrentSelection[deviceSelectionIndex].getTotalIOs());
        Trace.getComponent(12).println(Level.INFO, 
            "Read Percentage:  " + 
            m_CurrentSelection[deviceSelectionIndex].getReadPercentage());
        Trace.getComponent(12).println(Level.INFO, 
            "Read Cache Hit Percentage: " + 
            m_CurrentSelection[deviceSelectionIndex].getReadCacheHitPercentage());
        Trace.getComponent(12).println(Level.INFO, 
            "Write Cache Hit Percentage: " + 
            m_CurrentSelection[deviceSelectionIndex].getWriteCacheHitPercentage());
        Trace.getComponent(12).println(Level.INFO, 
            "Flash Read Cache Hit Percentage: " + 
            m_CurrentSelection[deviceSelectionIndex].
            getFlashReadCacheHitPercentage());
        Trace.getComponent(12).println(Level.INFO, 
            "Current KB Second: " + 
            m_CurrentSelection[deviceSelectionIndex].getCurrentMBperSecond());
        Trace.getComponent(12).println(Level.INFO, 
            "Maximum KB Second:  " + 
            m_CurrentSelection[deviceSelectionIndex].getMaximumMBperSecond());
        Trace.getComponent(12).println(Level.INFO, 
            "CurrentIOs Second: " + 
            m_CurrentSelection[deviceSelectionIndex].getCurrentIOsPerSecond());
        Trace.getComponent(12).println(Level.INFO, 
            "MaximumIOs Second: " + 
            m_CurrentSelection[deviceSelectionIndex].getMaximumIOsPerSecond());
    }
}
