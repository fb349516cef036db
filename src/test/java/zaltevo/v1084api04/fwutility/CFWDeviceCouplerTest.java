/*
 * Exercises CFWDeviceCoupler directly, with no window. Before each test ArrayStandIn is started
 * and a fresh coupler is initialized on one link path, built from a descriptor holding a
 * world-wide name and controller reference; after each test ArrayStandIn is stopped. Check and
 * download jobs run synchronously on the test thread through run, which records the property names
 * each job fires, and the tests then read the coupler's staged and current versions. The data
 * directory property is set once for the class, since the capture fixes its reports folder when
 * first loaded, and restored at the end.
 */
package zaltevo.v1084api04.fwutility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import zaltevo.dmv.WindowTestSupport;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.fwutility.AbstractCheckConditionsThread;
import zaltevo.fwutility.AbstractDownloadProgressThread;
import zaltevo.fwutility.Configuration;
import zaltevo.shared.BytesToHexString;
import zaltevo.standin.ArrayStandIn;
import zaltevo.trace.CFWLoggerGeneric;
import zaltevo.v1084api04.fwutility.controllerdownload.CFWCompatibilityChecker;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAIdentifier;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The firmware coupler against the array stand-in (array "Backup", 08.20.03.00, moved to 127.0.22.4): the
 * health check, download of the sample package, activation, clearing, the compatibility check of
 * the sample and of incompatible files, saving the array data, and the upgrade log.
 */
public class CFWDeviceCouplerTest
{
	private static final File SAMPLE = new File("stubs/firmware/firmware-08.30.01.00.dlp");
	private static final byte[] V08300100 = {8, 30, 1, 0};

	/** One data directory for the class: the capture fixes its reports folder when first loaded. */
	@ClassRule
	public static TemporaryFolder s_Folder = new TemporaryFolder();

	/**
	 * Previous value, null when unset; restoreDataDirectory clears the property in that case,
	 * because System.setProperty rejects a null value.
	 */
	private static String s_OldDataDir;
	private CFWDeviceCoupler m_Coupler;

	/**
	 * Points the data directory at a fresh folder.
	 */
	@BeforeClass
	public static void setDataDirectory()
	{
		s_OldDataDir = System.getProperty("zaltevo.datadir");
		System.setProperty("zaltevo.datadir", s_Folder.getRoot().getPath());
	}

	/**
	 * Restores the data directory.
	 */
	@AfterClass
	public static void restoreDataDirectory()
	{
		if (s_OldDataDir == null)
		{
			System.clearProperty("zaltevo.datadir");
		}
		else
		{
			System.setProperty("zaltevo.datadir", s_OldDataDir);
		}
	}

	/**
	 * Starts the stand-in and connects the coupler.
	 */
	@Before
	public void connect() throws Exception
	{
		// Started before and stopped after every test, so each test begins against a newly started
		// array.
		ArrayStandIn.start(WindowTestSupport.arrays("127.0.22."));
		ControllerDescriptor descriptor = new ControllerDescriptor();
		SAIdentifier id = new SAIdentifier();
		// The world-wide name and controller reference are hex text turned into bytes;
		// saveArrayData expects the same name in upper case in its file prefix.
		id.setWorldWideName(BytesToHexString.getByteArray("600a0b80002a1c3e000000004f3b2c02"));
		ControllerRef ref = new ControllerRef();
		ref.setRefToken(BytesToHexString.getByteArray("070000000000000000000011"));
		descriptor.setSaId(id);
		descriptor.setControllerRef(ref);
		m_Coupler = new CFWDeviceCoupler();
		m_Coupler.initialization(new SALinkPathImpl[] {new SALinkPathImpl(InetAddress.getByName("127.0.22.4"), "", descriptor, 0, false)}, null);
	}

	/**
	 * Stops the stand-in.
	 */
	@After
	public void stop()
	{
		ArrayStandIn.stop();
	}

	/** A healthy array passes the check before download. */
	@Test
	public void preflightCheckPasses()
	{
		// Passing means exactly one event, ALL_CONDITIONS_OK_OPTIMAL, and nothing else.
		assertEquals(Arrays.asList(AbstractCheckConditionsThread.ALL_CONDITIONS_OK_OPTIMAL),
			run(m_Coupler.getCheckConditionThread(AbstractCheckConditionsThread.CheckType.PREFLIGHT, null, null)));
	}

	/** The sample is staged, activation makes it the running version, and both are logged. */
	@Test
	public void downloadAndActivate()
	{
		// The sample must pass the firmware compatibility check before it is downloaded.
		assertEquals(CFWCompatibilityChecker.FW_COMPATIBLE,
			new CFWCompatibilityChecker(m_Coupler.getCFWStorageArrayFacade()).checkCompatibility(SAMPLE, CFWCompatibilityChecker.FIRMWARE));
		List<String> events = run(m_Coupler.getDownloadProgressThread(AbstractDownloadProgressThread.OPERATION_DOWNLOAD_FIRMWARE, SAMPLE, null));
		// Only the last event is checked, since the number of progress events before it is not
		// fixed.
		assertEquals(AbstractDownloadProgressThread.FW_DOWNLOAD_COMPLETE, events.get(events.size() - 1));
		assertArrayEquals(V08300100, m_Coupler.getStagedFirmwareByteArray());
		assertTrue(m_Coupler.isStagedFirmwareValid());

		events = run(m_Coupler.getDownloadProgressThread(AbstractDownloadProgressThread.OPERATION_ACTIVATE, null, null));
		assertEquals(Arrays.asList(AbstractDownloadProgressThread.FW_ACTIVATION_START, AbstractDownloadProgressThread.FW_ACTIVATION_COMPLETE), events);
		assertArrayEquals(V08300100, m_Coupler.getCurrentFirmwareByteArray());
		// Activation uses up the staged image.
		assertFalse(m_Coupler.isStagedFirmwareValid());

		// The log is looked up by the world-wide name as hex text, converted to bytes with
		// UnicodeTranslator.
		String log = CFWLoggerGeneric.getSpecificLogs(UnicodeTranslator.getBytes(BytesToHexString.getHexString(m_Coupler.getWorldWideName())));
		assertTrue(log, log.contains("08.30.01.00 staged") && log.contains("runs version 08.30.01.00"));
	}

	/** Clearing removes a staged image. */
	@Test
	public void clearStagedFirmware() throws Exception
	{
		run(m_Coupler.getDownloadProgressThread(AbstractDownloadProgressThread.OPERATION_DOWNLOAD_FIRMWARE, SAMPLE, null));
		assertTrue(m_Coupler.isStagedFirmwareValid());
		m_Coupler.invalidateStagedFirmware();
		assertFalse(m_Coupler.isStagedFirmwareValid());
		// Clearing leaves the running version at the array's original 08.20.03.00.
		assertArrayEquals(new byte[] {8, 20, 3, 0}, m_Coupler.getCurrentFirmwareByteArray());
	}

	/** An NVSRAM package is staged and activated like firmware. */
	@Test
	public void nvsramDownloadAndActivate() throws Exception
	{
		// A hand-built NVSRAM package: header lines naming contents, version, board type, image
		// size in bytes and CRC-32 in hex, then a -- line and the image; this image is 32
		// characters, so imageSize is 32.
		byte[] image = "NVSRAM settings of the stand-in\n".getBytes(StandardCharsets.US_ASCII);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(image);
		File nvsram = write("nvsram.dlp", "ZALTEVO DOWNLOADABLE PACKAGE 1\ncontents=nvsram\nversion=N083001-T1\nboardTypes=3000\nimageSize="
			+ image.length + "\nimageCrc32=" + Long.toHexString(crc.getValue()) + "\n--\n" + new String(image, StandardCharsets.ISO_8859_1));
		assertEquals(CFWCompatibilityChecker.FW_COMPATIBLE,
			new CFWCompatibilityChecker(m_Coupler.getCFWStorageArrayFacade()).checkCompatibility(nvsram, CFWCompatibilityChecker.NVSRAM));
		List<String> events = run(m_Coupler.getDownloadProgressThread(AbstractDownloadProgressThread.OPERATION_DOWNLOAD_NVSRAM, nvsram, null));
		assertEquals(AbstractDownloadProgressThread.FW_DOWNLOAD_COMPLETE, events.get(events.size() - 1));
		assertEquals("N083001-T1", m_Coupler.getStagedNVSRAMVersion());
		run(m_Coupler.getDownloadProgressThread(AbstractDownloadProgressThread.OPERATION_ACTIVATE, null, null));
		assertEquals("N083001-T1", m_Coupler.getCurrentNVSRAMVersion());
		assertEquals("", m_Coupler.getStagedNVSRAMVersion());
	}

	/** A package for other controllers, a damaged package and a non-package are refused. */
	@Test
	public void incompatibleFilesAreRefused() throws Exception
	{
		// Three ways to fail: a changed board type gives FW_BOARD_TYPE_INCOMPATIBLE, while a
		// corrupted block number, plain text, or the firmware sample checked as NVSRAM all give
		// FW_NOT_DOWNLOADABLE. ISO-8859-1 keeps the sample's bytes intact through the text edits.
		String sample = new String(Files.readAllBytes(SAMPLE.toPath()), StandardCharsets.ISO_8859_1);
		File otherBoard = write("other.dlp", sample.replace("boardTypes=3000", "boardTypes=9999"));
		File damaged = write("damaged.dlp", sample.replace("block 00001", "block 99999"));
		File text = write("text.dlp", "not a package");
		CFWCompatibilityChecker checker = new CFWCompatibilityChecker(m_Coupler.getCFWStorageArrayFacade());
		assertEquals(CFWCompatibilityChecker.FW_BOARD_TYPE_INCOMPATIBLE, checker.checkCompatibility(otherBoard, CFWCompatibilityChecker.FIRMWARE));
		assertEquals(CFWCompatibilityChecker.FW_NOT_DOWNLOADABLE, checker.checkCompatibility(damaged, CFWCompatibilityChecker.FIRMWARE));
		assertEquals(CFWCompatibilityChecker.FW_NOT_DOWNLOADABLE, checker.checkCompatibility(text, CFWCompatibilityChecker.FIRMWARE));
		assertEquals(CFWCompatibilityChecker.FW_NOT_DOWNLOADABLE, checker.checkCompatibility(SAMPLE, CFWCompatibilityChecker.NVSRAM));
	}

	/** Saving the array data writes its files under FirmwareUpgradeReports. */
	@Test
	public void saveArrayData() throws Exception
	{
		// With null as the first argument the capture writes under FirmwareUpgradeReports/<array
		// name> in the data directory; canonical paths are compared so a symbolic link in the temp
		// path does not cause a mismatch.
		File dir = m_Coupler.getArrayDataCapture().captureArrayData(null, Configuration.getGlobalConfiguration());
		assertEquals(new File(s_Folder.getRoot(), "FirmwareUpgradeReports/Backup").getCanonicalPath(), dir.getCanonicalPath());
		List<String> names = Arrays.asList(dir.list());
		String prefix = "Backup_600A0B80002A1C3E000000004F3B2C02_";
		assertTrue(names.toString(), names.contains(prefix + "Configuration.cfg") && names.contains(prefix + "MEL.log")
			&& names.contains("traceBuffers.zip"));
	}

	private File write(String name, String content) throws Exception
	{
		// Writes in ISO-8859-1 so each char becomes exactly one byte, matching how the sample was
		// read.
		File file = new File(s_Folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.ISO_8859_1));
		return file;
	}

	/**
	 * Runs a check or job on this thread and returns the names of the events it reported.
	 */
	private static List<String> run(Object job)
	{
		// Both job types are also Runnable; running the job on this thread means every event has
		// arrived when it returns, and the list keeps them in firing order. Any other object
		// causes a ClassCastException.
		final List<String> names = new ArrayList<String>();
		PropertyChangeListener listener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent event)
			{
				names.add(event.getPropertyName());
			}
		};
		if (job instanceof AbstractCheckConditionsThread)
		{
			((AbstractCheckConditionsThread) job).addPropertyChangeListener(listener);
		}
		else
		{
			((AbstractDownloadProgressThread) job).addPropertyChangeListener(listener);
		}
		((Runnable) job).run();
		return names;
	}
}
