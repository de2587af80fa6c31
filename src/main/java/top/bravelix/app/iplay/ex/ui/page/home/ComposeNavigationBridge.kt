/*
 * Turns Compose clicks and home navigation events into INavigator.pushPage calls, usually with a
 * map of id and title, and picks the target page from the item's kind. Every method goes through a
 * nullable navigator, so a bridge built with null does nothing. NavigationBridgeProvider remembers
 * a bridge for a navigator and exposes it through LocalNavigationBridge, and useNavigationBridge
 * reads it back.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.remember
import top.bravelix.app.iplay.R
import top.bravelix.app.iplay.bean.INavigator
import top.bravelix.app.iplay.model.AlbumModel
import top.bravelix.app.iplay.model.MediaModel

/**
 * 将Compose组件连接到Android导航系统
 */
class ComposeNavigationBridge(private val navigator: INavigator?) {
    
    /**
     * 处理媒体点击事件
     */
    fun handleMediaClick(media: MediaModel) {
        navigator?.let { nav ->
            val paramMap = mutableMapOf<String, Any>()
            // The map holds non-null values, so a missing id or title is sent as an empty string.
            paramMap["id"] = media.id ?: ""
            paramMap["title"] = media.title ?: ""
            
            // Order matters: an item that reports as both a music album and audio goes to
            // musicPage, because that check runs first.
            val pageId = when {
                media.isMusicAlbum() -> R.id.musicPage
                media.isAudio() -> R.id.musicPlayerPage
                else -> R.id.composeMediaPage
            }
            
            nav.pushPage(pageId, paramMap)
        }
    }
    
    /**
     * 处理专辑点击事件
     */
    fun handleAlbumClick(album: AlbumModel) {
        navigator?.let { nav ->
            val paramMap = mutableMapOf<String, Any>()
            paramMap["id"] = album.id ?: ""
            paramMap["title"] = album.title ?: ""
            
            // Non-music albums get no "type" key at all, rather than an empty value.
            if (album.isMusic()) {
                paramMap["type"] = "MusicAlbum"
            }
            
            nav.pushPage(R.id.albumPage, paramMap)
        }
    }
    
    /**
     * 处理导航事件
     */
    fun handleNavigationEvent(event: HomeNavigationEvent) {
        // Settings events match but push nothing, so they have no effect even when a navigator is
        // present.
        navigator?.let { nav ->
            when (event) {
                is HomeNavigationEvent.NavigateToMedia -> {
                    val paramMap = mutableMapOf<String, Any>()
                    paramMap["id"] = event.mediaId
                    paramMap["title"] = event.title
                    
                    // Only the exact strings "MusicAlbum" and "Audio" are special; any other
                    // value, including a different case, opens composeMediaPage, as in
                    // handleMediaClick.
                    val pageId = when (event.mediaType) {
                        "MusicAlbum" -> R.id.musicPage
                        "Audio" -> R.id.musicPlayerPage
                        else -> R.id.composeMediaPage
                    }
                    
                    nav.pushPage(pageId, paramMap)
                }
                
                is HomeNavigationEvent.NavigateToAlbum -> {
                    val paramMap = mutableMapOf<String, Any>()
                    paramMap["id"] = event.albumId
                    paramMap["title"] = event.title
                    
                    // A null type leaves the key out, matching handleAlbumClick for non-music
                    // albums.
                    event.type?.let { paramMap["type"] = it }
                    
                    nav.pushPage(R.id.albumPage, paramMap)
                }
                
                is HomeNavigationEvent.NavigateToMusicPage -> {
                    val paramMap = mutableMapOf<String, Any>()
                    paramMap["id"] = event.mediaId
                    paramMap["title"] = event.title
                    
                    nav.pushPage(R.id.musicPage, paramMap)
                }
                
                is HomeNavigationEvent.NavigateToMusicPlayer -> {
                    val paramMap = mutableMapOf<String, Any>()
                    paramMap["id"] = event.mediaId
                    paramMap["title"] = event.title
                    
                    nav.pushPage(R.id.musicPlayerPage, paramMap)
                }
                
                is HomeNavigationEvent.NavigateToWebPage -> {
                    // This branch alone navigates by a string route and forwards the event's own
                    // params unchanged instead of building an id/title map.
                    nav.pushPage("web_page", event.params)
                }
                
                is HomeNavigationEvent.NavigateToSettingsPage -> {
                    // 不做处理
                }
            }
        }
    }
    
    /**
     * 处理导航到登录页面
     */
    fun navigateToLoginPage() {
        // The login page gets no parameters.
        navigator?.pushPage(R.id.loginPage, emptyMap())
    }
    
    /**
     * 处理导航到云存储页面
     */
    fun navigateToCloudPage() {
        navigator?.pushPage(R.id.cloudPage, emptyMap())
    }
}

/**
 * The default is null, so a read outside any provider gives null rather than failing.
 */
val LocalNavigationBridge = compositionLocalOf<ComposeNavigationBridge?> { null }

@Composable
fun rememberNavigationBridge(): ComposeNavigationBridge {
    // Built without a navigator, so every handler on this bridge is a no-op; the same instance is
    // kept across recompositions.
    return remember { ComposeNavigationBridge(null) }
}

@Composable
fun NavigationBridgeProvider(
    navigator: INavigator?,
    content: @Composable () -> Unit
) {
    // Keyed on the navigator: passing a different navigator builds a new bridge, while the same
    // one reuses the existing bridge.
    val bridge = remember(navigator) {
        ComposeNavigationBridge(navigator)
    }
    CompositionLocalProvider(LocalNavigationBridge provides bridge) {
        content()
    }
}

@Composable
fun useNavigationBridge(): ComposeNavigationBridge? {
    // Returns null when no NavigationBridgeProvider encloses the caller.
    return LocalNavigationBridge.current
}
