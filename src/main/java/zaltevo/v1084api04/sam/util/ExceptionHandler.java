/*
 * Builds the failure message from the array's label, the exception's error string and its return
 * code's value, then shows it in a MessageBox titled from this package's resources.
 */
package zaltevo.v1084api04.sam.util;

import zaltevo.v1084api04.sam.jal.ManagementOperationFailedException;
import zaltevo.v1084api04.sam.jal.StorageArrayFacade;
import zaltevo.v1084api04.shared.MessageBox;

import java.awt.Window;
import java.text.MessageFormat;

/**
 * Shows the failure of a management operation to the user, with the array it happened on.
 */
public final class ExceptionHandler
{
	/**
	 * Only static use is possible; the private constructor prevents instances.
	 */
	private ExceptionHandler()
	{
	}

	/**
	 * Shows the error box for a failed operation.
	 *
	 * @param parent the window the box belongs to
	 * @param exception the failure
	 * @param facade the array the operation ran on, or null
	 */
	public static void showDialog(Window parent, ManagementOperationFailedException exception, StorageArrayFacade facade)
	{
		String arrayName = "";
		// Both the facade and its data may be null; no array label is then looked up.
		if (facade != null && facade.getSaData() != null)
		{
			arrayName = StorageArrayFacade.getLabel(facade.getSaData());
		}
		// The placeholders receive, in order, the array label, the error text and the return code
		// as a string, so a code of 5 arrives as "5".
		String message = MessageFormat.format(Resource.getString("OPERATION_FAILED"), new Object[] {arrayName,
				exception.getErrorString(), String.valueOf(exception.getJALReturnCode().getValue())});
		MessageBox box = new MessageBox(parent, Resource.getString("OPERATION_FAILED_TITLE"), message, 2, 4, 10);
		box.setVisible(true);
	}
}
