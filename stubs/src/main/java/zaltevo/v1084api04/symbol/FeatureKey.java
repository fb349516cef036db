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
	 * Sets the keyVersion.
	 * @param value the new keyVersion
	 */
	public void setKeyVersion(int value) {
		m_KeyVersion = value;
	}

	/**
	 * Sets the keyId.
	 * @param value the new keyId
	 */
	public void setKeyId(byte[] value) {
		m_KeyId = value;
	}

	/**
	 * Sets the supportedFeatureBundleId.
	 * @param value the new supportedFeatureBundleId
	 */
	public void setSupportedFeatureBundleId(int value) {
		m_SupportedFeatureBundleId = value;
	}

	/**
	 * Sets the capability.
	 * @param value the new capability
	 */
	public void setCapability(Capability value) {
		m_Capability = value;
	}

	/**
	 * Sets the limit.
	 * @param value the new limit
	 */
	public void setLimit(int value) {
		m_Limit = value;
	}

	/**
	 * Sets the duration.
	 * @param value the new duration
	 */
	public void setDuration(int value) {
		m_Duration = value;
	}

	/**
	 * Sets the saId.
	 * @param value the new saId
	 */
	public void setSaId(SAIdentifier value) {
		m_SaId = value;
	}

	/**
	 * Sets the digest.
	 * @param value the new digest
	 */
	public void setDigest(byte[] value) {
		m_Digest = value;
	}
}
