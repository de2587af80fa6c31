/*
 * Immutable set of feature flags describing what a playback backend supports. The presets build on
 * each other: none() leaves every flag false, basic() adds playback speed, exo and vlc extend
 * basic, and mpv sets all eighteen flags directly. Lombok's with-methods let callers derive a
 * variant of any preset without mutating it.
 */
package top.bravelix.app.iplay.view.player;

import lombok.Builder;
import lombok.Data;
import lombok.With;

/**
 * 播放器能力描述。
 * 每个字段表示底层播放器是否支持对应功能。
 */
@Data
@Builder(toBuilder = true)
@With
public final class PlayerCapabilities {
    public final boolean playbackSpeed;
    public final boolean audioTracks;
    public final boolean subtitleTracks;
    public final boolean externalAudio;
    public final boolean externalSubtitle;
    public final boolean audioDelay;
    public final boolean subtitleDelay;
    public final boolean subtitleStyle;
    public final boolean videoFilters;
    public final boolean debanding;
    public final boolean decoderSelection;
    public final boolean aspectRatio;
    public final boolean videoZoom;
    public final boolean chapters;
    public final boolean frameNavigation;
    public final boolean screenshots;
    public final boolean volumeBoost;
    public final boolean mediaMetadata;

    public static PlayerCapabilities none() {
        // Builder booleans default to false, so this preset reports no feature at all.
        return builder().build();
    }

    public static PlayerCapabilities basic() {
        // The with-method yields an instance differing only in this flag, so every other field
        // stays false.
        return none().withPlaybackSpeed(true);
    }

    public static PlayerCapabilities mpv() {
        return builder()
                .playbackSpeed(true)
                .audioTracks(true)
                .subtitleTracks(true)
                .externalAudio(true)
                .externalSubtitle(true)
                .audioDelay(true)
                .subtitleDelay(true)
                .subtitleStyle(true)
                .videoFilters(true)
                .debanding(true)
                .decoderSelection(true)
                .aspectRatio(true)
                .videoZoom(true)
                .chapters(true)
                .frameNavigation(true)
                .screenshots(true)
                .volumeBoost(true)
                .mediaMetadata(true)
                .build();
    }

    public static PlayerCapabilities exo() {
        // Five flags end up true: speed, audio and subtitle tracks, external subtitles and
        // metadata. External audio and delays stay false.
        return basic()
                .withAudioTracks(true)
                .withSubtitleTracks(true)
                .withExternalSubtitle(true)
                .withMediaMetadata(true);
    }

    public static PlayerCapabilities vlc() {
        // Same as exo except that external subtitles stay false, leaving four true flags.
        return basic()
                .withAudioTracks(true)
                .withSubtitleTracks(true)
                .withMediaMetadata(true);
    }

}
