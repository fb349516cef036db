/*
 * Receives alerts from the node provider and queues each one when remote status notification is
 * enabled at the moment it arrives. One daemon thread takes the alerts in arrival order and
 * reports each to every server of the server list. A report opens a status session and uploads a
 * text description of the alert under that session, using a new client per server with the proxy
 * the settings give for that server's address. A failure with one server is traced and the next
 * server is tried; any other failure ends that alert's report, which is traced, and the thread
 * moves on to the next alert.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeAlertListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.AlertInfo;
import zaltevo.trace.Trace;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * The event monitor's sender of remote status notification: listens to the alerts of the node
 * provider and, while the feature is enabled, reports each one to every support server of the
 * server list (a status session, then an upload of the alert's description). Reports are sent
 * in order by one background thread, so the node provider is never held up by the network.
 */
public class PhoneHomeManager implements NodeAlertListener
{
	/** Trace component of the event monitor. */
	private static final int TRACE = 46;

	/** The alerts waiting to be reported. */
	private final BlockingQueue<NodeAlertEvent> m_Pending = new LinkedBlockingQueue<NodeAlertEvent>();

	/**
	 * Starts listening to the alerts of a node provider.
	 *
	 * @param nodeProvider the node provider of the event monitor
	 */
	public PhoneHomeManager(NodeProvider nodeProvider)
	{
		// The sender is a daemon, so it never keeps the process alive; alerts that arrive before
		// it takes them wait in the unbounded queue.
		Thread sender = new Thread("PhoneHomeManager sender")
		{
			public void run()
			{
				sendReports();
			}
		};
		sender.setDaemon(true);
		sender.start();
		// Registering last means alerts only arrive once the sender thread is already running.
		nodeProvider.addNodeAlertListener(this);
	}

	/**
	 * Queues an alert for reporting when remote status notification is enabled at the time of
	 * the alert.
	 *
	 * @param event the alert
	 */
	public void nodeAlerted(NodeAlertEvent event)
	{
		try
		{
			// The setting is checked when the alert arrives, not when it is sent, so an alert
			// queued while the feature was enabled is still reported after it is switched off; add
			// never blocks because the queue has no bound.
			if (EMRSRuntimeManager.getInstance().getEMRSEnabled())
				m_Pending.add(event);
			else
				Trace.println(TRACE, Level.FINE, "Remote status notification is disabled; alert not reported");
		}
		catch (Exception e)
		{
			// If the settings can't be read, the alert is dropped and only traced.
			Trace.println(TRACE, Level.WARNING, "Remote status notification settings could not be read: " + e.getMessage());
		}
	}

	/**
	 * Reports the queued alerts, one after another, for as long as the process runs.
	 */
	private void sendReports()
	{
		while (true)
		{
			NodeAlertEvent event;
			try
			{
				// take blocks until an alert is queued; an interrupt ends the thread, and alerts
				// still queued are never reported.
				event = m_Pending.take();
			}
			catch (InterruptedException ie)
			{
				return;
			}
			try
			{
				// Any exception from one report is caught here, so a bad alert or an unreadable
				// server list never stops the thread.
				report(event);
			}
			catch (Exception e)
			{
				Trace.println(TRACE, Level.WARNING, "Remote status notification failed: " + e.getMessage());
				Trace.printStackTrace(TRACE, Level.FINE, e);
			}
		}
	}

	/**
	 * Reports one alert to every support server.
	 *
	 * @param event the alert
	 * @throws Exception when the settings or server list can't be read; a failure of one
	 *             server is traced and the next server is tried
	 */
	private void report(NodeAlertEvent event) throws Exception
	{
		EMRSRuntimeManager settings = EMRSRuntimeManager.getInstance();
		DomainNode node = event.getSource();
		AlertInfo alert = event.getAlertInfo();
		// The description is built once and the same bytes go to every server; the node must be
		// non-null because describe and the traces use its name.
		byte[] content = describe(node, alert);
		// An alert with time stamp 1234 gives alert-1234.txt; with no alert, the current time in
		// milliseconds is used, whereas the stamp itself is in seconds.
		String name = "alert-" + (alert != null ? alert.getTimeStamp() : System.currentTimeMillis()) + ".txt";

		// A new server configuration object is created for every alert.
		for (EMRSServer server : new EMRSWebServerConfig().getEMRSServers())
		{
			try
			{
				// The proxy is chosen for the session-key address; a new URL for a malformed
				// address throws an exception that is not an EMRSException, which ends the whole
				// report.
				EMRSProxy proxy = settings.getProxy(new URL(server.getSessionKeyAccessPoint()));
				PhoneHomeClient client = new PhoneHomeClient(server, proxy, node);
				String session = client.getStatusSession();
				// a PAC file may name another proxy for the upload address
				if (settings.getProxyType() == EMRSRuntimeManager.PROXY_TYPE_PAC
						&& !server.getSessionKeyAccessPoint().equals(server.getUploadAccessPoint()))
					client = new PhoneHomeClient(server,
							settings.getProxy(new URL(server.getUploadAccessPoint())), node);
				// The upload uses the session key obtained by the first client even when the
				// client was replaced for the upload proxy.
				client.uploadContent(session, name, content);
				Trace.println(TRACE, Level.INFO, "Alert of " + node.getName() + " reported to " + server);
			}
			catch (EMRSException ee)
			{
				// Only EMRSException is handled per server, so the loop continues with the next
				// server.
				Trace.println(TRACE, Level.WARNING, "Alert of " + node.getName()
						+ " not reported to " + server + ": " + ee.getMessage());
			}
		}
	}

	/**
	 * Writes the report of an alert.
	 *
	 * @param node the device the alert is about
	 * @param alert the alert, or null
	 * @return the report text
	 * @throws UnsupportedEncodingException never; UTF-8 is always there
	 */
	private static byte[] describe(DomainNode node, AlertInfo alert) throws UnsupportedEncodingException
	{
		// The pattern gets the array name, world-wide name, host name, time, error code and
		// description as {0} to {5}; the time stamp is in seconds and is scaled to milliseconds
		// for Date. A null alert gives the current time and an empty code and description.
		String text = MessageFormat.format(Resource.getString("STATUS_UPLOAD_CONTENT"),
				node.getName(), node.getWorldWideName(), PhoneHomeClient.localHostName(),
				alert != null ? new Date(alert.getTimeStamp() * 1000L).toString() : new Date().toString(),
				alert != null ? Integer.toString(alert.getErrorCode()) : "",
				alert != null && alert.getASCIIDescription() != null ? alert.getASCIIDescription() : "");
		return text.getBytes("UTF-8");
	}
}
