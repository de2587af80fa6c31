package top.bravelix.app.iplay.ex.domain.playbackstate.repository

import top.bravelix.app.iplay.ex.database.dao.PlaybackStateDao
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity

class PlaybackStateRepository(private val playbackStateDao: PlaybackStateDao) {
    /**
     * States are keyed by display name, so files with the same name share one state.
     */
    suspend fun getVideoDataByTitle(mediaTitle: String): PlaybackStateEntity? =
        playbackStateDao.getVideoDataByTitle(mediaTitle)
}
