/*
 * Looks up keys in the UtilStrings bundle through SharedBaseResource; package-private, so only
 * this package's classes use it.
 */
package zaltevo.v1084api04.sam.util;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the management layer's utilities.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/util/UtilStrings";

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
