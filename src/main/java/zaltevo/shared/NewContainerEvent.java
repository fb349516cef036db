/*
 * An immutable event that hands a container to a listener to display; the sender is kept as the
 * EventObject source and the container is fixed at construction.
 */
package zaltevo.shared;

import java.awt.Container;
import java.util.EventObject;

/**
 * Asks a {@link NewContainerListener} to show a new container (panel or window) on behalf of the
 * source.
 */
public class NewContainerEvent extends EventObject
{
	private static final long serialVersionUID = 1L;

	private final Container m_Container;

	/**
	 * @param source the sender
	 * @param container the container to show
	 */
	public NewContainerEvent(Object source, Container container)
	{
		super(source);
		m_Container = container;
	}

	/**
	 * @return the container to show
	 */
	public Container getContainer()
	{
		return m_Container;
	}
}
