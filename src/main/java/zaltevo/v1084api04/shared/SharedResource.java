/*
 * Reads the kit's texts and one-letter mnemonics from a single bundle through BaseResource.
 */
package zaltevo.v1084api04.shared;

/**
 * Texts of the shared dialog kit, read from the bundle zaltevo/v1084api04/shared/SharedStrings.
 */
public class SharedResource extends BaseResource
{
	/** Base name of the kit's bundle. */
	public static final String BUNDLE = "zaltevo/v1084api04/shared/SharedStrings";

	/**
	 * @param key the key
	 * @return the text for key from the shared bundle
	 */
	public static String getString(String key)
	{
		return getString(key, BUNDLE);
	}

	/**
	 * @param key the key of a one-letter mnemonic
	 * @return its first character, or 0 when it is empty
	 */
	public static char getChar(String key)
	{
		String s = getString(key);
		// A missing or empty text gives the char 0 instead of failing on charAt.
		return (s == null || s.length() == 0) ? 0 : s.charAt(0);
	}
}
