/*
 * Implements the Room database for iPlayDatabase over seven SQLite tables: playback state,
 * recently played files, external subtitles, cached video metadata, network connections, playlists
 * and playlist items. createOpenDelegate supplies the schema version, identity hashes, table DDL
 * and schema validation that Room uses when it opens the file. onOpen turns on foreign keys so
 * that deleting a playlist removes its items. createInvalidationTracker and clearAllTables both
 * name the same seven tables, so observers and bulk clears cover every table. Each DAO is built
 * lazily on first request and then reused for the life of this database object.
 */
package top.bravelix.app.iplay.ex.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass
import top.bravelix.app.iplay.ex.database.dao.ExternalSubtitleDao
import top.bravelix.app.iplay.ex.database.dao.ExternalSubtitleDao_Impl
import top.bravelix.app.iplay.ex.database.dao.NetworkConnectionDao
import top.bravelix.app.iplay.ex.database.dao.NetworkConnectionDao_Impl
import top.bravelix.app.iplay.ex.database.dao.PlaybackStateDao
import top.bravelix.app.iplay.ex.database.dao.PlaybackStateDao_Impl
import top.bravelix.app.iplay.ex.database.dao.PlaylistDao
import top.bravelix.app.iplay.ex.database.dao.PlaylistDao_Impl
import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao_Impl
import top.bravelix.app.iplay.ex.database.dao.VideoMetadataDao
import top.bravelix.app.iplay.ex.database.dao.VideoMetadataDao_Impl

/**
 * Concrete subclass of iPlayDatabase that supplies the schema, the change tracker, the converter
 * and migration lists, and one instance of each of the six DAO types.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class iPlayDatabase_Impl : iPlayDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so concurrent first calls still build one
   * PlaybackStateDao_Impl, and every later call returns it. Passing this gives the DAO the
   * database it runs its queries on.
   */
  private val _playbackStateDao: Lazy<PlaybackStateDao> = lazy {
    PlaybackStateDao_Impl(this)
  }

  /**
   * Backs recentlyPlayedDao() and follows the same build-once rule as the field above.
   */
  private val _recentlyPlayedDao: Lazy<RecentlyPlayedDao> = lazy {
    RecentlyPlayedDao_Impl(this)
  }

  /**
   * Backs externalSubtitleDao() and is built once, on first use.
   */
  private val _externalSubtitleDao: Lazy<ExternalSubtitleDao> = lazy {
    ExternalSubtitleDao_Impl(this)
  }

  /**
   * Backs videoMetadataDao(), which reads and writes the video_metadata_cache table.
   */
  private val _videoMetadataDao: Lazy<VideoMetadataDao> = lazy {
    VideoMetadataDao_Impl(this)
  }

  /**
   * Backs networkConnectionDao(), which works on the network_connections table.
   */
  private val _networkConnectionDao: Lazy<NetworkConnectionDao> = lazy {
    NetworkConnectionDao_Impl(this)
  }

  /**
   * Backs playlistDao(); its writes to PlaylistEntity reach PlaylistItemEntity through the
   * cascading foreign key.
   */
  private val _playlistDao: Lazy<PlaylistDao> = lazy {
    PlaylistDao_Impl(this)
  }

  /**
   * Room drives the returned delegate when it opens the file. It creates the tables on a fresh
   * file, runs migrations before and after a version change, and checks the schema with
   * onValidateSchema.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version (7), the identity hash and the legacy identity hash.
    // The first hash must match the value written into room_master_table by createAllTables.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(7, "2c0d8cb6559abe532b9acaed59909fc4", "3a0111d83ae20c7b1ddc383c77aa42a7") {
      // Runs only when the file has no schema yet. IF NOT EXISTS makes a repeated run harmless.
      // PlaylistEntity is created before PlaylistItemEntity, whose foreign key points at it.
      public override fun createAllTables(connection: SQLiteConnection) {
        // mediaTitle is the sole primary key, so there is at most one saved state per title. A
        // second save under the same title collides with the existing row, and the DAO decides
        // what happens then.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PlaybackStateEntity` (`mediaTitle` TEXT NOT NULL, `lastPosition` INTEGER NOT NULL, `playbackSpeed` REAL NOT NULL, `sid` TEXT NOT NULL, `subDelay` INTEGER NOT NULL, `subSpeed` REAL NOT NULL, `secondarySid` TEXT NOT NULL, `secondarySubDelay` INTEGER NOT NULL, `aid` TEXT NOT NULL, `audioDelay` INTEGER NOT NULL, `timeRemaining` INTEGER NOT NULL, PRIMARY KEY(`mediaTitle`))")
        // AUTOINCREMENT stops SQLite from reusing the id of a deleted row. playlistId here is
        // nullable and has no foreign key, so deleting a playlist leaves these rows untouched.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `RecentlyPlayedEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `filePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `videoTitle` TEXT, `duration` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `launchSource` TEXT, `playlistId` INTEGER, `thumbnail` TEXT)")
        // mediaTitle is neither a key nor indexed, so one title can have any number of subtitle
        // rows.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ExternalSubtitleEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `originalUri` TEXT NOT NULL, `originalFileName` TEXT NOT NULL, `cachedFilePath` TEXT NOT NULL, `mediaTitle` TEXT NOT NULL, `addedTimestamp` INTEGER NOT NULL)")
        // Keyed by path, so each file has one cached metadata row, and a rescan must replace or
        // update that row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `video_metadata_cache` (`path` TEXT NOT NULL, `size` INTEGER NOT NULL, `dateModified` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `fps` REAL NOT NULL, `lastScanned` INTEGER NOT NULL, PRIMARY KEY(`path`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `network_connections` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `protocol` TEXT NOT NULL, `host` TEXT NOT NULL, `port` INTEGER NOT NULL, `username` TEXT NOT NULL, `password` TEXT NOT NULL, `path` TEXT NOT NULL, `isAnonymous` INTEGER NOT NULL, `lastConnected` INTEGER NOT NULL, `autoConnect` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistItemEntity` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `playlistId` INTEGER NOT NULL, `filePath` TEXT NOT NULL, `fileName` TEXT NOT NULL, `position` INTEGER NOT NULL, `addedAt` INTEGER NOT NULL, `lastPlayedAt` INTEGER NOT NULL, `playCount` INTEGER NOT NULL, `lastPosition` INTEGER NOT NULL, FOREIGN KEY(`playlistId`) REFERENCES `PlaylistEntity`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Speeds up lookups by playlist and the cascade check on delete. The name and column must
        // equal the Index expected in onValidateSchema, or validation fails.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_PlaylistItemEntity_playlistId` ON `PlaylistItemEntity` (`playlistId`)")
        // room_master_table holds a single row with the identity hash. Room reads it on later
        // opens to detect a schema that does not match this code.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // The fixed id and INSERT OR REPLACE keep exactly one row, even if this runs again.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2c0d8cb6559abe532b9acaed59909fc4')")
      }

      // Drops the seven data tables when Room rebuilds the schema. The playlist index goes with
      // its table, and room_master_table is left in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `PlaybackStateEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `RecentlyPlayedEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `ExternalSubtitleEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `video_metadata_cache`")
        connection.execSQL("DROP TABLE IF EXISTS `network_connections`")
        connection.execSQL("DROP TABLE IF EXISTS `PlaylistEntity`")
        connection.execSQL("DROP TABLE IF EXISTS `PlaylistItemEntity`")
      }

      // No seed rows are inserted, so a new database starts with empty tables.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // SQLite applies the foreign_keys setting per connection and leaves it off by default, so it
      // is set on every open. Without it, deleting a playlist would orphan its items.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Prepares the tracker built by createInvalidationTracker on this connection, so writes
        // made afterwards notify observers.
        internalInitInvalidationTracker(connection)
      }

      // Runs before any migration, removing Room's full-text sync triggers so that migration SQL
      // does not trip them.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing needs restoring after a migration because createInvalidationTracker passes an
      // empty shadow-table map.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table, it builds the expected TableInfo, reads the live one and returns on the
      // first mismatch, so tables are checked in the order written here. It returns valid only
      // after all seven match.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsPlaybackStateEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The arguments are name, type affinity, notNull, position in the primary key (1 means
        // first key column, 0 means not part of the key), default value (none) and the source of
        // the definition.
        _columnsPlaybackStateEntity.put("mediaTitle", TableInfo.Column("mediaTitle", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("lastPosition", TableInfo.Column("lastPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("playbackSpeed", TableInfo.Column("playbackSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("sid", TableInfo.Column("sid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("subDelay", TableInfo.Column("subDelay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("subSpeed", TableInfo.Column("subSpeed", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("secondarySid", TableInfo.Column("secondarySid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("secondarySubDelay", TableInfo.Column("secondarySubDelay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("aid", TableInfo.Column("aid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("audioDelay", TableInfo.Column("audioDelay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaybackStateEntity.put("timeRemaining", TableInfo.Column("timeRemaining", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaybackStateEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaybackStateEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaybackStateEntity: TableInfo = TableInfo("PlaybackStateEntity", _columnsPlaybackStateEntity, _foreignKeysPlaybackStateEntity, _indicesPlaybackStateEntity)
        // read builds a TableInfo from SQLite's metadata for the named table. A missing table
        // yields an info with no columns, which fails the comparison below.
        val _existingPlaybackStateEntity: TableInfo = read(connection, "PlaybackStateEntity")
        // The comparison covers columns, foreign keys and indices. A migration that left
        // lastPosition nullable would therefore fail here.
        if (!_infoPlaybackStateEntity.equals(_existingPlaybackStateEntity)) {
          // The message pairs the table with its entity class and prints the expected and found
          // structures, giving the exact difference to fix in a migration.
          return RoomOpenDelegate.ValidationResult(false, """
              |PlaybackStateEntity(top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity).
              | Expected:
              |""".trimMargin() + _infoPlaybackStateEntity + """
              |
              | Found:
              |""".trimMargin() + _existingPlaybackStateEntity)
        }
        val _columnsRecentlyPlayedEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsRecentlyPlayedEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("filePath", TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // notNull is false to match the nullable videoTitle column in createAllTables. The two
        // definitions must change together.
        _columnsRecentlyPlayedEntity.put("videoTitle", TableInfo.Column("videoTitle", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("fileSize", TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("width", TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("height", TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("launchSource", TableInfo.Column("launchSource", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Nullable, with an empty foreign-key set below, which agrees with the DDL, where no
        // constraint ties this column to PlaylistEntity.
        _columnsRecentlyPlayedEntity.put("playlistId", TableInfo.Column("playlistId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsRecentlyPlayedEntity.put("thumbnail", TableInfo.Column("thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysRecentlyPlayedEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesRecentlyPlayedEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoRecentlyPlayedEntity: TableInfo = TableInfo("RecentlyPlayedEntity", _columnsRecentlyPlayedEntity, _foreignKeysRecentlyPlayedEntity, _indicesRecentlyPlayedEntity)
        val _existingRecentlyPlayedEntity: TableInfo = read(connection, "RecentlyPlayedEntity")
        if (!_infoRecentlyPlayedEntity.equals(_existingRecentlyPlayedEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |RecentlyPlayedEntity(top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity).
              | Expected:
              |""".trimMargin() + _infoRecentlyPlayedEntity + """
              |
              | Found:
              |""".trimMargin() + _existingRecentlyPlayedEntity)
        }
        val _columnsExternalSubtitleEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsExternalSubtitleEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExternalSubtitleEntity.put("originalUri", TableInfo.Column("originalUri", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExternalSubtitleEntity.put("originalFileName", TableInfo.Column("originalFileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExternalSubtitleEntity.put("cachedFilePath", TableInfo.Column("cachedFilePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExternalSubtitleEntity.put("mediaTitle", TableInfo.Column("mediaTitle", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsExternalSubtitleEntity.put("addedTimestamp", TableInfo.Column("addedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysExternalSubtitleEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesExternalSubtitleEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoExternalSubtitleEntity: TableInfo = TableInfo("ExternalSubtitleEntity", _columnsExternalSubtitleEntity, _foreignKeysExternalSubtitleEntity, _indicesExternalSubtitleEntity)
        val _existingExternalSubtitleEntity: TableInfo = read(connection, "ExternalSubtitleEntity")
        if (!_infoExternalSubtitleEntity.equals(_existingExternalSubtitleEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |ExternalSubtitleEntity(top.bravelix.app.iplay.ex.database.entities.ExternalSubtitleEntity).
              | Expected:
              |""".trimMargin() + _infoExternalSubtitleEntity + """
              |
              | Found:
              |""".trimMargin() + _existingExternalSubtitleEntity)
        }
        // The variable names follow the entity class, but the table checked is
        // video_metadata_cache.
        val _columnsVideoMetadataEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsVideoMetadataEntity.put("path", TableInfo.Column("path", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("size", TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("dateModified", TableInfo.Column("dateModified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("duration", TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("width", TableInfo.Column("width", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("height", TableInfo.Column("height", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("fps", TableInfo.Column("fps", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsVideoMetadataEntity.put("lastScanned", TableInfo.Column("lastScanned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysVideoMetadataEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesVideoMetadataEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        // The table name passed here and to read must stay equal to the name used in
        // createAllTables and dropAllTables.
        val _infoVideoMetadataEntity: TableInfo = TableInfo("video_metadata_cache", _columnsVideoMetadataEntity, _foreignKeysVideoMetadataEntity, _indicesVideoMetadataEntity)
        val _existingVideoMetadataEntity: TableInfo = read(connection, "video_metadata_cache")
        if (!_infoVideoMetadataEntity.equals(_existingVideoMetadataEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |video_metadata_cache(top.bravelix.app.iplay.ex.database.entities.VideoMetadataEntity).
              | Expected:
              |""".trimMargin() + _infoVideoMetadataEntity + """
              |
              | Found:
              |""".trimMargin() + _existingVideoMetadataEntity)
        }
        val _columnsNetworkConnectionEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNetworkConnectionEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("protocol", TableInfo.Column("protocol", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("host", TableInfo.Column("host", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("port", TableInfo.Column("port", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("username", TableInfo.Column("username", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("password", TableInfo.Column("password", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("path", TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("isAnonymous", TableInfo.Column("isAnonymous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("lastConnected", TableInfo.Column("lastConnected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNetworkConnectionEntity.put("autoConnect", TableInfo.Column("autoConnect", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNetworkConnectionEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNetworkConnectionEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNetworkConnectionEntity: TableInfo = TableInfo("network_connections", _columnsNetworkConnectionEntity, _foreignKeysNetworkConnectionEntity, _indicesNetworkConnectionEntity)
        val _existingNetworkConnectionEntity: TableInfo = read(connection, "network_connections")
        if (!_infoNetworkConnectionEntity.equals(_existingNetworkConnectionEntity)) {
          // The entity class for this table lives in the domain.network package, not with the
          // other entities, and the message names it there.
          return RoomOpenDelegate.ValidationResult(false, """
              |network_connections(top.bravelix.app.iplay.ex.domain.network.NetworkConnection).
              | Expected:
              |""".trimMargin() + _infoNetworkConnectionEntity + """
              |
              | Found:
              |""".trimMargin() + _existingNetworkConnectionEntity)
        }
        val _columnsPlaylistEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaylistEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistEntity.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistEntity.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistEntity.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylistEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPlaylistEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoPlaylistEntity: TableInfo = TableInfo("PlaylistEntity", _columnsPlaylistEntity, _foreignKeysPlaylistEntity, _indicesPlaylistEntity)
        val _existingPlaylistEntity: TableInfo = read(connection, "PlaylistEntity")
        if (!_infoPlaylistEntity.equals(_existingPlaylistEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |PlaylistEntity(top.bravelix.app.iplay.ex.database.entities.PlaylistEntity).
              | Expected:
              |""".trimMargin() + _infoPlaylistEntity + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylistEntity)
        }
        val _columnsPlaylistItemEntity: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPlaylistItemEntity.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("playlistId", TableInfo.Column("playlistId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("filePath", TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("position", TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("addedAt", TableInfo.Column("addedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("lastPlayedAt", TableInfo.Column("lastPlayedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("playCount", TableInfo.Column("playCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPlaylistItemEntity.put("lastPosition", TableInfo.Column("lastPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPlaylistItemEntity: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are the referenced table, the delete action, the update action, the local
        // columns and the referenced columns. They must mirror the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysPlaylistItemEntity.add(TableInfo.ForeignKey("PlaylistEntity", "CASCADE", "NO ACTION", listOf("playlistId"), listOf("id")))
        val _indicesPlaylistItemEntity: MutableSet<TableInfo.Index> = mutableSetOf()
        // The arguments are the index name, unique (false), the columns and a sort order for each
        // column.
        _indicesPlaylistItemEntity.add(TableInfo.Index("index_PlaylistItemEntity_playlistId", false, listOf("playlistId"), listOf("ASC")))
        val _infoPlaylistItemEntity: TableInfo = TableInfo("PlaylistItemEntity", _columnsPlaylistItemEntity, _foreignKeysPlaylistItemEntity, _indicesPlaylistItemEntity)
        val _existingPlaylistItemEntity: TableInfo = read(connection, "PlaylistItemEntity")
        if (!_infoPlaylistItemEntity.equals(_existingPlaylistItemEntity)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |PlaylistItemEntity(top.bravelix.app.iplay.ex.database.entities.PlaylistItemEntity).
              | Expected:
              |""".trimMargin() + _infoPlaylistItemEntity + """
              |
              | Found:
              |""".trimMargin() + _existingPlaylistItemEntity)
        }
        // Reached only when all seven tables matched, so Room keeps the file as it is.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table map is empty and no views are declared, so observers are keyed only by these
   * seven table names.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // A write to any listed table invalidates queries that read it. A table missing from this list
    // would never notify its observers.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "PlaybackStateEntity", "RecentlyPlayedEntity", "ExternalSubtitleEntity", "video_metadata_cache", "network_connections", "PlaylistEntity", "PlaylistItemEntity")
  }

  public override fun clearAllTables() {
    // Deletes the rows of every listed table but keeps the tables. true tells Room the schema has
    // foreign keys, which PlaylistItemEntity carries.
    super.performClear(true, "PlaybackStateEntity", "RecentlyPlayedEntity", "ExternalSubtitleEntity", "video_metadata_cache", "network_connections", "PlaylistEntity", "PlaylistItemEntity")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports, so Room can check
   * that each one was registered.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(PlaybackStateDao::class, PlaybackStateDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(RecentlyPlayedDao::class, RecentlyPlayedDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ExternalSubtitleDao::class, ExternalSubtitleDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(VideoMetadataDao::class, VideoMetadataDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NetworkConnectionDao::class, NetworkConnectionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PlaylistDao::class, PlaylistDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The set is empty, so no auto-migration needs a spec object.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      /**
       * Returns no migrations, so this class adds no automatic path from older schema versions.
       */
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the lazily built PlaybackStateDao. Every call returns the same instance.
   */
  public override fun videoDataDao(): PlaybackStateDao = _playbackStateDao.value

  public override fun recentlyPlayedDao(): RecentlyPlayedDao = _recentlyPlayedDao.value

  public override fun externalSubtitleDao(): ExternalSubtitleDao = _externalSubtitleDao.value

  public override fun videoMetadataDao(): VideoMetadataDao = _videoMetadataDao.value

  public override fun networkConnectionDao(): NetworkConnectionDao = _networkConnectionDao.value

  /**
   * Returns the shared PlaylistDao instance, built on the first call.
   */
  public override fun playlistDao(): PlaylistDao = _playlistDao.value
}
