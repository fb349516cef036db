/*
 * Checked exception for array data that fails its checksum. The support-data bundle records its
 * message in place of the database image.
 */
package zaltevo.v1084api04.sam.advanced.gathersupportdata;

/**
 * Thrown when data read from the array does not match its checksum.
 */
public class ChecksumException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * @param message what did not match
	 */
	public ChecksumException(String message)
	{
		super(message);
	}
}
