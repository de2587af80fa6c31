/*
 * Counts of a site's libraries and cached media, all defaulting to zero, so a summary can be built
 * from isAvailable alone.
 */
package top.bravelix.app.iplay.ex.ui.page.account.models

data class SiteMediaSummary(
  val isAvailable: Boolean,
  val libraryCount: Int = 0,
  val cachedMediaCount: Int = 0,
  val resumeCount: Int = 0,
  val cachedAlbumCount: Int = 0,
  val cachedSeasonCount: Int = 0,
  val cachedEpisodeCount: Int = 0,
)
