/*
 * Looks up this package's user strings in one resource bundle. getString goes through the shared
 * base class, and hasKey lets JALUtil choose between a code's own text and the fallback.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.shared.SharedBaseResource;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The strings of the management layer's array interface.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/jal/JalStrings";

	private Resource()
	{
	}

	/**
	 * @param key the string's key
	 * @return the string
	 */
	static String getString(String key)
	{
		return getString(key, BUNDLE_NAME);
	}

	/**
	 * @param key a string's key
	 * @return whether the bundle holds it
	 */
	static boolean hasKey(String key)
	{
		try
		{
			// A missing bundle counts as a missing key instead of throwing, so JALUtil falls back
			// to the generic text.
			return ResourceBundle.getBundle(BUNDLE_NAME).containsKey(key);
		}
		catch (MissingResourceException e)
		{
			return false;
		}
	}
}
