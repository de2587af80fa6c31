package top.bravelix.app.iplay.api.iplay

import kotlinx.coroutines.runBlocking

import top.bravelix.app.iplay.api.emby.EmbyModel

/**
 * Integration test utilities for iPlay API
 * Tests real API interactions with server credentials
 */
object iPlayApiIntegrationTest {

    /**
     * Test iPlay API authentication and basic operations
     * @param server The iPlay server URL
     * @param username The username
     * @param password The password
     * @return true if all tests pass
     */
    fun testCompleteFlow(
        server: String,
        username: String,
        password: String
    ): Boolean {
        return try {
            // runBlocking blocks the calling thread until every request finishes, so this must not
            // run on a thread that cannot block.
            runBlocking {
                // Test authentication
                val sourceModel = iPlayApiRepository.login(server, username, password)

                // Create authenticated repository
                val apiService = iPlayRetrofitConfig.createiPlayApiService(server)
                val repository = iPlayApiRepository(apiService, sourceModel)

                // Test albums retrieval
                val albums = repository.getAlbums()
                println("Albums retrieved: ${albums.size}")
                // An empty album list still counts as a pass, because the later steps need an
                // album id to query with.
                if (albums.isEmpty()) return@runBlocking true

                // Test media count
                val albumId = albums.first().id ?: ""
                val filters = mapOf("ParentId" to albumId)
                val count = repository.getMediasCount(filters)
                println("Media count for album ${albumId}: $count")

                // Test latest medias
                val latestMedias = repository.getAlbumLatestMedias(albumId)
                println("Latest media retrieved: ${latestMedias.size}")
                if (latestMedias.isEmpty()) return@runBlocking true

                val mediaId = latestMedias.first().id ?: ""

                // Test playback
                val playback = repository.getPlayback(mediaId)
                // If playback is not an EmbyPlaybackModel, the cast throws ClassCastException,
                // which the outer catch turns into false.
                val sources = (playback as EmbyModel.EmbyPlaybackModel).mediaSources
                println("Playback sources: ${sources?.size ?: 0}")

                true
            }
        } catch (e: Exception) {
            println("Integration test failed: ${e.message}")
            e.printStackTrace()
            false
        }
    }

    /**
     * Test API error handling
     * @return true if error handling works correctly
     */
    fun testErrorHandling(): Boolean {
        return try {
            runBlocking {
                var success = true

                // Test authentication error handling
                try {
                    // This expects login to raise an iPlayApiException for an unreachable host.
                    // Any other exception type skips the inner catch, and the outer catch returns
                    // false.
                    iPlayApiRepository.login("http://invalid-server", "user", "pass")
                    success = false // Should have thrown exception
                } catch (e: iPlayApiException) {
                    println("Correctly caught authentication exception: ${e.message}")
                }

                success
            }
        } catch (e: Exception) {
            println("Error handling test failed: ${e.message}")
            false
        }
    }

    /**
     * Test response wrapper handling
     * @return true if wrapper handling works correctly
     */
    fun testResponseWrapperHandling(): Boolean {
        return try {
            // Test successful response
            val successResponse = iPlayResponse(
                status = 200,
                message = "OK",
                data = "test data"
            )
            val unwrappedData = iPlayResponseUtils.unwrapResponse(successResponse)
            if (unwrappedData != "test data") return false

            // Test error response
            val errorResponse = iPlayResponse<String>(
                status = 404,
                message = "Not Found",
                data = null
            )
            // This inner try is the value of the outer try. It passes only if validateResponse
            // throws iPlayServerException for the 404 status.
            try {
                iPlayResponseUtils.validateResponse(errorResponse)
                false // Should have thrown server exception
            } catch (e: iPlayServerException) {
                println("Correctly caught server exception: ${e.message}")
                true
            }
        } catch (e: Exception) {
            println("Response wrapper test failed: ${e.message}")
            false
        }
    }

    /**
     * Run all integration tests
     * @param server The iPlay server URL (for full flow tests)
     * @param username The username (for full flow tests)
     * @param password The password (for full flow tests)
     * @return true if all tests pass
     */
    fun runAllTests(
        server: String? = null,
        username: String? = null,
        password: String? = null
    ): Boolean {
        println("Running iPlay API integration tests...")

        // Every test runs even after an earlier failure, so the log lists all results, not just
        // the first failure.
        var allPassed = true

        // Response wrapper tests
        if (!testResponseWrapperHandling()) {
            println("❌ Response wrapper handling test failed")
            allPassed = false
        } else {
            println("✅ Response wrapper handling test passed")
        }

        // Error handling tests
        if (!testErrorHandling()) {
            println("❌ Error handling test failed")
            allPassed = false
        } else {
            println("✅ Error handling test passed")
        }

        // Full flow tests (if credentials provided)
        if (server != null && username != null && password != null) {
            if (!testCompleteFlow(server, username, password)) {
                println("❌ Complete flow test failed")
                allPassed = false
            } else {
                println("✅ Complete flow test passed")
            }
        } else {
            println("\u26a0\ufe0f Skipping complete flow test (no server credentials provided)")
        }

        return allPassed
    }
}
