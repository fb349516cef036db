package zaltevo.logger.unix;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.trace.Trace;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Utility class for working with syslog utilities.  In general, just use the first method,
 * createUserSpecifiedSyslogClients. This will return a set of UNIXSyslog clients based solely on what the user
 * specified using the system preferences/privileges dialog
 *
 */
public class SyslogUtilities
{
    /**
     * Private constructor....
     */
    private SyslogUtilities()
    {
    }

    /**
     * Creates a list of UNIXSyslog objects based solely on the user's preferences for
     * syslog receivers that was entered using the system preferences/privileges dialog. Will
     * create a UNIXSyslog client for each valid receiver.
     * NOTE: The real trick here is that the list returned could conceivably 
     * be empty if the user hasn't specified any addresses.
     *
     * @return A List of UNIXSyslog objects.
     */
    public static List<UNIXSyslog> createUserSpecifiedSyslogClients()
    {
        // Receivers come from the user's saved preferences. With none set, the loop does nothing
        // and an empty list is returned, never null.
        List<InetSocketAddress> syslogReceivers = PMUtilities.getSyslogReceiverAddresses();

        List<UNIXSyslog> syslogClients = new ArrayList<UNIXSyslog>();

        for(InetSocketAddress currReceiver: syslogReceivers)
        {

            UNIXSyslog currClient = createSyslogClient(currReceiver);
            // A receiver whose client cannot be created is left out, so one bad address does not
            // stop the others being used.
            if (currClient != null)
            {
                syslogClients.add(currClient);
            }
        }

        return syslogClients;
    }

    /**
     * Create a syslog client for a single syslog receiver
     *
     * @param receiver The address we want to use for a syslog sender
     *
     * @return A UNIXSyslog object destined for use with receiver
     */
    public static UNIXSyslog createSyslogClient(InetSocketAddress receiver)
    {
        // Stays null if construction fails, so callers of this method must check for null.
        UNIXSyslog syslogClient = null;
        try
        {
            syslogClient = new UNIXSyslog(receiver,
                PMUtilities.getSyslogFacility(),
                PMUtilities.getSyslogTag());
        } catch (UNIXSyslogException u)
        {
            // We can't recover from this, so we'll log the error
            // and just not include this one in our initial list...
            Trace.println(46, Level.WARNING,
                "Unable to create syslog client for receiver {0}.",
                receiver.toString());
            // The failure is only traced, not rethrown.
            Trace.printStackTrace(46, Level.WARNING, u);
        }

        return syslogClient;
    }
}
