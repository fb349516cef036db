package zaltevo.dmv.internal;

/**
 * Told when an array node drops its device coupler, for a lockdown, a new management class or a class that cannot be loaded.
 */
public interface DeviceCouplerShutdownListener
{
	/**
	 * Called synchronously on the thread that fires the event; a window must move its work to
	 * the event thread itself.
	 * 
	 * @param event the event
	 */
	void deviceCouplerShutdown(DeviceCouplerShutdownEvent event);
}
