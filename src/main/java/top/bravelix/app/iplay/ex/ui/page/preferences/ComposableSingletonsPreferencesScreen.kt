/*
 * Holds fixed pieces of composable content for the preferences screen: title texts read from
 * string resources and outlined Material icons. Each val is set once, when the object is first
 * used, so every caller that reads it gets the same lambda instance across recompositions. The
 * settings entries come as triples of title, icon and summary, listed in the same order. The vals
 * share no state, and they can be read in any order.
 */
package top.bravelix.app.iplay.ex.ui.page.preferences

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.automirrored.outlined.ViewQuilt
import androidx.compose.material.icons.outlined.Audiotrack
import androidx.compose.material.icons.outlined.Cloud
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Folder
import androidx.compose.material.icons.outlined.Gesture
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Memory
import androidx.compose.material.icons.outlined.Palette
import androidx.compose.material.icons.outlined.PlayCircle
import androidx.compose.material.icons.outlined.Subtitles
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import top.bravelix.app.iplay.R

// Shared composable slots (titles, icons, summaries) used by the preferences screen.
internal object `ComposableSingletons$PreferencesScreenKt` {
    /**
     * Screen title. stringResource resolves the text at composition time against the current
     * configuration, so a locale change shows up on the next recomposition without any extra
     * handling here.
     */
    internal val `lambda$1398853586`: @Composable () -> Unit = {
        Text(stringResource(R.string.menu_setting))
    }

    /**
     * Back arrow for the top bar. The AutoMirrored variant flips in right-to-left layouts. Its
     * tint is set to the theme's onSurface, while the other icons here take Icon's default content
     * color.
     */
    internal val `lambda$-1913820092`: @Composable () -> Unit = {
        Icon(
            Icons.AutoMirrored.Outlined.ArrowBack,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurface
        )
    }

    /**
     * Theme entry, the first of the title, icon and summary triples that repeat down to the end of
     * the object.
     */
    internal val `lambda$-778405320`: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_item_theme))
    }

    /**
     * A null contentDescription marks the icon as decorative, so accessibility services read only
     * the row's text.
     */
    internal val `lambda$-1750430469`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Palette, contentDescription = null)
    }

    internal val `lambda$-2074438852`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_appearance_summary))
    }

    /**
     * The video title is paired with the pref_player_summary resource just below, not with a
     * video-named summary key.
     */
    internal val `lambda$993063215`: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_item_video))
    }

    internal val `lambda$-1115201742`: @Composable () -> Unit = {
        Icon(Icons.Outlined.PlayCircle, contentDescription = null)
    }

    internal val `lambda$1045354803`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_player_summary))
    }

    /**
     * Layout entry. Its icon at the next val is also AutoMirrored, so it flips in right-to-left
     * layouts like the back arrow.
     */
    internal val `lambda$-1357932176`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_layout_title))
    }

    internal val `lambda$828770163`: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Outlined.ViewQuilt, contentDescription = null)
    }

    internal val `lambda$-1305640588`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_layout_summary))
    }

    internal val `lambda$586039729`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_folders_title))
    }

    internal val `lambda$-1522225228`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Folder, contentDescription = null)
    }

    internal val `lambda$638331317`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_folders_summary))
    }

    /**
     * Gesture entry. Title, icon and summary follow the same triple shape as the entries above.
     */
    internal val `lambda$-1764955662`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture))
    }

    internal val `lambda$421746677`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Gesture, contentDescription = null)
    }

    internal val `lambda$-1712664074`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_gesture_summary))
    }

    /**
     * Decoder entry, using the Memory icon.
     */
    internal val `lambda$179016243`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_decoder))
    }

    internal val `lambda$-1929248714`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Memory, contentDescription = null)
    }

    internal val `lambda$231307831`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_decoder_summary))
    }

    /**
     * Subtitles entry. Its title and summary both come from pref_subtitles keys.
     */
    internal val `lambda$2122988148`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_subtitles))
    }

    internal val `lambda$14723191`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Subtitles, contentDescription = null)
    }

    internal val `lambda$-2119687560`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_subtitles_summary))
    }

    /**
     * Audio entry, paired with the Audiotrack icon.
     */
    internal val `lambda$-228007243`: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_item_audio))
    }

    internal val `lambda$1958695096`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Audiotrack, contentDescription = null)
    }

    internal val `lambda$-175715655`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_audio_summary))
    }

    internal val `lambda$1715964662`: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_item_cloud))
    }

    internal val `lambda$-392300295`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Cloud, contentDescription = null)
    }

    /**
     * The cloud summary reads sync_cloud rather than a pref_*_summary key, so editing that string
     * changes this row and any other place that reads it.
     */
    internal val `lambda$1768256250`: @Composable () -> Unit = {
        Text(stringResource(R.string.sync_cloud))
    }

    /**
     * Advanced entry, shown with the Code icon.
     */
    internal val `lambda$-635030729`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_advanced))
    }

    internal val `lambda$1551671610`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Code, contentDescription = null)
    }

    internal val `lambda$-582739141`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_advanced_summary))
    }

    /**
     * About entry, the last triple. Adding an entry means adding its title, icon and summary vals
     * here.
     */
    internal val `lambda$537109153`: @Composable () -> Unit = {
        Text(stringResource(R.string.setting_item_about))
    }

    internal val `lambda$-394595074`: @Composable () -> Unit = {
        Icon(Icons.Outlined.Info, contentDescription = null)
    }

    internal val `lambda$-2136818915`: @Composable () -> Unit = {
        Text(stringResource(R.string.pref_about_summary))
    }
}
