package zaltevo.dmv;

import zaltevo.shared.AlertInfoV4.AlertPriority;
import zaltevo.shared.SystemLoggerV2.LogPriority;
import zaltevo.trace.Trace;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;

/**
 * A utility class for handling alert-related capabilities.
 */
public class AlertUtilities
{
    // -----------------------------------------------------------------------
    // Allow only static methods, so make the constructor private.
    // -----------------------------------------------------------------------
    
    private AlertUtilities()
    {
        // Do nothing.
    }
    
    
    // --------------
    // Public Methods
    // --------------

    /**
     * Gets the English display string for an alert priority enumerated value.
     *
     * @param alertPriority the alert priority enumerated value for which to get
     * a string.
     *
     * @return the corresponding string.
     */
    public static String getAlertPriorityEnglishString(AlertPriority alertPriority)
    {
        // Since the string is used in the log, we always want to use
        // the English version.
        Resource.lockForLocale(Locale.ENGLISH);
        // The lookup is made between lockForLocale and unlock, so log text is English whatever the
        // UI locale.
        String s = Resource.getString(
              "ALERT_PRIORITY_" + alertPriority.name());
        Resource.unlock();
        
        // An empty result is treated as a missing key. The assert fires only when assertions are
        // enabled; otherwise the warning is traced and the UNKNOWN string is used.
        if (s.length() == 0)
        {
            assert false;
            
            Trace.println(
                43,
                Level.WARNING,
                "No string defined for alert priority {0}.",
                alertPriority);
            
            Resource.lockForLocale(Locale.ENGLISH);
            s = Resource.getString("ALERT_PRIORITY_UNKNOWN");
            Resource.unlock();
        }
        
        return s;
    }
    
    /**
     * Converts a string to an AlertPriority enum assuming that the string
     * was produced by getAlertPriorityEnglishString after ignoring the case.
     * 
     * @param priorityString the string that was produced by
     *                       getAlertPriorityEnglishString after ignoring the case.
     * 
     * @returns The AlertPriority if all is well, null otherwise.
     */
    public static AlertPriority convertEnglishStringToAlertPriority(String priorityString)
    {
        AlertPriority ap = null;

        // Each constant's English string is compared ignoring case, and the first match wins. A
        // null or unmatched input returns null and is traced.
        for (AlertPriority a : AlertPriority.values())
        {
            String s = getAlertPriorityEnglishString(a);
            
            if (s.equalsIgnoreCase(priorityString))
            {
                ap = a;
                break;
            }
        }
        
        if (ap == null) {
            Trace.println(43, Level.WARNING, 
                          "Unable to convert priorityString \"{0}\" to alert priority.", priorityString);
        }
            
        return ap;
    }
    
    /**
     * Gets the string for the specified alert info.
     *
     * @param eventName the name of the event for which to get the string.
     * @param pathName the name of the path for which to get the string.
     * @param alertPriority the alert priority for which to get the string.
     * @param message the message for the alert.
     *
     * @return the corresponding string.
     */
    public static String getAlertMessage(
        String eventName,
        String pathName,
        AlertPriority alertPriority,
        String message)
    {
        String prioString =
            getAlertPriorityEnglishString(alertPriority);
        // Only the resource pattern is parsed for placeholders. The arguments fill {0} to {3} in
        // this order: event, path, priority, message.
        return MessageFormat.format(
            Resource.getString("ALERT_LOG_STRING"),
            eventName,
            pathName,
            prioString,
            message);
    }
    

    /**
     * Gets a corresponding system logger log priority value for the specified
     * alert priority. If the specified alert priority is not recognized, "CRITICAL"
     * will be returned.
     * 
     * @param alertPriority the alert priority for which to get a system 
     * logger log priority.
     * 
     * @return the corresponding system logger log priority.
     */
    public static LogPriority getLogPriority(
            AlertPriority alertPriority)
    {
        LogPriority logPriority;
        
        // A null priority throws NullPointerException here. A constant without a case is traced
        // and mapped to CRITICAL.
        switch (alertPriority)
        {
        case CRITICAL:
            logPriority = LogPriority.CRITICAL;
            break;
        case WARNING:
            logPriority = LogPriority.WARNING;
            break;
        case INFO:
            logPriority = LogPriority.INFO;
            break;
        case DEBUG:
            logPriority = LogPriority.DEBUG;
            break;
        default:
            Trace.println(46, Level.WARNING,
                "Unknown alert priority {0}.", alertPriority);
            
            logPriority = LogPriority.CRITICAL;
            break;
        }
        
        return logPriority;
    }
}
