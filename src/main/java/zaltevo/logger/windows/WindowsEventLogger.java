package zaltevo.logger.windows;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.util.logging.Level;

/**
 * Used to log messages to the windows event log.
 *
 */
public class WindowsEventLogger implements SystemLoggerV2
{
    /**
     * Log level for informational log messages. Taken from the
     * syslog header file.
     */
    private static final int LOG_INFO = 6;

    /**
     * Log level for error messages. Taken from the
     * syslog header file.
     */
    private static final int LOG_ERR = 3;

    /**
     * The different event types.
     */
    private static final int EVENTLOG_ERROR_TYPE = 1;
    private static final int EVENTLOG_WARNING_TYPE = 2;
    private static final int EVENTLOG_INFORMATION_TYPE = 4;

    /**
     * The name of the source which will be used to construct the name
     * of the registry entry to search.
     */
    private final String m_SourceName;

    /**
     * Loads the native event log library.
     */
    static
    {
        // Runs once, when the class is first loaded. If the native library cannot be found,
        // loading this class fails with UnsatisfiedLinkError, so the class is usable only where
        // the library is on the library path.
        System.loadLibrary("SMEventLog");
    }

    /**
     * Constructor.
     * @param sourceName the name to use as the event source.
     */
    public WindowsEventLogger(String sourceName)
    {
        // The name is passed unchanged to every native write. Each instance locks itself in log,
        // but writeLogEvent is static synchronized, so writes from all instances are serialized on
        // the class. Timestamp and remote address are dropped, so entries carry the time they were
        // written.
        m_SourceName = sourceName;
    }

    /**
     * Logs the message at the appropriate level.
     * @param message the message to log.
     * @param logLevel the level of the log message.
     */
    @Override
    public void log(String message, int logLevel)
    {
        // Call the "real" log method
        log(message, PMUtilities.convertIntToLogPriority(logLevel), 0, null);
    }

    /**
     * Logs a message on the Windows system.
     * @param message the message to log.
     * @param priority the priority to log the message as.
     * @param timestamp time when the event occurred.
     * @param remoteAddress IP address of the sender of the message (e.g. if forwarding on messages
     * from a storage array), may be null for none.
     */
    @Override
    public synchronized void log(String message, LogPriority priority, long timestamp, InetAddress remoteAddress)
    {
        // Note that we don't use the timestamp or remoteAddress
        writeLogEvent(m_SourceName, getEventType(priority), message);
    }

    /**
     * Translates the log priority into a Windows Event type.
     * @param priority the priority of the log message.
     */
    private int getEventType(LogPriority priority)
    {
        int eventType;

        // Only error, warning and information types are used here, so DEBUG and INFO both become
        // information. An unknown priority is traced and written as a warning.
        switch(priority)
        {
        case CRITICAL:
            eventType = EVENTLOG_ERROR_TYPE;
            break;
         case WARNING:
            eventType = EVENTLOG_WARNING_TYPE;
            break;
        case INFO:
            eventType = EVENTLOG_INFORMATION_TYPE;
            break;
        case DEBUG:
            eventType = EVENTLOG_INFORMATION_TYPE;
            break;
        default:
            Trace.println(46, Level.WARNING, "WindowsEventLogger: Unknown log level {0}.", priority);
            eventType = EVENTLOG_WARNING_TYPE;
            break;
        }

        return eventType;
    }

    /**
     * Writes a log entry to the event log.  This call doesn't create an
     * event record with any parameter strings for placeholders
     * in the event message.
     *
     * @param source the name of our source as we expect it to appear
     * in the event category
     * @param type the type of message (EVENTLOG_ERROR_TYPE,
     * EVENTLOG_WARNING_TYPE, or EVENTLOG_INFORMATION_TYPE)
     * @param message the actual info to be used in the %1 of its message
     */
    private synchronized static native void writeLogEvent(String source,
            int type, String message);

    /**
     * Writes an event to the event log. This method is no longer used.
     * This method does create a record to be used as a parameter string
     * in the event message.
     *
     * @param message the actual info to be used in the %1 of its message
     * @param eventType the type of the event
     */
    private synchronized static native void writeEvent(String message,
            int eventType);
}
