package zaltevo.shared;

/**
 * A path to one controller of a storage array, either directly to the controller or through a
 * host agent (a server link).
 */
public interface SALinkPath extends LinkPath
{
	/**
	 * Returns the reference token of the controller the path leads to.
	 * 
	 * @return the token bytes
	 */
	byte[] getControllerRef();

	/**
	 * Returns the world-wide name of the array.
	 * 
	 * @return the name bytes
	 */
	byte[] getSAId();

	/**
	 * Tells whether the path goes through a host agent.
	 * 
	 * @return true for a path through a host agent
	 */
	boolean isServerLink();

	/**
	 * Returns the host name of the path's address.
	 * 
	 * @return the host name
	 */
	String getHostName();
}
