package zaltevo.cli;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import zaltevo.dmv.WindowTestSupport;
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

	/**
	 * Made once in the constructor and never replaced, so all runs of one runner share it.
	 */
	private final File m_DataDirectory;

	/** The most seconds a run may take. */
	private final long m_TimeoutSeconds;

	/** Further options for the tool's virtual machine. */
	private final List<String> m_Options;

	/** What the last run printed (standard output and error). */
	private String m_Output = "";

	/**
	 * Makes a fresh temporary data directory for the runs.
	 *
	 * @throws IOException when it cannot be made
	 */
	CLIJobRunner() throws IOException
	{
		// The default of 60 seconds, with no further virtual-machine options.
		this(60);
	}

	/**
	 * Makes a fresh temporary data directory for the runs.
	 *
	 * @param timeoutSeconds the most seconds a run may take
	 * @param options further options for the tool's virtual machine, as "-Dname=value"
	 * @throws IOException when it cannot be made
	 */
	CLIJobRunner(long timeoutSeconds, String... options) throws IOException
	{
		m_DataDirectory = Files.createTempDirectory("clijobs").toFile();
		m_TimeoutSeconds = timeoutSeconds;
		// With no options given this is an empty list, and the runs get no extra virtual-machine
		// settings.
		m_Options = Arrays.asList(options);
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
	 * Runs the tool once and waits for it at most the time given to the constructor (a minute if none).
	 *
	 * @param args the command line
	 * @return its exit code
	 * @throws Exception when it cannot be started or does not end in time
	 */
	int run(String... args) throws Exception
	{
		// Starts the tool's main class in a child process with the data directory, time limit and
		// options; the call returns only once the run has ended.
		WindowTestSupport.ProgramRun run = WindowTestSupport.runProgram(m_DataDirectory, m_TimeoutSeconds, m_Options,
				"zaltevo.cli.CommandLineInterface", args);
		// Replaced on every run, including runs with a non-zero exit code, so getOutput always
		// shows the latest run.
		m_Output = run.output;
		return run.exitCode;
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
		// The prefix "127.0.18." is what moves the described addresses into this package's own
		// address range.
		ArrayStandIn.start(WindowTestSupport.arrays("127.0.18."));
	}
}
