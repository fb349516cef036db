package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * State of a configuration database copy: 1 optimal.
 */
public class DbmDatabaseStatus extends IntValue {

	private static final long serialVersionUID = 1L;

	/**
	 * Makes a DbmDatabaseStatus holding the given code.
	 * @param value the code
	 */
	public DbmDatabaseStatus(int value) {
		super(value);
	}
}
