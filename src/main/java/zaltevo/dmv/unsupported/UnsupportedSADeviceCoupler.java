/*
 * Stands in as the device coupler for an array that cannot be managed: it keeps the array's
 * management class name, preferences and controller paths, but never talks to the array. Every
 * monitor, script engine and service request returns null, so callers must handle null. Starting
 * its management application only traces a message that names the class and shows that message in
 * an information dialog on the Swing event thread.
 */
package zaltevo.dmv.unsupported;

import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.ManagementApp;
import zaltevo.shared.MonitorControl;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;

import java.io.Reader;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.logging.Level;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The device coupler of arrays whose firmware is older than this domain manager supports. Such
 * an array keeps its place in the domain, but it cannot be managed: there is no monitor, no
 * script engine and no service, and "manage" tells the user why.
 */
public class UnsupportedSADeviceCoupler implements DeviceCoupler
{
	/**
	 * Starts as an empty string and is never set to null, so the message formatted in start never
	 * shows the text null in place of the class name.
	 */
	private String m_ManagementClassName = "";

	private Hashtable m_ArrayPreferences = new Hashtable();

	private SALinkPath[] m_LinkPaths = new SALinkPath[0];

	/**
	 * Creates the coupler; the domain manager sets the array's management class name.
	 */
	public UnsupportedSADeviceCoupler()
	{
	}

	/**
	 * @param managementClassName the management class the array's firmware names
	 */
	public void setManagementClassName(String managementClassName)
	{
		m_ManagementClassName = managementClassName == null ? "" : managementClassName;
	}

	/**
	 * @param arrayPreferences the array's stored preferences
	 */
	public void setArrayPreferences(Hashtable arrayPreferences)
	{
		m_ArrayPreferences = arrayPreferences == null ? new Hashtable() : arrayPreferences;
	}

	/**
	 * Keeps the link paths; nothing is sent to the array.
	 *
	 * @param linkPaths the controller paths of the array
	 * @throws DeviceCouplerCreationException never
	 */
	public void initialization(SALinkPath[] linkPaths) throws DeviceCouplerCreationException
	{
		addLinkPathList(linkPaths);
	}

	/**
	 * @param linkPaths the controller paths of the array
	 */
	public void addLinkPathList(SALinkPath[] linkPaths)
	{
		// Copies the array, so later changes to the caller's array do not alter the kept paths.
		// The copy is shallow, so the path objects themselves are shared. Null becomes an empty
		// array.
		m_LinkPaths = linkPaths == null ? new SALinkPath[0] : linkPaths.clone();
	}

	/**
	 * @return null: an unsupported array is not monitored
	 */
	public MonitorControl createMonitor()
	{
		return null;
	}

	/**
	 * @return an application that tells the user the array is not supported
	 */
	public ManagementApp createManagementApp()
	{
		return new ManagementApp()
		{
			// Ignores the requested position. The text is formatted and traced on the calling
			// thread, then the dialog is queued with invokeLater because Swing components must be
			// touched only on the event dispatch thread.
			public void start(int startingX, int startingY)
			{
				final String text = MessageFormat.format(Resource.getString("UNSUPPORTED_ARRAY_MESSAGE"),
						new Object[] {m_ManagementClassName});
				Trace.println(21, Level.INFO, "UnsupportedSADeviceCoupler - " + text);
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						JOptionPane.showMessageDialog(null, text, Resource.getString("UNSUPPORTED_ARRAY_TITLE"),
								JOptionPane.INFORMATION_MESSAGE);
					}
				});
			}
		};
	}

	/**
	 * @return false: no window stays open
	 */
	public boolean isManagementAppRunning()
	{
		// Returns false because start only queues a dialog and keeps no handle to it, so there is
		// never anything to report as running.
		return false;
	}

	/**
	 * @param reader script source
	 * @param writer where results go
	 * @return null: scripts cannot run on an unsupported array
	 */
	public ScriptEngineControl createScriptEngine(Reader reader, Writer writer)
	{
		return null;
	}

	/**
	 * @param reader script source
	 * @param writer where results go
	 * @return null: scripts cannot run on an unsupported array
	 */
	public ScriptEngineControl createCLIScriptEngine(Reader reader, Writer writer)
	{
		return null;
	}

	/**
	 * @param serviceName a service name
	 * @return null: no service is offered
	 */
	public Object getService(String serviceName)
	{
		return null;
	}

	/**
	 * Nothing to release.
	 */
	public void shutdown()
	{
		m_LinkPaths = new SALinkPath[0];
	}
}
