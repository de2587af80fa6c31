/*
 * Checks SiteStore twice: sites added and the selection saved are read back by a fresh
 * SiteStore.create(), and a selected site of a server type the store has no API for, here Plex,
 * answers item queries empty. site() builds an Emby site on port 8096 whose user carries the
 * siteId that the checks read back as the site's id.
 */
package top.bravelix.app.iplay.store

import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import top.bravelix.app.iplay.bean.IJSONAdapter
import top.bravelix.app.iplay.bean.IKVStorage
import top.bravelix.app.iplay.bean.factory.IKVStorageFactory
import top.bravelix.app.iplay.common.model.SiteEndpointModel
import top.bravelix.app.iplay.common.type.ServerType
import top.bravelix.app.iplay.model.MediaModel
import top.bravelix.app.iplay.model.SiteModel
import top.bravelix.app.iplay.model.UserModel
import top.bravelix.app.iplay.module.Bean
import top.bravelix.app.iplay.util.JacksonJSONAdapter

@RunWith(RobolectricTestRunner::class)
class SiteStoreTest {

    private fun site(host: String, siteId: String) = SiteModel.builder()
        .endpoint(SiteEndpointModel.builder().protocol("http").host(host).port(8096).path("").build())
        .user(UserModel.builder().id("u").siteId(siteId).username("alice").accessToken("t").build())
        .serverType(ServerType.Emby)
        .remark(host)
        .build()

    @Test
    fun sitesAndTheSelectedSiteSurviveARestart() {

        val store = SiteStore.create()
        store.addNewSite(site("127.0.0.1", "one"))
        store.addNewSite(site("localhost", "two"))
        // Selects "two", the second site added, and saves before a fresh store is created.
        store.switchSite(store.sites!![1])
        store.save()

        // A new start reads the store back from the same kv_cache.
        val restored = SiteStore.create()
        assertEquals(listOf("one", "two"), restored.sites!!.map { it.id })
        assertEquals("two", restored.site!!.id)
        assertEquals("http://localhost:8096", restored.site!!.endpoint.baseUrl)
        assertEquals(ServerType.Emby, restored.site!!.serverType)
        // The selected site is the list's own entry, not a copy.
        assertEquals(true, restored.site === restored.sites!![1])
    }

    @Test
    fun aSiteOfAKindWithNoApiAnswersEmpty() {
        val store = SiteStore.create()
        store.switchSite(site("127.0.0.1", "one"))
        // Neither site is added first; the second call selects the Plex site, which the queries
        // below run against.
        store.switchSite(site("localhost", "two").apply { serverType = ServerType.Plex })
        val answers = mutableListOf<List<MediaModel>?>()
        store.getItems(mapOf("ParentId" to "a")) { answers += it }
        store.getAlbumAllMedias("a", false) { answers += it }
        // Both callbacks ran before this line, in call order: getItems with null, then
        // getAlbumAllMedias with an empty list.
        assertEquals(listOf(null, emptyList<MediaModel>()), answers)
    }
}
