package zaltevo.fwutility;

import zaltevo.shared.ScriptExceptionControl;

import java.awt.Window;
import java.io.File;

/**
 * Saves an array's configuration, event log and diagnostic data to disk before its firmware is
 * upgraded. The version-specific implementation comes from the array's firmware coupler.
 */
public interface CFWStorageArrayDataCapture
{
	/**
	 * Captures the array data into a directory of its own under the data directory.
	 *
	 * @param parent the window for error messages, or null when no message may be shown
	 * @param configuration the upgrade utility configuration (which data to collect)
	 * @return the directory holding the captured files
	 * @throws ScriptExceptionControl when a script command fails with an unexpected error type
	 */
	File captureArrayData(Window parent, Configuration configuration) throws ScriptExceptionControl;
}
