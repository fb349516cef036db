package zaltevo.dmv.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import zaltevo.dmv.WindowTestSupport;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.shared.SystemLogger;
import zaltevo.standin.ArrayStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * What the event monitor tests share: a fresh data directory, arrays A (Finance, 127.0.17.2 and
 * 127.0.17.3) and B (Backup, 127.0.17.4) of the array stand-in, added with the command-line tool,
 * and the monitor started as its main starts it, with a logger that keeps what it is given.
 * Each test class runs in its own JVM, so the data directory is set once per class.
 */
public abstract class EventMonitorTestSupport
{
	/** World-wide name of array A (Finance). */
	static final String WWN_A = "600A0B80002A1C3E000000004F3B2C01";

	/** World-wide name of array B (Backup). */
	static final String WWN_B = "600A0B80002A1C3E000000004F3B2C02";

	/** The data directory of the class. */
	static File s_Dir;

	/** What the monitor logged locally. */
	final List<String> m_Logged = Collections.synchronizedList(new ArrayList<String>());

	/** The running monitor, or null. */
	EventMonitor m_Monitor;

	/** Output of the last command-line tool run. */
	String m_Output;

	/**
	 * Makes the data directory, starts the stand-in's arrays A and B on 127.0.17.x and adds both
	 * with the command-line tool.
	 *
	 * @throws Exception when the stand-in cannot start or the tool fails
	 */
	@BeforeClass
	public static void startArrays() throws Exception
	{
		s_Dir = Files.createTempDirectory("monitor").toFile();
		// This is set before any store is opened, so the monitor built in this JVM and every child
		// tool use s_Dir.
		System.setProperty("zaltevo.datadir", s_Dir.getAbsolutePath());
		// The same range is also handed to each child JVM in runTool.
		System.setProperty("zaltevo.stub.broadcast.targets", "127.0.17.2-4");
		Properties all = new Properties();
		// The file is read relative to the working directory. Only the keys of arrays A and B are
		// copied, so no other array in the file is started.
		InputStream in = new FileInputStream("stubs/arrays.properties");
		try
		{
			all.load(in);
		}
		finally
		{
			in.close();
		}
		Properties description = new Properties();
		for (String key : all.stringPropertyNames())
			if (key.startsWith("array.A.") || key.startsWith("array.B."))
				description.setProperty(key, all.getProperty(key));
		description.setProperty("arrays", "A,B");
		// Array A gets two controller addresses and B gets one, the three addresses 2, 3 and 4 of
		// the range.
		description.setProperty("array.A.controller.1.address", "127.0.17.2");
		description.setProperty("array.A.controller.2.address", "127.0.17.3");
		description.setProperty("array.B.controller.1.address", "127.0.17.4");
		ArrayStandIn.start(description);
		// An empty anonymous subclass gives the static setup an instance whose runTool it can
		// call, since the class itself is abstract.
		EventMonitorTestSupport tool = new EventMonitorTestSupport() { };
		// A is added with both controller addresses in one call, and B with its single one.
		assertEquals(tool.m_Output, 0, tool.runTool("-adddevice", "127.0.17.2", "127.0.17.3"));
		assertEquals(tool.m_Output, 0, tool.runTool("-adddevice", "127.0.17.4"));
	}

	/**
	 * Stops the stand-in.
	 */
	@AfterClass
	public static void stopArrays()
	{
		ArrayStandIn.stop();
	}

	/**
	 * Shuts the monitor down when a test left it running.
	 */
	@After
	public void stopMonitor()
	{
		if (m_Monitor != null)
			m_Monitor.shutDownMonitor();
		// Resetting to null makes a second call, such as one from a subclass's own @After, do
		// nothing.
		m_Monitor = null;
	}

	/**
	 * Writes the monitor's settings file, PMServer.properties.
	 *
	 * @param keysAndValues key, value, key, value...
	 * @throws IOException when it cannot be written
	 */
	static void writeMonitorSettings(String... keysAndValues) throws IOException
	{
		Properties settings = new Properties();
		// Pairs are read two at a time, and a lone last key is skipped. For example, (a, 1, b)
		// stores only a=1.
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			settings.setProperty(keysAndValues[i], keysAndValues[i + 1]);
		// The file is rewritten whole, so earlier settings that are not passed again are lost.
		OutputStream out = new FileOutputStream(new File(s_Dir, "PMServer.properties"));
		try
		{
			settings.store(out, null);
		}
		finally
		{
			out.close();
		}
	}

	/**
	 * Starts the monitor as its main does and waits (at most a minute) until it watches both
	 * arrays: each array's status monitor is listening from then on.
	 *
	 * @throws Exception when it does not start
	 */
	void startMonitor() throws Exception
	{
		m_Monitor = new EventMonitor(new SystemLogger()
		{
			public void log(String message, int priority)
			{
				// Messages are kept whatever their priority; the list is synchronized because
				// tests read it while the monitor may still be adding.
				m_Logged.add(message);
			}
		});
		m_Monitor.loadMonitor();
		// The node provider is private, so reflection reads it. Null after loadMonitor means
		// loading failed, and m_Logged is shown to say why.
		Field field = EventMonitor.class.getDeclaredField("m_NodeProvider");
		field.setAccessible(true);
		NodeProvider provider = (NodeProvider) field.get(m_Monitor);
		if (provider == null)
			fail("the monitor did not start: " + m_Logged);
		long end = System.currentTimeMillis() + 60000;
		while (true)
		{
			int watched = 0;
			for (DomainNode node : provider.getNodes())
				if (node.getNodeType() == 2 && node.getStatus() != 0)
					watched++;
			if (watched == 2)
				return;
			if (System.currentTimeMillis() > end)
				fail("the monitor does not watch both arrays");
			Thread.sleep(200);
		}
	}

	/**
	 * Runs the command-line tool in its own process, as a user would, and keeps its output.
	 *
	 * @param args the arguments
	 * @return its exit code
	 * @throws Exception when it does not end within a minute
	 */
	int runTool(String... args) throws Exception
	{
		WindowTestSupport.ProgramRun run = WindowTestSupport.runProgram(s_Dir, 60,
				Arrays.asList("-Djava.awt.headless=true", "-Dzaltevo.stub.broadcast.targets=127.0.17.2-4"),
				"zaltevo.cli.CommandLineInterface", args);
		m_Output = run.output;
		return run.exitCode;
	}
}
