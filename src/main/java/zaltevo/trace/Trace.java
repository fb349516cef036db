/*
 * Holds the process-wide tracing state: a tag-to-component map, the chosen trace file and a global
 * on/off flag. Output selection puts one handler from HandlersCache on the root component, which
 * every component logger reaches through the logger hierarchy. Global switching detaches or
 * reattaches every component's handlers. The static helpers resolve a component by number, falling
 * back to the root, and pass the call to TraceComponent. enableComponents sets the output first,
 * then the levels, and enables tracing last.
 */
package zaltevo.trace;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;

import zaltevo.trace.prefs.HandlersCache;

/**
 * The program's tracing. Each trace component (see {@link TraceConstants#TRACE_COMPONENTS}) writes
 * through a java.util.logging logger under {@code zaltevo}; the trace output goes to the
 * handlers of the root component. Nothing is written until components are enabled
 * ({@link #enableComponents(int[], Object)}, the command-line {@code -trace} switch) or levels are
 * set through the trace preferences or the logging configuration file. Messages without a level
 * are written at {@link Level#FINE}; stack traces without a level at {@link Level#WARNING}.
 */
public class Trace implements TraceConstants
{
	/** The level of messages written without one. */
	private static final Level DEFAULT_LEVEL = Level.FINE;

	/** The level of stack traces written without one. */
	private static final Level DEFAULT_STACK_TRACE_LEVEL = Level.WARNING;

	/** The component number of the all-errors component. */
	private static final int ERRORS_COMPONENT = 79;

	/**
	 * Created when the class initializes; its constructor reads TRACE_COMPONENTS and
	 * TraceComponent.ROOT.
	 */
	private static final Trace s_Trace = new Trace();

	/**
	 * Starts as true, so handlers begin attached; nothing is written anyway until a level opens
	 * the root, whose level starts at OFF.
	 */
	private static volatile boolean s_Enabled = true;

	/** The trace file given through the configuration, or null when tracing goes to the console. */
	private String m_TraceFile;

	/** The components by tag, the root first. */
	private final Map<String, TraceComponent> m_Components;

	private Trace()
	{
		// Insertion order is kept, so the root comes first. A later component with a duplicate tag
		// would replace the earlier one but keep its position.
		Map<String, TraceComponent> components = new LinkedHashMap<String, TraceComponent>();
		components.put(TraceComponent.ROOT.getTag(), TraceComponent.ROOT);
		for (TraceComponent c : TRACE_COMPONENTS)
		{
			components.put(c.getTag(), c);
		}
		m_Components = Collections.unmodifiableMap(components);
	}

	/**
	 * Returns the tracing of this process.
	 *
	 * @return the trace
	 */
	public static Trace getTrace()
	{
		return s_Trace;
	}

	/**
	 * Returns every component by tag; the root component comes first, so each component's parent
	 * comes before it.
	 *
	 * @return the components by tag
	 */
	public Map<String, TraceComponent> getTraceComponents()
	{
		return m_Components;
	}

	/**
	 * Turns tracing on for the given components, or for all components when the list is empty,
	 * and enables tracing globally. The output goes to the trace file when one is given here or
	 * was configured, otherwise to the console.
	 *
	 * @param componentIDs the component numbers; empty for all components
	 * @param traceFile the name of a file to trace to, or null to keep the current output
	 * @throws IOException if the trace file cannot be opened
	 */
	public synchronized void enableComponents(int[] componentIDs, Object traceFile) throws IOException
	{
		if (traceFile != null)
		{
			// The file is taken as an Object and named through toString, so any value whose text
			// is a path can be passed.
			setOutput(traceFile.toString());
		}
		else
		{
			// The configured file, or the console when none is set, is applied again so that an
			// output handler exists before the levels are opened.
			setOutput(m_TraceFile);
		}
		if (componentIDs == null || componentIDs.length == 0)
		{
			// With ALL on the root, every component without its own level inherits it; a component
			// whose level was set explicitly, for example to OFF, keeps that level.
			TraceComponent.ROOT.setLevel(Level.ALL);
		}
		else
		{
			for (int id : componentIDs)
			{
				// Numbers outside the table are reported as a warning on the errors component,
				// which appears only if that component's level lets WARNING through.
				if (id >= 0 && id < TRACE_COMPONENTS.length)
				{
					TRACE_COMPONENTS[id].setLevel(Level.ALL);
				}
				else
				{
					getErrorTraceComponent().println(Level.WARNING, "No trace component {0}.", Integer.valueOf(id));
				}
			}
		}
		// Enabling comes last, so handlers kept aside while tracing was off are put back after the
		// output and the levels are in place.
		setEnabled(true);
	}

	/**
	 * Returns a copy of the current settings, to change and pass to
	 * {@link #setTraceConfiguration(TraceConfiguration)}.
	 *
	 * @return the current settings
	 */
	public synchronized TraceConfiguration getCurrentSettings()
	{
		// The returned object is separate, so changing it has no effect until it is passed to
		// setTraceConfiguration.
		return new TraceConfiguration(isEnabled(), m_TraceFile);
	}

	/**
	 * Applies settings: global tracing on or off, and the trace file the output goes to.
	 *
	 * @param configuration the settings
	 * @throws IOException if the trace file cannot be opened
	 */
	public synchronized void setTraceConfiguration(TraceConfiguration configuration) throws IOException
	{
		// A null file keeps the current output rather than switching to the console.
		if (configuration.getTraceFile() != null)
		{
			setOutput(configuration.getTraceFile());
		}
		setEnabled(configuration.isGlobalTracing());
	}

	/**
	 * Makes the given file, or the console when it is null, the output of the root component.
	 *
	 * @param traceFile the file name, or null for the console
	 * @throws IOException if the file cannot be opened
	 */
	private void setOutput(String traceFile) throws IOException
	{
		// Handlers come from the shared cache, so a file that is already open is reused instead of
		// being opened a second time.
		Handler output = (traceFile == null)
			? HandlersCache.getHandlersCache().getConsoleHandler()
			: HandlersCache.getHandlersCache().getFileHandler(traceFile);
		TraceComponent root = TraceComponent.ROOT;
		for (Handler h : root.getLogger().getHandlers())
		{
			// When the handler is already attached, only the remembered file name is updated.
			if (h == output)
			{
				m_TraceFile = traceFile;
				return;
			}
		}
		// Example: asking for the console while a file handler is attached leaves the file in
		// place and m_TraceFile unchanged; the console is attached only to a root that has no
		// handlers.
		if (traceFile != null || root.getLogger().getHandlers().length == 0)
		{
			// A trace file replaces the current output; the console is added only when there is none.
			root.removeAllHandlers();
			// Only the root's handlers change; component loggers reach this handler through the
			// logger hierarchy.
			root.addHandler(output);
			m_TraceFile = traceFile;
		}
	}

	/**
	 * Tells whether tracing is globally enabled.
	 *
	 * @return true when enabled
	 */
	public static boolean isEnabled()
	{
		return s_Enabled;
	}

	/**
	 * Enables or disables all tracing. While disabled, the components' handlers are kept off
	 * their loggers; enabling puts them back.
	 *
	 * @param enabled true to enable
	 */
	public static synchronized void setEnabled(boolean enabled)
	{
		// Handlers move only on a real change, so calling setEnabled(false) twice does not detach
		// them twice.
		if (enabled != s_Enabled)
		{
			for (TraceComponent c : s_Trace.m_Components.values())
			{
				c.setHandlersAttached(enabled);
			}
		}
		s_Enabled = enabled;
	}

	/**
	 * Returns the component with the given number.
	 *
	 * @param id the component number
	 * @return the component; the root component for a number outside the table
	 */
	public static TraceComponent getComponent(int id)
	{
		// Any number outside the table, including -1, gives the root, whose level then decides
		// whether the message is written.
		if (id >= 0 && id < TRACE_COMPONENTS.length)
		{
			return TRACE_COMPONENTS[id];
		}
		return TraceComponent.ROOT;
	}

	/**
	 * Returns the component with the given tag, ignoring case.
	 *
	 * @param tag the tag
	 * @return the component; the root component for an unknown tag
	 */
	public static TraceComponent getComponent(String tag)
	{
		for (TraceComponent c : s_Trace.m_Components.values())
		{
			// The root is in the map too, so the tag "all" gives the root; a null tag matches
			// nothing and also gives the root.
			if (c.getTag().equalsIgnoreCase(tag))
			{
				return c;
			}
		}
		return TraceComponent.ROOT;
	}

	/**
	 * Returns the component that collects errors from all parts of the program.
	 *
	 * @return the all-errors component
	 */
	public static TraceComponent getErrorTraceComponent()
	{
		// This depends on TRACE_COMPONENTS having more than 79 entries; a shorter table would
		// throw ArrayIndexOutOfBoundsException.
		return TRACE_COMPONENTS[ERRORS_COMPONENT];
	}

	/**
	 * Tells whether a component writes messages without a level.
	 *
	 * @param id the component number
	 * @return true when such messages are written
	 */
	public static boolean isTracing(int id)
	{
		return getComponent(id).isTracing(DEFAULT_LEVEL);
	}

	/**
	 * Tells whether a component writes messages of a level.
	 *
	 * @param id the component number
	 * @param level the level
	 * @return true when such messages are written
	 */
	public static boolean isTracing(int id, Level level)
	{
		return getComponent(id).isTracing(level);
	}

	/**
	 * Writes a message without a level.
	 *
	 * @param id the component number
	 * @param text the message
	 */
	public static void println(int id, String text)
	{
		getComponent(id).println(DEFAULT_LEVEL, text);
	}

	/**
	 * Writes a message without a level; the same as {@link #println(int, String)}.
	 *
	 * @param id the component number
	 * @param text the message
	 */
	public static void print(int id, String text)
	{
		// No line joining is done: each call produces one separate record.
		getComponent(id).println(DEFAULT_LEVEL, text);
	}

	/**
	 * Writes a message; with arguments the text is a MessageFormat pattern.
	 *
	 * @param id the component number
	 * @param level the level
	 * @param text the message or pattern
	 * @param args the pattern arguments
	 */
	public static void println(int id, Level level, String text, Object... args)
	{
		getComponent(id).println(level, text, args);
	}

	/**
	 * Writes a message formatted with {@link String#format(String, Object...)}, without a level.
	 *
	 * @param id the component number
	 * @param format the format
	 * @param args the format arguments
	 */
	public static void printf(int id, String format, Object... args)
	{
		TraceComponent c = getComponent(id);
		// The level is checked before String.format, so no formatting work is done when the
		// component is silent.
		if (c.isTracing(DEFAULT_LEVEL))
		{
			String text = String.format(format, args);
			// One trailing "\n" is removed because TraceFormatter adds its own line separator: the
			// format "x=%d\n" with 3 gives "x=3".
			if (text.endsWith("\n"))
			{
				text = text.substring(0, text.length() - 1);
			}
			// log is called directly instead of println, so the finished text is not run through
			// MessageFormat a second time.
			c.log(DEFAULT_LEVEL, text, null);
		}
	}

	/**
	 * Writes a throwable with its stack trace at {@link Level#WARNING}.
	 *
	 * @param id the component number
	 * @param t the throwable
	 */
	public static void printStackTrace(int id, Throwable t)
	{
		getComponent(id).printStackTrace(DEFAULT_STACK_TRACE_LEVEL, t);
	}

	/**
	 * Writes a throwable with its stack trace.
	 *
	 * @param id the component number
	 * @param level the level
	 * @param t the throwable
	 */
	public static void printStackTrace(int id, Level level, Throwable t)
	{
		getComponent(id).printStackTrace(level, t);
	}

	/**
	 * Renders bytes as upper-case hexadecimal, two digits a byte.
	 *
	 * @param bytes the bytes, may be null
	 * @return the hexadecimal text, or "null"
	 */
	public static String bytesToString(byte[] bytes)
	{
		if (bytes == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes)
		{
			// Masking with 0xF drops the sign extension: the byte -91 shifts to 0xFFFFFFFA, masks
			// to 10 and gives "A", then its low four bits give "5", so the result is "A5".
			sb.append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)));
			sb.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
		}
		return sb.toString();
	}
}
