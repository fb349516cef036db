package zaltevo.services.sa;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

/**
 * Service for managing remote targets. A RemoteTarget may be any storage system
 * (including StorageArrays) which exposes a SCSI target interface. This includes
 * iSCSI optical interfaces but may be extended to include straight Ethernet
 * devices etc.
 */
public interface RemoteTargetService
{
    /** System Identifier for this service */
    String SID_REMOTE_TARGET_SERVICE = "RemoteTargetService";

    /** Identifier of group consisting of all devices in the local controller tray */
    public int GROUP_TAG_CTLR_A = 1;

    /** Identifier of group consisting of all devices in the second controller tray */
    public int GROUP_TAG_CTLR_B = 2;

    /**
     * Exception carrying the SYMbol and JAL details of a failed remote target call.
     */
    class RemoteTargetServiceException extends Exception
    {
        /** Unknown value indicator */
        public static final int UNKNOWN = Integer.MIN_VALUE;

        /** SYMbol return code: Symbol, Java API call exceptions */
        private int mi_JALReturnCode = UNKNOWN;
        /**
         * Null until set. The int codes in this class instead start at UNKNOWN
         * (Integer.MIN_VALUE), so an unset code cannot be mistaken for a real code such as 0.
         */
        private String mi_JALReturnCodeDescription;

        /** SYMbol Operation: */
        private int mi_SymbolOperation = UNKNOWN;

        /** SYMbol Destination Address:  */
        private InetAddress mi_DestinationAddress;

        /** SYMbol FirmwareVersion:  */
        private String mi_FirmwareVersion;

        /** SYMbol ManagementClass:  */
        private String mi_ManagementClass;

        /** SYMbol StorageArrayName:  */
        private String mi_StorageArrayName;

        /** SYMbol ControllerSlot:  */
        private String mi_ControllerSlot;

        /** SYMbol return code:  Native code, including Array-only error codes */
        private int mi_SymbolReturnCode = UNKNOWN;

        /**
         * @param symbolReturnCode the JAL return code to set
         */
        public void setJALReturnCode(int symbolReturnCode)
        {
            // Despite the parameter name, this stores the JAL code. The native SYMbol code has its
            // own field, set through setSymbolReturnCode.
            mi_JALReturnCode = symbolReturnCode;
        }

        /**
         * @return the JAL return code
         */
        public int getJALReturnCode()
        {
            // UNKNOWN unless setJALReturnCode was called.
            return mi_JALReturnCode;
        }

        /**
         * @param symbolReturnCodeDescription the JAL return code description to set
         */
        public void setJALReturnCodeDescription(String symbolReturnCodeDescription)
        {
            // May be null; no default text is supplied.
            mi_JALReturnCodeDescription = symbolReturnCodeDescription;
        }

        /**
         * @return the JAL return code description
         */
        public String getJALReturnCodeDescription()
        {
            return mi_JALReturnCodeDescription;
        }
        
        /**
         * @param operation the symbolOperation to set
         */
        public void setSymbolOperation(int operation)
        {
            // Operation codes are stored as given; no range is checked here.
            mi_SymbolOperation = operation;
        }

        /**
         * @return the symbolOperation
         */
        public int getSymbolOperation()
        {
            // UNKNOWN unless setSymbolOperation was called.
            return mi_SymbolOperation;
        }

        /**
         * @param destinationAddress the destination address to set
         */
        public void setDestinationAddress(InetAddress destinationAddress)
        {
            // Stored as given; null is accepted and clears the address.
            mi_DestinationAddress = destinationAddress;
        }

        /**
         * @return the destination address
         */
        public InetAddress getDestinationAddress()
        {
            // Null when no destination was recorded.
            return mi_DestinationAddress;
        }

        /**
         * @param firmwareVersion the SYMbol Firmware Version
         */
        public void setFirmwareVersion(String firmwareVersion)
        {
            mi_FirmwareVersion = firmwareVersion;
        }

        /**
         * @return the SYMbol Firmware Version
         */
        public String getFirmwareVersion()
        {
            // Null when the firmware version was never set.
            return mi_FirmwareVersion;
        }

        /**
         * @param managementClass the SYMbol Management Controller
         */
        public void setManagementClass(String managementClass)
        {
            mi_ManagementClass = managementClass;
        }

        /**
         * @return the SYMbol Management Class
         */
        public String getManagementClass()
        {
            return mi_ManagementClass;
        }

        /**
         * @param storageArrayName the SYMbol Storage Array Name
         */
        public void setStorageArrayName(String storageArrayName)
        {
            mi_StorageArrayName = storageArrayName;
        }

        /**
         * @return the SYMbol Storage Array Name
         */
        public String getStorageArrayName()
        {
            return mi_StorageArrayName;
        }

        /**
         * @param controllerSlot the SYMbol Controller Slot
         */
        public void setControllerSlot(String controllerSlot)
        {
            mi_ControllerSlot = controllerSlot;
        }

        /**
         * @return the SYMbol Controller Slot
         */
        public String getControllerSlot()
        {
            return mi_ControllerSlot;
        }

        /**
         * @param symbolReturnCode the symbolReturnCode to set
         */
        public void setSymbolReturnCode(int symbolReturnCode)
        {
            // Independent of the JAL code; setting one never changes the other.
            mi_SymbolReturnCode = symbolReturnCode;
        }

        /**
         * @return the symbolReturnCode
         */
        public int getSymbolReturnCode()
        {
            // UNKNOWN unless setSymbolReturnCode was called.
            return mi_SymbolReturnCode;
        }

    } // RemoteTargetServiceException

    
    /**
     * Enum representing the interface types a given target may support. A target device may
     * consist of one or two RemoteTargetControllers, some or all of which may support one
     * or more of the interfaces listed below. An interface type of UNSUPPORTED indicates
     * either failure to determine the interface type supported by the target or lack of
     * support by the StorageArray package for the interface supported by the target.
     */
    enum TargetInterfaceType
    {
        /**
         * UNSUPPORTED comes first and covers both an undetermined type and a type this package
         * cannot handle. ordinal() and compareTo follow declaration order, so inserting a value
         * rather than appending it shifts every later ordinal.
         */
        UNSUPPORTED,
        SCSI,
        FC,
        SATA,
        SAS,
        ISCSI,
        IB,
    }

    /**
     * Retrieve the target interface types supported by the caller, if any. The
     * returned array consists of only the unique members of the set of TargetInterfaceType
     * values supported by the caller.
     *
     * @return The unique set of interface types supported by the caller, or an empty
     * array on failure
     */
    TargetInterfaceType[] getTargetInterfaceTypes();

    /**
     * Used to get information regarding the ip addresses of a given controller that
     * may be used in the configuration of iSCSI OPticals with an array.
     *
     * @param partitionID No longer used, since all devices in a given controller tray
     *        export optical iSCSI targets of the same type
     *
     * @return The ip addresses on any of the controllers belonging to the given 
     *        controller group that can be used to access iSCSI Opticals, or null if
     *        none of the controllers belonging to this controller group support exporting
     *        iSCSI interfaces
     */
    List<InetSocketAddress> getISCSITargetIPData(int partitionID);

    /**
     * Used to get information regarding the base iSCSI Qualified Name which will be
     * assigned to iSCSI Opticals exported by this Optical Management System
     * @return The base iqn for iSCSI Opticals, or null if no iSCSI optical target
     * interface is available
     */
    byte[] getISCSIIQN();

    /**
     * Retrieve the unique identifier of the storage array (all ones if no
     * identifier is available)
     *
     * @return The unique identifier of the storage array (all ones if no
     * identifier is available)
     */
    public byte[] getArrayNodeWWN();

    /**
     * Retrieve the unique identifier of the target device. The contents of this array
     * are implementation specific, but will always contain enough information to identify
     * the type of interface, for example, whether it is Fibre Channel or SCSI
     *
     * @return The unique identifier of the target device (all ones if no identifier
     * is available)
     */
    public byte[] getStorageArrayWWN();

    /**
     * Indicated whether the target is currently online and available for manager access
     *
     * @return true If the target is currently responding to zero or more remote communications
     * channels and is therefore accessible, false if all remote communications channels are
     * broken, indicating that the target device is unresponsive or otherwise inaccessible
     */
    public boolean isResponsive();

    /**
     * Used to get a map of the fibre channel port numbers (as reported by
     * array config service) to the target port number of the remote ID of the target.
     * @return Map The Map from the ControllerIdentifier of each controller belonging to
     * the target to the array port number associated with the rvm target ID of each port on the
     * controller, or null if there is no match between the array port numbers and the
     * target port numbers, or if the zaltevo does not support the interface types available
     * on the target
     */
    public Map<ControllerIdentifier,String> getFibreChannelRVMPortNumbers();

    /**
     * Used to get a map of ControllerIdentifer to the fibre channel connection state (true =
     * connection, false = broken) of a remote fibre channel target device.
     * @return The map from remote fibre channel controller identifers to
     * the connection state of each port
     */
    public Map<ControllerIdentifier,Boolean> getFibreChannelRVMPortConnectionStates();

    /** Used to distinguish between RemoteTarget controllers part of the same
     * <code>Target</code> */
    enum ControllerIdentifier
    {
        /** Identifier of the first controller */
        A,
        /** Identifier of the second controller */
        B;
    }
}
