/*
 * Opens the dialogs and wizards for actions on an asynchronous mirror group, using the parent
 * window, storage array facade and help broker given to the constructor. Most action methods read
 * the saved selection event from the base class. Each of those methods stops with a warning trace
 * unless the selection type is 36, and otherwise shows a dialog built around the selected group.
 * Creating a group instead checks that a compatible remote array exists. Deleting a group and
 * updating remote IP addresses may show a message panel in place of the dialog. Completing a group
 * with exactly one incomplete member loads volume candidates on a background task and then opens a
 * wizard.
 */
package zaltevo.v1084api04.sam.main;

import zaltevo.shared.AbstractActionMenuHandler;
import zaltevo.shared.DeviceCoupler;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.sam.jal.AsyncMirrorGroupIncompleteMemberInfo;
import zaltevo.v1084api04.sam.jal.AsyncMirrorGroupInfo;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.VolumeCandidateInfo;
import zaltevo.v1084api04.sam.util.SamUtilities;
import zaltevo.v1084api04.sam.util.SelectionEvent;
import zaltevo.v1084api04.sam.volume.RepositoryUtils;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorGroupChangeSyncSettingsDialog;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorGroupDeleteDialog;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorGroupManualSyncDialog;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorGroupResumeDialog;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorGroupRoleChangeDialog;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorGroupSuspendDialog;
import zaltevo.v1084api04.sam.volume.mirror.AsyncMirrorPairCompleteDialog;
import zaltevo.v1084api04.sam.volume.mirror.CancelPendingRoleChangeDialog;
import zaltevo.v1084api04.sam.volume.mirror.CompleteAsyncMirrorGroupMemberWizard;
import zaltevo.v1084api04.sam.volume.mirror.CreateAsyncMirrorGroupWizard;
import zaltevo.v1084api04.sam.volume.mirror.RenameAsyncMirrorGroupDialog;
import zaltevo.v1084api04.sam.volume.mirror.TestCommunicationLinkDialog;
import zaltevo.v1084api04.sam.volume.mirror.UpdateRemoteIPAddressesDialog;
import zaltevo.v1084api04.shared.task.AbstractTask;
import zaltevo.v1084api04.shared.task.TaskFactory;
import zaltevo.v1084api04.shared.wizard.DialogPanel;
import zaltevo.v1084api04.shared.wizard.MessagePanel;
import zaltevo.v1084api04.symbol.AsyncMirrorGroupRole;

import java.awt.Window;
import java.text.MessageFormat;
import java.util.logging.Level;

import javax.help.HelpBroker;

/**
 * Holds no selection state of its own: every action except createAsyncMirrorGroup fetches the
 * saved selection event at the moment it runs, so the result depends on what the base class last
 * saved.
 */
public class AsyncMirrorGroupMenuHandler extends AbstractActionMenuHandler {

    /**
     * Owner window passed to every dialog, wizard and message panel this handler opens.
     */
    private Window m_Parent;
    /**
     * Passed to each dialog and used for the remote array and volume candidate lookups.
     */
    private StorageArrayFacade m_Facade;
    /**
     * Passed only to the dialogs and wizards whose constructors take help: the create wizard, pair
     * complete dialog, resume dialog, both role change dialogs, test link dialog and completion
     * wizard.
     */
    private HelpBroker m_HelpBroker;
    // all the actions on a MirrorGroup
    public static final String CREATE_MIRROR_GROUP = "createAsyncMirrorGroup";
    /**
     * Each of the 13 action strings equals the name of the public method below that handles it, so
     * renaming a method means changing its constant to match.
     */
    public static final String COMPLETE_MIRROR_PAIR = "completeMirrorPair";
    public static final String SUSPEND_MIRROR_GROUP = "suspendAsyncMirrorGroup";
    public static final String RESUME_MIRROR_GROUP = "resumeAsyncMirrorGroup";
    public static final String RESYNCHRONIZE_MIRROR_GROUP = "resynchronizeAsyncMirrorGroup";
    public static final String CHANGE_ROLE_TO_PRIMARY = "changeRoleToPrimary";
    public static final String CHANGE_ROLE_TO_SECONDARY = "changeRoleToSecondary";
    public static final String CHANGE_SYNCHRONIZATION_SETTINGS = "changeSynchronizationSettings";
    public static final String TEST_COMMUNICATION_LINK = "testCommunicationLink";
    public static final String UPDATE_REMOTE_IP_ADDRESS = "updateRemoteIPAddress";
    public static final String RENAME_MIRROR_GROUP = "renameAsyncMirrorGroup";
    public static final String DELETE_MIRROR_GROUP = "deleteAsyncMirrorGroup";
    public static final String CANCEL_PENDING_ROLE_CHANGE = "cancelPendingRoleChange";

    /**
     * Several methods call Trace.getComponent(122) directly instead of using this field; they pass
     * the same component number.
     */
    private static final TraceComponent TRACE_COMPONENT = Trace.getComponent(122);

    /**
     * Only stores the three references and checks none of them, so a bad argument shows up only
     * when an action runs.
     */
    public AsyncMirrorGroupMenuHandler(final Window parent,
                                       final StorageArrayFacade facade,
                                       final HelpBroker helpBroker) {
        super();
        m_Parent = parent;
        m_Facade = facade;
        m_HelpBroker = helpBroker;
    }

    /**
     * The only action that ignores the saved selection. It first looks for a remote array with at
     * least one compatible I/O interface and opens the creation wizard only if it finds one.
     */
    public void createAsyncMirrorGroup() {
        boolean isRemoteArrayAvailable = false;

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : createAsyncMirrorGroup() is invoked");

        // If this returns an empty array, the loop below never runs, the flag stays false and the
        // failure message is shown.
        DeviceCoupler[] remoteArrays = SamUtilities.getRemoteArrayDeviceCouplers(m_Facade);

        // Find if at least one compatible device is available as remote array candidate
        for (final DeviceCoupler remoteArray : remoteArrays) {
            if (SamUtilities.getRemoteArrayCompatibleIOInterfaces(m_Facade,
                                                                  remoteArray,
                                                                  false,
                                                                  true).length > 0) {
                // One compatible remote array is enough to allow creation, so the loop stops at
                // the first match. For three arrays where only the second qualifies, the third is
                // never queried.
                isRemoteArrayAvailable = true;
                break;
            }
        }
        if (!isRemoteArrayAvailable) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler:createAsyncMirrorGroup()" +
                                    "async mirror group create pre-check failed."+
                                    "No eligible remote storage system found");
            // Shown instead of the wizard. The method returns right after the panel, so the wizard
            // is never built when the check fails.
            MessagePanel msgPanel = new MessagePanel(Resource.getString("ASYNC_MIRROR_GROUP_FAIL_MESSAGE_TITLE"),
                                                     Resource.getString("ASYNC_MIRROR_GROUP_FAIL_MESSAGE"),
                                                     4,
                                                     DialogPanel.ButtonOption.OK);
            msgPanel.showDialog(m_Parent, true);
            return;
        }

        final CreateAsyncMirrorGroupWizard wizard = new CreateAsyncMirrorGroupWizard(m_Parent,
                                                                                     m_Facade,
                                                                                     m_HelpBroker);
        wizard.setVisible(true);
    }

    public void suspendAsyncMirrorGroup() {
        // The cast requires the saved event to be a SelectionEvent, otherwise it throws
        // ClassCastException. A null saved event passes the cast but fails on the getSelectionType
        // call below.
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        // Same guard as every later action: any selection type other than 36 only logs a warning
        // and opens nothing.
        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : suspendAsyncMirrorGroup() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : suspendAsyncMirrorGroup() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        AsyncMirrorGroupSuspendDialog suspendDialog = new AsyncMirrorGroupSuspendDialog(m_Parent,
                                                                                        m_Facade,
                                                                                        amg);
        suspendDialog.setVisible(true);
    }

    /**
     * Chooses between two paths by counting the group's incomplete members. Exactly one goes
     * straight to the completion wizard; zero, or two or more, opens the pair complete dialog
     * instead.
     */
    public void completeMirrorPair() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : completeMirrorPair() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : completeMirrorPair() is invoked");

        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        AsyncMirrorGroupIncompleteMemberInfo[] incompleteMembers = amg.getAssociatedIncompleteMembers();

        // For example, a group with one incomplete member skips the selection dialog, while a
        // group with three lets the user choose in AsyncMirrorPairCompleteDialog.
        if (incompleteMembers.length == 1) {
            launchMirrorPairCompletionWizard(incompleteMembers[0]);
        } else {
            AsyncMirrorPairCompleteDialog asyncMirrorPairCompleteDialog = new AsyncMirrorPairCompleteDialog(m_Parent,
                                                                                                            m_Facade,
                                                                                                            amg,
                                                                                                            m_HelpBroker);
            asyncMirrorPairCompleteDialog.setVisible(true);

        }
    }

    public void resumeAsyncMirrorGroup() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : resumeAsyncMirrorGroup() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : resumeAsyncMirrorGroup() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // Unlike suspend, resume passes the help broker to its dialog.
        final AsyncMirrorGroupResumeDialog asyncMirrorResumeGroupDialog = new AsyncMirrorGroupResumeDialog(m_Parent,
                                                                                                           m_Facade,
                                                                                                           amg,
                                                                                                           m_HelpBroker);

        asyncMirrorResumeGroupDialog.setVisible(true);
    }

    public void resynchronizeAsyncMirrorGroup() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : resynchronizeAsyncMirrorGroup() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : resynchronizeAsyncMirrorGroup() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // Manual resynchronization runs through its own dialog; this method only gathers the
        // selected group and shows it.
        AsyncMirrorGroupManualSyncDialog asyncMirrorGroupManualSyncDialog = new AsyncMirrorGroupManualSyncDialog(m_Parent,
                                                                                                                 m_Facade,
                                                                                                                 amg);
        asyncMirrorGroupManualSyncDialog.setVisible(true);
    }

    /**
     * Identical to changeRoleToSecondary except for the role value passed: 1 here, 2 there. Both
     * use the same help key, "change_role_amg".
     */
    public void changeRoleToPrimary() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : changeRoleToPrimary() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : changeRoleToPrimary() is invoked");

        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // The dialog receives a new AsyncMirrorGroupRole(1) as the requested role, together with
        // the selected group.
        AsyncMirrorGroupRoleChangeDialog dialog = new AsyncMirrorGroupRoleChangeDialog(m_Parent,
                                                                                       m_Facade,
                                                                                       amg,
                                                                                       new AsyncMirrorGroupRole(1),
                                                                                       "change_role_amg",
                                                                                       m_HelpBroker);
        dialog.setVisible(true);
    }

    public void changeRoleToSecondary() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : changeRoleToSecondary() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : changeRoleToSecondary() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // Same dialog class as changeRoleToPrimary, built with AsyncMirrorGroupRole(2).
        AsyncMirrorGroupRoleChangeDialog dialog = new AsyncMirrorGroupRoleChangeDialog(m_Parent,
                                                                                       m_Facade,
                                                                                       amg,
                                                                                       new AsyncMirrorGroupRole(2),
                                                                                       "change_role_amg",
                                                                                       m_HelpBroker);
        dialog.setVisible(true);
    }

    public void changeSynchronizationSettings() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : changeSynchronizationSettings() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : changeSynchronizationSettings() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // No help broker is passed to this dialog.
        AsyncMirrorGroupChangeSyncSettingsDialog dialog = new AsyncMirrorGroupChangeSyncSettingsDialog(m_Parent,
                                                                                                       m_Facade,
                                                                                                       amg);
        dialog.setVisible(true);
    }

    public void testCommunicationLink() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : testCommunicationLink() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : testCommunicationLink() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // The test link dialog gets the help broker along with the selected group.
        TestCommunicationLinkDialog testCommLinkDialog = new TestCommunicationLinkDialog(m_Parent,
                                                                                         m_Facade,
                                                                                         amg,
                                                                                         m_HelpBroker);
        testCommLinkDialog.setVisible(true);
    }

    /**
     * Needs a device coupler for the group's remote array before the dialog can open. When no
     * coupler is found it shows a message naming the group instead.
     */
    public void updateRemoteIPAddress() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();
        if (selectionEvent.getSelectionType() != 36) {
            // Unlike the other guards, this warning includes the selection type, substituted into
            // the {0} placeholder from getSelectionTypeForTracing().
            TRACE_COMPONENT.println(Level.WARNING,
                                   "AsyncMirrorGroupMenuHandler:updateRemoteIPAddress() was invoked with incorrect " +
                                   "selection type of {0}", selectionEvent.getSelectionTypeForTracing());
            return;
        }
        Trace.getComponent(122).println(Level.INFO,
                "AsyncMirrorGroupMenuHandler : updateRemoteIPAddress() was invoked");
        // This lookup runs only after the guard, so getAsyncMirrorGroup is called only for
        // selection type 36.
        DeviceCoupler remoteArray = SamUtilities.getRemoteArrayDeviceCoupler(m_Facade, selectionEvent.getAsyncMirrorGroup());
        // A null coupler is the signal that no remote array could be matched to the group. In that
        // case no dialog is built.
        if (remoteArray == null) {
            // MessageFormat puts the group's user-assigned label into argument {0} of the resource
            // pattern. For example, a label AMG_1 appears wherever the pattern has {0}.
            MessagePanel messagePanel = new MessagePanel(Resource.getString("UPDATE_REMOTE_IP_ADDRESSES_NO_CONNECTION_TITLE"),
                                                         MessageFormat.format(Resource.getString("UPDATE_REMOTE_IP_ADDRESSES_NO_CONNECTION_MESSAGE"), selectionEvent.getAsyncMirrorGroup().getUserAssignedLabel()),
                                                         4,
                                                         DialogPanel.ButtonOption.OK);
            messagePanel.showDialog(m_Parent, true);
        } else {
            // The dialog gets both the remote array coupler and the selected group.
            UpdateRemoteIPAddressesDialog dialog = new UpdateRemoteIPAddressesDialog(m_Parent, m_Facade, remoteArray, selectionEvent.getAsyncMirrorGroup());
            dialog.setVisible(true);
        }
    }

    /**
     * The guard is written the other way round from the other actions: the dialog is constructed
     * only for selection type 36, and any other type logs a warning. No INFO trace is written on
     * the accepted path.
     */
    public void renameAsyncMirrorGroup() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();
        if (selectionEvent.getSelectionType() == 36) {
            new RenameAsyncMirrorGroupDialog(m_Parent,
                                             m_Facade,
                                             selectionEvent.getAsyncMirrorGroup());
        } else {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : renameAsyncMirrorGroup() is invoked with incorrect selection type");
        }
    }

    /**
     * Deletion is allowed only for an empty group. The check happens here, before the delete
     * dialog opens.
     */
    public void deleteAsyncMirrorGroup() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : deleteAsyncMirrorGroup() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : deleteAsyncMirrorGroup() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // sanity check
        if ((amg.getAssociatedMembers().length > 0) || (amg.getAssociatedIncompleteMembers().length > 0)) {
            Trace.getComponent(122).println(Level.SEVERE,
                                            "Cannot delete the AMG as it has associated mirrored pairs");

            MessagePanel messagePanel = new MessagePanel(Resource.getString("ASYNC_MIRROR_GROUP_DELETE_ERROR_TITLE"),
                                                         Resource.getString("ASYNC_MIRROR_GROUP_DELETE_ERROR_MSG"),
                                                         4,
                                                         DialogPanel.ButtonOption.OK);

            // OK is set as the default button before the panel is shown. The method then returns
            // without building the delete dialog.
            messagePanel.setDefaultButton(DialogPanel.OK_LABEL);
            messagePanel.showDialog(m_Parent, true);
            return;
        }

        AsyncMirrorGroupDeleteDialog deleteDialog = new AsyncMirrorGroupDeleteDialog(m_Parent,
                                                                                     m_Facade,
                                                                                     amg);

        deleteDialog.setVisible(true);
    }

    public void cancelPendingRoleChange() {
        final SelectionEvent selectionEvent = (SelectionEvent)getSavedSelectionEvent();

        if (selectionEvent.getSelectionType() != 36) {
            TRACE_COMPONENT.println(Level.WARNING,
                                    "AsyncMirrorGroupMenuHandler : cancelPendingRoleChange() is invoked with incorrect selection type");
            return;
        }

        TRACE_COMPONENT.println(Level.INFO,
                                "AsyncMirrorGroupMenuHandler : cancelPendingRoleChange() is invoked");
        AsyncMirrorGroupInfo amg = selectionEvent.getAsyncMirrorGroup();
        // Built from the parent, facade and selected group only, with no help broker.
        CancelPendingRoleChangeDialog dlg = new CancelPendingRoleChangeDialog(m_Parent,
                                                                              m_Facade,
                                                                              amg);
        dlg.setVisible(true);
    }

    /**
     * Loads all volume candidates off the calling thread through a background busy task, then
     * opens the completion wizard for the given incomplete member in done().
     */
    private void launchMirrorPairCompletionWizard(final AsyncMirrorGroupIncompleteMemberInfo mirrorPair) {
        // The task is created and run immediately. The parent window is passed to the factory
        // along with the task.
        TaskFactory.createBackgroundBusyTask(new AbstractTask<VolumeCandidateInfo[]>() {
            protected VolumeCandidateInfo[] doTask(boolean interrupted, boolean suspended) throws Exception {
                // Runs on the background side; whatever it returns is what get() yields in done().
                return RepositoryUtils.getAllVolumeCandidates(m_Facade);
            }

          protected void done() {
              // If the task reported an error, nothing is opened and the user gets no wizard from
              // this call.
              if(!hasErrorOccurred()) {
                  // Starts as null so that, if get() throws, the wizard still opens and receives
                  // null candidates. The failure is only traced.
                  VolumeCandidateInfo[] volCandidates = null;
                  try {
                      volCandidates = get();
                  } catch (Exception exception) {
                      Trace.getComponent(122).println(Level.WARNING,
                              "Error in fetching the volume candidates for building the repository.");
                  }
                  // Built only after the candidate lookup finishes, so the wizard receives the
                  // loaded list, or null as described above.
                  CompleteAsyncMirrorGroupMemberWizard arrayWizard = new CompleteAsyncMirrorGroupMemberWizard(m_Parent,
                                                                                                              mirrorPair,
                                                                                                              m_Facade,
                                                                                                              volCandidates,
                                                                                                              m_HelpBroker);
                  arrayWizard.setVisible(true);
              }
          }
        }, m_Parent).run();
    }
}
