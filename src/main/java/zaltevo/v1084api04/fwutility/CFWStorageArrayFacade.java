/*
 * Passes the firmware upgrade utility's requests to one StorageArrayFacade. The constructor sets
 * it and no method replaces it, so every call reaches the same array. Most methods delegate in one
 * line. The volume-count check and the lock-down test first read the array's data and then judge
 * from it. activateFirmware and clearStagedFirmware act on whatever downloadFirmware and
 * downloadNVSRAM have staged: the first makes those images the running ones, the second discards
 * them.
 */
package zaltevo.v1084api04.fwutility;

import zaltevo.v1084api04.jrpc.RPCError;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.StorageArrayInfo;
import zaltevo.v1084api04.symbol.SAData;

/**
 * The firmware side of an array's facade: what the upgrade utility asks of the array (data,
 * configuration-area limits, lock-down, staging, activating and clearing firmware and NVSRAM). All
 * calls go to the array through the array's {@link StorageArrayFacade}.
 */
public class CFWStorageArrayFacade
{
	/**
	 * Set once by the constructor and never replaced; every method goes through it, and
	 * getStorageArrayFacade returns this same instance.
	 */
	private final StorageArrayFacade m_Facade;

	/**
	 * @param facade the array's facade
	 */
	public CFWStorageArrayFacade(StorageArrayFacade facade)
	{
		m_Facade = facade;
	}

	/**
	 * @return the array's facade
	 */
	public StorageArrayFacade getStorageArrayFacade()
	{
		return m_Facade;
	}

	/**
	 * @return the array's data, controllers and volumes, read now (the last read when the array
	 *         cannot be reached)
	 */
	public StorageArrayInfo getStorageArrayInfo()
	{
		return m_Facade.getStorageArrayInfo();
	}

	/**
	 * Reads the array's data now.
	 *
	 * @return the data
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public SAData readSAData() throws ManagementOperationFailedException
	{
		return m_Facade.readSAData();
	}

	/**
	 * Tells whether the array has more volumes than a firmware's configuration area can hold.
	 *
	 * @param dacStoreLimit the number of volumes the configuration area holds
	 * @return whether the array has more volumes
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public boolean hasDacstoreIncompatibleVolumes(int dacStoreLimit) throws ManagementOperationFailedException
	{
		// The read comes first so that an unreachable array ends in the exception; its result is
		// discarded, and only the volume list from getStorageArrayInfo is counted. Only a count
		// above the limit is true: with a limit of 256, 300 volumes give true and exactly 256 give
		// false.
		m_Facade.readSAData();
		return m_Facade.getStorageArrayInfo().getVolumeInfos().length > dacStoreLimit;
	}

	/**
	 * @return whether the array's controller is in lock-down (it refuses procedures)
	 */
	public boolean isLockedDown()
	{
		// A successful read proves the controller still accepts procedures. On failure the answer
		// is true only when the cause is an RPCError whose message equals PROC_UNAVAILABLE. Any
		// other failure, including one with no cause, gives false, so a plain communication loss
		// is not reported as lock-down. Each call makes a full read of the array.
		try
		{
			m_Facade.readSAData();
			return false;
		}
		catch (ManagementOperationFailedException e)
		{
			Throwable cause = e.getCause();
			return cause instanceof RPCError && RPCError.PROC_UNAVAILABLE.equals(cause.getMessage());
		}
	}

	/**
	 * @return the staged firmware version (all zero when none)
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public byte[] getStagedFirmwareVersion() throws ManagementOperationFailedException
	{
		return m_Facade.getStagedFirmwareVersion();
	}

	/**
	 * Stages a firmware image on the array.
	 *
	 * @param version the image's version
	 * @param image the image
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void downloadFirmware(byte[] version, byte[] image) throws ManagementOperationFailedException
	{
		m_Facade.downloadFirmware(version, image);
	}

	/**
	 * Stages an NVSRAM image on the array.
	 *
	 * @param version the image's version
	 * @param image the image
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void downloadNVSRAM(String version, byte[] image) throws ManagementOperationFailedException
	{
		m_Facade.downloadNVSRAM(version, image);
	}

	/**
	 * Makes the staged firmware and NVSRAM the running ones.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void activateFirmware() throws ManagementOperationFailedException
	{
		m_Facade.activateFirmware();
	}

	/**
	 * Removes the staged firmware and NVSRAM.
	 *
	 * @throws ManagementOperationFailedException when the array refuses or cannot be reached
	 */
	public void clearStagedFirmware() throws ManagementOperationFailedException
	{
		m_Facade.clearStagedFirmware();
	}

	/**
	 * @return the running and the staged NVSRAM version ("" when none is staged)
	 * @throws ManagementOperationFailedException when the array cannot be reached
	 */
	public String[] getNVSRAMVersions() throws ManagementOperationFailedException
	{
		return m_Facade.getNVSRAMVersions();
	}
}
