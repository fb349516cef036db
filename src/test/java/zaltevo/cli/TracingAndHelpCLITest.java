/*
 * Runs the command-line tool through a CLIJobRunner with its tracing and help switches, then
 * checks the exit code and the printed output. setUp gives each test a new CLIJobRunner, whose
 * getOutput holds what its most recent run printed. Every assertion passes that output as its
 * failure message, so a failure shows what the tool said. Switch spellings are looked up by key
 * through CLIJobRunner.arg rather than written out.
 */
package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zaltevo.cli.CLIJobRunner.arg;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

import zaltevo.trace.TraceComponent;
import zaltevo.trace.TraceConstants;

/**
 * The command-line tool's tracing switches, its trace-component list and its help, each run as a
 * user types it on a fresh data directory.
 */
public class TracingAndHelpCLITest
{
	/**
	 * Replaced before every test; supplies the data directory and the output of its latest run.
	 */
	private CLIJobRunner m_Tool;

	/**
	 * Makes a fresh data directory.
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void setUp() throws Exception
	{
		m_Tool = new CLIJobRunner();
	}

	/**
	 * Tracing one component into a file while another job runs: the tool names the components it
	 * enabled (the one asked for and the error component), the job still runs, and the trace file
	 * holds that component's lines.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void traceIntoFile() throws Exception
	{
		File traceFile = new File(m_Tool.getDataDirectory(), "trace.log");
		// The alert priorities switch is given alongside the trace switches, so tracing is set up
		// while a real job runs, and exit code 0 covers both.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("TRACE_ARG"), "22", arg("TRACE_FILE_ARG"), traceFile.getPath(),
				arg("ALERT_PRIORITIES_ARG")));
		String out = m_Tool.getOutput();
		// Index 22 of TRACE_COMPONENTS is read as the component that id 22 on the command line
		// selects, which holds only while the array order matches the ids.
		TraceComponent preferences = TraceConstants.TRACE_COMPONENTS[22];
		assertTrue(out, out.contains("Tracing enabled for 22 - " + preferences.getComponentTag()));
		// Component 79 is enabled as well as the requested one; only its id is checked here, not
		// its tag.
		assertTrue(out, out.contains("Tracing enabled for 79 - "));
		assertTrue(out, out.contains(arg("ALERT_PRIORITY_HEADER").trim()));
		String trace = new String(Files.readAllBytes(traceFile.toPath()), "UTF-8");
		// The tag framed by a leading dot and a trailing space matches a line written for that
		// component, not just any occurrence of the tag text.
		assertTrue(trace, trace.contains("." + preferences.getComponentTag() + " "));
	}

	/**
	 * The trace switch alone lists every trace component as "id - tag - name" and ends in 0; an id
	 * that is no component ends in 1 with the same list.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void listTraceComponents() throws Exception
	{
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("TRACE_ARG")));
		TraceComponent[] all = TraceConstants.TRACE_COMPONENTS;
		// Each component must be listed as "id - tag - name"; the tag alone is the failure
		// message, so a missing entry is named.
		for (TraceComponent c : all)
			assertTrue(String.valueOf(c.getComponentTag()), m_Tool.getOutput().contains(c.getComponentID() + " - " + c.getComponentTag() + " - " + c.getComponentName()));

		// all.length is one past the last index, so it is never a valid id: the tool must exit
		// with 1, still print the list (checked through the last component's tag), and skip the
		// alert priorities job (its header is absent).
		assertEquals(m_Tool.getOutput(), 1, m_Tool.run(arg("TRACE_ARG"), String.valueOf(all.length), arg("ALERT_PRIORITIES_ARG")));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(String.valueOf(all[all.length - 1].getComponentTag())));
		assertFalse(m_Tool.getOutput(), m_Tool.getOutput().contains(arg("ALERT_PRIORITY_HEADER").trim()));
	}

	/**
	 * Help prints the usage, wins over any other switch given with it, and ends in 0.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void help() throws Exception
	{
		// The alert test switch comes before the help switch, so help must win whatever the order
		// of the switches.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ALERT_TEST_ARG"), arg("HELP_ARG")));
		String out = m_Tool.getOutput();
		assertTrue(out, out.contains(arg("USAGE_MESSAGE").trim()));
		// Finding the support bundle switch shows that the whole usage text was printed, not only
		// its header line.
		assertTrue(out, out.contains(arg("SUPPORT_BUNDLE_COLLECTION_ARG")));
	}
}
