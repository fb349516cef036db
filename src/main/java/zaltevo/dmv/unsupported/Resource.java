/*
 * Looks up this package's localized strings by key in the bundle named below, using the
 * two-argument lookup inherited from the shared base resource class.
 */
package zaltevo.dmv.unsupported;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the coupler for unsupported arrays.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/dmv/unsupported/UnsupportedStrings";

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
}
