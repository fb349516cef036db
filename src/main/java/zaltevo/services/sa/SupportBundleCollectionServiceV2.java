package zaltevo.services.sa;

import java.io.File;

/**
 * <p>Extends the SupportBundleCollectionService interface for retrieving support bundles from managed devices.</p>
 */
public interface SupportBundleCollectionServiceV2 extends SupportBundleCollectionService
{

   /**
    * Result of one support bundle collection. Fields start at zero or null, so a record whose
    * return code was never set reports 0.
    */
   public class SupportBundleRecord
   {
      private long m_MinSequenceNumber;
      private long m_MaxSequenceNumber;
      private File m_SupportBundle;
      private int m_ReturnCode;

      /**
       * Set the minimum sequence number
       * @param minSequenceNumber
       */
      public void setMinSequenceNumber(long minSequenceNumber)
      {
         m_MinSequenceNumber = minSequenceNumber;
      }

      /**
       * Set the maximum sequence number
       * @param maxSequenceNumber
       */
      public void setMaxSequenceNumber(long maxSequenceNumber)
      {
         m_MaxSequenceNumber = maxSequenceNumber;
      }

      /**
       * Set the temporary file for the support bundle
       * @param supportBundle
       */
      public void setSupportBundle(File supportBundle)
      {
         // The record treats this file as its own: cleanUpSupportBundle deletes it, so do not pass
         // a file that must survive.
         m_SupportBundle = supportBundle;
      }

      /**
       * Set the return code for the support bundle
       * @param returnCode
       */
      public void setReturnCode(int returnCode)
      {
         m_ReturnCode = returnCode;
      }

      /**
       * Get the return code for the support bundle
       * @return the return code
       */
      public int getReturnCode()
      {
         return m_ReturnCode;
      }

      /**
       * Get the maximum sequence number for the bundle to determine if content has changed
       * @return the maximum sequence number
       */
      public long getMaxSequenceNumber()
      {
         // Per the method contract, compare this with the value from an earlier record to tell
         // whether the bundle content changed.
         return m_MaxSequenceNumber;
      }

      /**
       * Get the temporary file for the support bundle
       * @return supportBundle temporary file
       */
      public File getSupportBundle()
      {
         return m_SupportBundle;
      }

      /**
       * Can be called more than once. After the first call the reference is null and nothing
       * further happens.
       */
      public void cleanUpSupportBundle()
      {
         if (m_SupportBundle != null && m_SupportBundle.exists())
         {
            // The result of delete() is not checked; the reference below is cleared either way.
            m_SupportBundle.delete();
         }
         m_SupportBundle = null;
      }
   }

   /**
    * Method for saving an individual device's support bundle to a given file.
    *
    * @param directoryPath the folder in which to save the log file
    * @return SupportBundle object with return code set appropriately
    */
   public SupportBundleRecord createSupportBundleRecord(File directoryPath);

}
