package zaltevo.logger.unix;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * The LoggerStrings resource class for UNIX storage arrays.
 *
 */
final class Resource extends SharedBaseResource
{
    /** The bundle name. */
    private static final String BUNDLE_NAME =
        "zaltevo/logger/unix/LoggerStrings";

    /** The image path. */
    private static final String IMAGE_PATH =
        "";

    /** The full system image path. */
    private static final String FULL_IMAGE_PATH =
        getImagePath(Resource.class, IMAGE_PATH);

    /**
     * Constructor.
     */
    private Resource()
    {
    }

    /**
     * Returns the string with the given key.
     *
     * @param key The key.
     *
     * @return The string.
     */
    public static String getString(String key)
    {
        // Looks the key up in this package's LoggerStrings bundle.
        return getString(key, BUNDLE_NAME);
    }

    /**
     * Returns the icon with the given key.
     *
     * @param key The key.
     *
     * @return The icon.
     */
    public static ImageIcon getIcon(String key)
    {
        // FULL_IMAGE_PATH is resolved once, when the class is initialised, so every icon lookup
        // here shares the same path.
        return getIcon(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    /**
     * Returns the icon URL with the given key.
     *
     * @param key The key.
     *
     * @return The icon URL.
     */
    public static URL getIconURL(String key)
    {
        // Besides this package's bundle and image path, the base resource class, the shared
        // strings bundle and the global image path are also handed to SharedBaseResource, which
        // decides how they are used.
        return getIconURL(
            Resource.class,
            key,
            BUNDLE_NAME,
            FULL_IMAGE_PATH,
            Resource.class.getSuperclass(),
            "zaltevo/v1084api04/shared/SharedStrings",
            GLOBAL_IMAGE_PATH);
    }

    /**
     * Returns the icon URL for the given class with the given key.
     *
     * @param resourceClass The resource class.
     * @param key The key.
     *
     * @return The icon URL.
     */
    public static URL getIconURL(Class resourceClass, String key)
    {
        // Same as the one-argument form, but the caller's class takes the place of Resource. The
        // bundle and paths stay this package's.
        return getIconURL(
            resourceClass,
            key,
            BUNDLE_NAME,
            FULL_IMAGE_PATH,
            Resource.class.getSuperclass(),
            "zaltevo/v1084api04/shared/SharedStrings",
            GLOBAL_IMAGE_PATH);
    }

    /**
     * Returns the icon for the given class with the given key.
     *
     * @param resourceClass The resource class.
     * @param key The key.
     *
     * @return The icon.
     */
    public static ImageIcon getIcon(Class resourceClass, String key)
    {
        return getIcon(resourceClass, key, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    /**
     * Gets the character with the given key.
     *
     * @param key The key for the character.
     *
     * @return The character.
     */
    public static char getChar(String key)
    {
        return getCharacter(key, BUNDLE_NAME);
    }

    /**
     * Returns the string with the given key, optionally tracing.
     *
     * @param key The key.
     * @param allowTrace Whether to allow this to trace if a MissingResource 
     * exception is encountered
     *
     * @return The string.
     */
    public static String getStringAllowTrace(String key, boolean allowTrace)
    {
        // With allowTrace false, a missing key is not traced; otherwise this behaves like
        // getString.
        return getString(key, BUNDLE_NAME, allowTrace);
    }

}
