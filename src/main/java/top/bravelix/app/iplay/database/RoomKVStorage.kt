package top.bravelix.app.iplay.database

import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.database.entity.KVCacheEntity
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.module.Bean

/**
 * IKVStorage over the kv_cache table. Objects are stored as JSON through the IJSONAdapter in Bean;
 * get returns that JSON text as stored.
 */
class RoomKVStorage(private val database: AppDatabase) : IKVStorage {
    private val log by logger()

    override fun get(key: String?): String? = key?.let { database.kvCache().get(it)?.value }

    /**
     * Null when the key is missing or its JSON no longer reads as the type.
     */
    override fun <T> getObject(key: String?, type: Class<T>): T? {
        val json = get(key) ?: return null
        return try {
            json()?.fromJSON(json, type)
        } catch (e: Exception) {
            log.warn("unreadable value for {}", key, e)
            null
        }
    }

    /**
     * A null value removes the key.
     */
    override fun setObject(key: String?, value: Any?) {
        if (key == null) return
        if (value == null) {
            database.kvCache().delete(KVCacheEntity(key, null))
            return
        }
        val json = json()?.toJSON(value) ?: return
        database.kvCache().upsert(KVCacheEntity(key, json))
    }

    private fun json() = Bean.XGET(IJSONAdapter::class.java)
}
