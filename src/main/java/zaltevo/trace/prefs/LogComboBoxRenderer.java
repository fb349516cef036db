/*
 * Renders combo box entries, showing Level objects by their localized names while the stored
 * values stay Levels.
 */
package zaltevo.trace.prefs;

import java.awt.Component;
import java.util.logging.Level;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Shows trace levels in a combo box by their localized names.
 */
public class LogComboBoxRenderer extends DefaultListCellRenderer
{
	private static final long serialVersionUID = 1L;

	/**
	 * Creates the renderer.
	 */
	public LogComboBoxRenderer()
	{
	}

	/**
	 * Renders a level by its localized name; other values by their text.
	 *
	 * @return the rendering component
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
		boolean cellHasFocus)
	{
		// Only the shown text changes; the model still holds the Level, so the selection reads
		// back as a Level. Other values, null included, pass through unchanged.
		Object shown = (value instanceof Level) ? ((Level) value).getLocalizedName() : value;
		return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
	}
}
