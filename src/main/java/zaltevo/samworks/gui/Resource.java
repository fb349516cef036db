package zaltevo.samworks.gui;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Subclass of SharedBaseResource that specializes localized resource strings
 * just for Samworks
 */

final class Resource extends SharedBaseResource implements ResourceConstants
{
	/**
	 * Only static lookups are offered, so there is no instance.
	 */
	private Resource()
	{
	}

	/**
	 * Gets the localized string (shared strings included) that corresponds to the specified key.
	 * @param key the key of the string in the resources bundle
	 * @return String The localized string
	 */
	static public String getString(String key)
	{
		// Looks up the key in this package's ResourceStrings bundle.
		return getString(key, BUNDLE_NAME);
	}

	/**
	 * Loads an ImageIcon from an image file in the specified path.
	 * @param key The key of the icon in the resources bundle.
	 * @return ImageIcon The icon created from the image file.
	 */         
	static public ImageIcon getIcon(String key)
	{
		return getIcon(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}

	static public URL getIconURL(String key)
	{        
		// Unlike getIcon, this also passes the superclass together with the shared strings bundle
		// and the global image path as a second place to resolve the key.
		return getIconURL(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH,
            Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
	}

	/**
	 * Same lookup, but the image is resolved relative to the given class instead of Resource.
	 */
	static public URL getIconURL(Class sub, String key)
	{        
		return getIconURL(sub, key, BUNDLE_NAME, FULL_IMAGE_PATH, 
            Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
	}

	static public ImageIcon getIcon(Class sub, String key)
	{
		return getIcon(sub, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}

	public static char getChar(String key)
	{
        return getCharacter(key, BUNDLE_NAME);
	}
   
	/**
	* Gets the localized string (shared strings included) that corresponds to the specified key.
	* @param key the key of the string in the resources bundle
	* @param verify determines whether to check for the existance of an undefined key in the resource bundle
	* @return String The localized string
	*/
	static public String getStringAllowTrace(String key, boolean verify)
	{
		return getString(key, BUNDLE_NAME, verify);
	}

	//--------- Static Variables ---------
    final private static String IMAGE_PATH = "";
    /**
     * Computed once, when the class loads, from the empty relative path.
     */
    final private static String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);
	final private static String BUNDLE_NAME = "zaltevo/samworks/gui/ResourceStrings";
}
