/*
 * Resolves keys against property bundles: strings and mnemonics come straight from a bundle, while
 * icons take the key's string as an image file name and load it through a given class. Every
 * lookup goes through one private reader that picks the locale: either the default, or one fixed
 * by the thread that holds the static locale lock. Misses are traced and come back as an empty
 * string or null, not as an exception. Each lock must be paired with an unlock on the same thread.
 */
package zaltevo.shared;

import java.net.URL;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.swing.ImageIcon;

import zaltevo.trace.Trace;

/**
 * The lookups behind every package's {@code Resource} class: strings, mnemonic characters and
 * icons from a string bundle named by its path (e.g. {@code zaltevo/dmv/DmvStrings}, the file
 * {@code zaltevo/dmv/DmvStrings.properties} on the class path). An icon key's value is the file
 * name of the image, found under the image path of the class that asks for it.
 */
public class SharedBaseResource
{
	/** The image folder of the shared icons, the second place an icon URL is looked for. */
	public static final String GLOBAL_IMAGE_PATH = "/zaltevo/shared/images/";

	/** The trace component for missing strings and images (all errors). */
	private static final int TRACE_ID = 79;

	/** Held while a caller reads strings in a fixed locale. */
	private static final ReentrantLock s_LocaleLock = new ReentrantLock();

	/** The locale fixed by {@link #lockForLocale(Locale)}, or null. */
	private static volatile Locale s_LockedLocale;

	/**
	 * For subclasses, which offer static lookups only.
	 */
	protected SharedBaseResource()
	{
	}

	/**
	 * Makes lookups use the given locale until {@link #unlock()}; other threads wait meanwhile.
	 *
	 * @param locale the locale to use
	 */
	public static void lockForLocale(Locale locale)
	{
		// The lock is reentrant and is taken before the locale is written, so a nested call by the
		// same thread overwrites the locale and raises the hold count.
		s_LocaleLock.lock();
		s_LockedLocale = locale;
	}

	/**
	 * Ends the locale fixed by {@link #lockForLocale(Locale)}.
	 */
	public static void unlock()
	{
		// An unlock from a thread that does not hold the lock is ignored instead of raising
		// IllegalMonitorStateException.
		if (s_LocaleLock.isHeldByCurrentThread())
		{
			// Only the outermost unlock clears the locale; with a hold count of 2 the locale stays
			// set and the count drops to 1.
			if (s_LocaleLock.getHoldCount() == 1)
			{
				s_LockedLocale = null;
			}
			s_LocaleLock.unlock();
		}
	}

	/**
	 * Returns the string of a key, tracing a missing key.
	 *
	 * @param key the key
	 * @param bundleName the bundle path, e.g. {@code zaltevo/dmv/DmvStrings}
	 * @return the string, or "" when the bundle or the key is missing
	 */
	public static String getString(String key, String bundleName)
	{
		return getString(key, bundleName, true);
	}

	/**
	 * Returns the string of a key.
	 *
	 * @param key the key
	 * @param bundleName the bundle path
	 * @param allowTrace whether a missing key is traced
	 * @return the string, or "" when the bundle or the key is missing
	 */
	public static String getString(String key, String bundleName, boolean allowTrace)
	{
		String value = lookup(key, bundleName);
		if (value == null)
		{
			if (allowTrace)
			{
				Trace.println(TRACE_ID, Level.WARNING, "No string for key {0} in bundle {1}.", key, bundleName);
			}
			return "";
		}
		return value;
	}

	/**
	 * Returns the first character of a key's string, for a mnemonic.
	 *
	 * @param key the key
	 * @param bundleName the bundle path
	 * @return the character, or '\0' when the string is missing or empty
	 */
	public static char getCharacter(String key, String bundleName)
	{
		String value = getString(key, bundleName);
		// A missing key has already come back as an empty string, so a missing key and an empty
		// value both yield '\0' here.
		return value.length() == 0 ? '\0' : value.charAt(0);
	}

	/**
	 * Returns the absolute resource path of an image folder given relative to a class's package.
	 *
	 * @param forClass the class whose package holds the folder
	 * @param imagePath the folder relative to the package, "" for the package itself
	 * @return the path, starting and ending with '/'
	 */
	public static String getImagePath(Class<?> forClass, String imagePath)
	{
		String name = forClass.getName();
		int dot = name.lastIndexOf('.');
		// For zaltevo.dmv.Foo this gives /zaltevo/dmv/; a class in the default package has no dot
		// and gives just /.
		String path = "/" + (dot < 0 ? "" : name.substring(0, dot).replace('.', '/') + "/");
		if (imagePath != null && imagePath.length() > 0)
		{
			path += imagePath.endsWith("/") ? imagePath : imagePath + "/";
		}
		// Collapses the double slash left when imagePath starts with one: "/images" gives
		// /zaltevo/dmv//images/, which becomes /zaltevo/dmv/images/.
		return path.replace("//", "/");
	}

	/**
	 * Returns the icon of a key: the key's string is the image file name under the image path.
	 *
	 * @param forClass the class the image is loaded through
	 * @param key the key
	 * @param bundleName the bundle path
	 * @param fullImagePath the absolute image folder
	 * @return the icon, or null when the key or the image is missing
	 */
	public static ImageIcon getIcon(Class<?> forClass, String key, String bundleName, String fullImagePath)
	{
		URL url = findImage(forClass, key, bundleName, fullImagePath);
		if (url == null)
		{
			Trace.println(TRACE_ID, Level.WARNING, "No image for key {0} in bundle {1}.", key, bundleName);
			return null;
		}
		return new ImageIcon(url);
	}

	/**
	 * Returns the URL of a key's image, looking first in the given bundle and image folder, then
	 * in the second bundle and folder.
	 *
	 * @param forClass the class the image is loaded through
	 * @param key the key
	 * @param bundleName the bundle path
	 * @param fullImagePath the absolute image folder
	 * @param secondClass the class for the second lookup
	 * @param secondBundleName the bundle path for the second lookup
	 * @param secondImagePath the image folder for the second lookup
	 * @return the URL, or null when neither lookup finds the image
	 */
	public static URL getIconURL(Class<?> forClass, String key, String bundleName, String fullImagePath,
		Class<?> secondClass, String secondBundleName, Object secondImagePath)
	{
		URL url = findImage(forClass, key, bundleName, fullImagePath);
		// The second lookup runs only when a second class is given; its folder is converted with
		// toString, and a null folder leaves the file name relative to that class's package.
		if (url == null && secondClass != null)
		{
			url = findImage(secondClass, key, secondBundleName,
				secondImagePath == null ? null : secondImagePath.toString());
		}
		if (url == null)
		{
			Trace.println(TRACE_ID, Level.WARNING, "No image for key {0} in bundle {1}.", key, bundleName);
		}
		return url;
	}

	/**
	 * Finds the image named by a key.
	 *
	 * @return the URL, or null
	 */
	private static URL findImage(Class<?> forClass, String key, String bundleName, String fullImagePath)
	{
		String fileName = lookup(key, bundleName);
		// A blank value counts as missing, and without a class there is nothing to load the
		// resource through.
		if (fileName == null || fileName.trim().length() == 0 || forClass == null)
		{
			return null;
		}
		fileName = fileName.trim();
		// A file name starting with / is already absolute and skips the folder; with no folder,
		// Class.getResource resolves a plain name relative to forClass's package.
		String path = fileName.startsWith("/") ? fileName : (fullImagePath == null ? "" : fullImagePath) + fileName;
		return forClass.getResource(path);
	}

	/**
	 * Reads a key from a bundle in the current (or locked) locale.
	 *
	 * @return the value, or null when the bundle or key is missing
	 */
	private static String lookup(String key, String bundleName)
	{
		if (key == null || bundleName == null)
		{
			return null;
		}
		Locale locale = s_LockedLocale;
		// The fixed locale applies only to the thread holding the lock; every other thread reads
		// in the default locale without waiting.
		if (locale == null || !s_LocaleLock.isHeldByCurrentThread())
		{
			locale = Locale.getDefault();
		}
		try
		{
			// The slash path is turned into the dotted base name ResourceBundle expects, and the
			// bundle is always loaded through this class's loader, whichever class asked.
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName.replace('/', '.'), locale,
				SharedBaseResource.class.getClassLoader());
			return bundle.getString(key);
		}
		catch (MissingResourceException e)
		{
			// A missing bundle and a missing key both raise MissingResourceException, so both
			// become null here.
			return null;
		}
	}
}
