package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static zaltevo.dmv.WindowTestSupport.button;
import static zaltevo.dmv.WindowTestSupport.find;
import static zaltevo.dmv.WindowTestSupport.onEdt;

import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.shared.DataStore;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;
import org.subethamail.smtp.server.SMTPServer;
import org.subethamail.wiser.Wiser;
import org.subethamail.wiser.WiserMessage;

/**
 * Edit > Configure Alerts in the management window, against the array stand-in on its own loopback
 * addresses (127.0.16.x): OK stores the mail server, two e-mail destinations and a trap destination
 * where the command-line tool lists them; the e-mail tab's Test delivers a message to a mail sink on
 * 127.0.16.1:25; the SNMP tab's Test delivers a trap to a socket on 127.0.16.1:162.
 */
public class AlertDestinationsDialogTest
{
	private static final long	TIMEOUT	= 30000;

	private static final String	SINK	= "127.0.16.1";

	private static File			s_DataDirectory;

	private static MainScreen	s_Screen;

	/**
	 * Starts the stand-in, adds array Finance with the command-line tool and starts the window.
	 * 
	 * @throws Exception on failure
	 */
	@BeforeClass
	public static void startWindow() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		s_DataDirectory = Files.createTempDirectory("alertdialog").toFile();
		System.setProperty("zaltevo.datadir", s_DataDirectory.getAbsolutePath());
		WindowTestSupport.setBroadcastTargets("127.0.16.1-8");
		ArrayStandIn.start(WindowTestSupport.arrays("127.0.16."));
		ResourceBundle cli = ResourceBundle.getBundle("zaltevo/cli/CLIStrings");
		String output = runTool(cli.getString("ADD_DEVICE_ARG"), "127.0.16.2", "127.0.16.3");
		assertTrue(output, output.contains("127.0.16.2"));
		s_Screen = WindowTestSupport.startWindow(null, TIMEOUT);
	}

	/**
	 * Stops the stand-in.
	 */
	@AfterClass
	public static void stopStandIn()
	{
		ArrayStandIn.stop();
	}

	/**
	 * Mail server, two e-mail destinations and one trap destination entered and saved with OK: the
	 * command-line tool's alert listing shows each of them for array Finance. A malformed address is
	 * refused with the dialog's message. A contact text's long final line is stored rewrapped, whole.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void okStoresWhatTheToolLists() throws Exception
	{
		final AlertUIDialog dialog = openDialog("Finance");
		onEdt(new Runnable()
		{
			public void run()
			{
				mailServer(dialog, SINK, "monitor@example.com");
				find(dialog.getContentPane(), AlertUIMailServerPanel.class).get(0).m_SenderContactInformation
					.setText("Jane Operator\nStorage operations desk, second floor of building four, open at any hour");
				JTabbedPane tabs = find(dialog.getContentPane(), JTabbedPane.class).get(0);
				tabs.setSelectedIndex(2);
				AlertUIEmailPanel email = find(dialog.getContentPane(), AlertUIEmailPanel.class).get(0);
				// a malformed address is refused with the dialog's own message and adds no row
				int rows = find(email, JTable.class).get(0).getRowCount();
				type(email.m_EmailAddressTextField, "ops.example.com");
				email.m_EmailAddButton.doClick();
				assertEquals(rows, find(email, JTable.class).get(0).getRowCount());
				boolean refused = false;
				for (Window w : Window.getWindows())
				{
					if (w.isVisible() && w instanceof java.awt.Dialog
						&& ((java.awt.Dialog)w).getTitle().contains(SalsaResource.getString("ALERT_EMAIL_VALID_TITLE")))
					{
						refused = true;
						w.dispose();
					}
				}
				assertTrue(refused);
				for (String address : new String[] { "ops@example.com", "oncall@example.com" })
				{
					type(email.m_EmailAddressTextField, address);
					email.m_EmailAddButton.doClick();
				}
				tabs.setSelectedIndex(3);
				AlertUISNMPPanel snmp = find(dialog.getContentPane(), AlertUISNMPPanel.class).get(0);
				type(snmp.m_SNMPCommunityTextField, "opsnet");
				type(snmp.m_SNMPDestinationTextField, SINK);
				snmp.m_SNMPAddButton.doClick();
				button(dialog, Resource.getString("BUTTON_OK")).doClick();
			}
		});
		final ResourceBundle cli = ResourceBundle.getBundle("zaltevo/cli/CLIStrings");
		// the save runs in the background after the dialog closes
		String listing = "";
		for (long end = System.currentTimeMillis() + TIMEOUT; System.currentTimeMillis() < end && !listing.contains("opsnet," + SINK);)
		{
			Thread.sleep(500);
			listing = runTool(cli.getString("DISPLAY_ARG"), cli.getString("SHOW_ARG"));
		}
		assertTrue(listing, listing.contains("opsnet," + SINK));
		assertTrue(listing, listing.contains(SINK + " monitor@example.com"));
		assertTrue(listing, listing.contains("ops@example.com"));
		assertTrue(listing, listing.contains("oncall@example.com"));
		assertTrue(!dialog.isVisible());
		DataStore store = new DataStore(true, "emwdata_v04.bin", "emwback_v04.bin", null, false);
		assertEquals("Jane Operator\nStorage operations desk, second floor of building four, open at any\nhour\n",
			store.get("SMTPSenderContactKey"));
	}

	/**
	 * A destination switched to include the profile has no frequency yet, and OK stays off until
	 * one is picked, also after adding another destination has cleared the table's selection.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void unsetFrequencyKeepsOkOff() throws Exception
	{
		final AlertUIDialog dialog = openDialog("Finance");
		onEdt(new Runnable()
		{
			public void run()
			{
				mailServer(dialog, SINK, "monitor@example.com");
				find(dialog.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(2);
				AlertUIEmailPanel email = find(dialog.getContentPane(), AlertUIEmailPanel.class).get(0);
				type(email.m_EmailAddressTextField, "first@example.com");
				email.m_EmailAddButton.doClick();
				JTable table = find(email, JTable.class).get(0);
				table.setRowSelectionInterval(0, 0);
				table.setValueAt(Integer.valueOf(101), 0, 1);
				for (String address : new String[] { "second@example.com", "third@example.com" })
				{
					type(email.m_EmailAddressTextField, address);
					email.m_EmailAddButton.doClick();
				}
				assertEquals(-1, table.getSelectedRow());
				assertTrue(!button(dialog, Resource.getString("BUTTON_OK")).isEnabled());
			}
		});
		closeAll(dialog);
	}

	/**
	 * The e-mail tab's Test sends one message from the sender typed on the mail server tab to the
	 * selected destination, through the mail server typed there.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void testButtonMailsTheDestination() throws Exception
	{
		Wiser sink = Wiser.create(SMTPServer.port(AlertManager.SMTP_PORT).bindAddress(InetAddress.getByName(SINK)));
		sink.start();
		try
		{
			final AlertUIDialog dialog = openDialog("Finance");
			onEdt(new Runnable()
			{
				public void run()
				{
					mailServer(dialog, SINK, "tester@example.com");
					find(dialog.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(2);
					AlertUIEmailPanel email = find(dialog.getContentPane(), AlertUIEmailPanel.class).get(0);
					type(email.m_EmailAddressTextField, "check@example.com");
					email.m_EmailAddButton.doClick();
					JTable table = find(email, JTable.class).get(0);
					for (int i = 0; i < table.getRowCount(); i++)
					{
						if ("check@example.com".equals(String.valueOf(table.getValueAt(i, 0))))
							table.setRowSelectionInterval(i, i);
					}
					email.m_EmailValidateButton.doClick();
				}
			});
			final Wiser received = sink;
			waitFor(new Callable<Boolean>()
			{
				public Boolean call()
				{
					return received.getMessages().isEmpty() ? null : Boolean.TRUE;
				}
			});
			WiserMessage message = sink.getMessages().get(0);
			assertEquals("tester@example.com", message.getEnvelopeSender());
			assertEquals("check@example.com", message.getEnvelopeReceiver());
			assertTrue(new String(message.getData(), "US-ASCII").contains(Resource.getString("ALERT_TEST_MESSAGE")));
			closeAll(dialog);
		}
		finally
		{
			sink.stop();
		}
	}

	/**
	 * The SNMP tab's Test sends one trap datagram to the destination on the trap port, with the
	 * community typed on the tab.
	 * 
	 * @throws Exception on failure
	 */
	@Test
	public void testButtonSendsTrapToTheDestination() throws Exception
	{
		DatagramSocket receiver = new DatagramSocket(new InetSocketAddress(InetAddress.getByName(SINK), AlertManager.SNMP_PORT));
		try
		{
			receiver.setSoTimeout((int)TIMEOUT);
			final AlertUIDialog dialog = openDialog("Finance");
			onEdt(new Runnable()
			{
				public void run()
				{
					find(dialog.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(3);
					AlertUISNMPPanel snmp = find(dialog.getContentPane(), AlertUISNMPPanel.class).get(0);
					type(snmp.m_SNMPCommunityTextField, "trapcheck");
					type(snmp.m_SNMPDestinationTextField, SINK);
					snmp.m_SNMPValidateButton.doClick();
				}
			});
			DatagramPacket packet = new DatagramPacket(new byte[1500], 1500);
			receiver.receive(packet);
			assertEquals("trapcheck", community(Arrays.copyOf(packet.getData(), packet.getLength())));
			closeAll(dialog);
		}
		finally
		{
			receiver.close();
		}
	}

	/** Selects the array's row, chooses Edit > Configure Alerts and waits for the dialog. */
	private static AlertUIDialog openDialog(final String arrayName) throws Exception
	{
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// the window opens on its Setup tab; the devices are on the Devices tab
				find(s_Screen.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
				DeviceTable table = s_Screen.getDeviceView().getDeviceTable();
				for (int i = 0; i < table.getRowCount(); i++)
				{
					if (String.valueOf(table.getValueAt(i, table.convertColumnIndexToView(0))).endsWith(arrayName))
					{
						table.setRowSelectionInterval(i, i);
						return Boolean.TRUE;
					}
				}
				return null;
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
				// opening the menu brings its items up to date with the selection
				s_Screen.m_EditMenu.doClick();
				String text = Resource.getString("MENU_ITEM_ALERT_DESTINATIONS");
				for (int i = 0; i < s_Screen.m_EditMenu.getItemCount(); i++)
				{
					JMenuItem item = s_Screen.m_EditMenu.getItem(i);
					if (item != null && text.equals(item.getText()))
					{
						assertTrue(item.isEnabled());
						item.doClick();
						return;
					}
				}
				fail("no menu item " + text);
			}
		});
		return waitFor(new Callable<AlertUIDialog>()
		{
			public AlertUIDialog call()
			{
				for (Window w : Window.getWindows())
				{
					if (w instanceof AlertUIDialog && w.isVisible())
						return (AlertUIDialog)w;
				}
				return null;
			}
		});
	}

	/** Types the mail server and the sender on the mail server tab (call on the EDT). */
	private static void mailServer(AlertUIDialog dialog, String server, String sender)
	{
		AlertUIMailServerPanel panel = find(dialog.getContentPane(), AlertUIMailServerPanel.class).get(0);
		type(panel.getMailServerNameJTextField(), server);
		type(panel.getMailSenderAddressJTextField(), sender);
	}

	/** Puts the text in the field as typed: the field's key listeners see the last key released. */
	private static void type(JTextField field, String text)
	{
		field.requestFocusInWindow();
		field.setText(text);
		field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
			KeyEvent.VK_UNDEFINED, text.charAt(text.length() - 1)));
	}

	/** Closes every other window the test opened, then the dialog with Cancel. */
	private static void closeAll(final AlertUIDialog dialog) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				for (Window w : Window.getWindows())
				{
					if (w.isVisible() && w != dialog && w != s_Screen)
						w.dispose();
				}
				button(dialog, Resource.getString("BUTTON_CANCEL")).doClick();
			}
		});
	}

	/** The community of an SNMP message: its second element, an OCTET STRING. */
	private static String community(byte[] message) throws Exception
	{
		int[] at = { 0 };
		assertEquals(0x30, message[at[0]++] & 0xff);
		length(message, at);
		assertEquals(0x02, message[at[0]++] & 0xff);
		int n = length(message, at);
		at[0] += n;
		assertEquals(0x04, message[at[0]++] & 0xff);
		n = length(message, at);
		return new String(message, at[0], n, "US-ASCII");
	}

	/** Reads a BER length at at[0] and moves past it. */
	private static int length(byte[] message, int[] at)
	{
		int first = message[at[0]++] & 0xff;
		if (first < 0x80)
			return first;
		int value = 0;
		for (int i = 0; i < (first & 0x7f); i++)
			value = (value << 8) | (message[at[0]++] & 0xff);
		return value;
	}

	/** Runs the command-line tool in its own process on the test's data directory. */
	private static String runTool(String... args) throws Exception
	{
		return WindowTestSupport.runProgram(s_DataDirectory, 60, Collections.<String>emptyList(), "zaltevo.cli.CommandLineInterface", args).output;
	}

	/** Polls until the callable gives a non-null value, at most TIMEOUT milliseconds. */
	private static <T> T waitFor(final Callable<T> condition) throws Exception
	{
		return WindowTestSupport.waitFor(condition, TIMEOUT);
	}
}
