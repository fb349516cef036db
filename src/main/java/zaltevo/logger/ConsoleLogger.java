package zaltevo.logger;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.net.InetAddress;
import java.util.logging.Level;

/**
 * Writes each message bare to the console. The timestamp and remote address are ignored, so two
 * messages with the same text print identically.
 */
public class ConsoleLogger implements SystemLoggerV2
{
    public ConsoleLogger()
    {
    }

    @Override
    public synchronized void log(String message, int logLevel)
    {
        // Call the "real" log method
        log(message, PMUtilities.convertIntToLogPriority(logLevel), 0, null);
    }

    @Override
    public synchronized void log(String message, LogPriority priority, long timestamp, InetAddress remoteAddress)
    {
        // Note: We don't actually need the timestamp or the remote address.  We'll just log all messages in
        // the same format here (without any extras)
        switch(priority)
        {
        // DEBUG and INFO go to standard output, while WARNING and CRITICAL go to standard error.
        // The two streams can therefore appear out of order relative to each other.
        case DEBUG:
        case INFO:
            System.out.println(message);
            break;
        case WARNING:
        case CRITICAL:
            System.err.println(message);
            break;
        default:
            Trace.println(46, Level.WARNING, "Unknown log priority {0}.", priority);
            // Unknown priorities still get logged, to the error stream
            System.err.println(message);
            break;
        }
    }
}
