/*
 * Accumulates escaped HTML fragments in one body buffer. getHTML wraps them in html and body tags
 * that carry the look and feel's label font family, and getEditorPane puts that HTML into a new
 * EditorPaneForHTMLWithButtons. Fragments appear in the order the add calls are made; the font
 * size is applied only in getHTML, so setFontSizeToDefault can be called at any point before it.
 */
package zaltevo.v1084api04.shared;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Builds a small HTML document from plain text pieces (lines, bold or italic text, bulleted
 * lists) and shows it in an {@link EditorPaneForHTMLWithButtons}.
 */
public class HTMLDocumentWrapper
{
	/** Style for {@link #addText(String, int)}: plain. */
	public static final int PLAIN = 0;
	/** Style for {@link #addText(String, int)}: bold. */
	public static final int BOLD = 1;
	/** Style for {@link #addText(String, int)}: italic. */
	public static final int ITALIC = 2;

	private final StringBuilder m_Body = new StringBuilder();
	private boolean m_DefaultFontSize = false;

	/**
	 * An empty document.
	 */
	public HTMLDocumentWrapper()
	{
	}

	/**
	 * @param text plain text
	 * @return it with the HTML special characters escaped and line breaks kept
	 */
	static String escape(String text)
	{
		if (text == null)
			return "";
		// The ampersand is replaced first so that the entities added by the later replacements are
		// not escaped twice; for example, a<b becomes a&lt;b, and each newline becomes a br tag.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
	}

	/**
	 * Makes the document use the look and feel's label font size.
	 */
	public void setFontSizeToDefault()
	{
		m_DefaultFontSize = true;
	}

	/**
	 * @param text plain text to append
	 */
	public void addText(String text)
	{
		addText(text, PLAIN);
	}

	/**
	 * @param text plain text to append
	 * @param style PLAIN, BOLD or ITALIC (may be added together)
	 */
	public void addText(String text, int style)
	{
		String t = escape(text);
		// Italic is applied before bold, so BOLD | ITALIC (3) nests the italic tags inside the
		// bold ones.
		if ((style & ITALIC) != 0)
			t = "<i>" + t + "</i>";
		if ((style & BOLD) != 0)
			t = "<b>" + t + "</b>";
		m_Body.append(t);
	}

	/**
	 * @param text plain text appended as a line of its own
	 */
	public void addTextLine(String text)
	{
		addText(text);
		addNewLine();
	}

	/**
	 * Ends the current line.
	 */
	public void addNewLine()
	{
		m_Body.append("<br>");
	}

	/**
	 * @param list a bulleted list to append
	 */
	public void addList(DocumentList list)
	{
		m_Body.append(list.toHTML());
	}

	/**
	 * @return the whole document as HTML
	 */
	public String getHTML()
	{
		StringBuilder sb = new StringBuilder("<html><body");
		Font font = UIManager.getFont("Label.font");
		if (font != null)
		{
			// The family name is quoted in the CSS so that names with spaces work.
			sb.append(" style=\"font-family: '").append(font.getFamily()).append("';");
			if (m_DefaultFontSize)
				sb.append(" font-size: ").append(font.getSize()).append("pt;");
			sb.append('"');
		}
		sb.append('>').append(m_Body).append("</body></html>");
		return sb.toString();
	}

	/**
	 * @return a new read-only pane showing the document
	 */
	public EditorPaneForHTMLWithButtons getEditorPane()
	{
		EditorPaneForHTMLWithButtons pane = new EditorPaneForHTMLWithButtons();
		pane.setText(getHTML());
		// The caret is set to the start so a long document opens scrolled to the top.
		pane.setCaretPosition(0);
		return pane;
	}
}
