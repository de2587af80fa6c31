/*
 * Wraps PlaylistDao with the rules the DAO leaves to callers. It stamps creation and update times
 * from the current clock, assigns item positions and skips duplicate files. It also marks a
 * playlist touched when items are added or played.
 */
package top.bravelix.app.iplay.ex.database.repository

import java.io.File
import kotlinx.coroutines.flow.Flow
import top.bravelix.app.iplay.ex.database.dao.PlaylistDao
import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.database.entities.PlaylistItemEntity

class PlaylistRepository(private val playlistDao: PlaylistDao) {
    suspend fun getPlaylistById(playlistId: Int): PlaylistEntity? = playlistDao.getPlaylistById(playlistId)

    /**
     * Items ordered by their position in the playlist.
     */
    suspend fun getPlaylistItems(playlistId: Int): List<PlaylistItemEntity> = playlistDao.getPlaylistItems(playlistId)

    suspend fun getPlaylistItemCount(playlistId: Int): Int = playlistDao.getPlaylistItemCount(playlistId)

    fun observePlaylists(): Flow<List<PlaylistEntity>> = playlistDao.observePlaylists()

    /**
     * Returns the new playlist's id.
     */
    suspend fun createPlaylist(name: String): Int {
        val now = System.currentTimeMillis()
        // The DAO returns the row id as a Long, which is narrowed to Int to match
        // PlaylistEntity.id.
        return playlistDao.insertPlaylist(PlaylistEntity(name = name, createdAt = now, updatedAt = now)).toInt()
    }

    suspend fun renamePlaylist(playlistId: Int, name: String) = playlistDao.renamePlaylist(playlistId, name, System.currentTimeMillis())

    /**
     * Its items go with it (foreign key cascade).
     */
    suspend fun deletePlaylist(playlistId: Int) = playlistDao.deletePlaylist(playlistId)

    /**
     * Appends the files in order; a file already in the playlist is not added twice. Returns how
     * many were added.
     */
    suspend fun addToPlaylist(playlistId: Int, filePaths: List<String>): Int {
        // Paths already in the playlist seed the set, so add returns false for them and for
        // repeats within filePaths.
        val present = playlistDao.getPlaylistItems(playlistId).map { it.filePath }.toMutableSet()
        // New items go after the current highest position; with positions 0 to 4, the first added
        // item gets 5.
        var position = playlistDao.getMaxPosition(playlistId)
        val now = System.currentTimeMillis()
        var added = 0
        for (path in filePaths) {
            if (!present.add(path)) continue
            playlistDao.insertItem(PlaylistItemEntity(playlistId = playlistId, filePath = path, fileName = File(path).name, position = ++position, addedAt = now))
            added++
        }
        if (added > 0) playlistDao.touchPlaylist(playlistId, now)
        return added
    }

    suspend fun removeFromPlaylist(playlistId: Int, filePath: String) = playlistDao.removeItem(playlistId, filePath)

    /**
     * Stores the items' order as given: position = index.
     */
    suspend fun reorder(items: List<PlaylistItemEntity>) {
        // Only items whose stored position differs from their index are written; moving the item
        // at 3 to the front rewrites positions 0 through 3 and leaves later items alone.
        items.forEachIndexed { index, item -> if (item.position != index) playlistDao.updateItemPosition(item.id, index) }
    }

    suspend fun updatePlayHistory(playlistId: Int, filePath: String) {
        val now = System.currentTimeMillis()
        // Both writes share one timestamp, so the item's play time and the playlist's update time
        // match.
        playlistDao.updatePlayHistory(playlistId, filePath, now)
        playlistDao.touchPlaylist(playlistId, now)
    }
}
