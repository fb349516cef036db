/*
 * Reads and writes the remote status notification settings through a DataStore file, with one
 * manager per process. Getters go through read, which first reloads the file when another process
 * changed it. setEMRSRuntime checks its input, then under the file lock reloads, replaces every
 * setting and flushes; after that it narrows the file permissions and stamps the domain data
 * store. getProxy turns the stored settings into a connection choice for one support server
 * address.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DataStore;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.LockFile;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Holds the remote status notification settings of the domain: whether the feature is enabled,
 * whether the user has decided on it yet, how support servers are reached (1 direct, 2 through a
 * proxy host and port, 3 through a proxy auto-configuration file) and the proxy credentials.
 * <p>
 * The settings live in their own data store file in the data directory, shared by the window,
 * the command-line tool and the event monitor. Each write also stamps the domain data store
 * ({@link DmvDataStore#EMRS_STATE_CHANGED_TIME_STAMP}) so that the other programs' change
 * detectors call {@link #refresh()}; every read also reloads the file when another process wrote
 * it.
 */
public class EMRSRuntimeManager
{
	/** A direct connection to the support servers. */
	public static final int PROXY_TYPE_DIRECT = 1;

	/** A connection through a proxy given by host and port. */
	public static final int PROXY_TYPE_HOST_PORT = 2;

	/** A connection through the proxy a proxy auto-configuration file names. */
	public static final int PROXY_TYPE_PAC = 3;

	/** The settings file in the data directory. */
	static final String PRIMARY_FILE_NAME = "emrsruntime.bin";

	/** The backup of the settings file. */
	static final String BACKUP_FILE_NAME = "emrsruntime_back.bin";

	/**
	 * These keys are stored in the shared settings file, so the other programs read the same keys;
	 * if a key is renamed, the value stored under the old key is no longer found.
	 */
	private static final String KEY_ENABLED = "EMRSEnabled";
	private static final String KEY_CONFIGURED = "EMRSConfigured";
	private static final String KEY_PROXY_TYPE = "EMRSProxyType";
	private static final String KEY_PROXY_HOST = "EMRSProxyHost";
	private static final String KEY_PROXY_PORT = "EMRSProxyPort";
	private static final String KEY_PAC_URL = "EMRSPACURL";
	private static final String KEY_PROXY_USER = "EMRSProxyUserName";
	private static final String KEY_PROXY_PASSWORD = "EMRSProxyPassword";

	/** Trace component for errors. */
	private static final int TRACE = 79;

	/** The one manager of this process. */
	private static EMRSRuntimeManager s_Instance = null;

	/** The settings. */
	private final DataStore m_Store;

	/** The data directory the settings file is in. */
	private final String m_Location;

	/**
	 * Returns the one manager of this process, reading the settings on first use (and again
	 * when the data directory was changed since).
	 *
	 * @return the manager
	 * @throws IOException when the data directory is not set
	 * @throws DataStoreException when the settings file can't be read
	 */
	public static synchronized EMRSRuntimeManager getInstance()
			throws IOException, DataStoreException
	{
		// A manager is rebuilt when the data directory DataStore reports differs from the one it
		// was built for; otherwise the cached manager is returned.
		if (s_Instance == null || !s_Instance.m_Location.equals(DataStore.getFileLocation()))
			s_Instance = new EMRSRuntimeManager();
		return s_Instance;
	}

	/**
	 * Reads the settings file.
	 *
	 * @throws IOException when the data directory is not set
	 * @throws DataStoreException when the settings file can't be read
	 */
	private EMRSRuntimeManager() throws IOException, DataStoreException
	{
		String location = DataStore.getFileLocation();
		// An empty, missing or non-directory location is refused before any DataStore is opened,
		// so no manager exists without a usable directory.
		if (location == null || location.length() == 0 || !new File(location).isDirectory())
			throw new IOException("The data directory (zaltevo.datadir) is not set or is not a directory: " + location);
		m_Location = location;
		m_Store = new DataStore(false, PRIMARY_FILE_NAME, BACKUP_FILE_NAME, null, true);
	}

	/**
	 * Reloads the settings after another process changed them.
	 *
	 * @throws IOException when the settings file can't be read
	 */
	public void refresh() throws IOException
	{
		try
		{
			synchronized (this)
			{
				// Locking the manager keeps the reload from interleaving with read, getProxy or
				// setEMRSRuntime in this process.
				m_Store.load(null);
			}
		}
		catch (DataStoreException dse)
		{
			// The DataStoreException is kept as the cause of the IOException.
			throw new IOException("Reading " + PRIMARY_FILE_NAME + " failed: " + dse.getMessage(), dse);
		}
	}

	/**
	 * Tells whether remote status notification is enabled.
	 *
	 * @return true when it is enabled
	 * @throws IOException not thrown by this store; declared for the callers
	 * @throws DataStoreException when the settings file can't be read
	 */
	public boolean getEMRSEnabled() throws IOException, DataStoreException
	{
		// A missing value reads as null, so a store that was never written reports disabled.
		return Boolean.TRUE.equals(read(KEY_ENABLED));
	}

	/**
	 * Tells whether the user has decided on remote status notification yet (enabled or disabled
	 * it in the window or with the command-line tool).
	 *
	 * @return true when the settings were written at least once
	 */
	public boolean isEMRSFeatureConfigured()
	{
		try
		{
			return Boolean.TRUE.equals(read(KEY_CONFIGURED));
		}
		catch (DataStoreException dse)
		{
			Trace.println(TRACE, Level.WARNING, "EMRS settings could not be read: " + dse.getMessage());
			// A read error makes the settings look as if the user has not decided yet.
			return false;
		}
	}

	/**
	 * Writes all the settings at once. The proxy type follows from what is given: a PAC URL makes
	 * type 3, else a host and port make type 2, else the connection is direct (type 1). The
	 * settings count as configured from then on.
	 *
	 * @param enabled whether remote status notification is enabled
	 * @param proxyHost the proxy host, or null
	 * @param proxyPort the proxy port (a number from 1 to 65535), or null
	 * @param pacUrl the URL of the proxy auto-configuration file, or null
	 * @param userName the proxy user name, or null
	 * @param password the proxy password, or null
	 * @throws NumberFormatException when the port of a type 2 proxy is not a port number
	 * @throws MalformedURLException when the PAC URL is not a URL
	 * @throws IOException when the domain data store can't be stamped
	 * @throws DataStoreException when the settings file can't be written
	 */
	public void setEMRSRuntime(boolean enabled, String proxyHost, String proxyPort, String pacUrl,
			String userName, String password) throws IOException, DataStoreException
	{
		int type = PROXY_TYPE_DIRECT;
		Integer port = null;
		// The PAC URL takes precedence over a host and port: with both given, only the PAC URL is
		// stored, and host and port are written as null.
		if (pacUrl != null && pacUrl.trim().length() > 0)
		{
			// The URL object is built only to check the syntax; a bad URL throws
			// MalformedURLException before anything is locked or written.
			new URL(pacUrl.trim());
			type = PROXY_TYPE_PAC;
		}
		else if (proxyHost != null && proxyHost.trim().length() > 0 && proxyPort != null)
		{
			port = parsePort(proxyPort);
			type = PROXY_TYPE_HOST_PORT;
		}

		synchronized (this)
		{
			LockFile lock = m_Store.getLock();
			try
			{
				// take in what another process wrote, then replace every setting
				if (m_Store.fileHasChanged())
					m_Store.load(lock);
				// Every key is rewritten, so the settings of a proxy type no longer chosen are
				// cleared rather than left behind; user and password are kept only for types 2 and
				// 3.
				m_Store.put(KEY_ENABLED, Boolean.valueOf(enabled), false);
				m_Store.put(KEY_CONFIGURED, Boolean.TRUE, false);
				m_Store.put(KEY_PROXY_TYPE, Integer.valueOf(type), false);
				m_Store.put(KEY_PROXY_HOST, type == PROXY_TYPE_HOST_PORT ? proxyHost.trim() : null, false);
				m_Store.put(KEY_PROXY_PORT, port, false);
				m_Store.put(KEY_PAC_URL, type == PROXY_TYPE_PAC ? pacUrl.trim() : null, false);
				m_Store.put(KEY_PROXY_USER, type != PROXY_TYPE_DIRECT ? userName : null, false);
				m_Store.put(KEY_PROXY_PASSWORD, type != PROXY_TYPE_DIRECT ? password : null, false);
				// The flush is done while the lock taken above is held; unlock sits in finally, so
				// the lock is released even when a put or the flush fails.
				m_Store.flush(lock);
			}
			finally
			{
				m_Store.unlock();
			}
		}
		// Permissions are narrowed after every write, on both the primary and the backup file.
		restrictToOwner(new File(DataStore.getFileLocation(), PRIMARY_FILE_NAME));
		restrictToOwner(new File(DataStore.getFileLocation(), BACKUP_FILE_NAME));
		// The stamp comes last, so by the time other programs see it and refresh, the new settings
		// are already flushed.
		stampDomainDataStore();
	}

	/**
	 * Returns the proxy type.
	 *
	 * @return 1 direct, 2 proxy host and port, 3 proxy auto-configuration file
	 * @throws DataStoreException when the settings file can't be read
	 * @throws IOException not thrown by this store; declared for the callers
	 */
	public int getProxyType() throws DataStoreException, IOException
	{
		Object type = read(KEY_PROXY_TYPE);
		// A missing or non-Integer value reads as direct, so a store that was never written means
		// a direct connection.
		return type instanceof Integer ? ((Integer) type).intValue() : PROXY_TYPE_DIRECT;
	}

	/**
	 * Returns the proxy host of a type 2 proxy.
	 *
	 * @return the host, or null
	 * @throws DataStoreException when the settings file can't be read
	 * @throws IOException not thrown by this store; declared for the callers
	 */
	public String getProxyHost() throws DataStoreException, IOException
	{
		return (String) read(KEY_PROXY_HOST);
	}

	/**
	 * Returns the proxy port of a type 2 proxy.
	 *
	 * @return the port, 0 when none is set
	 * @throws DataStoreException when the settings file can't be read
	 * @throws IOException not thrown by this store; declared for the callers
	 */
	public int getProxyPort() throws DataStoreException, IOException
	{
		Object port = read(KEY_PROXY_PORT);
		return port instanceof Integer ? ((Integer) port).intValue() : 0;
	}

	/**
	 * Returns the URL of the proxy auto-configuration file of a type 3 proxy.
	 *
	 * @return the URL, or null
	 * @throws DataStoreException when the settings file can't be read
	 * @throws IOException not thrown by this store; declared for the callers
	 */
	public String getEMRSPACURL() throws DataStoreException, IOException
	{
		return (String) read(KEY_PAC_URL);
	}

	/**
	 * Returns the proxy user name.
	 *
	 * @return the user name, or null
	 * @throws DataStoreException when the settings file can't be read
	 */
	public String getProxyUserName() throws DataStoreException
	{
		return (String) read(KEY_PROXY_USER);
	}

	/**
	 * Returns the proxy password.
	 *
	 * @return the password, or null
	 * @throws DataStoreException when the settings file can't be read
	 */
	public String getProxyPassword() throws DataStoreException
	{
		return (String) read(KEY_PROXY_PASSWORD);
	}

	/**
	 * Returns how to reach an address of a support server under the current settings. For a
	 * proxy auto-configuration file the file is read and evaluated for the address.
	 *
	 * @param url the address
	 * @return the connection choice, with the proxy credentials
	 * @throws DataStoreException when the settings file can't be read
	 * @throws EMRSException when the proxy auto-configuration file can't be read or evaluated
	 */
	public EMRSProxy getProxy(URL url) throws DataStoreException, EMRSException
	{
		int type;
		String host;
		int port;
		String pacUrl;
		String user;
		String password;
		// All settings are read in one synchronized block, so a concurrent setEMRSRuntime in this
		// process can't leave a mix of old and new values. The PAC file is fetched after the
		// block, so slow network I/O does not hold the manager lock.
		synchronized (this)
		{
			reloadIfChanged();
			Object t = m_Store.get(KEY_PROXY_TYPE);
			type = t instanceof Integer ? ((Integer) t).intValue() : PROXY_TYPE_DIRECT;
			host = (String) m_Store.get(KEY_PROXY_HOST);
			Object p = m_Store.get(KEY_PROXY_PORT);
			port = p instanceof Integer ? ((Integer) p).intValue() : 0;
			pacUrl = (String) m_Store.get(KEY_PAC_URL);
			user = (String) m_Store.get(KEY_PROXY_USER);
			password = (String) m_Store.get(KEY_PROXY_PASSWORD);
		}

		Proxy proxy;
		// A type 2 setting with no host or a port of 0 falls back to a direct connection, and the
		// proxy name is not looked up here. For type 3 the PAC file is read and evaluated on every
		// call, so a change to it takes effect on the next connection.
		if (type == PROXY_TYPE_HOST_PORT && host != null && port > 0)
			proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
		else if (type == PROXY_TYPE_PAC && pacUrl != null)
			proxy = new PacProxyResolver(pacUrl).resolve(url);
		else
			proxy = Proxy.NO_PROXY;
		Trace.println(0, Level.FINE, "EMRS connection for " + url + ": " + proxy);
		// Credentials are passed even for a direct choice; EMRSProxy.hasCredentials then withholds
		// them.
		return new EMRSProxy(proxy, user, password);
	}

	/**
	 * Parses a proxy port.
	 *
	 * @param text the port as given
	 * @return the port
	 * @throws NumberFormatException when the text is not a number from 1 to 65535
	 */
	private static Integer parsePort(String text)
	{
		// Example: " 8080 " gives 8080. "0" and "70000" fail the range check, and "abc" fails in
		// Integer.valueOf with its own NumberFormatException.
		Integer port = Integer.valueOf(text.trim());
		if (port.intValue() < 1 || port.intValue() > 65535)
			throw new NumberFormatException(MessageFormat.format(
					Resource.getString("PORT_OUT_OF_RANGE"), text));
		return port;
	}

	/**
	 * Returns a setting, reloading the file first when another process wrote it.
	 *
	 * @param key the setting
	 * @return its value, or null
	 * @throws DataStoreException when the settings file can't be read
	 */
	private synchronized Object read(String key) throws DataStoreException
	{
		// Both this method and reloadIfChanged lock the manager. The lock is reentrant, so
		// reloadIfChanged can also be called from inside getProxy's synchronized block.
		reloadIfChanged();
		return m_Store.get(key);
	}

	/**
	 * Reloads the settings when another process wrote the file since it was read.
	 *
	 * @throws DataStoreException when the settings file can't be read
	 */
	private synchronized void reloadIfChanged() throws DataStoreException
	{
		if (m_Store.fileHasChanged())
			m_Store.load(null);
	}

	/**
	 * Stamps the domain data store with the time of this change, so that the change detectors of
	 * the other programs refresh their settings. Nothing is written when the domain data store
	 * file does not exist yet: it will be created by the first program that opens it.
	 *
	 * @throws DataStoreException when the domain data store can't be written
	 */
	private void stampDomainDataStore() throws DataStoreException
	{
		if (!DataStore.validDataStoreFile(DmvDataStore.getFileName()))
			return;
		DataStore domain = new DataStore(false, DmvDataStore.getFileName(),
				DmvDataStore.getBackupFileName(), null, true);
		// This follows the same order as the settings write: lock, take in changes from another
		// process, put the stamp, flush, and release in finally. Because of that, other keys of
		// the domain data store written meanwhile are not overwritten with stale values.
		LockFile lock = domain.getLock();
		try
		{
			if (domain.fileHasChanged())
				domain.load(lock);
			domain.put(DmvDataStore.EMRS_STATE_CHANGED_TIME_STAMP,
					Long.valueOf(System.currentTimeMillis()), false);
			domain.flush(lock);
		}
		finally
		{
			domain.unlock();
		}
	}

	/**
	 * Lets only the owner read a settings file, as it may hold the proxy password.
	 *
	 * @param file the file
	 */
	private static void restrictToOwner(File file)
	{
		if (file.exists())
		{
			// Each pair first clears the permission for everyone, then grants it back to the owner
			// only, which leaves read and write for the owner alone.
			file.setReadable(false, false);
			file.setReadable(true, true);
			file.setWritable(false, false);
			file.setWritable(true, true);
		}
	}
}
