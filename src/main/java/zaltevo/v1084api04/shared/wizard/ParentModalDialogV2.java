/*
 * Builds a standalone dialog around a ContentPanel. The constructor lays out the button row from a
 * ButtonOption, setContentPanel swaps the content and listens to it, and commit drives the OK
 * path. The listener ties the OK button's enabled state to the content's validity and closes the
 * dialog on the content's request. Whether a commit closes the dialog is decided by
 * m_CloseOnSuccess, which is read right after a plain Runnable returns or in a background task's
 * success action.
 */
package zaltevo.v1084api04.shared.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.task.TaskFactory;

/**
 * A parent-modal dialog made of a {@link ContentPanel} above a row of standard buttons. OK checks
 * the content ({@link ContentPanel#isDataValid()}, {@link ContentPanel#updateModel(boolean)}), then
 * runs the commit task action if one was set, and closes when it ended without an error unless
 * {@link #setCloseOnSuccess(boolean)} turned that off meanwhile. Cancel and Close close the dialog.
 * Like its base it does not block.
 */
public class ParentModalDialogV2 extends ParentModalDialog
{
	private static final long serialVersionUID = 1L;

	/** The content, or null. */
	private ContentPanel m_ContentPanel = null;

	/** The row of buttons. */
	private final JPanel m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));

	/** The OK button, or null. */
	private JButton m_CommitButton = null;

	/** Whether a successful commit closes the dialog. */
	private volatile boolean m_CloseOnSuccess = true;

	/** Run on OK after the content was stored, or null. */
	private Runnable m_CommitTaskAction = null;

	/** Follows the content panel's validity and close requests. */
	private final PropertyChangeListener m_ContentListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// OK is enabled only when the new value is Boolean.TRUE; false, null or anything else
			// disables it.
			if (ContentPanel.DATA_VALID_PROPERTY.equals(evt.getPropertyName()))
			{
				if (m_CommitButton != null)
					m_CommitButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
			}
			else if (ContentPanel.CLOSE_REQUESTED_PROPERTY.equals(evt.getPropertyName()))
			{
				// Any change of this property closes the dialog; its value is not examined.
				close();
			}
		}
	};

	/**
	 * @param parent the window this dialog is modal to
	 * @param buttons the standard buttons
	 * @param title the title, or null
	 */
	public ParentModalDialogV2(Window parent, DialogPanel.ButtonOption buttons, String title)
	{
		super(parent, true, true, true);
		if (title != null)
			setTitle(title);
		getContentPane().setLayout(new BorderLayout());
		m_ButtonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		getContentPane().add(m_ButtonPanel, BorderLayout.SOUTH);
		// Only the first button of each option commits; No, Cancel and Close just close. Options
		// not listed add no buttons and leave m_CommitButton null.
		switch (buttons)
		{
		case OK_CANCEL:
			m_CommitButton = addStandardButton(DialogPanel.OK_LABEL, true);
			addStandardButton(DialogPanel.CANCEL_LABEL, false);
			break;
		case OK:
			m_CommitButton = addStandardButton(DialogPanel.OK_LABEL, true);
			break;
		case YES_NO:
			m_CommitButton = addStandardButton(DialogPanel.YES_LABEL, true);
			addStandardButton(DialogPanel.NO_LABEL, false);
			break;
		case CLOSE:
			addStandardButton(DialogPanel.CLOSE_LABEL, false);
			break;
		default:
			break;
		}
		// Enter presses the commit button only when one exists.
		if (m_CommitButton != null)
			getRootPane().setDefaultButton(m_CommitButton);
	}

	/**
	 * Adds a standard button.
	 *
	 * @param label its label and action command
	 * @param commits true if it commits, false if it closes
	 * @return the button
	 */
	private JButton addStandardButton(String label, final boolean commits)
	{
		JButton b = new JButton(label);
		b.setActionCommand(label);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The captured flag fixes each button's role when the button is created.
				if (commits)
					commit();
				else
					close();
			}
		});
		m_ButtonPanel.add(b);
		return b;
	}

	/**
	 * Adds a button to the row; its action is the caller's.
	 *
	 * @param text the label
	 * @param mnemonic the mnemonic, or 0
	 * @return the button
	 */
	public JButton createButton(String text, char mnemonic)
	{
		JButton b = new JButton(text);
		if (mnemonic != 0)
			b.setMnemonic(mnemonic);
		m_ButtonPanel.add(b);
		return b;
	}

	/**
	 * Adds a Help button that shows the content panel's help topic.
	 *
	 * @param broker the help broker; without one the button is disabled
	 * @return the button
	 */
	public JButton addHelpButton(final HelpBroker broker)
	{
		JButton help = new JButton(DialogPanel.HELP_LABEL);
		help.setActionCommand(DialogPanel.HELP_LABEL);
		// Without a broker the button is still added, but disabled.
		help.setEnabled(broker != null);
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The help string is read at click time, so a content panel set later is the one
				// used; with no content, null is passed.
				DialogPanel.showHelp(broker, m_ContentPanel != null ? m_ContentPanel.getHelpString() : null);
			}
		});
		m_ButtonPanel.add(help);
		return help;
	}

	/**
	 * Puts the content above the buttons. A dialog not yet shown is sized when it is first shown,
	 * so content and a preferred size set after this call count.
	 *
	 * @param content the content panel
	 */
	public void setContentPanel(ContentPanel content)
	{
		// Detaching the old panel's listener stops it from toggling OK or closing the dialog after
		// it has been replaced.
		if (m_ContentPanel != null)
		{
			m_ContentPanel.removePropertyChangeListener(m_ContentListener);
			getContentPane().remove(m_ContentPanel);
		}
		m_ContentPanel = content;
		if (content != null)
		{
			getContentPane().add(content, BorderLayout.CENTER);
			content.addPropertyChangeListener(m_ContentListener);
			// The listener only sees later changes, so OK is matched to the new content's current
			// validity here.
			if (m_CommitButton != null)
				m_CommitButton.setEnabled(content.isDataValid());
		}
		if (isShowing())
			pack();
	}

	/**
	 * @param close whether the dialog closes after the current commit succeeded; reset to true at
	 *        each OK
	 */
	public void setCloseOnSuccess(boolean close)
	{
		m_CloseOnSuccess = close;
	}

	/**
	 * Sets the work OK starts after the content was stored, usually a task from
	 * {@link TaskFactory#createBackgroundBusyTask}; the dialog then closes when that task ended
	 * without an error.
	 *
	 * @param action the work
	 */
	public void setCommitTaskAction(Runnable action)
	{
		m_CommitTaskAction = action;
		// Only a BackgroundBusyTask gets the close hook. The flag is read when the task succeeds,
		// so calling setCloseOnSuccess(false) while the task runs keeps the dialog open.
		if (action instanceof TaskFactory.BackgroundBusyTask)
		{
			((TaskFactory.BackgroundBusyTask<?>) action).addSuccessAction(new Runnable()
			{
				public void run()
				{
					if (m_CloseOnSuccess)
						close();
				}
			});
		}
	}

	/**
	 * Called by OK: checks and stores the content, then runs the commit action.
	 */
	protected void commit()
	{
		// Reset on each OK, so a false left over from an earlier commit does not keep the dialog
		// open this time.
		m_CloseOnSuccess = true;
		// updateModel runs only on valid data. Invalid data, or false from updateModel, leaves the
		// dialog open and skips the action.
		if (m_ContentPanel != null && (!m_ContentPanel.isDataValid() || !m_ContentPanel.updateModel(true)))
			return;
		if (m_CommitTaskAction == null)
		{
			if (m_CloseOnSuccess)
				close();
			return;
		}
		// Runs on the calling thread. A plain Runnable may call setCloseOnSuccess(false) before
		// returning to keep the dialog open, while a BackgroundBusyTask leaves closing to its
		// success action.
		m_CommitTaskAction.run();
		if (!(m_CommitTaskAction instanceof TaskFactory.BackgroundBusyTask) && m_CloseOnSuccess)
			close();
	}

	/**
	 * Closes the dialog.
	 */
	public void close()
	{
		closeWindow();
	}

	/**
	 * Closes the dialog; public so that owners may close it.
	 */
	public void closeWindow()
	{
		super.closeWindow();
	}
}
