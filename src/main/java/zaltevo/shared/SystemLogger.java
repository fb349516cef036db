package zaltevo.shared;

/**
 * A destination for system log messages (console, trace, syslog, event log).
 * The integer level is the legacy syslog priority code: 3 for errors, 6 for information.
 */
public interface SystemLogger
{
    /**
     * Logs one message.
     *
     * @param message the text to log
     * @param logLevel the syslog priority code of the message (3 error, 6 information)
     */
    void log(String message, int logLevel);
}
