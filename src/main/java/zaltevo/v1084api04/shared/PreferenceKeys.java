package zaltevo.v1084api04.shared;

/**
 * Marks the version package of the preference keys: the package name of this class is the
 * version that preference key names are written in (see
 * <code>DmvUtilities.replaceWithDeviceVersion</code>), and that each array's own version replaces.
 */
public final class PreferenceKeys
{
	/**
	 * Not instantiated.
	 */
	private PreferenceKeys()
	{
	}
}
