/*
 * Builds an alert e-mail as a MIME multipart/mixed message and writes it, line by line, to a
 * BufferedWriter that carries SMTP message data, finishing with the lone dot that ends the data.
 * Callers first fill the alert fields through the setters and pass the recipients to
 * setAlertSettings, which sorts them into three lists by how much information they receive.
 * sendMail then writes the headers, the plain-text body, and either the profile report or base64
 * attachments, followed by the closing delimiter. The subject is built on first use and cached
 * until the node name or priority changes. Both send methods return 0 on success and -1 once any
 * exception has been traced.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *  Builds alert e-mails as MIME multipart messages and writes them
 *  to an SMTP connection.
 */
public class SMTPMsgPackager {

    public static final String LEFT_ANGLE_BRACKET  = "<";
    public static final String RIGHT_ANGLE_BRACKET = ">";

    private static final String MIME_CRLF                    ="\r\n";
    private static final String MIME_MULTIPART_SEPARATOR     = "DataSeparatorString";
    /**
     * The leading CRLF puts each part delimiter on its own line, even when the previous part's
     * content did not end with a line break.
     */
    private static final String MIME_MULTIPART_START         = MIME_CRLF+"--"+MIME_MULTIPART_SEPARATOR;
    /**
     * The closing delimiter adds a trailing "--" after the boundary, which marks the last part of
     * the multipart body.
     */
    private static final String MIME_MULTIPART_END         = MIME_CRLF+"--"+MIME_MULTIPART_SEPARATOR+"--";

    /**
     * A line holding only a dot tells the SMTP server that the message data has ended.
     */
    private static final String END_OF_MAIL                  = ".";
    private static final String MAIL_DATE                    = "Date: ";
    private static final String MAIL_FROM                    = "From: ";
    private static final String MAIL_TO                      = "To: ";
    private static final String MAIL_SUBJECT                 = "Subject: ";
    private static final String MAIL_MIME_VERSION            = "MIME-Version: 1.0";
    private static final String MAIL_CONTENT_TYPE_MULTIPART  = "Content-Type: multipart/mixed; boundary=\""+ MIME_MULTIPART_SEPARATOR + "\"";
    private static final String MAIL_CONTENT_TYPE_UTF8       = "Content-Type: text/plain; charset=\"UTF-8\"";
    /**
     * MessageFormat replaces {0} with the attachment's file name in sendFile.
     */
    private static final String MAIL_CONTENT_TYPE_APPLICATION= "Content-Type: application/octet-stream; file={0}";
    private static final String MAIL_CONTENT_ENCODING_BASE64 = "Content-transfer-encoding: base64";
    private static final String MAIL_CONTENT_DISPOSITION_ATTACHMENT = "Content-Disposition: attachment; filename=\"{0}\"";
    private static final String COMMA                       = ",";

    private static final String FAILING_HOST_IP              = "Host IP Address: ";
    private static final String FAILING_HOST_NAME            = "Host ID: ";
    private static final String FAILING_NODE_NAME            = "Node ID: ";
    private static final String ALERT_ERR_CODE               = "Event Error Code: ";
    private static final String ALERT_TIME                   = "Event occurred: ";
    private static final String ALERT_MSG                    = "Event Message: ";
    private static final String ALERT_USER_DATA              = "User-Supplied Information";
    private static final String ALERT_SUMMARY                = "Summary";
    private static final String ALERT_COMPONENT_TYPE         = "Component Type: ";
    private static final String ALERT_COMPONENT_LOCATION     = "Component Location: ";
    private static final String ALERT_PRIORITY               = "Event Priority: ";


    private String m_EmailTimeStamp;
    private InetAddress m_MailServerIP;
    private String m_FromAddressString;

    private String m_NodeName;
    private InetAddress m_FailingIP=null;
    private String m_AlertErrorCode;
    private long m_AlertTimeStamp;
    private String m_AlertTimeStampString;
    private String m_AlertMessage;
    /**
     * The default priority is read from Resource when the object is constructed, so it applies
     * until setAlertPriority is called.
     */
    private String m_AlertPriority=Resource.getString("ALERT_DEFAULT_SEVERITY");
    private String m_SenderContactInformation;
    private String m_ProfileReport;
    /**
     * A cached subject line; null means sendMIMEMultiPartHeader must rebuild it from the node name
     * and priority.
     */
    private String m_Subject;
    private String m_ComponentType;
    private String m_ComponentLocation;
    /**
     * addAttachmentFile only appends, and no method here removes entries, so attachments added
     * earlier are included again in later sends to level-102 recipients.
     */
    private Vector<File> m_AttachmentFiles = new Vector<File>();

    /**
     * These three lists are cleared and refilled by each call to setAlertSettings.
     */
    private Vector m_AllAlertSettings = new Vector();
    private Vector m_EmailOnlyAlertSettings = new Vector();
    private Vector m_IncludeProfileAlertSettings = new Vector();
    private Vector m_IncludeSupportAlertSettings = new Vector();

    public SMTPMsgPackager() {
    }

    public void setAlertErrorCode(String errorCode) {
        m_AlertErrorCode = errorCode;
    }

    public void setAlertMessage(String message) {
        m_AlertMessage = message;
    }

    public void setAlertPriority(String priority) {
        m_AlertPriority = priority;
        // The cached subject includes the priority, so it is cleared here and rebuilt on the next
        // send.
        m_Subject = null;
    }

    public void setAlertTimeStamp(long timeStamp) {
        m_AlertTimeStamp = timeStamp;
    }

    public long getAlertTimeStamp() {
        return m_AlertTimeStamp;
    }

    public void setAlertTimeStampString(String timeStampString) {
        m_AlertTimeStampString = timeStampString;
    }

    public void addAttachmentFile(File attachmentFile) {
        m_AttachmentFiles.addElement(attachmentFile);
    }

    public void setEmailTimeStamp(String timeStamp) {
        m_EmailTimeStamp = timeStamp;
    }

    public void setFailingIP(InetAddress ipAddress){
        m_FailingIP = ipAddress;
    }

    public void setFromAddressString(String smtpFromAddress) {
        // Enclose in <...>
        m_FromAddressString = LEFT_ANGLE_BRACKET + smtpFromAddress + RIGHT_ANGLE_BRACKET;
    }

    public void setMailServerIP(InetAddress mailServerIP) {
        m_MailServerIP = mailServerIP;
    }

    public void setNodeName(String name) {
        m_NodeName = name;
        m_Subject = null;
    }

    public void setComponentType(String componentType) {
        m_ComponentType = componentType;
    }

    public void setComponentLocation(String componentLocation) {
        m_ComponentLocation = componentLocation;
    }

    public void setProfileReport(String profileReport) {
        m_ProfileReport = profileReport;
    }

    public void setSenderContactInformation(String sci) {
        m_SenderContactInformation = sci;
    }

    /**
     * Joins every setting's destination in angle brackets with commas: destinations a and b give
     * "<a>,<b>", and an empty Vector gives "". Each element must be an SMTPAlertSetting, or the
     * cast throws.
     */
    public String getToAddressesString(Vector settings) {
        StringBuffer toAddrs = new StringBuffer();

        for( Iterator iter = settings.iterator(); iter.hasNext();) {
            String address = (String)((SMTPAlertSetting)iter.next()).getDestination();
            toAddrs.append(LEFT_ANGLE_BRACKET);
            toAddrs.append(address);
            toAddrs.append(RIGHT_ANGLE_BRACKET);
            // The comma goes only between entries, so the list never ends with a separator.
            if (iter.hasNext()) {
                 toAddrs.append(COMMA);
            }
        }
        return toAddrs.toString();
    }

    public String getFromAddressString() {
        return m_FromAddressString;
    }

    public InetAddress getMailServerIP() {
        return m_MailServerIP;
    }


    /**
     * The To header is taken from the e-mail-only list, so setAlertSettings must run first, or the
     * header names no recipients.
     */
    public int sendTestMail(BufferedWriter outwriter) {

        int result = 0;

        try {
            sendMIMEMultiPartHeader(outwriter, m_EmailOnlyAlertSettings);
            sendTestBody(outwriter);
            sendMIMETrailer(outwriter);
        } catch(Exception e) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "Failure sending test email message. " + e.toString());
                Trace.printStackTrace(79, e);
            }
            result = -1;
        }

        return result;
    }

    public String getAlertTimeStampString() {
        return m_AlertTimeStampString;
    }

    public int sendMail(BufferedWriter outwriter, Vector settings, int information) {

        int result = 0;
        // The iterator is created before any output is written; it is only consumed when
        // attachments are sent.
        Iterator iter = m_AttachmentFiles.iterator();

        try {
            sendMIMEMultiPartHeader(outwriter, settings);
            // The information level chooses the extras: 101 adds the profile report inside the
            // body, and 102 adds the attachment parts after it.
            sendBody(outwriter, information);

            // 102: recipients that also get the attached files
            if (information == 102) {
                while(iter.hasNext()) {
                    sendFile(outwriter, (File)iter.next());
                }
            }
            // The trailer is written at every level, so the message is closed even when it has no
            // attachments.
            sendMIMETrailer(outwriter);

        } catch(Exception e) {
            if (Trace.isTracing(79)) {
                Trace.println(79, "Failure sending email alert. " + e.toString());
                Trace.printStackTrace(79, e);
            }
            result = -1;
        }

        return result;
    }

    public Vector getAllAlertSettings() {
        return m_AllAlertSettings;
    }

    public Vector getEmailOnlyAlertSettings() {
        return m_EmailOnlyAlertSettings;
    }

    public Vector getIncludeProfileAlertSettings() {
        return m_IncludeProfileAlertSettings;
    }

    public Vector getIncludeSupportAlertSettings() {
        return m_IncludeSupportAlertSettings;
    }

    public void setAlertSettings(Vector settings) {

       Iterator iter = settings.iterator();
       SMTPAlertSetting currentSetting;

       // This stores the caller's own Vector, while the other three lists are cleared and
       // refilled. For example, settings at levels 101, 102 and 5 put one entry in each of the
       // profile, support and e-mail-only lists.
       m_AllAlertSettings = settings;
       m_IncludeProfileAlertSettings.removeAllElements();
       m_IncludeSupportAlertSettings.removeAllElements();
       m_EmailOnlyAlertSettings.removeAllElements();
       while(iter.hasNext()) {
           currentSetting = (SMTPAlertSetting)iter.next();
           // 101: include profile, 102: include support data, otherwise e-mail only
           if (currentSetting.getInformationToInclude() == 101) {
                   m_IncludeProfileAlertSettings.addElement(currentSetting);
           } else if (currentSetting.getInformationToInclude() == 102) {
                m_IncludeSupportAlertSettings.addElement(currentSetting);
           } else {
                m_EmailOnlyAlertSettings.addElement(currentSetting);
           }
       }
   }


    /**
     * Writes line, followed by CRLF
     */
    private void sendln(BufferedWriter outwriter, String s) throws IOException {
        // Flushing after every line pushes each line to the connection at once. An IOException
        // here propagates up to sendMail or sendTestMail, which turn it into -1.
        outwriter.write(s+MIME_CRLF);
        outwriter.flush();
    }

    private void sendTestBody(BufferedWriter outwriter) throws IOException {
        sendln(outwriter, MIME_MULTIPART_START);
        sendln(outwriter, MAIL_CONTENT_TYPE_UTF8);
        // Because sendln appends its own CRLF, this writes two line breaks, and the blank line
        // separates the part header from the part content.
        sendln(outwriter, MIME_CRLF);
        sendln(outwriter, FAILING_NODE_NAME + m_NodeName);
        sendln(outwriter, ALERT_TIME + m_AlertTimeStampString);
        sendln(outwriter, ALERT_MSG + m_AlertMessage);

        sendln(outwriter, MIME_CRLF);
    }

    private void sendBody(BufferedWriter outwriter, int information) throws IOException {
        StringBuffer buffer = new StringBuffer();
        // A null alert message makes the StringTokenizer constructor throw NullPointerException,
        // which sendMail catches and reports as -1.
        StringTokenizer tokens = new StringTokenizer(m_AlertMessage, "\t", false);
        StringTokenizer tokens2;

        sendln(outwriter, MIME_MULTIPART_START);
        sendln(outwriter, MAIL_CONTENT_TYPE_UTF8);

        sendln(outwriter, MIME_CRLF);

        sendSenderContact(outwriter);

        sendln(outwriter, ALERT_SUMMARY);
        sendln(outwriter, FAILING_NODE_NAME + m_NodeName);
        // Without a failing address, the IP line is sent with no value, and the host line shows a
        // resource text instead.
        if( m_FailingIP == null ){
          sendln(outwriter, FAILING_HOST_IP ); // no host address to report
          sendln(outwriter, FAILING_HOST_NAME + Resource.getString("NETWORKED_ATTACHED") );
        } else {
          sendln(outwriter, FAILING_HOST_IP + m_FailingIP.getHostAddress() );
          // getHostName may perform a reverse name lookup, which can delay sending.
          sendln(outwriter, FAILING_HOST_NAME + m_FailingIP.getHostName() );
        }
        sendln(outwriter, ALERT_ERR_CODE + m_AlertErrorCode);
        sendln(outwriter, ALERT_TIME + m_AlertTimeStampString);

        // Tabs are dropped, and the remaining text is split on newlines. For example, "a\tb\nc"
        // becomes "ab\nc", which is sent as "Event Message: ab" followed by a line "c". A message
        // with no tokens produces no message line.
        while (tokens.hasMoreTokens()) {
            buffer.append(tokens.nextToken());
        }
        tokens2 = new StringTokenizer(buffer.toString(), "\n", false);
        if (tokens2.hasMoreTokens()) {
            sendln(outwriter, ALERT_MSG + tokens2.nextToken());
        }
        while (tokens2.hasMoreTokens()) {
            sendln(outwriter, tokens2.nextToken());
        }

        sendln(outwriter, ALERT_PRIORITY + m_AlertPriority);
        sendln(outwriter, ALERT_COMPONENT_TYPE + m_ComponentType);
        sendln(outwriter, ALERT_COMPONENT_LOCATION + m_ComponentLocation);

        // 101: recipients that also get the profile report
        if (information == 101) {
            sendln(outwriter, MIME_CRLF);
            sendProfile(outwriter);
        }

    }

    private void sendMIMEMultiPartHeader(BufferedWriter outwriter, Vector settings)
                                        throws IOException {

        // The subject pattern comes from Resource, with argument 0 as the node name and 1 as the
        // priority; the result is cached for later sends.
        if (m_Subject == null) {
            Object[] args = new Object[2];
            args[0] = m_NodeName;
            args[1] = m_AlertPriority;
            m_Subject = MessageFormat.format(Resource.getString("EMAIL_SUBJECT_LINE"), args);
        }
        sendln(outwriter, MAIL_MIME_VERSION);
        sendln(outwriter, MAIL_SUBJECT + m_Subject);
        sendln(outwriter, MAIL_TO + getToAddressesString(settings));
        sendln(outwriter, MAIL_FROM + m_FromAddressString);
        sendln(outwriter, MAIL_DATE + m_EmailTimeStamp);

        sendln(outwriter, MAIL_CONTENT_TYPE_MULTIPART);

        // A blank line ends the message headers, so the first part delimiter starts the body.
        sendln(outwriter, MIME_CRLF);
    }

    private void sendProfile(BufferedWriter outwriter) throws IOException {
        // A null or empty report writes nothing, not even a blank line.
        if (m_ProfileReport != null && !m_ProfileReport.equals("")) {
            sendln(outwriter, m_ProfileReport);
        }
    }

    private void sendMIMETrailer(BufferedWriter outwriter) throws IOException {
        sendln(outwriter, MIME_MULTIPART_END);
        sendln(outwriter,END_OF_MAIL);       // Tell the server we're done
    }

    private void sendFile(BufferedWriter outwriter, File attachmentFile) throws IOException {

        Object[] args = new Object[1];
        args[0] = attachmentFile.getName();

        sendln(outwriter, MIME_MULTIPART_START);

        sendln(outwriter, MessageFormat.format(MAIL_CONTENT_TYPE_APPLICATION, args));
        sendln(outwriter, MessageFormat.format(MAIL_CONTENT_DISPOSITION_ATTACHMENT, args));
        sendln(outwriter, MAIL_CONTENT_ENCODING_BASE64);
        sendln(outwriter, MIME_CRLF);

        // No closing delimiter is written here, because the next part delimiter or the trailer
        // from sendMIMETrailer follows this content.
        Base64MIMEEncoder.encode(attachmentFile, outwriter);
    }

    private void sendSenderContact(BufferedWriter outwriter) throws IOException {
        // The "User-Supplied Information" heading and its text appear only when contact
        // information has been set and is non-empty.
        if (m_SenderContactInformation != null && !m_SenderContactInformation.equals("")) {
          sendln(outwriter, ALERT_USER_DATA );
          sendln(outwriter, m_SenderContactInformation);
        }
    }

}
