package zaltevo.shared;

import java.util.EventListener;

/**
 * Shows the containers that dialogs ask for.
 */
public interface NewContainerListener extends EventListener
{
	/**
	 * @param event names the container to show
	 */
	void displayNewContainer(NewContainerEvent event);
}
