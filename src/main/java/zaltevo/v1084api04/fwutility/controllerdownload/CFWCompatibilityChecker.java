/*
 * Decides whether a downloadable NVSRAM or firmware file suits one storage array and returns one
 * of the FW_ status codes. The constructor takes a snapshot of the array's firmware version, its
 * backward-compatibility list and the distinct controller board and submodel IDs; every later
 * check compares a freshly wrapped package against that snapshot. checkCompatibility wraps the
 * file and runs either the NVSRAM or the firmware chain, where firmware tests run in a fixed order
 * and the first failure is returned. isNotLegalFirmwareDowngrade separately compares major and
 * minor version bytes to block downgrades unless the caller allows them.
 */
package zaltevo.v1084api04.fwutility.controllerdownload;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.fwutility.CFWStorageArrayFacade;
import zaltevo.v1084api04.sam.controllerdownload.DownloadablePackageWrapper;
import zaltevo.v1084api04.sam.controllerdownload.FileNotDownloadableException;
import zaltevo.v1084api04.sam.jal.ControllerInfo;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.symbol.CompatibleFirmware;
import zaltevo.v1084api04.symbol.SAData;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The CFWCompatibilityChecker class is used to check the Compatibility of the Downloadable
 * File specified with the contents of a Storage Array.
 */
public class CFWCompatibilityChecker
{
    /**
     * Image types accepted by checkCompatibility and isNotLegalFirmwareDowngrade; any other value
     * yields FW_NOT_DOWNLOADABLE or false.
     */
    public static final int NVSRAM = 0;
    public static final int FIRMWARE = 1;

    /**
     * Result codes of checkCompatibility; getCompatibilityTraceString turns each into a log
     * message.
     */
    public static final int FW_COMPATIBLE = 0;
    public static final int FW_UNKNOWN_INCOMPATIBLE = 1;
    public static final int FW_NOT_DOWNLOADABLE = 2;
    public static final int FW_BOARD_TYPE_INCOMPATIBLE = 3;
    public static final int FW_VERSION_INCOMPATIBLE = 4;
    public static final int FW_NO_MANAGEMENT_CLASS = 5;
    public static final int FW_DSLIMIT_COMPATIBLITY_UNAVAILABLE = 6;
    public static final int FW_DACSTORE_INCOMPATIBLE = 7;
    public static final int FW_SUB_BOARD_TYPE_INCOMPATIBLE = 8;

    /**
     * Version bytes of the firmware now running on the array, compared byte by byte with package
     * versions.
     */
    private byte[] m_CurrentFirmwareVersion;
    /**
     * The array's own list of versions it reports as compatible, searched only when the package's
     * list has no entry for the running version.
     */
    private CompatibleFirmware[] m_BackwardsCompatibilities;
    private String[] m_ControllerBoardTypes;
    /**
     * Stays null when no controller reports a submodel ID, which makes both check chains skip the
     * submodel test.
     */
    private String[] m_ControllerSubmodelTypes;

    private CFWStorageArrayFacade m_CFWStorageArrayFacade;


    /**
     * Constructs an instance of <code>CFWCompatibilityChecker</code>
     *
     * @param cfwSAFacade   the <code>CFWStorageArrayFacade</code> instance that represents
     *                      the Storage Array on behalf of which we will check for compatibility
     */
    public CFWCompatibilityChecker(CFWStorageArrayFacade cfwSAFacade ) {

        Trace.getComponent(16).println(Level.INFO, "Inside the CFWCompatibilityChecker constructor.");

        // These fields are set only here, so a checker keeps the array state seen at construction
        // and must be rebuilt to see later changes.
        m_CFWStorageArrayFacade = cfwSAFacade;

        //getSaData and ControllerData from Storage Array;
        SAData saData = m_CFWStorageArrayFacade.getStorageArrayInfo().getSaData();
        ControllerInfo[] controllerInfoArray = m_CFWStorageArrayFacade.getStorageArrayInfo().getControllerInfos();
        int numController = controllerInfoArray.length;

        Vector vBoardIDs = new Vector(1, 1);

        // seed variables with information about the Storage Array so we can
        // use them to compare to the compatibility of the downloads
        m_CurrentFirmwareVersion = saData.getFwVersion();
        m_BackwardsCompatibilities = m_CFWStorageArrayFacade.getStorageArrayInfo().getCompatibility();

        // gather a list of board types in the Storage Array
        for(int i=0; i < numController; i++) {
            String currentBoardID = controllerInfoArray[i].getBoardID();
            // Keeps each board ID once, so two controllers of the same type give a one-element
            // list.
            if(!vBoardIDs.contains(currentBoardID)) {
                vBoardIDs.addElement(currentBoardID);
            }
        }
        m_ControllerBoardTypes = new String[vBoardIDs.size()];
        vBoardIDs.copyInto(m_ControllerBoardTypes);

        // gather a list of submodels in the Storage Array
        Vector vBoardSubmodelIDs = new Vector(1, 1);
        for(int i=0; i < numController; i++) {
            // controllers without a submodel ID are skipped
            if(null != controllerInfoArray[i].getBoardSubmodelID()) {
                String currentBoardSubmodelID = controllerInfoArray[i].getBoardSubmodelID();
                if(!vBoardSubmodelIDs.contains(currentBoardSubmodelID)) {
                    vBoardSubmodelIDs.addElement(currentBoardSubmodelID);
                }
            }
        }
        // With no submodel IDs the field stays null rather than an empty array, which the checks
        // rely on to skip the submodel test.
        if(vBoardSubmodelIDs.size() > 0) {
            m_ControllerSubmodelTypes = new String[vBoardSubmodelIDs.size()];
            vBoardSubmodelIDs.copyInto(m_ControllerSubmodelTypes);
        }
    }

    /**
     * Codes 3 and 8 share one message; any code outside 0 to 8 maps to "Unknown compatibility".
     */
    public static String getCompatibilityTraceString(int compatibility)
    {
        Trace.getComponent(16).println(Level.INFO, "Setting the compatibility status string.");
        String compatibilityStatus;
        switch(compatibility)
        {
            case FW_COMPATIBLE:
                compatibilityStatus = "Firmware compatible";
                break;

            case FW_UNKNOWN_INCOMPATIBLE:
                compatibilityStatus = "Firmware Incompatible";
                break;

            case FW_NOT_DOWNLOADABLE:
                compatibilityStatus = "Not a valid downloadable file";
                break;
            case FW_BOARD_TYPE_INCOMPATIBLE:
                compatibilityStatus = "Not compatible with the controllers in your Storage Array";
                break;
            case FW_VERSION_INCOMPATIBLE:
                compatibilityStatus = "not compatible with the existing version on the Storage Array";
                break;

            case FW_NO_MANAGEMENT_CLASS:
                compatibilityStatus = "not compatible with this version of SANtricity Storage Manager";
                break;

            case FW_DSLIMIT_COMPATIBLITY_UNAVAILABLE:
                compatibilityStatus = "DSlimit compatibility unavailable";
                break;

            case FW_DACSTORE_INCOMPATIBLE:
                compatibilityStatus = "The firmware to download requires additional capacity for storage array configuration data.";
                break;
            case FW_SUB_BOARD_TYPE_INCOMPATIBLE:
                compatibilityStatus = "Not compatible with the controllers in your Storage Array";
                break;

            default:
                compatibilityStatus = "Unknown compatibility";
                break;

        }

        return compatibilityStatus;
    }

    public int checkCompatibility(File checkImage, int imageType){

        // Any exception while wrapping or checking, and any imageType other than NVSRAM or
        // FIRMWARE, leaves this initial FW_NOT_DOWNLOADABLE result.
        int compatibility = FW_NOT_DOWNLOADABLE;

        Trace.getComponent(16).println(Level.INFO, "Inside the checkCompatibility method of CFWCompatibilityChecker.");

        try{
            // The file is wrapped again on each call, so a changed file is re-read rather than
            // cached.
            DownloadablePackageWrapper packageWrapper = new DownloadablePackageWrapper(checkImage);
            if(imageType == NVSRAM) {
                compatibility = checkNVSRAMCompatibilities(packageWrapper);

            } else if (imageType == FIRMWARE) {
                compatibility = checkFirmwareCompatibilities(packageWrapper);
            }

        } catch(FileNotDownloadableException fnde) {
            // Only exception code 1 is logged; other codes return the same result silently.
            if(fnde.getExceptionCode() == 1){
                Trace.getComponent(79).println(Level.SEVERE, checkImage.getPath()+" is not a Downloadble Package.");
            }

        } catch(FileNotFoundException fnfe) {
            Trace.getComponent(79).println(Level.SEVERE, "FileNotFoundException attempting to wrap "+ checkImage.getPath());

        } catch(IOException ioe) {
            Trace.getComponent(79).println(Level.SEVERE, "IOException attempting to wrap " + checkImage.getName());

        } catch(Exception e) {
            Trace.getComponent(79).println(Level.SEVERE, "Unknown Exception " + checkImage.getPath());
            Trace.getComponent(79).printStackTrace(Level.SEVERE, e);
        }

        // Every non-compatible outcome, including the default, is logged at SEVERE with its
        // numeric reason.
        if(compatibility != FW_COMPATIBLE)
            Trace.getComponent(79).println(Level.SEVERE, "Not compatible: " + checkImage + ", reason=" + compatibility);
        else
            Trace.getComponent(16).println(Level.INFO, "Compatible: " + checkImage);

        Trace.getComponent(16).println(Level.INFO, "Exiting the checkCompatibility method.");

        return compatibility;

    }

    // check if the given NVSRAM matches the Storage Array by querying the DownloadablePackageWrapper
    private int checkNVSRAMCompatibilities(DownloadablePackageWrapper packageWrapper) {

        Trace.getComponent(16).println(Level.INFO, "Check the NVSRAM compatibility.");

        int compatibility = FW_NOT_DOWNLOADABLE;
        // Without an NVSRAM image in the package the result stays FW_NOT_DOWNLOADABLE.
        if (packageWrapper.containsNVSRAMImage()) {
            compatibility = FW_COMPATIBLE;
            //Check NVSRAM compatibility
            if(!containsSupportedTypes(m_ControllerBoardTypes, packageWrapper.getCompatibleBoardTypes())){
                compatibility = FW_BOARD_TYPE_INCOMPATIBLE;
            }
            // Both tests run and the later one wins: if board and submodel both fail, the result
            // is FW_SUB_BOARD_TYPE_INCOMPATIBLE, not FW_BOARD_TYPE_INCOMPATIBLE.
            if(null != m_ControllerSubmodelTypes && (!containsSupportedTypes(m_ControllerSubmodelTypes, packageWrapper.getCompatibleSubmodels()))){
                compatibility = FW_SUB_BOARD_TYPE_INCOMPATIBLE;
            }
        }
        return compatibility;
    }

    // check if the given Firmware matches the Storage Array by querying the DownloadablePackageWrapper
    private int checkFirmwareCompatibilities(DownloadablePackageWrapper packageWrapper) {
        int compatibility = FW_NOT_DOWNLOADABLE;

        Trace.getComponent(16).println(Level.INFO, "Check the Firmware compatibility.");
        // Tests run in this order and the first failure is returned: image present, board type,
        // submodel, version, management class, then the data-store limit.
        if (!packageWrapper.containsFirmwareImage()) {
            return FW_NOT_DOWNLOADABLE;
        }

        compatibility = FW_COMPATIBLE;

        if (!containsSupportedTypes(m_ControllerBoardTypes, packageWrapper.getCompatibleBoardTypes())) {
            return FW_BOARD_TYPE_INCOMPATIBLE;
        }

        //check if SubBoardTypes compatible
        if(null != m_ControllerSubmodelTypes && (!containsSupportedTypes(m_ControllerSubmodelTypes, packageWrapper.getCompatibleSubmodels()))){
            return FW_SUB_BOARD_TYPE_INCOMPATIBLE;
        }

        if (!isVersionCompatible(packageWrapper)) {
            return FW_VERSION_INCOMPATIBLE;
        }
        // Passes when at least one class named by the package can be loaded in this program.
        if (!isManagementClassAvailable(packageWrapper.getManagementClassNames())) {
            return FW_NO_MANAGEMENT_CLASS;
        }

        // Only when the package declares a limit is the array queried, and the volume check then
        // decides the whole result.
        if (packageWrapper.isDacStoreLimited()){
            return checkDacstoreIncompatibleVolumes(packageWrapper.getDacStoreLimit());
        }
        return compatibility;
    }

    /**
     * FW_DACSTORE_INCOMPATIBLE when the array reports volumes beyond the limit; a failed query
     * gives compatible on a locked-down array and FW_DSLIMIT_COMPATIBLITY_UNAVAILABLE otherwise.
     */
    private int checkDacstoreIncompatibleVolumes ( int dacStoreLimit ) {
        int retValue = FW_COMPATIBLE;
        try {
            if (m_CFWStorageArrayFacade.hasDacstoreIncompatibleVolumes(dacStoreLimit)){
                retValue = FW_DACSTORE_INCOMPATIBLE;
            }
        } catch (ManagementOperationFailedException e) {
            // a locked-down array is treated as compatible
            if (m_CFWStorageArrayFacade.isLockedDown()){
                retValue = FW_COMPATIBLE;
            } else {
                retValue = FW_DSLIMIT_COMPATIBLITY_UNAVAILABLE;
            }
        }

        return retValue;
    }

    // check that each of the board types in the Storage Array are found in the list
    // of board types supported by the DownloadablePackage
    private boolean containsSupportedTypes(String[] boardTypes, String[] supportedTypes) {
        // True when the package lists no types (null) or the array has none; with boardTypes
        // {"A","B"} and supportedTypes {"A"}, "A" matches, "B" finds nothing, so the result is
        // false and the outer loop stops early.
        boolean supported = true;

        Trace.getComponent(16).println(Level.INFO, "Inside containsSupportedTypes method of CFWComaptibilityChecker.");
        if (null != supportedTypes) {
            for(int i=0; i<boardTypes.length && supported; i++) {
                // Reset for each board type so each one must find its own match; an empty
                // supportedTypes array fails the first board type.
                supported = false;
                for(int j=0; j < supportedTypes.length; j++) {
                    if(boardTypes[i].equals(supportedTypes[j])) {
                        supported = true;
                        break;
                    }
                }
            }
        }
        Trace.getComponent(16).println(Level.INFO, "Exiting containsSupportedTypes method of CFWComaptibilityChecker.");
        return supported;
    }


    /**
     * Looks first in the package's list for an entry matching the array's running version, then,
     * only if none matched, in the array's backward list for an entry matching the package's
     * version. The chosen entry's getCompatible flag is the answer; false when neither list
     * matches or a version is missing.
     */
    private boolean isVersionCompatible(DownloadablePackageWrapper packageWrapper) {
        CompatibleFirmware compatibility = null;
        CompatibleFirmware backwardsCompatibility = null;

        CompatibleFirmware[] packageFirmwareCompatibility = packageWrapper.getFirmwareCompatibilities();
        CompatibleFirmware[] proposedCompatibility = null;

        int numOfCompatibilities = 0;
        boolean isCompatible = false;

        Trace.getComponent(16).println(Level.INFO, "Inside isVersionCompatible method of CFWComaptibilityChecker.");

        if(null != packageFirmwareCompatibility && null != m_CurrentFirmwareVersion) {
            // No break, so when several entries match the last one decides.
            for(int ii=0; ii<(packageFirmwareCompatibility.length); ii++){
                if(doVersionsMatch(m_CurrentFirmwareVersion, packageFirmwareCompatibility[ii].getFwVersion())){
                    compatibility = packageFirmwareCompatibility[ii];
                }
            }
        }

        if( null ==  compatibility ) {
            //check package version with only storage array compatibilities
            byte[] packageVersion = packageWrapper.getFirmwareVersionAsBytes();
            if(null != m_BackwardsCompatibilities && (null != packageVersion)) {
                for (int i = 0, m = m_BackwardsCompatibilities.length; i < m; i++) {
                    backwardsCompatibility = m_BackwardsCompatibilities[i];
                    if(doVersionsMatch(packageVersion, backwardsCompatibility.getFwVersion())){
                        compatibility = backwardsCompatibility;
                    }
                }
            }
        }
        if(null != compatibility) {
            isCompatible = compatibility.getCompatible();
        }

        Trace.getComponent(16).println(Level.INFO, "Exiting isVersionCompatible method of CFWComaptibilityChecker.");
        return isCompatible;
    }


    /**
     * Lengths must be equal and -1 acts as a wildcard: {7,10,-1,0} against {7,10,5,0} matches,
     * while {7,10,5,0} against {7,11,5,0} fails at index 1.
     */
    private boolean doVersionsMatch(byte[] version1, byte[] version2) {
        boolean match = true;

        Trace.getComponent(16).println(Level.INFO, "Inside doVersionsMatch method of CFWComaptibilityChecker.");
        if(version1 == null || version2 == null || version1.length != version2.length) {
            match = false;
        } else {
            // a byte of -1 on either side matches any value
            for(int i=0, n=version1.length; i<n; i++) {
                if(version1[i] == version2[i] || version1[i] == -1 || version2[i] == -1) {
                    continue;
                }
                match = false;
                break;
            }
        }

        Trace.getComponent(16).println(Level.INFO, "Exiting doVersionsMatch method of CFWComaptibilityChecker.");
        return match;
    }

    private boolean isManagementClassAvailable (String[] managementClasses){
        boolean isAvailable = false;
        // An empty list gives false; the search stops at the first name that loads.
        for(int i = 0, count = managementClasses.length; i < count; i++){
            try{
                // Class.forName also loads and initialises the class; only its success matters,
                // the returned Class is not used.
                Class managementClass = Class.forName(managementClasses[i]);
                isAvailable = true;
                Trace.getComponent(16).println(Level.INFO, "ManagementClass is Available "+managementClasses[i]);
                break;
            } catch (ClassNotFoundException cnfe) {
                Trace.getComponent(16).println(Level.INFO, "ClassNotFoundException for = "+managementClasses[i]);
            }
        }
        if(!isAvailable) {
            Trace.getComponent(16).println(Level.INFO, "ManagementClass is Not Available");
        }
        return isAvailable;
    }

    /**
     * Checks to see if the firmware version proposed for download is in fact 
     * a down rev of the one that is currently there.
     * @param checkImage
     * @param imageType
     * @param allowDowngrades Whether the user has opted to allow downgrades.
     * @return True if this would be a downgrade when not allowed.
     */
    public boolean isNotLegalFirmwareDowngrade(File checkImage, int imageType, boolean allowDowngrades){

       // Any failure to wrap the file leaves false, so an unreadable file is never reported as an
       // illegal downgrade.
       boolean isIllegalDowngrade = false;

       Trace.getComponent(16).println(Level.INFO, "Inside isNotLegalFirmwareDowngrade method of CFWComaptibilityChecker.");

        try{
            DownloadablePackageWrapper packageWrapper = new DownloadablePackageWrapper(checkImage);
            // NVSRAM images and permitted downgrades short-circuit before the package version is
            // read.
            if((imageType == FIRMWARE) && !allowDowngrades && isFirmwareDowngrade(packageWrapper)) {
                isIllegalDowngrade = true;
            } else{
                isIllegalDowngrade =  false;
            }

        } catch(FileNotDownloadableException fnde) {

            Trace.getComponent(16).println(Level.SEVERE, checkImage.getPath()+" is not a Downloadble Package.");

        } catch(FileNotFoundException fnfe) {
            Trace.getComponent(16).println(Level.SEVERE, "FileNotFoundException attempting to wrap "+checkImage.getPath());

        } catch(IOException ioe) {
            Trace.getComponent(16).println(Level.SEVERE, "IOException attempting to wrap "+checkImage.getName());

        } catch(Exception e) {
            Trace.getComponent(16).println(Level.SEVERE, "Unknown Exception "+checkImage.getPath());
        }

       Trace.getComponent(16).println(Level.INFO, "Exiting isNotLegalFirmwareDowngrade method of CFWComaptibilityChecker.");

        return isIllegalDowngrade;
    }

    /**
     * Checks the downloadable firmware file to see if it is an older version, without getting
     * the <code>CompatibleFirmware</code> for the Storage Array.
     *
     * @param packageWrapper
     * 		the <code>DownloadablePackageWrapper</code> that wraps the download content
     *  that we want to know if it will downgrade the Storage Array's firmware
     * @return
     *      true if downloading the given content will cause the controllers to
     *      have a lower firmware version than what is currently running
     */
    private boolean isFirmwareDowngrade(DownloadablePackageWrapper packageWrapper) {
        byte[] checkVersion = null;
        byte majorVersion = 0;
        byte minorVersion = 0;

        Trace.getComponent(16).println(Level.INFO, "Inside isFirmwareDowngrade method of CFWComaptibilityChecker.");

        if ( packageWrapper != null )
            checkVersion = packageWrapper.getFirmwareVersionAsBytes();

        // Every unrecognised format returns false, which counts as not a downgrade.
        if ( (checkVersion == null) || (m_CurrentFirmwareVersion == null) )
            return false;

        if ( checkVersion.length != m_CurrentFirmwareVersion.length )
            return false;

        // Only four-byte versions whose first byte lies in 0 to 99 on both sides are compared.
        if ( checkVersion.length != 4 )
            return false;

        if ( checkVersion[0] < 0 || checkVersion[0] > 99 )
            return false;

        if ( m_CurrentFirmwareVersion[0] < 0 || m_CurrentFirmwareVersion[0] > 99 )
            return false;

        // Only the last decimal digit of the first byte is the major version: for current
        // {7,86,..} and package {17,80,..}, 17 % 10 = 7 equals 7, then 80 < 86 makes it a
        // downgrade; package {6,90,..} against {7,86,..} is a downgrade on the major alone. Bytes
        // 2 and 3 are never compared.
        majorVersion = (byte)( checkVersion[0] % 10 );
        byte currentMajorVersion = (byte)(m_CurrentFirmwareVersion[0] % 10);

        if ( majorVersion < currentMajorVersion ) {
            return true;
        } else if ( majorVersion == currentMajorVersion && checkVersion[1] < m_CurrentFirmwareVersion[1] ) {
            return true;
        }

        Trace.getComponent(16).println(Level.INFO, "Exiting isFirmwareDowngrade method of CFWComaptibilityChecker.");
        return false;
    }
}
