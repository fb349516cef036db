/*
 * Holds one alert's ASCII and Unicode descriptions, timestamp, error code and profile as given to
 * the constructor, and returns them unchanged through the AlertInfo getters and getProfile.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.AlertInfo;

public class SALinkAlertInfo implements AlertInfo
{
    protected String m_AsciiDes = null;
    protected String m_UnicodeDes = null;
    protected String m_Profile;
    /**
     * These MIN_VALUE defaults never survive construction, since the only constructor assigns
     * every field.
     */
    protected long m_TimeStamp = Long.MIN_VALUE;
    protected int m_ErrorCode = Integer.MIN_VALUE;
    public SALinkAlertInfo(String asciiDes, 
                           String unicodeDes,
                           long t,
                           int ec,
						   String profile)
    {
        m_AsciiDes = asciiDes;
        m_UnicodeDes = unicodeDes;
        m_TimeStamp = t;
        m_ErrorCode = ec;
		m_Profile = profile;
    }
    public String getASCIIDescription() 
    {
        return m_AsciiDes;
    }
    public String getUnicodeDescription() 
    {
        return m_UnicodeDes;
    }
    public long getTimeStamp() 
    {
        return m_TimeStamp;
    }
    public int getErrorCode() 
    {
        return m_ErrorCode;
    }
    public String getProfile()
    {
	return m_Profile;
    }
}
