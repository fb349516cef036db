/*
 * Runs a daily collection of RLS and SAS error data, each kind at its own hour read from the
 * property file. The thread wakes about every 15 minutes. When the current time has reached a
 * kind's next capture time, it creates the monitor directory if missing, prunes or backs up that
 * kind's old files, runs the collection command and moves the capture time one day ahead. The
 * constructor builds both commands once from resource strings and each kind's temporary file path.
 * shutdown clears the running flag and interrupts the sleep to end the loop.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Properties;

public class PMDataCollector extends Thread implements PMConstants {

    private NodeProvider m_NodeProvider;

    /**
     * Static, so all instances share it; each constructor overwrites it with the formatted RLS
     * command.
     */
    private static String m_RLSCmd;

    private static String m_SASCmd;

    /**
     * Next time RLS collection is due. It starts today at the configured hour and moves one day
     * ahead after each attempt.
     */
    private static Calendar m_RlsCaptureTime = null;

    private static Calendar m_SasCaptureTime = null;

    /**
     * Set true when run starts and false by shutdown; checked once per pass of the loop.
     */
    private boolean m_IsCaptureRunning;

    /**
     * Each resource pattern is formatted with one argument, the full path of that kind's temporary
     * file under USER_DIRECTORY/monitor.
     */
    public PMDataCollector(NodeProvider provider) {
        m_NodeProvider = provider;
        Object[] args = new Object[1];
        args[0] = PMUtilities.USER_DIRECTORY + PMUtilities.FILE_SEPARATOR
                + "monitor" + PMUtilities.FILE_SEPARATOR + "RLS.tmp";
        m_RLSCmd = MessageFormat.format(Resource.getString("PM_RLS_CMD"), args);
        args[0] = PMUtilities.USER_DIRECTORY + PMUtilities.FILE_SEPARATOR
                + "monitor" + PMUtilities.FILE_SEPARATOR + "SAS.tmp";
        m_SASCmd = MessageFormat.format(Resource
                .getString("PM_SAS_ERROR_CMD"), args);

        locateCaptureTime();
        loadTimeFormatKey();
    }

    public void run() {
        long sleepTimeMillis = 0;
        long sasSystemTime = 0;
        long rlsSystemTime = 0;
        m_IsCaptureRunning = true;

        while (m_IsCaptureRunning) {
            Calendar currentTime = Calendar.getInstance();
            // Each pass starts from a 15-minute sleep and subtracts the time spent collecting, so
            // passes begin about 15 minutes apart. A due capture therefore runs within about 15
            // minutes after its hour.
            sleepTimeMillis = 15 * 60 * 1000; // initialize sleepInterval

            // "Not before" means the capture time is now or past. Because locateCaptureTime uses
            // today's date, starting after the configured hour makes the first pass collect at
            // once. For example, starting at 22:10 runs SAS (hour 22) immediately and RLS (hour
            // 23) on the first pass after 23:00.
            if (!currentTime.before(m_RlsCaptureTime)) {
                try {
                    rlsSystemTime = System.currentTimeMillis();
                    doFileChecking("RLS.tmp", "RLS.");

                    PMUtilities.dataCollection("RLS.", m_NodeProvider,
                            m_RLSCmd, "RLS.tmp", 13);

                    long rlsTime = System.currentTimeMillis() - rlsSystemTime;
                    sleepTimeMillis = sleepTimeMillis - rlsTime;
                } catch (Exception exc) {
                    if (Trace.isTracing(79)) {
                        Trace
                                .println(79,
                                        "Exception attempting to run rlsErrorDataCollection");
                        Trace.printStackTrace(79, exc);
                    }
                }

                // Moved one day ahead whether or not the collection threw, so a failed collection
                // is not retried until the next day.
                m_RlsCaptureTime.add(Calendar.DATE, 1);
            }

            if (!currentTime.before(m_SasCaptureTime)) {
                try {
                    sasSystemTime = System.currentTimeMillis();
                    doFileChecking("SAS.tmp", "SAS.");

                    PMUtilities.dataCollection("SAS.", m_NodeProvider,
                            m_SASCmd, "SAS.tmp", 13);

                    long sasTime = System.currentTimeMillis() - sasSystemTime;
                    sleepTimeMillis = sleepTimeMillis - sasTime;
                } catch (Exception exc) {
                    if (Trace.isTracing(79)) {
                        Trace
                                .println(79,
                                        "Exception attempting to run sasErrorDataCollection");
                        Trace.printStackTrace(79, exc);
                    }
                }

                // Same daily step for SAS, also taken after a failure.
                m_SasCaptureTime.add(Calendar.DATE, 1);
            }

            try {
                // shutdown's interrupt ends this sleep early; the exception is traced and the loop
                // then sees the cleared flag.
                Thread.sleep(sleepTimeMillis);

            } catch (Exception exc) {
                if (Trace.isTracing(79)) {
                    Trace.println(79,
                            "SAS error collector sleep interrupted exception");
                    Trace.printStackTrace(79, exc);
                }
            }
        }
    }

    /**
     * Clearing the flag alone would leave the thread asleep for up to 15 minutes; the interrupt
     * wakes it.
     */
    public void shutdown() {
        m_IsCaptureRunning = false;
        interrupt();
    }

    // ---------------- PRIVATE METHODS ------------------//

    private void locateCaptureTime() {
        // Read default collection capture start times from capture info file
        FileInputStream propertyInfo = null;
        // If the property file is missing or unreadable, default hours 23 for RLS and 22 for SAS
        // are written to it. The strings stay null in that case, so the fallback below supplies
        // the same defaults.
        Properties properties = new Properties();
        String rlsCaptureTimeString = null;
        String sasCaptureTimeString = null;
        int rlsCaptureTime = 0;
        int sasCaptureTime = 0;

        try {
            File file = PMUtilities.retrievePropertyFile();
            if (file.exists() && file.canRead()) {
                propertyInfo = new FileInputStream(file);
                properties.load(propertyInfo);
                rlsCaptureTimeString = properties
                        .getProperty("RLS_capture_start_time");
                sasCaptureTimeString = properties
                        .getProperty("SAS_capture_start_time");
            } else {
                properties.setProperty("RLS_capture_start_time", "23");
                properties.setProperty("SAS_capture_start_time", "22");
                PMUtilities.writePropertyFile(properties);
            }
        } catch (Exception propertyInfoException) {
            if (Trace.isTracing(79)) {
                Trace.println(79,
                        "Could not get property info for data collection start capture time during file input stream op. use default time");
                Trace.printStackTrace(79, propertyInfoException);
            }
        } finally {
            // Closed in finally so the stream is released even when load throws.
            try {
                if (propertyInfo != null)
                    propertyInfo.close();
            } catch (Exception IOE) {
                if (Trace.isTracing(79)) {
                    Trace.println(79, "Exception closing propertyInfo");
                    Trace.printStackTrace(79, IOE);
                }
            }
        }

        // Fall back to the default capture times
        if (rlsCaptureTimeString == null) {
            rlsCaptureTimeString = "23";
        }
        if (sasCaptureTimeString == null) {
            sasCaptureTimeString = "22";
        }
        // A non-numeric hour also falls back to the default: 23 for RLS, 22 for SAS.
        try {
            rlsCaptureTime = Integer.parseInt(rlsCaptureTimeString);
        } catch (Exception E) {
            rlsCaptureTime = Integer.parseInt("23");
        }
        try {
            sasCaptureTime = Integer.parseInt(sasCaptureTimeString);
        } catch (Exception E) {
            sasCaptureTime = Integer.parseInt("22");
        }

        // Set capture times
        m_RlsCaptureTime = Calendar.getInstance();
        // Only the hour and minute are set. The date is today's, and the seconds and milliseconds
        // stay those of the moment of construction.
        m_RlsCaptureTime.set(Calendar.HOUR_OF_DAY, rlsCaptureTime);
        m_RlsCaptureTime.set(Calendar.MINUTE, 0);
        m_SasCaptureTime = Calendar.getInstance();
        m_SasCaptureTime.set(Calendar.HOUR_OF_DAY, sasCaptureTime);
        m_SasCaptureTime.set(Calendar.MINUTE, 0);
    }

    private void loadTimeFormatKey() {
        PMUtilities.readValuesFromPropertyFile("Time_format(12/24)", "12");
    }

    /**
     * Creates the monitor directory with a single mkdir, so its parent USER_DIRECTORY must already
     * exist. If creation fails, file maintenance is skipped and control returns to run, which
     * still calls the collection.
     */
    private void doFileChecking(String tmpFileName, String prefix) {
        // check data directory exists or not
        String monitorDirectory = PMUtilities.USER_DIRECTORY
                + PMUtilities.FILE_SEPARATOR + "monitor";
        File dir = new File(monitorDirectory);
        if (!dir.exists()) {
            if (Trace.isTracing(46)) {
                Trace.println(46, "Creating the data file directory: "
                        + dir);
            }
            boolean dirCreated = dir.mkdir();

            if (!dirCreated) {
                if (Trace.isTracing(46)) {
                    Trace.println(46,
                            "Creating data file directory failed: " + dir);
                }
                return; // no point doing anymore work
            } else if (Trace.isTracing(46)) {
                Trace.println(46,
                        "Creating data collection directory successful: "
                                + dir);
            }
        }

        maintainFiles(monitorDirectory, tmpFileName, prefix);
    }

    /**
     * For one kind, deletes the previous temporary file and walks every file whose name starts
     * with the prefix. SAS files are deleted once the current time is past their expiration. RLS
     * files without ".bak" that are past expiration but at most 14 days past are renamed to their
     * name plus ".bak". RLS files containing ".bak" more than 14 days past expiration are deleted.
     * Backups keep the "RLS." prefix, so later scans find them. Files whose expiration cannot be
     * read are skipped.
     */
    private void maintainFiles(String fileDirectory, String tmpFileName,
            String prefix) {
        String eventFileName;
        File eventFile;

        // Remove temp file(if it exists) from previous case
        File tmpFile = new File(fileDirectory, tmpFileName);

        // Removed so no leftover from an earlier run is present when the collection is called with
        // the same file name.
        if (tmpFile.exists()) {
            tmpFile.delete();
        }

        // scan the files in the monitor directory
        File monitorDirectory = new File(fileDirectory);

        String[] directoryList = monitorDirectory.list();
        for (int i = 0; i < directoryList.length; i++) {

            // get the file name
            eventFileName = directoryList[i];

            // check for correct format
            if (!eventFileName.startsWith(prefix)) {
                continue; // not the correct prefix
            }

            // get its expiration date
            eventFile = new File(fileDirectory, eventFileName);
            String expirationDateTime = PMUtilities.getExpirationDate(eventFile);
            if (expirationDateTime == null) {
                if (Trace.isTracing(46)) {
                    Trace.println(46,
                            "maintainRLSFiles, null expirationDateTime string");
                }
                continue;
            }

            // The expiration string is read as month/day/rest: the text before the first '/' is
            // the month, and the text between the first and last '/' is the day.
            int hyphenIndex = expirationDateTime.indexOf("/");
            int eventExpirationMonth = Integer.parseInt(expirationDateTime
                    .substring(0, hyphenIndex));
            int colonIndex = expirationDateTime.lastIndexOf("/");

            int eventExpirationDayOfMonth = Integer
                    .parseInt(expirationDateTime.substring(hyphenIndex + 1,
                            colonIndex));
            Calendar expirationDate = null; // get event expiration date

            expirationDate = Calendar.getInstance();
            // The stored month is 1-based and Calendar months are 0-based, so the month is set and
            // then moved back one: a stored 3 becomes 2, Calendar.MARCH. The year and time of day
            // stay those of now.
            expirationDate.set(Calendar.MONTH, eventExpirationMonth);
            expirationDate.add(Calendar.MONTH, -1);
            expirationDate.set(Calendar.DAY_OF_MONTH,
                    eventExpirationDayOfMonth);

            // The current time is compared against the expiration; "after" is strict, so a file is
            // not past expiration at the exact same instant.
            Calendar fileExistenceComparisonDate = Calendar.getInstance(); // get search date

            boolean needsToBeRenamed = false;

            if (prefix.equalsIgnoreCase("SAS.")) {
                if (fileExistenceComparisonDate
                        .after(expirationDate)) {
                    eventFile.delete();
                }
            } else if (prefix.equalsIgnoreCase("RLS.")) {
                // Any occurrence of ".bak" in the name, not only at the end, marks the file as a
                // backup.
                int renamedFile = eventFileName.indexOf(".bak");

                // compare if it after the collection point(creation)
                if (fileExistenceComparisonDate
                        .after(expirationDate)) {
                    needsToBeRenamed = true;
                }

                // From here on, expirationDate marks the end of the 14-day grace period used by
                // both branches below.
                expirationDate.add(Calendar.DATE, 14);

                if ((renamedFile != -1)
                        && fileExistenceComparisonDate
                                .after(expirationDate)) {
                    file: {
                        // getting here means contains ".bak" and is past its
                        // lifetime
                        eventFile.delete();
                    }
                } else if ((renamedFile == -1) && needsToBeRenamed
                        && !fileExistenceComparisonDate
                                .after(expirationDate)) {
                    // if dates are after start of value collection and don't
                    // contain ".bak"
                    file: {

                        // if file has not already been backed up
                        File backUpFile = new File(eventFile + ".bak");

                        // renameTo can fail when the target already exists, so an older backup is
                        // deleted first; the rename result is only traced.
                        if (backUpFile.exists()) {
                            backUpFile.delete();
                        }

                        boolean wasRLSFileRenamed = eventFile
                                .renameTo(backUpFile);

                        if (Trace.isTracing(46)) {
                            Trace.println(46,
                                    "wasRLSFileRenamed: " + wasRLSFileRenamed);
                            Trace.println(46, "backupFile: "
                                    + backUpFile);
                        }
                    }

                }
            }
        }
    }

}
