package zaltevo.services.sa;

/**
 * A coupler service that tells whether a performance monitor is running on the array.
 */
public interface PerfMonitorStatusService
{
	/** The name the service is offered under. */
	String SID_PERF_MONITOR_STATUS_SERVICE = "PerformanceMonitorStatusService";

	/**
	 * @return whether a performance monitor is running
	 */
	boolean isPerformanceMonitorRunning();
}
