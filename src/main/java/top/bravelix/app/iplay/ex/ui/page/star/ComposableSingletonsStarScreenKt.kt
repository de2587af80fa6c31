/*
 * Holds two fixed pieces of the star screen's header as composable lambdas created once in an
 * object: a one-line bold title and an icon. Both draw in the theme's onSurface color, so they
 * change with the active color scheme.
 */
package top.bravelix.app.iplay.ex.ui.page.star

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow

import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.utils.getLocalized
import top.bravelix.app.iplay.ex.ui.utils.getVector

@Suppress("ktlint:standard:function-naming")
object `ComposableSingletons$StarScreenKt` {
    /**
     * The title text comes from getLocalized rather than stringResource. A maxLines of 1 with
     * ellipsis keeps a long translation on one centred line.
     */
    internal val `lambda$276878062`: @Composable () -> Unit = {
        Text(
            text = getLocalized(R.string.menu_star),
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = MaterialTheme.typography.bodyLarge,
        )
    }

    /**
     * getVector turns a Fluent icon drawable into the vector. The content description reuses the
     * app description string.
     */
    internal val `lambda$-377566339`: @Composable () -> Unit = {
        Icon(
            imageVector =
                getVector(
                    com.microsoft.fluent.mobile.icons.R.drawable.ic_fluent_dust_24_filled,
                ),
            contentDescription = stringResource(R.string.app_description),
            tint = MaterialTheme.colorScheme.onSurface,
        )
    }
}
