/*
 * Builds a non-blocking message dialog from a message type, a button set and a default-button
 * code. The type picks a look-and-feel icon, and the set decides which response buttons and Help
 * button are added. Each response button records its answer and closes the box. The answer starts
 * as the one the box gives when closed without a button, so getResponse is meaningful however the
 * box ends. Callers read it once the window has closed, and subclasses may add to the message
 * panel or override buttonPressed.
 */
package zaltevo.v1084api04.shared;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.help.BadIDException;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A parent-modal message box with an icon, a text and a row of buttons. It does not block:
 * callers read {@link #getResponse()} in a windowClosed listener.
 * <p>
 * Message types: {@link #QUESTION} (1), {@link #WARNING} (2), {@link #INFORMATION} (3),
 * {@link #ERROR} (18). Button sets: {@link #BUTTONS_OK} (4), {@link #BUTTONS_OK_HELP} (5),
 * {@link #BUTTONS_OK_CANCEL} (7), {@link #BUTTONS_YES_NO} (8), {@link #BUTTONS_CANCEL} (20),
 * {@link #BUTTONS_YES_NO_HELP} (23). The last constructor argument names the default button:
 * 10 the first, 11 the second, 12 the third. Responses: {@link #RESPONSE_OK} (13),
 * {@link #RESPONSE_YES} (14), {@link #RESPONSE_CANCEL} (15), {@link #RESPONSE_NO} (16); closing
 * the box by its close box or Escape answers Cancel, No or OK, whichever of them the box shows.
 */
public class MessageBox extends ParentModalDialog
{
	private static final long serialVersionUID = 1L;

	/** Message type: a question. */
	public static final int QUESTION = 1;
	/** Message type: a warning. */
	public static final int WARNING = 2;
	/** Message type: information. */
	public static final int INFORMATION = 3;
	/** Message type: an error. */
	public static final int ERROR = 18;

	/** Button set: OK. */
	public static final int BUTTONS_OK = 4;
	/** Button set: OK and Help. */
	public static final int BUTTONS_OK_HELP = 5;
	/** Button set: OK and Cancel. */
	public static final int BUTTONS_OK_CANCEL = 7;
	/** Button set: Yes and No. */
	public static final int BUTTONS_YES_NO = 8;
	/** Button set: Cancel. */
	public static final int BUTTONS_CANCEL = 20;
	/** Button set: Yes, No and Help. */
	public static final int BUTTONS_YES_NO_HELP = 23;

	/** Default button: the first. */
	public static final int DEFAULT_FIRST = 10;

	/** Response: OK. */
	public static final int RESPONSE_OK = 13;
	/** Response: Yes. */
	public static final int RESPONSE_YES = 14;
	/** Response: Cancel. */
	public static final int RESPONSE_CANCEL = 15;
	/** Response: No. */
	public static final int RESPONSE_NO = 16;

	/** The answer; set when a button is pressed or the box is closed. */
	private int m_Response;

	/** The response buttons, in display order. */
	protected List<JButton> m_Buttons = new ArrayList<JButton>();

	/** The Help button, or null when the set has none. */
	private JButton m_HelpButton = null;

	/** The panel holding the buttons. */
	protected JPanel m_ButtonPanel;

	/** The panel holding the icon and text; subclasses may add to it. */
	protected JPanel m_MessagePanel;

	/**
	 * A box with the standard icon of a message type.
	 *
	 * @param parent the window this box is modal to, or null
	 * @param title the title
	 * @param message the text
	 * @param type the message type (1, 2, 3 or 18)
	 * @param buttons the button set (4, 5, 7, 8, 20 or 23)
	 * @param defaultButton the default button (10, 11, 12)
	 */
	public MessageBox(Window parent, String title, String message, int type, int buttons, int defaultButton)
	{
		this(parent, title, message, iconForType(type), buttons, defaultButton);
	}

	/**
	 * A box with a given icon.
	 *
	 * @param parent the window this box is modal to, or null
	 * @param title the title
	 * @param message the text
	 * @param icon the icon, or null
	 * @param buttons the button set (4, 5, 7, 8, 20 or 23)
	 * @param defaultButton the default button (10, 11, 12)
	 */
	public MessageBox(Window parent, String title, String message, Icon icon, int buttons, int defaultButton)
	{
		super(parent, true, false, true);
		setTitle(title);

		m_MessagePanel = new JPanel(new BorderLayout(12, 0));
		m_MessagePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 6, 12));
		if (icon != null)
			m_MessagePanel.add(new JLabel(icon), BorderLayout.WEST);
		m_MessagePanel.add(createTextArea(message), BorderLayout.CENTER);

		m_ButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		// Each case also presets m_Response to the answer that closing by close box or Escape
		// gives, since closeWindow itself records nothing: Cancel when shown, else No, else OK.
		switch (buttons)
		{
		case BUTTONS_OK:
			addResponseButton("BUTTON_OK", RESPONSE_OK);
			m_Response = RESPONSE_OK;
			break;
		case BUTTONS_OK_HELP:
			addResponseButton("BUTTON_OK", RESPONSE_OK);
			addHelpButton();
			m_Response = RESPONSE_OK;
			break;
		case BUTTONS_OK_CANCEL:
			addResponseButton("BUTTON_OK", RESPONSE_OK);
			addResponseButton("BUTTON_CANCEL", RESPONSE_CANCEL);
			m_Response = RESPONSE_CANCEL;
			break;
		case BUTTONS_YES_NO:
			addResponseButton("BUTTON_YES", RESPONSE_YES);
			addResponseButton("BUTTON_NO", RESPONSE_NO);
			m_Response = RESPONSE_NO;
			break;
		case BUTTONS_CANCEL:
			addResponseButton("BUTTON_CANCEL", RESPONSE_CANCEL);
			m_Response = RESPONSE_CANCEL;
			break;
		case BUTTONS_YES_NO_HELP:
			addResponseButton("BUTTON_YES", RESPONSE_YES);
			addResponseButton("BUTTON_NO", RESPONSE_NO);
			addHelpButton();
			m_Response = RESPONSE_NO;
			break;
		default:
			// An unknown set throws here, which also keeps m_Buttons from being empty when the
			// default button is picked below.
			throw new IllegalArgumentException("MessageBox: unknown button set " + buttons);
		}

		// The default code counts from DEFAULT_FIRST, so 10 gives index 0 and 12 gives index 2. A
		// code past the buttons falls back to the first: BUTTONS_OK with 11 gives index 1, which
		// is not below size 1, so index 0. The Help button is never in m_Buttons and cannot become
		// the default.
		int index = defaultButton - DEFAULT_FIRST;
		if (index < 0 || index >= m_Buttons.size())
			index = 0;
		// The same button is the root pane's default, answering Enter, and gets the focus when the
		// window opens.
		getRootPane().setDefaultButton(m_Buttons.get(index));
		setInitialFocusTo(m_Buttons.get(index));

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(m_MessagePanel, BorderLayout.CENTER);
		getContentPane().add(m_ButtonPanel, BorderLayout.SOUTH);
		pack();
	}

	/**
	 * @param type a message type
	 * @return the look and feel's icon for it
	 */
	protected static Icon iconForType(int type)
	{
		// INFORMATION and any unknown type share the default branch, so a bad type still shows the
		// information icon. When UIManager returns null for a key, the constructor simply adds no
		// icon label.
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
	 * @param message the text
	 * @return a read-only wrapping text area that looks like a label
	 */
	private static JTextArea createTextArea(String message)
	{
		JTextArea area = new JTextArea(message == null ? "" : message);
		area.setEditable(false);
		area.setFocusable(false);
		area.setOpaque(false);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(UIManager.getFont("Label.font"));
		// The column count follows the longest line, kept between 20 and 55. A 5-character text
		// gets 20 columns and an 80-character line gets 55, with longer lines wrapping at word
		// boundaries.
		int longest = 0;
		for (String line : area.getText().split("\n"))
			longest = Math.max(longest, line.length());
		area.setColumns(Math.max(20, Math.min(55, longest)));
		// Lets the area compute its wrapped height from the column count.
		area.setSize(area.getPreferredSize().width, Short.MAX_VALUE);
		return area;
	}

	/**
	 * Adds a button that answers the box.
	 *
	 * @param labelKey the bundle key of its label
	 * @param response the response it gives
	 */
	private void addResponseButton(String labelKey, final int response)
	{
		// The label comes from the shared bundle, and the listener captures the final response
		// parameter, so each button reports its own answer.
		JButton button = new JButton(SharedResource.getString(labelKey));
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				buttonPressed(response);
			}
		});
		m_Buttons.add(button);
		m_ButtonPanel.add(button);
	}

	/**
	 * Adds the Help button; it shows the topic given by setHelpID.
	 */
	private void addHelpButton()
	{
		m_HelpButton = new JButton(SharedResource.getString("BUTTON_HELP"));
		m_HelpButton.setMnemonic(SharedResource.getChar("BUTTON_HELP_MNEMONIC"));
		// The button stays disabled until setHelpID connects it to a topic, so a box whose caller
		// never sets a help ID shows an inert Help button.
		m_HelpButton.setEnabled(false);
		m_ButtonPanel.add(m_HelpButton);
	}

	/**
	 * Called when a response button is pressed: records the answer and closes the box.
	 *
	 * @param response the answer
	 */
	protected void buttonPressed(int response)
	{
		// This overwrites the preset close answer before closing, so the pressed button's answer
		// is the one getResponse returns.
		m_Response = response;
		closeWindow();
	}

	/**
	 * @param response the answer getResponse will give
	 */
	protected void setResponse(int response)
	{
		m_Response = response;
	}

	/**
	 * Connects the Help button (and F1) to a help topic.
	 *
	 * @param broker the help broker
	 * @param helpID the topic ID
	 */
	public void setHelpID(HelpBroker broker, String helpID)
	{
		// A null broker or ID leaves the box without help: the Help button stays disabled and F1
		// is not bound.
		if (broker == null || helpID == null)
			return;
		try
		{
			if (m_HelpButton != null)
			{
				broker.enableHelpOnButton(m_HelpButton, helpID, null);
				m_HelpButton.setEnabled(true);
			}
			// F1 is bound on the root pane even when the button set has no Help button.
			broker.enableHelpKey(getRootPane(), helpID, null);
		}
		catch (BadIDException e)
		{
			// The exception is traced and swallowed. If it came from enableHelpOnButton, the
			// button stays disabled and F1 stays unbound.
			zaltevo.trace.Trace.println(79, "MessageBox: unknown help ID " + helpID);
		}
	}

	/**
	 * @return the answer: 13 OK, 14 Yes, 15 Cancel, 16 No
	 */
	public int getResponse()
	{
		return m_Response;
	}
}
