/*
 * Checks the Room database and two repositories that Koin builds through databaseModule, running
 * on Robolectric's SQLite. setUp takes iPlayDatabase from Koin, and tearDown closes it and then
 * stops Koin. The first test writes through the DAO and reads back through
 * PlaybackStateRepository. The second fills the metadata table and checks which rows
 * VideoMetadataCacheRepository.performMaintenance leaves.
 */
package top.bravelix.app.iplay.ex.database

import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.bravelix.app.iplay.ex.database.entities.PlaybackStateEntity
import top.bravelix.app.iplay.ex.database.entities.VideoMetadataEntity
import top.bravelix.app.iplay.ex.database.repository.VideoMetadataCacheRepository
import top.bravelix.app.iplay.ex.domain.playbackstate.repository.PlaybackStateRepository

/**
 * The real iPlayDatabase (hand-kept _Impl classes) built by databaseModule, on Robolectric's SQLite.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseModuleTest {
    private lateinit var db: iPlayDatabase

    @Before
    fun setUp() {
        // Taking the database from Koin, rather than building it here, runs the module's own
        // database setup.
        db = get(iPlayDatabase::class.java)
    }

    @After
    fun tearDown() {
        db.close()
        stopKoin()
    }

    @Test
    fun playbackStateIsSavedAndReadByTitle() = runBlocking {
        // The entity's values are positional; the first is the title that the repository looks up
        // by.
        db.videoDataDao().upsert(PlaybackStateEntity("movie.mkv", 4200, 1.25, "2", 0, 1.0, "no", 0, "1", 0, 600))
        // A second save for the same title replaces the first.
        db.videoDataDao().upsert(PlaybackStateEntity("movie.mkv", 5000, 1.5, "2", 0, 1.0, "no", 0, "1", 0, 500))

        val repository: PlaybackStateRepository = get(PlaybackStateRepository::class.java)
        val state = repository.getVideoDataByTitle("movie.mkv")!!
        assertEquals(5000, state.lastPosition)
        // A delta of 0.0 asks for an exact match, which 1.5 satisfies as a double.
        assertEquals(1.5, state.playbackSpeed, 0.0)
        // An unsaved title gives null rather than an exception.
        assertNull(repository.getVideoDataByTitle("other.mkv"))
    }

    @Test
    fun maintenanceDropsRowsOfMissingFilesAndOldScans() = runBlocking {
        // The files live under the app's cache dir, so the rows point at real paths the
        // maintenance can check.
        val dir = File(RuntimeEnvironment.getApplication().cacheDir, "videos").apply { mkdirs() }
        val kept = File(dir, "kept.mp4").apply { writeBytes(ByteArray(16)) }
        val stale = File(dir, "stale.mp4").apply { writeBytes(ByteArray(16)) }
        val now = System.currentTimeMillis()
        val dao = db.videoMetadataDao()
        // Only the path, the first value, and the scan time, the last value, vary between rows.
        fun row(path: String, scanned: Long) = VideoMetadataEntity(path, 16, 0, 1000, 640, 360, 25f, scanned)
        dao.upsert(row(kept.absolutePath, now))
        dao.upsert(row(File(dir, "deleted.mp4").absolutePath, now))
        // The three rows cover three cases: a file that exists and was scanned now, a path with no
        // file, and a file that exists but was scanned 31 days ago.
        dao.upsert(row(stale.absolutePath, now - TimeUnit.DAYS.toMillis(31)))

        get<VideoMetadataCacheRepository>(VideoMetadataCacheRepository::class.java).performMaintenance()

        // Only kept's path is left, so both the missing-file row and the old-scan row were
        // deleted.
        assertEquals(listOf(kept.absolutePath), dao.getAllPaths())
    }
}
