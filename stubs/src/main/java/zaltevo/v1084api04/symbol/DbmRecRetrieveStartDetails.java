package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Which configuration database copy and content a raw data retrieve fetches.
 */
public class DbmRecRetrieveStartDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private DbmDatabaseLocation m_SourceLocation = new DbmDatabaseLocation(1);
	private DbmRecConfigType m_ConfigType = new DbmRecConfigType(2);

	/**
	 * Makes an empty DbmRecRetrieveStartDetails.
	 */
	public DbmRecRetrieveStartDetails() {
	}

	/**
	 * Sets the sourceLocation.
	 * @param value the new sourceLocation
	 */
	public void setSourceLocation(DbmDatabaseLocation value) {
		m_SourceLocation = value;
	}

	/**
	 * Sets the configType.
	 * @param value the new configType
	 */
	public void setConfigType(DbmRecConfigType value) {
		m_ConfigType = value;
	}
}
