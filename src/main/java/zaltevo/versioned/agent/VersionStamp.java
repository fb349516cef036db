package zaltevo.versioned.agent;

/**
 *  Version Stamp of this code.
 */

public class VersionStamp
{
    /** Version number for this code. */
    private static String m_Version = "10.00.A0.24";

    /** Time this version was built. */
    private static String m_BuildTime = "Tue Aug 28 04:10:33 CDT 2012";

    /**
     *  @return Version of this agent
     */
    public static String getVersion()
    {
        // Nothing in this class reassigns either field, so both getters always return the values
        // set above.
        return m_Version;
    }

    /**
     *  @return Build time of this agent
     */
    public static String getBuildTime()
    {
        return m_BuildTime;
    }
}
