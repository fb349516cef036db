package zaltevo.fwutility;

import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.shared.DeviceCoupler;

import java.awt.Window;
import java.beans.PropertyChangeListener;

/**
 * The version-independent face of the firmware coupler of one storage array. The upgrade utility
 * loads the implementing class by the array's management class name and talks to the array only
 * through this interface: versions, health checks, download, activation and clearing of staged
 * firmware, and array data capture.
 */
public interface CFWDeviceCouplerInterfaceV2
{
	/**
	 * Connects the coupler to the array.
	 *
	 * @param linkPaths the array's controller paths
	 * @param deviceCoupler the array's device coupler in the domain manager, or null
	 * @throws Exception when the array cannot be reached
	 */
	void initialization(SALinkPathImpl[] linkPaths, DeviceCoupler deviceCoupler) throws Exception;

	/**
	 * Hands the array's current controller paths to the coupler.
	 *
	 * @param linkPaths the controller paths
	 */
	void addLinkPathList(SALinkPathImpl[] linkPaths);

	/**
	 * Installs the password prompt used when the array asks for its password.
	 */
	void setPasswordEntry();

	/**
	 * @return the controller models of the array (board IDs), one per controller
	 */
	String[] getControllerModels();

	/**
	 * @return the running firmware version (4 bytes), as last read
	 */
	byte[] getCurrentFirmwareByteArray();

	/**
	 * @return the staged firmware version (4 bytes, all zero when nothing is staged), as last read
	 */
	byte[] getStagedFirmwareByteArray();

	/**
	 * @return the running NVSRAM version, as last read
	 */
	String getCurrentNVSRAMVersion();

	/**
	 * @return the staged NVSRAM version, "" when none is staged
	 */
	String getStagedNVSRAMVersion();

	/**
	 * @return whether a firmware image is staged on the array
	 */
	boolean isStagedFirmwareValid();

	/**
	 * @return whether the last health check found the array needing attention
	 */
	boolean getNeedsAttention();

	/**
	 * @return the array's name
	 */
	String getArrayName();

	/**
	 * @return the array's world-wide name
	 */
	byte[] getWorldWideName();

	/**
	 * Registers a listener that is told when the array's versions change.
	 *
	 * @param listener the listener (an array table row)
	 */
	void addStorageArrayListener(PropertyChangeListener listener);

	/**
	 * Creates a health check of the array; the caller queues it on the conditions checker.
	 *
	 * @param checkType PREFLIGHT before a download, UPGRADE before an activation
	 * @param stagedVersion the staged firmware version as text, for UPGRADE checks
	 * @param options not used, may be null
	 * @return the check
	 */
	AbstractCheckConditionsThread getCheckConditionThread(AbstractCheckConditionsThread.CheckType checkType,
		String stagedVersion, Object options);

	/**
	 * Creates a download or activation job; the caller queues it on the download pool.
	 *
	 * @param operation {@link AbstractDownloadProgressThread#OPERATION_DOWNLOAD_FIRMWARE},
	 *            {@link AbstractDownloadProgressThread#OPERATION_ACTIVATE} or
	 *            {@link AbstractDownloadProgressThread#OPERATION_DOWNLOAD_NVSRAM}
	 * @param file the file to download (a java.io.File), null for activation
	 * @param options not used, may be null
	 * @return the job
	 */
	AbstractDownloadProgressThread getDownloadProgressThread(int operation, Object file, Object options);

	/**
	 * Removes the staged firmware from the array.
	 *
	 * @throws Exception when the array refuses or cannot be reached
	 */
	void invalidateStagedFirmware() throws Exception;

	/**
	 * Creates the dialog that chooses and checks a firmware file for the given arrays.
	 *
	 * @param couplers the couplers of the selected arrays
	 * @param parent the owner window
	 * @return the dialog
	 */
	CFWFirmwareDownloadInterface getFirmwareDownloadDialog(CFWDeviceCouplerInterfaceV2[] couplers, Window parent);

	/**
	 * Creates the dialog that chooses and checks an NVSRAM file for the given arrays.
	 *
	 * @param couplers the couplers of the selected arrays
	 * @param parent the owner window
	 * @return the dialog
	 */
	CFWFirmwareDownloadInterface getNVSRAMDownloadDialog(CFWDeviceCouplerInterfaceV2[] couplers, Window parent);

	/**
	 * @return the array data capture of this array
	 */
	CFWStorageArrayDataCapture getArrayDataCapture();

	/**
	 * @param exception a failure of this coupler
	 * @return the text naming the operation that failed
	 */
	String getExceptionOperationText(Exception exception);

	/**
	 * @param exception a failure of this coupler
	 * @return the text describing the failure
	 */
	String getExceptionDescriptionText(Exception exception);
}
