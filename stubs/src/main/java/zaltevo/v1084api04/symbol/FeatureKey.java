package zaltevo.v1084api04.symbol;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * A feature key as read from a key file. The array refuses every key (see SYMbolAPIClientV1.applyFeatureKey).
 */
public class FeatureKey implements Serializable {

	private static final long serialVersionUID = 1L;
	private int m_KeyVersion;
	private byte[] m_KeyId;
	private int m_SupportedFeatureBundleId;
	private Capability m_Capability;
	private int m_Limit;
	private int m_Duration;
	private SAIdentifier m_SaId;
	private byte[] m_Digest;

	/**
	 * Makes an empty FeatureKey.
	 */
	public FeatureKey() {
	}

	/**
	 * Returns the keyVersion.
	 * @return the keyVersion
	 */
	public int getKeyVersion() {
		return m_KeyVersion;
	}

	/**
	 * Sets the keyVersion.
	 * @param value the new keyVersion
	 */
	public void setKeyVersion(int value) {
		m_KeyVersion = value;
	}

	/**
	 * Returns the keyId.
	 * @return the keyId
	 */
	public byte[] getKeyId() {
		return m_KeyId;
	}

	/**
	 * Sets the keyId.
	 * @param value the new keyId
	 */
	public void setKeyId(byte[] value) {
		m_KeyId = value;
	}

	/**
	 * Returns the supportedFeatureBundleId.
	 * @return the supportedFeatureBundleId
	 */
	public int getSupportedFeatureBundleId() {
		return m_SupportedFeatureBundleId;
	}

	/**
	 * Sets the supportedFeatureBundleId.
	 * @param value the new supportedFeatureBundleId
	 */
	public void setSupportedFeatureBundleId(int value) {
		m_SupportedFeatureBundleId = value;
	}

	/**
	 * Returns the capability.
	 * @return the capability
	 */
	public Capability getCapability() {
		return m_Capability;
	}

	/**
	 * Sets the capability.
	 * @param value the new capability
	 */
	public void setCapability(Capability value) {
		m_Capability = value;
	}

	/**
	 * Returns the limit.
	 * @return the limit
	 */
	public int getLimit() {
		return m_Limit;
	}

	/**
	 * Sets the limit.
	 * @param value the new limit
	 */
	public void setLimit(int value) {
		m_Limit = value;
	}

	/**
	 * Returns the duration.
	 * @return the duration
	 */
	public int getDuration() {
		return m_Duration;
	}

	/**
	 * Sets the duration.
	 * @param value the new duration
	 */
	public void setDuration(int value) {
		m_Duration = value;
	}

	/**
	 * Returns the saId.
	 * @return the saId
	 */
	public SAIdentifier getSaId() {
		return m_SaId;
	}

	/**
	 * Sets the saId.
	 * @param value the new saId
	 */
	public void setSaId(SAIdentifier value) {
		m_SaId = value;
	}

	/**
	 * Returns the digest.
	 * @return the digest
	 */
	public byte[] getDigest() {
		return m_Digest;
	}

	/**
	 * Sets the digest.
	 * @param value the new digest
	 */
	public void setDigest(byte[] value) {
		m_Digest = value;
	}
}
