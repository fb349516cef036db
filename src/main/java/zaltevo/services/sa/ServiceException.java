/*
 * Checked exception whose error code tells why a service or its coupler is unavailable.
 */
package zaltevo.services.sa;

/**
 * Thrown when a service or the coupler offering it cannot be had.
 */
public class ServiceException extends Exception
{
	/** No coupler is known for the array. */
	public static final int NO_DEVICE_COUPLER = 1;

	/** The array's coupler could not be loaded. */
	public static final int DEVICE_COUPLER_NOT_LOADED = 2;

	/**
	 * Holds NO_DEVICE_COUPLER or DEVICE_COUPLER_NOT_LOADED as passed in; the constructor does not
	 * check the value.
	 */
	private final int m_ErrorCode;

	/**
	 * @param errorCode why the service is not available
	 * @param message the detail
	 */
	public ServiceException(int errorCode, String message)
	{
		super(message);
		m_ErrorCode = errorCode;
	}

	/**
	 * @return why the service is not available
	 */
	public int getErrorCode()
	{
		return m_ErrorCode;
	}
}
