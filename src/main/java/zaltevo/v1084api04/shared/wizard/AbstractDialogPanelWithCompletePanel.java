/*
 * Overrides DialogPanel's commit to add a confirmation step. After the content panel's data is
 * checked and stored, createConfirmationDialog supplies a dialog. When that dialog closes,
 * runCommit starts the real commit, unless a MessageBox gave an answer other than Yes or OK.
 */
package zaltevo.v1084api04.shared.wizard;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.ParentModalDialog;

/**
 * A {@link DialogPanel} that asks for confirmation before it commits: pressing OK (or Yes) shows
 * the dialog from {@link #createConfirmationDialog()}, and the commit runs only if that dialog is
 * answered Yes or OK. The confirmation dialog may itself act on other answers (for example close
 * this panel).
 */
public abstract class AbstractDialogPanelWithCompletePanel extends DialogPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param buttons the code of the standard buttons (see {@link DialogPanel.ButtonOption})
	 * @param resizable whether the dialog may be resized
	 */
	public AbstractDialogPanelWithCompletePanel(int buttons, boolean resizable)
	{
		super(buttons, resizable);
	}

	/**
	 * @return the dialog that asks the user to confirm the commit (not shown yet), or null to
	 *         commit without asking
	 */
	protected abstract ParentModalDialog createConfirmationDialog();

	/**
	 * @return the window that owns this panel's dialog, parent of dialogs that outlive it
	 */
	public Window getOwner()
	{
		return getOwnerWindow();
	}

	/**
	 * Checks and stores the content, then asks for confirmation and commits on Yes or OK.
	 *
	 * @param label the pressed button's label
	 */
	protected void commit(final String label)
	{
		ContentPanel content = getContentPanel();
		// The model is updated before the question is asked. A No answer therefore leaves
		// updateModel's changes in place while performCommitAction does not run.
		if (content != null && (!content.isDataValid() || !content.updateModel(true)))
			return;
		final ParentModalDialog confirm = createConfirmationDialog();
		if (confirm == null)
		{
			runCommit(label);
			return;
		}
		confirm.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// A confirmation dialog that is not a MessageBox has no answer to read, so closing
				// it always commits.
				if (confirm instanceof MessageBox)
				{
					int response = ((MessageBox) confirm).getResponse();
					// Any MessageBox response other than Yes or OK leaves the commit out.
					if (response != MessageBox.RESPONSE_YES && response != MessageBox.RESPONSE_OK)
						return;
				}
				runCommit(label);
			}
		});
		confirm.setVisible(true);
	}
}
