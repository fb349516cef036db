package zaltevo.services.sa;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Static lookup helpers that bind the shared base methods to this package's string bundle and
 * image path.
 */
final class Resource extends SharedBaseResource
{

  /**
   * Private so the class is used only through its static methods.
   */
  private Resource()
  {
  }

  /** The path to the localized strings */
  private static final String BUNDLE_NAME = "zaltevo/services/sa/ServiceStrings";
  /** The relative path to the images */
  private static final String IMAGE_PATH = "";
  /**
   * Resolved once when the class is initialised; every icon lookup below reuses it.
   */
  private static final String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

  /**
   * Returns the localized string associated with the key.
   */
  public static String getString(String key)
  {
    return getString(key, BUNDLE_NAME);
  }

  /**
   * Returns the Icon associated with the key.
   */
  public static ImageIcon getIcon(String key)
  {
    return getIcon(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
  }

  public static URL getIconURL(String key)
  {
    // Besides this package's bundle and images, also passes the superclass with the shared strings
    // bundle and the global image path.
    return getIconURL(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH,
      Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
  }

  public static URL getIconURL(Class clazz, String key)
  {
    return getIconURL(clazz, key, BUNDLE_NAME, FULL_IMAGE_PATH,
      Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
  }

  /**
   * clazz replaces Resource.class as the class the icon is resolved against; the bundle stays this
   * package's.
   */
  public static ImageIcon getIcon(Class clazz, String key)
  {
    return getIcon(clazz, key, BUNDLE_NAME, FULL_IMAGE_PATH);
  }

  /**
   * Returns the localized char associated with the key.
   */
  public static char getChar(String key)
  {
    return getCharacter(key, BUNDLE_NAME);
  }

  public static String getStringAllowTrace(String key, boolean allowTrace)
  {
    return getString(key, BUNDLE_NAME, allowTrace);
  }
}
