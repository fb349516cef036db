/*
 * Wraps a JFileChooser in a parent-modal dialog. The chooser's approve or cancel action sets the
 * response and closes the dialog. The listener passed in then hears windowClosed, after which the
 * caller reads the response and the selection. getFile adds a missing extension when saving
 * through an extension filter, and getFilePath and getDirectory build on the chooser's state.
 */
package zaltevo.v1084api04.shared;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * A parent-modal dialog around a {@link JFileChooser}. It does not block: the caller's window
 * listener reads {@link #getResponse()} (14 when the user approved a selection, 15 otherwise) and
 * the selection in windowClosed. Dialog type 28 saves a file, 29 chooses a file or folder to
 * open.
 */
public class PMJFileChooser extends ParentModalDialog
{
	private static final long serialVersionUID = 1L;

	/** Dialog type: choose where to save. */
	public static final int SAVE_DIALOG = 28;
	/** Dialog type: choose what to open. */
	public static final int OPEN_DIALOG = 29;

	/** Response: a selection was approved. */
	public static final int RESPONSE_APPROVE = 14;
	/** Response: cancelled. */
	public static final int RESPONSE_CANCEL = 15;

	private final JFileChooser m_Chooser;
	private final int m_Type;
	/**
	 * The response starts as cancel, so a dialog closed by Escape or its close box reports 15.
	 */
	private int m_Response = RESPONSE_CANCEL;

	/**
	 * @param parent the window this dialog is modal to
	 * @param listener told of this dialog's window events (windowClosed when it closes), or null
	 * @param start the folder to start in: a File, a path String, or null for the default
	 * @param type 28 to save, 29 to open
	 */
	public PMJFileChooser(Window parent, WindowListener listener, Object start, int type)
	{
		super(parent, true, true, true);
		m_Type = type;
		File dir = null;
		// Any other start object, including null, leaves dir null, and the chooser opens in its
		// default folder.
		if (start instanceof File)
			dir = (File) start;
		else if (start instanceof String)
			dir = new File((String) start);
		m_Chooser = new JFileChooser(dir);
		// Any type other than 28 gives an open dialog.
		m_Chooser.setDialogType(type == SAVE_DIALOG ? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
		m_Chooser.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The chooser fires APPROVE_SELECTION or CANCEL_SELECTION; only the first gives
				// 14.
				m_Response = JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()) ? RESPONSE_APPROVE : RESPONSE_CANCEL;
				closeWindow();
			}
		});
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_Chooser, BorderLayout.CENTER);
		if (listener != null)
			addWindowListener(listener);
		pack();
	}

	/**
	 * @return the file chooser inside, for the caller to set up
	 */
	public JFileChooser getPMJFileChooser()
	{
		return m_Chooser;
	}

	/**
	 * @return 14 when the user approved a selection, 15 otherwise
	 */
	public int getResponse()
	{
		return m_Response;
	}

	/**
	 * @return the selected file; when saving with an extension filter chosen, the extension is
	 *         added to a name that lacks it. Null when nothing is selected.
	 */
	public File getFile()
	{
		File f = m_Chooser.getSelectedFile();
		if (f == null)
			return null;
		FileFilter filter = m_Chooser.getFileFilter();
		// The extension is added only when saving, the chosen filter is an ExtensionFileFilter,
		// the selection is not a folder and the filter rejects the name. For example, "report"
		// under a filter with extension csv that rejects it becomes "report.csv".
		if (m_Type == SAVE_DIALOG && filter instanceof ExtensionFileFilter && !f.isDirectory() && !filter.accept(f))
		{
			String ext = ((ExtensionFileFilter) filter).getExtension();
			if (ext != null)
				f = new File(f.getPath() + "." + ext);
		}
		return f;
	}

	/**
	 * @return the absolute path of the selected file or folder, or null
	 */
	public String getFilePath()
	{
		File f = getFile();
		return f == null ? null : f.getAbsolutePath();
	}

	/**
	 * @return the folder the chooser shows (or the selected folder's parent)
	 */
	public File getDirectory()
	{
		return m_Chooser.getCurrentDirectory();
	}
}
