/*
 * Turns a MessageBox into a front end for background work. With an action listener set, a button
 * press disables every button, stores the response and fires an ActionEvent whose command is the
 * response number as text. The box then stays open until done or handleException closes it; these
 * are called on the event thread when the box serves as a BackgroundTask's completion object.
 */
package zaltevo.v1084api04.shared;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * A message box whose buttons hand the answer to an action listener (which typically starts a
 * {@link BackgroundTask} with this box as its completion object) instead of closing. The box closes
 * when the work reports back through {@link #done()} or {@link #handleException(Exception)}.
 * Without an action listener it behaves as a plain message box.
 */
public class ConfirmationBox extends MessageBox implements BackgroundTaskComplete
{
	private static final long serialVersionUID = 1L;

	/** Told of a button press; may be null. */
	private ActionListener m_ActionListener = null;

	/**
	 * @param parent the window this box is modal to
	 * @param title the title
	 * @param message the text
	 * @param type the message type
	 * @param buttons the button set
	 * @param defaultButton the default button
	 * @see MessageBox
	 */
	public ConfirmationBox(Window parent, String title, String message, int type, int buttons, int defaultButton)
	{
		super(parent, title, message, type, buttons, defaultButton);
	}

	/**
	 * @param listener told, with the response as action command, when a button is pressed
	 */
	public void setActionListener(ActionListener listener)
	{
		m_ActionListener = listener;
	}

	/**
	 * Records the answer and passes it to the action listener; the buttons stay disabled until the
	 * work reports back.
	 *
	 * @param response the answer
	 */
	protected void buttonPressed(int response)
	{
		if (m_ActionListener == null)
		{
			super.buttonPressed(response);
			return;
		}
		// Disabling the buttons keeps a second press from starting the work again while it runs.
		for (javax.swing.JButton b : m_Buttons)
			b.setEnabled(false);
		setResponse(response);
		// The listener gets the response as text; for example, a response of 2 arrives as the
		// command "2" and can be read back with Integer.parseInt.
		m_ActionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, String.valueOf(response)));
	}

	/**
	 * The work behind the box finished: close it.
	 */
	public void done()
	{
		closeWindow();
	}

	/**
	 * The work behind the box failed: close it.
	 *
	 * @param e the failure
	 */
	public void handleException(Exception e)
	{
		// The failure is only traced; the box closes just as on success, so nothing is shown to
		// the user from here.
		zaltevo.trace.Trace.println(79, "ConfirmationBox: operation failed: " + e);
		closeWindow();
	}
}
