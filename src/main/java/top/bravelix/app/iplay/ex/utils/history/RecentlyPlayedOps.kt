package top.bravelix.app.iplay.ex.utils.history

import org.koin.java.KoinJavaComponent
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity
import top.bravelix.app.iplay.ex.database.iPlayDatabase

/**
 * Recently played lookups for code outside Koin components (launchers, FAB loaders).
 */
object RecentlyPlayedOps {
    private val dao get() = KoinJavaComponent.get<iPlayDatabase>(iPlayDatabase::class.java).recentlyPlayedDao()

    suspend fun getLastPlayedEntity(): RecentlyPlayedEntity? = dao.getLastPlayed()

    suspend fun hasRecentlyPlayed(): Boolean = dao.count() > 0
}
