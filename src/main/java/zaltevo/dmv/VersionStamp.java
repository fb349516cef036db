package zaltevo.dmv;

/**
 * This class is a container for holding the version stamp string and the build time.
 */
public class VersionStamp {

	/**
	 * These are fixed strings, returned unchanged by the static getters, and instances carry no
	 * state.
	 */
	private static String m_Version = "10.84.G9.27";
	private static String m_BuildTime = "Fri Oct 19 04:05:14 CDT 2012";

	/**
	 * Default Constructor
	 */
	public VersionStamp () {
	}

	/**
	 * A read-only function to retrieve the version.
	 */
	public static String getVersion () {
		return m_Version;
	}

	/**
	 * A read-only function to retrieve the build time.
	 */
	public static String getBuildTime () {
		return m_BuildTime;
	}
}
