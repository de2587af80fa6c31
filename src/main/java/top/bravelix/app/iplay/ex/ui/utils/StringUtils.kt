/*
 * Turns string resource ids into text. Inside composition it uses stringResource; outside
 * composition it uses the Application that Bean returns.
 */
package top.bravelix.app.iplay.ex.ui.utils

import android.app.Application
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import top.bravelix.app.iplay.module.Bean

val Int.localizedView: String
    @Composable get() { return stringResource(this) }
val Int.localizedString: String
    get() {
        val context = Bean.XGET(Application::class.java)
        // If Bean yields no Application, an empty string is returned instead of throwing.
        return context?.getString(this) ?: ""
    }

val Int.localized: String
    @Composable get() { return stringResource(this) }
