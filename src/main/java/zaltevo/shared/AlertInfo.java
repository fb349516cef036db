package zaltevo.shared;

/**
 * What an array reports about one alert: its error code, when it happened and its text.
 */
public interface AlertInfo
{
	/**
	 * Returns the error code of the alert.
	 *
	 * @return the error code
	 */
	int getErrorCode();

	/**
	 * Returns the time of the alert.
	 *
	 * @return seconds since the epoch
	 */
	long getTimeStamp();

	/**
	 * Returns the description of the alert in plain ASCII text.
	 *
	 * @return the description
	 */
	String getASCIIDescription();

	/**
	 * Returns the description of the alert in Unicode text.
	 *
	 * @return the description
	 */
	String getUnicodeDescription();

	/**
	 * Returns the array's profile report sent with the alert to mail recipients who asked for it.
	 *
	 * @return the profile text, or null
	 */
	String getProfile();
}
