/*
 * Converts between byte arrays and hexadecimal text. byteToString writes upper-case digits, and
 * hexStringToBytes accepts either case and ignores spaces, so output with or without separators
 * reads back to the same bytes.
 */
package zaltevo.v1084api04.sam.util;

/**
 * Conversions the management layer shares.
 */
public final class SamUtilities
{
	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private SamUtilities()
	{
	}

	/**
	 * Writes bytes as hexadecimal text, e.g. a world-wide name for a file name.
	 *
	 * @param bytes the bytes
	 * @param separated whether a space goes between two bytes
	 * @return the text; empty for null
	 */
	public static String byteToString(byte[] bytes, boolean separated)
	{
		if (bytes == null)
		{
			return "";
		}
		// Three characters per byte covers two digits plus a separator.
		StringBuilder text = new StringBuilder(bytes.length * 3);
		for (int i = 0; i < bytes.length; i++)
		{
			if (separated && i > 0)
			{
				text.append(' ');
			}
			// High nibble first; masking with 0xf drops the sign bits a negative byte carries into
			// the shift, so (byte) 0xF0 gives F0.
			text.append(HEX_DIGITS[(bytes[i] >> 4) & 0xf]).append(HEX_DIGITS[bytes[i] & 0xf]);
		}
		return text.toString();
	}

	/**
	 * Reads hexadecimal text back into bytes; spaces are ignored.
	 *
	 * @param text the text
	 * @return the bytes
	 * @throws NumberFormatException when the text is not an even number of hexadecimal digits
	 */
	public static byte[] hexStringToBytes(String text)
	{
		// Null reads as no digits and yields an empty array.
		String digits = text == null ? "" : text.replace(" ", "");
		// An odd digit count is rejected before decoding; "ABC", for example, throws.
		if (digits.length() % 2 != 0)
		{
			throw new NumberFormatException(text);
		}
		byte[] bytes = new byte[digits.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			int high = Character.digit(digits.charAt(2 * i), 16);
			int low = Character.digit(digits.charAt(2 * i + 1), 16);
			// Character.digit returns -1 for a non-hex character, so "G0" throws.
			if (high < 0 || low < 0)
			{
				throw new NumberFormatException(text);
			}
			bytes[i] = (byte) ((high << 4) | low);
		}
		return bytes;
	}
}
