package zaltevo.cli;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * <code>Resource</code> is a static support class for
 * <code>ResourceBundle</code> data.
 *
 */
final class Resource extends SharedBaseResource
{
    /**
     * No constructor necessary.
     */
    private Resource() { }

    private static final String BUNDLE_NAME = "zaltevo/cli/CLIStrings";
    private static final String IMAGE_PATH = "";
    /**
     * Computed once, when the class is initialized. Every icon lookup below reuses it.
     */
    private static final String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

    /**
     * This method is a simple call for ResourceBundle.getString().
     * @param key the key to the resource in question
     */
    public static String getString(String key)
    {
        // All string lookups in this class use the CLI bundle only.
        return getString(key, BUNDLE_NAME);
    }

    /**
     * This is used by dialogs to keep some of the daunting aspects of
     * image URLs and icons from the dialog programmers.
     * @param iconName the name of the icon resource (no extension -- .gif is assumed).
     * @return the image
     */
    public static ImageIcon getIcon(String iconName)
    {
        // The lookup always resolves against this class's package, whatever class calls it.
        return getIcon(Resource.class, iconName, BUNDLE_NAME, FULL_IMAGE_PATH);
    }
    /**
     * This is used by dialogs to keep some of the daunting aspects of
     * image URLs and icons from the dialog programmers.
     * @param iconName the name of the icon resource (no extension -- .gif is assumed).
     * @return the URL of the image
     */
    public static URL getIconURL(String iconName)
    {
        // Besides the CLI bundle and image path, this passes the superclass, the shared strings
        // bundle and GLOBAL_IMAGE_PATH to the shared lookup.
        return getIconURL(Resource.class, iconName, BUNDLE_NAME, FULL_IMAGE_PATH, Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);

    }

    /**
     * This is used by dialogs to keep some of the daunting aspects of
     * image URLs and icons from the dialog programmers.
     * @param clazz a class whose package will be used by the ClassLoader to
     * find the appropriate resource.
     * @param iconName the name of the icon resource (no extension -- .gif is assumed).
     * @return the URL of the image
     */
    public static URL getIconURL(Class clazz, String iconName)
    {
        // Only the class used for the ClassLoader lookup changes. The bundle, the image paths and
        // the shared bundle stay the same as in getIconURL(String).
        return getIconURL(clazz, iconName, BUNDLE_NAME, FULL_IMAGE_PATH, Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
    }

    /**
     * This is used by dialogs to keep some of the daunting aspects of
     * image URLs and icons from the dialog programmers.
     * @param clazz a class whose package will be used by the ClassLoader to
     * find the appropriate resource.
     * @param iconName the name of the icon resource (no extension -- .gif is assumed).
     * @return the icon represented by the iconName.
     */
    public static ImageIcon getIcon(Class clazz,
        String iconName)
    {
        return getIcon(clazz, iconName, BUNDLE_NAME, FULL_IMAGE_PATH);
    }


    /**
     * This method is a simple call for ResourceBundle.getString() for chars.
     * @param key the key to the resource in question
     */
    public static char getChar(String key)
    {
        // This goes through getCharacter, for keys such as mnemonics that hold a single char.
        return getCharacter(key, BUNDLE_NAME);
    }

    /**
     * This method is a simple call for ResourceBundle.getString().
     * @param key the key to the resource in question
     */
    public static String getStringAllowTrace(String key, boolean issueTraceMessageOnFailure)
    {
        // Same lookup as getString(String), but the caller chooses whether a failed lookup is
        // traced.
        return getString(key, BUNDLE_NAME, issueTraceMessageOnFailure);
    }

}
