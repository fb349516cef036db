package zaltevo.services.sa;

import zaltevo.shared.DBMRecoveryConfigChangeListener;

/**
 * A coupler service that captures the array's configuration database for recovery and tells its
 * listeners when the array's configuration changed.
 */
public interface DBMDataCollectionService
{
	/** The name the service is offered under. */
	String SID_DBM_RECOVERY_DATA_COLLECTION_SERVICE = "DBMRecoveryDataCollectionService";

	/**
	 * Captures the database into a zip file under the base path.
	 *
	 * @param basePath the directory to write to
	 * @param filePrefix the file name prefix
	 * @param deviceID the array's world-wide name
	 */
	void createDBMRecoveryBundle(String basePath, String filePrefix, String deviceID);

	/**
	 * @param listener told when the array's configuration changed
	 */
	void addDBMRecoveryProfileListener(DBMRecoveryConfigChangeListener listener);

	/**
	 * @param listener the listener to remove
	 */
	void removeDBMRecoveryProfileListener(DBMRecoveryConfigChangeListener listener);

}
