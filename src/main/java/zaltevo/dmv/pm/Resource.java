package zaltevo.dmv.pm;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/** 
* Resource is included so that the packages have its own Resource and all the String resources
* for other packages. In that way, we don't have to specify the String resource URL every time
* you try to load specific resource.
*/

final class Resource extends SharedBaseResource 
{
	private final static String IMAGE_PATH = "";
	/**
	 * Resolved once, when the class loads, relative to this class.
	 */
	private final static String FULL_IMAGE_PATH = getImagePath( Resource.class, IMAGE_PATH );
	/**
	 * Strings for this package are looked up in this bundle.
	 */
	private static final String BUNDLE_NAME = "zaltevo/dmv/pm/" + "PMStrings";

	private Resource() // cannot create an instance.
	{
	}

	public static String getString( String key )
	{
		return getString( key, BUNDLE_NAME );
	}
	public static ImageIcon getIcon( String nodeType )
	{
		return getIcon( Resource.class, nodeType, BUNDLE_NAME, FULL_IMAGE_PATH );
	}
	public static URL getIconURL( String nodeType )
	{
		// Also passes the superclass, the shared strings bundle and the global image path as a
		// second lookup set.
		return getIconURL( Resource.class, nodeType, BUNDLE_NAME, FULL_IMAGE_PATH
											, Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH );
	}
	/**
	 * The caller's class replaces this class in the first lookup set. This package's bundle and
	 * image path are still used.
	 */
	public static URL getIconURL( Class c, String nodeType )
	{
		return getIconURL( c, nodeType, BUNDLE_NAME, FULL_IMAGE_PATH
											, Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH );
	}
	public static ImageIcon getIcon( Class c, String nodeType )
	{
		return getIcon( c, nodeType, BUNDLE_NAME, FULL_IMAGE_PATH );
	}	
  public static char getChar( String resourceKey )
  {
	  return getCharacter( resourceKey, BUNDLE_NAME );
  }

	/**
	 * Same as getString, with the allowTrace flag passed on to the lookup.
	 */
	public static String getStringAllowTrace( String key, boolean allowTrace )
	{
		return getString( key, BUNDLE_NAME, allowTrace );
	}
}
