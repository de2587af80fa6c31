/*
 * Holds ready-made composable content for an about page: title texts, a back-arrow icon, section
 * headings for open-source libraries and GitHub, and a body that lists libraries. Each is kept in
 * a val, so every read returns the same lambda instance.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import com.mikepenz.aboutlibraries.ui.compose.m3.LibrariesContainer
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getVector

object `ComposableSingletons$AboutScreenKt` {
    internal val `lambda$1604037810`: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_item_about), modifier = Modifier)
    }

    /**
     * Tinted with the theme's onSurface colour; a null content description marks the arrow as
     * decorative for accessibility services.
     */
    internal val `lambda$40494116`: @Composable () -> Unit = {
        Icon(
            getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_arrow_left_24_filled),
            contentDescription = null,
            modifier = Modifier,
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * The RowScope receiver means this heading can only be invoked where a Row scope is available.
     */
    internal val `lambda$1501659848`: @Composable RowScope.() -> Unit = {
        Text(
            stringResource(R.string.pref_about_oss_libraries),
            modifier = Modifier,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    internal val `lambda$-622732801`: @Composable RowScope.() -> Unit = {
        Text("GitHub", modifier = Modifier, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
    }

    internal val `lambda$981038063`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_about_oss_libraries), modifier = Modifier)
    }

    /**
     * No tint is given here, so Icon falls back to the current content colour.
     */
    internal val `lambda$-1983494321`: @Composable () -> Unit = {
        Icon(getVector(com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_arrow_left_24_filled), contentDescription = null, modifier = Modifier)
    }

    /**
     * Padding is applied after fillMaxSize, so the library list fills the space left once the
     * supplied insets are subtracted.
     */
    internal val `lambda$-1764173250`: @Composable (PaddingValues) -> Unit = { innerPadding: PaddingValues ->
        LibrariesContainer(modifier = Modifier.fillMaxSize().padding(innerPadding))
    }
}
