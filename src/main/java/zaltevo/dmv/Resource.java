package zaltevo.dmv;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
* A container for localizable string and icon resources of this package.
*/
final class Resource extends SharedBaseResource implements ResourceConstants 
{
	private static final String BUNDLE_NAME = "zaltevo/dmv/DmvStrings";

	private static final String IMAGE_PATH = "";
	/**
	 * Resolved once, when the class is loaded.
	 */
	private static final String FULL_IMAGE_PATH =
		getImagePath( Resource.class, IMAGE_PATH );

	/**
	 * Only static lookups are offered, so no instances are created.
	 */
	private Resource(){}

	/**
	* Returns a localized string associated with the given key.
	* @param key - the string to get.
	* @return the localized string
	*/
	public static String getString( String key )
	{
		return getString( key, BUNDLE_NAME );
	}
	// end getString

	/**
	* Returns a localized ImageIcon associated with the given key.
	* @param key - the ImageIcon to get.
	* @return the localized ImageIcon
	*/
	public static ImageIcon getIcon( String key )
	{
		return getIcon( Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH	);
	}
	// end getIcon

	/**
	* Returns a URL for the localized ICON associated with the given key.
	* @param key - the String name of the URL to get.
	* @return the localized URL instance.
	*/
	public static URL getIconURL( String key )
	{
		// Unlike getIcon, this also passes the superclass with the shared bundle and
		// GLOBAL_IMAGE_PATH as a second place to look.
		return getIconURL(
			Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH,
			Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH );
	}
	// end getIconURL

	/**
	* Returns a URL for the localized ICON associated with the given class and key.
	* @param forClass - points to the correct resource bundle for the given key.
	* @param key - The String name of the URL to get;
	* @return the localized URL instance.
	*/
	public static URL getIconURL( Class forClass, String key )
	{
		// forClass replaces Resource.class only in the first lookup; the second still uses
		// Resource's superclass and the shared bundle.
		return getIconURL(
			forClass, key, BUNDLE_NAME, FULL_IMAGE_PATH,
			Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH );
	}
	// end getIconURL

	/**
	* Returns a localized ImageIcon associated with the given key.
	*
	* @param key - the ImageIcon to get.
	* @return the localized ImageIcon
	*/
	public static ImageIcon getIcon( Class forClass, String key )
	{
		return getIcon( forClass, key, BUNDLE_NAME, FULL_IMAGE_PATH	);
	}
	// end getIcon

	/**
	* Returns a single character resource for the given key.
	* @return the localized character
	* @param key the key used to lookup the character
	*/
	public static char getChar( String key )
	{
		return getCharacter( key, BUNDLE_NAME );
	}
	// end getChar

	/**
	* Returns a localized string associated with the given key.
	* @param key - the string to get.
	* @param allowTrace whether tracing is allowed
	* @return the localized string
	*/
	public static String getStringAllowTrace( String key, boolean allowTrace )
	{
		return getString( key, BUNDLE_NAME, allowTrace );
	}
	// end getStringAllowTrace
}
// end class
