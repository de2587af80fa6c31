/*
 * Implements VideoMetadataDao on a RoomDatabase, with statements prepared per call. Writes go
 * through performSuspending as transactions and reads go as read-only calls, and each statement is
 * closed in finally or by use. The upsert adapter, built once in init, pairs an INSERT with an
 * UPDATE keyed by path, so storing a path again replaces its row rather than adding a second one.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import top.bravelix.app.iplay.ex.database.entities.VideoMetadataEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class VideoMetadataDao_Impl(
  __db: RoomDatabase,
) : VideoMetadataDao {
  private val __db: RoomDatabase

  /**
   * Built once in init; its two statements bind the eight columns in the same order.
   */
  private val __upsertAdapterOfVideoMetadataEntity: EntityUpsertAdapter<VideoMetadataEntity>
  init {
    this.__db = __db
    // The insert is tried first; on a primary-key conflict the update below runs instead.
    this.__upsertAdapterOfVideoMetadataEntity = EntityUpsertAdapter<VideoMetadataEntity>(object : EntityInsertAdapter<VideoMetadataEntity>() {
      protected override fun createQuery(): String = "INSERT INTO `video_metadata_cache` (`path`,`size`,`dateModified`,`duration`,`width`,`height`,`fps`,`lastScanned`) VALUES (?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: VideoMetadataEntity) {
        statement.bindText(1, entity.path)
        statement.bindLong(2, entity.size)
        statement.bindLong(3, entity.dateModified)
        statement.bindLong(4, entity.duration)
        statement.bindLong(5, entity.width.toLong())
        statement.bindLong(6, entity.height.toLong())
        // fps is a Float widened to Double for SQLite, and get narrows it back with toFloat.
        statement.bindDouble(7, entity.fps.toDouble())
        statement.bindLong(8, entity.lastScanned)
      }
    }, object : EntityDeleteOrUpdateAdapter<VideoMetadataEntity>() {
      protected override fun createQuery(): String = "UPDATE `video_metadata_cache` SET `path` = ?,`size` = ?,`dateModified` = ?,`duration` = ?,`width` = ?,`height` = ?,`fps` = ?,`lastScanned` = ? WHERE `path` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: VideoMetadataEntity) {
        statement.bindText(1, entity.path)
        statement.bindLong(2, entity.size)
        statement.bindLong(3, entity.dateModified)
        statement.bindLong(4, entity.duration)
        statement.bindLong(5, entity.width.toLong())
        statement.bindLong(6, entity.height.toLong())
        statement.bindDouble(7, entity.fps.toDouble())
        statement.bindLong(8, entity.lastScanned)
        // The ninth argument is the WHERE key, so path is bound both as the new value and as the
        // key, and the row keeps its key.
        statement.bindText(9, entity.path)
      }
    })
  }

  /**
   * Runs not read-only and in a transaction, so a fallback update lands in the same transaction as
   * the insert it replaces.
   */
  public override suspend fun upsert(entity: VideoMetadataEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfVideoMetadataEntity.upsert(_connection, entity)
  }

  public override suspend fun get(path: String): VideoMetadataEntity? {
    val _sql: String = "SELECT * FROM video_metadata_cache WHERE path = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, path)
        // Column indexes are resolved by name before stepping, so the read does not depend on the
        // table's column order.
        val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
        val _columnIndexOfSize: Int = getColumnIndexOrThrow(_stmt, "size")
        val _columnIndexOfDateModified: Int = getColumnIndexOrThrow(_stmt, "dateModified")
        val _columnIndexOfDuration: Int = getColumnIndexOrThrow(_stmt, "duration")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfFps: Int = getColumnIndexOrThrow(_stmt, "fps")
        val _columnIndexOfLastScanned: Int = getColumnIndexOrThrow(_stmt, "lastScanned")
        val _result: VideoMetadataEntity?
        if (_stmt.step()) {
          _result = VideoMetadataEntity(_stmt.getText(_columnIndexOfPath), _stmt.getLong(_columnIndexOfSize), _stmt.getLong(_columnIndexOfDateModified), _stmt.getLong(_columnIndexOfDuration), _stmt.getLong(_columnIndexOfWidth).toInt(), _stmt.getLong(_columnIndexOfHeight).toInt(), _stmt.getDouble(_columnIndexOfFps).toFloat(), _stmt.getLong(_columnIndexOfLastScanned))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllPaths(): List<String> {
    val _sql: String = "SELECT path FROM video_metadata_cache"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<String> = mutableListOf()
        while (_stmt.step()) {
          // Column 0 is path, the only column selected; an empty table gives an empty list.
          _result.add(_stmt.getText(0))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByPath(path: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM video_metadata_cache WHERE path = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, path)
      // Deleting a path that has no row is not an error; nothing changes.
      _stmt.step()
    }
  }

  /**
   * Returns the number of rows deleted.
   */
  public override suspend fun deleteScannedBefore(timestamp: Long): Int = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM video_metadata_cache WHERE lastScanned < ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timestamp)
      _stmt.step()
      // Reads SQLite's changes() on the same connection right after the DELETE, so it counts that
      // statement's rows; with three rows older than timestamp, the result is 3.
      getTotalChangedRows(_connection)
    }
  }

  public companion object {
    /**
     * This DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
