/*
 * Runs StoreProcess in separate virtual machines on one temporary data directory and talks to each
 * through lines on its standard input and output. The tests check that the stored device graph and
 * the preferences are written, merged between programs running at once, and read back after a
 * restart. start launches a child and waits for READY, ask sends one command line and returns the
 * next answer line, and quit expects BYE and waits for the exit. Every started program is recorded
 * so cleanUp can end any still running before the directory's files are deleted.
 */
package zaltevo.dmv.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The data store, the device graph and the preference store as the three programs share them:
 * each test starts {@link StoreProcess} programs on one fresh data directory.
 */
public class DataStoreMergeTest
{
	/** The data directory of the test. */
	private File m_DataDirectory;

	/** The programs started by the test. */
	private final List<Program> m_Programs = new ArrayList<Program>();

	/**
	 * Makes a fresh data directory.
	 * 
	 * @throws Exception if it cannot be made
	 */
	@Before
	public void createDataDirectory() throws Exception
	{
		// A fresh directory per test, so no graph or preference carries over between tests.
		m_DataDirectory = Files.createTempDirectory("datadir").toFile();
	}

	/**
	 * Ends the programs still running and deletes the data directory.
	 * 
	 * @throws Exception if a program does not end
	 */
	@After
	public void cleanUp() throws Exception
	{
		// Programs are ended first so that none still has the files open or writes them. Only
		// top-level files are deleted, which is all the directory removal then needs.
		for (Program program : m_Programs)
			program.end();
		File[] files = m_DataDirectory.listFiles();
		if (files != null)
		{
			for (File file : files)
				file.delete();
		}
		m_DataDirectory.delete();
	}

	/**
	 * A first start creates the host and its five organizers and writes them; a second program
	 * reads the same graph back.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void graphIsWrittenAndReadBack() throws Exception
	{
		Program first = start();
		String graph = first.ask("list");
		// list answers one line of space-separated type:name entries, and a fresh directory must
		// give six of them.
		String[] nodes = graph.split(" ");
		assertEquals("host and five organizers: " + graph, 6, nodes.length);
		for (String type : new String[] { "0:", "4:", "5:", "6:", "8:", "10:" })
			assertTrue(type + " in " + graph, graph.startsWith(type) || graph.contains(" " + type));
		// Both files must exist while the first program still runs, before quit.
		assertTrue(new File(m_DataDirectory, "emwdata_v04.bin").isFile());
		assertTrue(new File(m_DataDirectory, "emwback_v04.bin").isFile());
		first.quit();

		Program second = start();
		// The second program must read back exactly the same line, order included.
		assertEquals(graph, second.ask("list"));
		second.quit();
	}

	/**
	 * Two programs on the same file: each one's flush merges what the other wrote, and a removal
	 * in one reaches the other.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void twoStoresMergeEachOthersChanges() throws Exception
	{
		Program one = start();
		Program two = start();
		String base = one.ask("list");

		assertEquals("OK", one.ask("add 127.0.0.5"));
		assertEquals("OK", two.ask("add 127.0.0.6"));
		String afterTwo = two.ask("list");
		// two's list holds one's device even though one never flushed explicitly, so two's add
		// merged what one had written; devices show as 3:address.
		assertTrue("two merged one's device: " + afterTwo, afterTwo.contains("3:127.0.0.5"));
		assertTrue(afterTwo.contains("3:127.0.0.6"));

		// one's flush takes in two's device, after which both lines must be equal, order included.
		assertEquals("OK", one.ask("flush"));
		String afterOne = one.ask("list");
		assertEquals("both programs hold the same graph", afterTwo, afterOne);

		assertEquals("OK", one.ask("remove 127.0.0.5"));
		// Only two flushes after one removes, so the removal must reach two through that flush.
		assertEquals("OK", two.ask("flush"));
		String afterRemoval = two.ask("list");
		assertFalse("the removal reached two: " + afterRemoval, afterRemoval.contains("3:127.0.0.5"));
		assertTrue(afterRemoval.contains("3:127.0.0.6"));
		one.quit();
		two.quit();

		Program third = start();
		String stored = third.ask("list");
		assertEquals(afterRemoval, stored);
		// The first two characters of the fresh list, where the host entry starts, must still lead
		// the stored graph.
		assertTrue(stored.startsWith(base.substring(0, 2)));
		third.quit();
	}

	/**
	 * A data directory whose graph was stored on another host (NodeProvider.java:178): the next
	 * start builds a fresh graph for this host, and that graph is written and read back.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void graphOfAnotherHostIsReplaced() throws Exception
	{
		Program first = start();
		String fresh = first.ask("list");
		assertEquals("OK", first.ask("add 127.0.0.5"));
		assertEquals("OK", first.ask("rehost elsewhere.example"));
		// After rehost the host entry carries the other host's name.
		assertTrue(first.ask("list").contains("0:elsewhere.example"));
		first.quit();

		Program second = start();
		assertEquals("a fresh graph for this host", fresh, second.ask("list"));
		assertEquals("OK", second.ask("add 127.0.0.6"));
		second.quit();

		Program third = start();
		String stored = third.ask("list");
		// The third start must see only the device added after the replacement.
		assertTrue(stored, stored.contains("3:127.0.0.6"));
		assertFalse(stored, stored.contains("3:127.0.0.5"));
		third.quit();
	}

	/**
	 * A preference written by one program is read by another running one and after a restart.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void preferenceIsSharedAndKept() throws Exception
	{
		Program one = start();
		Program two = start();
		// An unset key answers with the word null.
		assertEquals("null", two.ask("prefget zaltevo.test.Key"));
		assertEquals("OK", one.ask("prefput zaltevo.test.Key blue"));
		// Each running program sees the other's value with no restart and no flush command.
		assertEquals("blue", two.ask("prefget zaltevo.test.Key"));
		assertEquals("OK", two.ask("prefput zaltevo.test.Key green"));
		assertEquals("green", one.ask("prefget zaltevo.test.Key"));
		one.quit();
		two.quit();
		// The preference file must exist after both programs quit, and a new start must read the
		// last value from it.
		assertTrue(new File(m_DataDirectory, "pref_01.bin").isFile());

		Program three = start();
		assertEquals("green", three.ask("prefget zaltevo.test.Key"));
		three.quit();
	}

	/**
	 * Starts a program on the test's data directory and waits until it is ready.
	 */
	private Program start() throws Exception
	{
		String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
		// Headless so the child never needs a display; standard error is inherited, so errors show
		// in the test output and never mix with the answers read from standard output.
		ProcessBuilder builder = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Djdk.net.hosts.file=/etc/hosts",
				"-Dzaltevo.datadir=" + m_DataDirectory.getPath(), "-cp",
				System.getProperty("java.class.path"), StoreProcess.class.getName());
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		Program program = new Program(builder.start());
		m_Programs.add(program);
		// The first answer line must be READY before any command is sent.
		assertEquals("READY", program.read());
		return program;
	}

	/**
	 * A running {@link StoreProcess}.
	 */
	private static class Program
	{
		private final Process m_Process;

		private final BufferedReader m_Out;

		private final Writer m_In;

		Program(Process process) throws Exception
		{
			m_Process = process;
			// Both directions use UTF-8.
			m_Out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			m_In = new OutputStreamWriter(process.getOutputStream(), "UTF-8");
		}

		/** Reads the next answer line, skipping lines the program's tracing may print. */
		String read() throws Exception
		{
			String line;
			while ((line = m_Out.readLine()) != null)
			{
				// A line counts as an answer only when it is a fixed reply, a list line starting
				// with digits and a colon, a single lowercase word, or starts with UNKNOWN; any
				// other line is skipped. Example: blue passes by the lowercase rule, while a
				// tracing line with spaces or capitals is passed over.
				if (line.equals("READY") || line.equals("OK") || line.equals("BYE") || line.equals("null")
						|| line.matches("^[0-9]+:.*") || line.matches("^[a-z]+$") || line.startsWith("UNKNOWN"))
					return line;
			}
			// End of output before an answer fails the test.
			throw new AssertionError("the program ended");
		}

		/** Sends a command and returns its answer. */
		String ask(String command) throws Exception
		{
			m_In.write(command + "\n");
			// Flushes so the command reaches the child before read blocks waiting for its answer.
			m_In.flush();
			return read();
		}

		/** Ends the program with its quit command. */
		void quit() throws Exception
		{
			assertEquals("BYE", ask("quit"));
			// The process must exit within 30 seconds after BYE.
			assertTrue(m_Process.waitFor(30, TimeUnit.SECONDS));
		}

		/** Ends the program if it still runs. */
		void end() throws Exception
		{
			// Programs that already quit are left alone; the rest are asked to end and given up to
			// 30 seconds.
			if (m_Process.isAlive())
			{
				m_Process.destroy();
				m_Process.waitFor(30, TimeUnit.SECONDS);
			}
		}
	}
}
