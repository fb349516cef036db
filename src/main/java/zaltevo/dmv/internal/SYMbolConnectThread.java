/*
 * Runs an RPC connection attempt on a daemon thread and hands the result to one waiting caller
 * through the thread's own monitor. run records the client or the failure and the done flag under
 * the lock, then notifies. waitForConnection waits on the same monitor until the attempt is done
 * or the deadline passes, and on timeout marks the attempt abandoned. Whichever side takes the
 * lock second sees the other's flag, so run closes a client made after the caller gave up. start
 * must be called before waiting.
 */
package zaltevo.dmv.internal;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.jrpc.RPCError;
import zaltevo.v1084api04.symbol.SYMbolAPIClientV1;

import java.net.InetAddress;
import java.util.logging.Level;

/**
 * Opens the RPC connection to a device on a thread of its own, so that the caller waits for it no
 * longer than it chooses ({@link #waitForConnection(long)}). A connection that is made after the
 * caller gave up is closed.
 */
class SYMbolConnectThread extends Thread
{
	/** The RPC port of the devices. */
	private static final int SYMBOL_PORT = 2463;

	/** Trace component of discovery. */
	private static final int TRACE = 19;

	/** The device's address. */
	private final InetAddress m_Address;

	/** The thread that waits for the connection. */
	private final Thread m_CallerThread;

	/** The connection, once made. */
	private SYMbolAPIClientV1 m_Client;

	/** The failure, if the connection could not be made. */
	private Throwable m_Failure;

	/** True once the attempt has ended, with or without a connection. */
	private boolean m_IsDone;

	/** True once the caller stopped waiting. */
	private boolean m_IsAbandoned;

	/**
	 * Creates the thread; {@link #start()} makes the attempt.
	 * 
	 * @param address the device's address
	 * @param callerThread the thread that will wait for the connection
	 */
	SYMbolConnectThread(InetAddress address, Thread callerThread)
	{
		super("SYMbolConnectThread-" + address);
		m_Address = address;
		m_CallerThread = callerThread;
		// A daemon thread, so an attempt that is still hanging does not keep the JVM alive.
		setDaemon(true);
	}

	/**
	 * Opens the connection and hands it to the waiting caller.
	 */
	public void run()
	{
		SYMbolAPIClientV1 client = null;
		Throwable failure = null;
		try
		{
			client = new SYMbolAPIClientV1(m_Address, SYMBOL_PORT, true);
		}
		catch (Throwable t)
		{
			// Throwable is caught so that errors also reach the waiting caller. Without this the
			// thread would die silently and the caller would wait out its full timeout.
			failure = t;
			Trace.println(TRACE, Level.INFO, "SYMbolConnectThread: no connection to " + m_Address
					+ " for " + m_CallerThread.getName() + ": " + t);
		}

		boolean abandoned;
		// The result and done flag are published, and the abandoned flag is read, in one locked
		// block. This pairs with the timeout branch of waitForConnection, so exactly one side owns
		// a late client.
		synchronized (this)
		{
			m_Client = client;
			m_Failure = failure;
			m_IsDone = true;
			abandoned = m_IsAbandoned;
			notifyAll();
		}
		// Closing happens outside the lock, so a slow close does not hold the monitor. If the
		// caller has not given up, the client belongs to the caller.
		if (abandoned && client != null)
			closeQuietly(client);
	}

	/**
	 * Waits for the connection.
	 * 
	 * @param timeout the longest wait in milliseconds
	 * @return the connection
	 * @throws RPCError if the RPC layer refused the connection
	 * @throws Exception if the connection failed otherwise, or was not made in time
	 */
	SYMbolAPIClientV1 waitForConnection(long timeout) throws RPCError, Exception
	{
		// The deadline is fixed once, so an early wake-up only shortens the remaining wait. With a
		// timeout of 5000 and a wake-up after 2000 ms, left is about 3000.
		long deadline = System.currentTimeMillis() + timeout;
		synchronized (this)
		{
			while (!m_IsDone)
			{
				long left = deadline - System.currentTimeMillis();
				// Also stops wait(0), which would wait forever, when the timeout is zero or
				// negative. Setting m_IsAbandoned under the lock before throwing means run, which
				// needs this lock to set done, sees it and closes any client it makes later.
				if (left <= 0)
				{
					m_IsAbandoned = true;
					throw new Exception("No connection to " + m_Address + " within " + timeout + " ms");
				}
				wait(left);
			}
			// RPCError is rethrown as itself so callers can tell a refused connection apart. Other
			// exceptions pass through unchanged, and errors are wrapped as the cause.
			if (m_Failure instanceof RPCError)
				throw (RPCError) m_Failure;
			if (m_Failure instanceof Exception)
				throw (Exception) m_Failure;
			if (m_Failure != null)
				throw new Exception("No connection to " + m_Address, m_Failure);
			// Not null here: run sets either a client or a failure, since a failing constructor
			// always leaves a failure.
			return m_Client;
		}
	}

	/**
	 * Closes a connection nobody waits for any more.
	 */
	private void closeQuietly(SYMbolAPIClientV1 client)
	{
		try
		{
			// An exception from close is only traced, since no caller is waiting to receive it.
			client.close();
		}
		catch (Exception e)
		{
			Trace.println(TRACE, Level.INFO, "SYMbolConnectThread: closing a late connection failed: " + e);
		}
	}
}
