/*
 * Answers three service interfaces for one array from a single object, all reading through the
 * same StorageArrayFacade. Staged status is passed straight to the facade, the firmware inventory
 * is read fresh and formatted from the resource strings, and the management window is only stored
 * and returned.
 */
package zaltevo.v1084api04.sam.coupler;

import zaltevo.services.sa.FirmwareInventoryService;
import zaltevo.services.sa.ManagementWindowService;
import zaltevo.services.sa.StagedFWStatusService;
import zaltevo.shared.NonVersionedManagementWindow;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.symbol.SAData;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * The staged-firmware status, firmware inventory and management-window services of one array.
 */
public class SAServices implements StagedFWStatusService, FirmwareInventoryService, ManagementWindowService
{
	private final StorageArrayFacade m_Facade;

	/**
	 * Set and read under the instance lock; nothing here creates one, so it is only what
	 * setManagementWindow last stored.
	 */
	private NonVersionedManagementWindow m_ManagementWindow;

	/**
	 * @param facade the array
	 */
	public SAServices(StorageArrayFacade facade)
	{
		m_Facade = facade;
	}

	/**
	 * Keeps the non-versioned management window the array's management application belongs to.
	 *
	 * @param window the window
	 */
	public synchronized void setManagementWindow(NonVersionedManagementWindow window)
	{
		m_ManagementWindow = window;
	}

	/**
	 * @return the non-versioned management window, or null when none was handed over
	 */
	public synchronized NonVersionedManagementWindow getManagementWindow()
	{
		return m_ManagementWindow;
	}

	/**
	 * @return whether firmware is staged on the array (the last answer when it cannot be reached)
	 */
	public boolean isFirmwareStaged()
	{
		return m_Facade.isFirmwareStaged();
	}

	/**
	 * Reads the array and lists its firmware: array, versions, management class and each
	 * controller's serial number and board.
	 *
	 * @return the report, or null when the array cannot be reached
	 */
	public String getFirmwareInventory()
	{
		SAData saData;
		try
		{
			// The array is read fresh; on failure the result is null, which differs from any
			// report, since a report always ends with a newline.
			saData = m_Facade.readSAData();
		}
		catch (ManagementOperationFailedException e)
		{
			Trace.println(21, Level.WARNING, "SAServices - firmware inventory not read: " + e.getErrorString());
			return null;
		}
		StringBuilder text = new StringBuilder();
		// The header takes five values in order: label, world-wide name, firmware version, app
		// version and management class.
		text.append(MessageFormat.format(Resource.getString("FIRMWARE_INVENTORY_HEADER"), new Object[] {
				StorageArrayFacade.getLabel(saData), m_Facade.getWorldWideNameString(),
				StorageArrayFacade.versionString(saData.getFwVersion()), StorageArrayFacade.versionString(saData.getAppVersion()),
				saData.getManagementClassName()}));
		// Controllers come from getStorageArrayInfo after the fresh read, not from the SAData.
		StorageArrayInfo info = m_Facade.getStorageArrayInfo();
		ControllerInfo[] controllers = info.getControllerInfos();
		for (int i = 0; i < controllers.length; i++)
		{
			// Each controller line follows a newline and one more ends the text. Example: two
			// controllers give the header, line A and line B, each ending in a newline.
			text.append('\n');
			text.append(MessageFormat.format(Resource.getString("FIRMWARE_INVENTORY_CONTROLLER"), new Object[] {
					controllers[i].getControllerSlotName(), controllers[i].getSerialNumber(), controllers[i].getBoardID()}));
		}
		text.append('\n');
		return text.toString();
	}
}
