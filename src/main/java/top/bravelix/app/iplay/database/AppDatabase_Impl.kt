/*
 * Room database holding one table, kv_cache, with a text primary key and a nullable text value.
 * The open delegate creates or drops that table and, on open, checks that the table on disk still
 * has the expected columns. The invalidation tracker watches the same table. The repository is
 * created once, on first use, and shared by every caller.
 */
package top.bravelix.app.iplay.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.reflect.KClass
import top.bravelix.app.iplay.database.repo.KVCacheRepo
import top.bravelix.app.iplay.database.repo.KVCacheRepo_Impl

@Suppress("ktlint:standard:class-signature", "KotlinRedundantDiagnosticSuppress")
internal class AppDatabase_Impl : AppDatabase() {

    /**
     * Built lazily, so every kvCache() call returns the same repository bound to this database.
     */
    private val _kVCacheRepo: Lazy<KVCacheRepo> =
        lazy {
            KVCacheRepo_Impl(this)
        }

    override fun createOpenDelegate(): RoomOpenDelegate {
        // Schema version 1; the first hash is also written into room_master_table, and Room
        // compares that stored value on open to notice a schema that no longer matches.
        val _openDelegate = object : RoomOpenDelegate(1,
                "b1c503830fdf3f6fdf527c3fcf3f3154", "2cb49c527537c9ffb4c3609c96412c06") {

            override fun createAllTables(connection: SQLiteConnection) {
                // key is NOT NULL and the primary key, so each key appears at most once; value may
                // hold NULL.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `kv_cache` (`key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`key`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b1c503830fdf3f6fdf527c3fcf3f3154')")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `kv_cache`")
            }

            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {
                dropFtsSyncTriggers(connection)
            }

            // Builds the expected shape of kv_cache (key: TEXT, not null, primary-key position 1;
            // value: TEXT, nullable, not in the key) with no foreign keys or indices. It then
            // reads the real table and, if the two differ, fails with both descriptions, e.g. when
            // value has been made NOT NULL.
            override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
                val _columnsKvCache = mutableMapOf<String, TableInfo.Column>()
                _columnsKvCache["key"] = TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsKvCache["value"] = TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY)
                val _foreignKeysKvCache = mutableSetOf<TableInfo.ForeignKey>()
                val _indicesKvCache = mutableSetOf<TableInfo.Index>()
                val _infoKvCache = TableInfo("kv_cache", _columnsKvCache, _foreignKeysKvCache, _indicesKvCache)
                val _existingKvCache = read(connection, "kv_cache")
                if (!_infoKvCache.equals(_existingKvCache)) {
                    return ValidationResult(false, "kv_cache(top.bravelix.app.iplay.database.entity.KVCacheEntity).\n" +
                            " Expected:\n" + _infoKvCache + "\n" +
                            " Found:\n" + _existingKvCache)
                }
                return ValidationResult(true, null)
            }

            override fun onCreate(connection: SQLiteConnection) {
            }

            override fun onPostMigrate(connection: SQLiteConnection) {
            }
        }
        return _openDelegate
    }

    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap = mutableMapOf<String, String>()
        val _viewTables = mutableMapOf<String, Set<String>>()
        // Only kv_cache is tracked; there are no shadow tables or views, so both maps stay empty.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "kv_cache")
    }

    override fun clearAllTables() {
        // Deletes every kv_cache row; the false argument matches the absence of foreign keys in
        // this schema.
        super.performClear(false, "kv_cache")
    }

    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
        val _typeConvertersMap = mutableMapOf<KClass<*>, List<KClass<*>>>()
        // The repository's entry is the empty list its companion returns, since it needs no type
        // converters.
        _typeConvertersMap.put(KVCacheRepo::class, KVCacheRepo_Impl.getRequiredConverters())
        return _typeConvertersMap
    }

    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
        // No auto migrations are declared, so this set and the migration list below are both
        // empty.
        val _autoMigrationSpecsSet = mutableSetOf<KClass<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val _autoMigrations = mutableListOf<Migration>()
        return _autoMigrations
    }

    override fun kvCache(): KVCacheRepo = _kVCacheRepo.value
}
