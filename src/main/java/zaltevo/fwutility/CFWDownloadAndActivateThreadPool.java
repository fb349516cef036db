/*
 * Keeps one lazily created executor that runs download and activation jobs on at most four daemon
 * threads, in the order they are queued. Callers get the instance through the synchronized getter,
 * so concurrent first calls still build only one pool, and then hand each job to execute.
 */
package zaltevo.fwutility;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the download and activation jobs of the upgrade utility, several arrays at a time.
 */
public class CFWDownloadAndActivateThreadPool
{
	/** How many arrays are served at the same time. */
	private static final int THREADS = 4;

	private static CFWDownloadAndActivateThreadPool s_Instance;

	private final ThreadPoolExecutor m_Executor;

	private CFWDownloadAndActivateThreadPool()
	{
		// Core and maximum size are equal and the queue is unbounded, so a fifth job waits in the
		// queue until one of the four threads is free.
		m_Executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
			new ThreadFactory()
			{
				private final AtomicInteger mi_Count = new AtomicInteger();

				public Thread newThread(Runnable r)
				{
					Thread thread = new Thread(r, "CFWDownloadActivate-" + mi_Count.incrementAndGet());
					// Daemon threads do not keep the JVM alive, so a job still running when the
					// application exits is cut off.
					thread.setDaemon(true);
					return thread;
				}
			});
		// Lets even core threads end after 30 idle seconds, so an idle pool holds no threads.
		m_Executor.allowCoreThreadTimeOut(true);
	}

	/**
	 * @return the one pool
	 */
	public static synchronized CFWDownloadAndActivateThreadPool getCFWDownloadAndActivateThreadPool()
	{
		if (s_Instance == null)
		{
			s_Instance = new CFWDownloadAndActivateThreadPool();
		}
		return s_Instance;
	}

	/**
	 * Queues a download or activation job.
	 *
	 * @param job the job
	 */
	public void execute(AbstractDownloadProgressThread job)
	{
		m_Executor.execute(job);
	}
}
