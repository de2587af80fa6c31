/*
 * Holds the fixed pieces of the permission-denied screen (a warning icon, an explanation body,
 * button labels, a help link row and a dialog icon and title) as composable lambdas stored once in
 * private fields. Each piece reads only theme values, literal text or a string resource and keeps
 * no state, so it can be shared freely. Public getters hand these lambdas out, and the receiver
 * type of each (plain, ColumnScope or RowScope) decides which kind of slot it can fill.
 */
package top.bravelix.app.iplay.ex.ui.page.states

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import top.bravelix.app.iplay.R

// Shared, state-free composable content used by the permission denied page.
object `ComposableSingletons$PermissionDeniedStateKt` {

    // Warning icon filling its container
    private val `lambda$406477105`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Warning,
            contentDescription = null,
            modifier = Modifier.padding(28.dp).fillMaxSize(),
            tint = MaterialTheme.colorScheme.onErrorContainer
        )
    }

    // Card body explaining the permission
    private val `lambda$_361030328`: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The message is a literal string, not a string resource, so changing its wording or
            // translating it means editing it here.
            Text(
                text = "iPlay requires \"All file access\" permission to discover media and subtitles on your device due to a change in security policy in Android 11 and later versions.",
                color = MaterialTheme.colorScheme.onSurface,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }

    /**
     * The caller supplies the row, so this lambda adds only the semibold label.
     */
    private val `lambda$897345320`: @Composable RowScope.() -> Unit = {
        Text(
            text = "ALLOW ACCESS",
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium
        )
    }

    /**
     * The 6dp spacer separates the 18dp icon from the text, because the row places its children
     * side by side.
     */
    private val `lambda$668620627`: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(6.dp))
        Text(
            text = "Why do I see this?",
            fontWeight = FontWeight.Medium,
            style = MaterialTheme.typography.bodyMedium
        )
    }

    /**
     * stringResource resolves the text during composition, so it follows the current resource
     * configuration.
     */
    private val `lambda$2020415802`: @Composable RowScope.() -> Unit = {
        Text(stringResource(R.string.got_it))
    }

    /**
     * No size modifier is set, so the icon keeps the Icon default size and takes the primary
     * color.
     */
    private val `lambda$_545000021`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Info,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * Bold headlineSmall title text.
     */
    private val `lambda$178290412`: @Composable () -> Unit = {
        Text(
            text = "Why this permission is needed",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    /**
     * Each getter returns the stored field itself, so repeated calls give the same lambda instance
     * instead of building a new one.
     */
    fun `getLambda$_361030328$player_page_fossRelease`(): @Composable ColumnScope.() -> Unit {
        return `lambda$_361030328`
    }

    /**
     * Returns the primary-tinted info icon.
     */
    fun `getLambda$_545000021$player_page_fossRelease`(): @Composable () -> Unit {
        return `lambda$_545000021`
    }

    /**
     * Returns the bold title text.
     */
    fun `getLambda$178290412$player_page_fossRelease`(): @Composable () -> Unit {
        return `lambda$178290412`
    }

    /**
     * Returns the label read from the got_it string resource.
     */
    fun `getLambda$2020415802$player_page_fossRelease`(): @Composable RowScope.() -> Unit {
        return `lambda$2020415802`
    }

    /**
     * Returns the warning icon, padded 28dp and filling its container.
     */
    fun `getLambda$406477105$player_page_fossRelease`(): @Composable () -> Unit {
        return `lambda$406477105`
    }

    /**
     * Returns the info icon, spacer and text row.
     */
    fun `getLambda$668620627$player_page_fossRelease`(): @Composable RowScope.() -> Unit {
        return `lambda$668620627`
    }

    /**
     * Returns the ALLOW ACCESS label.
     */
    fun `getLambda$897345320$player_page_fossRelease`(): @Composable RowScope.() -> Unit {
        return `lambda$897345320`
    }
}
