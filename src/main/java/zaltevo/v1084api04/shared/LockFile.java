/*
 * Serialises access to a data file between the threads of this process and between processes. It
 * pairs one ReentrantLock per lock file with an operating system FileLock on that file. forFile
 * hands out a single shared object per canonical path. lock and unlock must be called in pairs by
 * the same thread, and only the outermost pair opens and closes the file and its FileLock. Only
 * the thread holding the ReentrantLock touches the open file and FileLock fields.
 */
package zaltevo.v1084api04.shared;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An exclusive lock on a data file, shared by every process that uses the data directory (the
 * window, the command-line tool and the event monitor) and by every thread of this process.
 * <p>
 * The lock is taken on a separate lock file next to the data file, so that the data file itself
 * can be replaced while the lock is held. Inside this process one lock object exists per lock
 * file; it is reentrant for the thread that holds it. The operating system lock on the file is
 * held while any thread of this process holds the lock.
 */
public final class LockFile
{
	/** The lock objects of this process, keyed by the canonical path of their lock file. */
	private static final HashMap<String, LockFile> m_Locks = new HashMap<String, LockFile>();

	/** The lock file. */
	private final File m_File;

	/** Orders the threads of this process. */
	private final ReentrantLock m_ThreadLock = new ReentrantLock();

	/** The open lock file while the lock is held. */
	private RandomAccessFile m_RandomAccessFile;

	/** The operating system lock while the lock is held. */
	private FileLock m_FileLock;

	/**
	 * Creates the lock for one lock file; use {@link #forFile(File)}.
	 */
	private LockFile(File file)
	{
		m_File = file;
	}

	/**
	 * Returns the lock object of this process for a lock file.
	 * 
	 * @param file the lock file
	 * @return the one lock object for that file
	 * @throws DataStoreException (10) if the path of the file cannot be resolved
	 */
	static LockFile forFile(File file) throws DataStoreException
	{
		String key;
		try
		{
			// The canonical path is the key, so two File objects that name the same file through
			// different relative paths or links share one lock object.
			key = file.getCanonicalPath();
		}
		catch (IOException ioe)
		{
			throw new DataStoreException(10, "Cannot resolve the lock file " + file, ioe);
		}
		// The map itself guards this block because HashMap is not thread-safe; without it, two
		// threads could each create and use their own lock object for the same file.
		synchronized (m_Locks)
		{
			LockFile lock = m_Locks.get(key);
			if (lock == null)
			{
				lock = new LockFile(new File(key));
				m_Locks.put(key, lock);
			}
			return lock;
		}
	}

	/**
	 * Takes the lock, waiting for other threads and other processes to release it. A thread that
	 * already holds the lock takes it once more.
	 * 
	 * @throws DataStoreException (10) if the lock file cannot be created or locked
	 */
	void lock() throws DataStoreException
	{
		// The thread lock comes first, so only one thread of this process ever asks the channel
		// for the file lock; FileChannel.lock throws when the same virtual machine already holds
		// an overlapping lock. A hold count above 1 means this thread already owns the file lock.
		m_ThreadLock.lock();
		if (m_ThreadLock.getHoldCount() > 1)
			return;
		try
		{
			m_RandomAccessFile = new RandomAccessFile(m_File, "rw");
			FileChannel channel = m_RandomAccessFile.getChannel();
			m_FileLock = channel.lock();
		}
		catch (IOException ioe)
		{
			// On failure the file is closed and the thread lock given back, so the caller is not
			// left holding a lock that was never taken.
			closeFile();
			m_ThreadLock.unlock();
			throw new DataStoreException(10, "Cannot lock " + m_File, ioe);
		}
	}

	/**
	 * Releases the lock once. The operating system lock is released when the holding thread has
	 * released it as often as it took it.
	 * 
	 * @throws DataStoreException (10) if the calling thread does not hold the lock
	 */
	void unlock() throws DataStoreException
	{
		if (!m_ThreadLock.isHeldByCurrentThread())
			throw new DataStoreException(10, "The lock on " + m_File + " is not held by this thread", null);
		// Only the last matching unlock drops the file lock. It does so before the thread lock is
		// released, so a waiting thread cannot reach channel.lock while this one still holds it.
		if (m_ThreadLock.getHoldCount() == 1)
		{
			try
			{
				if (m_FileLock != null)
					m_FileLock.release();
			}
			catch (IOException ioe)
			{
				// closing the file below releases the lock as well
			}
			closeFile();
		}
		m_ThreadLock.unlock();
	}

	/**
	 * Tells whether the calling thread holds this lock.
	 * 
	 * @return true if the calling thread holds the lock
	 */
	boolean isHeldByCurrentThread()
	{
		return m_ThreadLock.isHeldByCurrentThread();
	}

	/**
	 * Closes the lock file, which also drops an operating system lock still held on it.
	 */
	private void closeFile()
	{
		m_FileLock = null;
		if (m_RandomAccessFile != null)
		{
			try
			{
				m_RandomAccessFile.close();
			}
			catch (IOException ioe)
			{
				// nothing more can be done
			}
			m_RandomAccessFile = null;
		}
	}

	/**
	 * Returns the path of the lock file.
	 * 
	 * @return a text for traces
	 */
	public String toString()
	{
		return "LockFile[" + m_File + "]";
	}
}
