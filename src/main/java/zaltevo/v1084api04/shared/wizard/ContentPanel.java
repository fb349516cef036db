/*
 * Forms the contract between a dialog's content and DialogPanel. The panel keeps a help topic and
 * a validity flag and reports validity changes and close requests as bound property changes. When
 * a commit button is pressed, DialogPanel asks it to store its data through updateModel.
 * DialogPanel listens to both properties: it enables its commit button on validity and closes on a
 * request.
 */
package zaltevo.v1084api04.shared.wizard;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The part of a dialog above its buttons. It carries the dialog's help topic, says whether its
 * data may be committed ({@link #isDataValid()}, which enables the commit button), copies its data
 * into the model on commit ({@link #updateModel(boolean)}) and may ask its dialog to close
 * ({@link #fireCloseRequested()}). The dialog listens to the bound properties
 * {@link #DATA_VALID_PROPERTY} and {@link #CLOSE_REQUESTED_PROPERTY}.
 */
public class ContentPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Bound property fired when the data becomes valid or invalid. */
	public static final String DATA_VALID_PROPERTY = "dataValid";

	/** Bound property fired when the panel asks its dialog to close. */
	public static final String CLOSE_REQUESTED_PROPERTY = "closeRequested";

	/** The help topic of the dialog, or null. */
	private String m_HelpString = null;

	/** Whether the data may be committed. */
	private boolean m_DataValid = true;

	/**
	 * An empty panel; subclasses and callers add the components.
	 */
	public ContentPanel()
	{
		super();
	}

	/**
	 * An empty panel with a border layout.
	 *
	 * @param scrollable unused here; the content added later is laid out as is
	 */
	public ContentPanel(boolean scrollable)
	{
		super(new BorderLayout());
	}

	/**
	 * A panel showing the given content.
	 *
	 * @param content the content
	 * @param scrollable true to show the content in a scroll pane
	 */
	public ContentPanel(JPanel content, boolean scrollable)
	{
		super(new BorderLayout());
		// The content sits in the centre, so it takes all the space the dialog gives it; when
		// scrollable, it is wrapped in a JScrollPane.
		if (scrollable)
			add(new JScrollPane(content), BorderLayout.CENTER);
		else
			add(content, BorderLayout.CENTER);
	}

	/**
	 * @param helpString the help topic ID of the dialog's Help button
	 */
	public void setHelpString(String helpString)
	{
		m_HelpString = helpString;
	}

	/**
	 * @return the help topic ID, or null
	 */
	public String getHelpString()
	{
		return m_HelpString;
	}

	/**
	 * @return whether the data may be committed; checked when the commit button is pressed
	 */
	public boolean isDataValid()
	{
		return m_DataValid;
	}

	/**
	 * Records whether the data may be committed; the dialog enables or disables its commit button.
	 *
	 * @param valid whether the data may be committed
	 */
	protected void setDataValid(boolean valid)
	{
		boolean old = m_DataValid;
		m_DataValid = valid;
		// Swing fires only when the value differs, so setting the same validity again produces no
		// event and the commit button keeps its state.
		firePropertyChange(DATA_VALID_PROPERTY, old, valid);
	}

	/**
	 * Copies the panel's data into the model when the user commits. Subclasses check and store
	 * their data and end with super.updateModel(result).
	 *
	 * @param saved whether the data was accepted
	 * @return saved: true lets the commit go on, false keeps the dialog open
	 */
	public boolean updateModel(boolean saved)
	{
		// Returning the argument unchanged lets subclasses chain: one that fails its checks passes
		// false up, and DialogPanel then keeps the dialog open.
		return saved;
	}

	/**
	 * Asks the dialog showing this panel to close.
	 */
	public void fireCloseRequested()
	{
		// The old value false and the new value true differ, so every call fires, and each one
		// makes DialogPanel close its dialog.
		firePropertyChange(CLOSE_REQUESTED_PROPERTY, false, true);
	}
}
