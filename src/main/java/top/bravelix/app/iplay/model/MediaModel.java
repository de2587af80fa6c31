package top.bravelix.app.iplay.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.With;
import lombok.experimental.FieldDefaults;
import top.bravelix.app.iplay.common.model.IMediaModel;
import top.bravelix.app.iplay.common.type.MediaLayoutType;

/**
 * A movie, series, season, episode, actor or music item from any site, in the app's own shape.
 * type keeps the server's item type ("Movie", "Series", "Season", "Episode", "Audio", "MusicAlbum"...).
 */
@Setter
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PUBLIC, makeFinal = false)
@With
@JsonIgnoreProperties(ignoreUnknown = true)
public class MediaModel implements IMediaModel {
    String id;
    String title;
    String type;
    String overview;
    /** Seconds as text. */
    String duration;
    String seriesId;
    String seriesName;
    String seasonId;
    String seasonName;
    Integer indexNumber;
    Integer parentIndexNumber;
    String dateCreated;
    String airDate;
    String productionYear;
    List<String> genres;
    List<ActorModel> actors;
    ImageModel image;
    MediaUserData userData;
    MediaLayoutType layoutType;
    Map<String, String> providerIds;
    float communityRating;
    /** Card size hints, keys "card.width" and "card.height". */
    Map<String, String> layout;
    /** Scores by rating site (imdb, tmdb...), filled in after loading. */
    Map<String, Float> ratings;

    @JsonIgnore
    public String getName() {
        return title;
    }

    @JsonIgnore
    public boolean isEpisode() {
        return "Episode".equals(type);
    }

    @JsonIgnore
    public boolean isSeason() {
        return "Season".equals(type);
    }

    @JsonIgnore
    public boolean isSeries() {
        return "Series".equals(type);
    }

    @JsonIgnore
    public boolean isMovie() {
        return "Movie".equals(type);
    }

    @JsonIgnore
    public boolean isAudio() {
        return "Audio".equals(type);
    }

    @JsonIgnore
    public boolean isMusicAlbum() {
        return "MusicAlbum".equals(type);
    }

    /**
     * Items that hold other items and show their primary image as a cover.
     */
    @JsonIgnore
    public boolean isAlbum() {
        return isMusicAlbum() || "BoxSet".equals(type) || "Folder".equals(type) || "CollectionFolder".equals(type);
    }
}
