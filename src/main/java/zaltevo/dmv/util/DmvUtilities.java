package zaltevo.dmv.util;

import zaltevo.dmv.internal.EMWServiceBroker;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.services.sa.PerfMonitorStatusService;
import zaltevo.services.sa.ServiceException;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.PreferenceKeys;
import zaltevo.v1084api04.symbol.SAData;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Static helpers for deciding which discovered arrays are managed, building paths and
 * version-specific names, and checking performance monitor status.
 */
public class DmvUtilities {
    public static String MANAGEMENT_APP_STARTUP_MODE = "MANAGEMENT_APP_STARTUP_MODE";
    /**
     * Resolves to the property name "symsm.discoverApollo.zaltevo". Only its presence is checked,
     * never its value.
     */
    private static String DISCOVER_APOLLO_STRING = "symsm" + ".discoverApollo" + ".zaltevo";
    private static final String FALSE = "FALSE";;
    private static final int OEM_SPECIFIC_ARRAY_TYPE_SETTING = 1;
    private static final String SEPARATOR = System.getProperty("file.separator");
    private static final String MERCURY="6";

    
    /**
     * This method is called to determine if the discovered Array can be managed by the management application.
     * 
     * @return true if the array can be managed , false otherwise.
     */
    public static boolean isArrayDiscoveryManageable(SAData saData, String mgmtClientValue) {
        // Rules when the property is unset: a client value other than "FALSE" (in any case)
        // manages only Apollo arrays. "FALSE" manages everything except Apollo arrays that have no
        // key 2 attribute. mgmtClientValue must then be non-null.
        boolean thisAnApolloArray = isThisAnApolloArray(saData);
        
        if (System.getProperty(DISCOVER_APOLLO_STRING)==null) { // not set explicitly                    
            if(!mgmtClientValue.equalsIgnoreCase(FALSE)) { // management application has requested that only Apollo should be managed        
                if (!thisAnApolloArray) { // We do not have an apollo array, so it should not be managed
                    if(Trace.isTracing(19))Trace.println(19, "Client is customized for Appollo and" +
                                                                                                             " the array is not Appolo array.");
                    return false;
                } else {
                    return true;
                } 
            } else if(thisAnApolloArray && !isMgmtApplicationTypeExist(saData)) { // for generic client, if the mgmt application type is not set, we dont want
                                                                                   // to manage Apollo
                if(Trace.isTracing(19))Trace.println(19, "Client is generic client and the array is Appolo array.\n" +
                                                                                                         "mgmt application type is not set in SAData.");
                return false;
            }
        }
        
        // Reached when the property is set, or for a generic client with a non-Apollo array or an
        // Apollo array that has key 2.
        return true;
    }
    
    /**
     * Attributes are a flat list of key/value pairs. Returns true on the first pair with key 2 and
     * value 2 or 3. For {1,1,2,3} that is the pair at index 2.
     */
    public static boolean shouldInitizlizeMgmtWindow(SAData saData) {
        int[] saDataArray=saData.getArrayAttributes();
        for(int i=0;i<saDataArray.length;i+=2) {
            try {
                // Only a trailing key with no value makes i+1 overrun. That case is logged, and
                // the loop then ends with false.
                if((saDataArray[i] == 2) && ((saDataArray[i+1] == 3) || (saDataArray[i+1] == 2)))
                    return true;
            } catch(IndexOutOfBoundsException e) {
                Trace.println(79,"IndexOutOfBoundsException occurred inside shouldInitizlizeMgmtWindow().");
                Trace.printStackTrace(79, e);
            }
        }
        return false;
    }
    
    /**
     * Apollo means a pair whose key is OEM_SPECIFIC_ARRAY_TYPE_SETTING and whose value is 1.
     */
    private static boolean isThisAnApolloArray(SAData saData) {
        int[] saDataArray=saData.getArrayAttributes();
        for(int i=0;i<saDataArray.length;i+=2){
            try {
                if((saDataArray[i] == OEM_SPECIFIC_ARRAY_TYPE_SETTING) && (saDataArray[i+1] == 1)) {
                    return true;
                }
            } catch(IndexOutOfBoundsException e) {
                Trace.println(79,"IndexOutOfBoundsException occurred while determining if array is Apollo");
                Trace.printStackTrace(79, e); 
            }
        }
        return false;
    }
    
    /**
     * Checks keys only, so an odd-length array never overruns, and a trailing unpaired key 2 still
     * counts.
     */
    private static boolean isMgmtApplicationTypeExist(SAData saData) {
        int[] saDataArray=saData.getArrayAttributes();
        for(int i=0;i<saDataArray.length;i+=2){
            if(saDataArray[i] == 2) 
                return true;
        }
        return false;
    }
    
    public static String addExtensionIfNeeded(String path, String ext){
        String newPath;
        int dotIdx = '.';
        StringBuffer sbuf = new StringBuffer(path);

        // Searches the whole path, so a dot in a directory name also suppresses the extension.
        // "a.b/report" is left as is, while "report" with "txt" becomes "report.txt". Pass ext
        // without its leading dot.
        if(path.lastIndexOf(dotIdx) < 0) { // no '.' found
                sbuf.append((char)dotIdx);
                sbuf.append(ext);
        }

        newPath = sbuf.toString();
        return newPath;
    }
    
    public static String replaceWithDeviceVersion(SADeviceNode device, String toBeReplaced){
        return replaceWithDeviceVersion(device.getManagementClassName(), toBeReplaced);
    }

    public static String replaceWithDeviceVersion(String mgmtClass, String toBeReplaced){
        // The second dot-separated segment is the version package. Every occurrence is swapped:
        // mgmtClass "zaltevo.vX.Foo" turns "zaltevo.v1084api04.a.B" into "zaltevo.vX.a.B". mgmtClass
        // needs at least one dot.
        String versionCurrent = PreferenceKeys.class.getName().split("\\.")[1];
        String versionActual = mgmtClass.split("\\.")[1];
        return toBeReplaced.replace(versionCurrent, versionActual);
    }
    
    /**
     * Returns the folder holding the JAR with this class, or the classpath root above the package
     * folders when the class is loaded from a directory.
     */
    public static File getInstallationFolder() throws IOException {
        // The installation folder is derived from the location of this class
        DmvUtilities dmvUtilities = new DmvUtilities();
        URL zalteVoTreeClassURL = dmvUtilities.getClass().getResource("DmvUtilities.class");
        int jarFileIndex;

        // The class file is inside a JAR file
        if(zalteVoTreeClassURL.getPath().indexOf('!') != -1) {
            // The path looks like "file:/opt/app/dmv.jar!/zaltevo/...". Parsing it again as a URL
            // drops "file:", and cutting at the last '/' before '!' leaves "/opt/app".
            zalteVoTreeClassURL = new URL(zalteVoTreeClassURL.getPath());
            String installPrefix = zalteVoTreeClassURL.getPath();
            installPrefix = installPrefix.substring(0, installPrefix.indexOf('!'));
            jarFileIndex = installPrefix.lastIndexOf('/');
        } else {
            String packagePath = dmvUtilities.getClass().getPackage().getName();
            packagePath = packagePath.replace('.', '/'); //replace all the '.' with '/'.
            // This is where "zaltevo/dmv/util" starts, so the kept prefix ends with the classpath
            // root's slash.
            jarFileIndex = zalteVoTreeClassURL.getPath().lastIndexOf(packagePath);
        }
    	File fileCommAreaLocation = new File(zalteVoTreeClassURL.getPath().substring(0, jarFileIndex));  	
    	URLDecoder urlDecoder = new URLDecoder();
        // URL paths keep percent escapes such as %20, and decoding them gives the real file system
        // path.
        String decodeCommAreaLocation = urlDecoder.decode(fileCommAreaLocation.getPath());

        fileCommAreaLocation = new File(decodeCommAreaLocation);

        return fileCommAreaLocation;
    }
    
    /**
     * Changes the zone on the caller's DateFormat, which keeps it afterwards. An unknown ID falls
     * back to GMT.
     */
    public static String getDateConvertedToTimeZone(Date date, DateFormat df, String timeZoneID) {
        df.setTimeZone(TimeZone.getTimeZone(timeZoneID));
        return df.format(date);
    }
    
    /**
     * Returns true if any device offering the service reports a running monitor. No such devices
     * gives false.
     */
    public static boolean isPerformanceMonitorRunning(NodeProvider nodeProvider) {
        
        EMWServiceBroker serviceBroker = nodeProvider.getServiceBroker();
        
        String serviceName = "PerformanceMonitorStatusService";
        DeviceCoupler deviceList[] = serviceBroker.devicesSupportingService(serviceName);
        
        for ( int ii = 0; ii < deviceList.length; ii++ ) {
            
            PerfMonitorStatusService perfMonitorStatusInterface = (PerfMonitorStatusService)(serviceBroker.getServiceForDevice(serviceName, deviceList[ii]));
            
            if ( perfMonitorStatusInterface.isPerformanceMonitorRunning() )
            {
                return true;
            }
            
        }
        return false;
    }
    
    /**
     * Returns false without querying when the status check excludes the device, when its coupler
     * cannot be fetched, or when it offers no monitor service.
     */
    public static boolean isPerformanceMonitorRunningForDevice(SADeviceNode currDevice, NodeProvider nodeProvider){
       
        // Get DeviceCoupler object for the current Node
        DeviceCoupler deviceCoupler = null;
        
        // Check if the device is offline
        if ((currDevice.getStatus() != 4) && (currDevice.getStatus() != 0)) {
            try {
                deviceCoupler = nodeProvider.getServiceBroker().getDeviceCouplerForArrayWwn(currDevice.getWorldWideName());
            } catch (ServiceException ex) {
                // DeviceCoupler could not be fetched
                Trace.println(79, Level.SEVERE, "EditMenuHandler - deviceCoupler could not be fetched for the node " + currDevice.getName() + ", error code: " + ex.getErrorCode());
                Trace.printStackTrace(79, Level.SEVERE, ex);
                return false;
            }
        } else {
            return false;
        }
        
        PerfMonitorStatusService perfMonitorStatusInterface = (PerfMonitorStatusService) (nodeProvider.getServiceBroker().getServiceForDevice("PerformanceMonitorStatusService", deviceCoupler));
        if ( perfMonitorStatusInterface != null && perfMonitorStatusInterface.isPerformanceMonitorRunning() )
        {
            return true;
        }
        
        return false;
    }
    
    public static boolean isMercury() {
      String sType = System.getProperty("storageManager");
      // Exact, case-sensitive match of the "storageManager" property against MERCURY.
      return ((sType != null) && (sType.equals(MERCURY)));
    }
}
