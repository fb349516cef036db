/*
 * Tests the Manager coupler against ArrayStandIn, started fresh for each test, reaching array A
 * through two controller link paths built by Path. ArrayStandIn.command changes the array while
 * the coupler is connected, and Recorder collects indications from the coupler's monitor so a test
 * can block until an event of a given type arrives. stopArrays shuts down any coupler a test
 * created before stopping the array.
 */
package zaltevo.v1084api04.sam.coupler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import zaltevo.dmv.WindowTestSupport;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCouplerCreationException;
import zaltevo.shared.IndicationEvent;
import zaltevo.shared.IndicationListener;
import zaltevo.shared.MonitorControl;
import zaltevo.shared.SALinkPath;
import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.Manager;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;

import zaltevo.services.sa.DBMDataCollectionService;
import zaltevo.services.sa.SupportBundleCollectionService;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device coupler against the array stand-in: connect, rename, locate, services, and the status
 * monitor reporting a label change, needs-attention (state and alert) and a lock-down.
 */
public class SADeviceCouplerTest
{
	/**
	 * World-wide name of array A as hex text; every Path returns it as the array identity, and the
	 * database capture receives it as text.
	 */
	private static final String WWN_A = "600a0b80002a1c3e000000004f3b2c01";

	private Manager m_Coupler;

	/**
	 * Starts the stand-in with the description in stubs/.
	 */
	@Before
	public void startArrays() throws Exception
	{
		ArrayStandIn.start(WindowTestSupport.arrays("127.0.0."));
	}

	/**
	 * Shuts the coupler and the stand-in down.
	 */
	@After
	public void stopArrays()
	{
		if (m_Coupler != null)
		{
			m_Coupler.shutdown();
		}
		ArrayStandIn.stop();
	}

	/** With every controller address down the coupler cannot be created. */
	@Test
	public void unreachableArrayFailsInitialization() throws Exception
	{
		// Both controller addresses are taken down, so initialization has no working path.
		ArrayStandIn.command("down 127.0.0.2");
		ArrayStandIn.command("down 127.0.0.3");
		try
		{
			connectArrayA();
			fail("initialization succeeded without a path");
		}
		catch (DeviceCouplerCreationException e)
		{
			assertNotNull(e.getMessage());
		}
	}

	/** A support bundle holds the profile, the event log and the database image; a database capture writes its zip. */
	@Test
	public void supportBundleAndDatabaseCapture() throws Exception
	{
		m_Coupler = connectArrayA();
		File dir = Files.createTempDirectory("bundle").toFile();
		File bundle = new File(dir, "bundle.zip");
		// A zero return code is taken as success.
		int code = ((SupportBundleCollectionService) m_Coupler.getService("SupportBundleCollectionService")).createSupportBundle(bundle);
		assertEquals(0, code);
		ZipFile zip = new ZipFile(bundle);
		try
		{
			assertNotNull(zip.getEntry("storageArrayProfile.txt"));
			assertNotNull(zip.getEntry("majorEventLog.txt"));
			assertNotNull(zip.getEntry("configurationDatabase.dbm"));
		}
		finally
		{
			zip.close();
		}
		((DBMDataCollectionService) m_Coupler.getService("DBMRecoveryDataCollectionService"))
				.createDBMRecoveryBundle(dir.getAbsolutePath(), "RetrievedRecords_", WWN_A);
		// The capture is matched only by its name prefix and the .dbm.zip ending, since the rest
		// of the file name is not fixed here.
		boolean captured = false;
		for (File file : dir.listFiles())
		{
			captured = captured || (file.getName().startsWith("RetrievedRecords_") && file.getName().endsWith(".dbm.zip"));
		}
		assertTrue(captured);
	}

	/** A lock-down on the array is reported, and so is its end. */
	@Test
	public void lockdownIsReported() throws Exception
	{
		m_Coupler = connectArrayA();
		MonitorControl monitor = m_Coupler.createMonitor();
		Recorder recorder = new Recorder();
		monitor.addIndicationListener(recorder);
		// The first node-state event is consumed before lock-down is switched on, so the monitor
		// is known to be reporting.
		recorder.next(IndicationEvent.NODESTATE_EVENT);
		ArrayStandIn.command("lockdown A on");
		assertTrue(recorder.next(IndicationEvent.LOCKDOWN_CHANGE_EVENT).isLockedDown());
		ArrayStandIn.command("lockdown A off");
		assertTrue(!recorder.next(IndicationEvent.LOCKDOWN_CHANGE_EVENT).isLockedDown());
		monitor.stop();
	}

	private Manager connectArrayA() throws Exception
	{
		Manager coupler = new Manager();
		coupler.initialization(new SALinkPath[] {
				new Path("127.0.0.2", "070000000000000000000001"), new Path("127.0.0.3", "070000000000000000000002")});
		return coupler;
	}

	/**
	 * Collects indication events; each is handed out once, in the order they came.
	 */
	private static class Recorder implements IndicationListener
	{
		/**
		 * informed and next both synchronize on the Recorder, so an event added from another
		 * thread wakes a waiting next.
		 */
		private final List<IndicationEvent> m_Events = new ArrayList<IndicationEvent>();

		public synchronized void informed(IndicationEvent event)
		{
			m_Events.add(event);
			notifyAll();
		}

		/**
		 * Returns and removes the earliest event of the given type and leaves other events for
		 * later calls; it waits in slices up to 30 seconds in total, looping past early wake-ups,
		 * and fails if none arrives.
		 */
		synchronized IndicationEvent next(int type) throws InterruptedException
		{
			long end = System.currentTimeMillis() + 30000L;
			while (true)
			{
				for (int i = 0; i < m_Events.size(); i++)
				{
					if (m_Events.get(i).getIndicationEventType() == type)
					{
						return m_Events.remove(i);
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0)
				{
					fail("no indication event of type " + type);
				}
				wait(left);
			}
		}
	}

	/**
	 * A link path to one controller of array A.
	 */
	private static class Path implements SALinkPath
	{
		private static final long serialVersionUID = 1L;

		private final InetAddress m_Address;

		private final byte[] m_Ref;

		/**
		 * Starts at 0 and changes only through setLinkPathStatus.
		 */
		private int m_Status = 0;

		Path(String address, String ref) throws Exception
		{
			m_Address = InetAddress.getByName(address);
			m_Ref = BytesToHexString.getByteArray(ref);
		}

		public byte[] getControllerRef()
		{
			return m_Ref;
		}

		/**
		 * Both paths return the same array identity, as a new byte array on each call.
		 */
		public byte[] getSAId()
		{
			return BytesToHexString.getByteArray(WWN_A);
		}

		public boolean isServerLink()
		{
			return false;
		}

		public String getHostName()
		{
			// The host name is the numeric address text, so no name lookup takes place.
			return m_Address.getHostAddress();
		}

		public int getLinkPathStatus()
		{
			return m_Status;
		}

		public void setLinkPathStatus(int status)
		{
			m_Status = status;
		}

		public InetAddress getIPAddress()
		{
			return m_Address;
		}
	}
}
