/*
 * Runs health checks on at most four daemon threads and counts how many are queued or running.
 * execute raises the counter and wraps each check in a task that lowers it when the check ends.
 * isBusy reads that counter, so callers can tell whether any check is still outstanding. The
 * instance is created once, through the synchronized getter.
 */
package zaltevo.fwutility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the health checks of the upgrade utility, a few at a time, and tells whether any is queued
 * or running.
 */
public class CFWUpgradeConditionsChecker
{
	/** How many checks run at the same time. */
	private static final int THREADS = 4;

	private static CFWUpgradeConditionsChecker s_Instance;

	private final ThreadPoolExecutor m_Executor;
	private final AtomicInteger m_Pending = new AtomicInteger();

	private CFWUpgradeConditionsChecker()
	{
		m_Executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadFactory()
			{
				private final AtomicInteger mi_Count = new AtomicInteger();

				public Thread newThread(Runnable r)
				{
					Thread thread = new Thread(r, "CFWConditionsCheck-" + mi_Count.incrementAndGet());
					thread.setDaemon(true);
					return thread;
				}
			});
		m_Executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * @return the one conditions checker
	 */
	public static synchronized CFWUpgradeConditionsChecker getCFWUpgradeConditionsChecker()
	{
		if (s_Instance == null)
		{
			s_Instance = new CFWUpgradeConditionsChecker();
		}
		return s_Instance;
	}

	/**
	 * Queues a check.
	 *
	 * @param check the check
	 */
	public void execute(final AbstractCheckConditionsThread check)
	{
		// Raised before queueing, so isBusy is already true when execute returns, even if no
		// thread has picked the check up yet.
		m_Pending.incrementAndGet();
		m_Executor.execute(new Runnable()
		{
			public void run()
			{
				try
				{
					check.run();
				}
				finally
				{
					// Lowered in finally, so a check that throws still leaves the count correct
					// and isBusy can return to false.
					m_Pending.decrementAndGet();
				}
			}
		});
	}

	/**
	 * @return whether a check is queued or running
	 */
	public boolean isBusy()
	{
		// With two checks queued and one finished, the count is 1 and this returns true.
		return m_Pending.get() > 0;
	}
}
