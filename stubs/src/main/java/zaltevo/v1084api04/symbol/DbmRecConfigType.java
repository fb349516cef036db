package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Which content a configuration database image holds.
 */
public class DbmRecConfigType extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes a DbmRecConfigType holding the given code.
	 * @param value the code
	 */
	public DbmRecConfigType(int value) {
		super(value);
	}
}
