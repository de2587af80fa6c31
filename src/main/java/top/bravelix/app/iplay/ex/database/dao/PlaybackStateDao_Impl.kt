/*
 * Implements the playback state queries using Room's SQLite statement API. Each method runs its
 * work inside performSuspending on the shared RoomDatabase: it prepares a statement, binds
 * arguments by 1-based position, steps it and closes it. Writes get a writable connection inside a
 * transaction, and the single read gets a read-only one with no transaction. Upserts go through
 * one adapter pair built in the constructor. It tries an INSERT first and, when that row already
 * exists, runs an UPDATE keyed on mediaTitle instead.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class PlaybackStateDao_Impl(
  __db: RoomDatabase,
) : PlaybackStateDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every upsert call, so the SQL strings and binders are not
   * rebuilt per call.
   */
  private val __upsertAdapterOfPlaybackStateEntity: EntityUpsertAdapter<PlaybackStateEntity>
  init {
    this.__db = __db
    this.__upsertAdapterOfPlaybackStateEntity = EntityUpsertAdapter<PlaybackStateEntity>(object : EntityInsertAdapter<PlaybackStateEntity>() {
      // The column order in this INSERT fixes the bind indexes below: the nth name in the list is
      // filled by index n.
      protected override fun createQuery(): String = "INSERT INTO `PlaybackStateEntity` (`mediaTitle`,`lastPosition`,`playbackSpeed`,`sid`,`subDelay`,`subSpeed`,`secondarySid`,`secondarySubDelay`,`aid`,`audioDelay`,`timeRemaining`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PlaybackStateEntity) {
        statement.bindText(1, entity.mediaTitle)
        // Int fields are bound as Long because SQLite binds integers as 64-bit, and
        // getVideoDataByTitle narrows them back with toInt.
        statement.bindLong(2, entity.lastPosition.toLong())
        statement.bindDouble(3, entity.playbackSpeed)
        statement.bindText(4, entity.sid)
        statement.bindLong(5, entity.subDelay.toLong())
        statement.bindDouble(6, entity.subSpeed)
        statement.bindText(7, entity.secondarySid)
        statement.bindLong(8, entity.secondarySubDelay.toLong())
        statement.bindText(9, entity.aid)
        statement.bindLong(10, entity.audioDelay.toLong())
        statement.bindLong(11, entity.timeRemaining.toLong())
      }
    }, object : EntityDeleteOrUpdateAdapter<PlaybackStateEntity>() {
      // The WHERE clause matches the entity's own mediaTitle, so this rewrites the existing row
      // with that title and sets its title to the same value.
      protected override fun createQuery(): String = "UPDATE `PlaybackStateEntity` SET `mediaTitle` = ?,`lastPosition` = ?,`playbackSpeed` = ?,`sid` = ?,`subDelay` = ?,`subSpeed` = ?,`secondarySid` = ?,`secondarySubDelay` = ?,`aid` = ?,`audioDelay` = ?,`timeRemaining` = ? WHERE `mediaTitle` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PlaybackStateEntity) {
        statement.bindText(1, entity.mediaTitle)
        statement.bindLong(2, entity.lastPosition.toLong())
        statement.bindDouble(3, entity.playbackSpeed)
        statement.bindText(4, entity.sid)
        statement.bindLong(5, entity.subDelay.toLong())
        statement.bindDouble(6, entity.subSpeed)
        statement.bindText(7, entity.secondarySid)
        statement.bindLong(8, entity.secondarySubDelay.toLong())
        statement.bindText(9, entity.aid)
        statement.bindLong(10, entity.audioDelay.toLong())
        statement.bindLong(11, entity.timeRemaining.toLong())
        // Index 12 fills the WHERE placeholder with the same title as index 1, so this update
        // never renames a row; updateMediaTitle does that.
        statement.bindText(12, entity.mediaTitle)
      }
    })
  }

  /**
   * The arguments ask for a writable connection and a transaction, so the insert attempt and any
   * fallback update commit together.
   */
  public override suspend fun upsert(playbackStateEntity: PlaybackStateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfPlaybackStateEntity.upsert(_connection, playbackStateEntity)
  }

  public override suspend fun getVideoDataByTitle(mediaTitle: String): PlaybackStateEntity? {
    val _sql: String = "SELECT * FROM PlaybackStateEntity WHERE mediaTitle = ? LIMIT 1"
    // The arguments ask for a read-only connection and no transaction, since this only selects.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, mediaTitle)
        // Column indexes are looked up by name on the prepared statement, so SELECT * maps
        // correctly whatever order the table holds its columns in; a missing column throws instead
        // of misreading.
        val _columnIndexOfMediaTitle: Int = getColumnIndexOrThrow(_stmt, "mediaTitle")
        val _columnIndexOfLastPosition: Int = getColumnIndexOrThrow(_stmt, "lastPosition")
        val _columnIndexOfPlaybackSpeed: Int = getColumnIndexOrThrow(_stmt, "playbackSpeed")
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "sid")
        val _columnIndexOfSubDelay: Int = getColumnIndexOrThrow(_stmt, "subDelay")
        val _columnIndexOfSubSpeed: Int = getColumnIndexOrThrow(_stmt, "subSpeed")
        val _columnIndexOfSecondarySid: Int = getColumnIndexOrThrow(_stmt, "secondarySid")
        val _columnIndexOfSecondarySubDelay: Int = getColumnIndexOrThrow(_stmt, "secondarySubDelay")
        val _columnIndexOfAid: Int = getColumnIndexOrThrow(_stmt, "aid")
        val _columnIndexOfAudioDelay: Int = getColumnIndexOrThrow(_stmt, "audioDelay")
        val _columnIndexOfTimeRemaining: Int = getColumnIndexOrThrow(_stmt, "timeRemaining")
        val _result: PlaybackStateEntity?
        if (_stmt.step()) {
          val _tmpMediaTitle: String
          _tmpMediaTitle = _stmt.getText(_columnIndexOfMediaTitle)
          val _tmpLastPosition: Int
          _tmpLastPosition = _stmt.getLong(_columnIndexOfLastPosition).toInt()
          val _tmpPlaybackSpeed: Double
          _tmpPlaybackSpeed = _stmt.getDouble(_columnIndexOfPlaybackSpeed)
          val _tmpSid: String
          _tmpSid = _stmt.getText(_columnIndexOfSid)
          val _tmpSubDelay: Int
          _tmpSubDelay = _stmt.getLong(_columnIndexOfSubDelay).toInt()
          val _tmpSubSpeed: Double
          _tmpSubSpeed = _stmt.getDouble(_columnIndexOfSubSpeed)
          val _tmpSecondarySid: String
          _tmpSecondarySid = _stmt.getText(_columnIndexOfSecondarySid)
          val _tmpSecondarySubDelay: Int
          _tmpSecondarySubDelay = _stmt.getLong(_columnIndexOfSecondarySubDelay).toInt()
          val _tmpAid: String
          _tmpAid = _stmt.getText(_columnIndexOfAid)
          val _tmpAudioDelay: Int
          _tmpAudioDelay = _stmt.getLong(_columnIndexOfAudioDelay).toInt()
          val _tmpTimeRemaining: Int
          _tmpTimeRemaining = _stmt.getLong(_columnIndexOfTimeRemaining).toInt()
          // Constructor arguments follow the same field order that the insert binds use.
          _result = PlaybackStateEntity(_tmpMediaTitle,_tmpLastPosition,_tmpPlaybackSpeed,_tmpSid,_tmpSubDelay,_tmpSubSpeed,_tmpSecondarySid,_tmpSecondarySubDelay,_tmpAid,_tmpAudioDelay,_tmpTimeRemaining)
        } else {
          _result = null
        }
        _result
      } finally {
        // finally closes the statement on the found path, the null path and when an exception is
        // thrown.
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row inside a write transaction; on an empty table this completes without error.
   */
  public override suspend fun clearAllPlaybackStates(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PlaybackStateEntity"
    // use closes the statement even if step throws.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteByTitle(mediaTitle: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM PlaybackStateEntity WHERE mediaTitle = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, mediaTitle)
      _stmt.step()
    }
  }

  /**
   * trimMargin strips everything up to each | margin, leaving the same statement the interface
   * annotation declares, apart from whitespace.
   */
  public override suspend fun updateMediaTitle(oldTitle: String, newTitle: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = """
        |
        |    UPDATE PlaybackStateEntity 
        |    SET mediaTitle = ? 
        |    WHERE mediaTitle = ?
        |  
        """.trimMargin()
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      // newTitle binds to index 1 because its placeholder in SET comes before the WHERE
      // placeholder that takes oldTitle.
      _stmt.bindText(_argIndex, newTitle)
      _argIndex = 2
      _stmt.bindText(_argIndex, oldTitle)
      _stmt.step()
    }
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to SQLite text, integer or real values
     * without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
