/*
 * Builds a dialog body from a ContentPanel and a right-aligned row of buttons, and manages the
 * dialog's life. showDialog creates a ParentModalDialog and resets the answer and the commit flag.
 * A commit button runs commit, which checks and stores the content, then calls runCommit. On
 * success the commit is recorded and the dialog closes with the button's label; a failure clears
 * the answer and reports the error. Closing goes through a WINDOW_CLOSING event, and windowClosed
 * notifies the listeners. Labels are compared by identity with the shared constants.
 */
package zaltevo.v1084api04.shared.wizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.GenericExceptionHandler;
import zaltevo.v1084api04.shared.ParentModalDialog;
import zaltevo.v1084api04.shared.SharedResource;

/**
 * A panel made of a {@link ContentPanel} above a row of buttons, shown in its own parent-modal
 * dialog by {@link #showDialog(Window, boolean)} (which does not block). The OK and Yes buttons
 * commit: the content panel's data is checked ({@link ContentPanel#isDataValid()}) and stored
 * ({@link ContentPanel#updateModel(boolean)}), then {@link #performCommitAction()} runs (off the
 * event thread behind a busy window unless {@link #setRunCommitInBackground(boolean)} said
 * otherwise) and the dialog closes; a failure goes to {@link #displayError(Exception)} and
 * {@link #handleException(Exception)} and the dialog stays open. Every other button closes the
 * dialog. {@link #getResponse()} gives the label of the button that closed it, and the listeners
 * are told when it closed.
 */
public class DialogPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Label (and action command) of the Yes button. */
	public static final String YES_LABEL = SharedResource.getString("BUTTON_YES");
	/** Label (and action command) of the No button. */
	public static final String NO_LABEL = SharedResource.getString("BUTTON_NO");
	/** Label (and action command) of the OK button. */
	public static final String OK_LABEL = SharedResource.getString("BUTTON_OK");
	/** Label (and action command) of the Cancel button. */
	public static final String CANCEL_LABEL = SharedResource.getString("BUTTON_CANCEL");
	/** Label (and action command) of the Close button. */
	public static final String CLOSE_LABEL = SharedResource.getString("BUTTON_CLOSE");
	/** Label (and action command) of the Help button. */
	public static final String HELP_LABEL = SharedResource.getString("BUTTON_HELP");

	/**
	 * The standard button rows, with the codes the int constructors take.
	 */
	public enum ButtonOption
	{
		/** Yes and No (code 5). */
		YES_NO(5),
		/** OK and Cancel (code 2). */
		OK_CANCEL(2),
		/** OK (code 3). */
		OK(3),
		/** Close (code 4). */
		CLOSE(4),
		/** No standard buttons; the panel adds its own (code 6). */
		NONE(6);

		private final int m_Code;

		ButtonOption(int code)
		{
			m_Code = code;
		}

		/**
		 * @param code an int code
		 * @return the row with that code
		 * @throws IllegalArgumentException for an unknown code
		 */
		public static ButtonOption fromCode(int code)
		{
			// For example, code 2 gives OK_CANCEL, while a code not listed, such as 1, throws.
			for (ButtonOption o : values())
				if (o.m_Code == code)
					return o;
			throw new IllegalArgumentException("DialogPanel: unknown button option " + code);
		}

		/**
		 * @return the labels of this row's buttons, commit button first
		 */
		String[] labels()
		{
			// The first label becomes the default button and, if it is OK or Yes, also the commit
			// button.
			switch (this)
			{
			case YES_NO:
				return new String[] { YES_LABEL, NO_LABEL };
			case OK_CANCEL:
				return new String[] { OK_LABEL, CANCEL_LABEL };
			case OK:
				return new String[] { OK_LABEL };
			case CLOSE:
				return new String[] { CLOSE_LABEL };
			default:
				return new String[0];
			}
		}

		/**
		 * @return the answer when the dialog is closed by its close box
		 */
		String closeBoxLabel()
		{
			// Closing by the close box in an OK-only dialog counts as OK but without a commit, so
			// didCommit stays false; the Close and None rows answer Close.
			switch (this)
			{
			case YES_NO:
				return NO_LABEL;
			case OK_CANCEL:
				return CANCEL_LABEL;
			case OK:
				return OK_LABEL;
			default:
				return CLOSE_LABEL;
			}
		}
	}

	/** The standard buttons of this panel. */
	private final ButtonOption m_ButtonOption;

	/** Whether the dialog may be resized. */
	private final boolean m_Resizable;

	/** The content, or null. */
	private ContentPanel m_ContentPanel = null;

	/** The row of buttons. */
	private final JPanel m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));

	/** All buttons, in order. */
	private final List<JButton> m_Buttons = new ArrayList<JButton>();

	/** The commit button (OK or Yes), or null. */
	private JButton m_CommitButton = null;

	/** The dialog's title. */
	private String m_Title = "";

	/** The dialog showing this panel, or null. */
	private ParentModalDialog m_Dialog = null;

	/** The window that owns the dialog. */
	private Window m_Owner = null;

	/** The label of the button that closed the dialog, or null. */
	private String m_Response = null;

	/** Whether performCommitAction ran without an error. */
	private boolean m_Committed = false;

	/** Whether the commit runs off the event thread. */
	private boolean m_RunCommitInBackground = true;

	/** Action command of the button that gets the focus first, or null. */
	private String m_DefaultFocus = null;

	/** Action command of the default button, or null. */
	private String m_DefaultButton = null;

	/** The listeners. */
	private final List<DialogPanelListener> m_Listeners = new ArrayList<DialogPanelListener>();

	/** Follows the content panel's validity and close requests. */
	private final PropertyChangeListener m_ContentListener = new PropertyChangeListener()
	{
		public void propertyChange(PropertyChangeEvent evt)
		{
			// Validity changes of the content enable or disable the commit button; a row without
			// OK or Yes has no such button to change.
			if (ContentPanel.DATA_VALID_PROPERTY.equals(evt.getPropertyName()))
			{
				if (m_CommitButton != null)
					m_CommitButton.setEnabled(Boolean.TRUE.equals(evt.getNewValue()));
			}
			else if (ContentPanel.CLOSE_REQUESTED_PROPERTY.equals(evt.getPropertyName()))
			{
				// This closes without recording an answer of its own.
				close();
			}
		}
	};

	/**
	 * @param buttonOption the code of the standard buttons (see {@link ButtonOption})
	 * @param resizable whether the dialog may be resized
	 */
	public DialogPanel(int buttonOption, boolean resizable)
	{
		// Turns the int code into a ButtonOption and throws for an unknown code before any
		// component is built.
		this(ButtonOption.fromCode(buttonOption), resizable);
	}

	/**
	 * @param buttonOption the standard buttons
	 * @param resizable whether the dialog may be resized
	 */
	public DialogPanel(ButtonOption buttonOption, boolean resizable)
	{
		super(new BorderLayout());
		m_ButtonOption = buttonOption;
		m_Resizable = resizable;
		m_ButtonPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		// The buttons sit at the bottom; the content panel later takes the centre.
		add(m_ButtonPanel, BorderLayout.SOUTH);
		String[] labels = buttonOption.labels();
		for (int i = 0; i < labels.length; i++)
		{
			JButton b = createStandardButton(labels[i]);
			// Only the first label can become the commit button, and only when it is the OK or Yes
			// constant; the Close row gets none.
			if (i == 0 && (labels[i] == OK_LABEL || labels[i] == YES_LABEL))
				m_CommitButton = b;
		}
		// The first standard button becomes the default button that Enter presses; a NONE row
		// leaves the default unset.
		if (labels.length > 0)
			m_DefaultButton = labels[0];
	}

	/**
	 * Makes and adds a standard button.
	 *
	 * @param label its label, which is also its action command
	 * @return the button
	 */
	protected JButton createStandardButton(final String label)
	{
		JButton b = new JButton(label);
		b.setActionCommand(label);
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// OK and Yes go through the commit; every other standard button, such as Cancel or
				// Close, only closes with its label as the answer.
				if (commitsOn(label))
					commit(label);
				else
					closeWith(label);
			}
		});
		addButton(b);
		return b;
	}

	/**
	 * @param title the dialog's title
	 */
	public void setTitle(String title)
	{
		// A null title is stored as an empty string. A shown dialog is retitled at once; otherwise
		// showDialog applies the title.
		m_Title = title == null ? "" : title;
		if (m_Dialog != null)
			m_Dialog.setTitle(m_Title);
	}

	/**
	 * Puts the content above the buttons.
	 *
	 * @param content the content panel
	 */
	public void setContentPanel(ContentPanel content)
	{
		if (m_ContentPanel != null)
		{
			// The old content's listener is removed first, so that content can no longer enable
			// the button or close this dialog.
			m_ContentPanel.removePropertyChangeListener(m_ContentListener);
			remove(m_ContentPanel);
		}
		m_ContentPanel = content;
		if (content != null)
		{
			add(content, BorderLayout.CENTER);
			content.addPropertyChangeListener(m_ContentListener);
			// The commit button follows the new content's validity at once rather than waiting for
			// the next change.
			if (m_CommitButton != null)
				m_CommitButton.setEnabled(content.isDataValid());
		}
		revalidate();
	}

	/**
	 * @return the content panel, or null
	 */
	public ContentPanel getContentPanel()
	{
		return m_ContentPanel;
	}

	/**
	 * Adds a button at the end of the button row. Its action is the caller's.
	 *
	 * @param button the button
	 */
	public void addButton(JButton button)
	{
		m_Buttons.add(button);
		// The order of addition is the order in the row and the order findButton searches, so the
		// first button with a given action command wins.
		m_ButtonPanel.add(button);
		m_ButtonPanel.revalidate();
	}

	/**
	 * Adds a Close button that closes the dialog.
	 *
	 * @return the button; its action command is {@link #CLOSE_LABEL}
	 */
	public JButton addCloseButton()
	{
		return createStandardButton(CLOSE_LABEL);
	}

	/**
	 * Adds a Help button that shows the content panel's help topic.
	 *
	 * @param broker the help broker; without one the button is disabled
	 * @return the button
	 */
	public JButton addHelpButton(final HelpBroker broker)
	{
		JButton help = new JButton(HELP_LABEL);
		help.setActionCommand(HELP_LABEL);
		help.setMnemonic(SharedResource.getChar("BUTTON_HELP_MNEMONIC"));
		help.setEnabled(broker != null);
		help.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The help topic is read at each click, so a topic set on the content after the
				// button was added still applies; with no content, nothing is shown.
				showHelp(broker, m_ContentPanel != null ? m_ContentPanel.getHelpString() : null);
			}
		});
		addButton(help);
		return help;
	}

	/**
	 * Shows a help topic.
	 *
	 * @param broker the help broker
	 * @param helpID the topic, or null
	 */
	static void showHelp(HelpBroker broker, String helpID)
	{
		if (broker == null || helpID == null)
			return;
		try
		{
			broker.setCurrentID(helpID);
			broker.setDisplayed(true);
		}
		catch (Exception ex)
		{
			// A failure to show help is only traced; the user sees nothing.
			Trace.println(79, "DialogPanel: cannot show help topic " + helpID + ": " + ex);
		}
	}

	/**
	 * @param actionCommand action command of the button that gets the focus when the dialog opens
	 */
	public void setDefaultFocus(String actionCommand)
	{
		m_DefaultFocus = actionCommand;
	}

	/**
	 * @param actionCommand action command (label) of the button that Enter presses
	 */
	public void setDefaultButton(String actionCommand)
	{
		m_DefaultButton = actionCommand;
		// This applies at once to a shown dialog; otherwise showDialog applies the stored command
		// when it creates the dialog.
		if (m_Dialog != null)
			m_Dialog.getRootPane().setDefaultButton(findButton(actionCommand));
	}

	/**
	 * @param actionCommand an action command
	 * @return the button with it, or null
	 */
	private JButton findButton(String actionCommand)
	{
		if (actionCommand == null)
			return null;
		for (JButton b : m_Buttons)
			if (actionCommand.equals(b.getActionCommand()))
				return b;
		return null;
	}

	/**
	 * @param background true (the default) to run performCommitAction off the event thread
	 */
	public void setRunCommitInBackground(boolean background)
	{
		m_RunCommitInBackground = background;
	}

	/**
	 * Shows this panel in a new dialog. It does not block.
	 *
	 * @param owner the owning window
	 * @param modal true to disable the owner while the dialog shows
	 * @return the dialog
	 */
	public ParentModalDialog showDialog(Window owner, boolean modal)
	{
		m_Owner = owner;
		m_Response = null;
		// Each showing starts with no answer and no commit, so the panel can be shown again after
		// it closed.
		m_Committed = false;
		final ParentModalDialog dialog = new ParentModalDialog(owner, modal, m_Resizable, true)
		{
			private static final long serialVersionUID = 1L;

			protected void closeWindow()
			{
				// When no button recorded an answer, the row's close-box answer is recorded before
				// the dialog closes. A close without a button thus still gets an answer, for
				// example Cancel in an OK/Cancel dialog.
				if (m_Response == null)
					m_Response = m_ButtonOption.closeBoxLabel();
				super.closeWindow();
			}
		};
		m_Dialog = dialog;
		dialog.setTitle(m_Title);
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		JButton def = findButton(m_DefaultButton);
		if (def != null)
			dialog.getRootPane().setDefaultButton(def);
		// Without an explicit focus button, the default button gets the initial focus.
		JButton focus = findButton(m_DefaultFocus != null ? m_DefaultFocus : m_DefaultButton);
		if (focus != null)
			dialog.setInitialFocusTo(focus);
		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowClosed(WindowEvent e)
			{
				// The reference is cleared only if this is still the panel's current dialog, so a
				// later showDialog's dialog is not forgotten when an older one closes.
				if (m_Dialog == dialog)
					m_Dialog = null;
				firePanelClosed();
			}
		});
		dialog.pack();
		dialog.setVisible(true);
		return dialog;
	}

	/**
	 * Shows another panel in a dialog owned by this panel's dialog.
	 *
	 * @param child the panel
	 * @param modal true to disable this dialog while the child shows
	 */
	public void showChild(DialogPanel child, boolean modal)
	{
		// The child's dialog is owned by this panel's dialog while that is shown, and otherwise by
		// this panel's owner.
		child.showDialog(getParentWindow(), modal);
	}

	/**
	 * @return the dialog showing this panel, or (before it is shown or after it closed) its owner
	 */
	public Window getParentWindow()
	{
		return m_Dialog != null ? m_Dialog : m_Owner;
	}

	/**
	 * @return the window that owns this panel's dialog
	 */
	protected Window getOwnerWindow()
	{
		return m_Owner;
	}

	/**
	 * Adds a listener told when the dialog closes.
	 *
	 * @param listener the listener
	 */
	public void addDialogPanelListener(DialogPanelListener listener)
	{
		m_Listeners.add(listener);
	}

	/**
	 * Tells the listeners that the dialog closed.
	 */
	private void firePanelClosed()
	{
		DialogPanelEvent event = new DialogPanelEvent(this);
		// This iterates over a copy, so a listener may add or remove listeners while being told.
		for (DialogPanelListener l : new ArrayList<DialogPanelListener>(m_Listeners))
			l.panelClosed(event);
	}

	/**
	 * @return the label of the button that closed the dialog (one of the *_LABEL constants), or
	 *         null while it is open
	 */
	public String getResponse()
	{
		return m_Response;
	}

	/**
	 * @return true if the commit ran without an error
	 */
	public boolean didCommit()
	{
		return m_Committed;
	}

	/**
	 * Closes the dialog with a given answer.
	 *
	 * @param label the answer
	 */
	protected void closeWith(String label)
	{
		m_Response = label;
		close();
	}

	/**
	 * Closes the dialog (the listeners are told).
	 */
	public void close()
	{
		if (m_Dialog != null)
		{
			// This sends the same event as the close box, so button presses, close requests and
			// the close box all take one closing path. Before showing or after closing it does
			// nothing.
			m_Dialog.dispatchEvent(new WindowEvent(m_Dialog, WindowEvent.WINDOW_CLOSING));
		}
	}

	/**
	 * The work done on commit, after the content panel stored its data. Nothing here; subclasses
	 * do their work and may call super.
	 *
	 * @throws Exception shown by displayError; the dialog stays open
	 */
	public void performCommitAction() throws Exception
	{
	}

	/**
	 * @param label the label of a standard button
	 * @return whether pressing it commits (here: OK and Yes); the others just close
	 */
	protected boolean commitsOn(String label)
	{
		return label == OK_LABEL || label == YES_LABEL;
	}

	/**
	 * Called when a committing button is pressed: records it as the answer (performCommitAction
	 * may read it), checks and stores the content, then commits.
	 *
	 * @param label the button's label
	 */
	protected void commit(String label)
	{
		m_Response = label;
		if (m_ContentPanel != null)
		{
			// Content that is invalid or fails to store stops the commit before
			// performCommitAction. While the dialog is shown the answer is cleared again, so
			// getResponse still reports the dialog as open.
			if (!m_ContentPanel.isDataValid() || !m_ContentPanel.updateModel(true))
			{
				if (m_Dialog != null)
					m_Response = null;
				return;
			}
		}
		runCommit(label);
	}

	/**
	 * Runs performCommitAction, in the background if so set, and closes the dialog on success.
	 *
	 * @param label the answer recorded on success
	 */
	protected void runCommit(final String label)
	{
		// Without the background setting, performCommitAction runs on the calling thread, and the
		// dialog waits until it returns.
		if (!m_RunCommitInBackground)
		{
			try
			{
				performCommitAction();
				commitSucceeded(label);
			}
			catch (Exception e)
			{
				commitFailed(e);
			}
			return;
		}
		// The busy window covers the dialog while the commit runs; both completion paths dispose
		// of it before going on.
		final BusyWindow busy = m_Dialog != null ? new BusyWindow(m_Dialog) : null;
		if (busy != null)
			busy.setVisible(true);
		BackgroundTask task = new BackgroundTask(new BackgroundTaskComplete()
		{
			public void done()
			{
				if (busy != null)
					busy.dispose();
				commitSucceeded(label);
			}

			public void handleException(Exception e)
			{
				if (busy != null)
					busy.dispose();
				commitFailed(e);
			}
		})
		{
			public void performOp() throws Exception
			{
				performCommitAction();
			}
		};
		task.setName("DialogPanel commit");
		task.start();
	}

	/**
	 * The commit worked: record it and close.
	 *
	 * @param label the answer
	 */
	private void commitSucceeded(String label)
	{
		// The flag is set before closing, so it is already true when the close is reported to the
		// listeners.
		m_Committed = true;
		closeWith(label);
	}

	/**
	 * The commit failed: show it and hand it on.
	 *
	 * @param e the failure
	 */
	private void commitFailed(Exception e)
	{
		if (m_Dialog != null)
			m_Response = null;
		displayError(e);
		handleException(e);
	}

	/**
	 * Shows a failure of the commit in an error dialog.
	 *
	 * @param e the failure
	 */
	protected void displayError(Exception e)
	{
		String text = e.getLocalizedMessage();
		// The text falls back to toString when the exception has no localized message, and the
		// error dialog takes this dialog's title.
		GenericExceptionHandler.showDialog(getParentWindow(), e, text == null ? e.toString() : text, m_Title);
	}

	/**
	 * Called for every failure of the commit after it was shown; the dialog stays open. Traces it
	 * here.
	 *
	 * @param e the failure
	 */
	protected void handleException(Exception e)
	{
		Trace.println(79, "DialogPanel " + m_Title + ": commit failed: " + e);
	}
}
