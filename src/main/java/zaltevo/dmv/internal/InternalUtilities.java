/*
 * Gathers static helpers with no shared state. They compare byte arrays and format versions,
 * locate and read the alert-mail contact file in the data store's directory, and read or set
 * JVM-wide system properties for the synchronization mode and the history directory.
 * defineESMHistoryDatabaseDirectory therefore affects only code that reads the property after it
 * runs.
 */
package zaltevo.dmv.internal;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.logging.Level;

/**
 * Helpers of the device graph and of the programs that use it.
 */
public final class InternalUtilities
{
	/** The file in the data directory with the sender contact text that every alert mail carries. */
	private static final String USER_DATA_FILE_NAME = "userdata.txt";

	/** The system property that turns the automatic synchronization mode on ("true"). */
	private static final String SYNC_MODE_PROPERTY = "zaltevo.syncmode.auto";

	/** The system property naming the history database directory. */
	private static final String HISTORY_DIRECTORY_PROPERTY = "zaltevo.historydir";

	/** The default history database directory, under the data directory. */
	private static final String HISTORY_DIRECTORY_NAME = "history";

	/** Trace component. */
	private static final int TRACE = 79;

	/**
	 * Not instantiated.
	 */
	private InternalUtilities()
	{
	}

	/**
	 * Compares two byte arrays by content.
	 * 
	 * @param one an array, or null
	 * @param other an array, or null
	 * @return true if both are null or hold the same bytes
	 */
	public static boolean areByteArraysEqual(byte[] one, byte[] other)
	{
		// Arrays.equals treats two nulls as equal, and a null against an array as unequal.
		return Arrays.equals(one, other);
	}

	/**
	 * Turns a version in bytes into text, two digits a byte: {8, 20, 5} gives "08.20.05".
	 * 
	 * @param version the version bytes, or null
	 * @return the text, empty for null
	 */
	public static String toVersionString(byte[] version)
	{
		if (version == null)
			return "";
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < version.length; i++)
		{
			if (i > 0)
				text.append('.');
			// The mask makes the byte unsigned, so 0xC8 prints as 200 rather than -56. Values over
			// 99 take three digits, so {1, 200} gives "01.200", and an empty array gives "".
			text.append(String.format("%02d", Integer.valueOf(version[i] & 0xff)));
		}
		return text.toString();
	}

	/**
	 * Returns the file with the sender contact text of alert mails: <code>userdata.txt</code> in
	 * the data directory. When it exists, its text replaces the contact entered by the user.
	 * 
	 * @return the file, which need not exist
	 */
	public static File getUserDataTextFile()
	{
		String location = DataStore.getFileLocation();
		// With no data directory known, the current directory is used, so the file is looked up
		// relative to the working directory.
		return new File(location == null ? "." : location, USER_DATA_FILE_NAME);
	}

	/**
	 * Returns the text of the user data file.
	 * 
	 * @return the text, or an empty text if the file does not exist or cannot be read
	 */
	public static String getUserDataText()
	{
		File file = getUserDataTextFile();
		// isFile also rejects a directory with that name, giving an empty text.
		if (!file.isFile())
			return "";
		try
		{
			// Reads the whole file as UTF-8 and trims nothing, so a trailing newline stays in the
			// text.
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException ioe)
		{
			Trace.println(TRACE, Level.WARNING, "InternalUtilities: cannot read " + file + ": " + ioe);
			return "";
		}
	}

	/**
	 * Tells whether the automatic synchronization mode is on: the system property
	 * <code>zaltevo.syncmode.auto</code> set to true overrides the default, off.
	 * 
	 * @return true in automatic synchronization mode
	 */
	public static boolean determineEsmSyncMode()
	{
		// Only "true", in any case, turns the mode on. Any other value, or a missing property,
		// gives false.
		return Boolean.parseBoolean(System.getProperty(SYNC_MODE_PROPERTY, "false"));
	}

	/**
	 * Sets the history database directory, the system property <code>zaltevo.historydir</code>,
	 * to <code>history</code> in the data directory unless it is set already.
	 */
	public static void defineESMHistoryDatabaseDirectory()
	{
		// A property that is already set, for example from the command line, is left alone. With
		// no data directory the property stays unset rather than pointing at a relative path.
		if (System.getProperty(HISTORY_DIRECTORY_PROPERTY) != null)
			return;
		String location = DataStore.getFileLocation();
		if (location == null)
			return;
		System.setProperty(HISTORY_DIRECTORY_PROPERTY, new File(location, HISTORY_DIRECTORY_NAME).getPath());
	}

	/**
	 * Reports the synchronization mode in the trace.
	 * 
	 * @param autoSyncMode the mode, as {@link #determineEsmSyncMode()} gave it
	 */
	public static void displayAutoSyncMode(boolean autoSyncMode)
	{
		Trace.println(TRACE, Level.INFO, "Automatic synchronization mode is "
				+ (autoSyncMode ? "on" : "off"));
	}
}
