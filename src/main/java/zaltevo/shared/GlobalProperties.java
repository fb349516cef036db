/*
 * Holds process-wide string properties in one static concurrent map, so any thread may set or read
 * them; a property reads back only after some caller has set it, and otherwise the getter throws.
 */
package zaltevo.shared;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Properties the starting program sets once for every part of the process, such as the version
 * of the application.
 */
public class GlobalProperties
{
	/** The version of the top-level application (window, command-line tool or event monitor). */
	public static final String TOP_LEVEL_APP_VERSION = "TOP_LEVEL_APP_VERSION";

	private static final ConcurrentHashMap<String, String> s_Properties = new ConcurrentHashMap<String, String>();

	private GlobalProperties()
	{
	}

	/**
	 * Sets a global property; a null value removes it.
	 *
	 * @param name the property name
	 * @param value the value
	 */
	public static void setGlobalPropertyString(String name, String value)
	{
		// ConcurrentHashMap rejects null values, so a null value becomes a removal instead of a
		// put.
		if (value == null)
		{
			s_Properties.remove(name);
		}
		else
		{
			s_Properties.put(name, value);
		}
	}

	/**
	 * Returns a global property.
	 *
	 * @param name the property name
	 * @return the value
	 * @throws GlobalPropertyNotInitializedException if the property has not been set
	 */
	public static String getGlobalPropertyString(String name) throws GlobalPropertyNotInitializedException
	{
		String value = s_Properties.get(name);
		// The map returns null for an absent key, so null here always means the property is unset.
		if (value == null)
		{
			throw new GlobalPropertyNotInitializedException(name);
		}
		return value;
	}
}
