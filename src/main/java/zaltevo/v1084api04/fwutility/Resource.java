/*
 * Binds the shared resource base to this utility's string bundle and image folder, so callers pass
 * only a key. No instance can be made; every lookup is static and adds the bundle name.
 */
package zaltevo.v1084api04.fwutility;

import zaltevo.shared.SharedBaseResource;

import javax.swing.ImageIcon;

/**
 * Static lookup helpers that bind the shared base methods to the string bundle and image folder of
 * the array-version part of the upgrade utility.
 */
final class Resource extends SharedBaseResource
{
	/** The path to the localized strings */
	private static final String BUNDLE_NAME = "zaltevo/v1084api04/fwutility/CFWStrings";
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
		return getString(key, BUNDLE_NAME);
	}

	/**
	 * Returns the localized char associated with the key, for mnemonics.
	 */
	public static char getChar(String key)
	{
		return getCharacter(key, BUNDLE_NAME);
	}

	/**
	 * Returns the Icon associated with the key, loaded through the given class.
	 */
	public static ImageIcon getIcon(Class<?> clazz, String key)
	{
		// The caller's class is passed on together with the image path, which is resolved once
		// from Resource.class when the class loads.
		return getIcon(clazz, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}
}
