package zaltevo.dmv.internal;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

 /** This class manages the loading of GUI related resources.
  *  This includes, Strings (including error messages), Icons,
 *   and other resources.  The locale/language of the resources
  *  can be handled here as well.
  *  For each package (uniquely identified by having separate 
  *  sub-classes of SharedBaseResource) the following should
  *  be set:
  *  public static final String IMAGE_PATH
  *  public static final String FULL_IMAGE_PATH = getImagePath(<ClassName>.class, IMAGE_PATH)
 **/
final class Resource extends SharedBaseResource
{
	/**
	 * Every lookup in this class passes this bundle name to the SharedBaseResource helpers.
	 */
	private static final String BUNDLE_NAME = "zaltevo/dmv/internal/InternalStrings"; //$NON-NLS-1$
	private static final String IMAGE_PATH  = "";
	/**
	 * Built during static initialization from IMAGE_PATH, which must stay declared before it.
	 */
	private static final String FULL_IMAGE_PATH= getImagePath(Resource.class, IMAGE_PATH);
	/**
	 * Private so the class is used only through its static methods.
	 */
	private Resource()
	{
	}
	public static String getString(String key)
	{
		return getString(key, BUNDLE_NAME);
	}

	public static ImageIcon getIcon(String filename)
	{
		return getIcon(Resource.class, filename, BUNDLE_NAME, FULL_IMAGE_PATH);
	}
	public static URL getIconURL(String filename)
	{
		// Besides this package's bundle and path, also passes the superclass with the shared
		// strings bundle and GLOBAL_IMAGE_PATH.
		return getIconURL(Resource.class, filename, BUNDLE_NAME, FULL_IMAGE_PATH, 
			Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
	}
	public static URL getIconURL(Class clazz, String filename)
	{
		return getIconURL(clazz, filename, BUNDLE_NAME, FULL_IMAGE_PATH, 
			Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
	}
	public static ImageIcon getIcon(Class clazz, String filename)
	{
		return getIcon(clazz, filename, BUNDLE_NAME, FULL_IMAGE_PATH);
	}
	public static char getChar(String key)
	{
		return getCharacter(key, BUNDLE_NAME);
	}
	public static String getStringAllowTrace(String key, boolean m_isTraceOn)
	{
		return getString(key, BUNDLE_NAME, m_isTraceOn);
	}
}
