/*
 * Represents one network path to a controller: an IP address, a lazily resolved host name, and the
 * SA world-wide name and controller reference token. The byte arrays are the serialized form of
 * that identity. The ControllerDescriptor is transient and rebuilt from those arrays by getCtlDes
 * on first need, so equals, hashCode, toString and the object getters call it first. Link status,
 * connect-attempt counters and the lookup flag are transient and reset after deserialization,
 * where status 0 is what toString labels LINKPATH_UP.
 */
package zaltevo.dmv.internal;

import zaltevo.shared.BytesToHexString;
import zaltevo.shared.SALinkPath;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.ControllerRef;
import zaltevo.v1084api04.symbol.SAIdentifier;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;

public class SALinkPathImpl implements Serializable, SALinkPath
{
    private InetAddress m_IPAddress = null;
    private String m_HostName = null;
    private transient ControllerDescriptor m_ControllerDescriptor = null;
    private byte[] m_SAIdbytes = null;
    private byte[] m_ControllerRefbytes = null;
    
    private boolean m_IsServerLink = false;
    private transient int m_LinkStatus = 0;
    private static final long serialVersionUID = 9042281751854436361L;
    private transient boolean m_IsRetrievingHostName = false;
    // The last time we attempted to connect to this controller (ms)
    private transient long m_LastConnectAttempt;
    // The number of unsuccesful connect attempts to this controller since 
    // our last succesfull ocnnect
    private transient int m_NumberUnsuccessfulConnects;
    /**
     * ctlDes must not be null, since its SA id and controller ref are read here; a null hostName
     * leaves the name to be resolved later by getHostName.
     */
    public SALinkPathImpl(InetAddress ip, String hostName, ControllerDescriptor ctlDes,  int linkPathStatus, boolean isServer)
    {
        m_IPAddress = ip;
        setHostName(hostName);
        m_ControllerDescriptor = ctlDes;
        //Get the data out to a serializable format.
        m_SAIdbytes = ctlDes.getSaId().getWorldWideName();
        m_ControllerRefbytes = ctlDes.getControllerRef().getRefToken();
        
        m_LinkStatus = linkPathStatus;
        m_IsServerLink = isServer;
    }
    public byte[] getControllerRef() 
    {
        return m_ControllerRefbytes;
    }
	public ControllerRef getControllerRefObj()
	{
		if(m_ControllerDescriptor == null)
		{
			getCtlDes();
		}
		return m_ControllerDescriptor.getControllerRef();
	}
    public byte[] getSAId() 
    {
        return m_SAIdbytes;
    }
	public SAIdentifier getSAIdObj()
	{
		if(m_ControllerDescriptor == null)
		{
			getCtlDes();
		}
		return m_ControllerDescriptor.getSaId();
	}
    /**
     * Rebuilds the descriptor from the stored byte arrays only when the transient field is null,
     * as after deserialization, and caches it for later calls.
     */
    ControllerDescriptor getCtlDes() 
    {
        SAIdentifier saId = null;
        ControllerRef controllerRef = null;
        if(m_ControllerDescriptor == null)
        {
            m_ControllerDescriptor = new ControllerDescriptor();
            controllerRef = new ControllerRef();
            controllerRef.setRefToken(m_ControllerRefbytes);
            saId = new SAIdentifier();
            saId.setWorldWideName(m_SAIdbytes);
            m_ControllerDescriptor.setSaId(saId);
            m_ControllerDescriptor.setControllerRef(controllerRef);
        }
        return m_ControllerDescriptor;
    }
    public int getLinkPathStatus()
    {
        return m_LinkStatus;
    }
	/**
	 * Accepts only 0, 1 and 3, the values toString labels up, down and missed; any other value, 2
	 * included, is traced and thrown as an InternalError.
	 */
	public void setLinkPathStatus(int in)
	{
		if( !(in == 0 || in == 1 || in == 3) )
		{
            InternalError error;
            error = new InternalError("SALinkPath.setLinkPathStatus(status) -- undefined status");
            Trace.printStackTrace(79, error);
            throw error;
		}
		m_LinkStatus = in;
		return;
	}
    public boolean isServerLink()
    {
        return m_IsServerLink;
    }
    public InetAddress getIPAddress() 
    {
        return m_IPAddress;
    }
    /**
     * Returns the cached name, or an empty string while a background thread runs
     * InetAddress.getHostName, which may block on a reverse lookup; the flag stops a second call
     * from starting another thread meanwhile.
     */
    public String getHostName()
    {
        if(m_HostName != null)
            return m_HostName;
        if(m_IsRetrievingHostName == false)
        {
            // Start thread to do async dns name retrieval
            m_IsRetrievingHostName = true; 
            ( new Thread(new UpdateSALinkPathImplHostNameRunnable(this)) ).start();
        }
        return "";
    }
    public void setHostName(String hostName)
    {
        m_HostName = hostName;
    }
    public void setIPAddress(InetAddress newIP)
    {
        if(newIP == null)
        {
            InternalError error;
            error = new InternalError("SALinkPath.setIPAddress(newIP) -- null InetAddress object");
            Trace.printStackTrace(79, error);
            throw error;
        }
        else
        {
            m_IPAddress = newIP;
        }
    }
    /**
     * Identity is the IP address plus the controller ref and SA id bytes; host name, status and
     * server flag are ignored, which lets Edge.updateStates match a known path and copy its new
     * status.
     */
    public boolean equals(Object theObj)
    {
        boolean equal = false;
        if(null == theObj)
            return equal;
        if(m_ControllerDescriptor == null)
        {
			getCtlDes();
        }
        if(theObj instanceof SALinkPath)
        {
            Trace.println(19, "SALinkPathImpl.equals()\nTarge:\n" +
                theObj + "\nSelf:\n" +
                this.toString());
            equal =  ( ((SALinkPath)theObj).getIPAddress().equals(m_IPAddress)          ) &&
                     ( InternalUtilities.areByteArraysEqual( m_ControllerDescriptor.getControllerRef().getRefToken(), 
                      ((SALinkPath)theObj).getControllerRef() ))  &&
                     ( InternalUtilities.areByteArraysEqual( m_ControllerDescriptor.getSaId().getWorldWideName(),
                      ((SALinkPath)theObj).getSAId() ) );
        }
        return equal;
    }
    /**
     * Uses the same three values equals compares, multiplying by 31 before adding each array's
     * Arrays.hashCode; a null IP contributes 0, giving 31 times the ref hash plus the SA id hash.
     */
    public int hashCode()
    {
        if(m_ControllerDescriptor == null)
        {
			getCtlDes();
        }
        int hash = (m_IPAddress == null) ? 0 : m_IPAddress.hashCode();
        hash = 31 * hash + Arrays.hashCode(m_ControllerDescriptor.getControllerRef().getRefToken());
        hash = 31 * hash + Arrays.hashCode(m_ControllerDescriptor.getSaId().getWorldWideName());
        return hash;
    }
    /**
     * Records wall-clock milliseconds; this and the failed-attempt count are transient and start
     * at 0, and this class only stores them for callers.
     */
    public void setLastConnectAttempt()
    {
        m_LastConnectAttempt = System.currentTimeMillis();
    }
    public long getLastConnectAttempt()
    {
        return m_LastConnectAttempt;
    }
    public int getUnsuccessfulConnectAttempts()
    {
        return m_NumberUnsuccessfulConnects;
    }
    public void setUnsuccesfulConnectAttempts(int numberUnsuccessfulConnects)
    {
        m_NumberUnsuccessfulConnects = numberUnsuccessfulConnects;
    }
    /**
     * The class name runs straight into the IP text with no separator, followed by a status label
     * and the hex forms of the SA world-wide name and controller ref.
     */
    public String toString()
    {
        StringBuffer temp = new StringBuffer(getClass().getName());
        temp.append(m_IPAddress.getHostAddress() );
        temp.append("   ");
		if(null == m_ControllerDescriptor)
		{
			getCtlDes();
		}
        switch( m_LinkStatus){
            case 0:
            temp.append(" LINKPATH_UP ");
            break;
            case 1:
            temp.append(" LINKPATH_DOWN ");
            break;
			case 3:
			temp.append(" LINKPATH_MISSED ");
			break;
            default:
            temp.append(" DONT KNOW ");
        }
		temp.append("\nSA world wide name: ");
		temp.append( BytesToHexString.getHexString(m_ControllerDescriptor.getSaId().getWorldWideName() ) );
		temp.append("\nController Ref: ");
		temp.append( BytesToHexString.getHexString(m_ControllerDescriptor.getControllerRef().getRefToken() ) );
        return temp.toString();
    }
    private class UpdateSALinkPathImplHostNameRunnable implements Runnable
    {
        private SALinkPathImpl m_SALinkPathImpl;
        
        public UpdateSALinkPathImplHostNameRunnable(SALinkPathImpl salinkPathImpl)
        {
            m_SALinkPathImpl = salinkPathImpl;
        }

        /**
         * Stores the resolved name before clearing the flag, so a later getHostName returns it
         * instead of starting another lookup.
         */
        public void run()
        {
            InetAddress inetAddress = m_SALinkPathImpl.getIPAddress();
            String hostName = inetAddress.getHostName();
            m_SALinkPathImpl.setHostName(hostName);
            m_SALinkPathImpl.m_IsRetrievingHostName = false;
        }
    }
}
