package zaltevo.samworks.interfaces;

import zaltevo.samworks.engine.EmbeddedPanel;

import java.awt.Window;

import javax.swing.JPanel;

/**
 * A set of named actions that an action-handler framework dispatches to. The framework asks each
 * handler whether it supports an action and lets the first that does perform it.
 */
public interface ActionHandler
{
	/**
	 * Cancels the action in progress.
	 */
	void cancelAction();

	/**
	 * Performs an action whose user interface is embedded in a framework panel.
	 * @param action the action name
	 * @param embeddedPanel the panel the action shows its content in
	 * @param parent the window of the framework
	 * @return true when the action was handled
	 */
	boolean doAction(String action, EmbeddedPanel embeddedPanel, Window parent);

	/**
	 * Performs an action.
	 * @param action the action name
	 * @param parent the window of the framework
	 * @return true when the action was handled
	 */
	boolean doAction(String action, Window parent);

	/**
	 * @param action the action name
	 * @return the data the action produced
	 */
	Object getActionData(String action);

	/**
	 * @return the name of the handler
	 */
	String getName();

	/**
	 * @param action the action name
	 * @return true when this handler performs the action
	 */
	boolean isActionSupported(String action);

	/**
	 * @param action the action name
	 * @return true when starting the action cancels the action in progress
	 */
	boolean doesActionCancel(String action);

	/**
	 * @return true when this is the handler used when no other supports an action
	 */
	boolean isDefault();

	/**
	 * Called when the handler becomes the active one.
	 */
	void activate();

	/**
	 * @return the panel summarizing the handler's state, or null
	 */
	JPanel getSummaryPanel();
}
