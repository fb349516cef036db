/*
 * Looks up the coupler's display and message strings by key in the CouplerStrings bundle, through
 * the shared base lookup.
 */
package zaltevo.v1084api04.sam.coupler;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the device coupler.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/coupler/CouplerStrings";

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
