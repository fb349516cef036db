package zaltevo.logger.unix;

import zaltevo.dmv.pm.PMUtilities;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Sends log messages via UDP to a syslog server so they can be written out via the standard syslog configuration.
 *
 */
public class UNIXSyslog implements SystemLoggerV2
{
    /**
     * Severity constants for use with log messages.
     * Source: RFC 3164.
     */
    private static final int SEVERITY_EMERGENCY = 0;
    private static final int SEVERITY_ALERT = 1;
    private static final int SEVERITY_CRITICAL = 2;
    private static final int SEVERITY_ERROR = 3;
    private static final int SEVERITY_WARNING = 4;
    private static final int SEVERITY_NOTICE = 5;
    private static final int SEVERITY_INFO = 6;
    private static final int SEVERITY_DEBUG = 7;

    /**
     *     The maximum length of the syslog tag.
     */
    private static final int MAX_TAG_LENGTH = 32;

    /**
     *     Max length of the entire syslog message (including header)
     */
    private static final int MAX_MESSAGE_LENGTH = 1024;

    /**
     *      The character set we use for encoding strings into byte[] to send
     *      over the wire to the syslog receiver.
     */
    private static final String CHARSET_NAME = "US-ASCII";

    /**
     *     Facility code for use with log messages (sort of like a log file)
     */
    private int m_Facility;

    /**
     * Name of the application that is logging messages
     */
    private String m_Tag;

    /**
     *     The address of the syslog receiver.  Contains the IP address and port
     *      number to send messages to
     */
    private InetSocketAddress m_Receiver;

    /**
     *     The socket we will use to send the messages
     */
    private DatagramSocket m_Socket;

    /**
     *     Constructor.
     *      Sets up various privates needed to send the message.
     *
     *     @param receiver The address of the syslog receiver
     *     @param facility The facility code for use with log entries.
     *     @param tag The name of the application generating the messages.
     */
    public UNIXSyslog(InetSocketAddress receiver, int facility, String tag) throws UNIXSyslogException
    {
        m_Receiver = receiver;
        m_Facility = facility;

        // The tag must not be null. A tag longer than 32 characters keeps only its first 32; for
        // example, a 40-character tag loses its last 8.
        if (tag.length() > MAX_TAG_LENGTH)
        {
            Trace.println(46, Level.WARNING, "Truncating " +
                "syslog tag \"{0}\" to {1} characters.", tag, MAX_TAG_LENGTH);
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }
        m_Tag = tag;

        // The socket is not bound to a fixed local port, so several instances can coexist. A
        // failure is rethrown as UNIXSyslogException with a localized message.
        try
        {
            // Construct the socket with an ephemeral port picked by the OS
            m_Socket = new DatagramSocket();
        }
        catch (SocketException e) {
            String message = MessageFormat.format(Resource.getString(
                "ERROR_UDP_SOCKET"), e.getMessage());
            throw new UNIXSyslogException(message, e);
        }
    }

    /**
     * Handles shutting the object down. Currently handles closing the socket.
     */
    public void shutdown()
    {
        if (m_Socket != null)
        {
            // After close, later sends fail inside sendMessage and are only traced, never thrown
            // to the caller.
            m_Socket.close();
        }
    }

    /**
     * Logs a message to the syslog servers.
     * @param message the message to log.
     * @param logLevel the level to log the message as.
     */
    @Override
    public void log(String message, int logLevel)
    {
        // Call the "real" log method
        log(message, PMUtilities.convertIntToLogPriority(logLevel), 0, null);
    }

    /**
     * Logs a message to the syslog servers.
     * @param message the message to log.
     * @param priority the priority to log the message as, mapped into a syslog severity.
     * @param timestamp time when the event occurred in milliseconds, or zero for the current time
     * @param remoteAddress IP address of the sender of the message (e.g. if forwarding on messages
     * from a storage array), may be null for none.
     */
    @Override
    public synchronized void log(String message, LogPriority priority, long timestamp, InetAddress remoteAddress)
    {
        //
        // Don't forget that syslog messages may not contain line breaks, so
        // if we have line breaks, we are going to need to split it up into multiple
        // syslog messages...
        //

        // Split on - escaped (i.e. taken literally) character class
        // - that means look for a \ and then a n or a r
        for(String currMessage: message.split("[\\n\\r]"))
        {
            // Each line becomes its own datagram with the same severity. Empty pieces from "\r\n"
            // pairs or blank lines are skipped; for example, "a\r\nb" sends "a" and "b". The
            // method is synchronized, so one caller's lines go out without another caller's lines
            // between them.
            if (currMessage.length() != 0)
            {
                // With a zero timestamp, each piece reads the clock separately, so pieces of one
                // message can carry different seconds.
                sendMessage(currMessage, getSeverity(priority), timestamp, remoteAddress);
            }
        }
    }


    /**
     *     Sends the actual message data to the syslog server
     *
     *     @param message The message we want to send
     *     @param severity The severity of the message. See constants at top of class
     *     @param timestamp time when the event occurred, or zero for the current time
     *     @param remoteAddress IP address of the sender of the message (e.g. if forwarding on messages
     *     from a storage array), may be null for none.
     */
    private void sendMessage(String message, int severity, long timestamp, InetAddress remoteAddress)
    {
        String realMessage = buildMessage(severity, timestamp, remoteAddress, message);

        byte[] buffer = null;

        try
        {
            // US-ASCII gives one byte per character, with non-ASCII characters sent as '?'. The
            // 1024-character cap in buildMessage is therefore also a 1024-byte cap.
            buffer = realMessage.getBytes(CHARSET_NAME);
        } catch (UnsupportedEncodingException uee)
        {
            // Chances are we're never going to hit this because the java
            // spec says that all implementations must support US-ASCII...
            // But just to be safe, we won't stop execution...we'll just
            // log the exception and not send the message...
            Trace.printStackTrace(46, Level.WARNING, uee);
            return;
        }

        // Build the packet to make the datagram
        try
        {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length, m_Receiver);
            // Any send failure, including on a closed socket, is traced and swallowed. The message
            // is lost, and logging never throws to the caller.
            m_Socket.send(packet);
        } catch(Exception e)
        {
            // Something went wrong and we couldn't send the message. Since we're just logging here we won't
            // rethrow, just log the exception
            // TODO: Could get into trouble here if the receiver gives us trouble...e.g.
            // network goes off line...need to give some kind of notification after some time
            // during which we can't send messages
            Trace.println(46, Level.WARNING,
                "Unable to send syslog message \"{0}\" to receiver {1}.",
                message, m_Receiver.toString());
            Trace.printStackTrace(46, Level.WARNING, e);
        }
    }

    /**
     *     Builds the actual message including the syslog header.
     *      See RFC 3164 for the format of the header.
     *      Since we're sending over UDP no need for a length
     *
     *     @param severity the severity of the message
     *     @param timestamp time when the event occurred, or zero for the current time
     *     @param remoteAddress IP address of the sender of the message (e.g. if forwarding on messages
     *     from a storage array), may be null for none.
     *     @param message The message to actually send
     */
    private String buildMessage(int severity, long timestamp, InetAddress remoteAddress, String message)
    {
        StringBuilder buf = new StringBuilder();
        // The line is laid out as "<PRI>TIMESTAMP HOSTNAME TAG: message", for example "<12>Mar  5
        // 14:03:07 HOST app: disk ok".
        buf.append("<");  // Start of pri field
        buf.append(getPriorityCode(m_Facility, severity));
        buf.append(">");  // End of pri field

        buf.append(getTimestampString(timestamp));
        buf.append(" ");
        buf.append(getHostnameString(remoteAddress));
        buf.append(" ");

        buf.append(m_Tag);
        buf.append(": ");
        buf.append(message);

        // Make sure the message isn't longer than the maximum syslog message length
        if (buf.length() > MAX_MESSAGE_LENGTH)
        {
            // The cap applies to the whole line, header included. A long hostname or tag leaves
            // less room, and it is the tail of the message that gets cut.
            Trace.println(46, Level.WARNING,
                "Truncating message \"{0}\" to {1} characters.",
                buf.toString(), MAX_MESSAGE_LENGTH);
            buf.setLength(MAX_MESSAGE_LENGTH);
        }

        return buf.toString();
    }

    /**
     * Returns the priority field i.e. the PRI part (<xxxx>)
     *
     */
    private int getPriorityCode(int facility, int severity)
    {
        // Facility sits above the low three severity bits; for example, facility 1 and severity 4
        // give 1*8+4 = 12. Severity must stay within 0..7 or it spills into the facility.
        return (facility * 8 + severity);
    }

    /**
     *     Returns the correct timestamp string for the TIMESTAMP field in the syslog header
     *     conforming to RFC3164. Giving a timestamp of zero uses the current time.
     *     See section 4.1.2 of RFC 3164 to define the format.
     */
    private String getTimestampString(long timestamp)
    {
        // Month abbreviation, space-padded day of month, then the time
        SimpleDateFormat dateFormatter = new SimpleDateFormat("MMM ", Locale.US);

        Date sourceDate;

        if (timestamp == 0)
        {
            sourceDate = new Date();
        } else
        {
            sourceDate = new Date(timestamp);
        }

        StringBuilder timestampStr = new StringBuilder();

        // Locale.US keeps English month abbreviations whatever the default locale is. The time
        // zone is the JVM default.
        timestampStr.append(dateFormatter.format(sourceDate));

        dateFormatter.applyPattern("d");

        String formattedDate = dateFormatter.format(sourceDate);

        // Days 1 to 9 get a leading space, so the day is always two characters, as in "Mar  5
        // 14:03:07" versus "Mar 15 14:03:07".
        if (formattedDate.length() == 1)
        {
            timestampStr.append(" ");
        }

        timestampStr.append(formattedDate);

        dateFormatter.applyPattern(" HH:mm:ss");

        timestampStr.append(dateFormatter.format(sourceDate));

        return timestampStr.toString();
    }

    /**
     *     Returns the HOSTNAME field of the syslog header conforming to RFC 3164
     *     Essentially says if we don't know the original host it was from
     *     send up the local IP, otherwise use the remote host address
     *
     *     @param remoteAddress Address of the host the message came from or null if we don't know
     *     the original source
     *
     *     @return the IP address of the host as a string.
     */
    private String getHostnameString(InetAddress remoteAddress)
    {
        String hostname;
        // The field carries an IP address in text form, not a host name. When no remote address is
        // given, the local host's address is used.
        if (remoteAddress == null)
        {
            try
            {
                hostname = InetAddress.getLocalHost().getHostAddress();
            } catch (UnknownHostException uhe)
            {
                // Shouldn't happen. Also, we're deviating from the RFC here
                // because we either have to provide a non-blank hostname (i.e. the source Address of
                // the packet) or we can't put it in the RFC packet,
                // we'll just have to admit we don't know where it came from...
                Trace.printStackTrace(46, Level.WARNING, uhe);
                // On failure, the field holds a localized placeholder string instead of an
                // address.
                hostname = Resource.getString("UNKNOWN_ADDRESS");
            }
        }
        else
        {
            // Our forwarding case where we know the original address
            hostname = remoteAddress.getHostAddress();
        }

        return hostname;
    }

    /**
     * Translates a log priority into a syslog severity.
     * @param priority the priority of the log event.
     */
    private int getSeverity(LogPriority priority)
    {
        int severity;

        // Only CRITICAL, WARNING, INFO and DEBUG map directly; anything else is traced and sent
        // with warning severity.
        switch(priority)
        {
        case CRITICAL:
            severity = SEVERITY_CRITICAL;
            break;
        case WARNING:
            severity = SEVERITY_WARNING;
            break;
        case INFO:
            severity = SEVERITY_INFO;
            break;
        case DEBUG:
            severity = SEVERITY_DEBUG;
            break;
        default:
            Trace.println(46, Level.WARNING, "Syslog: Unknown priority level {0}.", priority);
            severity = SEVERITY_WARNING;
            break;
        }

        return severity;
    }
}
