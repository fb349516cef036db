package zaltevo.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static zaltevo.cli.CLIJobRunner.arg;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import zaltevo.standin.ArrayStandIn;

/**
 * Script commands run on an array with the command-line tool, as a user types them: the
 * stand-in's array Finance on 127.0.18.2 and 127.0.18.3, added to a fresh data directory.
 */
public class ScriptJobsCLITest
{
	/** World-wide name of array Finance (stubs/arrays.properties). */
	private static final String FINANCE_WWN = "600a0b80002a1c3e000000004f3b2c01";

	/** The script engine's messages. */
	private static final ResourceBundle ENGINE = ResourceBundle
			.getBundle("zaltevo/v1084api04/sam/scriptengine/ScriptEngineStrings");

	/**
	 * Replaced in every setUp, so each test has a fresh data directory holding only Finance.
	 */
	private CLIJobRunner m_Tool;

	/**
	 * Starts the stand-in and adds array Finance.
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void setUp() throws Exception
	{
		// Started for every test and paired with the stop in tearDown.
		CLIJobRunner.startArrays();
		m_Tool = new CLIJobRunner();
		// Both of Finance's controllers are given in one add.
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
	 * Checks the exit code of a run, showing what the run printed when it differs.
	 */
	private void assertExit(int expected, int code)
	{
		assertEquals(m_Tool.getOutput(), expected, code);
	}

	/**
	 * Runs script commands on Finance by its name in the configuration.
	 */
	private int runOnFinance(String script) throws Exception
	{
		return runOn("Finance", script);
	}

	/**
	 * Runs script commands on the array at Finance's controller addresses.
	 */
	private int runOnAddresses(String script) throws Exception
	{
		return m_Tool.run("127.0.18.2", "127.0.18.3", arg("COMMAND_ARG"), script);
	}

	/**
	 * Runs script commands on the array of the given name in the configuration.
	 */
	private int runOn(String name, String script) throws Exception
	{
		// The name must match a name in the configuration, otherwise the run ends in 9, as
		// wrongArrayName shows.
		return m_Tool.run(arg("SA_ARG"), name, arg("COMMAND_ARG"), script);
	}

	/**
	 * Saving the configuration to a file writes what the array holds.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void saveConfigurationToFile() throws Exception
	{
		File file = new File(m_Tool.getDataDirectory(), "config.txt");
		// The path is quoted inside the script command, so a data directory path that contains
		// spaces still parses.
		assertExit(0, runOnFinance("save storageArray configuration file=\"" + file.getAbsolutePath() + "\";"));
		String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(saved, saved.contains("userLabel=\"Finance\""));
	}

	/**
	 * A saved configuration database takes the array back to its label at the save; a damaged
	 * copy of it is refused with the engine's message and changes nothing. The array is renamed
	 * on the stand-in, so the loads name it by its controller addresses.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void saveThenLoadDatabase() throws Exception
	{
		File saved = new File(m_Tool.getDataDirectory(), "db.zip");
		File damaged = new File(m_Tool.getDataDirectory(), "damaged.zip");
		assertExit(0, runOnFinance("save storageArray dbmDatabase file=\"" + saved.getAbsolutePath() + "\";"));
		// The damaged copy is made from the saved database before the rename, so both files hold
		// the label Finance.
		copyWithFirstByteChanged(saved, damaged);
		ArrayStandIn.command("label A Renamed");

		assertExit(16, runOnAddresses("load storageArray dbmDatabase file=\"" + damaged.getAbsolutePath() + "\";"));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(MessageFormat.format(
				ENGINE.getString("SE_ERROR_INVALID_DBM_FILE"), damaged.getAbsolutePath(), Integer.valueOf(1))));
		// The trailing space in "label=Renamed " makes this match the whole label; the refused
		// load has left the label as it was.
		assertTrue(ArrayStandIn.command("show").contains("label=Renamed "));

		assertExit(0, runOnAddresses("load storageArray dbmDatabase file=\"" + saved.getAbsolutePath() + "\";"));
		assertTrue(ArrayStandIn.command("show").contains("label=Finance "));
	}

	/**
	 * Copies a zip, changing the first byte of its database image.
	 */
	private static void copyWithFirstByteChanged(File from, File to) throws Exception
	{
		// Only the first entry is read and rewritten, so the copy holds that one entry under its
		// original name.
		ZipInputStream in = new ZipInputStream(new FileInputStream(from));
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to));
		try
		{
			ZipEntry entry = in.getNextEntry();
			byte[] image = readAll(in);
			// XOR with 0xFF flips every bit of byte 0, so it always differs from the original, for
			// example 0x50 becomes 0xAF; an empty entry would throw here.
			image[0] ^= 0xFF;
			// A new entry that carries only the name, so its sizes and checksum are worked out
			// from the bytes written.
			out.putNextEntry(new ZipEntry(entry.getName()));
			out.write(image);
			out.closeEntry();
		}
		finally
		{
			in.close();
			out.close();
		}
	}

	/**
	 * Reads the current zip entry.
	 */
	private static byte[] readAll(ZipInputStream in) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int count;
		// read returns -1 at the end of the current entry, which ends the loop.
		while ((count = in.read(buffer)) > 0)
			bytes.write(buffer, 0, count);
		return bytes.toByteArray();
	}

	/**
	 * A feature-key file for Finance (version one layout, all-zero digest) is read and handed to
	 * the array, which refuses it: the run ends in 16 with the message of the array's return code.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void featureKeyRefused() throws Exception
	{
		File file = new File(m_Tool.getDataDirectory(), "finance.key");
		byte[] wwn = new byte[16];
		// Turns each pair of hex digits into one byte, for example "60" becomes 0x60: 32 hex
		// digits give 16 bytes.
		for (int i = 0; i < wwn.length; i++)
			wwn[i] = (byte) Integer.parseInt(FINANCE_WWN.substring(2 * i, 2 * i + 2), 16);
		// Written in this order: a header string, four ints, the world-wide name bytes and a
		// 20-byte array.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try
		{
			out.writeObject("feature keys");
			out.writeInt(1);
			out.writeInt(1);
			out.writeInt(1);
			out.writeInt(1);
			out.writeObject(wwn);
			out.writeObject(new byte[20]);
		}
		finally
		{
			out.close();
		}
		// The expected text is the return-code message of the JalStrings bundle, filled in with
		// "4".
		String refused = MessageFormat.format(
				ResourceBundle.getBundle("zaltevo/v1084api04/sam/jal/JalStrings").getString("JAL_RETURN_CODE_OTHER"), "4");

		assertExit(16, runOnFinance("apply storageArray featureKey file=\"" + file.getAbsolutePath() + "\";"));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(refused));
	}

	/**
	 * A script file with a syntax error on its third line ends in 13 and names that line.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void syntaxErrorInScriptFile() throws Exception
	{
		File script = new File(m_Tool.getDataDirectory(), "bad.scr");
		Files.write(script.toPath(), "show storageArray;\n\nshow storageArra y;\n".getBytes(StandardCharsets.UTF_8));
		String error = MessageFormat.format(ENGINE.getString("SE_SYNTAX_ERROR"), "3", "6", "storageArra", "storageArray");

		// The commands come from a file given with the script-file switch instead of the command
		// switch.
		assertExit(13, m_Tool.run(arg("SA_ARG"), "Finance", arg("SCRIPT_FILE_ARG"), script.getAbsolutePath()));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(error));
	}

	/**
	 * A name that is not the array's at the given addresses ends in 7 and lists the array found;
	 * a name not in the configuration ends in 9.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void wrongArrayName() throws Exception
	{
		// The name and the addresses are both given, so the name is checked against the array
		// found at the addresses; it fails with 7, and the output names Finance.
		assertExit(7, m_Tool.run("127.0.18.2", "127.0.18.3", arg("SA_ARG"), "NoSuch",
				arg("COMMAND_ARG"), "show storageArray;"));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(
				MessageFormat.format(arg("SA_NAME_NOT_AT_ADDRESS"), "NoSuch")));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains("Finance"));

		// With the name alone, the lookup is in the configuration, and an unknown name ends in 9.
		assertExit(9, runOn("NoSuch", "show storageArray;"));
		assertTrue(m_Tool.getOutput(), m_Tool.getOutput().contains(
				MessageFormat.format(arg("SANAME_NOT_IN_CONFIG_FILES"), "NoSuch")));
	}
}
