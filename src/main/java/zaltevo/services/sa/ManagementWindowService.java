package zaltevo.services.sa;

import zaltevo.shared.NonVersionedManagementWindow;

/**
 * A coupler service that is handed the non-versioned management window of its array.
 */
public interface ManagementWindowService
{
	/** The name the service is offered under. */
	String SID_MANAGEMENT_WINDOW_SERVICE = "ManagementWindowService";

	/**
	 * @param window the window the array's management application belongs to
	 */
	void setManagementWindow(NonVersionedManagementWindow window);
}
