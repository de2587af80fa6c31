package top.bravelix.app.iplay.ex.ui.page.videolist

import top.bravelix.app.iplay.ex.domain.media.model.Video

/**
 * Video with playback information for displaying progress and resume status
 */
data class VideoWithPlaybackInfo(
  val video: Video,
  val timeRemaining: Long? = null,
  val progressPercentage: Float? = null,
  val isOldAndUnplayed: Boolean = false,
)
