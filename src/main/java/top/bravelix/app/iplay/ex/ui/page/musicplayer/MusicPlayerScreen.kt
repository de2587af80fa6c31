/*
 * Hosts the music player page: a serializable back-stack entry whose Content hands its arguments
 * to MusicPlayerScreenContent, which obtains a MusicPlayerViewModel, starts loading the track and
 * picks among loading, error and player views from the collected uiState. User actions flow out as
 * lambdas that call the view model, and its updated state flows back in through
 * collectAsStateWithLifecycle, so no player state is kept here. When a track is present,
 * MusicPlayerContent stacks album art, track info, progress, lyrics and controls, while
 * ErrorContent offers a retry that clears the error before initializing again.
 */
package top.bravelix.app.iplay.ex.ui.page.musicplayer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlinx.serialization.Serializable
import top.bravelix.app.iplay.ex.presentation.Screen
import top.bravelix.app.iplay.ex.ui.utils.LocalBackStack
import android.app.Application
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import top.bravelix.app.iplay.ex.ui.components.CustomTopAppBar
import kotlin.collections.getOrNull

/**
 * Navigation entry carrying the track to open; being a data class, two entries with the same
 * trackId, title and autoPlay compare equal.
 */
@Serializable
data class MusicPlayerScreen(
    val trackId: String,
    val title: String,
    val autoPlay: Boolean = true
) : Screen {
    
    @Composable
    override fun Content() {
        val backStack = LocalBackStack.current
        // Remembered so the same lambda is reused across recompositions and rebuilt only when the
        // back stack or this entry changes; it removes this entry from the back stack.
        val onBack: () -> Unit = remember(backStack, this) { 
            { backStack.remove(this) } 
        }
        
        MusicPlayerScreenContent(
            trackId = trackId,
            title = title,
            autoPlay = autoPlay,
            onNavigateBack = onBack
        )
    }
}


/**
 * The default view model is keyed by trackId and title, so a different pair within the same owner
 * gets its own instance, e.g. key "42:Song" for trackId 42 and title Song; the factory is given
 * the Application.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MusicPlayerScreenContent(
    trackId: String,
    title: String,
    autoPlay: Boolean = true,
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier,
    model: MusicPlayerViewModel = viewModel(
        key = "$trackId:$title",
        factory = MusicPlayerViewModel.factory(LocalContext.current.applicationContext as Application)
    ),
) {
    // Collect UI state
    val uiState by model.uiState.collectAsStateWithLifecycle()

    // Initialize track
    LaunchedEffect(trackId) {
        // Keyed on trackId only: runs when the effect enters composition and again whenever
        // trackId changes, but a new title or autoPlay alone does not rerun it.
        model.initialize(trackId, title, autoPlay)
    }

    // Uses the color extracted from the album art once setBackgroundColor has stored one,
    // otherwise the theme background.
    val backgroundColor = uiState.backgroundColor ?: MaterialTheme.colorScheme.background

    // The top bar prefers the loaded track's title over the navigation title and scrolls it
    // endlessly after a one second delay within 85% of the width.
    Scaffold(
        modifier = modifier,
        topBar = {
            CustomTopAppBar(
                title = {
                    Text(
                        text = uiState.track?.title ?: title,
                        modifier = Modifier
                            .fillMaxWidth(0.85f)
                            .basicMarquee(
                                iterations = Int.MAX_VALUE,
                                initialDelayMillis = 1_000
                            ),
                        textAlign = TextAlign.Center,
                        maxLines = 1
                    )
                },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack, content = ComposableSingletonsMusicPlayerScreen.backIcon)
                },
                actions = ComposableSingletonsMusicPlayerScreen.topAppBarEmptyContent
            )
        },
        containerColor = backgroundColor
    ) { paddingValues ->
        Box(
            modifier = Modifier.padding(paddingValues),
            contentAlignment = Alignment.TopStart,
        ) {
            when {
                // The spinner shows only while no track has loaded yet; a reload with a track
                // already present keeps the player visible.
                uiState.isLoading && uiState.track == null -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator()
                    }
                }
                // Likewise an error replaces the page only when there is no track; when none of
                // the three cases holds, the box stays empty.
                uiState.error != null && uiState.track == null -> {
                    // uiState is a delegated property, so the compiler cannot narrow error to
                    // non-null here and the elvis supplies a String; retry clears the error first,
                    // then repeats initialize with the same arguments.
                    ErrorContent(
                        error = uiState.error ?: "Error loading track",
                        onRetry = {
                            model.clearError()
                            model.initialize(trackId, title, autoPlay)
                        },
                        modifier = Modifier
                            .fillMaxSize()
                    )
                }
                uiState.track != null -> {
                    // Each callback forwards straight to the view model; onExtractedColor feeds
                    // the background color read near the top of this function.
                    MusicPlayerContent(
                        uiState = uiState,
                        onPlayPause = { model.togglePlayPause() },
                        onSeek = { position -> model.seekTo(position) },
                        onSkipToNext = { model.skipToNext() },
                        onSkipToPrevious = { model.skipToPrevious() },
                        onToggleRepeat = { model.toggleRepeatMode() },
                        onToggleShuffle = { model.toggleShuffle() },
                        onExtractedColor = { color -> model.setBackgroundColor(color) },
                        modifier = Modifier
                            .fillMaxSize()
                    )
                }
            }
        }
    }
}

@Composable
private fun MusicPlayerContent(
    uiState: MusicPlayerUiState,
    onPlayPause: () -> Unit,
    onSeek: (Long) -> Unit,
    onSkipToNext: () -> Unit,
    onSkipToPrevious: () -> Unit,
    onToggleRepeat: () -> Unit,
    onToggleShuffle: () -> Unit,
    onExtractedColor: (androidx.compose.ui.graphics.Color?) -> Unit,
    modifier: Modifier = Modifier
) {
    // Sections stack top to bottom 24 dp apart; the album art is a full-width square inset by 32
    // dp and is told it is playing only when playbackState is PLAYING, and a lyric tap whose index
    // is out of range does nothing because getOrNull returns null.
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Responsive Album Art
        ResponsiveAlbumArt(
            artImageUrl = uiState.track?.albumArt,
            isPlaying = uiState.playbackState == PlaybackState.PLAYING,
            onColorExtracted = onExtractedColor,
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .padding(32.dp)
        )

        // Track Information
        TrackInfoSection(
            track = uiState.track,
            modifier = Modifier.fillMaxWidth()
        )

        // Progress Section
        ProgressSection(
            currentPosition = uiState.currentPosition,
            duration = uiState.duration,
            onSeek = onSeek,
            modifier = Modifier.fillMaxWidth()
        )

        // Lyrics Display; tapping a line seeks to its timestamp
        LyricsDisplaySection(
            lyrics = uiState.lyrics,
            currentLyricIndex = uiState.currentLyricIndex,
            hasLyrics = uiState.hasLyrics,
            onLyricClick = { index ->
                uiState.lyrics.getOrNull(index)?.let { lyric ->
                    onSeek(lyric.timestamp)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(58.dp)
        )

        // Playback Controls
        PlaybackControlsSection(
            playbackState = uiState.playbackState,
            repeatMode = uiState.repeatMode,
            shuffleEnabled = uiState.shuffleEnabled,
            hasNextTrack = uiState.hasNextTrack,
            hasPreviousTrack = uiState.hasPreviousTrack,
            onPlayPause = onPlayPause,
            onSkipToNext = onSkipToNext,
            onSkipToPrevious = onSkipToPrevious,
            onToggleRepeat = onToggleRepeat,
            onToggleShuffle = onToggleShuffle,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
private fun ErrorContent(
    error: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Centers a fixed headline, the error message and a retry button, with an 8 dp gap and then a
    // 16 dp gap.
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Failed to load track",
            style = MaterialTheme.typography.headlineSmall,
            color = MaterialTheme.colorScheme.error
        )

        Spacer(modifier = Modifier.height(8.dp))

        // The message comes from uiState.error or its fallback text and is centered so wrapped
        // lines stay aligned.
        Text(
            text = error,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(16.dp))

        Button(onClick = onRetry, content = ComposableSingletonsMusicPlayerScreen.retryText)
    }
}
