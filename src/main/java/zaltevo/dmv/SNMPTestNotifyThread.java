package zaltevo.dmv;

import zaltevo.dmv.snmp.EncodingException;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BackgroundTask;
import zaltevo.v1084api04.shared.BackgroundTaskComplete;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * The thread that actually builds a test message for SNMP notify events
 * and then sends the message out.
 */

class SNMPTestNotifyThread extends BackgroundTask
{
  private String m_TestIPAddrStr;
  private DatagramSocket m_TestSocket = null;
  private Hashtable      m_TestHashTable;
  
  /**
   * Constructor
   * @param ipAddr The ip address or host name of the trap destination.
   * @param components A hash table holding the community, node name, time and message of the test trap
   * @param complete The handler notified when the task finishes.
   * @param alertMgr The alert manager (not used).
   */
  SNMPTestNotifyThread(String ipAddr, 
                       Hashtable components,
                       BackgroundTaskComplete complete,
                       AlertManager alertMgr)
  {
    super(complete);
    m_TestIPAddrStr = ipAddr;
    m_TestHashTable = components;
  }
  
  /**
   * Builds a test trap and sends it to the destination host on the SNMP
   * trap port.
   *
   * @exception TestNotifyException if the destination cannot be resolved,
   * the trap cannot be built, or the packet cannot be sent.
   */
  public void performOp() throws Exception
  {
    InetAddress testIPAddr = null;
    InetAddress localHost = null;
    DatagramPacket snmpMessage = null;
    byte[] ipBytes = null;
    SNMPMsgPackager packager;

    try
    {
      // Accepts a host name or a literal address; a name that cannot be resolved ends the test
      // with a TestNotifyException.
      testIPAddr = InetAddress.getByName(m_TestIPAddrStr);
    }
    catch (UnknownHostException uhe)
    {
      Trace.println(79, "SNMP host address unknown by getByName in SNMPTestNotifyThread");
      Trace.printStackTrace(79, uhe);
      throw new TestNotifyException(15);
    }

    try
    {
      // The local host is reported as the failing host in the test trap.
      localHost = InetAddress.getLocalHost();
    }
    catch (UnknownHostException uhe)
    {
      if (Trace.isTracing(79))
      {
        Trace.println(79, "AlertManager UnknownHostException getLocalHost");
      }
      Trace.printStackTrace(79, uhe);
      throw new TestNotifyException(15);
    }

    //** Get the appropriate message packager
    if (DmvUtilities.isMercury())
    {
      packager = new SNMPMsgPackagerMercury();
    }
    else
    {
      packager = new SNMPMsgPackagerGeneric();
    }
    packager.setFailingHostIP(localHost);
    // Hashtable.get returns null for a missing key, so an absent entry reaches the packager as
    // null.
    packager.setCommunityName((String)m_TestHashTable.get("CommunityKey"));
    packager.setNodeName((String)m_TestHashTable.get("NodeNameKey"));
    packager.setAlertTime((String)m_TestHashTable.get("DateTimeKey"));
    packager.setAlertMsg((String)m_TestHashTable.get("MessageKey"));

    try
    {
      ipBytes = packager.buildSNMPTestMsg();
    }
    catch (EncodingException eex)
    {
      Trace.println(79, "Error building test trap in SNMPTestNotifyThread");
      Trace.printStackTrace(79, eex);
      throw new TestNotifyException(4);
    }    
    
    try
    {
      //** Create the sending socket
      m_TestSocket = new DatagramSocket();
    }
    catch (SocketException se)
    {
      Trace.println(79, "SNMP_SOCKET_ERROR in SNMPTestNotifyThread");
      Trace.printStackTrace(79, se);
      throw new TestNotifyException(10);
    }

    //** Create the SNMP message packet and send it to the destination host

    //** Create the packet to send
    snmpMessage = new DatagramPacket(ipBytes, ipBytes.length, testIPAddr, 162);

    //** Send the message
    try
    {
      // A failure here is rethrown as a TestNotifyException, so handleException receives it.
      m_TestSocket.send(snmpMessage);
    }
    catch (IOException ioe)
    {
      Trace.println(79, "SNMP_SEND_IOERROR in SNMPTestNotifyThread");
      Trace.printStackTrace(79, ioe);

      //** Thread was not interrupted, it was an error in the send
      throw new TestNotifyException(11);
    }
    if (m_TestSocket != null)
      m_TestSocket.close();

    // the test trap has been sent, finished
    Trace.println(29, "SNMPTestNotifyThread successful");
  }
}
