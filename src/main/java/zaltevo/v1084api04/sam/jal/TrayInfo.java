package zaltevo.v1084api04.sam.jal;

/**
 * What the array reports about one of its trays.
 */
public class TrayInfo
{
	/** Technology type of a tray with SAS drive channels. */
	public static final int TECHNOLOGY_SAS = 2;

	private final int m_TrayId;

	private final int m_TechnologyType;

	/**
	 * @param trayId the tray number
	 * @param technologyType the drive channel technology of the tray
	 */
	public TrayInfo(int trayId, int technologyType)
	{
		m_TrayId = trayId;
		m_TechnologyType = technologyType;
	}

	/**
	 * @return the tray number
	 */
	public int getTrayId()
	{
		return m_TrayId;
	}

	/**
	 * @return the drive channel technology of the tray ({@link #TECHNOLOGY_SAS} for SAS)
	 */
	public ValueCode getTrayTechnologyType()
	{
		return new ValueCode(m_TechnologyType);
	}
}
