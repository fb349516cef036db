/*
 * Keeps, unchanged, the role this array has in one asynchronous mirror group, for code that holds
 * it in a selection and reads the role back.
 */
package zaltevo.v1084api04.sam.jal;

import zaltevo.v1084api04.symbol.AsyncMirrorGroupRole;

/**
 * An asynchronous mirror group of the array, as an object a selection can hold. The kept code
 * tells it apart from other selections and reads the role this array plays in it; the RPC
 * client reports no mirror groups, so nothing in this tree creates one.
 */
public class AsyncMirrorGroupInfo
{
	/**
	 * Set once and never changed; null is not rejected.
	 */
	private final AsyncMirrorGroupRole m_LocalRole;

	/**
	 * @param localRole the role of this array in the group (1 primary, 2 secondary)
	 */
	public AsyncMirrorGroupInfo(AsyncMirrorGroupRole localRole)
	{
		m_LocalRole = localRole;
	}

	/**
	 * @return the role of this array in the group (1 primary, 2 secondary)
	 */
	public AsyncMirrorGroupRole getLocalRole()
	{
		return m_LocalRole;
	}
}
