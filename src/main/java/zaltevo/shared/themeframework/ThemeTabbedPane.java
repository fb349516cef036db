/*
 * Creates a tabbed pane with its tabs on top and copies the theme's tab-pane colours onto it once,
 * when it is built.
 */
package zaltevo.shared.themeframework;

import java.awt.Color;

import javax.swing.JTabbedPane;
import javax.swing.UIManager;

/**
 * A tabbed pane in the theme's colours (UIManager keys "tabpane.bkgColor" and
 * "tabpane.foreground", when the theme defines them).
 */
public class ThemeTabbedPane extends JTabbedPane
{
	private static final long serialVersionUID = 1L;

	/**
	 * A tabbed pane with its tabs on top.
	 */
	public ThemeTabbedPane()
	{
		super(JTabbedPane.TOP);
		// Each colour is applied only when the theme defines it, so a missing key keeps the
		// look-and-feel default.
		Color background = UIManager.getColor("tabpane.bkgColor");
		if (background != null)
			setBackground(background);
		Color foreground = UIManager.getColor("tabpane.foreground");
		if (foreground != null)
			setForeground(foreground);
	}
}
