package zaltevo.shared;

/**
 * A per-array management application that opens at a screen position.
 */
public interface ManagementApp
{
	/**
	 * Opens the application.
	 *
	 * @param startingX left edge on the screen
	 * @param startingY top edge on the screen
	 */
	void start(int startingX, int startingY);
}
