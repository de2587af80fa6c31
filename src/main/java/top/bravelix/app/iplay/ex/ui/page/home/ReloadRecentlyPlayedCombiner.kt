/*
 * Pairs recently played videos with playlist info, producing the Pair that
 * ReloadRecentlyPlayedCollector unpacks.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

private fun combineReloadedRecentlyPlayed(videos: List<RecentlyPlayedEntity>, playlists: List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>) =
    videos to playlists
