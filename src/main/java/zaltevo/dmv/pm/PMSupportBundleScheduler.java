/*
 * Runs a daemon thread that wakes at the start of each minute, rebuilds the per-device
 * support-bundle schedule list when needed, and starts a collection for each schedule whose next
 * time has come. A rebuild happens when a domain change or an expired schedule has set the reload
 * flag, when the preference store's last flush differs from the value saved at the last rebuild,
 * or when the preference file has changed. The constructor starts the thread and registers for
 * domain changes, and shutdown undoes both.
 */
package zaltevo.dmv.pm;

import zaltevo.dmv.ScheduleDataInfo;
import zaltevo.dmv.internal.DomainChangeEvent;
import zaltevo.dmv.internal.DomainChangeListener;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class PMSupportBundleScheduler implements DomainChangeListener
{
	private static final String SCHEDULER_NAME = "PMSupportBundleScheduler.Thread";
	private TraceComponent m_TraceComponent = Trace.getComponent( 46 );
	private static final long ONE_MINUTE = 60 * 1000;
	private static final long ONE_MINUTE_OFFSET = -1 * ONE_MINUTE;
	private long m_LastFlush = 0;
	private NodeProvider m_NodeProvider;
	private PMSupportBundleCollector m_BundleCollector;

	// Schedule notes:
	// - only nodes with the collect support data feature get a schedule.
	// - if a schedule has expired, the schedule list is reloaded.
	// - any change to NodeProvider requires new calculations, as does 
	//   either a 'flush' operation or the underlying preference file being modified.

	private ArrayList< SupportBundleSchedule > m_ScheduleList = new ArrayList< SupportBundleSchedule >();
	/**
	 * Starts true so the first wake-up builds the list; volatile because domainChanged sets it on
	 * another thread while the schedule thread reads and clears it.
	 */
	private volatile boolean m_ReloadSchedule = true;
	private ScheduleThread m_ScheduleThread = null;
	private volatile boolean m_Stopped = false;

	public PMSupportBundleScheduler( PMSupportBundleCollector bundleCollector, NodeProvider nodeProvider )
	{
		m_TraceComponent.println( Level.INFO, "Init PMSupportBundleScheduler." );
		m_BundleCollector = bundleCollector;
		m_NodeProvider = nodeProvider;
		m_ScheduleThread = new ScheduleThread();
		m_ScheduleThread.setName( SCHEDULER_NAME );
		m_ScheduleThread.setDaemon( true );
		m_ScheduleThread.start();
		m_NodeProvider.addDomainChangeListener( this );
	}

	/**
	 * Stops the schedule thread and the listening to domain changes.
	 */
	void shutdown()
	{
		m_Stopped = true;
		m_NodeProvider.removeDomainChangeListener( this );
		// The interrupt ends the sleep early, and run returns at once because m_Stopped is already
		// set.
		m_ScheduleThread.interrupt();
	}

  @Override
  public void domainChanged( DomainChangeEvent event )
  {
		m_ReloadSchedule = true;
  }

	private void scheduleTask()
	{
		m_TraceComponent.println( Level.INFO, "Schedule wake up" );

		PreferenceStore preferenceStore = PreferenceStore.getInstance();

		// The flag is cleared before loading, so a domain change that arrives during loadSchedule
		// sets it again and causes another rebuild on the next wake-up.
		if( m_ReloadSchedule || m_LastFlush != preferenceStore.getLastFlush() || preferenceStore.fileHasChanged() )
		{
			m_ReloadSchedule = false;
			loadSchedule();
			m_LastFlush = preferenceStore.getLastFlush();
		}

		processSchedule();
	}

	private void processSchedule()
	{
		long now = System.currentTimeMillis();

		for( Iterator iterator = m_ScheduleList.iterator(); iterator.hasNext(); )
		{
			SupportBundleSchedule supportBundleSchedule = ( SupportBundleSchedule ) iterator.next();
			// A result of zero only flags a rebuild, and the entry stays in the list until the
			// next wake-up; any nonzero time at or before now starts a collection.
			long nextScheduledTime = supportBundleSchedule.calculateNextSchedule( ONE_MINUTE_OFFSET );

			if( nextScheduledTime == 0 )
			{
				m_TraceComponent.println( Level.INFO, "Schedule expired for {0}",supportBundleSchedule.getDeviceNode().getName() );
				// Causes the schedule to be reloaded on the next wake up.
				m_ReloadSchedule = true;
			}
			else if( nextScheduledTime <= now )
			{
  			m_TraceComponent.println( Level.INFO, "startScheduledSupportBundleCollection for {0}"
					, supportBundleSchedule.getDeviceNode().getName() );

				if( m_BundleCollector != null )
					m_BundleCollector.startScheduledSupportBundleCollection( supportBundleSchedule.getDeviceNode() );
			}
		}
	}

	/**
	 * The list is cleared and refilled in place, keeping only nodes with the feature whose next
	 * schedule time is positive, so a list with no entries makes processSchedule do nothing.
	 */
	private synchronized void loadSchedule()
	{
		DomainNode nodes[] = m_NodeProvider.getNodes();

		m_ScheduleList.clear();

		for( int i = 0; i < nodes.length; i++ )
		{
			if( CollectSupportDataUtils.isCollectSupportDataFeature( nodes[ i ] ) )
			{
				SupportBundleSchedule supportBundleSchedule = new SupportBundleSchedule( ( SADeviceNode ) nodes[ i ] );
				if( supportBundleSchedule.calculateNextSchedule( ONE_MINUTE_OFFSET ) > 0 )
					m_ScheduleList.add( supportBundleSchedule );
			}
		}

		m_TraceComponent.println( Level.INFO, "loadSchedule: {0} schedule(s) are found.", m_ScheduleList.size() );
	}

	private class ScheduleThread extends Thread
	{
		@Override
		public void run()
		{
			while( !m_Stopped )
			{
				try
				{
					// Wake up on the beat of the minute.
					sleep( ONE_MINUTE - ( System.currentTimeMillis() % ONE_MINUTE ) );
				}
				catch( InterruptedException e )
				{
					m_TraceComponent.printStackTrace( Level.INFO, e );
					// If the thread was interrupted without being stopped, it falls through and
					// still runs the task.
					if( m_Stopped )
						return;
				}

				try
				{
					scheduleTask();
				}
				catch( Exception e )
				{
					// Don't want thread to die.  Trace any exceptions.
					m_TraceComponent.printStackTrace( Level.WARNING, e );
				}
			}
		}
	}

	private class SupportBundleSchedule extends ScheduleDataInfo
	{
		SADeviceNode m_SANode;

		SupportBundleSchedule( SADeviceNode saDeviceNode )
		{
			// The schedule is read from the device once, here, so a changed setting is seen only
			// after loadSchedule builds a new entry.
			super( CollectSupportDataUtils.getCollectSupportDataSchedule( saDeviceNode ) );
			m_SANode = saDeviceNode;
		}

		public SADeviceNode getDeviceNode()
		{
			return m_SANode;
		}
	}
}
