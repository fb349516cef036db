/*
 * Configures a JButton to look like a link and wraps its text in HTML underline markup, escaping
 * the text so that it stays literal.
 */
package zaltevo.v1084api04.shared;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A button drawn as a link: underlined text in the link colour, no border or background, and a
 * hand cursor. Its action is the caller's (often a help broker's).
 */
public class HyperlinkButton extends JButton
{
	private static final long serialVersionUID = 1L;

	/**
	 * A link with no text yet.
	 */
	public HyperlinkButton()
	{
		super();
		setBorderPainted(false);
		setContentAreaFilled(false);
		setFocusPainted(true);
		setOpaque(false);
		setMargin(new Insets(0, 0, 0, 0));
		setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		// Uses the look and feel's link.foreground colour when one is defined, and plain blue
		// otherwise.
		Color link = UIManager.getColor("link.foreground");
		setForeground(link != null ? link : Color.BLUE);
	}

	/**
	 * @param text the link text, shown underlined
	 */
	public void setText(String text)
	{
		super.setText(text == null ? null : "<html><u>" + escape(text) + "</u></html>");
		// The accessible name gets the raw text, so screen readers do not read the HTML wrapper;
		// getText, however, returns the wrapped HTML rather than the text passed in.
		getAccessibleContext().setAccessibleName(text);
	}

	/**
	 * @param text plain text
	 * @return it with the HTML special characters escaped
	 */
	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
