/*
 * Extends the message box with an optional logo under the text and two hidden gestures.
 * Ctrl+Shift+T anywhere in the window, or a double click on the logo with Ctrl and Shift held,
 * closes the box and opens the logging preferences over its owner.
 */
package zaltevo.v1084api04.shared;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.KeyStroke;

import zaltevo.trace.prefs.LoggingPreferences;

/**
 * A message box with a second icon (for an About box: the product mark beside the text and a
 * logo below it) and a way into the trace settings: Ctrl+Shift+T, or a double click on the logo
 * with Ctrl and Shift held, opens the logging preferences dialog.
 */
public class MessageBoxWithTraceHook extends MessageBox
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param parent the window this box is modal to
	 * @param title the title
	 * @param message the text
	 * @param icon the icon beside the text, or null
	 * @param logo the picture below the text, or null
	 * @param buttons the button set (see {@link MessageBox})
	 * @param defaultButton the default button (10, 11, 12)
	 */
	public MessageBoxWithTraceHook(Window parent, String title, String message, Icon icon, Icon logo, int buttons,
			int defaultButton)
	{
		super(parent, title, message, icon, buttons, defaultButton);
		if (logo != null)
		{
			JLabel logoLabel = new JLabel(logo);
			logoLabel.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e)
				{
					if (e.getClickCount() == 2 && e.isControlDown() && e.isShiftDown())
						openTraceSettings();
				}
			});
			m_MessagePanel.add(logoLabel, BorderLayout.SOUTH);
		}
		getRootPane().registerKeyboardAction(e -> openTraceSettings(),
				KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The superclass already packed the box without the logo, so it is packed again to fit the
		// logo.
		pack();
	}

	/**
	 * Opens the logging preferences dialog over this box's owner.
	 */
	private void openTraceSettings()
	{
		// The owner is read before closing. Closing enables the owner again, so the preferences
		// dialog opens over a usable window, and the box keeps its preset close answer.
		Window owner = getOwner();
		closeWindow();
		new LoggingPreferences().showDialog(owner, true);
	}
}
