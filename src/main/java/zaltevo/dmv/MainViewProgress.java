package zaltevo.dmv;

import java.awt.Window;

/**
 * The part of the main window that a long-running operation (automatic discovery, rescan, add)
 * reports its progress to: the window that owns its dialogs, the status-bar label and progress bar,
 * and the call that ends the operation.
 */
public interface MainViewProgress
{
	/**
	 * @return the window that dialogs of the operation are shown over
	 */
	Window getContainingWindow();

	/**
	 * @return the status-bar label that shows the operation's text
	 */
	DMVProgressLabel getProgressLabel();

	/**
	 * @return the status-bar progress bar
	 */
	DMVProgressBar getProgressBar();

	/**
	 * Ends the current long-running operation, so the actions it blocked are enabled again.
	 */
	void operationComplete();
}
