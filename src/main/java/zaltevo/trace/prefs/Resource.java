/*
 * Binds the string, character and icon lookups inherited from SharedBaseResource to this package's
 * string bundle and image folder, so callers pass only a key and, optionally, the class to load
 * from.
 */
package zaltevo.trace.prefs;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

final class Resource extends SharedBaseResource
{

    private final static String BUNDLE_NAME = "zaltevo/trace/prefs/TracePreferenceStrings";

    private final static String IMAGE_PATH = "images/";

    /**
     * Computed once at class initialisation from this class and the images folder.
     */
    private final static String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

    /**
     * Private, so the class cannot be instantiated; all its methods are static.
     */
    private Resource()
    {
    }

    public static String getString(String id)
    {
        return getString(id, BUNDLE_NAME);
    }

    public static ImageIcon getIcon(String id)
    {
        return getIcon(Resource.class, id, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    public static URL getIconURL(String id)
    {
        // Unlike getIcon, the URL lookups also hand the superclass, a shared bundle name and
        // GLOBAL_IMAGE_PATH to the inherited helper.
        return getIconURL(Resource.class, id, BUNDLE_NAME, FULL_IMAGE_PATH, Resource.class.getSuperclass(),
                "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
    }

    public static URL getIconURL(Class clazz, String id)
    {
        return getIconURL(clazz, id, BUNDLE_NAME, FULL_IMAGE_PATH, Resource.class.getSuperclass(),
                "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
    }

    public static ImageIcon getIcon(Class clazz, String id)
    {
        return getIcon(clazz, id, BUNDLE_NAME, FULL_IMAGE_PATH);
    }

    public static char getChar(String id)
    {
        return getCharacter(id, BUNDLE_NAME);
    }
}
