package zaltevo.shared;

import java.io.Reader;
import java.io.Writer;

/**
 * The version-independent face of a per-array management layer. The domain manager loads the
 * implementing class by the array's management class name (a public no-argument constructor is
 * required), initialises it with the array's link paths and then asks it for a status monitor,
 * a management window, script engines and the services it offers.
 */
public interface DeviceCoupler
{
	/**
	 * Connects the coupler to the array reached over the given link paths.
	 *
	 * @param linkPaths the controller paths of the array
	 * @throws DeviceCouplerCreationException when no path reaches the array
	 */
	void initialization(SALinkPath[] linkPaths) throws DeviceCouplerCreationException;

	/**
	 * Replaces the link paths the coupler uses after the node's paths changed.
	 *
	 * @param linkPaths the current controller paths of the array
	 */
	void addLinkPathList(SALinkPath[] linkPaths);

	/**
	 * @return the status monitor of the array, or null when it cannot be monitored
	 */
	MonitorControl createMonitor();

	/**
	 * @return the per-array management application, or null when none can be created
	 */
	ManagementApp createManagementApp();

	/**
	 * @return whether a management application of this coupler is open
	 */
	boolean isManagementAppRunning();

	/**
	 * Creates a script engine for the window's script editor.
	 *
	 * @param reader script source
	 * @param writer where results go
	 * @return the engine, or null
	 */
	ScriptEngineControl createScriptEngine(Reader reader, Writer writer);

	/**
	 * Creates a script engine for the command-line tool and the event monitor.
	 *
	 * @param reader script source
	 * @param writer where results go
	 * @return the engine, or null
	 */
	ScriptEngineControl createCLIScriptEngine(Reader reader, Writer writer);

	/**
	 * Returns the service of the given name that this coupler offers, for the service broker.
	 *
	 * @param serviceName the service name, e.g. "SupportBundleCollectionService"
	 * @return the service object, or null when this coupler does not offer it
	 */
	Object getService(String serviceName);

	/**
	 * Stops the monitor, closes the management application and releases the array connection.
	 */
	void shutdown();
}
