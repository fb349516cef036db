package zaltevo.cli;

import zaltevo.dmv.AlertUtilities;
import zaltevo.dmv.SMTPAlertSetting;
import zaltevo.dmv.VersionStamp;
import zaltevo.dmv.internal.InternalUtilities;
import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.phonehome.EMRSException;
import zaltevo.dmv.phonehome.EMRSProxy;
import zaltevo.dmv.phonehome.EMRSRuntimeManager;
import zaltevo.dmv.phonehome.EMRSServer;
import zaltevo.dmv.phonehome.EMRSWebServerConfig;
import zaltevo.dmv.phonehome.PhoneHomeClient;
import zaltevo.dmv.pm.PMUtilities;
import zaltevo.dmv.unsupported.UnsupportedSADeviceCoupler;
import zaltevo.dmv.util.DmvUtilities;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.logger.unix.SyslogUtilities;
import zaltevo.logger.unix.UNIXSyslog;
import zaltevo.logger.windows.WindowsEventLogger;
import zaltevo.shared.AlertInfoV4;
import zaltevo.shared.AlertInfoV4.AlertPriority;
import zaltevo.shared.BytesToHexString;
import zaltevo.shared.DeviceCoupler;
import zaltevo.shared.GlobalProperties;
import zaltevo.shared.PreferenceStore;
import zaltevo.shared.ScriptEngineControl;
import zaltevo.shared.ScriptExceptionControl;
import zaltevo.shared.SystemLoggerV2;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.trace.TraceConfiguration;
import zaltevo.trace.TraceConstants;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.GlobalFeatureState;
import zaltevo.v1084api04.symbol.AccessibleController;
import zaltevo.v1084api04.symbol.ControllerDescriptor;
import zaltevo.v1084api04.symbol.DiscoveryResponse;
import zaltevo.v1084api04.symbol.SAData;
import zaltevo.v1084api04.symbol.SYMbolAPIClientV1;
import zaltevo.v1084api04.symbol.UnicodeTranslator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Implementation of the Command Line Interface.
 *
 */
public class CommandLineInterface
{
	//system property set when running in low overhead mode
	private static final String CLI_LOW_OVERHEAD_MODE = "CLI_LOW_OVERHEAD_MODE";

	//property to disable graphics environment
	private static final String AWT_HEADLESS = "java.awt.headless";

	//exit numbers
	private static final int SUCCESSFUL						= 0;
	/**
	 * Values 0–36 are process exit codes.
	 */
	private static final int INVALID_USAGE					= 1;
	private static final int SCRIPT_FILE_DOES_NOT_EXIST		= 2;
	private static final int ERROR_OPENING_OUTPUT_FILE		= 3;
	private static final int NO_STORAGE_ARRAY_AT_ADDRESS	= 4;
	private static final int ADDRESSES_SPECIFY_DIFFERENT_ARRAYS	= 5;
	private static final int NO_SANAME_FOR_HOST_AGENT_CONNECT	= 6;
	private static final int SANAME_NOT_AT_ADDRESS			= 7;
	private static final int SANAME_NOT_UNIQUE				= 8;
	private static final int SANAME_NOT_IN_CONFIG_FILES		= 9;
	private static final int NO_MANAGEMENT_CLASS_FOR_SA		= 10;
	private static final int NO_SA_IN_CONFIG_FILE_FOUND		= 11;
	private static final int INTERNAL_ERROR					= 12;
	private static final int INVALID_SCRIPT_SYNTAX			= 13;
	private static final int UNABLE_TO_COMMUNICATE			= 14;
	private static final int DUPLICATE_ARGUMENT				= 15;
	private static final int EXECUTION_ERROR					= 16;
	private static final int NO_HOST_AT_ADDRESS				= 17;
	private static final int WWNAME_NOT_IN_CONFIG_FILES		= 18;
	private static final int WWNAME_NOT_AT_ADDRESS			= 19;
	private static final int UNKNOWN_IP						= 20;
	private static final int PM_CONFIG_FILE_CORRUPTED		= 21;
	private static final int UNABLE_TO_COMMUNICATE_TO_PM		= 22;
	private static final int UNEXIST_ALERT					= 23;
	private static final int WRONG_ORGANIZER_NODE			= 24;
	private static final int CMD_NOT_AVAILABLE				= 25;
	private static final int DEVICE_NOT_IN_CONFIG_FILE		= 26;
	private static final int ERROR_UPDATING_CONFIG_FILE		= 27;
	private static final int UNKNOWN_HOST_ERROR				= 28;
	private static final int SENDER_CONTACT_FILE_NOT_FOUND	= 29;
	private static final int READ_SENDER_CONTACT_FILE_FAILED= 30;
	private static final int USERDATA_FILE_EXISTS			= 31;
	private static final int BAD_EMAIL_INFORMATION_TO_INCLUDE	= 32;
	private static final int BAD_EMAIL_FREQUENCY			= 33;
	private static final int OPTION_REMOVED					= 34;
	private static final int EMRS_ERROR						= 35;
	private static final int UNKNOWN_ALERT_PRIORITY			= 36;

	/**
	 * Internal only. exitApp converts these to INVALID_USAGE before exiting.
	 */
	private static final int INVALID_TRACE_USAGE			= 1000;
    private static final int INVALID_TRACE_FILE_USAGE		= 1001;
    private static final int INVALID_EMAIL_NOTIFICATION_FREQUENCY	= 1002;
    private static final int INVALID_EMAIL_INFORMATION_TO_INCLUDE	= 1003;


	private static final String BLANK_STRING	= "";

	//stop on error parameter to be prepended to the argument
	//of the command argument
	private static final String STOP_ON_ERROR = "on error stop;";
	//"char" used to precede a command line switch
	private static final char COMMAND_PRECEEDING_CHAR = '-';
	private static final String DELIMITER = ":";
	//maximum number of addresses for one storage array
	private static final int MAX_ADDRESSES = 2;

	private boolean m_CheckSyntax;
	private boolean m_DisplayDevices;
	private boolean m_DisplayIPs;
	private boolean m_DisplayAlertSettings;
	private boolean m_DisplayWorldWideName;
	private boolean m_DisplayHelp;
	private boolean m_EnableTracing;
	private boolean m_DisplayTraceConstants;
	private boolean m_EnableTraceOutputFile;
	private boolean m_InteractiveMode;
	private BufferedReader	m_InputBuffer;
	private BufferedWriter	m_OutputBuffer;
	private File m_OutputFile;
	private File m_ScriptFile;
	/**
	 * Arguments for the message exitApp prints. Each exit value that reads it must have it set
	 * first.
	 */
	private Object[] m_MessageArgs;
	private String m_Password;
	private String m_SAName;
	private String m_WWName;
	private String m_Commands;
	private String[] m_StorageArrayNames;
	private String[] m_WorldWideNames;
	private Vector m_IPAddresses;
	/**
	 * Filled in discovery order, in step with the discovery responses, and read by index in
	 * getSAPaths.
	 */
	private Vector m_ValidIPAddresses;
	private boolean m_AddingDevices;
	private boolean m_RemoveDevice;
	private String m_MailServerAddress;
	private String m_FromAddress;
	private String m_ToAddress;
	private String m_HostName;
	private String m_OrgNodeName;
	private boolean m_Add;
	private boolean m_Delete;
	private String m_SnmpCommunityName;
	private String m_TrapIpAddress;
	private boolean m_DisplayArrayStatus;
	// Silent mode?
	private boolean m_IsSilentMode = false;
	private String m_MailSenderContactFileName;
	private String m_EmailInformationToInclude;
	private String m_EmailBlackoutInterval;
    // this will be set if the low overhead mode arg is specified
    private boolean m_IsLowOverheadMode = false;
    // enable/disable the delete volume script engine commands
    private boolean m_EnableForceRestriction = false;
    private boolean m_DisableForceRestriction = false;
    // alert priorities
    private boolean m_AlertPriorities;
    private Set<AlertPriority> m_AlertPrioritySet;
    private boolean m_AlertTest;
    // Remote Status Notification Feature
    private boolean m_Enable;
    private boolean m_Disable;
    private boolean m_Show;
    private boolean m_Test;
    private boolean m_Start;
    private boolean m_Set;
	private boolean m_ProxyConfig;
	private boolean m_RemoteStatusNotification;
    private boolean m_ProxyAuthentication;
    private boolean m_IsRemoteStatusNotificationFeaturePresent;
    private boolean m_AutoSupportBundleCollection;

    private String m_Username;
	private String m_ProxyPassword;
	private String m_PACProxy;
	private String m_ProxyHost;
	private String m_ProxyPort;

	private ConfigurationFiles m_ConfigurationFiles = null;
	private DeviceCoupler m_DeviceCoupler;
	private SAData m_SAData;		//to be used for the management class not found exception
	private ScriptEngineControl m_ScriptEngine;
	private String m_TraceString = null;
	private String m_TraceOutputFile = null;
	private String m_CommandLineArguments;
	private String m_DevelopmentModeProperty = Resource.getString("FORCE_PROPERTY");
	private static String m_ForcedDeviceManager = "zaltevo.v1084api04.Manager";
	private final String NEW_LINE = System.getProperty("line.separator");

	private CollectSupportDataCLI m_CollectSupportDataCLI;

	/**
	 *    Main constructor of the CommandLineInterface class
	 */
	public CommandLineInterface()
	{
		// Syntax checking is on unless the execute-only switch turns it off, or unless input comes
		// from the keyboard.
		m_CheckSyntax	   =  true;
		m_DisplayDevices   =  false;
		m_DisplayIPs	   =  false;
		m_DisplayHelp      =  false;
		m_EnableTracing	   =  false;
		m_DisplayTraceConstants	   =  false;
		m_EnableTraceOutputFile = false;

		m_IPAddresses       =  new Vector();
        m_ValidIPAddresses =  new Vector();
		m_DisplayAlertSettings = false;
		m_DisplayWorldWideName = false;
		m_DisplayArrayStatus = false;
		m_InteractiveMode = false;
		setGloabalPorperties();
		// Read once here. It decides which remote-feature switches parseArgs accepts and which
		// usage text is printed.
		m_IsRemoteStatusNotificationFeaturePresent = GlobalFeatureState.getFeatureStateBool(GlobalFeatureState.EMRS_CLIENT);
	}

	/**
	 * Entry point for Command Line Interface
	 *
	 * @param args command line arguments for the CLI
	 */
	public static void main (String[] args)
	{
		// Every outcome, including a Throwable escaping performOpp, goes through exitApp, which
		// calls System.exit.
		int exitValue = SUCCESSFUL;
		CommandLineInterface commandLineInterface = new CommandLineInterface();
        Locale.setDefault(new Locale("","",""));

        // turn off AWT
        System.setProperty(AWT_HEADLESS, "true");

		//all of the main work is done in performOpp()
		try
		{
			exitValue = commandLineInterface.performOpp(args);
		}
		catch(Throwable th)
		{
			exitValue = INTERNAL_ERROR;
		}

		//always system.exit() to exit the app
		commandLineInterface.exitApp(exitValue);
	}

	/**
	 * Runs the whole command. Arguments are parsed and validated, tracing is set up, and then
	 * exactly one action runs, chosen by the first matching flag in the order below. Returns the
	 * process exit value. An exception caught in this method is saved to the error report once, at
	 * the end.
	 */
	int performOpp(String[] args)
	{
		int exitValue = SUCCESSFUL;
		Exception blackSwanEvent = null;//exception to be saved in the error report
        StringBuffer sb = new StringBuffer();
        String passwordArg = Resource.getString("PASSWORD_ARG");
        // Arguments are masked before being stored for error reports. The value after the password
        // switch becomes "****". A remote-feature password argument keeps its text up to and
        // including the first EQUAL_TO, then "****". If EQUAL_TO is absent, indexOf gives -1, so
        // only "****" is kept.
        for (int i=0; i<args.length; i++)
        {
        	// keep passwords out of the saved error reports
        	if (i > 0 && args[i - 1].equals(passwordArg))
        		sb.append("****");
        	else if (m_IsRemoteStatusNotificationFeaturePresent && args[i].startsWith(Resource.getString("ARG_PASSWORD")))
        		sb.append(args[i].substring(0, args[i].indexOf(Resource.getString("EQUAL_TO")) + 1)).append("****");
        	else
        		sb.append(args[i]);
        }

        // save args as a string for reporting purposes
        m_CommandLineArguments = sb.toString();

		// An exception from parsing skips validateArgs entirely. A missing switch value and an
		// unresolvable host both end as INVALID_USAGE.
		try
		{
			//make sure the args are valid
			parseArgs(args);
			exitValue = validateArgs();
		}
		// errors for this appear in parseArgs() and validateArgs()
		catch (UnknownHostException uhe)
		{
			blackSwanEvent = uhe;
			m_MessageArgs = new Object[1];
			m_MessageArgs[0] = uhe.getMessage();
			exitValue = INVALID_USAGE;
		}
		catch(CLIException cliEx)
		{
			switch (cliEx.getType())
			{
				// Type 0 is the duplicate-argument error, and its message is the switch that
				// repeated.
				case 0:
					//used to see what argument was duplicated
					m_MessageArgs = new Object[1];
					m_MessageArgs[0] = cliEx.getMessage();
					exitValue = DUPLICATE_ARGUMENT;
					break;
				default:
					exitValue = convertToExitValue(cliEx);
					break;
			}
			//set blackSwanEvent after the switch statement to get logged
			blackSwanEvent = cliEx;
		}
		// all other exceptions caught here
		catch(Exception genericException)
		{
			blackSwanEvent = genericException;
			exitValue = INVALID_USAGE;
		}

		// Tracing starts only after validation passed. Its failure codes are 1000 and above, and
		// exitApp maps them back to INVALID_USAGE.
		if (exitValue == SUCCESSFUL && m_EnableTracing && !m_DisplayTraceConstants)
		{
			exitValue = enableTracing();
		}

		// Order matters. Help wins over every other flag, and the script run is reached only when
		// no other action flag is set.
		if (exitValue == SUCCESSFUL)
		{
			if (m_DisplayHelp)
			{
				printUsage();
			}
			else if (m_DisplayTraceConstants)
			{
			   printTraceConstants();
			}
			else if (m_DisplayDevices)
			{
				exitValue = displayDevicesInConfigFile();
			}
			else if (m_AddingDevices)
			{
				exitValue = addDevicesToConfigFile();
			}
			else if (m_RemoveDevice)
			{
				exitValue = removeDeviceFromConfigFile();
			}
			else if (m_MailServerAddress != null)
			{
				//Set the mail server and from address in the config file
				try
				{
					m_ConfigurationFiles = new ConfigurationFiles();
					if(m_MailSenderContactFileName != null)
					{
						String mailSenderContact = getSenderContactInformation();
						m_ConfigurationFiles.setMailServerData(m_MailServerAddress,
																						m_FromAddress,
																						mailSenderContact);
					}
					else
					//use setMailServerData without the sender contact information
					{
						m_ConfigurationFiles.setMailServerData(m_MailServerAddress, m_FromAddress);
					}
				}
				catch (NodeProviderException npe)
				{
					// NodeProviderException code 7 is reported as an unknown host. Every other
					// code is an internal error. The same mapping recurs in the methods below.
					if (npe.getErrorCode() == 7)
					{
						exitValue = UNKNOWN_HOST_ERROR;
					}
					else
					{
						exitValue = INTERNAL_ERROR;
					}
					blackSwanEvent = npe;
				}
				catch (UnknownHostException uhe)
				{
					blackSwanEvent = uhe;
					exitValue = UNKNOWN_HOST_ERROR;
				}
				catch (FileNotFoundException fnfe)
				{
					//try to print out the error
					blackSwanEvent = fnfe;
					System.out.println(Resource.getString("MAIL_SENDER_CONTACT_FILE_NOT_FOUND"));
					exitValue = SENDER_CONTACT_FILE_NOT_FOUND;
				}
				catch (IOException ioe)
				{
					//try to print out the error
					blackSwanEvent = ioe;
					System.out.println(Resource.getString("READ_MAIL_SENDER_CONTACT_FILE_UNSUCCESSFUL"));
					exitValue = READ_SENDER_CONTACT_FILE_FAILED;
				}
				catch (Exception e)
				{
					blackSwanEvent = e;
					System.out.println(Resource.getString("SET_MAIL_SERVER_UNSUCCESSFUL"));
					exitValue = NO_STORAGE_ARRAY_AT_ADDRESS;
				}
			}
			else if(m_Add || m_Delete)
			{
				exitValue = addOrDeleteNodeInConfigFile();
			}
			else if(m_Enable)
			{
				// enable remote feature information
				exitValue = setRemoteStatusNotificationFeatureState(true);
			}
			else if(m_Disable)
			{
				// remove the feature
				exitValue = setRemoteStatusNotificationFeatureState(false);
			}
			else if(m_Show)
			{
				// print the current remote status feature proxy configuration
				exitValue = showProxyConfig();
			}
			else if(m_Set)
			{
				// set remote status feature proxy configuration
				exitValue = setRemoteStatusNotificationProxy(m_PACProxy, m_ProxyHost, m_ProxyPort, m_Username, m_ProxyPassword);
			}
			else if(m_Start)
			{
				// start the remote status feature test
				exitValue = testRemoteStatusNotification();
			}
            else if (m_EnableForceRestriction)
            {
                // Stored as a preference and returns SUCCESSFUL. validateArgs checks no other
                // switches in this mode.
                PreferenceStore.getInstance().put(
                "zaltevo.v1084api04.sam.main.scriptengine.VolumeDeleteRestrictions", true);
            }
            else if (m_DisableForceRestriction)
            {
                PreferenceStore.getInstance().put(
                    "zaltevo.v1084api04.sam.main.scriptengine.VolumeDeleteRestrictions", false);
            }
            else if (m_AlertPrioritySet != null)
            {
            	exitValue = setAlertPriorities();
            }
            else if (m_AlertPriorities)
            {
            	exitValue = showAlertPriorities();
            }
            else if (m_AlertTest)
            {
            	exitValue = testAlerts();
            }
            else if (m_AutoSupportBundleCollection)
			{
            	try
            	{
	            	exitValue = m_CollectSupportDataCLI.execute();
	            	// The collector's codes 2, 1 and 12 are mapped to this class's values. Any
	            	// other code is returned as it is.
	            	if(exitValue == 2)
	        		{
	        			 m_MessageArgs = new Object[1];
	        			 m_MessageArgs[0] = m_CollectSupportDataCLI.getErrorMessage();
                         exitValue = INVALID_SCRIPT_SYNTAX;
	        		}
	            	else if (exitValue == 1)
	            	{
	            		exitValue=  INVALID_USAGE;
	            	}
	            	else if (exitValue == 12)
	            	{
	            		exitValue = INTERNAL_ERROR;
	            	}
            	} catch (CLIException cliEx)
            	{
            		exitValue = INTERNAL_ERROR;
            		ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, cliEx,
            					exitValue + cliEx.toString(), m_CommandLineArguments);
            	}
			}
            else
            {
            	// Set before the script runs, and the configuration files are then left untouched
            	// after it.
            	if (m_IsLowOverheadMode)
            		System.setProperty(CLI_LOW_OVERHEAD_MODE, "true");

                //got all args, now run the file/string
                exitValue = performScript();
                if (exitValue == SUCCESSFUL && !m_IsLowOverheadMode)
                {
                    //update the configuration files
                    try
                    {
                        if(m_ConfigurationFiles == null)
                        {
                            m_ConfigurationFiles = new ConfigurationFiles();
                        }
                        m_ConfigurationFiles.updateDevice(m_IPAddresses, m_SAName, m_HostName, m_WWName);
                    }
                    catch (Exception updateException)
                    {
                        blackSwanEvent = updateException;
                        System.out.println(Resource.getString("UPDATE_CONFIG_FILES_UNSUCCESSFUL"));
                        exitValue = ERROR_UPDATING_CONFIG_FILE;
                    }
                }
            }
		}
		// Helper methods save their own reports. This one covers only exceptions caught in this
		// method.
		if(blackSwanEvent != null)
		{
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, blackSwanEvent, exitValue
					+ " " + blackSwanEvent.toString(), m_CommandLineArguments);
		}

		return exitValue;
	}

	/**
	 * Parse the arguments to the CLI
	 *
	 * @param args the command line arguments provided to the CLI
	 */
	private void parseArgs(String[] args)
		throws NullPointerException, ArrayIndexOutOfBoundsException,
					UnknownHostException, DataStoreException,
					NodeProviderException, CLIException
	{
		//used for reverse lookup to see what has been initialized
		boolean duplicate = false;

		// A value-taking switch given last makes args[i] throw ArrayIndexOutOfBoundsException
		// after i++. performOpp's generic catch turns that into INVALID_USAGE.
		int i = 0;
		String arg = BLANK_STRING;
		while (i < args.length)
		{
			arg = args[i];

			if (arg.equals(Resource.getString("HELP_ARG")))
			{
				if(m_DisplayHelp)
				{
					duplicate = true;
					break;
				}
				m_DisplayHelp = true;
			}
            // perform tracing
            // format: trace argument followed by colon separated component ids, or "all"
            else if (arg.equalsIgnoreCase(Resource.getString("TRACE_ARG")))
            {
                // The next argument is always consumed as the component list, even if it is
                // another switch. This switch is not duplicate-checked, so a later occurrence
                // overwrites the list.
                m_EnableTracing = true;
                // look for next arg if there is one
                i++;
                if (args.length > i)
                {
                    m_TraceString = args[i];
                }
                else
                {
                    // display the trace constants if no trace string is given
                    m_DisplayTraceConstants = true;
                }
            }
            // parse the trace output file
            // format: trace file argument followed by the file name
            else if (arg.equalsIgnoreCase(Resource.getString("TRACE_FILE_ARG")))
            {
            	// Only the file name is taken here. enableTracing still requires a component list
            	// from the trace switch, or it returns INVALID_TRACE_USAGE.
            	m_EnableTracing = true;
            	m_EnableTraceOutputFile = true;
            	// get the file name
            	i++;
            	if (args.length > i)
            		m_TraceOutputFile = args[i];
            }
			else if (arg.equals(Resource.getString("DISPLAY_ARG")))
			{
				if(m_DisplayDevices)
				{
					duplicate = true;
					break;
				}
				m_DisplayDevices = true;
			}
			else if (arg.equals(Resource.getString("DISPLAY_IP_ARG")))
			{
				if(m_DisplayIPs)
				{
					duplicate = true;
					break;
				}
				m_DisplayIPs = true;
			}
			else if (arg.equals(Resource.getString("SA_ARG")))
			{
				if(m_SAName != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_SAName = args[i];
			}
			//the world wide name argument is compared ignoring case
			else if (arg.equalsIgnoreCase(Resource.getString("WWN_ARG")))
			{
				//if there is no next arg or the next arg is a new command line switch
				if (args.length == (i + 1) ||
						args[i + 1].indexOf(COMMAND_PRECEEDING_CHAR) == 0)
				{
					if(m_DisplayWorldWideName)
					{
						duplicate = true;
						break;
					}
					m_DisplayWorldWideName = true;
				}
				else	//there was a name there
				{
					if(m_WWName != null)
					{
						duplicate = true;
						break;
					}
					i++;
					m_WWName = args[i];
				}
			}
			else if (arg.equals(Resource.getString("EXECUTE_ONLY_ARG")))
			{
				if(!m_CheckSyntax)
				{
					duplicate = true;
					break;
				}
				m_CheckSyntax = false;
			}
			else if (arg.equals(Resource.getString("PASSWORD_ARG")))
			{
				if(m_Password != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_Password = args[i];
			}
			else if (arg.equals(Resource.getString("OUTPUT_ARG")))
			{
				if(m_OutputFile != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_OutputFile = new File(args[i]);
			}
			else if (arg.equals(Resource.getString("SCRIPT_FILE_ARG")))
			{
				if(m_ScriptFile != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_ScriptFile = new File(args[i]);
			}
			//script commands given directly on the command line
			else if (arg.equals(Resource.getString("COMMAND_ARG")))
			{
				if(m_Commands != null)
				{
					duplicate = true;
					break;
				}
				i++;
				//make so the thing will stop on error
				m_Commands = STOP_ON_ERROR + args[i];
			}
			else if(arg.equals(Resource.getString("ADD_DEVICE_ARG")))
			{
				if (m_AddingDevices)
				{
					duplicate = true;
					break;
				}
				m_AddingDevices = true;
			}
			else if(arg.equals(Resource.getString("REMOVE_DEVICE_ARG")))
			{
				if (m_RemoveDevice)
				{
					duplicate = true;
					break;
				}
				m_RemoveDevice = true;
			}
			else if(arg.equals(Resource.getString("MAIL_SERVER_ARG")))
			{
				if (m_MailServerAddress != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_MailServerAddress = args[i];
			}
			else if(arg.equals(Resource.getString("FROM_ADDRESS_ARG")))
			{
				if (m_FromAddress != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_FromAddress = args[i];
			}
			//Look for command line arg specifying the name of a file containing
			//the contact information for the mail sender
			else if (arg.equals(Resource.getString("MAIL_SENDER_INFO_ARG")))
			{
				if(m_MailSenderContactFileName != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_MailSenderContactFileName = args[i];
			}
			else if(arg.equals(Resource.getString("ADD_ARG")))
			{
				// Add and delete share one duplicate check, so giving both is reported as a
				// duplicate of whichever came second.
				if (m_Add || m_Delete)
				{
					duplicate = true;
					break;
				}
				m_Add = true;
			}
			else if(arg.equals(Resource.getString("EMAIL_INFORMATION_TO_INCLUDE_ARG")))
			{
				if (m_EmailInformationToInclude != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_EmailInformationToInclude = args[i];
			}
			else if(arg.equals(Resource.getString("BLACKOUT_INTERVAL_ARG")))
			{
				if (m_EmailBlackoutInterval != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_EmailBlackoutInterval = args[i];
			}
			else if(arg.equals(Resource.getString("DELETE_ARG")))
			{
				if (m_Add || m_Delete)
				{
					duplicate = true;
					break;
				}
				m_Delete = true;
			}
			//get the email address following the colon of the email argument
			else if(arg.startsWith(Resource.getString("EMAIL_ARG")))
			{
				if (m_ToAddress != null)
				{
					duplicate = true;
					break;
				}
				// The address is everything after the first colon. With no colon, indexOf is -1
				// and the whole argument is taken.
				int colonLocation = arg.indexOf(Resource.getString("COLON"));
				m_ToAddress = arg.substring(colonLocation + 1);
			}
			else if(arg.startsWith(Resource.getString("TRAP_ARG")))
			{
				if(m_TrapIpAddress != null || m_SnmpCommunityName != null)
				{
					duplicate = true;
					break;
				}
				int colonLocation = arg.indexOf(Resource.getString("COLON"));
				int commaLocation = arg.indexOf(Resource.getString("COMMA"));
				m_SnmpCommunityName = arg.substring(colonLocation + 1, commaLocation);
				m_TrapIpAddress = arg.substring(commaLocation + 1);
			}
			else if(arg.equals(Resource.getString("HOST_NAME_ARG")))
			{
				if (m_HostName != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_HostName = args[i];
			}
			else if(arg.equals(Resource.getString("SHOW_ARG")))
			{
				if (m_DisplayAlertSettings)
				{
					duplicate = true;
					break;
				}
				m_DisplayAlertSettings = true;
			}
			else if(arg.equals(Resource.getString("ORGANIZER_ARG")))
			{
				if (m_OrgNodeName != null)
				{
					duplicate = true;
					break;
				}
				i++;
				m_OrgNodeName = args[i];
			}
			else if(arg.equals(Resource.getString("DISPLAY_ARRAY_STATUS_ARG")))
			{
				if(m_DisplayArrayStatus)
				{
					duplicate = true;
					break;
				}
				m_DisplayArrayStatus = true;
			}
			else if(arg.equals(Resource.getString("SILENT_MODE")))
			{
				if(m_IsSilentMode)
				{
					duplicate = true;
					break;
				}
				m_IsSilentMode = true;
			}
			// low overhead mode
			else if(arg.equals(Resource.getString("LOW_OVERHEAD_MODE")))
			{
				if(m_IsLowOverheadMode)
				{
					duplicate = true;
					break;
				}
				m_IsLowOverheadMode = true;
			}
			else if(arg.equals(Resource.getString("ENABLE_ARG")))
			{
            	// The break leaves the parse loop entirely. The force-restriction switch and every
            	// argument after it are never parsed or checked for duplicates.
            	if(i+1 < args.length && args[i+1].equals(Resource.getString("FORCE_RESTRICTION_ARG")))
        		{
            		m_EnableForceRestriction = true;
            		break;
        		}
            	else if(m_IsRemoteStatusNotificationFeaturePresent)
				{
					if(m_Enable)
					{
						duplicate = true;
						break;
					}
					m_Enable = true;
				}
			}
			else if(arg.equals(Resource.getString("DISABLE_ARG")))
			{
				// Same rule as for enable: the break ends parsing, so nothing after the
				// force-restriction switch is looked at.
				if(i+1 < args.length && args[i+1].equals(Resource.getString("FORCE_RESTRICTION_ARG")))
        		{
            		m_DisableForceRestriction = true;
            		break;
        		}
				else if(m_IsRemoteStatusNotificationFeaturePresent)
				{
					if(m_Disable)
					{
						duplicate = true;
						break;
					}
					m_Disable = true;
				}
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("START_ARG")))
			{
				if(m_Start)
				{
					duplicate = true;
					break;
				}
				m_Start = true;
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("ARG_SHOW")))
			{
				if(m_Show)
				{
					duplicate = true;
					break;
				}
				m_Show = true;
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("SET_ARG")))
			{
				if(m_Set)
				{
					duplicate = true;
					break;
				}
				m_Set = true;
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("TEST_ARG")))
			{
				if(m_Test)
				{
					duplicate = true;
					break;
				}
				m_Test = true;
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("PROXY_CONFIG_ARG")))
			{
				if(m_ProxyConfig)
				{
					duplicate = true;
					break;
				}
				m_ProxyConfig = true;
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.startsWith(Resource.getString("PACPROXY_ARG")))
			{
				if(null != m_PACProxy)
				{
					duplicate = true;
					break;
				}
				// The value is everything after the first EQUAL_TO. A switch with no value yields
				// an empty, non-null string.
				int equalToLocation = arg.indexOf(Resource.getString("EQUAL_TO"));
				m_PACProxy = arg.substring(equalToLocation + 1);
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.startsWith(Resource.getString("PROXY_HOST_ARG")))
			{
				if(null != m_ProxyHost)
				{
					duplicate = true;
					break;
				}
				int equalToLocation = arg.indexOf(Resource.getString("EQUAL_TO"));
				m_ProxyHost = arg.substring(equalToLocation + 1);
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.startsWith(Resource.getString("PROXY_PORT_ARG")))
			{
				if(null != m_ProxyPort)
				{
					duplicate = true;
					break;
				}
				int equalToLocation = arg.indexOf(Resource.getString("EQUAL_TO"));
				m_ProxyPort = arg.substring(equalToLocation + 1);
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("PROXY_AUTHENTICATION_ARG")))
			{
				if(m_ProxyAuthentication)
				{
					duplicate = true;
					break;
				}
				m_ProxyAuthentication = true;
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.startsWith(Resource.getString("USERNAME_ARG")))
			{
				if(null != m_Username)
				{
					duplicate = true;
					break;
				}
				int equalToLocation = arg.indexOf(Resource.getString("EQUAL_TO"));
				m_Username = arg.substring(equalToLocation + 1);
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.startsWith(Resource.getString("ARG_PASSWORD")))
			{
				if(null != m_ProxyPassword)
				{
					duplicate = true;
					break;
				}
				int equalToLocation = arg.indexOf(Resource.getString("EQUAL_TO"));
				m_ProxyPassword = arg.substring(equalToLocation + 1);
			}
			else if(m_IsRemoteStatusNotificationFeaturePresent && arg.equals(Resource.getString("REMOTE_STATUS_NOTIFICATION_ARG")))
			{
				if(m_RemoteStatusNotification)
				{
					duplicate = true;
					break;
				}
				m_RemoteStatusNotification = true;
			}
			else if(arg.equals(Resource.getString("ALERT_PRIORITIES_ARG")))
			{
				if (m_AlertPriorities)
				{
					duplicate = true;
					break;
				}
				m_AlertPriorities = true;
				// The priority list is optional and consumes the next argument whatever it is. An
				// unknown word throws CLIException type 17, which becomes UNKNOWN_ALERT_PRIORITY.
				// Without a list, m_AlertPrioritySet stays null and performOpp shows the current
				// priorities instead of setting them.
				if (i + 1 < args.length)
				{
					++i;
					m_AlertPrioritySet = parseAlertPriorities(args[i]);
				}
			}
			else if (arg.equals(Resource.getString("ALERT_TEST_ARG")))
			{
				if(m_AlertTest)
				{
					duplicate = true;
					break;
				}
				m_AlertTest = true;
			}
			else if (arg.equals(Resource.getString("SUPPORT_BUNDLE_COLLECTION_ARG")))
			{
				if(m_ConfigurationFiles == null)
    		     {
    		      m_ConfigurationFiles = new ConfigurationFiles();
    		     }
				m_CollectSupportDataCLI = m_ConfigurationFiles.getCollectSupportDataCLI();

				// The whole argument array is handed to CollectSupportDataCLI, starting at index
				// 1, and parsing here stops. A result of 0 selects support bundle collection. Any
				// other result falls back to printing help.
				if ((m_CollectSupportDataCLI.parsing(args, i + 1)) == 0)
				{
					m_AutoSupportBundleCollection = true;
				}
				else
				{
					m_DisplayHelp = true;
				}
				break;
			}
			//else storage array IP/host name
			else
			{
				//could be an IP or a host name
				//here it converts to an IP address
				//unknown host exception could be caught
				m_IPAddresses.addElement(InetAddress.getByName(args[i]));
			}
			i++;
		}
		if(duplicate)
		{
			throw new CLIException(0, arg);
		}

		//only addresses, or a name without a script, means interactive mode
		if ((m_IPAddresses != null && args.length == m_IPAddresses.size()) ||
			(m_SAName != null && m_Commands == null && m_ScriptFile == null && m_Password == null) ||
			(m_WWName != null && m_Commands == null && m_ScriptFile == null && m_Password == null) )
		{
			m_InteractiveMode = true;
		}
	}

	/**
	 * Validate the command line arguments to the CLI
	 *
	 * @return an integer greater than or equal to zero indicating the CLI's exit
	 *			   value
	 */
	private int validateArgs()
	{
		// assume valid combination and over-turn as appropriate
		int exitValue = SUCCESSFUL;

		// These modes skip every combination check. The other switches given with them are
		// ignored, not rejected.
		if (m_DisplayHelp || m_DisplayTraceConstants || m_EnableForceRestriction || m_DisableForceRestriction)
		{
			//don't worry about it if they just want to print help.  -help gets
			//run first so to print help all of the other stuff is ignored
			//also ignore if they want to see the trace constants.
			//it is checked later on in performOpp().
			//check to see if enable force restriction is present so we don't
			//test it as an IP address.
		}
		// check that that combination is allowed
		else if (m_AlertPriorities)
		{
			if (m_DisplayDevices || !m_CheckSyntax || m_DisplayHelp
				|| m_OutputFile != null || m_ScriptFile != null || m_IPAddresses.size() != 0
				|| m_Password != null || m_SAName != null || m_WWName != null
				|| m_Commands != null || m_Add || m_Delete || m_AddingDevices
				|| m_MailServerAddress != null || m_FromAddress != null || m_ToAddress != null
				|| m_HostName != null || m_SnmpCommunityName != null
				|| m_TrapIpAddress != null || m_OrgNodeName != null
				|| m_MailSenderContactFileName != null || m_IsLowOverheadMode
				|| m_Start || m_Enable || m_Disable || m_Set || m_Show || m_Test || m_ProxyConfig
				|| m_RemoteStatusNotification
				|| m_ProxyAuthentication || m_Username != null || m_ProxyPassword != null
				|| m_PACProxy != null || m_ProxyHost != null || m_ProxyPort != null
				|| m_AlertTest)
			{
				exitValue = INVALID_USAGE;
			}
		}

		else if (m_AlertTest){
			if (m_DisplayDevices
				|| !m_CheckSyntax
				|| m_DisplayHelp
				|| m_OutputFile != null
				|| m_ScriptFile != null
				|| m_IPAddresses.size() != 0
				|| m_Password != null
				|| m_SAName != null
				|| m_WWName != null
				|| m_Commands != null
				|| m_Add
				|| m_Delete
				|| m_AddingDevices
				|| m_MailServerAddress != null
				|| m_FromAddress != null
				|| m_ToAddress != null
				|| m_HostName != null
				|| m_SnmpCommunityName != null
				|| m_TrapIpAddress != null
				|| m_OrgNodeName != null
				|| m_MailSenderContactFileName != null
				|| m_IsLowOverheadMode
				|| m_Start || m_Enable || m_Disable || m_Set || m_Show || m_Test || m_ProxyConfig
				|| m_RemoteStatusNotification
				|| m_ProxyAuthentication || m_Username != null || m_ProxyPassword != null
				|| m_PACProxy != null || m_ProxyHost != null || m_ProxyPort != null
				|| m_AlertPriorities) {
				exitValue = INVALID_USAGE;
			}
		}
		else if (m_DisplayDevices)
		{
			if (!m_CheckSyntax || m_DisplayHelp || m_OutputFile != null
				|| m_ScriptFile != null || m_IPAddresses.size() != 0
				|| m_Password != null || m_SAName != null || m_WWName != null
				|| m_Commands != null || m_Add || m_Delete
				|| m_AddingDevices || m_MailServerAddress != null
				|| m_FromAddress != null || m_ToAddress != null || m_HostName != null
				|| m_SnmpCommunityName != null || m_TrapIpAddress != null
				|| m_OrgNodeName != null || m_MailSenderContactFileName != null
				|| m_IsLowOverheadMode)
			{
				exitValue = INVALID_USAGE;
			}
		}
		else if(m_MailServerAddress != null || m_FromAddress != null || m_MailSenderContactFileName != null)
		{
			// Both a mail server and a from address are required, and nothing but the sender
			// contact file may come with them.
			if(m_CheckSyntax && !m_DisplayHelp && !m_DisplayDevices && !m_DisplayIPs && m_OutputFile == null
				&& m_ScriptFile == null && m_IPAddresses.size() == 0 && m_Password == null
				&& m_SAName == null && m_WWName == null && m_Commands == null
				&& !m_DisplayWorldWideName && !m_Add && !m_Delete
				&& !m_DisplayArrayStatus && !m_DisplayAlertSettings && !m_AddingDevices
				&& m_ToAddress == null && m_HostName == null && m_SnmpCommunityName == null
				&& m_TrapIpAddress == null && m_OrgNodeName == null
				&& m_MailServerAddress != null && m_FromAddress != null
				&& !m_IsLowOverheadMode)
			{
				// a different sender contact file may not be used while a user data file exists
				if(m_MailSenderContactFileName != null && InternalUtilities.getUserDataTextFile().exists()
					&& !new File(m_MailSenderContactFileName).equals(InternalUtilities.getUserDataTextFile()))
				{
					exitValue = USERDATA_FILE_EXISTS;
				}
			}
			else
			{
				exitValue = INVALID_USAGE;
			}
		}
		else if(m_Add || m_Delete)
		{
			// An organizer node name is always refused, before any other check in this mode.
			if(m_OrgNodeName != null)
            {
                exitValue = OPTION_REMOVED;
            }
			else if(m_Add && m_Delete)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_Delete && (m_EmailBlackoutInterval != null || m_EmailInformationToInclude != null))
			{
				exitValue = INVALID_USAGE;
			}
			else if((m_ToAddress == null || m_ToAddress.length() == 0) && m_SnmpCommunityName == null)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_SnmpCommunityName != null && (m_TrapIpAddress == null || m_TrapIpAddress.length() < 1)
			|| m_SnmpCommunityName == null && m_TrapIpAddress != null)
			{
				exitValue = INVALID_USAGE;
			}
			else if (m_EmailBlackoutInterval != null && m_EmailInformationToInclude == null)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_SAName != null && m_WWName != null
						|| m_SAName != null && m_HostName != null
						|| m_WWName != null && m_HostName != null
						|| m_HostName != null && m_IPAddresses.size() > 1
						|| m_SAName != null && m_OrgNodeName != null
						|| m_WWName != null && m_OrgNodeName != null
						|| m_HostName != null && m_OrgNodeName != null
						|| m_IPAddresses.size() != 0 && m_OrgNodeName != null
						|| m_DisplayWorldWideName || m_DisplayHelp || m_DisplayDevices
						|| m_DisplayArrayStatus || m_DisplayIPs || m_OutputFile != null
						|| m_ScriptFile != null || m_Password != null || m_Commands != null
						|| m_DisplayAlertSettings || m_AddingDevices
						|| m_MailServerAddress != null || m_FromAddress != null
						|| m_MailSenderContactFileName != null || m_IsLowOverheadMode)
			{
				exitValue = INVALID_USAGE;
			}
		}
		else if(m_AddingDevices)
		{
			if(!m_CheckSyntax || m_DisplayDevices || m_DisplayIPs || m_OutputFile != null
				|| m_ScriptFile != null || m_Password != null || m_DisplayHelp
				|| m_SAName != null || m_WWName != null || m_Commands != null
				|| m_DisplayWorldWideName || m_Add || m_Delete
				|| m_DisplayAlertSettings || m_DisplayArrayStatus
				|| m_MailServerAddress != null || m_FromAddress != null
				|| m_ToAddress != null || m_SnmpCommunityName != null
				|| m_TrapIpAddress != null || (m_IPAddresses.size() > 0 && m_HostName != null)
				|| m_OrgNodeName != null || m_MailSenderContactFileName != null
				|| m_IsLowOverheadMode)
			{
				exitValue = INVALID_USAGE;
			}
		}
		else if(m_RemoveDevice)
		{
			if(!m_CheckSyntax || m_DisplayDevices || m_DisplayIPs || m_OutputFile != null
				|| m_ScriptFile != null || m_Password != null || m_DisplayHelp
				|| m_Commands != null
				|| m_DisplayWorldWideName || m_AddingDevices || m_Add || m_Delete
				|| m_DisplayAlertSettings || m_DisplayArrayStatus
				|| m_MailServerAddress != null || m_FromAddress != null
				|| m_ToAddress != null || m_SnmpCommunityName != null
				|| m_TrapIpAddress != null || m_IPAddresses.size() > 0
				|| m_OrgNodeName != null || m_MailSenderContactFileName != null
				|| m_IsLowOverheadMode)
			{
				exitValue = INVALID_USAGE;
			}
		}
		else if(!(m_Commands == null && m_ScriptFile == null && m_Password == null && m_CheckSyntax
				&& m_OutputFile == null || m_OrgNodeName == null))
		{
			exitValue = INVALID_USAGE;
		}
		else if(m_Enable)
        {
			if(!m_RemoteStatusNotification)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_Disable || m_Show || m_Start || m_Set)
			{
				exitValue = INVALID_USAGE;
			}
        }
		else if(m_Disable)
        {
			if(!m_RemoteStatusNotification)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_Enable || m_Show || m_Start || m_Set)
			{
				exitValue = INVALID_USAGE;
			}
        }
		else if(m_Show && m_RemoteStatusNotification)
        {
			if(!m_ProxyConfig)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_Enable || m_Disable || m_Start || m_Set)
			{
				exitValue = INVALID_USAGE;
			}
        }
		else if(m_Start)
        {
			if(!m_RemoteStatusNotification)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_RemoteStatusNotification && !m_Test)
			{
				exitValue = INVALID_USAGE;
			}
			else if(m_Enable || m_Disable || m_Show || m_Set)
			{
				exitValue = INVALID_USAGE;
			}
        }
		else if(m_Set && m_RemoteStatusNotification)
        {
			if(m_ProxyConfig)
			{
				if((null == m_PACProxy && (null == m_ProxyHost || null == m_ProxyPort)))
				{
					exitValue = INVALID_USAGE;
				}
			}
			else if(m_ProxyAuthentication)
			{
				if((null == m_Username || null == m_ProxyPassword))
				{
					exitValue = INVALID_USAGE;
				}
			}
			else if(m_Enable || m_Disable || m_Show || m_Start)
			{
				exitValue = INVALID_USAGE;
			}
			else
			{
				exitValue = INVALID_USAGE;
			}
        }
		else if(m_AutoSupportBundleCollection)
		{
			try
			{
				exitValue = m_CollectSupportDataCLI.validate();
				// 0 and 1 pass through, and 1 equals INVALID_USAGE. Anything larger is shown as a
				// syntax error using the collector's message.
				if(exitValue > 1)
				{
					 m_MessageArgs = new Object[1];
					 m_MessageArgs[0] = m_CollectSupportDataCLI.getErrorMessage();
					 exitValue = INVALID_SCRIPT_SYNTAX;
				}
			} catch (CLIException cliEx)
			{
				exitValue = INTERNAL_ERROR;
				ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, cliEx,
						exitValue + cliEx.toString(), m_CommandLineArguments);
			}
		}
		else if ((m_IPAddresses.size() == 0 && m_SAName == null && m_WWName == null) ||
			 (m_Commands != null && m_ScriptFile != null) || (m_SAName != null && m_WWName != null) ||
			  (m_DisplayWorldWideName || m_DisplayIPs || (m_IPAddresses.size() > MAX_ADDRESSES) || m_DisplayArrayStatus ||
			   m_DisplayDevices || m_DisplayHelp || m_Add || m_Delete || m_DisplayAlertSettings || m_AddingDevices ||
			   m_MailServerAddress != null || m_FromAddress != null || m_ToAddress != null || m_HostName != null
			   || m_SnmpCommunityName != null || m_TrapIpAddress != null || m_MailSenderContactFileName != null) )
		{
			exitValue = INVALID_USAGE;
		}

		return exitValue;
	}

	private int performScript()
	{
		int exitValue = SUCCESSFUL;

		try
		{
			//set up input buffer
			initInputFile();

			//set up output buffer
			initOutputFile();

			exitValue = loadScriptEngine();

			// assume the load has succeeded and then used exitValue to indicate errors in providing password
			if (exitValue == SUCCESSFUL)
			{
				if (m_Password != null)
				{
					m_ScriptEngine.usePassword(m_Password);
				}

				// initInputFile has already run at this point. For keyboard input it cleared
				// m_CheckSyntax, so interactive sessions never get the syntax pass.
				if (m_CheckSyntax)
				{
					if (!m_IsSilentMode)
					{
						System.out.println(Resource.getString("SE_PERFORMING_SYNTAX_CHECK"));
					}
					//check syntax - execute(true) runs checkSyntax()
					m_ScriptEngine.execute(true);

					//done with syntax checking but need to go back through input buffer for execution
					initInputFile();

					//re-initialize script engine with the input buffer.
					m_ScriptEngine.initialize(m_InputBuffer);
					if (!m_IsSilentMode)
					{
						System.out.println(Resource.getString("SE_SYNTAX_CHECK_COMPLETE"));
					}
				}

				// the prompt to the user will let them know to type in their command
				if (m_InteractiveMode)
				{
					System.out.println(Resource.getString("INTERACTIVE_MESSAGE"));
				}
				else if (!m_IsSilentMode)
				{
					System.out.println(Resource.getString("SE_EXECUTING_SCRIPT"));
				}

				//execute the script - execute(false) runs execute()
				m_ScriptEngine.execute(false);
				if (!m_IsSilentMode)
				{
					System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
				}
			}
		}
		catch(IOException ioex)
		{
			// FileReader throws before m_InputBuffer is assigned, so a null buffer means the
			// script file could not be opened. Any other IOException is reported as a failure to
			// open the output file.
			if(m_InputBuffer == null)
			{
				exitValue = SCRIPT_FILE_DOES_NOT_EXIST;
			}
			else
			{
				exitValue = ERROR_OPENING_OUTPUT_FILE;
			}
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ioex,
				exitValue + " " + ioex.toString(), m_CommandLineArguments);
		}
		catch(ScriptExceptionControl script)
		{
			if(script.getType() == 0)
			{
				m_MessageArgs = new Object[1];
				m_MessageArgs[0] = script.getMessage();
				exitValue = INVALID_SCRIPT_SYNTAX;
			}
			else if(script.getType() == 1)
			{
				// Type 1 means the script needs a password. The script is restarted from the
				// reported line and column with the password carried by the exception, and
				// stop-on-error is set from that exception too.
				m_Password = script.getPassword();
				exitValue = restartScript(script.getLine(), script.getColumn(),
											script.isStopOnErrorSet());
			}
			else
			{
				//should not be reached
				exitValue = EXECUTION_ERROR;
			}
		}
		return exitValue;
	}

	private int restartScript(int line, int column, boolean stopOnError)
	{
		// The running coupler's threads are shut down before a new engine is loaded.
		// loadScriptEngine replaces m_DeviceCoupler, so without this the old threads would be left
		// running. Each further password request recurses into this method once more.
		int exitValue = SUCCESSFUL;

		//need to shut down threads used in running the script before restarting the script
		m_DeviceCoupler.shutdown();

		exitValue = loadScriptEngine();

		if (exitValue == SUCCESSFUL)
		{
			if (m_Password != null)
			{
				m_ScriptEngine.usePassword(m_Password);
			}
			try
			{
				//re-initialize input buffer to the script engine
				m_ScriptEngine.reinitialize(m_InputBuffer, line, column);

				//reset the user-specified stop-on-error setting
				m_ScriptEngine.setStopOnError(stopOnError);

				//execute the script
				m_ScriptEngine.execute(false);
				System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_COMPLETE"));
			}
			catch(ScriptExceptionControl script)
			{
				if(script.getType() == 0)
				{
					m_MessageArgs = new Object[1];
					m_MessageArgs[0] = script.getMessage();
					exitValue = INVALID_SCRIPT_SYNTAX;
				}
				else if(script.getType() == 1)
				{
					m_Password = script.getPassword();
					exitValue = restartScript(script.getLine(), script.getColumn(),
												script.isStopOnErrorSet());
				}
				else
				{
					//should not be reached
					exitValue = EXECUTION_ERROR;
				}
			}
		}
		return exitValue;
	}

	/**
	 * Reads in the configuration files - if any
	 * Gets a device coupler
	 *	 either based on a file
	 *	 or simply the ipaddresses
	 * Loads the script engine using the device coupler
	 */
	private int loadScriptEngine()
	{
		int exitValue = SUCCESSFUL;
		Exception blackSwan = null;//exception to be saved in the error report

		// A new ConfigurationFiles replaces any earlier one, including one built during parsing.
		// If it fails, the lookup below is skipped when no addresses were given.
		try
		{
			m_ConfigurationFiles = new ConfigurationFiles();
		}
		catch (NodeProviderException npe)
		{
			if (npe.getErrorCode() == 7)
			{
				exitValue = UNKNOWN_HOST_ERROR;
			}
			else
			{
				exitValue = INTERNAL_ERROR;
			}
			blackSwan = npe;
		}
		catch(Exception e)
		{
			exitValue = INTERNAL_ERROR;
			blackSwan = e;
		}

		//get the device coupler
		if(m_IPAddresses.size() == 0)
		{
			//use data from a directory or a file
			if(m_ConfigurationFiles != null)
			{
				try
				{
					m_ConfigurationFiles.updateDevice(m_IPAddresses, m_SAName, m_HostName, m_WWName);
					m_DeviceCoupler = m_ConfigurationFiles.getDeviceCoupler(m_SAName, m_WWName);
				}
				catch(CLIException ce)
				{
					//couldn't find the sa name at the address
					exitValue = convertToExitValue(ce);
					blackSwan = ce;
				}
				catch(ClassNotFoundException cnf)
				{
					//class not found exception
					m_SAData = m_ConfigurationFiles.getSAData();
					exitValue = NO_MANAGEMENT_CLASS_FOR_SA;
					blackSwan = cnf;
				}
				catch(InstantiationException ie)
				{
					//failed to instantiate class exception
					exitValue = UNABLE_TO_COMMUNICATE;
					blackSwan = ie;
				}
				catch(IllegalAccessException iaex)
				{
					//failed to instantiate class exception
					exitValue = UNABLE_TO_COMMUNICATE;
					blackSwan = iaex;
				}
				catch(Exception ex)//runtime exceptions
				{
					exitValue = INTERNAL_ERROR;
					blackSwan = ex;
				}
			}
		}
		else
		{
			//use the IP addresses to find a device coupler
			exitValue = loadDeviceCoupler();
		}

		//the device coupler was found - load the script engine
		if(exitValue == SUCCESSFUL)
		{
			m_ScriptEngine = m_DeviceCoupler.createCLIScriptEngine(m_InputBuffer, m_OutputBuffer);
		}
		else if (blackSwan != null)
		{
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, blackSwan,
					exitValue + " " + blackSwan.toString(), m_CommandLineArguments);
		}

		return exitValue;
	}

	/**
	 * Assumptions are that the IP addresses are assigned, either by being
	 * given on the cmd line or because they were in the config files.
	 *
	 * Get a device coupler to return to loadScriptEngine
	 * Get the storage array names
	 *  verify specified name, if any
	 * Get the paths and create the object to be returned
	 *
	 * @return SUCCESSFUL, or the exit value describing why no device coupler
	 *			could be loaded
	 */
	private int loadDeviceCoupler()
	{
		int numberOfAddresses = m_IPAddresses.size();
		int[] returnedIPStatus = new int[numberOfAddresses];

		int exitValue = SUCCESSFUL;
		Vector SADataVector = new Vector();
		Vector discoveryResponseVector = new Vector();
		// This count can grow past the number of addresses, because a reconnect after a failed
		// bind adds another response for the same address.
		int numberValidResponses = 0;	//used to index through Vectors so that errors ignored
		SAData localSAData = null;
		SYMbolAPIClientV1 toSA = null;
		Exception blackSwan = null;//exception to be saved in the error report

		String apolloClient = Resource.getString("CUSTOMIZED_APOLLO_CLIENT");


		//try to connect to the address
		for (int index = 0; index < numberOfAddresses; index++)
		{
			returnedIPStatus[index] = SUCCESSFUL;
			// Starts empty so that, when discovery throws before the assignment below, the binding
			// loop runs zero times.
			AccessibleController[] accessibleControllers = new AccessibleController[] {}; // null ref guards
			try
			{
				toSA = new SYMbolAPIClientV1((InetAddress)m_IPAddresses.elementAt(index),
										   2463, true);
				discoveryResponseVector.addElement(toSA.discoverControllers());
				numberValidResponses++;
				//add in any valid IP addresses, so that if one couldn't be
				//connected to, it can at least connect to the other one
				m_ValidIPAddresses.addElement(m_IPAddresses.elementAt(index));
				// numberValidResponses counts only successful discoveries, so numberValidResponses
				// - 1 is always the response that was just appended, whatever index the address
				// loop is at.
				accessibleControllers = (((DiscoveryResponse)discoveryResponseVector.elementAt(numberValidResponses - 1))
											   .getControllers());
			}
			catch (Exception ex)
			{
				//unknown host exception - can't reach the ip address
				m_MessageArgs = new Object[1];
				m_MessageArgs[0] = ((InetAddress)m_IPAddresses.elementAt(index)).getHostName();
				returnedIPStatus[index] = NO_STORAGE_ARRAY_AT_ADDRESS;
				blackSwan = ex;
				continue;
			}

			//if index is 1 and numberValidResponses is at least 2 and
			//the first response did not come from an agent then don't bother
			//binding to the controllers at the other IP address
			if (index == 1 && numberValidResponses >= 2 &&
					!((DiscoveryResponse)discoveryResponseVector.elementAt(numberValidResponses - 2))
							.getResponseFromAgent())
			{
				continue;
			}
			if (!((DiscoveryResponse)discoveryResponseVector.elementAt(numberValidResponses - 1))
					.getResponseFromAgent())
			{
				//start this vector again so old invalid configurations don't get
				//used for choosing the device coupler
				SADataVector = new Vector();
			}


			for (int jndex = 0; jndex < accessibleControllers.length; jndex++)
			{
				ControllerDescriptor closeToApolloCD = new ControllerDescriptor();
				closeToApolloCD.setControllerRef(accessibleControllers[jndex].getThisController());
				closeToApolloCD.setSaId(accessibleControllers[jndex].getSaId());

				try
				{
					if (toSA.bindToController(closeToApolloCD).getValue() == 1)
					{
						localSAData = toSA.getSAData();

						//only keep arrays that can be managed
						if (DmvUtilities.isArrayDiscoveryManageable(localSAData, apolloClient))
						{
							SADataVector.addElement(localSAData);
						}
					}
				}
				catch (Exception npe)
				{
					// When a bind fails and more controllers remain, the address is reconnected
					// and rediscovered. Each success appends one more response and one more copy
					// of the address. This keeps discoveryResponseVector and m_ValidIPAddresses
					// index-aligned for getSAPaths. accessibleControllers is then replaced by the
					// fresh list while jndex carries on from where it was.
					if (jndex + 1 < accessibleControllers.length)
					{
						try
						{
							toSA = new SYMbolAPIClientV1((InetAddress)m_IPAddresses.elementAt(index),
													   2463, true);
							discoveryResponseVector.addElement(toSA.discoverControllers());
							numberValidResponses++;
							m_ValidIPAddresses.addElement(m_IPAddresses.elementAt(index));
							accessibleControllers = (((DiscoveryResponse)
										discoveryResponseVector.elementAt(numberValidResponses - 1))
										.getControllers());
						}
						catch (Exception ex)
						{
							//unknown host exception - can't reach the ip address
						m_MessageArgs = new Object[1];
						m_MessageArgs[0] = ((InetAddress)m_IPAddresses.elementAt(index)).getHostName();
						returnedIPStatus[index] = NO_STORAGE_ARRAY_AT_ADDRESS;
						blackSwan = ex;
						}
					}
				}
			}
		}

		DiscoveryResponse[] discoveryResponses = new DiscoveryResponse[discoveryResponseVector.size()];
		discoveryResponseVector.copyInto(discoveryResponses);

		//see if can't reach any IP addresses
		for (int index = 0; index < numberOfAddresses; index++)
		{
			if (returnedIPStatus[index] == SUCCESSFUL)
			{
				exitValue = SUCCESSFUL;
			}
		}


		//check exit criteria thus far
		if (exitValue == SUCCESSFUL)
		{
			//store the names of the SA's in the global variable to be displayed later
			m_StorageArrayNames = getUniqueSAs(SADataVector);
			// If no address answered, SADataVector is empty and this reports
			// NO_STORAGE_ARRAY_AT_ADDRESS. m_MessageArgs then holds the host name of the last
			// address that failed.
			if (m_StorageArrayNames.length == 0)
			{
				exitValue = NO_STORAGE_ARRAY_AT_ADDRESS;
			}
			//two valid responses must belong to the same storage array
			else if (numberValidResponses == 2 && !(specifySameStorageArray(discoveryResponses)))
			{
				exitValue = ADDRESSES_SPECIFY_DIFFERENT_ARRAYS;
			}
		}

		//make sure a name was specified if trying to connect to a host agent
		//managed storage array
		if(exitValue == SUCCESSFUL)
		{
		 	// More than one distinct array behind the addresses needs a name or WWN. exitApp lists
		 	// m_StorageArrayNames for the user to choose from.
		 	if (m_StorageArrayNames.length > 1 && m_SAName == null && m_WWName == null)
			{
				m_MessageArgs = new Object[1];
				m_MessageArgs[0] = m_StorageArrayNames;
				exitValue = NO_SANAME_FOR_HOST_AGENT_CONNECT;
			}
		}

		if(exitValue == SUCCESSFUL)
		{
			//the script might be running on a specific storage array
			if(m_SAName != null)
			{
				//is there an array with this name at these addresses?
				exitValue = verifyName(m_StorageArrayNames);

				// if verify was successful grab the saData for the device coupler
				if (exitValue == SUCCESSFUL)
				{
					// find the specific storage array at the location
					for (int index = 0; index < SADataVector.size(); index++)
					{
						// check for unnamed string
						String saName = m_SAName.equals(BLANK_STRING) ?
								Resource.getString("NODE_UNNAMED_NAME") : m_SAName;
						String foundSAName =
								UnicodeTranslator.getString(((SAData)SADataVector.elementAt(index)).
								getStorageArrayLabel().getValue());
						if (foundSAName.equals(BLANK_STRING))
						{
							foundSAName = Resource.getString("NODE_UNNAMED_NAME");
						}

						if (saName.equalsIgnoreCase(foundSAName))
						{
							localSAData = (SAData)SADataVector.elementAt(index);
							break;
						}
					}
				}
			}
			//get the array that is to be looked at based on the world wide name
			else if(m_WWName != null)
			{
				String saWWName = m_WWName;
				byte[] bWWName;//comparing byte[]s

				//lookup SA data by using the world wide name to get info like the management class name
				exitValue = WWNAME_NOT_AT_ADDRESS;
				for(int i = 0; i < SADataVector.size(); i++)
				{
					//convert this world wide name into byte[]
					bWWName = ((SAData)SADataVector.elementAt(i)).getSaId().getWorldWideName();

					if(saWWName.equalsIgnoreCase(BytesToHexString.getHexString(bWWName)))
					{
						localSAData = (SAData)SADataVector.elementAt(i);
						exitValue = SUCCESSFUL;
						break;
					}
				}
			}
			else
			{
				//no name was given, so use the first storage array found
				localSAData = (SAData)SADataVector.elementAt(0);
			}
		}



		//simply want the storage management class name, so just grab the top level
		if (exitValue == SUCCESSFUL)
		{
			SALinkPathImpl[] toSAs = getSAPaths(discoveryResponses, localSAData);
			//special for unsupported arrays
			String coupler;
			// The management class name is cut at its last '.', and the resulting prefix is
			// compared lexicographically with the cutoff from the resources. For example,
			// "a.b.Manager" gives "a.b". A prefix that sorts at or before the cutoff selects the
			// unsupported-array coupler.
			if (Resource.getString("UNSUPPORTED_ARRAY_CUTOFF_MANAGEMENT_CLASS_NAME").compareTo(localSAData.getManagementClassName().substring(0,localSAData.getManagementClassName().lastIndexOf('.'))) >= 0)
			{
				coupler=Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME");
			}
			else
			{
				coupler = localSAData.getManagementClassName();
			}

			// allow an override in development mode
			if (System.getProperty(m_DevelopmentModeProperty) != null)
			{
				coupler = m_ForcedDeviceManager;
			}

			try
			{
				// The coupler class is loaded by name, so it must be a DeviceCoupler with an
				// accessible no-argument constructor. A missing class becomes
				// NO_MANAGEMENT_CLASS_FOR_SA. Any other failure here becomes
				// UNABLE_TO_COMMUNICATE.
				m_DeviceCoupler = (DeviceCoupler)Class.forName(coupler).newInstance();

				// The unsupported coupler is told the array's real management class name, because
				// the name it was created under is the generic one.
				if((Resource.getString("UNSUPPORTED_ARRAY_COUPLER_CLASS_NAME")).equalsIgnoreCase(coupler))
				{
					//then manufacturer/management class was not found, so
					//proper management class name of unsupported array
					((UnsupportedSADeviceCoupler)m_DeviceCoupler).setManagementClassName(
							localSAData.getManagementClassName());
				}
				m_DeviceCoupler.initialization(toSAs);
				//connect the coupler to the services of the configuration files
				if(m_ConfigurationFiles != null)
				{
					// Only done when the configuration files loaded. When loading them failed, the
					// coupler runs without those services.
					m_ConfigurationFiles.getEMWServiceBroker().connectCouplerServices(m_DeviceCoupler);
				}
			}
			catch (ClassNotFoundException e)
			{
				// exitApp reads m_SAData for NO_MANAGEMENT_CLASS_FOR_SA, so it must be set on
				// every path that returns that code.
				m_SAData = localSAData;	//used for the management class not found message
				exitValue = NO_MANAGEMENT_CLASS_FOR_SA;
				blackSwan = e;
			}
			catch (Exception e)
			{
				// The array label is stored so that exitApp can name the array in the
				// UNABLE_TO_COMMUNICATE message. An empty label prints as the unnamed placeholder.
				m_SAName = UnicodeTranslator.getString(localSAData.getStorageArrayLabel().getValue());
				//not much can be done other than give a generic message
				exitValue = UNABLE_TO_COMMUNICATE;
				blackSwan = e;
			}
		}

		//something went wrong and was caught here
		if ((exitValue != SUCCESSFUL) && (blackSwan != null))
		{
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, blackSwan,
				exitValue + " " + blackSwan.toString(),
					m_CommandLineArguments);
		}

    	return exitValue;
	}

	/**
	 * Returns a string array of unique storage array names in the given
	 * SAData as well as an array of unique WWNs (kept in m_WorldWideNames).
	 * m_WorldWideNames is used for displaying the appropriate WWNs
	 * associated with the storage array names.
	 *
	 * @param SADataVector a vector of SAData objects
	 * @return an array of unique names of storage arrays
	 */
	private String[] getUniqueSAs(Vector SADataVector)
	{
		int jndex = 0;
		Vector uniqueSANames = new Vector();
		Vector uniqueWWNames = new Vector();

		// Entries are de-duplicated by WWN in O(n²). The first label seen for each WWN is kept.
		// m_WorldWideNames is filled in the same order, so both arrays index the same arrays. A
		// null vector leaves m_WorldWideNames untouched.
		if (SADataVector == null)
		{
			return (new String[0]);	 //return empty array - the catch for this is the length > 0
		}
		else
		{
			String SAName;
			String WWName;

			for (int index = 0; index < SADataVector.size(); index++)
			{
				//if not the first given WW name check it against all of the
				//previous world wide names
				if (index != 0)
				{
					// For index 0, jndex is still 0 from its declaration, so the first entry
					// always counts as unique.
					jndex = 0;
					//while the names differ look at the next one
					while((jndex < index) && !(InternalUtilities.areByteArraysEqual(((SAData)SADataVector.elementAt(jndex)).getSaId().getWorldWideName(),
											   ((SAData)SADataVector.elementAt(index)).getSaId().getWorldWideName())))
					{
						jndex++;
					}
				}

				//if the loop ended because no earlier world wide name matched
				//then add the name of the storage array to the vector
				//with the unique names
				if (jndex == index)
				{
					//grab the name of this sa and add it to the vector
					SAName = UnicodeTranslator.getString(((SAData)SADataVector.elementAt(index)).getStorageArrayLabel().getValue());
					//grab the world wide name as a string of hex digits in case we need it
					WWName = BytesToHexString.getHexString(((SAData)SADataVector.elementAt(index)).getSaId().getWorldWideName());
					if(SAName.equals(BLANK_STRING))
					{
						SAName = Resource.getString("NODE_UNNAMED_NAME");
					}
					uniqueSANames.addElement(SAName);
					uniqueWWNames.addElement(WWName);
				}
			}

			//now take the storage array names and return them in a string array
			m_WorldWideNames = new String[uniqueWWNames.size()];
			 String[] storageArrayNames = new String[uniqueSANames.size()];
			 if(uniqueSANames.size() != 0)
			 {
				uniqueSANames.copyInto(storageArrayNames);
				uniqueWWNames.copyInto(m_WorldWideNames);
			 }
			 return storageArrayNames;
		}
	}

	/**
	 * Check to see if the arrays at the first two IP addresses share a
	 * WWN.
	 *
	 * @param discoveryResponses The response objects from trying to
	 *								find storage arrays.
	 * @return true if at least one controller of each response belongs to the same storage array
	 */
	private boolean specifySameStorageArray(DiscoveryResponse[] discoveryResponses)
	{
		boolean foundMatch = false;
		// Callers must pass at least two responses. Any shared WWN between a controller of each
		// response counts as the same array.
		AccessibleController[] controller0 = discoveryResponses[0].getControllers();
		AccessibleController[] controller1 = discoveryResponses[1].getControllers();

		for (int index = 0; index < controller0.length; index++)
		{
			for (int jndex = 0; jndex < controller1.length; jndex++)
			{
				//if at least one of the controllers has the same worldWideName
				//then it can be assumed to be the same storage array
				if (InternalUtilities.areByteArraysEqual(controller0[index].getSaId().getWorldWideName(),
										controller1[jndex].getSaId().getWorldWideName()))
				{
					foundMatch = true;
				}
			}
			//if found a match then return early
			if (foundMatch)
			{
				break;
			}
		}
		return(foundMatch);
	}

	/**
	 * Verify that the name given by the user on the cmd line is to one of the
	 * arrays found at the given addresses.
	 *
	 * @param saNames the names of the storage arrays at the IP addresses
	 * @return exitValue - integer meant to indicate the error found or success
	 *						of the search for the string m_SAName in the
	 *						array
	 */
	private int verifyName(String[] saNames)
	{
		boolean found = false;
		int exitValue = SUCCESSFUL;
		String name;
		// check for unnamed string
		name = m_SAName.equals("") ? Resource.getString("NODE_UNNAMED_NAME") : m_SAName;
		// A second case-insensitive match means the name is ambiguous. An empty m_SAName is
		// compared as the unnamed placeholder, the same substitute getUniqueSAs uses.
		for (int index = 0; index < saNames.length; index++)
		{
			if(name.equalsIgnoreCase(saNames[index]))
			{
				if(found)
				{
					exitValue = SANAME_NOT_UNIQUE;
					break; //get out
				}
				found = true;
			}
		}
		if(!found)
		{
			exitValue = SANAME_NOT_AT_ADDRESS;
		}
		return exitValue;
	}



	/**
	 * Creates an array of paths to the storage array, one for each
	 * controller of the array with the ip address it was found at.
	 */
	private SALinkPathImpl[] getSAPaths(DiscoveryResponse[] discoveryResponses, SAData localSAData)
	{
		Vector precursorToOutput = new Vector();
		for (int index = 0; index < discoveryResponses.length; index++)
		{
			AccessibleController[] controllers = discoveryResponses[index].getControllers();
			// Element index of m_ValidIPAddresses is the address that produced
			// discoveryResponses[index]. loadDeviceCoupler always appends the two together, so
			// this lookup depends on them never being added to separately.
			InetAddress ipAddr = (InetAddress)m_ValidIPAddresses.elementAt(index);

			for (int jndex = 0; jndex < controllers.length; jndex++)
			{
				if (InternalUtilities.areByteArraysEqual(controllers[jndex].getSaId().getWorldWideName(),
										localSAData.getSaId().getWorldWideName()))
				{
					ControllerDescriptor cd = new ControllerDescriptor();
					cd.setControllerRef(controllers[jndex].getThisController());
					cd.setSaId(localSAData.getSaId());

					precursorToOutput.addElement(new SALinkPathImpl(ipAddr, ipAddr.getHostName(),
                            cd, 0,
                            discoveryResponses[index].getResponseFromAgent()));
				}
			}
		}
		SALinkPathImpl[] toSAs = new SALinkPathImpl[precursorToOutput.size()];
		 precursorToOutput.copyInto(toSAs);

		return toSAs;
	}

	/**
	 * Initialize the input to the script engine.  Commands given on the
	 * command line are used first, then the script file.  If neither is
	 * given this must be interactive mode, so use the keyboard as the input.
	 */
	private void initInputFile() throws FileNotFoundException
	{
		//list on command line directly
		if(m_Commands != null)
		{
			// Command-line commands win over a script file. Each call builds a fresh reader, which
			// the syntax pass relies on to run the commands a second time.
			m_InputBuffer = new BufferedReader(new StringReader(m_Commands));
		}
		//list in a file
		else if(m_ScriptFile != null)		//a script file exists
		{
			m_InputBuffer = new BufferedReader(new FileReader(m_ScriptFile));
		}
		//use the keyboard as the source of the info
		else
		{
			m_InputBuffer = new BufferedReader(new InputStreamReader(System.in));

			//no syntax check in interactive mode
			m_CheckSyntax = false;
		}
	}

	/**
	 * Initializes the output destination of the script engine.
	 * If the output file cannot be opened an IOException is thrown,
	 * which causes an exit value of ERROR_OPENING_OUTPUT_FILE to be
	 * set
	 */
	private void initOutputFile() throws IOException
	{
		//if there is no output file - write to standard out
		if (m_OutputFile == null)
		{
			// PrintWriter flushes automatically only on println and similar calls; the
			// BufferedWriter around it still holds output until it is flushed.
			m_OutputBuffer = new BufferedWriter(new PrintWriter(System.out, true));
		}
		else
		{
			//sending output to a specified location
			m_OutputBuffer = new BufferedWriter(new FileWriter(m_OutputFile));
		}
	}

	/**
	 * Prints out the program's exit status as well as any useful information
	 * garnered for ease of use of the application, then exits.
	 *
	 * @param exitValue the exit value of the program
	 */
	private void exitApp(int exitValue)
	{
		switch(exitValue)
		{
			case SUCCESSFUL:
				if (!m_IsSilentMode)
				{
					System.out.println(Resource.getString("SUCCESSFUL_MESSAGE"));
				}
				break;

			case INVALID_USAGE:
				if (m_MessageArgs != null)
				{
					MessageFormat answer = new MessageFormat(Resource.getString("UNKNOWN_IP_MESSAGE"));
					System.out.println(answer.format(m_MessageArgs));
				}
				else
				{
					System.out.println(Resource.getString("INVALID_USAGE_MESSAGE"));
				}
				printUsage();
				break;

			case SCRIPT_FILE_DOES_NOT_EXIST:
				MessageFormat answer = new MessageFormat(Resource.getString("SCRIPT_FILE_NOT_FOUND"));
				Object[] args = new Object[1];
				args[0] = m_ScriptFile;
				System.out.println(answer.format(args));
				break;

			case ERROR_OPENING_OUTPUT_FILE:
				MessageFormat mf = new MessageFormat(Resource.getString("CANT_OPEN_OUTPUT_FILE"));
				Object[] additional = new Object[1];
				additional[0] = m_OutputFile;
				System.out.println(mf.format(additional));
				break;

			case NO_STORAGE_ARRAY_AT_ADDRESS:
				if (m_MessageArgs != null)
				{
					MessageFormat answer1 = new MessageFormat(Resource.getString("CONNECTION_FAILED_MESSAGE_IP"));
					System.out.println(answer1.format(m_MessageArgs));
				}
				else
				{
					System.out.println(Resource.getString("CONNECTION_FAILED_MESSAGE_NO_IP"));
				}
				break;

			case ADDRESSES_SPECIFY_DIFFERENT_ARRAYS:
				System.out.println(Resource.getString("IP_ADDRESSES_OF_DIFFERENT_ARRAYS"));
				break;

			case NO_SANAME_FOR_HOST_AGENT_CONNECT:
				System.out.println(Resource.getString("NO_SA_NAME_SPECIFIED"));
				displayDevices();
				System.out.println();
				break;

			case SANAME_NOT_AT_ADDRESS:
				MessageFormat t1 = new MessageFormat(Resource.getString("SA_NAME_NOT_AT_ADDRESS"));
				Object[] o1 = new Object[1];
				if (m_SAName.equals(BLANK_STRING))
				{
					o1[0] = Resource.getString("NODE_UNNAMED_NAME");
				}
				else
				{
					o1[0] = m_SAName;
				}
				System.out.println(t1.format(o1));
				displayDevices();
				System.out.println();
				break;

			case SANAME_NOT_UNIQUE:
				MessageFormat mf1 = null;
				Object[] o2 = new Object[1];
				if (m_SAName.equals(BLANK_STRING))
				{
					o2[0] = Resource.getString("NODE_UNNAMED_NAME");
				}
				else
				{
					o2[0] = m_SAName;
				}
				if(m_ConfigurationFiles != null)
				{
					mf1 = new MessageFormat(Resource.getString("NON_UNIQUE_SA_NAME_IN_CONFIG_FILES"));
					System.out.println(mf1.format(o2));
					try
					{
						m_ConfigurationFiles.displayDevices(false, false, false);
					}
					catch(Exception e)
					{
						//nothing more can be displayed
					}
				}
				else
				{
					mf1 = new MessageFormat(Resource.getString("NON_UNIQUE_SA_NAME_AT_ADDRESS"));
					System.out.println(mf1.format(o2));
					displayDevices();
				}
				System.out.println();
				break;

			case SANAME_NOT_IN_CONFIG_FILES:
				MessageFormat mform1 = new MessageFormat(Resource.getString("SANAME_NOT_IN_CONFIG_FILES"));
				Object[] o3 = new Object[1];
				if (m_SAName.equals(BLANK_STRING))
				{
					o3[0] = Resource.getString("NODE_UNNAMED_NAME");
				}
				else
				{
					o3[0] = m_SAName;
				}
				System.out.println(mform1.format(o3));
				break;

			case NO_MANAGEMENT_CLASS_FOR_SA:
				MessageFormat answer2 = new MessageFormat(Resource.getString("MANAGEMENT_CLASS_NOT_FOUND"));
				// Six arguments in the order the MANAGEMENT_CLASS_NOT_FOUND pattern expects: tool
				// version, array label, user action, firmware version, application version,
				// management class.
				Object[] saEntries = new Object[6];
				saEntries[0] = VersionStamp.getVersion();
				saEntries[1] = UnicodeTranslator.getString(m_SAData.getStorageArrayLabel().getValue());
				saEntries[2] = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND_USER_ACTION");
				saEntries[3] = toVersionString(m_SAData.getFwVersion());
				saEntries[4] = toVersionString(m_SAData.getAppVersion());
				saEntries[5] = m_SAData.getManagementClassName();
				System.out.println(answer2.format(saEntries));
				System.out.println();
				break;

			case NO_SA_IN_CONFIG_FILE_FOUND:
				if (m_DisplayDevices)
				{
					System.out.println(Resource.getString("NO_SAS_IN_CONFIG_FILE_DISPLAY"));
				}
				else if (m_RemoveDevice)
				{
					System.out.println(Resource.getString("NO_DEVICES_IN_CONFIG_FILE_DELETE"));
				}
				else
				{
					System.out.println(Resource.getString("NO_SAS_IN_CONFIG_FILE"));
				}
				break;

			case INVALID_SCRIPT_SYNTAX:
				// Every path that returns INVALID_SCRIPT_SYNTAX sets m_MessageArgs[0] first.
				System.out.println(m_MessageArgs[0]);
				break;

			case UNABLE_TO_COMMUNICATE:
				MessageFormat answer3 = new MessageFormat(Resource.getString("CLASS_INSTANTIATION_EXCEPTION"));
				Object[] ot2 = new Object[1];
				if (m_SAName != null && !m_SAName.equals(""))
				{
					ot2[0] = m_SAName;
				}
				else
				{
					ot2[0] = Resource.getString("NODE_UNNAMED_NAME");
				}
				System.out.println(answer3.format(ot2));
				System.out.println();
				break;

			case DUPLICATE_ARGUMENT:
			{
				MessageFormat answer4 = new MessageFormat(Resource.getString("DUPLICATE_ARGUMENT_MESSAGE"));
				System.out.println(answer4.format(m_MessageArgs));
				printUsage();
				break;
			}
			case EXECUTION_ERROR:
			{
				//cant decipher what happened really
				System.out.println(Resource.getString("SE_EXECUTING_SCRIPT_HALTED"));
				break;
			}
			case UNKNOWN_HOST_ERROR:
			{
				System.out.println(Resource.getString("UNKNOWN_HOST_ERROR"));
				break;
			}
	        case NO_HOST_AT_ADDRESS:
	        {
                MessageFormat answer5 = new MessageFormat(Resource.getString("HOST_NAME_NOT_AT_ADDRESS"));
                Object[] answerArgs = new Object[1];
				answerArgs[0] = m_HostName;
		        System.out.println(answer5.format(answerArgs));
				break;
	        }
			case WWNAME_NOT_IN_CONFIG_FILES:
			{
				MessageFormat msg = new MessageFormat(Resource.getString("WWNAME_NOT_IN_CONFIG_FILES"));
				Object[] msgArgs = new Object[1];
				msgArgs[0] = m_WWName;
				System.out.println(msg.format(msgArgs));
				break;
			}
			case WWNAME_NOT_AT_ADDRESS:
			{
				MessageFormat message = new MessageFormat(Resource.getString("WW_NAME_NOT_AT_ADDRESS"));
				Object[] messageArgs = new Object[1];
				messageArgs[0] = m_WWName;
				System.out.println(message.format(messageArgs));

				//display the appropriate names to the user
				displayWWNames();
				System.out.println();
				break;
			}
			case UNKNOWN_IP:
			{
				MessageFormat ip = new MessageFormat(Resource.getString("UNKNOWN_IP_MESSAGE"));
				Object[] ipArgs = new Object[1];
				ipArgs[0] = "";
				System.out.println(ip.format(ipArgs));
				break;
			}
			case PM_CONFIG_FILE_CORRUPTED:
				System.out.println(Resource.getString("PM_CONFIG_FILE_CORRUPTED_MESSAGE"));
				break;
			case UNABLE_TO_COMMUNICATE_TO_PM:
				System.out.println(Resource.getString("UNABLE_TO_COMMUNICATE_TO_PM_MESSAGE"));
				break;
			case UNEXIST_ALERT:
				System.out.println(Resource.getString("UNEXIST_ALERT_DESTINATION"));
				break;
			case WRONG_ORGANIZER_NODE:
				System.out.println(Resource.getString("WRONG_ORGANIZER_NODE_NAME_DISPLAY"));
				break;
			case CMD_NOT_AVAILABLE:
				System.out.println(Resource.getString("COMMAND_NOT_AVAILABLE_DISPLAY"));
				break;
			case DEVICE_NOT_IN_CONFIG_FILE:
				System.out.println(Resource.getString("DEVICE_NOT_IN_CONFIG_FILE"));
				break;
			case ERROR_UPDATING_CONFIG_FILE:
				System.out.println(Resource.getString("ERROR_UPDATING_CONFIG_FILE_MESSAGE"));
				break;
			case EMRS_ERROR:
				//the error message has already been printed
				break;
            case SENDER_CONTACT_FILE_NOT_FOUND:
            case READ_SENDER_CONTACT_FILE_FAILED:
            	// Both sender-contact failures print the same message naming the file. performOpp
            	// has already printed its own line for them.
            	Object[] o4 = new Object[1];
            	o4[0]=m_MailSenderContactFileName;
            	System.out.println(MessageFormat.format(Resource.getString("READ_MAIL_SENDER_CONTACT_FILE_UNSUCCESSFUL"), o4));
            	break;

            case USERDATA_FILE_EXISTS:
            	Object[] o5 = new Object[1];
            	o5[0]=InternalUtilities.getUserDataTextFile().getAbsolutePath();
            	System.out.println(MessageFormat.format(Resource.getString("ALERT_USERDATA_FILE_NOTE"), o5));
            	break;

           	case INVALID_TRACE_USAGE:
                System.out.println("Invalid trace constant following " +
                    Resource.getString("TRACE_ARG") + " or no trace constant specified");
                System.out.println("\nValid trace constants are:");
                printTraceConstants();
                // Exit values of 1000 and above are never passed to System.exit. They are printed
                // here and turned into INVALID_USAGE, so the process exits with 1.
                exitValue = INVALID_USAGE;
                break;

            case INVALID_TRACE_FILE_USAGE:
                System.out.println("Invalid trace file name following  " +
                	Resource.getString("TRACE_FILE_ARG"));
                exitValue = INVALID_USAGE;
                break;

            case BAD_EMAIL_INFORMATION_TO_INCLUDE:
            	System.out.println(Resource.getString("BAD_EMAIL_INFORMATION_TO_INCLUDE"));
            	break;
            case BAD_EMAIL_FREQUENCY:
            	System.out.println(Resource.getString("BAD_EMAIL_FREQUENCY"));
            	break;
            case OPTION_REMOVED:
            	System.out.println(Resource.getString("OPTION_REMOVED"));
            	break;
            case UNKNOWN_ALERT_PRIORITY:
            	// m_MessageArgs was filled by parseAlertPriorities with the priority word that was
            	// not recognised.
            	System.out.println(MessageFormat.format(Resource.getString("UNKNOWN_ALERT_PRIORITY"), m_MessageArgs));
            	break;

            // Also reached by values passed straight through from CollectSupportDataCLI that are
            // not mapped in performOpp.
            default:
                MessageFormat message = new MessageFormat(Resource.getString("INTERNAL_ERROR_MESSAGE"));
                Object[] messageArgs = new Object[1];
                messageArgs[0] = new Integer(exitValue);
                System.out.println(message.format(messageArgs));
		}

		// Printed for every non-zero value, including those already replaced above.
		if (exitValue != SUCCESSFUL)
		{
			System.out.println(Resource.getString("FAILURE_MESSAGE"));
		}
		//always exit explicitly, also ending any threads still running
		System.exit(exitValue);
	}

	/**
	 * Prints to the screen the usage of the CLI
	 */
	private void printUsage()
	{
		 String usage ="";
	        if (m_IsRemoteStatusNotificationFeaturePresent)
	        {
	            // print the usage of remote status feature
	            usage = Resource.getString("USAGE_MESSAGE_REMOTE_FEATURE_NOTIFICATION");
	        }

	        // print the usage message of script engine too
			usage += Resource.getString("USAGE_MESSAGE");

        	System.out.println(usage);
	}

	/**
	 * Displays all of the devices that were found at the given IP addresses by
	 * discoverControllers()
	 */
	private void displayDevices()
	{
		if(m_StorageArrayNames != null)
		{
			System.out.println(Resource.getString("DISPLAY_DEVICES_HEADER"));
			for(int index = 0; index < m_StorageArrayNames.length; index++)
			{
				System.out.println("\t" + m_StorageArrayNames[index]);
			}
		}
	}

	private void displayWWNames()
	{
		if(m_WorldWideNames != null)
		{
			System.out.println(Resource.getString("DISPLAY_WWNAMES_HEADER"));
			for(int index = 0; index < m_WorldWideNames.length; index++)
			{
				System.out.println("\t" + m_WorldWideNames[index]);
			}
		}
	}

	/**
	 * Take the byte array returned by the storage array and turn it into a
	 * string of numbers separated by periods.
	 */
	private String toVersionString(byte[] bytes)
	{
		StringBuffer version = new StringBuffer();
		// Each byte is written in decimal, with a leading 0 when below 10, and joined with
		// periods. For example, {8, 20, 5} gives "08.20.05".
		for (int i = 0; i < bytes.length; i++)
		{
			long aByte = (long)bytes[i];
			if (aByte < 10)//add a 0 to homogenize the string
			{
				version.append("0");
			}
			version.append(aByte);
			if (i < bytes.length - 1)//don't need a period at the end
			{
				version.append(".");
			}
		}
		return version.toString();
	}

	/**
	 * This method converts a given CLIException to the appropriate ExitValue
	 */
	private int convertToExitValue(CLIException cliEx)
	{
		int exitValue;
		// Type 0 (duplicate argument) is handled by performOpp before this is reached. Here it
		// falls to the default, as do 12, 13 and any unlisted type.
		switch (cliEx.getType())
		{
			case 1:
				exitValue = SANAME_NOT_UNIQUE;
				break;
			case 2:
				exitValue = NO_SA_IN_CONFIG_FILE_FOUND;
				break;
			case 3:
				exitValue = SANAME_NOT_IN_CONFIG_FILES;
				break;
			case 4:
				exitValue = UNABLE_TO_COMMUNICATE;
				break;
			case 5:
				exitValue = WWNAME_NOT_IN_CONFIG_FILES;
				break;
			case 6:
				exitValue = WWNAME_NOT_AT_ADDRESS;
				break;
			case 7:
				exitValue = SANAME_NOT_AT_ADDRESS;
				break;
			case 8:
				exitValue = ADDRESSES_SPECIFY_DIFFERENT_ARRAYS;
				break;
			case 9:
				exitValue = NO_HOST_AT_ADDRESS;
				break;
			case 10:
				exitValue = NO_SANAME_FOR_HOST_AGENT_CONNECT;
				break;
			case 11:
				exitValue = UNKNOWN_IP;
				break;
			case 14:
				exitValue = UNEXIST_ALERT;
				break;
			case 15:
				exitValue = WRONG_ORGANIZER_NODE;
				break;
            case 16:
				exitValue = CMD_NOT_AVAILABLE;
				break;
            case 17:
            	exitValue = UNKNOWN_ALERT_PRIORITY;
            	break;
            case 18:
            	exitValue = INVALID_USAGE;
            	break;
			default:
				exitValue = INTERNAL_ERROR;
		}
		return exitValue;
	}

	/**
	 * Prints the list of devices from the config file
	 */
	private int displayDevicesInConfigFile()
	{
		int exitValue = SUCCESSFUL;

		try
		{
			m_ConfigurationFiles = new ConfigurationFiles();

			if (m_DisplayAlertSettings)
			{
				m_ConfigurationFiles.displayAlerts(m_DisplayIPs, m_DisplayWorldWideName, m_DisplayArrayStatus);
			}
			else
			{
				m_ConfigurationFiles.displayDevices(m_DisplayIPs, m_DisplayWorldWideName, m_DisplayArrayStatus);
			}
			System.out.println();
		}
		catch(CLIException CLIe)
		{
			exitValue = NO_SA_IN_CONFIG_FILE_FOUND;
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, CLIe, exitValue + CLIe.toString(),
									m_CommandLineArguments);
		}
		catch (NodeProviderException npe)
		{
			if (npe.getErrorCode() == 7)
			{
				exitValue = UNKNOWN_HOST_ERROR;
			}
			else
			{
				exitValue = INTERNAL_ERROR;
			}
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, npe, exitValue + npe.toString(),
					m_CommandLineArguments);
		}
		catch (Exception e)
		{
			exitValue = INTERNAL_ERROR;
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, e, exitValue + e.toString(),
					m_CommandLineArguments);
		}

		return exitValue;
	}

	/**
	 * This method discovers devices at the given ip addresses or host name
	 * and adds them to the configuration files.
	 */
	private int addDevicesToConfigFile()
	{
		int exitValue = SUCCESSFUL;
		try
		{
			m_ConfigurationFiles = new ConfigurationFiles();
			// validateArgs rejects addresses together with a host name, so discovery uses one or
			// the other.
			if(m_IPAddresses.size() < 1)
			{
				m_ConfigurationFiles.discoverDevices(m_HostName);
			}
			else
			{
				m_ConfigurationFiles.discoverDevices(m_IPAddresses, true);
			}
		}
		catch (NodeProviderException npe)
		{
			//display unknown host
			if(npe.getErrorCode() == 7)
			{
				exitValue = UNKNOWN_HOST_ERROR;
			}
			else
			{
				exitValue = INTERNAL_ERROR;
			}
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, npe,
				exitValue + npe.toString(), m_CommandLineArguments);
		}
		catch(Exception e)
		{
			System.out.println(e.getMessage());
			exitValue = NO_STORAGE_ARRAY_AT_ADDRESS;
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, e,
				exitValue + e.toString(), m_CommandLineArguments);
		}

		return exitValue;
	}

	/**
	 * This method removes the device specified by the WW name, host name
	 * or storage array name from the configuration files.
	 */
	private int removeDeviceFromConfigFile()
	{
		int exitValue = SUCCESSFUL;

		try
		{
			m_ConfigurationFiles = new ConfigurationFiles();
			// The device is chosen by WWN first, then host name, then array name. With none of
			// them given, nothing is removed and SUCCESSFUL is returned.
			if(m_WWName != null)
			{
				m_ConfigurationFiles.removeDevice(null, null, m_WWName);
			}
			else if(m_HostName != null)
			{
				m_ConfigurationFiles.removeDevice(null, m_HostName, null);
			}
			else if(m_SAName != null)
			{
				m_ConfigurationFiles.removeDevice(m_SAName, null, null);
			}
		}
		catch(CLIException cliex)
		{
			exitValue = convertToExitValue(cliex);
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, cliex,
				exitValue + cliex.toString(), m_CommandLineArguments);
		}
		catch (NodeProviderException npe)
		{
			if (npe.getErrorCode() == 7)
			{
				exitValue = UNKNOWN_HOST_ERROR;
			}
			else
			{
				exitValue = INTERNAL_ERROR;
			}
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, npe,
				exitValue + npe.toString(), m_CommandLineArguments);
		}
		catch(Exception exx)
		{
			System.out.println(exx.getMessage());
			exitValue = DEVICE_NOT_IN_CONFIG_FILE;
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, exx,
				exitValue + exx.toString(), m_CommandLineArguments);
		}

		return exitValue;
	}

	/**
	 * Add or delete a trap or alert in the configuration file.
	 */
	private int addOrDeleteNodeInConfigFile()
	{
		int exitValue = SUCCESSFUL;
		int frequency = 0;
		// The default is 100, or 101 when the user data file exists. It is replaced only if the
		// information-to-include switch was given. The early returns below skip the error report.
		int info = 100;
		if(InternalUtilities.getUserDataTextFile().exists())
        {
            info += 1;                  //change default info to 101
        }

		try
		{
			m_ConfigurationFiles = new ConfigurationFiles();

			//adding/deleting alert
			if(m_ToAddress != null && m_ToAddress.length() != 0)
			{
                // validate the user specified email info
 				if (m_EmailInformationToInclude != null)
 				{
 					info = getIncludeValueFor(m_EmailInformationToInclude);
 					// INVALID_EMAIL_INFORMATION_TO_INCLUDE (1003) serves as the failure sentinel,
 					// outside the 100–102 range that getIncludeValueFor returns.
 					if (info == INVALID_EMAIL_INFORMATION_TO_INCLUDE)
 					{
 						return BAD_EMAIL_INFORMATION_TO_INCLUDE;
 					}
 					// validate the email frequency; event only info allows no blackout interval
 					if (m_EmailBlackoutInterval != null)
 					{
 						frequency = getFrequencyValueFor(m_EmailBlackoutInterval);
 						// Event-only information (100) allows no blackout interval, so any
 						// non-zero frequency is rejected with it.
 						if (frequency == INVALID_EMAIL_NOTIFICATION_FREQUENCY || info == 100 && frequency != 0)
 						{
 							return BAD_EMAIL_FREQUENCY;
 						}
 					}
 					// no blackout interval given
 					else
 					{
 						frequency = 0;
 					}
 				}
                // add/delete an alert
				if(m_OrgNodeName != null)
				{
					m_ConfigurationFiles.modifyGroupEmailAlerts(m_Add, m_ToAddress, m_OrgNodeName, info, frequency);
				}
                else
				{
					m_ConfigurationFiles.modifyEmailAlerts(m_Add, m_ToAddress, m_IPAddresses, m_SAName, m_HostName, m_WWName, info, frequency);
				}
			}
			//adding/deleting trap
			else if(m_OrgNodeName != null)
			{
				// perform group alert modification
					m_ConfigurationFiles.modifyGroupSnmpTraps(m_Add, m_SnmpCommunityName, m_TrapIpAddress, m_OrgNodeName);
			}
			//perform single node alert modification
			else
			{
				m_ConfigurationFiles.modifySnmpTraps(m_Add, m_SnmpCommunityName, m_TrapIpAddress, m_IPAddresses, m_SAName, m_HostName, m_WWName);
			}
		}
		catch(CLIException cliex)
		{
			exitValue = convertToExitValue(cliex);
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, cliex,
				exitValue + cliex.toString(), m_CommandLineArguments);
		}
		catch (NodeProviderException npe)
		{
			if(npe.getErrorCode() == 7)
			{
				exitValue = UNKNOWN_HOST_ERROR;
			}
			else
			{
				exitValue = INTERNAL_ERROR;
			}
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, npe,
				exitValue + npe.toString(), m_CommandLineArguments);
		}
		catch(Exception ex)
		{
			exitValue = INTERNAL_ERROR;
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex,
				exitValue + ex.toString(), m_CommandLineArguments);
		}

		return exitValue;
	}

	private int enableTracing()
	{
        int compIDs[] = new int[1];
        int empty[] = {};
        TraceComponent comps[] = TraceConstants.TRACE_COMPONENTS;

        // the trace file argument requires a file name
        if (m_EnableTraceOutputFile && (m_TraceOutputFile == null ||  m_TraceOutputFile.length() == 0))
        {
        	// A trace file switch with no following argument leaves m_TraceOutputFile null.
        	return INVALID_TRACE_FILE_USAGE;
        }

        // check if sending trace output to a special output file
        if (m_EnableTraceOutputFile)
        {
            try
            {
            	TraceConfiguration tc = Trace.getTrace().getCurrentSettings();
            	tc.setGlobalTracing(true);
            	tc.setTraceFile(m_TraceOutputFile);
				Trace.getTrace().setTraceConfiguration(tc);
				System.out.println("Sending trace output to file: " + m_TraceOutputFile);
            }
            catch (IOException ioe)
            {
            	return INVALID_TRACE_FILE_USAGE;
            }
        }

        // check if trace constants were parsed
        if (m_TraceString != null && m_TraceString.length() != 0)
        {
	        // Components are colon separated. For example, "3:7" enables 3 and then 7, then
	        // component 79. Each id must parse as an int in 0..TRACE_COMPONENTS.length-1, or the
	        // whole call fails.
	        StringTokenizer st = new StringTokenizer(m_TraceString, ":");

	        // check each trace constant token for validity
	        while (st.hasMoreTokens())
	        {
	            String token = st.nextToken();
	            // "all" enables every component at once and returns immediately. Later tokens and
	            // the extra component 79 are skipped.
	            if (token.equalsIgnoreCase("all"))
	            {
	            	System.out.println("Enable all tracing ...");
	                try
	                {
	                    Trace.getTrace().enableComponents(empty, null);
	                }
	                catch (Exception te)
	                {
	                    System.out.println("Enable all tracing caught exception!");
	                    return INVALID_TRACE_USAGE;
	                }
					return SUCCESSFUL;
	            }
	            else
	            {
		            int id = 0;

		            // make sure trace component constant can be parsed
		        	try
		            {
		                id = Integer.parseInt(token);
		            }
		            catch (NumberFormatException nfe)
		            {
		                return INVALID_TRACE_USAGE;
		            }

					// make sure the trace component ID has a valid range
		            if (id < 0 || id >= comps.length)
		            {
		                return INVALID_TRACE_USAGE;
		            }

		            // now enable tracing
		            compIDs[0] = id;
		            try
		            {
		                Trace.getTrace().enableComponents(compIDs, null);

		                printTraceConstantEnabled(id);

		            }
		            catch (Exception te)
		            {
		                return INTERNAL_ERROR;
		            }
	            }
	        }

			try
			{
	            // always enable trace component 79 as well
				compIDs[0] = 79;
				Trace.getTrace().enableComponents(compIDs, null);
				printTraceConstantEnabled(79);
			}
            catch (Exception te)
            {
                return INTERNAL_ERROR;
            }
        }
        else
        {
            // A missing or empty component list ends here. This includes the trace switch given as
            // the last argument, and the trace file switch given alone.
            return INVALID_TRACE_USAGE;
        }

		return SUCCESSFUL;
	}

	private void printTraceConstants()
	{
		TraceComponent comp;
		TraceComponent[] comps = TraceConstants.TRACE_COMPONENTS;
		for (int i = 0; i < comps.length; i++)
        {
            comp = comps[i];
            System.out.println(comp.getComponentID() + " - " +
                comp.getComponentTag() + " - " + comp.getComponentName());
        }
	}

	private void printTraceConstantEnabled(int index)
	{
		TraceComponent comp;
		TraceComponent[] comps = TraceConstants.TRACE_COMPONENTS;
        if (index >= 0 && index < comps.length)
        {
            comp = comps[index];
            System.out.println("Tracing enabled for " + comp.getComponentID() + " - " +
            	comp.getComponentTag() + " - " + comp.getComponentName());
        }
	}

	/**
	 * Gets sender contact info from m_MailSenderContactFileName file
	 */
	private String getSenderContactInformation() throws FileNotFoundException, IOException
    {
    	boolean endOfEIFile = false;
    	StringBuffer senderContactInfo = new StringBuffer();

    	// Each line is stored followed by "\n", whatever separator the file used. For example,
    	// "a\r\nb" becomes "a\nb\n".
    	FileReader fr = new FileReader(m_MailSenderContactFileName);
		BufferedReader br = new BufferedReader(fr);

		while (!endOfEIFile)
		{
			// accrue all lines information from file, preserving line separators
			String dataLine = br.readLine();

			if (dataLine == null)
			{
				endOfEIFile = true;

				// done reading from buffer - close it
				br.close();
			}
			else
			{
				senderContactInfo.append(dataLine);
				senderContactInfo.append("\n");
			}
		}
		return senderContactInfo.toString();
	}

	private int getIncludeValueFor(String emailInformationToInclude)
	{
		int info = 100;

		// parse the information for email events
		if (emailInformationToInclude.equals(Resource.getString("EMAIL_EVENT_ONLY")))
		{
			info = 100;
		}
		else if (emailInformationToInclude.equals(Resource.getString("EMAIL_EVENT_PLUS_PROFILE")))
		{
			info = 101;
		}
		else if (emailInformationToInclude.equals(Resource.getString("EMAIL_EVENT_PLUS_SUPPORT")))
		{
			info = 102;
		}
		else
		{
			return INVALID_EMAIL_INFORMATION_TO_INCLUDE;
		}
		return info;
	}

	private int getFrequencyValueFor(String emailBlackoutInterval)
	{
		int frequency;

		// special case: value of 0 for real time notification
		if (emailBlackoutInterval.equals(Resource.getString("EMAIL_ALERTS_EVERY_EVENT")))
		{
			// The every-event word maps to 0, meaning no blackout interval. Numeric values must
			// also be supported by SMTPAlertSetting.
			frequency = 0;
			return frequency;
		}

		// parse to get email frequency
		try
		{
			frequency = Integer.parseInt(emailBlackoutInterval);
		}
		catch (NumberFormatException nfe)
		{
			// INVALID_EMAIL_NOTIFICATION_FREQUENCY (1002) is the failure sentinel, so it must
			// never be a value that SMTPAlertSetting accepts as a frequency.
			return INVALID_EMAIL_NOTIFICATION_FREQUENCY;
    	}
		// do a sanity check on the specified frequency interval
		if (!SMTPAlertSetting.isNotificationFrequencyValueSupported(frequency))
		{
			return INVALID_EMAIL_NOTIFICATION_FREQUENCY;
		}
		return frequency;
	}

	/**
	 * Sets global properties the that are used in the UI
	 */
	private void setGloabalPorperties()
	{
		String version = VersionStamp.getVersion();

		// Set the top level version
		GlobalProperties.setGlobalPropertyString(GlobalProperties.TOP_LEVEL_APP_VERSION, version);

	}

	/**
	 * Sets the state of the remote status notification feature.
	 *
	 * @param setFeatureState which is a boolean flag to indicate whether the
	 * feature should be enabled/disabled.
	 *
	 * @return an integer value which indicates the program's exit status.
	 */
	private int setRemoteStatusNotificationFeatureState(boolean setFeatureState)
	{
		int returnValue = SUCCESSFUL;
        StringBuffer result = null;
		Object[] msgArg = new Object[1];

        try
        {
            // The state is written only when it differs from the requested one. Otherwise a notice
            // is printed and SUCCESSFUL is still returned.
            EMRSRuntimeManager emrsMgr = EMRSRuntimeManager.getInstance();
            result = new StringBuffer();

            //check whether the feature is enabled/disabled and set the feature state accordingly
            if(setFeatureState != emrsMgr.getEMRSEnabled())
            {
            	// set the remote status feature state
            	emrsMgr.setEMRSRuntime(setFeatureState, null, null, null, null, null);
            }
            else
            {
            	// remote feature state is the same as requested feature state
            	msgArg[0] = setFeatureState ? Resource.getString("ENABLED") : Resource.getString("DISABLED");
            	result.append(MessageFormat.format(Resource.getString("FEATURE_STATE_ALREADY_PRESENT"), msgArg));
	            // end the line
	            result.append(NEW_LINE);
            }
        }
        catch(IOException ex)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch (DataStoreException dse)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }

        if(null != result)
        {
			// print the result
        	System.out.print(result);
        }

        return returnValue;
	}

	/**
	 * Sets the proxy for remote status notification feature.
	 *
	 * @param pacUrl the proxy PAC file URL.
	 *
	 * @param proxyHost hostname of the proxy to set.
	 *
	 * @param proxyPort proxy port to set.
	 *
	 * @param username username of the proxy.
	 *
	 * @param password the proxy password.
	 *
	 * @return an integer value which indicates the program's exit status.
	 */
	private int setRemoteStatusNotificationProxy(String pacUrl, String proxyHost,
			String proxyPort, String username, String password)
	{
		int returnValue = SUCCESSFUL;
        StringBuffer result = null;

        try
        {
            EMRSRuntimeManager emrsMgr = EMRSRuntimeManager.getInstance();
            result = new StringBuffer();

            // Nothing is changed while the feature is disabled. A PAC URL takes priority over host
            // and port. In every branch the feature state and whichever proxy settings are not
            // being replaced are read back and written unchanged.
            if(emrsMgr.getEMRSEnabled())
            {
	            // set proxy
	            if(null != pacUrl)
	            {
	            	if(pacUrl.trim().length() == 0)
	            		result.append(Resource.getString("MISSING_PROXYPAC_MESSAGE"));
	            	else
	            	{
	            		// validates the URL
	            		new URL(pacUrl);
	            		emrsMgr.setEMRSRuntime(emrsMgr.getEMRSEnabled(), proxyHost, proxyPort,
	            				pacUrl, emrsMgr.getProxyUserName(), emrsMgr.getProxyPassword());
	            		result.append(Resource.getString("EMRS_SET_PROXY_SUCCESS_MESSAGE"));
	            	}
	            }
	            else if(null != proxyHost && null != proxyPort)
	            {
	            	// Empty values only add a message and still return SUCCESSFUL. Only the caught
	            	// exceptions below set EMRS_ERROR.
	            	if(proxyHost.trim().length() == 0 && proxyPort.trim().length() == 0)
	            		result.append(Resource.getString("MISSING_PROXY_PORT_HOST_MESSAGE"));
	            	else
	            	{
		            	if(proxyHost.trim().length() == 0)
		            		result.append(Resource.getString("MISSING_PROXY_HOST_MESSAGE"));
		            	else
		            	{
		            		if(proxyPort.trim().length() == 0)
		            			result.append(Resource.getString("MISSING_PROXY_PORT_MESSAGE"));
		            		else
		            		{
		            			// validates the port number
		            			Integer.valueOf(proxyPort);
			            		emrsMgr.setEMRSRuntime(emrsMgr.getEMRSEnabled(), proxyHost, proxyPort,
			            				pacUrl, emrsMgr.getProxyUserName(), emrsMgr.getProxyPassword());
			            		result.append(Resource.getString("EMRS_SET_PROXY_SUCCESS_MESSAGE"));
		            		}
		            	}
	            	}
	            }
	            else // set proxy user name and password
	            {
	            	// Credentials cannot be set for proxy type 1. validateArgs allows this branch
	            	// only with both user name and password present, so neither is null here.
	            	if(emrsMgr.getProxyType() != 1)
	            	{
		            	if(username.trim().length() == 0 && password.trim().length() == 0)
		            		result.append(Resource.getString("MISSING_PROXY_USERNAME_PASSWORD_MESSAGE"));
		            	else
		            	{
		            		if(username.trim().length() == 0)
		            			result.append(Resource.getString("MISSING_USERNAME_MESSAGE"));
		            		else
		            		{
		            			if(password.trim().length() == 0)
		            				result.append(Resource.getString("MISSING_PASSWORD_MESSAGE"));
		            			else
		            			{
				            		emrsMgr.setEMRSRuntime(emrsMgr.getEMRSEnabled(),
				            				emrsMgr.getProxyHost(), String.valueOf(emrsMgr.getProxyPort()),
				            				emrsMgr.getEMRSPACURL(), username, password);
				            		result.append(Resource.getString("EMRS_SET_PROXY_SUCCESS_MESSAGE"));
		            			}
		            		}
		            	}
	            	}
	            	else
	            	{
	            		result.append(Resource.getString("EMRS_SET_PROXY_FAILED_MESSAGE"));
	            	}
	            }
            }
            else
            {
            	result.append(Resource.getString("EMRS_FEATURE_STATE_DISABLED"));
            }

            // end the line
            result.append(NEW_LINE);
        }
        catch(MalformedURLException mfEx)
        {
            result.append(Resource.getString("PAC_URL_ENTERED_NOT_VALID"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch(NumberFormatException numEx)
        {
            result.append(Resource.getString("PROXY_PORT_ENTERED_NOT_VALID"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch(IOException ioex)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch (DataStoreException dse)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }

        if(null != result)
        {
			// print the result
        	System.out.print(result);
        }

        return returnValue;
	}

	/**
	 * Shows the current remote status notification feature proxy configuration.
	 *
	 * @return an integer value which indicates the program's exit status.
	 */
	private int showProxyConfig()
	{
		int returnValue = SUCCESSFUL;
        StringBuffer result = new StringBuffer();

        try
        {
            EMRSRuntimeManager emrsMgr = EMRSRuntimeManager.getInstance();

            // Type 1 is a direct connection, 2 is host and port, 3 is a PAC URL. Any other type
            // prints only the newline.
            if(emrsMgr.getProxyType() == 1)
            {
            	result.append(Resource.getString("PROXY_CONNECTION_DIRECT"));
            }
            else if(emrsMgr.getProxyType() == 2)
            {
            	result.append(Resource.getString("PROXY_HOSTNAME") + emrsMgr.getProxyHost());
        		result.append(NEW_LINE);
            	result.append(Resource.getString("PROXY_PORT") + emrsMgr.getProxyPort());
            }
            else if(emrsMgr.getProxyType() == 3)
            {
            	result.append(Resource.getString("PROXY_PAC_URL") + emrsMgr.getEMRSPACURL());
            }
            // end the line
            result.append(NEW_LINE);
        }
        catch(IOException ioex)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch (DataStoreException dse)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
		}

        // print the result
        System.out.print(result);

        return returnValue;
	}

	/**
	 * Tests the remote status notification feature.
	 *
	 * @return an integer value which indicates the program's exit status.
	 */
	private int testRemoteStatusNotification()
	{
		int returnValue = SUCCESSFUL;
        StringBuffer result = new StringBuffer();
        EMRSProxy proxy = null;

        try
        {
			EMRSWebServerConfig webConfig = new EMRSWebServerConfig();
            EMRSRuntimeManager emrsMgr = EMRSRuntimeManager.getInstance();
            PhoneHomeClient phoneHomeClient = null;

            if(emrsMgr.getEMRSEnabled())
            {
	            // Every configured server must give a session and accept the test upload. The
	            // first failure stops the loop, and the success message appears only when all of
	            // them pass.
	            for(EMRSServer server : webConfig.getEMRSServers())
	            {
					proxy = emrsMgr.getProxy(new URL(server.getSessionKeyAccessPoint()));
					phoneHomeClient = new PhoneHomeClient(server, proxy, null);

					/*
					 * Getting the SessionID is a good test by itself
					 * If unable to establish communication
					 * getTestSession will throw an EMRS Exception
					 */
					String sessionID = phoneHomeClient.getTestSession();
					// a PAC proxy may differ for the upload access point
					if(3 == emrsMgr.getProxyType() && !server.getSessionKeyAccessPoint().equals(server.getUploadAccessPoint()))
					{
						proxy = emrsMgr.getProxy(new URL(server.getUploadAccessPoint()));
						phoneHomeClient = new PhoneHomeClient(server, proxy, null);
					}
					phoneHomeClient.testUploadContent(sessionID);
	            }
	            result.append(Resource.getString("TEST_UPLOAD_SUCCESS_MESSAGE"));
            }
            else
            {
            	result.append(Resource.getString("EMRS_FEATURE_STATE_DISABLED"));
            }
            // end the line
            result.append(NEW_LINE);
        }
        catch(IOException ioex)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch (DataStoreException dse)
        {
			result.append(Resource.getString("EMRS_CONFIG_FILE_READ_WRITE_ERROR_MESSAGE"));
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }
        catch (EMRSException emrsEx)
        {
	    	// Error code 8 gets the authentication-required note appended to the exception
	    	// message.
	    	if(emrsEx.getErrorCode() == 8)
	    		result.append(emrsEx.getMessage() + Resource.getString("AUTHENTICATED_REQUIRED_MESSAGE"));
	    	else
	    		result.append(emrsEx.getMessage());
	        // end the line
            result.append(NEW_LINE);
            returnValue = EMRS_ERROR;
        }

        if(null != result)
        {
			// print the result
        	System.out.print(result);
        }

        return returnValue;
	}

    /**
     * Parses a set of priorities from a specified string.
     *
     * @param priorityList A list of priorities separated by the parameter separator.
     * @return Returns the set of priorities.
     * @throws CLIException Throws a CLIException if the string cannot be parsed.
     */

	private Set<AlertPriority> parseAlertPriorities(String priorityList)
		throws CLIException
	{
		// String.split takes a regular expression, so a separator containing regex metacharacters
		// would need escaping in the resource.
		String[] priorities = priorityList.split(Resource.getString("PARAMETER_SEPARATOR"));
		Set<AlertPriority> alertPrioritySet = new HashSet<AlertPriority>();
		for (String priority: priorities)
		{
			AlertPriority alertPriority = AlertUtilities.convertEnglishStringToAlertPriority(priority);
			if (alertPriority == null)
			{
				m_MessageArgs = new Object[1];
				m_MessageArgs[0] = priority;
				throw new CLIException(17, priority);
			}
			alertPrioritySet.add(alertPriority);
		}
		return alertPrioritySet;
	}

    /**
     * Filters all alert priorities that were not specified on the command line.
     *
     * @return the exit value
     */

	private int setAlertPriorities()
	{
		int returnValue = SUCCESSFUL;
		Set<AlertPriority> filterAlertPrioritySet = new HashSet<AlertPriority>();
		for (AlertPriority alertPriority :AlertPriority.values())
		{
			// The stored set is the complement of the one given. Every priority not listed on the
			// command line is filtered, so listing only CRITICAL filters all the others.
			if (!m_AlertPrioritySet.contains(alertPriority))
			{
				filterAlertPrioritySet.add(alertPriority);
			}
		}
		try
		{
			if (m_ConfigurationFiles == null)
				m_ConfigurationFiles = new ConfigurationFiles();
			m_ConfigurationFiles.setFilteredAlertPriorities(filterAlertPrioritySet);
		}
		catch (Exception ex)
		{
			// save exception
			returnValue = INTERNAL_ERROR;
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex,
				returnValue + ex.toString(), m_CommandLineArguments);
		}
		return returnValue;
	}

	private int showAlertPriorities()
	{
		// create the configuration files
		try
		{
			if (m_ConfigurationFiles == null)
				m_ConfigurationFiles = new ConfigurationFiles();
		}
		catch (Exception ex)
		{
			ExceptionHandler.saveReport(ExceptionHandler.DEFAULT_FILE, ex,
				INTERNAL_ERROR + ex.toString(), m_CommandLineArguments);
			return INTERNAL_ERROR;
		}
		// format the string for displaying the current alerts
        StringBuilder sb = new StringBuilder();
        Set<AlertPriority> filterAlertPrioritySet = m_ConfigurationFiles.getFilteredAlertPriorities();
        sb.append(Resource.getString("ALERT_PRIORITY_HEADER")).append(NEW_LINE);
        for (AlertPriority alertPriority :AlertPriority.values())
        {
        	String priority = AlertUtilities.getAlertPriorityEnglishString(alertPriority);
        	String status = filterAlertPrioritySet.contains(alertPriority)
        		? Resource.getString("ALERT_PRIORITY_FILTERED_ACTION") : Resource.getString("ALERT_PRIORITY_UNFILTERED_ACTION");
        	sb.append(MessageFormat.format(Resource.getString("ALERT_PRIORITY_LINE"), priority, status));
        	sb.append(NEW_LINE);
        }
    	sb.append(NEW_LINE);
		System.out.print(sb.toString());

		return SUCCESSFUL;
	}

	private int testAlerts()
	{
		String nodeName = Resource.getString("ALERT_TEST_NODE_NAME");
		String stateCode = Resource.getString("ALERT_TEST_ERROR_CODE");
		String details = Resource.getString("ALERT_TEST_DESCRIPTION");
		String priorityString = Resource.getString("ALERT_TEST_PRIORITY");
		AlertInfoV4.AlertPriority alertPriority = AlertUtilities.convertEnglishStringToAlertPriority(priorityString);
		if (alertPriority == null)
		{
			// A bad ALERT_TEST_PRIORITY resource trips the assertion when assertions are enabled.
			// Otherwise it is logged, and the test falls back to CRITICAL.
			assert(false); // indicates ALERT_TEST_PRIORITY was invalid
			Trace.println(43, Level.WARNING, "ALERT_TEST_PRIORITY ({0}) is invalid.", priorityString);
			alertPriority = AlertPriority.CRITICAL;
		}
		SystemLoggerV2.LogPriority logPriority = AlertUtilities.getLogPriority(alertPriority);
		String message = AlertUtilities.getAlertMessage(nodeName, stateCode, alertPriority, details);
        long timestamp = System.currentTimeMillis();
        InetAddress managementHostID = null;
        // The test message goes to the local logger, if enabled, and then to each user-specified
        // syslog client. A local logger that cannot be created stops the test before the syslog
        // clients are tried.
        if (PMUtilities.isLocalLoggerEnabled())
        {
        	SystemLoggerV2 localClient = createLocalLogger();
        	if (localClient == null)
        		return INTERNAL_ERROR;
        	localClient.log(message, logPriority, timestamp, managementHostID);
 		}
		for (UNIXSyslog client : SyslogUtilities.createUserSpecifiedSyslogClients())
		{
			client.log(message, logPriority, timestamp, managementHostID);
		}
		return SUCCESSFUL;
	}

	/**
	 * Creates a local logging client.
	 */
	private SystemLoggerV2 createLocalLogger()
	{
		SystemLoggerV2 client = null;
		String os = System.getProperty("os.name");
		// Any OS name containing "windows" uses the Windows event log. Everything else uses syslog
		// on localhost port 514, the standard syslog port.
		if (os.toLowerCase().indexOf("windows") >= 0)
			client = new WindowsEventLogger(PMUtilities.getEventLogSourceName());
		else
			client = SyslogUtilities.createSyslogClient(new InetSocketAddress("localhost", 514));
		return client;
	}


}
