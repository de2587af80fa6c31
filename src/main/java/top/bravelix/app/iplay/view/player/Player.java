package top.bravelix.app.iplay.view.player;

import android.view.SurfaceHolder;

import java.util.List;
import java.util.Map;

import top.bravelix.app.iplay.view.video.PlayerEventListener;
import top.bravelix.app.iplay.view.video.PlayerSourceModel;
import top.bravelix.lib.mpv.TrackItem;

/**
 * One player kernel (MPV, EXO, VLC) or a view that forwards to one. Times are in seconds; track
 * ids are the kernel's own, with "no" meaning no track. Methods with a body are the ones a
 * forwarding view need not override.
 */
public interface Player {
    PlayerCapabilities capabilities();

    default void setDelegate(PlayerEventListener delegate) {}
    default void attach(SurfaceHolder holder) {}
    default void detach() {}
    /** Size of the output surface, "WIDTHxHEIGHT". */
    default void resize(String size) {}
    default void setVideoOutput(String output) {}
    default void useVideo(String id) {}
    /** mpv-style option names and values, applied in map order. */
    default void applyOption(Map<String, String> options) {}
    /** Where the next loaded file starts, in seconds. */
    default void setLastWatchPosition(long seconds) {}
    default void loadSubtitle(List<PlayerSourceModel> subtitles) {}
    default void setSubtitleDelay(double delay) {}
    /** Adds an audio file or address as a track of the playing file. */
    default void addAudioFile(String path, boolean select) {}
    /** Takes a subtitle added by loadSubtitle or addSubtitleFile off the track list again. */
    default void removeSubtitleFile(String path) {}
    /** The kernel's value of an mpv-style property ("sub-delay", "secondary-sid", ...), or null. */
    default String property(String name) { return null; }
    /** An mpv-style key name with its modifiers, e.g. "ctrl+LEFT". */
    default void keyPress(String key) {}
    default void play() { resume(); }
    default void stop() { pause(); }

    void loadVideo(Source source);

    String mediaTitle();
    String mediaArtist();
    List<TrackItem> subtitles();
    List<TrackItem> audios();
    String currentSubtitleId();
    String currentAudioId();
    String currentVideoId();
    void useSubtitle(String id);
    void useAudio(String id);

    boolean isPlaying();
    Double progress();
    Double duration();
    List<PlayerCacheRange> cachedRanges();
    void resume();
    void pause();
    void seek(long timeInSeconds);
    void jumpForward(int seconds);
    void jumpBackward(int seconds);
    void destroy();
    void speed(float speed);
    void speedUp(float speed);
    Double speed();
    void setVolume(int volume);
    void multiplyVolume(double factor);

    void setHttpUserAgent(String userAgent);
    void setHttpReferrer(String referrer);
    void setHttpHeaderFields(String headerFields);
    void setForcedMediaTitle(String title);

    void addSubtitleFile(String path, boolean select);
    void setAudioDelay(double delay);
    void setSecondarySubtitleDelay(double delay);
    void setSubtitleSpeed(double speed);
    void setSubtitleTextColor(String color);
    void setSubtitleBorderColor(String color);
    void setSubtitleBackgroundColor(String color);
    void setSubtitleBold(boolean enabled);
    void setSubtitleItalic(boolean enabled);
    void setSubtitleJustification(boolean enabled, String value);
    void setSubtitleFontSize(int size);
    void setSubtitleBorderStyle(String style);
    void setSubtitleOutlineSize(int size);
    void setSubtitleShadowOffset(int offset);
    void setSubtitleAssOverride(boolean enabled);
    void setSubtitleScale(double scale);

    void setAudioPitchCorrection(boolean enabled);
    void setAudioChannels(String channels);
    void setReverseStereo(boolean enabled);

    void setVideoAspectFit();
    void setVideoAspectCrop();
    void setVideoAspectStretch(double displayAspectRatio);
    void setCustomVideoAspect(double ratio);
    void setVideoZoom(double zoom);
    void setHardwareDecoder(String decoder);
    String currentHardwareDecoder();
    void setDebanding(boolean enabled);
    void setDebandParameter(String parameter, int value);
    void setVideoFilter(String filter, int value);
    void acknowledgeInvocation(String property);
}
