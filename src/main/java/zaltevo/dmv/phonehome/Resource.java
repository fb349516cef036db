/*
 * Looks up the package's localized strings in one bundle through the inherited two-argument
 * lookup.
 */
package zaltevo.dmv.phonehome;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the remote status notification package, read from the bundle
 * <code>zaltevo/dmv/phonehome/PhoneHomeStrings</code>.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/dmv/phonehome/PhoneHomeStrings";

	/**
	 * Only static lookups are offered, so no instances are created.
	 */
	private Resource()
	{
	}

	/**
	 * Returns the text of a key.
	 *
	 * @param key the key
	 * @return the text
	 */
	public static String getString(String key)
	{
		// The bundle name is passed on every call, so callers only supply the key.
		return getString(key, BUNDLE_NAME);
	}
}
