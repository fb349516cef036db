package zaltevo.dmv.scriptframe;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v1084api04.shared.ExtensionFileFilter;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

/**
 * This class handles all the menu actions for the ScriptEngineJFrame  
 */
public class ScriptFrameMenuHandler extends AbstractActionMenuHandler
{
	/**
	 * Action names. Each value that has a handler here equals that method's name, so a constant
	 * and its method must be renamed together.
	 */
	public static final String NEW_SCRIPT = "newScript";
	public static final String SAVE_SCRIPT = "saveScript";
	public static final String SAVE_SCRIPT_AS = "saveScriptAs";
	public static final String SAVE_OUTPUT_AS = "saveOutput";
	public static final String LOAD_SCRIPT = "loadScript";
	public static final String EXIT = "exitScriptEngine";
	public static final String CUT = "cut";
	public static final String COPY = "copy";
	public static final String PASTE = "paste";
	public static final String CLEAR_SCRIPT = "clearScript";
	public static final String CLEAR_OUTPUT = "clearOutput";
	public static final String SELECT_ALL = "selectAll";
	public static final String VERIFY_SYNTAX = "verify";
	public static final String VERIFY_AND_EXECUTE = "execute";
	public static final String EXECUTE_ONLY = "executeOnly";
	public static final String OVERVIEW = "overview";
	public static final String COMMAND_REFERENCE = "commandReference";
		
	private ScriptEngineJFrame m_ScriptEngineJF;
  
  /**
   * Constructor that takes the script engine frame as a parameter  
   */
	public ScriptFrameMenuHandler( ScriptEngineJFrame seJF )
	{
		super();
    m_ScriptEngineJF = seJF;
	}
  
  /**
   * Creates a new script; Prompts the user to save the current script
   * if it has been modified
   */
	public void newScript()
	{
		if ( m_ScriptEngineJF.getIsScriptModified() )
		{
			// The new script is handed over as a task rather than created here, so the work is
			// left to saveModifications.
			m_ScriptEngineJF.saveModifications( new NewScriptTask() );
		}
		else
		{
			m_ScriptEngineJF.newScript();
		}
	}
  
  /**
   * Saves the current script 
   */
	public void saveScript()
	{
    File currentFile = m_ScriptEngineJF.getCurrentFile();
    // Falls back to Save As when there is no current file or it no longer exists on disk.
    if ( currentFile != null && currentFile.exists() )
    {
      m_ScriptEngineJF.saveFile( currentFile );
    }
    else
    {
      // Per the method comments, 0 saves the script and 1 saves the output.
      m_ScriptEngineJF.saveFileAs( 0, null );
    }
	}
  
  /**
   * Saves the current script under another name  
   */
	public void saveScriptAs()
	{
		m_ScriptEngineJF.saveFileAs( 0, null );
	}
  
  /**
   * Saves the output under another name 
   */ 
	public void saveOutput()
	{
		m_ScriptEngineJF.saveFileAs( 1, null );
	}
  
  /**
   * Loads a script; Prompts the user to save the current script
   * if it has been modified
   */
	public void loadScript()
	{
    // Built before the modified check so that both paths load with the same filter.
    ExtensionFileFilter filter = new ExtensionFileFilter( Resource.getString( "SE_SCRIPT_FILE_FILTER_EXT" )
                              , Resource.getString( "SE_SCRIPT_FILE_FILTER_DESCRIPTION" ) ); 
		if ( m_ScriptEngineJF.getIsScriptModified() )
		{
			m_ScriptEngineJF.saveModifications( new LoadScriptTask( filter ) );
		}
		else
		{
      m_ScriptEngineJF.loadFile( filter );
		}
	}
  
  /**
   * Exits the script engine 
   */
  public void exitScriptEngine()
  {
    if ( m_ScriptEngineJF.getIsScriptModified() )
    {
      // A modified script goes through the save prompt, with the window closed afterwards.
      m_ScriptEngineJF.saveModsCloseAfter();
    }
    else
    {
      m_ScriptEngineJF.scriptEngineWindowClosing();
    }
  }
  
  /**
   * Cuts the selected text
   */
  public void cut()
  {
    m_ScriptEngineJF.doCut();  
  }
  
  /**
   * Copies the selected text 
   */
  public void copy()
  {
    m_ScriptEngineJF.doCopy();
  }
  
  /**
   * Pastes text in the clipboard
   */
  public void paste()
  {
    m_ScriptEngineJF.doPaste();
  }
  
  /**
   * Clears all the text in the edit window after prompting the user to verify 
   */
	public void clearScript()
	{
    MessageBox mBox = new MessageBox( m_ScriptEngineJF
              , Resource.getString( "CLEAR_SCRIPT_DIALOG_TITLE" )
							, Resource.getString( "CLEAR_CONFIRM" )
							, 3, 8
							, 11 );
																					 
		mBox.setVisible( true );
		mBox.addWindowListener( new WindowAdapter()
								{
									@Override
									public void windowClosed( WindowEvent e )
									{
										// Only response 14 clears the edit area. Any other
										// response leaves the script as it is.
										if ( ( (MessageBox)e.getSource() ).getResponse() == 14 )
										{
											m_ScriptEngineJF.clearEditTextArea();
										}
									}
								} );
	}
  
  /**
   * Clears all the text in the output window 
   */
	public void clearOutput()
	{
		m_ScriptEngineJF.clearOutputTextArea();
	}
  
  /**
   * Selects all the text 
   */
	public void selectAll()
	{
		m_ScriptEngineJF.selectAll();
	}
  
  /**
   * Verifies the syntax of the script in the edit window 
   */
  public void verify()
  {
    m_ScriptEngineJF.syntaxCheck();
  }
  
  /**
   * Executes the script in the edit window 
   */
	public void execute()
	{
		m_ScriptEngineJF.executeScript();
	}
  
  /**
   * Executes the script in the edit window without checking the syntax first 
   */
  public void executeOnly()
  {
    // Set before executeScript so that this run skips the syntax check.
    m_ScriptEngineJF.setSkipSyntaxCheck( true );
		m_ScriptEngineJF.executeScript();    
  }
  
  /**
   * Deferred work passed to saveModifications when the current script has unsaved changes.
   */
  private class NewScriptTask implements Runnable
  {
		@Override
		public void run()
    {
			m_ScriptEngineJF.newScript();
    }
  }

  /**
   * Keeps the filter chosen when the menu action ran, for use after the save prompt.
   */
  private class LoadScriptTask implements Runnable
  {
    ExtensionFileFilter m_Filter;
    public LoadScriptTask( ExtensionFileFilter fileFilter )
    {
      m_Filter = fileFilter;
    }
    
    @Override
    public void run()
    {
			m_ScriptEngineJF.loadFile( m_Filter );
    }
  }
}
