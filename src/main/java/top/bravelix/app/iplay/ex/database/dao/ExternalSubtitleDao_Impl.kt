/*
 * Implements ExternalSubtitleDao with Room's statement API, running each method inside
 * performSuspending. The insert goes through a reusable insert adapter, while the query and the
 * delete prepare a statement on every call. Rows map to ExternalSubtitleEntity in constructor
 * order, and each statement is closed before the block returns.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import top.bravelix.app.iplay.ex.database.entities.ExternalSubtitleEntity

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class ExternalSubtitleDao_Impl(
  __db: RoomDatabase,
) : ExternalSubtitleDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfExternalSubtitleEntity: EntityInsertAdapter<ExternalSubtitleEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfExternalSubtitleEntity = object : EntityInsertAdapter<ExternalSubtitleEntity>() {
      // With OR ABORT, a constraint clash such as an id already taken makes insert throw instead
      // of replacing the row.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `ExternalSubtitleEntity` (`id`,`originalUri`,`originalFileName`,`cachedFilePath`,`mediaTitle`,`addedTimestamp`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ExternalSubtitleEntity) {
        // An id of 0 becomes NULL, so SQLite assigns the next row id.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.originalUri)
        statement.bindText(3, entity.originalFileName)
        statement.bindText(4, entity.cachedFilePath)
        statement.bindText(5, entity.mediaTitle)
        statement.bindLong(6, entity.addedTimestamp)
      }
    }
  }

  /**
   * Runs writable and inside a transaction (isReadOnly false, inTransaction true), so a failed
   * insert leaves no partial change behind.
   */
  public override suspend fun insert(externalSubtitleEntity: ExternalSubtitleEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfExternalSubtitleEntity.insert(_connection, externalSubtitleEntity)
  }

  public override suspend fun getSubtitlesForMedia(mediaTitle: String): List<ExternalSubtitleEntity> {
    val _sql: String = "SELECT * FROM ExternalSubtitleEntity WHERE mediaTitle = ? ORDER BY addedTimestamp"
    // Read-only and outside a transaction; the statement is closed in finally even when a column
    // lookup or step throws.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, mediaTitle)
        // Columns are looked up by name once, before stepping, so the reads below don't depend on
        // the table's column order; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfOriginalUri: Int = getColumnIndexOrThrow(_stmt, "originalUri")
        val _columnIndexOfOriginalFileName: Int = getColumnIndexOrThrow(_stmt, "originalFileName")
        val _columnIndexOfCachedFilePath: Int = getColumnIndexOrThrow(_stmt, "cachedFilePath")
        val _columnIndexOfMediaTitle: Int = getColumnIndexOrThrow(_stmt, "mediaTitle")
        val _columnIndexOfAddedTimestamp: Int = getColumnIndexOrThrow(_stmt, "addedTimestamp")
        val _result: MutableList<ExternalSubtitleEntity> = mutableListOf()
        // Each step moves to the next row in addedTimestamp order; no match leaves the list empty
        // rather than null.
        while (_stmt.step()) {
          _result.add(ExternalSubtitleEntity(
            _stmt.getLong(_columnIndexOfId),
            _stmt.getText(_columnIndexOfOriginalUri),
            _stmt.getText(_columnIndexOfOriginalFileName),
            _stmt.getText(_columnIndexOfCachedFilePath),
            _stmt.getText(_columnIndexOfMediaTitle),
            _stmt.getLong(_columnIndexOfAddedTimestamp),
          ))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteByCachedFilePath(cachedFilePath: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM ExternalSubtitleEntity WHERE cachedFilePath = ?"
    _connection.prepare(_sql).use { _stmt ->
      _stmt.bindText(1, cachedFilePath)
      // One step runs the DELETE; a path with no row deletes nothing and raises no error.
      _stmt.step()
    }
  }

  public companion object {
    /**
     * No type converters are needed, since every column is read and written as plain text or long.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
