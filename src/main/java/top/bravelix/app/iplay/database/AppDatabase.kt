package top.bravelix.app.iplay.database

import androidx.room.Database
import androidx.room.RoomDatabase
import top.bravelix.app.iplay.database.entity.KVCacheEntity
import top.bravelix.app.iplay.database.repo.KVCacheRepo

/**
 * The app's own small database: the key-value cache behind IKVStorage.
 */
@Database(entities = [KVCacheEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun kvCache(): KVCacheRepo
}
