/*
 * Decides which mirror pair menu operations are enabled for a selection, as bits indexed by the
 * constants declared here. getBitSet resets the inherited bit set, sets bits according to the
 * selection type, and returns that same inherited object.
 */
package zaltevo.v1084api04.sam.main;

import zaltevo.shared.AbstractEnableDisableLogic;
import zaltevo.v1084api04.sam.jal.AsyncMirrorGroupInfo;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.sam.util.SelectionEvent;

import java.util.BitSet;

public class AsyncMirrorPairEnableDisableLogic extends AbstractEnableDisableLogic
{
    public final static int CREATE_MIRROR_PAIR               = 0;
    public final static int REMOVE_AMG_MEMBER                = 1;
    public final static int INCREASE_REPOSITORY_CAPACITY     = 2;
    public final static int DECREASE_REPOSITORY_CAPACITY     = 3;
    public final static int CHANGE_REPOSITORY_SETTINGS       = 4;
    public final static int CHANGE_MEDIA_SCAN_SETTINGS       = 5;
    public final static int CHANGE_PRE_REDUNDENCY_CHECK      = 6;

    /**
     * The facade argument is ignored and nothing is stored.
     */
    public AsyncMirrorPairEnableDisableLogic(final StorageArrayFacade facade)
    {
    }

    public BitSet getBitSet(Object selectionEvent)
    {
        // Any other argument, including null, falls to the else branch and clears every bit.
        if ( selectionEvent instanceof SelectionEvent )
        {
            SelectionEvent roleSelection = (SelectionEvent)selectionEvent;
            int selectionType = roleSelection.getSelectionType(); //AMG or Mirror Pair

            switch( selectionType )
            {
                // Clears everything first, so at most bit CREATE_MIRROR_PAIR ends up set, and only
                // when the group's local role value is 1.
                case 36:
                {
                    clear();

                    AsyncMirrorGroupInfo selectedMg =  roleSelection.getAsyncMirrorGroup();
                    // only a primary mirror group allows creating a mirror pair
                    if (selectedMg.getLocalRole().getValue() == 1)
                    {
                        m_BitSet.set(CREATE_MIRROR_PAIR);
                    }
                }
                break;
                // Starts from everything setAll enables and then turns off only
                // CREATE_MIRROR_PAIR, leaving the other operations on.
                case 38:
                {
                    setAll();
                    // disable the "create MirrorPair" menu option for a selected mirror pair
                    m_BitSet.clear(CREATE_MIRROR_PAIR);
                }
                break;
                default:
                    // disable all operations
                    clear();
            }
        }
        else
        {
            clear();
        }

        // Returns the inherited field itself, so the next call to getBitSet overwrites what an
        // earlier caller received.
        return m_BitSet;
    }
}
