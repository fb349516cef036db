/*
 * Drives one shared MainScreen through its menus, its popup, its keys and the Setup tab the way a
 * user would. Each job's effect is checked in ArrayStandIn's state (command("show")), in the
 * device tree, and in the files of the temporary data directory. startWindow sets up the window,
 * ArrayStandIn and the discovery targets once, and stopStandIn undoes them; devicesTab disposes
 * leftover dialogs and selects the Devices tab before each test. addOutOfBand and addInBand reuse
 * devices already in the tree, so a test works whether or not an earlier one added them. Steps
 * that raise a dialog are posted with later and the dialog is then found with visible, steps that
 * finish at once use onEdt, and every wait goes through waitFor with screen() for context.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static zaltevo.dmv.WindowTestSupport.button;
import static zaltevo.dmv.WindowTestSupport.find;
import static zaltevo.dmv.WindowTestSupport.later;
import static zaltevo.dmv.WindowTestSupport.menuItem;
import static zaltevo.dmv.WindowTestSupport.onEdt;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.scriptframe.ScriptEngineJFrame;
import zaltevo.standin.ArrayStandIn;
import zaltevo.v1084api04.sam.main.ManagementWindowStandIn;
import zaltevo.v1084api04.shared.MessageBox;
import zaltevo.v1084api04.shared.PMJFileChooser;
import zaltevo.v1084api04.shared.RenameStorageArrayContentPanel;
import zaltevo.v1084api04.shared.SharedResource;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Edit and Tools jobs of the management window on arrays, driven through the window's own menus,
 * keys and Setup tab against the array stand-in on its own loopback addresses (127.0.15.x): add
 * in-band and unidentified devices, remove an array (refused while its management window is open)
 * and a management connection, rename, comment, automatic discovery, rescan, refresh, locate,
 * load configuration and manage. Adding out-of-band by controller address is in MainWindowTest.
 */
public class EditJobsWindowTest
{
	/**
	 * Default bound in milliseconds for every wait in this class, unless a call passes its own.
	 */
	private static final long	TIMEOUT		= 30000;
	/**
	 * Address prefix shared by the arrays that ArrayStandIn serves; the tests append the last
	 * part.
	 */
	private static final String	NET			= "127.0.15.";

	private static MainScreen	s_Screen;
	private static File			s_DataDir;
	/**
	 * Broadcast targets that were in force before startWindow; stopStandIn puts them back.
	 */
	private static String		s_OldTargets;

	/**
	 * Starts the stand-in and the window on a fresh data directory.
	 */
	@BeforeClass
	public static void startWindow() throws Exception
	{
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		s_DataDir = Files.createTempDirectory("editjobs").toFile();
		System.setProperty("zaltevo.datadir", s_DataDir.getAbsolutePath());
		Properties moved = WindowTestSupport.arrays(NET);
		// the host agent also fronts array A, which then has an in-band and an out-of-band connection
		moved.setProperty("agent.H.arrays", moved.getProperty("agent.H.arrays") + ",A");
		s_OldTargets = WindowTestSupport.setBroadcastTargets(NET + "1-8");
		ArrayStandIn.start(moved);
		s_Screen = WindowTestSupport.startWindow(null, TIMEOUT);
	}

	/**
	 * Stops the stand-in and restores the discovery targets.
	 */
	@AfterClass
	public static void stopStandIn()
	{
		ArrayStandIn.stop();
		WindowTestSupport.restoreBroadcastTargets(s_OldTargets);
	}

	/**
	 * Each job starts on the Devices tab with no dialog left open.
	 */
	@Before
	public void devicesTab() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				// A test that failed midway can leave a box open; disposing it here keeps the next
				// test's visible or dialogSaying from finding it.
				for (Window w : Window.getWindows())
				{
					if (w != s_Screen && w.isVisible() && !(w instanceof ManagementWindowStandIn))
						w.dispose();
				}
				tabs().setSelectedIndex(MainScreen.DEVICES_TAB_INDEX);
			}
		});
	}

	/**
	 * Setup tab > Add Storage Arrays > Manual opens Add. Add with an empty entry shows the dialog's message; an address that does not resolve
	 * reports it in the status line.
	 */
	@Test
	public void addWithEmptyOrUnknownAddressTellsTheUser() throws Exception
	{
		final TALPAddArraysDialog choice = openSetupAddArrays();
		onEdt(new Runnable()
		{
			public void run()
			{
				for (JRadioButton b : find(choice, JRadioButton.class))
				{
					if (b.getText().equals(Resource.getString("MANUAL")))
						b.doClick();
				}
				button(choice, Resource.getString("BUTTON_OK")).doClick();
			}
		});
		final AddDeviceUI add = visible(AddDeviceUI.class);
		// Posted with later; the box that the empty Add raises is then found from the test thread
		// by visible.
		later(new Runnable()
		{
			public void run()
			{
				button(add, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		MessageBox box = visible(MessageBox.class);
		assertTrue(text(box).contains(Resource.getString("MESSAGE_ADD_NO_CONTROLLER")));
		close(box);
		onEdt(new Runnable()
		{
			public void run()
			{
				// A name under the reserved .invalid top-level domain never resolves, so the
				// unknown-host status is certain.
				fields(add).get(0).setText("no-such-host.invalid");
				button(add, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		// The expected line is the resource pattern with the name filled in at {0}.
		final String expected = java.text.MessageFormat.format(Resource.getString("ADD_STATUS_UNKNOWN_HOST"),
			new Object[] { "no-such-host.invalid" });
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return text(add).contains(expected) ? Boolean.TRUE : null;
			}
		});
		close(add);
	}

	/**
	 * Add in-band by a host agent's address adds the host and the array it fronts.
	 */
	@Test
	public void addInBandByHost() throws Exception
	{
		addInBand();
		assertNotNull(treeNode("Engineering"));
		assertTrue(treeNode("Engineering").getParent() != null);
	}

	/**
	 * Add at an address where nothing answers, confirmed, adds an unidentified device.
	 */
	@Test
	public void addUnidentifiedWhenNothingAnswers() throws Exception
	{
		final AddDeviceUI add = openAdd();
		onEdt(new Runnable()
		{
			public void run()
			{
				// The address ending in 99 is one where nothing answers, so Add asks whether to
				// add an unidentified device, and the box names that address.
				fields(add).get(0).setText(NET + "99");
				button(add, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		MessageBox box = visible(MessageBox.class);
		assertTrue(text(box).contains(NET + "99"));
		answer(box, "BUTTON_YES");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The unidentified device's node is named by its address.
				return findNode(NET + "99") != null ? Boolean.TRUE : null;
			}
		});
		close(add);
	}

	/**
	 * Edit > Rename sets the array's label on the array; the tree shows the new name.
	 */
	@Test
	public void renameChangesTheLabelOnTheArrayAndInTheTree() throws Exception
	{
		addOutOfBand("Backup", NET + "4");
		select("Backup");
		later(new Runnable()
		{
			public void run()
			{
				click(s_Screen.m_EditMenu, Resource.getString("MENU_ITEM_RENAME"));
			}
		});
		// The rename dialog is found through the panel it contains.
		final Window dialog = windowWith(RenameStorageArrayContentPanel.class);
		onEdt(new Runnable()
		{
			public void run()
			{
				JTextField name = find(dialog, JTextField.class).get(0);
				name.setText("Vault");
				button(dialog, SharedResource.getString("BUTTON_OK")).doClick();
			}
		});
		// The rename must be confirmed in a MessageBox before it is sent to the array.
		MessageBox confirm = visible(MessageBox.class);
		answer(confirm, "BUTTON_YES");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// The new label must first reach the array's state in ArrayStandIn; the tree is
				// checked only after that.
				return ArrayStandIn.command("show").contains("label=Vault") ? Boolean.TRUE : null;
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return treeNode("Vault") != null ? Boolean.TRUE : null;
			}
		});
	}

	/**
	 * Edit > Comment sets the array's comment, shown in the table and written to the data store.
	 */
	@Test
	public void commentIsShownAndWrittenToTheDataStore() throws Exception
	{
		final String name = addOutOfBand("Finance", NET + "2", NET + "3");
		select(name);
		later(new Runnable()
		{
			public void run()
			{
				click(s_Screen.m_EditMenu, Resource.getString("MENU_ITEM_COMMENT"));
			}
		});
		final EditCommentDialog dialog = visible(EditCommentDialog.class);
		onEdt(new Runnable()
		{
			public void run()
			{
				JTextComponent field = find(dialog, JTextComponent.class).get(0);
				field.setText("Rack 7 row B");
				button(dialog, SalsaResource.getString("BUTTON_OK")).doClick();
			}
		});
		// The description is already on the domain node when the EDT task returns; the data store
		// file is written later, so it is polled.
		assertEquals("Rack 7 row B", findNode(name).getDescription());
		waitFor(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return storeHolds("Rack 7 row B") ? Boolean.TRUE : null;
			}
		});
	}

	/**
	 * Locate from the array's popup menu (right click in the tree) starts the array's
	 * identification; closing the box stops it.
	 */
	@Test
	public void locateStartsAndStopsIdentification() throws Exception
	{
		final String name = addOutOfBand("Finance", NET + "2", NET + "3");
		later(new Runnable()
		{
			public void run()
			{
				DeviceTree tree = s_Screen.getDeviceView().getDeviceTree();
				TreePath path = new TreePath(treeNode(name).getPath());
				tree.scrollPathToVisible(path);
				java.awt.Rectangle r = tree.getPathBounds(path);
				// A right-button press with popupTrigger true, 5 pixels into the node's bounds and
				// centred vertically, opens the array's popup as a real right click would.
				tree.dispatchEvent(new java.awt.event.MouseEvent(tree, java.awt.event.MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 5, r.y + r.height / 2, 1, true,
					java.awt.event.MouseEvent.BUTTON3));
				javax.swing.JPopupMenu popup = s_Screen.m_StorageArrayPopup.getPopupMenu();
				assertTrue(popup.isVisible());
				for (Component c : popup.getComponents())
				{
					if (c instanceof JMenuItem && SalsaResource.getString("MENU_ITEM_LOCATE").equals(((JMenuItem)c).getText()))
					{
						// The popup is hidden before the item is clicked, as choosing an item from
						// an open popup would do.
						popup.setVisible(false);
						((JMenuItem)c).doClick();
						return;
					}
				}
				throw new AssertionError("no Locate in the popup");
			}
		});
		MessageBox box = visible(MessageBox.class);
		// Identification must already be running while the Locate box is showing.
		assertTrue(ArrayStandIn.command("show").contains("identifying=array"));
		answer(box, "BUTTON_OK");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// After the box is closed, identification must stop.
				return ArrayStandIn.command("show").contains("identifying=array") ? null : Boolean.TRUE;
			}
		});
	}

	/**
	 * Enter on the tree opens the array's management window; Remove is refused while it is open (the
	 * refusal brings it up again) and removes the array, from the tree and the data store, once it
	 * is closed.
	 */
	@Test
	public void manageThenRemoveRefusedWhileOpenThenRemoved() throws Exception
	{
		final String name = addOutOfBand("Finance", NET + "2", NET + "3");
		select(name);
		onEdt(new Runnable()
		{
			public void run()
			{
				// press runs the tree's own Enter key binding, so the real key action is exercised
				// rather than a menu item.
				press(s_Screen.getDeviceView().getDeviceTree(), KeyEvent.VK_ENTER);
			}
		});
		final ManagementWindowStandIn amw = visible(ManagementWindowStandIn.class);
		assertTrue(amw.getTitle().contains(name));
		select(name);
		removeStorageArray();
		// The refusal is found as the window whose text contains the array's name.
		Window refused = dialogSaying(name);
		close(amw);
		// OK brings the management windows it named up again; close that one too
		answer(refused, "BUTTON_OK");
		close(visible(ManagementWindowStandIn.class));
		// The refused remove left the array in the tree.
		assertNotNull(findNode(name));
		select(name);
		removeStorageArray();
		MessageBox confirm = visible(MessageBox.class);
		answer(confirm, "BUTTON_YES");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return findNode(name) == null ? Boolean.TRUE : null;
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// The data store file must no longer contain the array's name.
				return storeHolds(name) ? null : Boolean.TRUE;
			}
		});
	}

	/**
	 * Edit > Remove > Management Connection removes the selected one of the array's two
	 * connections (in-band through the host agent, out-of-band through its controllers); the array
	 * stays, managed through the other.
	 */
	@Test
	public void removeOneManagementConnection() throws Exception
	{
		addInBand();
		final String name = "Finance";
		// With a null label the add always runs and waits only for the Added status, giving
		// Finance a second connection next to the in-band one.
		addOutOfBand(null, NET + "2", NET + "3");
		select(name);
		later(new Runnable()
		{
			public void run()
			{
				s_Screen.m_EditMenu.setPopupMenuVisible(true);
				JMenu remove = (JMenu)menuItem(s_Screen.m_EditMenu, Resource.getString("MENU_ITEM_REMOVE"));
				click(remove, Resource.getString("MENU_ITEM_REMOVE_MANAGEMENT_CONNECTION"));
				s_Screen.m_EditMenu.setPopupMenuVisible(false);
			}
		});
		final Window dialog = windowWith(ManagementConnectionsDialogPanel.class);
		final JTable table = find(dialog, JTable.class).get(0);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Both connections must be listed before row 1 can be picked.
				return table.getRowCount() == 2 ? Boolean.TRUE : null;
			}
		});
		onEdt(new Runnable()
		{
			public void run()
			{
				// Removes the second of the two listed connections.
				table.setRowSelectionInterval(1, 1);
				button(dialog, Resource.getString("MENU_ITEM_REMOVE")).doClick();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// One connection is left, and the array is still shown by two tree nodes.
				return table.getRowCount() == 1 && countNodes(name) == 2 ? Boolean.TRUE : null;
			}
		});
		close(dialog);
	}

	/**
	 * Tools > Refresh of an array that stopped answering reads it again and, as it is still
	 * unresponsive, says so; once it answers again, Refresh shows no error.
	 */
	@Test
	public void refreshReadsTheUnresponsiveArrayAgain() throws Exception
	{
		final String name = addOutOfBand("Backup", NET + "4");
		// The array's only controller stops answering; the test waits until the node reports
		// status 4 before it refreshes.
		ArrayStandIn.command("down " + NET + "4");
		try
		{
			waitFor(new Callable<Boolean>()
			{
				public Boolean call()
				{
					return findNode(name).getStatus() == 4 ? Boolean.TRUE : null;
				}
			});
			refresh(name);
			MessageBox error = visible(MessageBox.class);
			// The refresh error must include the resource's cached-data text.
			assertTrue(text(error).contains(SharedResource.getString("TEXT_REFRESH_ERROR_CACHED")));
			answer(error, "BUTTON_OK");
		}
		finally
		{
			// Brought back up in finally, so a failure here does not leave the array down for
			// later tests.
			ArrayStandIn.command("up " + NET + "4");
		}
		refresh(name);
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return findNode(name).getStatus() != 4 ? Boolean.TRUE : null;
			}
		});
		// The one-second pause gives any late error box time to appear before the test checks that
		// none did.
		Thread.sleep(1000);
		assertFalse(anyVisible(MessageBox.class));
	}

	/**
	 * Tools > Rescan of a host agent asks it again for its arrays; the status line reports it.
	 */
	@Test
	public void rescanAsksTheHostAgain() throws Exception
	{
		addInBand();
		final String host = hostName();
		later(new Runnable()
		{
			public void run()
			{
				// Selection and menu click run in one EDT task, so no other event runs between
				// them.
				selectNow(host);
				click(s_Screen.m_ToolsMenu, Resource.getString("MENU_ITEM_RESCAN"));
			}
		});
		final String done = java.text.MessageFormat.format(Resource.getString("GUI_RESCAN_DONE"), new Object[] { host });
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Done once the status line shows the rescan text for this host and the
				// long-running operation is no longer 2.
				return done.equals(s_Screen.getProgressLabel().getText()) && s_Screen.getLongRunningOperation() != 2
					? Boolean.TRUE : null;
			}
		});
	}

	/**
	 * Edit > Remove of a host agent removes it and the array only it fronts, from the tree and the
	 * data store; the array it shares with an out-of-band connection stays.
	 */
	@Test
	public void removeHostRemovesTheArraysOnlyItFronts() throws Exception
	{
		// Finance is added out-of-band first, so it must survive the host's removal while
		// Engineering must go.
		addOutOfBand("Finance", NET + "2", NET + "3");
		addInBand();
		final String host = hostName();
		select(host);
		removeStorageArray();
		answer(visible(MessageBox.class), "BUTTON_YES");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				return findNode(host) == null && findNode("Engineering") == null && !storeHolds("Engineering")
					? Boolean.TRUE : null;
			}
		});
		assertNotNull(findNode("Finance"));
	}

	/**
	 * Tools > Load Configuration: cancelling the file chooser opens nothing; a configuration saved
	 * by the command-line tool's script comes up in the script window in script-view mode, and
	 * executing it sets the array's label back.
	 */
	@Test
	public void loadConfigurationRestoresTheSavedLabel() throws Exception
	{
		addOutOfBand("Finance", NET + "2", NET + "3");
		File saved = new File(s_DataDir, "finance.cfg");
		// The tool runs in its own process on the same data directory and saves Finance's
		// configuration to a file there; it must exit with 0.
		WindowTestSupport.ProgramRun tool = WindowTestSupport.runProgram(s_DataDir, 60, java.util.Collections.<String>emptyList(),
			"zaltevo.cli.CommandLineInterface", "-name", "Finance", "-cmd",
			"save storageArray configuration file=\"" + saved.getPath() + "\";");
		assertEquals(tool.output, 0, tool.exitCode);

		select("Finance");
		final PMJFileChooser cancelled = loadConfiguration();
		onEdt(new Runnable()
		{
			public void run()
			{
				// Cancelling first shows that no script window opens without a chosen file.
				cancelled.getPMJFileChooser().cancelSelection();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return cancelled.isVisible() ? null : Boolean.TRUE;
			}
		});
		assertFalse(anyVisible(ScriptEngineJFrame.class));

		// Changing array A's label gives the saved configuration something to restore.
		ArrayStandIn.command("label A Changed");
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// The tree must show the new label before the array can be selected by that name.
				return findNode("Changed") != null ? Boolean.TRUE : null;
			}
		});
		select("Changed");
		final PMJFileChooser chooser = loadConfiguration();
		final File file = saved;
		onEdt(new Runnable()
		{
			public void run()
			{
				chooser.getPMJFileChooser().setSelectedFile(file);
				chooser.getPMJFileChooser().approveSelection();
			}
		});
		final ScriptEngineJFrame view = visible(ScriptEngineJFrame.class);
		assertFalse(view.isScriptEngineFrame());
		assertTrue(view.getTitle(), view.getTitle().contains("finance.cfg"));
		later(new Runnable()
		{
			public void run()
			{
				// Clicks item 1 of menu 2 by position, so reordering that menu bar breaks this
				// step; the click is posted with later.
				view.getJMenuBar().getMenu(2).getItem(1).doClick();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call() throws Exception
			{
				// The label from the saved file shows up again in ArrayStandIn's state.
				return ArrayStandIn.command("show").contains("label=Finance") ? Boolean.TRUE : null;
			}
		});
		close(view);
	}

	/**
	 * Setup tab > Add Storage Arrays > Automatic starts automatic discovery: the window is busy
	 * (operation 1) while it runs, and the arrays that answer the probe come into the tree.
	 */
	@Test
	public void setupTabAutomaticDiscoveryFindsTheArrays() throws Exception
	{
		final TALPAddArraysDialog dialog = openSetupAddArrays();
		onEdt(new Runnable()
		{
			public void run()
			{
				for (JRadioButton b : find(dialog, JRadioButton.class))
				{
					if (b.getText().equals(Resource.getString("AUTOMATIC")))
						b.doClick();
				}
				button(dialog, Resource.getString("BUTTON_OK")).doClick();
			}
		});
		MessageBox confirm = visible(MessageBox.class);
		answer(confirm, "BUTTON_YES");
		// Checked right after the confirmation box closes: discovery must already be the
		// long-running operation, and screen() is the failure message.
		assertEquals(screen(), ToolsMenuHandler.OPERATION_AUTO_DISCOVERY, s_Screen.getLongRunningOperation());
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return findNode("Backup") != null && findNode("Engineering") != null
					&& s_Screen.getLongRunningOperation() != ToolsMenuHandler.OPERATION_AUTO_DISCOVERY ? Boolean.TRUE : null;
			}
		}, 120000);
	}

	/**
	 * Setup tab > Inherit System Settings: the choice is kept in the preference store.
	 */
	@Test
	public void setupTabInheritSystemSettingsIsKept() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				tabs().setSelectedIndex(MainScreen.SETUP_TAB_INDEX);
			}
		});
		later(new Runnable()
		{
			public void run()
			{
				TALPEMWPanel setup = find(s_Screen.getContentPane(), TALPEMWPanel.class).get(0);
				button(setup, Resource.getString("TALP_TASK_INHERIT_SETTINGS")).doClick();
			}
		});
		final Window dialog = windowWith(InheritSystemThemeDialogPanel.class);
		// Read before the toggle; after OK the value must be the opposite, with null counted as
		// false, so null becomes true.
		final Object before = zaltevo.shared.PreferenceStore.getInstance().get(zaltevo.shared.PreferenceStore.EMW_INHERIT_SYSTEM_SETTINGS_KEY);
		onEdt(new Runnable()
		{
			public void run()
			{
				find(dialog, javax.swing.JCheckBox.class).get(0).doClick();
				button(dialog, Resource.getString("BUTTON_OK")).doClick();
			}
		});
		assertEquals(Boolean.valueOf(!Boolean.TRUE.equals(before)),
			zaltevo.shared.PreferenceStore.getInstance().get(zaltevo.shared.PreferenceStore.EMW_INHERIT_SYSTEM_SETTINGS_KEY));
		// The key must then be found in the preference file pref_01.bin in the data directory.
		assertTrue(storeHolds("pref_01.bin", zaltevo.shared.PreferenceStore.EMW_INHERIT_SYSTEM_SETTINGS_KEY));
	}

	/**
	 * A controller lockdown reported by the array while its management window is open: the main
	 * window tells the user, and closing the box shuts the old connection (and its window) down.
	 */
	@Test
	public void lockdownWhileManagedTellsTheUserAndClosesTheWindow() throws Exception
	{
		final String name = addOutOfBand("Finance", NET + "2", NET + "3");
		select(name);
		later(new Runnable()
		{
			public void run()
			{
				click(s_Screen.m_ToolsMenu, Resource.getString("MENU_ITEM_MANAGE"));
			}
		});
		final ManagementWindowStandIn amw = visible(ManagementWindowStandIn.class);
		// Lockdown is switched off in finally so later tests can still manage the array.
		ArrayStandIn.command("lockdown A on");
		try
		{
			// The expected text is the resource pattern with the array's name filled in.
			String said = java.text.MessageFormat.format(SalsaResource.getString("MESSAGE_CONTROLLER_IN_LOCKDOWN"),
				new Object[] { name });
			Window box = dialogSaying(said);
			answer(box, "BUTTON_OK");
			waitFor(new Callable<Boolean>()
			{
				public Boolean call()
				{
					// isDisplayable turns false once the management window is disposed, which is
					// how the closed connection shows.
					return amw.isDisplayable() ? null : Boolean.TRUE;
				}
			});
		}
		finally
		{
			ArrayStandIn.command("lockdown A off");
		}
	}

	/**
	 * When the data store cannot be written as an array's new label arrives, the main window shows
	 * the data store write error (MainLogListener).
	 */
	@Test
	public void dataStoreWriteErrorIsShown() throws Exception
	{
		final String name = addOutOfBand("Backup", NET + "4");
		// the array's monitor reports the new label
		ArrayStandIn.command("label B Shelf");
		// The window must have taken the first label change before the data store file is
		// replaced.
		waitFor(new Callable<String>()
		{
			public String call() throws Exception
			{
				return findNode("Shelf") != null ? "Shelf" : null;
			}
		});
		File store = new File(s_DataDir, "emwdata_v04.bin");
		File saved = new File(s_DataDir, "emwdata_v04.saved");
		// The real data store file is moved aside here and put back in finally.
		assertTrue(store.renameTo(saved));
		// a directory that is not empty in the file's place: no write can replace it
		assertTrue(store.mkdir());
		File inside = new File(store, "inside");
		assertTrue(inside.createNewFile());
		try
		{
			// Setting the label back makes the window write the data store, which now fails; the
			// error box names the store's file.
			ArrayStandIn.command("label B " + name);
			Window box = dialogSaying(DmvDataStore.getFileName());
			answer(box, "BUTTON_OK");
		}
		finally
		{
			// The directory can be deleted only after it is empty, hence the order; then the saved
			// file goes back and the label is set once more.
			assertTrue(inside.delete() && store.delete());
			assertTrue(saved.renameTo(store));
			ArrayStandIn.command("label B " + name);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** What the window shows: the tree's nodes and the texts of the showing windows. */
	private static String screen() throws Exception
	{
		// Built on the EDT because it walks the tree and reads Swing components;
		// getSelectedNodes()[0] needs at least one selected node.
		final StringBuilder b = new StringBuilder();
		onEdt(new Runnable()
		{
			public void run()
			{
				Enumeration e = root().breadthFirstEnumeration();
				while (e.hasMoreElements())
				{
					DeviceNode n = (DeviceNode)e.nextElement();
					// Each node is written as type:name(class), or as type:- when it has no domain
					// node.
					b.append(n.getType()).append(':').append(n.getDomainNode() == null ? "-" : n.getDomainNode().getName()
						+ "(" + n.getDomainNode().getClass().getSimpleName() + ")").append(' ');
				}
				for (Window w : Window.getWindows())
				{
					if (w.isVisible() && w != s_Screen)
						b.append("\n[").append(w.getClass().getSimpleName()).append("] ").append(text(w).replace('\n', '|'));
				}
				b.append("\nprogress: ").append(s_Screen.getProgressLabel().getText());
				DeviceNode selected = s_Screen.getDeviceView().getSelectedNodes()[0];
				b.append("\nselected: ").append(selected.getDomainNode() == null ? "-" : selected.getDomainNode().getName())
					.append(" in ").append(s_Screen.getDeviceView().getSelectedComponent().getClass().getSimpleName())
					.append(" op ").append(s_Screen.getLongRunningOperation());
			}
		});
		return b.toString();
	}

	/** Setup tab > Add Storage Arrays. */
	private static TALPAddArraysDialog openSetupAddArrays() throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				tabs().setSelectedIndex(MainScreen.SETUP_TAB_INDEX);
			}
		});
		later(new Runnable()
		{
			public void run()
			{
				TALPEMWPanel setup = find(s_Screen.getContentPane(), TALPEMWPanel.class).get(0);
				button(setup, Resource.getString("TALP_TASK_ADD_ARRAYS")).doClick();
			}
		});
		return visible(TALPAddArraysDialog.class);
	}

	/** Tools > Load Configuration on the selected array; returns the file chooser it shows. */
	private static PMJFileChooser loadConfiguration() throws Exception
	{
		later(new Runnable()
		{
			public void run()
			{
				click(s_Screen.m_ToolsMenu, Resource.getString("MENU_ITEM_LOAD_CONFIG"));
			}
		});
		return visible(PMJFileChooser.class);
	}

	private static void refresh(String name) throws Exception
	{
		select(name);
		later(new Runnable()
		{
			public void run()
			{
				click(s_Screen.m_ToolsMenu, Resource.getString("MENU_ITEM_REFRESH"));
			}
		});
		// Refresh asks for confirmation first; YES starts it.
		answer(visible(MessageBox.class), "BUTTON_YES");
	}

	/** The name of the host agent in the tree (any thread). */
	private static String hostName() throws Exception
	{
		final AtomicReference<String> name = new AtomicReference<String>();
		onEdt(new Runnable()
		{
			public void run()
			{
				Enumeration e = root().breadthFirstEnumeration();
				while (e.hasMoreElements())
				{
					DeviceNode n = (DeviceNode)e.nextElement();
					// The name of the last node of type 1 in breadth-first order is the one
					// returned.
					if (n.getType() == 1)
						name.set(n.getDomainNode().getName());
				}
			}
		});
		assertNotNull(name.get());
		return name.get();
	}

	/** How many tree nodes show the named device (one under each organizer that holds it). */
	private static int countNodes(String name)
	{
		// Counts every node whose domain node has the name, walking the whole tree from the root.
		int count = 0;
		Enumeration e = root().breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DeviceNode n = (DeviceNode)e.nextElement();
			if (n.getDomainNode() != null && name.equals(n.getDomainNode().getName()))
				count++;
		}
		return count;
	}

	/** True when the data store file holds the text. */
	private static boolean storeHolds(String text) throws Exception
	{
		return storeHolds("emwdata_v04.bin", text);
	}

	/** True when the file of the data directory holds the text. */
	private static boolean storeHolds(String file, String text) throws Exception
	{
		File store = new File(s_DataDir, file);
		// ISO-8859-1 maps each byte to exactly one char, so the binary file can be searched for
		// ASCII text without decoding errors.
		return store.exists() && new String(Files.readAllBytes(store.toPath()), StandardCharsets.ISO_8859_1).contains(text);
	}

	private static void removeStorageArray()
	{
		later(new Runnable()
		{
			public void run()
			{
				// The Edit menu is opened first, so Remove's enabled state follows the current
				// selection before it is checked.
				s_Screen.m_EditMenu.setPopupMenuVisible(true);
				JMenu remove = (JMenu)menuItem(s_Screen.m_EditMenu, Resource.getString("MENU_ITEM_REMOVE"));
				assertTrue(remove.isEnabled());
				click(remove, Resource.getString("MENU_ITEM_REMOVE_STORAGE_ARRAY"));
				s_Screen.m_EditMenu.setPopupMenuVisible(false);
			}
		});
	}

	/** Adds the host agent (in-band) unless its array is already in the tree. */
	private static void addInBand() throws Exception
	{
		// Skipped when Engineering is already in the tree, so repeated calls across tests never
		// add the host twice.
		if (findNode("Engineering") != null)
			return;
		final AddDeviceUI add = openAdd();
		onEdt(new Runnable()
		{
			public void run()
			{
				// Radio button 1 switches Add to in-band, and text field 2 takes the host's
				// address.
				find(add, JRadioButton.class).get(1).doClick();
				fields(add).get(2).setText(NET + "1");
				button(add, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return treeNode("Engineering") != null ? Boolean.TRUE : null;
			}
		});
		close(add);
	}

	/**
	 * Adds an array by its controllers' addresses (Controller A, and B when given) unless it is
	 * already in the tree; returns its name.
	 */
	private static String addOutOfBand(final String label, final String... addresses) throws Exception
	{
		// With a label the add is skipped when that array is already present; with null it always
		// runs.
		if (label != null && findNode(label) != null)
			return label;
		final AddDeviceUI add = openAdd();
		onEdt(new Runnable()
		{
			public void run()
			{
				// Address i goes into text field i: field 0 for Controller A, field 1 for B.
				for (int i = 0; i < addresses.length; i++)
					fields(add).get(i).setText(addresses[i]);
				button(add, Resource.getString("BUTTON_ADD")).doClick();
			}
		});
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				// Done when the labelled node exists (if there is a label), Add is enabled again,
				// and the Added status is shown. The status is matched only on the resource text
				// before {0}, because replaceAll cuts from {0} to the end, so a pattern "X {0} Y"
				// becomes "X ".
				return (label == null || treeNode(label) != null) && button(add, Resource.getString("BUTTON_ADD")).isEnabled()
					&& text(add).contains(Resource.getString("ADD_STATUS_ADDED").replaceAll("\\{0\\}.*", ""))
					? Boolean.TRUE : null;
			}
		});
		close(add);
		return label;
	}

	private static AddDeviceUI openAdd() throws Exception
	{
		later(new Runnable()
		{
			public void run()
			{
				click(s_Screen.m_EditMenu, Resource.getString("MENU_ITEM_ADD"));
			}
		});
		return visible(AddDeviceUI.class);
	}

	/** The domain node of the given name in the tree, or null (any thread). */
	private static DomainNode findNode(final String name)
	{
		final AtomicReference<DomainNode> found = new AtomicReference<DomainNode>();
		Runnable r = new Runnable()
		{
			public void run()
			{
				DeviceNode n = treeNode(name);
				found.set(n == null ? null : n.getDomainNode());
			}
		};
		// Runs directly when already on the EDT, since invokeAndWait throws an Error there;
		// otherwise the caller waits for the EDT to run it.
		if (SwingUtilities.isEventDispatchThread())
			r.run();
		else
		{
			try
			{
				SwingUtilities.invokeAndWait(r);
			}
			catch (Exception e)
			{
				// Checked exceptions from invokeAndWait are rethrown unchecked, so callers inside
				// Callables need no throws clause.
				throw new RuntimeException(e);
			}
		}
		return found.get();
	}

	/** The tree node whose domain node has the name (call on the EDT). */
	private static DeviceNode treeNode(String name)
	{
		Enumeration e = root().breadthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DeviceNode n = (DeviceNode)e.nextElement();
			if (n.getDomainNode() != null && name.equals(n.getDomainNode().getName()))
				return n;
		}
		return null;
	}

	private static DeviceNode root()
	{
		return (DeviceNode)s_Screen.getDeviceModel().getDeviceTreeModel().getRoot();
	}

	/** Selects the named node in the tree, which then holds the selection. */
	private static void select(final String name) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				selectNow(name);
			}
		});
	}

	/** Selects the named node in the tree (call on the EDT). */
	private static void selectNow(String name)
	{
		DeviceNode n = treeNode(name);
		assertNotNull("no node " + name, n);
		DeviceTree tree = s_Screen.getDeviceView().getDeviceTree();
		TreePath path = new TreePath(n.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}

	private static JTabbedPane tabs()
	{
		return find(s_Screen.getContentPane(), JTabbedPane.class).get(0);
	}

	private static void press(JComponent c, int key)
	{
		KeyStroke stroke = KeyStroke.getKeyStroke(key, 0);
		// The binding is looked up in the focused map first, then in the ancestor map;
		// notifyAction returns false when the action is missing or disabled, which fails the
		// assertion.
		Object name = c.getInputMap(JComponent.WHEN_FOCUSED).get(stroke);
		if (name == null)
			name = c.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(stroke);
		assertNotNull("no binding for " + stroke, name);
		Action action = c.getActionMap().get(name);
		assertTrue(SwingUtilities.notifyAction(action, stroke, new KeyEvent(c, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, key, KeyEvent.CHAR_UNDEFINED), c, 0));
	}

	private static List<JTextField> fields(Window w)
	{
		return find(w, JTextField.class);
	}

	/** Presses the box's button with the shared label key. */
	private static void answer(final Window box, final String key) throws Exception
	{
		later(new Runnable()
		{
			public void run()
			{
				// The label is looked up in SharedResource, so the key must be a shared one such
				// as BUTTON_YES.
				button(box, SharedResource.getString(key)).doClick();
			}
		});
		// Waits until the box is hidden, so the next step sees the effect of the answer.
		waitFor(new Callable<Boolean>()
		{
			public Boolean call()
			{
				return box.isVisible() ? null : Boolean.TRUE;
			}
		});
	}

	private static void close(final Window w) throws Exception
	{
		onEdt(new Runnable()
		{
			public void run()
			{
				w.dispose();
			}
		});
	}

	/** All label, text and button texts of a window (call on the EDT). */
	private static String text(Window w)
	{
		StringBuilder b = new StringBuilder();
		// Only labels, text components and buttons add their text, one per line; other components
		// are ignored.
		for (Component c : find(w, Component.class))
		{
			if (c instanceof javax.swing.JLabel)
				b.append(((javax.swing.JLabel)c).getText()).append('\n');
			else if (c instanceof JTextComponent)
				b.append(((JTextComponent)c).getText()).append('\n');
			else if (c instanceof AbstractButton)
				b.append(((AbstractButton)c).getText()).append('\n');
		}
		return b.toString();
	}

	/** Waits until a showing window holds a component of the type. */
	private static Window windowWith(final Class<? extends Component> type) throws Exception
	{
		return waitFor(new Callable<Window>()
		{
			public Window call()
			{
				for (Window w : Window.getWindows())
				{
					if (w.isVisible() && !find(w, type).isEmpty())
						return w;
				}
				return null;
			}
		});
	}

	/** Waits until a window other than the main window shows the text. */
	private static Window dialogSaying(final String text) throws Exception
	{
		return waitFor(new Callable<Window>()
		{
			public Window call()
			{
				for (Window w : Window.getWindows())
				{
					// Management windows are skipped, so they are never taken for the message
					// being waited for.
					if (w != s_Screen && w.isVisible() && !(w instanceof ManagementWindowStandIn) && text(w).contains(text))
						return w;
				}
				return null;
			}
		});
	}

	private static boolean anyVisible(Class<? extends Window> type)
	{
		for (Window w : Window.getWindows())
		{
			if (type.isInstance(w) && w.isVisible())
				return true;
		}
		return false;
	}

	/** Waits until a window of the type is showing and returns it. */
	private static <T extends Window> T visible(final Class<T> type) throws Exception
	{
		return WindowTestSupport.visible(type, TIMEOUT);
	}

	/** Opens the menu as a user does (its items then follow the current state) and clicks the item. */
	private static void click(JMenu menu, String text)
	{
		menu.setPopupMenuVisible(true);
		JMenuItem item = menuItem(menu, text);
		// When the item is itself a menu, its popup is opened too, so its state is brought up to
		// date before the check.
		if (item instanceof JMenu)
			((JMenu)item).setPopupMenuVisible(true);
		assertTrue(text + " is disabled", item.isEnabled());
		// The menu is hidden before the click, as a real click on an item would close it.
		menu.setPopupMenuVisible(false);
		item.doClick();
	}

	/** Polls until the callable gives a non-null value, at most TIMEOUT milliseconds. */
	private static <T> T waitFor(final Callable<T> condition) throws Exception
	{
		return waitFor(condition, TIMEOUT);
	}

	/** Polls until the callable gives a non-null value, at most the given milliseconds. */
	private static <T> T waitFor(final Callable<T> condition, long timeout) throws Exception
	{
		// screen() is handed to WindowTestSupport.waitFor as a third argument: a text snapshot of
		// the tree, the visible windows and the status line.
		return WindowTestSupport.waitFor(condition, timeout, new Callable<String>()
		{
			public String call() throws Exception
			{
				return screen();
			}
		});
	}
}
