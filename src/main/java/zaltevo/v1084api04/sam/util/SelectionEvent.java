/*
 * Carries a selection from a view to its listeners as an unchangeable pair of a type code and the
 * selected object, with typed access offered only for asynchronous mirror groups.
 */
package zaltevo.v1084api04.sam.util;

import java.util.EventObject;

import zaltevo.v1084api04.sam.jal.AsyncMirrorGroupInfo;

/**
 * What the user selected in a storage array's management window: a selection type code and the
 * selected object, handed to the menu handlers.
 */
public class SelectionEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final int m_SelectionType;
	private final Object m_Selected;

	/**
	 * @param source the view where the selection happened
	 * @param selectionType the type code of the selected object
	 * @param selected the selected object, or null
	 */
	public SelectionEvent(Object source, int selectionType, Object selected)
	{
		super(source);
		m_SelectionType = selectionType;
		m_Selected = selected;
	}

	/**
	 * @return the type code of the selected object
	 */
	public int getSelectionType()
	{
		return m_SelectionType;
	}

	/**
	 * @return the selected asynchronous mirror group, or null when something else is selected
	 */
	public AsyncMirrorGroupInfo getAsyncMirrorGroup()
	{
		// Tests the object's own class, not the type code, so a null or different object yields
		// null whatever code was given.
		return m_Selected instanceof AsyncMirrorGroupInfo ? (AsyncMirrorGroupInfo) m_Selected : null;
	}
}
