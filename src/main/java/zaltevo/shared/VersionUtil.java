/*
 * Appends the application version to a title, preferring the process-wide top-level version and
 * falling back to the build's own stamp.
 */
package zaltevo.shared;

import zaltevo.dmv.VersionStamp;

/**
 * Builds texts that carry the program's version.
 */
public class VersionUtil
{
	private VersionUtil()
	{
	}

	/**
	 * Returns a window title followed by the application version: the top-level version when the
	 * program has set it, otherwise the version of this build.
	 *
	 * @param title the title
	 * @return the title with the version
	 */
	public static String generateTitle(String title)
	{
		String version;
		try
		{
			version = GlobalProperties.getGlobalPropertyString(GlobalProperties.TOP_LEVEL_APP_VERSION);
		}
		catch (GlobalPropertyNotInitializedException e)
		{
			version = VersionStamp.getVersion();
		}
		// Title and version are joined by one space, so "Manager" with version v gives "Manager
		// v".
		return title + " " + version;
	}
}
