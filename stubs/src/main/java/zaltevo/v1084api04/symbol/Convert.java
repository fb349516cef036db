package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Turns the byte fields of array data into text.
 */
public final class Convert {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	private Convert() {
	}

	/**
	 * Renders a version as dotted two-digit numbers, one per byte: {8, 20, 5, 0} is "08.20.05.00".
	 * @param version the version bytes
	 * @return the version text, "" for null
	 */
	public static String toVersionString(byte[] version) {
		StringBuilder text = new StringBuilder();
		if (version != null) {
			for (int i = 0; i < version.length; i++) {
				if (i > 0) {
					text.append('.');
				}
				int part = version[i] & 0xff;
				if (part < 10) {
					text.append('0');
				}
				text.append(part);
			}
		}
		return text.toString();
	}

	/**
	 * Renders bytes in hexadecimal, a space between bytes.
	 * @param data the bytes
	 * @return the text, "" for null
	 */
	public static String toHex(byte[] data) {
		return hex(data, true);
	}

	/**
	 * Renders bytes in hexadecimal without separators.
	 * @param data the bytes
	 * @return the text, "" for null
	 */
	public static String toHexNoSpaces(byte[] data) {
		return hex(data, false);
	}

	private static String hex(byte[] data, boolean spaced) {
		StringBuilder text = new StringBuilder();
		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				if (spaced && i > 0) {
					text.append(' ');
				}
				text.append(HEX[(data[i] >> 4) & 0xf]).append(HEX[data[i] & 0xf]);
			}
		}
		return text.toString();
	}
}
