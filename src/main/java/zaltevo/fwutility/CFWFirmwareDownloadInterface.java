package zaltevo.fwutility;

import java.beans.PropertyChangeListener;

/**
 * The dialog in which the user chooses a firmware or NVSRAM file for the selected arrays. When the
 * user confirms and the file passes the compatibility checks, it fires "DOWNLOAD_CONFIRMED" whose
 * new value is an ArrayList of {@link AbstractDownloadProgressThread}, one per array.
 */
public interface CFWFirmwareDownloadInterface
{
	/**
	 * Adds a listener for the "DOWNLOAD_CONFIRMED" event.
	 *
	 * @param listener the listener
	 */
	void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Shows or hides the dialog.
	 *
	 * @param visible true to show it
	 */
	void setVisible(boolean visible);
}
