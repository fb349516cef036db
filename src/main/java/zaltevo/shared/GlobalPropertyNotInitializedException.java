/*
 * A checked exception whose message names the unset property, so callers must choose a fallback,
 * as the title builder does with the build's version stamp.
 */
package zaltevo.shared;

/**
 * Thrown when a global property is read before any program has set it.
 */
public class GlobalPropertyNotInitializedException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the exception.
	 *
	 * @param propertyName the name of the property that is not set
	 */
	public GlobalPropertyNotInitializedException(String propertyName)
	{
		super("The global property " + propertyName + " is not set.");
	}
}
