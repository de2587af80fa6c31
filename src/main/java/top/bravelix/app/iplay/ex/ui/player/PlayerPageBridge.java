/*
 * Holds one weakly referenced Player in static state so other code can drive playback without
 * owning the view. A caller may call prepare before any player exists; attach then replays the
 * stored URL and title through load and resumes if autoplay was requested. load also records the
 * URL and title as pending, so a later attach of a new player reloads the same media. Every
 * control method does nothing while no player is attached or the referenced one has been
 * collected.
 */
package top.bravelix.app.iplay.ex.ui.player;

import java.lang.ref.WeakReference;
import java.util.Collections;

import top.bravelix.app.iplay.ex.IPlayPlaybackQueryUtil;
import top.bravelix.app.iplay.view.player.Player;

public final class PlayerPageBridge {

    /**
     * Weak so this static field does not keep a discarded player alive; it starts empty so get()
     * returns null before any attach.
     */
    private static WeakReference<Player> playerRef = new WeakReference<>(null);
    private static String pendingUrl;
    private static String pendingTitle;
    private static boolean pendingAutoplay;

    private PlayerPageBridge() {
    }

    public static void attach(Player player) {
        playerRef = new WeakReference<>(player);
        if (pendingUrl != null && !pendingUrl.isBlank()) {
            load(pendingUrl, pendingTitle);
            if (pendingAutoplay) play();
        }
    }

    public static void detach(Player player) {
        // Compares by identity, so a late detach from an old player does not clear a newer one
        // already attached.
        if (playerRef.get() == player) {
            playerRef = new WeakReference<>(null);
        }
    }

    public static boolean hasPlayer() {
        return playerRef.get() != null;
    }

    /** The attached player, or null; a renderer reads the position and state from it. */
    public static Player player() {
        return playerRef.get();
    }

    public static void prepare(String url, String title, boolean autoplay) {
        pendingUrl = url;
        pendingTitle = title;
        pendingAutoplay = autoplay;
    }

    public static void load(String url, String title) {
        Player player = playerRef.get();
        if (player == null || url == null || url.isBlank()) {
            return;
        }
        player.loadVideo(IPlayPlaybackQueryUtil.toPlayerSource(url, null, Collections.emptyMap(), Collections.emptyList()));
        if (title != null && !title.isBlank()) {
            player.setForcedMediaTitle(title);
        }
        // Kept as pending so a later attach can restore this media.
        pendingUrl = url;
        pendingTitle = title;
    }

    public static void play() {
        Player player = playerRef.get();
        if (player != null) player.resume();
    }

    public static void pause() {
        Player player = playerRef.get();
        if (player != null) player.pause();
    }

    public static void stop() {
        Player player = playerRef.get();
        if (player != null) player.stop();
    }

    public static void seek(long timeSeconds) {
        Player player = playerRef.get();
        if (player != null) player.seek(timeSeconds);
    }

    public static void setVolume(int level) {
        Player player = playerRef.get();
        if (player != null) player.setVolume(level);
    }

    public static void setSpeed(float speed) {
        Player player = playerRef.get();
        if (player != null) player.speed(speed);
    }
}
