/*
 * Asks once, at start-up, whether remote status notification should be on, using a yes/no
 * MessagePanel. performCommitAction turns the response into a setting written through
 * EMRSRuntimeManager and then sets m_FinalClose, which isFinalClose reports to the caller. The
 * flag stays false unless the setting was written.
 */
package zaltevo.dmv;

import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.wizard.MessagePanel;

import java.util.logging.Level;

import javax.swing.JFrame;

/**
 * The start-up offer of remote status notification, shown while the user has not decided on the
 * feature yet. Yes enables it and No disables it; either answer is saved, so the offer is not
 * shown again, and makes the close final. Closing the window without answering saves nothing.
 */
public class EnableRemoteStatusNotificationDialogPanel extends MessagePanel
{
	private static final long serialVersionUID = -2261406019542740873L;

	/** Whether the user answered and the answer was saved. */
	private boolean m_FinalClose = false;

	/**
	 * Creates the offer.
	 *
	 * @param parent the main window
	 */
	public EnableRemoteStatusNotificationDialogPanel(JFrame parent)
	{
		super(Resource.getString("EMRS_ENABLE_TITLE"), Resource.getString("EMRS_ENABLE_MESSAGE"),
				QUESTION, ButtonOption.YES_NO);
		addMessage(Resource.getString("EMRS_ENABLE_MESSAGE_SETTINGS"));
	}

	/**
	 * Saves the answer: Yes enables remote status notification with a direct connection, No
	 * disables it.
	 *
	 * @throws Exception when the settings can't be written; the dialog stays open
	 */
	public void performCommitAction() throws Exception
	{
		// Any response other than YES_LABEL, including none, is taken as No.
		boolean enable = YES_LABEL.equals(getResponse());
		EMRSRuntimeManager.getInstance().setEMRSRuntime(enable, null, null, null, null, null);
		Trace.println(79, Level.INFO, "Remote status notification " + (enable ? "enabled" : "disabled") + " at start-up");
		// Reached only after setEMRSRuntime returned without throwing, so a failed write leaves
		// the flag false.
		m_FinalClose = true;
	}

	/**
	 * Tells whether the dialog closed because the user answered the offer (and the answer was
	 * saved), rather than by its close box.
	 *
	 * @return true after an answer was saved
	 */
	public boolean isFinalClose()
	{
		return m_FinalClose;
	}
}
