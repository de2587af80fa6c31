package top.bravelix.app.iplay.ex.domain.recentlyplayed.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

class RecentlyPlayedRepository(private val recentlyPlayedDao: RecentlyPlayedDao) {
    /**
     * Newest first. filePath is not unique in the table, so replays of the same file (in the same
     * playlist, or outside any) are folded into their newest row.
     */
    fun observeRecentlyPlayed(limit: Int): Flow<List<RecentlyPlayedEntity>> =
        recentlyPlayedDao.observeRecentlyPlayed(Int.MAX_VALUE).map { rows -> rows.distinctBy { it.filePath to it.playlistId }.take(limit) }

    suspend fun clearAll() = recentlyPlayedDao.deleteAll()
}
