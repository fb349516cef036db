package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Answer to getDatabaseBackupMetaData: a return code and the copies.
 */
public class DatabaseMetadataReturned implements Serializable {

	private static final long serialVersionUID = 1L;
	private ReturnCode m_ReturnCode;
	private DatabaseMetadata m_DatabaseData;

	/**
	 * Makes an empty DatabaseMetadataReturned.
	 */
	public DatabaseMetadataReturned() {
	}

	/**
	 * Returns the returnCode.
	 * @return the returnCode
	 */
	public ReturnCode getReturnCode() {
		return m_ReturnCode;
	}

	/**
	 * Sets the returnCode.
	 * @param value the new returnCode
	 */
	public void setReturnCode(ReturnCode value) {
		m_ReturnCode = value;
	}

	/**
	 * Returns the databaseData.
	 * @return the databaseData
	 */
	public DatabaseMetadata getDatabaseData() {
		return m_DatabaseData;
	}

	/**
	 * Sets the databaseData.
	 * @param value the new databaseData
	 */
	public void setDatabaseData(DatabaseMetadata value) {
		m_DatabaseData = value;
	}
}
