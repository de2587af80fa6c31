/*
 * Supplies AppearancePreferences on demand: each call resolves the instance from the Koin scope of
 * the given component, with the stored qualifier and parameters, so lazy() resolves it just once.
 */
package top.bravelix.app.iplay.ex.ui.mediainfo

import android.content.ComponentCallbacks
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences

@OptIn(KoinInternalApi::class)
internal class AppearancePreferencesProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : Function0<AppearancePreferences> {
    override fun invoke(): AppearancePreferences {
        return callbacks.getKoinScope().get(qualifier, parameters)
    }
}
