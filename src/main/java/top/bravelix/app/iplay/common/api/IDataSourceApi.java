/*
 * Lets a site implement only the calls it supports. Every default answers at once, on the caller's
 * thread, with an empty result, so screens can call any method without checking first.
 */
package top.bravelix.app.iplay.common.api;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import top.bravelix.app.iplay.api.emby.EmbyModel;
import top.bravelix.app.iplay.common.type.MediaPlayState;
import top.bravelix.app.iplay.model.AlbumModel;
import top.bravelix.app.iplay.model.MediaModel;
import top.bravelix.app.iplay.model.SiteModel;

/**
 * A site's data in callback form. Every call answers through its completion, possibly on another
 * thread. The defaults answer as a site without that kind of data does: empty lists, zero or null.
 */
public interface IDataSourceApi {

    /**
     * Does nothing by default; sources that keep no per-site state can ignore the site.
     */
    default void setSiteModel(SiteModel site) {
    }

    default void getSiteInfo(Consumer<Object> completion) {
        completion.accept(null);
    }

    default void getAlbums(Consumer<List<AlbumModel>> completion) {
        completion.accept(Collections.emptyList());
    }

    default void getAlbumLatestMedias(String id, Consumer<List<MediaModel>> completion) {
        completion.accept(Collections.emptyList());
    }

    /**
     * Answers 0, which matches getMedias answering an empty list for the same query.
     */
    default void getMediasCount(Map<String, String> query, Consumer<Integer> completion) {
        completion.accept(0);
    }

    default void getMedias(Map<String, String> query, Consumer<List<MediaModel>> completion) {
        completion.accept(Collections.emptyList());
    }

    /**
     * The Object-typed calls that return lists (this one, seasons, episodes, resume, similar and
     * recommendations) answer an empty List by default, so a cast to List succeeds; the others
     * answer null.
     */
    default void getAllMedias(Map<String, String> query, Consumer<Object> completion) {
        completion.accept(Collections.emptyList());
    }

    default void getSeasons(String seriesId, Consumer<Object> completion) {
        completion.accept(Collections.emptyList());
    }

    default void getEpisodes(String seriesId, String seasonId, Consumer<Object> completion) {
        completion.accept(Collections.emptyList());
    }

    /**
     * Answers null rather than an empty value, so callers must check it before reading playback
     * info.
     */
    default void getPlayback(String id, Consumer<Object> completion) {
        completion.accept(null);
    }

    default void getResume(Consumer<Object> completion) {
        completion.accept(Collections.emptyList());
    }

    default void getSimilar(String id, Consumer<Object> completion) {
        completion.accept(Collections.emptyList());
    }

    default void getDetail(String id, Consumer<MediaModel> completion) {
        completion.accept(null);
    }

    /**
     * Favourite changes and play tracking are accepted without effect: the completion gets null
     * and nothing is sent.
     */
    default void markFavorite(String id, boolean isFavorite, Consumer<Object> completion) {
        completion.accept(null);
    }

    default void trackPlay(MediaPlayState state, EmbyModel.EmbyPlaybackData data, Consumer<Object> completion) {
        completion.accept(null);
    }

    default void getRecommendations(Consumer<Object> completion) {
        completion.accept(Collections.emptyList());
    }

    /**
     * How many items a page request asks for.
     */
    default int preferedPageSize() {
        // Fifty items per page unless an implementation returns its own size.
        return 50;
    }
}
