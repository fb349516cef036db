/*
 * Reads a feature key file into an array of FeatureKey objects and accepts two file layouts.
 * getFeatureKeys opens the file and probes its head with isVersionTwoKeyFile. When the probe
 * succeeds, decodeVersionTwoKeyFile keeps reading from the same DataInputStream. Otherwise the
 * file is reopened from its start and read by decodeVersionOneKeyFile, through an
 * ObjectInputStream that only resolves byte arrays and strings. In both layouts each entry's
 * storage array ID must equal the world wide name of the array given at construction, and the
 * first mismatch aborts the whole decode. Every failure is traced and reaches the caller as a
 * FeatureKeyDecoderException.
 */
package zaltevo.v1084api04.sam.scriptengine;

import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.symbol.Capability;
import zaltevo.v1084api04.symbol.Convert;
import zaltevo.v1084api04.symbol.FeatureKey;
import zaltevo.v1084api04.symbol.SAIdentifier;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.logging.Level;

public class FeatureKeyDecoder
{
    //----- Constants
 
    private static final int ERROR_ARGUMENT_COUNT = 2;
    
    /*
     * The signature of a version two file.
     */
    private static final String VERSION_TWO_SIGNATURE = "FEATURE KEYS";
    
    /*
     * The signature of a version one file.
     */
    private static final String VERSION_ONE_SIGNATURE = "feature keys";
    
    /*
     * The trace component for features.
     */
    private static final TraceComponent FEATURE_TRACE = Trace.TRACE_COMPONENTS[58];
    
    /*
     * The preamble of the file.
     */
    private static final byte[] PREAMBLE = { (byte)0xAC, (byte)0xED, (byte)0x00, (byte)0x05, (byte)0x74 };
        
    /*
     * The version of this file format.
     */
    private static final int FILE_VERSION = 2;
    
    /*
     * The size of the file preamble.
     */
    private static final int PREAMBLE_SIZE = 5;
    
    /*
     * The size of the unique ID.
     */
    private static final int UNIQUE_ID_SIZE = 16;
    
    /*
     * The size of the storage id.
     */
    private static final int STORAGE_ARRAY_ID_SIZE = 16;
    
    /*
     * The size of the digest.
     */
    private static final int DIGEST_SIZE = 20;
    

    //------ Instance Variables
    
    private SAIdentifier m_ThisArrayId;
    /**
     * Opened once by getFeatureKeys and, for a file that is not version two, opened a second time
     * by decodeVersionOneKeyFile.
     */
    private File m_File;

    //------ Constructors

    /**
     * Create an Feature Key decoder.
     * @param file
     * @param thisArrayId
     */
    public FeatureKeyDecoder(File file, SAIdentifier thisArrayId)
    {
        m_File = file;
        m_ThisArrayId = thisArrayId;
    }


    /**
     * A FeatureKeyDecoderException from either decoder is rethrown unchanged. Any other exception
     * is wrapped with the generic invalid-file message; that includes IO errors, a bad class in
     * the stream, a failed cast or a negative key count.
     */
    public FeatureKey[] getFeatureKeys() throws FeatureKeyDecoderException
    {
        FeatureKey[] keys = null;
        FileInputStream stream = null;
        DataInputStream dataStream = null;
        try
        {
            stream = new FileInputStream(m_File);
            dataStream = new DataInputStream(stream);
            // The probe consumes bytes even when it returns false, so the version one path reopens
            // the file instead of reusing this stream. A file too short for the probe makes
            // readFully throw, which is reported as an invalid file without trying version one.
            if (isVersionTwoKeyFile(dataStream))
            {
                keys = decodeVersionTwoKeyFile(dataStream);
            }
            else
            {
                keys = decodeVersionOneKeyFile(m_File);
            }       
        }
        catch (FeatureKeyDecoderException ex)
        {
            FEATURE_TRACE.println(Level.SEVERE, "Exception on the file = {0}", m_File.getName());
            FEATURE_TRACE.printStackTrace(Level.SEVERE, ex);
            throw ex;
        }
        catch (Exception ex)
        {
            FEATURE_TRACE.println(Level.SEVERE, "Exception on the file = {0}", m_File.getName());
            FEATURE_TRACE.printStackTrace(Level.SEVERE, ex);
            throw new FeatureKeyDecoderException(Resource.getString("SAFE_INVALID_FILE_MESSAGE"), ex);
        }
        finally
        {
            // A failure while closing is only logged at warning level, so it neither replaces the
            // returned keys nor hides an exception already being thrown.
            try
            {
                if (stream != null)
                {
                    stream.close();        
                }
                
                if (dataStream != null)
                {
                    dataStream.close();        
                }                
            }
            catch (IOException ex)
            {
                FEATURE_TRACE.println(Level.WARNING, "Error closing input stream");
                FEATURE_TRACE.printStackTrace(Level.WARNING, ex);
            }
        }
        
        return keys;
    }

    /**
     * Determine if this a version two key file.
     * @param dataStream
     * @return
     * @throws IOException
     */
    private boolean isVersionTwoKeyFile(DataInputStream dataStream) throws IOException
    {
        // The checks run in order: preamble bytes, then signature string, then version int. The
        // first mismatch returns false before anything further is read.
        byte[] preamble = new byte[PREAMBLE_SIZE];
        dataStream.readFully(preamble);
        if (!Arrays.equals(preamble, PREAMBLE))
        {
            return false;
        }
        // readUTF reads a two-byte length and then that many bytes. Garbage here can throw instead
        // of returning false, and the exception then propagates out of getFeatureKeys.
        String signature = dataStream.readUTF();
        if (!signature.equals(VERSION_TWO_SIGNATURE))
        {
            return false;
        }
        FEATURE_TRACE.println(Level.INFO, "Signature = {0}", signature);
        int version = dataStream.readInt();
        
        // Only the exact value 2 passes; a file with the right preamble and signature but version
        // 3 falls through to the version one decoder.
        if (version != FILE_VERSION)
        {
            return false;
        }
        FEATURE_TRACE.println(Level.INFO, "Version is = {0}", Integer.toString(version));
        return true;
    }
    
    /**
     * Decode a version two key file.
     * @param dataStream
     * @return
     * @throws IOException
     * @throws FeatureKeyDecoderException
     */
    private FeatureKey[] decodeVersionTwoKeyFile(DataInputStream dataStream) throws IOException, FeatureKeyDecoderException
    {
        FEATURE_TRACE.println(Level.FINE, "Begin reading feature keys from version 2 file.");
        // Read as a signed big-endian int. A count of 0 yields an empty array; a negative count
        // makes the array allocation throw, which getFeatureKeys reports as an invalid file.
        int count = dataStream.readInt();
        FEATURE_TRACE.println(Level.INFO, "Number of keys = {0}", Integer.toString(count));
        FeatureKey[] keys = new FeatureKey[count];
        // Each entry is a fixed 72 bytes: key version 4, unique ID 16, submodel 4, capability 4,
        // limit 4, duration 4, storage ID 16 and digest 20. A truncated entry ends the read with
        // an EOFException.
        for (int i = 0; i < count; i++)
        {
            FEATURE_TRACE.println(Level.FINE, "Processing entry number {0}.", Integer.toString(i));
            keys[i] = new FeatureKey();
            int keyVersion = dataStream.readInt();
            keys[i].setKeyVersion(keyVersion);
            FEATURE_TRACE.println(Level.FINE, "Key version is {0}.", Integer.toString(keyVersion));  
            
            // Read the unique ID.
            byte[] uniqueId = new byte[UNIQUE_ID_SIZE];
            dataStream.readFully(uniqueId);
            keys[i].setKeyId(uniqueId);    
            FEATURE_TRACE.println(Level.FINE, "Unique ID is {0}.", Trace.bytesToString(uniqueId));
            
            // Read the submodel ID.
            int submodelId = dataStream.readInt();
            // The submodel ID read from the file is stored as the key's supported feature bundle
            // ID.
            keys[i].setSupportedFeatureBundleId(submodelId);
            FEATURE_TRACE.println(Level.FINE, "Submodel ID is {0}.", Integer.toString(submodelId));
            
            // Read the capability code.
            int capabilityCode = dataStream.readInt();
            keys[i].setCapability(new Capability(capabilityCode));
            FEATURE_TRACE.println(Level.FINE, "Capability code is {0}.", Integer.toString(capabilityCode));  
            

            // Read another int for the limit.
            int limit = dataStream.readInt();
            keys[i].setLimit(limit);
            FEATURE_TRACE.println(Level.FINE, "Key limit {0}", Integer.toString(limit));
            
            // Read another int for the duration.
            int duration = dataStream.readInt();
            keys[i].setDuration(duration);
            FEATURE_TRACE.println(Level.FINE, "Duration is {0}", Integer.toString(duration));
                
            // If there is not a match, we are out.
            byte[] storageId = new byte[STORAGE_ARRAY_ID_SIZE];
            dataStream.readFully(storageId);
            // Arrays.equals needs equal length and equal contents, so a world wide name that is
            // not 16 bytes long can never match. The message shows this array's name first and the
            // file's ID second, both as uppercase hex. Throwing here discards any entries already
            // decoded.
            if (!Arrays.equals(storageId, m_ThisArrayId.getWorldWideName()))
            {
                Object[] WWN_args = { Convert.toHexNoSpaces(m_ThisArrayId.getWorldWideName()).toUpperCase(),
                                      Convert.toHexNoSpaces(storageId).toUpperCase() };
                String message = MessageFormat.format(Resource.getString("SAFE_ENABLE_WWN_MISMATCH"), WWN_args);        
                throw new FeatureKeyDecoderException(message);
            }
          
            // The key gets its own SAIdentifier built from the bytes read from the file, not a
            // reference to m_ThisArrayId.
            SAIdentifier id = new SAIdentifier();
            id.setWorldWideName(storageId);
            keys[i].setSaId(id);
            FEATURE_TRACE.println(Level.FINE, "Storage array id = {0}", Trace.bytesToString(storageId));
             
            // Read the digest.
            byte[] digest = new byte[DIGEST_SIZE]; 
            dataStream.readFully(digest);
            keys[i].setDigest(digest);
            FEATURE_TRACE.println(Level.FINE, "Digest = {0}", Trace.bytesToString(digest));
        }
            
        return keys;
    }
    
    /**
     * Decode a version one key file.
     * @param file
     * @return
     * @throws IOException
     * @throws ClassNotFoundException
     * @throws FeatureKeyDecoderException
     */    
    private FeatureKey[] decodeVersionOneKeyFile(File file)
        throws IOException, ClassNotFoundException, FeatureKeyDecoderException
    {
        FEATURE_TRACE.println(Level.FINE, "Begin reading version 1 feature key file data.");
        FeatureKey[] keys = null;
        
        ObjectInputStream ois = null;
        try
        {
            FileInputStream stream = new FileInputStream(file);
            // Every class descriptor in the stream other than byte[] or String is refused with
            // InvalidClassException, which getFeatureKeys wraps as an invalid file.
            ois = new ObjectInputStream(stream)
            {
                protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    String name = desc.getName();
                    if (!name.equals(byte[].class.getName()) && !name.equals(String.class.getName()))
                    {
                        throw new InvalidClassException(name, "Unexpected class in feature key file");
                    }
                    return super.resolveClass(desc);
                }
            };
            // If the first object is not a String, the cast throws ClassCastException, which is
            // also reported as an invalid file.
            String signature = (String) ois.readObject();
            FEATURE_TRACE.println(Level.FINE, "Signature = {0}", signature);
            if (!signature.equals(VERSION_ONE_SIGNATURE))
            {
                throw new FeatureKeyDecoderException(Resource.getString("SAFE_INVALID_FILE_MESSAGE"));
            }
            // Read the version
            int version = ois.readInt();
            FEATURE_TRACE.println(Level.FINE, "Version is = {0}", Integer.toString(version));
            
            // Read the count.
            int count = ois.readInt();
            FEATURE_TRACE.println(Level.FINE, "Number of keys = {0}", Integer.toString(count));
            keys = new FeatureKey[count];
            for (int i = 0; i < count; i++)
            {
                FEATURE_TRACE.println(Level.FINE, "Processing entry number {0}.", Integer.toString(i));
                keys[i] = new FeatureKey();
                // A version one entry holds key version and capability as ints, followed by the
                // storage ID and the digest as serialized byte arrays. Unique ID, bundle ID, limit
                // and duration are not set for these keys.
                int keyVersion = ois.readInt();
                keys[i].setKeyVersion(keyVersion);
                FEATURE_TRACE.println(Level.FINE, "Key version is {0}.", Integer.toString(keyVersion));
                     
                // Read the capability code.
                int capabilityCode = ois.readInt();
                keys[i].setCapability(new Capability(capabilityCode));
                FEATURE_TRACE.println(Level.FINE, "Capability code is {0}.", Integer.toString(capabilityCode));   
                
                // If there is not a match, we are out.
                byte[] storageId = (byte[]) ois.readObject();
                if (!Arrays.equals(storageId, m_ThisArrayId.getWorldWideName()))
                {
                    Object[] WWN_args = { Convert.toHexNoSpaces(m_ThisArrayId.getWorldWideName()).toUpperCase(),
                                          Convert.toHexNoSpaces(storageId).toUpperCase() };
                    String message = MessageFormat.format(Resource.getString("SAFE_ENABLE_WWN_MISMATCH"), WWN_args);
                    // The finally block closes the stream again after this.
                    ois.close();
                    throw new FeatureKeyDecoderException(message);
                }
                SAIdentifier id = new SAIdentifier();
                id.setWorldWideName(storageId);
                keys[i].setSaId(id);
                FEATURE_TRACE.println(Level.FINE, "Storage array id = {0}", Trace.bytesToString(storageId));
                 
                // Read the digest.
                byte[] digest = (byte[]) ois.readObject();  
                keys[i].setDigest(digest);
                FEATURE_TRACE.println(Level.FINE, "Digest = {0}", Trace.bytesToString(digest));
            }
        }
        finally
        {
            // Closing the ObjectInputStream also closes the FileInputStream under it, which has no
            // other reference to close it.
            if (ois != null) ois.close();
        }
        
        return keys;
    }
}
