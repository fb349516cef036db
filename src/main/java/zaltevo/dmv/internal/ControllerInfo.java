/*
 * Keeps one controller's tray, slot and reference token in a form that survives serialization, and
 * turns the token back into a ControllerRef when one is needed. Identity is the token alone:
 * equals and hashCode ignore tray and slot. equals also accepts a bare ControllerRef, so a stored
 * record can be matched against a reference obtained from the device.
 */
package zaltevo.dmv.internal;

import zaltevo.v1084api04.symbol.ControllerRef;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One controller of an array as the array node stores it: its tray, its slot (1 = A, 2 = B) and
 * its reference token. The token is kept as bytes, since the RPC types are not stored.
 */
public class ControllerInfo implements Serializable
{
	private static final long serialVersionUID = -2716458601133097245L;

	/** The tray of the controller. */
	private final int m_TrayId;

	/** The slot of the controller. */
	private final int m_Slot;

	/** The reference token of the controller. */
	private final byte[] m_RefToken;

	/**
	 * Creates the controller record.
	 * 
	 * @param trayId the tray
	 * @param slot the slot, 1 for A and 2 for B
	 * @param controllerRef the controller's reference
	 * @param isAccessible true when the controller answered discovery itself
	 */
	public ControllerInfo(int trayId, int slot, ControllerRef controllerRef, boolean isAccessible)
	{
		m_TrayId = trayId;
		m_Slot = slot;
		// A null reference and a null token both become an empty token, so the other methods never
		// see null. Cloning keeps later changes to the caller's array out of this record.
		byte[] token = controllerRef == null ? null : controllerRef.getRefToken();
		m_RefToken = token == null ? new byte[0] : token.clone();
	}

	/**
	 * Returns the tray.
	 * 
	 * @return the tray id
	 */
	public int getTrayId()
	{
		return m_TrayId;
	}

	/**
	 * Returns the slot.
	 * 
	 * @return 1 for A, 2 for B
	 */
	public int getSlot()
	{
		return m_Slot;
	}

	/**
	 * Returns the controller's reference, made from the stored token.
	 * 
	 * @return a new reference
	 */
	public ControllerRef getControllerRef()
	{
		ControllerRef ref = new ControllerRef();
		// Cloned again, so a caller that changes the returned reference's token cannot change this
		// record.
		ref.setRefToken(m_RefToken.clone());
		return ref;
	}

	/**
	 * Compares the reference token with that of another ControllerInfo or of a ControllerRef.
	 * 
	 * @param other a ControllerInfo or a ControllerRef
	 * @return true if the tokens are equal
	 */
	public boolean equals(Object other)
	{
		if (other instanceof ControllerInfo)
			return Arrays.equals(m_RefToken, ((ControllerInfo) other).m_RefToken);
		if (other instanceof ControllerRef)
			return Arrays.equals(m_RefToken, ((ControllerRef) other).getRefToken());
		return false;
	}

	/**
	 * Hashes the reference token.
	 * 
	 * @return the hash code
	 */
	public int hashCode()
	{
		// Hashes only the token, the same data equals compares, so two records with equal tokens
		// but different trays still hash alike.
		return Arrays.hashCode(m_RefToken);
	}

	/**
	 * Returns tray, slot and token.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		StringBuffer token = new StringBuffer();
		// Writes two hex digits per byte; the & 0xff stops sign extension, so byte -1 prints as ff
		// rather than ffffffff.
		for (int i = 0; i < m_RefToken.length; i++)
			token.append(String.format("%02x", Integer.valueOf(m_RefToken[i] & 0xff)));
		return "ControllerInfo[tray=" + m_TrayId + ", slot=" + m_Slot + ", ref=" + token + "]";
	}
}
