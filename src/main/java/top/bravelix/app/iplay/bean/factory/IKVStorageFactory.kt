package top.bravelix.app.iplay.bean.factory

import android.app.Application
import androidx.room.Room
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.database.AppDatabase
import top.bravelix.app.iplay.database.RoomKVStorage
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.module.Bean

/**
 * Makes the key-value storage named by the kvImpl preference. Room over SQLite ("sqlite", the
 * preference's default) is the one implementation; the database is opened once per process (application).
 */
object IKVStorageFactory {
    const val SQLITE = "sqlite"
    const val DATABASE_NAME = "app_kv.db"

    private val log by logger()

    @Volatile
    private var database: AppDatabase? = null
    private var databaseApp: Application? = null

    @JvmStatic
    fun create(impl: String?): IKVStorage {
        if (!impl.isNullOrBlank() && impl != SQLITE) {
            log.warn("unknown kv storage {}, using {}", impl, SQLITE)
        }
        return RoomKVStorage(database())
    }

    @Synchronized
    private fun database(): AppDatabase {
        val app = Bean.XGET(Application::class.java)
            ?: throw IllegalStateException("Application is not registered in Bean")
        database?.takeIf { databaseApp === app }?.let { return it }
        databaseApp = app
        // The store is read on the main thread at start, so main-thread queries are allowed.
        return Room.databaseBuilder(app, AppDatabase::class.java, DATABASE_NAME)
            .allowMainThreadQueries()
            .build()
            .also { database = it }
    }
}
