package zaltevo.v1084api04.jrpc;

import java.io.Serializable;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * A value that is sent as an argument or received as a result of a remote call.
 */
public interface XDRType extends Serializable {
}
