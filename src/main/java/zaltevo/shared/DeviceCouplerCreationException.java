/*
 * A checked exception, so every caller of a coupler's initialization must handle a failed
 * connection; it carries a message and optionally the underlying cause.
 */
package zaltevo.shared;

/**
 * Thrown when a device coupler cannot be connected to its array.
 */
public class DeviceCouplerCreationException extends Exception
{
	/**
	 * @param message what went wrong
	 */
	public DeviceCouplerCreationException(String message)
	{
		super(message);
	}

	/**
	 * @param message what went wrong
	 * @param cause the underlying failure
	 */
	public DeviceCouplerCreationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
