package zaltevo.v1084api04.symbol;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Converts between the label bytes an array stores (UTF-8) and text.
 */
public final class UnicodeTranslator {

	private UnicodeTranslator() {
	}

	/**
	 * Decodes label bytes.
	 * @param value the bytes as the array stores them
	 * @return the text, "" for null
	 */
	public static String getString(byte[] value) {
		return (value == null) ? "" : new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * Encodes text as the array stores it.
	 * @param text the text
	 * @return the bytes, empty for null
	 */
	public static byte[] getBytes(String text) {
		return (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}
}
