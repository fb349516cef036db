/*
 * Wraps one java.util.logging logger per trace component, named under "zaltevo", together with a
 * parent link and a list of handlers kept aside. Messages are checked against the global Trace
 * flag and the logger's level before any formatting, then passed as LogRecords to the logger,
 * which also hands them to the root's handlers. Trace toggles tracing by calling
 * setHandlersAttached on every component, and the trace preferences read levels and handlers
 * through the public getters. The root is the only component with a null parent; every other
 * component has a parent.
 */
package zaltevo.trace;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import zaltevo.trace.prefs.PreferenceMemoryHandler;

/**
 * One trace component: a numbered, tagged area of the program whose trace output goes through
 * its own java.util.logging logger, named {@code zaltevo.<tag>}. The components are children of
 * one root component (logger {@code zaltevo}), whose handlers write the trace output; a level set
 * on a component overrides the root's level for it. Output is written only while tracing is
 * globally enabled ({@link Trace#isEnabled()}).
 */
public class TraceComponent
{
	/** The logger name of the root component; every component logger lies under it. */
	static final String ROOT_PATH = "zaltevo";

	/** The root of all components: tracing it traces everything. */
	static final TraceComponent ROOT = new TraceComponent(-1, "ALL", "All components", null);

	private final int m_ID;
	private final String m_Tag;
	private final String m_Name;
	/**
	 * Null only for the root; getParentTag and setLevel rely on this.
	 */
	private final TraceComponent m_Parent;
	/**
	 * Holding the logger here keeps a strong reference to it, so its level and handlers are not
	 * lost.
	 */
	private final Logger m_Logger;

	/** Handlers that belong to this component but are kept off its logger while tracing is off. */
	private final List<Handler> m_DetachedHandlers = new ArrayList<Handler>();

	/**
	 * Creates a component.
	 *
	 * @param id the component number
	 * @param tag the short tag of the component, unique among components
	 * @param name the descriptive name of the component
	 * @param parent the parent component, or null for the root
	 */
	TraceComponent(int id, String tag, String name, TraceComponent parent)
	{
		m_ID = id;
		m_Tag = tag;
		m_Name = name;
		// A component with a number of 0 or more and no parent is placed under ROOT. ROOT itself
		// is built with -1 and null, so its parent stays null and it does not refer to itself
		// while it is being created.
		m_Parent = (parent == null && id >= 0) ? ROOT : parent;
		// Example: the tag "NET" gives the logger "zaltevo.NET", a child of "zaltevo", so in
		// java.util.logging it inherits the root's level and sends its records to the root's
		// handlers.
		m_Logger = Logger.getLogger(m_Parent == null ? ROOT_PATH : ROOT_PATH + "." + tag);
		if (m_Parent == null)
		{
			// The root writes through its own handlers only, and is silent until a level is set
			// (by -trace, the trace preferences or the logging configuration file).
			m_Logger.setUseParentHandlers(false);
			// A level already set by the logging configuration file is kept; only an unset level
			// is closed to OFF.
			if (m_Logger.getLevel() == null)
			{
				m_Logger.setLevel(Level.OFF);
			}
		}
	}

	/**
	 * Returns the component number.
	 *
	 * @return the number, -1 for the root
	 */
	public Object getComponentID()
	{
		return Integer.valueOf(m_ID);
	}

	/**
	 * Returns the tag of the component.
	 *
	 * @return the tag
	 */
	public Object getComponentTag()
	{
		return m_Tag;
	}

	/**
	 * Returns the descriptive name of the component.
	 *
	 * @return the name
	 */
	public Object getComponentName()
	{
		return m_Name;
	}

	/**
	 * Returns the tag of the component.
	 *
	 * @return the tag
	 */
	public String getTag()
	{
		return m_Tag;
	}

	/**
	 * Returns the display name of the component.
	 *
	 * @return the name
	 */
	public String getName()
	{
		return m_Name;
	}

	/**
	 * Returns the parent component.
	 *
	 * @return the parent, or null for the root
	 */
	public TraceComponent getParent()
	{
		return m_Parent;
	}

	/**
	 * Returns the tag of the parent component.
	 *
	 * @return the parent's tag, or null for the root
	 */
	public Object getParentTag()
	{
		return m_Parent == null ? null : m_Parent.getTag();
	}

	/**
	 * Returns the name of the logger this component writes through.
	 *
	 * @return the logger name
	 */
	public String getTracePath()
	{
		return m_Logger.getName();
	}

	/**
	 * Returns the level set on this component's logger.
	 *
	 * @return the level, or null when the level is inherited from the root
	 */
	public Level getLevelValue()
	{
		return m_Logger.getLevel();
	}

	/**
	 * Sets the level of this component.
	 *
	 * @param level the level, or null to inherit the root's level
	 */
	public void setLevel(Level level)
	{
		// A null level on the root would make it inherit from the logging root logger, whose
		// default is INFO, so the root is set to OFF instead.
		if (level == null && m_Parent == null)
		{
			level = Level.OFF;
		}
		m_Logger.setLevel(level);
	}

	/**
	 * Returns the file handler that belongs to this component but is not attached to its logger
	 * at present (handlers on the logger are read from the logger itself).
	 *
	 * @return the set-aside file handler, or null
	 */
	public FileHandler getFileHandler()
	{
		// Only handlers kept aside are searched, so this returns null while tracing is on. For a
		// memory handler it returns the file that the handler pushes to.
		for (Handler h : m_DetachedHandlers)
		{
			if (h instanceof FileHandler)
			{
				return (FileHandler) h;
			}
			if (h instanceof PreferenceMemoryHandler)
			{
				return ((PreferenceMemoryHandler) h).getTarget();
			}
		}
		return null;
	}

	/**
	 * Adds a handler to this component's logger.
	 *
	 * @param handler the handler to add
	 */
	public void addHandler(Handler handler)
	{
		// A null handler is ignored.
		if (handler != null)
		{
			m_Logger.addHandler(handler);
		}
	}

	/**
	 * Removes every handler from this component's logger. The handlers stay open: they may be
	 * shared with other components.
	 */
	public void removeAllHandlers()
	{
		// getHandlers returns an array copy, so removing handlers while looping over it is
		// allowed.
		for (Handler h : m_Logger.getHandlers())
		{
			m_Logger.removeHandler(h);
		}
		// Handlers kept aside are dropped too, so turning tracing back on cannot restore handlers
		// that were removed here.
		m_DetachedHandlers.clear();
	}

	/**
	 * Takes the handlers off the logger and keeps them aside (global tracing off), or puts the
	 * kept handlers back (global tracing on).
	 *
	 * @param attached true to put the kept handlers back, false to take them off
	 */
	void setHandlersAttached(boolean attached)
	{
		if (attached)
		{
			// Handlers kept aside go back in the order they were removed, and the list is emptied
			// so a second call adds nothing.
			for (Handler h : m_DetachedHandlers)
			{
				m_Logger.addHandler(h);
			}
			m_DetachedHandlers.clear();
			return;
		}
		// Each handler moves from the logger to the list, so while tracing is off records reach no
		// handler of this component.
		for (Handler h : m_Logger.getHandlers())
		{
			m_Logger.removeHandler(h);
			m_DetachedHandlers.add(h);
		}
	}

	/**
	 * Returns the logger of this component.
	 *
	 * @return the logger
	 */
	Logger getLogger()
	{
		return m_Logger;
	}

	/**
	 * Tells whether a message of the given level would be written now.
	 *
	 * @param level the level of the message
	 * @return true when tracing is enabled and the component's level lets the message through
	 */
	public boolean isTracing(Level level)
	{
		// The cheap global flag is checked first; isLoggable then uses this logger's level, or the
		// nearest level up the hierarchy.
		return Trace.isEnabled() && m_Logger.isLoggable(level);
	}

	/**
	 * Writes a message. With arguments, the text is a MessageFormat pattern.
	 *
	 * @param level the level of the message
	 * @param text the message or pattern
	 * @param args the pattern arguments
	 */
	public void println(Level level, String text, Object... args)
	{
		// Formatting happens only after the level check, so patterns and arguments cost nothing
		// when the component is silent.
		if (isTracing(level))
		{
			log(level, format(text, args), null);
		}
	}

	/**
	 * Writes a throwable with its stack trace.
	 *
	 * @param level the level of the message
	 * @param t the throwable
	 */
	public void printStackTrace(Level level, Throwable t)
	{
		if (isTracing(level))
		{
			// The throwable's text becomes the message, with "null" for a null throwable, and the
			// throwable rides on the record so the formatter can print its stack trace.
			log(level, String.valueOf(t), t);
		}
	}

	/**
	 * Passes one record to the logger.
	 *
	 * @param level the level
	 * @param message the finished text
	 * @param thrown a throwable whose stack trace goes with the record, or null
	 */
	void log(Level level, String message, Throwable thrown)
	{
		LogRecord record = new LogRecord(level, message);
		// The logger name is set explicitly because TraceFormatter prints it on every line.
		record.setLoggerName(m_Logger.getName());
		record.setThrown(thrown);
		// Logger.log checks the level again and then calls this logger's handlers followed by its
		// parents' handlers.
		m_Logger.log(record);
	}

	/**
	 * Formats a MessageFormat pattern; without arguments the text is returned as it is.
	 *
	 * @param text the pattern
	 * @param args the arguments
	 * @return the formatted text
	 */
	static String format(String text, Object[] args)
	{
		// Without arguments the text is left as it is, so braces and apostrophes in plain messages
		// survive. With arguments, MessageFormat treats single quotes as quoting characters.
		if (args == null || args.length == 0 || text == null)
		{
			return text;
		}
		try
		{
			return MessageFormat.format(text, args);
		}
		catch (IllegalArgumentException e)
		{
			// A pattern MessageFormat rejects is not lost: "Count {x}" with the argument 5 becomes
			// "Count {x} 5".
			StringBuilder sb = new StringBuilder(text);
			for (Object o : args)
			{
				sb.append(' ').append(o);
			}
			return sb.toString();
		}
	}

	/**
	 * Returns "id - tag - name".
	 *
	 * @return the description of the component
	 */
	@Override
	public String toString()
	{
		return m_ID + " - " + m_Tag + " - " + m_Name;
	}
}
