package zaltevo.shared;

import zaltevo.dmv.internal.NodeProvider;
import zaltevo.trace.Trace;
import zaltevo.trace.TraceComponent;
import zaltevo.v1084api04.shared.DataStore;
import zaltevo.v1084api04.shared.DataStoreException;
import zaltevo.v1084api04.shared.LockFile;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * This class is a singleton which can be used to store simple preference
 * information for the application and possibly on a per array (WWN-specific)
 * basis. It contains global application preferences as well as a thread-safe
 * interface to manipulating and accessing array-specific information.
 * 
 * For the global (or non-array specific) preferences, callers may simply access
 * the PreferenceStore instance as the hashtable itself. The get, put and remove
 * methods are backed by the underlying data store. The accessor methods to
 * array-specific information read and write the per-array tables in the same
 * data store.
 */
@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
public class PreferenceStore extends Hashtable implements GenericPreferenceStore {
    //----------------------------------------------------------------------
    // Constants.
    /**
     * A constant for the global application key for preferences.
     */
    public static final String APPLICATION_PREFERENCES_KEY = "Application_Preferences";
    /**
     * The last folder the trace dialog saved to.
     */
    public static final String TRACEDIALOG_DIR_KEY = "zaltevo.trace.TraceDialogSave_DIR";
    /**
     * The last folder the script frame saved to.
     */
    public static final String SCRIPTFRAMESAVE_DIR_KEY = "zaltevo.dmv.scriptframe.ScriptEngineJFrameSave_DIR";
    /**
     * The last folder the script frame loaded from.
     */
    public static final String SCRIPTFRAMELOAD_DIR_KEY = "zaltevo.dmv.scriptframe.ScriptEngineJFrameLoad_DIR";
    /**
     * This preference determines whether the TALP checkbox was checked or not.
     */
    public static final String EMW_TALP_CHECKBOX_KEY = "zaltevo.dmv.emwTALPCheckBox_KEY";
    /**
     * This preference is the location last used by the help broker window.
     */
    public static final String MODAL_SUPPORT_HELP_BROKER_LOCATION_KEY = "zaltevo.dmv.ModalSupportHelpBroker_LOCATION";
    /**
     * This preference is the size last used by the help broker window.
     */
    public static final String MODAL_SUPPORT_HELP_BROKER_SIZE_KEY = "zaltevo.dmv.ModalSupportHelpBroker_SIZE";
    /**
     * This preference is the bounds of the EMW window.
     */
    public static final String EMW_WINDOW_BOUNDS_KEY = "zaltevo.dmv.MainScreen_Bounds";
    /**
     * This preference is the state of the EMW window.
     */
    public static final String EMW_WINDOW_STATE_KEY = "zaltevo.dmv.MainScreen_State";
    /**
     * This preference is the divider location of the EMW window.
     */
    public static final String EMW_WINDOW_DIVIDER_KEY = "zaltevo.dmv.MainScreen_DIVIDER_LOCATION";
    /**
     * This preference is the WWN of the most recently saved array.
     */
    public static final String FRAMEWORK_SAVED_WWN_KEY = "zaltevo.samworks.engine.Saved_WWN";
    /**
     * This preference contains the specific arrays for which a support bundle
     * was collected.
     */
    public static final String ARRAYS_SUPPORT_BUNDLE_COLLECTION_UPDATED = 
            "zaltevo.dmv.pm.Support_Bundle_Updated_All";
    /**
     * This preference indicates whether the automatic critical event collection
     * is enabled for all arrays being managed.
     */
    public static final String GLOBAL_CRITICAL_EVENT_COLLECTION_ENABLED_KEY = 
            "zaltevo.dmv.pm.Global_Critical_Event_Collection_Enabled";
    /**
     * An array-specific preference indicating whether a support bundle
     * should be collected automatically when a critical event is generated.
     */
    public static final String CRITICAL_EVENT_COLLECTION_ENABLED_KEY =
            "zaltevo.dmv.pm.Critical_Event_Collection_Enabled";
    /**
     * An array-specific preference storing the path to load and save the file
     * for a support bundle.
     */
    public static final String SUPPORT_BUNDLE_FILE_PATH_KEY =
            "zaltevo.dmv.pm.Support_Bundle_File_Path";
    /**
     * An array-specific preference for the Collect Support Data schedule.
     */
    public static final String COLLECT_SUPPORT_DATA_SCHEDULE_KEY =
            "zaltevo.dmv.Collect_Support_Data_Schedule";
    /**
     * An array-specific preference for the Collect Support Data wizard 
     * specifying the last entered directory path in which the support data
     * is saved for a particular schedule.
     */
    public static final String COLLECT_SUPPORT_DATA_SCHEDULE_PATH_KEY =
            "zaltevo.dmv.Collect_Support_Data_Schedule_Path";
    /**
     * This preference is the state of the status bar.
     */
    public static final String EMW_STATUSBAR_STATE_KEY = "zaltevo.dmv.MainScreen_StatusBar_State";
    /**
     * This preference is the state of the toolbar.
     */
    public static final String EMW_TOOLBAR_STATE_KEY = "zaltevo.dmv.MainScreen_Toolbar_State";
    /**
     * The last tab viewed in the EMW.
     */
    public static final String EMW_LAST_VIEWED_TAB_KEY = "zaltevo.dmv.MainScreen_Last_Viewed_TAB";
    /**
     * This preference determines whether the user wants to inherit the system
     * settings or not.
     */
    public static final String EMW_INHERIT_SYSTEM_SETTINGS_KEY = "zaltevo.dmv.MainScreen_Inherit_System_Settings_State";
    /**
     * A constant for the array preference hashtable suffix.
     */
    private static final String ARRAY_PREFERENCE_SUFFIX = "_PREFERENCES";
    /**
     * The name of the main data file.
     */
    private static final String DATA_FILE_NAME = "pref_01.bin";
    /**
     * The name of the backup data file.
     */
    private static final String BACKUP_FILE_NAME = "prefbackup_01.bin";
    /**
     * Serialized version ID for this class.
     */
    private static final long serialVersionUID = -3337209279322034053L;
    /**
     * System trace properties object.
     */
    private static final TraceComponent TRACE_COMPONENT = 
            Trace.getComponent(22);

    //----------------------------------------------------------------------
    // Static variables.
    /**
     * Stores all preference information for this singleton: application and
     * array.
     */
    private static DataStore m_DataStore;
    /**
     * The global singleton instance of this class.
     */
    private static PreferenceStore m_PreferenceStore;
    /**
     * The global cache of array specific preference tables, keyed by the
     * WWN key. When the data store is reloaded from disk, the cached tables
     * are written back into it.
     */
    private static HashMap<String, Hashtable<Object, Object>> m_ArraySpecificCache = new HashMap<String, Hashtable<Object, Object>>();
    /**
     * The last time we flushed the preference store.
     */
    private static long m_LastFlush;

    //----------------------------------------------------------------------
    // Constructors.
    /**
     * Create a new instance of this class, hooking up to our backing data
     * store.
     * 
     * @throws DataStoreException
     *             if there is an error loading our data.
     */
    private PreferenceStore() throws DataStoreException {
        // This assigns the static field that every static method uses. This constructor runs only
        // from getInstance, and only while no instance exists.
        m_DataStore = new DataStore(false, DATA_FILE_NAME, BACKUP_FILE_NAME,
                null, true);
        
        TRACE_COMPONENT.println(Level.INFO, 
                "PreferenceStore DataStore has {0} keys.", 
                m_DataStore.getObjectCount());
        // The per-key dump is guarded so the enumeration runs only when FINER tracing is on.
        if (TRACE_COMPONENT.isTracing(Level.FINER)) {
            for (Enumeration e = m_DataStore.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                TRACE_COMPONENT.println(Level.FINER, "{0}, {1}", key,
                        m_DataStore.get(key));
            }
        }
    }

    //----------------------------------------------------------------------
    // Accessors/mutators.
    /**
     * Get a global singleton instance for this class. This method is
     * synchronized.
     * 
     * @param dataStore
     *            Ignored.
     * @param nodeProvider
     *            Ignored.
     * 
     * @return The global singleton instance of this class.
     */
    @Deprecated
    public static PreferenceStore getInstance(final DataStore dataStore, 
                                              final NodeProvider nodeProvider) {
        // Both arguments are ignored, and the singleton always uses its own data store.
        return getInstance();
    }

    /**
     * Get a global singleton instance for this class. This method is
     * synchronized.
     * 
     * @return The global singleton instance of this class, or null if it
     *         could not be created.
     */
    public static synchronized PreferenceStore getInstance() {
        // Create an instance if we haven't already done so.
        if (m_PreferenceStore == null) {
            // On failure m_PreferenceStore stays null. Every later call retries construction, and
            // every caller must handle a null result.
            try {
                m_PreferenceStore = new PreferenceStore();
            } catch (DataStoreException exception) {
                // This is bad, but we can't operate without an instance.
                TRACE_COMPONENT.println(Level.SEVERE, 
                        "PreferenceStore could not be created.");
                TRACE_COMPONENT.printStackTrace(Level.SEVERE, exception);
            }
        }

        return m_PreferenceStore;
    }

    /**
     * Get the value associated with the specified key. This method is
     * synchronized.
     * 
     * @param key
     *            The key to get as an Object. This is expected to be a String.
     * 
     * @return The object associated with this key or null if not found or the
     *         data store could not be loaded.
     */
    @Override
    public synchronized Object get(final Object key) {
        // Only get, put and remove go to the data store. Other inherited Hashtable methods, such
        // as size, keys or containsKey, act on the inherited table, which this class never fills.
        // A read may first reload the file if another process changed it. A failed access returns
        // null, the same as a missing key.
        return accessDataStore(new DataStoreCallable<Object>() {
            @Override
            public Object call(final LockFile lock) throws DataStoreException {
                return m_DataStore.get(key);
            }
        });
    }

    /**
     * Store the specified value in the specified key. This method is
     * synchronized.
     * 
     * @param key
     *            The key to store the value in.
     * @param value
     *            The value to store.
     * 
     * @return The previous value, or null if no previous value.
     */
    @Override
    public synchronized Object put(final Object key, final Object value) {
        return accessDataStore(new DataStoreCallable<Object>() {
            @Override
            public Object call(final LockFile lock) throws DataStoreException {
                // Every put writes to disk at once. m_LastFlush is set inside the same lock, so
                // getLastFlush never runs ahead of the write.
                Object result = m_DataStore.put(key, value, false);
                m_DataStore.flush(lock);
                m_LastFlush = System.currentTimeMillis();
                return result;
            }
        });
    }

    /**
     * Remove the value at the specified key. This method is synchronized.
     * 
     * @param key
     *            The key to remove. This is expected to be a String.
     * 
     * @return The prior value or null if not found.
     */
    @Override
    public synchronized Object remove(final Object key) {
        return accessDataStore(new DataStoreCallable<Object>() {
            @Override
            public Object call(final LockFile lock) throws DataStoreException {
                // Removing a key that is not present still flushes to disk.
                Object result = m_DataStore.remove(key, false);
                m_DataStore.flush(lock);
                m_LastFlush = System.currentTimeMillis();
                return result;
            }
        });
    }

    /**
     * @deprecated Use accessor methods to get and set preferences for
     *             particular arrays.
     * 
     * This method is thread-safe but provides minimal benefits compared to
     * using one of the accessor methods to retrieve or store information. This
     * returns all of the information for a given array as a hashtable so that
     * it may be used and updated by the calling code. The result is cached in
     * a separate array-specific cache.
     * <p>
     * Note that modifications to the returned result will NOT be synchronized
     * with any other versions of the specific preferences. Changes should be
     * later saved back with
     * {@link #putArrayPreference(byte[], Object, Object)}.
     * 
     * @param worldWideName
     *            The world wide number associated with this preference.
     * 
     * @return The preferences as a hashtable. The array preferences are keyed
     *         on their respective "keys" and have values equal to their
     *         respective "values." The application-level preferences are
     *         available with the key APPLICATION_PREFERENCES_KEY.
     */
    @Deprecated
    public static Hashtable<?, ?> getArrayPreferenceHashtable(final byte[] worldWideName) {
        // Get our instance. Do this check independent of the synchronized
        // block to prevent cross-process deadlocks.
        PreferenceStore store = PreferenceStore.getInstance();
        // getInstance is called before locking because m_DataStore is non-null only once an
        // instance exists. Synchronizing on a null m_DataStore would throw.
        if (store == null) {
            return null;
        }

        Hashtable<Object, Object> arrayPreferences;
        String key = createWWNKey(worldWideName);
        // accessDataStore also locks m_DataStore. The monitor is reentrant, so the nested call
        // below does not block.
        synchronized (m_DataStore) {
            // See if we can get this value from the cache.
            arrayPreferences = m_ArraySpecificCache.get(key);
            // Every caller for the same WWN gets the same cached table object until
            // removeArraySpecificCache drops it.
            if (arrayPreferences != null) {
                return arrayPreferences;
            }

            // Load (or create) the table for this array from the data store.
            Hashtable<Object, Object> applicationPreferences;
            // For an unknown WWN this creates and flushes an empty table, so even this read can
            // write to disk.
            applicationPreferences = store.getArrayPreferenceHashtableInternal(
                    worldWideName);
            if (applicationPreferences == null) {
                return null;
            }

            // Get the array preferences and copy the values into a new
            // hashtable.
            synchronized (applicationPreferences) {
                // Hashtable methods lock the table itself, so holding its monitor keeps it from
                // changing mid-copy. Edits to the copy do not reach the data store until
                // processLegacyCachedObjects writes it back after a reload.
                arrayPreferences = new Hashtable<Object, Object>(
                        applicationPreferences);
            }

            // Add our global store to the array preferences.
            arrayPreferences.put(APPLICATION_PREFERENCES_KEY, store);

            // Cache this hashtable in the array-specific preferences cache.
            m_ArraySpecificCache.put(key, arrayPreferences);
        }

        return arrayPreferences;
    }

    /**
     * Method to remove the array-specific version of the cached information
     * for the specified array.
     * 
     * @param worldWideName
     *            The WWN of the array to remove.
     */
    public static void removeArraySpecificCache(final byte[] worldWideName) {
        PreferenceStore store = PreferenceStore.getInstance();
        if (store != null) {
            synchronized (m_DataStore) {
                // Only the cached copy is dropped; the data store entry stays. The next
                // getArrayPreferenceHashtable call builds a fresh copy from the data store.
                m_ArraySpecificCache.remove(createWWNKey(worldWideName));
            }
        }
    }

    /**
     * Method to get an array preference, synchronized to help thread safety.
     * 
     * @param worldWideName
     *            The array whose preferences we want.
     * @param key
     *            The key of the preference whose value we want to access.
     * 
     * @return The value of the requested preference, or null if the store
     *         could not be loaded.
     */
    public static Object getArrayPreference(final byte[] worldWideName, final Object key) {
        // Get our instance. Do this check independent of our synchronized
        // block to prevent cross-process deadlocks.
        PreferenceStore store = getInstance();
        if (store == null) {
            return null;
        }

        return store.getArrayPreferenceInternal(worldWideName, key);
    }

    /**
     * Method to stor an array preference, synchronized to help with thread
     * safety. We will not cache the new value here, so it will generally be
     * persisted but not returned to immediate callers. The calling code will
     * need to get a new array-specific preference hashtable to get the updated
     * value. Note that calls to this method will always result in a write to
     * disk.
     * 
     * @param worldWideName
     *            The array whose preferences we want.
     * @param key
     *            The key of the preference whose value we want to set.
     * @param value
     *            The new value of this array preference
     */
    public static void putArrayPreference(final byte[] worldWideName,
            final Object key, final Object value) {
        // Get our instance. Do this check independent of our synchronized
        // block to prevent cross-process deadlocks.
        PreferenceStore store = getInstance();
        if (store == null) {
            return;
        }

        store.putArrayPreferenceInternal(worldWideName, key, value);
    }

    /**
     * Method to remove an array preference, synchronized to help thread safety.
     * 
     * @param worldWideName
     *            The array whose preferences we want.
     * @param key
     *            The key of the value to remove
     */
    public static void removeArrayPreference(final byte[] worldWideName, final Object key) {
        // Get our instance. Do this check independent of our synchronized
        // block to prevent cross-process deadlocks.
        PreferenceStore store = PreferenceStore.getInstance();
        if (store == null) {
            return;
        }

        store.removeArrayPreferenceInternal(worldWideName, key);
    }

    /**
     * Allows another class that shares access to this preference store to
     * know when it was last updated.
     * 
     * @return The time when this instance was last flushed to disk.
     */
    public long getLastFlush() {
        // m_LastFlush is a long written under this monitor. Reading it under the same monitor
        // gives the latest, untorn value.
        synchronized (m_DataStore) {
            return m_LastFlush;
        }
    }

    /**
     * Checks whether another process has changed the backing file since we
     * last loaded it. The data store is not reloaded here.
     * 
     * @return True if the backing file has changed.
     */
    public boolean fileHasChanged() {
        // reload is false, so the check does not load the file and clear the change it reports. If
        // access fails, the null result makes the Boolean unboxing throw NullPointerException.
        return (Boolean) accessDataStore(new DataStoreCallable<Object>() {
            @Override
            public Object call(final LockFile lock) throws DataStoreException {
                return m_DataStore.fileHasChanged();
            }
        }, false);
    }    

    /**
     * Reload the datastore from disk if the backing file has changed and
     * write the array-specific caches back into it. This method should only
     * be called after the caller has already locked the dataStore.
     * 
     * @param lock
     *            A lockFile that was requested by the caller.
     * 
     * @throws DataStoreException
     *             if there is an error while accessing the dataStore.
     */
    private void reloadDataStore(final LockFile lock) throws DataStoreException {
        // With a null lock nothing is reloaded, but the caller's operation still runs on the
        // in-memory data.
        if (lock == null) {
            TRACE_COMPONENT.println(Level.WARNING, 
                    "reloadDataStore - the lock file must not be null");
            return;
        }

        // A load happens only when another writer has changed the file. Afterwards every cached
        // table overwrites the freshly loaded entry for its WWN.
        if (m_DataStore.fileHasChanged()) {
            TRACE_COMPONENT.println(Level.INFO, 
                    "PreferenceStore Data store has been updated, reloading...");

            // Load the data from the original data file.
            m_DataStore.load(lock);

            // Reload our legacy cached objects.
            processLegacyCachedObjects();

            // The store was updated from the file, so readers that compare getLastFlush (the
            // support bundle scheduler) see the change after this reload has cleared it.
            m_LastFlush = System.currentTimeMillis();
        }
    }

    //----------------------------------------------------------------------
    // Private class methods.
    /**
     * Write every cached array-specific table back into the data store,
     * without the application preferences entry.
     */
    private void processLegacyCachedObjects() {
        // For those WWNs the cached tables take precedence over what another process wrote. They
        // are not flushed here; they reach disk on the next flush.
        for (String key : m_ArraySpecificCache.keySet()) {
            // Get the hashtable for this key, but without the application
            // preferences.
            Hashtable<Object, Object> arrayPreference;
            arrayPreference = m_ArraySpecificCache.get(key);
            // Stripping this entry keeps the PreferenceStore itself out of the data store. The
            // cached table still holds it for its callers.
            if (arrayPreference != null && arrayPreference.containsKey(APPLICATION_PREFERENCES_KEY)) {
                Hashtable<Object, Object> revisedArrayPreferences;
                synchronized (arrayPreference) {
                    revisedArrayPreferences = new Hashtable<Object, Object>(
                            arrayPreference);
                }
                revisedArrayPreferences.remove(APPLICATION_PREFERENCES_KEY);
                arrayPreference = revisedArrayPreferences;
            }

            // Put this array preference hashtable in the underlying data
            // store.
            try {
                // A failure on one key is logged, and the loop continues with the rest.
                m_DataStore.put(key, arrayPreference, false);
            } catch (DataStoreException exception) {
                TRACE_COMPONENT.println(Level.WARNING, 
                        "There was an error processing the legacy array preferences for {0}", 
                        key);
                TRACE_COMPONENT.printStackTrace(Level.WARNING, 
                        exception);
            }
        }
    }

    /**
     * Creates a key used to store all of the key-values for a single managed
     * array: the array's WWN as hex with "_PREFERENCES" appended to it.
     * 
     * @param worldWideName
     *            An <i>n</i> length byte array that contains the WWN of
     *            the array for which to generate a key into the preference
     *            store.
     * 
     * @return A key that may be used to access cached information in this
     *         preference store.
     */
    private static String createWWNKey(final byte[] worldWideName) {
        // Equal WWN bytes give equal keys. The same key names the array's table in both the data
        // store and m_ArraySpecificCache.
        String key = BytesToHexString.getHexString(worldWideName)
                + ARRAY_PREFERENCE_SUFFIX;
        return key;
    }

    //----------------------------------------------------------------------
    // Private instance methods.
    /**
     * Return a hashtable containing the preferences for an array given by its
     * WWN, creating and flushing an empty one if none exists. This method is
     * <i>not</i> synchronized: the caller must synchronize on this instance's
     * underlying data store prior to calling this method.
     * 
     * @param worldWideName
     *            The world wide number associated with this preference.
     * @param lock
     *            A lockFile that was requested by the caller.
     * 
     * @return The <i>modifiable</i> hashtable containing array-specific
     *         preferences, as held by the underlying data store.
     * 
     * @throws DataStoreException
     *             if there is an error accessing the preference store.
     */
    private Hashtable<Object, Object> getArrayPreferenceHashtable(final byte[] worldWideName, 
                                                                  final LockFile lock)
            throws DataStoreException {
        // Create our array preferences key and attempt to load the result of
        // our last access.
        String key = createWWNKey(worldWideName);
        Hashtable<Object, Object> arrayPreferences;
        // This cast assumes the value under this key is a Hashtable. Anything else throws
        // ClassCastException, which accessDataStore does not catch.
        arrayPreferences = (Hashtable<Object, Object>) m_DataStore.get(key);

        // If this hashtable was not found, create a new hashtable and store
        // it in the data store.
        if (arrayPreferences == null) {
            // The first access stores and flushes an empty table, so the entry exists on disk from
            // then on.
            arrayPreferences = new Hashtable<Object, Object>();
            m_DataStore.put(key, arrayPreferences, false);
            m_DataStore.flush(lock);
            m_LastFlush = System.currentTimeMillis();
        } else {
            // Remove the preference store from this object if it existed
            // before.
            arrayPreferences.remove(APPLICATION_PREFERENCES_KEY);
        }

        // The returned table is the data store's own object, with any entry under
        // APPLICATION_PREFERENCES_KEY stripped. Changes to it are part of the data store and are
        // written at the next flush.
        return arrayPreferences;
    }

    /**
     * Return a hashtable containing the preferences for an array given by its
     * WWN, accessed under the data store lock.
     * 
     * @param worldWideName
     *            The world wide number associated with this preference.
     * 
     * @return The <i>modifiable</i> hashtable containing array-specific
     *         preferences, or null if the data store could not be accessed.
     */
    private Hashtable<Object, Object> getArrayPreferenceHashtableInternal(final byte[] worldWideName) {
        return accessDataStore(new DataStoreCallable<Hashtable<Object, Object>>() {
            @Override
            public Hashtable<Object, Object> call(final LockFile lock) throws DataStoreException {
                return getArrayPreferenceHashtable(worldWideName, lock);
            }
        });
    }

    /**
     * Method to get an array preference using this system's data store, 
     * synchronized to help with thread safety.
     * 
     * @param worldWideName
     *            The array whose preferences we want.
     * @param key
     *            The key of the preference whose value we want to access.
     * 
     * @return The value of the requested preference, or null if the store
     *         could not be loaded.
     */
    private Object getArrayPreferenceInternal(final byte[] worldWideName, 
            final Object key) {
        Hashtable<?, ?> arrayAppPreferences = getArrayPreferenceHashtableInternal(worldWideName);
        if (arrayAppPreferences == null) {
            return null;
        }
        // This runs after accessDataStore has released both locks. Hashtable.get synchronizes on
        // the table itself.
        return arrayAppPreferences.get(key);
    }

    /**
     * Method to store an array preference in the data store, synchronized to
     * help with thread safety. We will not cache the new value here, so it
     * will generally be persisted but not returned to immediate callers. The
     * calling code will need to get a new array-specific preference hashtable
     * to get the updated value. Note that calls to this method will always
     * result in a write to disk.
     * 
     * @param worldWideName
     *            The array whose preferences we want.
     * @param key
     *            The key of the preference whose value we want to set.
     * @param value
     *            The new value of this array preference
     */
    private void putArrayPreferenceInternal(final byte[] worldWideName, 
                                             final Object key, final Object value) {
        accessDataStore(new DataStoreCallable<Void>() {
            @Override
            public Void call(final LockFile lock) throws DataStoreException {
                Hashtable<Object, Object> arrayPreferences = getArrayPreferenceHashtable(
                        worldWideName, lock);
                // The table is live, so this changes the data store before the flush. Hashtable
                // rejects null keys and values. A null here throws NullPointerException, which
                // propagates out of accessDataStore after unlock.
                arrayPreferences.put(key, value);
                // For a new array the table was already flushed once above, so this update writes
                // to disk twice.
                m_DataStore.flush(lock);
                m_LastFlush = System.currentTimeMillis();
                return null;
            }
        });
    }

    /**
     * Method to Remove an array preference in the data store, synchronized to
     * help with thread safety. Note that calls to this method will always
     * result in a write to disk.
     * 
     * @param worldWideName
     *            The array whose preferences we want.
     * @param key
     *            The key of the preference to remove.
     */
    private void removeArrayPreferenceInternal(final byte[] worldWideName, 
                                               final Object key) {

        accessDataStore(new DataStoreCallable<Void>() {
            @Override
            public Void call(final LockFile lock) throws DataStoreException {
                Hashtable<Object, Object> arrayPreferences = getArrayPreferenceHashtable(worldWideName, lock);
                // Removing a missing key changes nothing but still flushes.
                arrayPreferences.remove(key);
                m_DataStore.flush(lock);
                m_LastFlush = System.currentTimeMillis();
                return null;
            }
        });
    }

    /**
     * Access the data store lock and perform an operation in this context. This
     * method will reload the underlying data store under the protection of the
     * lock. The method will catch potential exceptions and report back a null
     * result.
     * 
     * @param callable
     *            The callable to execute.
     * 
     * @return The result of the specified operation. If an exception occurred,
     *         this exception is caught and the result is null.
     */
    private <T> T accessDataStore(final DataStoreCallable<T> callable) {
        return accessDataStore(callable, true);
    }

    /**
     * Access the data store lock and perform an operation in this context.
     * 
     * @param callable
     *            The callable to execute.
     * @param reload
     *            If true, attempt to reload the data store under the
     *            protection of a file lock prior to calling the callable.
     * 
     * @return The result of the specified operation. If an exception occurred,
     *         this exception is caught and the result is null.
     */
    private <T> T accessDataStore(final DataStoreCallable<T> callable, final boolean reload) {
        // The monitor on m_DataStore orders threads in this process. The file lock from getLock
        // covers other processes sharing the same file.
        T result = null;

        // If the data store is currently not defined, we are in a usage error:
        // we cannot access a null data store.
        if (m_DataStore == null) {
            TRACE_COMPONENT.println(Level.SEVERE, 
                    "PreferenceStore DataStore is null in accessDataStore.");
            return null;
        }

        // Synchronize on the data store while accessing the global preference
        // data.
        synchronized (m_DataStore) {
            // Attempt to access the data store in this block. Catch any
            // exceptions which may occur and return a null result in this
            // case.
            try {
                // Acquire the data store file lock.
                LockFile lock = m_DataStore.getLock();

                // The reload happens while both locks are held, so the callable works on current
                // data.
                if (reload) {
                    // Reload the data store in case another process has
                    // updated it in the meantime.
                    reloadDataStore(lock);
                }

                // Perform the requested operation, obtaining a result.
                result = callable.call(lock);
            } catch (DataStoreException exception) {
                // Only DataStoreException becomes a null result. Runtime exceptions from the
                // callable propagate after the finally block runs.
                TRACE_COMPONENT.println(Level.WARNING, 
                        "PreferenceStore error accessing DataStore.");
                TRACE_COMPONENT.printStackTrace(Level.WARNING, exception);
                result = null;
            } finally {
                // Unlock the data store.
                try {
                    // unlock is called on every path, whether the operation succeeded or failed.
                    m_DataStore.unlock();
                } catch (DataStoreException exception) {
                    TRACE_COMPONENT.println(Level.WARNING, 
                            "Error releasing the PreferenceStore data store lock.");
                    TRACE_COMPONENT.printStackTrace(Level.WARNING, exception);
                }
            }
        }

        return result;
    }

    //----------------------------------------------------------------------
    // Private interfaces.
    /**
     * This interface is used to define a block of code that will be performed
     * inside a lock.
     */
    private interface DataStoreCallable<T> {
        //----------------------------------------------------------------------
        // Methods.
        /**
         * Perform an operation with the specified lock.
         * 
         * @param lock
         *            The LockFile held while the operation runs.
         * 
         * @return The specified result.
         * 
         * @throws DataStoreException
         *             if there is an error accessing the data store.
         */
        T call(LockFile lock) throws DataStoreException;
    };
}
