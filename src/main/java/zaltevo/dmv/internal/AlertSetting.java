package zaltevo.dmv.internal;

/**
 * An alert destination set on a node: an e-mail address (type 0) or an SNMP trap receiver
 * (type 1).
 */
public interface AlertSetting
{
	/**
	 * Returns the kind of destination.
	 * 
	 * @return 0 e-mail, 1 SNMP trap
	 */
	int getType();

	/**
	 * Returns the destination itself.
	 * 
	 * @return the destination
	 */
	Object getDestination();

	/**
	 * Returns the destination as shown to the user.
	 * 
	 * @return the text
	 */
	String getDestinationDisplay();
}
