package zaltevo.v1084api04.symbol;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Constants of the array's interface; the program implements it but reads none of them.
 */
public interface SYMbolAPIConstants {
}
