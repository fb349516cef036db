/*
 * Carries a reason code with the message, so callers can tell a file that is no package from a
 * damaged package without parsing the text; the code is set only by the constructor and returned
 * unchanged.
 */
package zaltevo.v1084api04.sam.controllerdownload;

/**
 * Thrown when a file cannot be downloaded to a controller: it is no downloadable package
 * ({@link #NOT_A_PACKAGE}) or the package is damaged ({@link #DAMAGED_PACKAGE}).
 */
public class FileNotDownloadableException extends Exception
{
	private static final long serialVersionUID = 1L;

	/** The file does not start with the package signature. */
	public static final int NOT_A_PACKAGE = 1;
	/** The package header is malformed or the image does not match its size or checksum. */
	public static final int DAMAGED_PACKAGE = 2;

	private final int m_ExceptionCode;

	/**
	 * @param exceptionCode {@link #NOT_A_PACKAGE} or {@link #DAMAGED_PACKAGE}
	 * @param message what is wrong with the file
	 */
	public FileNotDownloadableException(int exceptionCode, String message)
	{
		super(message);
		// The code is stored as given; nothing checks that it is one of the two constants.
		m_ExceptionCode = exceptionCode;
	}

	/**
	 * @return {@link #NOT_A_PACKAGE} or {@link #DAMAGED_PACKAGE}
	 */
	public int getExceptionCode()
	{
		return m_ExceptionCode;
	}
}
