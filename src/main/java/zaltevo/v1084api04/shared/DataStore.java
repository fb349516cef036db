/*
 * Keeps a Hashtable in memory and persists it as a serialized file, under a file lock shared by
 * several processes. Each write goes first to the primary file and then to the backup. Reads parse
 * the whole file into a fresh table and swap it in only on success; a primary holding no data
 * store falls back to the backup, and when both fail they are renamed aside. m_TimeStamp is the
 * stamp of the contents this copy last read or wrote: fileHasChanged compares it with the
 * primary's header, and write always picks a stamp larger than both.
 */
package zaltevo.v1084api04.shared;

import zaltevo.trace.Trace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;

/**
 * A table of objects kept in a file of the data directory (system property
 * <code>zaltevo.datadir</code>), with a backup file holding the same data. The window, the
 * command-line tool and the event monitor each keep their own copy of the table and share the
 * file: a writer takes the file lock ({@link #getLock()}), checks with {@link #fileHasChanged()}
 * whether another process wrote the file since this copy was read, merges or reloads if so, and
 * then writes with {@link #flush(LockFile)}.
 * <p>
 * File layout (Java serialization, in this order): the class marker (the String
 * {@link #CLASS_MARKER}), the time stamp of the write (a Long, larger than every earlier stamp of
 * the file), the map marker (the String {@link #MAP_MARKER}), the number of entries n (an
 * Integer), then n key/value pairs.
 */
public class DataStore
{
	/** The first object of every data store file. */
	static final String CLASS_MARKER = "zaltevo.v1084api04.shared.DataStore";

	/** The third object of every data store file, before the entry count. */
	static final String MAP_MARKER = "java.util.Hashtable";

	/** The system property that names the data directory. */
	private static final String DATA_DIRECTORY_PROPERTY = "zaltevo.datadir";

	/** The suffix of the lock file next to the primary file. */
	private static final String LOCK_SUFFIX = ".lock";

	/** The suffix given to a file that holds no data store when it is set aside. */
	private static final String SET_ASIDE_SUFFIX = ".bad";

	/** Trace component of the data store. */
	private static final int TRACE = 79;

	/**
	 * The data directory as it was when this class was loaded. {@link #getFileLocation()} reads
	 * the property again on each call.
	 */
	public static final String LOCATION = getFileLocation();

	/** The entries. */
	private final Hashtable<Object, Object> m_Table = new Hashtable<Object, Object>();

	/** The primary file. */
	private final File m_PrimaryFile;

	/** The backup file. */
	private final File m_BackupFile;

	/** The lock of the primary file. */
	private final LockFile m_LockFile;

	/** False for a store that never writes its file. */
	private final boolean m_IsFlushable;

	/** The time stamp of the file contents this copy holds; 0 when it was never read or written. */
	private long m_TimeStamp;

	/**
	 * Opens a data store and reads its file. When the primary file holds no data store the backup
	 * is read; when neither exists the store starts empty.
	 * 
	 * @param mustExist true if a missing file is an error (9) rather than an empty store
	 * @param primaryFileName the name of the primary file in the data directory
	 * @param backupFileName the name of the backup file in the data directory
	 * @param heldLock the lock of the file if the caller already holds it, or null to take it
	 *            while reading
	 * @param isFlushable false for a store that never writes its file
	 * @throws DataStoreException if the directory is unusable, a file cannot be read, or neither
	 *             file holds a data store
	 */
	public DataStore(boolean mustExist, String primaryFileName, String backupFileName,
			LockFile heldLock, boolean isFlushable) throws DataStoreException
	{
		// The directory is checked, and made if missing, before any File is built, so a missing
		// property fails here with code 15 rather than at the first read.
		File directory = getDirectory();
		m_PrimaryFile = new File(directory, primaryFileName);
		m_BackupFile = new File(directory, backupFileName);
		// The lock lives in its own file, e.g. "store.dat.lock" beside "store.dat", which the
		// moves in writeFile never replace.
		m_LockFile = LockFile.forFile(new File(directory, primaryFileName + LOCK_SUFFIX));
		m_IsFlushable = isFlushable;

		// Only null is tested; any non-null value is taken to mean the caller holds this store's
		// lock, and read runs without locking again.
		if (heldLock == null)
		{
			m_LockFile.lock();
			try
			{
				read(mustExist);
			}
			finally
			{
				m_LockFile.unlock();
			}
		}
		else
			read(mustExist);
	}

	/**
	 * Returns the data directory: the value of the system property <code>zaltevo.datadir</code>.
	 * 
	 * @return the directory name, or null if the property is not set
	 */
	public static String getFileLocation()
	{
		return System.getProperty(DATA_DIRECTORY_PROPERTY);
	}

	/**
	 * Tells whether a file of the data directory exists, can be read and starts with a serialized
	 * object, so that it may hold a data store (of this or an earlier layout).
	 * 
	 * @param fileName the name of the file in the data directory
	 * @return true if the file may be read as a data store
	 */
	public static boolean validDataStoreFile(String fileName)
	{
		String location = getFileLocation();
		if (location == null || location.length() == 0)
			return false;
		File file = new File(location, fileName);
		// Cheap checks come first; an empty file cannot hold even the stream header.
		if (!file.isFile() || !file.canRead() || file.length() == 0)
			return false;
		ObjectInputStream in = null;
		try
		{
			in = new ObjectInputStream(new FileInputStream(file));
			// Only the first object is read, and its value is not checked, so any file that starts
			// with some serialized object passes, an older layout included; readFile does the full
			// check.
			in.readObject();
			return true;
		}
		catch (Exception e)
		{
			Trace.println(TRACE, "DataStore: " + file + " holds no data store: " + e);
			return false;
		}
		finally
		{
			if (in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException ioe)
				{
					// nothing more can be done
				}
			}
		}
	}

	/**
	 * Returns the value stored under a key.
	 * 
	 * @param key the key
	 * @return the value, or null if there is none
	 */
	public Object get(Object key)
	{
		// Hashtable.get throws on a null key, so a null key gets null here.
		if (key == null)
			return null;
		return m_Table.get(key);
	}

	/**
	 * Stores a value under a key. A null value removes the key.
	 * 
	 * @param key the key; it and the value must be serializable to be written
	 * @param value the value
	 * @param persist true to write the file at once
	 * @return the previous value, or null
	 * @throws DataStoreException if the file cannot be written
	 */
	public Object put(Object key, Object value, boolean persist) throws DataStoreException
	{
		Object previous;
		// Hashtable refuses null values, so a null value turns the put into a removal that returns
		// the removed value.
		if (value == null)
			previous = m_Table.remove(key);
		else
			previous = m_Table.put(key, value);
		// flush(null) takes the lock itself and writes this copy as it stands; it does not call
		// fileHasChanged.
		if (persist)
			flush(null);
		return previous;
	}

	/**
	 * Removes a key.
	 * 
	 * @param key the key
	 * @param persist true to write the file at once
	 * @return the removed value, or null
	 * @throws DataStoreException if the file cannot be written
	 */
	public Object remove(Object key, boolean persist) throws DataStoreException
	{
		Object previous = m_Table.remove(key);
		if (persist)
			flush(null);
		return previous;
	}

	/**
	 * Returns the keys of the store, as they were at the call.
	 * 
	 * @return the keys
	 */
	public Enumeration keys()
	{
		// The keys are copied into a Vector first, so puts and removes made while the enumeration
		// is walked do not disturb it.
		return new Vector<Object>(m_Table.keySet()).elements();
	}

	/**
	 * Returns the number of entries.
	 * 
	 * @return the number of keys
	 */
	public int getObjectCount()
	{
		return m_Table.size();
	}

	/**
	 * Returns the time stamp of the file contents this copy holds.
	 * 
	 * @return the stamp, 0 if the file was never read or written
	 */
	public long getTimeStamp()
	{
		return m_TimeStamp;
	}

	/**
	 * Sets the time stamp of the file contents this copy holds, after its entries were merged
	 * from the file by the caller.
	 * 
	 * @param timeStamp the stamp
	 */
	public void setTimeStamp(long timeStamp)
	{
		m_TimeStamp = timeStamp;
	}

	/**
	 * Tells whether the primary file was written since this copy read or wrote it.
	 * 
	 * @return true if the file holds another time stamp, or cannot be read
	 */
	public boolean fileHasChanged()
	{
		// With no primary file, only a copy that once read or wrote contents (stamp not 0) counts
		// as changed; a fresh empty store reports false.
		if (!m_PrimaryFile.exists())
			return m_TimeStamp != 0;
		try
		{
			// Only the header is read, not the entries; any difference, not only a larger stamp,
			// counts as a change.
			return readTimeStamp(m_PrimaryFile) != m_TimeStamp;
		}
		catch (Exception e)
		{
			Trace.println(TRACE, "DataStore: cannot read the stamp of " + m_PrimaryFile + ": " + e);
			// An unreadable header is reported as a change, so the caller reloads and meets the
			// error there.
			return true;
		}
	}

	/**
	 * Takes the lock of the file, waiting for other threads and processes. Release it with
	 * {@link #unlock()}.
	 * 
	 * @return the lock, to pass to {@link #flush(LockFile)} or {@link #load(LockFile)}
	 * @throws DataStoreException (10) if the lock cannot be taken
	 */
	public LockFile getLock() throws DataStoreException
	{
		m_LockFile.lock();
		return m_LockFile;
	}

	/**
	 * Releases the lock taken with {@link #getLock()}. Nothing happens if the calling thread does
	 * not hold it.
	 * 
	 * @throws DataStoreException if the lock cannot be released
	 */
	public void unlock() throws DataStoreException
	{
		if (m_LockFile.isHeldByCurrentThread())
			m_LockFile.unlock();
	}

	/**
	 * Replaces the entries with those of the file.
	 * 
	 * @param heldLock the lock if the caller holds it, or null to take it while reading
	 * @throws DataStoreException if the file cannot be read
	 */
	public void load(LockFile heldLock) throws DataStoreException
	{
		if (heldLock == null)
		{
			m_LockFile.lock();
			try
			{
				read(false);
			}
			finally
			{
				m_LockFile.unlock();
			}
		}
		else
			read(false);
	}

	/**
	 * Writes the entries to the primary file and then to the backup file, with a new time stamp.
	 * A store that is not flushable writes nothing.
	 * 
	 * @param heldLock the lock if the caller holds it, or null to take it while writing
	 * @throws DataStoreException (4) if a file cannot be written
	 */
	public void flush(LockFile heldLock) throws DataStoreException
	{
		// Checked before locking, so a store that is not flushable never takes the lock.
		if (!m_IsFlushable)
		{
			Trace.println(TRACE, "DataStore: " + m_PrimaryFile + " is not flushable; nothing written");
			return;
		}
		if (heldLock == null)
		{
			m_LockFile.lock();
			try
			{
				write();
			}
			finally
			{
				m_LockFile.unlock();
			}
		}
		else
			write();
	}

	/**
	 * Returns the primary file name with the number of entries.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		return "DataStore[" + m_PrimaryFile + ", " + m_Table.size() + " entries, stamp " + m_TimeStamp + "]";
	}

	// ---------------------------------------------------------------------------------------
	// private

	/**
	 * Returns the data directory, creating it if needed.
	 * 
	 * @throws DataStoreException (15) if the property is not set or no directory can be had
	 */
	private static File getDirectory() throws DataStoreException
	{
		String location = getFileLocation();
		if (location == null || location.length() == 0)
			throw new DataStoreException(15, "The system property " + DATA_DIRECTORY_PROPERTY
					+ " names no data directory", null);
		File directory = new File(location);
		// isDirectory is false both for a missing path and for a plain file of that name; mkdirs
		// then fails for the latter, giving code 15.
		if (!directory.isDirectory() && !directory.mkdirs())
			throw new DataStoreException(15, "The data directory " + directory
					+ " does not exist and cannot be created", null);
		return directory;
	}

	/**
	 * Reads the primary file, or the backup if the primary holds no data store. The caller holds
	 * the lock.
	 */
	private void read(boolean mustExist) throws DataStoreException
	{
		boolean primaryExists = m_PrimaryFile.exists();
		boolean backupExists = m_BackupFile.exists();
		// Both files missing means an empty store, or code 9 when the caller needs the store to
		// exist; the stamp 0 marks contents never read.
		if (!primaryExists && !backupExists)
		{
			if (mustExist)
				throw new DataStoreException(9, "Neither " + m_PrimaryFile + " nor " + m_BackupFile
						+ " exists", null);
			m_Table.clear();
			m_TimeStamp = 0;
			return;
		}

		DataStoreException primaryError = null;
		if (primaryExists)
		{
			try
			{
				readFile(m_PrimaryFile);
				return;
			}
			catch (DataStoreException dse)
			{
				// Code 1 (no read permission or an I/O error) is rethrown at once: the file is not
				// treated as damaged, so the backup is not tried and nothing is set aside.
				if (dse.getErrorCode() == 1)
					throw dse;
				primaryError = dse;
				Trace.println(TRACE, Level.WARNING, "DataStore: " + m_PrimaryFile
						+ " holds no data store, trying the backup: " + dse.getMessage());
			}
		}

		if (backupExists)
		{
			try
			{
				readFile(m_BackupFile);
				Trace.println(TRACE, Level.WARNING, "DataStore: read the backup " + m_BackupFile);
				return;
			}
			catch (DataStoreException dse)
			{
				if (dse.getErrorCode() == 1)
					throw dse;
				// When both files fail, the primary's error is kept, since it decides the code
				// thrown below.
				if (primaryError == null)
					primaryError = dse;
			}
		}

		// Neither file holds a data store: set them aside, so that the next start begins empty
		// and the damaged files stay for inspection.
		setAside(m_PrimaryFile);
		setAside(m_BackupFile);
		// primaryError is never null here, because at least one file exists and every file that
		// failed set it if it was unset. For example, a truncated primary (8) and a backup naming
		// an unknown class (7) leave primaryError at 8, which is thrown as code 6; only a primary
		// code 7 passes on as 7.
		throw new DataStoreException(primaryError.getErrorCode() == 7 ? 7 : 6, "Neither "
				+ m_PrimaryFile + " nor " + m_BackupFile + " holds a data store; both were set aside with the suffix "
				+ SET_ASIDE_SUFFIX, primaryError);
	}

	/**
	 * Renames a file that holds no data store, if it exists.
	 */
	private static void setAside(File file)
	{
		if (!file.exists())
			return;
		// REPLACE_EXISTING overwrites a file set aside earlier, e.g. "store.dat.bad", so only the
		// latest damaged copy is kept.
		File target = new File(file.getPath() + SET_ASIDE_SUFFIX);
		try
		{
			Files.move(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException ioe)
		{
			Trace.println(TRACE, Level.WARNING, "DataStore: cannot set aside " + file + ": " + ioe);
		}
	}

	/**
	 * Reads one file in the layout of the class comment into the table.
	 * 
	 * @throws DataStoreException 1 unreadable, 7 unknown class, 8 truncated, 6 any other layout
	 *             error
	 */
	private void readFile(File file) throws DataStoreException
	{
		if (!file.canRead())
			throw new DataStoreException(1, "No permission to read " + file, null);
		byte[] bytes;
		try
		{
			// The whole file is loaded first, so I/O failures give code 1 here and every failure
			// below is a layout error in the bytes.
			bytes = Files.readAllBytes(file.toPath());
		}
		catch (IOException ioe)
		{
			throw new DataStoreException(1, "Cannot read " + file, ioe);
		}

		// Entries go into a fresh table, and m_Table and m_TimeStamp are replaced only after the
		// whole file has parsed, so a failed read leaves this copy as it was.
		Hashtable<Object, Object> table = new Hashtable<Object, Object>();
		long timeStamp;
		try
		{
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
			timeStamp = readHeader(in, file);
			if (!MAP_MARKER.equals(in.readObject()))
				throw new DataStoreException(6, file + " has no map marker", null);
			// A count that is not an Integer throws ClassCastException, which the last catch turns
			// into code 6.
			int count = ((Integer) in.readObject()).intValue();
			for (int i = 0; i < count; i++)
			{
				Object key = in.readObject();
				Object value = in.readObject();
				// Null keys or values are skipped because Hashtable refuses them, so the table may
				// end up with fewer than count entries.
				if (key != null && value != null)
					table.put(key, value);
			}
			in.close();
		}
		catch (DataStoreException dse)
		{
			// Caught first, so the marker errors keep code 6 and are not wrapped again by the
			// Exception catch.
			throw dse;
		}
		catch (ClassNotFoundException cnfe)
		{
			throw new DataStoreException(7, file + " names an unknown class", cnfe);
		}
		catch (InvalidClassException ice)
		{
			// InvalidClassException also covers a serialVersionUID mismatch; it is reported like
			// an unknown class, as code 7.
			throw new DataStoreException(7, file + " names a class of another version", ice);
		}
		catch (EOFException eofe)
		{
			// The stream ended before the header or all count pairs were read, e.g. a file cut
			// short.
			throw new DataStoreException(8, file + " ends early", eofe);
		}
		catch (Exception e)
		{
			throw new DataStoreException(6, file + " holds no data store", e);
		}

		// The table is replaced under its own monitor, the one Hashtable's methods and write's
		// block use, so no other thread sees it between clear and putAll.
		synchronized (m_Table)
		{
			m_Table.clear();
			m_Table.putAll(table);
			m_TimeStamp = timeStamp;
		}
	}

	/**
	 * Reads the class marker and the time stamp.
	 */
	private static long readHeader(ObjectInputStream in, File file) throws Exception
	{
		if (!CLASS_MARKER.equals(in.readObject()))
			throw new DataStoreException(6, file + " has no data store marker", null);
		// A second object that is not a Long gives ClassCastException, which readFile reports as
		// code 6 and fileHasChanged as a change.
		return ((Long) in.readObject()).longValue();
	}

	/**
	 * Reads only the time stamp of a file.
	 */
	private static long readTimeStamp(File file) throws Exception
	{
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try
		{
			return readHeader(in, file);
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Writes the table to the primary and the backup file. The caller holds the lock.
	 */
	private void write() throws DataStoreException
	{
		long stamp = System.currentTimeMillis();
		// The new stamp must exceed both this copy's stamp and the file's. For example, with
		// m_TimeStamp 1000 and a clock of 900 the stamp becomes 1001; if the file then holds 1500,
		// it becomes 1501.
		if (stamp <= m_TimeStamp)
			stamp = m_TimeStamp + 1;
		if (m_PrimaryFile.exists())
		{
			try
			{
				long fileStamp = readTimeStamp(m_PrimaryFile);
				if (stamp <= fileStamp)
					stamp = fileStamp + 1;
			}
			catch (Exception e)
			{
				// a damaged file is replaced below
			}
		}

		byte[] bytes;
		try
		{
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buffer);
			// Holding the table's monitor keeps other threads' puts and removes out while the
			// entries are walked, so the count written matches the pairs that follow.
			synchronized (m_Table)
			{
				out.writeObject(CLASS_MARKER);
				out.writeObject(Long.valueOf(stamp));
				out.writeObject(MAP_MARKER);
				out.writeObject(Integer.valueOf(m_Table.size()));
				for (java.util.Map.Entry<Object, Object> entry : m_Table.entrySet())
				{
					out.writeObject(entry.getKey());
					out.writeObject(entry.getValue());
				}
			}
			out.close();
			bytes = buffer.toByteArray();
		}
		catch (IOException ioe)
		{
			// An entry that cannot be serialized: nothing is written.
			throw new DataStoreException(4, "Cannot serialize the entries of " + m_PrimaryFile, ioe);
		}

		// Primary first, then backup, both from the same bytes; if the primary write fails, the
		// backup and m_TimeStamp stay untouched.
		writeFile(m_PrimaryFile, bytes);
		writeFile(m_BackupFile, bytes);
		// Set only after both writes succeed; if the backup write fails, this copy keeps its old
		// stamp, and fileHasChanged then reports the new primary as changed.
		m_TimeStamp = stamp;
		Trace.println(TRACE, "DataStore: wrote " + m_PrimaryFile + " with " + m_Table.size()
				+ " entries, stamp " + stamp);
	}

	/**
	 * Writes the bytes to a temporary file and moves it over the target, so that a reader never
	 * sees a half-written file.
	 */
	private static void writeFile(File target, byte[] bytes) throws DataStoreException
	{
		// The temporary sits beside the target, e.g. "store.dat.tmp", so the move stays within one
		// directory.
		File temporary = new File(target.getPath() + ".tmp");
		try
		{
			FileOutputStream out = new FileOutputStream(temporary);
			try
			{
				out.write(bytes);
				// sync forces the bytes to the device before the move, so the renamed file is
				// complete on disk.
				out.getFD().sync();
			}
			finally
			{
				out.close();
			}
			try
			{
				Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.ATOMIC_MOVE);
			}
			catch (IOException atomicFailed)
			{
				// Where the file system cannot move atomically, a plain replacing move is used
				// instead.
				Files.move(temporary.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		catch (IOException ioe)
		{
			// The temporary is deleted so that a failed write leaves no stray file.
			temporary.delete();
			throw new DataStoreException(4, "Cannot write " + target, ioe);
		}
	}
}
