/*
 * Static lookup into the I/O path statistics string bundle. Each key goes to the shared base class
 * with the bundle name, and no instance can be made.
 */
package zaltevo.v1084api04.sam.advanced.ioperformancestatistics;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings of the I/O path statistics retrieval.
 */
final class Resource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/advanced/ioperformancestatistics/IOPerformanceStatisticsStrings";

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
