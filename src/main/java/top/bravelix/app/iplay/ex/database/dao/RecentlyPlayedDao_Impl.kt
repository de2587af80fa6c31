/*
 * Implements RecentlyPlayedDao against a RoomDatabase. Each method prepares an SQL statement on a
 * connection Room hands it, binds the arguments, steps through the rows and closes the statement.
 * The insert adapter, built once in init, turns an entity into an INSERT. The two observe methods
 * wrap their queries in createFlow on the RecentlyPlayedEntity table, while the suspend methods
 * run once through performSuspending. Rows of SELECT * are turned back into entities by one shared
 * reader, so the table's column order doesn't matter.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class RecentlyPlayedDao_Impl(
  __db: RoomDatabase,
) : RecentlyPlayedDao {
  private val __db: RoomDatabase

  /**
   * Holds the insert SQL and its binding for RecentlyPlayedEntity; it is created once in init and
   * reused for every insert.
   */
  private val __insertAdapterOfRecentlyPlayedEntity: EntityInsertAdapter<RecentlyPlayedEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfRecentlyPlayedEntity = object : EntityInsertAdapter<RecentlyPlayedEntity>() {
      // nullif turns an id of 0 into NULL, so the row gets a new id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `RecentlyPlayedEntity` (`id`,`filePath`,`fileName`,`videoTitle`,`duration`,`fileSize`,`width`,`height`,`timestamp`,`launchSource`,`playlistId`,`thumbnail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecentlyPlayedEntity) {
        // An entity with the default id 0 binds 0 here, which the nullif in the query turns into a
        // fresh id; a nonzero id is stored as is, and a clash aborts the insert.
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.filePath)
        statement.bindText(3, entity.fileName)
        // Each nullable field binds its value or NULL, and the argument indexes must stay in step
        // with the column list in createQuery.
        entity.videoTitle?.let { statement.bindText(4, it) } ?: statement.bindNull(4)
        statement.bindLong(5, entity.duration)
        statement.bindLong(6, entity.fileSize)
        statement.bindLong(7, entity.width.toLong())
        statement.bindLong(8, entity.height.toLong())
        statement.bindLong(9, entity.timestamp)
        entity.launchSource?.let { statement.bindText(10, it) } ?: statement.bindNull(10)
        entity.playlistId?.let { statement.bindLong(11, it.toLong()) } ?: statement.bindNull(11)
        entity.thumbnail?.let { statement.bindText(12, it) } ?: statement.bindNull(12)
      }
    }
  }

  /**
   * Runs as a write (not read-only) inside a transaction and returns the rowid SQLite gave the new
   * row.
   */
  public override suspend fun insert(entity: RecentlyPlayedEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecentlyPlayedEntity.insertAndReturnId(_connection, entity)
  }

  /**
   * Re-runs the query whenever RecentlyPlayedEntity changes.
   */
  public override fun observeRecentlyPlayed(limit: Int): Flow<List<RecentlyPlayedEntity>> {
    val _sql: String = "SELECT * FROM RecentlyPlayedEntity ORDER BY timestamp DESC LIMIT ?"
    // Each run prepares and closes its own statement and binds the limit anew; with limit 10 and 3
    // rows, the list holds 3, newest first.
    return createFlow(__db, false, arrayOf("RecentlyPlayedEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        val _result: MutableList<RecentlyPlayedEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__readRecentlyPlayedEntity(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observeRecentlyPlayedPlaylists(limit: Int): Flow<List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>> {
    val _sql: String = "SELECT playlistId, MAX(timestamp) AS timestamp FROM RecentlyPlayedEntity WHERE playlistId IS NOT NULL GROUP BY playlistId ORDER BY timestamp DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("RecentlyPlayedEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, limit.toLong())
        // Fixed indexes follow the SELECT order: playlistId first, then the MAX(timestamp) alias.
        val _columnIndexOfPlaylistId: Int = 0
        val _columnIndexOfTimestamp: Int = 1
        val _result: MutableList<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo> = mutableListOf()
        while (_stmt.step()) {
          // The WHERE clause keeps NULL playlist ids out, so the column is read as non-null.
          _result.add(RecentlyPlayedDao.RecentlyPlayedPlaylistInfo(_stmt.getLong(_columnIndexOfPlaylistId).toInt(), _stmt.getLong(_columnIndexOfTimestamp)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getLastPlayed(): RecentlyPlayedEntity? {
    val _sql: String = "SELECT * FROM RecentlyPlayedEntity ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // An empty table yields no row, so the result is null.
        if (_stmt.step()) __readRecentlyPlayedEntity(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM RecentlyPlayedEntity"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) always yields one row.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Writes in a transaction; use closes the statement even if step throws.
   */
  public override suspend fun deleteAll(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM RecentlyPlayedEntity"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * Reads the current row of a SELECT * by column name; nullable columns are checked with isNull.
   */
  private fun __readRecentlyPlayedEntity(_stmt: SQLiteStatement): RecentlyPlayedEntity {
    // Indexes of the nullable columns are looked up first because each is used twice, once for
    // isNull and once for the read. The other columns are looked up inline, and the arguments
    // follow the entity's constructor order.
    val _columnIndexOfVideoTitle: Int = getColumnIndexOrThrow(_stmt, "videoTitle")
    val _columnIndexOfLaunchSource: Int = getColumnIndexOrThrow(_stmt, "launchSource")
    val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
    val _columnIndexOfThumbnail: Int = getColumnIndexOrThrow(_stmt, "thumbnail")
    return RecentlyPlayedEntity(
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")).toInt(),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "filePath")),
      _stmt.getText(getColumnIndexOrThrow(_stmt, "fileName")),
      if (_stmt.isNull(_columnIndexOfVideoTitle)) null else _stmt.getText(_columnIndexOfVideoTitle),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "duration")),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "fileSize")),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "width")).toInt(),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "height")).toInt(),
      _stmt.getLong(getColumnIndexOrThrow(_stmt, "timestamp")),
      if (_stmt.isNull(_columnIndexOfLaunchSource)) null else _stmt.getText(_columnIndexOfLaunchSource),
      if (_stmt.isNull(_columnIndexOfPlaylistId)) null else _stmt.getLong(_columnIndexOfPlaylistId).toInt(),
      if (_stmt.isNull(_columnIndexOfThumbnail)) null else _stmt.getText(_columnIndexOfThumbnail),
    )
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO needs no type converters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
