/*
 * Implements PlaylistDao on Room's statement API for the PlaylistEntity and PlaylistItemEntity
 * tables. Inserts go through two insert adapters that return the new row id. Reads prepare a
 * statement per call and close it in finally. Every single-statement UPDATE or DELETE goes through
 * __write. observePlaylists is a Room flow that re-reads PlaylistEntity whenever that table is
 * written, including through __write. Int fields are widened to SQLite longs on bind and narrowed
 * with toInt on read.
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
import top.bravelix.app.iplay.ex.database.entities.PlaylistEntity
import top.bravelix.app.iplay.ex.database.entities.PlaylistItemEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PlaylistDao_Impl(
  __db: RoomDatabase,
) : PlaylistDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfPlaylistEntity: EntityInsertAdapter<PlaylistEntity>

  private val __insertAdapterOfPlaylistItemEntity: EntityInsertAdapter<PlaylistItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfPlaylistEntity = object : EntityInsertAdapter<PlaylistEntity>() {
      // nullif turns an id of 0 into NULL, so the row gets a new id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `PlaylistEntity` (`id`,`name`,`createdAt`,`updatedAt`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.createdAt)
        statement.bindLong(4, entity.updatedAt)
      }
    }
    this.__insertAdapterOfPlaylistItemEntity = object : EntityInsertAdapter<PlaylistItemEntity>() {
      // Same nullif rule as the playlist insert; OR ABORT throws on a constraint clash instead of
      // replacing a row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `PlaylistItemEntity` (`id`,`playlistId`,`filePath`,`fileName`,`position`,`addedAt`,`lastPlayedAt`,`playCount`,`lastPosition`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaylistItemEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.playlistId.toLong())
        statement.bindText(3, entity.filePath)
        statement.bindText(4, entity.fileName)
        // All nine columns come from the entity as is, including playCount and lastPlayedAt, so a
        // new item starts with whatever values the caller set.
        statement.bindLong(5, entity.position.toLong())
        statement.bindLong(6, entity.addedAt)
        statement.bindLong(7, entity.lastPlayedAt)
        statement.bindLong(8, entity.playCount.toLong())
        statement.bindLong(9, entity.lastPosition)
      }
    }
  }

  public override suspend fun getPlaylistById(playlistId: Int): PlaylistEntity? {
    val _sql: String = "SELECT * FROM PlaylistEntity WHERE id = ? LIMIT 1"
    // Read-only and outside a transaction; LIMIT 1 means at most one step, and no row gives null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: PlaylistEntity?
        if (_stmt.step()) {
          // Constructor order is id, name, createdAt, updatedAt; id narrows from long to Int with
          // toInt.
          _result = PlaylistEntity(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfName), _stmt.getLong(_columnIndexOfCreatedAt), _stmt.getLong(_columnIndexOfUpdatedAt))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPlaylistItems(playlistId: Int): List<PlaylistItemEntity> {
    val _sql: String = "SELECT * FROM PlaylistItemEntity WHERE playlistId = ? ORDER BY position ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfPlaylistId: Int = getColumnIndexOrThrow(_stmt, "playlistId")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfPosition: Int = getColumnIndexOrThrow(_stmt, "position")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "addedAt")
        val _columnIndexOfLastPlayedAt: Int = getColumnIndexOrThrow(_stmt, "lastPlayedAt")
        val _columnIndexOfPlayCount: Int = getColumnIndexOrThrow(_stmt, "playCount")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _result: MutableList<PlaylistItemEntity> = mutableListOf()
        // Steps rows in ascending position; an empty or unknown playlist yields an empty list.
        while (_stmt.step()) {
          // The ids, position and playCount narrow to Int, while the times and lastPosition stay
          // Long, matching how the insert adapter bound them.
          _result.add(PlaylistItemEntity(
            _stmt.getLong(_columnIndexOfId).toInt(),
            _stmt.getLong(_columnIndexOfPlaylistId).toInt(),
            _stmt.getText(_columnIndexOfFilePath),
            _stmt.getText(_columnIndexOfFileName),
            _stmt.getLong(_columnIndexOfPosition).toInt(),
            _stmt.getLong(_columnIndexOfAddedAt),
            _stmt.getLong(_columnIndexOfLastPlayedAt),
            _stmt.getLong(_columnIndexOfPlayCount).toInt(),
            _stmt.getLong(_columnIndexOfLastPosition),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPlaylistItemCount(playlistId: Int): Int {
    val _sql: String = "SELECT COUNT(*) FROM PlaylistItemEntity WHERE playlistId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, playlistId.toLong())
        // Column 0 is the count; COUNT(*) returns one row even with no matches, giving 0.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun observePlaylists(): Flow<List<PlaylistEntity>> {
    val _sql: String = "SELECT * FROM PlaylistEntity ORDER BY updatedAt DESC"
    // Re-runs this query whenever PlaylistEntity is written, for example after touchPlaylist moves
    // a playlist to the top of the updatedAt DESC order. Item writes alone don't trigger it,
    // because PlaylistItemEntity isn't in the table list.
    return createFlow(__db, false, arrayOf("PlaylistEntity")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<PlaylistEntity> = mutableListOf()
        while (_stmt.step()) {
          _result.add(PlaylistEntity(_stmt.getLong(_columnIndexOfId).toInt(), _stmt.getText(_columnIndexOfName), _stmt.getLong(_columnIndexOfCreatedAt), _stmt.getLong(_columnIndexOfUpdatedAt)))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the new playlist's row id; with id 0, that is the id SQLite chose.
   */
  public override suspend fun insertPlaylist(playlist: PlaylistEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistEntity.insertAndReturnId(_connection, playlist)
  }

  /**
   * Placeholders bind in SQL order: name, then updatedAt, then the WHERE id.
   */
  public override suspend fun renamePlaylist(playlistId: Int, name: String, updatedAt: Long): Unit =
    __write("UPDATE PlaylistEntity SET name = ?, updatedAt = ? WHERE id = ?") { _stmt ->
      _stmt.bindText(1, name)
      _stmt.bindLong(2, updatedAt)
      _stmt.bindLong(3, playlistId.toLong())
    }

  /**
   * Sets only updatedAt, which re-sorts observePlaylists without any other change.
   */
  public override suspend fun touchPlaylist(playlistId: Int, updatedAt: Long): Unit =
    __write("UPDATE PlaylistEntity SET updatedAt = ? WHERE id = ?") { _stmt ->
      _stmt.bindLong(1, updatedAt)
      _stmt.bindLong(2, playlistId.toLong())
    }

  /**
   * Deletes nothing for an unknown id, and touches no PlaylistItemEntity rows itself.
   */
  public override suspend fun deletePlaylist(playlistId: Int): Unit =
    __write("DELETE FROM PlaylistEntity WHERE id = ?") { _stmt -> _stmt.bindLong(1, playlistId.toLong()) }

  /**
   * Writes to PlaylistItemEntity only, so observePlaylists does not emit for it.
   */
  public override suspend fun insertItem(item: PlaylistItemEntity): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPlaylistItemEntity.insertAndReturnId(_connection, item)
  }

  public override suspend fun getMaxPosition(playlistId: Int): Int {
    // COALESCE turns the NULL that MAX gives over no rows into -1; for example, positions 0, 1 and
    // 4 give 4, and no items give -1.
    val _sql: String = "SELECT COALESCE(MAX(position), -1) FROM PlaylistItemEntity WHERE playlistId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, playlistId.toLong())
        // The -1 fallback matches the COALESCE default when no row comes back.
        if (_stmt.step()) _stmt.getLong(0).toInt() else -1
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Both conditions must match, so the same file in another playlist stays.
   */
  public override suspend fun removeItem(playlistId: Int, filePath: String): Unit =
    __write("DELETE FROM PlaylistItemEntity WHERE playlistId = ? AND filePath = ?") { _stmt ->
      _stmt.bindLong(1, playlistId.toLong())
      _stmt.bindText(2, filePath)
    }

  /**
   * Sets one item's position and leaves the others as they are; no renumbering happens here.
   */
  public override suspend fun updateItemPosition(itemId: Int, position: Int): Unit =
    __write("UPDATE PlaylistItemEntity SET position = ? WHERE id = ?") { _stmt ->
      _stmt.bindLong(1, position.toLong())
      _stmt.bindLong(2, itemId.toLong())
    }

  /**
   * SQLite computes playCount + 1 in the same statement that sets lastPlayedAt, so an item played
   * 3 times becomes 4.
   */
  public override suspend fun updatePlayHistory(playlistId: Int, filePath: String, playedAt: Long): Unit =
    __write("UPDATE PlaylistItemEntity SET lastPlayedAt = ?, playCount = playCount + 1 WHERE playlistId = ? AND filePath = ?") { _stmt ->
      _stmt.bindLong(1, playedAt)
      _stmt.bindLong(2, playlistId.toLong())
      _stmt.bindText(3, filePath)
    }

  /**
   * Runs one UPDATE or DELETE in a write transaction; Room invalidates the flows of its tables.
   */
  private suspend fun __write(_sql: String, bind: (SQLiteStatement) -> Unit): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare(_sql).use { _stmt ->
      bind(_stmt)
      // The bind lambda has set every placeholder before this single step executes the statement,
      // and use closes the statement even on failure.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No converters are needed, since every column is a plain Int, Long or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
