/*
 * Fans log messages out to a process-wide list of loggers held by one eagerly created instance.
 * Registration and logging may run on different threads: the copy-on-write list lets each log call
 * iterate over a snapshot, so a logger registered during a call only sees later messages. Each
 * message goes to every logger in registration order, converted to the legacy integer form for
 * loggers that lack the typed one.
 */
package zaltevo.shared;

import java.net.InetAddress;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The process-wide system log. It forwards every message to each registered logger, in the order
 * they were registered. Loggers that only know the legacy form get the syslog priority code.
 */
public class SystemLog implements SystemLoggerV2
{
    private static final SystemLog s_Instance = new SystemLog();

    private final CopyOnWriteArrayList<SystemLogger> m_Loggers = new CopyOnWriteArrayList<SystemLogger>();

    private SystemLog()
    {
    }

    /**
     * Returns the single system log of this process.
     *
     * @return the system log
     */
    public static SystemLog getSystemLog()
    {
        return s_Instance;
    }

    /**
     * Adds a logger that receives every later message. A logger already registered, a null logger
     * or the system log itself is ignored.
     *
     * @param logger the logger to add
     */
    public void registerLogger(SystemLogger logger)
    {
        // Registering the log with itself is refused because every message would be forwarded back
        // into it without end.
        if (logger != null && logger != this)
        {
            // addIfAbsent compares with equals, so a logger is called once per message even if it
            // is registered twice.
            m_Loggers.addIfAbsent(logger);
        }
    }

    /**
     * Forwards a message with a legacy syslog priority code to every registered logger.
     *
     * @param message the text to log
     * @param logLevel the syslog priority code
     */
    @Override
    public void log(String message, int logLevel)
    {
        for (SystemLogger logger : m_Loggers)
        {
            logger.log(message, logLevel);
        }
    }

    /**
     * Forwards a message to every registered logger: the full form to loggers that take it, the
     * syslog priority code (3 for CRITICAL and WARNING, 6 for INFO and DEBUG) to the others.
     *
     * @param message the text to log
     * @param priority the priority of the message
     * @param timestamp the time of the event in milliseconds since the epoch
     * @param remoteAddress the address of the device the message is about, or null
     */
    @Override
    public void log(String message, LogPriority priority, long timestamp, InetAddress remoteAddress)
    {
        for (SystemLogger logger : m_Loggers)
        {
            if (logger instanceof SystemLoggerV2)
            {
                ((SystemLoggerV2) logger).log(message, priority, timestamp, remoteAddress);
            }
            else
            {
                // A null priority also maps to 3, since only INFO and DEBUG are tested.
                logger.log(message, (priority == LogPriority.INFO || priority == LogPriority.DEBUG) ? 6 : 3);
            }
        }
    }
}
