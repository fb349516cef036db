package zaltevo.dmv.pm;

/** Interface for Constants used by Persistent Monitor
 */
public interface PMConstants {

    public static final String PORT_KEY         = "port";
    public static final String MONITOR_FILE_NAME = "PMServer.properties";
    /**
     * EventMonitor holds an exclusive OS lock on this file while the monitor runs.
     */
    public static final String MONITOR_LOCK_FILE_NAME = "PMServer.lock";
	/**
	 * The PM_STRINGS file, from which PM specific strings are obtained.
	 */
	public static final String PM_STRINGS                 = "pm/PMStrings";

    // Monitor config file directory
    public static final String MONITOR_FILE_DIR = "Monitor";

    /**
     * The property setting for persistant monitor
     */
    public static final String PROPERTY_IS_PERSISTENT_MONITOR = "zaltevo.isPersistentMonitor";

    // Monitor Directory
    public static final String MONITOR_DIR = "monitor";

    // Scheduled string
    public static final String SCHEDULED = "scheduled";

    // Support Bundle Directories and base file names
    public static final String SUPPORT_BUNDLE_TEMP_DIR = "temp";
    /**
     * Same name as SUPPORT_BUNDLE_TEMP_DIR, so scheduled and other temporary bundle files share
     * one directory.
     */
    public static final String SUPPORT_BUNDLE_TEMP_SCHEDULE_DIR = "temp";
    /**
     * Every bundle prefix below except TEMPBUNDLE. starts with this text. A plain prefix match on
     * SUPPORT_BUNDLE therefore also matches the Auto, Sched, Error and Baseline names.
     */
    public static final String SUPPORT_BUNDLE = "BUNDLE.";
    public static final String SUPPORT_BUNDLE_AUTO = "BUNDLE.Auto.";
    public static final String SUPPORT_BUNDLE_SCHED = "BUNDLE.Sched.";
    public static final String SUPPORT_BUNDLE_ERROR = "BUNDLE.Error.";
    public static final String SUPPORT_BUNDLE_BASELINE = "BUNDLE.Baseline.";
    public static final String SUPPORT_BUNDLE_TEMP_FILE = "TEMPBUNDLE.";
    // Extensions
    public static final String DOT = ".";
    public static final String ZIP = ".zip";
    public static final String ERR = ".err";

    // 72 hours in milliseconds
    public static final long BUNDLE_COLLECT_TIME_INTERVAL = 72 * 60 * 60 * 1000;

    // Support Bundle Log File
    public static final String BUNDLE_ERROR_LOG_FILE_NAME = "bundleErrorLog.txt";

    // Get the location of the data directory for persistent monitor
    public static final String USER_DIRECTORY = System.getProperty("zaltevo.datadir");

    // Separator used for file and directory names
    public static final String FILE_SEPARATOR = System.getProperty("file.separator");

    //------------------------------------------------------------------------------
    // DBM files private constants
    //------------------------------------------------------------------------------
    // Functional constants
    /**
     * Time period before the PMDBM database files are deleted. Values are in
     * numbers of days.
     */
    public static final String DBM_FILE_MAINTAIN_INTERVAL = "14"; // two weeks
    /**
     * The default above is held as a String, so it needs parsing before it can be multiplied by
     * CONVERT_DAYS_TO_MILLISECONDS.
     */
    public static final String DBM_FILE_MAINTAIN_INTERVAL_KEY = "DBM_files_maintain_timeperiod_key";
    /**
     * 86,400,000 ms per day, typed int. A day count times this in int arithmetic overflows from 25
     * days on (25 × 86,400,000 > 2,147,483,647). The 14-day default gives 1,209,600,000 and still
     * fits; widen to long for larger values.
     */
    public static final int CONVERT_DAYS_TO_MILLISECONDS = (24 * 60 * 60 * 1000);

    /**
     * Minimum number of DBM files retained regardless of their age
     */
    public static final String MINIMUM_DBM_FILES = "5";
    /**
     * Minimum and maximum defaults are Strings too. As numbers, the default minimum 5 stays below
     * the default maximum 20.
     */
    public static final String DBM_FILE_MAINTAIN_MINIMUM_KEY = "DBM_files_minimum_key";

    /**
     * Maximum number of DBM files retained regardless of their age
     */
    public static final String MAXIMUM_DBM_FILES = "20";
    public static final String DBM_FILE_MAINTAIN_MAXIMUM_KEY = "DBM_files_maximum_key";

    /* Error file extension */
    public static final String ERROR_EXT = "_error";

    /* retrieved log DBM file short interval */
    public static final String DBM_COLLECT_TIME_INTERVAL = "120";
    public static final String DBM_DEBOUNCE_TIME_INTERVAL = "5";
    public static final String DBM_COLLECT_TIME_INTERVAL_KEY = "DBM_recovery_interval_key";
    public static final String DBM_DEBOUNCE_TIME_INTERVAL_KEY = "DBM_recovery_debounce_key";

    // Supplied strings
    public static final String CREATION_DATE = "Data collected from: ";
    /**
     * Leading and trailing spaces are part of the value, so placing it between two dates needs no
     * extra padding.
     */
    public static final String EXPIRATION_DATE = " through: ";

    // Location of the PM DBM files
    public static final String DATA_COLLECTION_FILE_DIRECTORY = MONITOR_DIR;

    public static final String RECOVERY_DATA_COLLECTION_FILE_DIRECTORY = "dbcapture";

    // PMDataCollector constants
    /*Delay value in milliseconds to sleep PM between monitoring data fetching (15 minutes)*/
    public static final int SLEEP_LENGTH = 15 * 60 * 1000;

    //------------------------------------------------------------------------------
    // SAS connection error log private constants
    //------------------------------------------------------------------------------
    public final static String SAS_ERROR_TEMP_FILE_NAME           = "SAS.tmp";
    public final static String SAS_ERROR_CAPTURE_KEY              = "SAS_capture_start_time";
    public final static String SAS_ERROR_CAPTURE_START_TIME       = "22"; // 10 p.m.

    public final static String SAS = "SAS.";

    //------------------------------------------------------------------------------
    // RLS constants
    //------------------------------------------------------------------------------

    /*
    * The creation date key
     */
    public static final String RLS_CREATION_DATE = "Data collected from: ";
    /**
     * Same text as EXPIRATION_DATE, and RLS_CREATION_DATE matches CREATION_DATE. They are separate
     * constants, so changing one pair leaves the other unchanged.
     */
    public static final String RLS_EXPIRATION_DATE = " through: ";

    public static final String WORLD_WIDE_NAME_STR = "World Wide Name: ";
    public static final String USER_ARRAY_LABEL_STR = "User Array Label: ";
    /**
     * A standard charset name, accepted by Charset.forName and the String encoding methods.
     */
    public static final String ISO_LATIN_STR = "ISO-8859-1";
    //directory name where RLS will write the file

    public static final String RLS_FILE_DIRECTORY = MONITOR_DIR;
    public static final String DOUBLE_QUOTE = "\"";
    public static final String COMMA = ",";
    public static final String RLS_TEMP_FILE_NAME = "RLS.tmp";
    public static final String RLS_BACKUP_FILE_EXTENSION = ".bak";
    public static final String RLS_CAPTURE_START_TIME = "23";
    public static final String RLS_CAPTURE_KEY = "RLS_capture_start_time";
    public static final String THIS_CENTURY = "20";
    public static final String DATE_SEPARATOR = "/";
    public static final String FILE_NAME_SEPARATOR = ".";
    public static final String RLS = "RLS.";
    public static final String DBM = "RetrievedRecords_";
    public static final String CSV = ".csv";
   /*Delay value in milliseconds to sleep PM between monitoring data fetching (45 minutes)*/
    public static final long RLS_SLEEP_LENGTH = 45 * 60 * 1000;

    /*  Calendar constants   */
    public static final long FOURTEEN_DAYS_MILLISECONDS = 14L * 24 * 60 * 60 * 1000;

    public static final int FOURTEEN_DAYS = 14;
    public static final int THIRTEEN_DAYS = 13;
    public static final int ONE_DAY = 1;
    public static final int ONE_MONTH = 1;
    /**
     * 60,000 ms per minute, typed int. In int arithmetic, minute counts above 35,791 overflow.
     */
    public static final int CONVERT_MIN_TO_MILLISECOND = 60 * 1000;
    public static final int ZERO_CALENDAR_MINUTES = 0;

    //------------------------------------------------------------------------------
    // SystemLogMonitor private constants
    //------------------------------------------------------------------------------
    // Time format
    public static final String TIME_FORMAT_KEY = "Time_format(12/24)";
    public static final String TIME_FORMAT_12HR = "12"; // Hours in AM (12) or PM (13, 14, ...)
    public static final String TIME_FORMAT_24HR = "24";

    // Common keys and values
    public static final String ENABLE_LOCAL_LOGGER_KEY = "enable_local_logger";
    public static final String SYSLOG_RECEIVERS_KEY = "syslog_receivers";

    /**
     * Keep the key text exactly as spelled; any other spelling is a different key.
     */
    public static final String SYSLOG_FACILITY_KEY = "syslog_facilty";
    public static final String SYSLOG_TAG_KEY = "syslog_tag";

    /**
     * The standard syslog port.
     */
    public static final int SYSLOG_DEFAULT_PORT = 514;
    public static final int SYSLOG_DEFAULT_FACILITY = 3;
    public static final int SYSLOG_MAX_REMOTE_RECEIVERS = 4;

    // --DMV specific items---------------------------------------------------------
    public static final String EVENTLOG_SOURCE_NAME_KEY = "eventlog_source_name";

    /*
    * EMW Communication Error Codes
     */
    public static final int MONITOR_EMW_OPERATION_SUCCESSFUL = 0;
    public static final int MONITOR_EMW_OPERATION_FAILED = 1; // Generic operation failure
    public static final int MONITOR_EMW_SOCKET_ERROR = 2;
    public static final int MONITOR_EMW_READ_ERROR = 3;
    public static final int MONITOR_EMW_WRITE_ERROR = 4;
    public static final int MONITOR_EMW_TIME_OUT_ERROR = 5;

    /**
     * Values 6 to 9 continue the sequence of the EMW codes above, so every value from 0 to 9 must
     * stay distinct across success, error and sync-message meanings.
     */
    public static final int MONITOR_SYNCH_SUCCESSFUL_MSG = 6;
    public static final int MONITOR_SYNCH_FAILURE_MSG = 7;
    public static final int MONITOR_SYNCH_REQUEST_MSG = 8;
    public static final int MONITOR_EMW_CONNECTION_REFUSED_ERROR = 9;

    /*
    * Monitor Error Codes
     */
    public static final int MONITOR_INIT_UNKNOWN_ERROR = 20;
    /**
     * Monitor codes start at 20 and data store write codes at 40, keeping the three groups in
     * separate ranges. New codes should stay inside their group's range.
     */
    public static final int MONITOR_SERVER_SOCKET_ERROR = 21;
    public static final int MONITOR_FILE_READ_ERROR = 22;
    public static final int MONITOR_FILE_WRITE_ERROR = 23;
    public static final int MONITOR_FILE_NO_READ_PERMISSION = 24;
    public static final int MONITOR_SYNCH_SUCCESSFUL = 25;
    public static final int MONITOR_SYNCH_FAILURE = 26;
    public static final int MONITOR_INVALID_DIRECTORY_ERROR = 27;

    // Datastore Write Codes
    public static final int DATA_STORE_WRITE_STARTED = 40;
    public static final int DATA_STORE_WRITE_ENDED = 41;
}
