package zaltevo.v1084api04.jrpc;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * The empty value: the argument and result of the discovery probe.
 */
public class XDRvoid implements XDRType {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes the empty value.
	 */
	public XDRvoid() {
	}
}
