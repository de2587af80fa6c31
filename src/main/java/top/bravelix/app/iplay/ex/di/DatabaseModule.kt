/*
 * Registers with Koin the Room database and the repositories built on its DAOs, each as a
 * singleton.
 */
package top.bravelix.app.iplay.ex.di

import androidx.room.Room
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import top.bravelix.app.iplay.ex.database.iPlayDatabase
import top.bravelix.app.iplay.ex.database.repository.PlaylistRepository
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository
import top.bravelix.app.iplay.ex.domain.playbackstate.repository.PlaybackStateRepository
import top.bravelix.app.iplay.ex.domain.subtitle.repository.ExternalSubtitleRepository
import top.bravelix.app.iplay.ex.domain.recentlyplayed.repository.RecentlyPlayedRepository

/**
 * One database per process; Room finds the hand-kept iPlayDatabase_Impl by name.
 */
val databaseModule = module {
    // The database file is named iplay.db; the repositories below fetch this one instance with
    // get, and each takes the DAO it needs.
    single { Room.databaseBuilder(androidContext(), iPlayDatabase::class.java, "iplay.db").build() }
    single { PlaybackStateRepository(get<iPlayDatabase>().videoDataDao()) }
    single { ExternalSubtitleRepository(get<iPlayDatabase>().externalSubtitleDao()) }
    single { RecentlyPlayedRepository(get<iPlayDatabase>().recentlyPlayedDao()) }
    single { PlaylistRepository(get<iPlayDatabase>().playlistDao()) }
    // The metadata cache also receives the application context Koin holds, which it uses for
    // reading files.
    single { VideoMetadataCacheRepository(androidContext(), get<iPlayDatabase>().videoMetadataDao()) }
}
