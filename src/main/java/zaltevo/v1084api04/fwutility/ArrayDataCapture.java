/*
 * Collects diagnostic data from a storage array into a per-array folder under the data directory's
 * FirmwareUpgradeReports folder. captureArrayData builds one file-name base from the array label
 * and world wide name. It then feeds save-configuration, save-MEL and, at most once, RLS script
 * commands through a single script engine, re-initialized with a new command reader for each step.
 * Next it runs the recovery profile manager, optionally writes spmShow/spmShowMaps shell output
 * per controller, and archives DQ trace buffers. Script failures of the three tolerated types are
 * logged and skipped; other types propagate and end the capture. performArrayDataCapture is a
 * static entry point that finds the device coupler by world wide name and uses the global
 * configuration.
 */
package zaltevo.v1084api04.fwutility;

import zaltevo.fwutility.CFWStorageArrayDataCapture;
import zaltevo.fwutility.Configuration;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.sam.advanced.retrieveDQTrace.RetrieveDQTraceInterface;
import zaltevo.v1084api04.sam.advanced.retrieveDQTrace.RetrieveTraceBuffers;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.sam.recoveryprofile.RecoveryProfileMgr;
import zaltevo.v1084api04.sam.scriptengine.ScriptException;
import zaltevo.v1084api04.sam.util.SamUtilities;
import zaltevo.v1084api04.shared.BaseResource;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.logging.Level;

public class ArrayDataCapture implements CFWStorageArrayDataCapture
{
	// Private Static Final Data Members of type string
	private static final String MEL_FILE_EXTENSION = ".log";
	private static final String RLS_FILE_EXTENSION = ".csv";
	private static final String SCRIPT_FILE_EXTENSION = ".cfg";
	private static final String SPM_FILE_EXTENSION = ".txt";
	private static final String ARCHIVE_FILE_EXTENSION = ".zip";

	/**
	 * Each output file name is filePathBase + UNDERSCORE + one of these names + its extension,
	 * e.g. base + "_MEL.log".
	 */
	private static final String MEL_FILE = "MEL";
	private static final String DQ_TRACE_FILE = "traceBuffers";
	private static final String RLS_DATA_FILE = "RLS_Data";
	private static final String CONFIGURATION_FILE = "Configuration";
	private static final String SPM_DATA_FILE = "SPM_Data";

	/**
	 * Script exception types treated as non-fatal by captureArrayData; an exception of any other
	 * type is rethrown and stops the remaining capture steps.
	 */
	private static final int PARSE_EXCEPTION = 0;
	public static final int INVALID_PARAMETER = 4;
	public static final int MISSING_PARAMETER = 5;

	private final static String UNDERSCORE = "_";

	/**
	 * The system-dependent line terminator string, used instead of '\n' for each new line of output.
	 */
	private static final String NEW_LINE = System.getProperty ("line.separator");

	private final static String FILE_SEPERATOR = System.getProperty ("file.separator");
	private final static String BASEDIR = System.getProperty ("zaltevo.datadir") + FILE_SEPERATOR + "FirmwareUpgradeReports";

	// Instance members
	private StorageArrayFacade m_StorageArrayFacade;
	/**
	 * Both fields are set once by the constructor and are used without null checks.
	 */
	private DeviceCoupler m_DeviceCoupler;

	/**
	 * Creates a data capture for the given storage array.
	 * 
	 * @param storageArrayFacade A <code>StorageArrayFacade</code> object
	 * @param deviceCoupler A <code>DeviceCoupler</code> object
	 */

	public ArrayDataCapture (StorageArrayFacade storageArrayFacade, DeviceCoupler deviceCoupler)
	{
		m_StorageArrayFacade = storageArrayFacade;
		m_DeviceCoupler = deviceCoupler;
	}

	private static final TraceComponent DIAGNOSTIC_DATA_CAPTURE_TRACE = Trace.getComponent (90);
	private static final TraceComponent ALLERRORS_TRACE_COMPONENT = Trace.getComponent (79);

	/**
	 * Capture the storage array data
	 * 
	 * @return the <code>File</code> directory containing the captured array data.
	 * @exception ScriptExceptionControl will be thrown if a script command fails with an unexpected error type
	 */
	public File captureArrayData (Window parent, zaltevo.fwutility.Configuration configuration) throws ScriptExceptionControl
	{
		// create script engine control object using script engine retrieved
		// from the device coupler
		BufferedReader arrayDataReader;
		BufferedWriter cliResultsWriter;
		ScriptEngineControl scriptEngine;
		File baseDirFile;
		File saDirectory;
		// May be null; that case is handled only after the base folder has been created and the
		// begin message logged.
		StorageArrayInfo storageArrayInfo = m_StorageArrayFacade.getStorageArrayInfo ();

		CFWLogger cfwLogger = CFWLogger.getCFWLogger (Resource.getString ("LOG_DATA_CAPTURE"));
		DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Start of Storage Array Data Capture.");
		// /capture the start info
		cfwLogger.logToUser (storageArrayInfo, Resource.getString ("LOG_DATA_CAPTURE_OPERATION"),
				Resource.getString ("LOG_DATA_CAPTURE_BEGIN"));

		baseDirFile = new File (BASEDIR);
		// mkdir creates only this last path level, so the data directory named by the system
		// property must already exist.
		if (!baseDirFile.exists ())
		{
			// Create a new "FirmwareUpgradeReports" folder if it doesn't already exist.
			try
			{
				baseDirFile.mkdir ();
			}
			catch (SecurityException se)
			{
				if (Trace.isTracing (90))
				{
					Trace.println (90, "Could not create the FirmwareUpgradeReports directory" + se.getMessage ());
				}
			}
		}

		// With no array info, the base folder is returned and nothing is captured.
		if (storageArrayInfo == null)
		{
			Trace.getComponent (16).println (Level.WARNING, "Controller is in locked-down mode, nothing to capture");
			return baseDirFile;
		}

		// A non-empty label becomes the folder name, but only if its canonical path stays inside
		// the base folder. A label such as "../other" would resolve to the data directory itself,
		// so the world wide name string is used instead.
		if (storageArrayInfo.getSaData ().getStorageArrayLabel ().getValue ().length > 0)
		{
			saDirectory = new File (BASEDIR + FILE_SEPERATOR
					+ UnicodeTranslator.getString (storageArrayInfo.getSaData ().getStorageArrayLabel ().getValue ()));
			if (!isWithinDirectory (baseDirFile, saDirectory))
			{
				saDirectory = new File (BASEDIR + FILE_SEPERATOR
						+ SamUtilities.byteToString (storageArrayInfo.getSaData ().getSaId ().getWorldWideName (), false));
			}
		}
		else
		{
			saDirectory = new File (BASEDIR + FILE_SEPERATOR
					+ SamUtilities.byteToString (storageArrayInfo.getSaData ().getSaId ().getWorldWideName (), false));
		}

		if (!saDirectory.exists ())
		{
			try
			{
				saDirectory.mkdir ();
			}
			catch (SecurityException se)
			{
				if (Trace.isTracing (90))
				{
					Trace.println (90, "Could not create the inner directories (SA Label or WWN)" + se.getMessage ());
				}
			}
		}

		DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Creating directory: " + saDirectory.getName ());

		// Base of every file name: <saDirectory>/<userLabel>_<wwn>. The user label may contain
		// separators or "..", so the containment check drops the label and keeps only
		// <saDirectory>/<wwn> if the path escapes the folder.
		StringBuilder filePathBase = new StringBuilder (saDirectory.getPath () + File.separator
				+ storageArrayInfo.getUserAssignedLabel () + UNDERSCORE
				+ SamUtilities.byteToString (storageArrayInfo.getSaData ().getSaId ().getWorldWideName (), false));
		if (!isWithinDirectory (saDirectory, new File (filePathBase.toString ())))
		{
			filePathBase = new StringBuilder (saDirectory.getPath () + File.separator
					+ SamUtilities.byteToString (storageArrayInfo.getSaData ().getSaId ().getWorldWideName (), false));
		}

		StringBuilder stringbuilder;
		StringReader stringreader;

		// Save Config
		stringbuilder = new StringBuilder (filePathBase.length () + UNDERSCORE.length () + CONFIGURATION_FILE.length ()
				+ SCRIPT_FILE_EXTENSION.length ());
		stringbuilder.append (filePathBase).append (UNDERSCORE).append (CONFIGURATION_FILE).append (SCRIPT_FILE_EXTENSION);

		String scriptCommand = MessageFormat.format (Resource.getString ("SCRIPT_COMMAND_SAVE_CONFIGURATION"), stringbuilder
				.toString ());
		arrayDataReader = new BufferedReader (new StringReader (scriptCommand));
		// Script results go to an in-memory StringWriter rather than to a file.
		cliResultsWriter = new BufferedWriter (new StringWriter ());

		// The engine type depends on whether the management application is running; the engine
		// created here is reused for the MEL and RLS steps via initialize.
		if (m_DeviceCoupler.isManagementAppRunning ())
		{
			scriptEngine = m_DeviceCoupler.createScriptEngine (arrayDataReader, cliResultsWriter);
		}
		else
		{
			scriptEngine = m_DeviceCoupler.createCLIScriptEngine (arrayDataReader, cliResultsWriter);
		}

		DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Saving Storage Array Configuration Script: "
				+ stringbuilder.toString ());

		// run script engine
		try
		{
			scriptEngine.execute (false);
		}
		catch (ScriptExceptionControl e)
		{
			// Log failure and continue on
			cfwLogger.logToUser (storageArrayInfo, Resource.getString ("LOG_DATA_CAPTURE_CONFIG_SCRIPT_OPERATION"),
					Resource.getString ("LOG_DATA_CAPTURE_FAILURE"));
			// A failure of another type leaves this method here, so MEL, RLS, recovery profile,
			// SPM and DQ trace capture are all skipped.
			if ((e.getType () != PARSE_EXCEPTION) && (e.getType () != INVALID_PARAMETER) && (e.getType () != MISSING_PARAMETER))
				throw e;
		}

		// Save MEL file
		stringbuilder = new StringBuilder (filePathBase.length () + UNDERSCORE.length () + MEL_FILE.length ()
				+ MEL_FILE_EXTENSION.length ());
		stringbuilder.append (filePathBase).append (UNDERSCORE).append (MEL_FILE).append (MEL_FILE_EXTENSION);

		scriptCommand = MessageFormat.format (Resource.getString ("SCRIPT_COMMAND_SAVE_MEL"), stringbuilder.toString ());

		// intialize script engine
		arrayDataReader = new BufferedReader (new StringReader (scriptCommand));
		// Re-initializing swaps in the new command reader while keeping the same engine and
		// results writer.
		scriptEngine.initialize (arrayDataReader);

		DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Saving Storage Array MEL: " + stringbuilder.toString ());

		// run script engine
		try
		{
			scriptEngine.execute (false);
		}
		catch (ScriptExceptionControl e)
		{
			// Log failure and continue on
			cfwLogger.logToUser (storageArrayInfo, Resource.getString ("LOG_DATA_CAPTURE_MEL_OPERATION"),
					Resource.getString ("LOG_DATA_CAPTURE_FAILURE"));
			if ((e.getType () != PARSE_EXCEPTION) && (e.getType () != INVALID_PARAMETER) && (e.getType () != MISSING_PARAMETER))
				throw e;
		}

		boolean rlsCaptured = false;
		// The loop ends at the first tray whose technology type value is 2. With three such trays,
		// RLS data is still saved once, to base + "_RLS_Data.csv".
		for (int count = 0; (count < storageArrayInfo.getTrayInfos ().length) && !rlsCaptured; count++)
		{
			if (storageArrayInfo.getTrayInfos ()[count].getTrayTechnologyType ().getValue () == 2)
			{
				// Save RLS Data;
				stringbuilder = new StringBuilder (filePathBase.length () + UNDERSCORE.length () + RLS_DATA_FILE.length ()
						+ RLS_FILE_EXTENSION.length ());

				stringbuilder.append (filePathBase).append (UNDERSCORE).append (RLS_DATA_FILE).append (RLS_FILE_EXTENSION);
		
				scriptCommand = MessageFormat.format (Resource.getString ("SCRIPT_COMMAND_SAVE_RLS_DIAGNOSTICS"), stringbuilder
						.toString ());

				arrayDataReader = new BufferedReader (new StringReader (scriptCommand));
				scriptEngine.initialize (arrayDataReader);
				
				DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Saving Storage Array RLS Data: " + stringbuilder.toString ());
				// run script engine
				try
				{
					scriptEngine.execute (false);
				}
				catch (ScriptException e)
				{
					// Log failure and continue on
					cfwLogger.logToUser (storageArrayInfo, Resource.getString ("LOG_DATA_CAPTURE_RLS_OPERATION"),
							Resource.getString ("LOG_DATA_CAPTURE_FAILURE"));
					// Same tolerated types as the configuration and MEL steps.
					if ((e.getType () != PARSE_EXCEPTION) && (e.getType () != INVALID_PARAMETER)
							&& (e.getType () != MISSING_PARAMETER))
						throw e;
				}

				// Restrict to a single operation of this type
				rlsCaptured = true;
			}

		}

		DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Running the recovery profile manager.");

		// Runs on saDirectory whether or not the tolerated script steps above succeeded.
		RecoveryProfileMgr recoveryProfileMgr = new RecoveryProfileMgr (m_StorageArrayFacade);
		recoveryProfileMgr.processBundle (saDirectory);

		// SPM shell output is gathered only when this configuration property is enabled.
		if (configuration.isPropertyEnabled ("ENHANCED_DATA_COLLECTION"))
		{
			ControllerInfo[] controllerInfos = storageArrayInfo.getControllerInfos ();
			StringBuffer spmOutputBuffer = new StringBuffer ();
			// For each controller, the buffer gets a header formatted with the slot name, then
			// spmShow output, two line separators, and the same again for spmShowMaps. Two
			// controllers therefore produce four sections in controller order.
			for (int controllerCount = 0; controllerCount < controllerInfos.length; controllerCount++)
			{
				String slotName = controllerInfos[controllerCount].getControllerSlotName ();
				try
				{
					DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Executing spmShow command for controller in slot "
							+ slotName);

					spmOutputBuffer.append (MessageFormat.format (Resource.getString ("DATA_CAPTURE_SHELL_OUTPUT"), slotName));
					spmOutputBuffer.append (m_StorageArrayFacade.exeShellCommand (controllerInfos[controllerCount], "spmShow"));
					spmOutputBuffer.append (NEW_LINE).append (NEW_LINE);

					DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO,
							"Executing spmShowMaps command for controller in slot " + slotName);

					spmOutputBuffer.append (MessageFormat.format (Resource.getString ("DATA_CAPTURE_SHELL_OUTPUT"), slotName));
					spmOutputBuffer.append (m_StorageArrayFacade.exeShellCommand (controllerInfos[controllerCount],
							"spmShowMaps"));
					spmOutputBuffer.append (NEW_LINE).append (NEW_LINE);
				}
				catch (UnsupportedEncodingException uee)
				{
					DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.WARNING,
							"UnsupportedEncodingException thrown during array data capture.");

					DIAGNOSTIC_DATA_CAPTURE_TRACE.printStackTrace (Level.WARNING, uee);

					spmOutputBuffer.append (Resource.getString ("SAVE_DATA_ERROR_TEXT")).append (NEW_LINE);
					return saDirectory;
				}
				catch (ManagementOperationFailedException mofe)
				{
					DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.WARNING,
							"ManagementOperationFailedException thrown during array data capture.");

					DIAGNOSTIC_DATA_CAPTURE_TRACE.printStackTrace (Level.WARNING, mofe);

					// The dialog appears only when a parent window exists; headless callers get
					// trace output only.
					if (parent != null)
					{
						MessagePanel messagePanel = new MessagePanel (Resource.getString ("SAVE_DATA_ERROR_TITLE"),
								MessageFormat.format (Resource.getString ("SAVE_DATA_MOF_ERROR_TEXT"), Integer
										.valueOf (mofe.getJALReturnCode ().getValue ())), 4,
								DialogPanel.ButtonOption.OK);
						messagePanel.showDialog (parent, true);

					}
					return saDirectory;
				}
			}
			// Appending changes filePathBase in place, which is safe because it is not used
			// afterward; the file is base + "_SPM_Data.txt".
			String spmFileName = filePathBase.append (UNDERSCORE).append (SPM_DATA_FILE).append (SPM_FILE_EXTENSION).toString ();
			DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.INFO, "Saving Storage Array SPM Data: " + spmFileName);
			try
			{
				// FileWriter writes with the platform default character encoding.
				FileWriter fileWriter = new FileWriter (spmFileName);
				fileWriter.write (spmOutputBuffer.toString ());
				fileWriter.flush ();
				fileWriter.close ();
			}
			catch (IOException ioe)
			{
				DIAGNOSTIC_DATA_CAPTURE_TRACE.println (Level.WARNING, "IOException thrown during array data capture.");

				DIAGNOSTIC_DATA_CAPTURE_TRACE.printStackTrace (Level.WARNING, ioe);

				if (parent != null)
				{
					MessagePanel messagePanel = new MessagePanel (Resource.getString ("SAVE_DATA_ERROR_TITLE"), Resource
							.getString ("SAVE_DATA_ERROR_TEXT"), 4, DialogPanel.ButtonOption.OK);
					messagePanel.showDialog (parent, true);
				}
			}
		}

		// The trace archive always goes directly into saDirectory as traceBuffers.zip, with no
		// label or world wide name prefix.
		String dataCaptureFileNameWithPath = saDirectory.getPath () + File.separator + DQ_TRACE_FILE + ARCHIVE_FILE_EXTENSION;

		captureDQTraces (parent, dataCaptureFileNameWithPath);
		
		ALLERRORS_TRACE_COMPONENT.println(Level.INFO, "End of Storage Array Data Capture.");
		return saDirectory;
	}

	/**
	 * Capture the array data without the instance of ArrayDataCapture class being created.
	 * 
	 * @param parent a <code>Window</code> object to display the progress and status info. can be null for an headless mode.
	 * @param storageArrayFacade a <code>StorageArrayFacade</code> object on which array data capture is performed.
	 * @exception ScriptExceptionControl will be thrown if a script command fails with an unexpected error type
	 */
	public static void performArrayDataCapture (Window parent, StorageArrayFacade storageArrayFacade)
			throws ScriptExceptionControl
	{
		// The coupler is looked up by the facade's own world wide name; the folder that
		// captureArrayData returns is discarded.
		DeviceCoupler deviceCoupler = storageArrayFacade.getServiceBroker ()
				.getDeviceWithWWN (storageArrayFacade.getSaData ().getSaId ().getWorldWideName ());

		ArrayDataCapture arrayDataCapture = new ArrayDataCapture (storageArrayFacade, deviceCoupler);

		arrayDataCapture.captureArrayData (parent, Configuration.getGlobalConfiguration ());
	}

	/**
	 * Checks whether the given file lies inside the given directory.
	 *
	 * @param directory the enclosing directory.
	 * @param file the file to check.
	 * @return true if the file lies inside the directory.
	 */
	private static boolean isWithinDirectory (File directory, File file)
	{
		try
		{
			// Canonical paths resolve "..", "." and symbolic links before comparison, so a name
			// that only looks nested is caught.
			String directoryPath = directory.getCanonicalPath ();
			String filePath = file.getCanonicalPath ();
			// The trailing separator keeps sibling prefixes out: with directory /a/b, /a/bc/x
			// fails while /a/b/x passes. The directory itself also fails, because its path lacks
			// the extra separator.
			return filePath.startsWith (directoryPath.endsWith (File.separator) ? directoryPath : directoryPath
					+ File.separator);
		}
		catch (IOException ioe)
		{
			// Failure to resolve a path counts as outside, which makes callers fall back to world
			// wide name based paths.
			return false;
		}
	}

	/**
	 * Capture the DQ Traces.
	 *
	 * @param parent the parent <code>Window</code> object.
	 * @param dqTraceFileName the name of the file in which the traces to be stored.
	 */
	private void captureDQTraces(Window parent, String dqTraceFileName)
	{
		// The handler turns the retriever's file-open and zip errors into an error dialog when a
		// parent window exists.
		RetrieveTraceBuffers retrieveDQTrace = new RetrieveTraceBuffers(new RetriveDQTraceResultHandler(parent),
				m_StorageArrayFacade, new File(dqTraceFileName), true, true, 0, false);

		DIAGNOSTIC_DATA_CAPTURE_TRACE.println(Level.INFO, "Saving the DQ trace into the archive file: " + dqTraceFileName);

		// Generate the DQ trace files with the English locale locked.
		BaseResource.lockForLocale (Locale.ENGLISH);
		try
		{
			retrieveDQTrace.run();
		}
		catch (Exception e)
		{
			ALLERRORS_TRACE_COMPONENT.println(Level.SEVERE, "Unable to collect the DQ Traces, " + e.getMessage());
			ALLERRORS_TRACE_COMPONENT.printStackTrace(Level.SEVERE, e);
			return;
		}
		finally
		{
			BaseResource.unlock();
		}
	}

    /**
     * An instance of <code>RetrieveDQTraceInterface</code>.
     */
    private class RetriveDQTraceResultHandler implements RetrieveDQTraceInterface
    {
        /**
         * May be null in headless use, in which case errors show no dialog.
         */
        private Window mi_Parent;

        public RetriveDQTraceResultHandler(Window parent)
        {
            mi_Parent = parent;
        }

        public void handleFileOpenError()
        {
            promptErrorMessage();
        }

        public void handleFileZipError()
        {
            promptErrorMessage();
        }

        /**
         * The percentage is ignored.
         */
        public void updateProgress(int per)
        {
            // Progress is not reported.
        }

        /**
         * Shared by both error callbacks: shows a modal dialog with a single OK button, only when
         * a parent window exists.
         */
        private void promptErrorMessage ()
        {
            if(null != mi_Parent)
            {
                MessagePanel messagePanel = new MessagePanel(Resource.getString("SAVE_DATA_ERROR_TITLE"), Resource
                        .getString("SAVE_DATA_ERROR_TEXT"), 4,
                        DialogPanel.ButtonOption.OK);
                messagePanel.showDialog(mi_Parent, true);
            }
        }
    }
}
