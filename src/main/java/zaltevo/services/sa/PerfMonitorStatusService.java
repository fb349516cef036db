package zaltevo.services.sa;

/**
 * A coupler service that tells whether a performance monitor is running on the array.
 */
public interface PerfMonitorStatusService
{
	/**
	 * @return whether a performance monitor is running
	 */
	boolean isPerformanceMonitorRunning();
}
