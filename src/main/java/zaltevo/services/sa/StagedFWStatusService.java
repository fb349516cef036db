package zaltevo.services.sa;

/**
 * A coupler service that tells whether firmware is staged (downloaded but not activated) on the
 * array.
 */
public interface StagedFWStatusService
{
	/** The name the service is offered under. */
	String SID_STAGED_FW_STATUS_SERVICE = "StagedFWStatusService";

	/**
	 * @return whether the array holds staged firmware
	 */
	boolean isFirmwareStaged();
}
