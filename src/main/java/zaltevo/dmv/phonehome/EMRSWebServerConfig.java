/*
 * Loads the support server list once, in the constructor, and keeps its entries as EMRSServer
 * objects in list order. The system property takes precedence over the shipped resource. Each
 * numbered entry's two addresses pass through checkAddress; any bad entry stops the whole list
 * from loading, and so does a list that yields no server.
 */
package zaltevo.dmv.phonehome;

import zaltevo.trace.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

/**
 * The list of support servers that remote status notification reports to. The list is the
 * settings file {@value #DEFAULT_SERVER_LIST} shipped with the program, or the file named by the
 * system property {@value #SERVER_LIST_PROPERTY}. Its entries are
 * <code>server.count</code> and, for each server n from 1, <code>server.n.name</code>,
 * <code>server.n.sessionKeyAccessPoint</code> and <code>server.n.uploadAccessPoint</code>
 * (http or https URLs).
 */
public class EMRSWebServerConfig
{
	/** The system property that names another server list file. */
	public static final String SERVER_LIST_PROPERTY = "zaltevo.emrs.serverlist";

	/** The server list shipped with the program, a resource of the class path. */
	public static final String DEFAULT_SERVER_LIST = "/zaltevo/dmv/phonehome/EMRSWebServers.properties";

	/** The servers, in list order. */
	private final List<EMRSServer> m_Servers = new ArrayList<EMRSServer>();

	/**
	 * Reads the server list.
	 *
	 * @throws IOException when the list file can't be read
	 * @throws EMRSException when the list is empty or an entry lacks an address or has a bad one
	 */
	public EMRSWebServerConfig() throws IOException, EMRSException
	{
		Properties list = new Properties();
		String fileName = System.getProperty(SERVER_LIST_PROPERTY);
		String source;
		InputStream in;
		if (fileName != null && fileName.length() > 0)
		{
			// A file named by the property that does not exist fails in FileInputStream with an
			// IOException, not with SERVER_LIST_ERROR.
			source = new File(fileName).getAbsolutePath();
			in = new FileInputStream(fileName);
		}
		else
		{
			source = DEFAULT_SERVER_LIST;
			in = EMRSWebServerConfig.class.getResourceAsStream(DEFAULT_SERVER_LIST);
			if (in == null)
				throw new EMRSException(EMRSException.SERVER_LIST_ERROR, MessageFormat.format(
						Resource.getString("SERVER_LIST_MISSING"), source), null);
		}
		try
		{
			// Properties.load reads the stream as ISO 8859-1; the finally closes the stream even
			// when the text can't be parsed.
			list.load(in);
		}
		finally
		{
			in.close();
		}

		int count;
		try
		{
			// A missing or non-numeric count becomes 0, which ends in the empty-list error below
			// rather than a number format error; for example, server.count=abc gives no servers.
			count = Integer.parseInt(list.getProperty("server.count", "0").trim());
		}
		catch (NumberFormatException nfe)
		{
			count = 0;
		}
		// Entries are numbered from 1 to count. A gap, such as server.2 missing when the count is
		// 3, fails on its addresses instead of being skipped.
		for (int i = 1; i <= count; i++)
		{
			// A missing name defaults to "server " plus the entry's number.
			String name = list.getProperty("server." + i + ".name", "server " + i).trim();
			String sessionKey = checkAddress(list, "server." + i + ".sessionKeyAccessPoint", source);
			String upload = checkAddress(list, "server." + i + ".uploadAccessPoint", source);
			m_Servers.add(new EMRSServer(name, sessionKey, upload));
		}
		if (m_Servers.isEmpty())
			throw new EMRSException(EMRSException.SERVER_LIST_ERROR, MessageFormat.format(
					Resource.getString("SERVER_LIST_EMPTY"), source), null);
		Trace.println(0, Level.FINE, "EMRS server list " + source + ": " + m_Servers);
	}

	/**
	 * Returns the support servers.
	 *
	 * @return the servers, in list order
	 */
	public EMRSServer[] getEMRSServers()
	{
		// A new array is returned on each call, so callers can't change the list.
		return m_Servers.toArray(new EMRSServer[m_Servers.size()]);
	}

	/**
	 * Reads one address of the list and checks that it is an http or https URL.
	 *
	 * @param list the list
	 * @param key the entry
	 * @param source the list file, for the message
	 * @return the address
	 * @throws EMRSException when the entry is missing or not such a URL
	 */
	private static String checkAddress(Properties list, String key, String source) throws EMRSException
	{
		String value = list.getProperty(key);
		try
		{
			// A missing entry is turned into a MalformedURLException, so the one catch below
			// builds the message for both cases; the message then shows the value as null.
			if (value == null)
				throw new MalformedURLException("missing");
			URL url = new URL(value.trim());
			if (!url.getProtocol().equals("http") && !url.getProtocol().equals("https"))
				throw new MalformedURLException(url.getProtocol());
			return value.trim();
		}
		catch (MalformedURLException mue)
		{
			throw new EMRSException(EMRSException.SERVER_LIST_ERROR, MessageFormat.format(
					Resource.getString("SERVER_LIST_BAD_ENTRY"), source, key, value), mue);
		}
	}
}
