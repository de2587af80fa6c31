/*
 * Reopens whatever was played last. If that entry has no playlist, its file is played directly.
 * Otherwise the playlist's items are matched against videos scanned from the items' own
 * directories, in playlist order. A start index is chosen from the most recently watched item, and
 * PlayerActivity is launched with the whole URI list. Items with no scanned match are dropped, so
 * every index refers to the filtered list.
 */
package top.bravelix.app.iplay.ex.ui.page.folderlist

import android.content.Context
import android.content.Intent
import java.io.File
import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.Repository.MediaFileRepository
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.domain.media.model.Video
import top.bravelix.app.iplay.ex.ui.player.PlayerActivity
import top.bravelix.app.iplay.ex.utils.history.RecentlyPlayedOps
import top.bravelix.app.iplay.ex.utils.media.MediaUtils

internal suspend fun playRecentlyPlayed(context: Context) {
    val entity = RecentlyPlayedOps.getLastPlayedEntity() ?: return
    if (entity.playlistId == null) {
        MediaUtils.playFile(entity.filePath, context, "recently_played_button")
        return
    }
    val playlistRepository: PlaylistRepository = KoinJavaComponent.get(PlaylistRepository::class.java)
    val items = playlistRepository.getPlaylistItems(entity.playlistId!!)
    if (items.isEmpty()) return

    // Maps each item path to its parent directory, with backslashes turned into forward slashes.
    // Items whose path has no parent are left out, and duplicate paths collapse into one entry.
    val bucketPaths = items
        .mapNotNull { item ->
            File(item.filePath).parent?.replace("\\", "/")?.let { dir -> item.filePath to dir }
        }
        .toMap()
    // The LinkedHashSet drops repeated directories and keeps the order in which they were first
    // seen.
    val allowedBuckets = LinkedHashSet<String>().also { set -> set.addAll(bucketPaths.values) }
    val scannedMap = MediaFileRepository.getVideosForBuckets(context, allowedBuckets)
    // Keeps playlist order. Unmatched items vanish, so `videos` can be shorter than `items`.
    val videos: List<Video> = items.mapNotNull { item ->
        scannedMap.firstOrNull { it.path == item.filePath }
    }
    if (videos.isEmpty()) return

    // Resume from the playlist's most recently watched item; fall back to 0 if no lastPlayedAt > 0.
    val mostRecentlyPlayed = items
        .filter { it.lastPlayedAt > 0 }
        .maxByOrNull { it.lastPlayedAt }
    // indexOfFirst returns -1 when the watched item was dropped, and that becomes 0. Example:
    // items A, B, C with B watched last but not scanned give videos [A, C]; -1 is coerced to 0, so
    // playback starts at A.
    val playlistIndex = mostRecentlyPlayed?.let { lpItem ->
        videos.indexOfFirst { it.path == lpItem.filePath }.coerceAtLeast(0)
    } ?: 0

    val uris = videos.map { it.uri }
    val intent = Intent(context, PlayerActivity::class.java).apply {
        action = Intent.ACTION_VIEW
        // The index is always within range, because `videos` is non-empty and the index lies in
        // [0, size).
        data = uris[playlistIndex]
        putParcelableArrayListExtra("playlist", ArrayList(uris))
        putExtra("playlist_index", playlistIndex)
        putExtra("launch_source", "playlist")
        putExtra("playlist_id", entity.playlistId!!)
    }
    context.startActivity(intent)
}
