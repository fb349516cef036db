/*
 * Static lookups that pass this utility's bundle name and resolved image path to the shared base
 * methods. Icon URLs fall back to the shared strings and global images.
 */
package zaltevo.fwutility;

import zaltevo.shared.SharedBaseResource;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Static lookup helpers that bind the shared base methods to the upgrade utility's string bundle
 * and image folder.
 */
final class Resource extends SharedBaseResource
{
	/** The path to the localized strings */
	private static final String BUNDLE_NAME = "zaltevo/fwutility/CFWStrings";
	/** The relative path to the images */
	private static final String IMAGE_PATH = "images";
	/** Resolved once; every icon lookup reuses it. */
	private static final String FULL_IMAGE_PATH = getImagePath(Resource.class, IMAGE_PATH);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private Resource()
	{
	}

	/**
	 * Returns the localized string associated with the key.
	 */
	public static String getString(String key)
	{
		// Delegates to the inherited two-argument lookup with this utility's bundle.
		return getString(key, BUNDLE_NAME);
	}

	/**
	 * Returns the localized char associated with the key, for mnemonics.
	 */
	public static char getChar(String key)
	{
		// Reads a mnemonic character from the same bundle, for use with setMnemonic and
		// setDisplayedMnemonic.
		return getCharacter(key, BUNDLE_NAME);
	}

	/**
	 * Returns the Icon associated with the key.
	 */
	public static ImageIcon getIcon(String key)
	{
		// Loads through this class, so the image is resolved next to this package.
		return getIcon(Resource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}

	/**
	 * Returns the Icon associated with the key, loaded through the given class.
	 */
	public static ImageIcon getIcon(Class<?> clazz, String key)
	{
		// The given class decides where the image resource is resolved, while the key is still
		// looked up in this utility's bundle.
		return getIcon(clazz, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}

	/**
	 * Returns the URL of the image associated with the key; the shared images are searched second.
	 */
	public static URL getIconURL(Class<?> clazz, String key)
	{
		// Resource.class.getSuperclass() is SharedBaseResource, so the fallback image is resolved
		// relative to that class with the shared bundle and the inherited GLOBAL_IMAGE_PATH.
		return getIconURL(clazz, key, BUNDLE_NAME, FULL_IMAGE_PATH,
			Resource.class.getSuperclass(), "zaltevo/v1084api04/shared/SharedStrings", GLOBAL_IMAGE_PATH);
	}
}
