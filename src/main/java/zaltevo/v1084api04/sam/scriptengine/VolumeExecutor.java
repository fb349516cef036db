/*
 * Deletes volumes by display label, or all at once, after checking a restriction flag read from
 * the shared preference store. Both entry points check the restriction first, then refresh the
 * facade so the lookup sees the current volume list. They then hand the collected volumes to
 * delete, which removes them in order and refreshes again only when all succeed. An unknown label
 * is reported but does not keep the other named volumes from being deleted, unless handleError
 * throws.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.shared.PreferenceStore;
import zaltevo.trace.Trace;
import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.jal.VolumeInfo;

import java.io.Writer;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Runs the volume commands of a script: deleting volumes. Deleting is refused while the
 * volume-delete restriction is on (the command-line tool turns it on and off; it is kept in the
 * preference store).
 */
public class VolumeExecutor
{
    /** Trace component of the script engine. */
    private static final int SCRIPT_TRACE = 15;

    /** The preference the command-line tool sets to forbid (true) or allow (false) volume deletion. */
    private static final String VOLUME_DELETE_RESTRICTIONS = "zaltevo.v1084api04.sam.main.scriptengine.VolumeDeleteRestrictions";

    private StorageArrayFacade m_Facade;
    private ExecutorUtils m_ExecutorUtils;
    private Writer m_Out;

    /**
     * Creates the executor.
     *
     * @param facade the array
     * @param out where command output goes
     * @param executorUtils the state shared by the executors
     */
    VolumeExecutor(StorageArrayFacade facade, Writer out, ExecutorUtils executorUtils)
    {
        m_Facade = facade;
        m_Out = out;
        m_ExecutorUtils = executorUtils;
    }

    /**
     * Sets where command output goes.
     *
     * @param out the writer
     */
    public void setWriter(Writer out)
    {
        m_Out = out;
    }

    /**
     * Deletes the volumes with the given names.
     *
     * @param labels the volume names
     * @throws ScriptException when deletion is refused or fails and the script stops on errors
     */
    void deleteVolumes(List<String> labels) throws ScriptException
    {
        // Checked before the refresh, so a forbidden delete does not even refresh the facade.
        if (isRestricted())
        {
            return;
        }
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
        VolumeInfo[] volumes = m_Facade.getStorageArrayInfo().getVolumeInfos();
        List<VolumeInfo> found = new ArrayList<VolumeInfo>();
        for (String label : labels)
        {
            VolumeInfo match = null;
            // Exact, case-sensitive match on display label; the loop stops at the first hit, so if
            // two volumes shared a label only the first in the list is taken.
            for (VolumeInfo volume : volumes)
            {
                if (label.equals(volume.getDisplayLabel()))
                {
                    match = volume;
                    break;
                }
            }
            // A missing label is reported with 4 and skipped; the remaining labels are still
            // looked up unless handleError throws.
            if (match == null)
            {
                m_ExecutorUtils.handleError(4, MessageFormat.format(Resource.getString("SE_ERROR_NO_SUCH_VOLUME"), label),
                        null);
            }
            else
            {
                found.add(match);
            }
        }
        // Runs even when nothing matched; the empty loop then leads straight to the closing
        // refresh.
        delete(found);
    }

    /**
     * Deletes every volume of the array.
     *
     * @throws ScriptException when deletion is refused or fails and the script stops on errors
     */
    void deleteAllVolumes() throws ScriptException
    {
        if (isRestricted())
        {
            return;
        }
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
        List<VolumeInfo> all = new ArrayList<VolumeInfo>();
        // Copies the current volumes into a list so delete takes the same form as from
        // deleteVolumes.
        for (VolumeInfo volume : m_Facade.getStorageArrayInfo().getVolumeInfos())
        {
            all.add(volume);
        }
        delete(all);
    }

    /**
     * Deletes the volumes one by one; a failure ends the command.
     */
    private void delete(List<VolumeInfo> volumes) throws ScriptException
    {
        for (VolumeInfo volume : volumes)
        {
            try
            {
                m_Facade.deleteVolume(volume);
                Trace.println(SCRIPT_TRACE, Level.INFO, "Deleted volume " + volume.getDisplayLabel());
            }
            catch (ManagementOperationFailedException ex)
            {
                // The first failure is reported with the volume's label and the array's error
                // string; volumes after it are not tried and the closing refresh is skipped.
                Trace.printStackTrace(SCRIPT_TRACE, Level.WARNING, ex);
                m_ExecutorUtils.handleError(2, MessageFormat.format(Resource.getString("SE_ERROR_DELETING_VOLUME"),
                        volume.getDisplayLabel(), ex.getErrorString()), null);
                return;
            }
        }
        // Refresh after all deletes so later commands no longer see the removed volumes in the
        // cached infos.
        m_ExecutorUtils.refreshFacadeAndInfos(m_Facade);
    }

    /**
     * Tells whether volume deletion is forbidden, and reports it when it is. When the preference
     * store cannot be read, deletion counts as forbidden.
     */
    private boolean isRestricted() throws ScriptException
    {
        PreferenceStore store = PreferenceStore.getInstance();
        // A missing store counts as restricted. A missing or non-Boolean value counts as allowed,
        // since only Boolean.TRUE restricts; a String "true", for example, does not.
        Object restricted = (store == null) ? Boolean.TRUE : store.get(VOLUME_DELETE_RESTRICTIONS);
        if (Boolean.TRUE.equals(restricted))
        {
            // The refusal is reported here, so both callers only need to return.
            m_ExecutorUtils.handleError(2, Resource.getString("SE_ERROR_VOLUME_DELETE_RESTRICTED"), null);
            return true;
        }
        return false;
    }
}
