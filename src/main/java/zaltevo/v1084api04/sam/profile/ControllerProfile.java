/*
 * Builds profile text about controllers. It looks each controller up again in the array's current
 * information instead of relying on the ControllerInfo passed in, then picks a localized status
 * string from the profile bundle.
 */
package zaltevo.v1084api04.sam.profile;

import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

/**
 * The profile texts of an array's controllers.
 */
public class ControllerProfile
{
	private final StorageArrayFacade m_Facade;

	/**
	 * @param facade the array
	 */
	public ControllerProfile(StorageArrayFacade facade)
	{
		m_Facade = facade;
	}

	/**
	 * Reads the controller's status from the array now.
	 *
	 * @param controller a controller of the array
	 * @return "Optimal" for an active controller, "Failed" for one that is not or that the array
	 *         no longer lists
	 */
	public String getStatusString(ControllerInfo controller)
	{
		// The lookup goes by the passed controller's reference, so a controller that has been
		// removed, or one with a null reference, yields null and counts as failed.
		ControllerInfo current = m_Facade.getStorageArrayInfo().getControllerInfoFor(controller.getControllerRef());
		if (current != null && current.getStatus().getValue() == ControllerInfo.STATUS_OPTIMAL)
		{
			return Resource.getString("CONTROLLER_STATUS_OPTIMAL");
		}
		return Resource.getString("CONTROLLER_STATUS_FAILED");
	}
}
