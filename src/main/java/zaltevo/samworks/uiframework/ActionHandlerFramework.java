/*
 * Dispatches a named action to the handlers registered with this framework. The first registered
 * handler that supports the action performs it; otherwise the first default handler does; when
 * neither exists, the action is only traced. It also disposes the framework's window and shows
 * help through an optional help broker.
 */
package zaltevo.samworks.uiframework;

import zaltevo.samworks.interfaces.ActionHandler;
import zaltevo.trace.Trace;

import java.awt.Window;
import java.util.ArrayList;

import javax.help.HelpBroker;

/**
 * Dispatches named actions (FrameworkAction) to the registered action handlers: the first handler
 * that supports an action performs it, else the default handler. It also ends the framework's
 * window (exit) and shows help topics.
 */
public class ActionHandlerFramework
{
	private Window		m_Window;
	private HelpBroker	m_HelpBroker;
	/**
	 * Raw list of ActionHandler; the order of registration decides which handler wins.
	 */
	private ArrayList	m_Handlers	= new ArrayList();

	/**
	 * Creates the framework for a window.
	 * @param window the framework's window
	 * @param helpBroker the help broker, or null
	 */
	public ActionHandlerFramework(Window window, HelpBroker helpBroker)
	{
		m_Window = window;
		m_HelpBroker = helpBroker;
	}

	/**
	 * Registers a handler; handlers are asked in the order they were added.
	 * @param handler the handler
	 */
	public void addActionHandler(ActionHandler handler)
	{
		m_Handlers.add(handler);
	}

	/**
	 * Performs an action: by the first handler that supports it, else by the default handler.
	 * @param action the action; its ACTION value is the action name
	 */
	public void doAction(FrameworkAction action)
	{
		// The action's text is used as its name, and a null name is ignored.
		String name = action.toString();
		if (name == null)
			return;
		ActionHandler chosen = null;
		// Stops at the first supporting handler, so a later handler that also supports the action
		// is never asked.
		for (int i = 0; i < m_Handlers.size() && chosen == null; i++)
		{
			ActionHandler h = (ActionHandler)m_Handlers.get(i);
			if (h.isActionSupported(name))
				chosen = h;
		}
		// Runs only when no handler supports the action, and picks the first handler marked as
		// default.
		for (int i = 0; i < m_Handlers.size() && chosen == null; i++)
		{
			ActionHandler h = (ActionHandler)m_Handlers.get(i);
			if (h.isDefault())
				chosen = h;
		}
		if (chosen == null)
		{
			// Without a supporting or default handler the action is dropped after tracing.
			Trace.println(81, "ActionHandlerFramework.doAction: no handler for " + name);
			return;
		}
		// Always calls the window variant of doAction; its result is ignored.
		chosen.doAction(name, m_Window);
	}

	/**
	 * Closes the framework's window.
	 */
	public void exit()
	{
		if (m_Window != null)
			m_Window.dispose();
	}

	/**
	 * Shows a help topic, or the help window as it is when the topic is null.
	 * @param topic the help ID, or null
	 */
	public void help(String topic)
	{
		if (m_HelpBroker == null)
			return;
		// A null topic shows the help window at whatever topic it last showed.
		if (topic != null)
			m_HelpBroker.setCurrentID(topic);
		m_HelpBroker.setDisplayed(true);
	}
}
