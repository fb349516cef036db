/*
 * Carries out whole-array script commands against a StorageArrayFacade, writing reports either to
 * the output writer or to files the script names. Every failure ends in ExecutorUtils.handleError:
 * array refusals go through failed, and file problems go through openFile or closeFile. That call
 * is therefore where a ScriptException can arise. show and saveConfiguration refresh the facade
 * before reading, and commands that change the array refresh again only after success. File
 * commands share openFile, closeFile and saveLines, and each returns quietly once openFile yields
 * null, because the failure is already reported.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.sam.jal.VolumeInfo;
import zaltevo.v1084api04.sam.util.SamUtilities;
import zaltevo.v1084api04.symbol.EventLogEntry;
import zaltevo.v1084api04.symbol.FeatureKey;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;

/**
 * Runs the script commands on the storage array as a whole: show it, rename it, save its
 * configuration, event log and diagnostics to files, apply a feature key file. It also holds the
 * array password the commands use.
 */
public class StorageArrayExecutor
{
    /** Trace component of the script engine. */
    private static final int SCRIPT_TRACE = 15;

    /** How event log times are written. */
    private static final String EVENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The array every command reads and changes; its cached infos are renewed through
     * m_ExecutorUtils.refreshFacadeAndInfos.
     */
    private StorageArrayFacade m_Facade;
    /**
     * Read only by failed, to put the script line of the running command into the error message.
     */
    private ScriptParser m_Parser;
    /**
     * Every error in this class is reported through its handleError, and every refresh goes
     * through it as well.
     */
    private ExecutorUtils m_ExecutorUtils;
    /**
     * Used only by show, through write; the save commands write to their own files instead.
     */
    private Writer m_Out;
    /**
     * Null until specifyPassword runs; kept here so getPassword can return it, while the facade is
     * given the same value through setPassword.
     */
    private String m_Password = null;

    /**
     * Creates the executor.
     *
     * @param facade the array
     * @param parser the parser, for the line of the running command
     * @param out where command output goes
     * @param executorUtils the state shared by the executors
     */
    StorageArrayExecutor(StorageArrayFacade facade, ScriptParser parser, Writer out, ExecutorUtils executorUtils)
    {
        m_Facade = facade;
        m_Parser = parser;
        m_Out = out;
        m_ExecutorUtils = executorUtils;
    }

    /**
     * Sets where command output goes.
     *
     * @param out the writer
     */
    public void setWriter(Writer out)
    {
        m_Out = out;
    }

    /**
     * Sets the array password that the commands send with every change they make.
     *
     * @param password the password
     */
    public void specifyPassword(String password)
    {
        m_Password = password;
        // The commands in this class never pass the password themselves; they rely on the value
        // handed to the facade here.
        m_Facade.setPassword(password);
    }

    /**
     * Returns the array password in use, as plain text.
     *
     * @return the password, or null when none was given
     */
    public String getPassword()
    {
        return m_Password;
    }

    /**
     * Writes the array's name, world-wide name, firmware version, controllers and volumes.
     *
     * @throws ScriptException when the array cannot be reached and the script stops on errors
     */
    void show() throws ScriptException
    {
        // Refresh first so the info read next reflects the array now rather than what an earlier
        // command cached.
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
        StorageArrayInfo info = m_Facade.getStorageArrayInfo();
        write(MessageFormat.format(Resource.getString("SE_SHOW_ARRAY_NAME"), info.getUserAssignedLabel()));
        // World-wide name as continuous upper-case hex without spaces; for example, bytes 0x20 and
        // 0x0A give 200A.
        write(MessageFormat.format(Resource.getString("SE_SHOW_ARRAY_WWN"),
                SamUtilities.byteToString(info.getWorldWideName(), false)));
        write(MessageFormat.format(Resource.getString("SE_SHOW_ARRAY_FIRMWARE"), info.getFwVersionString()));
        // One line per controller, with slot name, serial number and a status text that reads
        // optimal only for status value 1.
        for (ControllerInfo controller : info.getControllerInfos())
        {
            write(MessageFormat.format(Resource.getString("SE_SHOW_CONTROLLER"), controller.getControllerSlotName(),
                    controller.getSerialNumber(), controllerStatus(controller)));
        }
        for (VolumeInfo volume : info.getVolumeInfos())
        {
            write(MessageFormat.format(Resource.getString("SE_SHOW_VOLUME"), volume.getDisplayLabel()));
        }
    }

    /**
     * Gives the array a new name.
     *
     * @param label the new name
     * @throws ScriptException when the array refuses and the script stops on errors
     */
    void setUserLabel(String label) throws ScriptException
    {
        try
        {
            m_Facade.setSAUserLabel(label);
        }
        catch (ManagementOperationFailedException ex)
        {
            failed(ex);
            return;
        }
        // Runs only after a successful rename, so later commands see the new label in the cached
        // infos; after a refusal the name did not change and the refresh is skipped.
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
    }

    /**
     * Writes the array's configuration to a file as a script: comment lines describing the
     * array, its controllers and volumes, and the commands that give it its name again.
     *
     * @param fileName the file
     * @throws ScriptException when the file cannot be written and the script stops on errors
     */
    void saveConfiguration(String fileName) throws ScriptException
    {
        // The refresh happens before the file is opened, so a failing refresh leaves any existing
        // file untouched rather than truncated.
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
        StorageArrayInfo info = m_Facade.getStorageArrayInfo();
        PrintWriter file = openFile(fileName);
        // Null means openFile has already reported the failure; returning avoids a second report
        // and a null dereference.
        if (file == null)
        {
            return;
        }
        // The finally block closes the file even when building a line throws, and closeFile then
        // reports write errors that PrintWriter keeps to itself.
        try
        {
            // The header gets the array name, its world-wide name in hex and the current local
            // time in EVENT_TIME_FORMAT.
            file.println(MessageFormat.format(Resource.getString("SE_CONFIGURATION_HEADER"), info.getUserAssignedLabel(),
                    SamUtilities.byteToString(info.getWorldWideName(), false),
                    new SimpleDateFormat(EVENT_TIME_FORMAT).format(new Date())));
            file.println(MessageFormat.format(Resource.getString("SE_CONFIGURATION_FIRMWARE"), info.getFwVersionString()));
            for (ControllerInfo controller : info.getControllerInfos())
            {
                file.println(MessageFormat.format(Resource.getString("SE_CONFIGURATION_CONTROLLER"),
                        controller.getControllerSlotName(), controller.getSerialNumber(), controllerStatus(controller)));
            }
            for (VolumeInfo volume : info.getVolumeInfos())
            {
                file.println(MessageFormat.format(Resource.getString("SE_CONFIGURATION_VOLUME"), volume.getDisplayLabel()));
            }
            // Written literally, not from a resource string, so the command text is the same in
            // every locale; running it gives the array back the label it had when saved.
            file.println("set storageArray userLabel=\"" + info.getUserAssignedLabel() + "\";");
        }
        finally
        {
            closeFile(file, fileName);
        }
    }

    /**
     * Writes the array's event log to a file, one entry a line: sequence number, time, event
     * type, whether critical, description.
     *
     * @param fileName the file
     * @throws ScriptException when the array or the file fails and the script stops on errors
     */
    void saveEventLog(String fileName) throws ScriptException
    {
        EventLogEntry[] entries;
        try
        {
            // The log is read before the file is opened, so a refused read leaves any existing
            // file as it was.
            entries = m_Facade.getEventLog();
        }
        catch (ManagementOperationFailedException ex)
        {
            failed(ex);
            return;
        }
        PrintWriter file = openFile(fileName);
        if (file == null)
        {
            return;
        }
        try
        {
            SimpleDateFormat format = new SimpleDateFormat(EVENT_TIME_FORMAT);
            file.println(Resource.getString("SE_EVENT_LOG_HEADER"));
            for (EventLogEntry entry : entries)
            {
                // Timestamps are taken as seconds and multiplied by 1000 for Date, so 60 becomes
                // one minute past the epoch. The event type is written as 0x plus unpadded
                // lower-case hex, so 26 gives 0x1a.
                file.println(MessageFormat.format(Resource.getString("SE_EVENT_LOG_ENTRY"),
                        Long.toString(entry.getSequenceNumber()), format.format(new Date(entry.getTimeStamp() * 1000L)),
                        "0x" + Integer.toHexString(entry.getEventType()),
                        Resource.getString(entry.getCritical() ? "SE_EVENT_CRITICAL" : "SE_EVENT_NOT_CRITICAL"),
                        entry.getDescription()));
            }
        }
        finally
        {
            closeFile(file, fileName);
        }
    }

    /**
     * Writes the array's read-link-status diagnostic counters to a file, as the array reports
     * them (comma-separated lines, the first naming the columns).
     *
     * @param fileName the file
     * @throws ScriptException when the array or the file fails and the script stops on errors
     */
    void saveRLSDiagnostics(String fileName) throws ScriptException
    {
        String[] lines;
        try
        {
            // Lines go to saveLines unchanged; after a refusal no file is opened or created.
            lines = m_Facade.getRLSDiagnostics();
        }
        catch (ManagementOperationFailedException ex)
        {
            failed(ex);
            return;
        }
        saveLines(fileName, lines);
    }

    /**
     * Writes the array's SAS PHY error counters to a file, as the array reports them
     * (comma-separated lines, the first naming the columns).
     *
     * @param fileName the file
     * @throws ScriptException when the array or the file fails and the script stops on errors
     */
    void saveSASDiagnostics(String fileName) throws ScriptException
    {
        String[] lines;
        try
        {
            lines = m_Facade.getSASDiagnostics();
        }
        catch (ManagementOperationFailedException ex)
        {
            failed(ex);
            return;
        }
        saveLines(fileName, lines);
    }

    /**
     * Reads a feature key file made for this array and gives each of its keys to the array,
     * which checks it. The first key the array refuses ends the command.
     *
     * @param fileName the feature key file
     * @throws ScriptException when the file or a key is refused and the script stops on errors
     */
    void applyFeatureKey(String fileName) throws ScriptException
    {
        FeatureKey[] keys;
        try
        {
            // Uses the array id from the facade's cached info, which is not refreshed here; any
            // decoding failure is reported with the file name and ends the command.
            keys = new FeatureKeyDecoder(new File(fileName), m_Facade.getStorageArrayInfo().getSaData().getSaId())
                    .getFeatureKeys();
        }
        catch (FeatureKeyDecoderException ex)
        {
            m_ExecutorUtils.handleError(4, ex.getMessage(), fileName);
            return;
        }
        // A file that decodes to no keys is reported as invalid rather than treated as a command
        // with nothing to do.
        if (keys.length == 0)
        {
            m_ExecutorUtils.handleError(4, Resource.getString("SAFE_INVALID_FILE_MESSAGE"), fileName);
            return;
        }
        // Keys go to the array in file order. The first refusal stops the loop, so keys before it
        // stay applied and later ones are never sent.
        for (FeatureKey key : keys)
        {
            try
            {
                m_Facade.applyFeatureKey(key);
            }
            catch (ManagementOperationFailedException ex)
            {
                failed(ex);
                return;
            }
        }
        // Refresh only after every key was accepted, so later commands see the array as changed by
        // all of them.
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
    }

    /**
     * Writes the lines to the file.
     */
    private void saveLines(String fileName, String[] lines) throws ScriptException
    {
        // An empty line array still creates or truncates the file and leaves it empty.
        PrintWriter file = openFile(fileName);
        if (file == null)
        {
            return;
        }
        try
        {
            for (String line : lines)
            {
                file.println(line);
            }
        }
        finally
        {
            closeFile(file, fileName);
        }
    }

    /**
     * Opens the file for writing, replacing its content; reports the failure and returns null
     * when it cannot be opened.
     */
    private PrintWriter openFile(String fileName) throws ScriptException
    {
        try
        {
            // FileWriter replaces any existing content; it throws IOException when the file cannot
            // be opened or created.
            return new PrintWriter(new FileWriter(fileName));
        }
        catch (IOException ex)
        {
            Trace.printStackTrace(SCRIPT_TRACE, Level.SEVERE, ex);
            // Reported with the file name and the exception message, and with no context argument,
            // unlike the feature key errors, which pass the file name.
            m_ExecutorUtils.handleError(2, MessageFormat.format(Resource.getString("SE_ERROR_WRITING_FILE"), fileName,
                    ex.getMessage()), null);
            return null;
        }
    }

    /**
     * Closes the file and reports a write failure.
     */
    private void closeFile(PrintWriter file, String fileName) throws ScriptException
    {
        // Close comes first; checkError afterwards still returns PrintWriter's error flag, which
        // covers failures in any println and in the close itself. The detail argument is empty
        // because PrintWriter keeps no exception to quote.
        file.close();
        if (file.checkError())
        {
            m_ExecutorUtils.handleError(2, MessageFormat.format(Resource.getString("SE_ERROR_WRITING_FILE"), fileName,
                    ""), null);
        }
    }

    /**
     * Reports a command the array refused or could not carry out.
     */
    private void failed(ManagementOperationFailedException ex) throws ScriptException
    {
        Trace.printStackTrace(SCRIPT_TRACE, Level.WARNING, ex);
        // The array's error string is appended directly after the formatted message that names the
        // parser's current line.
        m_ExecutorUtils.handleError(2, MessageFormat.format(Resource.getString("SE_ERROR_COMMAND_EXECUTION_FAILED"),
                Integer.toString(m_Parser.getLine())) + ex.getErrorString(), null);
    }

    /**
     * Returns the status text of a controller.
     */
    private static String controllerStatus(ControllerInfo controller)
    {
        // Any other status value, including ones this code does not know, shows as not optimal.
        return Resource.getString(controller.getStatus().getValue() == 1 ? "SE_CONTROLLER_OPTIMAL"
                : "SE_CONTROLLER_NOT_OPTIMAL");
    }

    /**
     * Writes one line of output and flushes it.
     */
    private void write(String line)
    {
        try
        {
            m_Out.write(line);
            // The platform line separator ends each line, and the flush makes every line visible
            // as soon as it is written.
            m_Out.write(System.getProperty("line.separator"));
            m_Out.flush();
        }
        catch (IOException ex)
        {
            // Write failures are only traced, so show never stops or reports an error because
            // output failed.
            Trace.printStackTrace(SCRIPT_TRACE, Level.WARNING, ex);
        }
    }
}
