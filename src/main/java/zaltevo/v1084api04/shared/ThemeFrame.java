/*
 * Creates a titled JFrame and, when the current look and feel defines a colour under
 * "frame.bkgColor", paints its content pane in that colour; otherwise the default background
 * stays.
 */
package zaltevo.v1084api04.shared;

import java.awt.Color;

import javax.swing.JFrame;
import javax.swing.UIManager;

/**
 * A plain themed frame for secondary windows: its content pane takes the theme's background
 * colour (UIManager key "frame.bkgColor", when the theme defines one).
 */
public class ThemeFrame extends JFrame
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param title the frame's title
	 */
	public ThemeFrame(String title)
	{
		super(title);
		Color background = UIManager.getColor("frame.bkgColor");
		if (background != null)
			getContentPane().setBackground(background);
	}
}
