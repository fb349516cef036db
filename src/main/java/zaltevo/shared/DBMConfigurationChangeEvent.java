package zaltevo.shared;

/**
 * The event that specifies that a configuration change has occurred or should occur
 */

public class DBMConfigurationChangeEvent
{

	/**
	 * Whether a refresh of the DBM should occur
	 */
	public static final int REFRESH = 0;
	/**
	 * Set once in the constructor and never changed. REFRESH is the only event type named here;
	 * other values are stored unchecked.
	 */
	private int m_EventType;
	private long m_ConfigNum;
	private String m_WWNofArray;

	/**
	 * @param eventType An indicator whether a refresh of the DBM should occur
	 * @param configNum The configuration that was or will be set (active configuration)
	 * @param WWNofArray The WWN that identifies the array
	 */
	public DBMConfigurationChangeEvent(int eventType, long configNum, String WWNofArray)
	{
		m_EventType = eventType;
		m_ConfigNum = configNum;
		m_WWNofArray = WWNofArray;
	}

	public int getEventType()
	{
		return m_EventType;
	}

	public long getConfigNum()
	{
		return m_ConfigNum;
	}

	public String getWWNOfArray()
	{
		return m_WWNofArray;
	}

}
