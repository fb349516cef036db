/*
 * Builds a message dialog panel. Both public constructors reach the private one, which lays out a
 * ContentPanel with the type's icon on the west and a vertical stack of paragraphs in the centre,
 * then hands it to DialogPanel as the content. Paragraphs and components are appended to that
 * stack later through addMessage and addMessageComponent. commitsOn tells the button handling
 * which labels run the commit.
 */
package zaltevo.v1084api04.shared.wizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A {@link DialogPanel} that shows a message with the icon of its type (1 question, 2 warning,
 * 3 information, 4 error) above a row of standard buttons. Every standard button except Close
 * records its label as the response and runs {@link #performCommitAction()} on the event thread
 * (which does nothing unless a subclass does work there) before the dialog closes.
 */
public class MessagePanel extends DialogPanel
{
	private static final long serialVersionUID = 1L;

	/** Message type: a question. */
	public static final int QUESTION = 1;
	/** Message type: a warning. */
	public static final int WARNING = 2;
	/** Message type: information. */
	public static final int INFORMATION = 3;
	/** Message type: an error. */
	public static final int ERROR = 4;

	/** The panel that holds the message texts and components, top to bottom. */
	private final JPanel m_MessageArea;

	/** The content panel made for the message. */
	private final ContentPanel m_Content;

	/**
	 * @param title the dialog's title
	 * @param message the message
	 * @param type the message type (1 to 4)
	 * @param buttons the standard buttons
	 */
	public MessagePanel(String title, String message, int type, ButtonOption buttons)
	{
		// Delegates with resizable false, so this form always gives a fixed-size dialog.
		this(title, message, type, buttons, false);
	}

	/**
	 * @param title the dialog's title
	 * @param message the message
	 * @param type the message type (1 to 4)
	 * @param buttons the code of the standard buttons (see {@link DialogPanel.ButtonOption})
	 * @param resizable whether the dialog may be resized
	 */
	public MessagePanel(String title, String message, int type, int buttons, boolean resizable)
	{
		this(title, message, type, ButtonOption.fromCode(buttons), resizable);
	}

	/**
	 * @param title the dialog's title
	 * @param message the message
	 * @param type the message type
	 * @param buttons the standard buttons
	 * @param resizable whether the dialog may be resized
	 */
	private MessagePanel(String title, String message, int type, ButtonOption buttons, boolean resizable)
	{
		super(buttons, resizable);
		setTitle(title);
		setRunCommitInBackground(false);
		m_Content = new ContentPanel(false);
		m_Content.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		// When the look and feel has no icon for the key, no icon label is added and the message
		// takes the whole width.
		Icon icon = iconForType(type);
		if (icon != null)
		{
			JLabel iconLabel = new JLabel(icon);
			// Top alignment keeps the icon beside the first line of a tall message, and the right
			// border leaves 12 pixels before the text.
			iconLabel.setVerticalAlignment(JLabel.TOP);
			iconLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 12));
			m_Content.add(iconLabel, BorderLayout.WEST);
		}
		m_MessageArea = new JPanel();
		m_MessageArea.setLayout(new BoxLayout(m_MessageArea, BoxLayout.Y_AXIS));
		m_MessageArea.setOpaque(false);
		m_Content.add(m_MessageArea, BorderLayout.CENTER);
		// The stack must exist before this call, because addMessage adds the first paragraph to
		// it. setContentPanel then receives the finished content.
		addMessage(message);
		setContentPanel(m_Content);
	}

	/**
	 * @param type a message type
	 * @return the look and feel's icon for it
	 */
	static Icon iconForType(int type)
	{
		// Any value other than 1, 2 or 4 gets the information icon; that includes 3 and
		// out-of-range codes such as 0 or 5.
		switch (type)
		{
		case QUESTION:
			return UIManager.getIcon("OptionPane.questionIcon");
		case WARNING:
			return UIManager.getIcon("OptionPane.warningIcon");
		case ERROR:
			return UIManager.getIcon("OptionPane.errorIcon");
		default:
			return UIManager.getIcon("OptionPane.informationIcon");
		}
	}

	/**
	 * Adds a paragraph of text below what the message shows already.
	 *
	 * @param text the text; null adds nothing
	 */
	public void addMessage(String text)
	{
		if (text == null)
			return;
		JTextArea area = new JTextArea(text);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(UIManager.getFont("Label.font"));
		int longest = 0;
		for (String line : text.split("\n"))
			longest = Math.max(longest, line.length());
		area.setColumns(Math.max(20, Math.min(55, longest)));
		// Sizing to the preferred width with a huge height makes the text wrap at that width, so
		// the later preferred height counts every wrapped line.
		area.setSize(area.getPreferredSize().width, Short.MAX_VALUE);
		area.setAlignmentX(Component.LEFT_ALIGNMENT);
		// A strut is added only when something is already there, so the first paragraph has no gap
		// above it. Components from addMessageComponent count here but get no strut of their own.
		if (m_MessageArea.getComponentCount() > 0)
			m_MessageArea.add(Box.createVerticalStrut(8));
		m_MessageArea.add(area);
		m_MessageArea.revalidate();
	}

	/**
	 * Adds a component below the message.
	 *
	 * @param c the component
	 */
	public void addMessageComponent(Component c)
	{
		// BoxLayout lines up children by their X alignment, so every JComponent is set to the left
		// edge like the paragraphs; other components keep theirs.
		if (c instanceof javax.swing.JComponent)
			((javax.swing.JComponent) c).setAlignmentX(Component.LEFT_ALIGNMENT);
		m_MessageArea.add(c);
		m_MessageArea.revalidate();
	}

	/**
	 * Every standard button but Close runs the commit.
	 *
	 * @param label a button label
	 * @return true unless it is Close
	 */
	protected boolean commitsOn(String label)
	{
		return label != CLOSE_LABEL;
	}
}
