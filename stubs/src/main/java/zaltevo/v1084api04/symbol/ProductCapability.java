package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Capability code that an array reports it has.
 */
public class ProductCapability extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes a ProductCapability holding the given code.
	 * @param value the code
	 */
	public ProductCapability(int value) {
		super(value);
	}
}
