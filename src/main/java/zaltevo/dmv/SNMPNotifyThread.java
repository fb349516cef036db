/*
 * Runs once per trap on its own thread. It opens a datagram socket, sends the whole encoded trap
 * to the receiver's SNMP port and closes the socket. Failures are traced and passed to the alert
 * manager as log events, so nothing is thrown from run.
 */
package zaltevo.dmv;

import zaltevo.trace.Trace;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.logging.Level;

/**
 * Sends one encoded SNMP trap to a trap receiver: one UDP datagram to the SNMP trap port (162)
 * from an ephemeral local port. No reply is expected. A socket that cannot be opened is
 * reported to the AlertManager's log listeners as DMVLogEvent 4, a failed send as 5.
 */
public class SNMPNotifyThread extends Thread
{
  private InetAddress m_TrapHost;
  private byte[] m_TrapMessage;
  private AlertManager m_AlertManager;

  /**
   * Constructs the thread for one trap.
   * @param trapHost the trap receiver
   * @param trapMessage the BER-encoded trap
   * @param alertManager where failures are reported
   */
  public SNMPNotifyThread(InetAddress trapHost, byte[] trapMessage, AlertManager alertManager)
  {
    super("SNMPNotifyThread");
    m_TrapHost = trapHost;
    m_TrapMessage = trapMessage;
    m_AlertManager = alertManager;
  }

  /**
   * Sends the trap.
   */
  public void run()
  {
    DatagramSocket socket;
    try
    {
      // The no-argument constructor binds the socket to an ephemeral local port.
      socket = new DatagramSocket();
    }
    catch (SocketException se)
    {
      Trace.printStackTrace(43, Level.SEVERE, se);
      m_AlertManager.fireDMVLogEvent(new DMVLogEvent(m_AlertManager, se.toString(), 4));
      // No socket exists on this path, so the method returns before the send and before the
      // finally that closes it.
      return;
    }
    try
    {
      // The whole byte array is sent as a single datagram, with no retry and no wait for a reply.
      socket.send(new DatagramPacket(m_TrapMessage, m_TrapMessage.length, m_TrapHost, AlertManager.SNMP_PORT));
      Trace.println(43, Level.INFO, "Trap sent to {0}", m_TrapHost.getHostAddress());
    }
    catch (IOException ioe)
    {
      Trace.printStackTrace(43, Level.SEVERE, ioe);
      m_AlertManager.fireDMVLogEvent(new DMVLogEvent(m_AlertManager,
        m_TrapHost.getHostAddress() + ": " + ioe, 5));
    }
    finally
    {
      // The socket is closed after both a successful and a failed send.
      socket.close();
    }
  }
}
