/*
 * Polls one array on a daemon thread and turns what changed since the previous poll into
 * IndicationEvents for its listeners. addIndicationListener starts the thread once, after fixing
 * the event-log starting point; run calls poll every POLL_INTERVAL_MS until stop sets m_Stopped
 * and wakes it through m_Lock. poll keeps the last reported state, label, management class, staged
 * flag, lock-down flag and event sequence number in fields that only the polling thread changes
 * once it has started. fire hands each event to a snapshot of the listeners on that same thread.
 */
package zaltevo.v1084api04.sam.coupler;

import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.IndicationEvent;
import zaltevo.shared.IndicationListener;
import zaltevo.shared.MonitorControl;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.symbol.EventLogEntry;
import zaltevo.v1084api04.symbol.SAData;

import java.text.MessageFormat;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The status monitor of one array. A daemon thread polls the array and tells the listeners about
 * every change it sees: the array's state (optimal, needs attention, fixing, unresponsive), its
 * label, its management class (after a firmware change), staged firmware, a controller lock-down
 * and new critical entries of its event log, which become alerts (the array logs a critical entry
 * when it starts to need attention).
 */
public class SADeviceMonitor implements MonitorControl, Runnable
{
	/** Time between two polls of the array. */
	static final long POLL_INTERVAL_MS = 5000L;

	/** Node state values as the domain manager reads them. */
	static final int STATUS_FIXING = 1;
	static final int STATUS_NEEDS_ATTENTION = 2;
	static final int STATUS_OPTIMAL = 3;
	static final int STATUS_UNRESPONSIVE = 4;

	private static final int TRACE_COMPONENT = 21;

	private final StorageArrayFacade m_Facade;

	private final Vector<IndicationListener> m_Listeners = new Vector<IndicationListener>();

	private final Object m_Lock = new Object();

	private Thread m_Thread;

	/**
	 * Volatile because stop sets it from another thread while poll and fire read it without the
	 * lock.
	 */
	private volatile boolean m_Stopped = false;

	/**
	 * False until the first poll that reads the array; until then the state is reported on every
	 * poll whatever its value.
	 */
	private boolean m_HasBaseline = false;

	private int m_LastStatus;

	private String m_LastLabel;

	private String m_LastManagementClass;

	private boolean m_LastStaged;

	private boolean m_LastLockedDown;

	/**
	 * Sequence number of the newest event log entry already handled; -1 means none, so a read then
	 * starts at 0.
	 */
	private long m_LastSequenceNumber = -1L;

	/**
	 * @param facade the array to watch
	 */
	public SADeviceMonitor(StorageArrayFacade facade)
	{
		m_Facade = facade;
	}

	/**
	 * Adds a listener; polling starts with the first one.
	 *
	 * @param listener receives the indication events
	 */
	public void addIndicationListener(IndicationListener listener)
	{
		if (listener == null)
		{
			return;
		}
		// The listener is added before the thread check, so it is already in the list when the
		// first poll fires.
		m_Listeners.add(listener);
		synchronized (m_Lock)
		{
			// The thread is created only once and never after stop, so later listeners join the
			// running thread and a stopped monitor stays silent.
			if (m_Thread == null && !m_Stopped)
			{
				// events logged from now on are reported, whenever the first poll runs
				m_LastSequenceNumber = latestSequenceNumber();
				m_Thread = new Thread(this, "SADeviceMonitor " + m_Facade.getWorldWideNameString());
				m_Thread.setDaemon(true);
				m_Thread.start();
			}
		}
	}

	/**
	 * @param listener the listener to remove
	 */
	public void removeIndicationListener(IndicationListener listener)
	{
		// Removing the last listener does not stop the thread; polls go on and fire to an empty
		// list.
		m_Listeners.remove(listener);
	}

	/**
	 * Stops polling; the monitor cannot be restarted.
	 */
	public void stop()
	{
		synchronized (m_Lock)
		{
			m_Stopped = true;
			// notifyAll wakes a thread waiting between polls, so it ends at once instead of after
			// up to 5 seconds.
			m_Lock.notifyAll();
		}
	}

	/**
	 * Polls the array until stopped.
	 */
	public void run()
	{
		while (!m_Stopped)
		{
			try
			{
				poll();
			}
			catch (RuntimeException e)
			{
				// A runtime failure in one poll is logged and the loop goes on to the next poll.
				Trace.println(TRACE_COMPONENT, Level.SEVERE, "SADeviceMonitor - poll failed: " + e);
				Trace.printStackTrace(TRACE_COMPONENT, Level.SEVERE, e);
			}
			// m_Stopped is checked again under the lock before waiting, so a stop made during the
			// poll is not missed and its notify is not lost.
			synchronized (m_Lock)
			{
				if (m_Stopped)
				{
					break;
				}
				try
				{
					m_Lock.wait(POLL_INTERVAL_MS);
				}
				catch (InterruptedException e)
				{
					// An interrupt is treated as a stop: the loop ends and the monitor cannot be
					// restarted.
					m_Stopped = true;
				}
			}
		}
		Trace.println(TRACE_COMPONENT, Level.INFO, "SADeviceMonitor - stopped for " + m_Facade.getWorldWideNameString());
	}

	/**
	 * Reads the array once and reports what changed since the last poll. The first successful
	 * poll reports the state and the label (the node keeps it only when it differs from its own)
	 * and takes the class, staged firmware and lock-down as the starting point; event log entries
	 * count from when the monitor started.
	 */
	void poll()
	{
		// The log is read before the array's data, so an entry seen here is already reflected in
		// the state read next, and a state change is reported before its alert.
		EventLogEntry[] entries;
		try
		{
			// Only entries after the last one handled are asked for; if the read fails the number
			// stays the same, so the next poll asks for the same entries again and none are
			// skipped.
			entries = m_Facade.getEventLog(m_LastSequenceNumber + 1);
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "SADeviceMonitor - event log not read: " + e.getErrorString());
			entries = new EventLogEntry[0];
		}
		SAData saData;
		try
		{
			saData = m_Facade.readSAData();
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "SADeviceMonitor - array not reachable: " + e.getErrorString());
			// Unresponsive is reported on each change into that state; before the first successful
			// read, every failing poll reports it again because the baseline flag stays false.
			if (!m_HasBaseline || m_LastStatus != STATUS_UNRESPONSIVE)
			{
				m_LastStatus = STATUS_UNRESPONSIVE;
				fire(new IndicationEvent(this, IndicationEvent.NODESTATE_EVENT, null, STATUS_UNRESPONSIVE, null, null, false));
			}
			// Nothing else is compared or reported while the array cannot be read, and the entries
			// read above wait for the next poll, since the sequence number did not move.
			return;
		}
		// Needs attention outranks fixing: an array reporting both gets STATUS_NEEDS_ATTENTION
		// (2), and one reporting neither gets STATUS_OPTIMAL (3).
		int status = saData.getNeedsAttention() ? STATUS_NEEDS_ATTENTION
				: (saData.getFixing() ? STATUS_FIXING : STATUS_OPTIMAL);
		String label = StorageArrayFacade.getLabel(saData);
		String managementClass = saData.getManagementClassName();
		boolean staged = m_Facade.isFirmwareStaged();
		// Starts from the last known value, so a failed lock-down read counts as no change rather
		// than a flip.
		boolean lockedDown = m_LastLockedDown;
		try
		{
			lockedDown = m_Facade.isLockedDown();
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "SADeviceMonitor - lock-down state not read: " + e.getErrorString());
		}

		// The first successful read records class, staged and lock-down without reporting them,
		// and always reports the state.
		if (!m_HasBaseline)
		{
			m_LastLockedDown = lockedDown;
			m_HasBaseline = true;
			m_LastStatus = status;
			m_LastManagementClass = managementClass;
			m_LastStaged = staged;
			fire(new IndicationEvent(this, IndicationEvent.NODESTATE_EVENT, null, status, null, null, false));
		}
		else if (status != m_LastStatus)
		{
			m_LastStatus = status;
			fire(new IndicationEvent(this, IndicationEvent.NODESTATE_EVENT, null, status, null, null, false));
		}
		// m_LastLabel starts null, so the first non-null label is reported; a null label is never
		// reported and the old one is kept.
		if (label != null && !label.equals(m_LastLabel))
		{
			m_LastLabel = label;
			fire(new IndicationEvent(this, IndicationEvent.NODE_NAME_CHANGED_EVENT, null, status, label, null, false));
		}
		if (managementClass != null && !managementClass.equals(m_LastManagementClass))
		{
			m_LastManagementClass = managementClass;
			fire(new IndicationEvent(this, IndicationEvent.FIRMWARE_VERSION_CHANGED_EVENT, null, status, null, managementClass, false));
		}
		if (staged != m_LastStaged)
		{
			m_LastStaged = staged;
			fire(new IndicationEvent(this, IndicationEvent.STAGED_FW_CHANGED_EVENT, null, status, null, null, false));
		}
		// Checked between steps, so a stop during a listener call ends the poll before alerts or
		// lock-down changes go out.
		if (m_Stopped)
		{
			return;
		}
		reportNewEvents(entries, saData, label, status);
		if (m_Stopped)
		{
			return;
		}
		// A lock-down change ends this poll early, so the recovery profile check waits for the
		// next poll.
		if (lockedDown != m_LastLockedDown)
		{
			m_LastLockedDown = lockedDown;
			fire(new IndicationEvent(this, IndicationEvent.LOCKDOWN_CHANGE_EVENT, null, status, null, null, lockedDown));
			return;
		}
		// The configuration is checked only when the recovery profile manager has listeners.
		if (m_Facade.getRecoveryProfileMgr().hasListeners())
		{
			m_Facade.getRecoveryProfileMgr().checkConfiguration();
		}
	}

	/**
	 * Turns the critical event log entries newer than the last one seen into alerts.
	 *
	 * @param entries the entries read at the start of the poll
	 */
	private void reportNewEvents(EventLogEntry[] entries, SAData saData, String label, int status)
	{
		for (int i = 0; i < entries.length; i++)
		{
			EventLogEntry entry = entries[i];
			// Entries not newer than the last one handled are skipped, so an overlap between reads
			// never gives duplicate alerts.
			if (entry.getSequenceNumber() <= m_LastSequenceNumber)
			{
				continue;
			}
			// The number moves on for every new entry, critical or not. Example: with last 41 and
			// entries 42 (not critical) and 43 (critical), it ends at 43 with one alert.
			m_LastSequenceNumber = entry.getSequenceNumber();
			if (!entry.getCritical())
			{
				continue;
			}
			String text = MessageFormat.format(Resource.getString("ALERT_EVENT"), new Object[] {label, entry.getDescription()});
			SAEventAlertInfo alert = new SAEventAlertInfo(text, entry.getTimeStamp(), entry.getEventType(),
					entry.getSequenceNumber(), AlertInfoV4.AlertPriority.CRITICAL, profile(saData, label));
			fire(new IndicationEvent(this, IndicationEvent.ALERT_EVENT, alert, status, null, null, false));
		}
	}

	/**
	 * @return the sequence number of the newest event log entry, or -1 when there is none or the
	 *         log cannot be read
	 */
	private long latestSequenceNumber()
	{
		// Reads the whole log from 0 and keeps the highest number, not the last one listed, so the
		// order of the answer does not matter; an empty or unreadable log gives -1.
		long latest = -1L;
		try
		{
			EventLogEntry[] entries = m_Facade.getEventLog(0L);
			for (int i = 0; i < entries.length; i++)
			{
				latest = Math.max(latest, entries[i].getSequenceNumber());
			}
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(TRACE_COMPONENT, Level.WARNING, "SADeviceMonitor - event log not read: " + e.getErrorString());
		}
		return latest;
	}

	/**
	 * @return the short array description that mails including the profile carry
	 */
	private String profile(SAData saData, String label)
	{
		return MessageFormat.format(Resource.getString("ALERT_PROFILE"), new Object[] {label,
				m_Facade.getWorldWideNameString(), StorageArrayFacade.versionString(saData.getFwVersion()),
				saData.getManagementClassName()});
	}

	/**
	 * Tells every listener, on this thread.
	 */
	private void fire(IndicationEvent event)
	{
		// Works on a snapshot of the listeners, so listeners added or removed during delivery
		// affect only later events.
		Object[] listeners = m_Listeners.toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			// After stop no further listener is called, even partway through an event.
			if (m_Stopped)
			{
				return;
			}
			try
			{
				((IndicationListener) listeners[i]).informed(event);
			}
			catch (RuntimeException e)
			{
				Trace.println(TRACE_COMPONENT, Level.SEVERE, "SADeviceMonitor - listener failed: " + e);
				Trace.printStackTrace(TRACE_COMPONENT, Level.SEVERE, e);
			}
		}
	}
}
