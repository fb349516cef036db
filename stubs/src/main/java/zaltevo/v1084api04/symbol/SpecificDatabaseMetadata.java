package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * One configuration database copy: where it is, its generation, its state, its controller.
 */
public class SpecificDatabaseMetadata implements Serializable {

	private static final long serialVersionUID = 1L;
	private DbmDatabaseLocation m_DbLocation;
	private long m_DbGenNumber;
	private DbmDatabaseStatus m_DbStatus;
	private ControllerRef m_ControllerRef;

	/**
	 * Makes an empty SpecificDatabaseMetadata.
	 */
	public SpecificDatabaseMetadata() {
	}

	/**
	 * Returns the dbLocation.
	 * @return the dbLocation
	 */
	public DbmDatabaseLocation getDbLocation() {
		return m_DbLocation;
	}

	/**
	 * Sets the dbLocation.
	 * @param value the new dbLocation
	 */
	public void setDbLocation(DbmDatabaseLocation value) {
		m_DbLocation = value;
	}

	/**
	 * Returns the dbGenNumber.
	 * @return the dbGenNumber
	 */
	public long getDbGenNumber() {
		return m_DbGenNumber;
	}

	/**
	 * Sets the dbGenNumber.
	 * @param value the new dbGenNumber
	 */
	public void setDbGenNumber(long value) {
		m_DbGenNumber = value;
	}

	/**
	 * Returns the dbStatus.
	 * @return the dbStatus
	 */
	public DbmDatabaseStatus getDbStatus() {
		return m_DbStatus;
	}

	/**
	 * Sets the dbStatus.
	 * @param value the new dbStatus
	 */
	public void setDbStatus(DbmDatabaseStatus value) {
		m_DbStatus = value;
	}

	/**
	 * Returns the controllerRef.
	 * @return the controllerRef
	 */
	public ControllerRef getControllerRef() {
		return m_ControllerRef;
	}

	/**
	 * Sets the controllerRef.
	 * @param value the new controllerRef
	 */
	public void setControllerRef(ControllerRef value) {
		m_ControllerRef = value;
	}
}
