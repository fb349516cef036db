/*
 * Opens the two remote status notification dialogs over a visible parent frame and clicks them as
 * a user would. Each test gets its own data directory, so the stored settings start empty. A latch
 * that counts down in panelClosed lets the test thread wait for the dialog to close before it
 * asserts on EMRSRuntimeManager. The helpers find buttons by action command and collect components
 * depth first, which keeps component indices stable.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;

/**
 * The two remote status notification dialogs, driven as a user would on a fresh data directory:
 * the start-up offer saves the answer, and the settings dialog saves the proxy the command-line
 * tool then shows. Needs a display (Xvfb).
 */
public class RemoteStatusNotificationDialogTest
{
	/**
	 * Visible parent for the dialogs; it is created and disposed on the EDT.
	 */
	private JFrame m_Frame;
	private File m_DataDirectory;
	/**
	 * The earlier data directory property, or null when none was set, so tearDown knows whether to
	 * restore it or clear it.
	 */
	private String m_OldDataDirectory;

	/**
	 * Opens a parent window on a fresh data directory.
	 *
	 * @throws Exception on failure
	 */
	@Before
	public void setUp() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		m_DataDirectory = Files.createTempDirectory("emrsdialog").toFile();
		// setProperty returns the value it replaces, which is how the earlier directory is
		// captured.
		m_OldDataDirectory = System.setProperty("zaltevo.datadir", m_DataDirectory.getAbsolutePath());
		SwingUtilities.invokeAndWait(() -> {
			m_Frame = new JFrame("parent");
			m_Frame.setSize(300, 200);
			m_Frame.setVisible(true);
		});
	}

	/**
	 * Closes the parent window and restores the data directory.
	 *
	 * @throws Exception on failure
	 */
	@After
	public void tearDown() throws Exception
	{
		// Null when setUp was skipped on a headless machine, or failed before the frame was built.
		if (m_Frame != null)
			SwingUtilities.invokeAndWait(() -> m_Frame.dispose());
		if (m_OldDataDirectory == null)
			System.clearProperty("zaltevo.datadir");
		else
			System.setProperty("zaltevo.datadir", m_OldDataDirectory);
		// Deletes only the files directly inside the directory, after which the directory itself
		// is deleted.
		File[] files = m_DataDirectory == null ? null : m_DataDirectory.listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
		if (m_DataDirectory != null)
			m_DataDirectory.delete();
	}

	/**
	 * Yes in the start-up offer enables the feature, marks it configured and is a final close.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void offerYesEnablesAndIsFinal() throws Exception
	{
		// The assertion that follows needs the feature to start out unconfigured on this fresh
		// directory.
		assertFalse(EMRSRuntimeManager.getInstance().isEMRSFeatureConfigured());
		AtomicReference<EnableRemoteStatusNotificationDialogPanel> panel = new AtomicReference<EnableRemoteStatusNotificationDialogPanel>();
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			EnableRemoteStatusNotificationDialogPanel p = new EnableRemoteStatusNotificationDialogPanel(m_Frame);
			p.addDialogPanelListener(closeLatch(closed));
			// The dialog is shown on the EDT; the reference is handed out through the
			// AtomicReference for the next invokeAndWait.
			p.showDialog(m_Frame, true);
			panel.set(p);
		});
		// The Yes button is found by its action command.
		SwingUtilities.invokeAndWait(() -> button(panel.get(), DialogPanel.YES_LABEL).doClick());
		// Waits up to 10 seconds; if the panel never closes, the await returns false and the test
		// fails.
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		assertTrue(panel.get().isFinalClose());
		assertTrue(EMRSRuntimeManager.getInstance().isEMRSFeatureConfigured());
		assertTrue(EMRSRuntimeManager.getInstance().getEMRSEnabled());
	}

	/**
	 * The settings dialog saves an enabled feature with a proxy host, port and credentials.
	 *
	 * @throws Exception on failure
	 */
	@Test
	public void settingsDialogSavesProxy() throws Exception
	{
		AtomicReference<RemoteStatusNotificationDialogPanel> panel = new AtomicReference<RemoteStatusNotificationDialogPanel>();
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeAndWait(() -> {
			RemoteStatusNotificationDialogPanel p = new RemoteStatusNotificationDialogPanel(null, m_Frame);
			p.addDialogPanelListener(closeLatch(closed));
			p.showDialog(m_Frame, true);
			panel.set(p);
		});
		SwingUtilities.invokeAndWait(() -> {
			RemoteStatusNotificationDialogPanel p = panel.get();
			// The first check box switches the feature on, and the second radio button selects the
			// host and port proxy, which is checked below as PROXY_TYPE_HOST_PORT.
			all(p, JCheckBox.class).get(0).doClick();
			all(p, JRadioButton.class).get(1).doClick();
			List<JTextField> fields = all(p, JTextField.class);
			// host, port, PAC URL, user name, password
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("3128");
			// Index 2, the PAC URL, is left blank because a host and port proxy does not use it.
			fields.get(3).setText("operator");
			fields.get(4).setText("secret");
			button(p, DialogPanel.OK_LABEL).doClick();
		});
		assertTrue(closed.await(10, TimeUnit.SECONDS));
		// didCommit separates an OK close from a cancel, since panelClosed is called in both
		// cases.
		assertTrue(panel.get().didCommit());
		EMRSRuntimeManager settings = EMRSRuntimeManager.getInstance();
		assertTrue(settings.getEMRSEnabled());
		assertEquals(EMRSRuntimeManager.PROXY_TYPE_HOST_PORT, settings.getProxyType());
		assertEquals("127.0.0.1", settings.getProxyHost());
		assertEquals(3128, settings.getProxyPort());
		assertEquals("operator", settings.getProxyUserName());
		assertEquals("secret", settings.getProxyPassword());
	}

	/**
	 * Listener that counts the latch down on any close, whatever the result.
	 */
	private static DialogPanelListener closeLatch(final CountDownLatch latch)
	{
		return new DialogPanelListener()
		{
			public void panelClosed(DialogPanelEvent e)
			{
				latch.countDown();
			}
		};
	}

	/**
	 * Matches on action command rather than visible text, and only on JButton instances; if
	 * nothing matches it fails with the command in the message.
	 */
	private static JButton button(Container c, String command)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
			if (b instanceof JButton && command.equals(b.getActionCommand()))
				return (JButton) b;
		throw new AssertionError("no button " + command);
	}

	/**
	 * Recurses into each child right after testing it, so components come out in depth-first
	 * order. With a top-level check box and a nested one, index 0 is the top-level one.
	 */
	private static <T> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents())
		{
			if (type.isInstance(k))
				found.add(type.cast(k));
			if (k instanceof Container)
				found.addAll(all((Container) k, type));
		}
		return found;
	}
}
