package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Start of a configuration database restore: image size, validator, source location, content type.
 */
public class DbmRecRestoreStartDetails implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_TotalImageSize;
	private byte[] m_Validator;
	private DbmDatabaseLocation m_SourceLocation;
	private DbmRecConfigType m_ConfigType;

	/**
	 * Makes an empty DbmRecRestoreStartDetails.
	 */
	public DbmRecRestoreStartDetails() {
	}

	/**
	 * Returns the totalImageSize.
	 * @return the totalImageSize
	 */
	public int getTotalImageSize() {
		return m_TotalImageSize;
	}

	/**
	 * Sets the totalImageSize.
	 * @param value the new totalImageSize
	 */
	public void setTotalImageSize(int value) {
		m_TotalImageSize = value;
	}

	/**
	 * Sets the validator.
	 * @param value the new validator
	 */
	public void setValidator(byte[] value) {
		m_Validator = value;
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
