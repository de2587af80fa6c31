package top.bravelix.app.iplay.bean.factory

import android.app.Application
import androidx.room.Room
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.database.AppDatabase
import top.bravelix.app.iplay.database.RoomKVStorage
import top.bravelix.app.iplay.ex.di.logger
import top.bravelix.app.iplay.module.Bean

/**
 * Makes the key-value storage named by the kvImpl preference. Room ("room", also the default) is
 * the one implementation; the database is opened once per process.
 */
object IKVStorageFactory {
    const val ROOM = "room"
    const val DATABASE_NAME = "app_kv.db"

    private val log by logger()

    @Volatile
    private var database: AppDatabase? = null

    @JvmStatic
    fun create(impl: String?): IKVStorage {
        if (!impl.isNullOrBlank() && impl != ROOM) {
            log.warn("unknown kv storage {}, using {}", impl, ROOM)
        }
        return RoomKVStorage(database())
    }

    @Synchronized
    private fun database(): AppDatabase {
        database?.let { return it }
        val app = Bean.XGET(Application::class.java)
            ?: throw IllegalStateException("Application is not registered in Bean")
        // The store is read on the main thread at start, so main-thread queries are allowed.
        return Room.databaseBuilder(app, AppDatabase::class.java, DATABASE_NAME)
            .allowMainThreadQueries()
            .build()
            .also { database = it }
    }
}
