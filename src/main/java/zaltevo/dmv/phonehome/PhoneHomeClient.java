/*
 * Sends HTTP posts to one remote status notification server, either directly or through the given
 * proxy. A form post to the session-key address returns a key as plain text. The content is then
 * posted to the upload address with that key and a name in the query. Both requests go through
 * post, which opens the connection, adds basic proxy credentials for an HTTP proxy, and turns
 * connection failures and every answer other than 200 into an EMRSException. A key must be
 * requested before an upload because uploadContent takes it as an argument. The fields are fixed
 * at construction, so one client serves one server, one proxy and one array.
 */
package zaltevo.dmv.phonehome;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.trace.Trace;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Base64;
import java.util.Date;
import java.util.logging.Level;

/**
 * Talks HTTP with one support server of remote status notification, directly or through the
 * proxy given: asks the session-key address for a session key, then posts content to the upload
 * address under that key.
 * <p>
 * A session key request is a form post (<code>purpose</code>, <code>client</code> and, when the
 * client reports on an array, <code>array</code> and <code>wwn</code>); the answer is the key as
 * plain text. An upload is a post of the content to the upload address with the query parameters
 * <code>session</code> and <code>name</code>. Any answer other than 200 is a refusal; 401 and
 * 407 mean that credentials are needed.
 */
public class PhoneHomeClient
{
	/** Connect and read timeout, in milliseconds. */
	static final int TIMEOUT = 30000;

	/** The largest answer read from a server. */
	private static final int MAX_ANSWER = 64 * 1024;

	/** Trace component for errors. */
	private static final int TRACE = 79;

	/** The server. */
	private final EMRSServer m_Server;

	/** How to reach it. */
	private final EMRSProxy m_Proxy;

	/** The array reported on, or null for a client that reports on none. */
	private final DomainNode m_Node;

	/**
	 * Creates a client of a support server.
	 *
	 * @param server the server
	 * @param proxy how to reach it
	 * @param node the array the client reports on, or null
	 */
	public PhoneHomeClient(EMRSServer server, EMRSProxy proxy, DomainNode node)
	{
		// The proxy may be null, which means a direct connection in post; the node may be null, in
		// which case requestSession sends no array or wwn field.
		m_Server = server;
		m_Proxy = proxy;
		m_Node = node;
	}

	/**
	 * Asks the server for the key of a test session. Getting one shows that the server can be
	 * reached.
	 *
	 * @return the session key
	 * @throws EMRSException when the server can't be reached or refuses
	 */
	public String getTestSession() throws EMRSException
	{
		return requestSession("test");
	}

	/**
	 * Uploads the test content under a session key.
	 *
	 * @param sessionKey the key from {@link #getTestSession()}
	 * @throws EMRSException when the server can't be reached or refuses
	 */
	public void testUploadContent(String sessionKey) throws EMRSException
	{
		// The message pattern gets the host name as {0} and the current time as {1}; the upload is
		// always named connectiontest.txt.
		String content = MessageFormat.format(Resource.getString("TEST_UPLOAD_CONTENT"),
				localHostName(), new Date().toString());
		try
		{
			uploadContent(sessionKey, "connectiontest.txt", content.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException uee)
		{
			// Every Java platform must support UTF-8, so this is not expected to be reached; it
			// only turns the checked exception into an unchecked one.
			throw new IllegalStateException(uee);
		}
	}

	/**
	 * Asks the server for the key of a status session.
	 *
	 * @return the session key
	 * @throws EMRSException when the server can't be reached or refuses
	 */
	String getStatusSession() throws EMRSException
	{
		return requestSession("status");
	}

	/**
	 * Asks the session-key address for a session key.
	 *
	 * @param purpose what the session is for: test or status
	 * @return the session key
	 * @throws EMRSException when the server can't be reached or refuses
	 */
	private String requestSession(String purpose) throws EMRSException
	{
		// The application/x-www-form-urlencoded body is built by hand, and every value goes
		// through encode, so a host named my host is sent as client=my+host.
		StringBuilder form = new StringBuilder();
		form.append("purpose=").append(encode(purpose));
		form.append("&client=").append(encode(localHostName()));
		if (m_Node != null)
		{
			form.append("&array=").append(encode(m_Node.getName()));
			form.append("&wwn=").append(encode(m_Node.getWorldWideName()));
		}
		byte[] body;
		try
		{
			body = form.toString().getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new IllegalStateException(uee);
		}
		// Trimming removes the line ending and spaces around the key, so an answer of abc123
		// followed by a newline gives abc123; an empty answer, or one still holding a newline
		// after trimming (two lines of text), is refused.
		String key = post(m_Server.getSessionKeyAccessPoint(), "application/x-www-form-urlencoded", body).trim();
		if (key.length() == 0 || key.indexOf('\n') >= 0)
			throw new EMRSException(EMRSException.SERVER_REFUSED, MessageFormat.format(
					Resource.getString("SESSION_KEY_NOT_VALID"), m_Server.getName()), null);
		Trace.println(0, Level.FINE, "EMRS session " + key + " from " + m_Server);
		return key;
	}

	/**
	 * Posts content to the upload address under a session key.
	 *
	 * @param sessionKey the session key
	 * @param name the name of the content
	 * @param content the bytes
	 * @throws EMRSException when the server can't be reached or refuses
	 */
	void uploadContent(String sessionKey, String name, byte[] content) throws EMRSException
	{
		// The session and name parameters start a query when the upload address has none and are
		// appended with & when it already has one.
		String address = m_Server.getUploadAccessPoint();
		address += (address.indexOf('?') < 0 ? "?" : "&") + "session=" + encode(sessionKey)
				+ "&name=" + encode(name);
		// Only an answer of 200 gets here; its text is traced but not checked.
		String answer = post(address, "application/octet-stream", content);
		Trace.println(0, Level.FINE, "EMRS upload of " + name + " (" + content.length
				+ " bytes) to " + m_Server + ": " + answer.trim());
	}

	/**
	 * Posts a body to an address and returns the answer.
	 *
	 * @param address the address
	 * @param contentType the type of the body
	 * @param body the body
	 * @return the answer text
	 * @throws EMRSException when the server can't be reached or answers other than 200
	 */
	private String post(String address, String contentType, byte[] body) throws EMRSException
	{
		// Declared outside the try so the finally can disconnect whatever was opened; status and
		// answer are always assigned after the try because the catch always throws.
		HttpURLConnection connection = null;
		int status;
		String answer;
		try
		{
			URL url = new URL(address);
			// With no proxy settings, NO_PROXY makes the connection go direct without consulting
			// the default proxy selector.
			Proxy proxy = m_Proxy != null ? m_Proxy.getProxy() : Proxy.NO_PROXY;
			connection = (HttpURLConnection) url.openConnection(proxy);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setUseCaches(false);
			// Redirects are not followed, so a 3xx answer reaches the status checks below and is
			// refused like any other non-200 answer.
			connection.setInstanceFollowRedirects(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			// Credentials are sent up front as basic authentication, and only for an HTTP proxy; a
			// SOCKS or direct connection gets no header. For user u and password p the header is
			// Basic followed by the Base64 of u:p.
			if (m_Proxy != null && m_Proxy.hasCredentials() && proxy.type() == Proxy.Type.HTTP)
			{
				String credentials = m_Proxy.getUserName() + ":" + m_Proxy.getPassword();
				connection.setRequestProperty("Proxy-Authorization", "Basic "
						+ Base64.getEncoder().encodeToString(credentials.getBytes("UTF-8")));
			}
			// This must be set before getOutputStream; the body is then streamed with a
			// Content-Length equal to its length instead of being buffered by the connection.
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			try
			{
				out.write(body);
			}
			finally
			{
				out.close();
			}
			status = connection.getResponseCode();
			// Answers of 400 and up carry their body on the error stream, which can be null;
			// readAnswer then returns an empty string.
			answer = readAnswer(status < 400 ? connection.getInputStream() : connection.getErrorStream());
		}
		catch (IOException ioe)
		{
			Trace.println(TRACE, Level.WARNING, "EMRS post to " + address + " failed: " + ioe);
			throw new EMRSException(EMRSException.SERVER_UNREACHABLE, MessageFormat.format(
					Resource.getString("SERVER_UNREACHABLE"), m_Server.getName(), address,
					ioe.toString()), ioe);
		}
		finally
		{
			// The answer has already been read by now, so the connection is released on both
			// success and failure.
			if (connection != null)
				connection.disconnect();
		}

		// Answers 401 and 407 get their own error code so that callers can tell missing
		// credentials apart from a plain refusal.
		if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_PROXY_AUTH)
			throw new EMRSException(EMRSException.AUTHENTICATION_REQUIRED, MessageFormat.format(
					Resource.getString("SERVER_AUTHENTICATION_REQUIRED"), m_Server.getName(),
					address, Integer.toString(status)), null);
		if (status != HttpURLConnection.HTTP_OK)
			throw new EMRSException(EMRSException.SERVER_REFUSED, MessageFormat.format(
					Resource.getString("SERVER_REFUSED"), m_Server.getName(), address,
					Integer.toString(status), answer.trim()), null);
		return answer;
	}

	/**
	 * Reads an answer body as text.
	 *
	 * @param in the body, or null when there is none
	 * @return the text, at most {@link #MAX_ANSWER} bytes of it
	 * @throws IOException when it can't be read
	 */
	private static String readAnswer(InputStream in) throws IOException
	{
		if (in == null)
			return "";
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		try
		{
			byte[] buffer = new byte[4096];
			int count;
			// Reading stops at the end of the stream or once MAX_ANSWER bytes or more are held;
			// anything after that is left unread and goes when the stream is closed.
			while ((count = in.read(buffer)) > 0 && text.size() < MAX_ANSWER)
				text.write(buffer, 0, count);
		}
		finally
		{
			in.close();
		}
		return text.toString("UTF-8");
	}

	/**
	 * Encodes a form or query value.
	 *
	 * @param value the value, or null
	 * @return the encoded value
	 */
	private static String encode(String value)
	{
		try
		{
			// A null value is sent as an empty value, so a node without a name gives array= with
			// nothing after it.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			throw new IllegalStateException(uee);
		}
	}

	/**
	 * Returns the name of this host, as the client sends it.
	 *
	 * @return the host name
	 */
	static String localHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (IOException e)
		{
			// When the local host name can't be resolved, the literal name localhost is sent
			// instead.
			return "localhost";
		}
	}
}
