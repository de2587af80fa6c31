/*
 * Works identically to RecentlyPlayedCollector: each emitted pair is destructured, and both lists
 * go unchanged to the view model's loader.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

private class ReloadRecentlyPlayedCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Pair<List<RecentlyPlayedEntity>, List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>>> {
    override suspend fun emit(value: Pair<List<RecentlyPlayedEntity>, List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>>) {
        val (videos, playlists) = value
        // Videos are passed first and playlists second, matching the Pair's order.
        viewModel.loadRecentVideosFromEntities(videos, playlists)
    }
}
