package zaltevo.services.sa;

/**
 * A coupler service that reports the firmware inventory of the array as text.
 */
public interface FirmwareInventoryService
{
	/** The name the service is offered under. */
	String SID_FIRMWARE_INVENTORY_SERVICE = "FirmwareInventoryService";

	/**
	 * @return the firmware inventory report
	 */
	String getFirmwareInventory();
}
