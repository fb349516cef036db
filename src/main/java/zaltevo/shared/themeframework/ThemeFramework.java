/*
 * Builds the program's base window: the constructor sets the title, turns off default closing,
 * gives the content pane an empty margin and applies the theme's frame colour, while subclasses
 * supply the MainView behaviour.
 */
package zaltevo.shared.themeframework;

import java.awt.Color;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import zaltevo.dmv.MainView;

/**
 * The themed main frame: a JFrame whose content pane has an empty margin and takes the theme's
 * background colour (UIManager key "frame.bkgColor", when the theme defines one). The concrete
 * main window implements the {@link MainView} methods.
 */
public abstract class ThemeFramework extends JFrame implements MainView
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param horizontalMargin the empty margin left and right of the content, in pixels
	 * @param verticalMargin the empty margin above and below the content, in pixels
	 * @param title the frame's title
	 */
	public ThemeFramework(int horizontalMargin, int verticalMargin, String title)
	{
		super(title);
		// With this setting the window's close button does nothing by itself, so closing has to be
		// handled by a window listener or other code of the subclass.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		Container content = getContentPane();
		// The cast is guarded in case the content pane is some other Container. createEmptyBorder
		// takes top, left, bottom, right, so the vertical margin goes above and below.
		if (content instanceof JComponent)
		{
			((JComponent) content).setBorder(BorderFactory.createEmptyBorder(verticalMargin, horizontalMargin,
					verticalMargin, horizontalMargin));
		}
		// getColor gives null when the key is missing or is not a Color; in that case the
		// look-and-feel background stays.
		Color background = UIManager.getColor("frame.bkgColor");
		if (background != null)
			content.setBackground(background);
	}
}
