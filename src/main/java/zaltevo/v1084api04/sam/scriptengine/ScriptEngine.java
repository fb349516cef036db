package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.shared.ScriptEngineControl;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

import java.io.Reader;
import java.io.Writer;

/**
 * This class provides the script engine interface to the rest of the 
 * storage manager application.  It internally implements an instance of 
 * ScriptParser and provides each of the methods specified in the 
 * ScriptEngineControl interface.
 */
public class ScriptEngine implements ScriptEngineControl
{

    /**
     * initialize and reinitialize replace only the character stream. The parser and ExecutorUtils
     * built in the constructor are kept for the life of the engine.
     */
    private ScriptParser m_ScriptParser = null;
    private ASCII_CharStream m_CharStream = null;
    private ExecutorUtils m_ExecutorUtils = null;
    
    /**
     * This is the constructor for the ScriptEngine object which sets up 
     * the script file reader, the JAL interface to the storage array and
     * the writer where output is sent.
     *
     * This acts as the main constructor which instantiates the ScriptParser
     * which implements the BNF of the script program.
     *
     * @param sArray The JAL handle
     * @param reader the file stream to read the script from
     * @param writer the stream to output error information to
     */
    public ScriptEngine (StorageArrayFacade sArray, Reader reader, Writer writer)
    {
        // Positions start at line 1, column 1. reinitialize lets a caller continue numbering from
        // an earlier point instead.
        m_CharStream = new ASCII_CharStream (reader,1,1);
        m_ExecutorUtils = new ExecutorUtils();
        m_ScriptParser = new ScriptParser (m_CharStream,sArray,writer,m_ExecutorUtils);
        
    }

    /**
     * This method is what triggers execution of the parsing operation.
     *
     * @param stopOnError set to true if execution should stop on an error or 
     *                    if continuation should be attempted
     * @return the result of the parser's execution
     */
    public int execute (boolean stopOnError) throws ScriptException 
    {
        // Copied from the parser before every run, so ExecutorUtils matches the parser's current
        // low overhead mode.
        m_ExecutorUtils.setNoRefreshNeeded (m_ScriptParser.getLowOverheadMode());
        // stopOnError is passed straight to the parser. It does not change the flag stored in
        // ExecutorUtils by setStopOnError.
        return m_ScriptParser.execute (stopOnError);
    }
    
    /**
     * This method is used to cancel the current operation in progress.
     */
    public void cancel ()
    {
        m_ScriptParser.cancel();
    }

    /**
     * This method is used to reset the engine and give it a new Reader 
     * for fresh input.
     *
     * Once this is called, tokenizing will go to the new source location.
     *
     * @param reader the new input source of the script
     */
    public void initialize (Reader reader)
    {
        m_CharStream = new ASCII_CharStream (reader,1,1);
        m_ScriptParser.initialize (m_CharStream);
    }

    /**
     * This method is used to reset the engine and give it a new Reader 
     * for fresh input.
     *
     * Once this is called, tokenizing will go to the new source location.  The
     * line number and column number fields of the CharStream start from 
     * the parameters.
     *
     * @param reader the new input source of the script
     * @param currLine the line number
     * @param currColumn the column number
     */
    public void reinitialize (Reader reader, int currLine, int currColumn)
    {
        m_CharStream = new ASCII_CharStream (reader,currLine,currColumn);
        m_ScriptParser.initialize (m_CharStream);
    }

    /**
     * This method is used to set the output destination of the engine
     * and all of its executors.
     *
     * @param writer The output stream
     */
    public void setWriter (Writer writer)
    {
        // Every executor the parser exposes takes its own writer. One left out of this list keeps
        // its previous writer.
        m_ExecutorUtils.setWriter (writer);
        m_ScriptParser.getSnapshotExecutor().setWriter (writer);
        m_ScriptParser.getVolumeGroupExecutor().setWriter (writer);
        m_ScriptParser.getDriveExecutor().setWriter (writer);
        m_ScriptParser.getTrayExecutor().setWriter (writer);
        m_ScriptParser.getVolumeExecutor().setWriter (writer);
        m_ScriptParser.getControllerExecutor().setWriter (writer);
        m_ScriptParser.getSArrayExecutor().setWriter (writer);
        m_ScriptParser.getHostTopologyExecutor().setWriter (writer);
        m_ScriptParser.getRVMExecutor().setWriter (writer);
        m_ScriptParser.getDbmExecutor().setWriter (writer);
    }

    /**
     * This method is used to set whether the script should stop on an error 
     * or not.
     *
     * @param stopOnError True if execution should stop when an error is 
     *                    encountered
     */
    public void setStopOnError (boolean stopOnError)
    {
        m_ExecutorUtils.setStopOnError (stopOnError);
    }
    
    /**
     * This method is used to determine whether or not the stop on error has
     * been set.
     *
     * @return true if the script engine is currently set to stop on an error
     */
    public boolean isStopOnErrorSet ()
    {
        return m_ExecutorUtils.isStopOnErrorSet();
    }

    /**
     * This method is used to set the password that will be sent to the 
     * Storage Array when the script is executed.
     *
     * @param password
     */
    public void usePassword (String password)
    {
        m_ScriptParser.getSArrayExecutor().specifyPassword (password);
    }

    /**
     * This method returns the password (as plaintext) held by the
     * storage array executor.
     *
     * @return the password as plaintext
     */
    public String getPassword ()
    {
        // The password is returned as plaintext and is read back from the storage array executor,
        // not stored in the engine.
        return m_ScriptParser.getSArrayExecutor().getPassword();
    }

}
