package top.bravelix.app.iplay.ex.database.repository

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
}
