package zaltevo.logger;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * Used to log messages to the trace file.
 *
 */
public class TraceLogger implements SystemLoggerV2
{
    /**
     * Used to format timestamps.
     */
    private SimpleDateFormat m_DateFormatter = new SimpleDateFormat();

    /**
     * Constructor.
     */
    public TraceLogger()
    {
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
     * Logs the given message to the trace file.
     * @param message the message to log.
     * @param priority the priority of the log message.
     * @param timestamp the timestamp in milliseconds, or zero for the current time.
     * @param remoteAddress the IP address of the client that generated the message.
     */
    @Override
    public void log(String message, LogPriority priority, long timestamp, InetAddress remoteAddress)
    {
        // Zero means "now", so an event at exactly the epoch is logged with the current time. The
        // time is printed in the default locale's short pattern from SimpleDateFormat.
        if (timestamp == 0)
        {
            timestamp = System.currentTimeMillis();
        }

        // Just write out to the trace file the message that we were told to
        Trace.println(46, getLevel(priority), "TraceLogger: Logged message \"{0}\" " +
                "from {1} at {2}.",
                message, remoteAddress, m_DateFormatter.format(new Date(timestamp)));
    }

    /**
     * CRITICAL maps to SEVERE and DEBUG to FINE. Any other priority is traced as unknown and then
     * logged at WARNING, so the message is not dropped.
     */
    private Level getLevel(LogPriority priority)
    {
        Level traceLevel;

        switch(priority)
        {
        case CRITICAL:
            traceLevel = Level.SEVERE;
            break;
        case WARNING:
            traceLevel = Level.WARNING;
            break;
        case INFO:
            traceLevel = Level.INFO;
            break;
        case DEBUG:
            traceLevel = Level.FINE;
            break;
        default:
            Trace.println(46, Level.WARNING, "TraceLogger: Unknown priority level {0}.", priority);
            traceLevel = Level.WARNING;
            break;
        }

        return traceLevel;
    }
}
