/*
 * Keeps the drive channel technology code of one tray as read from the tray record, and hands it
 * out wrapped in a new ValueCode on each call.
 */
package zaltevo.v1084api04.sam.jal;

/**
 * What the array reports about one of its trays.
 */
public class TrayInfo
{
	private final int m_TechnologyType;

	/**
	 * @param technologyType the drive channel technology of the tray
	 */
	public TrayInfo(int technologyType)
	{
		m_TechnologyType = technologyType;
	}

	/**
	 * @return the drive channel technology of the tray (2 for SAS)
	 */
	public ValueCode getTrayTechnologyType()
	{
		return new ValueCode(m_TechnologyType);
	}
}
