/*
 * An immutable pair of values read from the array about its data-path core dump: whether dumps are
 * enabled, and the tag of the stored dump, where 0 means none. Both are set once in the
 * constructor and only read back afterwards.
 */
package zaltevo.v1084api04.sam.jal;

/**
 * What the array's data says about a core dump of its controllers' data path: whether the array
 * takes such dumps, and the tag of the dump it holds (0 when it holds none).
 */
public class DplCoreDumpData
{
	private final boolean m_DplCoreDumpEnabled;

	private final int m_DplCoreDumpTag;

	/**
	 * @param enabled whether the array takes core dumps
	 * @param tag the tag of the dump the array holds, 0 for none
	 */
	public DplCoreDumpData(boolean enabled, int tag)
	{
		m_DplCoreDumpEnabled = enabled;
		m_DplCoreDumpTag = tag;
	}

	/**
	 * @return whether the array takes core dumps
	 */
	public boolean getDplCoreDumpEnabled()
	{
		return m_DplCoreDumpEnabled;
	}

	/**
	 * @return the tag of the dump the array holds, 0 for none
	 */
	public int getDplCoreDumpTag()
	{
		return m_DplCoreDumpTag;
	}
}
