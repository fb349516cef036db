/*
 * Keeps the name of one volume exactly as given, null included, and returns it unchanged as the
 * display label.
 */
package zaltevo.v1084api04.sam.jal;

/**
 * One volume of the array.
 */
public class VolumeInfo
{
	private final String m_Label;

	/**
	 * @param label the volume's name on the array
	 */
	public VolumeInfo(String label)
	{
		m_Label = label;
	}

	/**
	 * @return the volume's name on the array
	 */
	public String getDisplayLabel()
	{
		return m_Label;
	}
}
