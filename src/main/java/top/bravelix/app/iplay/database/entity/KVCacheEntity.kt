package top.bravelix.app.iplay.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the key-value store; value holds JSON text.
 */
@Entity(tableName = "kv_cache")
class KVCacheEntity() {
    @PrimaryKey
    @ColumnInfo(name = "key")
    var key: String = ""

    @ColumnInfo(name = "value")
    var value: String? = null

    constructor(key: String, value: String?) : this() {
        this.key = key
        this.value = value
    }
}
