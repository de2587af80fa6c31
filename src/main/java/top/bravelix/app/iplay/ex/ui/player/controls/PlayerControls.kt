package top.bravelix.app.iplay.ex.ui.player.controls

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.Audiotrack
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Subtitles
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.preferences.preference.collectAsState
import top.bravelix.app.iplay.ex.ui.player.Panels
import top.bravelix.app.iplay.ex.ui.player.PlayerUpdates
import top.bravelix.app.iplay.ex.ui.player.PlayerViewModel
import top.bravelix.app.iplay.ex.ui.player.controls.components.DanmakuOverlay
import top.bravelix.app.iplay.ex.ui.player.controls.components.panels.components.MultiCardPanel
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.AspectRatioSheet
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.AudioTracksSheet
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.FrameNavigationSheet
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.GenericTracksSheet
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.SubtitleSearchSheet
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.TrackRow

/** The sheet open over the controls. */
private enum class Sheets { None, Speed, Subtitles, SubtitleSearch, Audio, AspectRatio, FrameNavigation }

private val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f)

/**
 * The controls over the video: the tap/long-press gesture layer, danmaku, a top bar (back, title,
 * speed and the track and picture sheets), play/pause and the seek bar.
 */
@Composable
fun PlayerControls(viewModel: PlayerViewModel, onBack: () -> Unit) {
    val paused by viewModel.paused.collectAsState()
    val position by viewModel.position.collectAsState()
    val duration by viewModel.duration.collectAsState()
    val speed by viewModel.playbackSpeed.collectAsState()
    val title by viewModel.mediaTitle.collectAsState()
    val danmaku by viewModel.danmakuComments.collectAsState()
    val update by viewModel.playerUpdate.collectAsState()
    val controlsShownState = viewModel.controlsShown.collectAsState()
    val panelShownState = viewModel.panelShown.collectAsState()
    val seekAmountState = viewModel.seekAmount.collectAsState()
    val isSeekingForwardsState = viewModel.isSeekingForwards.collectAsState()
    val pausedState = rememberUpdatedState(paused == true)
    var sheet by remember { mutableStateOf(Sheets.None) }
    val playerPreferences = koinInject<PlayerPreferences>()
    val gesturePreferences = koinInject<GesturePreferences>()
    // The gesture settings, followed while the player is open.
    val seekAreaWidth = gesturePreferences.doubleTapSeekAreaWidth.collectAsState()
    val singleTapForCenter = gesturePreferences.useSingleTapForCenter.collectAsState()
    val holdSpeed = playerPreferences.holdForMultipleSpeed.collectAsState()
    val gesturesInPanels = playerPreferences.allowGesturesInPanels.collectAsState()
    val haptics = LocalHapticFeedback.current
    val gestures = remember(viewModel) {
        GestureTapHandler(
            doubleTapSeekAreaWidth = seekAreaWidth,
            viewModel = viewModel,
            areControlsLocked = mutableStateOf(false),
            isDoubleTapSeeking = mutableStateOf(false),
            lastSeekRegion = mutableStateOf(null),
            lastSeekTime = mutableStateOf(0L),
            isSeekingForwards = isSeekingForwardsState,
            useSingleTapForCenter = singleTapForCenter,
            haptics = haptics,
            multipleSpeedGesture = holdSpeed,
            isMultipleSpeedLocked = mutableStateOf(false),
            multipleSpeedRestoreSpeed = mutableFloatStateOf(1f),
            isLongPressing = mutableStateOf(false),
            paused = pausedState,
            longPressOriginalSpeed = mutableFloatStateOf(1f),
            isMultipleSpeedLockCandidate = mutableStateOf(false),
            multiTapContinueWindow = 650L,
            interactionSource = MutableInteractionSource(),
            panelShown = panelShownState,
            allowGesturesInPanels = gesturesInPanels,
            seekAmount = seekAmountState,
            controlsShown = controlsShownState,
        )
    }
    val pickSubtitle = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::addSubtitle)
    }
    val pickAudio = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::addAudio)
    }

    Box(Modifier.fillMaxSize()) {
        DanmakuOverlay(danmaku, position, paused)
        Box(Modifier.fillMaxSize().testTag("gestures").pointerInput(viewModel, gestures))

        // A held speed-up or a double-tap seek says so in the middle of the screen.
        val label = when (val u = update) {
            is PlayerUpdates.MultipleSpeed -> "${u.speed}x"
            is PlayerUpdates.ShowText -> u.value
            else -> null
        }
        if (label != null) {
            Text(label, color = Color.White, style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.align(Alignment.Center).background(Color(0x99000000)).padding(12.dp))
            if (update is PlayerUpdates.ShowText) {
                LaunchedEffect(update) {
                    delay(1000)
                    viewModel.playerUpdate.value = PlayerUpdates.None
                    viewModel.updateSeekAmount(0)
                }
            }
        }

        if (controlsShownState.value) {
            Row(
                Modifier.fillMaxWidth().align(Alignment.TopCenter).background(Color(0x66000000)).padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back", tint = Color.White) }
                Text(title, color = Color.White, maxLines = 1, modifier = Modifier.weight(1f))
                TextButton(onClick = { sheet = Sheets.Speed }) { Text("${speed ?: 1f}x", color = Color.White) }
                IconButton(onClick = { sheet = Sheets.Subtitles }) { Icon(Icons.Default.Subtitles, "Subtitles", tint = Color.White) }
                IconButton(onClick = { sheet = Sheets.Audio }) { Icon(Icons.Default.Audiotrack, "Audio", tint = Color.White) }
                IconButton(onClick = { sheet = Sheets.AspectRatio }) { Icon(Icons.Default.AspectRatio, "Aspect ratio", tint = Color.White) }
                IconButton(onClick = { sheet = Sheets.FrameNavigation }) { Icon(Icons.Default.Videocam, "Frames", tint = Color.White) }
            }
            IconButton(
                onClick = viewModel::pauseUnpause,
                modifier = Modifier.align(Alignment.Center).size(72.dp).testTag("play_pause"),
            ) {
                Icon(
                    if (paused == false) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (paused == false) "Pause" else "Play",
                    tint = Color.White,
                    modifier = Modifier.size(56.dp),
                )
            }
            Row(
                Modifier.fillMaxWidth().align(Alignment.BottomCenter).background(Color(0x66000000)).padding(8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(formatTime(position ?: 0), color = Color.White)
                Slider(
                    value = (position ?: 0).toFloat(),
                    onValueChange = { viewModel.seekTo(it.toInt()) },
                    valueRange = 0f..(duration ?: 0).coerceAtLeast(1).toFloat(),
                    modifier = Modifier.weight(1f).padding(horizontal = 8.dp).testTag("seek_bar"),
                )
                Text(formatTime(duration ?: 0), color = Color.White)
            }
        }

        val dismiss = { sheet = Sheets.None }
        when (sheet) {
            Sheets.None -> Unit
            Sheets.Speed -> GenericTracksSheet(
                tracks = speeds,
                onDismissRequest = dismiss,
                header = { Text(stringResource(R.string.player_speed), style = MaterialTheme.typography.titleMedium) },
                track = { value ->
                    TrackRow("${value}x", selected = value == speed) { viewModel.setSpeed(value) }
                },
                footer = {
                    TextButton(onClick = { playerPreferences.defaultSpeed.set(speed ?: 1f) }) {
                        Text(stringResource(R.string.player_sheets_speed_make_default))
                    }
                },
            )
            Sheets.Subtitles -> {
                val tracks by viewModel.subtitleTracks.collectAsState()
                val external by viewModel.externalSubtitleMetadata.collectAsState()
                GenericTracksSheet(
                    tracks = tracks,
                    onDismissRequest = dismiss,
                    header = {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            TextButton(onClick = { pickSubtitle.launch("*/*") }) { Text(stringResource(R.string.player_sheets_add_ext_sub)) }
                            IconButton(onClick = { sheet = Sheets.SubtitleSearch }) { Icon(Icons.Default.Search, "Search subtitles") }
                        }
                        TrackRow(stringResource(R.string.player_sheets_tracks_off), selected = tracks.none { it.selected }) {
                            viewModel.selectSubtitle("no")
                        }
                    },
                    track = { track ->
                        TrackRow(
                            trackName(track.id, track.title, track.lang),
                            selected = track.selected,
                            onRemove = track.external?.takeIf { it in external }?.let { { viewModel.removeExternalSubtitle(it) } },
                        ) { viewModel.selectSubtitle(track.id) }
                    },
                )
            }
            Sheets.SubtitleSearch -> SubtitleSearchSheet(viewModel, initialQuery = title, onDismissRequest = dismiss)
            Sheets.Audio -> {
                val tracks by viewModel.audioTracks.collectAsState()
                AudioTracksSheet(
                    tracks = tracks,
                    onSelect = { viewModel.selectAudio(it.id) },
                    onAddAudioTrack = { pickAudio.launch("audio/*") },
                    onOpenDelayPanel = {
                        sheet = Sheets.None
                        viewModel.panelShown.value = Panels.MultiCard
                    },
                    onDismissRequest = dismiss,
                )
            }
            Sheets.AspectRatio -> AspectRatioSheet(viewModel, onDismissRequest = dismiss)
            Sheets.FrameNavigation -> FrameNavigationSheet(viewModel, onDismissRequest = dismiss)
        }
        if (panelShownState.value == Panels.MultiCard) {
            MultiCardPanel(
                viewModel,
                onBack = {
                    viewModel.panelShown.value = Panels.None
                    sheet = Sheets.Audio
                },
                onDismissRequest = { viewModel.panelShown.value = Panels.None },
                modifier = Modifier.align(Alignment.CenterEnd).width(320.dp),
            )
        }
    }
}

@Composable
internal fun trackName(id: String, title: String?, lang: String?): String = when {
    title != null && lang != null -> stringResource(R.string.player_sheets_track_title_w_lang, id, title, lang)
    title != null -> stringResource(R.string.player_sheets_track_title_wo_lang, id, title)
    lang != null -> stringResource(R.string.player_sheets_track_lang_wo_title, id, lang)
    else -> "#$id"
}

internal fun formatTime(seconds: Int): String {
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}
