/*
 * Builds the Help menu on BaseMenu: the constructor stores the owner window and then calls
 * initMenus, which supplies a HelpMenuHandler bound to that window and creates Contents and About.
 * Contents gets no handler here; its action is attached from outside through the public field.
 * enableDisableMenuItems enables Contents only when the owner is a MainView that has a help
 * broker.
 */
package zaltevo.dmv;

import zaltevo.shared.ActionHandlerRedirector;
import zaltevo.shared.BaseMenu;

import java.awt.Window;

import javax.swing.JMenuItem;

/**
 * The Help menu: Contents, which the main window connects to the JavaHelp broker, and About, which
 * HelpMenuHandler shows.
 */
public class HelpMenu extends BaseMenu
{
	/** Help > Contents; the main window attaches the help broker to it. */
	public JMenuItem				m_HelpContents;

	private JMenuItem				m_AboutMenuItem;
	private Window					m_Parent;
	private HelpMenuHandler			m_MenuHandler;

	/**
	 * Creates the menu with its items.
	 * @param redirector the redirector shared by the menus
	 * @param parent the window the About box is shown over
	 */
	public HelpMenu(ActionHandlerRedirector redirector, Window parent)
	{
		super(redirector, Resource.getString("MENU_HELP"), Resource.getChar("MENU_HELP_MNEMONIC"));
		// This must be set before initMenus, because initializeMenuHandlers builds the handler
		// from m_Parent.
		m_Parent = parent;
		initMenus();
	}

	/** {@inheritDoc} */
	protected void initializeMenuHandlers()
	{
		m_MenuHandler = new HelpMenuHandler(m_Parent);
		addMenuHandler(m_MenuHandler);
	}

	/** {@inheritDoc} */
	protected void createMenuItems()
	{
		// Added without a handler, so choosing it does nothing until a listener is attached to the
		// public field.
		m_HelpContents = new JMenuItem(getString("MENU_ITEM_HELP_CONTENTS"), getChar("MENU_ITEM_HELP_CONTENTS_MNEMONIC"));
		add(m_HelpContents);
		addSeparator();
		// m_MenuHandler is passed here, so createMenuItems relies on initializeMenuHandlers having
		// run first.
		m_AboutMenuItem = addMenuItem("MENU_ITEM_ABOUT", "MENU_ITEM_ABOUT_MNEMONIC", HelpMenuHandler.HELP_ABOUT, m_MenuHandler);
	}

	/** {@inheritDoc} */
	protected void enableDisableMenuItems()
	{
		// Contents needs the help set; About is always available.
		if (m_Parent instanceof MainView)
			m_HelpContents.setEnabled(((MainView)m_Parent).getHelpBroker() != null);
		m_AboutMenuItem.setEnabled(true);
	}

	/** {@inheritDoc} */
	protected String getString(String key)
	{
		return Resource.getString(key);
	}

	/** {@inheritDoc} */
	protected char getChar(String key)
	{
		return Resource.getChar(key);
	}
}
