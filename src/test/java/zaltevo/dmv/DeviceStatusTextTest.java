/*
 * Builds the device model without any window: a NodeProvider over a new DmvDataStore discovers the
 * one array that ArrayStandIn serves from the properties in startArray. A DeviceTableModel built
 * on that array's node must then report the expected status text and icon. The order of steps in
 * the test is kept: the PreferenceStore instance is created on the store and provider, and the
 * device factory is added, before discovery runs.
 */
package zaltevo.dmv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SYMbolDeviceFactory;
import zaltevo.shared.PreferenceStore;
import zaltevo.standin.ArrayStandIn;

/**
 * The window's device table shows the status of an array as the array node reports it: an array
 * added from the array stand-in (127.0.3.4, neither fixing nor needing attention) is optimal,
 * with the optimal icon.
 */
public class DeviceStatusTextTest
{
	/**
	 * Starts one array on 127.0.3.4 and points the data directory at a fresh folder.
	 *
	 * @throws Exception on failure
	 */
	@BeforeClass
	public static void startArray() throws Exception
	{
		// Points the data directory at an empty temporary folder before any store is created, so
		// no arrays saved earlier are loaded.
		System.setProperty("zaltevo.datadir", Files.createTempDirectory("devicestatus").toFile().getAbsolutePath());
		// Describes one array, Y, with one controller; ArrayStandIn.start serves it from these
		// keys.
		Properties d = new Properties();
		d.setProperty("arrays", "Y");
		d.setProperty("array.Y.wwn", "600a0b80002a1c3e00000000503c0302");
		d.setProperty("array.Y.label", "Yankee");
		d.setProperty("array.Y.managementClass", "zaltevo.v1084api04.Manager");
		d.setProperty("array.Y.fwVersion", "08.20.03.00");
		d.setProperty("array.Y.appVersion", "08.20.03.00");
		d.setProperty("array.Y.attributes", "2,2");
		d.setProperty("array.Y.controllers", "1");
		d.setProperty("array.Y.controller.1.ref", "070000000000000000000311");
		d.setProperty("array.Y.controller.1.address", "127.0.3.4");
		d.setProperty("array.Y.controller.1.tray", "85");
		d.setProperty("array.Y.controller.1.slot", "1");
		d.setProperty("array.Y.controller.1.serial", "TY1");
		ArrayStandIn.start(d);
	}

	/**
	 * Stops the array stand-in.
	 */
	@AfterClass
	public static void stopArray()
	{
		ArrayStandIn.stop();
	}

	/**
	 * An optimal array reads "Optimal" in the status column and gets the optimal icon.
	 *
	 * @throws Exception on failure
	 */
	@Test(timeout = 60000)
	public void optimalArrayShowsOptimal() throws Exception
	{
		DmvDataStore store = new DmvDataStore(true);
		NodeProvider provider = new NodeProvider(store);
		// Created before the factory and before discovery, on the same data store and provider
		// that the rest of the test uses.
		PreferenceStore.getInstance(store.getDataStore(), provider);
		provider.addDeviceFactory(new SYMbolDeviceFactory(provider));
		provider.discoverDevices(InetAddress.getByName("127.0.3.4"));

		SADeviceNode array = null;
		DomainNode[] nodes = provider.getNodes();
		// The last SADeviceNode among the provider's nodes is kept; only one array is served, so
		// at most one is expected.
		for (int i = 0; i < nodes.length; i++)
		{
			if (nodes[i] instanceof SADeviceNode)
				array = (SADeviceNode)nodes[i];
		}
		assertNotNull(array);
		// Status 0 is treated as not read yet; the loop waits for the first other value, bounded
		// only by the 60000 ms timeout on the test.
		while (array.getStatus() == 0)
			Thread.sleep(100);
		// The test requires exactly status 3 before it looks at the table.
		assertEquals(3, array.getStatus());

		DeviceTableModel model = new DeviceTableModel(null, new DeviceNode(array), provider);
		assertEquals(1, model.getRowCount());
		// The text and the icon description are compared with Resource's
		// ICON_STORAGE_ARRAY_OPTIMAL; getStatusIcon is cast to ImageIcon to read its description.
		assertEquals("Optimal", model.getValueAt(0, DeviceTableModel.COLUMN_STATUS));
		assertEquals(Resource.getIcon("ICON_STORAGE_ARRAY_OPTIMAL").getDescription(),
				((javax.swing.ImageIcon)DeviceTableModel.getStatusIcon(array)).getDescription());
	}
}
