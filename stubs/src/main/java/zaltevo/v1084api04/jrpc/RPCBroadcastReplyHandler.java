package zaltevo.v1084api04.jrpc;

import java.net.InetAddress;

/**
 * Stand-in for the storage array's RPC client library (outside code that this tree cannot have).
 * Receives the replies to a discovery probe, one call for each reply.
 */
public interface RPCBroadcastReplyHandler {

	/**
	 * Called once for each reply.
	 * @param from the address that replied
	 * @param reply the reply's result
	 */
	void processReply(InetAddress from, XDRType reply);
}
