/*
 * Converts bytes to upper-case hexadecimal text, two digits per byte, and back again. Both
 * directions return null for null input. Parsing accepts either case and rejects odd lengths or
 * non-digits with NumberFormatException.
 */
package zaltevo.shared;

/**
 * Converts between bytes and their hexadecimal text (two upper-case digits a byte), as world-wide
 * names and controller references are written in files and messages.
 */
public class BytesToHexString
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private BytesToHexString()
	{
	}

	/**
	 * Returns the hexadecimal text of bytes.
	 *
	 * @param bytes the bytes
	 * @return the text, or null for null
	 */
	public static String getHexString(byte[] bytes)
	{
		if (bytes == null)
		{
			return null;
		}
		char[] text = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// The shift sign-extends negative bytes, but the mask keeps only four bits: byte -1
			// (0xFF) gives -1 >> 4 = -1, masked to 15, so "F".
			text[2 * i] = DIGITS[(bytes[i] >> 4) & 0xF];
			text[2 * i + 1] = DIGITS[bytes[i] & 0xF];
		}
		return new String(text);
	}

	/**
	 * Returns the bytes of a hexadecimal text (either case).
	 *
	 * @param hex the text, two digits a byte
	 * @return the bytes, or null for null
	 * @throws NumberFormatException if the text has an odd length or a character that is no digit
	 */
	public static byte[] getByteArray(String hex)
	{
		if (hex == null)
		{
			return null;
		}
		// Checked before parsing, so "ABC" fails at once instead of losing its last digit.
		if (hex.length() % 2 != 0)
		{
			throw new NumberFormatException("Odd number of hexadecimal digits: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			// Character.digit returns -1 for anything that is not a hexadecimal digit in radix 16,
			// which the next test catches.
			int high = Character.digit(hex.charAt(2 * i), 16);
			int low = Character.digit(hex.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				throw new NumberFormatException("Not a hexadecimal number: " + hex);
			}
			// Values above 127 wrap when cast: "FF" gives 255, stored as byte -1, and "0a" gives
			// 10.
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
