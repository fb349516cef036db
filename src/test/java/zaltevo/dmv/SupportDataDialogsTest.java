package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.shared.PreferenceStore;
import zaltevo.v1084api04.shared.wizard.DialogPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/**
 * Tools &gt; Support Data as a user drives it: Automatic Settings stores the chosen folder for
 * the monitor and refuses a folder that does not exist; Scheduler Settings stores the default
 * schedule folder and creates it.
 */
public class SupportDataDialogsTest
{
	private static final String WWN_A = "600a0b80002a1c3e000000004f3b2c01";
	/**
	 * Preference key that storedDir adjusts for the device version before reading the array's
	 * stored folder.
	 */
	private static final String DIR_KEY = "zaltevo.v1084api04.sam.main.AutomaticSupportDataCollection_DIR";

	private NodeProvider m_NodeProvider;
	private DeviceModel m_Model;
	private File m_Dir;

	/**
	 * Starts the stand-in and a node provider on a fresh data directory with array A, and the
	 * device model of the window.
	 */
	@Before
	public void setUp() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		// Always created, because the tests make their folders inside it, even when an existing
		// data directory is kept.
		m_Dir = Files.createTempDirectory("supportdialogs").toFile();
		if (System.getProperty("zaltevo.datadir") == null)
		{
			System.setProperty("zaltevo.datadir", m_Dir.getAbsolutePath());
		}
		m_NodeProvider = WindowTestSupport.startArrayA();
		// The array has to be present before the model is built, so the model's tree already
		// contains it.
		waitForNode();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Built on the EDT, where the dialogs that use it run.
				m_Model = new DeviceModel(m_NodeProvider);
			}
		});
	}

	/**
	 * Closes the dialogs and stops the stand-in.
	 */
	@After
	public void tearDown() throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				for (Window w : Window.getWindows())
				{
					// Disposes every window in the virtual machine, not just those from this test.
					w.dispose();
				}
			}
		});
		WindowTestSupport.stopArrays(m_NodeProvider);
	}

	/** OK with an alternate folder stores it for every array, where the monitor reads it. */
	@Test
	public void automaticSettingsStoreTheFolder() throws Exception
	{
		SADeviceNode node = waitForNode();
		// nanoTime in the name keeps each run's folder new.
		File folder = new File(m_Dir, "auto" + System.nanoTime());
		folder.mkdirs();
		final AutoSupportDataCollectionDialog dialog = openAutoDialog();
		chooseAlternate(dialog, folder.getAbsolutePath());
		click(dialog, DialogPanel.OK_LABEL);
		long end = System.currentTimeMillis() + 10000L;
		// Polls every 100 ms for up to 10 seconds; the assertion after the loop then reports the
		// actual values if it timed out.
		while (!folder.getAbsolutePath().equals(storedDir(node)) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
		}
		assertEquals(folder.getAbsolutePath(), storedDir(node));
		// The same folder must also come back from CollectSupportDataUtils, the path the monitor
		// reads.
		assertEquals(folder.getAbsolutePath(), CollectSupportDataUtils.getAutoSupportDataCollectionFilePath());
	}

	/** OK with a folder that does not exist is refused: nothing is stored and the dialog stays. */
	@Test
	public void automaticSettingsRefuseMissingFolder() throws Exception
	{
		SADeviceNode node = waitForNode();
		String before = storedDir(node);
		File missing = new File(m_Dir, "missing" + System.nanoTime());
		final AutoSupportDataCollectionDialog dialog = openAutoDialog();
		chooseAlternate(dialog, missing.getAbsolutePath());
		click(dialog, DialogPanel.OK_LABEL);
		// There is nothing to poll for when a save is refused, so the test just waits a fixed
		// second before checking.
		Thread.sleep(1000L);
		// Displayable means the dialog was not disposed, so OK did not close it.
		assertTrue(dialog.isDisplayable());
		assertEquals(before, storedDir(node));
		assertTrue(!missing.exists());
	}

	/** OK on Scheduler Settings with the default folder creates that folder and stores it. */
	@Test
	public void schedulerSettingsStoreAndCreateTheDefaultFolder() throws Exception
	{
		final AtomicReference<CollectSupportDataSchedulerDialog> dialog = new AtomicReference<CollectSupportDataSchedulerDialog>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				DeviceNode root = (DeviceNode) m_Model.getDeviceTreeModel().getRoot();
				dialog.set(new CollectSupportDataSchedulerDialog(null, m_Model, root, null, null));
				dialog.get().setVisible(true);
			}
		});
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				((JRadioButton) find(dialog.get(), JRadioButton.class, 0)).doClick();
			}
		});
		click(dialog.get(), DialogPanel.OK_LABEL);
		File folder = new File(CollectSupportDataUtils.getSchedulerDefaultPath());
		long end = System.currentTimeMillis() + 10000L;
		// Polls until the schedule path equals the default folder, whose directory the OK action
		// also has to create.
		while (!folder.getAbsolutePath().equals(CollectSupportDataUtils.getCollectSupportDataSchedulePath())
				&& System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
		}
		assertEquals(folder.getAbsolutePath(), CollectSupportDataUtils.getCollectSupportDataSchedulePath());
		assertTrue(folder.isDirectory());
	}

	/** Create with the settings' default weekly schedule stores a schedule for the selected array. */
	@Test
	public void schedulerCreateStoresASchedule() throws Exception
	{
		final SADeviceNode node = waitForNode();
		// Removes any schedule left by an earlier run, so the final not-null check can only pass
		// on a schedule this test stores.
		CollectSupportDataUtils.removeCollectSupportDataSchedule(node);
		final AtomicReference<CollectSupportDataSchedulerDialog> dialog = new AtomicReference<CollectSupportDataSchedulerDialog>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				DeviceNode root = (DeviceNode) m_Model.getDeviceTreeModel().getRoot();
				dialog.set(new CollectSupportDataSchedulerDialog(null, m_Model, root, new DeviceNode[] { new DeviceNode(node) }, null));
				dialog.get().setVisible(true);
			}
		});
		click(dialog.get(), Resource.getString("COLLECT_SUPPORT_DATA_CREATE_BUTTON"));
		final AtomicReference<CollectSupportDataScheduleSettings> settings = new AtomicReference<CollectSupportDataScheduleSettings>();
		long end = System.currentTimeMillis() + 10000L;
		// Create opens the settings dialog on its own, so all windows are scanned on the EDT every
		// 100 ms until a showing one appears.
		while (settings.get() == null && System.currentTimeMillis() < end)
		{
			SwingUtilities.invokeAndWait(new Runnable()
			{
				public void run()
				{
					for (Window w : Window.getWindows())
					{
						if (w instanceof CollectSupportDataScheduleSettings && w.isShowing())
						{
							settings.set((CollectSupportDataScheduleSettings) w);
						}
					}
				}
			});
			Thread.sleep(100L);
		}
		assertNotNull("no schedule settings dialog", settings.get());
		click(settings.get(), DialogPanel.OK_LABEL);
		end = System.currentTimeMillis() + 10000L;
		while (CollectSupportDataUtils.getCollectSupportDataSchedule(node) == null && System.currentTimeMillis() < end)
		{
			Thread.sleep(100L);
		}
		assertNotNull(CollectSupportDataUtils.getCollectSupportDataSchedule(node));
	}

	//------ helpers

	private AutoSupportDataCollectionDialog openAutoDialog() throws Exception
	{
		final AtomicReference<AutoSupportDataCollectionDialog> dialog = new AtomicReference<AutoSupportDataCollectionDialog>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				DeviceNode root = (DeviceNode) m_Model.getDeviceTreeModel().getRoot();
				dialog.set(new AutoSupportDataCollectionDialog(null, m_Model, root, null, null));
				dialog.get().setVisible(true);
			}
		});
		return dialog.get();
	}

	private static String storedDir(SADeviceNode node)
	{
		// The preference is looked up by the array's WWN bytes under the key adjusted for the
		// device version.
		return (String) PreferenceStore.getArrayPreference(BytesToHexString.getByteArray(node.getWorldWideName()),
				DmvUtilities.replaceWithDeviceVersion(node, DIR_KEY));
	}

	/** Selects the alternate-folder radio button and types the folder, as a user does. */
	private static void chooseAlternate(final Container dialog, final String path) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// Index 1 counts only showing buttons, so it is the second visible radio button.
				JRadioButton alternate = (JRadioButton) find(dialog, JRadioButton.class, 1);
				alternate.doClick();
				JTextField field = null;
				// field starts out null, so the loop always runs at least once. It steps through
				// text fields until one is editable and enabled; if none is, find fails its
				// assertion.
				for (int i = 0; field == null || !field.isEditable() || !field.isEnabled(); i++)
				{
					field = (JTextField) find(dialog, JTextField.class, i);
				}
				field.setText(path);
				// setText fires no key event, so a key release is sent to the field to run its key
				// listeners the way typing would.
				field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_RELEASED,
						System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_A, 'a'));
			}
		});
	}

	private static void click(final Container dialog, final String label) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				// There is no end condition: the loop ends on a match or when find asserts that no
				// more buttons exist. The assertion error then reaches the test through
				// invokeAndWait.
				for (int i = 0;; i++)
				{
					JButton b = (JButton) find(dialog, JButton.class, i);
					if (label.equals(b.getText()))
					{
						// A disabled button fails the test here instead of being clicked with no
						// effect.
						assertTrue(label + " is disabled", b.isEnabled());
						b.doClick();
						return;
					}
				}
			}
		});
	}

	/** The index-th component of a class in the container, depth first. */
	private static Component find(Container c, Class<?> type, int index)
	{
		// A one-element array lets the countdown be shared across every level of the recursion.
		int[] count = { index };
		Component found = find(c, type, count);
		assertNotNull("no " + type.getSimpleName() + " #" + index, found);
		return found;
	}

	private static Component find(Container c, Class<?> type, int[] count)
	{
		for (Component child : c.getComponents())
		{
			// A hidden button is not counted. For example, with index 1 and the radio buttons
			// hidden, A, B, the hidden one is skipped, A brings the count from 1 to 0, and B is
			// returned.
			if (type.isInstance(child) && (!(child instanceof AbstractButton) || child.isShowing()))
			{
				if (count[0] == 0)
				{
					return child;
				}
				count[0]--;
			}
			// Descends into each child right after testing it, which gives depth-first order, and
			// stops at the first match.
			if (child instanceof Container)
			{
				Component found = find((Container) child, type, count);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Waits for array A with its coupler loaded, so that it offers support data collection.
	 */
	private SADeviceNode waitForNode() throws Exception
	{
		SADeviceNode found = WindowTestSupport.waitForNode(m_NodeProvider, WWN_A);
		// A null coupler fails here, before any dialog that needs it is opened.
		assertNotNull(found.loadDeviceCoupler(false, false, true));
		return found;
	}
}
