/*
 * Gives static access to one string bundle and the icons it names. Each method forwards to
 * SharedBaseResource with this class's fixed bundle name and image path, so callers pass only the
 * key.
 */
package zaltevo.dmv;

import zaltevo.shared.SharedBaseResource;

import javax.swing.ImageIcon;

/**
 * The public string and icon facade of the device manager window, for the classes of this package
 * and of zaltevo.samworks.gui. It reads the same bundle as this package's Resource class
 * (zaltevo/dmv/DmvStrings), so a key read through either class has one value.
 */
public final class SalsaResource extends SharedBaseResource
{
	private static final String	BUNDLE_NAME		= "zaltevo/dmv/DmvStrings";
	private static final String	IMAGE_PATH		= "";
	/**
	 * Computed once, at class initialisation, from this class and the empty relative path.
	 */
	private static final String	FULL_IMAGE_PATH	= getImagePath(SalsaResource.class, IMAGE_PATH);

	/**
	 * Private so the class is used only through its static methods.
	 */
	private SalsaResource()
	{
	}

	/**
	 * @param key a bundle key
	 * @return the text of the key
	 */
	public static String getString(String key)
	{
		return getString(key, BUNDLE_NAME);
	}

	/**
	 * @param key a bundle key naming an image file
	 * @return the icon
	 */
	public static ImageIcon getIcon(String key)
	{
		return getIcon(SalsaResource.class, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}

	/**
	 * @param forClass the class the image is loaded through
	 * @param key a bundle key naming an image file
	 * @return the icon
	 */
	public static ImageIcon getIcon(Class forClass, String key)
	{
		// Loads the image through the given class instead of this one, while still using this
		// bundle and path.
		return getIcon(forClass, key, BUNDLE_NAME, FULL_IMAGE_PATH);
	}

	/**
	 * @param key a bundle key of a mnemonic
	 * @return the mnemonic character
	 */
	public static char getChar(String key)
	{
		return getCharacter(key, BUNDLE_NAME);
	}
}
