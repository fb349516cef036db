package zaltevo.shared;

import java.net.InetAddress;

/**
 * A system logger that takes a typed priority, the time of the event and the address of the
 * device the message is about.
 */
public interface SystemLoggerV2 extends SystemLogger
{
    /**
     * The priority of a logged message, from the most to the least severe.
     */
    public enum LogPriority
    {
        /** A failure that needs attention now. */
        CRITICAL,
        /** A condition that may need attention. */
        WARNING,
        /** An informational message. */
        INFO,
        /** A message for diagnosis only. */
        DEBUG
    }

    /**
     * Logs one message.
     *
     * @param message the text to log
     * @param priority the priority of the message
     * @param timestamp the time of the event in milliseconds since the epoch, or 0 for now
     * @param remoteAddress the address of the device the message is about, or null
     */
    void log(String message, LogPriority priority, long timestamp, InetAddress remoteAddress);
}
