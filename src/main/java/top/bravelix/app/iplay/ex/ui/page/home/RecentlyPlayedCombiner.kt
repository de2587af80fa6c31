/*
 * Bundles recently played videos and playlist info into one Pair, the shape
 * RecentlyPlayedCollector splits apart again.
 */
package top.bravelix.app.iplay.ex.ui.page.home

import top.bravelix.app.iplay.ex.database.dao.RecentlyPlayedDao
import top.bravelix.app.iplay.ex.database.entities.RecentlyPlayedEntity

private fun combineRecentlyPlayed(videos: List<RecentlyPlayedEntity>, playlists: List<RecentlyPlayedDao.RecentlyPlayedPlaylistInfo>) =
    videos to playlists
