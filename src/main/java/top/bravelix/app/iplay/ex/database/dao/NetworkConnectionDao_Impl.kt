/*
 * Implements NetworkConnectionDao over the network_connections table. The insert and update
 * adapters share __bindColumns for the ten non-id columns. observeAll and getAutoConnect share
 * __readAll, so one column list serves writing and reading. protocol passes through a
 * NetworkProtocolConverter instance held by this class. Writes run in a writable transaction, and
 * observeAll is a Room flow that re-runs its query when network_connections changes.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import top.bravelix.app.iplay.ex.database.converters.NetworkProtocolConverter
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class NetworkConnectionDao_Impl(
  __db: RoomDatabase,
) : NetworkConnectionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNetworkConnection: EntityInsertAdapter<NetworkConnection>

  /**
   * Maps protocol to the text stored in the protocol column and back, in __bindColumns and
   * __readAll.
   */
  private val __networkProtocolConverter: NetworkProtocolConverter = NetworkProtocolConverter()

  private val __deleteAdapterOfNetworkConnection: EntityDeleteOrUpdateAdapter<NetworkConnection>

  private val __updateAdapterOfNetworkConnection: EntityDeleteOrUpdateAdapter<NetworkConnection>
  init {
    this.__db = __db
    this.__insertAdapterOfNetworkConnection = object : EntityInsertAdapter<NetworkConnection>() {
      // nullif turns an id of 0 into NULL, so AUTOINCREMENT assigns the id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `network_connections` (`id`,`name`,`protocol`,`host`,`port`,`username`,`password`,`path`,`isAnonymous`,`lastConnected`,`autoConnect`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NetworkConnection) {
        // The id goes first so that placeholders 2 to 11, left for __bindColumns, line up with the
        // column list of the INSERT.
        statement.bindLong(1, entity.id)
        __bindColumns(statement, entity)
      }
    }
    this.__deleteAdapterOfNetworkConnection = object : EntityDeleteOrUpdateAdapter<NetworkConnection>() {
      // Rows are matched by id alone, so the other fields of the passed connection don't matter;
      // an unknown id deletes nothing.
      protected override fun createQuery(): String = "DELETE FROM `network_connections` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NetworkConnection) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfNetworkConnection = object : EntityDeleteOrUpdateAdapter<NetworkConnection>() {
      // Every column, id included, is rewritten for the row whose id matches. Placeholder 12 is
      // the WHERE id and gets the same value as placeholder 1, so the id never changes.
      protected override fun createQuery(): String = "UPDATE OR ABORT `network_connections` SET `id` = ?,`name` = ?,`protocol` = ?,`host` = ?,`port` = ?,`username` = ?,`password` = ?,`path` = ?,`isAnonymous` = ?,`lastConnected` = ?,`autoConnect` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: NetworkConnection) {
        statement.bindLong(1, entity.id)
        __bindColumns(statement, entity)
        // Bound after __bindColumns because 12 follows the ten SET columns; for example, id 7 is
        // bound to both 1 and 12.
        statement.bindLong(12, entity.id)
      }
    }
  }

  /**
   * Binds placeholders 2 to 11; Booleans are stored as 0/1.
   */
  private fun __bindColumns(statement: SQLiteStatement, entity: NetworkConnection) {
    statement.bindText(2, entity.name)
    statement.bindText(3, __networkProtocolConverter.fromNetworkProtocol(entity.protocol))
    statement.bindText(4, entity.host)
    statement.bindLong(5, entity.port.toLong())
    statement.bindText(6, entity.username)
    statement.bindText(7, entity.password)
    statement.bindText(8, entity.path)
    statement.bindLong(9, if (entity.isAnonymous) 1L else 0L)
    statement.bindLong(10, entity.lastConnected)
    statement.bindLong(11, if (entity.autoConnect) 1L else 0L)
  }

  /**
   * Returns the rowid of the new row, which is the id SQLite chose through nullif when the
   * connection's id was 0.
   */
  public override suspend fun insert(connection: NetworkConnection): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfNetworkConnection.insertAndReturnId(_connection, connection)
  }

  /**
   * handle runs the DELETE bound by id; like the other writes, it is writable and in a
   * transaction.
   */
  public override suspend fun delete(connection: NetworkConnection): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfNetworkConnection.handle(_connection, connection)
  }

  public override suspend fun update(connection: NetworkConnection): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfNetworkConnection.handle(_connection, connection)
  }

  public override fun observeAll(): Flow<List<NetworkConnection>> {
    val _sql: String = "SELECT * FROM network_connections ORDER BY name"
    // The array names the tables that trigger a re-query: any write to network_connections makes
    // the flow emit a fresh list, read outside a transaction (the false flag).
    return createFlow(__db, false, arrayOf("network_connections")) { _connection ->
      __readAll(_connection.prepare(_sql))
    }
  }

  public override suspend fun getAutoConnect(): List<NetworkConnection> {
    val _sql: String = "SELECT * FROM network_connections WHERE autoConnect = 1 ORDER BY name"
    // Read-only one-shot query; unlike observeAll, it returns the list once and does not follow
    // later changes.
    return performSuspending(__db, true, false) { _connection ->
      __readAll(_connection.prepare(_sql))
    }
  }

  public override suspend fun updateLastConnected(id: Long, timestamp: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE network_connections SET lastConnected = ? WHERE id = ?"
    _connection.prepare(_sql).use { _stmt ->
      // Placeholder 1 is the SET value and 2 the WHERE value.
      _stmt.bindLong(1, timestamp)
      _stmt.bindLong(2, id)
      // A single step executes the UPDATE; an id with no row changes nothing.
      _stmt.step()
    }
  }

  /**
   * Steps a SELECT * to the end and closes it.
   */
  private fun __readAll(_stmt: SQLiteStatement): List<NetworkConnection> {
    try {
      // Indices are resolved by name, so SELECT * works whatever the column order; a missing
      // column throws before any row is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
      val _columnIndexOfProtocol: Int = getColumnIndexOrThrow(_stmt, "protocol")
      val _columnIndexOfHost: Int = getColumnIndexOrThrow(_stmt, "host")
      val _columnIndexOfPort: Int = getColumnIndexOrThrow(_stmt, "port")
      val _columnIndexOfUsername: Int = getColumnIndexOrThrow(_stmt, "username")
      val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
      val _columnIndexOfPath: Int = getColumnIndexOrThrow(_stmt, "path")
      val _columnIndexOfIsAnonymous: Int = getColumnIndexOrThrow(_stmt, "isAnonymous")
      val _columnIndexOfLastConnected: Int = getColumnIndexOrThrow(_stmt, "lastConnected")
      val _columnIndexOfAutoConnect: Int = getColumnIndexOrThrow(_stmt, "autoConnect")
      val _result: MutableList<NetworkConnection> = mutableListOf()
      while (_stmt.step()) {
        // Each row builds a NetworkConnection in constructor order. The protocol text goes back
        // through the converter, port narrows to Int, and the 0/1 flags become Booleans through !=
        // 0, so any nonzero value reads as true.
        _result.add(NetworkConnection(
          _stmt.getLong(_columnIndexOfId),
          _stmt.getText(_columnIndexOfName),
          __networkProtocolConverter.toNetworkProtocol(_stmt.getText(_columnIndexOfProtocol)),
          _stmt.getText(_columnIndexOfHost),
          _stmt.getLong(_columnIndexOfPort).toInt(),
          _stmt.getText(_columnIndexOfUsername),
          _stmt.getText(_columnIndexOfPassword),
          _stmt.getText(_columnIndexOfPath),
          _stmt.getLong(_columnIndexOfIsAnonymous).toInt() != 0,
          _stmt.getLong(_columnIndexOfLastConnected),
          _stmt.getLong(_columnIndexOfAutoConnect).toInt() != 0,
        ))
      }
      return _result
    } finally {
      // Closed in finally so the statement is released even when a column lookup or the converter
      // throws.
      _stmt.close()
    }
  }

  public companion object {
    /**
     * NetworkProtocolConverter is built here, not provided to the database, so none is required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
