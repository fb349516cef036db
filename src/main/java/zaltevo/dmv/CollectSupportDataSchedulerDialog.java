package zaltevo.dmv;

import zaltevo.dmv.internal.DomainNode;
import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.v1084api04.shared.HyperlinkButton;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanelEvent;
import zaltevo.v1084api04.shared.wizard.DialogPanelListener;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.shared.wizard.ParentModalDialogV2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;

import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The scheduling dialog for the Collect Support Data feature. This
 * dialog allows the user to define a schedule for collecting the
 * support data automatically on some interval. The dialog contains a
 * help hyperlink button at the top, a table panel with task buttons,
 * and a lower panel. The table lists the arrays and their schedules,
 * and the buttons allow the user to create a schedule, remove a schedule,
 * resume a suspended schedule, and suspend a schedule. The lower panel
 * allows the user to enter a default collection point for the auto-scheduled
 * support bundles. The hyperlink button displays context-sensitive help.
 * <P>
 * @see CollectSupportDataScheduleSettings
 */
public class CollectSupportDataSchedulerDialog extends ParentModalDialogV2
{
// Constants
    private final static int BUTTON_WIDTH = 104;
    /**
     * Used for the small indent before the table and the tasks label, so they line up with the
     * hyperlink and the buttons.
     */
    private final static int TW0_PIXELS = 2;                    // used for centering components
    private final static int PANEL_SPACER = 113;
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    /**
     * Read once at class load. The default scheduled folder that ApplyScheduleTask may create is
     * built from this value.
     */
    private static final String DATA_DIRECTORY = System.getProperty("zaltevo.datadir");

// Components
    private CollectSupportDataSchedulerLowerPanel  m_SchedulerLowerPanel;
    private CollectSupportDataSchedulerSATablePanel m_TablePanel = null;
    private DeviceNode[] m_SelectedArrays;
    private HyperlinkButton  m_WhichSupportDataHyperlink;
    private ContentPanelAll m_AllPanel = new ContentPanelAll();
    private JLabel m_ScheduleTasksLabel = new JLabel();
    private JButton m_CreateButton = new JButton();
    private JButton m_SuspendButton = new JButton();
    private JButton m_ResumeButton  = new JButton();
    private JButton m_RemoveButton  = new JButton();
    private HelpBroker m_HelpBroker;
    private HashMap<DomainNode, ScheduleData> m_CSDScheduleMap = new HashMap<DomainNode, ScheduleData>();


    /**
     * Constructor
     */
    public CollectSupportDataSchedulerDialog(Window     parentWindow,
                                             DeviceModel   parentModel,
                                             DeviceNode    activeNode,
                                             DeviceNode [] selectedNodes,
                                             HelpBroker helpBroker)
    {
    	// OK commits through the task set at the end of the constructor; Cancel closes without
    	// storing the path.
    	super(parentWindow, DialogPanel.ButtonOption.OK_CANCEL,  null);
    	GroupLayout layout = new GroupLayout(m_AllPanel);
        m_SelectedArrays = selectedNodes;
        m_HelpBroker = helpBroker;

        // The help button is added whether or not a broker was given, but the help key and
        // hyperlink help are only wired when the broker is non-null.
        addHelpButton(m_HelpBroker);

        m_AllPanel.setHelpString("casd_sched");
        m_WhichSupportDataHyperlink = new HyperlinkButton();
        m_WhichSupportDataHyperlink.setText (
            new String(Resource.getString("SCHEDULER_AUTO_COLLECT_HYPERLINK")));
        if (m_HelpBroker != null)
        {
            m_HelpBroker.enableHelpKey(this, Resource.getString("casd_sched"), null);
            m_HelpBroker.enableHelpOnButton(
            		m_WhichSupportDataHyperlink, "fa_support_data", null);
        }

        // Upper section contains a table, which lists the arrays, and the
        // schedule for support bundle collection
        createUpperHyperlinkAndButtons ();
        // lower section contains a panel that specifies a directory to hold the
        // auto-collected support data.
        createLowerPanel();

        // This fills m_CSDScheduleMap before the panel is built. It must run before
        // enableDisableButtons, which reads both the panel and the map.
        m_TablePanel = createTablePanel(parentModel, activeNode);
        m_TablePanel.addListSelectionListener(
            new ListSelectionListener()
            {
                public void valueChanged(ListSelectionEvent event)
                {
                	enableDisableButtons();
                }
            }
        );

        setTitle(Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_TITLE"));

        m_AllPanel.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup()
	                .addGroup(layout.createSequentialGroup()
	                    .addComponent(m_WhichSupportDataHyperlink, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE))
	                .addGroup(layout.createSequentialGroup()
	                		.addGap(TW0_PIXELS)
	                    .addGroup(layout.createParallelGroup()
	                        .addComponent(m_TablePanel))
	                        .addGroup(layout.createSequentialGroup()
	                        		.addGap(12)
	                        .addGroup(layout.createParallelGroup()
	                        	.addGroup(layout.createSequentialGroup()
	                        		.addGap(TW0_PIXELS)
	                        		.addComponent(m_ScheduleTasksLabel))
	                        	.addComponent(m_CreateButton, GroupLayout.PREFERRED_SIZE, BUTTON_WIDTH, GroupLayout.PREFERRED_SIZE)
	                   	        .addComponent(m_SuspendButton, GroupLayout.PREFERRED_SIZE, BUTTON_WIDTH, GroupLayout.PREFERRED_SIZE)
	                   	        .addComponent(m_ResumeButton, GroupLayout.PREFERRED_SIZE, BUTTON_WIDTH, GroupLayout.PREFERRED_SIZE)
	                   	        .addComponent(m_RemoveButton, GroupLayout.PREFERRED_SIZE, BUTTON_WIDTH, GroupLayout.PREFERRED_SIZE))))
	                .addGroup(layout.createSequentialGroup()
	                    .addComponent(m_SchedulerLowerPanel)
	                    .addGap(PANEL_SPACER))
	        );
        // Vertically, the table sits beside the label-and-button column. There is 4 pixels under
        // the label and 3 pixels between buttons.
        layout.setVerticalGroup(layout.createSequentialGroup()
                .addComponent(m_WhichSupportDataHyperlink)
                .addGap(12)
                .addGroup(layout.createParallelGroup()
                	.addComponent(m_TablePanel)
                	.addGroup(layout.createSequentialGroup()
                    .addComponent(m_ScheduleTasksLabel)
                    .addGap(4)
                    .addComponent(m_CreateButton)
                    .addGap(3)
                    .addComponent(m_SuspendButton)
                    .addGap(3)
                    .addComponent(m_ResumeButton)
                    .addGap(3)
                    .addComponent(m_RemoveButton)))
                .addGap(12)
                .addComponent(m_SchedulerLowerPanel)
        );

        setContentPanel(m_AllPanel);

        // if the user had selected an array prior to launching this dialog,
        // set the table panel's selection to match the selection of the
        // array within the array tree
        if (m_SelectedArrays != null && m_SelectedArrays[0] != null)
        {
            m_TablePanel.setSelectedNode(m_SelectedArrays[0].getDomainNode());
        }

        // Sets the initial button state after the preselection, so a preselected scheduled array
        // starts with the matching buttons enabled.
        enableDisableButtons();

        // create and hand task off to OK button (this task stores the collection path)
        setCommitTaskAction(
            TaskFactory.createBackgroundBusyTask(new ApplyScheduleTask(), this)
        );
    }

    /**
     * Creates the table (panel) component listing the arrays together
     * with any schedules for automatically collecting support data.
     */
    private CollectSupportDataSchedulerSATablePanel createTablePanel(DeviceModel parentModel,
                                                                     DeviceNode activeNode)
    {
        // Only SADeviceNode entries are queried. An array with no schedule gets no map entry, so
        // elsewhere a missing key means no schedule.
        CollectSupportDataSchedulerSATablePanel returnPanel;
        DomainNode[] nodes = parentModel.getNodeProvider().getNodes();
        ScheduleData csdSchedule = new ScheduleData();

        for (int i = 0; i < nodes.length; i++)
        {
            if (nodes[i] instanceof SADeviceNode)
            {
                csdSchedule = CollectSupportDataUtils.getCollectSupportDataSchedule(
                    (SADeviceNode) nodes[i]
                );
                if (csdSchedule != null)
                {
                    m_CSDScheduleMap.put(nodes[i], csdSchedule);
                }
            }
        }
        returnPanel = new CollectSupportDataSchedulerSATablePanel(
            parentModel, activeNode, m_CSDScheduleMap
        );
        return (returnPanel);
    }

    /**
     * Enables and disables the various buttons (Create, Suspend, Resume, Remove)
     * as appropriate, depending on which tasks are selected in the table. The order
     * of checking is as follows:
     *
     * 1) None selected: Create - disabled, Suspend - disabled, Resume - disabled, Remove - disabled
     * 2) If a selected array has no schedule, then     Create - enabled, Suspend, Resume, Remove - disabled
     * 3) If a scheduled task is running, then          Resume - disabled
     * 4) If a scheduled task is suspended, then        Suspend - disabled
     */
    protected void enableDisableButtons()
    {
        // set up common conditions
        boolean selectedTaskExists;
        // Definitely assigned before use, because the else branch always leaves the loop with
        // break.
        boolean taskSuspended;

    	// Starts with everything enabled, then each selected array can only disable buttons.
    	m_CreateButton.setEnabled (true);
    	m_SuspendButton.setEnabled(true);
    	m_ResumeButton.setEnabled (true);
    	m_RemoveButton.setEnabled (true);

        // one or more of the tasks are selected
        if (m_TablePanel.getSelectedNodes().length >= 1)
        {
            for (int i = 0; i < m_TablePanel.getSelectedNodes().length; i++)
            {
                // A missing map entry is the only test for "no schedule"; the schedule content is
                // not checked.
                selectedTaskExists = (m_CSDScheduleMap.get(m_TablePanel.getSelectedNodes()[i]) != null) ? true : false;
                if (selectedTaskExists)
                {
                   taskSuspended = m_CSDScheduleMap.get(m_TablePanel.getSelectedNodes()[i]).isSuspend();
                }
                else
                {
                   m_SuspendButton.setEnabled(false);
                   m_ResumeButton.setEnabled(false);
                   m_RemoveButton.setEnabled(false);
                   break;
                }

                if (taskSuspended)
                    m_SuspendButton.setEnabled(false);
                else
                    m_ResumeButton.setEnabled(false);
            }
        }
        // none of the tasks are selected
        else
        {
            m_CreateButton.setEnabled (false);
            m_SuspendButton.setEnabled(false);
            m_ResumeButton.setEnabled (false);
            m_RemoveButton.setEnabled (false);
       }
    }

    /**
     * Creates the lower panel portion of the dialog that
     * displays the default path for collecting scheduled
     * support data to.
     * <P>
     * This lower panel is responsible for telling the dialog
     * whether or not the user has entered valid data.
     * <P>
     * @see ContentPanelAll#setDataValid
     */
    private void createLowerPanel()
    {
        // The listener forwards the lower panel's path validity to the content panel. setDataValid
        // is protected in ContentPanel, so ContentPanelAll redeclares it to make it callable from
        // this dialog.
        m_SchedulerLowerPanel = new CollectSupportDataSchedulerLowerPanel(this);
        m_SchedulerLowerPanel.setAutoCollectionListener(
            new AutoCollectionLowerPanel.AutoCollectionListener()
            {
                public void validityChanged(boolean valid)
                {
                    m_AllPanel.setDataValid(valid);
                }
            }
        );
    }

    /**
     * Sets up the label and the buttons to control the schedule
     * task (i.e. Create, Suspend/Resume, Remove) which reside above the lower
     * panel.
     * @see RadioButtonListener#actionPerformed
     */
    private void createUpperHyperlinkAndButtons ()
    {
        // One listener instance serves all four buttons and tells them apart by event source.
        RadioButtonListener radioButtonListener = new RadioButtonListener();

        m_ScheduleTasksLabel.setText(
          Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULE_TASKS")
        );
        m_CreateButton.setText(
          Resource.getString("COLLECT_SUPPORT_DATA_CREATE_BUTTON")
        );
        m_CreateButton.setMnemonic(
          Resource.getChar("COLLECT_SUPPORT_DATA_CREATE_BUTTON_MNEMONIC")
        );
        m_CreateButton.addActionListener (radioButtonListener);

        m_SuspendButton.setText(
          Resource.getString("COLLECT_SUPPORT_DATA_SUSPEND_BUTTON")
        );
        m_SuspendButton.setMnemonic(
          Resource.getChar("COLLECT_SUPPORT_DATA_SUSPEND_BUTTON_MNEMONIC")
        );
        m_SuspendButton.addActionListener (radioButtonListener);

        m_ResumeButton.setText (
          Resource.getString("COLLECT_SUPPORT_DATA_RESUME_BUTTON")
        );
        m_ResumeButton.setMnemonic(
          Resource.getChar("COLLECT_SUPPORT_DATA_RESUME_BUTTON_MNEMONIC")
        );
        m_ResumeButton.addActionListener (radioButtonListener);

        m_RemoveButton.setText(
          Resource.getString("COLLECT_SUPPORT_DATA_REMOVE_BUTTON")
        );
        m_RemoveButton.setMnemonic(
          Resource.getChar("COLLECT_SUPPORT_DATA_REMOVE_BUTTON_MNEMONIC")
        );
        m_RemoveButton.addActionListener (radioButtonListener);
    }

    /**
     * This inner class handles button events on the four
     * buttons provided by this dialog: Create, Suspend, Resume, and Remove.
     * <p>
     * For "Create", this launches a dialog that prompts for details
     * about when the support bundle should be collected.
     * <p>
     * For "Suspend", this inactivates a schedule.
     * <p>
     * For "Resume", this reactivates a schedule that was suspended.
     * <p>
     * For "Remove", this removes a schedule from the selected arrays.
     * <p>
     * @see CollectSupportDataScheduleSettings
     */
    private class RadioButtonListener implements ActionListener
    {
        /**
         * Handles a click on one of the four task buttons.
         * <P>
         * @param   event   the event to be processed
         */
        public void actionPerformed(ActionEvent event)
        {
            DomainNode[] selectedNodes;
            Object source = event.getSource();

            // launch schedule dialog to prompt user for schedule stuff
            if (source == m_CreateButton)
            {
                // The settings dialog receives the shared map, so schedules it records there are
                // seen by enableDisableButtons.
                selectedNodes = m_TablePanel.getSelectedNodes();
                CollectSupportDataScheduleSettings csdSettingDlg =
                    new CollectSupportDataScheduleSettings(CollectSupportDataSchedulerDialog.this, 
                                                           selectedNodes, m_CSDScheduleMap,
                                                           CollectSupportDataSchedulerDialog.this, 
                                                           m_HelpBroker);
                csdSettingDlg.setVisible(true);
            }
            // suspend task
            else if (source == m_SuspendButton)
            {
                MessagePanel suspendScheduleAlert = new MessagePanel(
                    Resource.getString("COLLECT_SUPPORT_DATA_SUSPEND_SCHEDULE_TITLE"),
                    Resource.getString("COLLECT_SUPPORT_DATA_SUSPEND_SCHEDULE_TEXT"),
                    2, DialogPanel.ButtonOption.YES_NO
                );
                // Suspend and Remove ask first and act only on a Yes answer. Resume below acts at
                // once and then only informs.
                suspendScheduleAlert.showDialog(CollectSupportDataSchedulerDialog.this, true);
                suspendScheduleAlert.addDialogPanelListener(
                    new DialogPanelListener()
                    {
                        public void panelClosed(DialogPanelEvent event)
                        {
                            String result = ((MessagePanel) event.getSource()).getResponse();

                            // user decided to "Yes" with suspending the schedule
                            if (result.equals(MessagePanel.YES_LABEL))
                            {
                                // Order matters: store the change, reload the table, then
                                // recompute the buttons. Focus then goes to Resume, which the
                                // suspended state has just enabled.
                                suspendStorageArray(true);
                                m_TablePanel.reLoadData();
                                enableDisableButtons();
                                m_ResumeButton.requestFocus();
                            }
                        }
                    }
                );
            }
            // resume task
            else if (source == m_ResumeButton)
            {
                // Valid only because Resume is enabled solely when every selected array has a
                // schedule.
                suspendStorageArray(false);
                m_TablePanel.reLoadData();
                enableDisableButtons();
                m_CreateButton.requestFocus();

                MessagePanel resumeScheduleAlert = new MessagePanel(
                    Resource.getString("COLLECT_SUPPORT_DATA_RESUME_SCHEDULE_TITLE"),
                    Resource.getString("COLLECT_SUPPORT_DATA_RESUME_SCHEDULE_TEXT"),
                    3, DialogPanel.ButtonOption.OK
                );
                resumeScheduleAlert.showDialog(CollectSupportDataSchedulerDialog.this, true);
            }
            // remove task
            else if (source == m_RemoveButton)
            {
                MessagePanel removeScheduleAlert = new MessagePanel(
                    Resource.getString("COLLECT_SUPPORT_DATA_REMOVE_SCHEDULE_TITLE"),
                    Resource.getString("COLLECT_SUPPORT_DATA_REMOVE_SCHEDULE_TEXT"),
                    2, DialogPanel.ButtonOption.YES_NO
                );
                removeScheduleAlert.showDialog(CollectSupportDataSchedulerDialog.this, true);
                removeScheduleAlert.addDialogPanelListener(
                    new DialogPanelListener()
                    {
                        public void panelClosed(DialogPanelEvent event)
                        {
                            String result = ((MessagePanel) event.getSource()).getResponse();

                            // user decided to "Yes" with removing the schedule
                            if (result.equals(MessagePanel.YES_LABEL))
                            {
                                removeStorageArray();
                                m_TablePanel.reLoadData();
                                enableDisableButtons();
                                m_CreateButton.requestFocus();
                            }
                        }
                    }
                );
            }
            // whatever happens, update button enabling/disabling
            enableDisableButtons();
        }
    }

    /**
     * Suspends (or resumes) the collection of support bundles on the
     * selected arrays by updating each array's schedule and storing it.
     * <P>
     * @param   suspendYN   true: Suspend; false: Resume
     */
    private void suspendStorageArray(boolean suspendYN)
    {
        // Every selected node is assumed to have a map entry and to be an SADeviceNode.
        // enableDisableButtons only enables Suspend and Resume when every selection has an entry.
        DomainNode[] selectedNodes = m_TablePanel.getSelectedNodes();
        for (int i = 0; i < selectedNodes.length; i++)
        {
            // modify the schedule to suspend the array or resume the array
            m_CSDScheduleMap.get(selectedNodes[i]).setSuspend(suspendYN);

            CollectSupportDataUtils.setCollectSupportDataSchedule(
                m_CSDScheduleMap.get(selectedNodes[i]),
                (SADeviceNode) selectedNodes[i]
            );
        }
    }

    /**
     * Removes the scheduled support bundle collection of the selected
     * arrays, after the user has confirmed the removal.
     */
    private void removeStorageArray()
    {
        DomainNode[] selectedNodes = m_TablePanel.getSelectedNodes();
        for (int i = 0; i < selectedNodes.length; i++)
        {
            // The stored schedule is removed first, then the map entry. An array removed from the
            // map counts as unscheduled, so only Create stays enabled for it.
            CollectSupportDataUtils.removeCollectSupportDataSchedule(
                (SADeviceNode) selectedNodes[i]
            );
            // clean up hashmap bookkeeping
            m_CSDScheduleMap.remove(selectedNodes[i]);
        }
    }

    /**
    * Returns the table panel.
    */
    protected CollectSupportDataSchedulerSATablePanel getTablePanel()
    {
        return (m_TablePanel);
    }

    /**
     * Task that stores the collection path. It first creates the default
     * scheduled directory if that path was chosen and doesn't exist, then
     * checks that the path is valid. If the path is not valid, the location
     * is not used.
     */
    private class ApplyScheduleTask extends AbstractTask<Void>
    {
        protected Void doTask(boolean cancelOK, boolean retainData) throws Exception
        {
            // check the a) validity of the path, and b) that it exists. If both of
            // these pass, then write it and finish up. If not, display graceful
            // message and return to the location.
            String alternateScheduledPath = m_SchedulerLowerPanel.getCurrentPath();
            File alternateDirectory = new File(alternateScheduledPath);

            try
            {
            	// compareTo == 0 is an exact, case-sensitive string match. Only the default
            	// data-directory/monitor/scheduled path is ever auto-created; a user-chosen folder
            	// is never created here.
            	if (alternateScheduledPath.compareTo(DATA_DIRECTORY + FILE_SEPARATOR +
                    	 Resource.getString("COLLECT_SUPPORT_DATA_DEFAULT_MONITOR") +
                    	 FILE_SEPARATOR +
                    	 Resource.getString("COLLECT_SUPPORT_DATA_DEFAULT_SCHEDULED")) == 0)
            	{
            		// File.mkdir creates only the last folder, so the parent folders must already
            		// exist.
            		if (!alternateDirectory.exists())
                		alternateDirectory.mkdirs();
            	}
            }
            catch (Exception exc)
            {
            	// if cannot create directory, skip and continue
            }

            // Creation failures are ignored above because this validity check is what decides
            // whether the path is used.
            if (!m_SchedulerLowerPanel.isAlternateLocationValid())
            {
                new MessagePanel(
                    Resource.getString("COLLECT_SUPPORT_DATA_INVALID_FOLDER_TITLE"),
                    Resource.getString("COLLECT_SUPPORT_DATA_INVALID_FOLDER_ERROR"),
                    4,
                    DialogPanel.ButtonOption.OK
                ).showDialog(CollectSupportDataSchedulerDialog.this, true);

                // Keeps the dialog open so the user can correct the folder. The path is not
                // stored.
                CollectSupportDataSchedulerDialog.this.setCloseOnSuccess(false);
                return null;
            }
            else
            {
                CollectSupportDataUtils.setCollectSupportDataSchedulePath(alternateScheduledPath);
            }
            return null;
        }

        public void done()
        {
            // The same validity check as doTask, so the dialog closes only when the path was
            // stored.
            if (m_SchedulerLowerPanel.isAlternateLocationValid())
            {
                CollectSupportDataSchedulerDialog.this.setVisible(false);
                CollectSupportDataSchedulerDialog.this.close();
            }
        }
    }

    /**
     * Overridden version of the ContentPanel that lets the containing
     * CollectSupportDataSchedulerDialog set the validity of its data.
     * <P>
     * @see #setDataValid
     */
    private class ContentPanelAll extends ContentPanel
    {
        /**
         * Sets a flag in the window panel that tracks the validity of
         * the dialog.
         */
        protected void setDataValid(boolean valid)
        {
            super.setDataValid(valid);
        }
    }

    /**
     * The lower panel contained with the Schedule panel of the
     * schedule dialog.
     * @see AutoCollectionLowerPanel
     */
    private class CollectSupportDataSchedulerLowerPanel extends AutoCollectionLowerPanel
    {
        /**
         * Constructor
         */
        public CollectSupportDataSchedulerLowerPanel(Window parentWindow)
        {
            super(parentWindow);
        }

        /**
         * Returns the stored collection path.
         * @return String containing the stored path. It is possible for this
         * to be a null string, if a valid path is not found.
         */
        protected java.lang.String getPreferenceStorePath()
        {
            // May return null when no valid path has been stored.
            return CollectSupportDataUtils.getCollectSupportDataSchedulePath();
        }

        /**
         * Retrieves the filename pattern that collected
         * support bundles should be stored as.
         * @return String containing the naming convention for the
         * auto-collected support bundles.
         */
        protected java.lang.String getFilenamePattern()
        {
            return Resource.getString("COLLECT_SUPPORT_DATA_SCHEDULER_DEFAULT_FILENAME");
        }

        /**
         * Returns a default path for storing auto-collected support bundles
         * in.
         * @return String containing the default path.
         */
        protected String getDefaultPath()
        {
            return CollectSupportDataUtils.getSchedulerDefaultPath();
        }

        /**
         * Creates the titled border object for the lower (panel) portion
         * of dialog.
         */
        protected void setBorder()
        {
            // An etched line wrapped in a left-justified title, in the label font and black.
            TitledBorder lineBorder = new
                 TitledBorder(BorderFactory.createEtchedBorder());
            this.setBorder(new TitledBorder(
            BorderFactory.createTitledBorder(
                lineBorder,
                Resource.getString("COLLECT_SUPPORT_DATA_FOLDER_LOCATION"),
                TitledBorder.LEFT,
                TitledBorder.DEFAULT_POSITION,
                (Font) UIManager.get("Label.font"),
                Color.BLACK)));
        }
    }
}
