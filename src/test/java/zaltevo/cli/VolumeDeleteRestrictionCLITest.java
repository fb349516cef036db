/*
 * Adds one array with the command-line tool in setUp, then toggles the force-restriction
 * preference with the enable and disable switches. Between toggles it runs a delete script against
 * that array by name and asks ArrayStandIn.command for the array's contents after each run. The
 * refusal text comes from the script engine's own resource bundle, so the check follows that
 * engine's wording; tearDown stops ArrayStandIn after every test.
 */
package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static zaltevo.cli.CLIJobRunner.arg;

import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zaltevo.standin.ArrayStandIn;

/**
 * Forbid and allow the volume-delete script commands with the command-line tool: the preference
 * it stores is what the script engine checks before it deletes a volume on the array (the
 * stand-in's array Finance on 127.0.18.2 and 127.0.18.3, added to a fresh data directory).
 */
public class VolumeDeleteRestrictionCLITest
{
	private CLIJobRunner m_Tool;

	/**
	 * Starts the stand-in and adds array Finance.
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void setUp() throws Exception
	{
		// The arrays must be running before the add-device run below, which has to exit with 0.
		CLIJobRunner.startArrays();
		m_Tool = new CLIJobRunner();
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ADD_DEVICE_ARG"), "127.0.18.2", "127.0.18.3"));
	}

	/**
	 * Stops the stand-in.
	 */
	@After
	public void tearDown()
	{
		ArrayStandIn.stop();
	}

	/**
	 * With deletion forbidden a script that deletes a volume ends in 16 with the engine's message
	 * and the volume stays; once allowed again the same script deletes it.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void forbidThenAllowVolumeDelete() throws Exception
	{
		String refused = ResourceBundle.getBundle("zaltevo/v1084api04/sam/scriptengine/ScriptEngineStrings")
				.getString("SE_ERROR_VOLUME_DELETE_RESTRICTED");
		String delete = "delete volume \"Archive\";";

		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("ENABLE_ARG"), arg("FORCE_RESTRICTION_ARG")));
		// The test requires exit code 16 for the refused script, and it requires the engine's
		// refusal message in the output.
		assertEquals(m_Tool.getOutput(), 16, m_Tool.run(arg("SA_ARG"), "Finance", arg("COMMAND_ARG"), delete));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(refused));
		// The volume is still listed by show, so nothing was deleted on the array.
		assertTrue(ArrayStandIn.command("show").contains("Archive"));

		// Disabling the restriction restores deletion: the same script must now exit 0, and the
		// volume must be gone from show.
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("DISABLE_ARG"), arg("FORCE_RESTRICTION_ARG")));
		assertEquals(m_Tool.getOutput(), 0, m_Tool.run(arg("SA_ARG"), "Finance", arg("COMMAND_ARG"), delete));
		assertFalse(ArrayStandIn.command("show").contains("Archive"));
	}
}
