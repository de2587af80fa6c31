package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** A sheet at the bottom of the player; a tap on the dimmed rest of the screen closes it. */
@Composable
internal fun PlayerSheet(onDismissRequest: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    Box(Modifier.fillMaxSize().background(Color(0x55000000)).testTag("sheet_scrim").clickable(onClick = onDismissRequest)) {
        Surface(
            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().heightIn(max = 420.dp).clickable(enabled = false) {},
            shape = MaterialTheme.shapes.large,
        ) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), content = content)
        }
    }
}

/**
 * A list of tracks (or any choices) with an optional header, row actions and footer; what a row
 * shows is up to [track].
 */
@Composable
fun <T> GenericTracksSheet(
    tracks: List<T>,
    onDismissRequest: () -> Unit,
    header: @Composable () -> Unit = {},
    track: @Composable (T) -> Unit = {},
    footer: @Composable () -> Unit = {},
    headerActions: @Composable RowScope.() -> Unit = {},
) {
    PlayerSheet(onDismissRequest) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.weight(1f)) { header() }
            headerActions()
        }
        tracks.forEach { track(it) }
        footer()
    }
}

/** One choice: a radio button with its name, and a remove button for what can be removed. */
@Composable
fun TrackRow(name: String, selected: Boolean, onRemove: (() -> Unit)? = null, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        RadioButton(selected = selected, onClick = onClick)
        Text(name, modifier = Modifier.weight(1f))
        if (onRemove != null) {
            IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, contentDescription = "Remove") }
        }
    }
}
