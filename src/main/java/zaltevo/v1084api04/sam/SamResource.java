/*
 * Static lookup into the management layer's shared string bundle. Each key goes to the base class
 * with the bundle name, and no instance can be made.
 */
package zaltevo.v1084api04.sam;

import zaltevo.shared.SharedBaseResource;

/**
 * The strings the whole management layer shares (button texts and the like).
 */
public final class SamResource extends SharedBaseResource
{
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/SamStrings";

	private SamResource()
	{
	}

	/**
	 * @param key the string's key
	 * @return the string
	 */
	public static String getGlobalString(String key)
	{
		return getString(key, BUNDLE_NAME);
	}
}
