package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Capability code that a feature key names.
 */
public class Capability extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes a Capability holding the given code.
	 * @param value the code
	 */
	public Capability(int value) {
		super(value);
	}
}
