package top.bravelix.app.iplay.ex.preferences.preference

import kotlinx.coroutines.flow.Flow

/**
 * One stored setting: its current value, a way to change it, and the stream of its values.
 */
interface Preference<T> {
    fun get(): T

    fun set(value: T)

    /** Forgets the stored value, so that [get] answers the default again. */
    fun delete()

    /** Emits the current value first, then each new one. */
    fun changes(): Flow<T>
}
