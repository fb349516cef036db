package zaltevo.dmv;

import zaltevo.dmv.internal.AlertSetting;
import zaltevo.trace.Trace;

import java.io.Serializable;
import java.text.MessageFormat;

/**
* The SMTPAlertSetting class contains email alert information. The
* class also maintains the alert type.
*/
public class SMTPAlertSetting
		implements Serializable, AlertSetting
{
	/**
	* Selection mask indicating that the user would like to receive
	* the alert event data only.
	*/
	public static final int EVENT_ONLY=100;

	/**
	* Selection mask indicating that the user would like to receive
	* the array's profile in addition to the alert event data whenever
	* an alert is triggered.
	*/
	public static final int EVENT_AND_PROFILE=101;

	/**
	* Selection mask indicating that the user would like to receive
	* the array's complete support data bundle in addition to the alert
	* event data whenever an alert is triggered.
	*/
	public static final int EVENT_AND_SUPPORT=102;

	/**
	 * GUI value indicating that the user would like to receive all
	 * email alerts.
	 */
	public static final int EVERY_EVENT = 0;

	/**
	 * GUI value indicating that the user would like to receive email
	 * alerts once every two hours.
	 */
	public static final int EVERY_2_HOURS = 2;

	/**
	 * GUI value indicating that the user would like to receive email
	 * alerts once every four hours.
	 */
	public static final int EVERY_4_HOURS = 4;

	/**
	 * GUI value indicating that the user would like to receive email
	 * alerts once every eight hours.
	 */
	public static final int EVERY_8_HOURS = 8;

	/**
	 * GUI value indicating that the user would like to receive email
	 * alerts once every twelve hours.
	 */
	public static final int EVERY_12_HOURS= 12;

	/**
	 * GUI value indicating that the user would like to receive email
	 * alerts once every twenty four hours.
	 */
	public static final int EVERY_24_HOURS= 24;

	/**
	* Value indicating that no selection was made.
	*/
	public static final int NO_SELECTION=-1;

	/**
	* Used to convert the notification frequency into seconds.
	*/
	private static final int SECONDS_PER_MINUTE = 60;

	/**
	* Used to convert the notification frequency into seconds.
	*/
	private static final int MINUTES_PER_HOUR = 60;

	/**
	* Default Serialization UID
	*/
	private static final long serialVersionUID = -6536143814421382095L;

	/**
	* E-mail address to notify
	*/
	private String m_EmailAddr;
   
	private int m_Version = 1;

	/**
	* The information that the user selected to include in the
	* alert notification.
	*
	* The legal values are defined in the members above: EVENT_ONLY,
	* EVENT_AND_PROFILE, EVENT_AND_SUPPORT (100, 101, 102).
	*
	* The default is set to EVENT_ONLY (100).
	*/
	private int m_InformationToInclude=EVENT_ONLY;

	/**
	* Email alert storm frequency selected by the user.
	*
	*   -1 means no selection was made (NO_SELECTION).
	* >= 0 means that the user selected that frequency (in hours) in the
	*      appropriate GUI. 0 maps to the constant EVERY_EVENT.
	*
	* The default is set to EVERY_EVENT (0).
	*/
	private int m_NotificationFrequency = EVERY_EVENT;

	/**
	* The information that the user selected to include in the
	* alert notification from the data store.
	*
	* The legal values are defined in the members above: EVENT_ONLY,
	* EVENT_AND_PROFILE, EVENT_AND_SUPPORT (100, 101, 102).
	*
	* The default is set to EVENT_ONLY (100).
	*/
	private int m_OriginalInformationToInclude=EVENT_ONLY;

	/**
	* Email alert storm frequency selected by the user in the data
	* fetched from the data store. 
	*
	*   -1 means no selection was made (NO_SELECTION).
	* >= 0 means that the user selected that frequency (in hours) in the
	*      appropriate GUI. 0 maps to the constant EVERY_EVENT.
	*  
	* The default is set to EVERY_EVENT (0).
	*/
	private int m_OriginalNotificationFrequency = EVERY_EVENT;

	/**
	 * Information Level and email alert storm frequency 
	 * must have the same value for EVENT_ONLY and EVERY_EVENT
	 * respectively, but they are different objects. This
	 * boolean is used to differentiate them.
	 */
	private boolean m_IsIncludeAndFrequencyInDataStore = false;

	/**
	* Constructs an SMTPAlertSetting for the specified target address.
	*
	* @param address the address
	*/
	public SMTPAlertSetting(String address)
	{
		m_EmailAddr = address;
	}

	/**
	* Constructs an SMTPAlertSetting for the specified target address,
	* and information to include, and notification frequency.
	*
	* @param address the address
	* @param informationToInclude the information to include (eg: just the
	* alert event data, event + profile, event + all support data).
	* @param notificationFrequency the notification frequency (eg: every event,
	* every twelve hours, etc...); set to NO_SELECTION, if the user did not
	* make a selection.
	*/
	public SMTPAlertSetting(
		String address,
		int informationToInclude,
		int notificationFrequency)
	{
		m_EmailAddr = address;
		setInformationToInclude( informationToInclude );
		setNotificationFrequency( notificationFrequency );
		
		// Snapshot the values that the setters accepted, not the raw arguments, as the baseline.
		// The flag is set only by this constructor and setIsIncludeAndFrequencyInDataStore; the
		// one-argument constructor leaves it false.
		setOriginalInfoFreqValues();
		m_IsIncludeAndFrequencyInDataStore = true;		
	}

	/**
	 * Makes the current values the baseline returned by getOriginalInformationToInclude and
	 * getOriginalNotificationFrequency.
	 */
	public void setOriginalInfoFreqValues(){
		m_OriginalInformationToInclude=m_InformationToInclude;
		m_OriginalNotificationFrequency=m_NotificationFrequency;		
	}
	
	public int getOriginalInformationToInclude(){
		return m_OriginalInformationToInclude;
	}
	
	public int getOriginalNotificationFrequency(){
		return m_OriginalNotificationFrequency;			
	}

	/**
	* Returns the type of the setting -- SMTP.
	* The value is used at the clients to determine how to deal
	* with the setting.
	*
	* @return the type which is SMTP.
	*/
	public int getType()
	{
		// Always 0 for this class.
		return 0;
	}

	/**
	* Returns the string-based e-mail address of the destination.
	*
	* @return the destination address
	*/
	public Object getDestination()
	{
		return m_EmailAddr;
	}

   /**
	* Returns the e-mail frequency for alerts (in hours).
	*
	* @return Every 0 (for every event), 2, 4, 8, 12 or 24 hours.
	*/
	public int getNotificationFrequency(){
		return m_NotificationFrequency;
	}

   /**
	* Sets the e-mail frequency for alerts (in hours).
	*
	*/
	public void setNotificationFrequency( int notificationFrequency ){
		// Not validated: any int is stored, including NO_SELECTION and unsupported hour counts.
		this.m_NotificationFrequency = notificationFrequency;
	}

	/**
	 * To help with updating the remote database, we need to do
	 * a separate add / update of remote information for
	 * ( EVERY_EVENT and EVENT_ONLY).
	 * 
	 * @return <code>true</code> if updating already existing 
	 * database values, otherwise <code>false</code>.
	 */
	public boolean getIsIncludeAndFrequencyInDataStore() {
		return m_IsIncludeAndFrequencyInDataStore;
	}

	/**
	 * To help with updating the remote database, we need to do
	 * a separate add / update of remote information for
	 * ( EVERY_EVENT and EVENT_ONLY).
	 * 
	 * This method sets <code>true</code> for updating already existing 
	 * database values.
	 */
	public void setIsIncludeAndFrequencyInDataStore() {
		m_IsIncludeAndFrequencyInDataStore = true;
	}

	/**
	* Returns the e-mail frequency for alerts (in seconds).
	* @return Every 0 (for every event), 2, 4, 8, 12 or 24 hours,
	*		translated into seconds.
	*/
	public long getDelayInSeconds(){
		// Computed in int arithmetic and then widened to long. For example, EVERY_12_HOURS gives
		// 12 × 60 × 60 = 43200, EVERY_EVENT gives 0, and an unvalidated NO_SELECTION (-1) gives
		// -3600.
		return m_NotificationFrequency *
					SECONDS_PER_MINUTE * MINUTES_PER_HOUR;
	}

	/////// information to include accessors

	/**
	* Returns the information that the user selected to include in the
	* SMTP alert notification.
	*
	* The legal values are defined in the member constant values above:
	* EVENT_ONLY, EVENT_AND_PROFILE, EVENT_AND_SUPPORT (100, 101, 102).
	*
	* @return A value indicating which data to include (see above)
	* in addition to the alert event's data.
	* If the user has not specified anything...the value returned
	* is EVENT_ONLY.
	*/
	public int getInformationToInclude( ){
		return m_InformationToInclude;
	}

	/**
	* Sets the information argument as the selection made by the user
	* about what should be included in an SMTP alert notification
	* (in addition to the alert event).
	*
	* Supported values are defined in the member constant values:
	* EVENT_ONLY, EVENT_AND_PROFILE, EVENT_AND_SUPPORT (100, 101, 102).
	*
	* @param information User's selection (above).
	*/
	public void setInformationToInclude( int information ){
		// An unsupported value is ignored without any report, and the previous selection stays in
		// place.
		if( isInformationToIncludeValueSupported( information ) ){
			// if the user selected only the event data, the
			// notification frequency is reset to EVERY_EVENT
			this.m_InformationToInclude = information;
			// Choosing EVENT_ONLY forces the frequency back to EVERY_EVENT. The three-argument
			// constructor sets the frequency after this, so new SMTPAlertSetting(a, EVENT_ONLY,
			// 12) still ends with a frequency of 12.
			if( ( information == EVENT_ONLY ) &&
				( getNotificationFrequency() != EVERY_EVENT ) ){
				m_NotificationFrequency = EVERY_EVENT;
			}
		}
	}

   /**
	* Does nothing; use setEmailAddress to change the destination.
	*/
	public void setDestination( Object destination ){
	}

   /**
	* Sets the e-mail destination address for alerts.
	*/
	public void setEmailAddress( Object email ){
		// email must be non-null; its toString() value is what gets stored.
		this.m_EmailAddr = email.toString();
	}

	/**
	* Returns a String representation of this object.
	*
	* @return a String representation of this object
	*/
	public String toString(){
		return this.getClass().getName() +
				": Email Destination Address = " + m_EmailAddr;
	}   

	/**
	* Returns the clients desired representation of the destination.
	*
	* @return the clients desired representation of the destination
	*/
	public String getDestinationDisplay(){
		// A null address is displayed as the text "null".
		if( m_EmailAddr == null )
			return "null";
		else
			return m_EmailAddr;
	}

	/** Returns the localized string value for the given
	* information to include value.
	*
	* @return the localized string value for the given information to
	* include value; for unrecognized values, returns an empty string;
	*/
	public static String getInformationToIncludeStringFor(
		int informationToInclude ){
			// translate the information to include selection into the
			// string representation to be used for the component of
			// the table
			switch( informationToInclude ){
				case EVENT_ONLY:
					return SalsaResource.getString("EMAIL_ALERTS_EVENT_ONLY");
				case EVENT_AND_PROFILE:
					return SalsaResource.getString("EMAIL_ALERTS_EVENT_PLUS_PROFILE");
				case EVENT_AND_SUPPORT:
					return
					SalsaResource.getString("EMAIL_ALERTS_EVENT_PLUS_SUPPORT");
				default: if( Trace.isTracing(79) ){
					Trace.println(
						79,
						"SMTPAlertSetting - Unexpected information to include value : " +
						informationToInclude);
		     	}
			}
		// An unrecognized value returns an empty string after the optional trace.
		return new String();
	}

	/** Returns whether the given integer value for the information to include
	* is one of the supported values.
	*
	* @return true if the given integer value is one of the supported
	* values, otherwise returns false;
	*/
	public static boolean isInformationToIncludeValueSupported(
		int informationToInclude ){
			// check to make sure it is one of the supported values
			switch( informationToInclude ){
				case EVENT_ONLY:
				case EVENT_AND_PROFILE:
				case EVENT_AND_SUPPORT:
					return true;
				default: return false;
			}
		}

	/** Returns the localized string value for the given
	* notification frequency value.
	*
	* @return the localized string value for the given notification frequency
	* value; for unrecognized values, returns an empty string;
	*/
	public static String getNotificationFrequencyStringFor(
		int notificationFrequency ){
			if( isNotificationFrequencyValueSupported( notificationFrequency) ){
				if( notificationFrequency == EVERY_EVENT ){
					return SalsaResource.getString("EMAIL_ALERTS_EVERY_EVENT");
				}
				else {
					// create the string resource for this row entry
					Object[] arguments = new Object[1];
					// The hour count is inserted as text, e.g. 8 becomes "8" in the formatted
					// message.
					arguments[0] = String.valueOf( notificationFrequency );

					// return the properly formatted string
					return MessageFormat.format(
						SalsaResource.getString("EMAIL_ALERTS_EVERY_X_HOURS"),
						arguments);
				}
			}
			else if( notificationFrequency == NO_SELECTION ){
				return SalsaResource.getString("EMAIL_ALERTS_NO_SELECTION");
			}
			else if( Trace.isTracing(79) ){
				Trace.println(
					79,
					"SMTPAlertSetting - Unexpected notification frequency value : " +
					notificationFrequency);

			}
		// An unrecognized value yields an empty string; it is traced only when tracing 79 is on.
		return new String();
	}

    /** Returns whether the given integer value for the notification frequency
     * is one of the supported values.
     *
     * @return true if the given integer value is one of the supported
     * values, otherwise returns false;
     */
    public static boolean isNotificationFrequencyValueSupported(
        int notificationFrequency ){
            // check to make sure it is one of the supported values
            switch( notificationFrequency ){
                case EVERY_EVENT:
                case EVERY_2_HOURS:
                case EVERY_4_HOURS:
                case EVERY_8_HOURS:
                case EVERY_12_HOURS:
                case EVERY_24_HOURS:
                    return true;
                default: return false;
            }
        }

    /**
     * Only the address is compared, and case is ignored, so settings that differ only in content,
     * frequency or version are equal. This object's address must be non-null; a null address on
     * the other object yields false.
     */
    public boolean equals(Object obj) {
        if (obj instanceof SMTPAlertSetting) {
            SMTPAlertSetting smtp = (SMTPAlertSetting) obj;
            return (m_EmailAddr.equalsIgnoreCase(smtp.m_EmailAddr));
        } else {
            return false;
        }
    }

    /**
     * Consistent with equals: the hash ignores case in the address.
     */
    public int hashCode() {
        int h = 0;
        if (m_EmailAddr != null) {
            for (int i = 0; i < m_EmailAddr.length(); ) {
                int cp = m_EmailAddr.codePointAt(i);
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
        }
        return h;
    }
	
	/**
	 * The incoming values become both current and original, so afterwards nothing compares as
	 * changed. The data-store flag is left as it was.
	 */
	public void update( SMTPAlertSetting newSetting ){
		m_EmailAddr=newSetting.m_EmailAddr;
		m_InformationToInclude=newSetting.m_InformationToInclude;
		m_NotificationFrequency=newSetting.m_NotificationFrequency;		
		m_OriginalInformationToInclude=newSetting.m_InformationToInclude;
		m_OriginalNotificationFrequency=newSetting.m_NotificationFrequency;
		// m_Version is otherwise only read and written here.
		m_Version=newSetting.m_Version;		
	}
}
