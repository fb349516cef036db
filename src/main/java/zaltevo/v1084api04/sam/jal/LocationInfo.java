/*
 * Immutable holder of one component's slot number, set at construction with no range check.
 */
package zaltevo.v1084api04.sam.jal;

/**
 * Where a component of the array sits: its slot in the tray.
 */
public class LocationInfo
{
	private final int m_Slot;

	/**
	 * @param slot the slot number (1 or 2 for a controller)
	 */
	public LocationInfo(int slot)
	{
		m_Slot = slot;
	}

	/**
	 * @return the slot number
	 */
	public int getSlot()
	{
		return m_Slot;
	}
}
