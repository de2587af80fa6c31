/*
 * Lists aspect choices in a track sheet and applies the tapped one to the player, remembering the
 * choice by label both locally and on the view model. The label decides which player call runs:
 * fit, crop and stretch each have their own call, and every other label is sent as a numeric
 * ratio. The footer turns two number fields into a new custom row.
 */
package top.bravelix.app.iplay.ex.ui.player.controls.components.sheets

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.ui.player.PlayerUpdates
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel

/** Fit, crop, stretch, the usual ratios, and ratios the user adds as width and height. */
@Composable
fun AspectRatioSheet(viewModel: PlayerViewModel, onDismissRequest: () -> Unit) {
    val configuration = LocalConfiguration.current
    val fit = stringResource(R.string.player_aspect_fit)
    val crop = stringResource(R.string.player_aspect_crop)
    val stretch = stringResource(R.string.player_aspect_stretch)
    // The list is kept with remember, not rememberSaveable, so rows added below last only while
    // this sheet stays composed. Stretch is the screen's width over its height in dp, taken when
    // the list is built; for example, 800 / 360 gives about 2.22.
    val ratios = remember {
        mutableStateListOf(
            AspectRatio(fit, -1.0),
            AspectRatio(crop, 0.0),
            AspectRatio(stretch, configuration.screenWidthDp.toDouble() / configuration.screenHeightDp),
            AspectRatio("16:9", 16.0 / 9),
            AspectRatio("4:3", 4.0 / 3),
            AspectRatio("21:9", 21.0 / 9),
            AspectRatio("1:1", 1.0),
        )
    }
    // The choice is restored from the view model's stored label, falling back to fit, and kept
    // across configuration changes.
    var chosen by rememberSaveable { mutableStateOf(viewModel.aspectRatio ?: fit) }
    var width by rememberSaveable { mutableStateOf("") }
    var height by rememberSaveable { mutableStateOf("") }
    GenericTracksSheet(
        tracks = ratios.toList(),
        onDismissRequest = onDismissRequest,
        track = { ratio ->
            TrackRow(ratio.label, selected = ratio.label == chosen) {
                // With no player the tap does nothing, and the selection does not move.
                val player = viewModel.player ?: return@TrackRow
                // Matching is by label, so the ratios stored for fit and crop are never passed.
                // Any rows that share a label also share the selected state.
                when (ratio.label) {
                    fit -> player.setVideoAspectFit()
                    crop -> player.setVideoAspectCrop()
                    stretch -> player.setVideoAspectStretch(ratio.ratio)
                    else -> player.setCustomVideoAspect(ratio.ratio)
                }
                chosen = ratio.label
                viewModel.aspectRatio = ratio.label
                // The update is published only after the view model holds the new label.
                viewModel.playerUpdate.value = PlayerUpdates.AspectRatio
            }
        },
        footer = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                val number = KeyboardOptions(keyboardType = KeyboardType.Number)
                OutlinedTextField(width, { width = it }, label = { Text(text = "Width") }, keyboardOptions = number, modifier = Modifier.width(110.dp))
                OutlinedTextField(height, { height = it }, label = { Text(text = "Height") }, keyboardOptions = number, modifier = Modifier.width(110.dp))
                // A row is added only when both fields parse as positive numbers. The label keeps
                // the raw text, so "2.39" and "1" give "2.39:1" with ratio 2.39, while "0", "-4"
                // or "abc" add nothing. The fields are not cleared afterwards.
                IconButton(onClick = {
                    val w = width.toDoubleOrNull()
                    val h = height.toDoubleOrNull()
                    if (w != null && h != null && w > 0 && h > 0) ratios += AspectRatio("$width:$height", w / h, isCustom = true)
                }) {
                    Icon(imageVector = Icons.Default.Add, contentDescription = "Add")
                }
            }
        },
    )
}
