package zaltevo.services.sa;

import java.io.File;

/**
 * A coupler service that collects an array's support data into one zip file.
 */
public interface SupportBundleCollectionService
{
	/** The name the service is offered under. */
	String SID_SUPPORT_BUNDLE_COLLECTION_SERVICE = "SupportBundleCollectionService";

	/**
	 * Collects the array's support data.
	 *
	 * @param file the zip file to write
	 * @return 0 on success, 1 file open error, 2 zip error, 3 no reservation, 4 other failure
	 */
	int createSupportBundle(File file);
}
