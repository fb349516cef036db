/*
 * Prepares a JEditorPane to show generated HTML, such as the HTML from
 * HTMLDocumentWrapper.getEditorPane, as non-editable text.
 */
package zaltevo.v1084api04.shared;

import javax.swing.JEditorPane;
import javax.swing.UIManager;

/**
 * A read-only HTML pane that shows its text in the look and feel's label font and colours; the
 * document may hold form buttons, which HTML panes show as real buttons.
 */
public class EditorPaneForHTMLWithButtons extends JEditorPane
{
	private static final long serialVersionUID = 1L;

	/**
	 * An empty pane.
	 */
	public EditorPaneForHTMLWithButtons()
	{
		super();
		setContentType("text/html");
		setEditable(false);
		// HONOR_DISPLAY_PROPERTIES makes the HTML renderer use the component's font and
		// foreground, which is why setting the label font below has any effect.
		putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
		if (UIManager.getFont("Label.font") != null)
			setFont(UIManager.getFont("Label.font"));
	}
}
