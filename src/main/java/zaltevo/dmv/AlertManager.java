/*
 * Turns node alert events into a DecodedAlert and sends them to every configured output. Each
 * alert is logged to the local system log first. It is then dropped if its priority is in the
 * stored filter set; otherwise it goes out as SNMP traps and SMTP mail on worker threads, and then
 * to remote syslog clients. Mail server, sender and contact settings live in static fields shared
 * by all instances: the constructor loads them, the static setters change them, and
 * setAlertGlobals writes them back. Failures during dispatch are reported to registered
 * DMVLogListeners as DMVLogEvents.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.dmv.internal.DmvDataStore;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeAlertEvent;
import zaltevo.dmv.internal.NodeAlertListener;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.pm.PMUtilities;
import zaltevo.dmv.snmp.EncodingException;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.logger.unix.SyslogUtilities;
import zaltevo.logger.unix.UNIXSyslog;
import zaltevo.shared.AlertInfo;
import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.SystemLog;
import zaltevo.shared.SystemLogger;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.shared.DataStoreException;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

public class AlertManager
  implements NodeAlertListener
{
  public static final int MILLISECOND_MULTIPLIER = 1000;
  public static final int UNKNOWN_FAILING_HOST_IP_TYPE = 0;
  public static final int IPV4_FAILING_HOST_IP_TYPE = 1;
  public static final int IPV6_FAILING_HOST_IP_TYPE = 2;
  static final int SMTP_MAIL_SERVER = 0; static final int LOCAL_MAIL_SERVER = 1; static final String ISO_LATIN_STR = "ISO-8859-1"; static final String UTF_DASH_8_STR = "UTF-8"; static final String SPACE_CHAR = " ";
  
  
  static final String TEST_COMMUNITY_KEY = "CommunityKey"; static final String TEST_NODENAME_KEY = "NodeNameKey"; static final String TEST_DATETIME_KEY = "DateTimeKey"; static final String TEST_MESSAGE_KEY = "MessageKey";
  
  /**
   * Well-known ports: 25 for SMTP and 162 for SNMP traps.
   */
  static final int SMTP_PORT = 25;
  static final int SNMP_PORT = 162;
  
  static final int SMTP_HANDSHAKE_HELO = 0;
  static final int SMTP_HANDSHAKE_OTHER = 1;
  static final int SMTP_RCPT = 2;
  static final int SMTP_SENDCONTENT = 3;
  static final int SMTP_QUIT_SENT = 4;
  static final int SMTP_RSET_SENT = 5;
  static final int SMTP_SESSION_INITIATION = 6;
  static final int POSITION_THREE = 3;
  static final int START_ZERO = 0;
  static final int RCPT_ERROR = 1;
  
  static final String SMTP_HELO = "HELO ";
  static final String SMTP_FROM = "MAIL FROM: ";
  static final String SMTP_TO = "RCPT TO: ";
  static final String SMTP_RSET = "RSET";
  static final String SMTP_QUIT = "QUIT";
  static final String SMTP_DATA = "DATA";
  
  /**
   * Standard SMTP reply codes, kept as three-character strings.
   */
  static final String SMTP_RC_220 = "220";
  static final String SMTP_RC_221 = "221";
  static final String SMTP_RC_222 = "222";
  static final String SMTP_RC_250 = "250";
  static final String SMTP_RC_354 = "354";
  static final String SMTP_RC_451 = "451";
  static final String SMTP_RC_500 = "500";
  static final String SMTP_RC_550 = "550";
  
  static final String MAIL_HYPHEN = "-";
  
  /**
   * Boxed forms of IPV6_FAILING_HOST_IP_TYPE (2) and IPV4_FAILING_HOST_IP_TYPE (1).
   */
  static final Integer m_FailingIPAddrTypeV6 = new Integer(2);
  
  static final Integer m_FailingIPAddrTypeV4 = new Integer(1);
  
  /**
   * SMTP requires CRLF as its line terminator.
   */
  static final String SMTP_CRLF = "\r\n";
  
  /**
   * Day name, day, month, year, 24-hour time and numeric zone offset; getAlertSentTime uses the
   * same pattern literally.
   */
  private static final String DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss Z";
  
  private static final TraceComponent TRACE_COMPONENT = Trace.getComponent(43);
  
  static AlertManager m_AlertMgrInstance = null;
  
  static byte[] m_LocalDMVHostIPBuf = null;
  
  static NodeProvider m_NodeProvider = null;
  
  static InetAddress m_LocalDMVHostIP = null;
  
  static InetAddress m_MailServerIP = null;
  
  /**
   * Holds SMTP_MAIL_SERVER (0) or LOCAL_MAIL_SERVER (1). When no server address is known,
   * processSmtpAlerts uses it to pick the error text.
   */
  static int m_MailServerType = 0;
  
  private static DmvDataStore m_DataStore = null;
  private static String m_MailServerName = null;
  private static String m_MailSenderAddr = null;
  private static String m_MailSenderContact = null;
  /**
   * Static, so every AlertManager shares one listener list, and stop() empties it for all of them.
   */
  private static java.util.Vector<DMVLogListener> m_DMVLogListeners = new java.util.Vector();
  /**
   * If this file exists, its text replaces the stored sender contact: the constructor leaves
   * m_MailSenderContact null and processSmtpAlerts reads the file text instead.
   */
  private static File m_UserDataFile = InternalUtilities.getUserDataTextFile();
  /**
   * Three states: null means not configured, and processSmtpAlerts treats null the same as false.
   */
  private static Boolean m_IncludeSenderInformation = null;
  /**
   * Captured once when the class loads; getApplicationUpTime measures from this moment.
   */
  private static final long m_applStartTime = System.currentTimeMillis();
  /**
   * Stays null unless the zaltevo.isPersistentMonitor property is set when the constructor runs.
   */
  private List<UNIXSyslog> m_RemoteSysloggers;
  
  /**
   * Stores the provider and the store in static fields, so a second instance replaces them for
   * every instance. A failed read of any key is traced and leaves that setting null. The contact
   * key is read only when the user data file is absent.
   */
  public AlertManager(DmvDataStore theStore, NodeProvider np)
  {
    m_NodeProvider = np;
    m_DataStore = theStore;
    try
    {
      m_MailServerName = (String)m_DataStore.get("SMTPServerKey");
    } catch (DataStoreException dse) {
      TRACE_COMPONENT.printStackTrace(Level.SEVERE, dse);
      m_MailServerName = null;
    }
    try {
      m_MailSenderAddr = (String)m_DataStore.get("SMTPSenderKey");
    } catch (DataStoreException dse) {
      TRACE_COMPONENT.printStackTrace(Level.SEVERE, dse);
      m_MailSenderAddr = null;
    }
    

    if (m_UserDataFile.exists()) {
      m_MailSenderContact = null;
    } else {
      try { m_MailSenderContact = (String)m_DataStore.get("SMTPSenderContactKey");
      }
      catch (DataStoreException dse) {
        TRACE_COMPONENT.printStackTrace(Level.SEVERE, dse);
        m_MailSenderContact = null;
      }
    }
    try {
      m_IncludeSenderInformation = (Boolean)m_DataStore.get("SMTPIncludeSenderKey");
    } catch (DataStoreException dse) {
      TRACE_COMPONENT.printStackTrace(Level.SEVERE, dse);
      m_IncludeSenderInformation = null;
    }
    // If resolution fails, m_MailServerIP keeps its earlier value (null at first), and
    // processSmtpAlerts later reports the server as not found.
    if (m_MailServerName != null) {
      try {
        m_MailServerIP = InetAddress.getByName(m_MailServerName);
      } catch (UnknownHostException e) {
        TRACE_COMPONENT.println(Level.SEVERE, "Mail server cannot be found");
        TRACE_COMPONENT.printStackTrace(Level.SEVERE, e);
      }
      m_MailServerType = 0;
    }
    else
    {
      TRACE_COMPONENT.println(Level.SEVERE, "AlertManager, m_MailServerName is null");
      TRACE_COMPONENT.println(Level.SEVERE, "AlertManager, m_MailServerIP is null");
    }
    
    // Registration happens only in persistent-monitor mode, so nodeAlerted runs only there, with
    // m_RemoteSysloggers assigned.
    if (System.getProperty("zaltevo.isPersistentMonitor") != null) {
      m_NodeProvider.addNodeAlertListener(this);
      m_RemoteSysloggers = SyslogUtilities.createUserSpecifiedSyslogClients();
    }
  }
  

  public Boolean getIncludeSenderInformation()
  {
    return m_IncludeSenderInformation;
  }
  
  public String getMailServerName() {
    return m_MailServerName;
  }
  
  public InetAddress getMailServerIP() {
    return m_MailServerIP;
  }
  
  public int getMailServerType() { return m_MailServerType;
  }
  
  public String getMailSenderContact() {
    return m_MailSenderContact;
  }
  
  public String getMailSenderAddr() { return m_MailSenderAddr;
  }
  
  /**
   * Marks the persisted state with 2 before resolving the name. If resolution throws, the new name
   * is already stored while m_MailServerIP keeps its previous address.
   */
  public static void setMailServerName(String server, boolean persistConfig) throws UnknownHostException
  {
    m_MailServerName = server;
    if (persistConfig) {
      m_DataStore.setMailServerPersistentState(2);
    }
    if (m_MailServerName != null) {
      m_MailServerIP = InetAddress.getByName(m_MailServerName);
      m_MailServerType = 0;
    } else {
      TRACE_COMPONENT.println(Level.SEVERE, "AlertManager-setMailServerName, m_MailServerName and MailServerIP is null");
    }
  }
  
  /**
   * Like the other setters, this only changes memory and, when persistConfig is true, flags the
   * persisted state with 2; setAlertGlobals does the actual store write.
   */
  public static void setMailSenderAddr(String addr, boolean persistConfig)
  {
    m_MailSenderAddr = addr;
    if (persistConfig) {
      m_DataStore.setMailSenderPersistentState(2);
    }
  }
  
  public static void setMailSenderContact(String contact, boolean persistConfig) { m_MailSenderContact = contact;
    if (persistConfig) {
      m_DataStore.setMailSenderContactPersistentState(2);
    }
  }
  
  public static void setIncludeSenderInfo(Boolean includeSenderInfo, boolean persistConfig) { m_IncludeSenderInformation = includeSenderInfo;
    if (persistConfig) {
      m_DataStore.setIncludeSenderInformationPersistentState(2);
    }
  }
  
  /**
   * Puts each non-null setting and removes the key of each null one, all with false as the third
   * argument. The single flush through m_NodeProvider at the end commits the changes.
   */
  public void setAlertGlobals() throws DataStoreException {
    if (m_MailServerName != null) {
      m_DataStore.put("SMTPServerKey", m_MailServerName, false);
    } else {
      m_DataStore.remove("SMTPServerKey", false);
    }
    if (m_MailSenderAddr != null) {
      m_DataStore.put("SMTPSenderKey", m_MailSenderAddr, false);
    } else {
      m_DataStore.remove("SMTPSenderKey", false);
    }
    if (m_MailSenderContact != null) {
      m_DataStore.put("SMTPSenderContactKey", m_MailSenderContact, false);
    } else {
      m_DataStore.remove("SMTPSenderContactKey", false);
    }
    if (m_IncludeSenderInformation != null) {
      m_DataStore.put("SMTPIncludeSenderKey", m_IncludeSenderInformation, false);
    }
    else {
      m_DataStore.remove("SMTPIncludeSenderKey", false);
    }
    
    m_DataStore.flush(m_NodeProvider);
  }
  
  /**
   * The persisted state is flagged whatever persistConfig is; persistConfig is only passed on to
   * put. The set holds the priorities whose alerts are dropped.
   */
  public void setFilteredAlertPriorities(Set<AlertInfoV4.AlertPriority> alertPrioritiesToIgnore, boolean persistConfig)
    throws DataStoreException
  {
    m_DataStore.setFilteredAlertPrioritiesPersistentState(2);
    m_DataStore.put("FilteredAlertPriorities", 
      alertPrioritiesToIgnore, persistConfig);
  }
  
  /**
   * Never returns null: a missing entry or a store error gives an empty set. Otherwise callers get
   * a read-only view.
   */
  public Set<AlertInfoV4.AlertPriority> getFilteredAlertPriorities()
  {
    Set<AlertInfoV4.AlertPriority> filteredAlertPriorities = null;
    try {
      Object setObj = m_DataStore.get("FilteredAlertPriorities");
      if (setObj != null) {
        filteredAlertPriorities = Collections.unmodifiableSet(
          (Set)setObj);
      }
    } catch (DataStoreException dse) {
      TRACE_COMPONENT.printStackTrace(Level.WARNING, dse);
    }
    if (filteredAlertPriorities == null) {
      filteredAlertPriorities = Collections.emptySet();
    }
    
    return filteredAlertPriorities;
  }
  
  /**
   * Steps: decode, log locally, filter by priority, collect distinct destinations by type,
   * dispatch SNMP then SMTP, then write to remote syslog.
   */
  public void nodeAlerted(NodeAlertEvent nae)
  {
    DomainNode node = nae.getSource();
    
    Vector snmpDestinationSettings = new Vector();
    Vector smtpAlertSettings = null;
    smtpAlertSettings = new Vector();
    
    DecodedAlert alert = parseAlert(nae);
    
    processLocalLogging(alert);
    
    // Any priority in the set ends processing. For example, with {DEBUG} stored, a DEBUG alert is
    // written to the local log but never reaches SNMP, SMTP or remote syslog.
    for (AlertInfoV4.AlertPriority priorityToFilterIn : getFilteredAlertPriorities()) {
      if (alert.mi_Priority == priorityToFilterIn) {
        TRACE_COMPONENT.println(Level.INFO, "Filtered out alert {0}.", alert.toString());
        return;
      }
    }
    
    // A null array from the node is treated as no settings, so only local and remote logging
    // happen.
    AlertSetting[] alertSettings = node.getAllAlertSettings();
    if (alertSettings == null) {
      alertSettings = new AlertSetting[0];
    }
    TRACE_COMPONENT.println(Level.INFO, "AlertManager, alertSettings: " + alertSettings);
    
    // Type 0 is SMTP and type 1 is SNMP. SMTP settings with an empty destination string are
    // skipped, and duplicates of either type are removed using contains.
    for (int index = 0; index < alertSettings.length; index++) {
      int alerttype = alertSettings[index].getType();
      TRACE_COMPONENT.println(Level.INFO, "AlertManager, alerttype: " + alerttype);
      switch (alerttype) {
      case 0: 
        SMTPAlertSetting smtpas = (SMTPAlertSetting)alertSettings[index];
        if ((alertSettings[index].getDestination().toString().length() != 0) && 
          (!smtpAlertSettings.contains(smtpas))) {
          smtpAlertSettings.addElement(smtpas);
        }
        break;
      case 1: 
        Object destination = alertSettings[index].getDestination();
        if (!snmpDestinationSettings.contains(destination)) {
          snmpDestinationSettings.addElement((SNMPDestination)destination);
        }
        break;
      default: 
        TRACE_COMPONENT.println(Level.SEVERE, "AlertSetting object contained incorrect type info");
      }
      
    }
    // Both dispatchers start threads for the sending, so this method returns without waiting for
    // network delivery.
    if (snmpDestinationSettings.size() > 0) {
      processSnmpAlerts(snmpDestinationSettings, alert, node);
    }
    if (smtpAlertSettings.size() > 0) {
      processSmtpAlerts(smtpAlertSettings, alert, nae.getAlertInfo());
    }
    // m_RemoteSysloggers is assigned only when zaltevo.isPersistentMonitor is set, the same
    // condition under which this listener registers.
    processRemoteSyslogLogging(alert);
  }
  
  /**
   * One packager is filled once and reused for each destination. Each destination sets its
   * community name and builds its trap before the loop moves on, so the shared packager carries
   * the right community for each build.
   */
  private void processSnmpAlerts(Vector<SNMPDestination> snmpDestSettings, DecodedAlert alert, DomainNode node)
  {
    if (snmpDestSettings.size() <= 0) {
      return;
    }
    SNMPMsgPackager trapPackager;
    // The Mercury packager maps priority to a trap id: CRITICAL 1, WARNING 2, INFO 3, DEBUG 4, and
    // 1 otherwise. The generic packager always uses 1.
    byte trapId; if (DmvUtilities.isMercury()) {
      TRACE_COMPONENT.println(Level.INFO, "AlertManager, creating SNMPMsgPackagerMercury");
      trapPackager = new SNMPMsgPackagerMercury();
      
      switch (alert.mi_Priority) {
      case CRITICAL: 
        trapId = 1;
        break;
      case WARNING: 
        trapId = 2;
        break;
      case INFO: 
        trapId = 3;
        break;
      case DEBUG: 
        trapId = 4;
        break;
      default: 
        trapId = 1;
        break;
      }
      
    }
    else {
      TRACE_COMPONENT.println(Level.INFO, "AlertManager, creating SNMPMsgPackagerGeneric");
      trapPackager = new SNMPMsgPackagerGeneric();
      trapId = 1;
    }
    
    TRACE_COMPONENT.println(Level.INFO, "Using trap id {0}", Byte.valueOf(trapId));
    

    trapPackager.setFailingHostIP(alert.mi_ServerIP);
    trapPackager.setControllerIP(alert.mi_ControllerIP);
    trapPackager.setNodeName(alert.mi_NodeName);
    trapPackager.setAlertErrCode(alert.mi_ErrorCode);
    trapPackager.setAlertTime(alert.mi_TimestampString);
    trapPackager.setAlertMsg(alert.mi_ErrorDescription);
    trapPackager.setFailingComponentType(alert.mi_ComponentType);
    trapPackager.setFailingComponentLocation(alert.mi_ComponentLocation);
    

    for (SNMPDestination snmpDestSet : snmpDestSettings) {
      processSNMPDestinationAlert(snmpDestSet, trapPackager, trapId, node);
    }
  }
  
  /**
   * Each destination is resolved separately. An unresolvable host fires log event 8 and skips only
   * that destination.
   */
  private void processSNMPDestinationAlert(SNMPDestination snmpDestSet, SNMPMsgPackager trapPackager, byte trapId, DomainNode node)
  {
    String snmpDestinationString = snmpDestSet.getTrapDestination();
    InetAddress trapHost;
    try {
      trapHost = InetAddress.getByName(snmpDestinationString);
    }
    catch (UnknownHostException e)
    {
      TRACE_COMPONENT.println(Level.SEVERE, "AlertManager UnknownHostException getByName" + snmpDestinationString);
      TRACE_COMPONENT.printStackTrace(Level.SEVERE, e);
      fireDMVLogEvent(new DMVLogEvent(this, Resource.getString("SNMP_UNKNOWNHOST_ERROR"), 8));
      return;
    }
    
    trapPackager.setCommunityName(snmpDestSet.getCommunity());
    
    byte[] trapPackage = null;
    // Only SADeviceNode sources get a trap built; for any other node type trapPackage stays null
    // and the else branch below logs a warning.
    if ((node instanceof SADeviceNode)) {
      // Up time is given in hundredths of a second, the unit of SNMP TimeTicks.
      trapPackager.setSysupTime(getApplicationUpTime());
      try {
        // An encoding failure fires log event 9 and sends nothing to this destination.
        trapPackage = trapPackager.buildSNMPMsg(trapId);
      } catch (EncodingException e) {
        TRACE_COMPONENT.println(Level.SEVERE, "AlertManager building SNMP Trap message");
        TRACE_COMPONENT.printStackTrace(Level.SEVERE, e);
        fireDMVLogEvent(new DMVLogEvent(this, Resource.getString("CONVERSION_ENCODE_ERROR"), 9));
        return;
      }
      
      TRACE_COMPONENT.println(Level.INFO, "Called storage array critical SNMPMsgPackager");
      TRACE_COMPONENT.println(Level.INFO, "trapPackage: " + Trace.bytesToString(trapPackage));
    }
    
    if (trapPackage != null) {
      TRACE_COMPONENT.println(Level.INFO, "Calling SNMPNotifyThread");
      // Each trap goes out on its own thread; this manager is passed so the thread can report
      // back.
      SNMPNotifyThread snt = new SNMPNotifyThread(trapHost, trapPackage, this);
      snt.start();
      TRACE_COMPONENT.println(Level.INFO, "Placed a call to send the trap");
    } else {
      TRACE_COMPONENT.println(Level.WARNING, "trapPackage was null after building SNMP message.");
    }
  }
  
  /**
   * Sends nothing unless both a mail server address and a sender address are set. A missing server
   * fires event 3 and a missing sender fires event 12.
   */
  private void processSmtpAlerts(Vector<SMTPAlertSetting> smtpAlertSettings, DecodedAlert alert, AlertInfo alertDetails)
  {
    if (m_MailServerIP == null) {
      String mailServerNullError = null;
      switch (m_MailServerType) {
      case 0: 
        mailServerNullError = Resource.getString("MAIL_SERVER_NOTFOUND");
        break;
      case 1: 
        mailServerNullError = Resource.getString("MAIL_SERVER_LOCAL_ERROR");
        break;
      }
      fireDMVLogEvent(new DMVLogEvent(this, mailServerNullError, 3));
      return;
    }
    if (m_MailSenderAddr == null) {
      String noSenderErr = Resource.getString("SMTP_NOSENDER_ERROR");
      fireDMVLogEvent(new DMVLogEvent(this, noSenderErr, 12));
      return;
    }
    SMTPMsgPackager mailPackager = new SMTPMsgPackager();
    

    // The email timestamp is the current time in English-locale format; the alert's own time is
    // set separately below.
    mailPackager.setEmailTimeStamp(getAlertSentTime(true));
    mailPackager.setFromAddressString(m_MailSenderAddr);
    mailPackager.setMailServerIP(m_MailServerIP);
    mailPackager.setNodeName(alert.mi_NodeName);
    mailPackager.setFailingIP(alert.mi_ServerIP);
    mailPackager.setAlertErrorCode(alert.mi_ErrorCode);
    mailPackager.setAlertTimeStamp(alert.mi_Timestamp);
    mailPackager.setAlertTimeStampString(alert.mi_TimestampString);
    mailPackager.setAlertMessage(alert.mi_ErrorDescription);
    mailPackager.setAlertPriority(AlertUtilities.getAlertPriorityEnglishString(alert.mi_Priority));
    mailPackager.setAlertSettings(smtpAlertSettings);
    mailPackager.setComponentType(alert.mi_ComponentType);
    mailPackager.setComponentLocation(alert.mi_ComponentLocation);
    

    // Contact text comes from the user data file if it exists. Otherwise it is the stored contact
    // when the include flag is TRUE, and an empty string in all other cases.
    if (m_UserDataFile.exists()) {
      mailPackager.setSenderContactInformation(
        InternalUtilities.getUserDataText());
    }
    else {
      if ((getIncludeSenderInformation() != null) && (getIncludeSenderInformation().booleanValue())) {
        mailPackager.setSenderContactInformation(getSenderContactInformation());
      }
      else {
        mailPackager.setSenderContactInformation("");
      }
    }
    
    TRACE_COMPONENT.println(Level.INFO, "Launching SMTPNotifyThread for " + alert.mi_NodeName);
    
    // One thread handles every collected recipient, since the whole setting list is on the
    // packager.
    SMTPNotifyThread smtpNotifyThread = new SMTPNotifyThread(mailPackager, this, alert.mi_SADeviceNode, alertDetails);
    smtpNotifyThread.start();
  }
  
  private void processLocalLogging(DecodedAlert alert) {
    logAlert(SystemLog.getSystemLog(), alert);
  }
  
  private void processRemoteSyslogLogging(DecodedAlert alert) {
    for (UNIXSyslog syslogger : this.m_RemoteSysloggers) {
      logAlert(syslogger, alert);
    }
  }
  
  /**
   * SystemLoggerV2 loggers also get the alert time and an address: the controller IP, or the
   * server IP when the controller IP is null. Both stay null for nodes that are not SADeviceNode.
   * Other loggers get only the message and a numeric priority.
   */
  private void logAlert(SystemLogger syslogObj, DecodedAlert alert)
  {
    String msg = AlertUtilities.getAlertMessage(alert.mi_NodeName, alert.mi_ErrorCode, alert.mi_Priority, alert.mi_ErrorDescription);
    
    SystemLoggerV2.LogPriority logPriority = AlertUtilities.getLogPriority(alert.mi_Priority);
    if ((syslogObj instanceof SystemLoggerV2)) {
      InetAddress ipAddress = alert.mi_ControllerIP;
      if (ipAddress == null) {
        ipAddress = alert.mi_ServerIP;
      }
      ((SystemLoggerV2)syslogObj).log(msg, logPriority, alert.mi_Timestamp, ipAddress);
    }
    else {
      syslogObj.log(msg, PMUtilities.convertLogPriorityToInt(logPriority));
    }
  }
  
  /**
   * Listeners are called one after another on the caller's thread, in the order they were added.
   */
  public void fireDMVLogEvent(DMVLogEvent de) {
    Enumeration e = m_DMVLogListeners.elements();
    DMVLogListener dmvll = null;
    
    while (true == e.hasMoreElements())
    {
      dmvll = (DMVLogListener)e.nextElement();
      dmvll.doDMVLog(de);
    }
  }
  
  /**
   * Adding a listener that is already present (by equals) does nothing.
   */
  public void addDMVLogListener(DMVLogListener listener)
  {
    if (!m_DMVLogListeners.contains(listener)) {
      m_DMVLogListeners.addElement(listener);
    }
  }
  
  public boolean removeDMVLogListener(DMVLogListener listener) {
    return m_DMVLogListeners.removeElement(listener);
  }
  
  /**
   * With true, day and month names are forced to English; with false, the default locale supplies
   * them. If the pattern formatter throws, the default date-time format is used, still in the
   * default time zone.
   */
  public String getAlertSentTime(boolean useLocale)
  {
    TimeZone tz = null;
    String result = null;
    
    Date now = null;
    now = new Date();
    

    DateFormat df = null;
    

    tz = TimeZone.getDefault();
    try
    {
      if (useLocale == true) {
        df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
      } else {
        df = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
      }
      df.setTimeZone(tz);
      result = df.format(now);

    }
    catch (Exception e)
    {
      TRACE_COMPONENT.println(Level.SEVERE, "Using default date/time formatter. " + e.getMessage());
      df = DateFormat.getDateTimeInstance();
      df.setTimeZone(tz);
      result = df.format(now);
    }
    
    return result;
  }
  
  /**
   * Synchronized; it clears the static listener list, unregisters from the provider and shuts down
   * each remote syslog client. The loop checks for null because only the monitor creates those
   * clients.
   */
  public synchronized void stop() {
    if (!m_DMVLogListeners.isEmpty()) {
      m_DMVLogListeners.removeAllElements();
    }
    m_NodeProvider.removeNodeAlertListener(this);
    // only the monitor has syslog clients
    for (int i = 0; m_RemoteSysloggers != null && i < m_RemoteSysloggers.size(); i++) {
      m_RemoteSysloggers.get(i).shutdown();
    }
  }
  
  /**
   * Reads the store again instead of using m_MailSenderContact. It returns the stored text only
   * when that text is non-empty; a null value, an empty value or a store error all give an empty
   * string.
   */
  public String getSenderContactInformation() { try {
      Object object = m_DataStore.get("SMTPSenderContactKey");
      if (object != null) {
        String contactInfo = object.toString();
        if (contactInfo.length() > 0) {
          return object.toString();
        }
      }
      else {
        return new String();
      }
    }
    catch (DataStoreException e) {
      TRACE_COMPONENT.println(Level.SEVERE, "DataStoreException occurred while accessing" + ("DmvDataStore.SMTP_SENDER_CONTACT). No sender contact information will be " + "included in alert emails.\r\n" + e.toString()));
      
      TRACE_COMPONENT.printStackTrace(Level.SEVERE, e);
    }
    return new String();
  }
  
  /**
   * Only the property value "24" selects 24-hour time, and a missing property defaults to "12".
   * For example, 13:05 formats as "1:05:00 PM" by default and as "13:05:00" with "24". The default
   * time zone is used.
   */
  private String getTimeOfEvent(long time)
  {
    String timeStamp = null;
    SimpleDateFormat dateFormat = null;
    Date currentDate = null;
    currentDate = new Date(time);
    if (PMUtilities.readValuesFromPropertyFile("Time_format(12/24)", "12").equals("24")) {
      dateFormat = new SimpleDateFormat("MMM d, yyyy H:mm:ss");
    }
    else {
      dateFormat = new SimpleDateFormat("MMM d, yyyy h:mm:ss a");
    }
    timeStamp = dateFormat.format(currentDate);
    
    return timeStamp;
  }
  
  /**
   * Example: 90,500 ms after class load gives 9050.
   */
  public static long getApplicationUpTime()
  {
    long currentTimeMillis = System.currentTimeMillis();
    long elapsedTimeMillis = currentTimeMillis - m_applStartTime;
    
    // Up time is reported in hundredths of a second.
    long upTime = elapsedTimeMillis / 10L;
    
    return upTime;
  }
  
  /**
   * Each field starts at a single space, and unusable input keeps that default. An error code of 0
   * becomes " ", and any other code becomes hex, so 26 gives "1a". The timestamp arrives in
   * seconds and is multiplied by 1000; 0 yields " " as its text.
   */
  private DecodedAlert parseAlert(NodeAlertEvent nae)
  {
    String tmpASCIIStr = null;
    

    DecodedAlert alert = new DecodedAlert();
    

    DomainNode thisNode = nae.getSource();
    AlertInfo alertInfo = nae.getAlertInfo();
    alert.mi_NodeName = (thisNode.getName() == null ? " " : thisNode.getName());
    TRACE_COMPONENT.println(Level.INFO, "AlertManager, nodeNameStr: {0}", alert.mi_NodeName);
    
    if ((thisNode instanceof SADeviceNode)) {
      alert.mi_SADeviceNode = ((SADeviceNode)thisNode);
      alert.mi_ServerIP = alert.mi_SADeviceNode.getServerHostIp();
      alert.mi_ControllerIP = alert.mi_SADeviceNode.getControllerIp();
    }
    
    alert.mi_ErrorCode = (alertInfo.getErrorCode() == 0 ? " " : Integer.toHexString(alertInfo.getErrorCode()));
    TRACE_COMPONENT.println(Level.INFO, "AlertManager, alertErrCodeStr: {0}", alert.mi_ErrorCode);
    

    alert.mi_Timestamp = (alertInfo.getTimeStamp() * 1000L);
    alert.mi_TimestampString = (alert.mi_Timestamp == 0L ? " " : getTimeOfEvent(alert.mi_Timestamp));
    TRACE_COMPONENT.println(Level.SEVERE, "AlertManager, alertTimeStr: " + alert.mi_TimestampString);
    
    tmpASCIIStr = alertInfo.getASCIIDescription();
    // A null or empty description becomes " ".
    alert.mi_ASCIIMessage = (tmpASCIIStr != null ? !tmpASCIIStr.isEmpty() ? alertInfo.getASCIIDescription() : " " : " ");
    TRACE_COMPONENT.println(Level.INFO, "AlertManager, alertASCIIStr: {0}", alert.mi_ASCIIMessage);
    

    // The message is split at the first occurrence of the localized component-type label. Without
    // that label, the whole message becomes the description, and the component fields and priority
    // keep their defaults: priority stays CRITICAL even for AlertInfoV4 input.
    int startIndex = alert.mi_ASCIIMessage.indexOf(Resource.getString("COMPONENT_TYPE"));
    
    if (startIndex < 0) {
      alert.mi_ErrorDescription = alert.mi_ASCIIMessage;
      return alert;
    }
    
    alert.mi_ErrorDescription = alert.mi_ASCIIMessage.substring(0, startIndex).trim();
    

    String remainingMessage = alert.mi_ASCIIMessage.substring(startIndex);
    if ((alertInfo instanceof AlertInfoV4)) {
      // Splits on a newline followed by at most one tab, so "a\n\tb\nc" gives ["a", "b", "c"].
      String[] msgParts = remainingMessage.split("\\n\\t{0,1}");
      alert.mi_ComponentType = getAlertField(msgParts, Resource.getString("COMPONENT_TYPE"), " ");
      
      alert.mi_ComponentLocation = getAlertField(msgParts, Resource.getString("COMPONENT_LOCATION"), " ");
      
      alert.mi_Priority = ((AlertInfoV4)alertInfo).getPriority();
    }
    else
    {
      String[] msgParts = remainingMessage.split("\\n\\t{0,1}");
      alert.mi_ComponentType = getAlertField(msgParts, Resource.getString("COMPONENT_TYPE"), " ");
      
      alert.mi_ComponentLocation = getAlertField(msgParts, Resource.getString("COMPONENT_LOCATION"), " ");
      

      // Alerts that are not AlertInfoV4 carry their priority as English text. A missing field
      // passes "" to the conversion, and a null result falls back to CRITICAL.
      alert.mi_Priority = AlertUtilities.convertEnglishStringToAlertPriority(
        getAlertField(msgParts, Resource.getString("EVENT_PRIORITY"), ""));
      

      if (alert.mi_Priority == null)
        alert.mi_Priority = AlertInfoV4.AlertPriority.CRITICAL;
    }
    return alert;
  }
  
  /**
   * The first part that contains the key wins, and the text after the key is returned trimmed. For
   * example, key "Type:" in "Type: Drive " gives "Drive". If the key ends its part, the search
   * goes on to later parts, and defaultValue is returned if nothing matches.
   */
  private String getAlertField(String[] msgParts, String fieldKey, String defaultValue)
  {
    for (int count = 0; count < msgParts.length; count++) {
      int fieldStartIndex = msgParts[count].indexOf(fieldKey);
      if (fieldStartIndex >= 0) {
        fieldStartIndex += fieldKey.length();
        if (fieldStartIndex < msgParts[count].length()) {
          return msgParts[count].substring(fieldStartIndex).trim();
        }
      }
    }
    return defaultValue;
  }
  
  /**
   * String fields default to a single space, so later steps never get null text; only the two
   * addresses and the device node can be null. toString supplies the text traced when an alert is
   * filtered out.
   */
  private static class DecodedAlert
  {
    String mi_NodeName = " ";
    
    InetAddress mi_ServerIP;
    
    InetAddress mi_ControllerIP;
    String mi_ErrorCode = " ";
    long mi_Timestamp = 0L;
    String mi_TimestampString = " ";
    String mi_ASCIIMessage = " ";
    String mi_ErrorDescription = " ";
    String mi_ComponentType = " ";
    String mi_ComponentLocation = " ";
    AlertInfoV4.AlertPriority mi_Priority = AlertInfoV4.AlertPriority.CRITICAL;
    
    SADeviceNode mi_SADeviceNode;
    
    public String toString()
    {
      return "[Alert:" + this.mi_NodeName + ":" + this.mi_Priority + 
        ":" + this.mi_ASCIIMessage + "]";
    }
  }
}
