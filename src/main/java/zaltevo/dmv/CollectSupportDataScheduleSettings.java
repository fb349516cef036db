package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.v1084api04.shared.AccessibleJXDatePickerWrapper;
import zaltevo.v1084api04.shared.QuickHelpLabel;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.shared.wizard.ParentModalDialogV2;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * This dialog sets a schedule to automatically collect support data for the selected storage arrays.
 **/
public class CollectSupportDataScheduleSettings extends ParentModalDialogV2 implements ActionListener {

	//Used for doing comma separation for list of indexes. Example 1,2,5,8
	private static final String COMMA = ",";
	
	//Used for doing connecting indexes. Example 3-5
	private static final String DASH = "-";
	
	/**
	 * Combo entries and parsed start times share this pattern. A combo string in any other form
	 * would fail to parse in DATE_TIME_FORMAT.
	 */
	private static final String TIME_FORMAT = "hh:mm a";
	
	/**
	 * Both pickers display with this pattern. It is also the first half of DATE_TIME_FORMAT.
	 */
	private static final String DATE_FORMAT = "MMM d, yyyy";
	
	/**
	 * This pattern is the date pattern followed directly by the time pattern, with no separator
	 * between them. Start dates are rebuilt by formatting the picker date with DATE_FORMAT,
	 * appending the chosen time string and parsing the result with this pattern. DATE_FORMAT,
	 * TIME_FORMAT and this constant must therefore change together.
	 */
	private static final String DATE_TIME_FORMAT = "MMM d, yyyy" + "hh:mm a";
	
	/**
	 * This text is appended to the On day field when the stored schedule has its last-day-of-month
	 * flag set.
	 */
	private static final String LAST = Resource.getString("LAST");
	
	/**
	 * the Serial Version ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The length of the components
	 */
	private static final int COMPONENT_LENGTH = 120;
	
	/**
	 * The length of the size of the days
	 */
	private static final int DAY_LENGTH = 92;
		
	/**
	 * The group spacing
	 */
	private static final int GROUP_SPACER = 50;

	/**
	 * The combo box width
	 */
	private static final int COMBOBOX_WIDTH = 22;
	
	/**
	 * The combobox spacing
	 */
	private static final int COMBOBOXSPACER = 22;
	
	/**
	 * The monthly spacing
	 */
	private static final int MONTHLYSPACER = 0;
	
	/**
	 * The weekly spacing
	 */
	private static final int WEEKLYSPACER = 130;
	
	/**
	 * Date picker control for start date
	 */
	private AccessibleJXDatePickerWrapper m_StartDatePickerControl = new AccessibleJXDatePickerWrapper(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_START_DATE"), this);
	
	/**
	 * Date picker control for end date
	 */
	private AccessibleJXDatePickerWrapper m_EndDatePickerControl = new AccessibleJXDatePickerWrapper(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_END_DATE"), this);

	/**
	 * Combo box for the start time
	 */
	private JComboBox m_StartTimeComboBox = new JComboBox();

	/**
	 * Label for start date
	 */
	private JLabel m_StartDateLabel = new JLabel();

	/**
	 *Label for end date
	 */
	private JLabel m_EndDateLabel = new JLabel();

	/**
	 * Label for start time
	 */
	private JLabel m_StartTimeLabel = new JLabel();

	/**
	 * The model for the time strings.
	 */
	private DefaultComboBoxModel m_TimeStringsModel;

	/**
	 * Radio button for selection for the no end date radio button
	 */
	private JRadioButton m_NoendRadioButton;

	/**
	 * Radio button for the panel for end date
	 */
	private JRadioButton m_EndbyRadioButton;

	/**
	 * The button group for start or stop radio buttons
	 */
	private ButtonGroup m_OptionsButtonGroup;

	/**
	 * The Daily Weekly radio button
	 */
	private JRadioButton m_DailyWeeklyRadioButton = new JRadioButton();

	/**
	 * Monthly radio button
	 */
	private JRadioButton m_MonthlyRadioButton = new JRadioButton();

	/**
	 * The button group for daily, weekly or monthly radio buttons
	 */
	private ButtonGroup m_RecurrenceButtonGroup = new ButtonGroup();

	/**
	 * The Select all check box
	 */
	private JCheckBox m_SelectAllCheckBox = new JCheckBox();
	
	/**
	 * On day selection button
	 */
	private JRadioButton m_OnDayRadioButton = new JRadioButton();
	
	/**
	 * On the selection button
	 */
	private JRadioButton m_OnTheRadioButton = new JRadioButton();
	
	/**
	 * On Button group
	 */
	private ButtonGroup m_OnButtonGroup = new ButtonGroup();

	/**
	 * On day entry text field
	 */
	private JTextField m_OnDayTextField = new JTextField();
	
	/**
	 * Sunday
	 */
	private JCheckBox m_SundayCheckBox = new JCheckBox();
	
	/**
	 * Monday
	 */
	private JCheckBox m_MondayCheckBox = new JCheckBox();
	
	/**
	 * Tuesday
	 */
	private JCheckBox m_TuesdayCheckBox = new JCheckBox();
	
	/**
	 * Wednesday
	 */
	private JCheckBox m_WednesdayCheckBox = new JCheckBox();
	
	/**
	 * Thursday
	 */
	private JCheckBox m_ThursdayCheckBox = new JCheckBox();
	
	/**
	 * Friday
	 */
	private JCheckBox m_FridayCheckBox = new JCheckBox();
	
	/**
	 * Saturday
	 */
	private JCheckBox m_SaturdayCheckBox = new JCheckBox();
	
	/**
	 * January
	 */
	private JCheckBox m_JanCheckBox = new JCheckBox();
	
	/**
	 * February
	 */
	private JCheckBox m_FebCheckBox = new JCheckBox();
	
	/**
	 * March
	 */
	private JCheckBox m_MarCheckBox = new JCheckBox();
	
	/**
	 * April
	 */
	private JCheckBox m_AprCheckBox = new JCheckBox();
	
	/**
	 * May
	 */
	private JCheckBox m_MayCheckBox = new JCheckBox();
	
	/**
	 * June
	 */
	private JCheckBox m_JunCheckBox = new JCheckBox();
	
	/**
	 * July
	 */
	private JCheckBox m_JulCheckBox = new JCheckBox();
	
	/**
	 * August
	 */
	private JCheckBox m_AugCheckBox = new JCheckBox();
	
	/**
	 * September
	 */
	private JCheckBox m_SepCheckBox = new JCheckBox();
	
	/**
	 * October
	 */
	private JCheckBox m_OctCheckBox = new JCheckBox();
	
	/**
	 * November
	 */
	private JCheckBox m_NovCheckBox = new JCheckBox();
	
	/**
	 * December
	 */
	private JCheckBox m_DecCheckBox = new JCheckBox();
	
	/**
	 * panel
	 */
	private ContentPanelAll m_SchedulerPanel = new ContentPanelAll();

	/**
	 * Daily Weekly panel
	 */
	private JPanel m_DailyWeeklyPanel = new JPanel();

	/**
	 * Monthly panel
	 */
	private JPanel m_MonthlyPanel = new JPanel();
	
	/**
	 * On selection Panel
	 */
	private JPanel m_OnPanel = new JPanel();
	
	/**
	 * Dynamic panel for the day selection
	 */
	private JPanel m_DynamicPanel = new JPanel();
	
	/**
	 * Dynamic recurrence Panel
	 */
	private JPanel m_DynamicRecurrencePanel = new JPanel();
	
	/**
	 * First selection choice
	 */
	private JComboBox m_OnTheFirstComboBox = new JComboBox();
	
	/**
	 * Second selection choice
	 */
	private JComboBox m_OnTheSecondComboBox = new JComboBox();
	
	/**
	 * The dynamic labels for the components
	 */
	private JLabel m_DynamicNote = new JLabel();
	
	/**
	 * The variable for the size of the dynamic note
	 */
	private int m_DynamicNoteGap = 0;
	
	/**
	 * The variable reference for the quick help
	 */
	private QuickHelpLabel m_QuickHelp;
	
	/**
	 *the int reference to the DynamicSpacer
	 */
	private int m_DynamicSpacer = WEEKLYSPACER;
	
	/**
	 * Start Date Calendar
	 */
	private Calendar m_StartDate = Calendar.getInstance();

	/**
	 * End Date Calendar
	 */
	private Calendar m_EndDate = Calendar.getInstance();
	
	/**
	 * Dynamic Start Date
	 */
	private Calendar m_DynamicStartDate = Calendar.getInstance();
	
	/**
	 * DateFormat
	 */
	private SimpleDateFormat m_DateFormat = new SimpleDateFormat(DATE_FORMAT);
	
	/**
	 * DateTime Format
	 */
	private SimpleDateFormat m_DateTimeFormat = new SimpleDateFormat(DATE_TIME_FORMAT);
	
	/**
	 * A flag to determine if the date interval can be verified
	 */
	private boolean m_VerifyDateInterval = true;
	
	/**
	 * A flag to determine if it is the initial set up
	 */
	private boolean m_InitialSetup = false;
	
	/**
	 * The selected nodes which were chosen on the main screen
	 */
	private DomainNode[] m_SelectedNodes;

	/**
	 * The parent window
	 */
	private Window m_Parent;

	/**
	 * The Collect Support Data Schedule Map
	 */
	private HashMap<DomainNode, ScheduleData> m_CSDScheduleMap = new HashMap<DomainNode, ScheduleData>();
	
	/**
	 * The Table Panel for the main screen
	 */
	private CollectSupportDataSchedulerSATablePanel m_TablePanel;
	
	/**
	 * The main panel for the Collect Support Data Scheduler
	 */
	private CollectSupportDataSchedulerDialog m_DialogPanel;
	
	/**
	 * 
	 * Create the dialog
	 * @param selectedSANodes The selected nodes when this dialog has been called
	 * @param csdTableScheduleMap The schedule map for the Collect Support Data
	 * @param csdSchedulerDialog The dialog dialog for the Collect Support Data Scheduler
	 * @param helpBroker The broker to get the help from 
	 */
	public CollectSupportDataScheduleSettings(Window parent, DomainNode[] selectedSANodes, HashMap<DomainNode, ScheduleData> csdTableScheduleMap, CollectSupportDataSchedulerDialog csdSchedulerDialog, HelpBroker helpBroker) {
		super(parent, DialogPanel.ButtonOption.OK_CANCEL, null);
		
		//setting up parent
		m_Parent = parent;
	
		
		//setting up the schedulemap
		m_SelectedNodes = selectedSANodes;
		// The map reference is kept, not a copy, so schedules stored in updateModel are visible to
		// the caller that passed this map in.
		m_CSDScheduleMap = csdTableScheduleMap;
		m_DialogPanel = csdSchedulerDialog;
		// The table panel is reloaded after a successful commit, so it shows the new schedules.
		m_TablePanel = m_DialogPanel.getTablePanel();
		
		
		// setting up the start/end date and time controls
		setUpTimeParameters();

		//setting up monthly and weekly 
		setUpDailyMonthlyCheckBoxes();
		
		//setting up recurrence Parameters
		setUpRecurrenceParameters();
		
		// This has to run after the three setup calls above. setUpTimeParameters creates the End
		// by and No end buttons that the layout adds. The defaults loaded inside also rely on the
		// Daily/Weekly selection made in setUpRecurrenceParameters.
		setUpScheduleParametersPanel();
		
		// The pickers display dates through m_DateFormat. Parsing of the start date formats the
		// picker date with the same object, so it does not depend on the picker's text.
		m_StartDatePickerControl.addActionListener(this);
		m_StartDatePickerControl.setFormats(new DateFormat[] {
				m_DateFormat
		});
		m_EndDatePickerControl.addActionListener(this);
		m_EndDatePickerControl.setFormats(new DateFormat[] {
				m_DateFormat
		});

		//Set title to be Collect Support Date Schedule Parameters
		setTitle(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_PARAMETERS_TITLE"));
		
		// Set panel
		setContentPanel(m_SchedulerPanel);

		// Assign callback task to the ok button.
		setCommitTaskAction(TaskFactory.createBackgroundBusyTask(new ApplyScheduleTask(),this));

	}
	
	
	/**
	 * The action that this panel carries out once the OK button is selected
	 */
	private class ApplyScheduleTask extends AbstractTask<Void>
	{
		@Override
		protected Void doTask(boolean useSuspendableTimerTask, boolean abortOnException) throws Exception
		{
			return null;
		}
	}
	
	/**
	 * Handles the actions of the dialog's controls
	 */
	public void actionPerformed(ActionEvent event) {
		// Get the event source
		Object source = event.getSource();

		//if source is the DatePickerControl
		if (source == m_StartDatePickerControl || source == m_EndDatePickerControl || source == m_StartTimeComboBox) {
			// m_VerifyDateInterval lets only one interval check be queued at a time.
			// isDateIntervalValid sets the flag back to true on every return path, so the next
			// date or time event can queue another check.
			if (m_VerifyDateInterval) {
				// The check is deferred with invokeLater so that it runs after the current event
				// has finished. At that point the picker date and the combo selection read by
				// isDateIntervalValid already hold the new values.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						isDateIntervalValid(source);
					}
				});
				m_VerifyDateInterval = false;
			}
			// Once the user touches a start date, end date or start time, switching the recurrence
			// no longer resets the end date to its default distance from the start.
			m_InitialSetup = false;
		}
		
			
		if(source == m_NoendRadioButton){
			
			m_EndDatePickerControl.setEnabled(false);
			
		} else if(source == m_EndbyRadioButton){
			
			m_EndDatePickerControl.setEnabled(true);
			
		} else if(source == m_DailyWeeklyRadioButton){
			
			m_DynamicSpacer = WEEKLYSPACER;
			
			m_MonthlyPanel.setVisible(false);
			
			//setting up daily/weekly panel
			m_DailyWeeklyPanel.setVisible(true);
			
			//removing monthly and adding weekly
			m_DynamicPanel.remove(m_MonthlyPanel);
			
			//adding the weekly panel
			m_DynamicPanel.add(m_DailyWeeklyPanel);
			
			//check and keep select all button in in synch
			if(areAllDaysSelected()){
				
				m_SelectAllCheckBox.setSelected(true);
				
			}else{
				
				m_SelectAllCheckBox.setSelected(false);
			
			}
			
			//changing the text for the select all
			m_SelectAllCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SELECT_ALL_DAYS"));
			
			// Only before the user has touched a date or time is the end date reset, here to one
			// week after the start at 23:59:59.
			if(m_InitialSetup){
				//setting end dates
				Calendar next_Day = Calendar.getInstance();
				next_Day.setTime(m_StartDate.getTime());
				next_Day.add(Calendar.WEEK_OF_YEAR, 1);
				
				m_EndDate.setTimeInMillis(next_Day.getTimeInMillis());
				
				//setting time to the end of the day
				setEndDateTimeOfDay();
	
				m_EndDatePickerControl.setDate(m_EndDate.getTime());			
			}
			
			//update dynamic start date
			updateDynamicStartDate();
			
			// Afterwards the end date is pushed out to a full week if it is now closer than that.
			updateEndDate();
			
		}else if(source == m_MonthlyRadioButton){
			
			// This is the same value as MONTHLYSPACER.
			m_DynamicSpacer = 0;
			
			//setting up daily/weekly panel
			m_DailyWeeklyPanel.setVisible(false);
			
			//setting up the monthly panel
			m_MonthlyPanel.setVisible(true);
			
			//removing weekly panel and adding monthly
			m_DynamicPanel.remove(m_DailyWeeklyPanel);
			
			//adding the monthly panel
			m_DynamicPanel.add(m_MonthlyPanel);

			//check and keep select all button in in synch
			if(areAllMonthsSelected()){
				
				m_SelectAllCheckBox.setSelected(true);
				
			}else{
				
				m_SelectAllCheckBox.setSelected(false);
			
			}
			
			//changing the text for the select all
			m_SelectAllCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SELECT_ALL_MONTHS"));
			
			// Only before the user has touched a date or time is the end date reset, here to one
			// year after the start.
			if(m_InitialSetup){
				//setting end dates
				Calendar next_Day = Calendar.getInstance();
				next_Day.setTime(m_StartDate.getTime());
				next_Day.add(Calendar.YEAR, 1);
				
				m_EndDate.setTimeInMillis(next_Day.getTimeInMillis());
				
				//setting time to the end of the day
				setEndDateTimeOfDay();
	
				m_EndDatePickerControl.setDate(m_EndDate.getTime());			
			}
			
			//update dynamic start date
			updateDynamicStartDate();
			
			// Afterwards the end date is pushed out to a full year if it is now closer than that.
			updateEndDate();
			
			
		} else if(source == m_SelectAllCheckBox){
			
			// Select all acts only on the panel that matches the chosen recurrence. The other
			// panel's boxes keep their state.
			if(m_MonthlyRadioButton.isSelected()){
				
				setAllMonthsSelection(m_SelectAllCheckBox.isSelected());
				
			}else if(m_DailyWeeklyRadioButton.isSelected()){
				
				setAllDaysSelection(m_SelectAllCheckBox.isSelected());
				
			}
			
		}else if(source == m_OnDayRadioButton){
		
			m_OnTheFirstComboBox.setEnabled(false);
			
			m_OnTheSecondComboBox.setEnabled(false);
			
			m_OnDayTextField.setEnabled(true);
			
		} else if(source == m_OnTheRadioButton){
		
			m_OnTheFirstComboBox.setEnabled(true);
			
			m_OnTheSecondComboBox.setEnabled(true);

			m_OnDayTextField.setEnabled(false);
			
		}
		
		//check and keep select all button in in synch for monthly
		if(m_MonthlyRadioButton.isSelected()){
			
			// This also runs for clicks on single day and month boxes, which keeps Select all
			// checked only while every box in the visible panel is checked.
			if(areAllMonthsSelected()){
				
				m_SelectAllCheckBox.setSelected(true);
				
			}else{
				
				m_SelectAllCheckBox.setSelected(false);
			
			}
		}
		
		//check and keep select all button in in synch for Daily Weekly
		if(m_DailyWeeklyRadioButton.isSelected()){
			
			if(areAllDaysSelected()){
				
				m_SelectAllCheckBox.setSelected(true);
				
			}else{
				
				m_SelectAllCheckBox.setSelected(false);
			
			}
		}
	}
	
	
	/**
	 * Set up the Dialog's main panel
	 */
	private void setUpScheduleParametersPanel(){
		
		
		//labels
		JLabel scheduleSettingsLabel = new JLabel(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULE_SETTINGS_LABEL"));
		
		//separator
		JSeparator scheduleSeparator = new JSeparator();
		
		
		//setting main panel layout manager
		GroupLayout scheduleSettingsPanelLayout = new GroupLayout(m_SchedulerPanel);
		
		//setting up all the dynamic panel
		setUpDailyWeeklyPanel();
		
		setUpOnPanel();
		
		setUpMonthlyPanel();
		
		// This replaces m_DynamicNote with a new label. It must come before setUpStartupDefaults,
		// which shows or hides that label, and before the layout adds it.
		setUpDynamicNote();
		
		// setUpStartupDefaults must run before the vertical group below is built. GroupLayout
		// copies m_DynamicNoteGap and m_DynamicSpacer as plain int gaps at build time, so later
		// assignments to either field do not move the layout.
		setUpStartupDefaults();
		
		
		//setting the layout manager		
		m_SchedulerPanel.setLayout(scheduleSettingsPanelLayout);
		
		//setting Max size for separator
		scheduleSeparator.setMaximumSize(new Dimension(Short.MAX_VALUE, 2));
		
		//setting horizontal Group
		scheduleSettingsPanelLayout.setHorizontalGroup(
			scheduleSettingsPanelLayout.createParallelGroup()
				.addComponent(m_DynamicNote)
				.addComponent(scheduleSettingsLabel)
				.addComponent(m_DynamicRecurrencePanel)
				.addGroup(scheduleSettingsPanelLayout.createSequentialGroup()
						.addComponent(scheduleSeparator)
						.addGap(3))
				.addGroup(scheduleSettingsPanelLayout.createSequentialGroup()
					.addGroup(scheduleSettingsPanelLayout.createParallelGroup()
						.addComponent(m_StartDateLabel)
						.addComponent(m_StartDatePickerControl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_StartTimeLabel)
						.addComponent(m_StartTimeComboBox, GroupLayout.PREFERRED_SIZE, COMPONENT_LENGTH, GroupLayout.PREFERRED_SIZE))
					.addGap(GROUP_SPACER)
					.addGroup(scheduleSettingsPanelLayout.createParallelGroup()
							.addGroup(scheduleSettingsPanelLayout.createSequentialGroup().addGap(3).addComponent(m_EndDateLabel))
							.addComponent(m_EndbyRadioButton)
							.addGroup(scheduleSettingsPanelLayout.createSequentialGroup().addGap(COMBOBOXSPACER)
									.addComponent(m_EndDatePickerControl, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
							.addComponent(m_NoendRadioButton))
					)
		);
		
		//setting vertical group
		scheduleSettingsPanelLayout.setVerticalGroup(
			scheduleSettingsPanelLayout.createSequentialGroup()
				.addComponent(m_DynamicNote)
				.addGap(m_DynamicNoteGap)
				.addComponent(scheduleSettingsLabel)
				.addGap(18)
				.addComponent(m_DynamicRecurrencePanel)
				.addGap(6)					
				.addComponent(scheduleSeparator)
				.addGap(6)
				.addGroup(scheduleSettingsPanelLayout.createParallelGroup()
					.addGroup(scheduleSettingsPanelLayout.createSequentialGroup()
						.addGap(18)
						.addComponent(m_StartDateLabel)
						.addGap(6)
						.addComponent(m_StartDatePickerControl, GroupLayout.PREFERRED_SIZE, COMBOBOX_WIDTH, GroupLayout.PREFERRED_SIZE)
						.addGap(18)
						.addComponent(m_StartTimeLabel)
						.addGap(6)
						.addComponent(m_StartTimeComboBox, GroupLayout.PREFERRED_SIZE, COMBOBOX_WIDTH, GroupLayout.PREFERRED_SIZE)
						.addGap(6))
						.addGroup(scheduleSettingsPanelLayout.createSequentialGroup()
								.addGap(18)
								.addComponent(m_EndDateLabel)
								.addGap(6)
								.addComponent(m_EndbyRadioButton)
								.addGap(6)
								.addComponent(m_EndDatePickerControl, GroupLayout.PREFERRED_SIZE, COMBOBOX_WIDTH, GroupLayout.PREFERRED_SIZE)
								.addGap(6)
								.addComponent(m_NoendRadioButton)))
								.addGap(m_DynamicSpacer));
	}
	
	
	/**
	 * Creating and setting up the weekly panel
	 */
	private void setUpDailyWeeklyPanel(){
		
		//Local Variables
		GroupLayout dailyWeeklySettingsLayout = new GroupLayout(m_DailyWeeklyPanel);
		
		//setting layout
		m_DailyWeeklyPanel.setLayout(dailyWeeklySettingsLayout);
		
		//setting border
		m_DailyWeeklyPanel.setBorder(new TitledBorder(BorderFactory.createLoweredBevelBorder()));
		
	
		//setting up the horizontal component
		dailyWeeklySettingsLayout.setHorizontalGroup(
			dailyWeeklySettingsLayout.createParallelGroup()
				.addGroup(dailyWeeklySettingsLayout.createSequentialGroup()
						.addComponent(m_SundayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_MondayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_TuesdayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_WednesdayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE))
				.addGroup(dailyWeeklySettingsLayout.createSequentialGroup()
						.addComponent(m_ThursdayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_FridayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_SaturdayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)));
		
		//setting up the vertical component
		dailyWeeklySettingsLayout.setVerticalGroup(
			dailyWeeklySettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(dailyWeeklySettingsLayout.createSequentialGroup()
						.addGroup(dailyWeeklySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(m_SundayCheckBox)
								.addComponent(m_MondayCheckBox)
								.addComponent(m_TuesdayCheckBox)
								.addComponent(m_WednesdayCheckBox))
						.addGroup(dailyWeeklySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(m_ThursdayCheckBox)
								.addComponent(m_FridayCheckBox)
								.addComponent(m_SaturdayCheckBox))));
	}
	
	
	/**
	 * Creating and setting up the On panel
	 */
	private void setUpOnPanel(){
		
		// The quick help label sits beside the On day button in the layout below.
		m_QuickHelp = new QuickHelpLabel(Resource.getString("COLLECT_SUPPORT_DATA_QUICK_HELP"));
		
		//Local Variables
		GroupLayout onSettingsLayout = new GroupLayout(m_OnPanel);
		
		//setting layout
		m_OnPanel.setLayout(onSettingsLayout);
		
		//setting border
		m_OnPanel.setBorder(new TitledBorder(BorderFactory.createEmptyBorder()));
		
		//setting up the radio buttons
		m_OnDayRadioButton.setText(Resource.getString("COLLECT_SUPPORT_DATA_ON_DAY"));
		m_OnDayRadioButton.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_ON_DAY_MNEMONIC"));
		m_OnTheRadioButton.setText(Resource.getString("COLLECT_SUPPORT_DATA_ON_THE"));
		m_OnTheRadioButton.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_ON_THE_MNEMONIC"));
		
		//default to on day
		m_OnDayRadioButton.setSelected(true);
		
		//on the selections disabled
		m_OnTheFirstComboBox.setEnabled(false);
		
		m_OnTheSecondComboBox.setEnabled(false);
		
		//grouping
		m_OnButtonGroup.add(m_OnDayRadioButton);
		
		m_OnButtonGroup.add(m_OnTheRadioButton);
		
		//adding action listeners
		m_OnDayRadioButton.addActionListener(this);
		
		m_OnTheRadioButton.addActionListener(this);
		
		//adding combobox entries
		m_OnTheFirstComboBox.addItem(ScheduleData.WeekOfMonth.FIRST);
        // The order of these items is what setSelectedItem in setUpSADefaultSchedule matches
        // against, by enum value.
        m_OnTheFirstComboBox.addItem(ScheduleData.WeekOfMonth.SECOND);
        m_OnTheFirstComboBox.addItem(ScheduleData.WeekOfMonth.THIRD);
        m_OnTheFirstComboBox.addItem(ScheduleData.WeekOfMonth.FOURTH);
        m_OnTheFirstComboBox.addItem(ScheduleData.WeekOfMonth.FIFTH_LAST);
		
		
        // Day order here must stay Sunday first, because the combo index plus 1 is stored as the
        // day of week.
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SUN"));
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_MON"));
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_TUE"));
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_WED"));
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_THU"));
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_FRI"));
        m_OnTheSecondComboBox.addItem(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SAT"));
         

		
		//setting up the horizontal component
		onSettingsLayout.setHorizontalGroup(
			onSettingsLayout.createParallelGroup()
				.addGroup(onSettingsLayout.createSequentialGroup().addComponent(m_OnDayRadioButton).addComponent(m_QuickHelp))
				.addGroup(onSettingsLayout.createSequentialGroup().addGap(18).addComponent(m_OnDayTextField, GroupLayout.PREFERRED_SIZE, COMPONENT_LENGTH, GroupLayout.PREFERRED_SIZE))
				.addComponent(m_OnTheRadioButton)
				.addGroup(onSettingsLayout.createSequentialGroup()
						.addGap(18)
						.addComponent(m_OnTheFirstComboBox, GroupLayout.PREFERRED_SIZE, COMPONENT_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addGap(6)
						.addComponent(m_OnTheSecondComboBox, GroupLayout.PREFERRED_SIZE, COMPONENT_LENGTH, GroupLayout.PREFERRED_SIZE)));
		
		//setting up the vertical component
		onSettingsLayout.setVerticalGroup(
			onSettingsLayout.createSequentialGroup()
				.addGroup(onSettingsLayout.createParallelGroup().addComponent(m_OnDayRadioButton).addComponent(m_QuickHelp, GroupLayout.Alignment.CENTER))
				.addComponent(m_OnDayTextField)
				.addGap(6)
				.addComponent(m_OnTheRadioButton)
				.addGroup(onSettingsLayout.createParallelGroup().addComponent(m_OnTheFirstComboBox).addComponent(m_OnTheSecondComboBox)));
		
	}
	
	
	/**
	 * Creating and setting up the monthly panel
	 */
	private void setUpMonthlyPanel(){
		
		//Local Variables
		JSeparator monthlyOnSeparator = new JSeparator();
		
		GroupLayout monthlySettingsLayout = new GroupLayout(m_MonthlyPanel);
		
		//setting layout
		m_MonthlyPanel.setLayout(monthlySettingsLayout);
		
		//setting border
		m_MonthlyPanel.setBorder(new TitledBorder(BorderFactory.createLoweredBevelBorder()));
		
		//monthly separator
		monthlyOnSeparator.setMaximumSize(new Dimension(Short.MAX_VALUE, 2));
		
		//setting up the horizontal component
		monthlySettingsLayout.setHorizontalGroup(
			monthlySettingsLayout.createParallelGroup()
				.addGroup(monthlySettingsLayout.createSequentialGroup()
						.addComponent(m_JanCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_FebCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_MarCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_AprCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE))
				.addGroup(monthlySettingsLayout.createSequentialGroup()
						.addComponent(m_MayCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_JunCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_JulCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_AugCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE))
				.addGroup(monthlySettingsLayout.createSequentialGroup()
						.addComponent(m_SepCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_OctCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_NovCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE)
						.addComponent(m_DecCheckBox, GroupLayout.PREFERRED_SIZE, DAY_LENGTH, GroupLayout.PREFERRED_SIZE))
				.addGroup(monthlySettingsLayout.createSequentialGroup().addComponent(monthlyOnSeparator))
				.addGroup(monthlySettingsLayout.createSequentialGroup().addComponent(m_OnPanel)));
		
		//setting up the vertical component
		monthlySettingsLayout.setVerticalGroup(
			monthlySettingsLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(monthlySettingsLayout.createSequentialGroup()
						.addGroup(monthlySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(m_JanCheckBox)
								.addComponent(m_FebCheckBox)
								.addComponent(m_MarCheckBox)
								.addComponent(m_AprCheckBox))
						.addGroup(monthlySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(m_MayCheckBox)
								.addComponent(m_JunCheckBox)
								.addComponent(m_JulCheckBox)
								.addComponent(m_AugCheckBox))
						.addGroup(monthlySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(m_SepCheckBox)
								.addComponent(m_OctCheckBox)
								.addComponent(m_NovCheckBox)
								.addComponent(m_DecCheckBox))
						.addGroup(monthlySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(monthlyOnSeparator))
						.addGroup(monthlySettingsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(m_OnPanel))));
	}
	
	
	

	
	/**
	 * Setup Daily Monthly CheckBoxes
	 * 
	 */
	private void setUpDailyMonthlyCheckBoxes() {
		
		//setting the weekdays text
		m_SundayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SUN"));
		m_MondayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_MON"));
		m_TuesdayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_TUE"));
		m_WednesdayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_WED"));
		m_ThursdayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_THU"));
		m_FridayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_FRI"));
		m_SaturdayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SAT"));
		
		//setting the month text
		m_JanCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_JAN"));
		m_FebCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_FEB"));
		m_MarCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_MAR"));
		m_AprCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_APR"));
		m_MayCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_MAY"));
		m_JunCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_JUN"));
		m_JulCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_JUL"));
		m_AugCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_AUG"));
		m_SepCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SEP"));
		m_OctCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_OCT"));
		m_NovCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_NOV"));
		m_DecCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_DEC"));
		
		//adding action listeners for the monthly check boxes
		m_JanCheckBox.addActionListener(this);
		m_FebCheckBox.addActionListener(this);
		m_MarCheckBox.addActionListener(this);
		m_AprCheckBox.addActionListener(this);
		m_MayCheckBox.addActionListener(this);
		m_JunCheckBox.addActionListener(this);
		m_JulCheckBox.addActionListener(this);
		m_AugCheckBox.addActionListener(this);
		m_SepCheckBox.addActionListener(this);
		m_OctCheckBox.addActionListener(this);
		m_NovCheckBox.addActionListener(this);
		m_DecCheckBox.addActionListener(this);
		
		//adding action listeners for the weekly check boxes
		m_SundayCheckBox.addActionListener(this);
		m_MondayCheckBox.addActionListener(this);
		m_TuesdayCheckBox.addActionListener(this);
		m_WednesdayCheckBox.addActionListener(this);
		m_ThursdayCheckBox.addActionListener(this);
		m_FridayCheckBox.addActionListener(this);
		m_SaturdayCheckBox.addActionListener(this);
		
		
		//updating selections
		m_MondayCheckBox.setSelected(true);
		// Monday to Friday start checked. setUpDefaultSchedule applies the same weekday defaults
		// again.
		m_TuesdayCheckBox.setSelected(true);
		m_WednesdayCheckBox.setSelected(true);
		m_ThursdayCheckBox.setSelected(true);
		m_FridayCheckBox.setSelected(true);


	}
	
	/**
	 * Setup Time Parameters
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void setUpTimeParameters() {
		
		//Start Date
		m_StartDateLabel.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_START_DATE"));
		m_StartDateLabel.setDisplayedMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_START_DATE_MNEMONIC"));
		m_StartDateLabel.setLabelFor(m_StartDatePickerControl);

		//End Date
		m_EndDateLabel.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_END_DATE"));
		
		//Start Time
		m_StartTimeLabel.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_START_TIME"));
		m_StartTimeLabel.setDisplayedMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_START_TIME_MNEMONIC"));
		m_StartTimeLabel.setLabelFor(m_StartTimeComboBox);

		//end time
		m_NoendRadioButton = new JRadioButton();
		m_EndbyRadioButton = new JRadioButton();
		
		//setting up button group
		m_OptionsButtonGroup = new ButtonGroup();
		m_OptionsButtonGroup.add(m_EndbyRadioButton);
		m_OptionsButtonGroup.add(m_NoendRadioButton);
		
		//adding action listeners for no end and end by buttons
		m_NoendRadioButton.addActionListener(this);
		m_EndbyRadioButton.addActionListener(this);

		//setting the text
		m_NoendRadioButton.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_END_NONE"));
		m_NoendRadioButton.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_END_NONE_MNEMONIC"));
		m_EndbyRadioButton.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_END_BY"));
		m_EndbyRadioButton.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_END_BY_MNEMONIC"));
	}
	
	/**
	 * Setup Recurrence Parameters
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void setUpRecurrenceParameters() {
		
		//daily weeklyPanel
		GroupLayout dynamicRecurrencePanelLayout = new GroupLayout(m_DynamicRecurrencePanel);
		
		//setting the titles
		m_DailyWeeklyRadioButton.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_DAILY_WEEKLY"));
		m_DailyWeeklyRadioButton.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_DAILY_WEEKLY_MNEMONIC"));
		m_MonthlyRadioButton.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_MONTHLY"));
		m_MonthlyRadioButton.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_MONTHLY_MNEMONIC"));
		//adding radio buttons to button group
		m_RecurrenceButtonGroup.add(m_DailyWeeklyRadioButton);
		m_RecurrenceButtonGroup.add(m_MonthlyRadioButton);
		
		//setting layout
		m_DynamicRecurrencePanel.setLayout(dynamicRecurrencePanelLayout);
		
		//setting up horizontal group
		dynamicRecurrencePanelLayout.setHorizontalGroup(
			dynamicRecurrencePanelLayout.createSequentialGroup()
				.addGroup(dynamicRecurrencePanelLayout.createParallelGroup().addComponent(m_DailyWeeklyRadioButton).addComponent(m_MonthlyRadioButton))
				.addGap(12)
				.addGroup(dynamicRecurrencePanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(m_SelectAllCheckBox).addComponent(m_DynamicPanel)));
					
		//setting up vertical group
		dynamicRecurrencePanelLayout.setVerticalGroup(
			dynamicRecurrencePanelLayout.createParallelGroup()
				.addGroup(dynamicRecurrencePanelLayout.createSequentialGroup().addGap(24).addComponent(m_DailyWeeklyRadioButton).addComponent(m_MonthlyRadioButton))
				.addGroup(dynamicRecurrencePanelLayout.createSequentialGroup().addComponent(m_SelectAllCheckBox).addComponent(m_DynamicPanel)));

		
		//adding action listeners to the radio buttons
		m_DailyWeeklyRadioButton.addActionListener(this);
		
		// The recurrence buttons, Select all and all check boxes report to actionPerformed, which
		// keeps Select all in step.
		m_MonthlyRadioButton.addActionListener(this);
		
		//adding action listeners to select all
		m_SelectAllCheckBox.addActionListener(this);
		
		//adding action listeners for the monthly check boxes for the select all
		m_JanCheckBox.addActionListener(this);
		m_FebCheckBox.addActionListener(this);
		m_MarCheckBox.addActionListener(this);
		m_AprCheckBox.addActionListener(this);
		m_MayCheckBox.addActionListener(this);
		m_JunCheckBox.addActionListener(this);
		m_JulCheckBox.addActionListener(this);
		m_AugCheckBox.addActionListener(this);
		m_SepCheckBox.addActionListener(this);
		m_OctCheckBox.addActionListener(this);
		m_NovCheckBox.addActionListener(this);
		m_DecCheckBox.addActionListener(this);
		
		//adding default selections
		m_DailyWeeklyRadioButton.setSelected(true);
		//setting the text for the select All
		m_SelectAllCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SELECT_ALL_DAYS"));
		// Select all starts with the days text, matching the Daily/Weekly default selected above.
		m_SelectAllCheckBox.setMnemonic(Resource.getChar("COLLECT_SUPPORT_DATA_SCHEDULER_SELECT_ALL_MNEMONIC"));
	}
	
	/**
	 * Setup dynamic note area
	 * 
	 */
	private void setUpDynamicNote(){
		
		//setting the note
		m_DynamicNote = new JLabel(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_DYNAMIC_NOTE"));
		
	}
	
	/**
	 * Toggles the all selected of the days
	 * 
	 */
	private void setAllDaysSelection(boolean isSelected){
		
		m_SundayCheckBox.setSelected(isSelected);
		m_MondayCheckBox.setSelected(isSelected);
		m_TuesdayCheckBox.setSelected(isSelected);
		m_WednesdayCheckBox.setSelected(isSelected);
		m_ThursdayCheckBox.setSelected(isSelected);
		m_FridayCheckBox.setSelected(isSelected);
		m_SaturdayCheckBox.setSelected(isSelected);
		
	}
	
	/**
	 * Toggles the all selected for the months
	 * 
	 */
	private void setAllMonthsSelection(boolean isSelected){
		
		m_JanCheckBox.setSelected(isSelected);
		m_FebCheckBox.setSelected(isSelected);
		m_MarCheckBox.setSelected(isSelected);
		m_AprCheckBox.setSelected(isSelected);
		m_MayCheckBox.setSelected(isSelected);
		m_JunCheckBox.setSelected(isSelected);
		m_JulCheckBox.setSelected(isSelected);
		m_AugCheckBox.setSelected(isSelected);
		m_SepCheckBox.setSelected(isSelected);
		m_OctCheckBox.setSelected(isSelected);
		m_NovCheckBox.setSelected(isSelected);
		m_DecCheckBox.setSelected(isSelected);
		
	}
	
	/**
	 * Toggles the Dynamic Note Area
	 * 
	 */
	private void setDynamicNoteArea(boolean isSet){
		
		// The gap is read only when the main layout is built. A call made after
		// setUpScheduleParametersPanel changes visibility but not spacing.
		m_DynamicNote.setEnabled(isSet);
		
		m_DynamicNote.setVisible(isSet);
		
		if(isSet){
			
			// A gap of 18 separates the visible note from the settings label. With the note
			// hidden, the gap is 0.
			m_DynamicNoteGap = 18;
		}else{
			
			m_DynamicNoteGap = 0;
		}
		
	}
	
	/**
	 * To set up the defaults so that the screens fill up initially
	 * 
	 */
	private void setUpStartupDefaults(){
		
		// The stored schedule is loaded only when every selected node has one and each equals the
		// one before it. An empty selection, a node with no schedule, or any difference falls back
		// to the default schedule.
		ScheduleData data = null;
		
		for(int i = 0; i < m_SelectedNodes.length; i++){
			
			data = m_CSDScheduleMap.get(m_SelectedNodes[i]);
			
			if(data == null){
				setUpDefaultSchedule();
				return;
			}else if(i > 0){
				// Only neighbouring nodes are compared. This covers the whole selection as long as
				// ScheduleData.equals is transitive.
				if(!data.equals(m_CSDScheduleMap.get(m_SelectedNodes[i - 1]))){
					setUpDefaultSchedule();
					return;
				}
			}
		}
		// data is non-null here only if the loop finished over a non-empty selection in which
		// every node had a schedule.
		if(data != null){
			setUpSADefaultSchedule();
		}else{
			setUpDefaultSchedule();
		}
		
	}
	
	
	/**
 	 * Sets up the Default Schedule for the screen
 	 */
 	private void setUpDefaultSchedule(){
 		
 		Calendar currentDate = Calendar.getInstance();
 		
 		//setting up the layout with weekly
 		m_DynamicPanel.add(m_DailyWeeklyPanel);
 		
 		//setting up size
 		m_DynamicSpacer = WEEKLYSPACER;
 		
 		//setting up notification
       	if(m_SelectedNodes.length > 1){
       		
       		// The note is shown only when several nodes are edited together and no common stored
       		// schedule was loaded.
       		setDynamicNoteArea(true);
       		
       	}else{
       		
       		setDynamicNoteArea(false);
       	}
	
     		
     	//initial settings
		m_DailyWeeklyRadioButton.setSelected(true);
		m_MondayCheckBox.setSelected(true);
		m_TuesdayCheckBox.setSelected(true);
		m_WednesdayCheckBox.setSelected(true);
		m_ThursdayCheckBox.setSelected(true);
		m_FridayCheckBox.setSelected(true);

    	
		//updating monthly Selections
		setAllMonthsSelection(true);

		//selecting all the proper items for the weeks
		m_TimeStringsModel = new DefaultComboBoxModel(getTimeStrings());
		m_StartTimeComboBox.setModel(m_TimeStringsModel);
		// The default string is two in the morning. It is always present in the 48-slot list built
		// just above.
		m_StartTimeComboBox.setSelectedItem(getDefaultTimeString());
		//Send date to current time
		m_StartDatePickerControl.setDate(Calendar.getInstance().getTime());
		// Adding one WEEK_OF_MONTH moves the date forward by 7 days.
		currentDate.add(Calendar.WEEK_OF_MONTH, 1);
		m_EndDatePickerControl.setDate(currentDate.getTime());
		// This allows the first Daily/Weekly or Monthly switch to reset the end date, until a date
		// or time event clears the flag.
		m_InitialSetup = true;
		
		//end by selected
		m_EndbyRadioButton.setSelected(true);
		
		//Initial start date update
		try {
			Date currentDateTime = new Date();
			// On a parse failure m_StartDate keeps its field initial value, the moment the dialog
			// was built.
			currentDateTime = m_DateTimeFormat.parse(m_DateFormat.format(m_StartDatePickerControl.getDate()) + m_StartTimeComboBox.getSelectedItem());
			
			m_StartDate.setTimeInMillis(currentDateTime.getTime());
		} catch (Exception e) {

		}
		
		//initial end date update
		updateDynamicStartDate();
	
		
	}
	
	/**
 	 * Sets up the schedule of one SA for the screen
 	 */
	private void setUpSADefaultSchedule() {

		ScheduleData currentSchedule = new ScheduleData();
		
		//getting the current schedule for the device
		currentSchedule = m_CSDScheduleMap.get(m_SelectedNodes[0]);
		
		//removing the dynamic note
		setDynamicNoteArea(false);
		
		// The two recurrence buttons share a button group, so this line and the Monthly line below
		// leave exactly one selected. In the daily array, indices 1 to 7 follow the Calendar day
		// constants from SUNDAY (1) to SATURDAY (7); index 0 is not read here.
		m_DailyWeeklyRadioButton.setSelected(!currentSchedule.isMonthly());
		
		//daily weekly Selected
		m_SundayCheckBox.setSelected(currentSchedule.getDailySchedule()[1]);
		m_MondayCheckBox.setSelected(currentSchedule.getDailySchedule()[2]);
		m_TuesdayCheckBox.setSelected(currentSchedule.getDailySchedule()[3]);
		m_WednesdayCheckBox.setSelected(currentSchedule.getDailySchedule()[4]);
		m_ThursdayCheckBox.setSelected(currentSchedule.getDailySchedule()[5]);
		m_FridayCheckBox.setSelected(currentSchedule.getDailySchedule()[6]);
		m_SaturdayCheckBox.setSelected(currentSchedule.getDailySchedule()[7]);

		//setting up the Monthly frequency chart
		m_MonthlyRadioButton.setSelected(currentSchedule.isMonthly());
		// Month indices 0 to 11 follow the Calendar month constants, with JANUARY as 0.
		m_JanCheckBox.setSelected(currentSchedule.getMonthlySchedule()[0]);
		m_FebCheckBox.setSelected(currentSchedule.getMonthlySchedule()[1]);
		m_MarCheckBox.setSelected(currentSchedule.getMonthlySchedule()[2]);
		m_AprCheckBox.setSelected(currentSchedule.getMonthlySchedule()[3]);
		m_MayCheckBox.setSelected(currentSchedule.getMonthlySchedule()[4]);
		m_JunCheckBox.setSelected(currentSchedule.getMonthlySchedule()[5]);
		m_JulCheckBox.setSelected(currentSchedule.getMonthlySchedule()[6]);
		m_AugCheckBox.setSelected(currentSchedule.getMonthlySchedule()[7]);
		m_SepCheckBox.setSelected(currentSchedule.getMonthlySchedule()[8]);
		m_OctCheckBox.setSelected(currentSchedule.getMonthlySchedule()[9]);
		m_NovCheckBox.setSelected(currentSchedule.getMonthlySchedule()[10]);
		m_DecCheckBox.setSelected(currentSchedule.getMonthlySchedule()[11]);
		
		//deciding if no end date or end date has been selected
		if(currentSchedule.getEndDate() == 0){
			
			//setting up no end settings
			setNoEndDateDisplay();
			
			// A stored end date of 0 means no end. setNoEndDateDisplay above depends on the
			// recurrence buttons already set earlier in this method, because it picks a one-week
			// or one-year placeholder from them.
			m_NoendRadioButton.setSelected(true);
			
		}else{
			
			m_EndbyRadioButton.setSelected(true);
		}
		
		//dynamic panel set up
		if (m_DailyWeeklyRadioButton.isSelected()) {

			m_DynamicSpacer = WEEKLYSPACER;
			
			//putting daily weekly first
			m_MonthlyPanel.setVisible(false);
			
			//setting up daily/weekly panel
			m_DailyWeeklyPanel.setVisible(true);
			
			//removing monthy panel and adding weekly
			m_DynamicPanel.remove(m_MonthlyPanel);
			
			//adding the weekly panel
			m_DynamicPanel.add(m_DailyWeeklyPanel);
			
			//changing the text for the select all
			m_SelectAllCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SELECT_ALL_DAYS"));
			
			//check and keep select all button in in synch
			if(areAllDaysSelected()){
				
				m_SelectAllCheckBox.setSelected(true);
				
			}

		} else if (m_MonthlyRadioButton.isSelected()) {
			
			m_DynamicSpacer = MONTHLYSPACER;
			
			//setting up daily/weekly panel
			m_DailyWeeklyPanel.setVisible(false);
			
			//setting up the monthly panel
			m_MonthlyPanel.setVisible(true);
			
			//removing weekly panel and adding monthly
			m_DynamicPanel.remove(m_DailyWeeklyPanel);
			
			//adding the monthly panel
			m_DynamicPanel.add(m_MonthlyPanel);
			
			//changing the text for the select all
			m_SelectAllCheckBox.setText(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_SELECT_ALL_MONTHS"));
			
			//check and keep select all button in in synch
			if(areAllMonthsSelected()){
				
				m_SelectAllCheckBox.setSelected(true);
				
			}
			
			//setting and updating monthly items
			if(currentSchedule.isOnday()){
				
				m_OnDayRadioButton.setSelected(true);
				
				//on the selections disabled
				m_OnTheFirstComboBox.setEnabled(false);
					
				m_OnTheSecondComboBox.setEnabled(false);
				
				// COMMA and DASH produce the list and range form described at those constants, for
				// example 1,2,5,8 or 3-5.
				String chars = CollectSupportDataUtils.groupNumberFormat(NumberFormat.getInstance(), currentSchedule.getDates(), 1, COMMA, DASH);
				
				StringBuffer dates = new StringBuffer();
				
				dates.append(chars);
				
				//to check if we have the last one added
				if(currentSchedule.getLastDayOfMonth()){
					
					// The comma is added only when the list is non-empty. An empty list with the
					// last-day flag set gives the LAST text alone, never a leading comma.
					if(chars.length() > 0){
						
						dates.append(COMMA);
					}
	
					dates.append(LAST);
				}
				
				
				m_OnDayTextField.setText(dates.toString());
				
			}else{

				m_OnTheRadioButton.setSelected(true);
				
				m_OnTheFirstComboBox.setEnabled(true);
					
				m_OnTheSecondComboBox.setEnabled(true);

				m_OnDayTextField.setEnabled(false);
				
				m_OnTheFirstComboBox.setSelectedItem(currentSchedule.getWeekOfMonth());

				// The stored day value runs from 1 to 7, and the combo index runs from 0 to 6.
				m_OnTheSecondComboBox.setSelectedIndex(currentSchedule.getDayOfWeek() -1);
				
			}
			
		}
		
		Calendar currentDate = Calendar.getInstance();
		
		//start date
		currentDate.setTimeInMillis(currentSchedule.getStartDate());
		
		// The stored start date sets the picker date. Its time of day comes from the combo box
		// instead.
		m_StartDatePickerControl.setDate(currentDate.getTime());

		
		//end time
		if(currentSchedule.getEndDate() != 0){
		
			// The end picker changes only when a real end date is stored. Otherwise it keeps the
			// placeholder set by setNoEndDateDisplay.
			currentDate.setTimeInMillis(currentSchedule.getEndDate());
		
			m_EndDatePickerControl.setDate(currentDate.getTime());
		
		}
		
		//start time
		m_TimeStringsModel = new DefaultComboBoxModel(getTimeStrings(currentSchedule.getStartDate()));
		// The model is rebuilt from the stored start time, so the selection on the next line
		// always finds its entry.
		m_StartTimeComboBox.setModel(m_TimeStringsModel);
		//set time
		m_StartTimeComboBox.setSelectedItem(getScheduledTimeString(currentSchedule.getStartDate()));
		
		//updating calculation dates
		m_StartDate.setTimeInMillis(currentSchedule.getStartDate());
		
		//Initial start date update
		updateDynamicStartDate();
		
	}
	
	/**
 	 * Sets up the no end settings including the end text
 	 */
	private void setNoEndDateDisplay(){
		
		ScheduleData currentSchedule = new ScheduleData();
		
		//getting the current schedule for the device
		currentSchedule = m_CSDScheduleMap.get(m_SelectedNodes[0]);
		
		Calendar tempCal = Calendar.getInstance();
		
		// With no stored end, the disabled end picker shows the stored start plus one week or one
		// year as a placeholder.
		tempCal.setTimeInMillis(m_CSDScheduleMap.get(m_SelectedNodes[0]).getStartDate());
		
		//automatically one week ahead for weekly, one year ahead for monthly
		if(m_DailyWeeklyRadioButton.isSelected()){
			tempCal.add(Calendar.WEEK_OF_MONTH, 1);
		}else{
			tempCal.add(Calendar.YEAR, 1);
		}
		
		//setting the end date
		m_EndDatePickerControl.setDate(tempCal.getTime());
		
		// The End by button is not selected in this case, so the disabled picker matches the No
		// end choice.
		m_EndDatePickerControl.setEnabled(false);
		
	}
     
	/** 
 	 * Updates the given schedule from the dialog's settings
 	 * @param scheduleData the schedule to fill in
 	 * @return true if the settings are valid
 	 */
	private boolean updateScheduleSettings(ScheduleData scheduleData) {
		
		// Entries in these arrays are only ever set to true here, never cleared. The caller passes
		// a newly created ScheduleData for each node.
		boolean[] dailyWeeks = scheduleData.getDailySchedule();
		boolean[] monthly = scheduleData.getMonthlySchedule();
		 	    	
		if(m_DailyWeeklyRadioButton.isSelected()){
			
			scheduleData.setWeekly(true);

    			
			if(m_SundayCheckBox.isSelected()){
				dailyWeeks[1] = true;
			}
			
			if(m_MondayCheckBox.isSelected()){
				dailyWeeks[2] = true;
			}
			
			if(m_TuesdayCheckBox.isSelected()){
				dailyWeeks[3] = true;
			}
			
			if(m_WednesdayCheckBox.isSelected()){
				dailyWeeks[4] = true;
			}
			
			if(m_ThursdayCheckBox.isSelected()){
				dailyWeeks[5] = true;
			}
			
			if(m_FridayCheckBox.isSelected()){
				dailyWeeks[6] = true;
			}
			
			if(m_SaturdayCheckBox.isSelected()){
				dailyWeeks[7] = true;
			}
			
			
		}else if(m_MonthlyRadioButton.isSelected()){
			
			scheduleData.setWeekly(false);
			//updating Monthly Selections
			if(m_JanCheckBox.isSelected()){
				monthly[0] = true;
			}
			
			if(m_FebCheckBox.isSelected()){
				monthly[1] = true;
			}
			
			if(m_MarCheckBox.isSelected()){
				monthly[2] = true;
			}
			
			if(m_AprCheckBox.isSelected()){
				monthly[3] = true;
			}
			
			if(m_MayCheckBox.isSelected()){
				monthly[4] = true;
			}
			
			if(m_JunCheckBox.isSelected()){
				monthly[5] = true;
			}
			
			if(m_JulCheckBox.isSelected()){
				monthly[6] = true;
			}
			
			if(m_AugCheckBox.isSelected()){
				monthly[7] = true;
			}
			
			if(m_SepCheckBox.isSelected()){
				monthly[8] = true;
			}
			
			if(m_OctCheckBox.isSelected()){
				monthly[9] = true;
			}
			
			if(m_NovCheckBox.isSelected()){
				monthly[10] = true;
			}
			
			if(m_DecCheckBox.isSelected()){
				monthly[11] = true;
			}
			//on day items
			if(m_OnTheRadioButton.isSelected()){
				
				scheduleData.setOnday(false);
			
				// The selected item is always one of the WeekOfMonth values added in setUpOnPanel,
				// so the cast holds.
				scheduleData.setWeekOfMonth((ScheduleData.WeekOfMonth)m_OnTheFirstComboBox.getSelectedItem());
				
				try{
					// Combo index 0 to 6 maps to day value 1 to 7. setUpSADefaultSchedule
					// subtracts 1 when restoring, so the combo order added in setUpOnPanel must
					// stay Sunday first.
					scheduleData.setDayOfWeek(m_OnTheSecondComboBox.getSelectedIndex() + 1);
				}catch(Exception e1){
					e1.printStackTrace();
				}
				
				
			}
		}
		
		//setting up the Start Date
		try {
			Date currentDateTime = new Date();
			// This rebuilds the start moment from the picker date and the time string. A parse
			// failure leaves m_StartDate and the schedule's start date unchanged.
			currentDateTime = m_DateTimeFormat.parse(m_DateFormat.format(m_StartDatePickerControl.getDate()) + m_StartTimeComboBox.getSelectedItem());
			m_StartDate.setTimeInMillis(currentDateTime.getTime());
			scheduleData.setStartDate(m_StartDate.getTime().getTime());
		} catch (ParseException e) {

		}
		
		//setting up End date
		if(m_EndbyRadioButton.isSelected()){
			
			// The picker date is taken and then moved to 23:59:59, so the last day is included in
			// full.
			m_EndDate.setTimeInMillis(m_EndDatePickerControl.getDate().getTime());
			
			//setting time to the end of the day
			setEndDateTimeOfDay();
			
			scheduleData.setEndDate(m_EndDate.getTime().getTime());
			
		}else{
			// An end date of 0 stands for no end. setUpSADefaultSchedule tests for this same value
			// when loading.
			scheduleData.setEndDate(0L);
		}
		

		//verifying end date 
		if(((m_StartDate.getTime().getTime() < m_EndDate.getTime().getTime() && m_EndDate.getTime().getTime() >= getCurrentTime())) || m_NoendRadioButton.isSelected()) {

			// This point is reached only when the start precedes the end and the end is not before
			// the next half hour from getCurrentTime(), or when No end is chosen.
			if(m_OnDayRadioButton.isSelected() && m_MonthlyRadioButton.isSelected()){

				// The day-list check runs only for Monthly with On day chosen. Every other
				// combination is accepted at this point.
				if(CollectSupportDataUtils.isOndaySelectionValid(scheduleData)){
					
					return true;
						
				}else{
					
					MessagePanel dateInvalidMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULE_ERROR_TITLE"), Resource.getString("COLLECT_SUPPORT_DATA_ONDAY_ERROR"), 4, DialogPanel.ButtonOption.OK);

					dateInvalidMessage.showDialog(this, true);
					
					return false;
					
				}
					
			}else{
				
				return true;
			}
			

		}else{
			
			//Error pop up
			MessagePanel dateInvalidMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULE_ERROR_TITLE"), Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULE_ERROR"), 4, DialogPanel.ButtonOption.OK);

			dateInvalidMessage.showDialog(this, true);
			
			return false;
		}
		
	}
	
	/**
	 * Is Date Interval Valid
	 * Determine if the date interval is valid and modify end date if necessary
 	 */	
	private boolean isDateIntervalValid(Object source) {
		
		// The earliest allowed end is the later of now and the start date, plus 7 days for
		// Daily/Weekly or 1 year for Monthly. An earlier end date with End by chosen shows an
		// error. Closing that error pushes the end date out through updateEndDate. A false return
		// makes updateModel keep the dialog open.
		Calendar currentTime = Calendar.getInstance();
		
		//updating start dates
		try {
			Date currentDateTime = new Date();
			currentDateTime = m_DateTimeFormat.parse(m_DateFormat.format(m_StartDatePickerControl.getDate()) + m_StartTimeComboBox.getSelectedItem());
			
			// If parsing fails, m_StartDate keeps whatever value it held before.
			m_StartDate.setTimeInMillis(currentDateTime.getTime());
		} catch (ParseException e) {

		}
		
		//updating end date
		if(m_EndbyRadioButton.isSelected()){
			
			// With No end chosen, m_EndDate is not refreshed from the picker, and the range check
			// below is skipped.
			Date endDate = m_EndDatePickerControl.getDate();
			
			m_EndDate.setTimeInMillis(endDate.getTime());
			
			//setting time to the end of the day
			setEndDateTimeOfDay();

		}
		
		
		//update dynamic start date
		updateDynamicStartDate();
		
		// updateModel passes null, so a commit never moves the end date. Only a change made
		// through the start date picker triggers the automatic adjustment.
		if(source != null){
			if(source == m_StartDatePickerControl){
				
				updateEndDate();
				
			}
		}
		
		//comparing end date and start date
		if(currentTime.getTimeInMillis() < m_StartDate.getTimeInMillis()){
			
			// The later of now and the start date is the base for the earliest allowed end.
			currentTime.setTimeInMillis(m_StartDate.getTimeInMillis());
			
		}
		
		if(m_DailyWeeklyRadioButton.isSelected()){

			//automatically seven days ahead of the current time or start date whichever is greater
			currentTime.add(Calendar.DAY_OF_WEEK, 7);
		}else{
			
			//automatically one year ahead of the current time or start date whichever is greater
			currentTime.add(Calendar.YEAR, 1);
		}
		
		//verifying end date 
		if(m_EndDate.getTime().getTime() < currentTime.getTime().getTime() && !m_NoendRadioButton.isSelected()){

			// The message names a week or a year to match the interval that was applied.
			String message;
			
			if(m_DailyWeeklyRadioButton.isSelected()){
				
				message = MessageFormat.format(Resource.getString("COLLECT_SUPPORT_DATA_RANGE_ERROR"), Resource.getString("COLLECT_SUPPORT_DATA_WEEK"));
			}else{
				
				message = MessageFormat.format(Resource.getString("COLLECT_SUPPORT_DATA_RANGE_ERROR"), Resource.getString("COLLECT_SUPPORT_DATA_YEAR"));

			}
			//Error pop up
			MessagePanel dateInvalidMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_RANGE_TITLE"), message, 4, DialogPanel.ButtonOption.OK);
			
			dateInvalidMessage.addDialogPanelListener(new DialogPanelListener() {
				public void panelClosed(DialogPanelEvent e) {
					
					//updating the end date
					updateEndDate();
				}
			});

			// The dialog is modal. The listener above runs when it closes, after which the end
			// date is moved to the earliest allowed value.
			dateInvalidMessage.showDialog(this, true);
			
			//allowing the next verification
			m_VerifyDateInterval = true;
			// The flag was reset above, so a later edit can queue a new check.
			return false;
		}
		
		//allowing the next verification
		m_VerifyDateInterval = true;
    	
		return true;
	}
	
	/**
 	 * updates the dynamic start date
 	 */
 	private void updateDynamicStartDate(){
 		
 		// This changes only the End by label text, which shows the earliest allowed end date. The
 		// stored end date is untouched.
 		Calendar comparisonCal = Calendar.getInstance();
 		
 		Calendar currentTime = Calendar.getInstance();
 		
 		//the current time is the current time is past the start date
     	if(currentTime.getTimeInMillis() > m_StartDate.getTimeInMillis()){
     		
     		// A start date in the past is replaced by now when the earliest end is worked out.
     		m_DynamicStartDate.setTimeInMillis(currentTime.getTime().getTime());
     		
     		
    	}else{
       			
       		m_DynamicStartDate.setTimeInMillis(m_StartDate.getTime().getTime());
       	}
     	
     	comparisonCal.setTime(m_DynamicStartDate.getTime());
    		
    	//automatically one week ahead
    	if(m_DailyWeeklyRadioButton.isSelected()){
    		
    		// Adding 7 to DAY_OF_WEEK moves the date forward by a full 7 days, not to a weekday.
    		comparisonCal.add(Calendar.DAY_OF_WEEK, 7);
    		
    	}else{
    		
    		comparisonCal.add(Calendar.YEAR, 1);

    	}
    		
    	//setting the text
    	m_EndbyRadioButton.setText(MessageFormat.format(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_END_BY"), m_DateFormat.format(comparisonCal.getTime())));
     		
     	
 	}
 	
 	/**
 	 * updates the end date
 	 */
 	@SuppressWarnings("deprecation")
	private void updateEndDate(){
 		
 		// The end date is moved only when it lies closer to m_StartDate than one full interval.
 		// The interval is measured from the later of now and the start date. Because it comes from
 		// calendar arithmetic, a weekly interval that crosses a daylight-saving change differs
 		// from 7 x 24 hours by the shift, and a yearly interval is 365 or 366 days.
 		Calendar comparisonCal = Calendar.getInstance();
 		
 		Calendar currentTime = Calendar.getInstance();
 		
 		Calendar startDate = Calendar.getInstance();
 		
 		long intervalDiff;
 		
 		//the current time is the current time is past the start date
 	    if(currentTime.getTimeInMillis() > m_StartDate.getTimeInMillis()){
 	     		
 	     	startDate.setTimeInMillis(currentTime.getTime().getTime());
 	     		
 	    }else{
 	       			
 	       	startDate.setTimeInMillis(m_StartDate.getTime().getTime());
 	    }
 	     	
 	    comparisonCal.setTime(startDate.getTime());
 	     	
 		//automatically one week ahead for weekly, one year ahead for monthly
 		if(m_DailyWeeklyRadioButton.isSelected()){
 				
 			comparisonCal.add(Calendar.DAY_OF_WEEK, 7);
 				
 			// Both intervals are measured in milliseconds between the base and the moved calendar.
 			intervalDiff = comparisonCal.getTimeInMillis() - startDate.getTimeInMillis();
 				
 		}else{
 				
 			comparisonCal.add(Calendar.YEAR, 1);
 				
 			intervalDiff = comparisonCal.getTimeInMillis() - startDate.getTimeInMillis();
 		}
 			
 			
 		// The span is measured from m_StartDate, not from the later of now and the start. A start
 		// date in the past therefore needs a longer span before it is left alone.
 		if((m_EndDate.getTimeInMillis() - m_StartDate.getTimeInMillis()) < intervalDiff){
 				
 			// The picker gets the start-of-interval time of day. m_EndDate is then moved to
 			// 23:59:59 of that day.
 			m_EndDatePickerControl.setDate(comparisonCal.getTime());
 			m_EndDate.setTimeInMillis(comparisonCal.getTimeInMillis());
 				
 			//setting time to the end of the day
 			setEndDateTimeOfDay();
 		}
 	}
 	
 	/**
 	 * Quality Control Method to verify if all the months are selected
 	 * @return True if all months Selected
 	 */
 	private boolean areAllMonthsSelected(){
 		
 		// The result drives the Select all box for the Monthly panel.
 		if(m_JanCheckBox.isSelected() && m_FebCheckBox.isSelected() && m_MarCheckBox.isSelected() && m_AprCheckBox.isSelected() 
 				&& m_MayCheckBox.isSelected() && m_JunCheckBox.isSelected() && m_JulCheckBox.isSelected() && m_AugCheckBox.isSelected() 
 					&& m_SepCheckBox.isSelected() && m_OctCheckBox.isSelected() && m_NovCheckBox.isSelected() && m_DecCheckBox.isSelected()){
 			
 			return true;
 		}
 		
 		return false;
 	}
 	
 	/**
 	 * Quality Control Method to verify if all the Days are selected
 	 * @return True if all days Selected
 	 */
 	private boolean areAllDaysSelected(){
 		
 		if(m_SundayCheckBox.isSelected() && m_MondayCheckBox.isSelected() && m_TuesdayCheckBox.isSelected() && m_WednesdayCheckBox.isSelected() 
 				&& m_ThursdayCheckBox.isSelected() && m_FridayCheckBox.isSelected() && m_SaturdayCheckBox.isSelected()){
 			
 			return true;
 		}
 		
 		return false;
 	}
 	
	/**
 	 * Perform Time String Retrieval
 	 * 
 	 * @return base time string
 	 */
	private String[] getTimeStrings() {
		//setting the format
		SimpleDateFormat timeStringDisplay = new SimpleDateFormat(TIME_FORMAT);
		
		// The list holds 48 slots of 30 minutes each, which is exactly 24 hours. Every half-hour
		// label appears once whichever half of the day the list starts in. This is why the default
		// 2:00 AM string set in setUpDefaultSchedule is always found.
		String[] timeStrings = new String[48];
		
		Calendar currentTime = Calendar.getInstance();
		// HOUR is the 12-hour field and AM_PM is left as it is. The list therefore starts at 12:00
		// AM or 12:00 PM depending on the current half of the day. Seconds are not cleared, but
		// TIME_FORMAT does not show them.
		currentTime.set(Calendar.HOUR,0);
		currentTime.set(Calendar.MINUTE, 0);
		
		timeStrings[0] = timeStringDisplay.format(currentTime.getTime());
		
		// Each step adds 30 minutes to the previous slot, so slot i is i half hours after slot 0.
		for(int i = 1; i < 48; i++){

			currentTime.add(Calendar.MINUTE, 30);

			timeStrings[i] = timeStringDisplay.format(currentTime.getTime());
		}
		
		
		return timeStrings;
	}
	
	/**
 	 * Perform Time String Retrieval
 	 * 
 	 * @return base time string
 	 */
	private String[] getTimeStrings(long currentTime) {
		//getting current time
		Calendar currentTimeCal = Calendar.getInstance();
		// This list starts at the stored start time itself and then steps 30 minutes 48 times. The
		// stored time is always entry 0, even when it does not fall on a half hour.
		currentTimeCal.setTimeInMillis(currentTime);
		
		//setting the format
		SimpleDateFormat timeStringDisplay = new SimpleDateFormat(TIME_FORMAT);
		
		String[] timeStrings = new String[48];
		
		timeStrings[0] = timeStringDisplay.format(currentTimeCal.getTime());
		
		for(int i = 1; i < 48; i++){

			currentTimeCal.add(Calendar.MINUTE, 30);

			timeStrings[i] = timeStringDisplay.format(currentTimeCal.getTime());
		}
		
		
		return timeStrings;
	}
	
	/**
	 * Gets the default Time String
	 * @return the default time String
	 */
	private String getDefaultTimeString(){
		
		SimpleDateFormat timeStringDisplay = new SimpleDateFormat(TIME_FORMAT);
		
		Calendar currentTime = Calendar.getInstance();
		
		// AM_PM is set before HOUR, so the result is two in the morning today whatever the current
		// time. Formatting it with TIME_FORMAT makes it match one entry of getTimeStrings().
		currentTime.set(Calendar.AM_PM, Calendar.AM);
		currentTime.set(Calendar.HOUR, 2);
		currentTime.set(Calendar.MINUTE, 0);
		
		return timeStringDisplay.format(currentTime.getTime());
	}
	
	
	/**
	 * Gets the Scheduled Time String
	 * @return the scheduled time String
	 */
	private String getScheduledTimeString(long scheduledTime){
		
		//setting up formats
		SimpleDateFormat timeStringDisplay = new SimpleDateFormat(TIME_FORMAT);
		
		//setting up current time
		Calendar currentTime = Calendar.getInstance();
		
		// The stored start time is formatted with TIME_FORMAT, so it equals entry 0 of
		// getTimeStrings(long).
		currentTime.setTimeInMillis(scheduledTime);
		
		return timeStringDisplay.format(currentTime.getTime());
	}
	
	/**
 	 * Get the current time rounded up to the nearest 30 minute interval.
 	 * 
 	 * @return Time in millisoconds
 	 */
 	private long getCurrentTime() {
		// The current time is rounded up to the next half hour. For example, 10:10 becomes 10:30,
		// 10:00 becomes 10:30, and both 10:30 and 10:45 become 11:00. A minute value of exactly 30
		// takes the else branch. Seconds are kept.
		Calendar calendar = Calendar.getInstance();
		int minute = calendar.get(Calendar.MINUTE);
		if (minute < 30)
			calendar.add(Calendar.MINUTE, 30 - calendar.get(Calendar.MINUTE));
		else {
			// Adding an hour before zeroing the minutes carries correctly past midnight, for
			// example 23:45 becomes 00:00 of the next day.
			calendar.add(Calendar.HOUR, 1);
			calendar.set(Calendar.MINUTE, 0);
		}
		return calendar.getTime().getTime();
	}
 	
 	/**
	 * Sets end time
 	 * 
 	 */
 	private void setEndDateTimeOfDay(){
 		//setting the end date to the last second of the day
		m_EndDate.set(Calendar.HOUR_OF_DAY, 23);
		
		// Together with the hour line above, this puts the end at 23:59:59. Milliseconds are left
		// as they were.
		m_EndDate.set(Calendar.MINUTE, 59);
		
		m_EndDate.set(Calendar.SECOND, 59);
 	}


    /**
     * A panel containing the schedule date parameter input components.
     */
    private class ContentPanelAll extends ContentPanel {
 
		
		/**
		 * The serial version
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Update Model
		 */
		public boolean updateModel(boolean saved) { 
		// Validation runs in this order: date interval, then month or day selection, then the
		// on-day text, then updateScheduleSettings. Any failure shows its own message, keeps the
		// dialog open and returns through super.updateModel(false).
		ScheduleData scheduleData;
		boolean updateSuccessful = true;
		
		//verifying dates
		if(!isDateIntervalValid(null)){
			
			// Passing null means a failed commit never moves the end date automatically.
			CollectSupportDataScheduleSettings.this.setCloseOnSuccess(false);
			return super.updateModel(false);
		}
			
		for(int i = 0;i < m_TablePanel.getSelectedNodes().length; i++){
	
			//creating new Schedule Date
			scheduleData =  new ScheduleData();
			
			scheduleData.getDates();
    		
			//For the monthly schedule
    		if(m_MonthlyRadioButton.isSelected()){

    			// An all-unchecked month panel is rejected before anything is stored.
    			scheduleData.setMonthly(true);
    			
    			//if none are selected for the month
				if(!m_JanCheckBox.isSelected() && !m_FebCheckBox.isSelected() && !m_MarCheckBox.isSelected() && !m_AprCheckBox.isSelected()
						&& !m_MayCheckBox.isSelected() && !m_JunCheckBox.isSelected() && !m_JulCheckBox.isSelected()&& !m_AugCheckBox.isSelected()
						&& !m_SepCheckBox.isSelected() && !m_OctCheckBox.isSelected()&& !m_NovCheckBox.isSelected() && !m_DecCheckBox.isSelected()){
					
					MessagePanel dateInvalidMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_NO_MONTH_SELECTED_TITLE"), Resource.getString("COLLECT_SUPPORT_DATA_NO_MONTH_SELECTED"), 4, DialogPanel.ButtonOption.OK);

					dateInvalidMessage.showDialog(CollectSupportDataScheduleSettings.this, true);
					
					CollectSupportDataScheduleSettings.this.setCloseOnSuccess(false);
					return super.updateModel(false);
				}
    		
				
				//validating on day selection
				if(m_OnDayRadioButton.isSelected()){
					
					try{
						
						scheduleData.setOnday(true);
						
						// This throws on text it cannot accept, which the catch turns into an
						// error message. Element 0 of the result carries the last-day-of-month
						// flag.
						boolean[] tempDays = CollectSupportDataUtils.validateOnDayEntries(m_OnDayTextField.getText());
						
						scheduleData.setDates(tempDays);
						
						// The last-day flag is copied out of element 0, so the saved schedule and
						// the restored text agree.
						scheduleData.setLastDayOfMonth(tempDays[0]);
						
					}catch(Exception e){
						
						MessagePanel dateInvalidMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_ON_DAY_INVALID_ENTRY"), Resource.getString("COLLECT_SUPPORT_DATA_ON_DAY_ENTRY_ERROR"), 4, DialogPanel.ButtonOption.OK);
				
						dateInvalidMessage.showDialog(CollectSupportDataScheduleSettings.this, true);
						
						CollectSupportDataScheduleSettings.this.setCloseOnSuccess(false);
						
						return super.updateModel(false);
					}
					

				}
			}

			if(m_DailyWeeklyRadioButton.isSelected()){
	
				// An all-unchecked day panel is rejected before anything is stored.
				if(!m_SundayCheckBox.isSelected() && !m_MondayCheckBox.isSelected() && !m_TuesdayCheckBox.isSelected() 
	    				&& !m_WednesdayCheckBox.isSelected() && !m_ThursdayCheckBox.isSelected() && !m_FridayCheckBox.isSelected()
	    					&& !m_SaturdayCheckBox.isSelected()){
					
					MessagePanel dateInvalidMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_NO_DAY_SELECTED_TITLE"), Resource.getString("COLLECT_SUPPORT_DATA_NO_DAY_SELECTED"), 4, DialogPanel.ButtonOption.OK);

					dateInvalidMessage.showDialog(CollectSupportDataScheduleSettings.this, true);
					
					CollectSupportDataScheduleSettings.this.setCloseOnSuccess(false);
					return super.updateModel(false);

				}
				
			}
			
			//updates the current selected SA
			updateSuccessful = updateScheduleSettings(scheduleData);
			
			
			// On success, the schedule is stored in the caller's map and sent to the node. The
			// node must be an SADeviceNode, or the cast throws ClassCastException.
			if(!updateSuccessful){
				
				CollectSupportDataScheduleSettings.this.setCloseOnSuccess(false);
				return super.updateModel(false);
			}
			
			//setting the schedule map
			m_CSDScheduleMap.put(m_SelectedNodes[i], scheduleData);
			
			//setting the SA Collect Support Data schedule
			CollectSupportDataUtils.setCollectSupportDataSchedule(scheduleData, (SADeviceNode)m_SelectedNodes[i]);
			
			
		}
		   	
    	//updates the Scheduler Table text depending on the current schedules
    	m_TablePanel.reLoadData();

    	//updating the button Layouts
    	m_DialogPanel.enableDisableButtons();
    	
    	// Automatic close on success is turned off, because the panel closes itself through
    	// fireCloseRequested just below.
    	CollectSupportDataScheduleSettings.this.setCloseOnSuccess(false);
    	
    	//popup indicating that the schedule has been successfully created
		MessagePanel scheduleCreatedMessage = new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_CREATE_SCHEDULE_TITLE"), Resource.getString("COLLECT_SUPPORT_DATA_CREATE_SCHEDULE_TEXT"), 3, DialogPanel.ButtonOption.OK);


		// The settings dialog closes before the success message appears. That message is therefore
		// shown over m_Parent instead of this dialog.
		m_SchedulerPanel.fireCloseRequested();

		scheduleCreatedMessage.showDialog(m_Parent,true);
		
		scheduleCreatedMessage.addDialogPanelListener(new DialogPanelListener() {
			
			public void panelClosed(DialogPanelEvent e) {
			
				
			}
		});

	
    	// updateSuccessful is always true at this point, because every failure has already
    	// returned.
    	return super.updateModel(updateSuccessful);
		}
    	
	}

 }
