/*
 * Handles the Help menu's about action. showAbout records task 1 with the description "showAbout"
 * as the current task. It then fills the localized about message with the version as argument 0
 * and the build time as argument 1, and shows it in a message box with the about mark and logo
 * icons over the parent window.
 */
package zaltevo.dmv;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.v1084api04.shared.MessageBoxWithTraceHook;

import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.Icon;

public class HelpMenuHandler extends AbstractActionMenuHandler
{
	public static final String	HELP_ABOUT = "showAbout";

	/**
	 * Numeric task id paired with HELP_ABOUT when showAbout records its current task.
	 */
	public static final int TASK_HELP_ABOUT = 1;

	private Window m_Parent;

	public HelpMenuHandler(Window parent)
	{
		m_Parent = parent;
	}

	public void showAbout()
	{
		final Object[] ARG = new Object[2];
		Icon mark = SalsaResource.getIcon(getClass(), "ICON_ABOUT_DMV");
		Icon logo = SalsaResource.getIcon(getClass(), "ICON_LOGO_ABOUT");

		setCurrentTask(TASK_HELP_ABOUT);
		setCurrentTaskDescription(HELP_ABOUT);

		ARG[0] = VersionStamp.getVersion();
		ARG[1] = VersionStamp.getBuildTime();
		String message = MessageFormat.format(SalsaResource.getString("MESSAGE_ABOUT_DMV"), ARG);
		new MessageBoxWithTraceHook(m_Parent, SalsaResource.getString("TITLE_ABOUT_DMV"), message, mark, logo, 4, 10).setVisible(true);
	}
}
