/*
 * Carries one configuration change from RecoveryProfileMgr to its listeners: the kind of change,
 * the generation number read from the configuration database, the array's world-wide name as text,
 * and an optional temporary file path. All fields are set once in the constructor and only read
 * afterwards. The manager's configuration check builds it with REFRESH and a null path.
 */
package zaltevo.v1084api04.sam.recoveryprofile;

/**
 * A change of an array's configuration.
 */
public class RecoveryProfileChangeEvent
{
	/** The configuration changed and the recovery data should be captured again. */
	public static final int REFRESH = 0;

	private final int m_EventType;

	private final long m_ConfigNum;

	private final String m_WWNOfArray;

	/**
	 * Null when no temporary file belongs to the change; the manager's deleteTempFile does nothing
	 * for a null path.
	 */
	private final String m_RecoveryProfilePath;

	/**
	 * @param eventType the kind of change ({@link #REFRESH})
	 * @param configNum the generation number of the array's configuration database
	 * @param wwnOfArray the array's world-wide name as hexadecimal text
	 * @param recoveryProfilePath a temporary file that belongs to the change, or null
	 */
	public RecoveryProfileChangeEvent(int eventType, long configNum, String wwnOfArray, String recoveryProfilePath)
	{
		m_EventType = eventType;
		m_ConfigNum = configNum;
		m_WWNOfArray = wwnOfArray;
		m_RecoveryProfilePath = recoveryProfilePath;
	}

	/**
	 * @return the kind of change
	 */
	public int getEventType()
	{
		return m_EventType;
	}

	/**
	 * @return the generation number of the configuration database
	 */
	public long getConfigNum()
	{
		return m_ConfigNum;
	}

	/**
	 * @return the array's world-wide name
	 */
	public String getWWNOfArray()
	{
		return m_WWNOfArray;
	}

	/**
	 * @return the temporary file that belongs to the change, or null
	 */
	public String getRecoveryProfilePath()
	{
		return m_RecoveryProfilePath;
	}
}
