/*
 * Handles error reporting for a running script. handleError counts the failure, traces it and
 * writes the message to the output writer; when stop-on-error is set, it then throws a
 * ScriptException that ends the script, after the message has been written. handleWarning traces
 * and writes the same way but neither counts nor throws. The error count is package-visible so
 * that package code can read and reset it, and refreshFacadeAndInfos skips the array refresh in
 * low-overhead mode.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;

/**
 * The state the parser and its executors share while a script runs: where messages go, whether
 * an error stops the script, and whether the array information may be refreshed.
 */
public class ExecutorUtils
{
    /** Trace component of the script engine. */
    private static final int SCRIPT_TRACE = 15;

    /**
     * Null until setWriter is called; until then messages reach only the trace.
     */
    private Writer m_Out = null;
    private boolean m_StopOnError = false;
    private boolean m_NoRefreshNeeded = false;
    private int m_ErrorCount = 0;

    /**
     * Creates the shared state: errors do not stop the script until told otherwise.
     */
    public ExecutorUtils()
    {
    }

    /**
     * Sets the writer that error and warning messages go to.
     *
     * @param out the writer
     */
    public void setWriter(Writer out)
    {
        m_Out = out;
    }

    /**
     * Sets whether an error ends the script.
     *
     * @param stopOnError true to end the script at the first error
     */
    public void setStopOnError(boolean stopOnError)
    {
        m_StopOnError = stopOnError;
    }

    /**
     * Tells whether an error ends the script.
     *
     * @return true when the script ends at the first error
     */
    public boolean isStopOnErrorSet()
    {
        return m_StopOnError;
    }

    /**
     * Sets low-overhead mode: when true, the array information is not fetched again before and
     * after commands.
     *
     * @param noRefreshNeeded true for low-overhead mode
     */
    public void setNoRefreshNeeded(boolean noRefreshNeeded)
    {
        m_NoRefreshNeeded = noRefreshNeeded;
    }

    /**
     * Reports a failed command: the message is written to the output, and when the script stops
     * on errors a {@link ScriptException} of the given type ends it.
     *
     * @param type the {@link ScriptException} type
     * @param message the message
     * @param detail more information for the trace, or null
     * @throws ScriptException when the script stops on errors
     */
    public void handleError(int type, String message, Object detail) throws ScriptException
    {
        // The count rises before any throw, so a failure that ends the script is still counted.
        m_ErrorCount++;
        Trace.println(SCRIPT_TRACE, Level.WARNING, "Script command failed (type " + type + "): " + message
                + (detail == null ? "" : " [" + detail + "]"));
        write(message);
        if (m_StopOnError)
        {
            throw new ScriptException(type, message);
        }
    }

    /**
     * Writes a warning or note to the output; the script goes on.
     *
     * @param message the message
     */
    public void handleWarning(String message)
    {
        Trace.println(SCRIPT_TRACE, Level.INFO, "Script warning: " + message);
        write(message);
    }

    /**
     * Fetches the array information again so that the next command sees current states, except
     * in low-overhead mode.
     *
     * @param facade the array
     */
    public void refreshFacadeAndInfos(StorageArrayFacade facade)
    {
        // In low-overhead mode the facade keeps its old information, so later commands may see
        // states from before earlier commands ran.
        if (!m_NoRefreshNeeded)
        {
            facade.refreshStorageArrayInfo();
        }
    }

    /**
     * Returns how many errors were reported since the count was last reset.
     *
     * @return the error count
     */
    int getErrorCount()
    {
        return m_ErrorCount;
    }

    /**
     * Sets the error count back to zero.
     */
    void resetErrorCount()
    {
        m_ErrorCount = 0;
    }

    /**
     * Writes one line to the output and flushes it, so nothing is lost if the program exits
     * without closing the writer.
     *
     * @param message the line
     */
    void write(String message)
    {
        // Without a writer the message is dropped here; handleError and handleWarning have already
        // traced it.
        if (m_Out == null)
        {
            return;
        }
        try
        {
            m_Out.write(message);
            // Each message ends with the platform's line separator, so output lines follow the
            // local convention.
            m_Out.write(System.getProperty("line.separator"));
            m_Out.flush();
        }
        catch (IOException ex)
        {
            // A write failure is traced and swallowed, so reporting an error never raises an
            // IOException of its own.
            Trace.printStackTrace(SCRIPT_TRACE, Level.WARNING, ex);
        }
    }
}
