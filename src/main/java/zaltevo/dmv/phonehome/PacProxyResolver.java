/*
 * Decides which proxy to use for one support server address by running a PAC file. resolve reads
 * the file through readPacFile, evaluates the helper functions and then the file in a new script
 * engine, and calls FindProxyForURL with the full address and its host. It hands the answer to
 * parseAnswer, which keeps only the first entry. Every failure along the way surfaces as an
 * EMRSException with code PAC_ERROR.
 */
package zaltevo.dmv.phonehome;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

/**
 * Reads a proxy auto-configuration (PAC) file and evaluates its <code>FindProxyForURL</code>
 * function for an address, with the helper functions PAC files use. The file is evaluated by the
 * JavaScript engine the Java runtime offers through <code>javax.script</code>.
 */
class PacProxyResolver
{
	/** The helper functions that PAC files call, defined before the file is evaluated. */
	private static final String PAC_FUNCTIONS =
		"function isPlainHostName(host) { return host.indexOf('.') < 0; }\n"
		+ "function dnsDomainIs(host, domain) { return host.length >= domain.length && host.substring(host.length - domain.length) == domain; }\n"
		+ "function localHostOrDomainIs(host, hostdom) { return host == hostdom || hostdom.lastIndexOf(host + '.', 0) == 0; }\n"
		+ "function dnsDomainLevels(host) { return host.split('.').length - 1; }\n"
		+ "function shExpMatch(str, shexp) { var re = '^' + shexp.replace(/[.+^${}()|[\\]\\\\]/g, '\\\\$&').replace(/\\*/g, '.*').replace(/\\?/g, '.') + '$'; return new RegExp(re).test(str); }\n"
		+ "function dnsResolve(host) { try { return String(java.net.InetAddress.getByName(host).getHostAddress()); } catch (e) { return null; } }\n"
		+ "function isResolvable(host) { return dnsResolve(host) != null; }\n"
		+ "function myIpAddress() { try { return String(java.net.InetAddress.getLocalHost().getHostAddress()); } catch (e) { return '127.0.0.1'; } }\n"
		+ "function convertAddr(ip) { var p = ip.split('.'); return ((p[0] & 255) * 16777216) + ((p[1] & 255) * 65536) + ((p[2] & 255) * 256) + (p[3] & 255); }\n"
		+ "function isInNet(host, pattern, mask) { var ip = /^\\d+\\.\\d+\\.\\d+\\.\\d+$/.test(host) ? host : dnsResolve(host); if (ip == null) return false; return (convertAddr(ip) & convertAddr(mask)) == (convertAddr(pattern) & convertAddr(mask)); }\n";

	/** The largest PAC file read. */
	private static final int MAX_PAC_SIZE = 1024 * 1024;

	/** The address of the PAC file. */
	private final String m_PacUrl;

	/**
	 * Creates a resolver for a PAC file.
	 *
	 * @param pacUrl the address of the PAC file
	 */
	PacProxyResolver(String pacUrl)
	{
		m_PacUrl = pacUrl;
	}

	/**
	 * Reads the PAC file and returns the first proxy it names for an address.
	 *
	 * @param url the address to reach
	 * @return the proxy, {@link Proxy#NO_PROXY} when the file says DIRECT
	 * @throws EMRSException when the file can't be read or evaluated, or names no usable proxy
	 */
	Proxy resolve(URL url) throws EMRSException
	{
		String script = readPacFile();
		String answer;
		try
		{
			// Each call gets a new engine, so nothing defined by an earlier PAC file carries over;
			// getEngineByName returns null when the runtime offers no JavaScript engine.
			ScriptEngine engine = new ScriptEngineManager().getEngineByName("JavaScript");
			if (engine == null)
				throw new EMRSException(EMRSException.PAC_ERROR, MessageFormat.format(
						Resource.getString("PAC_NO_SCRIPT_ENGINE"), m_PacUrl), null);
			engine.eval(PAC_FUNCTIONS);
			// The file is evaluated after the helpers, so a function of its own with the same name
			// replaces the built-in one.
			engine.eval(script);
			// When the file defines no FindProxyForURL, invokeFunction throws
			// NoSuchMethodException, which the generic catch below turns into
			// PAC_EVALUATION_FAILED.
			Object result = ((Invocable) engine).invokeFunction("FindProxyForURL",
					url.toString(), url.getHost());
			answer = result == null ? null : result.toString();
		}
		catch (EMRSException e)
		{
			// Rethrown as it is, so the missing-engine message is not wrapped into the
			// evaluation-failed one.
			throw e;
		}
		catch (Exception e)
		{
			throw new EMRSException(EMRSException.PAC_ERROR, MessageFormat.format(
					Resource.getString("PAC_EVALUATION_FAILED"), m_PacUrl, e.getMessage()), e);
		}
		return parseAnswer(answer);
	}

	/**
	 * Turns the first entry of a PAC answer ("DIRECT", "PROXY host:port", "SOCKS host:port",
	 * entries separated by semicolons) into a proxy.
	 *
	 * @param answer the answer of FindProxyForURL
	 * @return the proxy
	 * @throws EMRSException when the entry is none of those
	 */
	Proxy parseAnswer(String answer) throws EMRSException
	{
		// Only the first entry counts, and the fallbacks after it are ignored; a null answer
		// becomes empty text, which matches nothing and ends in the error below.
		String first = answer == null ? "" : answer.split(";")[0].trim();
		if (first.equalsIgnoreCase("DIRECT"))
			return Proxy.NO_PROXY;
		String[] parts = first.split("\\s+");
		if (parts.length == 2)
		{
			int colon = parts[1].lastIndexOf(':');
			try
			{
				String host = colon > 0 ? parts[1].substring(0, colon) : parts[1];
				// Example: "PROXY gw:3128; DIRECT" gives the first entry "PROXY gw:3128", host gw
				// and port 3128. "PROXY gw" has no colon and uses port 80.
				int port = colon > 0 ? Integer.parseInt(parts[1].substring(colon + 1)) : 80;
				if (port > 0 && port < 65536)
				{
					if (parts[0].equalsIgnoreCase("PROXY") || parts[0].equalsIgnoreCase("HTTP"))
						return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
					// Any keyword starting with SOCKS, such as SOCKS5, gives a SOCKS proxy.
					if (parts[0].toUpperCase().startsWith("SOCKS"))
						return new Proxy(Proxy.Type.SOCKS, InetSocketAddress.createUnresolved(host, port));
				}
			}
			catch (NumberFormatException nfe)
			{
				// falls through to the error below
			}
		}
		// Reached for a wrong number of words, an unknown keyword, a port outside 1 to 65535 or a
		// port that is not a number.
		throw new EMRSException(EMRSException.PAC_ERROR, MessageFormat.format(
				Resource.getString("PAC_ANSWER_NOT_VALID"), m_PacUrl, answer), null);
	}

	/**
	 * Reads the PAC file, directly (never through a proxy).
	 *
	 * @return its text
	 * @throws EMRSException when it can't be read
	 */
	private String readPacFile() throws EMRSException
	{
		InputStream in = null;
		try
		{
			URL pac = new URL(m_PacUrl);
			// http and https PAC files are fetched with NO_PROXY, so getting the file never
			// depends on the proxy it chooses; other schemes, such as file, use the default
			// connection.
			URLConnection connection = pac.getProtocol().startsWith("http")
					? pac.openConnection(Proxy.NO_PROXY) : pac.openConnection();
			connection.setConnectTimeout(PhoneHomeClient.TIMEOUT);
			connection.setReadTimeout(PhoneHomeClient.TIMEOUT);
			in = connection.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0)
			{
				text.write(buffer, 0, count);
				// The size is checked after each write, so reading stops once more than
				// MAX_PAC_SIZE bytes have arrived, with at most one buffer beyond the limit held.
				if (text.size() > MAX_PAC_SIZE)
					throw new IOException("larger than " + MAX_PAC_SIZE + " bytes");
			}
			return text.toString("UTF-8");
		}
		catch (IOException ioe)
		{
			// Every IOException, including a malformed PAC URL and the size limit, becomes
			// PAC_READ_FAILED with the exception text in the message.
			throw new EMRSException(EMRSException.PAC_ERROR, MessageFormat.format(
					Resource.getString("PAC_READ_FAILED"), m_PacUrl, ioe.toString()), ioe);
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ignored)
				{
					// the text has been read
				}
			}
		}
	}
}
