/*
 * A Swing window that edits a script for one storage array and runs it with the array's script
 * engine on a background thread, writing the engine's output into a read-only output area. Menu
 * items are routed through an ActionHandlerRedirector to ScriptFrameMenuHandler, which calls back
 * into the public methods here. File dialogs report back through windowClosed listeners, so saving
 * and loading finish after the call that opened the dialog has returned. The modified flag and the
 * current file drive the title and the save prompt. m_RunningEngine, shared by the Swing thread
 * and the runner thread, blocks a second run and lets closing cancel the current one.
 */
package zaltevo.dmv.scriptframe;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.ExtensionFileFilter;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.PMJFileChooser;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.help.HelpBroker;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * The script window of one storage array: a script area, an output area and the File, Edit and
 * Tools menus that {@link ScriptFrameMenuHandler} serves. Verify reads the script with the
 * array's script engine without running it; Execute checks the syntax first and then runs the
 * script on the array, as the command-line tool does, with the engine's output shown in the
 * output area. In script-view mode (Load Configuration) the script can be loaded and run but not
 * edited.
 */
public class ScriptEngineJFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	/** Trace component of the management window. */
	private static final int EMW_TRACE = 42;

	/** Script files and output files are read and written in this character set. */
	private static final Charset FILE_CHARSET = Charset.forName("UTF-8");

	/** saveFileAs: save the script. */
	private static final int SAVE_SCRIPT = 0;

	/** The array the scripts run on; the key of this frame in the window's map. */
	private final SADeviceNode m_DeviceNode;

	/**
	 * Rows and columns only set the preferred size that pack uses.
	 */
	private final JTextArea m_ScriptArea = new JTextArea(18, 72);
	private final JTextArea m_OutputArea = new JTextArea(10, 72);

	private final ScriptFrameMenuHandler m_MenuHandler;
	/**
	 * The redirector maps each menu item to an action name on the menu handler.
	 */
	private final ActionHandlerRedirector m_Redirector = new ActionHandlerRedirector();

	/** Items that run the engine; off while a script runs. */
	private JMenuItem m_VerifyItem, m_ExecuteItem, m_ExecuteOnlyItem;

	/** The file the script was last loaded from or saved to, or null. */
	private File m_CurrentFile = null;

	/**
	 * Set by edits and cleared by New, by loading and by saving the script; saving the output
	 * leaves it alone.
	 */
	private boolean m_IsScriptModified = false;

	/** True for a script engine window, false in script-view mode. */
	private boolean m_IsScriptEngineFrame = true;

	/** When true, the next execution skips the syntax check; cleared by that execution. */
	private boolean m_SkipSyntaxCheck = false;

	/** The engine of the run in progress, or null when none runs. */
	private volatile ScriptEngineControl m_RunningEngine = null;

	/**
	 * Builds the window for one array; the caller shows it.
	 *
	 * @param deviceNode the array the scripts run on
	 * @param parent the management window, to place this window over
	 * @param nodeProvider the node provider of the management window
	 * @param helpBroker the help broker of the management window
	 */
	public ScriptEngineJFrame(SADeviceNode deviceNode, Frame parent, NodeProvider nodeProvider, HelpBroker helpBroker)
	{
		m_DeviceNode = deviceNode;
		// The handler must exist before createMenuBar, because addItem registers it for every
		// item.
		m_MenuHandler = new ScriptFrameMenuHandler(this);

		// Closing through the title bar doesn't dispose the window itself; the close is handed to
		// the menu handler's exitScriptEngine.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				m_MenuHandler.exitScriptEngine();
			}
		});

		setJMenuBar(createMenuBar());

		m_OutputArea.setEditable(false);
		// Any insert or removal, including the ones setText causes, marks the script modified;
		// changedUpdate covers attribute changes only, which don't change the text.
		m_ScriptArea.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				setScriptModified(true);
			}

			public void removeUpdate(DocumentEvent e)
			{
				setScriptModified(true);
			}

			public void changedUpdate(DocumentEvent e)
			{
			}
		});

		JPanel scriptPanel = new JPanel(new BorderLayout());
		scriptPanel.add(new JLabel(Resource.getString("LABEL_SCRIPT")), BorderLayout.NORTH);
		scriptPanel.add(new JScrollPane(m_ScriptArea), BorderLayout.CENTER);
		JPanel outputPanel = new JPanel(new BorderLayout());
		outputPanel.add(new JLabel(Resource.getString("LABEL_OUTPUT")), BorderLayout.NORTH);
		outputPanel.add(new JScrollPane(m_OutputArea), BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scriptPanel, outputPanel);
		// The script side gets 60 percent of any extra height when the window is resized.
		split.setResizeWeight(0.6);
		getContentPane().add(split, BorderLayout.CENTER);

		// The window is packed before it is placed, so that centering over the parent uses its
		// final size.
		pack();
		setMinimumSize(new Dimension(400, 300));
		setLocationRelativeTo(parent);
		// The title needs m_DeviceNode, which was assigned first.
		updateTitle();
		Trace.println(EMW_TRACE, Level.INFO, "Script window built for " + m_DeviceNode.getName());
	}

	/**
	 * Builds the menu bar; every item calls the menu handler's method of its action name.
	 */
	private JMenuBar createMenuBar()
	{
		JMenuBar bar = new JMenuBar();
		JMenu file = addMenu(bar, "MENU_FILE");
		addItem(file, "MENU_ITEM_NEW", ScriptFrameMenuHandler.NEW_SCRIPT);
		addItem(file, "MENU_ITEM_LOAD", ScriptFrameMenuHandler.LOAD_SCRIPT);
		addItem(file, "MENU_ITEM_SAVE", ScriptFrameMenuHandler.SAVE_SCRIPT);
		addItem(file, "MENU_ITEM_SAVE_AS", ScriptFrameMenuHandler.SAVE_SCRIPT_AS);
		addItem(file, "MENU_ITEM_SAVE_OUTPUT", ScriptFrameMenuHandler.SAVE_OUTPUT_AS);
		file.addSeparator();
		addItem(file, "MENU_ITEM_EXIT", ScriptFrameMenuHandler.EXIT);

		JMenu edit = addMenu(bar, "MENU_EDIT");
		addItem(edit, "MENU_ITEM_CUT", ScriptFrameMenuHandler.CUT);
		addItem(edit, "MENU_ITEM_COPY", ScriptFrameMenuHandler.COPY);
		addItem(edit, "MENU_ITEM_PASTE", ScriptFrameMenuHandler.PASTE);
		addItem(edit, "MENU_ITEM_SELECT_ALL", ScriptFrameMenuHandler.SELECT_ALL);
		edit.addSeparator();
		addItem(edit, "MENU_ITEM_CLEAR_SCRIPT", ScriptFrameMenuHandler.CLEAR_SCRIPT);
		addItem(edit, "MENU_ITEM_CLEAR_OUTPUT", ScriptFrameMenuHandler.CLEAR_OUTPUT);

		JMenu tools = addMenu(bar, "MENU_TOOLS");
		// These three items are kept so that setRunning can switch them off during a run.
		m_VerifyItem = addItem(tools, "MENU_ITEM_VERIFY", ScriptFrameMenuHandler.VERIFY_SYNTAX);
		m_ExecuteItem = addItem(tools, "MENU_ITEM_EXECUTE", ScriptFrameMenuHandler.VERIFY_AND_EXECUTE);
		m_ExecuteOnlyItem = addItem(tools, "MENU_ITEM_EXECUTE_ONLY", ScriptFrameMenuHandler.EXECUTE_ONLY);
		return bar;
	}

	private JMenu addMenu(JMenuBar bar, String key)
	{
		JMenu menu = new JMenu(Resource.getString(key));
		// Each mnemonic comes from the menu's key with _MNEMONIC appended, for example
		// MENU_FILE_MNEMONIC.
		menu.setMnemonic(Resource.getChar(key + "_MNEMONIC"));
		bar.add(menu);
		return menu;
	}

	private JMenuItem addItem(JMenu menu, String key, String action)
	{
		JMenuItem item = new JMenuItem(Resource.getString(key), Resource.getChar(key + "_MNEMONIC"));
		menu.add(item);
		m_Redirector.registerMenuItemHandler(item, m_MenuHandler, action);
		return item;
	}

	/**
	 * @return the array this window runs scripts on (the key of this window in the window's map)
	 */
	public Object getDeviceNode()
	{
		return m_DeviceNode;
	}

	/**
	 * @return true for a script engine window, false in script-view mode (Load Configuration)
	 */
	public boolean isScriptEngineFrame()
	{
		return m_IsScriptEngineFrame;
	}

	/**
	 * @return whether the script changed since it was last loaded, saved or cleared by New
	 */
	public boolean getIsScriptModified()
	{
		return m_IsScriptModified;
	}

	/**
	 * @return the file the script was last loaded from or saved to, or null
	 */
	public File getCurrentFile()
	{
		return m_CurrentFile;
	}

	/**
	 * @param skip true to run the next execution without the syntax check
	 */
	public void setSkipSyntaxCheck(boolean skip)
	{
		m_SkipSyntaxCheck = skip;
	}

	private void setScriptModified(boolean modified)
	{
		// The title is rebuilt only when the flag flips, not on every keystroke.
		if (m_IsScriptModified != modified)
		{
			m_IsScriptModified = modified;
			updateTitle();
		}
	}

	private void updateTitle()
	{
		// The pattern gets the array name as {0} and the file name, or the untitled text, as {1};
		// the modified mark is appended after formatting.
		String fileName = m_CurrentFile == null ? Resource.getString("UNTITLED") : m_CurrentFile.getName();
		String pattern = Resource.getString(m_IsScriptEngineFrame ? "TITLE_SCRIPT_EDITOR" : "TITLE_SCRIPT_VIEW");
		setTitle(MessageFormat.format(pattern, m_DeviceNode.getName(), fileName)
				+ (m_IsScriptModified ? Resource.getString("TITLE_MODIFIED_MARK") : ""));
	}

	//------ File menu

	/**
	 * Asks whether to save the changed script. Save saves it (through Save As when it has no file
	 * yet) and then runs the task; Don't Save runs the task; Cancel does nothing.
	 *
	 * @param task what to do once the changes are saved or dropped
	 */
	public void saveModifications(Runnable task)
	{
		Object[] options = { Resource.getString("BUTTON_SAVE"), Resource.getString("BUTTON_DONT_SAVE"),
				Resource.getString("BUTTON_CANCEL") };
		int answer = JOptionPane.showOptionDialog(this, Resource.getString("MESSAGE_SAVE_CHANGES"),
				Resource.getString("TITLE_SAVE_CHANGES"), JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE, null, options, options[0]);
		// The answer is an index into options, so 0 is Save and 1 is Don't Save; Cancel and
		// closing the dialog (which returns -1) do nothing.
		if (answer == 0)
		{
			// A current file that no longer exists on disk goes through Save As, like a script
			// never saved.
			if (m_CurrentFile != null && m_CurrentFile.exists())
			{
				if (saveFile(m_CurrentFile))
				{
					task.run();
				}
			}
			else
			{
				// The task is passed on as afterSave, so it runs only after the dialog closes with
				// a successful save.
				saveFileAs(SAVE_SCRIPT, task);
			}
		}
		else if (answer == 1)
		{
			task.run();
		}
	}

	/**
	 * Asks to save a changed script, then closes the window.
	 */
	public void saveModsCloseAfter()
	{
		saveModifications(new Runnable()
		{
			public void run()
			{
				scriptEngineWindowClosing();
			}
		});
	}

	/**
	 * Closes the window, cancelling a script that is running.
	 */
	public void scriptEngineWindowClosing()
	{
		// The volatile field is copied once because the runner thread can set it to null between
		// the check and the call.
		ScriptEngineControl running = m_RunningEngine;
		if (running != null)
		{
			// The runner's finally clears the field and switches the Tools items back on once the
			// engine stops.
			running.cancel();
		}
		Trace.println(EMW_TRACE, Level.INFO, "Script window closed for " + m_DeviceNode.getName());
		dispose();
	}

	/**
	 * Empties the script area and forgets the current file.
	 */
	public void newScript()
	{
		// setText fires removeUpdate, which sets the flag, so the flag has to be cleared after it.
		m_ScriptArea.setText("");
		m_CurrentFile = null;
		m_IsScriptModified = false;
		updateTitle();
	}

	/**
	 * Writes the script to a file, which becomes the current file.
	 *
	 * @param file where to write
	 * @return true when the script was written
	 */
	public boolean saveFile(File file)
	{
		// When writing fails, the current file and the modified flag stay as they were.
		if (!writeText(file, m_ScriptArea.getText()))
		{
			return false;
		}
		m_CurrentFile = file;
		m_IsScriptModified = false;
		updateTitle();
		return true;
	}

	/**
	 * Asks for a file and writes the script (0) or the output (1) to it.
	 *
	 * @param what 0 for the script, 1 for the output
	 * @param afterSave run once the script was saved, or null
	 */
	public void saveFileAs(final int what, final Runnable afterSave)
	{
		// The start directory is null when no preference store exists or nothing has been stored
		// yet.
		Object startDir = preference(PreferenceStore.SCRIPTFRAMESAVE_DIR_KEY);
		PMJFileChooser chooser = new PMJFileChooser(this, new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				PMJFileChooser closed = (PMJFileChooser) e.getWindow();
				// Any response other than 14, or no file, ends without writing anything, and
				// afterSave never runs.
				if (closed.getResponse() != 14 || closed.getFile() == null)
				{
					return;
				}
				// The directory is remembered only after a file has been accepted.
				putPreference(PreferenceStore.SCRIPTFRAMESAVE_DIR_KEY, closed.getDirectory());
				File file = closed.getFile();
				// Any value of what other than SAVE_SCRIPT writes the output, which leaves the
				// current file and the modified flag unchanged.
				boolean saved = what == SAVE_SCRIPT ? saveFile(file) : writeText(file, m_OutputArea.getText());
				if (saved && afterSave != null)
				{
					afterSave.run();
				}
			}
		}, startDir, 28);
		chooser.setTitle(Resource.getString(what == SAVE_SCRIPT ? "TITLE_SAVE_SCRIPT" : "TITLE_SAVE_OUTPUT"));
		JFileChooser fc = chooser.getPMJFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		ExtensionFileFilter filter = what == SAVE_SCRIPT
				? new ExtensionFileFilter(Resource.getString("SE_SCRIPT_FILE_FILTER_EXT"),
						Resource.getString("SE_SCRIPT_FILE_FILTER_DESCRIPTION"))
				: new ExtensionFileFilter(Resource.getString("SE_OUTPUT_FILE_FILTER_EXT"),
						Resource.getString("SE_OUTPUT_FILE_FILTER_DESCRIPTION"));
		fc.addChoosableFileFilter(filter);
		fc.setFileFilter(filter);
		// Save As starts on the current file so that the same name can simply be confirmed.
		if (what == SAVE_SCRIPT && m_CurrentFile != null)
		{
			fc.setSelectedFile(m_CurrentFile);
		}
		chooser.setVisible(true);
	}

	/**
	 * Load Configuration: puts this window, not yet shown, in script-view mode and asks for a
	 * configuration file (a script such as one written by "save storageArray configuration"); the
	 * window comes up with it loaded, ready to verify and execute. Cancelling disposes the window.
	 */
	public void loadConfiguration()
	{
		// The mode is set before the dialog opens so the title uses the view pattern when the
		// window first appears.
		m_IsScriptEngineFrame = false;
		updateTitle();
		loadFile(null);
	}

	/**
	 * Asks for a script file and loads it into the script area.
	 *
	 * @param filter the file filter the chooser offers
	 */
	public void loadFile(ExtensionFileFilter filter)
	{
		Object startDir = preference(PreferenceStore.SCRIPTFRAMELOAD_DIR_KEY);
		PMJFileChooser chooser = new PMJFileChooser(this, new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				PMJFileChooser closed = (PMJFileChooser) e.getWindow();
				// A visible window keeps its script when the dialog is cancelled; a window not yet
				// shown is disposed.
				if (closed.getResponse() != 14 || closed.getFile() == null)
				{
					// Load Configuration cancelled before this window was ever shown
					if (!isVisible())
					{
						dispose();
					}
					return;
				}
				// The load directory preference is kept apart from the save directory preference.
				putPreference(PreferenceStore.SCRIPTFRAMELOAD_DIR_KEY, closed.getDirectory());
				readScript(closed.getFile());
				// After a Load Configuration choice, the window is shown for the first time only
				// now, with the script already loaded.
				if (!isVisible())
				{
					setVisible(true);
				}
			}
		}, startDir, 29);
		chooser.setTitle(Resource.getString("TITLE_LOAD_SCRIPT"));
		JFileChooser fc = chooser.getPMJFileChooser();
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		if (filter != null)
		{
			fc.addChoosableFileFilter(filter);
			fc.setFileFilter(filter);
		}
		chooser.setVisible(true);
	}

	/**
	 * Reads a script file into the script area; it becomes the current file.
	 *
	 * @param file the script file
	 */
	private void readScript(File file)
	{
		StringBuilder text = new StringBuilder();
		// The reader is closed by try-with-resources, including when reading fails.
		try (Reader in = new InputStreamReader(new FileInputStream(file), FILE_CHARSET))
		{
			char[] buffer = new char[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
			{
				text.append(buffer, 0, n);
			}
		}
		catch (IOException ex)
		{
			// On a read error, the old script, current file and flag remain unchanged.
			Trace.println(79, Level.WARNING, "Script file not read: " + ex);
			showFileError("MESSAGE_FILE_READ_ERROR", file, ex);
			return;
		}
		// setText fires document events that set the modified flag, so the flag is cleared
		// afterwards.
		m_ScriptArea.setText(text.toString());
		// The caret goes to the top, so a long script is shown from its start.
		m_ScriptArea.setCaretPosition(0);
		m_CurrentFile = file;
		m_IsScriptModified = false;
		updateTitle();
	}

	/**
	 * Writes text to a file, telling the user when that fails.
	 */
	private boolean writeText(File file, String text)
	{
		// FileOutputStream replaces the file's contents; a failure while closing, which flushes
		// the encoded text, is also caught and gives false.
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), FILE_CHARSET))
		{
			out.write(text);
			return true;
		}
		catch (IOException ex)
		{
			Trace.println(79, Level.WARNING, "File not written: " + ex);
			showFileError("MESSAGE_FILE_WRITE_ERROR", file, ex);
			return false;
		}
	}

	private void showFileError(String key, File file, IOException ex)
	{
		// The message gets the file path as {0} and the exception's localized message as {1}.
		MessageBox box = new MessageBox(this, Resource.getString("TITLE_FILE_ERROR"),
				MessageFormat.format(Resource.getString(key), file.getPath(), ex.getLocalizedMessage()), 18, 4, 10);
		box.setVisible(true);
	}

	private Object preference(String key)
	{
		PreferenceStore store = PreferenceStore.getInstance();
		// Without a preference store, start directories are null and nothing is remembered.
		return store == null ? null : store.get(key);
	}

	private void putPreference(String key, Object value)
	{
		PreferenceStore store = PreferenceStore.getInstance();
		// Null values are not stored, so a dialog with no directory keeps the old preference.
		if (store != null && value != null)
		{
			store.put(key, value);
		}
	}

	//------ Edit menu

	/**
	 * Cuts the selected script text to the clipboard.
	 */
	public void doCut()
	{
		m_ScriptArea.cut();
	}

	/**
	 * Copies the selected text of the area that has the focus (the script area otherwise).
	 */
	public void doCopy()
	{
		// The output area isn't editable, but its selection can still be copied.
		if (m_OutputArea.isFocusOwner())
		{
			m_OutputArea.copy();
		}
		else
		{
			m_ScriptArea.copy();
		}
	}

	/**
	 * Pastes the clipboard into the script area.
	 */
	public void doPaste()
	{
		m_ScriptArea.paste();
	}

	/**
	 * Empties the script area; the current file stays.
	 */
	public void clearEditTextArea()
	{
		// Unlike New, this marks the script modified when it had text and keeps the current file,
		// so Save overwrites that file with the empty script.
		m_ScriptArea.setText("");
	}

	/**
	 * Empties the output area.
	 */
	public void clearOutputTextArea()
	{
		m_OutputArea.setText("");
	}

	/**
	 * Selects all the text of the area that has the focus (the script area otherwise).
	 */
	public void selectAll()
	{
		if (m_OutputArea.isFocusOwner())
		{
			m_OutputArea.selectAll();
		}
		else
		{
			// The script area takes the focus so that its selection is visible.
			m_ScriptArea.requestFocusInWindow();
			m_ScriptArea.selectAll();
		}
	}

	//------ Tools menu

	/**
	 * Reads the script with the array's script engine without running any command, and reports
	 * the first syntax error with its line (the caret goes there) or that the syntax is correct.
	 */
	public void syntaxCheck()
	{
		startRun(false);
	}

	/**
	 * Runs the script on the array: first the syntax check (unless skipped once by
	 * setSkipSyntaxCheck), then the commands, with the engine's output in the output area.
	 */
	public void executeScript()
	{
		// The flag is read and then cleared, so a skip applies to exactly one execution.
		boolean skip = m_SkipSyntaxCheck;
		m_SkipSyntaxCheck = false;
		startRun(true, skip);
	}

	private void startRun(boolean execute)
	{
		startRun(execute, false);
	}

	/**
	 * Runs the engine on a background thread, with the Tools items off until it ends.
	 */
	private void startRun(final boolean execute, final boolean skipSyntaxCheck)
	{
		// No run starts while an engine is recorded as running; the Tools items are also off for
		// the whole run.
		if (m_RunningEngine != null)
		{
			return;
		}
		// The text is taken when the run starts, so edits made during the run don't change what
		// the engine reads.
		final String script = m_ScriptArea.getText();
		setRunning(true);
		Thread runner = new Thread("ScriptEngineJFrame " + m_DeviceNode.getName())
		{
			public void run()
			{
				try
				{
					runScript(script, execute, skipSyntaxCheck);
				}
				finally
				{
					// The field is cleared on the runner thread; the menu items are switched back
					// on the Swing thread through invokeLater, after every exit from runScript.
					m_RunningEngine = null;
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							setRunning(false);
						}
					});
				}
			}
		};
		// A daemon runner doesn't keep the process alive if the application ends during a run.
		runner.setDaemon(true);
		runner.start();
	}

	private void setRunning(boolean running)
	{
		m_VerifyItem.setEnabled(!running);
		m_ExecuteItem.setEnabled(!running);
		m_ExecuteOnlyItem.setEnabled(!running);
	}

	/**
	 * The syntax pass and the run, on the runner thread. The engine comes from the array's node as
	 * for every other user of the engine; a password statement restarts the run after it with the
	 * password, as the command-line tool does.
	 */
	private void runScript(String script, boolean execute, boolean skipSyntaxCheck)
	{
		Writer out = new OutputAreaWriter();
		ScriptEngineControl engine;
		try
		{
			// The engine reads the script from this reader and prints through the writer that
			// feeds the output area.
			engine = m_DeviceNode.getScriptEngine(new StringReader(script), out, false, true);
			// The engine is recorded so that closing the window can cancel it.
			m_RunningEngine = engine;
		}
		catch (NodeProviderException | RuntimeException ex)
		{
			Trace.println(79, Level.WARNING, "No script engine for " + m_DeviceNode.getName() + ": " + ex);
			appendOutput(MessageFormat.format(Resource.getString("SE_ENGINE_NOT_LOADED"), m_DeviceNode.getName(),
					String.valueOf(ex.getMessage())));
			// Returning here still runs the finally of startRun, which re-enables the Tools items.
			return;
		}

		try
		{
			if (!skipSyntaxCheck)
			{
				appendOutput(Resource.getString("SE_PERFORMING_SYNTAX_CHECK"));
				// A ScriptExceptionControl from this pass skips execution and goes to the catch
				// below.
				engine.execute(true);
				appendOutput(Resource.getString("SE_SYNTAX_CHECK_COMPLETE"));
				if (!execute)
				{
					return;
				}
			}
			appendOutput(Resource.getString("SE_EXECUTING_SCRIPT"));
			// A fresh reader starts again at the first character, independent of the reader given
			// when the engine was created.
			StringReader reader = new StringReader(script);
			engine.initialize(reader);
			int failed = 0;
			while (true)
			{
				try
				{
					// The number of failed commands comes back from the engine and is shown only
					// when above 0.
					failed = engine.execute(false);
					break;
				}
				catch (ScriptExceptionControl restart)
				{
					// Any type other than 1 leaves the loop and is handled by the outer catch.
					if (restart.getType() != 1)
					{
						throw restart;
					}
					// continue after the password statement with the new password
					engine.usePassword(restart.getPassword());
					// The same reader continues from the position the exception reports, the
					// stop-on-error setting carries over, and the loop repeats for every further
					// password restart.
					engine.reinitialize(reader, restart.getLine(), restart.getColumn());
					engine.setStopOnError(restart.isStopOnErrorSet());
				}
			}
			if (failed > 0)
			{
				appendOutput(MessageFormat.format(Resource.getString("SE_COMMANDS_FAILED"), Integer.valueOf(failed)));
			}
			appendOutput(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
		}
		catch (ScriptExceptionControl ex)
		{
			Trace.println(EMW_TRACE, Level.INFO, "Script stopped: type " + ex.getType() + " line " + ex.getLine());
			// Type 0 shows the engine's message and moves the caret to its position; every other
			// type shows the stopped message with the line.
			if (ex.getType() == 0)
			{
				appendOutput(String.valueOf(ex.getMessage()));
				showErrorPosition(ex.getLine(), ex.getColumn());
			}
			else
			{
				appendOutput(MessageFormat.format(Resource.getString("SE_SCRIPT_STOPPED"),
						Integer.toString(ex.getLine()), String.valueOf(ex.getMessage())));
			}
		}
		catch (RuntimeException ex)
		{
			Trace.println(79, Level.SEVERE, "Script failed: " + ex);
			// A runtime failure has no script position, so a dash stands in the line argument.
			appendOutput(MessageFormat.format(Resource.getString("SE_SCRIPT_STOPPED"), "-", String.valueOf(ex)));
		}
	}

	/**
	 * Puts the caret of the script area at a script position (line and column from 1).
	 */
	private void showErrorPosition(final int line, final int column)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				try
				{
					int lineIndex = Math.max(0, Math.min(line - 1, m_ScriptArea.getLineCount() - 1));
					int start = m_ScriptArea.getLineStartOffset(lineIndex);
					int end = m_ScriptArea.getLineEndOffset(lineIndex);
					// Column 5 on a line starting at offset 20 puts the caret at 24, unless that
					// line ends sooner, in which case the caret goes to its end.
					m_ScriptArea.setCaretPosition(Math.min(end, start + Math.max(0, column - 1)));
					m_ScriptArea.requestFocusInWindow();
				}
				catch (BadLocationException ex)
				{
					Trace.println(EMW_TRACE, Level.FINE, "No such script position: " + line + "," + column);
				}
			}
		});
	}

	/**
	 * Adds a line to the output area (from any thread).
	 */
	private void appendOutput(String line)
	{
		// Each call adds one line ending, so messages never run together.
		appendText(line + System.lineSeparator());
	}

	private void appendText(final String text)
	{
		// invokeLater queues in order, so output appears in the order it was written, from
		// whatever thread wrote it.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				m_OutputArea.append(text);
			}
		});
	}

	/**
	 * The writer the engine prints its output to: the text goes to the output area.
	 */
	private class OutputAreaWriter extends Writer
	{
		public void write(char[] buffer, int offset, int length)
		{
			// The characters are copied into a String before posting, because the caller may reuse
			// its buffer once write returns.
			appendText(new String(buffer, offset, length));
		}

		/**
		 * Nothing is buffered here, so flush and close have nothing to do, and closing leaves the
		 * output area usable.
		 */
		public void flush()
		{
		}

		public void close()
		{
		}
	}
}
