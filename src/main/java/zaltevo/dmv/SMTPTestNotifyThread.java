/*
 * Sends the test e-mail in a fixed order: resolve the server name typed in the dialog, check the
 * packager's sender, get the local host name for the greeting, render the message into memory,
 * then run one SMTP session. The session greets, names the sender, offers every e-mail-only
 * recipient and sends the text only when at least one recipient was accepted. Each step that fails
 * becomes a TestNotifyException whose code names that step. Whatever the outcome, an opened
 * session is closed in the finally block.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * Sends the test e-mail of the alert dialog's Validate button: one SMTP session to the mail
 * server named in the dialog, one message (SMTPMsgPackager.sendTestMail) to the packager's
 * e-mail-only recipients. Failures end in a TestNotifyException: 13 the server name cannot be
 * resolved, 14 the local host name cannot be had, 17 no sender, 10 no connection to the
 * server, 11 the session failed or the server refused the message.
 */
class SMTPTestNotifyThread extends BackgroundTask
{
	private SMTPMsgPackager m_Packager;
	private String m_MailServerName;

	/**
	 * Constructs the test task.
	 * @param packager the test message with its sender and recipient
	 * @param complete the handler told of the result
	 * @param alertMgr the alert manager (not used)
	 * @param mailServerName the mail server name or address as typed in the dialog
	 */
	SMTPTestNotifyThread(SMTPMsgPackager packager, BackgroundTaskComplete complete,
		AlertManager alertMgr, String mailServerName)
	{
		super(complete);
		m_Packager = packager;
		m_MailServerName = mailServerName;
	}

	/**
	 * Sends the test message.
	 * @exception TestNotifyException when the message could not be delivered to the server
	 */
	public void performOp() throws Exception
	{
		InetAddress server;
		try {
			// Trimming keeps spaces typed around the name in the dialog out of the lookup.
			server = InetAddress.getByName(m_MailServerName.trim());
		} catch (UnknownHostException uhe) {
			Trace.printStackTrace(79, uhe);
			throw new TestNotifyException(13);
		}

		String sender = m_Packager.getFromAddressString();
		// Null counts as no sender, as does the bracket pair with nothing inside or with the text
		// null inside, which is what a null address gives when it is concatenated between the
		// brackets.
		if (sender == null || sender.equals(SMTPMsgPackager.LEFT_ANGLE_BRACKET + SMTPMsgPackager.RIGHT_ANGLE_BRACKET)
			|| sender.equals(SMTPMsgPackager.LEFT_ANGLE_BRACKET + "null" + SMTPMsgPackager.RIGHT_ANGLE_BRACKET)) {
			throw new TestNotifyException(17);
		}

		String localHostName;
		try {
			localHostName = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException uhe) {
			Trace.printStackTrace(79, uhe);
			throw new TestNotifyException(14);
		}

		StringWriter text = new StringWriter();
		// The message is rendered before any connection is opened, so a non-zero result from the
		// packager ends the test without contacting the server.
		if (m_Packager.sendTestMail(new BufferedWriter(text)) != 0) {
			throw new TestNotifyException(11);
		}

		SMTPNotifyThread.SMTPSession session = null;
		try {
			session = SMTPNotifyThread.SMTPSession.open(server);
			session.hello(localHostName);
			session.mailFrom(sender);
			// Refused recipients are logged and skipped rather than ending the session; for
			// example, with two recipients and one refusal, accepted is 1 and the text is still
			// sent.
			int accepted = 0;
			for (Iterator it = m_Packager.getEmailOnlyAlertSettings().iterator(); it.hasNext();) {
				String refusal = session.recipient((String)((SMTPAlertSetting)it.next()).getDestination());
				if (refusal == null) {
					accepted++;
				} else {
					Trace.println(79, Level.WARNING, "SMTPTestNotifyThread: {0}", refusal);
				}
			}
			if (accepted == 0) {
				throw new TestNotifyException(11);
			}
			session.data(text.toString());
			session.quit();
		} catch (SMTPNotifyThread.SMTPConnectException sce) {
			Trace.printStackTrace(79, sce);
			throw new TestNotifyException(10);
		} catch (IOException ioe) {
			Trace.printStackTrace(79, ioe);
			throw new TestNotifyException(11);
		} finally {
			// session stays null when open itself failed, so only a session that was opened is
			// closed; close also runs after a successful quit.
			if (session != null) {
				session.close();
			}
		}
		Trace.println(29, "SMTPTestNotifyThread successful");
	}
}
