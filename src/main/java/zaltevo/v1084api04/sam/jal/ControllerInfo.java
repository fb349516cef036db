/*
 * Wraps one ControllerData and reads every answer from it on each call, adding slot names from the
 * resource strings and a two-value status. Nothing is copied, so the answers follow whatever the
 * wrapped data holds.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.v1084api04.symbol.ControllerData;
import zaltevo.v1084api04.symbol.ControllerRef;

/**
 * What the array reports about one of its controllers.
 */
public class ControllerInfo
{
	/** Status value of a controller that is active. */
	public static final int STATUS_OPTIMAL = 1;

	/** Status value of a controller that is not active. */
	public static final int STATUS_OFFLINE = 2;

	private final ControllerData m_Data;

	/**
	 * @param data the controller's data as the array reported it
	 */
	public ControllerInfo(ControllerData data)
	{
		m_Data = data;
	}

	/**
	 * Returns the name of a controller slot.
	 *
	 * @param slot the slot number (1 or 2)
	 * @return "A", "B" or the text for an unknown slot
	 */
	public static String getControllerSlotName(int slot)
	{
		// Example: 1 gives the A string, 2 the B string, and 0, 3 or any other number the
		// unknown-slot string.
		switch (slot)
		{
			case 1:
				return Resource.getString("CONTROLLER_SLOT_A");
			case 2:
				return Resource.getString("CONTROLLER_SLOT_B");
			default:
				return Resource.getString("CONTROLLER_SLOT_UNKNOWN");
		}
	}

	/**
	 * @return the name of this controller's slot
	 */
	public String getControllerSlotName()
	{
		return getControllerSlotName(m_Data.getSlot());
	}

	/**
	 * @return the controller's reference
	 */
	public ControllerRef getControllerRef()
	{
		return m_Data.getControllerRef();
	}

	/**
	 * @return the controller's serial number
	 */
	public String getSerialNumber()
	{
		return m_Data.getSerialNumber();
	}

	/**
	 * @return the controller's board identifier
	 */
	public String getBoardID()
	{
		return m_Data.getBoardId();
	}

	/**
	 * The controller data the RPC client returns holds no board submodel.
	 *
	 * @return null: the controller reports none
	 */
	public String getBoardSubmodelID()
	{
		return null;
	}

	/**
	 * @return the slot number
	 */
	public int getSlot()
	{
		return m_Data.getSlot();
	}

	/**
	 * @return where the controller sits
	 */
	public LocationInfo getLocationInfo()
	{
		// A new LocationInfo is built from the slot alone on each call; the tray is not part of
		// it.
		return new LocationInfo(m_Data.getSlot());
	}

	/**
	 * @return the tray the controller sits in
	 */
	public int getTrayId()
	{
		return m_Data.getTrayId();
	}

	/**
	 * @return the controller status: {@link #STATUS_OPTIMAL} when active, else {@link #STATUS_OFFLINE}
	 */
	public ValueCode getStatus()
	{
		// A new ValueCode is made on each call, so two calls never return the same object;
		// getValue gives 1 for an active controller and 2 otherwise.
		return new ValueCode(m_Data.getActive() ? STATUS_OPTIMAL : STATUS_OFFLINE);
	}
}
