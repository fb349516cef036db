package zaltevo.v1084api04.sam.advanced.retrieveDQTrace;

/**
 * Told how a controller trace retrieval goes.
 */
public interface RetrieveDQTraceInterface
{
	/**
	 * The output file could not be created.
	 */
	void handleFileOpenError();

	/**
	 * Writing the zip file failed.
	 */
	void handleFileZipError();

	/**
	 * @param percent how much of the retrieval is done
	 */
	void updateProgress(int percent);
}
