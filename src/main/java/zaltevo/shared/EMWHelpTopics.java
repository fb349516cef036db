/*
 * Holds help-topic IDs as string constants for classes that implement or reference this interface.
 * They cover the default topic, storage array states, settings, support data and alerts.
 */
package zaltevo.shared;

public interface EMWHelpTopics {

    //
    // This is the help ID used if you don't want to load anywhere in
    // particular
    //
    public static final String HELP_NO_TOPIC = "";

    //
    // This is the default help topic
    //
    public static final String HELP_DEFAULT = "use_help_DMV";
    /**
     * Each value is a plain string, so changing one here changes the topic every caller opens.
     */
    public static final String HELP_UNRESPONSIVE = "sa_unresponsive";
    public static final String HELP_UNRESPONSIVE_RECOVERY =
            "recover_unresp_sa";
    public static final String HELP_UNIDENTIFIED = "sa_unidentified";
    public static final String HELP_CONTROLLER_SINGLE =
            "fa_controller_single";

    /**
     * Several values differ from their constant names, such as HELP_ALERTS_GLOBAL_EMAIL, so refer
     * to topics by constant rather than by value.
     */
    public static final String HELP_INHERIT_SYSTEM_SETTINGS =
        "inherit_system_settings";
    public static final String HELP_AUTOMATIC_SUPPORT_BUNDLE_COLLECTION =
        "collect_support_bundle";
    public static final String HELP_COLLECT_SUPPORT_DATA_SCHEDULER =
        "casd_sched";
    public static final String HELP_MANAGEMENT_CONNECTIONS =
        "management_connections";
    public static final String HELP_SUPPORT_DATA = "fa_support_data";
    public static final String HELP_ALERTS_GLOBAL_EMAIL =
        "faq_tools_settings";
    public static final String HELP_ALERTS_SNMP_NOTIFICATIONS =
        "faq_tools_snmp";
    public static final String HELP_ALERTS_EDIT = "alert_edit";
    public static final String HELP_ALERTS_GLOBAL = "alert_global";
    public static final String HELP_ALERTS_FILTER = "select_event_levels";
}
