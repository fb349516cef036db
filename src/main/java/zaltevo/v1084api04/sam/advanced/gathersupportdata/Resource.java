/*
 * Static lookup into the support data bundle, which holds the entry texts and error messages
 * GatherSupportDataForService writes. No instance can be made.
 */
package zaltevo.v1084api04.sam.advanced.gathersupportdata;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of support data and database capture.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/advanced/gathersupportdata/GatherSupportDataStrings";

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
