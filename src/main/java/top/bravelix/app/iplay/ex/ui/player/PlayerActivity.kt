package top.bravelix.app.iplay.ex.ui.player

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.Window
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.core.content.IntentCompat
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import top.bravelix.app.iplay.common.type.PlayerKernelType
import top.bravelix.app.iplay.databinding.PlayerLayoutBinding
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.preferences.PlayerPreferences
import top.bravelix.app.iplay.ex.ui.player.controls.PlayerControls
import top.bravelix.app.iplay.ex.ui.theme.iPlayTheme
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.store.IAppStore
import top.bravelix.app.iplay.view.player.Player
import top.bravelix.app.iplay.view.player.Source
import top.bravelix.app.iplay.view.player.SourceSupport
import java.io.File

/**
 * Plays the ACTION_VIEW intent it is started with: the URL in data (or the "uri" extra), the
 * link options written by IPlayPlaybackQueryUtil.applyToIntent (headers, title, kernel, audio,
 * subtitle and comment sources), "start_time" in seconds, a local "playlist" with its
 * "playlist_index", and a site's "sessionId" (the playback report kept in IAppStore).
 */
class PlayerActivity : ComponentActivity(), PlayerHost {
    private val log by logger()
    private val playerPreferences by inject<PlayerPreferences>()
    private lateinit var binding: PlayerLayoutBinding
    val viewModel: PlayerViewModel by viewModels { viewModelFactory { initializer { PlayerViewModel(this@PlayerActivity) } } }

    /** What is playing now, kept for handing on (casting, the remote-control bridge). */
    var source: Source? = null
        private set

    override val context: Context get() = this
    override val hostWindow: Window get() = window
    override val hostContentResolver: ContentResolver get() = contentResolver
    override val player: Player get() = binding.player
    override var hostRequestedOrientation: Int
        get() = requestedOrientation
        set(value) { requestedOrientation = value }
    override val windowInsetsController: WindowInsetsControllerCompat
        get() = WindowCompat.getInsetsController(window, window.decorView)
    override val hostWindowManager: WindowManager get() = windowManager
    override val audioManager: AudioManager get() = getSystemService(Context.AUDIO_SERVICE) as AudioManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlayerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applyOrientation(playerPreferences.orientation.get())
        // The theme is full screen; the settings may keep the status bar over the video.
        if (playerPreferences.showSystemStatusBar.get()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            windowInsetsController.show(WindowInsetsCompat.Type.statusBars())
        }

        // A kernel named by the link wins over the settings; it is chosen once per window.
        val kernel = IPlayPlaybackQueryUtil.fromIntentExtras(intent)?.kernelType
            ?: intent.getStringExtra("player_kernel")
                ?.let { name -> PlayerKernelType.entries.firstOrNull { it.name == name } }
        binding.player.initialize(
            configDir = filesDir.path,
            cacheDir = cacheDir.path,
            fontDir = File(filesDir, "fonts").path,
            playerKernel = kernel,
        )
        binding.player.setEventListener(viewModel)
        binding.controls.setContent { iPlayTheme(darkTheme = true) { PlayerControls(viewModel, onBack = ::finish) } }
        PlayerPageBridge.attach(binding.player)
        play(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        play(intent)
    }

    private fun play(intent: Intent) {
        val playlist = IntentCompat.getParcelableArrayListExtra(intent, "playlist", Uri::class.java).orEmpty()
        viewModel.playlist = playlist
        viewModel.playlistIndex = intent.getIntExtra("playlist_index", 0).coerceIn(0, (playlist.size - 1).coerceAtLeast(0))
        val uri = intent.data ?: intent.getStringExtra("uri")?.let(Uri::parse) ?: playlist.getOrNull(viewModel.playlistIndex)
        if (uri == null) {
            log.warn("Nothing to play in {}", intent)
            return
        }
        if (playlist.isEmpty() && uri.scheme == ContentResolver.SCHEME_FILE && playerPreferences.playlistMode.get()) {
            lifecycleScope.launch {
                folderPlaylist(applicationContext, uri)?.let { (videos, index) -> viewModel.playlist = videos; viewModel.playlistIndex = index }
            }
        }
        // An iplay link (a page-source item's) is read as MainActivity reads one from outside: its video's
        // http URL, headers, audio, subtitle and danmaku; the intent's own extras win over the link's.
        val given = if (uri.scheme.equals("iplay", true) || uri.scheme.equals("iplays", true)) {
            Intent().also { IPlayPlaybackQueryUtil.fillIntent(it, IPlayPlaybackQueryUtil.extract(uri)); it.putExtras(intent) }
        } else intent
        val playUri = given.data ?: uri
        val options = IPlayPlaybackQueryUtil.fromIntentExtras(given)
        val source = options?.toPlayerSource(videoUrl = playUri.toString())
            ?: IPlayPlaybackQueryUtil.toPlayerSource(playUri.toString())
        this.source = source
        viewModel.playbackData = intent.getStringExtra("sessionId")?.let { Bean.XGET(IAppStore::class.java)?.getPlaybackData(it) }
        val givenTitle = (options?.windowTitle ?: intent.getStringExtra("title"))?.takeIf { it.isNotBlank() }
        viewModel.open(
            source,
            title = givenTitle ?: playUri.lastPathSegment ?: playUri.toString(),
            startTime = intent.getLongExtra("start_time", 0L),
            headers = SourceSupport.httpHeaders(source),
            danmakuHeaders = options?.danmakuHeaders.orEmpty(),
        )
        // Recently played: each file or link the player starts.
        lifecycleScope.launch { runCatching { RecentlyPlayedOps.recordPlay(applicationContext, intent, uri) }.onFailure { log.warn("Cannot record the play of {}", uri, it) } }
        givenTitle?.let {
            title = it
            binding.player.setPropertyString("force-media-title", it)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean =
        viewModel.handleMediaKey(keyCode) || binding.player.onKey(event) || super.onKeyDown(keyCode, event)

    override fun onStop() {
        // Leaving the window keeps where the file was, for the next time it is opened.
        viewModel.saveState()
        super.onStop()
    }

    override fun onDestroy() {
        PlayerPageBridge.detach(binding.player)
        binding.player.destroy()
        super.onDestroy()
    }
}
