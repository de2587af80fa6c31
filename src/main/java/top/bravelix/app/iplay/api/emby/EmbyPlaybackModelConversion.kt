package top.bravelix.app.iplay.api.emby

/**
 * The wire form of a playback model built on the Java side, so every site's playback reaches the
 * store as the same type. The inverse of EmbyPlaybackModel.toMediaPlaybackModel.
 */
fun EmbyModel.EmbyPlaybackModel.toPlaybackModel(): EmbyPlaybackModel = EmbyPlaybackModel(
    sessionId,
    mediaSources?.map { source ->
        EmbyMediaSource(
            source.id, source.container, source.name, source.path, source.directStreamUrl, source.transcodingUrl,
            source.mediaStreams?.map {
                EmbyMediaStream(
                    it.codec, it.language, it.displayTitle, it.displayLanguage, it.isInterlaced, it.isDefault,
                    it.isForced, it.isHearingImpaired, it.type, it.deliveryMethod, it.deliveryUrl, it.isExternal, it.path
                )
            }
        )
    }
)
