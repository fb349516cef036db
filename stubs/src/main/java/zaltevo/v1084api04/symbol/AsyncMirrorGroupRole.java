package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Role of a mirror group: 1 primary, 2 secondary.
 */
public class AsyncMirrorGroupRole extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes an AsyncMirrorGroupRole holding the given code.
	 * @param value the code
	 */
	public AsyncMirrorGroupRole(int value) {
		super(value);
	}
}
