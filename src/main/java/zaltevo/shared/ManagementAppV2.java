package zaltevo.shared;

import java.util.Hashtable;

/**
 * A per-array management application that opens with the array's stored preferences.
 */
public interface ManagementAppV2 extends ManagementApp
{
	/**
	 * Opens the application.
	 *
	 * @param arrayPreferences the array's preferences from the preference store (may be empty)
	 */
	void start(Hashtable arrayPreferences);
}
