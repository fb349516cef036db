/*
 * Keeps one logger per name in a shared map and appends each logged step as one line to the common
 * log file. Each write opens and closes the file under one monitor shared by all loggers, so lines
 * from concurrent jobs never interleave. A step can be given as a StorageArrayInfo or as a
 * world-wide name and label; both reach the same line builder.
 */
package zaltevo.v1084api04.fwutility;

import zaltevo.shared.BytesToHexString;
import zaltevo.trace.CommonLogFile;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Writes the firmware upgrade log that the user reads through "View Log": one line per step in the
 * common log file (CommonLogFile), each line "KEY\tdate [logger] array: operation: text". KEY is the
 * upper-case hexadecimal form of the bytes of the array's world-wide name text (the text the upgrade
 * window's rows give, see ArrayTableRow.getArrayWWN), which is how CFWLoggerGeneric finds the lines
 * of one array.
 */
public class CFWLogger
{
	/**
	 * Guarded by its own monitor; loggers are never removed, so a name always returns the same
	 * instance.
	 */
	private static final Map<String, CFWLogger> s_Loggers = new HashMap<String, CFWLogger>();
	/**
	 * One monitor for every logger, since they all append to the same file.
	 */
	private static final Object s_FileLock = new Object();

	private final String m_Name;

	private CFWLogger(String name)
	{
		m_Name = name;
	}

	/**
	 * @param name the logger's name, written on each of its lines (e.g. the job it logs)
	 * @return the logger of that name
	 */
	public static CFWLogger getCFWLogger(String name)
	{
		synchronized (s_Loggers)
		{
			CFWLogger logger = s_Loggers.get(name);
			if (logger == null)
			{
				logger = new CFWLogger(name);
				s_Loggers.put(name, logger);
			}
			return logger;
		}
	}

	/**
	 * Logs one step for an array.
	 *
	 * @param info the array, or null when it is not known
	 * @param operation the operation
	 * @param text what happened
	 */
	public void logToUser(StorageArrayInfo info, String operation, String text)
	{
		byte[] wwn = null;
		String label = "";
		// Without array data the line gets an empty key and an empty label.
		if (info != null && info.getSaData() != null)
		{
			wwn = info.getWorldWideName();
			label = info.getUserAssignedLabel();
		}
		logToUser(wwn, label, operation, text);
	}

	/**
	 * Logs one step for an array.
	 *
	 * @param worldWideName the array's world-wide name, or null
	 * @param arrayName the array's name
	 * @param operation the operation
	 * @param text what happened
	 */
	public void logToUser(byte[] worldWideName, String arrayName, String operation, String text)
	{
		// A null world-wide name gives an empty key.
		String key = (worldWideName == null) ? ""
			: Trace.bytesToString(UnicodeTranslator.getBytes(BytesToHexString.getHexString(worldWideName)));
		// A new SimpleDateFormat per call, since that class is not thread-safe.
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// Newlines in the text become spaces so each step stays on one line; a null text is
		// written as "null".
		String line = key + "\t" + date + " [" + m_Name + "] " + arrayName + ": " + operation + ": "
			+ String.valueOf(text).replace('\n', ' ') + System.getProperty("line.separator");
		synchronized (s_FileLock)
		{
			File log = new File(CommonLogFile.getLogLocation());
			Writer writer = null;
			try
			{
				// Creates any missing parent folders; a path without a parent is used as is.
				if (log.getParentFile() != null)
				{
					log.getParentFile().mkdirs();
				}
				// Opened in append mode for each line; a failure to write is only traced, so
				// logging never fails the caller's operation.
				writer = new OutputStreamWriter(new FileOutputStream(log, true), StandardCharsets.UTF_8);
				writer.write(line);
			}
			catch (IOException e)
			{
				Trace.println(79, Level.WARNING, "CFWLogger - cannot write " + log + ": " + e);
			}
			finally
			{
				if (writer != null)
				{
					try
					{
						writer.close();
					}
					catch (IOException e)
					{
						Trace.println(79, Level.WARNING, "CFWLogger - cannot close " + log + ": " + e);
					}
				}
			}
		}
	}
}
