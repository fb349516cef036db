package zaltevo.dmv;

import zaltevo.shared.DefaultHelpBrokerExtension;

/**
 * The main window as the menu handlers see it: the progress parts of MainViewProgress, the help
 * broker, the device view with the current selection, and the status-bar and tool-bar switches.
 */
public interface MainView extends MainViewProgress
{
	/**
	 * @return the help broker of the window, or null when the help set could not be loaded
	 */
	DefaultHelpBrokerExtension getHelpBroker();

	/**
	 * @return the device view (tree and table) of the window
	 */
	DeviceView getDeviceView();

	/**
	 * Shows or hides the status bar.
	 * @param visible true to show it
	 */
	void setStatusBarVisible(boolean visible);

	/**
	 * Shows or hides the tool bar.
	 * @param visible true to show it
	 */
	void setToolBarVisible(boolean visible);
}
