/*
 * Parses, checks and carries out a command-line command that turns automatic support-data
 * collection on or off per storage array (SA), or sets, removes and shows a recurring collection
 * schedule. The call order is parsing, then validate, then execute. parsing sorts each token into
 * an ArgumentItem. validate picks the command from those items, checks which options may go
 * together, resolves the target SA and builds a ScheduleData. execute applies the result to
 * SADeviceNode objects through CollectSupportDataUtils or prints a table. Messages collect in one
 * list across all three steps, and getErrorMessage reads them back afterwards.
 */
package zaltevo.cli;

import zaltevo.dmv.ScheduleData;
import zaltevo.dmv.SchedulerTableCellRenderer;
import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.NodeProvider;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.shared.TextTablePrinter;

import java.io.File;
import java.security.InvalidParameterException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.logging.Level;

public class CollectSupportDataCLI
{
    /**
     * The four modes that parsingCommand picks from the command word and the presence of the show
     * keyword; validate and execute both switch on it.
     */
    public enum CollectSupportDataCommand {
        AUTO,
        AUTO_SHOW,
        SCHEDULE,
        SCHEDULE_SHOW
    };
    /**
     * Status codes returned by parsing, validate and execute.
     */
    public final static int  SUCCESSFUL       = 0;
    public final static int  INVALID_USAGE    = 1;
    public final static int  INVALID_INPUT    = 2;
    public final static int  INTERNAL_ERROR   = 12;

    private final static String SPACE = " ";
    /**
     * Lowest firmware version that isDomainNodeSupported accepts. It is compared against the first
     * five characters of the array's firmware string.
     */
    private final static String FW_CUTOFF = "06.10";

    private final String      TIME_FORMAT           = "HH:mm";
    private final String      DATE_FORMAT           = "MM:dd:yyyy";
    private final String      DATE_TIME_FORMAT      = "MM:dd:yyHH:mm";
    private final String      START_DATE_FORMAT     = "MM/dd/yyyy hh:mma";
    private final String      END_DATE_FORMAT       = "MM/dd/yyyy";
    private final String      EQUAL         = "=";
    /**
     * A list value must be wrapped in square brackets; getListValue strips the outer pair.
     */
    private final String      LIST_PATTERN  = "\\[.*\\]";
    private final String      LIST_DELIMITERS  = " \t\n\r\f";

    private final String      COMMAND       = "COMMAND";
    private final String      POLICY        = "POLICY";
    private final String      TARGET        = "TARGET";
    private final String      NONE          = Resource.getString("NONE");
    private final String      ALL_SYSTEM    = Resource.getString("SUPPORT_BUNDLE_COLLECTION_ALL");
    private final String      NEW_LINE      = System.getProperty("line.separator");

    /**
     * Keywords come from the resource bundle in upper case. parsing matches them either in full,
     * ignoring case, or as a prefix of the upper-cased token.
     */
    private final String      AUTO          = Resource.getString("SUPPORT_BUNDLE_COLLECTION_AUTO").toUpperCase();
    private final String      ENABLE        = Resource.getString("SUPPORT_BUNDLE_COLLECTION_ENABLE").toUpperCase();
    private final String      DISABLE       = Resource.getString("SUPPORT_BUNDLE_COLLECTION_DISABLE").toUpperCase();
    private final String      SHOW          = Resource.getString("SUPPORT_BUNDLE_COLLECTION_SHOW").toUpperCase();
    private final String      DATA          = Resource.getString("SUPPORT_BUNDLE_COLLECTION_DATA").toUpperCase();
    private final String      MONTHS        = Resource.getString("SUPPORT_BUNDLE_COLLECTION_MONTHS").toUpperCase();
    private final String      ON_DAYS       = Resource.getString("SUPPORT_BUNDLE_COLLECTION_ON_DAYS").toUpperCase();
    private final String      ALL           = ALL_SYSTEM.toUpperCase();
    private final String      SCHEDULE      = Resource.getString("SUPPORT_BUNDLE_COLLECTION_SCHEDULE").toUpperCase();
    private final String      END_DATE      = Resource.getString("SUPPORT_BUNDLE_COLLECTION_END_DATE").toUpperCase();
    private final String      START_TIME    = Resource.getString("SUPPORT_BUNDLE_COLLECTION_START_TIME").toUpperCase();
    private final String      START_DATE    = Resource.getString("SUPPORT_BUNDLE_COLLECTION_START_DATE").toUpperCase();
    private final String      DAY_OF_WEEK   = Resource.getString("SUPPORT_BUNDLE_COLLECTION_DAY_OF_WEEK").toUpperCase();
    private final String      DAYS_OF_WEEK  = Resource.getString("SUPPORT_BUNDLE_COLLECTION_DAYS_OF_WEEK").toUpperCase();
    private final String      WEEK_NUMBER   = Resource.getString("SUPPORT_BUNDLE_COLLECTION_WEEK_NUMBER").toUpperCase();
    /**
     * Allowed spellings, read from comma-separated resources. The position of each entry is
     * meaningful: toMonths, toDayOfWeek and toWeekNumber turn a match into a number or enum by its
     * index.
     */
    private final List<String> MONTHS_LIST = loadResourceList("SUPPORT_BUNDLE_COLLECTION_MONTHS_LIST");
    private final List<String> DAY_OF_WEEK_LIST = loadResourceList("SUPPORT_BUNDLE_COLLECTION_DAY_OF_WEEK_LIST");
    private final List<String> WEEK_NUMBER_LIST = loadResourceList("SUPPORT_BUNDLE_COLLECTION_WEEK_NUMBER_LIST");

    private final String      DATA_ERROR = Resource.getString("SUPPORT_BUNDLE_COLLECTION_DATA_ERROR");
    private final String      INVALID_MSG = Resource.getString("SUPPORT_BUNDLE_COLLECTION_INVALID_INPUT");
    private final String      SA_NAME_ERROR = Resource.getString("SUPPORT_BUNDLE_COLLECTION_SA_NAME_ERROR");

    /**
     * One bucket per option. parsing appends raw tokens, and the validators later store a
     * converted value in each bucket.
     */
    private ArgumentItem      m_CommandItem = new ArgumentItem(COMMAND);
    private ArgumentItem      m_ShowItem = new ArgumentItem(SHOW);
    private ArgumentItem      m_Policy = new ArgumentItem(POLICY);
    private ArgumentItem      m_Target = new ArgumentItem(TARGET);
    private ArgumentItem      m_Data = new ArgumentItem(DATA);
    private ArgumentItem      m_startTime = new ArgumentItem(START_TIME);
    private ArgumentItem      m_startDate = new ArgumentItem(START_DATE);
    private ArgumentItem      m_endDate = new ArgumentItem(END_DATE);
    private ArgumentItem      m_DayOfWeek = new ArgumentItem(DAY_OF_WEEK);
    private ArgumentItem      m_DaysOfWeek = new ArgumentItem(DAYS_OF_WEEK);
    private ArgumentItem      m_Months = new ArgumentItem(MONTHS);
    private ArgumentItem      m_OnDays = new ArgumentItem(ON_DAYS);
    private ArgumentItem      m_WeekNumber = new ArgumentItem(WEEK_NUMBER);

    /**
     * Fixed English locale, so the month and AM/PM text in the shown start and end dates does not
     * depend on the host locale.
     */
    private SimpleDateFormat  m_TimeFormat = new SimpleDateFormat(TIME_FORMAT, Locale.ENGLISH);
    private SimpleDateFormat  m_DateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
    private SimpleDateFormat  m_StartDateFormat = new SimpleDateFormat(START_DATE_FORMAT, Locale.ENGLISH);
    private SimpleDateFormat  m_EndDateFormat = new SimpleDateFormat(END_DATE_FORMAT, Locale.ENGLISH);

    private TraceComponent    m_Trace = Trace.getComponent(123);
    private NodeProvider      m_NodeProvider;

    private CollectSupportDataCommand m_Command;
    private SchedulerTableCellRenderer m_ScheduleRender = new SchedulerTableCellRenderer();
    /**
     * Grows during validate and execute and is never cleared, so one instance reports every
     * problem found across both steps.
     */
    private ArrayList<String> m_ErrorMessage = new ArrayList<String>();

    /**
     * Set by buildScheduleDate only when a schedule command validates; executeSchedule reads it
     * when enabling.
     */
    private ScheduleData      m_ScheduleData;

    public CollectSupportDataCLI(NodeProvider nodeProvider)
    {
        m_NodeProvider = nodeProvider;

        // this formatter should be very strict in parsing (follow the format exactly)
        m_TimeFormat.setLenient(false);
        // Non-lenient parsing rejects out-of-range fields, such as hour 25 or month 13, instead of
        // rolling them into the next day or year.
        m_DateFormat.setLenient(false);
    }
    /**
     * Joins the collected messages. A single message is returned as is; two or more are each
     * passed through the numbered format with a 1-based index, so three errors come out as entries
     * 1, 2 and 3, each on its own line.
     */
    public String getErrorMessage()
    {
        StringBuffer errText = new StringBuffer();
        String format = Resource.getString("SCHEDULE_SBC_ERROR_FORMAT");
        if (m_ErrorMessage.size() > 1) {
          for (int i = 0; i < m_ErrorMessage.size(); i++) {
              errText.append(MessageFormat.format(format, i + 1, m_ErrorMessage.get(i)));
              errText.append(NEW_LINE);
          }
        } else if (m_ErrorMessage.size() > 0) {
          errText.append(m_ErrorMessage.get(0));
          errText.append(NEW_LINE);
        }
        return errText.toString();
    }

    private void addErrorMessage(String msg)
    {
        m_ErrorMessage.add(msg);
    }

    /**
     * Raises a CLIException carrying the offending token when the option already holds tokens, so
     * an option given twice is refused.
     */
    private void checkDuplicate(ArgumentItem item, String arg) throws CLIException
    {
        if (item.getItemCount() > 0) {
            throw new CLIException(SUCCESSFUL, arg);
        }
    }

    /**
     * Walks the tokens from startFrom and routes each to an ArgumentItem. A keyword token selects
     * the current item and is stored in it too; a plain token is appended to whatever item is
     * current. For example, "schedule enable my array months=[jan feb]" puts "enable" into the
     * policy, "my" and "array" into the target, and "months=", "[jan" and "feb]" into the months
     * item. It returns INVALID_USAGE for tokens out of place.
     */
    public int parsing(String args[], int startFrom) throws CLIException
    {
        ArgumentItem currItem = null;
        for (int i = startFrom; i < args.length; i++) {
            // Upper-cased copy used for the prefix tests below; the exact-word tests compare the
            // original token ignoring case.
            String argCaps = args[i].toUpperCase();
            if (AUTO.equalsIgnoreCase(args[i]) || SCHEDULE.equalsIgnoreCase(args[i])) {
                // The command word must be the first token handled; any earlier item makes the
                // usage invalid.
                if (currItem != null)
                    return INVALID_USAGE;
                currItem = m_CommandItem;
                checkDuplicate(currItem, args[i]);
            } else if (ENABLE.equalsIgnoreCase(args[i]) || DISABLE.equalsIgnoreCase(args[i])) {
                // valid only right after the command
                if (currItem != m_CommandItem)
                    return INVALID_USAGE;
                // The policy word is stored here directly, and the loop then moves on before the
                // shared addItem at the bottom, so it does not land in the target as well.
                currItem = m_Policy;
                checkDuplicate(currItem, args[i]);
                currItem.addItem(args[i]);
                // the following arguments name the target
                currItem = m_Target;
                // Every later plain token joins the target name, so a name containing spaces is
                // rebuilt by ArgumentItem.toString with single spaces between its parts.
                continue;
            } else if (SHOW.equalsIgnoreCase(args[i])) {
                // valid only right after the command
                if (currItem != m_CommandItem)
                    return INVALID_USAGE;
                // A repeated show is refused by the check above, because after the first show the
                // current item is no longer the command item.
                currItem = m_ShowItem;
            } else if (argCaps.startsWith(DATA)) {
                currItem = m_Data;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(START_TIME)) {
                currItem = m_startTime;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(START_DATE)) {
                currItem = m_startDate;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(END_DATE)) {
                currItem = m_endDate;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(DAY_OF_WEEK)) {
                currItem = m_DayOfWeek;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(DAYS_OF_WEEK)) {
                currItem = m_DaysOfWeek;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(MONTHS)) {
                currItem = m_Months;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(ON_DAYS)) {
                currItem = m_OnDays;
                checkDuplicate(currItem, args[i]);
            } else if (argCaps.startsWith(WEEK_NUMBER)) {
                currItem = m_WeekNumber;
                checkDuplicate(currItem, args[i]);
            } else {
                // A stray value is refused when there is no option yet, or when it directly
                // follows the command word or show, since neither of those takes a value.
                if (currItem == null || currItem == m_CommandItem || currItem == m_ShowItem) {
                    m_Trace.println(Level.WARNING, "Invalid input: {0}", args[i]);
                    return INVALID_USAGE;
                }
            }
            // The keyword token itself is kept, so an item's text reads like "data= /tmp", and
            // getValue later takes the part after the first '='.
            currItem.addItem(args[i]);
        }
        return SUCCESSFUL;
    }

    /**
     * Must run after parsing and before execute, because it sets m_Command, which execute switches
     * on. A missing or unknown command word is logged and reported as INVALID_USAGE instead of
     * being thrown.
     */
    public int validate() throws CLIException
    {
        int status = INVALID_USAGE;
        try {
            m_Command = parsingCommand();
        } catch (InvalidParameterException e) {
            m_Trace.printStackTrace(Level.WARNING, e);
            return status;
        }
        switch (m_Command) {
            case AUTO:
                status = validateAuto();
                break;
            case AUTO_SHOW:
                status = validateAutoShow();
                break;
            case SCHEDULE:
                status = validateSchedule();
                break;
            case SCHEDULE_SHOW:
                status = validateScheduleShow();
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Relies on validate having set m_Command and, for the schedule and auto modes, the target and
     * schedule data. Each branch prints its output directly to standard output.
     */
    public int execute() throws CLIException
    {
        int status = INVALID_USAGE;
        switch (m_Command) {
            case AUTO:
                status = executeAuto();
                break;
            case AUTO_SHOW:
                status = executeAutoShow();
                break;
            case SCHEDULE:
                status = executeSchedule();
                break;
            case SCHEDULE_SHOW:
                status = executeScheduleShow();
                break;
            default:
                break;
        }
        return status;
    }

    /**
     * Prints one row per supported SA with its schedule. When every supported SA shares the same
     * schedule, it prints a single "all" row instead; when none has a schedule, it prints a single
     * "all" row reading none.
     */
    private int executeScheduleShow()
    {
        String[] colName = new String[] { Resource.getString("SUPPORT_BUNDLE_COLLECTION_ARRAY_COLUMN"),
                Resource.getString("SCHEDULE_SBC_EXISTING"),
                Resource.getString("SCHEDULE_SBC_STARTING"),
                Resource.getString("SCHEDULE_SBC_ENDING") };
        TextTablePrinter textPrinter = new TextTablePrinter(colName);
        ArrayList<String> saList = new ArrayList<String>();

        DomainNode[] nodes = m_NodeProvider.getNodes();
        boolean supported = false;
        boolean hasScheduled = false;
        boolean needPrint = false;
        ScheduleData lastSchedule = null;
        // lastSchedule holds the most recent schedule found. supported is set at the end of each
        // pass, so the first supported SA never marks the table as mixed on its own.
        for (int i = 0; i < nodes.length; i++) {
            if (isDomainNodeSupported(nodes[i])) {
                ScheduleData schedData = CollectSupportDataUtils.getCollectSupportDataSchedule((SADeviceNode)nodes[i]);
                if (schedData != null) {
                    hasScheduled = true;
                    textPrinter.addRowData(buildRowData(nodes[i].getName(), schedData));
                    // Any difference from the previous schedule means the SAs are mixed. Example:
                    // if A has no schedule and B has schedule S, then at B lastSchedule is null, S
                    // does not equal null, and needPrint becomes true.
                    if (supported && !schedData.equals(lastSchedule))
                        needPrint = true;
                    lastSchedule = schedData;
                } else {
                    // An unscheduled SA after a scheduled one also makes the table mixed.
                    // Unscheduled names are only queued here, so they print after all scheduled
                    // rows.
                    if (hasScheduled)
                        needPrint = true;
                    saList.add(nodes[i].getName());
                }
                supported = true;
            }
        }
        if (supported) {
            if (needPrint) {
                // The mixed case keeps the per-SA rows and adds a none row for each SA without a
                // schedule.
                for (String name : saList) {
                    textPrinter.addRowData(new String[] { name, NONE, "", "" });
                }
            } else if (hasScheduled) {
                // all SA have the same schedule
                textPrinter = new TextTablePrinter(colName);
                // Discards the per-SA rows gathered in the loop and prints the shared schedule
                // once under the "all" label.
                textPrinter.addRowData(buildRowData(ALL_SYSTEM, lastSchedule));
            } else {
                textPrinter.addRowData(new String[] { ALL_SYSTEM, NONE, "", "" });
            }
            System.out.println(textPrinter.getColHeader());
            System.out.println(textPrinter.getTableData());
        } else {
            String error = Resource.getString("SUPPORT_BUNDLE_COLLECTION_NO_SA_ERROR");
            addErrorMessage(error);
            System.out.println(getErrorMessage());
            System.out.println();
        }
        return SUCCESSFUL;
    }
    /**
     * Builds the four table cells for one SA: name, frequency and schedule text, start date, and
     * end date. An end date of 0 means the schedule has no end and shows as none.
     */
    private String[] buildRowData(String saName, ScheduleData schedule)
    {
        String[] data = new String[4];
        Date date = new Date();

        String str = null;
        String format = Resource.getString("SCHEDULE_SBC_STATUS_FORMAT");
        // The same Date object is reused: it holds the start time here and is reset to the end
        // time further down.
        date.setTime(schedule.getStartDate());
        str = MessageFormat.format(format, SchedulerTableCellRenderer.getScheduleFrequencyString(schedule, true),
                SchedulerTableCellRenderer.getScheduleString(schedule, true));
        // A suspended schedule wraps its text in the suspended format, which keeps the frequency
        // and schedule description inside it.
        if (schedule.isSuspend())
            str = MessageFormat.format(Resource.getString("SCHEDULE_SBC_STATUS_SUSPENDED_FORMAT"), str);

        data[0] = saName;
        data[1] = str;
        data[2] = m_StartDateFormat.format(date);
        str = NONE;
        if (schedule.getEndDate() != 0) {
            date.setTime(schedule.getEndDate());
            str = m_EndDateFormat.format(date);
        }
        data[3] = str;
        return data;
    }

    /**
     * Enables or removes the schedule on the target SA, or on every supported SA when the target
     * is "all". When enabling, it also makes sure a collection path is stored. Disabling returns
     * before the path is touched.
     */
    private int executeSchedule()
    {
        boolean isEnable = ENABLE.equalsIgnoreCase(m_Policy.toString());
        boolean hasSA = false;

        // Null when the target was "all", because validateStorageArrayName stores a node only for
        // a named SA.
        SADeviceNode node = (SADeviceNode)m_Target.getParsedValue();

        if (node == null) {
            // ALL
            DomainNode[] nodes = m_NodeProvider.getNodes();
            assert(nodes.length > 0);

            try {
                for (int i = 0; nodes != null && i < nodes.length; i++) {
                    if (nodes[i] instanceof SADeviceNode) {
                        SADeviceNode sadeviceNode = (SADeviceNode) nodes[i];
    
                        if (isDomainNodeSupported(sadeviceNode)) {
                            hasSA = true;
                            // Each SA gets its own clone of the validated schedule, so the arrays
                            // never share one mutable ScheduleData. A clone failure stops the loop
                            // and returns INTERNAL_ERROR.
                            if (isEnable)
                                CollectSupportDataUtils.setCollectSupportDataSchedule(
                                    (ScheduleData)m_ScheduleData.clone(), sadeviceNode);
                            else
                                CollectSupportDataUtils.removeCollectSupportDataSchedule(sadeviceNode);
                        }
                    }
                }
            } catch (CloneNotSupportedException e) {
                m_Trace.printStackTrace(Level.WARNING, e);
                return INTERNAL_ERROR;
            }
        } else {
            // A single named SA receives m_ScheduleData itself, not a clone.
            if (isEnable)
                CollectSupportDataUtils.setCollectSupportDataSchedule(m_ScheduleData, node);
            else
                CollectSupportDataUtils.removeCollectSupportDataSchedule(node);
            hasSA = true;
        }
        if (!hasSA) {
            String message = Resource.getString("SUPPORT_BUNDLE_COLLECTION_NO_SA_ERROR");
            System.out.println(message);
            System.out.println();
        }

        // Disabling needs no collection path, so nothing further is done.
        if (!isEnable)
            return SUCCESSFUL;

        // With no data option, an existing stored path is kept and the default is written only
        // when no path is stored. With a data option, the validated directory replaces the stored
        // path.
        if (m_Data.getItemCount() < 1)
        {
            // don't report errors here. Just make sure the collection
            // path is set.
            String path = CollectSupportDataUtils.getCollectSupportDataSchedulePath();
            if (path == null || path.length() < 1)
                CollectSupportDataUtils.setCollectSupportDataSchedulePath(CollectSupportDataUtils.getSchedulerDefaultPath());
        }
        else {
            CollectSupportDataUtils.setCollectSupportDataSchedulePath(m_Data.getValue());
        }
        return SUCCESSFUL;
    }

    /**
     * Sets the automatic-collection flag on the named SA, or on every supported SA for "all", and
     * then stores the collection path the same way executeSchedule does. An unsupported named SA
     * records an error and returns INVALID_INPUT before any path is written.
     */
    private int executeAuto()
    {
        int status = SUCCESSFUL;
        String allSAs = Resource.getString("SUPPORT_BUNDLE_COLLECTION_ALL");
        DomainNode nodes[] = m_NodeProvider.getNodes();

        boolean isEnable = ENABLE.equalsIgnoreCase(m_Policy.toString());

        String targetSA = m_Target.toString();
        // The unmodified resource text is compared ignoring case, so it matches the same input as
        // the upper-cased ALL field.
        boolean useAllSA = targetSA.equalsIgnoreCase(allSAs);
        boolean hasSA = false;
        // Only the first SA whose name matches, ignoring case, is changed.
        if (!useAllSA)
        {
            for (int i = 0; i < nodes.length; i++)
            {
                //find node that matches SA name and set enabled value for that SA
                if ((nodes[i] instanceof SADeviceNode) &&
                        targetSA.equalsIgnoreCase(((SADeviceNode)nodes[i]).getName()))
                {
                    // check if the SA is supported
                    if (!isDomainNodeSupported(nodes[i]))
                    {
                        String errorMsg = Resource.getString("SUPPORT_BUNDLE_COLLECTION_SA_UNSUPPORTED_ERROR");
                        errorMsg = MessageFormat.format(errorMsg, targetSA);
                        addErrorMessage(errorMsg);
                        status = INVALID_INPUT;
                        break;
                    }

                    CollectSupportDataUtils.setAutoSupportDataCollectionSAEnabledValue((SADeviceNode)nodes[i],isEnable);
                    hasSA = true;
                    break;
                }
            }
        } else {
            //set enabled value for all SAs
            for (int i = 0; i < nodes.length; i++) {
                if (isDomainNodeSupported(nodes[i])) {
                    CollectSupportDataUtils.setAutoSupportDataCollectionSAEnabledValue((SADeviceNode)nodes[i],isEnable);
                    hasSA = true;
                }
            }
        }
        // Also reached when the named SA is unsupported, because hasSA stays false on that path,
        // so the no-SA notice prints next to the recorded error.
        if (!hasSA) {
            String message = Resource.getString("SUPPORT_BUNDLE_COLLECTION_NO_SA_ERROR");
            System.out.println(message);
            System.out.println();
        }

        // The collection path is changed only when the flag was set without error.
        if (status != SUCCESSFUL)
            return status;

        // Same rule as in executeSchedule: keep a stored path, write the default only when none is
        // stored, or store the given directory.
        if (m_Data.getItemCount() < 1)
        {
            // don't report errors here. Just make sure the collection
            // path is set.
            String path = CollectSupportDataUtils.getAutoSupportDataCollectionFilePath();
            if (path == null || path.length() < 1)
                CollectSupportDataUtils.setAutoSupportDataCollectionFilePath(
                    CollectSupportDataUtils.getAutoSupportDataCollectionDefaultPath(), m_NodeProvider);
        }
        else {
            CollectSupportDataUtils.setAutoSupportDataCollectionFilePath(m_Data.getValue(), m_NodeProvider);
        }
        return status;
    }

    /**
     * Splits a comma-separated resource into the normalized list built by toUpperCaseList.
     */
    private List<String> loadResourceList(String name)
    {
        String[] values = Resource.getString(name).split(",");
        assert(values.length > 0);

        return toUpperCaseList(values);
    }
    /**
     * Trims and upper-cases each entry, and drops blank entries and repeats while keeping
     * first-seen order. Example: "Jan, feb,,JAN" becomes [JAN, FEB]. validateListString relies on
     * this shrinking to detect repeated input.
     */
    private List<String> toUpperCaseList(String[] array)
    {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length; i++) {
            String s = array[i].trim().toUpperCase();
            if (s.length() > 0 && !list.contains(s))
                list.add(s);
        }
        return list;
    }

    /**
     * The auto command needs a policy and a target. Schedule options and show are refused as
     * INVALID_USAGE. It then resolves the target SA and checks the optional data directory,
     * returning the first failure.
     */
    private int validateAuto() throws CLIException
    {
        int status = INVALID_USAGE;
        if (m_Policy.getItemCount() < 1 ||
            m_Target.getItemCount() < 1 ||
            m_startDate.getItemCount() > 0 ||
            m_ShowItem.getItemCount() > 0 ||
            m_endDate.getItemCount() > 0 ||
            m_DayOfWeek.getItemCount() > 0 ||
            m_DaysOfWeek.getItemCount() > 0 ||
            m_Months.getItemCount() > 0 ||
            m_startTime.getItemCount() > 0 ||
            m_OnDays.getItemCount() > 0)
            return status;

        status = validateStorageArrayName();
        if (status !=  SUCCESSFUL)
            return status;

        status = validateDataPath();
        if (status !=  SUCCESSFUL)
            return status;

        // successful
        return SUCCESSFUL;
    }

    /**
     * Show takes no options. Any policy, target, data or schedule option makes the usage invalid.
     */
    private int validateAutoShow()
    {
        if (m_Policy.getItemCount() > 0 ||
            m_Target.getItemCount() > 0 ||
            m_Data.getItemCount() > 0 ||
            m_startTime.getItemCount() > 0 ||
            m_startDate.getItemCount() > 0 ||
            m_endDate.getItemCount() > 0 ||
            m_DayOfWeek.getItemCount() > 0 ||
            m_DaysOfWeek.getItemCount() > 0 ||
            m_Months.getItemCount() > 0 ||
            m_OnDays.getItemCount() > 0)
            return INVALID_USAGE;

        return SUCCESSFUL;
    }

    /**
     * Runs every check instead of stopping at the first, so the user sees all problems at once.
     * Each failing check overwrites status, so the result is the code of the last failure. Only a
     * clean run builds the ScheduleData.
     */
    private int validateSchedule() throws CLIException
    {
        int status = INVALID_USAGE;
        if (m_Policy.getItemCount() < 1 ||
            m_Target.getItemCount() < 1)
            return status;
        status = SUCCESSFUL;

        // The target is resolved before the policy is examined, so both enable and disable reject
        // an unknown or unsupported SA.
        int s = validateStorageArrayName();
        if (s != SUCCESSFUL)
            status = s;

        // Disable carries the status found so far into a check that every schedule option is
        // absent.
        boolean isEnable = ENABLE.equalsIgnoreCase(m_Policy.toString());
        if (!isEnable)
            return validateScheduleDisable(status);

        s = validateDataPath();
        if (s != SUCCESSFUL)
            status = s;

        // Start time, start date and end date must each match their strict format exactly; see
        // validateDate.
        s = validateDate(m_startTime, m_TimeFormat);
        if (s != SUCCESSFUL)
            status = s;
        s = validateDate(m_startDate, m_DateFormat);
        if (s != SUCCESSFUL)
            status = s;
        s = validateDate(m_endDate, m_DateFormat);
        if (s != SUCCESSFUL)
            status = s;

        // Days of week and months are bracketed lists, while day of week and week number are
        // single words.
        s = validateListString(m_DaysOfWeek, DAY_OF_WEEK_LIST);
        if (s != SUCCESSFUL)
            status = s;
        s = validateString(m_DayOfWeek, DAY_OF_WEEK_LIST);
        if (s != SUCCESSFUL)
            status = s;
        s = validateListString(m_Months, MONTHS_LIST);
        if (s != SUCCESSFUL)
            status = s;
        s = validateOndays();
        if (s != SUCCESSFUL)
            status = s;
        s = validateString(m_WeekNumber, WEEK_NUMBER_LIST);
        if (s != SUCCESSFUL)
            status = s;

        // A valid schedule is exactly one of two kinds. Monthly uses months with either on-days
        // alone, or both week number and day of week. Weekly uses days of week alone. Example:
        // months with week number but no day of week fails with the missing-week-number message.
        boolean isMonthly = m_Months.getItemCount() > 0;
        boolean isWeekly = m_DaysOfWeek.getItemCount() > 0;
        boolean isOnDay = m_OnDays.getItemCount() > 0;
        boolean isWeekNumber = m_WeekNumber.getItemCount() > 0;
        boolean isDayOfWeek = m_DayOfWeek.getItemCount() > 0;

        // Either a monthly or a weekly schedule
        if (isWeekly == isMonthly) {
            // both entries or no schedule
            addErrorMessage(Resource.getString("SCHEDULE_SBC_MISSING_SCHEDULE"));
            status = INVALID_INPUT;
        } else if (isMonthly) {
            // On-days select dates of the month, so a week-number pattern cannot be combined with
            // them.
            if (isOnDay) {
                if (isWeekNumber || isDayOfWeek) {
                    addErrorMessage(Resource.getString("SCHEDULE_SBC_NA_WEEKNUMBER"));
                    status = INVALID_INPUT;
                }
            } else {
                // Without on-days, a monthly schedule needs the week pattern. Giving neither
                // fails; giving only one of the pair fails with a different message.
                if (!isWeekNumber && !isDayOfWeek) {
                    addErrorMessage(Resource.getString("SCHEDULE_SBC_MISSING_MONTHLY"));
                    status = INVALID_INPUT;
                } else if (isWeekNumber != isDayOfWeek) {
                    addErrorMessage(Resource.getString("SCHEDULE_SBC_MISSING_WEEKNUMBER"));
                    status = INVALID_INPUT;
                }
            }
        } else { // weekly
            // Weekly schedules take only the list of days; any monthly option is refused.
            if (isOnDay || isWeekNumber || isDayOfWeek) {
                addErrorMessage(Resource.getString("SCHEDULE_SBC_NA_FOR_WEEKLY"));
                status = INVALID_INPUT;
            }
        }

        // buildScheduleDate may add more errors, such as an end date that is too early.
        if (status != SUCCESSFUL)
            return status;

        // success, create schedule data
        return buildScheduleDate(isMonthly, isOnDay);
    }

    /**
     * Records one not-applicable message for each schedule option present with disable, and marks
     * the result INVALID_INPUT. When none is present, the status passed in is returned unchanged.
     */
    private int validateScheduleDisable(int status)
    {
        String format = Resource.getString("SCHEDULE_SBC_NA_PARAMETER");
        if (m_startTime.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_startTime.toString()));
            status = INVALID_INPUT;
        }
        if (m_startDate.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_startDate.toString()));
            status = INVALID_INPUT;
        }
        if (m_endDate.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_endDate.toString()));
            status = INVALID_INPUT;
        }
        if (m_Data.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_Data.toString()));
            status = INVALID_INPUT;
        }
        if (m_Months.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_Months.toString()));
            status = INVALID_INPUT;
        }
        if (m_DaysOfWeek.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_DaysOfWeek.toString()));
            status = INVALID_INPUT;
        }
        if (m_OnDays.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_OnDays.toString()));
            status = INVALID_INPUT;
        }
        if (m_WeekNumber.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_WeekNumber.toString()));
            status = INVALID_INPUT;
        }
        if (m_DayOfWeek.getItemCount() > 0) {
            addErrorMessage(MessageFormat.format(format, m_DayOfWeek.toString()));
            status = INVALID_INPUT;
        }
        return status;
    }

    /**
     * Turns the validated options into a ScheduleData stored in m_ScheduleData. The start time
     * defaults to now, with the date and time-of-day fields replaced when given. A monthly or
     * weekly pattern is then filled in, and the end date must leave room for at least one full
     * year or week.
     */
    private int buildScheduleDate(boolean isMonthly, boolean isOnDay)
    {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        Calendar calTmp = null;
        ScheduleData scheduleData = new ScheduleData();

        // Only the date fields are copied, so a start date alone keeps the current time of day.
        if (m_startDate.getItemCount() > 0) {
            calTmp = Calendar.getInstance(Locale.ENGLISH);
            calTmp.setTime((Date)m_startDate.getParsedValue());
            calendar.set(Calendar.MONTH, calTmp.get(Calendar.MONTH));
            calendar.set(Calendar.DATE, calTmp.get(Calendar.DATE));
            calendar.set(Calendar.YEAR, calTmp.get(Calendar.YEAR));
        }
        // Only hour and minute are copied, so a start time alone applies to today's date.
        if (m_startTime.getItemCount() > 0) {
            calTmp = Calendar.getInstance(Locale.ENGLISH);
            calTmp.setTime((Date)m_startTime.getParsedValue());
            calendar.set(Calendar.HOUR_OF_DAY, calTmp.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, calTmp.get(Calendar.MINUTE));
        }
        // Clearing seconds and milliseconds keeps the start on a whole minute even when it comes
        // from the current clock.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0); // zero seconds and milliseconds
        scheduleData.setStartDate(calendar.getTimeInMillis());

        if (m_endDate.getItemCount() > 0) {
            calTmp = Calendar.getInstance(Locale.ENGLISH);
            calTmp.setTime((Date)m_endDate.getParsedValue());
            // The end date parses to midnight. Adding a day and subtracting a second moves it to
            // 23:59:59 of that day, so the last day given is included.
            calTmp.add(Calendar.DATE, 1); // add 1 day
            calTmp.add(Calendar.SECOND, -1); // minus 1 second
            scheduleData.setEndDate(calTmp.getTimeInMillis());
        }

        scheduleData.setMonthly(isMonthly);

        // start date cannot be earlier than current date
        long start = scheduleData.getStartDate() > System.currentTimeMillis() ?
                scheduleData.getStartDate() : System.currentTimeMillis();

        // create schedule now
        if (isMonthly) {
            // Each month's 0-based position in MONTHS_LIST sets its flag in the schedule's monthly
            // array.
            boolean[] months = scheduleData.getMonthlySchedule();
            List<String> monthList = (List<String>)m_Months.getParsedValue();
            for (String str : monthList) {
                months[toMonths(str)] = true;
            }

            // A monthly schedule must span a year: checkRequireInterval refuses an end date
            // earlier than one year after the later of now and the start.
            scheduleData.setOnday(isOnDay);
            if (!checkRequireInterval(scheduleData, Calendar.YEAR, 1)) {
                addErrorMessage(Resource.getString("SCHEDULE_SBC_INVALID_END_DATE"));
                return INVALID_INPUT;
            }

            // Index 0 of the 32-entry array built by validateOndays is the last-day-of-month flag;
            // indexes 1 to 31 are the dates.
            if (isOnDay) {
                boolean[] dates = (boolean[])m_OnDays.getParsedValue();
                assert(dates != null && dates.length == 32);

                scheduleData.setDates(dates);
                scheduleData.setLastDayOfMonth(dates[0]);

                // The whole on-day selection is checked against the schedule as a unit, after the
                // dates are set.
                if (!CollectSupportDataUtils.isOndaySelectionValid(scheduleData)) {
                    String message = Resource.getString("SCHEDULE_SBC_ONDAY_ERROR");
                    addErrorMessage(message);
                    return INVALID_INPUT;
                }
            } else {
                // validateString stored upper-cased strings here, and validateSchedule has already
                // required both to be present.
                String weekStr = (String)m_WeekNumber.getParsedValue();
                String daystr = (String)m_DayOfWeek.getParsedValue();
                assert(weekStr != null);
                assert(daystr != null);

                scheduleData.setDayOfWeek(toDayOfWeek(daystr));
                scheduleData.setWeekOfMonth(toWeekNumber(weekStr));
            }
        } else {
            // A weekly schedule needs an end date at least one week past the later of now and the
            // start.
            if (!checkRequireInterval(scheduleData, Calendar.WEEK_OF_YEAR, 1)) {
                addErrorMessage(Resource.getString("SCHEDULE_SBC_INVALID_END_DATE"));
                return INVALID_INPUT;
            }

            // toDayOfWeek returns 1-based positions, so the first listed day sets index 1 of the
            // daily array.
            boolean[] daysOfWeek = scheduleData.getDailySchedule();
            List<String> dayList = (List<String>)m_DaysOfWeek.getParsedValue();
            assert(dayList != null && dayList.size() > 0);

            for (String day : dayList) {
                daysOfWeek[toDayOfWeek(day)] = true;
            }
        }
        // Stored only on success; every error path above returns before this point.
        m_ScheduleData = scheduleData;
        return SUCCESSFUL;
    }
    /**
     * Passes when there is no end date (0). Otherwise it adds the interval to the later of now and
     * the start, and requires the result to fall on or before the end. Example: a weekly schedule
     * starting now with an end three days away fails, because now plus one week is past the end.
     */
    private boolean checkRequireInterval(ScheduleData schedData, int calendarField, int interval) {
        if (schedData.getEndDate() == 0)
            return true;

        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        // start date cannot be earlier than current date
        if (schedData.getStartDate() > calendar.getTimeInMillis())
            calendar.setTimeInMillis(schedData.getStartDate());
        calendar.add(calendarField, interval);

        if (calendar.getTimeInMillis() <= schedData.getEndDate())
            return true;
        return false;
    }

    /**
     * Returns the 1-based position of the day in DAY_OF_WEEK_LIST, so the first entry gives 1 and
     * the seventh gives 7. It returns 0 when nothing matches and assertions are off.
     */
    private int toDayOfWeek(String dayStr)
    {
        assert(dayStr != null && dayStr.length() > 0);
        assert(DAY_OF_WEEK_LIST.size() == 7);

        for (int i = 0; i < DAY_OF_WEEK_LIST.size(); i++) {
            if (DAY_OF_WEEK_LIST.get(i).equalsIgnoreCase(dayStr))
                return (i + 1);
        }
        assert(false);
        return 0;
    }
    /**
     * Matches the text against the WEEK_NUMBER_LIST entry at each enum constant's ordinal, so list
     * order must follow the declaration order of WeekOfMonth.
     */
    private ScheduleData.WeekOfMonth toWeekNumber(String weekStr)
    {
        assert(weekStr != null && weekStr.length() > 0);
        assert(ScheduleData.WeekOfMonth.values().length == 5);

        for (ScheduleData.WeekOfMonth week : ScheduleData.WeekOfMonth.values()) {
            if (weekStr.equalsIgnoreCase(WEEK_NUMBER_LIST.get(week.ordinal())))
                return week;
        }
        assert(false);
        return null;
    }

    /**
     * Returns the 0-based month index. An unknown name is logged and, with assertions off, falls
     * back to index 0.
     */
    private int toMonths(String monthStr)
    {
        assert(monthStr != null && monthStr.length() > 0);
        assert(MONTHS_LIST.size() == 12);

        for (int i = 0; i < MONTHS_LIST.size(); i++)
        {
            if (MONTHS_LIST.get(i).equalsIgnoreCase(monthStr))
                return i;
        }
        m_Trace.println(Level.WARNING, "Invalid month <{0}>. Use Jan instead.", monthStr);
        assert(false);
        return 0;
    }

    /**
     * Resolves the target name to a supported SADeviceNode and stores it as the target's parsed
     * value. "all" succeeds without storing anything, which is how executeSchedule later
     * recognizes the all-SA case.
     */
    private int validateStorageArrayName() throws CLIException
    {
        String saName = m_Target.toString();
        boolean shouldFind = !saName.equalsIgnoreCase(ALL);

        if (!shouldFind)
            return SUCCESSFUL;

        //finds the SA that matches the name and remembers it as the target
        DomainNode[] nodes = m_NodeProvider.getNodes();
        assert(nodes.length > 0);

        // The first SA whose name matches, ignoring case, is used.
        for (int i = 0; nodes != null && i < nodes.length; i++)
        {
            if (nodes[i] instanceof SADeviceNode)
            {
                SADeviceNode sadevice = (SADeviceNode)nodes[i];
                if (saName.equalsIgnoreCase(sadevice.getName())) {
                    // check if the SA is supported
                    if (!isDomainNodeSupported(nodes[i])) {
                        String errorMsg = Resource.getString("SUPPORT_BUNDLE_COLLECTION_SA_UNSUPPORTED_ERROR");
                        errorMsg = MessageFormat.format(errorMsg, saName);
                        addErrorMessage(errorMsg);
                        return INVALID_INPUT;
                    }
                    m_Target.setParsedValue(sadevice);
                    return SUCCESSFUL;
                }
            }
        }

        // No SA carries the given name.
        addErrorMessage(MessageFormat.format(SA_NAME_ERROR, saName));
        return INVALID_INPUT;
    }

    /**
     * The data option is optional. When given, the text after '=' must name an existing directory.
     * An empty value or a missing or non-directory path records an error and returns
     * INVALID_INPUT.
     */
    private int validateDataPath()
    {
        if (m_Data.getItemCount() < 1)
            return SUCCESSFUL;

        String dataValue = m_Data.getValue();
        if (dataValue.length() < 1) {
            addErrorMessage(MessageFormat.format(INVALID_MSG, m_Data.toString()));
            return INVALID_INPUT;
        }

        // The path is checked on the machine running this command, at validation time.
        File f = new File(dataValue);
        if (!f.exists() || !f.isDirectory()) {
            addErrorMessage(MessageFormat.format(DATA_ERROR, dataValue));
            return INVALID_INPUT;
        }
        m_Data.setParsedValue(dataValue);
        return SUCCESSFUL;
    }

    /**
     * Show takes no options; any policy, target, data or schedule option makes the usage invalid.
     */
    private int validateScheduleShow() throws CLIException
    {
        // no arguments
        if (m_Policy.getItemCount() > 0 ||
            m_Target.getItemCount() > 0 ||
            m_Data.getItemCount() > 0 ||
            m_startTime.getItemCount() > 0 ||
            m_startDate.getItemCount() > 0 ||
            m_endDate.getItemCount() > 0 ||
            m_DayOfWeek.getItemCount() > 0 ||
            m_DaysOfWeek.getItemCount() > 0 ||
            m_Months.getItemCount() > 0 ||
            m_OnDays.getItemCount() > 0)
            return INVALID_USAGE;

        // successful
        return SUCCESSFUL;
    }

    /**
     * Lists each supported SA as enabled or disabled. When all of them agree, the list collapses
     * to a single "all" row with that state. With no supported SA, both flags stay false, so
     * nothing collapses and the no-SA error prints instead.
     */
    private int executeAutoShow()
    {
        String enabled = Resource.getString("SUPPORT_BUNDLE_COLLECTION_ENABLED");
        String disabled = Resource.getString("SUPPORT_BUNDLE_COLLECTION_DISABLED");
        String col[] = { Resource.getString("SUPPORT_BUNDLE_COLLECTION_ARRAY_COLUMN"),
            Resource.getString("SUPPORT_BUNDLE_COLLECTION_ARRAY_STATUS_COLUMN") };

        TextTablePrinter textPrinter = new TextTablePrinter(col);

        DomainNode nodes[] = m_NodeProvider.getNodes();
        boolean hasEnable = false;
        boolean hasDisable = false;
        boolean supported = false;
        for (int i = 0; i < nodes.length; i++) {
            if (isDomainNodeSupported(nodes[i])) {
                supported = true;
                if (CollectSupportDataUtils.getAutoSupportDataCollectionSAEnabledValue((SADeviceNode)nodes[i])) {
                    hasEnable = true;
                    textPrinter.addRowData(new String[] { ((SADeviceNode)nodes[i]).getName(), enabled });
                } else {
                    hasDisable = true;
                    textPrinter.addRowData(new String[] { ((SADeviceNode)nodes[i]).getName(), disabled });
                }
            }
        }
        // True only when exactly one state occurs among the supported SAs.
        if (hasEnable != hasDisable) {
            String str = disabled;
            if (hasEnable) // ALL enabled
                str = enabled;
            textPrinter = new TextTablePrinter(col);
            textPrinter.addRowData(new String[] {
                Resource.getString("SUPPORT_BUNDLE_COLLECTION_ALL"), str });
        }
        if (supported) {
            System.out.println(textPrinter.getColHeader());
            System.out.println(textPrinter.getTableData());
        } else {
            String error = Resource.getString("SUPPORT_BUNDLE_COLLECTION_NO_SA_ERROR");
            addErrorMessage(error);
            System.out.println(getErrorMessage());
            System.out.println();
        }
        return SUCCESSFUL;
    }
    private boolean isDomainNodeSupported(DomainNode node) {
        if (node instanceof SADeviceNode) {
            SADeviceNode sadevice = (SADeviceNode)node;
            // current cutoff version is 06.10
            String ver = sadevice.getFWVersion().substring(0, FW_CUTOFF.length());
            // The first five characters of the firmware version are compared as text against the
            // cutoff. For example, "07.15" passes and "06.08" fails. The array must also be
            // supported and manageable, and any node that is not an SADeviceNode is refused.
            return !sadevice.isUnsupportedArray() && !sadevice.isArrayUnmanageable() && (ver.compareTo(FW_CUTOFF) >= 0);
        }
        return false;
    }
    /**
     * On-days must be a bracketed list. The inner text is converted by validateOnDayEntries, with
     * whitespace as delimiters, into the flag array that buildScheduleDate uses. Both an empty
     * list and a conversion error record an invalid-input message.
     */
    private int validateOndays()
    {
        if (m_OnDays.getItemCount() > 0) {
            String item = m_OnDays.getListValue();
            if (item.length() < 1) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, m_OnDays));
                return INVALID_INPUT;
            }
            try {
                boolean[] arrays = CollectSupportDataUtils.validateOnDayEntries(item, LIST_DELIMITERS);
                m_OnDays.setParsedValue(arrays);
            } catch (IllegalArgumentException e) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, item));
                return INVALID_INPUT;
            }
        }
        return SUCCESSFUL;
    }
    /**
     * Splits a bracketed list on whitespace, upper-cases the entries and requires every one to be
     * allowed. The normalized list is stored as the parsed value. Example: "months=[jan feb]"
     * stores [JAN, FEB].
     */
    private int validateListString(ArgumentItem itemList, List<String> validList) throws CLIException
    {
        if (itemList.getItemCount() > 0) {
            // An empty string means the value was missing or lacked the surrounding brackets.
            String item = itemList.getListValue();
            if (item.length() < 1) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, itemList));
                return INVALID_INPUT;
            }
            StringTokenizer token = new StringTokenizer(item);
            String array[] = new String[token.countTokens()];
            int i = 0;
            while (token.hasMoreElements()) {
                array[i] = token.nextToken();
                i++;
            }

            List<String> nameList = toUpperCaseList(array);
            // toUpperCaseList drops repeats, so a shorter list means a name was given twice in any
            // letter case. For example, "[Mon mon]" is refused.
            if (nameList.size() != array.length) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, itemList));
                return INVALID_INPUT;
            }

            // validate each item
            if (!validList.containsAll(nameList)) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, itemList));
                return INVALID_INPUT;
            }
            // Stored only after every entry is known, so buildScheduleDate can index its arrays
            // without further checks.
            itemList.setParsedValue(nameList);
        }
        return SUCCESSFUL;
    }
    /**
     * Accepts one word from the allowed list, ignoring case, and stores its upper-cased form as
     * the parsed value.
     */
    private int validateString(ArgumentItem item, List<String> validList) throws CLIException
    {
        if (item.getItemCount() > 0) {
            String name = item.getValue().toUpperCase();
            if (!validList.contains(name)) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, item));
                return INVALID_INPUT;
            }
            item.setParsedValue(name);
        }
        return SUCCESSFUL;
    }
    /**
     * The value must have exactly as many characters as the pattern, and the non-lenient formatter
     * must accept it. Example: with "HH:mm", "09:30" passes, while "9:30" fails the length test
     * before any parsing.
     */
    private int validateDate(ArgumentItem item, SimpleDateFormat formatter) throws CLIException
    {
        if (item.getItemCount() > 0) {
            String dateStr = item.getValue();
            if (dateStr.length() != formatter.toPattern().length()) {
                addErrorMessage(MessageFormat.format(INVALID_MSG, item));
                return INVALID_INPUT;
            }
            try {
                item.setParsedValue(formatter.parse(dateStr));
            } catch (ParseException e) {
                m_Trace.printStackTrace(Level.WARNING, e);
                addErrorMessage(MessageFormat.format(INVALID_MSG, item));
                return INVALID_INPUT;
            }
        }
        return SUCCESSFUL;
    }

    /**
     * Maps the command word and the presence of show to a mode. Without show, an unknown word
     * throws InvalidParameterException, which validate turns into INVALID_USAGE.
     */
    private CollectSupportDataCommand parsingCommand() throws InvalidParameterException {
        CollectSupportDataCommand command = CollectSupportDataCommand.AUTO;
        String name = m_CommandItem.toString();
        if (m_ShowItem.getItemCount() == 1) {
            if (name.equalsIgnoreCase(AUTO))
                command = CollectSupportDataCommand.AUTO_SHOW;
            else if (name.equalsIgnoreCase(SCHEDULE))
                command = CollectSupportDataCommand.SCHEDULE_SHOW;
        } else {
            if (name.equalsIgnoreCase(AUTO))
                command = CollectSupportDataCommand.AUTO;
            else if (name.equalsIgnoreCase(SCHEDULE))
                command = CollectSupportDataCommand.SCHEDULE;
            else
                throw new InvalidParameterException("Invalid Parameter");
        }
        return command;
    }
    /**
     * Holds one option: the raw tokens parsing gave it, and the converted value set by a
     * validator. For example, the tokens "months=", "[jan" and "feb]" give the text "months= [jan
     * feb]", the value "[jan feb]" and the list value "jan feb".
     */
    private class ArgumentItem {
        String      m_Name;
        ArrayList<String> m_Items = new ArrayList<String>();
        Object m_ParsedValue = null;

        ArgumentItem(String name) {
            m_Name = name;
        }

        String getName() {
            return m_Name;
        }
        void addItem(String item) {
            m_Items.add(item);
        }
        int getItemCount() {
            return m_Items.size();
        }
        ArrayList<String> getItems() {
            return m_Items;
        }
        @Override
        public String toString() {
            // Joins the raw tokens with single spaces, which rebuilds a value the shell split into
            // several arguments.
            String returnValue = "";
            for (int i = 0; i < m_Items.size(); i++) {
                if (i > 0)
                    returnValue += SPACE;
                returnValue += m_Items.get(i);
            }
            return returnValue;
        }
        String getValue() { // from after '=' sign
            String returnValue = "";
            String strBuffer = this.toString();
            // Only the first '=' separates keyword from value, so later '=' signs stay in the
            // value. With no '=', the value is empty.
            int index = strBuffer.indexOf(EQUAL);
            if (index > -1)
                returnValue = strBuffer.substring(index + 1).trim();
            return returnValue;
        }
        String getListValue() { // with surrounding '[]' removed
            String returnValue = "";
            String item = getValue();
            // The whole value must start with '[' and end with ']'; otherwise the result is empty,
            // which callers report as invalid input.
            if (item.matches(LIST_PATTERN))
                returnValue = item.substring(1, item.length() - 1);
            return returnValue;
        }

        /**
         * Null until a validator stores something; each caller casts it to the type its own
         * validator stored.
         */
        Object getParsedValue() {
            return m_ParsedValue;
        }
        void setParsedValue(Object value) {
            m_ParsedValue = value;
        }
    }
}
