package top.bravelix.app.iplay.api.emby;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import top.bravelix.app.iplay.common.model.IMediaModel;
import top.bravelix.app.iplay.common.model.SeekableRange;
import top.bravelix.app.iplay.common.type.MediaLayoutType;
import top.bravelix.app.iplay.model.AlbumModel;
import top.bravelix.app.iplay.model.MediaUserData;

/**
 * Mutable Java forms of the Emby playback models, shared by every site type and by the player.
 * The Kotlin classes beside them are the wire forms read by Moshi.
 */
public final class EmbyModel {

    private EmbyModel() {
    }

    /**
     * The progress report the player keeps updating while it plays.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbyPlaybackData {
        /** Emby counts 10,000,000 ticks per second. */
        public static final long kIPLXSecond2TickScale = 10_000_000L;

        String playSessionId;
        Boolean isMuted;
        Boolean isPaused;
        String itemId;
        String mediaSourceId;
        String eventName;
        Long positionTicks;
        List<SeekableRange> seekableRanges;
        List<EmbyPlayingQueue> nowPlayingQueue;
    }

    @Data
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmbyPlayingQueue {
        String id;
        String playlistItemId;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbyPlaybackModel {
        String sessionId;
        List<EmbyMediaSource> mediaSources;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbyMediaSource {
        String id;
        String container;
        String name;
        String path;
        String directStreamUrl;
        String transcodingUrl;
        List<EmbyMediaStream> mediaStreams;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class EmbyMediaStream {
        String codec;
        String language;
        String displayTitle;
        String displayLanguage;
        Boolean isInterlaced;
        Boolean isDefault;
        Boolean isForced;
        Boolean isHearingImpaired;
        String type;
        String deliveryMethod;
        String deliveryUrl;
        Boolean isExternal;
        String path;
    }

    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmbyUserData {
        Long unplayedItemCount;
        Long playbackPositionTicks;
        Long playCount;
        Boolean isFavorite;
        Boolean isPlayed;

        /**
         * Unset flags count as false.
         */
        public MediaUserData toUserDataModel() {
            return MediaUserData.builder()
                    .isFavorite(Boolean.TRUE.equals(isFavorite))
                    .playbackPositionTicks(playbackPositionTicks)
                    .unplayedItemCount(unplayedItemCount)
                    .build();
        }
    }

    /**
     * One home-screen row: a title, how its cards are laid out, the album it comes from and its items.
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class EmbyAlbumMediaModel<T extends IMediaModel> {
        String title;
        MediaLayoutType layout;
        AlbumModel album;
        List<T> medias;
    }
}
