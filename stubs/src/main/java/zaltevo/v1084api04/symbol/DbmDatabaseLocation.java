package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Where a configuration database copy lives: 1 on the drives, 2 in controller cache.
 */
public class DbmDatabaseLocation extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes a DbmDatabaseLocation holding the given code.
	 * @param value the code
	 */
	public DbmDatabaseLocation(int value) {
		super(value);
	}
}
