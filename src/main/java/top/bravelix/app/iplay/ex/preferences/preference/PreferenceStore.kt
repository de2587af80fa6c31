/*
 * Wraps one SharedPreferences file as typed Preference objects. Each getter pairs a key and
 * default with a read lambda and a write lambda and hands them to SharedPreference. That class
 * reads through prefs on every get, so values are never cached here. Enums and enum lists are
 * stored as strings of constant names. changes() turns the platform change listener into a Flow
 * that starts with the current value.
 */
package top.bravelix.app.iplay.ex.preferences.preference

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Makes the typed settings of one SharedPreferences file.
 */
class PreferenceStore(context: Context) {
    /**
     * Every Preference made by this store shares this one private file, so keys must be unique
     * across all the settings classes.
     */
    private val prefs: SharedPreferences =
        context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

    fun getBoolean(key: String, default: Boolean): Preference<Boolean> =
        SharedPreference(key, default, { getBoolean(key, default) }, { putBoolean(key, it) })

    fun getInt(key: String, default: Int): Preference<Int> =
        SharedPreference(key, default, { getInt(key, default) }, { putInt(key, it) })

    fun getFloat(key: String, default: Float): Preference<Float> =
        SharedPreference(key, default, { getFloat(key, default) }, { putFloat(key, it) })

    /**
     * A stored null falls back to the default.
     */
    fun getString(key: String, default: String): Preference<String> =
        SharedPreference(key, default, { getString(key, default) ?: default }, { putString(key, it) })

    /**
     * toSet gives callers a copy, never the instance SharedPreferences returns, which must not be
     * modified.
     */
    fun getStringSet(key: String, default: Set<String>): Preference<Set<String>> =
        SharedPreference(key, default, { getStringSet(key, default)?.toSet() ?: default }, { putStringSet(key, it) })

    // Enums are kept by name; a name no longer in the enum reads as the default.
    inline fun <reified T : Enum<T>> getEnum(key: String, default: T): Preference<T> =
        enumPreference(key, default, enumValues<T>())

    /**
     * Public and not inline because the public inline getEnum can only call public API.
     */
    fun <T : Enum<T>> enumPreference(key: String, default: T, values: Array<T>): Preference<T> =
        SharedPreference(
            key, default,
            { getString(key, null)?.let { name -> values.firstOrNull { it.name == name } } ?: default },
            { putString(key, it.name) },
        )

    // A list of enum entries, kept as their names joined by commas; unknown names are dropped.
    inline fun <reified T : Enum<T>> getEnumList(key: String, default: List<T>): Preference<List<T>> =
        enumListPreference(key, default, enumValues<T>())

    fun <T : Enum<T>> enumListPreference(key: String, default: List<T>, values: Array<T>): Preference<List<T>> =
        SharedPreference(
            key, default,
            {
                // Example: a stored "LOCK_CONTROLS,FOO,SNAPSHOT" reads as [LOCK_CONTROLS,
                // SNAPSHOT]. A missing key gives the default, while a saved empty list is stored
                // as "" and reads back empty.
                getString(key, null)?.let { names ->
                    names.split(',').mapNotNull { name -> values.firstOrNull { it.name == name } }
                } ?: default
            },
            { putString(key, it.joinToString(",") { entry -> entry.name }) },
        )

    private inner class SharedPreference<T>(
        private val key: String,
        private val default: T,
        private val read: SharedPreferences.() -> T,
        private val write: SharedPreferences.Editor.(T) -> Unit,
    ) : Preference<T> {
        override fun get(): T = prefs.read()

        override fun set(value: T) {
            // apply updates memory at once and disk in the background, so the next get already
            // sees the new value.
            prefs.edit().apply { write(value) }.apply()
        }

        override fun delete() {
            // Removing the key makes get fall back to the default and notifies listeners of this
            // key.
            prefs.edit().remove(key).apply()
        }

        override fun changes(): Flow<T> = callbackFlow {
            // The listener must be held strongly: SharedPreferences keeps only a weak reference.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, changed ->
                // A null key means the file was cleared.
                if (changed == key || changed == null) trySend(get())
            }
            prefs.registerOnSharedPreferenceChangeListener(listener)
            // Sent after registering, so a change between the two steps is not missed. conflate
            // keeps only the latest value for a slow collector, and distinctUntilChanged drops
            // repeats.
            send(get())
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.conflate().distinctUntilChanged()
    }
}
