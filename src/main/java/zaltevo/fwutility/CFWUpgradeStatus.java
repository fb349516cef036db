package zaltevo.fwutility;

import zaltevo.trace.Trace;
import zaltevo.v1084api04.shared.DocumentList;
import zaltevo.v1084api04.shared.HTMLDocumentWrapper;
import zaltevo.v1084api04.symbol.Convert;

import java.beans.PropertyChangeEvent;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * CFWUpgradeStatus objects are used to indicate the controller firmware upgrade status of the corresponding
 * device and, in some cases, details about the controller firmware upgrade status.
 */
public class CFWUpgradeStatus
{
    /**
     * STATUS_UNKNOWN is the initial status and the value computeStatus returns when no firmware is
     * staged. It has no description or icon.
     */
    public static final int STATUS_UNKNOWN = -1;

    // status values for Controller Firmware upgrades applications.
    public static final int STATUS_NOT_UPGRADEABLE = 0;
    public static final int STATUS_FIRMWARE_PENDING = 1;
    public static final int STATUS_FIRMWARE_ACTIVATING = 2;
    public static final int STATUS_FIRMWARE_UPGRADED = 3;
    public static final int STATUS_REFRESHING = 4;
    public static final int STATUS_ERROR = 5;
    public static final int STATUS_UNRESPONSIVE = 6;
    public static final int STATUS_DOWNLOAD_IN_PROGRESS = 7;
    public static final int STATUS_UPGRADEABLE_OPTIMAL = 8;
    public static final int STATUS_UPGRADEABLE_NEEDS_ATTENTION = 9;
    public static final int STATUS_CONNECTING = 10;
    public static final int STATUS_MANAGEMENT_CLASS_CHANGE = 11;

    // status variables
    private int m_Status = STATUS_UNKNOWN;
    /**
     * Overwritten on every setStatus call, so only one step of history is kept.
     */
    private int m_PreviousStatus;
    private int m_DownloadPercentComplete = 0;
    private int m_ActivationPercentComplete = 0;

    // status details, shown in the details document
    private ArrayList m_StatusDetailsList = new ArrayList();

    // coupler object and config object variables
    private CFWDeviceCouplerInterfaceV2 m_Coupler;
    protected Configuration m_config;

    // static strings used to build HTML text
    private static final String NEW_LINE = java.lang.System.getProperty("line.separator");
    /**
     * Replaces line separators when a multi-line detail value is joined into one list item.
     */
    private static final String SEMICOLON_SPACE = "; ";

    /**
     * Constructs an instance of the class with the status computed from the coupler's staged firmware.
     */
    CFWUpgradeStatus(CFWDeviceCouplerInterfaceV2 devCoupler)
    {
        // Assigned first because setStatus calls computeStatus, which reads the coupler. The
        // previous status becomes STATUS_UNKNOWN, the field's initial value.
        m_Coupler = devCoupler;

        // based on coupler data set the new status
        setStatus(computeStatus());
    }

    /**
     * Constructs an instance of the class with the given status.
     */
    CFWUpgradeStatus(int status)
    {
        // No coupler is set on this path, so computeStatus always returns STATUS_UNKNOWN and
        // setStatus never promotes this object to STATUS_FIRMWARE_PENDING. The previous status
        // equals the given one, so resetStatus has no effect until setStatus is called.
        m_Status = status;
        m_PreviousStatus = status;
    }

    /**
     * Returns localized description of the status value.
     * @return A string representing the status of the device.
     * @see #createFormattedStatusDetailsDocument
     * @see #getStatusDetailsList
     */
    public String toString()
    {
        return getStatusDescription();
    }

    /**
     * Returns the status value.
     * @return One of the controller firmware upgrade status constants.
     */
    int getStatus()
    {
        return m_Status;
    }

    /**
     * Sets the status value.
     * @param newStatus One of the controller firmware upgrade status constants.
     */
    void setStatus(int newStatus)
    {
        // Computed before any field changes. It queries the coupler for staged firmware on every
        // call.
        int computedStatus = computeStatus();

        // set the previous status variable before changing the status variable
        m_PreviousStatus = m_Status;

        // for the STATUS_UPGRADEABLE_NEEDS_ATTENTION or STATUS_UPGRADEABLE_OPTIMAL the status is changed
        // to STATUS_FIRMWARE_PENDING when firmware is staged in the controllers
        if ((newStatus == STATUS_UPGRADEABLE_NEEDS_ATTENTION || newStatus == STATUS_UPGRADEABLE_OPTIMAL) &&
             computedStatus == STATUS_FIRMWARE_PENDING)
        {
            // The promotion applies only to the two upgradeable statuses. Any other requested
            // status is stored as given.
            m_Status = computedStatus;
        }
        else
        {
            m_Status = newStatus;

            // clear the details when refreshing
            if (m_Status == STATUS_REFRESHING)
            {
                // Only STATUS_REFRESHING clears the details; an error status keeps all earlier
                // ones.
                m_StatusDetailsList.clear();
                return;
            }
        }
    }

    /**
     * Returns the status value most recently prior to the present value.
     * @return One of the controller firmware upgrade status constants.
     */
    int getPreviousStatus()
    {
        return m_PreviousStatus;
    }

    /**
     * Sets the status value to the status value the object held previously to being set to the current value.
     */
    void resetStatus()
    {
        // A second call does not go back further, because the previous status is left unchanged.
        m_Status = m_PreviousStatus;
    }

    /**
     * Returns the status as a localized string.
     * @return A localized string representing the status.
     * @see #createFormattedStatusDetailsDocument
     */
    String getStatusDescription()
    {
        String value = "";

        // STATUS_UNKNOWN, STATUS_FIRMWARE_ACTIVATING and STATUS_DOWNLOAD_IN_PROGRESS have no case
        // and give an empty string. For the latter two the renderer shows a progress bar instead
        // of this text.
        switch (m_Status)
        {
            case STATUS_ERROR:
                value = Resource.getString("STATUS_ERROR");
                break;

            case STATUS_REFRESHING:
                value = Resource.getString("STATUS_REFRESHING");
                break;

            case STATUS_FIRMWARE_PENDING:
                value = Resource.getString("STATUS_FIRMWARE_PENDING");
                break;

            case STATUS_FIRMWARE_UPGRADED:
                value = Resource.getString("STATUS_FIRMWARE_UPGRADED");
                break;

            case STATUS_NOT_UPGRADEABLE:
                value = Resource.getString("STATUS_NOT_UPGRADEABLE");
                break;

            case STATUS_UNRESPONSIVE:
                value = Resource.getString("STATUS_UNRESPONSIVE");
                break;

            case STATUS_CONNECTING:
                value = Resource.getString("STATUS_CONNECTING");
                break;

            case STATUS_MANAGEMENT_CLASS_CHANGE:
                value = Resource.getString("STATUS_MANAGEMENT_CLASS_CHANGE");
                break;

            case STATUS_UPGRADEABLE_OPTIMAL:
                value = Resource.getString("STATUS_UPGRADEABLE_OPTIMAL");
                break;

            case STATUS_UPGRADEABLE_NEEDS_ATTENTION:
                value = Resource.getString("STATUS_UPGRADEABLE_NEEDS_ATTENTION");
                break;

            default:
                Trace.println(79,
                              "CFWUpgradeStatus.getStatusDescription - unknown status, returning empty string.");
                break;
        }

        return value;
    }

    /**
     * Creates and returns the icon representing the upgrade status state.
     * @return The ImageIcon for the status.
     */
    Icon getStatusIcon()
    {
        ImageIcon value = null;

        // The same uncovered statuses return null here, which leaves the cell without an icon.
        switch (m_Status)
        {
            case STATUS_ERROR:
                value = Resource.getIcon(getClass(), "STATUS_ERROR_ICON");
                break;

            case STATUS_REFRESHING:
                value = Resource.getIcon(getClass(), "STATUS_REFRESHING_ICON");
                break;

            case STATUS_FIRMWARE_PENDING:
                value = Resource.getIcon(getClass(), "STATUS_FIRMWARE_PENDING_ICON");
                break;

            case STATUS_FIRMWARE_UPGRADED:
                value = Resource.getIcon(getClass(), "STATUS_FIRMWARE_UPGRADED_ICON");
                break;

            case STATUS_NOT_UPGRADEABLE:
                value = Resource.getIcon(getClass(), "STATUS_NOT_UPGRADEABLE_ICON");
                break;

            case STATUS_UNRESPONSIVE:
                value = Resource.getIcon(getClass(), "STATUS_UNRESPONSIVE_ICON");
                break;

            case STATUS_MANAGEMENT_CLASS_CHANGE:
                value = Resource.getIcon(getClass(), "STATUS_MANAGEMENT_CLASS_CHANGE_ICON");
                break;

            case STATUS_CONNECTING:
                // Connecting shares the refreshing icon.
                value = Resource.getIcon(getClass(), "STATUS_REFRESHING_ICON");
                break;

            case STATUS_UPGRADEABLE_OPTIMAL:
                value = Resource.getIcon(getClass(), "STATUS_UPGRADEABLE_OPTIMAL_ICON");
                break;

            case STATUS_UPGRADEABLE_NEEDS_ATTENTION:
                value = Resource.getIcon(getClass(), "STATUS_UPGRADEABLE_NEEDS_ATTENTION_ICON");
                break;

            default:
                Trace.println(79,
                              "CFWUpgradeStatus.getStatusIcon - unknown status, returned null.");
                break;
        }

        return value;
    }

    /**
     * Returns the details list that will be shown when the Details button is pressed.
     * @return The details list object stored in the object.
     * @see #createFormattedStatusDetailsDocument
     */
    ArrayList getStatusDetailsList()
    {
        // The live list is returned, not a copy. Clearing or adding through it changes this
        // object's details.
        return m_StatusDetailsList;
    }

    /**
     * Returns an HTMLDocumentWrapper object containing an issues list in HTML formatted text.
     * @return The HTMLDocumentWrapper object.
     * @see #getStatusDetailsList
     * @see #toString
     */
    HTMLDocumentWrapper createFormattedStatusDetailsDocument()
    {
        HTMLDocumentWrapper doc = new HTMLDocumentWrapper();

        // some of these lists are not used in all cases, but all are initialized for convenience
        DocumentList listErrors = new DocumentList();
        DocumentList listNeedsAttention = new DocumentList();

        // set margins and bullet icons to correspond to cell icons
        URL url = Resource.getIconURL(getClass(), "STATUS_ERROR_ICON");
        // Each list's left margin equals its bullet icon's width, so the item text lines up past
        // the bullet.
        ImageIcon icon = new ImageIcon(url);
        listErrors.setBulletIcon(url);
        listErrors.setLeftMargin(new Integer(icon.getIconWidth()));

        url = Resource.getIconURL(getClass(), "DETAILS_AREA_NEEDS_ATTENTION_ICON");
        icon = new ImageIcon(url);
        listNeedsAttention.setLeftMargin(new Integer(icon.getIconWidth()));
        listNeedsAttention.setBulletIcon(url);

        // NOTE: errors and needs attention items are not mutually exclusive, they can co-exist together.

        // build title for the list if any
        if (m_StatusDetailsList.size() == 1)
        {
            // The title counts every stored detail, including ones that add no list item such as
            // AllConditionsOK-Optimal. The count can therefore exceed the items shown.
            doc.addTextLine(Resource.getString("DETAILS_AREA_ONE_PROBLEM"));
        }
        else if (m_StatusDetailsList.size() > 1)
        {
            doc.addTextLine(MessageFormat.format(Resource.getString("DETAILS_AREA_MULTIPLE_PROBLEMS"),
                    new Object[] {new Integer (m_StatusDetailsList.size()) }));
        }

        // Always added, so an empty detail list yields a document holding only a blank line.
        doc.addNewLine();

        // collect error listings
        for (int i = 0; i < m_StatusDetailsList.size(); i++)
        {
            // Every stored detail must be a PropertyChangeEvent. Names that match none of the
            // literals below add no item.
            PropertyChangeEvent event = (PropertyChangeEvent)m_StatusDetailsList.get(i);
            String property = event.getPropertyName();


            // This is a separate if, outside the chain below. Its name matches none of the chain's
            // names, so it adds only a needs-attention item.
            if (property == "AllConditionsOK-NeedsAttention")
            {
                listNeedsAttention.add(Resource.getString("DETAILS_AREA_NEEDS_ATTENTION"));
            }


            if (property == "DriveFailed")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_FAILED_DRIVE"));
            }
            else if (property == "ArrayIsUnresponsive")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_UNRESPONSIVE_ARRAY"));
            }
            else if (property == "ExclusiveOperationInProgress")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_EXCLUSIVE_OPERATION"));
            }
            else if (property == "HotSpareInUse")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_IN_USE_HOT_SPARE"));
            }
            else if (property == "InvalidControllerModel")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_UNSUPPORTED_CONTROLLER"));
            }
            else if (property == "InvalidDACstoreRegion")
            {
                // The event's new value fills the message placeholder. The unsynchronized
                // controller and SPM database items below work the same way.
                listErrors.add (MessageFormat.format(Resource.getString("DETAILS_AREA_DACSTORE_REGION"),
                                                    new Object[]{event.getNewValue()}));
            }
            else if (property == "InvalidFirmwareVersion")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_UNSUPPORTED_FIRMWARE"));
            }
            else if (property == "MissingVolume")
            {
                listErrors.add((Resource.getString("DETAILS_AREA_MISSING_VOLUME")));
            }
            else if (property == "NonoptimalController")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_CONTROLLER_NOT_OPTIMAL"));
            }
            else if (property == "VolumeGroupIncomplete")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_INCOMPLETE_VG"));
            }
            else if (property == "ErrorOccurred")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_ERROR"));
            }
            else if (property == "PasswordNotProvided")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_PASSWORD_NOT_PROVIDED"));
            }
            else if (property == "FW_ACTIVATION_ERROR")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_ACTIVATION_ERROR"));
            }
            else if (property == "FW_ACTIVATION_TIMEOUT")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_ACTIVATION_TIMEOUT"));
            }
            else if (property == "FW_DOWNLOAD_ERROR")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_DOWNLOAD_ERROR"));
            }
            else if (property == "FW_QUIESCENCE_NOT_ACHIEVED")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_QUIESCENCE_NOT_ACHIEVED"));
            }
            else if (property == "ObjectGraphsInconsistent")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_OBJECT_GRAPH_CONFLICT"));
            }
            else if (property == "ControllerUnsynchronized")
            {
                listErrors.add(MessageFormat.format(Resource.getString("DETAILS_AREA_CONTROLLER_UNSYNCHRONIZED"),
                                                    new Object[]{event.getNewValue()}));
            }
            else if (property == "CorruptSPMDatabase")
            {
                listErrors.add(MessageFormat.format(Resource.getString("DETAILS_AREA_SPM_DATABASE_CORRUPT"),
                                                    new Object[]{event.getNewValue()}));
            }
            else if (property == "ConfigurationDatabaseValidation")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_CONFIGURATION_DATABASE_CORRUPT"));
            }
            else if (property == "MELThresholdsExceeded")
            {
                // join the entry lines into a single line
                String names = (String)event.getNewValue();
                // replaceAll treats the separator as a regular expression. With a newline
                // separator, two names on separate lines become "first; second". The new value
                // must be a non-null String.
                names = names.replaceAll(NEW_LINE, SEMICOLON_SPACE);
                listErrors.add(MessageFormat.format(Resource.getString("DETAILS_AREA_SUSPICIOUS_MEL_ACTIVITY"),
                                            new Object[]{names}));
            }
            else if (property == "NeedsAttentionConditionExists")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_NEEDS_ATTENTION_NO_UPGRADE"));
            }
            else if (property == "DriveTrayCablingIsNonRedundant")
            {
                listErrors.add(Resource.getString("DETAILS_AREA_CABLING_NONREDUNDANT"));
            }
            else if (property == "ManagementClassChange")
            {
                // Listed under needs attention, not errors, although addStatusDetail gives this
                // event its own status.
                listNeedsAttention.add(Resource.getString("DETAILS_AREA_MANAGEMENT_CLASS_CHANGE"));
            }


        }

        // add only the lists that received items
        if (listErrors.getItems().length > 0)
        {
            // When both lists have items, errors come before the needs-attention items.
            doc.addList(listErrors);
        }
        if (listNeedsAttention.getItems().length > 0)
        {
            doc.addList(listNeedsAttention);
        }
        return doc;
    }

    /**
     * Use this method to indicate a detail about the controller firmware upgrade status of the corresponding device.
     * @param detail The status detail event.
     */
    void addStatusDetail(PropertyChangeEvent detail)
    {
        // ensure detail is flagged at the appropriate status
        if (detail.getPropertyName() == "AllConditionsOK-NeedsAttention")
        {
            // setStatus turns this into STATUS_FIRMWARE_PENDING when firmware is staged.
            setStatus(STATUS_UPGRADEABLE_NEEDS_ATTENTION);
        }
        else if (detail.getPropertyName() == "ErrorOccurred"
            ||   detail.getPropertyName() == "FW_ACTIVATION_TIMEOUT"
            ||   detail.getPropertyName() == "FW_ACTIVATION_ERROR"
            ||   detail.getPropertyName() == "FW_DOWNLOAD_ERROR"
            ||   detail.getPropertyName() == "FW_QUIESCENCE_NOT_ACHIEVED"
            ||   detail.getPropertyName() == "PasswordNotProvided")
        {
            // FW_PASSWORD_FAILED is not listed here and falls through to the final branch.
            setStatus(STATUS_ERROR);
        }
        else if  (detail.getPropertyName() == "ManagementClassChange")
        {
            setStatus(STATUS_MANAGEMENT_CLASS_CHANGE);
        }
        else if  (detail.getPropertyName() == "ArrayIsUnresponsive")
        {
            setStatus(STATUS_UNRESPONSIVE);
        }
        else if (detail.getPropertyName() == "AllConditionsOK-Optimal")
        {
            // treat as additional info and leave the status unchanged
        }
        else
        {
            // any other detail makes the device not upgradeable
            this.setStatus(STATUS_NOT_UPGRADEABLE);
        }
        // Added after the status change. Duplicate events are kept, and each one adds another list
        // item and raises the title count.
        m_StatusDetailsList.add(detail);
    }

    /**
     * Returns the most recent reported controller firmware upgrade download progress.
     * @return The most recent reported progress.
     */
    int getDownloadPercentComplete()
    {
        return m_DownloadPercentComplete;
    }

    /**
     * Sets controller firmware upgrade download progress. Called when progress events are received.
     * @param newProgress The most recent reported progress.
     */
    void setDownloadPercentComplete(int newProgress)
    {
        // Stored as given with no range check. The renderer passes it straight to a progress bar.
        m_DownloadPercentComplete = newProgress;
    }

    /**
     * Returns the most recent controller firmware activation progress.
     * @return The most recent reported progress.
     */
    int getActivationPercentComplete()
    {
        return m_ActivationPercentComplete;
    }

    /**
     * Sets controller firmware upgrade activation progress. Called when progress events are received.
     * @param newProgress The most recent reported progress.
     */
    void setActivationPercentComplete(int newProgress)
    {
        // Stored as given with no range check, as with the download value.
        m_ActivationPercentComplete = newProgress;
    }

    /**
     * Computes the status based on the staged firmware version.  Returns STATUS_FIRMWARE_PENDING if
     * staged firmware exists, STATUS_UNKNOWN otherwise. Called from the constructor and from setStatus.
     * @return Returns @link STATUS_FIRMWARE_PENDING if staged firmware exists, @link STATUS_UNKNOWN otherwise.
     */
    private int computeStatus()
    {
        byte[] data = null;
        int status = STATUS_UNKNOWN;

        if (m_Coupler != null)
        {
            // Queried on every call, which includes each setStatus.
            data = m_Coupler.getStagedFirmwareByteArray();

            // check whether firmware is staged
            if (data != null)
            {
                // build the version string from the byte data
                String incomingFwVersion = Convert.toVersionString(data);

                if (incomingFwVersion.compareTo("00.00.00.00") != 0)
                {
                    status = STATUS_FIRMWARE_PENDING;
                }
            }
        }
        return status;
    }
}
