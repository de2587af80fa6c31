/*
 * Implements the key-value cache repository over the kv_cache table with plain SQL. Four adapters,
 * built once in init, turn an entity into bound parameters for insert, delete, update and upsert.
 * Each write method runs its adapter inside a blocking write transaction. The three reads prepare
 * a SELECT, map every row to a new KVCacheEntity and close the statement in a finally block. Every
 * method blocks the calling thread until the database work ends.
 */
package top.bravelix.app.iplay.database.repo

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import top.bravelix.app.iplay.database.entity.KVCacheEntity

@Suppress("ktlint:standard:class-signature", "KotlinRedundantDiagnosticSuppress")
internal class KVCacheRepo_Impl(
    __db: RoomDatabase,
) : KVCacheRepo {
    /**
     * Every method borrows a connection from this database through performBlocking.
     */
    private val __db: RoomDatabase

    private val __insertAdapterOfKVCacheEntity: EntityInsertAdapter<KVCacheEntity>

    private val __deleteAdapterOfKVCacheEntity: EntityDeleteOrUpdateAdapter<KVCacheEntity>

    private val __updateAdapterOfKVCacheEntity: EntityDeleteOrUpdateAdapter<KVCacheEntity>

    private val __upsertAdapterOfKVCacheEntity: EntityUpsertAdapter<KVCacheEntity>

    init {
        this.__db = __db
        // OR ABORT means a key that already exists fails the statement with a constraint error
        // instead of replacing the row.
        this.__insertAdapterOfKVCacheEntity =
            object :
                EntityInsertAdapter<KVCacheEntity>() {
                override fun createQuery(): String = "INSERT OR ABORT INTO `kv_cache` (`key`,`value`) VALUES (?,?)"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: KVCacheEntity,
                ) {
                    statement.bindText(1, entity.key)
                    // value is nullable, so a null is bound as SQL NULL rather than text; the same
                    // branch recurs in every adapter and reader below.
                    val _tmpValue = entity.value
                    if (_tmpValue == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindText(2, _tmpValue)
                    }
                }
            }
        // Matches rows by key only and ignores the entity's value, so deleting an entity with a
        // stale value still removes the row.
        this.__deleteAdapterOfKVCacheEntity =
            object :
                EntityDeleteOrUpdateAdapter<KVCacheEntity>() {
                override fun createQuery(): String = "DELETE FROM `kv_cache` WHERE `key` = ?"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: KVCacheEntity,
                ) {
                    statement.bindText(1, entity.key)
                }
            }
        // Rewrites both columns of the row whose key equals the entity's key; parameter 3 repeats
        // the key, so the key never changes. A key with no row changes nothing and raises no
        // error.
        this.__updateAdapterOfKVCacheEntity =
            object :
                EntityDeleteOrUpdateAdapter<KVCacheEntity>() {
                override fun createQuery(): String = "UPDATE OR ABORT `kv_cache` SET `key` = ?,`value` = ? WHERE `key` = ?"

                override fun bind(
                    statement: SQLiteStatement,
                    entity: KVCacheEntity,
                ) {
                    statement.bindText(1, entity.key)
                    val _tmpValue = entity.value
                    if (_tmpValue == null) {
                        statement.bindNull(2)
                    } else {
                        statement.bindText(2, _tmpValue)
                    }
                    statement.bindText(3, entity.key)
                }
            }
        // The upsert tries the plain insert first and, when the key already exists, runs the
        // update with the same bindings. So upserting key "a" with value "x" into a table holding
        // "a"="old" leaves "a"="x".
        this.__upsertAdapterOfKVCacheEntity =
            EntityUpsertAdapter<KVCacheEntity>(
                object :
                    EntityInsertAdapter<KVCacheEntity>() {
                    override fun createQuery(): String = "INSERT INTO `kv_cache` (`key`,`value`) VALUES (?,?)"

                    override fun bind(
                        statement: SQLiteStatement,
                        entity: KVCacheEntity,
                    ) {
                        statement.bindText(1, entity.key)
                        val _tmpValue = entity.value
                        if (_tmpValue == null) {
                            statement.bindNull(2)
                        } else {
                            statement.bindText(2, _tmpValue)
                        }
                    }
                },
                object :
                    EntityDeleteOrUpdateAdapter<KVCacheEntity>() {
                    override fun createQuery(): String = "UPDATE `kv_cache` SET `key` = ?,`value` = ? WHERE `key` = ?"

                    override fun bind(
                        statement: SQLiteStatement,
                        entity: KVCacheEntity,
                    ) {
                        statement.bindText(1, entity.key)
                        val _tmpValue = entity.value
                        if (_tmpValue == null) {
                            statement.bindNull(2)
                        } else {
                            statement.bindText(2, _tmpValue)
                        }
                        statement.bindText(3, entity.key)
                    }
                },
            )
    }

    override fun insertAll(vararg items: KVCacheEntity) {
        // The arguments false, true run the work as a write inside one transaction. A vararg batch
        // of inserts therefore either all land or, when one key is a duplicate, none do.
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfKVCacheEntity.insert(_connection, items)
        }
    }

    override fun delete(user: KVCacheEntity) {
        // Runs in the same write transaction; a key that is not in the table leaves it unchanged.
        performBlocking(__db, false, true) { _connection ->
            __deleteAdapterOfKVCacheEntity.handle(_connection, user)
        }
    }

    override fun update(item: KVCacheEntity) {
        performBlocking(__db, false, true) { _connection ->
            __updateAdapterOfKVCacheEntity.handle(_connection, item)
        }
    }

    override fun upsert(item: KVCacheEntity) {
        performBlocking(__db, false, true) { _connection ->
            __upsertAdapterOfKVCacheEntity.upsert(_connection, item)
        }
    }

    override fun getAll(): List<KVCacheEntity> {
        val _sql = "SELECT * FROM kv_cache"
        // The arguments true, false use a read-only connection without a transaction; row order is
        // not fixed because the query has no ORDER BY.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Column positions are looked up by name once, before the loop, so every row reads
                // the same indices; a missing column throws.
                val _columnIndexOfKey = getColumnIndexOrThrow(_stmt, "key")
                val _columnIndexOfValue = getColumnIndexOrThrow(_stmt, "value")
                val _result = mutableListOf<KVCacheEntity>()
                while (_stmt.step()) {
                    val _item: KVCacheEntity
                    val _tmpKey: String
                    // key needs no null check because the column is declared NOT NULL.
                    _tmpKey = _stmt.getText(_columnIndexOfKey)
                    val _tmpValue: String?
                    if (_stmt.isNull(_columnIndexOfValue)) {
                        _tmpValue = null
                    } else {
                        _tmpValue = _stmt.getText(_columnIndexOfValue)
                    }
                    _item = KVCacheEntity()
                    _item.key = _tmpKey
                    _item.value = _tmpValue
                    _result.add(_item)
                }
                // An empty table yields an empty list, never null.
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override fun loadAllByIds(vararg keys: String?): List<KVCacheEntity> {
        // The IN list is built at call time with one placeholder per key: loadAllByIds("a", null,
        // "b") becomes IN (?,?,?) with "a", NULL and "b" bound in that order. The NULL never
        // matches, because key = NULL is not true in SQL. Keys missing from the table produce no
        // row, so the result can be shorter than the input and need not follow its order.
        val _stringBuilder = StringBuilder()
        _stringBuilder.append("SELECT * FROM kv_cache WHERE `key` IN (")
        val _inputSize = if (keys == null) 1 else keys.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(")")
        val _sql = _stringBuilder.toString()
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                // Parameter indices start at 1, as SQLite numbers them.
                var _argIndex = 1
                if (keys == null) {
                    _stmt.bindNull(_argIndex)
                } else {
                    for (_item in keys) {
                        if (_item == null) {
                            _stmt.bindNull(_argIndex)
                        } else {
                            _stmt.bindText(_argIndex, _item)
                        }
                        _argIndex++
                    }
                }
                val _columnIndexOfKey = getColumnIndexOrThrow(_stmt, "key")
                val _columnIndexOfValue = getColumnIndexOrThrow(_stmt, "value")
                val _result = mutableListOf<KVCacheEntity>()
                // Rows are mapped exactly as in getAll.
                while (_stmt.step()) {
                    val _item_1: KVCacheEntity
                    val _tmpKey: String
                    _tmpKey = _stmt.getText(_columnIndexOfKey)
                    val _tmpValue: String?
                    if (_stmt.isNull(_columnIndexOfValue)) {
                        _tmpValue = null
                    } else {
                        _tmpValue = _stmt.getText(_columnIndexOfValue)
                    }
                    _item_1 = KVCacheEntity()
                    _item_1.key = _tmpKey
                    _item_1.value = _tmpValue
                    _result.add(_item_1)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    override fun get(key: String?): KVCacheEntity? {
        // The primary key allows at most one match, so only the first step is read. A null key
        // binds NULL, which never matches, so the method returns null.
        val _sql = "SELECT * FROM kv_cache WHERE `key` = ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt = _connection.prepare(_sql)
            try {
                if (key == null) {
                    _stmt.bindNull(1)
                } else {
                    _stmt.bindText(1, key)
                }
                val _columnIndexOfKey = getColumnIndexOrThrow(_stmt, "key")
                val _columnIndexOfValue = getColumnIndexOrThrow(_stmt, "value")
                val _result: KVCacheEntity?
                if (_stmt.step()) {
                    val _tmpKey: String
                    _tmpKey = _stmt.getText(_columnIndexOfKey)
                    val _tmpValue: String?
                    if (_stmt.isNull(_columnIndexOfValue)) {
                        _tmpValue = null
                    } else {
                        _tmpValue = _stmt.getText(_columnIndexOfValue)
                    }
                    _result = KVCacheEntity()
                    _result.key = _tmpKey
                    _result.value = _tmpValue
                } else {
                    // A missing key is reported as null, whereas a stored NULL value yields an
                    // entity whose value is null; callers can tell the two apart.
                    _result = null
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    companion object {
        /**
         * Returns an empty list because the queries above need no type converters.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
