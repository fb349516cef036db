/*
 * Holds the tracing settings of one named logger for a preferences view: its level, console
 * handler, file handler and memory handler. These are read once at construction from an optional
 * TraceComponent and from the java.util.logging Logger found under the derived name. Instances are
 * linked into a tree through setParent. The level and handler getters fall back up that tree when
 * a node has no value of its own, while the isXxxSet methods report only the node's own value.
 * getStatusString turns the resolved values into text from the string bundle.
 */
package zaltevo.trace.prefs;

import zaltevo.trace.LoggerFactory;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;

import java.text.MessageFormat;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggerProperties
{
    /**
     * Short name shown in the view; toString shortens it further. The logger name is built from it
     * only when no component is given.
     */
    private String m_DisplayName;
    private String m_LoggerName;
    /**
     * Null means this node has no level of its own, so getLevel inherits one from the parent.
     */
    private Level m_Level = null;
    private LoggerProperties m_Parent;
    private ConsoleHandler m_ConsoleHandler;
    private FileHandler m_FileHandler;
    private PreferenceMemoryHandler m_MemoryHandler;
    private TraceComponent m_TraceComponent;

    public LoggerProperties(String name)
    {
        // The default prefix gives the logger name "zaltevo." followed by name.
        this("zaltevo.", name);
    }
    public LoggerProperties(String prefix, String name)
    {
        this(prefix, name, null);
    }

    public LoggerProperties(TraceComponent component)
    {
        this("zaltevo.", component.getName(), component);
    }
    private LoggerProperties(String prefix, String name, TraceComponent component)
    {
        m_DisplayName = name;
        populateProperties(prefix, component);
    }

    /**
     * Derives the logger name and seeds the level and file handler from the component, if there is
     * one, then lets the live logger's state override them. If LoggerFactory returns no logger,
     * the values from the component stay as they are.
     */
    private void populateProperties(String prefix, TraceComponent component)
    {
        if (component == null)
        {
            m_LoggerName = prefix + m_DisplayName;
        }
        else
        {
            m_TraceComponent = component;
            m_LoggerName = component.getTracePath();

            m_Level = component.getLevelValue();

            m_FileHandler = component.getFileHandler();
            // A file handler supplied by the component is also registered with the shared handlers
            // cache.
            if (m_FileHandler != null)
                HandlersCache.getHandlersCache().addFileHandler(m_FileHandler);
        }

        Logger l = LoggerFactory.getLogger(m_LoggerName, false);
        if (l == null)
            return;

        // The logger's own level replaces any level taken from the component; it may be null, in
        // which case the level is inherited.
        m_Level = l.getLevel();

        // Set up the handlers from the logger's own handlers
        Handler[] handlers = l.getHandlers();
        for (int i = 0; i < handlers.length; i++)
        {
            Handler h = handlers[i];
            if (h instanceof FileHandler)
            {
                // If the component already supplied a file handler, any different FileHandler on
                // the logger counts as an extra one and is closed and removed from the logger.
                if (m_FileHandler == null)
                {
                    // just take the first file logger.
                    m_FileHandler = (FileHandler) h;
                }
                else if (h != m_FileHandler)
                {
                    // There are dual file handlers, drop the extra one.
                    h.close();
                    l.removeHandler(h);
                }
            }
            else if (h instanceof ConsoleHandler)
                m_ConsoleHandler = (ConsoleHandler) h;
            else if (h instanceof PreferenceMemoryHandler)
            {
                m_MemoryHandler = (PreferenceMemoryHandler) h;
                // The memory handler's target replaces whatever file handler was found so far,
                // including one taken from the component.
                m_FileHandler = m_MemoryHandler.getTarget();
            }
            else
            {
                Trace.println(107, Level.WARNING, "This wasn't a FileHandler" + h.getClass().getName());
            }
        }
    }

    @Override
    public String toString()
    {
        // Keeps the text after the last dot and then after the first dollar sign, so
        // "a.b.Outer$Inner" gives "Outer$Inner" and then "Inner". With no dot, lastIndexOf returns
        // -1 and the cut starts at 0.
        String shortName = getName().substring(getName().lastIndexOf('.') + 1, getName().length());

        int indexInnerClass = shortName.indexOf('$');
        if (indexInnerClass != -1)
            shortName = shortName.substring(indexInnerClass + 1, shortName.length());

        return shortName;
    }

    public String getStatusString()
    {
        String handlers = getHandlerString();

        String levelStr = null;
        // Here getLevel walks the parent chain and may end at OFF.
        if (m_Level == null)
        {// no level of its own, report the effective one
            levelStr = MessageFormat.format(Resource.getString("LOGGER_STATUS_LEVEL_NULL"), getLevel() );
        }
        else
            levelStr = MessageFormat.format(Resource.getString("LOGGER_STATUS_LEVEL"), m_Level.toString());

        return MessageFormat.format(Resource.getString("LOGGER_STATUS"), levelStr, handlers);
    }

    /**
     * The node's own console and file handler fields come first, then the parent's handlers, each
     * wrapped in the PARENT_HANDLER_LEVEL format. The parent getters resolve through the whole
     * chain, so handlers set higher up are shown too. The result is empty when nothing is found.
     */
    private String getHandlerString()
    {
        String handlerStr = "";

        if (m_ConsoleHandler != null)
            handlerStr += MessageFormat.format(Resource.getString("CONSOLE_HANDLER_LEVEL"), new Object[]{m_ConsoleHandler.getLevel()});

        if (m_FileHandler != null)
            handlerStr += MessageFormat.format(Resource.getString("FILE_HANDLER_LEVEL"), new Object[]{m_FileHandler.toString(), m_FileHandler.getLevel()});

        // Append the handlers reachable through the parent
        if (m_Parent != null)
        {
            if (m_Parent.getConsoleHandler() != null)
            {
                String parentStr = MessageFormat.format(Resource.getString("CONSOLE_HANDLER_LEVEL"), new Object[]{m_Parent.getConsoleHandler().getLevel()});
                handlerStr += MessageFormat.format(Resource.getString("PARENT_HANDLER_LEVEL"), new Object[]{parentStr});
            }

            if (m_Parent.getFileHandler() != null)
            {
                String parentStr = MessageFormat.format(Resource.getString("FILE_HANDLER_LEVEL"), new Object[]{m_Parent.getFileHandler().toString(), m_Parent.getFileHandler().getLevel()});
                handlerStr += MessageFormat.format(Resource.getString("PARENT_HANDLER_LEVEL"), new Object[]{parentStr});
            }
        }
        return handlerStr;
    }

    public void setConsoleHandler(ConsoleHandler handler)
    {
        m_ConsoleHandler = handler;
    }

    public void setFileHandler(FileHandler handler)
    {
        m_FileHandler = handler;
    }

    /**
     * Returns this node's console handler, otherwise the nearest ancestor's, or null when none is
     * set up to the root.
     */
    public ConsoleHandler getConsoleHandler()
    {
        if (m_ConsoleHandler == null && m_Parent != null)
            return m_Parent.getConsoleHandler();
        else
            return m_ConsoleHandler;
    }

    /**
     * Reports only this node's own handler, never an inherited one.
     */
    public boolean isConsoleHandlerSet()
    {
        return m_ConsoleHandler != null;
    }

    /**
     * Lookup order is the node's own file handler, then the memory handler's target, then the
     * parent chain. A root that has neither returns null.
     */
    public FileHandler getFileHandler()
    {
        if (m_FileHandler != null)
            return m_FileHandler;
        else if (getMemoryHandler() != null)
            return getMemoryHandler().getTarget();
        else if (m_Parent == null)
            return m_FileHandler;
        else
            return m_Parent.getFileHandler();
        
    }
    
    public FileHandler getParentFileHandler()
    {
        return  (m_Parent == null ? null : m_Parent.getFileHandler());
    }

    public boolean isFileHandlerSet()
    {
        return m_FileHandler != null;
    }

    /**
     * A root without a level reports OFF, so a chain where no node sets a level yields OFF rather
     * than null. For example, a null child under a null root gives OFF, and a null child under a
     * parent set to FINE gives FINE.
     */
    public Level getLevel()
    {
        if (m_Parent == null && m_Level == null)
            return Level.OFF;

        return (m_Level != null ? m_Level : m_Parent.getLevel());
    }

    public boolean isLevelSet()
    {
        return m_Level != null;
    }

    public void setLevel(Level level)
    {
        m_Level = level;
    }

    public String getName()
    {
        return m_DisplayName;
    }

    public void setName(String name)
    {
        m_DisplayName = name;
    }

    public void setParent(LoggerProperties parent)
    {
        m_Parent = parent;
    }

    public LoggerProperties getParent()
    {
        return m_Parent;
    }

    public PreferenceMemoryHandler getMemoryHandler()
    {
        return m_MemoryHandler;
    }

    public void setMemoryHandler(PreferenceMemoryHandler handler)
    {
        m_MemoryHandler = handler;
    }

    public String getLoggerName()
    {
        return m_LoggerName;
    }

    public TraceComponent getTraceComponent()
    {
        return m_TraceComponent;
    }
}
