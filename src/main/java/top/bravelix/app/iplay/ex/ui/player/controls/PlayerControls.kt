/*
 * Composes everything drawn over the video and wires it to the `PlayerViewModel`. Playback state
 * and settings are collected as Compose state. The tap and drag handlers are built once per view
 * model and share the `locked` flag and the drag's seek target with the UI, which uses them for
 * the seek label and the seek bar. Every button goes through `onButton`, which opens a local
 * sheet, changes the view model's panel or calls the player. Layers are stacked in the `Box` in
 * order: danmaku, the gesture surface, labels, the loading circle, the top bar and play button,
 * the bottom bar, then the sheets and panel. Later layers sit above earlier ones and get touches
 * first.
 */
package top.bravelix.app.iplay.ex.ui.player.controls

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3ExpressiveApi
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearWavyProgressIndicator
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.ex.preferences.AppearancePreferences
import top.bravelix.app.iplay.ex.preferences.GesturePreferences
import top.bravelix.app.iplay.ex.preferences.PlayerButton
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
import top.bravelix.app.iplay.ex.ui.player.controls.components.sheets.takeSnapshotWithLoading

/** The sheet open over the controls. */
private enum class Sheets { None, Speed, Subtitles, SubtitleSearch, Audio, AspectRatio, FrameNavigation }

/**
 * The speed sheet marks a row only on exact equality, so a speed outside this list shows no row
 * selected.
 */
private val speeds = listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f, 3f)

/**
 * The controls over the video: the tap/long-press and drag/pinch gesture layers, danmaku, a top bar
 * (back, title and the top-right buttons), play/pause, the bottom buttons and the seek bar. The
 * buttons of each region are those the control layout editor keeps, in its order; in portrait the
 * bottom row is the portrait one.
 */
@OptIn(ExperimentalMaterial3ExpressiveApi::class)
@Composable
fun PlayerControls(viewModel: PlayerViewModel, onBack: () -> Unit) {
    val paused by viewModel.paused.collectAsState()
    val position by viewModel.position.collectAsState()
    val duration by viewModel.duration.collectAsState()
    val speed by viewModel.playbackSpeed.collectAsState()
    val title by viewModel.mediaTitle.collectAsState()
    val danmaku by viewModel.danmakuComments.collectAsState()
    val update by viewModel.playerUpdate.collectAsState()
    // Kept as `State` objects rather than delegated values, so the handlers built once below can
    // still read their current values.
    val controlsShownState = viewModel.controlsShown.collectAsState()
    val panelShownState = viewModel.panelShown.collectAsState()
    val seekAmountState = viewModel.seekAmount.collectAsState()
    val isSeekingForwardsState = viewModel.isSeekingForwards.collectAsState()
    // A null `paused` counts as playing for the tap handler.
    val pausedState = rememberUpdatedState(paused == true)
    var sheet by remember { mutableStateOf(Sheets.None) }
    val playerPreferences = koinInject<PlayerPreferences>()
    val gesturePreferences = koinInject<GesturePreferences>()
    // The gesture settings, followed while the player is open.
    val seekAreaWidth = gesturePreferences.doubleTapSeekAreaWidth.collectAsState()
    val singleTapForCenter = gesturePreferences.useSingleTapForCenter.collectAsState()
    val holdSpeed = playerPreferences.holdForMultipleSpeed.collectAsState()
    val gesturesInPanels = playerPreferences.allowGesturesInPanels.collectAsState()
    val topRight by playerPreferences.topRightButtons.collectAsState()
    val bottomRight by playerPreferences.bottomRightButtons.collectAsState()
    val bottomLeft by playerPreferences.bottomLeftButtons.collectAsState()
    val portraitBottom by playerPreferences.portraitBottomButtons.collectAsState()
    val buttonsBackground = !koinInject<AppearancePreferences>().hidePlayerButtonsBackground.collectAsState().value
    val hideTime by playerPreferences.hidePlayerControlTime.collectAsState()
    val showLoading by playerPreferences.showLoadingCircle.collectAsState()
    val wavy by playerPreferences.useWavySeekbar.collectAsState()
    val reduceMotion by playerPreferences.reduceMotion.collectAsState()
    val panelOpacity by playerPreferences.panelOpacity.collectAsState()
    // The controls fade in when shown, unless motion is reduced.
    val controlsAlpha by animateFloatAsState(if (controlsShownState.value) 1f else 0f, if (reduceMotion) snap() else tween(200))
    // Any orientation that is not landscape, including an undefined one, counts as portrait.
    val portrait = LocalConfiguration.current.orientation != Configuration.ORIENTATION_LANDSCAPE
    val locked = remember { mutableStateOf(false) }
    // Written by the drag handler while a horizontal drag lasts, and read here for the time label
    // and the seek bar.
    val dragSeekTarget = remember { mutableStateOf<Int?>(null) }
    var showDanmaku by remember { mutableStateOf(true) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snapshotLoading = remember { mutableStateOf(false) }
    val haptics = LocalHapticFeedback.current
    // The brightness the gesture last set comes back with the player.
    LaunchedEffect(Unit) {
        val saved = playerPreferences.savedBrightness.get()
        // A negative saved value is skipped, and the window keeps the brightness it already has.
        if (playerPreferences.rememberBrightness.get() && saved >= 0f) {
            viewModel.host.hostWindow.let { it.attributes = it.attributes.apply { screenBrightness = saved } }
        }
    }
    // Rebuilt only when the view model changes. Everything else it needs, it reads through the
    // `State` objects or settings it was given.
    val drags = remember(viewModel) { GestureDragHandler(viewModel, playerPreferences, locked, panelShownState, dragSeekTarget) }
    // The new states are created inside `remember`, so they last as long as the handler rather
    // than one recomposition.
    val gestures = remember(viewModel) {
        GestureTapHandler(
            doubleTapSeekAreaWidth = seekAreaWidth,
            viewModel = viewModel,
            areControlsLocked = locked,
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
    // A cancelled pick returns null and adds nothing.
    val pickSubtitle = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::addSubtitle)
    }
    val pickAudio = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let(viewModel::addAudio)
    }

    // Every control button goes through this dispatcher, including those in the top and bottom
    // bars.
    val onButton: (PlayerButton) -> Unit = { button ->
        when (button) {
            PlayerButton.BACK_ARROW -> onBack()
            PlayerButton.PLAYBACK_SPEED -> sheet = Sheets.Speed
            // Switches between hardware and software decoding.
            PlayerButton.DECODER -> viewModel.player?.run { setHardwareDecoder(if (currentHardwareDecoder() == "no") "auto" else "no") }
            PlayerButton.AUDIO_TRACK -> sheet = Sheets.Audio
            PlayerButton.SUBTITLES -> sheet = Sheets.Subtitles
            PlayerButton.DANMAKU -> showDanmaku = !showDanmaku
            PlayerButton.ASPECT_RATIO -> sheet = Sheets.AspectRatio
            PlayerButton.SCREEN_ROTATION -> viewModel.host.hostRequestedOrientation =
                if (portrait) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            // The only way back is the lock icon shown while the controls are locked.
            PlayerButton.LOCK_CONTROLS -> locked.value = true
            PlayerButton.SNAPSHOT -> scope.launch {
                // The subtitle setting is read at the moment of the tap.
                takeSnapshotWithLoading(context, snapshotLoading, mutableStateOf(playerPreferences.includeSubtitlesInSnapshot.get()))
            }
            PlayerButton.FRAME_NAVIGATION -> sheet = Sheets.FrameNavigation
            // An open panel also blocks both gesture layers, unless gestures are allowed in
            // panels.
            PlayerButton.MORE_OPTIONS -> viewModel.panelShown.value = Panels.MultiCard
        }
    }
    val buttons: @Composable (List<PlayerButton>) -> Unit = { list ->
        list.forEach { ControlButton(it, speed, buttonsBackground) { onButton(it) } }
    }

    Box(Modifier.fillMaxSize()) {
        if (showDanmaku) DanmakuOverlay(danmaku, position, paused)
        // Both handlers get the same events. The tap handler sits first, and the drag handler
        // consumes only events that belong to a drag it has chosen.
        Box(Modifier.fillMaxSize().testTag("gestures").pointerInput(viewModel, gestures).pointerInput(viewModel, drags))

        // A held speed-up, a seek, the volume or the brightness says so in the middle of the
        // screen; a double-tap seek in an oval on its side, where ovals are on.
        val seekTarget = dragSeekTarget.value
        val label = when (val u = update) {
            is PlayerUpdates.MultipleSpeed -> "${u.speed}x"
            is PlayerUpdates.ShowText -> u.value
            else -> null
        }
        // This setting is read on each recomposition, not observed. A target of 330 s at a
        // position of 300 s shows "05:30 (+30s)", and a negative delta carries its own minus sign.
        if (seekTarget != null && playerPreferences.showSeekTimeWhileSeeking.get()) {
            val delta = seekTarget - (position ?: 0)
            Text("${formatTime(seekTarget)} (${if (delta >= 0) "+" else ""}${delta}s)", color = Color.White,
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.align(Alignment.Center).background(Color(0x99000000)).padding(12.dp))
        }
        // A nonzero seek amount means a double-tap seek is under way.
        val oval = seekAmountState.value != 0 && playerPreferences.showDoubleTapOvals.get()
        if (label != null) {
            Text(label, color = Color.White, style = MaterialTheme.typography.titleLarge,
                modifier = if (oval) {
                    Modifier.align(if (isSeekingForwardsState.value) Alignment.CenterEnd else Alignment.CenterStart)
                        .clip(CircleShape).background(Color(0x55FFFFFF)).padding(horizontal = 48.dp, vertical = 96.dp)
                } else {
                    Modifier.align(Alignment.Center).background(Color(0x99000000)).padding(12.dp)
                })
            // Only text labels time out. Keying the effect on `update` restarts the one-second
            // wait for each new text, and resetting the seek amount also ends the oval and the
            // bare seek bar.
            if (update is PlayerUpdates.ShowText) {
                LaunchedEffect(update) {
                    delay(1000)
                    viewModel.playerUpdate.value = PlayerUpdates.None
                    viewModel.updateSeekAmount(0)
                }
            }
        }

        // The circle shows until a duration is known.
        if (showLoading && duration == null) {
            CircularProgressIndicator(Modifier.align(Alignment.Center).testTag("loading"), color = Color.White)
        }

        // While locked, only the unlock button is drawn; the top bar, the play button and the
        // bottom buttons are left out.
        if (controlsShownState.value && locked.value) {
            IconButton(onClick = { locked.value = false }, modifier = Modifier.align(Alignment.TopStart).padding(8.dp)) {
                Icon(Icons.Default.Lock, "Unlock", tint = Color.White)
            }
        } else if (controlsShownState.value) {
            Row(
                Modifier.fillMaxWidth().align(Alignment.TopCenter).graphicsLayer { alpha = controlsAlpha }.padding(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                ControlButton(PlayerButton.BACK_ARROW, speed, buttonsBackground, onBack)
                Text(title, color = Color.White, maxLines = 1, modifier = Modifier.weight(1f).padding(horizontal = 4.dp))
                buttons(topRight)
            }
            // A null `paused` shows the Play icon.
            IconButton(
                onClick = viewModel::pauseUnpause,
                modifier = Modifier.align(Alignment.Center).size(72.dp).testTag("play_pause").graphicsLayer { alpha = controlsAlpha }
                    .then(if (buttonsBackground) Modifier.clip(CircleShape).background(Color(0x66000000)) else Modifier),
            ) {
                Icon(
                    if (paused == false) Icons.Default.Pause else Icons.Default.PlayArrow,
                    contentDescription = if (paused == false) "Pause" else "Play",
                    tint = Color.White,
                    modifier = Modifier.size(56.dp),
                )
            }
        }
        // While seeking with the controls hidden, the seek bar shows alone where the setting says so.
        val seeking = dragSeekTarget.value != null || seekAmountState.value != 0
        // The seek bar can show even while locked, when a seek is under way and the setting is on;
        // the button row needs the controls shown and unlocked.
        if ((controlsShownState.value && !locked.value) || (seeking && playerPreferences.showSeekBarWhenSeeking.get())) {
            Column(Modifier.fillMaxWidth().align(Alignment.BottomCenter).padding(8.dp)) {
                if (controlsShownState.value && !locked.value) {
                    Row(Modifier.graphicsLayer { alpha = controlsAlpha }, verticalAlignment = Alignment.CenterVertically) {
                        // Portrait puts its own list on the left and drops the bottom-right
                        // buttons.
                        buttons(if (portrait) portraitBottom else bottomLeft)
                        Spacer(Modifier.weight(1f))
                        if (!portrait) buttons(bottomRight)
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (!hideTime) Text(formatTime(position ?: 0), color = Color.White)
                    // During a drag the bar follows the pending target rather than the playing
                    // position.
                    val value = (dragSeekTarget.value ?: position ?: 0).toFloat()
                    // At least 1, so the range is never empty and the wave's fraction never
                    // divides by zero while the duration is unknown.
                    val end = (duration ?: 0).coerceAtLeast(1).toFloat()
                    Box(Modifier.weight(1f).padding(horizontal = 8.dp), contentAlignment = Alignment.Center) {
                        // The wavy line is drawn under a slider with clear tracks. It stands still: a moving
                        // wave asks for frames for ever, and the host's looper then never idles.
                        if (wavy) {
                            LinearWavyProgressIndicator(progress = { value / end }, modifier = Modifier.fillMaxWidth(), waveSpeed = 0.dp)
                        }
                        // Seeks on every change while the thumb moves, cutting the value to whole
                        // seconds.
                        Slider(
                            value = value,
                            onValueChange = { viewModel.seekTo(it.toInt()) },
                            valueRange = 0f..end,
                            modifier = Modifier.fillMaxWidth().testTag("seek_bar"),
                            colors = if (wavy) {
                                SliderDefaults.colors(activeTrackColor = Color.Transparent, inactiveTrackColor = Color.Transparent)
                            } else {
                                SliderDefaults.colors()
                            },
                        )
                    }
                    if (!hideTime) Text(formatTime(duration ?: 0), color = Color.White)
                }
            }
        }

        val dismiss = { sheet = Sheets.None }
        // The sheets and panels over the video let it show through as much as the setting says.
        val colors = MaterialTheme.colorScheme
        // The surface colour takes the panel opacity as its alpha, and content without its own
        // surface is coloured `onSurface`.
        MaterialTheme(colorScheme = colors.copy(surface = colors.surface.copy(alpha = panelOpacity))) {
        CompositionLocalProvider(LocalContentColor provides colors.onSurface) {
        when (sheet) {
            Sheets.None -> Unit
            // The footer saves the current speed as the default, or 1 when it is unknown.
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
                // Collected only while this sheet is open.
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
            // The search starts from the media title.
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
            // Back always returns to the audio sheet, even when the panel was opened with
            // `MORE_OPTIONS`.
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
    }
}

/** One button of the controls: the speed as its value, the others as their icon. */
@Composable
private fun ControlButton(button: PlayerButton, speed: Float?, background: Boolean, onClick: () -> Unit) {
    val modifier = if (background) Modifier.clip(CircleShape).background(Color(0x66000000)) else Modifier
    if (button == PlayerButton.PLAYBACK_SPEED) {
        // A null speed reads "1.0x", because a `1f` float prints as "1.0".
        TextButton(onClick = onClick, modifier = modifier) { Text("${speed ?: 1f}x", color = Color.White) }
    } else {
        IconButton(onClick = onClick, modifier = modifier) { Icon(button.icon, button.label, tint = Color.White) }
    }
}

@Composable
internal fun trackName(id: String, title: String?, lang: String?): String = when {
    title != null && lang != null -> stringResource(R.string.player_sheets_track_title_w_lang, id, title, lang)
    title != null -> stringResource(R.string.player_sheets_track_title_wo_lang, id, title)
    lang != null -> stringResource(R.string.player_sheets_track_lang_wo_title, id, lang)
    else -> "#$id"
}

/**
 * For example, 3725 gives h = 1, m = 2, s = 5, shown as "1:02:05", while 65 gives "01:05" with no
 * hour part.
 */
internal fun formatTime(seconds: Int): String {
    val h = seconds / 3600
    val m = seconds % 3600 / 60
    val s = seconds % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%02d:%02d".format(m, s)
}
