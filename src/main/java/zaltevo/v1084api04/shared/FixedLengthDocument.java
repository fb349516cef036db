/*
 * Caps the length of a text document by overriding insertString, so every insertion is checked
 * against the current length.
 */
package zaltevo.v1084api04.shared;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain text document that holds at most a given number of characters. An insertion that would
 * go beyond it is cut to what still fits, and the user hears a beep.
 */
public class FixedLengthDocument extends PlainDocument
{
	private static final long serialVersionUID = 1L;

	/** The most characters the document holds. */
	private final int m_MaxLength;

	/**
	 * @param maxLength the most characters the document holds
	 */
	public FixedLengthDocument(int maxLength)
	{
		m_MaxLength = maxLength;
	}

	/**
	 * Inserts as much of the text as fits.
	 */
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException
	{
		// A null insert is dropped silently, without a beep.
		if (text == null)
			return;
		// Room is measured against the whole current length, not the offset: with a maximum of 10
		// and 8 characters held, pasting 5 inserts the first 2 and beeps.
		int room = m_MaxLength - getLength();
		if (room <= 0)
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		if (text.length() > room)
		{
			Toolkit.getDefaultToolkit().beep();
			text = text.substring(0, room);
		}
		super.insertString(offset, text, attributes);
	}
}
