package top.bravelix.app.iplay.store;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import top.bravelix.app.iplay.model.AlbumModel;
import top.bravelix.app.iplay.model.MediaModel;

/**
 * What has been loaded from the current site, saved with the store so the home screen shows at once
 * on the next start. Keys: album id (or "favorite/<types>"), media id, "seriesId/seasonId", series
 * id. The declared types are the concurrent ones, so JSON reads give collections safe to fill from
 * several threads.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataSource {
    CopyOnWriteArrayList<AlbumModel> albums;
    CopyOnWriteArrayList<MediaModel> resume;
    ConcurrentHashMap<String, CopyOnWriteArrayList<MediaModel>> albumMedias;
    ConcurrentHashMap<String, MediaModel> mediaMap;
    ConcurrentHashMap<String, CopyOnWriteArrayList<MediaModel>> seasonEpisodes;
    ConcurrentHashMap<String, CopyOnWriteArrayList<MediaModel>> seriesSeasons;
}
