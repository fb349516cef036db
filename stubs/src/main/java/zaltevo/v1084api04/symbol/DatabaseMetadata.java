package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * The list of configuration database copies an array holds.
 */
public class DatabaseMetadata implements Serializable {

	private static final long serialVersionUID = 1L;
	private SpecificDatabaseMetadata[] m_MetaDataList;

	/**
	 * Makes an empty DatabaseMetadata.
	 */
	public DatabaseMetadata() {
	}

	/**
	 * Returns the metaDataList.
	 * @return the metaDataList
	 */
	public SpecificDatabaseMetadata[] getMetaDataList() {
		return m_MetaDataList;
	}

	/**
	 * Sets the metaDataList.
	 * @param value the new metaDataList
	 */
	public void setMetaDataList(SpecificDatabaseMetadata[] value) {
		m_MetaDataList = value;
	}
}
