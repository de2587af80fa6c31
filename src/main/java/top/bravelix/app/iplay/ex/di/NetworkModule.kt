package top.bravelix.app.iplay.ex.di

import org.koin.dsl.module
import top.bravelix.app.iplay.Repository.NetworkRepository
import top.bravelix.app.iplay.ex.database.iPlayDatabase

/**
 * Saved connections live in iPlayDatabase, so this module needs databaseModule loaded too.
 */
val networkModule = module {
    single { NetworkRepository(get<iPlayDatabase>().networkConnectionDao()) }
}
