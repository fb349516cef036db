/*
 * Clears staged firmware on each device coupler given to the constructor: the inherited sequencer
 * passes each argument to performOp, which casts it and invalidates its staged firmware, and on
 * failure the two error methods ask that same coupler for its operation and description text.
 */
package zaltevo.fwutility;

import zaltevo.v1084api04.shared.GuiTaskSequencer;

public class ClearStagedFirmwareTaskSequencer extends GuiTaskSequencer
{
    /**
     * Constructs an instance of the class.
     * @param argList (objects to be passed to the sequencer for processing)
     **/
    public ClearStagedFirmwareTaskSequencer(CFWDeviceCouplerInterfaceV2[] argList)
    {
        super(argList);
    }

    public Object performOp(Object operationArg) throws Exception
    {
        try
        {
            CFWDeviceCouplerInterfaceV2 coupler = (CFWDeviceCouplerInterfaceV2)operationArg;

            // Nothing is returned on success, and any exception from the coupler is rethrown
            // unchanged.
            coupler.invalidateStagedFirmware();

            return null;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    public String getOperationStringForError(Exception exception, Object operationArg)
    {
        // Each argument must be a coupler, or the cast throws ClassCastException.
        CFWDeviceCouplerInterfaceV2 coupler = (CFWDeviceCouplerInterfaceV2)operationArg;

        return coupler.getExceptionOperationText(exception);
    }

    public String getDescriptionForError(Exception exception, Object operationArg)
    {
        CFWDeviceCouplerInterfaceV2 coupler = (CFWDeviceCouplerInterfaceV2)operationArg;

        return coupler.getExceptionDescriptionText(exception);
    }
}
