/*
 * Sets up a JTextArea to read like a wrapping label: not editable, not focusable, transparent,
 * borderless, wrapping at word boundaries and using the look and feel's label font. The shorter
 * constructors pass zero rows and columns.
 */
package zaltevo.v1084api04.shared;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A read-only, wrapping text area that looks like a label: it takes no focus and no background.
 */
public class TextAreaNoFocus extends JTextArea
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty area.
	 */
	public TextAreaNoFocus()
	{
		this(null, 0, 0);
	}

	/**
	 * @param text the text
	 */
	public TextAreaNoFocus(String text)
	{
		this(text, 0, 0);
	}

	/**
	 * @param text the text
	 * @param rows the rows for the preferred size
	 * @param columns the columns for the preferred size
	 */
	public TextAreaNoFocus(String text, int rows, int columns)
	{
		super(text, rows, columns);
		setEditable(false);
		setFocusable(false);
		setOpaque(false);
		setLineWrap(true);
		setWrapStyleWord(true);
		// The label font makes the text match nearby labels instead of using the text-area font.
		setFont(UIManager.getFont("Label.font"));
		setBorder(null);
	}
}
