/*
 * Delivers one alert by e-mail on its own thread. run sorts the packager's recipient settings into
 * three groups, adds the profile report or support bundle only when some group needs it, then
 * drives one SMTPSession through greeting, HELO, one MAIL/RCPT/DATA transaction per non-empty
 * group, and QUIT. The array node's per-destination timestamps are read to decide who is due for
 * the extra information, and are advanced to the alert time once such a message is accepted.
 * Failures are fired as DMVLogEvents on the AlertManager. A refused group is reset, so the later
 * groups are still sent.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.pm.PMUtilities;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Sends one alert by e-mail: opens an SMTP session to the mail server of the packager on port
 * 25 and sends one message per recipient group (event only, event plus the array profile,
 * event plus the array's support data). A recipient whose notification frequency has not yet
 * elapsed since it last got the extra information gets the event-only message instead.
 * Failures are reported to the AlertManager's log listeners as DMVLogEvents (10 socket, 11
 * stream, 13 timeout, 14 command not accepted, 6 message refused).
 */
public class SMTPNotifyThread extends Thread
{
	/** Milliseconds allowed for connecting to the mail server. */
	static final int CONNECT_TIMEOUT = 30000;
	/** Milliseconds allowed for each reply of the mail server. */
	static final int READ_TIMEOUT = 120000;

	/**
	 * Commands and the message text are written in one of AlertManager's charsets, and server
	 * replies are decoded with another.
	 */
	private static final Charset WIRE_CHARSET = Charset.forName(AlertManager.UTF_DASH_8_STR);
	private static final Charset REPLY_CHARSET = Charset.forName(AlertManager.ISO_LATIN_STR);

	private SMTPMsgPackager m_Packager;
	private AlertManager m_AlertManager;
	private SADeviceNode m_Node;
	private AlertInfo m_AlertInfo;

	/**
	 * Constructs the thread for one alert.
	 * @param packager the alert message with its sender, mail server and recipients
	 * @param alertManager where failures are reported
	 * @param node the array the alert is about, or null for other nodes
	 * @param alertInfo the alert, for its profile text
	 */
	public SMTPNotifyThread(SMTPMsgPackager packager, AlertManager alertManager,
		SADeviceNode node, AlertInfo alertInfo)
	{
		super("SMTPNotifyThread");
		m_Packager = packager;
		m_AlertManager = alertManager;
		m_Node = node;
		m_AlertInfo = alertInfo;
	}

	/**
	 * Sends the alert; errors end in a DMVLogEvent, never in an exception.
	 */
	public void run()
	{
		// A missing or non-positive alert time falls back to now, so the frequency check and the
		// stored timestamps always have a real time.
		long alertTime = m_Packager.getAlertTimeStamp();
		if (alertTime <= 0L) {
			alertTime = System.currentTimeMillis();
		}

		// Sort the recipients by what they get this time.
		Vector eventOnly = new Vector(m_Packager.getEmailOnlyAlertSettings());
		Vector withProfile = new Vector();
		Vector withSupport = new Vector();
		// With no array node there are no timestamps, so sortByFrequency finds every profile and
		// support recipient due.
		Hashtable lastSent = (m_Node == null) ? null : m_Node.getEmailAttachmentTimeStamps();
		sortByFrequency(m_Packager.getIncludeProfileAlertSettings(), withProfile, eventOnly, lastSent, alertTime);
		sortByFrequency(m_Packager.getIncludeSupportAlertSettings(), withSupport, eventOnly, lastSent, alertTime);

		if (withProfile.size() > 0) {
			m_Packager.setProfileReport(m_AlertInfo.getProfile());
		}
		if (withSupport.size() > 0) {
			// If no bundle is found, the support group is still mailed, just without the
			// attachment.
			File bundle = findSupportBundle();
			if (bundle != null) {
				m_Packager.addAttachmentFile(bundle);
			}
		}

		SMTPSession session = null;
		try {
			session = SMTPSession.open(m_Packager.getMailServerIP());
			session.hello(InetAddress.getLocalHost().getHostName());
			sendGroup(session, eventOnly, SMTPAlertSetting.EVENT_ONLY);
			// Timestamps advance only when the server accepted that group's message and the alert
			// concerns an array. A failed group is therefore retried at the next alert.
			if (sendGroup(session, withProfile, SMTPAlertSetting.EVENT_AND_PROFILE) && m_Node != null) {
				m_Node.updateTimestamps(withProfile, alertTime);
			}
			if (sendGroup(session, withSupport, SMTPAlertSetting.EVENT_AND_SUPPORT) && m_Node != null) {
				m_Node.updateTimestamps(withSupport, alertTime);
			}
			session.quit();
		} catch (SMTPReplyException sre) {
			Trace.println(43, Level.SEVERE, "SMTPNotifyThread: {0}", sre.getMessage());
			report(sre.getMessage(), sre.isUnknownCommand() ? 14 : 6);
		} catch (SocketTimeoutException ste) {
			Trace.printStackTrace(43, Level.SEVERE, ste);
			report(ste.toString(), 13);
		} catch (SMTPConnectException sce) {
			Trace.printStackTrace(43, Level.SEVERE, sce);
			report(sce.getMessage(), 10);
		} catch (UnknownHostException uhe) {
			Trace.printStackTrace(43, Level.SEVERE, uhe);
			report(uhe.toString(), 10);
		} catch (IOException ioe) {
			Trace.printStackTrace(43, Level.SEVERE, ioe);
			report(ioe.toString(), 11);
		} finally {
			if (session != null) {
				// The socket is closed here in every case, including after a successful QUIT or a
				// failure partway through the session.
				session.close();
			}
		}
	}

	/**
	 * Sends one message to the recipients of a group. A recipient the server refuses is
	 * reported and left out; when no recipient is accepted the transaction is reset.
	 * @return true when the message was accepted by the server
	 */
	private boolean sendGroup(SMTPSession session, Vector recipients, int information)
		throws IOException
	{
		// An empty group sends nothing and returns false, so no timestamps are touched for it.
		if (recipients.size() == 0) {
			return false;
		}
		StringWriter text = new StringWriter();
		BufferedWriter textWriter = new BufferedWriter(text);
		// The whole message is formatted before the transaction starts. A formatting failure is
		// reported with the group's addresses and sends no MAIL command.
		if (m_Packager.sendMail(textWriter, recipients, information) != 0) {
			report(m_Packager.getToAddressesString(recipients), 11);
			return false;
		}
		try {
			session.mailFrom(m_Packager.getFromAddressString());
			int accepted = 0;
			for (Iterator it = recipients.iterator(); it.hasNext();) {
				String address = (String)((SMTPAlertSetting)it.next()).getDestination();
				// A refused RCPT is reported and skipped without an exception. For example, with
				// three recipients of which one is refused, DATA still goes to the other two.
				String refusal = session.recipient(address);
				if (refusal == null) {
					accepted++;
				} else {
					report(refusal, 6);
				}
			}
			if (accepted == 0) {
				// RSET clears the MAIL FROM so the session can start the next group's transaction.
				session.reset();
				return false;
			}
			session.data(text.toString());
			return true;
		} catch (SMTPReplyException sre) {
			// A refused message does not stop the other groups.
			report(sre.getMessage(), sre.isUnknownCommand() ? 14 : 6);
			// If this reset itself fails, its exception leaves sendGroup and ends the whole
			// session in run's handlers.
			session.reset();
			return false;
		}
	}

	/**
	 * Puts each setting into "due" when its notification frequency has elapsed since it last
	 * got the extra information (or it never got it), otherwise into "notDue".
	 */
	private static void sortByFrequency(Vector settings, Vector due, Vector notDue,
		Hashtable lastSent, long now)
	{
		for (Iterator it = settings.iterator(); it.hasNext();) {
			SMTPAlertSetting setting = (SMTPAlertSetting)it.next();
			// Settings are matched to timestamps by their destination address. A recipient never
			// sent extra information, or one with a notification frequency of zero or less, is
			// always due.
			Object last = (lastSent == null) ? null : lastSent.get(setting.getDestination());
			if (last == null || setting.getNotificationFrequency() <= 0
				|| now - ((Long)last).longValue() >= setting.getDelayInSeconds() * AlertManager.MILLISECOND_MULTIPLIER) {
				due.addElement(setting);
			} else {
				notDue.addElement(setting);
			}
		}
	}

	/**
	 * Returns the array's automatically collected support bundle, or null when there is none.
	 */
	private File findSupportBundle()
	{
		if (m_Node == null) {
			return null;
		}
		try {
			// The bundle directory is an array preference keyed by the node's world-wide name (hex
			// converted to bytes) and a key adjusted to the device version by DmvUtilities.
			Object directory = PreferenceStore.getArrayPreference(
				BytesToHexString.getByteArray(m_Node.getWorldWideName()),
				DmvUtilities.replaceWithDeviceVersion(m_Node, "zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR"));
			if (directory == null || !new File(directory.toString()).isDirectory()) {
				return null;
			}
			String name = PMUtilities.getAutoSupportBundleCollectionFile(directory.toString(), m_Node);
			// An empty name from PMUtilities means no bundle has been collected. Any exception
			// during the lookup likewise yields null, so a bundle problem never stops the mail.
			if (name.length() == 0) {
				return null;
			}
			return new File(directory.toString(), name);
		} catch (Exception e) {
			Trace.printStackTrace(43, Level.WARNING, e);
			return null;
		}
	}

	private void report(String description, int code)
	{
		// Every failure report goes through here, with this thread's AlertManager as the event
		// source.
		m_AlertManager.fireDMVLogEvent(new DMVLogEvent(m_AlertManager, description, code));
	}

	/**
	 * A reply of the mail server other than the one expected at a stage of the session.
	 */
	static class SMTPReplyException extends IOException
	{
		private static final long serialVersionUID = 1L;
		private final int m_Stage;
		private final String m_Code;

		SMTPReplyException(int stage, String code, String reply)
		{
			super(reply);
			m_Stage = stage;
			m_Code = code;
		}

		/** The session stage (AlertManager.SMTP_* stage constants) the reply came at. */
		int getStage()
		{
			return m_Stage;
		}

		/** True for the 5xx replies that mean the command was not understood. */
		boolean isUnknownCommand()
		{
			// Only the first two characters of the reply code are compared with
			// AlertManager.SMTP_RC_500, so a whole band of codes counts as unknown-command, not
			// just that one.
			return m_Code.startsWith(AlertManager.SMTP_RC_500.substring(0, 2));
		}
	}

	/**
	 * The connection to the mail server could not be opened.
	 */
	static class SMTPConnectException extends IOException
	{
		private static final long serialVersionUID = 1L;

		SMTPConnectException(String message, Throwable cause)
		{
			super(message, cause);
		}
	}

	/**
	 * A plain SMTP client session (RFC 5321, HELO, no extensions) on a socket. Used by this
	 * thread and by SMTPTestNotifyThread.
	 */
	static class SMTPSession
	{
		private Socket m_Socket;
		private BufferedReader m_Reader;
		private BufferedWriter m_Writer;

		private SMTPSession(Socket socket) throws IOException
		{
			m_Socket = socket;
			m_Reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), REPLY_CHARSET));
			m_Writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), WIRE_CHARSET));
		}

		/**
		 * Connects to the mail server on the SMTP port and reads its greeting.
		 */
		static SMTPSession open(InetAddress server) throws IOException
		{
			Socket socket = new Socket();
			try {
				// The connect uses CONNECT_TIMEOUT. After that every read waits at most
				// READ_TIMEOUT before readLine throws SocketTimeoutException.
				socket.connect(new InetSocketAddress(server, AlertManager.SMTP_PORT), CONNECT_TIMEOUT);
				socket.setSoTimeout(READ_TIMEOUT);
			} catch (IOException ioe) {
				// The socket is closed before wrapping, so a failed connect leaves nothing open.
				// The message names the server address and SMTP port.
				socket.close();
				throw new SMTPConnectException(server.getHostAddress() + ":" + AlertManager.SMTP_PORT + " " + ioe, ioe);
			}
			SMTPSession session = new SMTPSession(socket);
			try {
				// A greeting other than SMTP_RC_220, or a timeout, closes the session before the
				// error goes on to the caller.
				session.expect(AlertManager.SMTP_SESSION_INITIATION, AlertManager.SMTP_RC_220);
			} catch (IOException ioe) {
				session.close();
				throw ioe;
			}
			return session;
		}

		/** HELO with the local host name. */
		void hello(String localHostName) throws IOException
		{
			command(AlertManager.SMTP_HELO + localHostName);
			expect(AlertManager.SMTP_HANDSHAKE_HELO, AlertManager.SMTP_RC_250);
		}

		/** MAIL FROM with the sender, already in angle brackets. */
		void mailFrom(String sender) throws IOException
		{
			command(AlertManager.SMTP_FROM + sender);
			expect(AlertManager.SMTP_HANDSHAKE_OTHER, AlertManager.SMTP_RC_250);
		}

		/**
		 * RCPT TO for one address.
		 * @return null when accepted, else the server's reply
		 */
		String recipient(String address) throws IOException
		{
			command(AlertManager.SMTP_TO + SMTPMsgPackager.LEFT_ANGLE_BRACKET + address
				+ SMTPMsgPackager.RIGHT_ANGLE_BRACKET);
			String reply = readReply();
			// 250 accepted, 251 accepted and forwarded
			if (reply.startsWith(AlertManager.SMTP_RC_250) || reply.startsWith("251")) {
				return null;
			}
			return address + ": " + reply;
		}

		/**
		 * DATA, then the message text as the packager wrote it, ended by a line holding only a
		 * period. The packager's own final period line is taken off and written again after the
		 * text, so that every line of the text that starts with a period can have that period
		 * doubled (RFC 5321 4.5.2).
		 */
		void data(String message) throws IOException
		{
			command(AlertManager.SMTP_DATA);
			expect(AlertManager.SMTP_SENDCONTENT, AlertManager.SMTP_RC_354);
			String terminator = "." + AlertManager.SMTP_CRLF;
			// The packager's closing period line is removed only when it stands on its own line.
			// Without that, the loop below would double its period into a data line.
			if (message.endsWith(AlertManager.SMTP_CRLF + terminator) || message.equals(terminator)) {
				message = message.substring(0, message.length() - terminator.length());
			}
			StringBuilder out = new StringBuilder(message.length() + 64);
			int start = 0;
			int length = message.length();
			while (start < length) {
				int end = start;
				while (end < length && message.charAt(end) != '\r' && message.charAt(end) != '\n') {
					end++;
				}
				// Dot-stuffing: a line starting with a period gets one more. For example,
				// "A\r\n.b\nC" is sent as "A", "..b", "C" and then ".", each followed by CRLF.
				if (message.charAt(start) == '.') {
					out.append('.');
				}
				out.append(message, start, end).append(AlertManager.SMTP_CRLF);
				// one line break: CRLF, CR or LF
				if (end < length && message.charAt(end) == '\r' && end + 1 < length && message.charAt(end + 1) == '\n') {
					end++;
				}
				start = end + 1;
			}
			// The terminator is always added, so even an empty message is sent as just the closing
			// period line.
			out.append(terminator);
			m_Writer.write(out.toString());
			m_Writer.flush();
			expect(AlertManager.SMTP_SENDCONTENT, AlertManager.SMTP_RC_250);
		}

		/** RSET, ending a transaction. */
		void reset() throws IOException
		{
			command(AlertManager.SMTP_RSET);
			expect(AlertManager.SMTP_RSET_SENT, AlertManager.SMTP_RC_250);
		}

		/** QUIT. */
		void quit() throws IOException
		{
			command(AlertManager.SMTP_QUIT);
			expect(AlertManager.SMTP_QUIT_SENT, AlertManager.SMTP_RC_221);
		}

		/** Closes the connection; errors are ignored. */
		void close()
		{
			try {
				m_Socket.close();
			} catch (IOException ioe) {
				Trace.println(43, Level.FINE, "SMTP socket close: {0}", ioe);
			}
		}

		private void command(String line) throws IOException
		{
			Trace.println(43, Level.FINE, "SMTP > {0}", line);
			m_Writer.write(line + AlertManager.SMTP_CRLF);
			m_Writer.flush();
		}

		private void expect(int stage, String code) throws IOException
		{
			String reply = readReply();
			if (!reply.startsWith(code)) {
				// The exception keeps the first three characters as the reply code (or the whole
				// reply if shorter), and its message starts with the server's address.
				throw new SMTPReplyException(stage, reply.length() >= 3 ? reply.substring(0, 3) : reply,
					m_Socket.getInetAddress().getHostAddress() + ": " + reply);
			}
		}

		/**
		 * Reads one reply, following continuation lines ("250-..."); returns its last line.
		 */
		private String readReply() throws IOException
		{
			String line = m_Reader.readLine();
			// A line whose fourth character is the hyphen is a continuation. For example,
			// "250-first" then "250 last" returns "250 last", and a bare "250" ends the reply at
			// once.
			while (line != null && line.length() > 3 && line.charAt(3) == AlertManager.MAIL_HYPHEN.charAt(0)) {
				line = m_Reader.readLine();
			}
			// A closed connection gives null from readLine, which becomes an EOFException naming
			// the server instead of a NullPointerException in the callers.
			if (line == null) {
				throw new EOFException(m_Socket.getInetAddress().getHostAddress());
			}
			Trace.println(43, Level.FINE, "SMTP < {0}", line);
			return line;
		}
	}
}
