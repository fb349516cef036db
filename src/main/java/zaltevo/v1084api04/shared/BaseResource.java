/*
 * Looks up localized strings for the shared dialog kit, with one process-wide locale override.
 * lockForLocale takes a ReentrantLock and sets a volatile locale that getLocale returns to every
 * thread; unlock clears it and releases the lock. The two calls must be paired on the same thread.
 * getString never throws for a missing bundle or key but returns the key.
 */
package zaltevo.v1084api04.shared;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the string look-ups of the shared dialog kit. It reads a named bundle in the locale in
 * force, which is the default locale unless a thread has locked another one with
 * {@link #lockForLocale(Locale)} (for example to write files that must stay in English).
 */
public class BaseResource
{
	/** Serialises the threads that need a fixed locale. */
	private static final ReentrantLock s_LocaleLock = new ReentrantLock();

	/** The locale locked by the holder of s_LocaleLock, or null. */
	private static volatile Locale s_LockedLocale = null;

	/**
	 * Makes every look-up use the given locale until {@link #unlock()} is called. A second thread
	 * calling this waits until the first one unlocks.
	 *
	 * @param locale the locale to use
	 */
	public static void lockForLocale(Locale locale)
	{
		s_LocaleLock.lock();
		// Written only after the lock is held, so only the holder sets it; a nested call on the
		// same thread replaces it.
		s_LockedLocale = locale;
	}

	/**
	 * Ends the locale lock taken by {@link #lockForLocale(Locale)} on this thread.
	 */
	public static void unlock()
	{
		if (s_LocaleLock.isHeldByCurrentThread())
		{
			// The locale is cleared only when the outermost hold ends: with two nested locks, the
			// first unlock leaves the locale in force.
			if (s_LocaleLock.getHoldCount() == 1)
				s_LockedLocale = null;
			s_LocaleLock.unlock();
		}
	}

	/**
	 * @return the locale look-ups use now
	 */
	public static Locale getLocale()
	{
		Locale locked = s_LockedLocale;
		return locked != null ? locked : Locale.getDefault();
	}

	/**
	 * Reads a string from a bundle in the current locale.
	 *
	 * @param key the key
	 * @param bundleName the bundle's base name, e.g. "zaltevo/v1084api04/shared/SharedStrings"
	 * @return the text, or the key itself when the bundle or key is missing
	 */
	public static String getString(String key, String bundleName)
	{
		try
		{
			return ResourceBundle.getBundle(bundleName, getLocale()).getString(key);
		}
		catch (MissingResourceException e)
		{
			return key;
		}
	}
}
