package zaltevo.shared;

/**
 * A store of preferences keyed by name, such as the program's {@link PreferenceStore}. Users that
 * only know this type reach its values through public <code>get(Object)</code> and
 * <code>put(Object, Object)</code> methods.
 */
public interface GenericPreferenceStore
{
	/**
	 * Returns the preference stored under a key.
	 * 
	 * @param key the key
	 * @return the value, or null
	 */
	Object get(Object key);

	/**
	 * Stores a preference.
	 * 
	 * @param key the key
	 * @param value the value
	 * @return the previous value, or null
	 */
	Object put(Object key, Object value);
}
