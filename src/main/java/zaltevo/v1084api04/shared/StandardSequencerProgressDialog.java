/*
 * Follows a GuiTaskSequencer in a dialog. The constructor builds a note, a progress text and a bar
 * sized to the sequencer's argument count, then registers as a listener. The sequencer's start
 * event shows the dialog, each completed operation moves the bar and the text, and the finish
 * event shows the final state and any errors. Each time, a check on whether this object implements
 * ProgressTextPanelData decides where the texts come from. Without it, standard resource texts are
 * used and the dialog closes itself at the end.
 */
package zaltevo.v1084api04.shared;

import java.awt.BorderLayout;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;

/**
 * A parent-modal progress dialog for a {@link GuiTaskSequencer}: a note, a progress text and a
 * progress bar. It shows itself when the sequence starts and follows it; when the sequence ends
 * with failures they are shown in an error dialog. Subclasses that implement
 * {@link ProgressTextPanelData} supply the texts (and decide when to close); otherwise standard
 * texts are shown and the dialog closes at the end.
 */
public class StandardSequencerProgressDialog extends ParentModalDialog implements GuiTaskSequencer.Listener
{
	private static final long serialVersionUID = 1L;

	private final GuiTaskSequencer m_Sequencer;
	private final Window m_Parent;
	private final JTextPane m_ProgressText = new JTextPane();
	private final JProgressBar m_ProgressBar = new JProgressBar();

	/**
	 * @param parent the window this dialog is modal to
	 * @param sequencer the sequence to follow
	 */
	public StandardSequencerProgressDialog(Window parent, GuiTaskSequencer sequencer)
	{
		super(parent, true, false, false);
		m_Parent = parent;
		m_Sequencer = sequencer;
		// The same instanceof check is repeated in updateProgress and sequenceFinished, so a
		// subclass either supplies every text or none.
		ProgressTextPanelData data = this instanceof ProgressTextPanelData ? (ProgressTextPanelData) this : null;
		int total = sequencer.getArgumentCount();
		setTitle(data != null ? data.getProgressTitle(0, total) : SharedResource.getString("TITLE_PROGRESS"));

		JPanel panel = new JPanel(new BorderLayout(0, 8));
		panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		String note = data != null ? data.getStaticProgressNote() : null;
		if (note != null)
			panel.add(new JLabel(note), BorderLayout.NORTH);
		m_ProgressText.setEditable(false);
		m_ProgressText.setOpaque(false);
		m_ProgressText.setFocusable(false);
		panel.add(m_ProgressText, BorderLayout.CENTER);
		m_ProgressBar.setMinimum(0);
		// The maximum is at least 1 so that a sequence with no arguments still gives the bar a
		// non-empty range: total 0 sets maximum 1 and value 0.
		m_ProgressBar.setMaximum(Math.max(1, total));
		m_ProgressBar.setStringPainted(true);
		panel.add(m_ProgressBar, BorderLayout.SOUTH);
		getContentPane().add(panel);
		// The text is filled before pack so that the dialog's size accounts for it.
		updateProgress(0, total);
		pack();
		// The listener is registered last, so no event reaches the dialog before its components
		// exist.
		sequencer.addListener(this);
	}

	/**
	 * @return the sequence followed
	 */
	public GuiTaskSequencer getSequencer()
	{
		return m_Sequencer;
	}

	/**
	 * Shows the progress.
	 *
	 * @param completed the operations done
	 * @param total all operations
	 */
	private void updateProgress(int completed, int total)
	{
		m_ProgressBar.setValue(completed);
		if (this instanceof ProgressTextPanelData)
		{
			ProgressTextPanelData data = (ProgressTextPanelData) this;
			data.updateProgressText(m_ProgressText, completed, total);
			setTitle(data.getProgressTitle(completed, total));
		}
		else
		{
			// completed and total are passed as format arguments 0 and 1.
			m_ProgressText.setText(MessageFormat.format(SharedResource.getString("TEXT_PROGRESS"), completed, total));
		}
	}

	/**
	 * Shows the dialog.
	 */
	public void sequenceStarted(GuiTaskSequencer sequencer)
	{
		setVisible(true);
	}

	/**
	 * Shows the progress.
	 */
	public void operationCompleted(GuiTaskSequencer sequencer, int completed, int total)
	{
		updateProgress(completed, total);
	}

	/**
	 * Shows the end, the failures if any, and closes (or lets the subclass decide).
	 */
	public void sequenceFinished(GuiTaskSequencer sequencer, int completed, int total, boolean failed)
	{
		m_ProgressBar.setValue(completed);
		if (this instanceof ProgressTextPanelData)
			((ProgressTextPanelData) this).updateFinishedText(m_ProgressText, completed, total, failed);
		else
			closeWindow();
		// The failures are shown over the parent window, since this dialog may have closed just
		// before.
		if (failed)
			sequencer.getErrors().showDetailsDialog(m_Parent);
	}

	/**
	 * Closes the dialog.
	 */
	protected void closeWindow()
	{
		super.closeWindow();
	}
}
