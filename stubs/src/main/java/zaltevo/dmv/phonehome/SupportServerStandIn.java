package zaltevo.dmv.phonehome;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Stand-in for the remote support server of remote status notification (a server outside this
 * tree that can't be had). It runs on the JDK's HTTP server on a loopback address only and
 * answers the two requests {@link PhoneHomeClient} makes:
 * <ul>
 * <li>POST <code>/emrs/sessionkey</code> with a form (<code>purpose</code>, <code>client</code>,
 * optional <code>array</code> and <code>wwn</code>): answers a new session key made from the
 * purpose, a sequence number and the checksum of the form received;</li>
 * <li>POST <code>/emrs/upload?session=key&amp;name=file</code> with the content: refuses unknown
 * sessions (403), records the upload in memory and, when a record directory is given, as the
 * file <code>session-name</code> there, and answers with the byte count and CRC32.</li>
 * </ul>
 * It also serves as the proxy in front of itself: a client told to use it as its HTTP proxy
 * sends it the same requests with absolute addresses, which it answers the same way. After
 * {@link #requireProxyCredentials(String, String)} it answers 407 to every request that lacks
 * those credentials in its <code>Proxy-Authorization</code> header.
 * <p>
 * Start it by hand with
 * <code>java -cp &lt;jar&gt; zaltevo.dmv.phonehome.SupportServerStandIn [port [record directory]]</code>
 * (port 8089 by default, the port of the shipped server list).
 */
public class SupportServerStandIn
{
	/** The port of the server list shipped with the program. */
	public static final int DEFAULT_PORT = 8089;

	/** The path of the session-key address. */
	public static final String SESSION_KEY_PATH = "/emrs/sessionkey";

	/** The path of the upload address. */
	public static final String UPLOAD_PATH = "/emrs/upload";

	/** The largest request body taken. */
	private static final int MAX_BODY = 16 * 1024 * 1024;

	/** One recorded upload. */
	public static final class Upload
	{
		private final Map<String, String> m_Session;
		private final String m_Name;
		private final byte[] m_Content;

		Upload(Map<String, String> session, String name, byte[] content)
		{
			m_Session = session;
			m_Name = name;
			m_Content = content;
		}

		/** @return the form fields of the session key request */
		public Map<String, String> getSession()
		{
			return m_Session;
		}

		/** @return the name the client gave the content */
		public String getName()
		{
			return m_Name;
		}

		/** @return the content */
		public byte[] getContent()
		{
			return m_Content.clone();
		}
	}

	private final HttpServer m_Server;
	private final File m_RecordDirectory;
	private final Map<String, Map<String, String>> m_Sessions = new HashMap<String, Map<String, String>>();
	private final List<Upload> m_Uploads = new ArrayList<Upload>();
	private int m_SessionCount = 0;
	private String m_ProxyAuthorization = null;

	/**
	 * Creates the server; {@link #start()} starts it.
	 *
	 * @param address a loopback address
	 * @param port the port, 0 for any free port
	 * @param recordDirectory where uploads are written, or null to keep them in memory only
	 * @throws IOException when the port can't be bound
	 * @throws IllegalArgumentException when the address is not a loopback address
	 */
	public SupportServerStandIn(InetAddress address, int port, File recordDirectory) throws IOException
	{
		if (!address.isLoopbackAddress())
			throw new IllegalArgumentException("The support server stand-in listens on loopback only, not on " + address);
		m_RecordDirectory = recordDirectory;
		m_Server = HttpServer.create(new InetSocketAddress(address, port), 0);
		m_Server.createContext(SESSION_KEY_PATH, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				handleSessionKey(exchange);
			}
		});
		m_Server.createContext(UPLOAD_PATH, new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				handleUpload(exchange);
			}
		});
	}

	/**
	 * Makes every later request need these proxy credentials (Basic), as a proxy asking for them
	 * would.
	 *
	 * @param user the user name
	 * @param password the password
	 */
	public synchronized void requireProxyCredentials(String user, String password)
	{
		try
		{
			m_ProxyAuthorization = "Basic " + java.util.Base64.getEncoder().encodeToString((user + ":" + password).getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Answers 407 when proxy credentials are required and the request lacks them.
	 *
	 * @param exchange the request
	 * @return true when the request may go on
	 * @throws IOException when the answer can't be sent
	 */
	private boolean checkProxyCredentials(HttpExchange exchange) throws IOException
	{
		String required;
		synchronized (this)
		{
			required = m_ProxyAuthorization;
		}
		if (required == null || required.equals(exchange.getRequestHeaders().getFirst("Proxy-Authorization")))
			return true;
		readBody(exchange.getRequestBody());
		exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"stand-in\"");
		answer(exchange, 407, "proxy credentials required");
		return false;
	}

	/** Starts answering requests. */
	public void start()
	{
		m_Server.start();
	}

	/** Stops the server. */
	public void stop()
	{
		m_Server.stop(0);
	}

	/** @return the port the server listens on */
	public int getPort()
	{
		return m_Server.getAddress().getPort();
	}

	/** @return the uploads received so far, oldest first */
	public synchronized List<Upload> getUploads()
	{
		return Collections.unmodifiableList(new ArrayList<Upload>(m_Uploads));
	}

	/** @return the number of session keys given out so far */
	public synchronized int getSessionCount()
	{
		return m_SessionCount;
	}

	private void handleSessionKey(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				answer(exchange, 405, "POST only");
				return;
			}
			if (!checkProxyCredentials(exchange))
				return;
			byte[] body = readBody(exchange.getRequestBody());
			Map<String, String> form = parseForm(new String(body, "UTF-8"));
			String purpose = form.get("purpose");
			if (purpose == null || purpose.length() == 0 || form.get("client") == null)
			{
				answer(exchange, 400, "purpose and client are required");
				return;
			}
			CRC32 crc = new CRC32();
			crc.update(body);
			String key;
			synchronized (this)
			{
				m_SessionCount++;
				key = purpose.replaceAll("[^A-Za-z0-9]", "") + "-" + m_SessionCount + "-"
						+ Long.toHexString(crc.getValue());
				m_Sessions.put(key, Collections.unmodifiableMap(form));
			}
			answer(exchange, 200, key);
		}
		finally
		{
			exchange.close();
		}
	}

	private void handleUpload(HttpExchange exchange) throws IOException
	{
		try
		{
			if (!"POST".equals(exchange.getRequestMethod()))
			{
				answer(exchange, 405, "POST only");
				return;
			}
			if (!checkProxyCredentials(exchange))
				return;
			String query = exchange.getRequestURI().getRawQuery();
			Map<String, String> parameters = parseForm(query == null ? "" : query);
			String key = parameters.get("session");
			String name = parameters.get("name");
			byte[] content = readBody(exchange.getRequestBody());
			Map<String, String> session;
			synchronized (this)
			{
				session = key == null ? null : m_Sessions.get(key);
			}
			if (session == null)
			{
				answer(exchange, 403, "unknown session " + key);
				return;
			}
			if (name == null || name.length() == 0 || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.startsWith("."))
			{
				answer(exchange, 400, "a plain file name is required");
				return;
			}
			if (m_RecordDirectory != null)
			{
				m_RecordDirectory.mkdirs();
				FileOutputStream out = new FileOutputStream(new File(m_RecordDirectory, key + "-" + name));
				try
				{
					out.write(content);
				}
				finally
				{
					out.close();
				}
			}
			synchronized (this)
			{
				m_Uploads.add(new Upload(session, name, content));
			}
			CRC32 crc = new CRC32();
			crc.update(content);
			System.out.println("SupportServerStandIn: upload " + name + " (" + content.length
					+ " bytes) under session " + key + " from " + session.get("client"));
			answer(exchange, 200, "received " + content.length + " bytes, crc32 " + Long.toHexString(crc.getValue()));
		}
		finally
		{
			exchange.close();
		}
	}

	private static byte[] readBody(InputStream in) throws IOException
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int count;
		while ((count = in.read(buffer)) > 0)
		{
			body.write(buffer, 0, count);
			if (body.size() > MAX_BODY)
				throw new IOException("request body too large");
		}
		return body.toByteArray();
	}

	private static Map<String, String> parseForm(String text) throws UnsupportedEncodingException
	{
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : text.split("&"))
		{
			if (pair.length() == 0)
				continue;
			int equal = pair.indexOf('=');
			String name = URLDecoder.decode(equal < 0 ? pair : pair.substring(0, equal), "UTF-8");
			String value = equal < 0 ? "" : URLDecoder.decode(pair.substring(equal + 1), "UTF-8");
			form.put(name, value);
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException
	{
		byte[] bytes = (text + "\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Runs the stand-in on 127.0.0.1 until the process is ended.
	 *
	 * @param args optional port (default 8089) and record directory (default emrs-uploads)
	 * @throws IOException when the port can't be bound
	 */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File directory = new File(args.length > 1 ? args[1] : "emrs-uploads");
		SupportServerStandIn server = new SupportServerStandIn(InetAddress.getByName("127.0.0.1"), port, directory);
		server.start();
		System.out.println("SupportServerStandIn listening on http://127.0.0.1:" + server.getPort()
				+ SESSION_KEY_PATH + " and " + UPLOAD_PATH + ", recording uploads in "
				+ directory.getAbsolutePath());
	}
}
