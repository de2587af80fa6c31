/*
 * Reopens the most recent playback entry: a single file is played directly, while a playlist entry
 * is rebuilt and sent to PlayerActivity at the item last played. Playlist items are grouped by
 * parent directory so the repository is queried once for those buckets, then matched back by exact
 * path in playlist order.
 */
package top.bravelix.app.iplay.ex.ui.page.filesystem

import android.content.Context
import android.content.Intent
import java.io.File
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

/**
 * 点击并播放最近播放的视频。
 * - 文件类型的最近播放：直接播放单个文件
 * - 播放列表类型的最近播放：恢复整个播放列表，跳转到上次播放的位置
 */
suspend fun launchRecentlyPlayed(ctx: Context) {
    val recentEntity = RecentlyPlayedOps.getLastPlayedEntity() ?: return

    if (recentEntity.playlistId == null) {
        // 文件类型：直接播放单个文件
        MediaUtils.playFile(recentEntity.filePath, ctx, "recently_played_button")
        return
    }

    // 播放列表类型：恢复整个播放列表
    val playlistRepository: PlaylistRepository = KoinJavaComponent
        .get(PlaylistRepository::class.java)
    val entities = playlistRepository.getPlaylistItems(recentEntity.playlistId)
    if (entities.isEmpty()) return

    // 按文件路径的父目录进行 bucket 分组
    val bucketIds = mutableMapOf<String, String>()
    // A linked set keeps each directory once, in first-seen order.
    val bucketList = linkedSetOf<String>()
    for (entity in entities) {
        // Backslashes are turned into forward slashes, and a path with no parent, such as a bare
        // file name, is skipped.
        val parent = File(entity.filePath).parent?.replace("\\", "/") ?: continue
        bucketIds[entity.filePath] = parent
        bucketList.add(parent)
    }
    val allVideos = MediaFileRepository.getVideosForBuckets(ctx, bucketList)
    // 按播放列表顺序，只保留播放列表中包含的视频文件
    val filteredVideos = entities.mapNotNull { entity ->
        allVideos.firstOrNull { it.path == entity.filePath }
    }

    // Items missing from the device listing are dropped. The start index is the position of the
    // entry with the latest lastPlayedAt; if that entry was filtered out, indexOfFirst gives -1,
    // which is clamped to 0, and with no history the start is 0.
    if (filteredVideos.isNotEmpty()) {
        // 定位到上次播放的文件
        val lastPlayedIndex = entities.filter { it.lastPlayedAt > 0 }
            .maxByOrNull { it.lastPlayedAt }
            ?.let { entity -> filteredVideos.indexOfFirst { it.path == entity.filePath }.coerceAtLeast(0) }
            ?: 0

        val uris = filteredVideos.map { it.uri }
        val intent = Intent(ctx, PlayerActivity::class.java).apply {
            action = Intent.ACTION_VIEW
            data = uris[lastPlayedIndex]
            putParcelableArrayListExtra("playlist", ArrayList(uris))
            putExtra("playlist_index", lastPlayedIndex)
            putExtra("launch_source", "playlist")
            putExtra("playlist_id", recentEntity.playlistId)
        }
        ctx.startActivity(intent)
    }
}
