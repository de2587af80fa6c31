/*
 * Checks that createAutoDetectApi picks the repository type according to which public-info path a
 * server answers. Each detect call starts a PublicInfoServer that answers one path with a given
 * JSON body and gives 404 for everything else. It then runs detection against the server's root
 * URL and stops the server. A server that answers none of the known paths yields null.
 */
package top.bravelix.app.iplay.common.api

import fi.iki.elonen.NanoHTTPD
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.bravelix.app.iplay.api.emby.EmbyApiRepository
import top.bravelix.app.iplay.api.iplay.iPlayApiRepository
import top.bravelix.app.iplay.api.jellyfin.JellyfinApiRepository

@RunWith(RobolectricTestRunner::class)
class DataSourceApiFactoryTest {

    /** Answers only the public info path (and body) its kind of server answers. */
    private class PublicInfoServer(val path: String, val json: String) : NanoHTTPD("127.0.0.1", 0) {
        override fun serve(session: IHTTPSession): Response =
            if (session.uri == path) newFixedLengthResponse(Response.Status.OK, "application/json", json)
            else newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "")
    }

    private fun detect(path: String, json: String): IDataSourceApiSuspend? {
        val server = PublicInfoServer(path, json)
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true)
        // The server is stopped in finally, so a failed detection does not leave it running.
        try {
            return runBlocking { DataSourceApiFactory.createAutoDetectApi("http://127.0.0.1:${server.listeningPort}/") }
        } finally {
            server.stop()
        }
    }

    @Test
    fun autoDetectTellsServerKindsApart() {
        // Jellyfin is served at /System/Info/Public, Emby at /emby/System/Info/Public and iPlay at
        // /public.
        assertTrue(detect("/System/Info/Public", """{"ProductName":"Jellyfin Server","Id":"j1"}""") is JellyfinApiRepository)
        assertTrue(detect("/emby/System/Info/Public", """{"ServerName":"home","Id":"e1"}""") is EmbyApiRepository)
        assertTrue(detect("/public", """{"code":0,"data":{"id":"i1","name":"mine"}}""") is iPlayApiRepository)
        assertNull(detect("/other", "{}"))
    }
}
