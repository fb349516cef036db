package zaltevo.v1084api04.jrpc;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * A failed remote call. The message names the failure: "CONNECTION_LOST" when the connection broke
 * or timed out, "PROC_UNAVAILABLE" when the array does not carry out the procedure now, or another
 * name the array answered with.
 */
public class RPCError extends Exception {

	private static final long serialVersionUID = 1L;

	/** The connection to the array broke, or the array did not answer in time. */
	public static final String CONNECTION_LOST = "CONNECTION_LOST";
	/** The array does not carry out the procedure (unknown, or the controller is locked down). */
	public static final String PROC_UNAVAILABLE = "PROC_UNAVAILABLE";

	/**
	 * Makes an error with the given failure name.
	 * @param message the failure name, never null
	 */
	public RPCError(String message) {
		super(message);
	}

	/**
	 * Makes an error with the given failure name and cause.
	 * @param message the failure name, never null
	 * @param cause what caused it
	 */
	public RPCError(String message, Throwable cause) {
		super(message, cause);
	}
}
