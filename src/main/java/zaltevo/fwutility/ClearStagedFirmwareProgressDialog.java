package zaltevo.fwutility;

import zaltevo.v1084api04.shared.GuiTaskSequencer;
import zaltevo.v1084api04.shared.ProgressTextPanelData;
import zaltevo.v1084api04.shared.StandardSequencerProgressDialog;

import java.awt.Dimension;
import java.awt.Window;
import java.text.MessageFormat;

import javax.swing.JTextPane;

/**
 * ClearStagedFirmwareProgressDialog is the progress dialog that notifies that firmware is staged and is currently
 * being cleared.
 */
public class ClearStagedFirmwareProgressDialog extends StandardSequencerProgressDialog implements ProgressTextPanelData
{

// constants
    private static final int MINIMUM_WIDTH = 350;
    private static final int MINIMUM_HEIGHT = 120;

/**
 * Creates a new progress dialog.
*  @param parent The parent component.
*  @param sequencer The clear staged firmware task sequencer.
*/
    public ClearStagedFirmwareProgressDialog(Window parent, GuiTaskSequencer sequencer)
    {
        super(parent, sequencer);

        // The preferred size is raised to at least 350 by 120. For example, 300 by 150 becomes 350
        // by 150, and a larger size is kept as it is.
        int height = getPreferredSize().height;
        int width = getPreferredSize().width;

        if (height < MINIMUM_HEIGHT)
        {
            height = MINIMUM_HEIGHT;
        }

        if (width < MINIMUM_WIDTH)
        {
            width = MINIMUM_WIDTH;
        }

        setSize(new Dimension(width, height));
    }

    /**
    * Implements the getStaticProgressNote method to get the initial progress message of the clear staged firmware
    * progress dialog.
    * @return Returns the initial progress message of the Clear Staged Firmware progress dialog.
    */
    public String getStaticProgressNote()
    {
        return Resource.getString("CLEAR_STAGED_FIRMWARE_PROGRESS_STATIC_TEXT");
    }

    /**
    * Implements the updateProgressText method. Updates the progress message while the Clear Staged Firmware
    * task sequencer is running.
    * @param progressText The JTextPane used by the shared progress components.
    * @param completedOperations The number of completed operations.
    * @param totalOperations The number of total operations.
    */
    public void updateProgressText(JTextPane progressText, int completedOperations, int totalOperations)
    {
        // The total shown is the sequencer's argument count, one per coupler, not the
        // totalOperations argument.
        progressText.setText(MessageFormat.format(Resource.getString("CLEAR_STAGED_FIRMWARE_PROGRESS_DYNAMIC_TEXT"),
                             new Object[]{new Integer(completedOperations),
                                          new Integer(getSequencer().getArgumentCount())}));
    }

    /**
    * Closes the dialog.
    * @param progressText The JTextPane used by the shared progress components.
    * @param completedOperations The number of completed operations.
    * @param totalOperations The number of total operations.
    * @param failed A boolean indicating whether the operation failed.
    */
    public void updateFinishedText(JTextPane progressText, int completedOperations, int totalOperations,
                                   boolean failed)
    {
        // Closes immediately whether or not the run failed, without showing any final text.
        closeWindow();
    }

    /**
    * Implements the getProgressTitle method. Returns the title of the Clear Staged Firmware progress dialog.
    * @param completedOperations The number of completed operations.
    * @param totalOperations The number of totals operations.
    * @return Returns the title of the Clear Staged Firmware progress dialog.
    */
    public String getProgressTitle(int completedOperations, int totalOperations)
    {
        return Resource.getString("CLEAR_STAGED_FIRMWARE_PROGRESS_TITLE");
    }
}
