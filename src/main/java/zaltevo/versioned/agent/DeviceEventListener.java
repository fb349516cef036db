package zaltevo.versioned.agent;

import zaltevo.trace.Trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *  Listens for incoming Device Event Messages and puts them in the
 *  DeviceEventQueue to be processed.
 */
class DeviceEventListener implements Runnable
{
    /** Reference to the Agent Server that created this object. */
    private final AgentServer m_AgentServer;

    /**
     *  Class Constructor.
     *
     *  @param  cAgentServer   Agent Server that created this object
     */
    DeviceEventListener(AgentServer cAgentServer)
    {
        m_AgentServer = cAgentServer;
    }


    /**
     *  Listens for incoming Device Event Messages; errors are logged and
     *  listening continues.
     */
    public void run()
    {
        ServerSocket serverSocket = null;

        try
        {
            if (m_AgentServer.m_devEvntPort != 0)
            {
                Trace.println(2,
                    "DeviceEventListener: Using port number " 
                    + m_AgentServer.m_devEvntPort +
                    " given with -p option");
            }
            // Port 0 lets the system choose a free port; getLocalPort() then reports the one
            // actually bound.
            serverSocket = new ServerSocket(m_AgentServer.m_devEvntPort);
            Trace.println(2,
                "DeviceEventListener started listening on port "
                + serverSocket.getLocalPort()
                + " for device events");
        }
        catch (IOException e)
        {
            Trace.println(2, "DeviceEventListener failed listening for device events");
            // Without a bound socket nothing can be accepted, so the thread ends and port.info is
            // not written.
            return;
        }

        try
        {
            // store the port number used by the listener
            // needed for the monitor
            AgentServer.m_DeviceListenerPortNumber = serverSocket.getLocalPort();

            // write our port info
            FileOutputStream fosw = new FileOutputStream("port.info");
            PrintWriter pwrite = new PrintWriter(fosw);
            // Only the digits are written, with no newline, to port.info in the working directory.
            pwrite.print(Integer.toString(serverSocket.getLocalPort()));
            pwrite.close();
            fosw.close();
            Trace.println(2, "DeviceEventListener wrote port information.");
        }
        catch (IOException e)
        {
            // A failed port.info write is only traced; listening still goes ahead.
            Trace.println(2, "DeviceEventListener failed to create port information");
        }

        // Never exits: every exception, including an interrupt, is traced and accept() is called
        // again.
        while (true)
        {
            try
            {
                Trace.println(2,
                    "DeviceEventListener listening for Device Events");

                Socket deviceEventSocket = serverSocket.accept();

                // The socket is queued still open and is not closed here.
                DeviceEventQueue.getEventQueueObj().put(deviceEventSocket);

                Trace.println(2,
                    "DeviceEventListener: Device Event Message inserted into the Queue");

            }
            catch (InterruptedException e2)
            {
                Trace.println(2,
                    "DeviceEventListener: " + e2.toString());
            }
            catch (Exception e1)
            {
                Trace.println(2,
                    "DeviceEventListener: " + e1.toString());
            }
        }
    }
}
