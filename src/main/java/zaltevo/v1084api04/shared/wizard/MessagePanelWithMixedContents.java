/*
 * Lets callers compose a message dialog freely. The constructor passes everything to MessagePanel,
 * and each add method puts one standard button in through the inherited createStandardButton and
 * returns it, so the caller can change it further.
 */
package zaltevo.v1084api04.shared.wizard;

import javax.swing.JButton;

/**
 * A {@link MessagePanel} built up piece by piece: paragraphs, components and its own choice of
 * buttons. Subclasses act on the answer in performCommitAction (getResponse() then gives the
 * label of the button pressed), which runs for Yes, No, OK and Cancel; {@link #didCommit()} tells
 * whether it ran without an error.
 */
public class MessagePanelWithMixedContents extends MessagePanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param title the dialog's title
	 * @param message the first paragraph
	 * @param type the message type (1 question, 2 warning, 3 information, 4 error)
	 * @param buttons the code of the standard buttons (6 for none: add them with the add*Button
	 *        methods)
	 * @param resizable whether the dialog may be resized
	 */
	public MessagePanelWithMixedContents(String title, String message, int type, int buttons, boolean resizable)
	{
		// The MessagePanel constructor called here converts the numeric button code to a
		// ButtonOption.
		super(title, message, type, buttons, resizable);
	}

	/**
	 * @return the Yes button added
	 */
	public JButton addYesButton()
	{
		// Uses the shared label constant, so getResponse and commitsOn see exactly the string
		// DialogPanel defines.
		return createStandardButton(YES_LABEL);
	}

	/**
	 * @return the No button added
	 */
	public JButton addNoButton()
	{
		return createStandardButton(NO_LABEL);
	}

	/**
	 * @return the OK button added
	 */
	public JButton addOKButton()
	{
		return createStandardButton(OK_LABEL);
	}

	/**
	 * @return the Cancel button added
	 */
	public JButton addCancelButton()
	{
		return createStandardButton(CANCEL_LABEL);
	}
}
