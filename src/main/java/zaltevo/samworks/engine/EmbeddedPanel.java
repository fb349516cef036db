/*
 * Empty BorderLayout panel that embedded actions fill with their own content.
 */
package zaltevo.samworks.engine;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The content area of an action-handler framework window, in which an embedded action shows its
 * own panel.
 */
public class EmbeddedPanel extends JPanel
{
	/**
	 * Creates an empty content area.
	 */
	public EmbeddedPanel()
	{
		// BorderLayout lets an action add its panel at the centre so that it fills the area.
		super(new BorderLayout());
	}
}
