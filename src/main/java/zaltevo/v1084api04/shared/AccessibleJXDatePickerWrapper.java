/*
 * Builds a SwingX date picker whose accessible name is set twice, on the picker and on its editor
 * text field, so a screen reader announces the label whichever of the two has focus.
 */
package zaltevo.v1084api04.shared;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JFormattedTextField;

import org.jdesktop.swingx.JXDatePicker;

/**
 * A date field with a drop-down month calendar (SwingX's JXDatePicker) that carries an
 * accessible name for screen readers, on itself and on its text field, and is placed in the
 * locale of the window it belongs to. Action events name this wrapper as their source.
 */
public class AccessibleJXDatePickerWrapper extends JXDatePicker
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param accessibleName the name read to the user for this control (usually its label)
	 * @param owner the component the picker belongs to; its locale is used, or null
	 */
	public AccessibleJXDatePickerWrapper(String accessibleName, Component owner)
	{
		// The locale is read once, here; nothing in this class follows later changes of the
		// owner's locale.
		super(owner != null ? owner.getLocale() : Locale.getDefault());
		if (getAccessibleContext() != null)
			getAccessibleContext().setAccessibleName(accessibleName);
		JFormattedTextField editor = getEditor();
		if (editor != null)
			editor.getAccessibleContext().setAccessibleName(accessibleName);
	}
}
