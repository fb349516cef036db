/*
 * A JButton whose click the shared redirector routes to a named handler method, the same routing
 * the menu items use.
 */
package zaltevo.shared;

import javax.swing.Icon;
import javax.swing.JButton;

/**
 * A tool bar button that calls a public no-argument method of a menu handler, registered with the
 * same ActionHandlerRedirector as the menu items, so a click does what the menu item of the same
 * name does.
 */
public class ToolBarButton extends JButton
{
	/**
	 * Creates the button and registers it with the redirector.
	 * @param redirector the redirector shared by the menus
	 * @param handler the handler that owns the method
	 * @param handlerMethodName the public no-argument method to call on a click
	 * @param icon the button icon
	 * @param text the button text
	 */
	public ToolBarButton(ActionHandlerRedirector redirector, AbstractActionMenuHandler handler,
						 String handlerMethodName, Icon icon, String text)
	{
		super(text, icon);
		// Not focusable, so clicking the button leaves keyboard focus on the component the user
		// was working in.
		setFocusable(false);
		redirector.registerMenuItemHandler(this, handler, handlerMethodName);
	}
}
