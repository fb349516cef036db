package zaltevo.shared;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * One network path to a device, with its state: 0 = up, 1 = down, 3 = missed.
 */
public interface LinkPath extends Serializable
{
	/**
	 * Returns the state of the path.
	 * 
	 * @return 0 up, 1 down, 3 missed
	 */
	int getLinkPathStatus();

	/**
	 * Sets the state of the path.
	 * 
	 * @param status 0 up, 1 down, 3 missed
	 */
	void setLinkPathStatus(int status);

	/**
	 * Returns the address the path leads to.
	 * 
	 * @return the address
	 */
	InetAddress getIPAddress();
}
