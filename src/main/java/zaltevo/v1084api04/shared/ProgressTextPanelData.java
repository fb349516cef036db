package zaltevo.v1084api04.shared;

import javax.swing.JTextPane;

/**
 * The texts a {@link StandardSequencerProgressDialog} shows, supplied by the dialog's subclass.
 */
public interface ProgressTextPanelData
{
	/**
	 * @return the note shown above the progress text
	 */
	String getStaticProgressNote();

	/**
	 * Shows the progress.
	 *
	 * @param progressText the pane to write into
	 * @param completedOperations the operations done so far
	 * @param totalOperations all operations
	 */
	void updateProgressText(JTextPane progressText, int completedOperations, int totalOperations);

	/**
	 * Shows the end of the sequence.
	 *
	 * @param progressText the pane to write into
	 * @param completedOperations the operations done
	 * @param totalOperations all operations
	 * @param failed whether any operation failed
	 */
	void updateFinishedText(JTextPane progressText, int completedOperations, int totalOperations, boolean failed);

	/**
	 * @param completedOperations the operations done so far
	 * @param totalOperations all operations
	 * @return the dialog's title
	 */
	String getProgressTitle(int completedOperations, int totalOperations);
}
