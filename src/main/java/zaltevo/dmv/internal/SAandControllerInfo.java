/*
 * Pairs an SAData with an AccessibleController so both can travel as one value; each side can be
 * replaced on its own through its package-private setter, and the constructor accepts nulls for
 * either.
 */
package zaltevo.dmv.internal;

import zaltevo.v1084api04.symbol.AccessibleController;
import zaltevo.v1084api04.symbol.SAData;

class SAandControllerInfo
{
	private SAData m_SAData = null;
	private AccessibleController m_AccessibleController = null;
	SAandControllerInfo(SAData data, AccessibleController controller)
	{
		m_SAData = data;
		m_AccessibleController = controller;
	}
	void setSAData(SAData in)
	{
		m_SAData = in;
		return;
	}
	void setAccessibleController(AccessibleController in)
	{
		m_AccessibleController = in;
		return;
	}
	SAData getSAData()
	{
		return m_SAData;
	}
	AccessibleController getAccessibleController()
	{
		return m_AccessibleController;
	}
}
