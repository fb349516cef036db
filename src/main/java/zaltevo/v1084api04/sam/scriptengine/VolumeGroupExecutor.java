/*
 * Keeps one output writer, assigned at construction and swappable through setWriter, so the engine
 * can point this executor's output elsewhere like the others.
 */
package zaltevo.v1084api04.sam.scriptengine;

import java.io.Writer;

/**
 * Executor for the script commands on volume groups. The script language of this engine has no such
 * commands yet; the executor keeps the output writer the engine hands to every executor.
 */
public class VolumeGroupExecutor
{
    private Writer m_Out;

    /**
     * Creates the executor.
     *
     * @param out where command output goes
     */
    VolumeGroupExecutor(Writer out)
    {
        m_Out = out;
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
}
