package top.bravelix.app.iplay.ex.utils.media

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil
import top.bravelix.app.iplay.ex.cast.dlna.DlnaPlaybackManager
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.model.MediaModel

object MediaRouter {
    private val log by logger()

    /**
     * 根据媒体内容自动选择播放器
     * 音频与视频均使用内置播放器（PlayerActivity）播放。
     */
    fun routeMedia(
        media: MediaModel,
        url: String,
        context: Context,
        extras: Map<String, Any?> = emptyMap()
    ) {
        // 根据媒体类型分发
        if (media.isAudio()) {
            // Audio also ends in PlayerActivity.
            routeToMusicPlayer(media, url, context, extras)
        } else {
            // 默认视频播放
            // With "play nearby first" on and a renderer connected, an http(s) video goes to the
            // renderer; when nothing was sent, or sending failed, it plays here. A page-source item's iplay
            // link is read for its http URL and headers.
            val link = IPlayPlaybackQueryUtil.extract(Uri.parse(url))
            val nearby = GlobalContext.getOrNull()?.getOrNull<DlnaPlaybackManager>()
                ?.takeIf { it.isHttpPlayable(link.url) }
                ?: return routeToVideoPlayer(media, url, context, extras)
            CoroutineScope(Dispatchers.Main.immediate).launch {
                val cast = runCatching { nearby.playIfNeeded(link.toPlayerSource(), media.title.orEmpty()) }
                    .onFailure { log.warn("Nearby playback failed, playing here", it) }
                    .getOrDefault(false)
                if (!cast) routeToVideoPlayer(media, url, context, extras)
            }
        }
    }

    /**
     * 路由到音乐播放器
     * 音频同样交给内置播放器处理
     */
    private fun routeToMusicPlayer(
        media: MediaModel,
        url: String,
        context: Context,
        extras: Map<String, Any?>
    ) {
        // 使用内置播放器播放音频
        routeToVideoPlayer(media, url, context, extras)
    }

    /**
     * 使用内置播放器播放
     * 将 extras 中支持的类型写入 Intent
     */
    private fun routeToVideoPlayer(
        media: MediaModel,
        url: String,
        context: Context,
        extras: Map<String, Any?>
    ) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
            // Explicit class so only PlayerActivity receives the intent.
            setClass(context, PlayerActivity::class.java)
            // Null and unsupported values, such as lists, are dropped silently.
            extras.forEach { (k, v) ->
                when (v) {
                    is String -> putExtra(k, v)
                    is Int -> putExtra(k, v)
                    is Long -> putExtra(k, v)
                    is Boolean -> putExtra(k, v)
                    is Float -> putExtra(k, v)
                    is Double -> putExtra(k, v)
                    is Array<*> -> {
                        // Only a true String array passes; an Any array holding strings is
                        // dropped.
                        @Suppress("UNCHECKED_CAST")
                        if (v.isArrayOf<String>()) putExtra(k, v as Array<String>)
                    }
                }
            }
            // The player keys its saved state by the title: the item's own name where none is given.
            if (!hasExtra("title")) media.name?.let { putExtra("title", it) }
            // Needed when context is not an Activity; startActivity would otherwise throw.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
        if (context is Activity) {
            // Fade-in only applies when launched from an Activity.
            context.overridePendingTransition(android.R.anim.fade_in, 0)
        }
    }

}
