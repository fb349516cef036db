/*
 * Builds a modal OK/Cancel dialog where the user picks which storage arrays take part in automatic
 * support data collection and where the collected data is stored. The constructor creates the
 * array table panel and the lower location panel. It lays them out under a note and a help
 * hyperlink, and installs ApplyScheduleTask as the commit action run in the background when OK is
 * pressed. The task writes the chosen folder and each row's enabled flag through
 * CollectSupportDataUtils, and its done method closes the dialog only when the folder is valid.
 * Validity changes reported by the lower panel are forwarded to the content panel.
 */
package zaltevo.dmv;

import zaltevo.dmv.internal.SADeviceNode;
import zaltevo.shared.CollectSupportDataUtils;
import zaltevo.v1084api04.shared.HyperlinkButton;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.ContentPanel;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.shared.wizard.ParentModalDialogV2;

import java.awt.Window;

import javax.help.HelpBroker;
import javax.swing.GroupLayout;
import javax.swing.JLabel;

/**
** Class that represents the scheduler dialog.
**/
@SuppressWarnings("serial")
public class AutoSupportDataCollectionDialog extends ParentModalDialogV2
{
  //-- Static Fields --------------------------------------------------
  private static final int TWO_PIXELS = 2;

  //-- Instance Fields ------------------------------------------------

  private AutoCollectionLowerPanel m_AutoCollectionLowerPanel;
  private HelpBroker m_HelpBroker;
  /**
   * Holds every component of the dialog; its subclass lets the lower panel's listener in
   * createLowerPanel reach setDataValid.
   */
  private ContentPanelAll m_AllPanel = new ContentPanelAll();
  /**
   * Devices given at construction; only the first element is read, to preselect its row in the
   * table.
   */
  private DeviceNode                          []m_SelectedArrays;
  private DeviceModel                         m_DeviceModel;
  private DeviceNode                          m_DeviceNode;
  private AutoSupportSATablePanel             m_AutoSupportSATablePanel;
  private JLabel                              m_AutoSupportNote = new JLabel();
  private HyperlinkButton                     m_AutoSupportHyperlink;

  public AutoSupportDataCollectionDialog(Window parent, DeviceModel domainModel, DeviceNode systemRoot, DeviceNode[] initialDiagnosticsDevices, HelpBroker helpBroker )
  {
    super( parent, DialogPanel.ButtonOption.OK_CANCEL, null);

    m_DeviceModel = domainModel;
    m_DeviceNode = systemRoot;
    m_SelectedArrays = initialDiagnosticsDevices;

    GroupLayout                                 layout = new GroupLayout(m_AllPanel);

    m_HelpBroker = helpBroker; // may be null
    addHelpButton( m_HelpBroker );

    m_AllPanel.setHelpString( "collect_support_bundle" );

    m_AutoSupportHyperlink = new HyperlinkButton();
    m_AutoSupportHyperlink.setText(new String(Resource.getString("SCHEDULER_AUTO_COLLECT_HYPERLINK")));


    // Help keys are bound only when a broker was given, and the hyperlink opens a different help
    // topic from the F1 key.
    if( m_HelpBroker != null )
    {
      // Press F1 to display help
      m_HelpBroker.enableHelpKey(this, Resource.getString("collect_support_bundle"), null);
      m_HelpBroker.enableHelpOnButton(m_AutoSupportHyperlink, "fa_support_data", null);
    }

    m_AutoSupportNote.setText(new String(Resource.getString("SCHEDULER_AUTO_COLLECT_NOTE")));

    // Both panels must exist before the layout below refers to them, and the table panel reads
    // m_DeviceModel and m_DeviceNode, which are set above.
    createSAPanel();
    createLowerPanel();
    setTitle( Resource.getString("SUPPORT_BUNDLE_SCHEDULE_TITLE"));
    m_AllPanel.setLayout(layout);
    // Horizontally, the note, hyperlink and table share a column inset by two pixels on each side,
    // while the lower panel spans the full width; the hyperlink is held at its preferred size.
    layout.setHorizontalGroup(layout.createParallelGroup()
                              .addGroup(layout.createSequentialGroup()
                                        .addGap(TWO_PIXELS)
                                        .addGroup(layout.createParallelGroup()
                                                  .addComponent(m_AutoSupportNote)
                                                  .addComponent(m_AutoSupportHyperlink, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE)
                                                  .addComponent(m_AutoSupportSATablePanel))
                                        .addGap(TWO_PIXELS))
                              .addGroup(layout.createSequentialGroup()
                                        .addComponent(m_AutoCollectionLowerPanel)));

    // Vertically the components stack top to bottom with 18-pixel gaps, and the parallel group
    // gives the table row a height of at least 12 pixels.
    layout.setVerticalGroup(layout.createSequentialGroup()
                            .addComponent(m_AutoSupportNote)
                            .addGap(18)
                            .addComponent(m_AutoSupportHyperlink)
                            .addGap(18)
                            .addGroup(layout.createParallelGroup()
                                      .addGap(12)
                                      .addComponent(m_AutoSupportSATablePanel))
                            .addGap(18)
                            .addComponent(m_AutoCollectionLowerPanel));



    setContentPanel(m_AllPanel);

    // The task is wrapped as a busy background task owned by this dialog, so doTask runs away from
    // the event thread when the user commits.
    setCommitTaskAction(TaskFactory.createBackgroundBusyTask(new ApplyScheduleTask(), AutoSupportDataCollectionDialog.this));

    // Preselection runs after the table exists and uses the domain node of the first device only.
    if (m_SelectedArrays != null && m_SelectedArrays[0] != null)
    {
      m_AutoSupportSATablePanel.setSelectedNode(m_SelectedArrays[0].getDomainNode());
    }
  }

  /**
   * Saves the dialog's choices: doTask stores the folder and the per-array flags, then done
   * decides whether the dialog closes.
   */
  private class ApplyScheduleTask extends AbstractTask<Void>
  {
    protected Void doTask( boolean isScripting, boolean bIgnored ) throws Exception
    {
      // Fetching the rows refreshes the model's snapshot, so index i here matches index i of
      // getAllEnabledSchedule below, since both follow the model's row order.
      Object[] singleRowVector = m_AutoSupportSATablePanel.getAutoSupportSATableModel().getAutoSupportTableData();
      String currentPath = m_AutoCollectionLowerPanel.getCurrentPath();
      // When the chosen path is the default folder it is created here, before the validity check
      // below; other paths are not created.
      if (currentPath.equals(CollectSupportDataUtils.getAutoSupportDataCollectionDefaultPath())) new java.io.File(currentPath).mkdirs();
      // On an invalid folder nothing is saved: the user sees an error, the dialog is told not to
      // close on success, and the task returns early.
      if (!m_AutoCollectionLowerPanel.isAlternateLocationValid())
      {
        new MessagePanel(Resource.getString("COLLECT_SUPPORT_DATA_INVALID_FOLDER_TITLE"),
                         Resource.getString("COLLECT_SUPPORT_DATA_INVALID_FOLDER_ERROR"),
                         4, DialogPanel.ButtonOption.OK).showDialog(AutoSupportDataCollectionDialog.this, true);
        AutoSupportDataCollectionDialog.this.setCloseOnSuccess(false);
        return null;
      }
      // The folder is stored before any array flag, and each row then gets the flag at its own
      // index.
      CollectSupportDataUtils.setAutoSupportDataCollectionFilePath(currentPath, m_DeviceModel.getNodeProvider());
      for(int i=0;i<singleRowVector.length;i++)
      {
         CollectSupportDataUtils.setAutoSupportDataCollectionSAEnabledValue
            (((SADeviceNode)
              ((DeviceTableModel.DeviceTableModelEntry)singleRowVector[i]).getDomainNode()),
             m_AutoSupportSATablePanel.getAutoSupportSATableModel().getAllEnabledSchedule()[i]);
      }
      return null;
    }

    /**
     * Checks the folder again, so an invalid choice leaves the dialog open for correction;
     * otherwise the dialog is hidden and closed.
     */
    public void done()
    {
      if(m_AutoCollectionLowerPanel.isAlternateLocationValid())
      {
         AutoSupportDataCollectionDialog.this.setVisible(false);
         AutoSupportDataCollectionDialog.this.close();
      }
    }
  }
  //
  // Special subclass that provide accessors to the otherwise
  // protected methods in the parent class
  private class ContentPanelAll extends ContentPanel
  {
    /**
     * Only calls the parent version, which makes setDataValid callable from the enclosing dialog's
     * listener.
     */
    protected void setDataValid( boolean isValid )
    {
      super.setDataValid( isValid );
    }
  }

  //--------------------------------------------------------------
  // Method to create the SATable Panel
  //-------------------------------------------------------------
  private void createSAPanel()
  {
    m_AutoSupportSATablePanel = new AutoSupportSATablePanel(Resource.getString("SCHEDULER_ARRAY_SELECTION_LABEL"),
                                                            Resource.getChar("SCHEDULER_ARRAY_SELECTION_LABEL_MNEMONIC"),
                                                            this.m_DeviceModel, this.m_DeviceNode);
     // Escape pressed while the table has focus hides this dialog.
     m_AutoSupportSATablePanel.addEscapeListener(this);
  }
  //------------------------------------------------------------------
  // Method to create the lower panel
  //-----------------------------------------------------------------
  private void createLowerPanel()
  {
     // The lower panel gets this dialog as its parent, and its validity events set the content
     // panel's valid state.
     m_AutoCollectionLowerPanel = new AutoCollectionLowerPanel(this);
     m_AutoCollectionLowerPanel.setAutoCollectionListener(new AutoCollectionLowerPanel.AutoCollectionListener()
     {
        @Override
        public void validityChanged( boolean isValid )
        {
          m_AllPanel.setDataValid( isValid );
        }
     });
  }
}

/* ----------------------------- <END> ----------------------------- */
