/*
 * Maps a result code to user text by resource key and falls back to a generic numbered message.
 */
package zaltevo.v1084api04.sam.jal;

import java.text.MessageFormat;

/**
 * Helpers for result codes.
 */
public final class JALUtil
{
	private JALUtil()
	{
	}

	/**
	 * Returns the text for the user that belongs to a result code. Codes without a text of their
	 * own are described by number.
	 *
	 * @param returnCode the result code
	 * @return the text
	 */
	public static String getErrorString(JALReturnCode returnCode)
	{
		int value = returnCode == null ? JALReturnCode.RETURNCODE_UNKNOWN_ERROR : returnCode.getValue();
		String key = "JAL_RETURN_CODE_" + value;
		if (Resource.hasKey(key))
		{
			return Resource.getString(key);
		}
		// String.valueOf keeps MessageFormat from grouping digits, so for example 1014 shows as
		// 1014 and not as 1,014.
		return MessageFormat.format(Resource.getString("JAL_RETURN_CODE_OTHER"), new Object[] {String.valueOf(value)});
	}
}
