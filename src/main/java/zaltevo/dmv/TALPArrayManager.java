package zaltevo.dmv;

import zaltevo.dmv.internal.NodeProviderException;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.dmv.internal.SALinkPathImpl;
import zaltevo.dmv.util.ExceptionHandler;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.BusyWindow;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.Window;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

/**
 * This class presents a facade for communication with the array management TALP class. Usually, it uses the
 * StorageArrayFacade provided by the node's coupler, but when the coupler doesn't provide one it creates a new facade
 * from the discovered controllers.
 * 
 */
public class TALPArrayManager
{
    /**
     * The TALP class name for array management.
     */
    private static final String PATH_STORAGE_ARRAY_FACADE = "sam.jal.StorageArrayFacade";

    /**
     * The TALP class name of the coupler that may provide an existing facade.
     */
    private static final String PATH_SA_DEVICE_COUPLER = "sam.coupler.SADeviceCoupler";

    /**
     * The TALP class name for constructing the table of controller communication endpoints.
     */
    private static final String PATH_DISCOVERED_CONTROLLER = "sam.jal.DiscoveredController";

    private static final String PATH_CONTROLLER_REF = "symbol.ControllerRef";

    private static final String PATH_SA_IDENTIFIER = "symbol.SAIdentifier";

    private static final String PATH_MANAGEMENT_OPERATION_FAILED_EXCEPTION =
            "sam.jal.ManagementOperationFailedException";

    private static final String PATH_PASSWORD_ENTRY = "sam.jal.PasswordEntry";

    private static final String PATH_PASSWORD_ENTER_UTIL = "sam.util.PasswordEnter";

    private static final String PATH_PASSWORD_ENTER_MAIN = "sam.main.PasswordEnter";

    private static final String PATH_SAM_EXCEPTION_HANDLER = "sam.util.ExceptionHandler";

    private static final String METHOD_GET_STORAGE_ARRAY_FACADE = "getStorageArrayFacade";

    private static final String METHOD_CREATE_PASSWORD_ENTRY = "createPasswordEntry";

    private static final String METHOD_CLOSE = "close";

    private static final String METHOD_START_SA_IDENTIFICATION = "startSAIdentification";

    private static final String METHOD_STOP_IDENTIFICATION = "stopIdentification";

    private static final String METHOD_SET_SA_USER_LABEL = "setSAUserLabel";

    private static final String METHOD_SET_REF_TOKEN = "setRefToken";

    private static final String METHOD_SET_WORLD_WIDE_NAME = "setWorldWideName";

    private static final String METHOD_GET_JAL_RETURNCODE = "getJALReturnCode";

    private static final String METHOD_GET_ERROR_STRING = "getErrorString";

    private static final String METHOD_GET_VALUE = "getValue";

    private static final String METHOD_SHOW_DIALOG = "showDialog";

    private static final String METHOD_SET_PASSWORD_ENTRY = "setPasswordEntry";

    /**
     * The instance data for this class.
     */
    private SADeviceNode m_SADeviceNode;

    private String m_BaseClassPath;

    private Class m_StorageArrayFacadeClass = null;

    private Object m_StorageArrayFacadeObject = null;

    private boolean m_IsNewFacade = false;

    private boolean m_IsPasswordEntrySet;

    private BusyWindow m_BusyWindow;

    /**
     * The public constructor for TALPArrayManager.
     * 
     * @param SADevNode
     *            SADeviceNode to be managed
     */
    public TALPArrayManager(SADeviceNode SADevNode)
    {
        m_SADeviceNode = SADevNode;
        String baseName = m_SADeviceNode.getManagementClassName();
        // The prefix keeps the trailing dot, so "a.b.Manager" gives "a.b.". The TALP class names
        // below are appended to it. With no dot, lastIndexOf returns -1 and the prefix is empty.
        m_BaseClassPath = baseName.substring(0, baseName.lastIndexOf('.') + 1);
        if (Trace.isTracing(53))
            Trace.println(53, "TALPArrayManager - " + m_SADeviceNode.getName() + " baseClassPath = "
                    + m_BaseClassPath);
    }

    /**
     * Signals a request for locating an array.
     */
    public void startLocateStorageArray() throws Exception
    {
        getStorageArrayFacadeObject();
        // A null parameter array with getMethod selects the no-argument overload.
        m_StorageArrayFacadeClass.getMethod(METHOD_START_SA_IDENTIFICATION, null).invoke(
                 m_StorageArrayFacadeObject, null);
    }

    /**
     * Signals that an array has been located.
     */
    public void stopLocateStorageArray() throws Exception
    {
        getStorageArrayFacadeObject();
        m_StorageArrayFacadeClass.getMethod(METHOD_STOP_IDENTIFICATION, null).invoke(m_StorageArrayFacadeObject, null);
    }

    /**
     * Sets the array's SANode name.
     * 
     * @param name
     *            the name to be associated with the array
     */
    public void nameStorageArray(String name) throws Exception
    {
        getStorageArrayFacadeObject();
        Class[] paramTypes = new Class[1];
        paramTypes[0] = String.class;
        Object[] paramObj = new Object[1];
        paramObj[0] = name;
        m_StorageArrayFacadeClass.getMethod(METHOD_SET_SA_USER_LABEL, paramTypes).invoke(m_StorageArrayFacadeObject,
                 paramObj);
    }

    /**
     * Try to call the facade's close method.
     */
    public void releaseStorageArrayFacade()
    {
        // Only facades this class constructed itself are closed. A facade obtained from the
        // coupler is left open for the coupler. After release, the next facade call acquires a
        // facade again.
        if (m_StorageArrayFacadeObject != null && m_IsNewFacade == true)
        {
            try
            {
                m_StorageArrayFacadeClass.getMethod(METHOD_CLOSE, null).invoke(m_StorageArrayFacadeObject, null);
                Trace.println(53, "TALPArrayManager - released the storageArrayFacade");
            } catch (Exception e)
            {
                if (Trace.isTracing(79))
                {
                    Trace.println(79, "TALPArrayManager - exception occurred in storageArrayFacade.close()");
                    Trace.printStackTrace(79, e);
                }
            }
            m_IsNewFacade = false;
            m_StorageArrayFacadeObject = null;
        }
    }

    /**
     * Puts up a busy window 'coupling in progress'
     * 
     * @param setVisible
     *            true = make visible false = set as invisible
     * @param parent
     *            parent frame for the win dialog
     */
    public void displayBusyWindow(boolean setVisible, Window parent)
    {
        if (setVisible == true)
        {
            // A disposed window cannot be shown again, so a new one is created for the given
            // parent. A window that is still alive keeps its original parent.
            if ((m_BusyWindow == null) || (m_BusyWindow.isDisposed() == true))
                m_BusyWindow = new BusyWindow(parent); // use constructor in
                                                       // SA-specific
                                                       // BusyWindow.
            m_BusyWindow.setVisible(true);
            m_BusyWindow.toFront();
        } else
        {
            // Hiding is a no-op when no window was ever created.
            if (m_BusyWindow != null && m_BusyWindow.isVisible() == true)
                m_BusyWindow.setVisible(false);
        }
    }

    /**
     * Displays an exception to the user, hopefully in a user-friendly format.
     * 
     * @param ex
     *            the exception to be displayed
     * @param parent
     *            the parent frame for displaying the exception
     * @param title
     *            the title to be used for the error dialog box
     */
    public void displayException(Exception ex, Window parent, String title)
    {
        Class exceptionClass = null;
        // 1000 is the starting value and stays there if reading the return code fails. The check
        // below then reports the failure as a communication error instead of the raw exception.
        Object jalReturnCode = 1000;
        Exception exception = ex;
        // the parent catches NodeProviderExceptions "couple failed"
        // and we don't call this method when those occur, just when
        // we have some arbitrary api failure after coupled.
        if (ex instanceof NodeProviderException)
        {
            // These two types are tested before unwrapping. An InvocationTargetException wrapping
            // one of them is therefore not routed to these dialogs.
            displayNodeProviderException((NodeProviderException) ex, parent);
            return;
        } // we don't call this when getting the facade fails.
        // but we have to test for CNFE since we don't know
        // what JAL the coupler has.
        else if (ex instanceof ClassNotFoundException)
        {
            displayClassNotFoundException(parent);
            return;
        }
        // check for invocation exception indicating some api failed and
        // that failure resulting in some other exception, like
        // ManagementOperationFailedException, or NPE, etc.
        if (ex instanceof InvocationTargetException)
        {
            // The exception is unwrapped so the ManagementOperationFailedException check sees the
            // facade's own exception. A target that is an Error is not unwrapped, and the
            // reflective wrapper is shown instead.
            Throwable targetException = ((InvocationTargetException) ex).getTargetException();
            if (targetException instanceof Exception)
                exception = (Exception) targetException;
        }
        // try to find ManagementOperationFailedException in the node's sam version.
        // the facade class is needed too.
        try
        {
            exceptionClass = Class.forName(m_BaseClassPath + PATH_MANAGEMENT_OPERATION_FAILED_EXCEPTION);
        } catch (ClassNotFoundException e)
        {
            Trace.println(79, "TALPArrayManager cannot find ManagementOperationFailedException class");
        }
        // This passes when the exception is a ManagementOperationFailedException or one of its
        // subclasses. The facade class must be known, because it is a parameter type of the
        // sam showDialog lookup.
        if (exceptionClass != null && m_StorageArrayFacadeClass != null
                && exceptionClass.isInstance(exception))
        {
            // get the JALReturnCode. If it is programmatic mustChangePassword==true
            // then this is a normal password flow and we should just return
            // otherwise we will display the error dialog.
            try
            {
                Object returnCodeObject = exceptionClass.getMethod(METHOD_GET_JAL_RETURNCODE, null).invoke(exception, null);
                jalReturnCode = returnCodeObject.getClass().getMethod(METHOD_GET_VALUE, null).invoke(returnCodeObject, null);
                // Code 30 returns without a dialog only when a password entry was installed.
                // Without one, the error is still shown.
                if (((Integer) jalReturnCode).intValue() == 30
                        && m_IsPasswordEntrySet == true)
                    return;
            } catch (Exception e)
            {
                Trace.println(79, "TALPArrayManager cannot get JALReturnCode value.");
            }
            // If the exception has not been recognized yet we will assume it is a
            // communication error, and will change the error message accordingly.
            if (jalReturnCode != null && ((Integer) jalReturnCode).intValue() == 1000)
            {
                displayNodeProviderException(new NodeProviderException(5), parent);
                return;
            }
            Class samExceptionHandler = getSamExceptionHandler();
            if (samExceptionHandler != null)
            {
                Class[] ehParams = new Class[3];
                ehParams[0] = Window.class;
                ehParams[1] = exceptionClass;
                ehParams[2] = m_StorageArrayFacadeClass;
                Object[] ehValues = new Object[3];
                ehValues[0] = parent;
                ehValues[1] = exception;
                ehValues[2] = m_StorageArrayFacadeObject;
                try
                {
                    // showDialog is invoked as a static method, so the target is null. It receives
                    // the facade object as its third argument.
                    samExceptionHandler.getMethod(METHOD_SHOW_DIALOG, ehParams).invoke(null, ehValues);
                    return;
                } catch (Exception e)
                {
                    Trace.println(79, "TALPArrayManager cannot find or invoke showDialog method");
                }
            }
        }
        // else if we don't know how to handle it, use this handler
        ExceptionHandler.showDialog(parent, exception, exception.toString(), title);
    }

    /**
     * Displays a ClassNotFoundException to the user. This happens when the the required TALP doesn't exist in the given
     * machine.
     * 
     * @param parent
     *            the parent frame for displaying the exception
     */
    public void displayClassNotFoundException(Window parent)
    {
        // "Management class not found"
        Object objectArray[] = new Object[6];
        objectArray[0] = VersionStamp.getVersion();
        objectArray[1] = m_SADeviceNode.getName();
        objectArray[2] = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND_USER_ACTION");
        objectArray[3] = m_SADeviceNode.getFWVersion();
        objectArray[4] = m_SADeviceNode.getAppVersion();
        objectArray[5] = m_SADeviceNode.getManagementClassName();
        String format = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND");

        String msg = java.text.MessageFormat.format(format, objectArray);
        MessageBox msgBox = new MessageBox(parent, SalsaResource.getString("TITLE_ARRAY_MANAGEMENT_ERROR"),
                msg, 2, 4, 10);
        msgBox.setVisible(true);
    }

    /**
     * Returns the ManagementOperationFailedException class of the node's sam version if the given exception matches
     * it, otherwise null.
     * 
     * @param exception
     *            the exception to be tested
     */
    private Class getManagementExceptionClass(Exception exception)
    {
        Class exceptionClass = null;
        try
        {
            exceptionClass = Class.forName(m_BaseClassPath + PATH_MANAGEMENT_OPERATION_FAILED_EXCEPTION);
        } catch (ClassNotFoundException f)
        {
            Trace.println(79, Level.WARNING,
                    "TALPArrayManager cannot find ManagementOperationFailedException class");
        }
        // This is null when the class is absent from the node's sam version or the exception does
        // not match it.
        if (exceptionClass != null && exceptionClass.isInstance(exception))
            return exceptionClass;
        return null;
    }

    /**
     * If the exception is recognized as an sam exception of type MOFE, then we get the enclosed text and return it, so
     * the caller can use it to put up his own message dialogs.
     * 
     * @param exception
     *            the exception that was thrown from the management class
     * @return the string error representation
     */
    public String getManagementErrorText(Exception exception)
    {
        // get class and methods needed
        Class exceptionClass = getManagementExceptionClass(exception);
        Object jalReturnCode = null;
        Object returnCode = null;
        // If getErrorString is missing or fails, the exception's toString() is returned unchanged.
        String errorText = exception.toString();
        // get the errorstring using the sam routine provided for the purpose in the exception class
        if (exceptionClass != null)
        {
            try
            {
                errorText = (String) exceptionClass.getMethod(METHOD_GET_ERROR_STRING, null).invoke(exception, null);
            } catch (Exception e)
            {
            }
        }
        return errorText;
    }

    /**
     * Returns the storage array facade, getting it from the coupler or creating it on first use, and throws an
     * exception if that fails.
     */
    private Object getStorageArrayFacadeObject() throws Exception
    {
        // The cached facade short-circuits all class loading. The facade class field is assigned
        // before the coupler is consulted, so it can be non-null even when acquisition later
        // fails.
        if (m_StorageArrayFacadeObject != null)
            return m_StorageArrayFacadeObject;
        // Try to get the version of this TSALIP that corresponds to the version
        // of the node we're working with.
        Class couplerClass;
        try
        {
            m_StorageArrayFacadeClass = Class.forName(m_BaseClassPath + PATH_STORAGE_ARRAY_FACADE);
            couplerClass = Class.forName(m_BaseClassPath + PATH_SA_DEVICE_COUPLER);
        } catch (ClassNotFoundException e)
        {
            if (Trace.isTracing(53))
                Trace.println(53, "TALPArrayManager - Missing jar file containing version "
                        + m_BaseClassPath);
            throw e;
        }
        DeviceCoupler couplerObject = m_SADeviceNode.loadDeviceCoupler(false, false, false);
        try
        {
            m_StorageArrayFacadeObject =
                    couplerClass.getMethod(METHOD_GET_STORAGE_ARRAY_FACADE, null).invoke(couplerObject, null);
            m_IsNewFacade = false;
            Trace.println(53,
                    "TALPArrayManager - method getStorageArrayFacade exists - using existing facade");
        } catch (NoSuchMethodException e)
        {
            Object[] paramObjects = new Object[1];
            paramObjects[0] = buildDiscoveredControllers();
            Class[] params = new Class[1];
            // The parameter type is the runtime array class, the DiscoveredController array.
            // getDeclaredConstructor matches parameter types exactly, so the facade must declare a
            // constructor taking that array type.
            params[0] = paramObjects[0].getClass();
            m_StorageArrayFacadeObject =
                    m_StorageArrayFacadeClass.getDeclaredConstructor(params).newInstance(paramObjects);
            m_IsNewFacade = true;
            Trace.println(53, "TALPArrayManager - created new facade");
        }

        // A coupler may return null from getStorageArrayFacade. That case is reported as
        // communication error code 5.
        if (m_StorageArrayFacadeObject == null)
            throw new NodeProviderException(5);
        // This runs only when a facade is newly acquired. Later calls return the cached facade at
        // the top and skip it.
        setPasswordEntry(couplerClass, couplerObject);
        return m_StorageArrayFacadeObject;
    }

    private synchronized void setPasswordEntry(Class couplerClass, DeviceCoupler couplerObject)
    {
        Method passwordEnterMethod = null;
        Object passwordEnterObject = null;
        m_IsPasswordEntrySet = false;
        try
        {
            passwordEnterMethod = couplerClass.getMethod(METHOD_CREATE_PASSWORD_ENTRY, null);
            // run the password entry method on the event thread and wait until it is done.

            SwingUtilities.invokeLater(new CouplerCreatePassword(this, passwordEnterMethod, couplerObject));
            // The posted runnable can only reach its notifyAll after wait() releases this object's
            // monitor, because setPasswordEntry is synchronized on this. So the wake-up cannot
            // come before the wait starts. Calling this from the Swing event thread would block
            // that thread, and the posted runnable could then never run.
            wait();
            Trace.println(53, "TALPArrayManager - invoked method createPasswordEntry");
            // This is set as soon as the runnable has signalled. A failure inside
            // createPasswordEntry is only traced by CouplerCreatePassword and does not reach this
            // method.
            m_IsPasswordEntrySet = true;
            return;
        } catch (Exception e)
        {
            Trace.println(53, "TALPArrayManager - createPasswordEntry method doesn't exist");
        }
        // we know this doesn't exist in Coupler, now look in PasswordEnter and set it in facade.
        Class passwordEnterClass = null;
        try
        {
            // The util package is tried before the main package. If neither exists, no password
            // entry is set and m_IsPasswordEntrySet stays false.
            passwordEnterClass = Class.forName(m_BaseClassPath + PATH_PASSWORD_ENTER_UTIL);
            Trace.println(53, "TALPArrayManager - found PasswordEnter class in util");
        } catch (ClassNotFoundException f)
        {
            try
            {
                passwordEnterClass = Class.forName(m_BaseClassPath + PATH_PASSWORD_ENTER_MAIN);
                Trace.println(53, "TALPArrayManager - found PasswordEnter class in main");
            } catch (ClassNotFoundException g)
            {
                Trace.println(79, "TALPArrayManager - Unable to find passwordEnter class");
                return;
            }
        }
        try
        {
            // create password entry instance object in one swing thread, then go on and use it in setPasswordEntry
            CreatePasswordInstance cpi = new CreatePasswordInstance(this, passwordEnterClass);

            // The instance is constructed on the event thread. If construction fails there, the
            // object stays null, and null is what is passed to setPasswordEntry.
            SwingUtilities.invokeLater(cpi);
            wait();
            passwordEnterObject = cpi.getPasswordEnterObject();
            Class[] pwParam = new Class[1];
            // The parameter type is the PasswordEntry class from the node's sam version, not the
            // runtime class of the created object. getMethod needs the declared type.
            pwParam[0] = Class.forName(m_BaseClassPath + PATH_PASSWORD_ENTRY);
            Object[] pwObj = new Object[1];
            pwObj[0] = passwordEnterObject;
            m_StorageArrayFacadeClass.getMethod(METHOD_SET_PASSWORD_ENTRY, pwParam).invoke(m_StorageArrayFacadeObject,
                    pwObj);
            m_IsPasswordEntrySet = true;
        } catch (Exception ex)
        {
            if (Trace.isTracing(79))
            {
                Trace.println(79, "TALPArrayManager - Exception occurred when trying to set password entry");
                Trace.printStackTrace(79, ex);
            }
        }
    }

    /**
     * Puts up a error dialog for node provider exceptions.
     * 
     * @param ex
     *            the NodeProviderException to be displayed
     * @param parent
     *            the parent frame for displaying the exception
     */
    private void displayNodeProviderException(NodeProviderException ex, Window parent)
    {
        String message;
        // "Management class not found"
        if (ex.getErrorCode() == 10)
        {
            Object objectArray[] = new Object[6];
            objectArray[0] = VersionStamp.getVersion();
            objectArray[1] = m_SADeviceNode.getName();
            objectArray[2] = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND_USER_ACTION");
            objectArray[3] = m_SADeviceNode.getFWVersion();
            objectArray[4] = m_SADeviceNode.getAppVersion();
            objectArray[5] = m_SADeviceNode.getManagementClassName();
            String format = Resource.getString("MANAGEMENT_CLASS_NOT_FOUND");

            message = java.text.MessageFormat.format(format, objectArray);
        }
        // "TALP Communication error"
        else if (ex.getErrorCode() == 5)
        {
            Object objectArray[] = new Object[1];
            objectArray[0] = m_SADeviceNode.getName();
            String format = SalsaResource.getString("TALP_CANNOT_COMMUNICATE");
            message = java.text.MessageFormat.format(format, objectArray);
        }
        // "Unknown error"
        else
        {
            Object objectArray[] = new Object[1];
            // Codes other than 10 and 5 are shown by number in the unknown-error message.
            objectArray[0] = new Integer(ex.getErrorCode());
            String format = SalsaResource.getString("TALP_UNKNOWN_ERROR");
            message = java.text.MessageFormat.format(format, objectArray);
        }

        MessageBox msgBox = new MessageBox(parent, SalsaResource.getString("TITLE_ARRAY_MANAGEMENT_ERROR"),
                message, 2, 4, 10);
        msgBox.setVisible(true);
    }

    /**
     * Finds the sam ExceptionHandler class (if available), which can put up a message that the management class can
     * handle (password, embedded).
     * 
     * @return the ExceptionHandler class of the node's sam version, else of the latest sam version, else null
     */
    private Class getSamExceptionHandler()
    {
        // first we try to use the exception in the sam version for the given node
        Class samExceptionHandler = null;
        try
        {
            samExceptionHandler = Class.forName(m_BaseClassPath + PATH_SAM_EXCEPTION_HANDLER);
            Trace.println(53, "TALPArrayManager - Using the ExceptionHandler from the node's sam version.");
            return samExceptionHandler;
        } catch (Exception e)
        {
            // if for some reason we couldn't find it try using our own latest sam package
            String className = "zaltevo.v1084api04.Manager";
            String basePath = className.substring(0, className.lastIndexOf('.') + 1);
            try
            {
                samExceptionHandler = Class.forName(basePath + PATH_SAM_EXCEPTION_HANDLER);
                Trace.println(53, "TALPArrayManager - Using the ExceptionHandler from the latest sam version.");
            } catch (Exception f)
            {
                if (Trace.isTracing(79))
                {
                    Trace.println(79, "TALPArrayManager - Unable to find Sam ExceptionHandler class.");
                    Trace.printStackTrace(79, f);
                }
            }
        }
        return samExceptionHandler;
    }

    /**
     * Creates the controller endpoints array.
     */
    private Object buildDiscoveredControllers() throws Exception
    {
        Class[] byteType = new Class[1];
        byteType[0] = byte[].class;
        SALinkPathImpl[] paths = m_SADeviceNode.getLinkPathList();
        Class couplerClass = Class.forName(m_BaseClassPath + PATH_DISCOVERED_CONTROLLER);
        Class controllerRefClass = Class.forName(m_BaseClassPath + PATH_CONTROLLER_REF);
        Class saIdentifierClass = Class.forName(m_BaseClassPath + PATH_SA_IDENTIFIER);
        // There is one entry per link path. An empty path list produces an empty array rather than
        // null.
        Object discoveredController = Array.newInstance(couplerClass, paths.length);
        Object[] paramValArray = new Object[3];
        Class[] paramTypeArray = new Class[3];
        paramTypeArray[0] = controllerRefClass;
        paramTypeArray[1] = saIdentifierClass;
        paramTypeArray[2] = java.net.InetAddress[].class;
        Constructor constructor = couplerClass.getDeclaredConstructor(paramTypeArray);

        Method setRefTokenMethod = controllerRefClass.getMethod(METHOD_SET_REF_TOKEN, byteType);
        Method setWorldWideNameMethod = saIdentifierClass.getMethod(METHOD_SET_WORLD_WIDE_NAME, byteType);
        Object controllerRef;
        Object saIdentifier;
        // Both argument arrays are reused on every iteration. Each invoke or newInstance call
        // reads them before the next iteration overwrites them. The address array is new each
        // time.
        Object[] paramVal = new Object[1];
        for (int i = 0; i < paths.length; i++)
        {
            // newInstance needs an accessible no-argument constructor on ControllerRef and
            // SAIdentifier.
            controllerRef = controllerRefClass.newInstance();
            paramVal[0] = paths[i].getControllerRef();
            setRefTokenMethod.invoke(controllerRef, paramVal);
            paramValArray[0] = controllerRef;

            saIdentifier = saIdentifierClass.newInstance();
            paramVal[0] = paths[i].getSAId();
            setWorldWideNameMethod.invoke(saIdentifier, paramVal);
            paramValArray[1] = saIdentifier;

            // Each discovered controller is given exactly one address, the one from its own link
            // path.
            InetAddress[] inetArray = new InetAddress[1];
            inetArray[0] = paths[i].getIPAddress();
            paramValArray[2] = inetArray;

            Array.set(discoveredController, i, constructor.newInstance(paramValArray));
        }
        return discoveredController;
    }

    /**
     * This is run on the Swing event thread to call the coupler's createPasswordEntry. It wakes
     * the manager's waiting thread whether or not the call succeeded.
     */
    class CouplerCreatePassword implements Runnable
    {
        private TALPArrayManager mi_Manager;

        private Method mi_Method;

        private DeviceCoupler mi_Coupler;

        CouplerCreatePassword(TALPArrayManager manager, Method method, DeviceCoupler coupler)
        {
            mi_Manager = manager;
            mi_Method = method;
            mi_Coupler = coupler;
        }

        /**
         * This method locks the runnable itself. The wake-up needs the separate lock on the
         * manager, taken below.
         */
        public synchronized void run()
        {
            try
            {
                mi_Method.invoke(mi_Coupler, null);
            } catch (Exception ex)
            {
                Trace.println(53, "TALPArrayManager - CouplerCreatePassword run fails");
            }
            synchronized (mi_Manager)
            {
                mi_Manager.notifyAll();
            }
        }
    }

    /**
     * This is run on the Swing event thread to construct the PasswordEnter instance. The object is
     * read back by the waiting thread after notifyAll.
     */
    class CreatePasswordInstance implements Runnable
    {
        private TALPArrayManager mi_Manager;

        private Class mi_passwordEnterClass;

        private Object mi_passwordEnterObject;

        CreatePasswordInstance(TALPArrayManager manager, Class passwordEnterClass)
        {
            mi_Manager = manager;
            mi_passwordEnterClass = passwordEnterClass;
        }

        public Object getPasswordEnterObject()
        {
            return mi_passwordEnterObject;
        }

        public synchronized void run()
        {
            try
            {
                // On failure the object stays null. The manager is still notified, so the waiting
                // thread continues.
                mi_passwordEnterObject = mi_passwordEnterClass.newInstance();
            } catch (Exception ex)
            {
                Trace.println(53, "TALPArrayManager - CreatePasswordInstance run fails");
            }
            synchronized (mi_Manager)
            {
                mi_Manager.notifyAll();
            }
        }
    }
}
