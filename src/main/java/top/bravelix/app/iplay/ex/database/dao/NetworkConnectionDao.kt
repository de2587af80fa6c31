/*
 * Room DAO for saved connections in network_connections: a live list sorted by name, the
 * auto-connect subset, and row writes matched by id.
 */
package top.bravelix.app.iplay.ex.database.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow
import top.bravelix.app.iplay.ex.domain.network.NetworkConnection

@Dao
interface NetworkConnectionDao {
  @Query("SELECT * FROM network_connections ORDER BY name")
  fun observeAll(): Flow<List<NetworkConnection>>

  /**
   * autoConnect is stored as 0 or 1, so = 1 selects the connections marked for auto-connect.
   */
  @Query("SELECT * FROM network_connections WHERE autoConnect = 1 ORDER BY name")
  suspend fun getAutoConnect(): List<NetworkConnection>

  /**
   * Returns the new row id; an id of 0 lets SQLite pick it.
   */
  @Insert
  suspend fun insert(connection: NetworkConnection): Long

  @Update
  suspend fun update(connection: NetworkConnection)

  @Delete
  suspend fun delete(connection: NetworkConnection)

  /**
   * Touches only lastConnected; an id with no row changes nothing.
   */
  @Query("UPDATE network_connections SET lastConnected = :timestamp WHERE id = :id")
  suspend fun updateLastConnected(id: Long, timestamp: Long)
}
