/*
 * Room DAO over the kv_cache table, reading and writing KVCacheEntity rows matched by their
 * primary key, the key column.
 */
package top.bravelix.app.iplay.database.repo

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import top.bravelix.app.iplay.database.entity.KVCacheEntity

@Dao
interface KVCacheRepo {
    @Insert
    fun insertAll(vararg items: KVCacheEntity)

    @Delete
    fun delete(user: KVCacheEntity)

    @Update
    fun update(item: KVCacheEntity)

    /**
     * Inserts the row, or updates the existing one when its key is already present.
     */
    @Upsert
    fun upsert(item: KVCacheEntity)

    @Query("SELECT * FROM kv_cache")
    fun getAll(): List<KVCacheEntity>

    /**
     * Keys with no row are left out, so the list may be shorter than the keys given.
     */
    @Query("SELECT * FROM kv_cache WHERE `key` IN (:keys)")
    fun loadAllByIds(vararg keys: String?): List<KVCacheEntity>

    @Query("SELECT * FROM kv_cache WHERE `key` = :key")
    fun get(key: String?): KVCacheEntity?
}
