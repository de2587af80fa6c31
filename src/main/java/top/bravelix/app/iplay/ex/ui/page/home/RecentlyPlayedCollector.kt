/*
 * Receives pairs of recently played video entities and playlist info from a flow and hands both
 * lists, unchanged, to the view model's loader.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import kotlin.Pair

import kotlinx.coroutines.flow.FlowCollector

import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

private class RecentlyPlayedCollector(
    private val viewModel: HomeViewModel
) : FlowCollector<Pair<List<RecentlyPlayedEntity>, List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>>> {
    override suspend fun emit(value: Pair<List<RecentlyPlayedEntity>, List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>>) {
        val (videos, playlists) = value
        // The next emission is only delivered after this call returns.
        viewModel.loadRecentVideosFromEntities(videos, playlists)
    }
}
