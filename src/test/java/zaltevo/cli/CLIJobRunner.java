package zaltevo.cli;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import zaltevo.standin.ArrayStandIn;

/**
 * Runs the command-line tool as a user types it: <code>CommandLineInterface.main</code> in its own
 * process (it ends with <code>System.exit</code>) on the test class path and a data directory of
 * its own, and keeps what it printed. Also starts the array stand-in of stubs/arrays.properties
 * moved to 127.0.18.x for the tests of this package.
 */
class CLIJobRunner
{
	/** The tool's strings: switch texts and messages. */
	static final ResourceBundle CLI = ResourceBundle.getBundle("zaltevo/cli/CLIStrings");

	private final File m_DataDirectory;

	/** What the last run printed (standard output and error). */
	private String m_Output = "";

	/**
	 * Makes a fresh temporary data directory for the runs.
	 *
	 * @throws IOException when it cannot be made
	 */
	CLIJobRunner() throws IOException
	{
		m_DataDirectory = Files.createTempDirectory("clijobs").toFile();
	}

	/**
	 * @return the data directory the runs use
	 */
	File getDataDirectory()
	{
		return m_DataDirectory;
	}

	/**
	 * @return what the last run printed
	 */
	String getOutput()
	{
		return m_Output;
	}

	/**
	 * @param key a key of the tool's bundle
	 * @return its text
	 */
	static String arg(String key)
	{
		return CLI.getString(key);
	}

	/**
	 * Runs the tool once and waits at most a minute for it.
	 *
	 * @param args the command line
	 * @return its exit code
	 * @throws Exception when it cannot be started or does not end in time
	 */
	int run(String... args) throws Exception
	{
		List<String> command = new ArrayList<String>();
		command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add("-Djdk.net.hosts.file=/etc/hosts");
		command.add("-Dzaltevo.datadir=" + m_DataDirectory.getAbsolutePath());
		command.add("zaltevo.cli.CommandLineInterface");
		for (String a : args)
			command.add(a);
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		process.getOutputStream().close();
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		Thread reader = new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					InputStream in = process.getInputStream();
					byte[] buffer = new byte[4096];
					int count;
					while ((count = in.read(buffer)) > 0)
						output.write(buffer, 0, count);
				}
				catch (IOException e)
				{
					// the process ended or was killed
				}
			}
		});
		reader.start();
		if (!process.waitFor(60, TimeUnit.SECONDS))
		{
			process.destroyForcibly();
			fail("the tool did not end: " + command);
		}
		reader.join(10000);
		m_Output = output.toString("UTF-8");
		return process.exitValue();
	}

	/**
	 * Starts the array stand-in in this process with the arrays of stubs/arrays.properties, every
	 * address moved from 127.0.0.x to 127.0.18.x: array Finance on 127.0.18.2 and 127.0.18.3,
	 * array Backup on 127.0.18.4, a host agent on 127.0.18.1.
	 *
	 * @throws IOException when the description cannot be read or an address not listened on
	 */
	static void startArrays() throws IOException
	{
		Properties description = new Properties();
		InputStream in = new FileInputStream("stubs/arrays.properties");
		try
		{
			description.load(in);
		}
		finally
		{
			in.close();
		}
		for (String key : description.stringPropertyNames())
			description.setProperty(key, description.getProperty(key).replace("127.0.0.", "127.0.18."));
		ArrayStandIn.start(description);
	}
}
