/*
 * Looks up this package's strings by key, always passing the one bundle name to the shared base
 * lookup. ScriptParser takes its syntax error and read error texts from here.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.shared.SharedBaseResource;

/**
 * Gives the script engine package its strings from the bundle
 * <code>zaltevo/v1084api04/sam/scriptengine/ScriptEngineStrings</code>.
 */
final class Resource extends SharedBaseResource
{
    /** The bundle that holds every string of this package. */
    private static final String BUNDLE_NAME = "zaltevo/v1084api04/sam/scriptengine/ScriptEngineStrings";

    /**
     * No instances.
     */
    private Resource()
    {
    }

    /**
     * Returns the string stored under the given key in this package's bundle.
     *
     * @param key the key
     * @return the string
     */
    public static String getString(String key)
    {
        // Delegates to the inherited two-argument lookup, so callers never name the bundle
        // themselves.
        return getString(key, BUNDLE_NAME);
    }
}
