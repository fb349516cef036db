/*
 * Turns the domain manager's link paths into a connected StorageArrayFacade and hands out
 * everything built on it. initialization must run first: it reads the array once, and only when
 * that succeeds does it set the facade, the management app and the service table under the
 * coupler's lock, then registers the coupler with ServiceBroker under the array's world-wide name.
 * Monitors, script engines and the management app all share that one facade. shutdown stops every
 * monitor handed out, closes the app, unregisters the coupler and closes the facade.
 */
package zaltevo.v1084api04.sam.coupler;

import zaltevo.services.sa.DBMDataCollectionService;
import zaltevo.services.sa.FirmwareInventoryService;
import zaltevo.services.sa.ManagementWindowService;
import zaltevo.services.sa.StagedFWStatusService;
import zaltevo.services.sa.SupportBundleCollectionService;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.ManagementApp;
import zaltevo.shared.MonitorControl;
import zaltevo.shared.SALinkPath;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.fwutility.CFWPasswordEnter;
import zaltevo.v1084api04.sam.advanced.gathersupportdata.SADBMRecoveryService;
import zaltevo.v1084api04.sam.advanced.gathersupportdata.SASupportBundleCollectionService;
import zaltevo.v1084api04.sam.jal.DiscoveredController;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.ServiceBroker;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.scriptengine.ScriptEngine;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAIdentifier;

import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The device coupler of arrays managed by this version of the management layer. It connects to
 * the array over the link paths the domain manager knows, and creates the status monitor, the
 * management window, script engines and the services the domain manager looks up by name.
 */
public class SADeviceCoupler implements DeviceCoupler
{
	private static final int TRACE_COMPONENT = 21;

	/**
	 * Null until initialization succeeds; while it is null, the create and get methods return null
	 * or do nothing.
	 */
	private StorageArrayFacade m_Facade;

	private SAManagementApp m_ManagementApp;

	/**
	 * Every monitor createMonitor handed out, kept so shutdown can stop their polling threads.
	 */
	private final Vector<SADeviceMonitor> m_Monitors = new Vector<SADeviceMonitor>();

	/**
	 * Maps service name to service object and is filled once by initialization; Hashtable is
	 * synchronized, so getService reads it without taking the coupler's lock.
	 */
	private final Hashtable<String, Object> m_Services = new Hashtable<String, Object>();

	/**
	 * Creates an unconnected coupler; {@link #initialization(SALinkPath[])} connects it.
	 */
	public SADeviceCoupler()
	{
	}

	/**
	 * Connects to the array: reads its data over the first link path that answers and creates
	 * the services.
	 *
	 * @param linkPaths the controller paths of the array
	 * @throws DeviceCouplerCreationException when no path reaches the array
	 */
	public void initialization(SALinkPath[] linkPaths) throws DeviceCouplerCreationException
	{
		// With no path, the message gets an empty world-wide name and a path count of 0.
		if (linkPaths == null || linkPaths.length == 0)
		{
			throw new DeviceCouplerCreationException(MessageFormat.format(Resource.getString("NO_PATH"), new Object[] {"", "0"}));
		}
		StorageArrayFacade facade = new StorageArrayFacade(toDiscoveredControllers(linkPaths));
		try
		{
			// The array is read before any field is set, so a failed connection leaves the coupler
			// unconnected rather than half built.
			facade.readSAData();
		}
		catch (ManagementOperationFailedException e)
		{
			// The failed facade is closed before the exception leaves, so no connection outlives a
			// failed initialization; the message names the array and how many paths were tried,
			// for example 2.
			facade.close();
			throw new DeviceCouplerCreationException(MessageFormat.format(Resource.getString("NO_PATH"),
					new Object[] {facade.getWorldWideNameString(), String.valueOf(linkPaths.length)}), e);
		}
		synchronized (this)
		{
			m_Facade = facade;
			m_ManagementApp = new SAManagementApp(facade);
			// One SAServices object answers three service names, so staged-firmware status,
			// firmware inventory and the management-window service share one instance and one
			// stored window.
			SAServices services = new SAServices(facade);
			m_Services.put(SupportBundleCollectionService.SID_SUPPORT_BUNDLE_COLLECTION_SERVICE, new SASupportBundleCollectionService(facade));
			m_Services.put(DBMDataCollectionService.SID_DBM_RECOVERY_DATA_COLLECTION_SERVICE, new SADBMRecoveryService(facade));
			m_Services.put(FirmwareInventoryService.SID_FIRMWARE_INVENTORY_SERVICE, services);
			m_Services.put(StagedFWStatusService.SID_STAGED_FW_STATUS_SERVICE, services);
			m_Services.put(ManagementWindowService.SID_MANAGEMENT_WINDOW_SERVICE, services);
		}
		// Registration comes after the fields are set, so a coupler obtained through ServiceBroker
		// already has its facade and services.
		ServiceBroker.getInstance().register(facade.getWorldWideName(), this);
		Trace.println(TRACE_COMPONENT, Level.INFO, "SADeviceCoupler - connected to " + facade.getWorldWideNameString());
	}

	/**
	 * Hands the current link paths to the connection.
	 *
	 * @param linkPaths the controller paths of the array
	 */
	public synchronized void addLinkPathList(SALinkPath[] linkPaths)
	{
		if (m_Facade != null && linkPaths != null)
		{
			// The facade's controller list is replaced by one built the same way as at
			// initialization; before initialization, or for a null list, the call does nothing.
			m_Facade.setDiscoveredControllers(toDiscoveredControllers(linkPaths));
		}
	}

	/**
	 * @return the array's facade, or null before initialization
	 */
	public synchronized StorageArrayFacade getStorageArrayFacade()
	{
		return m_Facade;
	}

	/**
	 * Installs the password prompt dialog on the facade, for operations the array allows only
	 * with its password. Called on the event thread.
	 */
	public synchronized void createPasswordEntry()
	{
		if (m_Facade != null)
		{
			m_Facade.setPasswordEntry(new CFWPasswordEnter());
		}
	}

	/**
	 * @return a new status monitor of the array; it starts polling when a listener is added
	 */
	public synchronized MonitorControl createMonitor()
	{
		// Before a successful initialization there is no array to watch, so null is returned
		// instead of a monitor.
		if (m_Facade == null)
		{
			return null;
		}
		// Each call builds a separate monitor with its own thread and listeners; all of them poll
		// the same facade.
		SADeviceMonitor monitor = new SADeviceMonitor(m_Facade);
		m_Monitors.add(monitor);
		return monitor;
	}

	/**
	 * @return the array's management window application
	 */
	public synchronized ManagementApp createManagementApp()
	{
		// Always the same instance created at initialization, so repeated calls share one window;
		// null before initialization.
		return m_ManagementApp;
	}

	/**
	 * @return whether the array's management window is open
	 */
	public synchronized boolean isManagementAppRunning()
	{
		return m_ManagementApp != null && m_ManagementApp.isRunning();
	}

	/**
	 * @param reader script source
	 * @param writer where results go
	 * @return a script engine working on the array
	 */
	public ScriptEngineControl createScriptEngine(Reader reader, Writer writer)
	{
		// Reads the facade through the synchronized getter, because this method does not hold the
		// coupler's lock itself.
		StorageArrayFacade facade = getStorageArrayFacade();
		return facade == null ? null : new ScriptEngine(facade, reader, writer);
	}

	/**
	 * @param reader script source
	 * @param writer where results go
	 * @return a script engine working on the array
	 */
	public ScriptEngineControl createCLIScriptEngine(Reader reader, Writer writer)
	{
		// Gives the same engine as createScriptEngine; the CLI entry behaves no differently here.
		return createScriptEngine(reader, writer);
	}

	/**
	 * @param serviceName the service name
	 * @return the service, or null when not offered
	 */
	public Object getService(String serviceName)
	{
		// A null name returns null before the lookup, because Hashtable.get throws
		// NullPointerException for a null key.
		return serviceName == null ? null : m_Services.get(serviceName);
	}

	/**
	 * Stops the monitors, closes the management window and the connection.
	 */
	public void shutdown()
	{
		SAManagementApp app;
		StorageArrayFacade facade;
		// Only the field reads and the monitor stops run under the lock, and stop just sets a flag
		// and wakes the thread; closing the app and the facade runs after the lock is released.
		synchronized (this)
		{
			for (int i = 0; i < m_Monitors.size(); i++)
			{
				m_Monitors.get(i).stop();
			}
			// Cleared so the stopped monitors are no longer held by the coupler.
			m_Monitors.clear();
			app = m_ManagementApp;
			facade = m_Facade;
		}
		if (app != null)
		{
			app.close();
		}
		if (facade != null)
		{
			// Unregisters with the same world-wide name that initialization registered, and does
			// so before the facade is closed.
			ServiceBroker.getInstance().unregister(facade.getWorldWideName(), this);
			facade.close();
		}
		Trace.println(TRACE_COMPONENT, Level.INFO, "SADeviceCoupler - shut down");
	}

	/**
	 * One discovered controller per link path, with that path's address.
	 */
	static DiscoveredController[] toDiscoveredControllers(SALinkPath[] linkPaths)
	{
		// Entry i of the result comes from link path i, and paths that reach the same controller
		// are not merged, so two such paths give two entries; the array itself must not be null.
		DiscoveredController[] controllers = new DiscoveredController[linkPaths.length];
		for (int i = 0; i < linkPaths.length; i++)
		{
			ControllerRef ref = new ControllerRef();
			ref.setRefToken(linkPaths[i].getControllerRef());
			SAIdentifier saId = new SAIdentifier();
			saId.setWorldWideName(linkPaths[i].getSAId());
			// Each discovered controller gets only its own path's single IP address.
			controllers[i] = new DiscoveredController(ref, saId, new InetAddress[] {linkPaths[i].getIPAddress()});
		}
		return controllers;
	}
}
